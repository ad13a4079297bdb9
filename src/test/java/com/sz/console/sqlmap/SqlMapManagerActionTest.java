/*
 * Drives SqlMapManagerAction and its AS400 DB2 and SQL Server variants through MiPlatform requests
 * against an H2 database. It checks the catalogue listings, the saving of SQL-map groups and
 * records as files under conf/sqlmap, viewing, column lists, and both ad hoc and stored SQL
 * execution. run sends the cmd and service pairs before the caller's pairs, and mi fixes the
 * action and service. col asserts ErrorCode 0 before reading a column, so every listing check also
 * checks success. The BeforeAll objects and the saved groups are shared across tests, which is why
 * each test saves under its own group names.
 */
package com.sz.console.sqlmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.ui.PlatformXml;
import com.tobesoft.platform.data.Dataset;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MiPlatform SQL-map jobs of SqlMapManagerAction and its AS400 DB2 and SQL Server variants. */
class SqlMapManagerActionTest extends ConsoleTestSupport {
	/**
	 * The jdbcFactory value that dbList reports for the H2 factory (see dbList below), sent back
	 * as the service parameter of every mi request.
	 */
	private static final String SVC = "Console#JdbcConnectionFactory;PUBLIC";
	/**
	 * The message saveSql answers on success; tests compare ErrorMsg with it.
	 */
	private static final String OK = "처리를 완료했습니다.";

	@BeforeAll
	static void data() throws Exception {
		// There are two KIM rows (1 and 3), so name queries return two rows. The view checks that
		// tables and views are listed apart, and the alias gives one function with one argument
		// for the procedure and argument lists.
		sql("CREATE TABLE T_EMP(EMP_NO INT PRIMARY KEY, EMP_NM VARCHAR(20))");
		sql("INSERT INTO T_EMP VALUES (1, 'KIM'), (2, 'LEE'), (3, 'KIM')");
		sql("CREATE VIEW V_EMP AS SELECT EMP_NM FROM T_EMP");
		sql("CREATE ALIAS F_ABS FOR 'java.lang.Math.abs(int)'");
	}

	/** A request of cmd to the action with the service parameter, then the given parameters. */
	static PlatformXml run(String action, String service, String cmd, Object[] datasets, String... params) {
		// The order is cmd, service, then params, e.g. run(a, SVC, "tableList", none, "owner",
		// "PUBLIC") sends cmd, service and owner pairs.
		List<String> all = new ArrayList<>(Arrays.asList("cmd", cmd, "service", service));
		all.addAll(Arrays.asList(params));
		return request("miplatform", action, datasets, all.toArray(new String[0]));
	}

	static PlatformXml mi(String cmd, Object[] datasets, String... params) {
		return run("SqlMapManagerAction", SVC, cmd, datasets, params);
	}

	static PlatformXml mi(String cmd, String... params) {
		return mi(cmd, new Object[0], params);
	}

	/** The column of the response's dataset, after asserting the response is no error. */
	static List<String> col(PlatformXml response, String dataset, String column) {
		// The response's ErrorMsg is the failure text, so a failed job reports its own reason
		// instead of failing later on a missing dataset.
		assertEquals("0", response.getParameter("ErrorCode"), response.getParameter("ErrorMsg"));
		Dataset ds = (Dataset) response.getDataset(dataset);
		List<String> values = new ArrayList<>();
		// Every cell is read as a string, so numeric columns compare against values such as "1" or
		// "30".
		for (int i = 0; i < ds.getRowCount(); i++) {
			values.add(ds.getColumnAsString(i, column));
		}
		return values;
	}

	/** A string dataset of the comma-separated columns, the cells given row by row. */
	static Dataset ds(String id, String columns, String... cells) {
		Dataset ds = new Dataset(id);
		String[] names = columns.split(",");
		for (String name : names) {
			ds.addColumn(name, Dataset.COLUMN_TYPE_STRING, 255);
		}
		// Cells fill row by row: with columns "A,B" and cells a1,b1,a2, cell i goes to row i/2,
		// column i%2. A new row is appended whenever i%2 is 0, so a2 opens row 1 and its column B
		// is not set here. With no cells the dataset has columns but no rows.
		for (int i = 0; i < cells.length; i++) {
			if (i % names.length == 0) {
				ds.appendRow();
			}
			ds.setColumn(i / names.length, names[i % names.length], cells[i]);
		}
		return ds;
	}

