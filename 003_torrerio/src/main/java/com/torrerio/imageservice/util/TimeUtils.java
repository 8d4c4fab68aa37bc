/*
 * Turns a millisecond duration into text of hours, minutes and seconds, with each unit label read
 * from the "resource/ImageServiceResource" bundle through Properties.
 */
package com.torrerio.imageservice.util;

import com.torrerio.sps.core.Properties;

public class TimeUtils {

	private static final String resourceBaseName = "resource/ImageServiceResource";

	/**
	 * 时间毫秒数转换为x小时x分钟x秒
	 * 
	 * @param millisecond
	 *            毫秒数
	 */
	public static String getTimeString(long millisecond) {
		String timeString;
		// Under one second, including negatives, the result is fractional seconds: 250 becomes
		// "0.25" plus the seconds label, and exactly 0 returns null.
		if (millisecond < 1000) {
			if (millisecond == 0) {
				timeString = null;
			} else {
				timeString = ((double) millisecond / 1000) + localize("seconds");
			}
			return timeString;
		} else {
			// E.g. 3725000 ms: 3725 s, ss 5, mm 62, then hh 1 and mm 2, giving
			// "1"+hour+"02"+minutes+"05"+seconds.
			long second = millisecond / 1000;
			long ss = second % 60;
			long mm = second / 60;
			long hh = 0;
			String s = "";
			String m = "";
			String h = "";
			if (mm >= 60) {
				hh = mm / 60;
				mm = mm % 60;
			}
			if (ss < 10 && (mm > 0 || hh > 0)) {
				s = "0" + ss + localize("seconds");
			} else {
				s = ss + localize("seconds");
			}

			if (mm < 10 && hh < 1) {
				m = mm + localize("minutes");
			} else {
				if (mm < 10 && hh > 0) {
					m = "0" + mm + localize("minutes");
				} else {
					m = mm + localize("minutes");
				}

			}

			if (hh < 10) {
				h = hh + localize("hour");
			} else {
				h = hh + "" + localize("hour");
			}

			// Leading zero units are dropped, so 45000 gives only "45" plus the seconds label.
			if (hh != 0) {
				timeString = h + m + s;
			} else if (hh == 0 && mm != 0) {
				timeString = m + s;
			} else {
				timeString = s;
			}
			return timeString;
		}

	}

	private static String localize(String key) {
		return Properties.getString(resourceBaseName, key);
	}

}
