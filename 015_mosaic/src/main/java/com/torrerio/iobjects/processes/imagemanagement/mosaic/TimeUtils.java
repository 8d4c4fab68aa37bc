/*
 * Formats an elapsed time in milliseconds as a parenthesized localized string made of a "last"
 * prefix followed by hours, minutes and seconds. Each unit word comes from the image management
 * bundle.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.torrerio.iobjects.processes.utils.InternalResource;

public class TimeUtils {
	
	public static String getTimeString(long time){
		String result;
		// Values under one second are shown as fractional seconds, so 500 gives 0.5, and 0 is
		// written as a plain 0.
		if(time < 1000){
			if (time == 0) {
				result = "(" + loadLocalizedString("last") + "0" + loadLocalizedString("seconds") + ")";
				return result;
			}

			result = "(" + loadLocalizedString("last") + time / 1000.0 + loadLocalizedString("seconds") + ")";
			return result;
		}

		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		// For example, 65000 gives totalSeconds 65, so 5 seconds and 1 minute. 3605000 gives 60
		// minutes, which becomes 1 hour and 0 minutes.
		long minutes = totalSeconds / 60;
		long hours = 0;
		if (minutes >= 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}
		String secondsStr = "", minutesStr = "", hoursStr = "", timeStr = "";
		// Seconds get a leading zero when minutes or hours are nonzero, so 3605000 gives seconds
		// "05".
		if (seconds < 10 && (minutes > 0 || hours > 0)) {
			secondsStr = "0" + seconds + loadLocalizedString("seconds");
		} else {
			secondsStr = seconds + loadLocalizedString("seconds");
		}
		// Minutes are padded to two digits only when hours are shown, so 3605000 gives minutes
		// "00".
		if (minutes < 10 && hours < 1) {
			minutesStr = minutes + loadLocalizedString("minutes");
		} else if (minutes < 10 && hours > 0) {
			minutesStr = "0" + minutes + loadLocalizedString("minutes");
		} else {
			minutesStr = minutes + loadLocalizedString("minutes");
		}
		if (hours < 10) {
			hoursStr = hours + loadLocalizedString("hour");
		} else {
			hoursStr = hours + "" + loadLocalizedString("hour");
		}
		// Leading zero units are left out, so 65000 prints only minutes and seconds, and 5000
		// prints only seconds.
		if (hours != 0) {
			timeStr = hoursStr + minutesStr + secondsStr;
		} else if (hours == 0 && minutes != 0) {
			timeStr = minutesStr + secondsStr;
		} else {
			timeStr = secondsStr;
		}
		result = "(" + loadLocalizedString("last") + timeStr + ")";
		return result;
	}
	
	private static String loadLocalizedString(String name){
		return InternalResource.loadString(name, "processes_imagemanagement_resources");
	} 
}
