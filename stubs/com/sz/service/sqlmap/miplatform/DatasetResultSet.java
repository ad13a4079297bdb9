// Stand-in for the SQL-map engine's conversion of a result set into a MiPlatform Dataset.
package com.sz.service.sqlmap.miplatform;

import com.sz.service.sqlmap.SqlResult;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatasetResultSet implements SqlResult {
	private Object mDataset;

	/** Reads every row of the result set. */
	public void parseResultSet(ResultSet rs) throws SQLException {
		mDataset = new DatasetResultMaker().toDataSet(rs, null);
	}

	public Object getResultObject() {
		return mDataset;
	}
}
