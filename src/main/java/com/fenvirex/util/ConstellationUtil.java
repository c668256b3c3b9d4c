/*
 * Holds three parallel tables for the twelve signs, where the same index gives a sign's name, date
 * range and icon.
 */
package com.fenvirex.util;

import com.fenvirex.goldensunshine_b.R;

/**
 * 十二星座的名称、日期范围和图标，下标0–11从白羊座起，与星座运势接口的_ID一致。
 */
public class ConstellationUtil {
	public static String[] constellationNames = { "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座",
			"双鱼座" };

	/**
	 * Dates are month.day; 摩羯座 runs across the turn of the year.
	 */
	public static String[] constellationDates = { "3.21-4.19", "4.20-5.20",
			"5.21-6.21", "6.22-7.22", "7.23-8.22", "8.23-9.22", "9.23-10.23",
			"10.24-11.22", "11.23-12.21", "12.22-1.19", "1.20-2.18", "2.19-3.20" };

	/**
	 * Must stay in the same order as the names.
	 */
	public static int[] constellationIcons = { R.drawable.constellation_baiyang,
			R.drawable.constellation_jinniu, R.drawable.constellation_shuangzi,
			R.drawable.constellation_juxie, R.drawable.constellation_shizi,
			R.drawable.constellation_chunv, R.drawable.constellation_tiancheng,
			R.drawable.constellation_tianxie, R.drawable.constellation_sheshou,
			R.drawable.constellation_mojie, R.drawable.constellation_shuiping,
			R.drawable.constellation_shuangyu };
}
