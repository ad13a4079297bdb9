// Stand-in for the hosting framework's exception for a service that is not deployed.
package com.sz.core;

public class ServiceNotFoundException extends RuntimeException {
	public ServiceNotFoundException(ServiceName name) {
		super("Service not found: " + name);
	}
}