	static void assertError(PlatformXml response, String message) {
		assertEquals("-1", response.getParameter("ErrorCode"));
		assertEquals(message, response.getParameter("ErrorMsg"));
	}

	/**
	 * subCmd picks the saveSql operation; the tests use CG, UG and DG on groups and CR, UR and DR
	 * on records, each with ds_sqlInfo as the first dataset.
	 */
	static PlatformXml save(String subCmd, Object... datasets) {
		return mi("saveSql", datasets, "subCmd", subCmd);
	}

	static Dataset group(String name, String oldName, String description) {
		// oldGroupName names the existing group for an update, rename or delete. reload "1" comes
		// back from sqlGroupList as "true" (see saveSqlGroups).
		return ds("ds_sqlInfo", "groupName,oldGroupName,description,reload,monitoring,level", name, oldName, description, "1", "0", "100");
	}

	/**
	 * sqlName is the new name and oldSqlName the current one for UR and DR. inDsName and outDsName
	 * are fixed to ds_in and ds_out, which testSql later reads and writes.
	 */
	static Dataset record(String group, String name, String oldName, String type, String dynamic, String statement) {
		return ds("ds_sqlInfo", "groupName,sqlName,oldSqlName,sqlType,dynamic,statement,inDsName,outDsName",
				group, name, oldName, type, dynamic, statement, "ds_in", "ds_out");
	}

	/** Creates the group and in it the record with input columns EMP_NO (and EMP_NM for an update). */
	static void createRecord(String group, String name, String type, String dynamic, String statement) {
		// The group is created only when missing, so several records can be added to one group, as
		// recs and tests do.
		if (SqlMapFactoryHelper.findSqlMapGroup(group) == null) {
			assertEquals(OK, save("CG", group(group, "", "")).getParameter("ErrorMsg"));
		}
		// The column lists are saved with the record; sqlView returns them as ds_inColList and
		// ds_outColList.
		Dataset in = ds("ds_inColList", "columnName,columnTypeName,columnSize", "EMP_NO", "INTEGER", "10", "EMP_NM", "VARCHAR", "20");
		Dataset out = ds("ds_outColList", "columnName,columnTypeName,columnSize", "EMP_NM", "VARCHAR", "20");
		PlatformXml r = save("CR", record(group, name, "", type, dynamic, statement), in, out);
		assertEquals(OK, r.getParameter("ErrorMsg"));
	}

	@Test
	void dbList() {
		PlatformXml r = mi("dbList");
		assertEquals(List.of("H2"), col(r, "ds_dbList", "jdbcFactoryName"));
		assertEquals(List.of(SVC), col(r, "ds_dbList", "jdbcFactory"));
	}

	@Test
	void userTableViewLists() {
		assertTrue(col(mi("userList"), "ds_userList", "USER_NAME").contains("PUBLIC"));
		List<String> tables = col(mi("tableList", "owner", "PUBLIC"), "ds_tableList", "TABLE_NAME");
		// tableList returns base tables only: T_EMP is present and the view V_EMP is not, while
		// viewList returns just V_EMP.
		assertTrue(tables.contains("T_EMP") && !tables.contains("V_EMP"), tables.toString());
		assertEquals(List.of("V_EMP"), col(mi("viewList", "owner", "PUBLIC"), "ds_viewList", "TABLE_NAME"));
	}

	@Test
	void columnList() {
		// The owner is a % wildcard and the table is qualified with it, yet each row's tableName
		// is the bare T_EMP. pk_YN "1" marks EMP_NO, the primary key.
		PlatformXml r = mi("columnList", "owner", "%", "tableName", "%.T_EMP");
		assertEquals(List.of("EMP_NO", "EMP_NM"), col(r, "ds_columnList", "columnName"));
		assertEquals(List.of("1", "0"), col(r, "ds_columnList", "pk_YN"));
		assertEquals(List.of("T_EMP", "T_EMP"), col(r, "ds_columnList", "tableName"));
	}

