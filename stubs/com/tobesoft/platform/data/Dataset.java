// Stand-in for the MiPlatform client's data library: a named table of typed columns and rows.
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.List;

public class Dataset {
	public static final short COLUMN_TYPE_STRING = 1;
	public static final short COLUMN_TYPE_INT = 2;
	public static final short COLUMN_TYPE_DATE = 3;
	public static final short COLUMN_TYPE_DECIMAL = 4;
	public static final short COLUMN_TYPE_BLOB = 9;

	private String mId;
	private final List<String> mColumnIds = new ArrayList<>();
	private final List<Short> mColumnTypes = new ArrayList<>();
	private final List<Integer> mColumnSizes = new ArrayList<>();
	private final List<Object[]> mRows = new ArrayList<>();

	public Dataset() {
	}

	public Dataset(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void addColumn(String id, short type, int size) {
		mColumnIds.add(id);
		mColumnTypes.add(type);
		mColumnSizes.add(size);
		for (int i = 0; i < mRows.size(); i++) {
			mRows.set(i, java.util.Arrays.copyOf(mRows.get(i), mColumnIds.size()));
		}
	}

	public int getColumnCount() {
		return mColumnIds.size();
	}

	public String getColumnId(int index) {
		return mColumnIds.get(index);
	}

	public short getColumnType(int index) {
		return mColumnTypes.get(index);
	}

	public int getColumnSize(int index) {
		return mColumnSizes.get(index);
	}

	/** -1 for an unknown column. */
	public int getColumnIndex(String id) {
		return mColumnIds.indexOf(id);
	}

	public int getRowCount() {
		return mRows.size();
	}

	/** Appends an empty row and gives its index. */
	public int appendRow() {
		mRows.add(new Object[mColumnIds.size()]);
		return mRows.size() - 1;
	}

	/** Sets a cell; an unknown column is ignored. */
	public void setColumn(int row, String id, Object value) {
		int col = getColumnIndex(id);
		if (col >= 0) {
			mRows.get(row)[col] = value;
		}
	}

	public void setColumn(int row, String id, String value) {
		setColumn(row, id, (Object) value);
	}

	public void setColumn(int row, String id, int value) {
		setColumn(row, id, (Object) Integer.valueOf(value));
	}

	public void setColumn(int row, String id, long value) {
		setColumn(row, id, (Object) Long.valueOf(value));
	}

	public void setColumn(int row, String id, byte[] value) {
		setColumn(row, id, (Object) value);
	}

	public Object getColumnAsObject(int row, int col) {
		return col < 0 ? null : mRows.get(row)[col];
	}

	/** The cell's value; null for a null cell or an unknown column. */
	public Object getColumnAsObject(int row, String id) {
		return getColumnAsObject(row, getColumnIndex(id));
	}

	public String getColumnAsString(int row, int col) {
		Object value = getColumnAsObject(row, col);
		return value == null ? null : String.valueOf(value);
	}

	public String getColumnAsString(int row, String id) {
		return getColumnAsString(row, getColumnIndex(id));
	}

	/** The cell as a number; 0 for a null cell or an unknown column. */
	public int getColumnAsInteger(int row, String id) {
		Object value = getColumnAsObject(row, id);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
	}
}
