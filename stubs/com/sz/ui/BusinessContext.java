// Stand-in for the hosting framework's request/response context of one UI call.
package com.sz.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessContext {
	private final Map<String, String> mParameters;
	private final Object mInputList;
	private final Map<String, Object> mInputObjects;
	private final List<Object[]> mOutputs = new ArrayList<>();
	private int mErrorCode = 0;
	private String mErrorMsg = "";
	private String mCharset = "UTF-8";

	/**
	 * @param parameters the request parameters
	 * @param inputObjects the request datasets by id
	 * @param inputList the request as the platform's PlatformData
	 */
	public BusinessContext(Map<String, String> parameters, Map<String, Object> inputObjects, Object inputList) {
		mParameters = parameters;
		mInputObjects = inputObjects;
		mInputList = inputList;
	}

	/** The request parameter, null when absent. */
	public String getInputString(String id) {
		return mParameters.get(id);
	}

	/** The request dataset of that id, null when absent. */
	public Object getInputObject(String id) {
		return mInputObjects.get(id);
	}

	/** The request as the platform's PlatformData. */
	public Object getInputList() {
		return mInputList;
	}

	/** Adds a response dataset under its own id (null: the converter uses the dataset's own). */
	public void addOutput(Object dataset) {
		addOutput(null, dataset);
	}

	public void addOutput(String name, Object dataset) {
		mOutputs.add(new Object[] { name, dataset });
	}

	/** The response datasets in the order added, each as {name or null, dataset}. */
	public List<Object[]> getOutputs() {
		return mOutputs;
	}

	public void makeSuccessResult(String message) {
		makeErrorResult(0, message);
	}

	public void makeErrorResult(String message) {
		makeErrorResult(-1, message);
	}

	public void makeErrorResult(int code, String message) {
		mErrorCode = code;
		mErrorMsg = message == null ? "" : message;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setCharset(String charset) {
		mCharset = charset;
	}

	public String getCharset() {
		return mCharset;
	}
}
