/*
 * Declares operations that run ad hoc SQL or named SQL-map statements against a JDBC connection
 * source and return the results as XPLATFORM DataSet or DataSetList objects. Each operation has
 * overloads that either take a JdbcConnectionFactory and resource name or leave them out. The
 * shorter forms leave the choice of connection to the implementation. Where a params list is
 * given, it supplies the bind values for the SQL in list order.
 */
package com.sz.console.xplatform;

import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.sql.SQLException;
import java.util.List;

public interface DatabaseExecutor 
{
	public DataSet select(String sql) throws SQLException;
	public DataSet select(String sql, List params) throws SQLException;
	
	public DataSet select(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;
	public DataSet select(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException;
	public DataSet select(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException;
	public DataSet select(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException;
	
	/**
	 * Returns an int count. In DatabaseExecutorService this is the driver's update count, and the
	 * work is rolled back before the connection closes.
	 */
	public int execute(String sql) throws SQLException;
	public int execute(String sql, List params) throws SQLException;
	
	public int execute(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;
	public int execute(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException;
	public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException;
	public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException;
	
	/**
	 * Takes a table name rather than SQL text, and returns one DataSet that describes that table's
	 * columns.
	 */
	public DataSet selectTableMetaData(String tableName) throws SQLException;
	public DataSet selectTableMetaData(JdbcConnectionFactory connectionFactory, String tableName) throws SQLException;
	public DataSet selectTableMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String tableName) throws SQLException;

	public DataSetList selectWithMetaData(String sql) throws SQLException;
	public DataSetList selectWithMetaData(String sql, List params) throws SQLException;
	
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException;
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException;
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException;
	
	/**
	 * Looks a statement up by its SQL-map name and registers each DataSet in paramDataSets as a
	 * named parameter.
	 */
	public DataSet testSqlMap(String sqlName, DataSetList paramDataSets) throws Exception;
	public DataSet testSqlMap(JdbcConnectionFactory connectionFactory, String sqlName, DataSetList paramDataSets) throws Exception;
	public DataSet testSqlMap(JdbcConnectionFactory connectionFactory, String resourceName, String sqlName, DataSetList paramDataSets) throws Exception;
	
	/**
	 * Unlike testSqlMap, returns a list, so that extra DataSets built from the call can travel
	 * with the main result.
	 */
	public DataSetList testSqlMapForDataSetList(JdbcConnectionFactory connectionFactory, String resourceName, String sqlName, DataSetList paramDataSets) throws Exception;
	
}
