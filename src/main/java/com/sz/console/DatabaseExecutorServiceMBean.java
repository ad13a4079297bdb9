/*
 * Exposes as management attributes the service name of the connection factory, the resource name,
 * and the table metadata SQL template together with its placeholder.
 */
package com.sz.console;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface DatabaseExecutorServiceMBean extends ServiceBaseMBean {
	public void setJdbcConnectionFactoryServiceName(ServiceName p_stJdbcConnectionFactoryServiceName);
	public ServiceName getJdbcConnectionFactoryServiceName();
	
	public void setResourceName(String p_strResourceName);
	public String getResourceName();
	
	public void setTableSqlString(String p_strTableSql);
	public String getTableSqlString();
	public String getTableKeyWord();
	public void setTableKeyWord(String p_strTableKeyWord);
	
}
