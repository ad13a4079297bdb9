// Stand-in for the hosting framework's exception for a bad service definition.
package com.sz.core;

public class ServiceDeploymentException extends Exception {
	public ServiceDeploymentException(String message) {
		super(message);
	}
}
