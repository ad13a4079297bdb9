/*
 * Handles client tool commands for an AS400 DB2 database, dispatching the "cmd" input by
 * reflection like the parent but without any login-flag check. Each list command resolves a
 * JdbcConnectionFactory from the "service" input, opens a connection, and queries its
 * DatabaseMetaData. It then converts the ResultSet with DataSetResultSet into a DataSet renamed
 * for the client. The remaining commands only delegate to the parent.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.xplatform.DataSetResultSet;
import com.sz.ui.BusinessContext;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

/**
 * AS400 DB2용 SqlMapManagerAction. SqlMap 사용자 Tool 요청에 대한 작업을 처리한다.
 * 
 *
 */
public class SqlMapManagerActionForAS400DB2 extends SqlMapManagerAction {

	/**
	 * Rejects a missing, empty or "doAction" command, the last because it would select this
	 * dispatcher itself. Any other name must be declared on the runtime class, since
	 * getDeclaredMethod ignores inherited methods.
	 */
	public void doAction(BusinessContext context)throws Exception {
		String command = context.getInputString("cmd");
		if(command == null || command.equals("") || command.equals("doAction"))  context.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
		else{
			Method method = getClass().getDeclaredMethod(command, new Class[]{BusinessContext.class});
			method.invoke(this, context);
		}
	}
	
	/**
	 * Lists the schemas the driver reports, copying only the TABLE_SCHEM column into the USER_NAME
	 * column of ds_userList, one row per schema with matching indexes.
	 */
	public void userList(BusinessContext context)throws Exception{
	    
	    ServiceNameEditor sne = new ServiceNameEditor();

		// ServiceNameEditor parses the "service" text into the ServiceName used to look up the
		// registered connection factory.
		sne.setAsText(context.getInputString("service"));
		JdbcConnectionFactory jdbcFactory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName)sne.getValue());
		Connection conn = jdbcFactory.makeConnection("");
		DatabaseMetaData meta = conn.getMetaData();
		ResultSet rs = meta.getSchemas();
		DataSetResultSet resultSetParser = new DataSetResultSet();
		resultSetParser.parseResultSet(rs);
		DataSet ds = (DataSet)resultSetParser.getResultObject();
		DataSet ds_schem = new DataSet("ds_userList");	
		ds_schem.addColumn("USER_NAME", PlatformDataType.STRING, 100);
		for(int i=0;i<ds.getRowCount();i++){
			ds_schem.newRow();
			ds_schem.set(i, "USER_NAME", ds.getString(i, "TABLE_SCHEM"));
		}
		// The result set and connection are closed only after parseResultSet has read the rows,
		// since a closed ResultSet can no longer be read.
		rs.close();conn.close();
		context.addOutput(ds_schem);
	}
	
	public void tableList(BusinessContext context)throws Exception{
		ServiceNameEditor sne = new ServiceNameEditor();
		sne.setAsText(context.getInputString("service"));
		JdbcConnectionFactory jdbcFactory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName)sne.getValue());
		Connection conn = jdbcFactory.makeConnection("");
		DatabaseMetaData meta = conn.getMetaData();
		String []typeTable = {"TABLE"};
		// The catalog comes from getUserSelectSql(), the schema pattern from the "owner" input,
		// and "%" matches every table name; only objects of type TABLE are returned.
		ResultSet rs = meta.getTables(getUserSelectSql() ,context.getInputString("owner"),"%", typeTable);
		DataSetResultSet resultSetParser = new DataSetResultSet();
		resultSetParser.parseResultSet(rs);
		DataSet ds = (DataSet)resultSetParser.getResultObject();
		ds.setName("ds_tableList");
		rs.close();conn.close();
		context.addOutput(ds);
	}
	
	public void viewList(BusinessContext context)throws Exception{
		ServiceNameEditor sne = new ServiceNameEditor();
		
		sne.setAsText(context.getInputString("service"));
		JdbcConnectionFactory jdbcFactory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName)sne.getValue());
		Connection conn = jdbcFactory.makeConnection("");
		DatabaseMetaData meta = conn.getMetaData();
		String[]typeView = {"VIEW"};
		// Same lookup as tableList but limited to type VIEW, returned as ds_viewList.
		ResultSet rs = meta.getTables(getUserSelectSql(),context.getInputString("owner"),"%", typeView);
		DataSetResultSet resultSetParser = new DataSetResultSet();
		resultSetParser.parseResultSet(rs);
		DataSet ds = (DataSet)resultSetParser.getResultObject();
		ds.setName("ds_viewList");
		rs.close();conn.close();
		context.addOutput(ds);
	}
	
	public void procedureList(BusinessContext context)throws Exception{
		ServiceNameEditor sne = new ServiceNameEditor();
		
		sne.setAsText(context.getInputString("service"));
		JdbcConnectionFactory jdbcFactory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName)sne.getValue());
		Connection conn = jdbcFactory.makeConnection("");
		DatabaseMetaData meta = conn.getMetaData();
		// Every procedure name ("%") in the schemas matching the "owner" input.
		ResultSet rs = meta.getProcedures(getUserSelectSql(), context.getInputString("owner"),"%");
		DataSetResultSet resultSetParser = new DataSetResultSet();
		resultSetParser.parseResultSet(rs);
		DataSet ds = (DataSet)resultSetParser.getResultObject();
		ds.setName("ds_procList");
		rs.close();conn.close();
		context.addOutput(ds);
	}
	
	public void functionList(BusinessContext context)throws Exception{
		ServiceNameEditor sne = new ServiceNameEditor();
		
		sne.setAsText(context.getInputString("service"));
		JdbcConnectionFactory jdbcFactory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName)sne.getValue());
		Connection conn = jdbcFactory.makeConnection("");
		DatabaseMetaData meta = conn.getMetaData();
		// Every function name ("%") in the schemas matching the "owner" input.
		ResultSet rs = meta.getFunctions(getUserSelectSql(), context.getInputString("owner"),"%");
		DataSetResultSet resultSetParser = new DataSetResultSet();
		resultSetParser.parseResultSet(rs);
		DataSet ds = (DataSet)resultSetParser.getResultObject();
		ds.setName("ds_funcList");
		rs.close();conn.close();
		context.addOutput(ds);
	}
	
	/**
	 * These overrides only call the parent. They are declared here so that doAction, which looks
	 * methods up with getDeclaredMethod on this class, can dispatch these commands; removing one
	 * makes its command fail with NoSuchMethodException.
	 */
	public void argumentList(BusinessContext context) throws Exception{
		super.argumentList(context);
	}
	
	public void columnList(BusinessContext context) throws Exception{
		super.columnList(context);
	}
	
	public void dbList(BusinessContext context) throws Exception{
	    super.dbList(context);
	}
	
	public void sqlGroupList(BusinessContext context) throws Exception{
	    super.sqlGroupList(context);
	}
	
	public void saveSql(BusinessContext context) throws Exception{
		super.saveSql(context);
	}
	
	public void sqlExecute(BusinessContext context) throws Exception{
		super.sqlExecute(context);
	}
	
	public void sqlList(BusinessContext context) throws Exception{
		super.sqlList(context);
	}
	
	public void sqlView(BusinessContext context) throws Exception{
		super.sqlView(context);
	}
	
	public void testSql(BusinessContext context) throws Exception{
		super.testSql(context);
	}
	
	/**
	 * Declares only IOException, so the parent method it calls cannot throw a broader checked
	 * exception.
	 */
	public void sqlColumnList(BusinessContext context) throws IOException{
	    super.sqlColumnList(context);
	}
}
