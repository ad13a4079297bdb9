/*
 * Runs SQL and SQL-map statements on connections or transaction resources taken from a
 * JdbcConnectionFactory, and converts the results into XPLATFORM DataSets. Every short overload
 * forwards to one full form per operation. Forms without a factory use the factory looked up in
 * startService together with the configured resource name; forms that take a factory but no
 * resource name pass null. Each full form opens its own connection or resource and closes it in a
 * finally block. For execute and the testSqlMap methods, the work is rolled back before the close.
 */
package com.sz.console.xplatform;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.TransactionResource;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.DataSetSqlRequest;
import com.sz.service.sqlmap.SqlExecutor;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.sqlmap.xplatform.SqlDataSetUtility;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Instance fields hold configuration and the resolved factory. Each call works on its own local
 * connection, statement and result set.
 */
public class DatabaseExecutorService extends ServiceBase implements DatabaseExecutorServiceMBean, DatabaseExecutor
{
	protected ServiceName mJdbcConnectionServiceName;
	/**
	 * Null until startService resolves it. The overloads that take no factory pass this field, so
	 * they throw IllegalArgumentException while it is null.
	 */
	protected JdbcConnectionFactory mJdbcConnectionFactory;
	/**
	 * Passed to makeConnection or makeResource by the overloads that take no factory; it may be
	 * null.
	 */
	protected String mResourceName;
	
	/**
	 * The condition 2 = 1 is never true, so the query returns no rows, yet its result set still
	 * carries the column metadata for the table.
	 */
	protected String mTableSql = "SELECT * FROM %TABLE% WHERE 2 = 1";
	/**
	 * Placeholder in mTableSql that selectTableMetaData replaces with the table name. If the
	 * placeholder is absent, the template runs unchanged.
	 */
	protected String mTablekeyword = "%TABLE%";
	
	/**
	 * Name given to the row DataSet in the list that selectWithMetaData builds.
	 */
	protected static final String LIST_DS_NAME = "ds_list";

