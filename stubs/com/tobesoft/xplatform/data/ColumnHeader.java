// Stand-in for the XPlatform client's data library: one column's name, type and size.
package com.tobesoft.xplatform.data;

public class ColumnHeader {
	private final String mName;
	private final int mDataType;
	private final int mDataSize;

	public ColumnHeader(String name, int dataType, int dataSize) {
		mName = name;
		mDataType = dataType;
		mDataSize = dataSize;
	}

	public String getName() {
		return mName;
	}

	public int getDataType() {
		return mDataType;
	}

	public int getDataSize() {
		return mDataSize;
	}
}
