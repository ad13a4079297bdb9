// Stand-in for the XPlatform client's data library: the datasets and variables of one request.
package com.tobesoft.xplatform.data;

public class PlatformData {
	private final DataSetList mDataSetList;
	private final VariableList mVariableList;

	public PlatformData(DataSetList dataSetList, VariableList variableList) {
		mDataSetList = dataSetList;
		mVariableList = variableList;
	}

	public DataSetList getDataSetList() {
		return mDataSetList;
	}

	public VariableList getVariableList() {
		return mVariableList;
	}
}
