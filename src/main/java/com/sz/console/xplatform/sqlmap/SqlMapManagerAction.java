/*
 * Serves a console screen that browses database objects and creates, edits, views and tests SQL
 * map entries, returning every result as named DataSets on the BusinessContext. startService looks
 * up the SQL map manager and the database executor, and every command needs both. doAction reads
 * the "cmd" input and calls the method of that name through reflection. Most database commands
 * split the "service" input into a JDBC factory name and a connection user. They then run a
 * configured SQL string, filled in through an %OWNER% placeholder or a bound owner parameter, or
 * fall back to JDBC DatabaseMetaData. SQL map commands look entries up through
 * SqlMapFactoryHelper, save through SqlMapManager, and read the backing XML file to show the raw
 * statement.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.console.xplatform.DatabaseExecutor;
import com.sz.console.xplatform.DatasetCreatorUtility;
import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.core.ServiceNotFoundException;
import com.sz.core.ServiceUtility;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.sqlmap.SqlUtility;
import com.sz.service.sqlmap.XMLFileSqlMapFactoryService;
import com.sz.service.sqlmap.XMLFileSqlMapRecord;
import com.sz.service.sqlmap.xplatform.DataSetResultSet;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.sz.util.StringOperator;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <p>
 * SqlMap 을 관리하기 위한 Action
 * </p>
 *
 */
public class SqlMapManagerAction extends ServiceBase implements SqlMapManagerActionMBean, Action {

	
	/** SqlMapManager Service Name */
	protected ServiceName mSqlMapManagerServiceName = null;
	
	/** Database Executor Service Name */
	protected ServiceName mDBExecutorServiceName = null;
	
	/** Database Services list */
	protected String[] mJdbcConnectionServiceName = null;

	/** File Encoding 값 */
    protected String mSystemChartset = System.getProperty("file.encoding");
	
    /** SqlMapManager Object */
	protected SqlMapManager mSqlMapManager = null;
	
	/** Database Executor Object */
	protected DatabaseExecutor mDBExcutor = null;

	/** Catalog 명칭 */
	protected String mCatalogName = null;
	
	/** 사용자 조회 SQL */
	protected String mUserSelectSql = null;
	
	/** 테이블 조회 SQL */
	protected String mTableSelectSql = null;

	/** 뷰 조회 SQL */
	protected String mViewSelectSql = null;
	
	/** 프로시저 조회 SQL */
	protected String mProcedureSql = null;
	
	/** 인자조회 SQL */
	protected String mArgumentSelectSql = null;
	
	/** Column 조회 SQL */
	protected String mColumnSelectSql = null;
	
	
	/**
	 * Both service names are required, and a missing one throws before its lookup. The manager is
	 * resolved first, so a missing executor name leaves the manager field already set. Every
	 * command method uses these two fields without checking them for null.
	 */
	public void startService() throws Exception {
        if(mSqlMapManagerServiceName == null || mSqlMapManagerServiceName.equals(""))
            throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001","SqlMapManager Service"));
        else
            mSqlMapManager = (SqlMapManager)ServiceManagerFactory.getServiceObject(mSqlMapManagerServiceName);
        
        if(mDBExecutorServiceName == null || mDBExecutorServiceName.equals(""))
            throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001","DatabaseService"));
        else
            mDBExcutor = (DatabaseExecutor)ServiceManagerFactory.getServiceObject(mDBExecutorServiceName);
        
	}

	/**
	 * Drops both service references, so any command that runs after this fails on the null fields
	 * until startService runs again.
	 */
	public void stopService() throws Exception {
		mSqlMapManager = null;
		mDBExcutor = null;		
	}

	public void doAction(BusinessContext context) throws Exception{
	    // Locale.setDefault changes the default for the whole JVM, not just this request, so every
	    // later locale-sensitive call in the process uses Korean.
	    Locale.setDefault(Locale.KOREAN);
		String cmd = context.getInputString("cmd");
		// "doAction" is refused so the dispatcher never invokes itself.
		if(cmd == null || cmd.equals("") || cmd.equals("doAction"))
			context.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001","command"));
		else {
		    // getDeclaredMethod only finds methods declared directly on the runtime class that
		    // take exactly one BusinessContext; inherited methods are not found. For example, cmd
		    // "tableList" invokes tableList(context). An unknown name throws
		    // NoSuchMethodException, and exceptions thrown by the target arrive wrapped in
		    // InvocationTargetException.
		    Method method = this.getClass().getDeclaredMethod(cmd, new Class[] {BusinessContext.class});
		    method.invoke(this, new Object[]{context});
		} 
	}
	
	
	public ServiceName getSqlMapManagerServiceName() {
        return mSqlMapManagerServiceName;
    }

    public void setSqlMapManagerServiceName(ServiceName sqlMapManagerServiceName) {
        mSqlMapManagerServiceName = sqlMapManagerServiceName;
    }

    public ServiceName getDBExecutorServiceName() {
        return mDBExecutorServiceName;
    }

    public void setDBExecutorServiceName(ServiceName service) {
        mDBExecutorServiceName = service;
    }

    public String[] getJdbcConnectionServiceNames() {
		return	mJdbcConnectionServiceName;
	}
	
	public void setJdbcConnectionServiceNames(String[] dbServiceName) {
		mJdbcConnectionServiceName = dbServiceName;
	}
	