	@Test
	void procedureAndArgumentList() {
		PlatformXml r = mi("procedureList", "owner", "PUBLIC");
		assertEquals(List.of("F_ABS"), col(r, "ds_procList", "OBJ_NAME"));
		assertEquals(List.of("FUNCTION"), col(r, "ds_procList", "OBJ_TYPE"));
		r = mi("argumentList", "owner", "PUBLIC", "objName", "PUBLIC.F_ABS");
		// The return value comes first as F_RTN, flagged OUT in the pk_YN column, and then
		// parameter P1 as IN; here pk_YN carries direction instead of a key flag.
		assertEquals(List.of("F_RTN", "P1"), col(r, "ds_argList", "columnName"));
		assertEquals(List.of("OUT", "IN"), col(r, "ds_argList", "pk_YN"));
		assertEquals(List.of("F_ABS", "F_ABS"), col(r, "ds_argList", "tableName"));
	}

	@Test
	void as400Db2Lists() {
		// The AS400 variant is given the factory name without the ;PUBLIC suffix that SVC carries.
		String svc = "Console#JdbcConnectionFactory";
		String action = "SqlMapManagerActionForAS400DB2";
		Object[] none = new Object[0];
		assertTrue(col(run(action, svc, "userList", none), "ds_userList", "USER_NAME").contains("PUBLIC"));
		assertTrue(col(run(action, svc, "tableList", none, "owner", "PUBLIC"), "ds_tableList", "TABLE_NAME").contains("T_EMP"));
		assertEquals(List.of("V_EMP"), col(run(action, svc, "viewList", none, "owner", "PUBLIC"), "ds_viewList", "TABLE_NAME"));
		assertTrue(col(run(action, svc, "procedureList", none, "owner", "PUBLIC"), "ds_procList", "PROCEDURE_NAME").contains("F_ABS"));
		// H2 lists its Java functions as procedures only; the function list has the function catalogue's columns
		PlatformXml r = run(action, svc, "functionList", none, "owner", "PUBLIC");
		assertEquals(List.of(), col(r, "ds_funcList", "FUNCTION_NAME"));
		assertTrue(((Dataset) r.getDataset("ds_funcList")).getColumnIndex("FUNCTION_NAME") >= 0);
		// inherited jobs still reach the base action
		assertEquals(List.of("H2"), col(run(action, svc, "dbList", none), "ds_dbList", "jdbcFactoryName"));
	}

	@Test
	void sqlServerLists() throws Exception {
		// Gives the SQL Server variant a SYSDATABASES table to list. The rows come back as master
		// then sales, not in insertion order.
		sql("CREATE TABLE SYSDATABASES(NAME VARCHAR(30))");
		sql("INSERT INTO SYSDATABASES VALUES ('sales'), ('master')");
		PlatformXml r = run("SqlMapManagerActionForSqlServer", SVC, "userList", new Object[0]);
		assertEquals(List.of("master", "sales"), col(r, "ds_userList", "USER_NAME"));

		sqlServerCatalogue();
		sql("SET MODE MSSQLServer");
		try (Connection con = ((JdbcConnectionFactory) service("JdbcConnectionFactory")).makeConnection(null)) {
			// The owner is the live connection's catalog, and the table name carries the dbo
			// schema prefix.
			r = run("SqlMapManagerActionForSqlServer", "Console#JdbcConnectionFactory", "columnList", new Object[0], "owner", con.getCatalog(), "tableName", "dbo.DEPT");
		} finally {
			// The mode switch and the TYPE_NAME alias are undone even when the request fails, so
			// later tests run in H2's regular mode.
			sql("SET MODE REGULAR");
			sql("DROP ALIAS TYPE_NAME");
		}
		assertEquals(List.of("NO", "NM"), col(r, "ds_columnList", "columnName"));
		assertEquals(List.of("int", "varchar"), col(r, "ds_columnList", "columnTypeName"));
		// Sizes follow the type: 4 for the int column NO, 30 for varchar NM.
		assertEquals(List.of("4", "30"), col(r, "ds_columnList", "columnSize"));
	}

