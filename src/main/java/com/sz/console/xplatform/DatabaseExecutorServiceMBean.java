/*
 * Management attributes of DatabaseExecutorService: the connection-factory service name resolved
 * at startup, the default resource name, and the table-metadata query template with its
 * placeholder keyword.
 */
package com.sz.console.xplatform;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface DatabaseExecutorServiceMBean extends ServiceBaseMBean {
	public void setJdbcConnectionFactoryServiceName(ServiceName connectionFactoryServiceName);
	public ServiceName getJdbcConnectionFactoryServiceName();
	
	public void setResourceName(String resourceName);
	public String getResourceName();
	
	public void setTableSqlString(String strSql);
	public String getTableSqlString();
	public String getTableKeyWord();
	public void setTableKeyWord(String keyword);
	
}
