// Stand-in for the XPlatform client's data library: an ordered list of datasets.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

public class DataSetList {
	private final List<DataSet> mDataSets = new ArrayList<>();

	public void add(DataSet dataSet) {
		mDataSets.add(dataSet);
	}

	public int size() {
		return mDataSets.size();
	}

	public DataSet get(int index) {
		return mDataSets.get(index);
	}

	/** The dataset of that name, null when none. */
	public DataSet get(String name) {
		for (DataSet dataSet : mDataSets) {
			if (name != null && name.equals(dataSet.getName())) {
				return dataSet;
			}
		}
		return null;
	}
}
