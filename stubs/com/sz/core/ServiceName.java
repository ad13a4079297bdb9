// Stand-in for the hosting framework's service name: manager name and service name.
package com.sz.core;

import java.util.Objects;

public class ServiceName {
	private final String mManagerName;
	private final String mServiceName;

	public ServiceName(String managerName, String serviceName) {
		mManagerName = managerName;
		mServiceName = serviceName;
	}

	public String getServiceManagerName() {
		return mManagerName;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ServiceName)) {
			return false;
		}
		ServiceName other = (ServiceName) o;
		return Objects.equals(mManagerName, other.mManagerName) && Objects.equals(mServiceName, other.mServiceName);
	}

	public int hashCode() {
		return Objects.hash(mManagerName, mServiceName);
	}

	public String toString() {
		return mManagerName + "#" + mServiceName;
	}
}
