/*
 * Serves console commands for DB2 on AS400, answering schema, table, view, procedure and function
 * lists from JDBC DatabaseMetaData. Each list command resolves the JdbcConnectionFactory named in
 * the service input and opens a connection. It then turns the metadata ResultSet into a Dataset
 * through DatasetResultSet, renames it for the client, and closes the result set and the
 * connection. The other commands are redeclared only to call the parent, because doAction finds
 * commands with getDeclaredMethod, which sees methods declared in the runtime class and not
 * inherited ones.
 */
package com.sz.console.sqlmap;

import com.sz.beans.ServiceNameEditor;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.miplatform.DatasetResultSet;
import com.sz.ui.BusinessContext;
import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

/**
 * AS400의 DB2에서 사용하기 위한 액션입니다.
 */
public class SqlMapManagerActionForAS400DB2 extends SqlMapManagerAction  {

    /**
     * Unlike MultiSqlMapManagerAction, this dispatcher sets no charset and checks no login flags.
     * It only rejects an empty cmd, or doAction, which would call itself.
     */
    public void doAction(BusinessContext context) throws Exception {
        String command = context.getInputString("cmd");
        if (command == null || command.equals("") || command.equals("doAction")) {
            context.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
            return;
        }

        // command 처리
        this.getClass().getDeclaredMethod(command, new Class[] { BusinessContext.class }).invoke(this, new Object[] { context });
    }

    public void userList(BusinessContext context) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(context.getInputString("service"));
        // The service input is text that ServiceNameEditor parses into a ServiceName; the service
        // it names must be a JdbcConnectionFactory, or the cast fails.
        JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

        Connection con = factory.makeConnection("");
        // getSchemas reports each schema name in TABLE_SCHEM, which is the only column copied into
        // ds_userList.
        ResultSet rs = con.getMetaData().getSchemas();
        DatasetResultSet dset = new DatasetResultSet();
        dset.parseResultSet(rs);

        Dataset ds = (Dataset) dset.getResultObject();
        Dataset ds_user = new Dataset("ds_userList");
        ds_user.addColumn("USER_NAME", (short) 1, 100);
        // appendRow adds rows in order, so row i of ds_user lines up with row i of ds.
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds_user.appendRow();
            ds_user.setColumn(i, "USER_NAME", ds.getColumnAsString(i, "TABLE_SCHEM"));
        }

        // The result set is closed only after parseResultSet has consumed it, and before its
        // connection.
        rs.close();
        con.close();

        context.addOutput(ds_user);
    }

    public void tableList(BusinessContext context) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(context.getInputString("service"));
        JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

        Connection con = factory.makeConnection("");

        DatabaseMetaData metaData = con.getMetaData();
        String[] types = { "TABLE" };
        // The catalog argument comes from the inherited getUserSelectSql, the schema pattern is
        // the owner input, and % matches every table name; only TABLE entries are requested.
        ResultSet rs = metaData.getTables(getUserSelectSql(), context.getInputString("owner"), "%", types);

        DatasetResultSet dset = new DatasetResultSet();
        dset.parseResultSet(rs);

        Dataset ds = (Dataset) dset.getResultObject();

        // Renamed so the client receives the parsed rows as ds_tableList.
        ds.setId("ds_tableList");

        rs.close();
        con.close();

        context.addOutput(ds);
    }

    public void viewList(BusinessContext context) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(context.getInputString("service"));
        JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

        Connection con = factory.makeConnection("");

        DatabaseMetaData metaData = con.getMetaData();
        String[] types = { "VIEW" };
        // Same lookup as tableList but limited to VIEW entries; the result goes out as
        // ds_viewList.
        ResultSet rs = metaData.getTables(getUserSelectSql(), context.getInputString("owner"), "%", types);

        DatasetResultSet dset = new DatasetResultSet();
        dset.parseResultSet(rs);

        Dataset ds = (Dataset) dset.getResultObject();

        ds.setId("ds_viewList");

        rs.close();
        con.close();

        context.addOutput(ds);
    }

    public void procedureList(BusinessContext context) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(context.getInputString("service"));
        JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

        Connection con = factory.makeConnection("");

        DatabaseMetaData metaData = con.getMetaData();
        // getProcedures takes no type filter, so everything the driver reports as a procedure for
        // that owner is listed.
        ResultSet rs = metaData.getProcedures(getUserSelectSql(), context.getInputString("owner"), "%");

        DatasetResultSet dset = new DatasetResultSet();
        dset.parseResultSet(rs);

        Dataset ds = (Dataset) dset.getResultObject();

        ds.setId("ds_procList");

        rs.close();
        con.close();

        context.addOutput(ds);
    }

    public void functionList(BusinessContext context) throws Exception {
        ServiceNameEditor editor = new ServiceNameEditor();
        editor.setAsText(context.getInputString("service"));
        JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

        Connection con = factory.makeConnection("");

        DatabaseMetaData metaData = con.getMetaData();
        // getFunctions is the JDBC 4 metadata call for functions, with the same catalog, owner and
        // % arguments as the procedure lookup.
        ResultSet rs = metaData.getFunctions(getUserSelectSql(), context.getInputString("owner"), "%");

        DatasetResultSet dset = new DatasetResultSet();
        dset.parseResultSet(rs);

        Dataset ds = (Dataset) dset.getResultObject();

        ds.setId("ds_funcList");

        rs.close();
        con.close();

        context.addOutput(ds);
    }

    /**
     * Redeclared only so the getDeclaredMethod lookup in doAction finds argumentList; the work
     * stays in the parent, as with the pass-through commands below.
     */
    public void argumentList(BusinessContext context) throws Exception {
        super.argumentList(context);
    }

    public void columnList(BusinessContext context) throws Exception {
        super.columnList(context);
    }

    public void dbList(BusinessContext context) throws Exception {
        super.dbList(context);
    }

    public void sqlGroupList(BusinessContext context) throws Exception {
        super.sqlGroupList(context);
    }

    public void saveSql(BusinessContext context) throws Exception {
        super.saveSql(context);
    }

    public void sqlExecute(BusinessContext context) throws Exception {
        super.sqlExecute(context);
    }

    public void sqlList(BusinessContext context) throws Exception {
        super.sqlList(context);
    }

    public void sqlView(BusinessContext context) throws Exception {
        super.sqlView(context);
    }

    public void testSql(BusinessContext context) throws Exception {
        super.testSql(context);
    }

    /**
     * Same pass-through as the others, but this one declares IOException instead of Exception.
     */
    public void sqlColumnList(BusinessContext context) throws IOException {
        super.sqlColumnList(context);
    }

}
