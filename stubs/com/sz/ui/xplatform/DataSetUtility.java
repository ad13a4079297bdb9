// Stand-in for the hosting framework's XPlatform dataset helpers.
package com.sz.ui.xplatform;

import com.tobesoft.xplatform.data.DataSet;

public class DataSetUtility {
	/** The cell as text, null for a null cell or an unknown column. */
	public static String getString(DataSet dataSet, int row, String col) {
		return dataSet.getString(row, col);
	}

	/** The cell as text, the default when the cell is null or empty. */
	public static String getString(DataSet dataSet, int row, String col, String defaultValue) {
		String value = dataSet.getString(row, col);
		return value == null || value.equals("") ? defaultValue : value;
	}

	/** The cell as a number, the default when the cell is null, empty or not a number. */
	public static int getInt(DataSet dataSet, int row, String col, int defaultValue) {
		String value = dataSet.getString(row, col);
		try {
			return value == null || value.equals("") ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
