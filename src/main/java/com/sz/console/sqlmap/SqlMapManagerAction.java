/*
 * Serves a console client by routing each request's "cmd" input to a same-named handler method,
 * which reads inputs from the BusinessContext and adds Datasets or a result message to it. One
 * group of handlers browses a database: schemas, tables, views, procedures, columns and procedure
 * arguments. Each of these runs a configured SQL through DatabaseExecutor when one is set and
 * falls back to JDBC DatabaseMetaData otherwise. Other handlers create, change and delete SqlMap
 * groups and records through SqlMapManager, show a record's statement from its XML file, and run
 * or test SQL. startService must resolve both service objects before any command runs. Every
 * database call picks its connection from a "service" input of the form "factory;user", and
 * bindOwner turns %OWNER% placeholders into bind parameters.
 */
package com.sz.console.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.console.DatabaseExecutor;
import com.sz.console.DatasetCreatorUtility;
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
import com.sz.service.sqlmap.miplatform.DatasetResultSet;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.sz.util.StringOperator;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.PlatformData;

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
import java.util.List;

/**
 * SqlMapManager를 이용해서 SqlMap 파일들을 관리하는 웹 Action Class.
 */

public class SqlMapManagerAction extends ServiceBase implements SqlMapManagerActionMBean, Action {
	
	/**
	 * SqlMapMAnagerService 객체의 ServiceName
	 */
	protected ServiceName mSqlMapManagerServiceName = null;
	
	/**
	 * DatabaseExecutor 객체의 ServiceName
	 */
	protected ServiceName mDBExecutorServiceName = null;
	
	/**
	 * JdbcConnectionFactory, Database User들의 Service Name 배열 
	 */
	protected String[] mJdbcConnectionServiceName;	
	
	/**
	 * System Chartset
	 */
	protected String mSystemChartset = System.getProperty("file.encoding");	
	
	/**
	 * Resolved from mSqlMapManagerServiceName in startService and set back to null in stopService;
	 * saveSql and sqlView call it, so those commands depend on the service having been started.
	 */
	protected SqlMapManager mSqlMapManager = null;
	
	/**
	 * Resolved from mDBExecutorServiceName in startService. Every configured-SQL branch uses it,
	 * and so do columnList, sqlExecute and testSql on all their paths.
	 */
	protected DatabaseExecutor mDBExcutor = null;
	
	/**
	 * Passed as the catalog argument to getTables, getProcedures and getProcedureColumns; while it
	 * is null, JDBC does not use the catalog to narrow the lookup.
	 */
	protected String mCatalogName = null;
	
	/**
	 * User 목록조회 Select SQL 문 
	 */
	protected String mUserSelectSql = null;
	
	/**
	 * Table 목록조회 Select SQL 문
	 */
	protected String mTableSelectSql = null;
	
	/**
	 * View 목록조회 Select SQL 문
	 */
	protected String mViewSelectSql = null;
	
	/**
	 * Procedure 목록조회 Select SQL 문
	 */
	protected String mProcedureSql = null;
	
	/**
	 * Argument 목록조회 Select SQL 문
	 */
	protected String mArgumentSelectSql = null;
	
	/**
	 * Column 목록조회 Select SQL 문
	 */
	protected String mColumnSelectSql = null;
	
	/**
	 * 
	 * SqlMapMAnagerAction @constructor
	 */
	public SqlMapManagerAction() {
	}
	
	/**
	 * Both service names are required, and the SqlMapManager name is checked and resolved before
	 * the DatabaseExecutor name, so a missing manager name is the error that is reported first.
	 */
	public void startService() throws Exception {
		if(mSqlMapManagerServiceName == null || mSqlMapManagerServiceName.equals(""))
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001","SqlMapManager Service"));
		
		mSqlMapManager = (SqlMapManager)ServiceManagerFactory.getServiceObject(mSqlMapManagerServiceName);
		
		if(mDBExecutorServiceName == null || mDBExecutorServiceName.equals(""))
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001","DatabaseService"));
		
		mDBExcutor = (DatabaseExecutor)ServiceManagerFactory.getServiceObject(mDBExecutorServiceName);		
	}
	
	/**
	 * After this call, any handler that reaches mSqlMapManager or mDBExcutor finds null until
	 * startService runs again.
	 */
	public void stopService() throws Exception {
		mSqlMapManager = null;
		mDBExcutor = null;
	}
	
	public void doAction(BusinessContext pContext) throws Exception {
		String command = pContext.getInputString("cmd");
		
		// "doAction" is refused because it would match this very method and dispatch to itself
		// again.
		if(command == null || command.equals("") || command.equals("doAction")) {
			pContext.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001","command"));
			return ;
		}
		
		// getDeclaredMethod sees only methods declared on the runtime class itself that take
		// exactly one BusinessContext, so an inherited handler is not found and an unknown name
		// throws NoSuchMethodException.
		Method m = getClass().getDeclaredMethod(command,new Class[]{BusinessContext.class});
		
		// An exception thrown inside the handler reaches the caller wrapped in an
		// InvocationTargetException, not as its own type.
		m.invoke(this,new Object[]{pContext});		
	}
	
	public ServiceName getSqlMapManagerServiceName() {
		return mSqlMapManagerServiceName;
	}
	public void setSqlMapManagerServiceName(ServiceName pSqlMapManagerServiceName) {
		this.mSqlMapManagerServiceName = pSqlMapManagerServiceName;
	}
	
