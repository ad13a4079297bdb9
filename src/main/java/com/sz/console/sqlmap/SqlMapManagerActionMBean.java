/*
 * Management interface for the SQL map console action, exposing as properties the service names it
 * looks up (SQL map manager, DB executor, JDBC connections) and the user, table and view query
 * templates.
 */
package com.sz.console.sqlmap;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface SqlMapManagerActionMBean extends ServiceBaseMBean{
///////SqlMap Console에서 원래 MBean에 가지고 있어야 하는 변수와 함수들/////////////////////////////////////////////////
	public ServiceName getSqlMapManagerServiceName();			//ActionMBean용
	public void setSqlMapManagerServiceName(ServiceName pName);	//ActionMBean용

	public ServiceName getDBExecutorServiceName();				//ActionMBean용
	public void setDBExecutorServiceName(ServiceName pName);	//ActionMBean용
	
	public String[] getJdbcConnectionServiceNames();			//ActionMBean용
	public void setJdbcConnectionServiceNames(String[] pName);	//ActionMBean용
	///////////Overide되야 하는 SQL문들/////////////////////////////////////////////////////////////
	public String getUserSelectSql();					
	public void setUserSelectSql(String pUserSelectSql);
	public String getTableSelectSql();
	public void setTableSelectSql(String pTableListSql);
	public String getViewSelectSql();
	public void setViewSelectSql(String pViewListSql);
}
