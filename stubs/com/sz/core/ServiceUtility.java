// Stand-in for the hosting framework's path helpers.
package com.sz.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceUtility {
	/** An absolute path stays; a relative one is resolved against the system property sz.home (default: the working directory). */
	public static String getSystemPath(String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file.getPath();
		}
		return new File(System.getProperty("sz.home", System.getProperty("user.dir")), path).getPath();
	}

	/** The file: URL of the path; IllegalArgumentException when no file is there. */
	public static URL convertServicePathToURL(String path) {
		File file = new File(getSystemPath(path));
		if (!file.exists()) {
			throw new IllegalArgumentException("No file at " + file);
		}
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