	@Test
	void saveSqlGroups() {
		// CG also creates the directory conf/sqlmap/grpA, checked below.
		assertEquals(OK, save("CG", group("grpA", "", "first")).getParameter("ErrorMsg"));
		// The partial name grp selects only grpA, while sqlGroupList with no groupName lists every
		// group including default.
		PlatformXml r = mi("sqlGroupList", "groupName", "grp");
		assertEquals(List.of("grpA"), col(r, "ds_groupList", "groupName"));
		assertEquals(List.of("first"), col(r, "ds_groupList", "description"));
		assertEquals(List.of("true"), col(r, "ds_groupList", "reload"));
		assertTrue(Files.isDirectory(sHome.resolve("conf/sqlmap/grpA")));
		assertTrue(col(mi("sqlGroupList"), "ds_groupList", "groupName").containsAll(List.of("default", "grpA")));

		// Equal old and new names change only the description. The next call, with different
		// names, renames the group and removes the old directory.
		assertEquals(OK, save("UG", group("grpA", "grpA", "second description")).getParameter("ErrorMsg"));
		assertEquals(List.of("second description"), col(mi("sqlGroupList", "groupName", "grpA"), "ds_groupList", "description"));
		assertEquals(OK, save("UG", group("grpB", "grpA", "renamed")).getParameter("ErrorMsg"));
		assertEquals(List.of("grpB"), col(mi("sqlGroupList", "groupName", "grp"), "ds_groupList", "groupName"));
		assertFalse(Files.exists(sHome.resolve("conf/sqlmap/grpA")));

		// DG deletes the group and its directory, so the grp filter then finds nothing.
		assertEquals(OK, save("DG", group("grpB", "", "")).getParameter("ErrorMsg"));
		assertEquals(List.of(), col(mi("sqlGroupList", "groupName", "grp"), "ds_groupList", "groupName"));
		assertFalse(Files.exists(sHome.resolve("conf/sqlmap/grpB")));
	}

	@Test
	void saveSqlRecords() {
		// Each record is stored as its own file, here conf/sqlmap/recs/selOne.xml.
		createRecord("recs", "selOne", "select", "0", "SELECT EMP_NM FROM T_EMP WHERE EMP_NO = #EMP_NO#");
		assertEquals(List.of("selOne"), col(mi("sqlList", "groupName", "recs"), "ds_sqlList", "sqlId"));
		assertTrue(Files.isRegularFile(sHome.resolve("conf/sqlmap/recs/selOne.xml")));

		// A second CR with the same name answers -1, and the message names the record as
		// group:name.
		PlatformXml r = save("CR", record("recs", "selOne", "", "select", "0", "SELECT 2"));
		assertError(r, "동일한 명칭의 SqlMap이 이미 존재합니다.[SqlMapName : recs:selOne]");

		// UR renames selOne to selTwo and replaces its statement in one call.
		assertEquals(OK, save("UR", record("recs", "selTwo", "selOne", "select", "0", "SELECT 3")).getParameter("ErrorMsg"));
		assertEquals(List.of("selTwo"), col(mi("sqlList", "groupName", "recs"), "ds_sqlList", "sqlId"));
		assertEquals("SELECT 3", col(mi("sqlView", "sqlName", "recs:selTwo"), "ds_sqlInfo", "statement").get(0).trim());
		// a rename onto an existing name is refused, and the renamed record keeps its file
		createRecord("recs", "selOne", "select", "0", "SELECT 1");
		// The refusal names the target name recs:selTwo, which already exists.
		assertError(save("UR", record("recs", "selTwo", "selOne", "select", "0", "SELECT 4")),
				"동일한 명칭의 SqlMap이 이미 존재합니다.[SqlMapName : recs:selTwo]");
		assertEquals(List.of("selOne", "selTwo"), col(mi("sqlList", "groupName", "recs"), "ds_sqlList", "sqlId"));
		// DR finds the record by oldSqlName; sqlName and statement are left empty.
		assertEquals(OK, save("DR", record("recs", "", "selOne", "select", "0", "")).getParameter("ErrorMsg"));

		assertEquals(OK, save("DR", record("recs", "", "selTwo", "select", "0", "")).getParameter("ErrorMsg"));
		assertEquals(List.of(), col(mi("sqlList", "groupName", "recs"), "ds_sqlList", "sqlId"));
	}

