// Stand-in for the SQL-map engine's result maker for XPlatform DataSets.
package com.sz.service.sqlmap.xplatform;

import com.sz.service.sqlmap.SqlResultMaker;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;
import java.util.List;

public class DataSetResultMaker extends SqlResultMaker {
	/** PlatformDataType codes and names by column kind (STRING, INT, DECIMAL, DATE, BLOB). */
	private static final int[] CODES = { PlatformDataType.STRING, PlatformDataType.INT, PlatformDataType.BIG_DECIMAL,
			PlatformDataType.DATE, PlatformDataType.BLOB };
	private static final String[] NAMES = { "STRING", "INT", "BIGDECIMAL", "DATE", "BLOB" };

	/** The type name of a PlatformDataType code; STRING for an unknown code. */
	static String typeName(int dataType) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == dataType) {
				return NAMES[i];
			}
		}
		return NAMES[STRING];
	}

	protected Object newDataSet(String name) {
		return new DataSet(name);
	}

	protected void addColumn(Object dataSet, String column, int sqlType, int size) {
		((DataSet) dataSet).addColumn(column, CODES[kindOf(sqlType)], size);
	}

	protected int newRow(Object dataSet) {
		return ((DataSet) dataSet).newRow();
	}

	protected void set(Object dataSet, int row, String column, Object value) {
		((DataSet) dataSet).set(row, column, value);
	}

	protected boolean isDataSet(Object value) {
		return value instanceof DataSet;
	}

	protected String getName(Object dataSet) {
		return ((DataSet) dataSet).getName();
	}

	protected int getRowCount(Object dataSet) {
		return ((DataSet) dataSet).getRowCount();
	}

	protected Object get(Object dataSet, int row, String column) {
		return ((DataSet) dataSet).getObject(row, column);
	}

	protected Object newList(List<Object> dataSets) {
		DataSetList list = new DataSetList();
		for (Object dataSet : dataSets) {
			list.add((DataSet) dataSet);
		}
		return list;
	}
}
