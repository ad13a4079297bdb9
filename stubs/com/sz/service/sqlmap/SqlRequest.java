// Stand-in for the SQL-map engine's request: a record name and the parameters of one run.
package com.sz.service.sqlmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class SqlRequest {
	private final String mSqlName;
	private final Map<String, Object> mParams = new LinkedHashMap<>();
	protected SqlMapRecord mSqlRecord;

	public SqlRequest(String sqlName) {
		mSqlName = sqlName;
	}

	public String getSqlName() {
		return mSqlName;
	}

	/** Adds a parameter: a dataset (bound by #DS.COL# or, as the input dataset, by #COL#) or a plain value (#NAME#). */
	public void addParamObject(String name, Object value) {
		mParams.put(name, value);
	}

	Map<String, Object> getParams() {
		return mParams;
	}

	/** The record given, else the one the name finds; IllegalArgumentException when none. */
	public SqlMapRecord getSqlRecord() {
		if (mSqlRecord == null) {
			mSqlRecord = SqlMapFactoryHelper.getSqlRecord(mSqlName);
		}
		if (mSqlRecord == null) {
			throw new IllegalArgumentException("Sql Name is not exists. Sql-Name[" + mSqlName + "]");
		}
		return mSqlRecord;
	}

	/** The record's default output name, else the record's name. */
	public String getOutputName() {
		String name = getSqlRecord().getDefaultOutputName();
		return name == null || name.equals("") ? getSqlRecord().getName() : name;
	}
}
