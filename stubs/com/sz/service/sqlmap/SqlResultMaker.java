// Stand-in for the SQL-map engine's result maker: turns result sets into one platform's datasets and reads that
// platform's datasets for parameters. Subclasses: miplatform.DatasetResultMaker, xplatform.DataSetResultMaker.
package com.sz.service.sqlmap;

import com.sz.service.sqlmap.miplatform.DatasetResultMaker;
import com.sz.service.sqlmap.xplatform.DataSetResultMaker;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public abstract class SqlResultMaker {
	/** The kinds of column a platform dataset holds; subclasses map them to their type codes. */
	protected static final int STRING = 0;
	protected static final int INT = 1;
	protected static final int DECIMAL = 2;
	protected static final int DATE = 3;
	protected static final int BLOB = 4;

	/** 1 = MiPlatform Dataset, 3 = XPlatform DataSet. */
	public static SqlResultMaker forPlatform(int platform) {
		if (platform == 1) {
			return new DatasetResultMaker();
		} else if (platform == 3) {
			return new DataSetResultMaker();
		}
		throw new IllegalArgumentException("Unknown platform type " + platform);
	}

	/** The kind of column that holds values of a java.sql.Types type. */
	protected static int kindOf(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
			return INT;
		case Types.BIGINT: case Types.DECIMAL: case Types.NUMERIC: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
			return DECIMAL;
		case Types.DATE: case Types.TIMESTAMP:
			return DATE;
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return BLOB;
		default:
			return STRING;
		}
	}

	protected abstract Object newDataSet(String name);

	/** Adds a column of the platform type that fits the java.sql.Types type. */
	protected abstract void addColumn(Object dataSet, String column, int sqlType, int size);

	protected abstract int newRow(Object dataSet);

	protected abstract void set(Object dataSet, int row, String column, Object value);

	protected abstract boolean isDataSet(Object value);

	protected abstract String getName(Object dataSet);

	protected abstract int getRowCount(Object dataSet);

	/** The cell's value, null for a null cell or an unknown column. */
	protected abstract Object get(Object dataSet, int row, String column);

	/** The platform's list of those datasets. */
	protected abstract Object newList(List<Object> dataSets);

	/** The whole result set as a dataset without a name. */
	public SqlResult getSqlResult(Object ref, ResultSet rs) throws SQLException {
		Object dataSet = toDataSet(rs, null);
		return () -> dataSet;
	}

	/** Every row of the result set; columns named by their labels, typed by the metadata. */
	public Object toDataSet(ResultSet rs, String name) throws SQLException {
		Object dataSet = newDataSet(name);
		ResultSetMetaData meta = rs.getMetaData();
		int count = meta.getColumnCount();
		for (int i = 1; i <= count; i++) {
			addColumn(dataSet, meta.getColumnLabel(i), meta.getColumnType(i), meta.getColumnDisplaySize(i));
		}
		while (rs.next()) {
			int row = newRow(dataSet);
			for (int i = 1; i <= count; i++) {
				set(dataSet, row, meta.getColumnLabel(i), read(rs, i, kindOf(meta.getColumnType(i))));
			}
		}
		return dataSet;
	}

	private static Object read(ResultSet rs, int column, int kind) throws SQLException {
		Object value;
		switch (kind) {
		case INT: value = rs.getInt(column); break;
		case DECIMAL: value = rs.getBigDecimal(column); break;
		case DATE: value = rs.getTimestamp(column); break;
		case BLOB: value = rs.getBytes(column); break;
		default: value = rs.getString(column);
		}
		return rs.wasNull() ? null : value;
	}

	/** A one-row dataset holding one value. */
	Object valueDataSet(String name, String column, int sqlType, Object value) {
		Object dataSet = newDataSet(name);
		addColumn(dataSet, column, sqlType, 255);
		set(dataSet, newRow(dataSet), column, value);
		return dataSet;
	}
}
