/*
 * Serves SQL map console commands against SQL Server catalogs. doAction reads the cmd input and
 * invokes the method of that name by reflection. Each catalog method resolves a
 * JdbcConnectionFactory from the service input, puts the bracket-quoted owner (a database name)
 * into a query template, runs it through the inherited executor and adds the resulting Dataset to
 * the context under a fixed id. Column and argument results are copied row by row into a shared
 * column layout, and other commands delegate to the superclass.
 */
package com.sz.console.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.console.DatasetCreatorUtility;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.SqlUtility;
import com.sz.ui.BusinessContext;
import com.sz.util.StringOperator;
import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the inherited catalog queries with SQL Server system tables, addressing each database
 * as database..table so the owner input chooses which database is listed.
 */
public class SqlMapManagerActionForSqlServer extends SqlMapManagerAction {

	{ mUserSelectSql = 
		"SELECT NAME AS USER_NAME " +
		" FROM SYSDATABASES " +
		" ORDER BY NAME"; }

	//? 자리에는 owner(데이터베이스명)가 들어간다.
	protected String mTableSelectSql =
		"SELECT NAME AS TABLE_NAME FROM ?..SYSOBJECTS" +
		" WHERE TYPE = 'U'" +
		" ORDER BY NAME";
	
	/**
	 * Same shape as the table query, but type 'V' selects views; the ? is filled by text
	 * substitution, not bound as a JDBC parameter.
	 */
	protected String mViewSelectSql =
		"SELECT NAME AS TABLE_NAME FROM ?..SYSOBJECTS" +
		" WHERE TYPE = 'V'" +
		" ORDER BY NAME";
	
	/**
	 * The owner goes in at # because the trailing ? stays a JDBC bind marker for the table name;
	 * type 'U' limits this to user tables, so a view's name yields no rows.
	 */
	protected String mColumnSelectSql =	//# 자리에는 owner가 들어간다.
		"SELECT C.NAME AS COLNAME, TYPE_NAME(C.XTYPE) AS TYPENAME, C.LENGTH AS LENGTH FROM #..SYSCOLUMNS C, #..SYSOBJECTS T" +
		" WHERE T.TYPE = 'U' AND T.ID = C.ID" +
		" AND T.NAME = ? ";
	

