// Stand-in for the SQL-map engine's description of one input or output column of a record.
package com.sz.service.sqlmap;

public class SqlMapInOutParam {
	private final String mName;
	private final String mDescription;
	private final String mSqlTypeStr;
	private final int mSize;

	public SqlMapInOutParam(String name, String description, String sqlTypeStr, int size) {
		mName = name;
		mDescription = description;
		mSqlTypeStr = sqlTypeStr;
		mSize = size;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	/** The java.sql.Types code of the type name. */
	public int getSqlType() {
		return SqlUtility.getSqlType(mSqlTypeStr);
	}

	public String getSqlTypeStr() {
		return mSqlTypeStr;
	}

	public int getSize() {
		return mSize;
	}
}
