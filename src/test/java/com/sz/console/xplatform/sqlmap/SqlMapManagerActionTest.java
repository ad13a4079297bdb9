/*
 * Runs the SQL-map jobs of XSqlMapManagerAction and its two variants end to end. Each test sends
 * an xplatform request whose cmd parameter names the job, then checks ErrorCode, ErrorMsg and the
 * DataSets in the answer. The helpers ds, call, rec and group build the request side, and ok,
 * fails and rows turn the answer into plain strings for assertEquals. The H2 tables, view,
 * function alias and SYSDATABASES are created once before all tests, so every test shares that
 * database, the deployed services and the sqlmap directory under sHome. Tests therefore use their
 * own group and record names, and jobs that write to EMP are checked against UNCHANGED afterwards.
 */
package com.sz.console.xplatform.sqlmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.ui.PlatformXml;
import com.tobesoft.xplatform.data.DataSet;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The XPlatform SQL-map jobs of XSqlMapManagerAction and its AS400 DB2 and SQL Server variants. */
public class SqlMapManagerActionTest extends ConsoleTestSupport {
	/**
	 * Passed as the datasets argument when a job needs only request parameters.
	 */
	static final Object[] NONE = {};
	/**
	 * Service name with a ";PUBLIC" user part, which the main action and the SQL Server variant
	 * take; the AS400 DB2 variant takes the name without it.
	 */
	private static final String DB = "Console#JdbcConnectionFactory;PUBLIC";
	/**
	 * rec fills these cells up to outDsName and appends reload 1 and description d, so every
	 * record request has all ten cells.
	 */
	private static final String INFO = "groupName,sqlName,oldSqlName,sqlType,statement,dynamic,inDsName,outDsName,reload,description";
	/**
	 * group takes all six cells, for example "grpA||first|1|0|5" gives groupName grpA, an empty
	 * oldGroupName, description first, reload 1, monitoring 0 and level 5.
	 */
	private static final String GROUP = "groupName,oldGroupName,description,reload,monitoring,level";
	/**
	 * EMP names in ID order as inserted by tables(); names() must still return this after a job
	 * has run an update.
	 */
	private static final String UNCHANGED = "Kim,Lee,Park";

	/** The function ADD_ONE of the test database. */
	public static int addOne(int a) {
		// H2 reaches this method through the ADD_ONE alias, so the plusOne record turns 41 into
		// 42.
		return a + 1;
	}

	/**
	 * Runs once for the whole class, so these objects outlive every test and no test may leave EMP
	 * changed.
	 */
	@BeforeAll
	static void tables() throws Exception {
		sql("CREATE TABLE EMP(ID INT PRIMARY KEY, NAME VARCHAR(50), DEPT VARCHAR(10))");
		sql("INSERT INTO EMP VALUES (1, 'Kim', 'A'), (2, 'Lee', 'B'), (3, 'Park', 'A')");
		// The view lets tableList show that views are left out and viewList show that only views
		// are listed.
		sql("CREATE VIEW EMP_V AS SELECT ID, NAME FROM EMP");
		sql("CREATE ALIAS ADD_ONE FOR \"" + SqlMapManagerActionTest.class.getName() + ".addOne\"");
		// The SQL Server variant's userList answers these names as master then tempdb, the reverse
		// of the insert order.
		sql("CREATE TABLE SYSDATABASES(NAME VARCHAR(20))");
		sql("INSERT INTO SYSDATABASES VALUES ('tempdb'), ('master')");
	}

	/** A DataSet of STRING columns (comma separated), filled row by row with the cells. */
	static DataSet ds(String name, String columns, String... cells) {
		DataSet ds = new DataSet(name);
		String[] cols = columns.split(",");
		for (String col : cols) {
			ds.addColumn(col, 2, 255);
		}
		for (int i = 0; i < cells.length; i++) {
			// A new row starts every cols.length cells: columns "NAME,ID" with cells X,1,Y,2 give
			// row 0 as X,1 and row 1 as Y,2.
			if (i % cols.length == 0) {
				ds.newRow();
			}
			// i / cols.length picks the row and i % cols.length the column, so cell 3 of that
			// example lands in row 1, column ID.
			ds.set(i / cols.length, cols[i % cols.length], cells[i]);
		}
		return ds;
	}

