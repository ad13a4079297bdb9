// Stand-in for the SQL-map engine's XPlatform type helpers.
package com.sz.service.sqlmap.xplatform;

public class SqlDataSetUtility {
	/** The type name (STRING, INT, BIGDECIMAL, DATE, BLOB) of a PlatformDataType code. */
	public static String getXPlatformTypeStr(int dataType) {
		return DataSetResultMaker.typeName(dataType);
	}
}
