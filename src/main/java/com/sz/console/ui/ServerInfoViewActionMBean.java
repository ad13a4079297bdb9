package com.sz.console.ui;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

/**
 * Management interface for the ServerInfo service name used at start.
 */
public interface ServerInfoViewActionMBean extends ServiceBaseMBean
{

	/**
	 * <br>
	 * 
	 * @return the mServerInfoServiceName
	 */
	ServiceName getServerInfoServiceName();

	/**
	 * <br>
	 * 
	 * @param serviceName the mServerInfoServiceName to set
	 */
	void setServerInfoServiceName(ServiceName serviceName);

}
