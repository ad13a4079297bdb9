// Stand-in for the SQL-map engine's request whose parameters are platform datasets.
package com.sz.service.sqlmap;

public class DataSetSqlRequest extends SqlRequest {
	public DataSetSqlRequest(String sqlName) {
		super(sqlName);
	}

	/** Accepted for the callers; this stand-in always binds the placeholders by name. */
	public void setUseOrder(boolean useOrder) {
	}

	public void setSqlRecord(SqlMapRecord record) {
		mSqlRecord = record;
	}
}
