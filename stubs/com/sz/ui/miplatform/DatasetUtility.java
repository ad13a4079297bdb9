// Stand-in for the hosting framework's MiPlatform dataset helpers.
package com.sz.ui.miplatform;

import com.tobesoft.platform.data.Dataset;

public class DatasetUtility {
	/** The cell as text, null for a null cell or an unknown column. */
	public static String getString(Dataset dataset, int row, String col) {
		return dataset.getColumnAsString(row, col);
	}
}
