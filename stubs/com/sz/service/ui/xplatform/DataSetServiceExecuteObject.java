// Stand-in for the hosting framework's form-command cursor over the command dataset (fsp_ds_cmd).
package com.sz.service.ui.xplatform;

import com.sz.service.ui.ServiceRequest;
import com.sz.ui.BusinessContext;
import com.tobesoft.xplatform.data.DataSet;

public class DataSetServiceExecuteObject {
	private final DataSet mCommand;
	private final BusinessContext mContext;
	private int mRow = -1;
	private ServiceRequest mCurrentRequest;

	/**
	 * @param command one row per request: TYPE, SQLMAP_ID, IN_DS_NM, OUT_DS_NM, USE_INPUT
	 * @param context the call the requests run for
	 */
	public DataSetServiceExecuteObject(DataSet command, BusinessContext context) {
		mCommand = command;
		mContext = context;
	}

	/** Moves to the next row; its request, null after the last. */
	public ServiceRequest next() {
		if (mRow + 1 >= mCommand.getRowCount()) {
			mCurrentRequest = null;
			return null;
		}
		mRow++;
		mCurrentRequest = new ServiceRequest(mCommand.getString(mRow, "TYPE"), mCommand.getString(mRow, "SQLMAP_ID"),
				mCommand.getString(mRow, "IN_DS_NM"), mCommand.getString(mRow, "OUT_DS_NM"),
				mCommand.getString(mRow, "USE_INPUT"));
		return mCurrentRequest;
	}

	public ServiceRequest getCurrentRequest() {
		return mCurrentRequest;
	}

	public BusinessContext getContext() {
		return mContext;
	}
}