	/**
	 * The request takes alternating names and values, so "cmd" and the job name go first: call(v,
	 * "userList", NONE, "service", s) sends cmd=userList, service=s.
	 */
	static PlatformXml call(String service, String cmd, Object[] datasets, String... params) {
		String[] all = new String[params.length + 2];
		all[0] = "cmd";
		all[1] = cmd;
		System.arraycopy(params, 0, all, 2, params.length);
		return request("xplatform", service, datasets, all);
	}

	private static PlatformXml x(String cmd, Object[] datasets, String... params) {
		return call("XSqlMapManagerAction", cmd, datasets, params);
	}

	/** saveSql of a record; info: the INFO cells up to outDsName, separated by '|'. */
	private static PlatformXml rec(String subCmd, String info, DataSet... columns) {
		Object[] datasets = new Object[columns.length + 1];
		// "recs||one|select||0||" plus "|1|d" splits into ten cells: recs, empty, one, select,
		// empty, 0, empty, empty, 1, d.
		datasets[0] = ds("ds_sqlInfo", INFO, (info + "|1|d").split("\\|", -1));
		// Column datasets such as ds_inColList and ds_outColList follow ds_sqlInfo in the request.
		System.arraycopy(columns, 0, datasets, 1, columns.length);
		return x("saveSql", datasets, "subCmd", subCmd);
	}

	/** saveSql of a group; info: the GROUP cells separated by '|'. */
	private static PlatformXml group(String subCmd, String info) {
		// The -1 limit keeps trailing empty cells: "grpB|||||" gives six cells, where a plain
		// split would give only grpB and leave five columns unset.
		return x("saveSql", new Object[] { ds("ds_sqlInfo", GROUP, info.split("\\|", -1)) }, "subCmd", subCmd);
	}

	static PlatformXml ok(PlatformXml r) {
		// ErrorCode "0" marks success, and ErrorMsg is the assertion message, so a failing job
		// shows its own error. Returning r lets calls be chained.
		assertEquals("0", r.getParameter("ErrorCode"), r.getParameter("ErrorMsg"));
		return r;
	}

	static void fails(PlatformXml r, String code, String message) {
		// Code and message are compared as one string so that a mismatch reports both.
		assertEquals(code + "|" + message, r.getParameter("ErrorCode") + "|" + r.getParameter("ErrorMsg"));
	}

