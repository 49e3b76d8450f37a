/*
 * Formats a signed millisecond span as m:ss or h:mm:ss, dropping the fraction of a second; e.g.
 * -3723500 becomes "-1:02:03".
 */
package com.zenbenex.radiostreaming.utils;

public class TimeFormater
{
	public static String millisecondsToTimeString(long milliseconds)
	{
		String sign = milliseconds < 0 ? "-" :"";

		int seconds = (int) (Math.abs(milliseconds) / 1000);
		int minutes = (seconds / 60) % 60;
		int hours = (seconds / 60) / 60;
		seconds = seconds % 60;
		
		if(hours == 0)
			return sign + String.format("%01d:%02d", minutes, seconds);
		else
			return sign + String.format("%01d:%02d:%02d", hours, minutes, seconds);
	}
}
