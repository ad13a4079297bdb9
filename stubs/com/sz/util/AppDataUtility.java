// Stand-in for the hosting framework's value helpers.
package com.sz.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDataUtility {
	/** True for null or "". */
	public static boolean isNull(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	/** Now, in the given SimpleDateFormat pattern. */
	public static String getDateTimeString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
