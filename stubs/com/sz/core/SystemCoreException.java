// Stand-in for the hosting framework's base exception.
package com.sz.core;

public class SystemCoreException extends Exception {
	public SystemCoreException() {
	}

	public SystemCoreException(String message) {
		super(message);
	}

	public SystemCoreException(Throwable cause) {
		super(cause);
	}

	public SystemCoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