	@Test
	void sqlView() {
		// a static record in a sub-group: the statement as written inside CDATA
		createRecord("views", "selStatic", "select", "0", "SELECT * FROM T_EMP WHERE EMP_NO < #EMP_NO#");
		// Records are addressed as group:name.
		PlatformXml r = mi("sqlView", "sqlName", "views:selStatic");
		assertEquals("SELECT * FROM T_EMP WHERE EMP_NO < #EMP_NO#", col(r, "ds_sqlInfo", "statement").get(0).trim());
		assertEquals(List.of("views"), col(r, "ds_sqlInfo", "groupName"));
		assertEquals(List.of("0"), col(r, "ds_sqlInfo", "dynamic"));
		assertEquals(List.of("EMP_NO", "EMP_NM"), col(r, "ds_inColList", "columnName"));
		assertEquals(List.of("EMP_NM"), col(r, "ds_outColList", "columnName"));

		// a dynamic record: escaped in the file, unescaped again for the client, its tags kept
		String dynamic = "SELECT * FROM T_EMP WHERE EMP_NO <> 0 AND EMP_NO >= 1 AND EMP_NO <= 9 AND EMP_NM < 'Z' AND 'A&B' IS NOT NULL"
				+ " <isNotNull property=\"EMP_NO\">AND EMP_NO = #EMP_NO#</isNotNull>";
		createRecord("views", "selDynamic", "select", "1", dynamic);
		r = mi("sqlView", "sqlName", "views:selDynamic");
		// The dynamic statement comes back exactly as saved, including <>, >=, <=, < and &, as
		// well as the isNotNull tag.
		assertEquals(dynamic, col(r, "ds_sqlInfo", "statement").get(0).trim());
		assertEquals(List.of("1"), col(r, "ds_sqlInfo", "dynamic"));

		// column descriptions keep their quotes, ampersands and less-than signs
		String desc = "name \"as given\" & < 20 chars";
		// The output list here has only columnName and columnDesc; no input dataset is sent.
		assertEquals(OK, save("CR", record("views", "selDesc", "", "select", "0", "SELECT 1"), ds("ds_outColList", "columnName,columnDesc", "N", desc))
				.getParameter("ErrorMsg"));
		assertEquals(List.of(desc), col(mi("sqlView", "sqlName", "views:selDesc"), "ds_outColList", "columnDesc"));

		// a record of group default lives in the sqlmap directory itself
		r = mi("sqlView", "sqlName", "adminLogin");
		assertEquals("SELECT USER_ID, USER_NM FROM FSP_ADMIN WHERE USER_ID = #USER_ID# AND PWD = #PWD#",
				col(r, "ds_sqlInfo", "statement").get(0).trim());
		assertEquals(List.of("default:adminLogin"), col(r, "ds_sqlInfo", "sqlFullName"));
	}

	@Test
	void sqlColumnList() {
		PlatformXml r = mi("sqlColumnList", "sqlName", "adminLogin");
		// The adminLogin inputs have no dataset name, while both outputs go to ds_userInfo as
		// STRING columns with sizes 50 and 100.
		assertEquals(List.of("USER_ID", "PWD"), col(r, "ds_inColList", "columnName"));
		assertEquals(List.of("", ""), col(r, "ds_inColList", "dsName"));
		assertEquals(List.of("ds_userInfo", "ds_userInfo"), col(r, "ds_outColList", "dsName"));
		assertEquals(List.of("STRING", "STRING"), col(r, "ds_outColList", "columnMiType"));
		assertEquals(List.of("50", "100"), col(r, "ds_outColList", "columnSize"));
	}

