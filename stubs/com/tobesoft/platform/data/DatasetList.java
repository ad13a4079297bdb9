// Stand-in for the MiPlatform client's data library: an ordered list of datasets.
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.List;

public class DatasetList {
	private final List<Dataset> mDatasets = new ArrayList<>();

	public void addDataset(Dataset dataset) {
		mDatasets.add(dataset);
	}

	public int size() {
		return mDatasets.size();
	}

	public Dataset get(int index) {
		return mDatasets.get(index);
	}

	public Dataset getDataset(int index) {
		return mDatasets.get(index);
	}

	/** The dataset of that id, null when none. */
	public Dataset getDataset(String id) {
		for (Dataset dataset : mDatasets) {
			if (id != null && id.equals(dataset.getId())) {
				return dataset;
			}
		}
		return null;
	}
}
