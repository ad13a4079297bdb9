package com.sz.console.ui;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

/**
 * Management interface for the service name PerformanceViewAction resolves when it starts.
 */
public interface PerformanceViewActionMBean
	extends ServiceBaseMBean
{
	/**
	 * <br>
	 * 
	 * @return the PerformanceServiceName
	 */
	public ServiceName getPerformanceServiceName();
	
	
	/**
	 * <br>
	 * 
	 * @param serviceName the PerformanceServiceName to set
	 */
	public void setPerformanceServiceName(ServiceName serviceName);

}
