// Stand-in for the hosting framework's Base64 helper, over java.util.Base64.
package com.sz.util;

public class Base64 {
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.trim());
	}
}
