/*
 * Checks DateUtil's sign lookup against the sign table in ConstellationUtil, and fixes the output
 * of its string formatting helpers.
 */
package com.fenvirex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The date rules that the profile, home and media screens rest on. */
public class DateUtilTest {

	@Test
	public void signChangesOnTheFirstDayThatConstellationUtilGives() {
		for (int i = 0; i < 12; i++) {
			// The text before '-' in each entry is read as month.day, the first day of that sign.
			String[] start = ConstellationUtil.constellationDates[i].split("-")[0].split("\\.");
			int month = Integer.parseInt(start[0]), day = Integer.parseInt(start[1]);
			assertEquals(ConstellationUtil.constellationNames[i], DateUtil.getConstellation(month, day));
			// The day before belongs to the previous sign; (i + 11) % 12 wraps index 0 to 11.
			assertEquals(ConstellationUtil.constellationNames[(i + 11) % 12], DateUtil.getConstellation(month, day - 1));
		}
	}

	@Test
	public void formatsThatCallersSplitAndShow() {
		assertEquals("05", DateUtil.strParesToStr("1990-05-20", "yyyy-MM-dd", "MM"));
		assertEquals("1990年05月20日", DateUtil.strParesToStr("1990-05-20", "yyyy-MM-dd", "yyyy年MM月dd日"));
		// 125 seconds is 2 min 5 s.
		assertEquals("02:05", DateUtil.setTime("125"));
		assertEquals(19, DateUtil.getDate().length());
	}
}
