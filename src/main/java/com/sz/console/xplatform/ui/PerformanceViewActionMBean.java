/*
 * Management interface exposing the performance service name as a getter and setter pair.
 */
package com.sz.console.xplatform.ui;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface PerformanceViewActionMBean extends ServiceBaseMBean {

	public ServiceName getPerformanceServiceName();

	public void setPerformanceServiceName(ServiceName value);
}