	// DB 대상 목록 조회
	public void dbList(BusinessContext context) throws Exception {
		// The three columns are fixed: a display label, the value sent back as the service, and an
		// action name that this method never fills.
		DataSet dsDbList = new DataSet("ds_dbList");
		dsDbList.addColumn("jdbcFactoryName", PlatformDataType.STRING, 100);
		dsDbList.addColumn("jdbcFactory", PlatformDataType.STRING, 100);
		dsDbList.addColumn("actionName", PlatformDataType.STRING, 100);
		
		// Requires setJdbcConnectionServiceNames to have been called, because the array is read
		// without a null check. Each entry gets its own row, so row i always matches array index
		// i.
		for (int i=0; i<mJdbcConnectionServiceName.length; i++) {
			dsDbList.newRow();
			// An entry of the form "label=value" is split at the first '='. For "Main=factoryA",
			// "Main" is shown on screen and "factoryA" is the value used as the service.
			if (mJdbcConnectionServiceName[i]!=null && mJdbcConnectionServiceName[i].indexOf("=")!=-1) {
				int idx = mJdbcConnectionServiceName[i].indexOf("=");
				// 화면에 보여줄 jdbc factory 이름
				dsDbList.set(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0, idx));
				// 서비스 호출시에 사용할 jdbc factory 값
				dsDbList.set(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(idx+1));
			} else {
				// Without an '=', and also for a null entry, the label and the value are the same
				// string.
				dsDbList.set(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
				dsDbList.set(i, "jdbcFactory", mJdbcConnectionServiceName[i]);				
			}
				
		}
		
		context.addOutput(dsDbList);
	}
	
	
	/**
	 * <p>
	 * 해당 DB Service 에서 사용자 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void userList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		// The factory and the user both come from the same "service" text; the two helpers below
		// split it at the first ';'.
		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
	    Connection conn = null;
		DataSet dsUserList = null;
		// A non-empty configured user SQL replaces the metadata lookup entirely and runs with no
		// parameters.
		if(mUserSelectSql != null && !mUserSelectSql.equals(""))
			dsUserList = mDBExcutor.select(factory, user, mUserSelectSql);
		else {
			ResultSet rs = null;
			try {
				dsUserList = new DataSet("ds_userList");
				dsUserList.addColumn("USER_NAME",PlatformDataType.STRING,100);
				conn = factory.makeConnection(user);
				DatabaseMetaData metaData = conn.getMetaData();
				// The getSchemas result is turned into a DataSet so that the schema column can be
				// found by name rather than by position.
				rs = metaData.getSchemas();
				DataSetResultSet resultSet = new DataSetResultSet();
				resultSet.parseResultSet(rs);
				DataSet dsUserName = (DataSet)resultSet.getResultObject();
				// Drivers differ in the case of column names. The upper-case name is tried first,
				// then the lower-case one, and the first column is used as a last resort.
				String indexName = "TABLE_SCHEM";
				if(dsUserName.indexOfColumn(indexName) < 0)
					indexName = "table_schem";
				// 컬럼명을 찾지 못하면 첫 번째 컬럼을 사용한다.
				int index = dsUserName.indexOfColumn(indexName); 
				if(index == -1)
					index = 0;
				
				for(int i = 0; i < dsUserName.getRowCount(); i++){
					dsUserList.newRow();
					dsUserList.set(i, "USER_NAME", dsUserName.getString(i, index));
				}
				// MySQL 에서 스키마 목록이 비어 있으면 '%' 를 추가한다.
				if(dsUserList.getRowCount() == 0 && metaData.getDatabaseProductName().equalsIgnoreCase("MySQL")){
					
					// When the schema list is empty on MySQL, a single "%" row is offered as the
					// owner. Writing to index 0 is valid because the set had no rows. columnList
					// later turns this "%" into an empty owner.
					dsUserList.newRow();
					dsUserList.set(0, "USER_NAME", "%");
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				// Closing in finally releases the ResultSet and then the connection even when
				// parsing fails. The ResultSet is closed first because it belongs to the
				// connection.
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}
		}
		// The configured-SQL branch gets its DataSet name from the executor, so the name is set
		// here to make sure the screen always receives "ds_userList".
		dsUserList.setName("ds_userList");
		context.addOutput(dsUserList);
	}
	
	/**
	 * Takes the text before the first ';' as the service name, converts it with ServiceNameEditor
	 * and looks up the service object. For "factoryA;dbuser" the lookup uses "factoryA". Null or
	 * empty input throws IllegalArgumentException.
	 */
	private static JdbcConnectionFactory getJdbcConnectionFactory(String jdbcConnectoinFactoryServiceName) throws ServiceNotFoundException {
		JdbcConnectionFactory factory = null;
		
		if(jdbcConnectoinFactoryServiceName == null || jdbcConnectoinFactoryServiceName.equals(""))
			throw new IllegalArgumentException(
				"JdbcConnectionFactory Service Name is null."
			);
		else {
			if(jdbcConnectoinFactoryServiceName.indexOf(";") != -1){
				jdbcConnectoinFactoryServiceName = jdbcConnectoinFactoryServiceName.substring(0, jdbcConnectoinFactoryServiceName.indexOf(";"));
			}
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(jdbcConnectoinFactoryServiceName);
			factory = (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject((ServiceName)editor.getValue());			
		}
		return factory;
	}
	
	/**
	 * Returns the text after the first ';' as the connection user, "" when there is no ';', and
	 * null for null or empty input. For "factoryA;dbuser" it returns "dbuser", and for "factoryA"
	 * it returns "".
	 */
	private static String getJdbcConnectionUserString(String jdbcConnectoinFactoryServiceName){
		String user = null;
		if(jdbcConnectoinFactoryServiceName == null || jdbcConnectoinFactoryServiceName.equals(""))
			return user;
		else {
			if(jdbcConnectoinFactoryServiceName.indexOf(";") != -1){
				user = jdbcConnectoinFactoryServiceName.substring(jdbcConnectoinFactoryServiceName.indexOf(";") + 1);
			} else
				user = "";
		}
		
		return user;		
	}
	
	
	/**
	 * <p>
	 * 해당 DB Service 에서 테이블 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void tableList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
		// For configured SQL without %OWNER%, the owner is passed as the single bind parameter
		// held in this list.
		List param = new ArrayList();
		param.add(context.getInputString("owner"));
		

	    Connection conn = null;
		DataSet dsTableList = null;
		if(mTableSelectSql != null && !mTableSelectSql.equals("")) {
			// With %OWNER%, the owner is spliced into the SQL text itself, so its quotes are
			// doubled first; for example, AB'C becomes AB''C. The resulting SQL runs with no bind
			// parameters.
			if(mTableSelectSql.indexOf("%OWNER%") != -1){
				String sql = StringOperator.replaceString(mTableSelectSql, "%OWNER%", quoteLiteralValue(context.getInputString("owner")));
				dsTableList = mDBExcutor.select(factory, user, sql);
			}
			else
				dsTableList = mDBExcutor.select(factory, user, mTableSelectSql, param);
		}
		else {
			ResultSet rs = null;
			try {
				conn = factory.makeConnection(user);
				DatabaseMetaData metaData = conn.getMetaData();
				// Only "TABLE" objects are requested. The catalog comes from mCatalogName, and "%"
				// matches every table name in the owner schema.
				String[] tableTypes = { "TABLE" };
				rs = metaData.getTables(getCatalogName(), context.getInputString("owner"), "%", tableTypes);
				DataSetResultSet resultSet = new DataSetResultSet();
				resultSet.parseResultSet(rs);
				dsTableList = (DataSet)resultSet.getResultObject();
			} catch (Exception ex) {
				throw ex;
			} finally {
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}
		}

		// The DataSet is renamed because both branches produce sets whose names are not controlled
		// here.
		dsTableList.setName("ds_tableList");
		context.addOutput(dsTableList);
	}
	
	
	/**
	 * <p>
	 * 해당 DB Service 의 특정한 사용자에 대해 View 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void viewList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
		List param = new ArrayList();
		param.add(context.getInputString("owner"));

	    Connection conn = null;
		DataSet dsViewList = null;
		// Chooses between the configured SQL and the metadata lookup the same way as tableList,
		// but uses the view SQL.
		if(mViewSelectSql != null && !mViewSelectSql.equals("")) {
			if(mViewSelectSql.indexOf("%OWNER%") != -1){
				String sql = StringOperator.replaceString(mViewSelectSql, "%OWNER%", quoteLiteralValue(context.getInputString("owner")));
				dsViewList = mDBExcutor.select(factory, user, sql);
			}
			else
				dsViewList = mDBExcutor.select(factory, user, mViewSelectSql, param);
		}
		else {
			ResultSet rs = null;
			try {
				conn = factory.makeConnection(user);
				DatabaseMetaData metaData = conn.getMetaData();
				// Makes the same metadata call as tableList, restricted to the "VIEW" type.
				String[] tableTypes = { "VIEW" };
				rs = metaData.getTables(getCatalogName(), context.getInputString("owner"), "%", tableTypes);
				DataSetResultSet resultSet = new DataSetResultSet();
				resultSet.parseResultSet(rs);
				dsViewList = (DataSet)resultSet.getResultObject();
			} catch (Exception ex) {
				throw ex;
			} finally {
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}
		}

		dsViewList.setName("ds_viewList");
		context.addOutput(dsViewList);
	}
	
	/**
	 * <p>
	 * 해당 DB Service 의 특정한 사용자에 대해 Procedure/Function 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void procedureList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
		List param = new ArrayList();
		param.add(context.getInputString("owner"));

	    Connection conn = null;
		DataSet dsProcList = null;
		
		if(mProcedureSql != null && !mProcedureSql.equals("")) {
			if(mProcedureSql.indexOf("%OWNER%") != -1){
				String sql = StringOperator.replaceString(mProcedureSql, "%OWNER%", quoteLiteralValue(context.getInputString("owner")));
				dsProcList = mDBExcutor.select(factory, user, sql);
			}
			else
				dsProcList = mDBExcutor.select(factory, user, mProcedureSql, param);
		}
		else {
			// The fallback builds its own two-column set: OBJ_NAME holds the bare name and
			// OBJ_TYPE holds "FUNCTION" or "PROCEDURE".
			dsProcList = new DataSet();
			dsProcList.addColumn("OBJ_NAME", PlatformDataType.STRING, 10);
			dsProcList.addColumn("OBJ_TYPE", PlatformDataType.STRING, 10);
			ResultSet rs = null;
			try {
				conn = factory.makeConnection(user);
				DatabaseMetaData metaData = conn.getMetaData();
				
				rs = metaData.getProcedures(getCatalogName(), context.getInputString("owner"), "%");
				//Proc Name이 프로시저명;1의 형태로 반환이 되어서 name과 type으로 나눠야 한다.
				String procNameColumn = "PROCEDURE_NAME";
				String procTypeColumn = "PROCEDURE_TYPE";
				//첫 컬럼명이 소문자로 시작하는 경우 소문자 컬럼명을 사용
				if(Character.isLowerCase(rs.getMetaData().getColumnName(1).charAt(0))){
					procNameColumn = "procedure_name";
					procTypeColumn = "procedure_type";
				}
				
				String procName = null;
				int row = 0;
				
				while(rs.next()) {
					row = dsProcList.newRow();
					procName = rs.getString(procNameColumn);
					// For a name without ';', the type comes from PROCEDURE_TYPE:
					// procedureReturnsResult maps to FUNCTION and any other value maps to
					// PROCEDURE.
					if(procName.indexOf(";") == -1){
						dsProcList.set(row, "OBJ_NAME", procName);
						if(rs.getInt(procTypeColumn) == DatabaseMetaData.procedureReturnsResult)
							dsProcList.set(row, "OBJ_TYPE", "FUNCTION");
						else
							dsProcList.set(row, "OBJ_TYPE", "PROCEDURE");
					}
					else {
						// A name such as "PROC_A;1" is split at ';', so OBJ_NAME becomes "PROC_A".
						// A suffix of "0" marks FUNCTION, and any other suffix, such as "1", marks
						// PROCEDURE. PROCEDURE_TYPE is not read in this case.
						dsProcList.set(row, "OBJ_NAME", procName.substring(0, procName.indexOf(";")));
						if(procName.substring(procName.indexOf(";") + 1).equals("0"))
							dsProcList.set(row, "OBJ_TYPE", "FUNCTION");
						else
							dsProcList.set(row, "OBJ_TYPE", "PROCEDURE");						
					}
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}
		}

		// The fallback DataSet was created without a name, so it must be named here before it is
		// output.
		dsProcList.setName("ds_procList");
		context.addOutput(dsProcList);
	}

	
	/**
	 * <p>
	 * 해당 DB Service 의 특정한 사용자의 테이블 또는 뷰에 대해 Column 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void columnList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);

		String owner = context.getInputString("owner");
		// A "%" owner, such as the MySQL placeholder from userList, becomes empty. The owner is
		// used only by the configured-SQL branch below.
		if(owner != null && owner.equals("%"))
			owner = "";
		DataSet dsColumnList = null;
		if(mColumnSelectSql == null || mColumnSelectSql.equals("")){
			String tableName = context.getInputString("tableName");
			// Without column SQL, only a leading "%." is removed; for example, "%.EMP" becomes
			// "EMP". Any other prefix stays in the name passed to selectTableMetaData.
			if(tableName.startsWith("%."))
				tableName = tableName.substring(2);
			dsColumnList = mDBExcutor.selectTableMetaData(factory, user, tableName);
		}
		else {
			// The template supplies the column layout the screen expects, and the loop below fills
			// it from the configured query.
			dsColumnList = DatasetCreatorUtility.makeColumnDataSetTemplate();
			String tableName = context.getInputString("tableName");
			// Everything up to the first '.' is dropped, so "HR.EMP" becomes "EMP". The table name
			// is bound as the only parameter, while the owner goes into %OWNER%.
			if(tableName.indexOf(".") != -1)
				tableName = tableName.substring(tableName.indexOf(".") + 1);
			List param = new ArrayList();
			param.add(tableName);
			String quotedOwner = quoteLiteralValue(owner);
			String sql = StringOperator.replaceString(StringOperator.replaceString(mColumnSelectSql, "%OWNER%", quotedOwner), "%OWNER%", quotedOwner);
			DataSet lastDataSet = mDBExcutor.select(factory,user, sql, param);
			// The configured query must return TABNAME, COLNAME, TYPENAME and LENGTH. The JDBC
			// type code is derived from TYPENAME through SqlUtility.getSqlType, pk_YN is always
			// "0" and select_YN is always "1".
			for(int i = 0; i < lastDataSet.getRowCount(); i++){
				dsColumnList.newRow();
				dsColumnList.set(i, "tableName", lastDataSet.getString(i, "TABNAME"));
				dsColumnList.set(i, "columnName", lastDataSet.getString(i, "COLNAME"));
				dsColumnList.set(i, "columnType", SqlUtility.getSqlType(lastDataSet.getString(i, "TYPENAME")));
				dsColumnList.set(i, "columnTypeName", lastDataSet.getString(i, "TYPENAME"));
				dsColumnList.set(i, "columnSize", lastDataSet.getInt(i, "LENGTH"));
				dsColumnList.set(i, "pk_YN", "0");
				dsColumnList.set(i, "select_YN", "1");			
			}
			
		}
		
		dsColumnList.setName("ds_columnList");
		context.addOutput(dsColumnList);
	}
	
	
	/**
	 * <p>
	 * 해당 DB Service 의 특정한 사용자의 Procedure/Function 에 대해 입력/반환 파라메터 목록을 조회한다.
	 * </p>
	 * @param context
	 */
	public void argumentList(BusinessContext context) throws Exception {
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
		// Argument rows reuse the column template, and pk_YN carries the parameter direction
		// instead of a key flag.
		DataSet dsArgList = DatasetCreatorUtility.makeColumnDataSetTemplate();
		String objName = context.getInputString("objName");
		// Both branches use only the part after the first '.', so "OWNER.FUNC" becomes "FUNC".
		if(objName.indexOf(".") != -1)
			objName = objName.substring(objName.indexOf(".") + 1);
		List param = new ArrayList();
		param.add(objName);	
		
		if(mArgumentSelectSql == null || mArgumentSelectSql.equals("")){
		    Connection conn = null;
			ResultSet rs = null;
			try {
				conn = factory.makeConnection(user);
				DatabaseMetaData metaData = conn.getMetaData();
				//Function과 Procedure를 구분하여 반환하여 준다(Column Type) 1 : IN, 2: INOUT, 4 : OUT, 5 : return
				rs = metaData.getProcedureColumns(getCatalogName(), context.getInputString("owner"), objName, "%");
				String strColumnType = "";
				//컬럼 명이 대문자 인지 소문자 인지에 따른 분기 처리
				String procNameColumn = "PROCEDURE_NAME";
				String columnTypeColumn = "COLUMN_TYPE";
				String typeNameColumn = "TYPE_NAME";
				String columnNameColumn = "COLUMN_NAME";
				String columnLengthColumn = "LENGTH";
				String dataTypeColumn = "DATA_TYPE";
				//컬럼명이 소문자일 경우
				if(rs.getMetaData().getColumnName(1).charAt(0) == 'p'){
					procNameColumn = "procedure_name";
					columnTypeColumn = "column_type";
					typeNameColumn = "type_name";
					columnNameColumn = "column_name";
					columnLengthColumn = "length";
					dataTypeColumn = "data_type";
				}
				int row = 0;
				while(rs.next()) {
					row = dsArgList.newRow();
					// If COLUMN_TYPE cannot be read as an int, the exception is ignored and
					// strColumnType keeps its value from the previous row, or "" on the first row.
					try{
						strColumnType = String.valueOf(rs.getInt(columnTypeColumn));
					}
					catch(Exception ex){
					}
					dsArgList.set(row, "tableName", rs.getString(procNameColumn));
					
					// COLUMN_NAME 이 null 이거나 "null" 문자열이면 type_name 값을 사용한다.
					if(strColumnType.equals("5")){
						// A return value (code 5) has no parameter name, so it is given the fixed
						// name "F_RTN".
						dsArgList.set(row, "columnName", "F_RTN");						
					} else {
						// A null or literal "null" parameter name falls back to the type name.
						// Either way the name is passed through getColumnName, which strips
						// special characters.
						String tmpColumnName = rs.getString(columnNameColumn);
						if(tmpColumnName == null || tmpColumnName.equals("null"))
							tmpColumnName = rs.getString("type_name");
						dsArgList.set(row, "columnName", getColumnName(tmpColumnName));
					}
					// columnType holds the DATA_TYPE code read as text, and columnTypeName holds
					// the upper-cased type name.
					dsArgList.set(row, "columnType", rs.getString(dataTypeColumn));
					dsArgList.set(row, "columnTypeName", rs.getString(typeNameColumn).toUpperCase());
					dsArgList.set(row, "columnSize", rs.getInt(columnLengthColumn));
					// Maps direction codes to labels: 1 becomes "IN", 2 becomes "IN/OUT", and 4
					// and 5 become "OUT". Any other code, such as 3, is stored as its digit
					// string.
					if(strColumnType != null){
						if(strColumnType.equals("1"))
							strColumnType = "IN";
						else if(strColumnType.equals("4") || strColumnType.equals("5"))
							strColumnType = "OUT";
						else if(strColumnType.equals("2"))
							strColumnType = "IN/OUT";
					}
					dsArgList.set(row, "pk_YN", strColumnType);
					dsArgList.set(row, "select_YN", "1");
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}			
		}
		else {
			// The configured argument SQL gets the quote-doubled owner in place of %OWNER% and the
			// stripped object name as its single bind parameter.
			String quotedOwner = quoteLiteralValue(context.getInputString("owner"));
			String sql = StringOperator.replaceString(StringOperator.replaceString(mArgumentSelectSql, "%OWNER%", quotedOwner), "%OWNER%", quotedOwner);
			DataSet lastDataSet = mDBExcutor.select(factory, user, sql, param);
			String columnName = "";
			// Expects TABNAME, COLNAME, TYPENAME, LENGTH and IN_OUT in the result. IN_OUT is
			// copied unchanged into pk_YN, so the query itself must supply the direction label.
			for(int i = 0; i < lastDataSet.getRowCount(); i++){
				dsArgList.newRow();
				dsArgList.set(i, "tableName", lastDataSet.getString(i, "TABNAME"));
				columnName = lastDataSet.getString(i, "COLNAME");
				
				dsArgList.set(i, "columnName", getColumnName(columnName));
				dsArgList.set(i, "columnType", SqlUtility.getSqlType(lastDataSet.getString(i, "TYPENAME")));
				dsArgList.set(i, "columnTypeName", lastDataSet.getString(i, "TYPENAME"));
				dsArgList.set(i, "columnSize", lastDataSet.getInt(i, "LENGTH"));
				dsArgList.set(i, "pk_YN", lastDataSet.getString(i, "IN_OUT"));
				dsArgList.set(i, "select_YN", "1");			
			}
		}
		
		dsArgList.setName("ds_argList");
		context.addOutput(dsArgList);
	}

	// SQL 문자열 리터럴 안에 들어갈 값의 작은따옴표를 이중화한다.
	private static String quoteLiteralValue(String value){
		// Null is returned unchanged. Otherwise each ' becomes '', so AB'C gives AB''C, which
		// keeps the value inside one literal when it sits between single quotes.
		if(value == null)
			return null;
		return StringOperator.replaceString(value, "'", "''");
	}

	//컬럼 명에 "/"이나 특수문자가 있는 경우 제거를 해주도록 한다.
	private static String getColumnName(String colName){
		// Null or empty input gives "". Each character in the special set is dropped and all
		// others are kept in order, so "@P_ID" becomes "P_ID"; '_' is not in the set and survives.
		if((colName == null) || colName.equals(""))
			return "";
		String special = "/:',*,?\"<>|!@#$%^&()-+=~[]{}`";
		StringBuffer strRtn = new StringBuffer();
		char fchar;
		for(int i = 0; i < colName.length(); i ++){
			fchar = colName.charAt(i);
			if(special.indexOf(fchar) == -1)
				strRtn.append(fchar);
		}
		
		return strRtn.toString();
	}
	
	
	/**
	 * <p>
	 * SqlMap 을 저장하고 Factory 를 갱신한다.
	 * </p>
	 * @param context
	 */
	public void saveSql(BusinessContext context) throws Exception {
		// subCmd must have at least two characters. CR, UR and DR act on records, and CG, UG and
		// DG act on groups, matching the manager calls below.
		String subCmd = context.getInputString("subCmd");
		DataSet ds = (DataSet)context.getInputObject("ds_sqlInfo");

		SqlMapGroupInfo group = null;
		SqlMapRecordInfo record = null;

		// Record 처리는 전체 DataSetList 를, Group 처리는 ds_sqlInfo 를 사용한다.
		if(subCmd.charAt(1) == 'R'){
			record = new SqlMapRecordInfo();
			record.loadData(((PlatformData)context.getInputList()).getDataSetList());
		}
		else {
			group = new SqlMapGroupInfo();
			group.loadData(ds);
		}
		// A code that is not listed still builds its object, calls nothing and falls through to
		// the success result.
		try {
			if (subCmd.equals("CR")) 
				mSqlMapManager.addSqlMapRecord(record);
			else if(subCmd.equals("CG"))
				mSqlMapManager.addSqlMapGroup(group);
			else if(subCmd.equals("UG"))
				mSqlMapManager.changeSqlMapGroup(group);
			else if(subCmd.equals("DG"))
				mSqlMapManager.deleteSqlMapGroup(group.getGroupName());
			else if(subCmd.equals("UR"))
				mSqlMapManager.changeSqlMapRecord(record);
			else if(subCmd.equals("DR"))
				mSqlMapManager.deleteSqlMapRecord(record.getGroupName(), record.getOldSqlName());
		} catch(SqlMapNameDuplicateException ex){
			// Only a duplicate-name failure becomes an error result. Any other exception from the
			// manager propagates out of this method.
			ex.printStackTrace(System.out);
			String message = ex.getMessage();
			if(message == null)
				message = "";
			context.makeErrorResult("동일한 명칭의 SqlMap이 이미 존재합니다.["+ message +"]");
			return;
		}
		context.makeSuccessResult("처리를 완료했습니다.");	
	}
	
	public void sqlExecute(BusinessContext context) throws Exception {
		DataSet dsParameterInfo = (DataSet)context.getInputObject("ds_param");
		List param = new ArrayList();
		// Parameter values are bound in ds_param row order, so row 0 fills the first placeholder.
		for(int i = 0; i < dsParameterInfo.getRowCount(); i++){
			param.add(dsParameterInfo.getObject(i, "paramValue"));
		}
		DataSet dsSqlInfo = (DataSet)context.getInputObject("ds_sqlInfo");
		
		String jdbcFactoryServiceName = context.getInputString("service");

		JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
		String user = getJdbcConnectionUserString(jdbcFactoryServiceName);
		
		// Only row 0 of ds_sqlInfo is read.
		String sqlType = dsSqlInfo.getString(0, "sqlType");
		String sql = dsSqlInfo.getString(0, "executableSql");

		// A sqlType of exactly "select" (case-sensitive) returns every DataSet the executor
		// produced. Any other type executes the statement and then returns the metadata of the
		// table that DatasetCreatorUtility.getTableName finds in the SQL.
		if(sqlType.equals("select")) {
			DataSetList dslist = mDBExcutor.selectWithMetaData(factory, user, sql, param);
			for(int i = 0; i < dslist.size(); i++)
				context.addOutput(dslist.get(i));
		} else {
			mDBExcutor.execute(factory, user, sql, param);
			String tableName = DatasetCreatorUtility.getTableName(sqlType, sql);			
			DataSet dsMetaData = mDBExcutor.selectTableMetaData(factory, user, tableName);
			context.addOutput(dsMetaData);
		}
		
	}
	
	// group ID, groupName만 조회
	public void sqlGroupList(BusinessContext context) throws Exception {
		DataSet dsSqlList = null;
		
		String sqlGroup = context.getInputString("groupName");
		
		// Builds the group list from the optional groupName input and outputs it as
		// "ds_groupList".
		dsSqlList = DatasetCreatorUtility.makeSqlGroupList(sqlGroup);		
		context.addOutput("ds_groupList", dsSqlList);
	}
	
	// sql 이름만 조회
	public void sqlList(BusinessContext context) throws Exception {
		DataSet dsSqlList = null;
		SqlMapGroup group = SqlMapFactoryHelper.findSqlMapGroup(context.getInputString("groupName"));
		// An unknown group produces an error result rather than an exception.
		if(group == null){
			context.makeErrorResult("해당하는 그룹 정보가 존재하지 않습니다.");
			return;
		}
        dsSqlList = DatasetCreatorUtility.makeSqlMapList(group);
		
		context.addOutput(dsSqlList);
	}
	
	// sql에 대한 상세 정보 조회
	public void sqlView(BusinessContext context) throws Exception {
		String sqlName = context.getInputString("sqlName");
		// An empty name produces an error result, and the name must not be null.
		if(sqlName.equals("")){
			context.makeErrorResult("조회한 SQL Name이 존재하지 않습니다.");
			return;
		}
		
		SqlMapRecord sqlInfo = SqlMapFactoryHelper.getSqlRecord(sqlName);
		if(sqlInfo == null){
			context.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
			return;
		}
		
		// The record's own encoding is used when it is an XML record that has one. Otherwise the
		// manager's charset is used, and it decides how the file is decoded.
		String encoding = null;
		if(sqlInfo instanceof XMLFileSqlMapRecord)
			encoding = ((XMLFileSqlMapRecord)sqlInfo).getEncoding();
		if(encoding == null)
		    encoding = mSqlMapManager.getCharset();
        DataSet ds = DatasetCreatorUtility.makeSqlDataSet(sqlInfo);
        String sqlStatement = getSqlMapFileContents(sqlInfo, mSystemChartset, encoding);     
        sqlStatement = sqlStatement.substring(sqlStatement.indexOf("<statement>") + 12, sqlStatement.indexOf("</statement>"));
		int cdataIdx = sqlStatement.indexOf("<![CDATA[");
		
		int lastCdataIdx = sqlStatement.indexOf("]]>");
		
		// A statement wrapped in CDATA is taken from inside that section. Otherwise the XML
		// entities are decoded back to plain SQL text.
		if(cdataIdx != -1){
			sqlStatement = sqlStatement.substring(cdataIdx + 10, lastCdataIdx -1);	
		}	
		else {
			// "&lt;&gt;" and the two-character comparisons are decoded before the single entities,
			// and "&amp;" is decoded last. As a result, an escaped "&amp;lt;" ends up as the text
			// "&lt;" instead of "<".
			sqlStatement = StringOperator.replaceString(sqlStatement, "&lt;&gt;", "<>");
			sqlStatement = StringOperator.replaceString(sqlStatement, "&lt;=", "<=");
			sqlStatement = StringOperator.replaceString(sqlStatement, "&gt;=", ">=");
			sqlStatement = StringOperator.replaceString(sqlStatement, "&lt;", "<");
			sqlStatement = StringOperator.replaceString(sqlStatement, "&gt;", ">");
			sqlStatement = StringOperator.replaceString(sqlStatement, "&amp;", "&");				
		}
		// Row 0 of the record DataSet receives the cleaned statement text.
		ds.set(0, "statement", sqlStatement);
		context.addOutput(ds);
		
		// The input and output column lists are sent as two more DataSets alongside the record.
		DataSet inColList = DatasetCreatorUtility.makeColumnDataSet(sqlInfo.getInputColumns());
        inColList.setName("ds_inColList");
		context.addOutput(inColList);
		
		DataSet outColList = DatasetCreatorUtility.makeColumnDataSet(sqlInfo.getOutputColumns());
		outColList.setName("ds_outColList");
		context.addOutput(outColList);
	}
	
	// test sql
	public void testSql(BusinessContext context) throws Exception {
		
        String jdbcFactoryServiceName = context.getInputString("service");

        JdbcConnectionFactory factory = getJdbcConnectionFactory(jdbcFactoryServiceName);
        String user = getJdbcConnectionUserString(jdbcFactoryServiceName);

		// The whole incoming DataSet list is given to the executor as the SQL map's input, and
		// every resulting DataSet is returned.
		DataSetList dsList = mDBExcutor.testSqlMapForDataSetList(factory, user, context.getInputString("sqlName"), ((PlatformData)context.getInputList()).getDataSetList());
		for(int i = 0; i < dsList.size(); i++)
			context.addOutput(dsList.get(i));
	}	
	
	// sql Column 정보 리스트	 
	public void sqlColumnList(BusinessContext context) throws IOException {
		String sqlName = context.getInputString("sqlName");
		if(sqlName.equals("")){
			context.makeErrorResult("Sql 정보가 존재하지 않습니다.");
			return;
		}
		
		SqlMapRecord sqlInfo = SqlMapFactoryHelper.getSqlRecord(sqlName);
		if(sqlInfo == null){
			context.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
			return;
		}
		
		// Unlike sqlView, the record's default input and output names are passed along when the
		// column sets are built.
		DataSet inColList = DatasetCreatorUtility.makeColumnDataSet(sqlInfo.getInputColumns(), sqlInfo.getDefaultInputName());
        inColList.setName("ds_inColList");
		context.addOutput(inColList);
		
		DataSet outColList = DatasetCreatorUtility.makeColumnDataSet(sqlInfo.getOutputColumns(), sqlInfo.getDefaultOutputName());
		outColList.setName("ds_outColList");
		context.addOutput(outColList);
	}

	/**
	 * Each configured SQL property below, when non-empty, replaces the default lookup in the
	 * matching list command; null or empty keeps the default.
	 */
	public String getUserSelectSql() {
		return mUserSelectSql;
	}

	public void setUserSelectSql(String userSelectSql) {
		this.mUserSelectSql = userSelectSql;
	}

	public String getTableSelectSql() {
		return mTableSelectSql;
	}

	public void setTableSelectSql(String tableSelectSql) {
		this.mTableSelectSql = tableSelectSql;
	}
	
	public String getViewSelectSql() {
		return mViewSelectSql;
	}

	public void setViewSelectSql(String viewSelectSql) {
		this.mViewSelectSql = viewSelectSql;
	}
	
	public String getColumnSelectSql() {
		return mColumnSelectSql;
	}

	public void setColumnSelectSql(String columnSelectSql) {
		this.mColumnSelectSql = columnSelectSql;
	}
	
	public void setProcedureSelectSql(String selectSql) {
		this.mProcedureSql = selectSql;		
	}
	
	public String getProcedureSelectSql() {
		return mProcedureSql;		
	}

	public void setArgumentSelectSql(String selectSql) {
		this.mArgumentSelectSql = selectSql;
	}

	public String getArgumentelectSql() {
		return mArgumentSelectSql;
	}
	
	/**
	 * Reads the XML file behind a record and returns its lines joined with "\n", or "" when no
	 * file exists. The group's factory must be an XMLFileSqlMapFactoryService, because its
	 * directory is the base path.
	 */
	private static String getSqlMapFileContents(SqlMapRecord sqlMapRecord, 
            String systemCharset, String destCharset) throws Exception {
        
        Reader r = null;
        BufferedReader br = null;
        try{
            // Records of the group named "default" sit directly in the directory, and records of
            // any other group sit in a subdirectory with the group's name. For example, group "g1"
            // and record "q1" give "g1/q1" under the directory.
            String pathName = getFilePathName(((XMLFileSqlMapFactoryService)sqlMapRecord.getSqlMapGroup().getSqlMapFactory()).getSqlMapDirPath(),
            		(sqlMapRecord.getSqlMapGroup().getName().equals("default") ? "" : sqlMapRecord.getSqlMapGroup().getName() + "/") + sqlMapRecord.getName());
            
            // Tries the lower-case ".xml" extension first, then ".XML".
            File file = new File(pathName + ".xml");
            if(file.exists() == false)
                file = new File(pathName + ".XML");
            if(file.exists() == false)
                return "";
            
            // When the charsets match or either is null, the file is read with FileReader, which
            // uses the platform default. Otherwise the bytes are decoded explicitly with
            // destCharset.
            if(systemCharset == null || destCharset == null ||
                    systemCharset.equals(destCharset))
                r = new FileReader(file);
            else
                r = new InputStreamReader(new FileInputStream(file),destCharset);
            
            br = new BufferedReader(r);
            String inputLine = null;
            StringBuffer buffer = new StringBuffer();
            // readLine drops line terminators, so each line is re-ended with "\n", which turns
            // "\r\n" files into "\n" text.
            while((inputLine = br.readLine()) != null){
                buffer.append(inputLine);
                buffer.append("\n");
            }
            
            return buffer.toString();        
        }
        catch(Exception ex){
            throw ex;
        } finally {
            // Close failures are swallowed so that they cannot replace the returned text or the
            // exception already thrown.
            try {
                if(br != null)
                    br.close();
                if(r != null)
                    r.close();
            }
            catch(IOException ex){}        
        }            
    }
    
    /**
     * Adds a trailing separator if missing and appends the resource name. On systems whose
     * separator is not "/", every "/" is replaced by that separator, so on Windows "maps" and
     * "g1/q1" give "maps\g1\q1".
     */
    private static String getFilePathName(String systemPath,String resourceName){
        
        String fileSeparator = System.getProperty("file.separator");
        if(systemPath.endsWith(fileSeparator) == false)
            systemPath += fileSeparator;
        
        systemPath = systemPath + resourceName;
        if(fileSeparator.equals("/") == false)
            systemPath = SqlUtility.replaceSubStringAll(systemPath,"/",fileSeparator);
        
        return ServiceUtility.getSystemPath(systemPath);
    }
    
	/**
	 * The catalog is passed to every DatabaseMetaData call; null means the catalog does not narrow
	 * the search, as JDBC defines.
	 */
	public void setCatalogName(String catalogName){
		this.mCatalogName = catalogName;
	}
	
	public String getCatalogName(){
		return mCatalogName;
	}
	
	
	/**
	 * <p>
	 * DB 또는 XML 파일에서 가져온 모든 SqlMap 의 정보를 리턴한다.
	 * </p>
	 * @param context
	 */
	public void selectSqlmapList(BusinessContext context) throws Exception {
		// Both filters are optional, and an empty or missing value turns that filter off.
		String groupName = context.getInputString("groupName");
		boolean viewGroup = false;
		if(groupName != null && !groupName.equals(""))
			viewGroup = true;
		
		String sqlmapName = context.getInputString("sqlmapName");
		boolean viewSql = false;
		if(sqlmapName != null && !sqlmapName.equals(""))
			viewSql = true;		
		

		DataSet dsSqlList = new DataSet("ds_sqlList");
		dsSqlList.addColumn("SQLMAP_NM",PlatformDataType.STRING);
		dsSqlList.addColumn("GRP_NM",PlatformDataType.STRING);
		dsSqlList.addColumn("FULL_NM",PlatformDataType.STRING);		
		
		// Walks every registered group name. With a group filter, a name qualifies when it
		// contains the filter text anywhere, so "ord" matches both "order" and "reorder".
		Set groupSet = SqlMapFactoryHelper.groupNameSet();
		Iterator it = groupSet.iterator();
		String groupImsi = "";
		SqlMapGroup sqlMapGroup = null;
		String[] subValue = null;
		int idx;
		
		while(it.hasNext()){
			groupImsi = (String)it.next();
			if(viewGroup == false)
				;
			else {
				if(groupImsi.indexOf(groupName) >= 0)
					;
				else
					continue;
			}
			sqlMapGroup = SqlMapFactoryHelper.findSqlMapGroup(groupImsi);
			// Groups whose lookup returns null are skipped silently.
			if(sqlMapGroup == null)
				continue;
			subValue = sqlMapGroup.getSqlMapNameList();
						
			// Without a name filter, every name in the group is listed, including null entries.
			// With a filter, null names are skipped and a name must contain sqlmapName.
			if(viewSql == false){
				if(subValue != null){
					for(int i = 0; i < subValue.length; i++){
						idx = dsSqlList.newRow();
						dsSqlList.set(idx, "SQLMAP_NM", subValue[i]);
						dsSqlList.set(idx, "GRP_NM", sqlMapGroup.getFullName());
						// FULL_NM joins the group's full name and the SQL map name with ':', for
						// example "order:select1".
						dsSqlList.set(idx, "FULL_NM", sqlMapGroup.getFullName() + ":" +subValue[i]);
					}
				}
			} 
			else{
				if(subValue != null){
					for(int i = 0; i < subValue.length; i++){
						if(subValue[i] == null)
							continue;
						if(subValue[i].indexOf(sqlmapName) >= 0){
							idx = dsSqlList.newRow();
							dsSqlList.set(idx, "SQLMAP_NM", subValue[i]);
							dsSqlList.set(idx, "GRP_NM", sqlMapGroup.getFullName());
							dsSqlList.set(idx, "FULL_NM", sqlMapGroup.getFullName() + ":" + subValue[i]);
						}
					}
				}
			}
		}
		// The list is output as "ds_sqlList", and it may be empty when no group or name matches.
		context.addOutput("ds_sqlList",dsSqlList);
	}	
	
}
