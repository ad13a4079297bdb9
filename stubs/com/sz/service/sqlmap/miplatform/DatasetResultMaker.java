// Stand-in for the SQL-map engine's result maker for MiPlatform Datasets.
package com.sz.service.sqlmap.miplatform;

import com.sz.service.sqlmap.SqlResultMaker;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import java.util.List;

public class DatasetResultMaker extends SqlResultMaker {
	/** Dataset type codes and names by column kind (STRING, INT, DECIMAL, DATE, BLOB). */
	private static final short[] CODES = { Dataset.COLUMN_TYPE_STRING, Dataset.COLUMN_TYPE_INT,
			Dataset.COLUMN_TYPE_DECIMAL, Dataset.COLUMN_TYPE_DATE, Dataset.COLUMN_TYPE_BLOB };
	private static final String[] NAMES = { "STRING", "INT", "DECIMAL", "DATE", "BLOB" };

	/** The Dataset type name for a java.sql.Types type. */
	static String typeName(int sqlType) {
		return NAMES[kindOf(sqlType)];
	}

	protected Object newDataSet(String name) {
		return new Dataset(name);
	}

	protected void addColumn(Object dataSet, String column, int sqlType, int size) {
		((Dataset) dataSet).addColumn(column, CODES[kindOf(sqlType)], size);
	}

	protected int newRow(Object dataSet) {
		return ((Dataset) dataSet).appendRow();
	}

	protected void set(Object dataSet, int row, String column, Object value) {
		((Dataset) dataSet).setColumn(row, column, value);
	}

	protected boolean isDataSet(Object value) {
		return value instanceof Dataset;
	}

	protected String getName(Object dataSet) {
		return ((Dataset) dataSet).getId();
	}

	protected int getRowCount(Object dataSet) {
		return ((Dataset) dataSet).getRowCount();
	}

	protected Object get(Object dataSet, int row, String column) {
		return ((Dataset) dataSet).getColumnAsObject(row, column);
	}

	protected Object newList(List<Object> dataSets) {
		DatasetList list = new DatasetList();
		for (Object dataSet : dataSets) {
			list.addDataset((Dataset) dataSet);
		}
		return list;
	}
}
