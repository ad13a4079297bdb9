// Stand-in for the XPlatform client's data library: column type codes.
package com.tobesoft.xplatform.data.datatype;

public class PlatformDataType {
	public static final int STRING = 2;
	public static final int INT = 3;
	public static final int BIG_DECIMAL = 8;
	public static final int DATE = 9;
	public static final int BLOB = 12;
}
