// Stand-in for the hosting framework's form-command request: one row of the command dataset.
package com.sz.service.ui;

public class ServiceRequest {
	private final String mType;
	private final String mSqlmapId;
	private final String mInDsNm;
	private final String mOutDsNm;
	private final String mUseInput;

	/** A null type or use-input flag becomes "". */
	public ServiceRequest(String type, String sqlmapId, String inDsNm, String outDsNm, String useInput) {
		mType = type == null ? "" : type;
		mSqlmapId = sqlmapId;
		mInDsNm = inDsNm;
		mOutDsNm = outDsNm;
		mUseInput = useInput == null ? "" : useInput;
	}

	public String getType() {
		return mType;
	}

	public String getSqlmapId() {
		return mSqlmapId;
	}

	public String getInDsNm() {
		return mInDsNm;
	}

	public String getOutDsNm() {
		return mOutDsNm;
	}

	public String getUseInput() {
		return mUseInput;
	}

	public String toString() {
		return "ServiceRequest[type=" + mType + ", sqlmap=" + mSqlmapId + ", in=" + mInDsNm + ", out=" + mOutDsNm
				+ ", useInput=" + mUseInput + "]";
	}
}
