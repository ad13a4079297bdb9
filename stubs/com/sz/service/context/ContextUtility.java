// Stand-in for the hosting framework's context settings: the server properties of the service definition.
package com.sz.service.context;

import com.sz.core.ServiceManagerFactory;

public class ContextUtility {
	public static String getString(String key) {
		return (String) ServiceManagerFactory.getProperty(key);
	}

	public static int getInt(String key) {
		return Integer.parseInt(getString(key).trim());
	}
}
