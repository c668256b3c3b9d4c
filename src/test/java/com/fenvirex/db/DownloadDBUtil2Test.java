/*
 * Checks, against a Robolectric application, that adding the same download twice leaves one record
 * carrying the later values, and that deleting that record empties the table.
 */
package com.fenvirex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenvirex.datamodle.DownloadVO;

/** The relax-audio download records (debug_music_download of fenvirex_debug_fm.db): one row per url. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDBUtil2Test {

	@Test
	public void downloadsAreKeptOncePerUrlAndRemoved() {
		DownloadDBUtil2 downloads = new DownloadDBUtil2(RuntimeEnvironment.getApplication());
		DownloadVO d = new DownloadVO("http://service.example/files/audio/relax1.mp3", 0, "1001", "2024-06-01 10:00:00", 0);
		assertFalse(downloads.isExist(d));
		downloads.addItem(d);
		// Same url with a new time: the second addItem must update the stored row, so findAll
		// returns one record with the later time.
		d.setCreateTime("2024-06-02 11:00:00");
		downloads.addItem(d);
		List<DownloadVO> all = downloads.findAll();
		assertEquals(1, all.size());
		assertEquals("1001", all.get(0).getUserID());
		assertEquals("2024-06-02 11:00:00", all.get(0).getCreateTime());
		assertTrue(downloads.isExist(d));

		downloads.deleteItem(d);
		// findAll gives null, not an empty list, once the table holds no rows.
		assertNull("no rows", downloads.findAll());
	}
}