	@Test
	void sqlExecute() {
		// The ds_param rows bind the ? marks in order; the one row KIM selects employees 1 and 3.
		Dataset param = ds("ds_param", "paramValue", "KIM");
		PlatformXml r = mi("sqlExecute", new Object[] { param, ds("ds_sqlInfo", "sqlType,executableSql", "select",
				"SELECT EMP_NO, EMP_NM FROM T_EMP WHERE EMP_NM = ? ORDER BY EMP_NO") });
		assertEquals(List.of("1", "3"), col(r, "ds_list", "EMP_NO"));
		assertEquals(List.of("EMP_NO", "EMP_NM"), col(r, "ds_columnList", "columnName"));

		// Two rows bind PARK to SET and 1 to WHERE.
		param = ds("ds_param", "paramValue", "PARK", "1");
		r = mi("sqlExecute", new Object[] { param, ds("ds_sqlInfo", "sqlType,executableSql", "update",
				"UPDATE T_EMP SET EMP_NM = ? WHERE EMP_NO = ?") });
		// For an update the column list gives two T_EMP columns, the first flagged as key.
		assertEquals(List.of("T_EMP", "T_EMP"), col(r, "ds_columnList", "tableName"));
		assertEquals(List.of("1", "0"), col(r, "ds_columnList", "pk_YN"));
		r = mi("sqlExecute", new Object[] { param, ds("ds_sqlInfo", "sqlType,executableSql", "update",
				"update t_emp set emp_nm = ? where emp_no = ?") });
		// The table name is reported in the case it was written in the SQL.
		assertEquals(List.of("t_emp", "t_emp"), col(r, "ds_columnList", "tableName"));
		// ds_param with columns but no rows suits SQL without ? marks. The result KIM shows that
		// the update jobs above left row 1 unchanged.
		r = mi("sqlExecute", new Object[] { ds("ds_param", "paramValue"), ds("ds_sqlInfo", "sqlType,executableSql", "select",
				"SELECT EMP_NM FROM T_EMP WHERE EMP_NO = 1") });
		assertEquals(List.of("KIM"), col(r, "ds_list", "EMP_NM"));
	}

	@Test
	void testSql() {
		createRecord("tests", "selByName", "select", "0", "SELECT EMP_NO, EMP_NM FROM T_EMP WHERE EMP_NM = #EMP_NM# ORDER BY EMP_NO");
		// ds_in is the record's inDsName; EMP_NO is left empty and only EMP_NM drives the select.
		Dataset in = ds("ds_in", "EMP_NO,EMP_NM", "", "KIM");
		PlatformXml r = mi("testSql", new Object[] { in }, "sqlName", "tests:selByName");
		// Results come back under the record's outDsName, ds_out.
		assertEquals(List.of("1", "3"), col(r, "ds_out", "EMP_NO"));

		createRecord("tests", "updName", "update", "0", "UPDATE T_EMP SET EMP_NM = #EMP_NM# WHERE EMP_NO = #EMP_NO#");
		r = mi("testSql", new Object[] { ds("ds_in", "EMP_NO,EMP_NM", "2", "CHOI") }, "sqlName", "tests:updName");
		assertEquals("0", r.getParameter("ErrorCode"), r.getParameter("ErrorMsg"));
		// Row 2 still matches LEE, so the testSql update of row 2 to CHOI just before is not kept.
		r = mi("testSql", new Object[] { ds("ds_in", "EMP_NO,EMP_NM", "", "LEE") }, "sqlName", "tests:selByName");
		assertEquals(List.of("2"), col(r, "ds_out", "EMP_NO"));
	}

	// ---- the rules the jobs rest on

	@Test
	void duplicateNames() {
		// The name is split at the first colon only: "g1:sel:x" gives group g1 and name sel:x. A
		// name without a colon gives group "", which shows in the message as ": :selUser".
		SqlMapNameDuplicateException e = new SqlMapNameDuplicateException("g1:sel:x");
		assertEquals("g1", e.getGroupName());
		assertEquals("sel:x", e.getSqlMapName());
		e = new SqlMapNameDuplicateException("selUser");
		assertEquals("", e.getGroupName());
		assertEquals("SqlMapName : :selUser", e.getMessage());
		// an existing group is refused with its own message (saveSql answers only record duplicates itself)
		assertError(save("CG", group("default", "", "")), "SqlMapGroupName : default");
		// a group holding records keeps its name
		createRecord("keep", "selKeep", "select", "0", "SELECT 1");
		// A rename of group keep, which holds selKeep, answers -1, and the record stays listed
		// under keep.
		PlatformXml r = save("UG", group("kept", "keep", ""));
		assertEquals("-1", r.getParameter("ErrorCode"));
		assertTrue(r.getParameter("ErrorMsg").contains("SqlMapGroup have SqlMap Records."), r.getParameter("ErrorMsg"));
		assertEquals(List.of("selKeep"), col(mi("sqlList", "groupName", "keep"), "ds_sqlList", "sqlId"));
	}

