/*
 * Declares the database operations a console runs against a JDBC source: updates, row selects,
 * table metadata lookups, selects returned together with their column metadata, and trial runs of
 * named SQL-map entries. Each operation is overloaded. A caller may pass a connection factory and
 * resource name, a factory alone, or neither. Most operations also accept a positional parameter
 * list.
 */
package com.sz.console;

import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.SQLException;
import java.util.List;

public interface DatabaseExecutor {
/**
 * Overloads with no JdbcConnectionFactory argument leave the connection source to the
 * implementation. DatabaseExecutorService uses the factory and resource name it was configured
 * with.
 */
public Dataset select(String p_strSql)throws SQLException;
public int execute(String p_strSql)throws SQLException;
/**
 * List elements bind to placeholders by position. The first element goes to the first '?'. A null
 * or empty list runs the SQL unparameterised in DatabaseExecutorService.
 */
public Dataset select(String p_strSql, List p_listParams)throws SQLException;
public int execute(String p_strSql, List p_listParams)throws SQLException;
public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,
					String p_strSql, List p_listParams)throws SQLException;
public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,
					String p_strSql)throws SQLException;
public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,
					String p_strSql, List p_listParams)throws SQLException;
public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,
					String p_strSql)throws SQLException;
public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strSql)throws SQLException;
public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strSql, List p_listParams)throws SQLException;
public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName,
			String p_strSql, List p_listParams)throws SQLException;
public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,String p_strSql)throws SQLException;
/**
 * Takes a table name rather than SQL text; the returned Dataset describes that table's columns.
 */
public Dataset selectTableMetaData(String p_strTableName) throws SQLException;
public Dataset selectTableMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strTableName) throws SQLException;
public Dataset selectTableMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,String p_strTableName) throws SQLException;
/**
 * Returns a DatasetList so column metadata can travel next to the result rows in one object.
 */
public DatasetList selectWithMetaData(String p_strSql)throws SQLException;
public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
		String p_strSql)throws SQLException;
public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
		String p_strResourceName,String p_strSql)throws SQLException;
public DatasetList selectWithMetaData(String p_strSql, List p_listParams)throws SQLException;
public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
		String p_strSql, List p_listParams)throws SQLException;
public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,
			String p_strSql, List p_listParams)throws SQLException;
/**
 * Runs a SQL-map entry looked up by name. Each Dataset in the list is offered as a parameter under
 * its own id.
 */
public Dataset testSqlMap(String p_strSqlName, DatasetList p_datasetParams)throws Exception;
public Dataset testSqlMap(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strSqlName, DatasetList p_datasetParams)throws Exception;
public Dataset testSqlMap(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName, String p_strSqlName, DatasetList p_datasetParams)throws Exception;
}
