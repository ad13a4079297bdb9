// Stand-in for the SQL-map engine's MiPlatform type helpers.
package com.sz.service.sqlmap.miplatform;

public class SqlDatasetUtility {
	/** The MiPlatform Dataset type name (STRING, INT, DECIMAL, DATE, BLOB) for a java.sql.Types type. */
	public static String getMiTypeStr(int sqlType) {
		return DatasetResultMaker.typeName(sqlType);
	}
}
