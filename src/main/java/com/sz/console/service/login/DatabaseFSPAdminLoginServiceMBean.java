/*
 * Management interface that exposes the login service's resource factory name and its SQL map name
 * for configuration.
 */
package com.sz.console.service.login;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface DatabaseFSPAdminLoginServiceMBean extends ServiceBaseMBean{

	public ServiceName getResourceFactoryServiceName();
	
	public void setResourceFactoryServiceName(ServiceName name);
	
	public void setLoginSqlMapName(String name);
	
	public String getLoginSqlMapName();

}
