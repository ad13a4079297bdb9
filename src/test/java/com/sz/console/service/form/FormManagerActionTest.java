/*
 * Drives FormManagerAction through the dispatch path with xplatform requests. It covers listing
 * tool and business connections, running a command dataset of sqlmap steps on the test database,
 * refusing an unknown key for business runs, and listing or reading sqlmap definitions. Helpers
 * build string-column datasets and write sqlmap XML files straight into the temporary sz.home,
 * where the action finds them by name. Tables and files created by one test stay in place for the
 * class's other tests, since the database and home are created once per class.
 */
package com.sz.console.service.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sz.console.ConsoleTestSupport;
import com.sz.ui.PlatformXml;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FormManagerActionTest extends ConsoleTestSupport {
	private static PlatformXml call(Object[] datasets, String... params) {
		return request("xplatform", "FormManagerAction", datasets, params);
	}

	/**
	 * Every column is a 100-character string. Each row must give one value per column, in the same
	 * order; a shorter row would throw.
	 */
	private static DataSet ds(String name, String[] columns, String[]... rows) {
		DataSet ds = new DataSet(name);
		for (String column : columns) {
			ds.addColumn(column, PlatformDataType.STRING, 100);
		}
		for (String[] values : rows) {
			int row = ds.newRow();
			for (int i = 0; i < columns.length; i++) {
				ds.set(row, columns[i], values[i]);
			}
		}
		return ds;
	}

	private static DataSet out(PlatformXml response, String id) {
		return (DataSet) response.getDataset(id);
	}

	/**
	 * Writes a minimal sqlmap file with reload true, empty input and output column lists, and the
	 * given default dataset names. An empty name is written as an empty attribute.
	 */
	private static void sqlmap(String name, String type, String statement, String in, String out) throws Exception {
		Files.write(sHome.resolve("conf/sqlmap/" + name + ".xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query>\n"
				+ "\t<type>" + type + "</type>\n\t<description><![CDATA[]]></description>\n\t<reload>true</reload>\n"
				+ "\t<monitoring>true</monitoring>\n\t<result-count>1</result-count>\n\t<statement>\n<![CDATA[\n" + statement
				+ "\n]]>\n\t</statement>\n\t<input default-name=\"" + in + "\">\n\t</input>\n\t<output default-name=\"" + out
				+ "\">\n\t</output>\n</query>\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void getDBListNamesToolAndBizConnections() {
		PlatformXml response = call(new Object[0], "cmd", "getDBList");
		assertEquals("0", response.getParameter("ErrorCode"));
		DataSet tool = out(response, "ds_toolList");
		DataSet biz = out(response, "ds_bizList");
		assertEquals(1, tool.getRowCount());
		assertEquals("tool", tool.getString(0, "dbName"));
		assertEquals("Console#JdbcConnectionFactory", tool.getString(0, "dbConnName"));
		assertEquals(1, biz.getRowCount());
		assertEquals("biz", biz.getString(0, "dbName"));
	}

	@Test
	void executeToolRunsInsertThenSelect() throws Exception {
		sql("CREATE TABLE FM_ITEM (ID INT PRIMARY KEY, NM VARCHAR(50))");
		sql("INSERT INTO FM_ITEM VALUES (?, ?)", 1, "Alpha");
		sqlmap("fmItemInsert", "insert", "INSERT INTO FM_ITEM (ID, NM) VALUES (#ID#, #NM#)", "ds_in", "");
		sqlmap("fmItemSelect", "select", "SELECT ID, NM FROM FM_ITEM ORDER BY ID", "", "ds_out");
		// Each fsp_ds_cmd row is one step. First a TYPE U step runs the insert sqlmap with its
		// values from ds_in. Then a TYPE AS step runs the select into ds_items. Both steps have
		// USE_INPUT N.
		DataSet cmd = ds("fsp_ds_cmd", new String[] { "TYPE", "SQLMAP_ID", "IN_DS_NM", "OUT_DS_NM", "USE_INPUT" },
				new String[] { "U", "fmItemInsert", "ds_in", "", "N" },
				new String[] { "AS", "fmItemSelect", "", "ds_items", "N" });
		DataSet in = ds("ds_in", new String[] { "ID", "NM" }, new String[] { "2", "Beta" });

		PlatformXml response = call(new Object[] { cmd, in }, "cmd", "executeTool", "connSvcKey", "tool");
		assertEquals("0", response.getParameter("ErrorCode"), response.getParameter("ErrorMsg"));
		DataSet items = out(response, "ds_items");
		// Two rows show the select ran after the insert: Alpha from the setup, then Beta from
		// ds_in. ID "2" comes back as a string.
		assertEquals(2, items.getRowCount());
		assertEquals("Alpha", items.getString(0, "NM"));
		assertEquals("2", items.getString(1, "ID"));
		assertEquals("Beta", items.getString(1, "NM"));
		// The command dataset is sent back with both of its rows.
		assertEquals(2, out(response, "fsp_ds_cmd").getRowCount());
	}

	@Test
	void executeBizWithUnknownKeyAnswersError() {
		DataSet cmd = ds("fsp_ds_cmd", new String[] { "TYPE", "SQLMAP_ID", "IN_DS_NM", "OUT_DS_NM", "USE_INPUT" });
		// "tool" names the tool connection, but executeBiz does not accept it and answers -1 with
		// the key in the message. The command dataset here has columns but no rows.
		PlatformXml response = call(new Object[] { cmd }, "cmd", "executeBiz", "connSvcKey", "tool");
		assertEquals("-1", response.getParameter("ErrorCode"));
		assertEquals("ConnectionFactoryService is null for connection name[tool].", response.getParameter("ErrorMsg"));
	}

	@Test
	void selectSqlmapListFiltersByGroupAndName() {
		// "def" and "Login" are partial strings, and they still match group "default" and sqlmap
		// "adminLogin". FULL_NM joins group and name with a colon.
		PlatformXml response = call(new Object[0], "cmd", "selectSqlmapList", "groupName", "def", "sqlmapName", "Login");
		assertEquals("0", response.getParameter("ErrorCode"));
		DataSet list = out(response, "ds_sqlList");
		assertEquals(1, list.getRowCount());
		assertEquals("adminLogin", list.getString(0, "SQLMAP_NM"));
		assertEquals("default", list.getString(0, "GRP_NM"));
		assertEquals("default:adminLogin", list.getString(0, "FULL_NM"));
	}

	@Test
	void selectSqlmapGivesRecordAndColumnsOrError() {
		// adminLogin comes from the copied conf files. Its record, its input columns (PWD second)
		// and its output columns tagged with the dataset name come back as three datasets.
		PlatformXml response = call(new Object[0], "cmd", "selectSqlmap", "sqlmapName", "adminLogin");
		assertEquals("0", response.getParameter("ErrorCode"), response.getParameter("ErrorMsg"));
		DataSet info = out(response, "ds_sqlmapInfo");
		assertEquals("adminLogin", info.getString(0, "sqlName"));
		assertEquals("select", info.getString(0, "sqlType"));
		assertEquals("ds_userInfo", info.getString(0, "outDsName"));
		DataSet inCols = out(response, "ds_inColList");
		assertEquals(2, inCols.getRowCount());
		assertEquals("PWD", inCols.getString(1, "columnName"));
		DataSet outCols = out(response, "ds_outColList");
		assertEquals("ds_userInfo", outCols.getString(0, "dsName"));
		assertEquals("USER_NM", outCols.getString(1, "columnName"));

		// An unknown name fails with -1 and a message that gives the name in brackets.
		response = call(new Object[0], "cmd", "selectSqlmap", "sqlmapName", "nope");
		assertEquals("-1", response.getParameter("ErrorCode"));
		assertEquals("SQLMAP[nope] not found.", response.getParameter("ErrorMsg"));
	}
}