	/**
	 * Resolves the shared factory only when a service name has been configured. Otherwise
	 * mJdbcConnectionFactory stays null, and every overload that relies on it throws
	 * IllegalArgumentException.
	 */
	public void startService() throws Exception
	{
		if ( mJdbcConnectionServiceName != null && !mJdbcConnectionServiceName.equals("") )
			mJdbcConnectionFactory = (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject(mJdbcConnectionServiceName);
	}
	
	public ServiceName getJdbcConnectionFactoryServiceName() {
		return mJdbcConnectionServiceName;
	}

	public void setJdbcConnectionFactoryServiceName(
			ServiceName connectionFactoryServiceName) {
		this.mJdbcConnectionServiceName = connectionFactoryServiceName;
	}
	
	public String getResourceName()
	{
		return mResourceName;
	}
	public void setResourceName(String resourceName)
	{
		mResourceName = resourceName;
	}
	
	public void setTableSqlString(String strSql)
	{
		mTableSql = strSql;
	}
	public String getTableSqlString()
	{
		return mTableSql;
	}
	
	public String getTableKeyWord() {
		return mTablekeyword;
	}

	public void setTableKeyWord(String keyword) {
		this.mTablekeyword = keyword;
	}

	/**
	 * Returns the update count taken before finally rolls the connection back, so the caller gets
	 * a count for changes that are then rolled back.
	 */
	public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = connectionFactory.makeConnection(resourceName);
			
			// A null or empty list selects a plain Statement. Otherwise list index i is bound to
			// placeholder i + 1, so params [5, "A"] binds 5 to the first ? and "A" to the second.
			if ( params != null && params.size() > 0 )
			{
				stmt = conn.prepareStatement(sql);
				for ( int i = 0; i < params.size(); i++ )
				{
					((PreparedStatement)stmt).setObject(i + 1, params.get(i));
				}
				return ((PreparedStatement)stmt).executeUpdate();
			}
			else
			{
				stmt = conn.createStatement();
				return stmt.executeUpdate(sql);
			}
		} catch ( SQLException e ) {
			throw e;
		} finally {
			// The statement is closed before the connection is rolled back and closed. A
			// SQLException thrown in finally replaces any exception from the try block.
			if ( stmt != null )
				stmt.close();
			
			// changes are never committed
			if ( conn != null )
			{
				conn.rollback();
				conn.close();
			}
		}
	}
	public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException
	{
		return execute(connectionFactory, resourceName, sql, null);
	}

	public int execute(JdbcConnectionFactory connectionFactory, String sql) throws SQLException
	{
		return execute(connectionFactory, null, sql, null);
	}

	/**
	 * Uses the factory resolved in startService and the configured resource name.
	 */
	public int execute(String sql) throws SQLException
	{
		return execute(mJdbcConnectionFactory, mResourceName, sql, null);
	}

	public int execute(String sql, List params) throws SQLException
	{
		return execute(mJdbcConnectionFactory, mResourceName, sql, params);
	}

	public int execute(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException
	{
		return execute(connectionFactory, null, sql, params);
	}
	
	/**
	 * Converts the whole result set into one DataSet. It binds params the same way as execute, but
	 * the connection is only closed, never rolled back.
	 */
	public DataSet select(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = connectionFactory.makeConnection(resourceName);
			
			if ( params != null && params.size() > 0 )
			{
				stmt = conn.prepareStatement(sql);
				for ( int i = 0; i < params.size(); i++ )
				{
					((PreparedStatement)stmt).setObject(i + 1, params.get(i));
				}
				rs = ((PreparedStatement)stmt).executeQuery();
			}
			else
			{
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);
			}
			
			// The conversion runs inside try, before finally closes the result set, statement and
			// connection, so the DataSet is built while the result set is still open.
			return (DataSet)SqlMapFactoryHelper.getSqlResultMaker(3).getSqlResult(null, rs).getResultObject();
			
		} catch ( SQLException e ) {
			throw e;
		} finally {
			if ( rs != null )
				rs.close();
			
			if ( stmt != null )
				stmt.close();
			
			if ( conn != null )
				conn.close();
		}
	}
	public DataSet select(String sql, List params) throws SQLException
	{
		return select(mJdbcConnectionFactory, mResourceName, sql, params);
	}
	
	/**
	 * Returns a two-element list: index 0 describes the result columns, and index 1 holds the
	 * rows.
	 */
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params)
	throws SQLException
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		DataSetList list = new DataSetList();
		
		try {
			conn = connectionFactory.makeConnection(resourceName);
			
			if ( params != null && params.size() > 0 )
			{
				stmt = conn.prepareStatement(sql);
				for ( int i = 0; i < params.size(); i++ )
				{
					((PreparedStatement)stmt).setObject(i + 1, params.get(i));
				}
				rs = ((PreparedStatement)stmt).executeQuery();
			}
			else
			{
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);
			}
			
			// DataSet MetaData delivery.
			list.add(DatasetCreatorUtility.makeTableMetaData(rs.getMetaData()));
			
			// The metadata is added first so that it lands at index 0. Renaming the rows DataSet
			// to LIST_DS_NAME lets clients find it by name.
			DataSet ds = (DataSet)SqlMapFactoryHelper.getSqlResultMaker(3).getSqlResult(null, rs).getResultObject();
			ds.setName(LIST_DS_NAME);
			list.add(ds);
			
			return list;
		} catch ( SQLException e ) {
			throw e;
		} finally {
			if ( rs != null )
				rs.close();
			
			if ( stmt != null )
				stmt.close();
			
			if ( conn != null )
				conn.close();
		}
	}
	public DataSetList selectWithMetaData(String sql, List params) throws SQLException 
	{
		return selectWithMetaData(mJdbcConnectionFactory, mResourceName, sql, params);
	}
	
	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql,
			List params) 
	throws SQLException 
	{
		return selectWithMetaData(connectionFactory, null, sql, params);
	}

	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException 
	{
		return selectWithMetaData(connectionFactory, resourceName, sql, null);
	}

	public DataSetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql) 
	throws SQLException 
	{
		return selectWithMetaData(connectionFactory, null, sql, null);
	}

	public DataSetList selectWithMetaData(String sql) throws SQLException
	{
		return selectWithMetaData(mJdbcConnectionFactory, mResourceName, sql, null);
	}

	public DataSet select(String sql) throws SQLException 
	{
		return select(mJdbcConnectionFactory, mResourceName, sql, null);
	}
	public DataSet select(JdbcConnectionFactory connectionFactory, String sql) throws SQLException 
	{
		return select(connectionFactory, null, sql, null);
	}
	public DataSet select(JdbcConnectionFactory connectionFactory,
			String resourceName, String sql) throws SQLException 
	{
		return select(connectionFactory, resourceName, sql, null);
	}
	public DataSet select(JdbcConnectionFactory connectionFactory,
			String sql, List params) throws SQLException 
	{
		return select(connectionFactory, null, sql, params);
	}

	
	/**
	 * Builds a query from mTableSql with tableName substituted and runs it. It then describes the
	 * table from both the connection's database metadata and the result set's column metadata.
	 */
	public DataSet selectTableMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String tableName)
	throws SQLException
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = connectionFactory.makeConnection(resourceName);
			stmt = conn.createStatement();
		
			// replace the table keyword in the template query with the table name
			int keyPoint = mTableSql.indexOf(mTablekeyword);
			String tempSql = mTableSql;
			// Only the first occurrence of the keyword is replaced. With the default template and
			// table EMP, keyPoint is 14, and the text after index 21 is " WHERE 2 = 1". This gives
			// SELECT * FROM EMP WHERE 2 = 1.
			if ( keyPoint > -1 )
			{
				StringBuilder strBuffer = new StringBuilder();
				String preStr = mTableSql.substring(0, keyPoint);
				strBuffer.append(preStr).append(tableName);
				strBuffer.append(mTableSql.substring(keyPoint + mTablekeyword.length()));
				tempSql = strBuffer.toString();
			}
			
			rs = stmt.executeQuery(tempSql);
			return DatasetCreatorUtility.makeTableMetaData(tableName, conn.getMetaData(), rs.getMetaData());
			
		} catch ( SQLException e ) {
			throw e;
		} finally {
			if ( rs != null )
				rs.close();
			
			if ( stmt != null )
				stmt.close();
			
			if ( conn != null )
				conn.close();
		}
	}
	public DataSet selectTableMetaData(String tableName) throws SQLException
	{
		return selectTableMetaData(mJdbcConnectionFactory, mResourceName, tableName);
	}

	public DataSet selectTableMetaData(JdbcConnectionFactory connectionFactory, String tableName) throws SQLException 
	{
		return selectTableMetaData(connectionFactory, null, tableName);
	}

	public DataSet testSqlMap(String sqlmapId, DataSetList paramDataSets) throws Exception
	{
		return testSqlMap(mJdbcConnectionFactory, mResourceName, sqlmapId, paramDataSets);
	}
	
	public DataSet testSqlMap(JdbcConnectionFactory connectionFactory, String sqlmapId, DataSetList paramDataSets) 
	throws Exception
	{
		return testSqlMap(connectionFactory, null, sqlmapId, paramDataSets);
	}
	
	/**
	 * Runs one SQL-map record on a transaction resource and returns at most one DataSet. The
	 * resource is rolled back and closed afterwards.
	 */
	public DataSet testSqlMap(JdbcConnectionFactory connectionFactory, String resourceName, String sqlmapId, DataSetList paramDataSets)
	throws Exception
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		TransactionResource resource = null;
		DataSet resultDs = null;
		
		try {
			
			SqlMapRecord sqlRecord = SqlMapFactoryHelper.getSqlRecord(sqlmapId);
			
			// An unknown id fails here, before any resource is opened, so there is nothing to
			// clean up.
			if ( sqlRecord == null )
				 throw new IllegalArgumentException("Sql Name is not exists. Sql-Name[" + sqlmapId + "]");
			
			resource = connectionFactory.makeResource(resourceName);
			
			final DataSetSqlRequest sqlRequest = SqlMapFactoryHelper.makeXDataSetSqlRequest(sqlmapId);
			sqlRequest.setUseOrder(false);
			sqlRequest.setSqlRecord(sqlRecord);
			
			// Each DataSet is registered under its own name; a null list means the request has no
			// parameters.
			if ( paramDataSets != null )
			{
				for ( int i = 0; i < paramDataSets.size(); i++ )
				{
					DataSet paramDataSet = paramDataSets.get(i);
					sqlRequest.addParamObject(paramDataSet.getName(), paramDataSet);
				}
			}
			
			// The executor works on the Connection held by the resource, so its statements fall
			// under the rollback in finally.
			final SqlExecutor executor = SqlMapFactoryHelper.makeSqlExecutor((Connection)resource.getResource(), 3);
			
			// dispatch on the sql record type
			if ( sqlRecord.getType() == 1 )
			{
				// The record type chooses the executor call. Types 6 and the default branch leave
				// resultDs null, so the method returns null for them.
				resultDs = (DataSet)executor.query(sqlRequest).getResultObject();
			}
			else if(sqlRecord.getType() == 7){
				// This result may be either a DataSetList or a single DataSet.
				Object value = executor.callableExecuteForObject(sqlRequest);
				if(value!=null && value instanceof DataSetList){
					resultDs = new DataSet(sqlRequest.getOutputName());
					resultDs.addColumn("dsName", PlatformDataType.STRING, 255);
					resultDs.addColumn("rowCount", PlatformDataType.INT, 10);
					
					DataSetList dsList = (DataSetList)value;
					// Adds one summary row per returned DataSet; for example, a with 3 rows and b
					// with 0 rows give (a, 3) and (b, 0). Using i as the row index works because
					// resultDs starts empty and newRow adds one row per pass.
					for(int i = 0;i<dsList.size();i++){
						resultDs.newRow();
						resultDs.set(i, "dsName", dsList.get(i).getName());
						resultDs.set(i, "rowCount", dsList.get(i).getRowCount());
					}
				}else{
					// A non-list result is cast directly, and a null value leaves resultDs null.
					resultDs = (DataSet)value;
				}
				
			}
			else if ( sqlRecord.getType() == 6 )
			{
				executor.callableExecute(sqlRequest);
			}
			else if ( sqlRecord.getType() == 5 )
			{
				resultDs = (DataSet)executor.callableQuery(sqlRequest).getResultObject();
			}
			else if(sqlRecord.getType() == 8){
				resultDs = (DataSet)executor.callableFunction(sqlRequest);
			}
			else
			{
				executor.execute(sqlRequest);
			}
	
			// Renames the result to the request's output name, whichever branch produced it.
			if ( resultDs != null )
				resultDs.setName(sqlRequest.getOutputName());
		} catch(Exception sqle) {
			throw sqle;
		} finally {
			// Rolls back before closing, and swallows any exception thrown during cleanup, so an
			// exception from the try block reaches the caller unchanged.
			try {
				if ( resource != null )
				{
					resource.rollback();
					resource.close();
				}
			} catch( Exception e) {}
		}
		
		// Reached only when no exception was thrown, by which point the rollback has already run.
		return resultDs;
	}
	
	/**
	 * Follows the same flow as testSqlMap. It returns a list so that a type 7 call returning
	 * several DataSets yields column information as well as the main result.
	 */
	public DataSetList testSqlMapForDataSetList(JdbcConnectionFactory connectionFactory, String resourceName, String sqlmapId, DataSetList paramDataSets)
	throws Exception
	{
		if ( connectionFactory == null )
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		
		TransactionResource resource = null;
		DataSetList resultDsList = new DataSetList();
		DataSet resultDs = null;
		
		try {
			
			SqlMapRecord sqlRecord = SqlMapFactoryHelper.getSqlRecord(sqlmapId);
			
			if ( sqlRecord == null )
				 throw new IllegalArgumentException("Sql Name is not exists. Sql-Name[" + sqlmapId + "]");
			
			resource = connectionFactory.makeResource(resourceName);
			
			final DataSetSqlRequest sqlRequest = SqlMapFactoryHelper.makeXDataSetSqlRequest(sqlmapId);
			sqlRequest.setUseOrder(false);
			sqlRequest.setSqlRecord(sqlRecord);
			
			if ( paramDataSets != null )
			{
				for ( int i = 0; i < paramDataSets.size(); i++ )
				{
					DataSet paramDataSet = paramDataSets.get(i);
					sqlRequest.addParamObject(paramDataSet.getName(), paramDataSet);
				}
			}
			
			final SqlExecutor executor = SqlMapFactoryHelper.makeSqlExecutor((Connection)resource.getResource(), 3);
			
			// dispatch on the sql record type
			if ( sqlRecord.getType() == 1 )
			{
				resultDs = (DataSet)executor.query(sqlRequest).getResultObject();
			}
			else if(sqlRecord.getType() == 7){
				Object value = executor.callableExecuteForObject(sqlRequest);
				if(value!=null && value instanceof DataSetList){
					DataSetList dsList = (DataSetList)value;

					// For a DataSetList result, the DataSet named after the request's output
					// becomes the result. Every other DataSet adds one row per column; for
					// example, cur with columns ID and NAME adds rows cur.ID and cur.NAME, each
					// with its size and type name.
					DataSet colsNameSet = new DataSet("ds_spColInfo");
					colsNameSet.addColumn("columnName", PlatformDataType.STRING, 255);
					colsNameSet.addColumn("columnSize", PlatformDataType.INT, 10);
					colsNameSet.addColumn("columnType", PlatformDataType.STRING, 10);
					
					for(int i = 0;i<dsList.size();i++){
						DataSet ds = dsList.get(i);
						// If several DataSets share the output name, the last one wins. If none
						// does, resultDs stays null and the list holds only ds_spColInfo.
						if(ds.getName().equals(sqlRequest.getOutputName())){
							resultDs = dsList.get(i);
						}
						else{
							for(int j =0 ;j<ds.getColumnCount();j++){
								int rowIdx = colsNameSet.newRow();
								colsNameSet.set(rowIdx, "columnName", ds.getName()+"."+ds.getColumn(j).getName());
								colsNameSet.set(rowIdx, "columnSize", ds.getColumn(j).getDataSize());
								colsNameSet.set(rowIdx, "columnType", SqlDataSetUtility.getXPlatformTypeStr(ds.getColumn(j).getDataType()));
							}
						}
					}
					// Added before resultDs, so the column-info DataSet comes first in the
					// returned list.
					resultDsList.add(colsNameSet);
				}
				else{
					resultDs = (DataSet)value;
				}
				
			}
			else if ( sqlRecord.getType() == 6 )
			{
				executor.callableExecute(sqlRequest);
			}
			else if ( sqlRecord.getType() == 5 )
			{
				resultDs = (DataSet)executor.callableQuery(sqlRequest).getResultObject();
			}
			else if(sqlRecord.getType() == 8){
				resultDs = (DataSet)executor.callableFunction(sqlRequest);
			}
			else
			{
				executor.execute(sqlRequest);
			}
	
			// The list gains a result only when one exists, so for type 6 and the default branch
			// the returned list is empty.
			if ( resultDs != null ){
				resultDs.setName(sqlRequest.getOutputName());
				resultDsList.add(resultDs);
			}
		} catch(Exception sqle) {
			throw sqle;
		} finally {
			try {
				if ( resource != null )
				{
					resource.rollback();
					resource.close();
				}
			} catch( Exception e) {}
		}
		
		return resultDsList;
	}
}
