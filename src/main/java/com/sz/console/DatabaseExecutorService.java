/*
 * Runs ad hoc SQL and named SQL-map entries on connections from a JdbcConnectionFactory, turning
 * query results into Dataset objects. Each overload of a query operation fills in missing
 * arguments and delegates to one worker: the four-argument execute, select and selectWithMetaData,
 * the three-argument selectTableMetaData, or the four-argument testSqlMap. Overloads without a
 * factory use the fields set by startService and the setters; those taking a factory but no
 * resource name pass null. Every worker opens its own connection or resource per call and closes
 * it in a finally block. execute and testSqlMap also roll back first.
 */
package com.sz.console;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.TransactionResource;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.DataSetSqlRequest;
import com.sz.service.sqlmap.SqlExecutor;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapRecord;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DatabaseExecutorService extends ServiceBase implements DatabaseExecutorServiceMBean,DatabaseExecutor {
	protected ServiceName mJdbcConnectionServiceName;
	/**
	 * Used by every overload that takes no factory. It stays null until startService resolves a
	 * service name, and until then those overloads throw IllegalArgumentException.
	 */
	protected JdbcConnectionFactory mJdbcConnectionFactory;
	/**
	 * Resource name passed to makeConnection or makeResource by the field-based overloads; may be
	 * null.
	 */
	protected String mResourceName;
	/**
	 * Template run by selectTableMetaData. The condition 2 = 1 is never true, so the query yields
	 * column metadata but no rows.
	 */
	protected String mTableSql = "SELECT * FROM %TABLE% WHERE 2 = 1";
	/**
	 * Placeholder in mTableSql that is replaced by the table name; only its first occurrence is
	 * replaced.
	 */
	protected String mTablekeyword="%TABLE%";
	/**
	 * (non-Javadoc)
	 * 
	 * @see com.sz.core.ServiceBase#startService()
	 */
	public void startService() throws Exception {
		// The factory is resolved only here, so changing the service name later does not change
		// mJdbcConnectionFactory until startService runs again.
		if(mJdbcConnectionServiceName!=null && mJdbcConnectionServiceName.equals("") == false){
			mJdbcConnectionFactory = (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject(mJdbcConnectionServiceName);
		}
	}
	
	/**
	 * @return jdbcConnectionFactoryServiceName을 리턴합니다.
	 */
	public ServiceName getJdbcConnectionFactoryServiceName() {
		return mJdbcConnectionServiceName;
	}
	/**
	 * @param p_stJdbcConnectionFactoryServiceName jdbcConnectionFactoryServiceName을 설정합니다.
	 */
	public void setJdbcConnectionFactoryServiceName(
			ServiceName p_stJdbcConnectionFactoryServiceName) {
		mJdbcConnectionServiceName = p_stJdbcConnectionFactoryServiceName;
	}
	/**
	 * @return resourceName을 리턴합니다.
	 */
	public String getResourceName() {
		return mResourceName;
	}
	/**
	 * @param p_strResourceName resourceName을 설정합니다.
	 */
	public void setResourceName(String p_strResourceName) {
		mResourceName = p_strResourceName;
	}
	
	/**
	 * If the new template lacks mTablekeyword, selectTableMetaData runs it unchanged whatever
	 * table name is given.
	 */
	public void setTableSqlString(String p_strTableSql){
		mTableSql = p_strTableSql;
	}
	
	public String getTableSqlString(){
		return mTableSql;
	}
	
	public String getTableKeyWord(){
		return mTablekeyword;
	}
	public void setTableKeyWord(String p_strTableKeyWord){
		mTablekeyword = p_strTableKeyWord;
	}
	
	/**
	 * Worker behind every execute overload. A non-empty parameter list switches to a
	 * PreparedStatement with element 0 bound to placeholder 1, and so on. A null or empty list
	 * runs the text through a plain Statement. Returns the update count from executeUpdate.
	 */
	public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName, String p_strSql, List p_listParams) throws SQLException{
		if(p_iJdbcConnectionFactory == null){
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		}
		Connection iConn = null;
		Statement stmt = null;
		try{
			// The resource name is passed to the factory as given, null included.
			iConn = p_iJdbcConnectionFactory.makeConnection(p_strResourceName);
			if(p_listParams != null && p_listParams.size()>0){
				stmt = iConn.prepareStatement(p_strSql);
				for(int i=0;i<p_listParams.size();i++){
					((PreparedStatement)stmt).setObject((i + 1), p_listParams.get(i));
				}
				return ((PreparedStatement)stmt).executeUpdate();			
			}else{
				stmt = iConn.createStatement();
				return stmt.executeUpdate(p_strSql);
			}			
		}catch(SQLException e){
			throw e;
		}finally{
			if(stmt != null){
				stmt.close();
			}
			// Rollback runs on every path, including success, before the connection closes.
			// Updates made here only persist if the connection commits on its own, as in
			// auto-commit mode.
			if(iConn != null){
				iConn.rollback();
				iConn.close();
			}
		}			
	}
	
	public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strResourceName,String p_strSql) throws SQLException{
		return execute(p_iJdbcConnectionFactory,p_strResourceName,p_strSql,null);
	}
	
	public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strSql) throws SQLException{
		return execute(p_iJdbcConnectionFactory,null,p_strSql,null);
	}
	
	public int execute(String p_strSql)throws SQLException{
		// Throws IllegalArgumentException from the worker if startService has not set
		// mJdbcConnectionFactory.
		return execute(mJdbcConnectionFactory,mResourceName,p_strSql,null);
	}
	
	public int execute(String p_strSql, List p_listParams)throws SQLException{
		return execute(mJdbcConnectionFactory,mResourceName,p_strSql,p_listParams);
	}
	
	public int execute(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strSql, List p_listParams)throws SQLException{
		return execute(p_iJdbcConnectionFactory,null,p_strSql,p_listParams);
	}			
	
	/**
	 * Worker behind every select overload. It binds parameters exactly as execute does and returns
	 * the Dataset built from the ResultSet. The connection is closed without a rollback.
	 */
	public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName, String p_strSql, List p_listParams)throws SQLException{
		if(p_iJdbcConnectionFactory == null){
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		}

		Connection iConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			iConn = p_iJdbcConnectionFactory.makeConnection(p_strResourceName);
			if(p_listParams !=null && p_listParams.size()>0){
				stmt = iConn.prepareStatement(p_strSql);
				for(int i=0;i<p_listParams.size();i++){
					((PreparedStatement)stmt).setObject((i + 1), p_listParams.get(i));
				}
				rs = ((PreparedStatement)stmt).executeQuery();								
			}else{
				stmt = iConn.createStatement();
				rs = stmt.executeQuery(p_strSql);			
			}			
			// The Dataset is built while rs is still open; the finally block closes rs, stmt and
			// the connection only after this expression has been evaluated.
			return (Dataset)(SqlMapFactoryHelper.getSqlResultMaker(1).getSqlResult(null,rs).getResultObject());			
		}catch (SQLException e) {
			throw e;
		} finally {
			if(rs != null){
				rs.close();
			}
			if(stmt != null){
				stmt.close();
			}
			if(iConn != null){
				iConn.close();
			}
		}
	}
	
	public Dataset select(String p_strSql, List p_listParams)throws SQLException{
		return select(mJdbcConnectionFactory,mResourceName,p_strSql,p_listParams);
	}		
	
	/**
	 * Id given to the row Dataset in selectWithMetaData so callers can find it by name beside the
	 * metadata Dataset.
	 */
	protected static final String LIST_DS_NAME = "ds_list";
	/**
	 * Worker behind the selectWithMetaData overloads. The returned list holds two Datasets in this
	 * order: first the column metadata of the ResultSet, then the rows with their id set to
	 * LIST_DS_NAME.
	 */
	public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
			String p_strResourceName, String p_strSql, List p_listParams)
			throws SQLException {
		if (p_iJdbcConnectionFactory == null) {
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		}

		Connection iConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DatasetList listResutl = new DatasetList();
		try {
			iConn = p_iJdbcConnectionFactory.makeConnection(p_strResourceName);
			if (p_listParams != null && p_listParams.size() > 0) {
				stmt = iConn.prepareStatement(p_strSql);
				for (int i = 0; i < p_listParams.size(); i++) {
					((PreparedStatement) stmt).setObject((i + 1), p_listParams
							.get(i));
				}
				rs = ((PreparedStatement) stmt).executeQuery();
			} else {
				stmt = iConn.createStatement();
				rs = stmt.executeQuery(p_strSql);
			}
			// Metadata comes from the ResultSet itself, so it describes the columns the query
			// actually returned, including any aliases.
			Dataset dsMetaData = DatasetCreatorUtility.makeTableMetaData(rs.getMetaData());
			listResutl.addDataset(dsMetaData);
			Dataset r = (Dataset) (SqlMapFactoryHelper.getSqlResultMaker(
					1).getSqlResult(null, rs)
					.getResultObject());
			r.setId(LIST_DS_NAME);
			listResutl.addDataset(r);
			return listResutl;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (iConn != null) {
				iConn.close();
			}
		}
	}

	public DatasetList selectWithMetaData(String p_strSql, List p_listParams)
			throws SQLException {
		return selectWithMetaData(mJdbcConnectionFactory, mResourceName,
				p_strSql, p_listParams);
	}

	public DatasetList selectWithMetaData(
			JdbcConnectionFactory p_iJdbcConnectionFactory, String p_strSql,
			List p_listParams) throws SQLException {		
		return selectWithMetaData(p_iJdbcConnectionFactory, null,
				p_strSql, p_listParams);
	}
	
	public DatasetList selectWithMetaData(
			JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName,
			String p_strSql) throws SQLException {
		return selectWithMetaData(p_iJdbcConnectionFactory,p_strResourceName, p_strSql, null);
	}
	
	public DatasetList selectWithMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
						String p_strSql)throws SQLException{
		return selectWithMetaData(p_iJdbcConnectionFactory,null, p_strSql, null);
	}
	
	public DatasetList selectWithMetaData(String p_strSql)throws SQLException{
		return selectWithMetaData(mJdbcConnectionFactory,mResourceName, p_strSql, null);
	}
	
	public Dataset select(String p_strSql)throws SQLException{
		return select(mJdbcConnectionFactory,mResourceName,p_strSql,null);
	}
	
	public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,
			String p_strSql)throws SQLException{
		return select(p_iJdbcConnectionFactory,null,p_strSql,null);
	}
	
	public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,
			String p_strResourceName,String p_strSql)throws SQLException{
		return select(p_iJdbcConnectionFactory,p_strResourceName,p_strSql,null);
	}
	
	public Dataset select(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strSql,List p_listParams)throws SQLException{
		return select(p_iJdbcConnectionFactory,null,p_strSql,p_listParams);
	}		
	
	
	/**
	 * Worker behind selectTableMetaData. The table name is spliced into mTableSql as text, not
	 * bound as a parameter. With the defaults, table EMP gives SELECT * FROM EMP WHERE 2 = 1. The
	 * result combines the connection's DatabaseMetaData with the query's ResultSetMetaData.
	 */
	public Dataset selectTableMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName,String p_strTableName)throws SQLException{
		if(p_iJdbcConnectionFactory == null){
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		}
		Connection iConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			iConn = p_iJdbcConnectionFactory.makeConnection(p_strResourceName);
			stmt = iConn.createStatement();
			
			// replace the table keyword in the template SQL with the table name
			int nSize = mTableSql.indexOf(mTablekeyword);
			String strSql = mTableSql;
			// indexOf returns -1 when the keyword is absent, and the template is then run
			// unchanged.
			if(nSize > -1){
				strSql = mTableSql.substring(0,nSize);
				strSql += p_strTableName;
				// nSize plus the keyword length is the first index after the keyword. With the
				// defaults nSize is 14 and the length is 7, so the tail starts at 21 with " WHERE
				// 2 = 1".
				strSql += mTableSql.substring(nSize + mTablekeyword.length());
			}
			rs = stmt.executeQuery(strSql);	
			return DatasetCreatorUtility.makeTableMetaData(p_strTableName,iConn.getMetaData(),rs.getMetaData());
		}catch(SQLException e){
			throw e;
		}finally{
			if(rs != null){
				rs.close();
			}
			if(stmt != null){
				stmt.close();
			}
			if(iConn != null){
				iConn.close();
			}
		}			
	}
	
	public Dataset selectTableMetaData(String p_strTableName)throws SQLException{
		return selectTableMetaData(mJdbcConnectionFactory,mResourceName,p_strTableName);
	}
	
	public Dataset selectTableMetaData(JdbcConnectionFactory p_iJdbcConnectionFactory,
				String p_strTableName)throws SQLException{
		return selectTableMetaData(p_iJdbcConnectionFactory,null,p_strTableName);
	}	
	
	public Dataset testSqlMap(String p_strSqlName, DatasetList p_datasetParams)throws Exception{
		return testSqlMap(mJdbcConnectionFactory,mResourceName,p_strSqlName,p_datasetParams);
	}
	
	public Dataset testSqlMap(JdbcConnectionFactory p_iJdbcConnectionFactory,
			String p_strSqlName, DatasetList p_datasetParams)throws Exception {
		return testSqlMap(p_iJdbcConnectionFactory,null,p_strSqlName,p_datasetParams);
	}
			
	/**
	 * Worker behind the testSqlMap overloads. It looks up the named SqlMapRecord, opens a
	 * TransactionResource and builds a DataSetSqlRequest holding every parameter Dataset under its
	 * id. It then picks a SqlExecutor call by the record's type. Returns the resulting Dataset
	 * with its id set to the request's output name, or null when the chosen call yields none.
	 */
	public Dataset testSqlMap(JdbcConnectionFactory p_iJdbcConnectionFactory,String p_strResourceName, String p_strSqlName, DatasetList p_datasetParams)throws Exception{
		if( p_iJdbcConnectionFactory==null ){
			throw new IllegalArgumentException("JdbcConnectionFactory is null.");
		}
		TransactionResource iSession = null;
		Dataset datasetResult = null;
		
		
		try{
			// The name is checked before any resource is opened, so an unknown name fails without
			// touching the database.
			SqlMapRecord r = SqlMapFactoryHelper.getSqlRecord(p_strSqlName);
			if(r==null){
				throw new IllegalArgumentException("Sql Name is not exists. Sql-Name["+p_strSqlName + "]");
			}
			iSession = p_iJdbcConnectionFactory.makeResource(p_strResourceName);
			
			DataSetSqlRequest sqlRequest = SqlMapFactoryHelper.makeDataSetSqlRequest(p_strSqlName);			
			sqlRequest.setUseOrder(false);
			sqlRequest.setSqlRecord(r);
			
			
			if(p_datasetParams != null){
				for(int i=0;i<p_datasetParams.size();i++){
					Dataset dataset = p_datasetParams.getDataset(i);
					sqlRequest.addParamObject(dataset.getId(), dataset);
				}
			}
			SqlExecutor iSqlExecutor = SqlMapFactoryHelper.makeSqlExecutor((Connection)iSession.getResource(), 1);			
			// Branches by record type: 1 calls query, 7 callableExecuteForObject, 6
			// callableExecute, 5 callableQuery, 8 callableFunction. Any other value falls to
			// execute. Types 6 and other leave datasetResult null.
			if(r.getType() == 1){
				datasetResult = (Dataset)iSqlExecutor.query(sqlRequest).getResultObject();				
			}else if(r.getType() == 7){
				Object value = iSqlExecutor.callableExecuteForObject(sqlRequest);
				// A DatasetList result is summarised rather than returned: one row per contained
				// Dataset with its id and row count. For example, two output sets give two rows.
				if(value != null && value instanceof DatasetList ){
					datasetResult = new Dataset(sqlRequest.getOutputName());
					datasetResult.addColumn("dsName", (short) 1, 255);
					datasetResult.addColumn("rowCount", (short) 2,10);
					DatasetList dsList = (DatasetList)value;
					for(int i=0;i<dsList.size();i++){
						datasetResult.appendRow();
						// The Dataset starts empty and appendRow adds one row per pass, so row i
						// always describes dsList element i.
						datasetResult.setColumn(i,"dsName",dsList.get(i).getId());
						datasetResult.setColumn(i,"rowCount",dsList.get(i).getRowCount());
					}
				}else{
					// Any other non-null value must be a Dataset or this cast throws
					// ClassCastException; a null value leaves datasetResult null.
					datasetResult = (Dataset)value;
				}
			}else if(r.getType() == 6){
				iSqlExecutor.callableExecute(sqlRequest);
			}else if(r.getType() == 5){
				datasetResult = (Dataset)iSqlExecutor.callableQuery(sqlRequest).getResultObject();
			}else if(r.getType() == 8){
				datasetResult = (Dataset)iSqlExecutor.callableFunction(sqlRequest);
			}else{
				iSqlExecutor.execute(sqlRequest);
			}
			if(datasetResult != null){
				datasetResult.setId(sqlRequest.getOutputName());
			}
		}catch(Exception e){
			throw e;
		}finally{
			// Rollback before close discards the trial run's changes. Errors here are swallowed so
			// they cannot replace an exception already thrown from the try block.
			try{
				if(iSession != null){
					iSession.rollback();
					iSession.close();
				}
			}catch(Exception e){
			}			
		}
		return datasetResult;
	}	
}
