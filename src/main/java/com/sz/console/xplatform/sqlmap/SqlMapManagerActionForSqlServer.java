/*
 * Serves SqlMap console commands against SQL Server. doAction reads the "cmd" input and
 * reflectively calls the handler of the same name. Each handler either delegates to the superclass
 * or builds a catalog query itself. The catalog handlers resolve the "service" input to a
 * JdbcConnectionFactory and splice the bracket-quoted "owner" into a query template. The owner is
 * a database name, since the user query lists SYSDATABASES. They then run the query through
 * mDBExcutor and add the named DataSet to the context output.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.console.xplatform.DatasetCreatorUtility;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.SqlUtility;
import com.sz.ui.BusinessContext;
import com.sz.util.StringOperator;
import com.tobesoft.xplatform.data.DataSet;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SqlMapManagerActionForSqlServer extends SqlMapManagerAction {

	{ mUserSelectSql= "SELECT NAME AS USER_NAME " +
            " FROM SYSDATABASES " +
            " ORDER BY NAME"; }
    
    /**
     * The "?" is not a bind parameter: it is replaced as text with the bracketed database name,
     * e.g. owner "sales" gives "FROM [sales]..SYSOBJECTS"; TYPE 'U' keeps user tables, and the
     * view query below uses 'V' with the same shape.
     */
    protected String mTableSelectSql =
            "SELECT NAME AS TABLE_NAME "
            + "FROM ?..SYSOBJECTS "
            + "WHERE TYPE = 'U' "
            + "ORDER BY NAME";
    
    protected String mViewSelectSql =
            "SELECT NAME AS TABLE_NAME "
            + "FROM ?..SYSOBJECTS "
            + "WHERE TYPE = 'V' "
            + "ORDER BY NAME";
    
    /**
     * The "#" marks take the bracketed database name by text replacement, while "?" stays a real
     * bind parameter that columnList binds to the bare table name.
     */
    protected String mColumnSelectSql =
            "SELECT C.NAME AS COLNAME, TYPE_NAME(C.XTYPE) AS TYPENAME, C.LENGTH AS LENGTH "
            + "FROM #..SYSCOLUMNS C, #..SYSOBJECTS T "
            + "WHERE T.TYPE = 'U' AND T.ID = C.ID "
            + "AND T.NAME = ? ";
    
	/**
	 * getDeclaredMethod sees only methods declared in this class, not inherited ones, which is why
	 * the delegating overrides below exist; a handler must be public and take one BusinessContext.
	 * An unknown command throws NoSuchMethodException, and a handler's own exception arrives
	 * wrapped in InvocationTargetException.
	 */
	public void doAction(BusinessContext cxt) throws Exception {
		String cmd = cxt.getInputString("cmd");
		
		// Rejecting "doAction" keeps the dispatcher from invoking itself.
		if(cmd == null || cmd.equals("") || cmd.equals("doAction")) {
			cxt.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
			return ;
		}
		
		// The command names the handler method of this class.
		Method m = getClass().getDeclaredMethod(cmd,new Class[]{BusinessContext.class});
		m.invoke(this,new Object[]{cxt});
	}
	
	/**
	 * Re-declared only so doAction's lookup finds it, as are the other handlers that just call
	 * super.
	 */
	public void userList(BusinessContext cxt) throws Exception {
		super.userList(cxt);
	}
    
	public void tableList(BusinessContext cxt) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        // ServiceNameEditor turns the "service" text into a ServiceName; the service registered
        // under it must be a JdbcConnectionFactory or the cast fails.
        editor.setAsText(cxt.getInputString("service"));
        JdbcConnectionFactory jdbc = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)editor.getValue());
        // The owner is spliced in as text because an identifier in the FROM clause cannot be a
        // bind parameter; quoteIdentifier keeps it a single bracketed name.
        String query = StringOperator.replaceString(mTableSelectSql, "?", quoteIdentifier(cxt.getInputString("owner")));
        DataSet dsTableList = mDBExcutor.select(jdbc, query);
        dsTableList.setName("ds_tableList");
        cxt.addOutput(dsTableList);
	}
	
	public void viewList(BusinessContext cxt) throws Exception {
		ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(cxt.getInputString("service"));
        JdbcConnectionFactory jdbc = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)editor.getValue());
        
        String query = StringOperator.replaceString(mViewSelectSql, "?", quoteIdentifier(cxt.getInputString("owner")));
        DataSet dsViewList = mDBExcutor.select(jdbc, query);
        dsViewList.setName("ds_viewList");
        cxt.addOutput(dsViewList);
	}
	
	public void procedureList(BusinessContext cxt) throws Exception {
		ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(cxt.getInputString("service"));
        JdbcConnectionFactory jdbc = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)editor.getValue());
        // Any "?" in the inherited mProcedureSql is replaced with the bracketed owner, so that
        // template's "?" must mark the database name.
        String query = StringOperator.replaceString(mProcedureSql, "?", quoteIdentifier(cxt.getInputString("owner")));
        DataSet dsProcList = mDBExcutor.select(jdbc, query);
        
        dsProcList.setName("ds_procList");
        cxt.addOutput(dsProcList);
	}
	
	public void columnList(BusinessContext cxt) throws Exception {
		ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(cxt.getInputString("service"));
        JdbcConnectionFactory jdbc = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)editor.getValue());
        
        String owner = quoteIdentifier(cxt.getInputString("owner"));
        // Fills the "#" marks with the bracketed owner; afterwards only the "?" bind mark should
        // remain in the query.
        String query = StringOperator.replaceString(StringOperator.replaceString(mColumnSelectSql, "#", owner), "#", owner);
        
        DataSet dsColumnList = DatasetCreatorUtility.makeColumnDataSetTemplate();
        String execTableName = cxt.getInputString("tableName");
        // Drop the owner prefix from "owner.table".
        if(execTableName.indexOf(".") != -1) {
            // Only the text after the first dot is kept: "dbo.orders" becomes "orders" and "a.b.c"
            // becomes "b.c"; tableName must not be null.
            execTableName = execTableName.substring(execTableName.indexOf(".") + 1);
        }
        List params = new ArrayList();                
        
        params.add(execTableName);                                 
        DataSet rows = mDBExcutor.select(jdbc, query, params);
        
        // Each result row appends one template row filled at the same index i. pk_YN is always "0"
        // and select_YN always "1", so no column is marked as a key and every column starts
        // selected.
        for (int i = 0; i < rows.getRowCount(); i++) {
            dsColumnList.newRow();
            dsColumnList.set(i, "tableName", execTableName);    
            dsColumnList.set(i, "columnName", rows.getString(i,"COLNAME"));
            dsColumnList.set(i, "columnType", SqlUtility.getSqlType(rows.getString(i, "TYPENAME")));
            dsColumnList.set(i, "columnTypeName", rows.getString(i, "TYPENAME"));
            dsColumnList.set(i, "columnSize", rows.getString(i, "LENGTH"));
            dsColumnList.set(i, "pk_YN", "0");
            dsColumnList.set(i, "select_YN", "1");
        }
        
        dsColumnList.setName("ds_columnList");
        cxt.addOutput(dsColumnList);
	}
	
	/**
	 * Same flow as columnList but with the inherited mArgumentSelectSql, whose "#" marks take the
	 * owner and whose "?" is bound to objName without its prefix. That query must return TABNAME,
	 * COLNAME, TYPENAME, LENGTH, IN_OUT and A_POS.
	 */
	public void argumentList(BusinessContext cxt) throws Exception {
		ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(cxt.getInputString("service"));
        JdbcConnectionFactory jdbc = (JdbcConnectionFactory)ServiceManagerFactory.getService((ServiceName)editor.getValue());
        
        String owner = quoteIdentifier(cxt.getInputString("owner"));
        String query = StringOperator.replaceString(StringOperator.replaceString(mArgumentSelectSql, "#", owner), "#", owner);
        
        DataSet dsArgList = DatasetCreatorUtility.makeColumnDataSetTemplate();
        String objName = cxt.getInputString("objName");
        if(objName.indexOf(".") != -1) {
            objName = objName.substring(objName.indexOf(".") + 1);
        }
        List params = new ArrayList();                
        
        params.add(objName);                                 
        DataSet rows = mDBExcutor.select(jdbc, query, params);
        
        for (int i = 0; i < rows.getRowCount(); i++) {
            dsArgList.newRow();
            dsArgList.set(i, "tableName", rows.getString(i, "TABNAME"));    
            dsArgList.set(i, "columnName", rows.getString(i,"COLNAME"));
            dsArgList.set(i, "columnType", SqlUtility.getSqlType(rows.getString(i, "TYPENAME")));
            dsArgList.set(i, "columnTypeName", rows.getString(i, "TYPENAME"));
            dsArgList.set(i, "columnSize", rows.getString(i, "LENGTH"));
            
            // The column template's pk/select fields carry the argument's direction and position.
            dsArgList.set(i, "pk_YN", rows.getString(i,"IN_OUT"));
            dsArgList.set(i, "select_YN", rows.getString(i,"A_POS"));
        }
        
        dsArgList.setName("ds_argList");
        cxt.addOutput(dsArgList);
	}

	public void dbList(BusinessContext cxt) throws Exception {
        super.dbList(cxt);
	}

	public void sqlGroupList(BusinessContext cxt) throws Exception {
        super.sqlGroupList(cxt);
	}

	public void saveSql(BusinessContext cxt) throws Exception {
		super.saveSql(cxt);
	}

	public void sqlExecute(BusinessContext cxt) throws Exception {
		super.sqlExecute(cxt);
	}

	public void sqlList(BusinessContext cxt) throws Exception {
		super.sqlList(cxt);
	}

	public void sqlView(BusinessContext cxt) throws Exception {
		super.sqlView(cxt);
	}

	public void testSql(BusinessContext cxt) throws Exception {
		super.testSql(cxt);
	  }

	public void sqlColumnList(BusinessContext cxt) throws IOException {
		super.sqlColumnList(cxt);
	}

	/**
	 * A replacement template must keep the marks the handlers substitute: "?" for the table and
	 * view queries, and "#" plus a bound "?" for the column query.
	 */
	public String getTableSelectSql() {
		return mTableSelectSql;
	}

	public void setTableSelectSql(String mTableSelectSql) {
		this.mTableSelectSql = mTableSelectSql;
	}

	public String getViewSelectSql() {
		return mViewSelectSql;
	}

	public void setViewSelectSql(String mViewSelectSql) {
		this.mViewSelectSql = mViewSelectSql;
	}

	public String getColumnSelectSql() {
		return mColumnSelectSql;
	}

	public void setColumnSelectSql(String mColumnSelectSql) {
		this.mColumnSelectSql = mColumnSelectSql;
	}

	public void setProcedureSelectSql(String procedureSql) {
		this.mProcedureSql = procedureSql;
	}

	public String getProcedureSelectSql() {
		return mProcedureSql;
	}

	public void setArgumentSelectSql(String argumentSql) {
		this.mArgumentSelectSql = argumentSql;
	}

	public String getArgumentelectSql() {
		return mArgumentSelectSql;
	}

	/**
	 * Wraps the name in square brackets and doubles any "]" inside, e.g. "my]db" becomes
	 * "[my]]db]"; null is returned as null.
	 */
	private static String quoteIdentifier(String name) {
		if(name == null) {
			return null;
		}
		return "[" + StringOperator.replaceString(name, "]", "]]") + "]";
	}
	
}