	@Test
	void missingNamesAreAnswered() {
		// An empty name and an unknown name get different messages in both sqlView and
		// sqlColumnList.
		assertError(mi("sqlView", "sqlName", ""), "조회한 SQL Name이 존재하지 않습니다.");
		assertError(mi("sqlView", "sqlName", "nogroup:none"), "해당하는 Sql 정보가 존재하지 않습니다.");
		assertError(mi("sqlColumnList", "sqlName", ""), "Sql 정보가 존재하지 않습니다.");
		assertError(mi("sqlColumnList", "sqlName", "none"), "해당하는 Sql 정보가 존재하지 않습니다.");
		assertError(mi("sqlList", "groupName", "nogroup"), "해당하는 그룹 정보가 존재하지 않습니다.");
		assertError(mi("testSql", "sqlName", "none"), "Sql Name is not exists. Sql-Name[none]");
		// A request with only the service pair and no cmd answers -1.
		assertEquals("-1", request("miplatform", "SqlMapManagerAction", "service", SVC).getParameter("ErrorCode"));
	}

	@Test
	void upperCaseExtension() throws Exception {
		assertEquals(OK, save("CG", group("upper", "", "")).getParameter("ErrorMsg"));
		// A file copied straight into the group directory with an upper-case .XML extension is
		// still listed (as Login), viewed, and deleted by DR.
		Path file = sHome.resolve("conf/sqlmap/upper/Login.XML");
		Files.copy(sHome.resolve("conf/sqlmap/adminLogin.xml"), file);
		assertEquals(List.of("Login"), col(mi("sqlList", "groupName", "upper"), "ds_sqlList", "sqlId"));
		assertTrue(col(mi("sqlView", "sqlName", "upper:Login"), "ds_sqlInfo", "statement").get(0).contains("FROM FSP_ADMIN"));
		assertEquals(OK, save("DR", record("upper", "", "Login", "select", "0", "")).getParameter("ErrorMsg"));
		assertFalse(Files.exists(file));
	}

	@Test
	void configuredListSqlBindsTheOwner() {
		SqlMapManagerAction action = (SqlMapManagerAction) service("SqlMapManagerAction");
		// The column SQL mixes a %OWNER% text marker with a ? for the table name, while the table
		// SQL binds the owner as ?.
		action.setColumnSelectSql("SELECT TABLE_NAME AS TABNAME, COLUMN_NAME AS COLNAME, DATA_TYPE AS TYPENAME,"
				+ " CHARACTER_MAXIMUM_LENGTH AS LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = '%OWNER%' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
		action.setTableSelectSql("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = 'T_EMP'");
		try {
			PlatformXml r = mi("columnList", "owner", "PUBLIC", "tableName", "PUBLIC.T_EMP");
			assertEquals(List.of("EMP_NO", "EMP_NM"), col(r, "ds_columnList", "columnName"));
			// columnType holds JDBC type codes: 4 is Types.INTEGER and 12 is Types.VARCHAR.
			assertEquals(List.of("4", "12"), col(r, "ds_columnList", "columnType"));
			// An owner containing quotes and OR yields no columns, as asserted.
			assertEquals(List.of(), col(mi("columnList", "owner", "PUBLIC' OR '1'='1", "tableName", "T_EMP"), "ds_columnList", "columnName"));
			// The configured table SQL's fixed name filter leaves only T_EMP.
			assertEquals(List.of("T_EMP"), col(mi("tableList", "owner", "PUBLIC"), "ds_tableList", "TABLE_NAME"));
		} finally {
			// Reset in finally so the other tests use the default listing SQL.
			action.setColumnSelectSql(null);
			action.setTableSelectSql(null);
		}
	}
}
