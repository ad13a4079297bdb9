// Stand-in for the XPlatform client's data library: the named string variables of one request.
package com.tobesoft.xplatform.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class VariableList {
	private final Map<String, String> mVariables = new LinkedHashMap<>();

	public void add(String id, String value) {
		mVariables.put(id, value);
	}

	public String getString(String id) {
		return mVariables.get(id);
	}

	public Iterable<String> keyList() {
		return mVariables.keySet();
	}
}