	/** The rows of a response dataset, each as its values of the columns joined with '|'. */
	static List<String> rows(PlatformXml r, String dataset, String columns) {
		DataSet ds = (DataSet) r.getDataset(dataset);
		// The message lists the dataset names the answer does hold.
		assertNotNull(ds, dataset + " in " + r.getDatasets().keySet());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ds.getRowCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (String col : columns.split(",")) {
				row.append(row.length() == 0 ? "" : "|").append(ds.getString(i, col));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	private static List<String> sqlList(String group) {
		// Fails the test unless the job succeeds, then gives the sqlId of each record in the
		// group.
		return rows(ok(x("sqlList", NONE, "groupName", group)), "ds_sqlList", "sqlId");
	}

	/** The names in EMP, in ID order. */
	private static String names() throws Exception {
		JdbcConnectionFactory factory = (JdbcConnectionFactory) service("JdbcConnectionFactory");
		try (Connection con = factory.makeConnection(null);
				ResultSet rs = con.createStatement().executeQuery("SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY ID) FROM EMP")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void dbList() {
		// Exactly one JDBC factory is deployed, and it is listed as H2.
		assertEquals(List.of("H2|" + DB), rows(ok(x("dbList", NONE)), "ds_dbList", "jdbcFactoryName,jdbcFactory"));
	}

	@Test
	void userList() {
		assertTrue(rows(ok(x("userList", NONE, "service", DB)), "ds_userList", "USER_NAME").contains("PUBLIC"));
	}

	@Test
	void tableList() {
		// EMP must be listed and the view EMP_V must not.
		List<String> tables = rows(ok(x("tableList", NONE, "service", DB, "owner", "PUBLIC")), "ds_tableList", "TABLE_NAME");
		assertTrue(tables.contains("EMP") && !tables.contains("EMP_V"), tables.toString());
	}

	@Test
	void viewList() {
		assertEquals(List.of("EMP_V"), rows(ok(x("viewList", NONE, "service", DB, "owner", "PUBLIC")), "ds_viewList", "TABLE_NAME"));
	}

	@Test
	void procedureList() {
		PlatformXml r = ok(x("procedureList", NONE, "service", DB, "owner", "PUBLIC"));
		// Only the ADD_ONE alias is listed, typed FUNCTION.
		assertEquals(List.of("ADD_ONE|FUNCTION"), rows(r, "ds_procList", "OBJ_NAME,OBJ_TYPE"));
	}

	@Test
	void columnList() {
		// The owner prefix is dropped for the key look-up, so ID is marked as the key.
		PlatformXml r = ok(x("columnList", NONE, "service", DB, "owner", "PUBLIC", "tableName", "PUBLIC.EMP"));
		// columnType holds java.sql.Types codes, 4 for INTEGER and 12 for VARCHAR, and pk_YN is 1
		// only for the key ID.
		assertEquals(List.of("EMP|ID|4|1", "EMP|NAME|12|0", "EMP|DEPT|12|0"),
				rows(r, "ds_columnList", "tableName,columnName,columnType,pk_YN"));
	}

	@Test
	void argumentList() {
		PlatformXml r = ok(x("argumentList", NONE, "service", DB, "owner", "PUBLIC", "objName", "PUBLIC.ADD_ONE"));
		// The return value comes first as F_RTN with OUT, then the argument P1 with IN.
		assertEquals(List.of("ADD_ONE|F_RTN|OUT", "ADD_ONE|P1|IN"), rows(r, "ds_argList", "tableName,columnName,pk_YN"));
	}

	@Test
	void as400Db2Variant() {
		// This variant reads the database metadata itself and takes a plain service name (no ";user").
		String v = "XSqlMapManagerActionForAS400DB2";
		String s = "Console#JdbcConnectionFactory";
		assertTrue(rows(ok(call(v, "userList", NONE, "service", s)), "ds_userList", "USER_NAME").contains("PUBLIC"));
		assertTrue(rows(ok(call(v, "tableList", NONE, "service", s, "owner", "PUBLIC")), "ds_tableList", "TABLE_NAME").contains("EMP"));
		assertEquals(List.of("EMP_V"), rows(ok(call(v, "viewList", NONE, "service", s, "owner", "PUBLIC")), "ds_viewList", "TABLE_NAME"));
		assertEquals(List.of("ADD_ONE"), rows(ok(call(v, "procedureList", NONE, "service", s, "owner", "PUBLIC")), "ds_procList", "PROCEDURE_NAME"));
		// H2 lists its Java functions as procedures only; the function list has the function catalogue's columns.
		DataSet functions = (DataSet) ok(call(v, "functionList", NONE, "service", s, "owner", "PUBLIC")).getDataset("ds_funcList");
		// The list must be empty yet still carry the FUNCTION_NAME column.
		assertTrue(functions.getRowCount() == 0 && functions.indexOfColumn("FUNCTION_NAME") >= 0);
	}

	@Test
	void sqlServerVariant() throws Exception {
		String v = "XSqlMapManagerActionForSqlServer";
		PlatformXml r = ok(call(v, "userList", NONE, "service", DB));
		// The names come from the SYSDATABASES table created in tables().
		assertEquals(List.of("master", "tempdb"), rows(r, "ds_userList", "USER_NAME"));

		// The SQL Server catalogue, and a database named "sales-db".
		sqlServerCatalogue();
		sql("CREATE SCHEMA \"sales-db\"");
		// procedureList is given owner sales-db, and the procedure SQL below selects FROM
		// ?.SYSOBJECTS, so the answer P_CLOSE comes through this view.
		sql("CREATE VIEW \"sales-db\".SYSOBJECTS AS SELECT * FROM SYSOBJECTS");
		// This is the deployed service instance that every later request uses, so the finally
		// block puts its SQL back to null.
		SqlMapManagerActionForSqlServer action = (SqlMapManagerActionForSqlServer) service(v);
		action.setProcedureSelectSql("SELECT NAME AS OBJ_NAME FROM ?.SYSOBJECTS WHERE TYPE = 'P'");
		action.setArgumentSelectSql("SELECT NAME AS TABNAME, 'P1' AS COLNAME, 'int' AS TYPENAME, 4 AS LENGTH, 'IN' AS IN_OUT, 1 AS A_POS"
				+ " FROM #.SYSOBJECTS WHERE NAME = ?");
		// Reset to REGULAR in finally, so tests that follow do not run in SQL Server mode.
		sql("SET MODE MSSQLServer");
		String s = "Console#JdbcConnectionFactory";
		try (Connection con = ((JdbcConnectionFactory) service("JdbcConnectionFactory")).makeConnection(null)) {
			// The connection's catalog serves as the owner, and the answer must show the columns
			// of dbo.DEPT.
			r = ok(call(v, "columnList", NONE, "service", s, "owner", con.getCatalog(), "tableName", "dbo.DEPT"));
			assertEquals(List.of("NO|int|4", "NM|varchar|30"), rows(r, "ds_columnList", "columnName,columnTypeName,columnSize"));
			assertEquals(List.of("P_CLOSE"), rows(ok(call(v, "procedureList", NONE, "service", s, "owner", "sales-db")), "ds_procList", "OBJ_NAME"));
			// The expected row names P_CLOSE, without the dbo. given in objName.
			r = ok(call(v, "argumentList", NONE, "service", s, "owner", "sales-db", "objName", "dbo.P_CLOSE"));
			assertEquals(List.of("P_CLOSE|P1|IN"), rows(r, "ds_argList", "tableName,columnName,pk_YN"));
		} finally {
			sql("SET MODE REGULAR");
			sql("DROP ALIAS TYPE_NAME");
			action.setProcedureSelectSql(null);
			action.setArgumentSelectSql(null);
		}
	}

	@Test
	void saveSqlGroups() {
		// In the answer, monitoring 0 comes back as false and reload 1 as true.
		ok(group("CG", "grpA||first|1|0|5"));
		assertEquals(List.of("grpA||first|false|true|5"),
				rows(ok(x("sqlGroupList", NONE, "groupName", "grpA")), "ds_groupList", "groupName,parentGroupName,description,monitoring,reload,level"));
		// An empty group is renamed with its directory.
		ok(group("UG", "grpB|grpA|second|1|0|5"));
		assertEquals(List.of("grpB|second"), rows(ok(x("sqlGroupList", NONE, "groupName", "grp")), "ds_groupList", "groupName,description"));
		assertTrue(Files.isDirectory(sHome.resolve("conf/sqlmap/grpB")) && !Files.exists(sHome.resolve("conf/sqlmap/grpA")));
		// A group holding records keeps its name.
		ok(rec("CR", "grpB|r||select|SELECT 1|0||"));
		// The rename fails once record r sits in grpB, with code -1.
		fails(group("UG", "grpC|grpB|third|1|0|5"), "-1", "java.lang.IllegalAccessException: SqlMapGroup have SqlMap Records.");
		// Deleting needs only the group name; grpB goes, with its directory, even though it still
		// holds record r.
		ok(group("DG", "grpB|||||"));
		assertEquals(List.of(), rows(ok(x("sqlGroupList", NONE, "groupName", "grp")), "ds_groupList", "groupName"));
		assertFalse(Files.exists(sHome.resolve("conf/sqlmap/grpB")));
	}

	@Test
	void saveSqlRecords() {
		ok(group("CG", "recs||||0|0|1"));
		ok(rec("CR", "recs|one||select|SELECT 1 AS N|0||"));
		assertEquals(List.of("one"), sqlList("recs"));
		// A second CR with the same name is refused, and the message names the full group:name.
		fails(rec("CR", "recs|one||select|SELECT 2|0||"), "-1", "동일한 명칭의 SqlMap이 이미 존재합니다.[SqlMapName : recs:one]");
		// UR with oldSqlName one renames the record to two.
		ok(rec("UR", "recs|two|one|select|SELECT 2 AS N|0||"));
		assertEquals(List.of("two"), sqlList("recs"));
		assertEquals(List.of("SELECT 2 AS N"), rows(ok(x("sqlView", NONE, "sqlName", "recs:two")), "ds_sqlInfo", "statement"));
		// A rename onto an existing name is refused, and the renamed record keeps its file.
		ok(rec("CR", "recs|one||select|SELECT 1 AS N|0||"));
		fails(rec("UR", "recs|two|one|select|SELECT 3|0||"), "-1", "동일한 명칭의 SqlMap이 이미 존재합니다.[SqlMapName : recs:two]");
		assertEquals(List.of("one", "two"), sqlList("recs"));
		// DR picks the record by its oldSqlName cell.
		ok(rec("DR", "recs||one|select||0||"));
		ok(rec("DR", "recs||two|select||0||"));
		assertEquals(List.of(), sqlList("recs"));
	}

	@Test
	void sqlGroupListFiltersByPrefix() {
		ok(group("CG", "pre1||||0|0|1"));
		ok(group("CG", "pre1/sub||||0|0|1"));
		ok(group("CG", "xpre||||0|0|1"));
		// The filter matches the start of the name, so xpre is left out, and pre1/sub has pre1 as
		// its parent.
		assertEquals(List.of("pre1|", "pre1/sub|pre1"), rows(ok(x("sqlGroupList", NONE, "groupName", "pre")), "ds_groupList", "groupName,parentGroupName"));
		// An empty filter lists every group, including the existing default group.
		assertTrue(rows(ok(x("sqlGroupList", NONE, "groupName", "")), "ds_groupList", "groupName").containsAll(List.of("default", "pre1", "xpre")));
	}

	@Test
	void sqlList() {
		assertTrue(sqlList("default").contains("adminLogin"));
		// An unknown group fails with code -1.
		fails(x("sqlList", NONE, "groupName", "nope"), "-1", "해당하는 그룹 정보가 존재하지 않습니다.");
	}

	@Test
	void sqlView() {
		// A static record of group default, read from the sqlmap directory itself.
		PlatformXml r = ok(x("sqlView", NONE, "sqlName", "adminLogin"));
		assertEquals(List.of("default:adminLogin|select|0|ds_userInfo|SELECT USER_ID, USER_NM FROM FSP_ADMIN WHERE USER_ID = #USER_ID# AND PWD = #PWD#"),
				rows(r, "ds_sqlInfo", "sqlFullName,sqlType,dynamic,outDsName,statement"));
		// Input columns come from the #…# markers and output columns from the select list.
		assertEquals(List.of("USER_ID", "PWD"), rows(r, "ds_inColList", "columnName"));
		assertEquals(List.of("USER_ID", "USER_NM"), rows(r, "ds_outColList", "columnName"));
		// A dynamic record keeps its tags, and its operators come back unescaped.
		String statement = "UPDATE EMP SET NAME = #NAME# <isNotNull property=\"ID\">WHERE ID <> #ID# AND ID >= 0 AND ID <= 9 AND 'a&b' < 'b'</isNotNull>";
		ok(rec("CR", "default|dyn||update|" + statement + "|1|ds_in|"));
		r = ok(x("sqlView", NONE, "sqlName", "dyn"));
		assertEquals(List.of("default:dyn|update|1"), rows(r, "ds_sqlInfo", "sqlFullName,sqlType,dynamic"));
		assertEquals(statement, rows(r, "ds_sqlInfo", "statement").get(0).trim());
	}

	@Test
	void sqlColumnList() {
		// Input names "ds.col:type" are split into dataset and column; names without a dataset belong to the default input.
		ok(rec("CR", "default|cols||select|SELECT 1|0|ds_in|ds_out",
				ds("ds_inColList", "columnName", "A", "ds_k.ID:INT", "ds_k.NM", "B:VARCHAR"), ds("ds_outColList", "columnName", "N")));
		PlatformXml r = ok(x("sqlColumnList", NONE, "sqlName", "cols"));
		// A set is compared because the order of the input columns is not checked; ds_k.ID:INT
		// gives ds_k|ID, and B:VARCHAR falls to inDsName as ds_in|B.
		assertEquals(Set.of("ds_in|A", "ds_in|B", "ds_k|ID", "ds_k|NM"), new HashSet<>(rows(r, "ds_inColList", "dsName,columnName")));
		assertEquals(List.of("ds_out|N"), rows(r, "ds_outColList", "dsName,columnName"));
		// Column descriptions keep their quotes, ampersands and less-than signs.
		String desc = "name \"as given\" & < 20 chars";
		ok(rec("CR", "default|described||select|SELECT 1|0||", ds("ds_outColList", "columnName,columnDesc", "N", desc)));
		assertEquals(List.of(desc), rows(ok(x("sqlView", NONE, "sqlName", "described")), "ds_outColList", "columnDesc"));
	}

	@Test
	void selectSqlmapList() {
		ok(group("CG", "lookup||||0|0|1"));
		ok(rec("CR", "lookup|findEmp||select|SELECT 1|0||"));
		ok(rec("CR", "lookup|other||select|SELECT 1|0||"));
		String cols = "SQLMAP_NM,GRP_NM,FULL_NM";
		// Both filters match anywhere in the name, unlike the group list: ook finds lookup and Emp
		// finds findEmp but not other.
		assertEquals(List.of("findEmp|lookup|lookup:findEmp"), rows(ok(x("selectSqlmapList", NONE, "groupName", "ook", "sqlmapName", "Emp")), "ds_sqlList", cols));
		// Without filters every record is listed, including default:adminLogin.
		assertTrue(rows(ok(x("selectSqlmapList", NONE)), "ds_sqlList", cols).contains("adminLogin|default|default:adminLogin"));
	}

	@Test
	void sqlExecute() throws Exception {
		// The ds_param rows bind the ? markers in order, so DEPT 'A' selects Kim and Park.
		PlatformXml r = ok(x("sqlExecute", new Object[] { ds("ds_param", "paramValue", "A"),
				ds("ds_sqlInfo", "sqlType,executableSql", "select", "SELECT ID, NAME FROM EMP WHERE DEPT = ? ORDER BY ID") }, "service", DB));
		assertEquals(List.of("ID", "NAME"), rows(r, "ds_columnList", "columnName"));
		assertEquals(List.of("1|Kim", "3|Park"), rows(r, "ds_list", "ID,NAME"));
		// An update runs and is rolled back; the answer describes the table.
		r = ok(x("sqlExecute", new Object[] { ds("ds_param", "paramValue", "X", "1"),
				ds("ds_sqlInfo", "sqlType,executableSql", "update", "UPDATE EMP SET NAME = ? WHERE ID = ?") }, "service", DB));
		assertEquals(List.of("EMP|ID|1", "EMP|NAME|0", "EMP|DEPT|0"), rows(r, "ds_columnList", "tableName,columnName,pk_YN"));
		assertEquals(UNCHANGED, names());
	}

	@Test
	void testSql() throws Exception {
		ok(rec("CR", "default|byDept||select|SELECT ID, NAME FROM EMP WHERE DEPT = #DEPT# ORDER BY ID|0|ds_in|ds_emp", ds("ds_inColList", "columnName", "DEPT")));
		// #DEPT# takes its value from the ds_in row, and the rows are answered in ds_emp, the
		// record's outDsName.
		PlatformXml r = ok(x("testSql", new Object[] { ds("ds_in", "DEPT", "A") }, "service", DB, "sqlName", "default:byDept"));
		assertEquals(List.of("1|Kim", "3|Park"), rows(r, "ds_emp", "ID,NAME"));
		// An update record runs per input row and is rolled back; nothing is answered.
		ok(rec("CR", "default|rename||update|UPDATE EMP SET NAME = #NAME# WHERE ID = #ID#|0|ds_in|"));
		// Two ds_in rows, so the update runs for X with ID 1 and for Y with ID 2.
		r = ok(x("testSql", new Object[] { ds("ds_in", "NAME,ID", "X", "1", "Y", "2") }, "service", DB, "sqlName", "rename"));
		assertTrue(r.getDatasets().isEmpty(), r.getDatasets().keySet().toString());
		assertEquals(UNCHANGED, names());
	}

	// Rules, branches and error paths the jobs rest on.

	@Test
	void duplicateNamesAreAnsweredWithTheirFullNames() {
		ok(group("CG", "dupG||||0|0|1"));
		// The duplicate-group message carries only the group name, without the text that duplicate
		// records get.
		fails(group("CG", "dupG||||0|0|1"), "-1", "SqlMapGroupName : dupG");
		fails(rec("CR", "default|adminLogin||select|SELECT 1|0||"), "-1", "동일한 명칭의 SqlMap이 이미 존재합니다.[SqlMapName : default:adminLogin]");
		// A full name is split at its first colon only; without one the group is empty.
		SqlMapNameDuplicateException e = new SqlMapNameDuplicateException("grp:sel:x");
		// "grp:sel:x" splits at its first colon into group grp and name sel:x.
		assertEquals("grp|sel:x|SqlMapName : grp:sel:x", e.getGroupName() + "|" + e.getSqlMapName() + "|" + e.getMessage());
		e = new SqlMapNameDuplicateException("solo");
		// Without a colon the group is empty, and the full name starts with the colon.
		assertEquals("|solo|:solo", e.getGroupName() + "|" + e.getSqlMapName() + "|" + e.getSqlMapFullName());
	}

	@Test
	void sqlExecuteFindsTheTableOfInsertAndDelete() throws Exception {
		// The table must be found whatever the keyword case and however much white space,
		// including a newline and a tab, follows DELETE.
		String[][] cases = { { "insert", "INSERT INTO EMP(ID, NAME) VALUES (?, 'N')" }, { "delete", "DELETE  FROM\n\tEMP WHERE ID = ?" },
				{ "delete", "Delete From EMP where ID = ?" } };
		for (String[] c : cases) {
			// Parameter 9 is bound as the ID; the insert adds a row and the delete matches none,
			// yet each answer must still describe the three EMP columns.
			PlatformXml r = ok(x("sqlExecute", new Object[] { ds("ds_param", "paramValue", "9"), ds("ds_sqlInfo", "sqlType,executableSql", c[0], c[1]) }, "service", DB));
			assertEquals(List.of("EMP", "EMP", "EMP"), rows(r, "ds_columnList", "tableName"), c[0]);
		}
		assertEquals(UNCHANGED, names());
	}

	@Test
	void testSqlCallsFunctionsAndNamesMissingRecords() {
		// A function record with INTEGER input and output types, calling the ADD_ONE alias.
		ok(rec("CR", "default|plusOne||function|ADD_ONE(#N#)|0|ds_in|ds_r",
				ds("ds_inColList", "columnName,columnTypeName", "N", "INTEGER"), ds("ds_outColList", "columnName,columnTypeName", "R", "INTEGER")));
		assertEquals(List.of("42"), rows(ok(x("testSql", new Object[] { ds("ds_in", "N", "41") }, "service", DB, "sqlName", "plusOne")), "ds_r", "R"));
		fails(x("testSql", NONE, "service", DB, "sqlName", "default:none"), "-1", "Sql Name is not exists. Sql-Name[default:none]");
	}

	@Test
	void missingCommandsAndRecordsAreAnswered() {
		// Sent straight through request so that cmd is the empty string.
		fails(request("xplatform", "XSqlMapManagerAction", "cmd", ""), "-1", "command is not specified.");
		// An empty sqlName and an unknown one give different messages, both with code -1.
		fails(x("sqlView", NONE, "sqlName", ""), "-1", "조회한 SQL Name이 존재하지 않습니다.");
		fails(x("sqlView", NONE, "sqlName", "default:none"), "-1", "해당하는 Sql 정보가 존재하지 않습니다.");
		fails(x("sqlColumnList", NONE, "sqlName", "default:none"), "-1", "해당하는 Sql 정보가 존재하지 않습니다.");
	}
}
