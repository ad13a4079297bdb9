// Stand-in for the hosting framework's server information service: figures of this JVM and host.
package com.sz.service.context;

import com.sz.core.ServiceBase;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerInfo extends ServiceBase {
	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	public String getJavaVendor() {
		return System.getProperty("java.vendor");
	}

	public String getJavaVMName() {
		return System.getProperty("java.vm.name");
	}

	public String getJavaVMVersion() {
		return System.getProperty("java.vm.version");
	}

	public String getJavaVMVendor() {
		return System.getProperty("java.vm.vendor");
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	public String getOSVersion() {
		return System.getProperty("os.version");
	}

	public String getOSArch() {
		return System.getProperty("os.arch");
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public long getUsedMemory() {
		return getTotalMemory() - getFreeMemory();
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public int getActiveThreadCount() {
		return Thread.currentThread().getThreadGroup().activeCount();
	}

	public int getActiveThreadGroupCount() {
		return Thread.currentThread().getThreadGroup().activeGroupCount();
	}
}
