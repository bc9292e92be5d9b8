/*
 * Stand-in for AbDateUtil of the AndBase library (com.ab.util), which cannot be had.
 * Written from the app's calls: getCurrentDate(pattern) only.
 */
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbDateUtil {

	/** The current time formatted with the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
}