	//------------------------------------------------------------------------------------------		
	public void doAction(BusinessContext pCtx) throws Exception {
		// The cmd input names the method to run, e.g. cmd=tableList calls tableList(pCtx).
		String vCommand = pCtx.getInputString("cmd");
			// Rejecting doAction stops the dispatcher from calling itself; a missing or empty
			// command becomes an error result instead of an exception.
			if(vCommand == null || vCommand.equals("") || vCommand.equals("doAction")) {
				pCtx.makeErrorResult((getMessageRecordFactory().findEmbedMessage("COMSVC0001","command")));
			} else {
				//cmd 이름과 같은 메소드를 reflection으로 호출한다.
				Method vMethod=getClass().getDeclaredMethod(vCommand, new Class[]{BusinessContext.class});
				// getDeclaredMethod sees only methods declared on the runtime class itself, so
				// inherited commands are reachable only through the delegating overrides below; an
				// unknown cmd throws NoSuchMethodException, and exceptions from the target arrive
				// wrapped in InvocationTargetException.
				vMethod.invoke(this, new Object[]{pCtx});
			}

	}
	//------------------------------------------------------------------------------------------		
	public void userList(BusinessContext pCtx) throws Exception {
		super.userList(pCtx);
	}
	//------------------------------------------------------------------------------------------		
	public void tableList(BusinessContext pCtx) throws Exception {
		ServiceNameEditor vEditor = new ServiceNameEditor();
		vEditor.setAsText(pCtx.getInputString("service"));
		// The service input is parsed into a ServiceName and looked up; a service that is not a
		// JdbcConnectionFactory fails here with ClassCastException.
		JdbcConnectionFactory vDataSource = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)vEditor.getValue());

		// Owner pubs becomes [pubs], giving FROM [pubs]..SYSOBJECTS.
		String vQuery = StringOperator.replaceString(mTableSelectSql, "?", quoteOwner(pCtx.getInputString("owner")));
		Dataset vRes = mDBExcutor.select(vDataSource, vQuery);
		vRes.setId("ds_tableList");
		pCtx.addOutput(vRes);
	}
	//------------------------------------------------------------------------------------------		
	public void viewList(BusinessContext pCtx) throws Exception {
		ServiceNameEditor vEditor = new ServiceNameEditor();
		vEditor.setAsText(pCtx.getInputString("service"));
		JdbcConnectionFactory vDataSource = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)vEditor.getValue());

		String vQuery = StringOperator.replaceString(mViewSelectSql, "?", quoteOwner(pCtx.getInputString("owner")));
		Dataset vRes = mDBExcutor.select(vDataSource, vQuery);
		vRes.setId("ds_viewList");
		pCtx.addOutput(vRes);
	}
	//-------------------------------------------------------------------------------------------------------------
	public void procedureList(BusinessContext pCtx) throws Exception {
		ServiceNameEditor vEditor = new ServiceNameEditor();
		vEditor.setAsText(pCtx.getInputString("service"));
		JdbcConnectionFactory vDataSource = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)vEditor.getValue());

		// mProcedureSql is inherited and takes the owner at the same ? placeholder as the table
		// and view templates.
		String vQuery = StringOperator.replaceString(mProcedureSql, "?", quoteOwner(pCtx.getInputString("owner")));
		Dataset vRes = mDBExcutor.select(vDataSource, vQuery);
		vRes.setId("ds_procList");
		pCtx.addOutput(vRes);
	}
	//------------------------------------------------------------------------------------------		
	public void columnList(BusinessContext pCtx) throws Exception {
		ServiceNameEditor vEditor = new ServiceNameEditor();
		vEditor.setAsText(pCtx.getInputString("service"));
		JdbcConnectionFactory vDataSource = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)vEditor.getValue());

		String vOwner = quoteOwner(pCtx.getInputString("owner"));
		String vQuery = StringOperator.replaceString(mColumnSelectSql, "#", vOwner);
		// The template holds # twice (SYSCOLUMNS and SYSOBJECTS); replacing a second time fills
		// both even if one call fills only the first.
		vQuery = StringOperator.replaceString(vQuery, "#", vOwner);
		// Row i of vRes is written right after appendRow, which lines up only while this template
		// starts with no rows.
		Dataset vRes = DatasetCreatorUtility.makeColumnDatasetTemplate();
		
		String vTable = pCtx.getInputString("tableName");
		// Only the text after the first dot is kept, e.g. dbo.Orders becomes Orders and a.b.c
		// becomes b.c.
		if(vTable.indexOf(".")!=-1){
			vTable=vTable.substring(vTable.indexOf(".")+1);
		}
		List vParams = new ArrayList();
		vParams.add(vTable);
		// The bare table name is bound to the ? marker rather than spliced into the SQL text.
		Dataset vTemp = mDBExcutor.select(vDataSource, vQuery, vParams);
		
		for(int i=0; i<vTemp.getRowCount(); i++){
			vRes.appendRow() ;
			vRes.setColumn(i, "tableName", vTable) ;
			vRes.setColumn(i, "columnName", vTemp.getColumnAsString(i, "COLNAME")) ;
			// columnType holds the type code SqlUtility derives from the SQL Server type name,
			// which is kept beside it.
			vRes.setColumn(i, "columnType", SqlUtility.getSqlType(vTemp.getColumnAsString(i, "TYPENAME"))) ;
			vRes.setColumn(i, "columnTypeName", vTemp.getColumnAsString(i, "TYPENAME")) ;
			vRes.setColumn(i, "columnSize", vTemp.getColumnAsString(i, "LENGTH")) ;
			// The catalog query returns no key data, so every column is marked not primary key and
			// selected.
			vRes.setColumn(i, "pk_YN", "0") ;
			vRes.setColumn(i, "select_YN", "1") ;	
		}
		vRes.setId("ds_columnList");
		pCtx.addOutput(vRes);
	}
	//------------------------------------------------------------------------------------------
	public void argumentList(BusinessContext pCtx) throws Exception {
		ServiceNameEditor vEditor = new ServiceNameEditor();
		vEditor.setAsText(pCtx.getInputString("service"));
		JdbcConnectionFactory vDataSource = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)vEditor.getValue());

		String vOwner = quoteOwner(pCtx.getInputString("owner"));
		// mArgumentSelectSql is inherited and, like the column template, takes the owner at # and
		// the object name as a bind parameter.
		String vQuery = StringOperator.replaceString(mArgumentSelectSql, "#", vOwner);
		vQuery = StringOperator.replaceString(vQuery, "#", vOwner);
		
		Dataset vRes = DatasetCreatorUtility.makeColumnDatasetTemplate();
		String vObject = pCtx.getInputString("objName");
		if(vObject.indexOf(".")!=-1){
			vObject=vObject.substring(vObject.indexOf(".")+1);
		}
		List vParams = new ArrayList();
		vParams.add(vObject);
		Dataset vTemp = mDBExcutor.select(vDataSource, vQuery, vParams);
		
		for(int i=0; i<vTemp.getRowCount(); i++){
			vRes.appendRow() ;
			vRes.setColumn(i, "tableName", vTemp.getColumnAsString(i, "TABNAME")) ;
			vRes.setColumn(i, "columnName", vTemp.getColumnAsString(i, "COLNAME")) ;
			vRes.setColumn(i, "columnType", SqlUtility.getSqlType(vTemp.getColumnAsString(i, "TYPENAME"))) ;
			vRes.setColumn(i, "columnTypeName", vTemp.getColumnAsString(i, "TYPENAME")) ;
			vRes.setColumn(i, "columnSize", vTemp.getColumnAsString(i, "LENGTH")) ;
			// The column layout is reused for arguments: pk_YN carries IN_OUT and select_YN
			// carries A_POS as the query returns them.
			vRes.setColumn(i, "pk_YN", vTemp.getColumnAsString(i, "IN_OUT")) ;
			vRes.setColumn(i, "select_YN", vTemp.getColumnAsString(i, "A_POS")) ;	
		}
		
		vRes.setId("ds_argList");
		pCtx.addOutput(vRes);
	}
	
	//------------------------------------------------------------------------------------------	
	public void dbList(BusinessContext pCtx) throws Exception{
		super.dbList(pCtx);
	}
	
	//------------------------------------------------------------------------------------------	
	public void sqlGroupList(BusinessContext pCtx) throws Exception{
		super.sqlGroupList(pCtx);
	}
	
	//------------------------------------------------------------------------------------------	
	public void saveSql(BusinessContext pCtx)throws Exception{
		super.saveSql(pCtx);
	}
	//------------------------------------------------------------------------------------------	
	public void sqlExecute(BusinessContext pCtx) throws Exception{
		super.sqlExecute(pCtx);
	}
	
	//------------------------------------------------------------------------------------------	
	public void sqlList(BusinessContext pCtx) throws Exception{
		super.sqlList(pCtx);
	}
	//------------------------------------------------------------------------------------------	
	public void sqlView(BusinessContext pCtx) throws Exception{
		super.sqlView(pCtx);
	}
	//------------------------------------------------------------------------------------------	
	public void testSql(BusinessContext pCtx) throws Exception{
		super.testSql(pCtx);		
	}
	//------------------------------------------------------------------------------------------	
	public void sqlColumnList(BusinessContext pCtx) throws IOException{
		super.sqlColumnList(pCtx);
	}
	public String getTableSelectSql() {
		return mTableSelectSql;
	}
	/**
	 * A replacement must keep the ? owner placeholder that tableList fills by text substitution.
	 */
	public void setTableSelectSql(String pTableListSql) {
		mTableSelectSql = pTableListSql;
	}
	public String getViewSelectSql() {
		return mViewSelectSql;
	}
	public void setViewSelectSql(String pViewListSql) {
		mViewSelectSql = pViewListSql;
	}
	
	public String getColumnSelectSql() {
		return mColumnSelectSql;
	}
	
	/**
	 * A replacement must keep # for the owner and ? for the table name, as columnList uses both.
	 */
	public void setColumnSelectSql(String pColumnListSql) {
		mColumnSelectSql = pColumnListSql;
	}
	public void setProcedureSelectSql(String pProcedureListSql) {
		mProcedureSql = pProcedureListSql;
	}

	public String getProcedureSelectSql() {
		return mProcedureSql;
	}

	public void setArgumentSelectSql(String pArgumentListSql) {
		mArgumentSelectSql = pArgumentListSql;
	}

	public String getArgumentelectSql() {
		return mArgumentSelectSql;
	}

	//데이터베이스명을 SQL Server 식별자 형식([name])으로 감싼다.
	private static String quoteOwner(String pOwner) {
		if(pOwner == null) {
			return null;
		}
		// Each ] is doubled so it stays inside the identifier, e.g. a]b becomes [a]]b]; a null
		// owner comes back as null.
		return "[" + StringOperator.replaceString(pOwner, "]", "]]") + "]";
	}

}
