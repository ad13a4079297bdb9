// Stand-in for the XPlatform client's data library: a named table of typed columns and rows.
package com.tobesoft.xplatform.data;

import com.tobesoft.xplatform.data.datatype.PlatformDataType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSet {
	private String mName;
	private final List<ColumnHeader> mColumns = new ArrayList<>();
	private final List<Object[]> mRows = new ArrayList<>();

	public DataSet() {
	}

	public DataSet(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void addColumn(String name, int type, int size) {
		mColumns.add(new ColumnHeader(name, type, size));
		for (int i = 0; i < mRows.size(); i++) {
			mRows.set(i, Arrays.copyOf(mRows.get(i), mColumns.size()));
		}
	}

	public void addColumn(String name, int type) {
		addColumn(name, type, type == PlatformDataType.STRING ? 255 : 0);
	}

	public int getColumnCount() {
		return mColumns.size();
	}

	public ColumnHeader getColumn(int index) {
		return mColumns.get(index);
	}

	/** -1 for an unknown column. */
	public int indexOfColumn(String name) {
		for (int i = 0; i < mColumns.size(); i++) {
			if (mColumns.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public int getRowCount() {
		return mRows.size();
	}

	/** Adds an empty row and gives its index. */
	public int newRow() {
		mRows.add(new Object[mColumns.size()]);
		return mRows.size() - 1;
	}

	/** Sets a cell; an unknown column is ignored. */
	public void set(int row, String name, Object value) {
		int col = indexOfColumn(name);
		if (col >= 0) {
			mRows.get(row)[col] = value;
		}
	}

	public void set(int row, String name, String value) {
		set(row, name, (Object) value);
	}

	public void set(int row, String name, int value) {
		set(row, name, (Object) Integer.valueOf(value));
	}

	public void set(int row, String name, long value) {
		set(row, name, (Object) Long.valueOf(value));
	}

	public Object getObject(int row, int col) {
		return col < 0 ? null : mRows.get(row)[col];
	}

	/** The cell's value; null for a null cell or an unknown column. */
	public Object getObject(int row, String name) {
		return getObject(row, indexOfColumn(name));
	}

	public String getString(int row, int col) {
		Object value = getObject(row, col);
		return value == null ? null : String.valueOf(value);
	}

	public String getString(int row, String name) {
		return getString(row, indexOfColumn(name));
	}

	/** The cell as a number; 0 for a null cell or an unknown column. */
	public int getInt(int row, String name) {
		Object value = getObject(row, name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
	}
}
