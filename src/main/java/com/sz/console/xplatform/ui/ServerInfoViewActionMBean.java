/*
 * Management interface exposing the server info service name as a getter and setter pair.
 */
package com.sz.console.xplatform.ui;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface ServerInfoViewActionMBean extends ServiceBaseMBean {

	public ServiceName getServerInfoServiceName();

	public void setServerInfoServiceName(ServiceName value);
}
