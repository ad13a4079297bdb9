/*
 * Management attributes of the SqlMap console action, each readable and writable: the service
 * names of the SqlMap manager and database executor, the JDBC connection service names, and the
 * SQL used to list users, tables and views.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

public interface SqlMapManagerActionMBean extends ServiceBaseMBean{
    public ServiceName getSqlMapManagerServiceName();

    public void setSqlMapManagerServiceName(
            ServiceName sqlMapManagerServiceName);

    public ServiceName getDBExecutorServiceName();

    public void setDBExecutorServiceName(ServiceName serviceName);

    public String[] getJdbcConnectionServiceNames();

    public void setJdbcConnectionServiceNames(
            String[] jdbcConnectionServiceNames);

    /**
     * SqlMapManagerActionForSqlServer sets this user query to list databases and has its own table
     * and view queries.
     */
    public String getUserSelectSql();

    public void setUserSelectSql(String userSelectSql);

    public String getTableSelectSql();

    public void setTableSelectSql(String tableSelectSql);

    public String getViewSelectSql();

    public void setViewSelectSql(String viewSelectSql);
	
}
