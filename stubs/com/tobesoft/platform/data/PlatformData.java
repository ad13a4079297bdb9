// Stand-in for the MiPlatform client's data library: the datasets of one request.
package com.tobesoft.platform.data;

public class PlatformData {
	private final DatasetList mDatasetList;

	public PlatformData(DatasetList datasetList) {
		mDatasetList = datasetList;
	}

	public DatasetList getDatasetList() {
		return mDatasetList;
	}
}
