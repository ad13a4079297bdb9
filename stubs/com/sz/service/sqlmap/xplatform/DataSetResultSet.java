// Stand-in for the SQL-map engine's conversion of a result set into an XPlatform DataSet.
package com.sz.service.sqlmap.xplatform;

import com.sz.service.sqlmap.SqlResult;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DataSetResultSet implements SqlResult {
	private Object mDataSet;

	/** Reads every row of the result set. */
	public void parseResultSet(ResultSet rs) throws SQLException {
		mDataSet = new DataSetResultMaker().toDataSet(rs, null);
	}

	public Object getResultObject() {
		return mDataSet;
	}
}
