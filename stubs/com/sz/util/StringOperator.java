// Stand-in for the hosting framework's string helpers.
package com.sz.util;

public class StringOperator {
	/** Replaces every occurrence of from in src by to. */
	public static String replaceString(String src, String from, String to) {
		if (src == null || from == null || from.isEmpty()) {
			return src;
		}
		return src.replace(from, to == null ? "" : to);
	}
}