	public ServiceName getDBExecutorServiceName() {
		return mDBExecutorServiceName;
	}
	public void setDBExecutorServiceName(ServiceName pDBExecutorServiceName) {
		this.mDBExecutorServiceName = pDBExecutorServiceName;
	}	
	
	/**
	 * JdbcConnectionFactory들의 Service 이름 배열.
	 * @return String[] Service Name 정보를 담고있는 스트링 배열.
	 */
	public String[] getJdbcConnectionServiceNames() {
		return mJdbcConnectionServiceName;
	}
	
	/**
	 * JdbcConnectionFactory들의 Service 이름 배열.
	 * @param pJdbcConnectionServiceNames
	 */
	public void setJdbcConnectionServiceNames(String[] pJdbcConnectionServiceNames) {		
		mJdbcConnectionServiceName = pJdbcConnectionServiceNames;
	}		
	
	/**
	 * Service Name 목록조회 설정된 Service 목록을 dataset에 쌓아 클라이언트에 전달한다.
	 *  
	 * @params  pContext	Action 처리를 할 BusinessContext 객체.
	 * @return  void		
	 * @throws Exception
	 */	
	public void dbList(BusinessContext pContext) throws Exception{
		// Each configured entry has the form "label=factory" and becomes one row; for example
		// "A=B" gives jdbcFactoryName "A" and jdbcFactory "B".
		Dataset dataset = new Dataset("ds_dbList");
		int nIndex = -1;
		dataset.addColumn("jdbcFactoryName", (short) 1, 100);
		dataset.addColumn("jdbcFactory", (short) 1, 100);
		dataset.addColumn("actionName", (short) 1, 100);
		
		// Exactly one row is appended per entry before it is filled, so row i always matches entry
		// i and setColumn(i, ...) addresses the new row.
		for(int i =0;i<mJdbcConnectionServiceName.length;i++){
			dataset.appendRow();
			
			// nIndex is assigned inside the condition. A null entry, or one with no '=', goes into
			// both columns unchanged. The split uses the first '=', so "a=b=c" gives "a" and
			// "b=c".
			if(mJdbcConnectionServiceName[i] == null || (nIndex=mJdbcConnectionServiceName[i].indexOf("=")) == -1){
				dataset.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
				dataset.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i]);
				continue;
			}
			dataset.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0,nIndex));
			dataset.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(nIndex+1));
		}
		
		pContext.addOutput(dataset);
		
	}
		
	/**
	 * User List 조회 실제 Database로부터 User의 List 요청.
	 * 접속한 DB의 User 명칭을 dataset에 쌓아서 클라이언트에 전달한다. 
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void userList(BusinessContext pContext) throws Exception{
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		Dataset ds = null;
		// A configured user SQL runs as written, with no bind values; only when it is null or
		// empty are the schemas read from JDBC metadata.
		if(getUserSelectSql() != null && !(getUserSelectSql().equals(""))){
			ds = mDBExcutor.select(factory,user,getUserSelectSql());
			
		}else{		
			Connection con = null;
			ds = new Dataset("ds_userList");
			ds.addColumn("USER_NAME",(short) 1,100);
			ResultSet rs = null;
			try{
				con = factory.makeConnection(user);
				DatabaseMetaData metaData = con.getMetaData();
				rs = metaData.getSchemas();				
				DatasetResultSet dsrs = new DatasetResultSet();
				dsrs.parseResultSet(rs);
				Dataset dsTemp = (Dataset)dsrs.getResultObject();
				// JDBC names the schema column TABLE_SCHEM, but some drivers report it in lower
				// case. When neither name exists, the first column is used.
				String pid = "TABLE_SCHEM";
				if(dsTemp.getColumnIndex(pid) < 0){
					pid = "table_schem";
				}
				int index = dsTemp.getColumnIndex(pid);
				if(index == -1){
					index = 0;
				}
				for(int i=0;i<dsTemp.getRowCount();i++){
					ds.appendRow();
					ds.setColumn(i, "USER_NAME", dsTemp.getColumnAsString(i, index));
				}
				// When the metadata returns no schema rows and the product is MySQL, a single "%"
				// row is returned instead; columnList later turns an owner of "%" into "".
				if(ds.getRowCount() == 0){	
					if(metaData.getDatabaseProductName().equalsIgnoreCase("MySQL")){
						ds.appendRow();
						ds.setColumn(0, "USER_NAME","%");
					}
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(rs != null) rs.close();
				if(con != null){
					con.close();
				}
			}		
		}
		// The id is set after both branches because the configured-SQL branch returns a dataset
		// built by the executor, whose id is not set here.
		ds.setId("ds_userList");
		pContext.addOutput(ds);
	}
	
	/**
	 * JdbcConnectionFactory Name을 이용하여 이를 Service Name을 만들어서 해당 Service객체를 반환한다. 
	 *  
	 * @params  svcName		설정된 JdbcConnectionFactory 이름
	 * @return  JdbcConnectionFactory	
	 * @throws ServiceNotFoundException
	 */	
	private static JdbcConnectionFactory getJdbcConnectionFactory(String svcName) throws ServiceNotFoundException {
		ServiceName svcNamePoint = null;
		if(svcName == null || svcName.equals("")) throw new IllegalArgumentException("JdbcConnectionFactory Service Name is null.");
		// The input has the form "factory;user", and only the text before the first ';' names the
		// service. For example, "F;U" resolves the service F, and getJdbcConnectionUserString
		// extracts "U".
		if(svcName.indexOf(";") != -1) {		
			svcName = svcName.substring(0, svcName.indexOf(";"));
		}
		
		// The text is turned into a ServiceName by the same ServiceNameEditor used for configured
		// names before the service object is looked up.
		ServiceNameEditor editor = new ServiceNameEditor();
		editor.setAsText(svcName);
		svcNamePoint = (ServiceName)editor.getValue();
		return (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject(svcNamePoint);
	}
	
	/**
	 * JdbcConnectionFactory Name을 이용하여 이를 Service객체에 설정된 내용으로 접속된 userID를 리턴.
	 * 
	 * @params  svcName		설정된 JdbcConnectionFactory 이름
	 * @return  String 	
	 */	
	private static String getJdbcConnectionUserString(String svcName) {
		// Returns null for a null or empty name, the text after the first ';' when there is one
		// ("F;U" gives "U"), and "" when there is none. The result is passed on as the user for
		// makeConnection and DatabaseExecutor.
		if(svcName == null || svcName.equals("")) return null;
		if (svcName.indexOf(";") != -1){
			return svcName.substring(svcName.indexOf(";")+1);
		}else{
			return "";
		 }
	}
	
	/**
	 * Table List 조회 실제 Database로부터 Table의 List 요청.
	 * 접속한 DB의 특정User Table명칭을 dataset에 쌓아서 클라이언트에 전달한다. 
	 * 
	 * * jdbcDriver의 DatabaseMetaData를 사용 하지 않고 DBMS별로 Table목록 조회 할수 있도록 SQL을 설정할 수 있다.
	 * * User Select sql에 %OWNER%가 있을 경우 replace 해준다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void tableList(BusinessContext pContext) throws Exception{
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		Dataset ds = null;
		// arrOwner is the bind list for configured SQL without %OWNER%, so such SQL gets the owner
		// as its single '?' value.
		List arrOwner = new ArrayList();
		arrOwner.add(pContext.getInputString("owner"));
		if(getTableSelectSql() != null && !(getTableSelectSql().equals(""))){		
			// When %OWNER% appears, bindOwner replaces each occurrence with '?' and builds its own
			// bind list. A null owner is still bound as a value.
			if( getTableSelectSql().indexOf("%OWNER%") != -1) {
				List params = new ArrayList();
				String strSQL = bindOwner(getTableSelectSql(),pContext.getInputString("owner"),params);
				ds = mDBExcutor.select(factory,user,strSQL,params);
			}else{
				ds = mDBExcutor.select(factory,user,getTableSelectSql(),arrOwner);	
			}		
		}else{		
			Connection con = null;			
			ResultSet rs = null;
			try{
				con = factory.makeConnection(user);
				DatabaseMetaData meta = con.getMetaData();
				String[] table = new String[1];
				table[0] = "TABLE";
				// The table-name pattern "%" matches every name and the type filter keeps only
				// "TABLE". The owner is used as the schema pattern, so an owner of "%" matches all
				// schemas.
				rs = meta.getTables(this.getCatalogName(), pContext.getInputString("owner"), "%", table);
				DatasetResultSet dsrs = new DatasetResultSet();
				dsrs.parseResultSet(rs);
				ds = (Dataset)dsrs.getResultObject();					
			}catch(Exception e){
				throw e;
			}finally{
				if(rs != null) rs.close();
				if(con != null){
					con.close();
				}
			}	
		}
		ds.setId("ds_tableList");
		pContext.addOutput(ds);		
	}
	
	/**
	 * View List 조회 실제 Database로부터 View 의 List 요청.
	 * 접속한 DB의 특정User View명칭을 dataset에 쌓아서 클라이언트에 전달한다. 
	 * 
	 * * jdbcDriver의 DatabaseMetaData를 사용 하지 않고 DBMS별로 View목록 조회 할수 있도록 SQL을 설정할 수 있다.
	 * * User Select sql에 %OWNER%가 있을 경우 replace 해준다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void viewList(BusinessContext pContext) throws Exception{
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		Dataset ds = null;
		List arrOwner = new ArrayList();
		arrOwner.add(pContext.getInputString("owner"));
		if(this.getViewSelectSql() != null && !(this.getViewSelectSql().equals(""))){
			if( getViewSelectSql().indexOf("%OWNER%") != -1) {
				List params = new ArrayList();
				String strSQL = bindOwner(getViewSelectSql(),pContext.getInputString("owner"),params);
				ds = mDBExcutor.select(factory,user,strSQL,params);
			}else{
				ds = mDBExcutor.select(factory,user,getViewSelectSql(),arrOwner);
			}			
			
		}else{		
			Connection con = null;			
			ResultSet rs = null;
			try{
				con = factory.makeConnection(user);
				DatabaseMetaData meta = con.getMetaData();
				String[] table = new String[1];
				// Same lookup as tableList, but the type filter "VIEW" limits the rows to views.
				table[0] = "VIEW";
				rs = meta.getTables(this.getCatalogName(), pContext.getInputString("owner"), "%", table);
				DatasetResultSet dsrs = new DatasetResultSet();
				dsrs.parseResultSet(rs);
				ds = (Dataset)dsrs.getResultObject();				
			}catch(Exception e){
				throw e;
			}finally{
				if(rs != null) rs.close();
				if(con != null){
					con.close();
				}
			}		
		}
		ds.setId("ds_viewList");
		pContext.addOutput(ds);		
	}
	
	/**
	 * Procedure List 조회 실제 Database로부터 Procedure 의 List 요청.
	 * 접속한 DB의 특정User Procedure 명칭을 dataset에 쌓아서 클라이언트에 전달한다.
	 * 
	 * * jdbcDriver의 DatabaseMetaData를 사용 하지 않고 DBMS별로 Procedure목록 조회 할수 있도록 SQL을 설정할 수 있다.
	 * * User Select sql에 %OWNER%가 있을 경우 replace 해준다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void procedureList(BusinessContext pContext) throws Exception{
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		Dataset ds = null;
		List arrOwner = new ArrayList();
		arrOwner.add(pContext.getInputString("owner"));
		if(this.getProcedureSelectSql() != null && !(this.getProcedureSelectSql().equals(""))){
			if( this.getProcedureSelectSql().indexOf("%OWNER%") != -1) {
				List params = new ArrayList();
				String strSQL = bindOwner(this.getProcedureSelectSql(),pContext.getInputString("owner"),params);
				ds = mDBExcutor.select(factory,user,strSQL,params);
			}else{
				ds = mDBExcutor.select(factory,user,this.getProcedureSelectSql(),arrOwner);
			}
			
		}else{			
			// The fallback builds its own two-column dataset, so the client gets OBJ_NAME and
			// OBJ_TYPE whichever driver is used.
			ds = new Dataset();
			ds.addColumn("OBJ_NAME", (short) 1,10);
			ds.addColumn("OBJ_TYPE", (short) 1,10);
			Connection con = null;		
			ResultSet rs = null;
			try{
				con = factory.makeConnection(user);
				DatabaseMetaData meta = con.getMetaData();
				String procNameColumn = "PROCEDURE_NAME";
				String procTypeColumn = "PROCEDURE_TYPE";
				rs = meta.getProcedures(this.getCatalogName(), pContext.getInputString("owner"), "%"); 
				// The case of the first result column's name decides whether the procedure columns
				// are read by upper-case or lower-case names.
				String temp = rs.getMetaData().getColumnName(1);
				if(Character.isLowerCase(temp.charAt(0))){
					procNameColumn = "procedure_name";
					procTypeColumn = "procedure_type";
				}
				int index = 0;
				while(rs.next()){
					index = ds.appendRow();
					ds.setColumn(index,"OBJ_NAME",rs.getString(procNameColumn));
					// Only rows whose type is JDBC procedureReturnsResult are labelled FUNCTION;
					// every other type, including an unknown one, is labelled PROCEDURE.
					if(rs.getInt(procTypeColumn) == DatabaseMetaData.procedureReturnsResult){
						ds.setColumn(index,"OBJ_TYPE","FUNCTION");
					}else{
						ds.setColumn(index,"OBJ_TYPE","PROCEDURE");
					}
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(rs != null) rs.close();
				if(con != null){
					con.close();
				}
			}
		}
		ds.setId("ds_procList");
		pContext.addOutput(ds);		
	}
	
	/**
	 * Column List 조회 실제 Database로부터 Column 의 List 요청.	
	 * Column Select SQL이 설정된 경우 그 SQL로 조회하고,
	 * 아니면 driver의 Table MetaData로부터 Column 정보를 가져온다.
	 * 
	 * User Select sql에 %OWNER%가 있을 경우 replace 해준다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void columnList(BusinessContext pContext) throws Exception{	
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		String owner = pContext.getInputString("owner");
		// An owner of "%", as in the MySQL fallback row from userList, becomes "" before it is
		// bound or used.
		if(owner != null && owner.equals("%")){
		owner = "";
		}
		Dataset ds = null;
		if(this.getColumnSelectSql() != null && !(this.getColumnSelectSql().equals(""))){
			// The configured SQL must return TABNAME, COLNAME, TYPENAME and LENGTH. These are
			// copied into the column template; the SQL type code is derived from TYPENAME, pk_YN
			// is always "0" and select_YN is always "1".
			ds = DatasetCreatorUtility.makeColumnDatasetTemplate();
			String tableName = pContext.getInputString("tableName");
			// Only the text after the first dot is kept, so "S.T" binds "T".
			if(tableName.indexOf(".") != -1) tableName = tableName.substring(tableName.indexOf(".")+1);
			List list = new ArrayList();
			list.add(tableName);			
			String sql = this.getColumnSelectSql();
			// The table name is already in the list when bindOwner runs, so the owner is inserted
			// before or after it depending on where %OWNER% stands relative to '?'. For example,
			// "NAME = ? AND OWNER = %OWNER%" gives the list [table, owner].
			sql = bindOwner(sql,owner,list);
			Dataset temp = mDBExcutor.select(factory,user,sql,list);			
			for(int i=0;i<temp.getRowCount();i++){
				ds.appendRow();
				ds.setColumn(i,"tableName",temp.getColumnAsString(i, "TABNAME"));
				ds.setColumn(i,"columnName",temp.getColumnAsString(i, "COLNAME"));
				ds.setColumn(i,"columnType",SqlUtility.getSqlType(temp.getColumnAsString(i, "TYPENAME")));
				ds.setColumn(i,"columnTypeName",temp.getColumnAsString(i, "TYPENAME"));
				ds.setColumn(i,"columnSize",temp.getColumnAsString(i, "LENGTH"));
				ds.setColumn(i,"pk_YN","0");
				ds.setColumn(i,"select_YN", "1");
			}
		}else{				
			String tableName = pContext.getInputString("tableName"); 
			// In the metadata branch only a leading "%." is removed ("%.T" becomes "T"); any other
			// qualified name such as "S.T" is passed to selectTableMetaData whole.
			if(tableName.startsWith("%.")){
				tableName = tableName.substring(2);
			}
			ds = mDBExcutor.selectTableMetaData(factory,user,tableName);	
		}
		ds.setId("ds_columnList");
		pContext.addOutput(ds);		
	}		
	
	/**
	 * Procedure 의 Argument List 조회
	 * 접속한 DB의 특정User objName에 대해 Argument 명칭을 dataset에 쌓아서 클라이언트에 전달한다.
	 * 
	 * * jdbcDriver의 DatabaseMetaData를 사용 하지 않고 DBMS별로 Argument목록 조회 할수 있도록 SQL을 설정할 수 있다.
	 * * User Select sql에 %OWNER%가 있을 경우 replace 해준다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void argumentList(BusinessContext pContext) throws Exception{	
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		// The template is built before either branch so that both fill the same column layout.
		Dataset ds = DatasetCreatorUtility.makeColumnDatasetTemplate();		
		String objName = pContext.getInputString("objName");
		// The schema prefix is dropped at the first dot, so "S.P" looks up "P".
		if(objName.indexOf(".") != -1) objName = objName.substring(objName.indexOf(".")+1);
		List list = new ArrayList();
		list.add(objName);
		if(this.getArgumentelectSql() != null && !(this.getArgumentelectSql().equals(""))){
			String sql = this.getArgumentelectSql();
			sql = bindOwner(sql,pContext.getInputString("owner"),list);
			Dataset temp = mDBExcutor.select(factory,user,sql,list);
			for(int i=0;i<temp.getRowCount();i++){
				ds.appendRow();
				ds.setColumn(i,"tableName",temp.getColumnAsString(i, "TABNAME"));
				ds.setColumn(i,"columnName",temp.getColumnAsString(i, "COLNAME"));
				ds.setColumn(i,"columnType",SqlUtility.getSqlType(temp.getColumnAsString(i, "TYPENAME")));
				ds.setColumn(i,"columnTypeName",temp.getColumnAsString(i, "TYPENAME"));
				// Unlike columnList, LENGTH is read as an integer here, and the SQL's IN_OUT value
				// goes into pk_YN.
				ds.setColumn(i,"columnSize",temp.getColumnAsInteger(i, "LENGTH"));
				ds.setColumn(i,"pk_YN", temp.getColumnAsString(i,"IN_OUT"));	
				ds.setColumn(i,"select_YN", "1");
			}
		}else{		
			Connection con = null;
			
			ResultSet rs = null;
			try{
				con = factory.makeConnection(user);
				DatabaseMetaData meta = con.getMetaData();				
				// The column pattern "%" returns every argument of objName, with the owner as the
				// schema pattern.
				rs = meta.getProcedureColumns(this.getCatalogName(), pContext.getInputString("owner"), objName, "%");				
				int index = 0;
				String type = "";
				String procNameColumn = "PROCEDURE_NAME";
				String columnTypeColumn = "COLUMN_TYPE";
				String typeNameColumn = "TYPE_NAME";
				String columnNameColumn = "COLUMN_NAME";
				String columnLengthColumn = "LENGTH";
				String dataTypeColumn = "DATA_TYPE";
				// A first column name that starts with 'p' switches every column read below to
				// lower-case names.
				String tmp = rs.getMetaData().getColumnName(1);
				if(tmp.charAt(0) == 'p'){
					procNameColumn = "procedure_name";
					columnTypeColumn = "column_type";
					typeNameColumn = "type_name";
					columnNameColumn = "column_name";
					columnLengthColumn = "length";
					dataTypeColumn = "data_type";
				}
				while(rs.next()){
					index = ds.appendRow();
					// If reading the column type fails, type keeps its value from the previous
					// row, or "" on the first row.
					try{
						type = String.valueOf(rs.getInt(columnTypeColumn));
					}catch(Exception e){						
					}
					ds.setColumn(index, "tableName", rs.getString(procNameColumn));
					// The code 5 is JDBC procedureColumnReturn; that row is named F_RTN because a
					// return value has no parameter name of its own.
					if(type.equals("5")){					
						ds.setColumn(index, "columnName", "F_RTN");
					}else{
						// When the driver gives a null name or the text "null", the type name is
						// shown in its place.
						ds.setColumn(index, "columnName", (rs.getString(columnNameColumn) == null || rs.getString(columnNameColumn).equals("null") ?rs.getString("type_name"):rs.getString(columnNameColumn)));	
					}
					ds.setColumn(index, "columnType", rs.getString(dataTypeColumn));					
					ds.setColumn(index, "columnTypeName", rs.getString(typeNameColumn).toUpperCase());					
					ds.setColumn(index, "columnSize", rs.getInt(columnLengthColumn));	
					// The codes are JDBC procedure column kinds: 1 (in) becomes IN, 4 (out) and 5
					// (return) become OUT, and 2 (in/out) becomes IN/OUT. Other codes, such as 3
					// (result) and 0 (unknown), stay as numeric text.
					if(type != null){
						if(type.equals("1")){
							type = "IN";
						}else if(type.equals("4") || type.equals("5")){
							type = "OUT";
						}else if(type.equals("2")){
							type = "IN/OUT";
						}
					}
					ds.setColumn(index, "pk_YN", type);
					ds.setColumn(index, "select_YN", "1");
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(rs != null) rs.close();
				if(con != null){
					con.close();
				}
			}	
		}		
		ds.setId("ds_argList");
		pContext.addOutput(ds);		
	}	
	
	/**
	 * 클라이언트로 부터 SqlMap 정보를 받아서 추가하거나 수정, 삭제, 반영한다.
	 *   subCmd : UR|DR|CR|UG|DG|CG
	 *   @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void saveSql(BusinessContext pContext) throws Exception{
		String subCmd = pContext.getInputString("subCmd");
		Dataset groupDs = (Dataset)pContext.getInputObject("ds_sqlInfo");
		SqlMapGroupInfo groupInfo = null;
		SqlMapRecordInfo recordInfo = null;
		// A second character of 'R' means a record command, which loads the record from the whole
		// input dataset list. Any other command loads a group from ds_sqlInfo, and the unused info
		// object stays null.
		if(subCmd.charAt(1) == 'R'){
			recordInfo = new SqlMapRecordInfo();			
			recordInfo.loadData(((PlatformData)pContext.getInputList()).getDatasetList());
		}else{
			groupInfo = new SqlMapGroupInfo();
			groupInfo.loadData(groupDs);
		}		
		
		try{
			// The first letter selects the operation: C adds, U changes and D deletes. A subCmd
			// matching none of the six still ends in the success message.
			if(subCmd.equals("CR")){
				mSqlMapManager.addSqlMapRecord(recordInfo);
			}else if(subCmd.equals("CG")){
				mSqlMapManager.addSqlMapGroup(groupInfo) ;
			}else if(subCmd.equals("UG")){
				mSqlMapManager.changeSqlMapGroup(groupInfo);
			}else if(subCmd.equals("DG")){
				mSqlMapManager.deleteSqlMapGroup(groupInfo.getGroupName());				
			}else if(subCmd.equals("UR")){
				mSqlMapManager.changeSqlMapRecord(recordInfo);
			}else if(subCmd.equals("DR")){
				// The record is deleted under its old name, which it keeps even when the client
				// has renamed it.
				mSqlMapManager.deleteSqlMapRecord(recordInfo.getGroupName(), recordInfo.getOldSqlName());	
			}
		}catch(SqlMapNameDuplicateException e){
			e.printStackTrace(System.out);
			
			String msg = e.getMessage();
			
			if (msg == null) msg = "";
			
			pContext.makeErrorResult("동일한 명칭의 SqlMap이 이미 존재합니다.[" + msg + "]");
			
			return;
		}		
		pContext.makeSuccessResult("처리를 완료했습니다.");
	} 
	
	/**
	 * 클라이언트로 부터 SqlMap 정보를 받아서 Database에 실행한다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void sqlExecute(BusinessContext pContext) throws Exception{
		Dataset paramDs = (Dataset)pContext.getInputObject("ds_param");
		List param = new ArrayList();
		// Bind values are taken from the paramValue column in row order, so row 0 fills the first
		// '?'.
		for(int i=0;i<paramDs.getRowCount();i++){
			param.add(paramDs.getColumnAsObject(i,"paramValue"));
		}
		Dataset ds = (Dataset)pContext.getInputObject("ds_sqlInfo");
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		// Only row 0 of ds_sqlInfo is read. An sqlType of exactly "select" returns every result
		// dataset; any other type is executed, and the metadata of the table that
		// DatasetCreatorUtility extracts from the SQL is returned.
		String sqlType = ds.getColumnAsString(0, "sqlType");
		String sql = ds.getColumnAsString(0,"executableSql");	
		if(sqlType.equals("select")){
			DatasetList dl = mDBExcutor.selectWithMetaData(factory,user,sql,param);
			for(int i=0;i<dl.size();i++){
				pContext.addOutput(dl.getDataset(i));
			}
		}else{
			mDBExcutor.execute(factory,user,sql,param);
			pContext.addOutput(mDBExcutor.selectTableMetaData(factory,user,DatasetCreatorUtility.getTableName(sqlType, sql)));			
		}				
    }
	
	/**
	 * 클라이언트로 부터 SqlMapGroup List 요청을 받아서 Dataset형태로 클라이언트에 전달
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void sqlGroupList(BusinessContext pContext) throws Exception{
		pContext.addOutput("ds_groupList", DatasetCreatorUtility.makeSqlGroupList(pContext.getInputString("groupName")));
	} 
	
	/**
	 * 클라이언트로 부터 SqlMapRecord List 요청을 받아서 Dataset형태로 클라이언트에 전달
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void sqlList(BusinessContext pContext) throws Exception{
		// A group name that is not found produces an error result instead of an empty list.
		SqlMapGroup smg = SqlMapFactoryHelper.findSqlMapGroup(pContext.getInputString("groupName"));
		if(smg == null){
			pContext.makeErrorResult("해당하는 그룹 정보가 존재하지 않습니다.");
			return;
		}
		pContext.addOutput(DatasetCreatorUtility.makeSqlMapList(smg));
    }	
	
	/**
	 * SqlMapRecord 정보를 DataSet으로 만들어서 클라이언트에 전달한다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void sqlView(BusinessContext pContext) throws Exception{
		String sqlName = pContext.getInputString("sqlName");
		// An empty name is rejected before any lookup.
		if(sqlName.equals("")){
			pContext.makeErrorResult("조회한 SQL Name이 존재하지 않습니다.");
			return ;
		}
		SqlMapRecord smr = SqlMapFactoryHelper.getSqlRecord(sqlName);
		if(smr == null){
			pContext.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
			return;
		}
		// An XML record's own encoding is used first; if it is missing, the manager's charset is
		// used.
		String encoding = null;
		if(smr instanceof XMLFileSqlMapRecord ){
			encoding = ((XMLFileSqlMapRecord)smr).getEncoding();
		}
		if(encoding == null){
			encoding = mSqlMapManager.getCharset();
		}
		Dataset ds = DatasetCreatorUtility.makeSqlDataset(smr);
		String document = getSqlMapFileContents(smr, mSystemChartset,encoding);
		// The statement is the text between the first <statement> and </statement>. The offset of
		// 12 drops the eleven-character opening tag and the one character after it.
		String result = document.substring(document.indexOf("<statement>")+12,document.indexOf("</statement>"));		
		int index = result.indexOf("<![CDATA[");
		int end = result.indexOf("]]>");
		// "<![CDATA[" is 9 characters long; only the first CDATA section is kept and any text
		// around it is dropped.
		if(index != -1){
			result = result.substring(index+9,end);
		}else{
			// The combined forms "<>", "<=" and ">=" are replaced before the single entities, and
			// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
			result = StringOperator.replaceString(result,"&lt;&gt;","<>");
			result = StringOperator.replaceString(result,"&lt;=","<=");
			result = StringOperator.replaceString(result,"&gt;=",">=");
			result = StringOperator.replaceString(result,"&lt;","<");
			result = StringOperator.replaceString(result,"&gt;",">");
			result = StringOperator.replaceString(result,"&amp;","&");		
		}
		ds.setColumn(0,"statement",result);		
		pContext.addOutput(ds);	
		// The outputs are added in order: the statement dataset, then the input columns, then the
		// output columns.
		ds = DatasetCreatorUtility.makeColumnDataset(smr.getInputColumns());
		ds.setId("ds_inColList");
		pContext.addOutput(ds);
		ds = DatasetCreatorUtility.makeColumnDataset(smr.getOutputColumns());
		ds.setId("ds_outColList");
		pContext.addOutput(ds);
		
	}
	
	
	/**
	 * 클라이언트로 부터 SQL의 입력 파라미터Dataset을 전달받아 SQL을 실행하여 결과를 클라이언트에 전달한다.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws Exception
	 */	
	public void testSql(BusinessContext pContext) throws Exception{
		JdbcConnectionFactory factory = getJdbcConnectionFactory(pContext.getInputString("service"));		
		String user = getJdbcConnectionUserString(pContext.getInputString("service"));
		// The whole input dataset list is handed on, so the executor takes the parameter values
		// from whatever datasets the client sent.
		Dataset ds = mDBExcutor.testSqlMap(factory, user, pContext.getInputString("sqlName"), ((PlatformData)pContext.getInputList()).getDatasetList());
		pContext.addOutput(ds);
	}
	
	/**
	 * 클라이언트로부터 SQL명칭을 전달받아서 해당 SQL의 Input/Output파라미터 정보를 Dataset 형태로 클라이언트에 전달.
	 * 
	 * @params  pContext	Action 처리를 할 BusinessContext 객체. 
	 * @return  void
	 * @throws IOException
	 */	
	public void sqlColumnList(BusinessContext pContext) throws IOException{
		String sqlName = pContext.getInputString("sqlName");
		if(sqlName.equals("")){
			pContext.makeErrorResult("Sql 정보가 존재하지 않습니다.");
			return ;
		}
		SqlMapRecord smr = SqlMapFactoryHelper.getSqlRecord(sqlName);
		if(smr == null){
			pContext.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
			return;
		}	
		// Unlike sqlView, this passes the record's default input and output names to the column
		// datasets.
		Dataset ds = DatasetCreatorUtility.makeColumnDataset(smr.getInputColumns(), smr.getDefaultInputName());		
		ds.setId("ds_inColList");
		pContext.addOutput(ds);	
		ds = DatasetCreatorUtility.makeColumnDataset(smr.getOutputColumns(), smr.getDefaultOutputName());	
		ds.setId("ds_outColList");
		pContext.addOutput(ds);		
	}
	
	public String getUserSelectSql() {
		return mUserSelectSql;
	}

	public void setUserSelectSql(String selectSql) {		
		mUserSelectSql = selectSql;
	}
	public String getTableSelectSql() {
		return mTableSelectSql;
	}
	
	public void setTableSelectSql(String tableSelectSql) {
		mTableSelectSql = tableSelectSql;
	}
	
	public String getViewSelectSql() {
		return mViewSelectSql;
	}
	
	public void setViewSelectSql(String viewSelectSql) {
		mViewSelectSql = viewSelectSql;
	}
	
	public String getColumnSelectSql() {
		return mColumnSelectSql;
	}
	
	public void setColumnSelectSql(String columnSelectSql) {
		mColumnSelectSql = columnSelectSql;
	}	
	public void setProcedureSelectSql(String procedureSql){
		mProcedureSql = procedureSql;
	}
	public String getProcedureSelectSql() {
		return mProcedureSql;
	}
	public void setArgumentSelectSql(String argumentSql){
		mArgumentSelectSql = argumentSql;
	}
	public String getArgumentelectSql() {
		return mArgumentSelectSql;
	}
	
	private static String getSqlMapFileContents(SqlMapRecord pSqlMapRecord, String pSystemCharset, String pSourceCharset) throws Exception {
		StringBuffer buf = new StringBuffer();		
		
		Reader reader = null;	
		BufferedReader br = null;
		
		try {
			// The path is the factory's directory, then the group name and a slash, then the
			// record name; the group "default" adds no subdirectory. For example, the directory
			// "D", group "g" and record "r" give "D/g/r".
			String strSqlMapFilePath = getFilePathName(((XMLFileSqlMapFactoryService)pSqlMapRecord.getSqlMapGroup().getSqlMapFactory()).getSqlMapDirPath(),(pSqlMapRecord.getSqlMapGroup().getName().equals("default") ? "" : pSqlMapRecord.getSqlMapGroup().getName() +"/") + pSqlMapRecord.getName());

			// The lower-case extension is tried first, then ".XML"; if neither file exists, the
			// result is "", which the caller's substring then has to handle.
			File mapFile = new File(strSqlMapFilePath + ".xml");
			
			if(!mapFile.exists()) {
				mapFile = new File(strSqlMapFilePath + ".XML");
			}			

			if(!mapFile.exists()) return "";
			
			// The stream is decoded with the record's charset only when it differs from the system
			// charset; otherwise FileReader reads the file with the platform default.
			if(pSystemCharset != null && pSourceCharset != null && 
					!pSystemCharset.equals(pSourceCharset)) {	
				
				reader = new InputStreamReader(new FileInputStream(mapFile),pSourceCharset);
			} else {
				reader = new FileReader(mapFile);				
			}			
			
			br = new BufferedReader(reader);
			
			String strTemp;

			// readLine strips each terminator, and "\n" is appended after every line including the
			// last, so CRLF files come back with LF only.
			while((strTemp = br.readLine()) != null) {
				buf.append(strTemp);
				buf.append("\n");
			}
			
			return buf.toString();					
		} catch (Exception e) {
			throw e;
		} finally {
			// Errors while closing are ignored, so a close failure cannot hide the returned text
			// or the original exception.
			try {
				if(br != null) {
					br.close();
				}
				
				if(reader != null) {
					reader.close();
				}
			} catch(IOException e) {}
		}
	}
	
	private static String getFilePathName(String pLocation, String pFilePathName) {
		String fileSeparator = System.getProperty("file.separator");
		
		String strLocation = pLocation;	
		
		// A separator is appended only when it is missing, so "/maps" and "/maps/" both lead to
		// "/maps/g/r".
		if(!strLocation.endsWith(fileSeparator)) {
			strLocation += fileSeparator;
		}		
		
		String strFilePathName = strLocation + pFilePathName;		
		
		// Where the platform separator is not "/", every forward slash, including the one that
		// getSqlMapFileContents adds after the group name, is replaced with it.
		if(!fileSeparator.equals("/")) {
			strFilePathName = SqlUtility.replaceSubStringAll(strFilePathName,"/",fileSeparator);
		}
		
		return ServiceUtility.getSystemPath(strFilePathName);
	}
	
	/**
	 * Rewrites each %OWNER% (quoted or bare) in pSql as '?' and inserts pOwner into pParams at the
	 * position of that '?' among all the markers. For example, "OWNER = '%OWNER%' AND NAME = ?"
	 * with [t] becomes "OWNER = ? AND NAME = ?" with [owner, t].
	 */
	private static String bindOwner(String pSql, String pOwner, List pParams) {
		StringBuffer buf = new StringBuffer();
		int paramIndex = 0;
		int i = 0;
		while(i < pSql.length()) {
			// The quoted form is tested first so its quotes are removed along with the
			// placeholder; 9 and 7 are the lengths of "'%OWNER%'" and "%OWNER%".
			int len = pSql.startsWith("'%OWNER%'", i) ? 9 : (pSql.startsWith("%OWNER%", i) ? 7 : 0);
			if(len > 0) {
				buf.append('?');
				// paramIndex counts the markers written so far. Capping it at the list size keeps
				// List.add in range when pSql has more '?' markers than pParams has values; the
				// owner is then appended at the end.
				pParams.add(Math.min(paramIndex, pParams.size()), pOwner);
				paramIndex++;
				i += len;
			} else {
				char c = pSql.charAt(i);
				// A '?' already in the SQL counts as a marker, so later owners are placed after
				// the value that belongs to it.
				if(c == '?') paramIndex++;
				buf.append(c);
				i++;
			}
		}
		return buf.toString();
	}
	
	public void setCatalogName(String catalogName){
		mCatalogName = catalogName;
	}
	public String getCatalogName(){
		return mCatalogName;
	}
}
