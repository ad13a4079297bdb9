/*
 * Checks the console's SQL and sqlmap helpers directly, without HTTP. It covers statement text
 * generated from a table, key and column names, and table names read back out of SQL. It also
 * covers sqlmap parameters grouped into rows per dataset, and the XML written for a sqlmap record
 * in dynamic and fixed mode. The class extends ConsoleTestSupport, so the container is deployed
 * while these static helpers run.
 */
package com.sz.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.sqlmap.SqlMapRecordInfo;
import com.sz.service.sqlmap.SqlMapInOutParam;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class UtilityTest extends ConsoleTestSupport {
	private static final String[] KEYS = { "ID", "SEQ" };
	private static final String[] COLUMNS = { "ID", "SEQ", "NM" };

	private static String stmt(String type) {
		// Each whitespace run becomes one space and the ends are trimmed, so comparisons ignore
		// the line breaks and indentation getSql writes.
		return SqlXmlUtility.getSql(type, "EMP", KEYS, COLUMNS).replaceAll("\\s+", " ").trim();
	}

	@Test
	void getSqlWritesEachStatement() {
		assertEquals("SELECT ID AS ID , SEQ AS SEQ , NM AS NM FROM EMP WHERE ID = #ID# AND SEQ = #SEQ#", stmt("select"));
		assertEquals("INSERT INTO EMP ( ID , SEQ , NM ) VALUES ( #ID# , #SEQ# , #NM# )", stmt("insert"));
		// key columns leave SET, and the first written item has no comma even when keys come first
		assertEquals("UPDATE EMP SET NM = #NM# WHERE ID = #ID# AND SEQ = #SEQ#", stmt("update"));
		assertEquals("DELETE FROM EMP WHERE ID = #ID# AND SEQ = #SEQ#", stmt("delete"));
		// Upper-case "SELECT" is not recognised and gives an empty string, and so does an insert
		// with no columns.
		assertEquals("", stmt("SELECT"));
		assertEquals("", SqlXmlUtility.getSql("insert", "EMP", KEYS, new String[0]));
	}

	@Test
	void getTableNameFindsTableAfterKeyword() {
		for (String type : new String[] { "insert", "update", "delete" }) {
			assertEquals("EMP", DatasetCreatorUtility.getTableName(type, SqlXmlUtility.getSql(type, "EMP", KEYS, COLUMNS)), type);
		}
		// The name stops at an opening parenthesis and keeps a schema prefix with its dot. It is
		// found across a newline and tab. In the delete, the subquery's table T after a later FROM
		// is not picked.
		assertEquals("EMP", DatasetCreatorUtility.getTableName("insert", "INSERT INTO EMP(A, B) VALUES (1, 2)"));
		assertEquals("SCOTT.EMP", DatasetCreatorUtility.getTableName("update", "UPDATE SCOTT.EMP SET A = 1"));
		assertEquals("EMP", DatasetCreatorUtility.getTableName("delete", "DELETE FROM\n\tEMP WHERE A IN (SELECT A FROM T)"));
	}

	@Test
	void makeColumnDatasetGroupsByDatasetPrefix() {
		SqlMapInOutParam[] params = { new SqlMapInOutParam("ds_a.ID", "", "INTEGER", 10),
				new SqlMapInOutParam("NM:VARCHAR", "", "VARCHAR", 50), new SqlMapInOutParam("ds_b.X:VARCHAR", "", "VARCHAR", 5),
				new SqlMapInOutParam("ds_a.AGE", "", "INTEGER", 3), new SqlMapInOutParam("ds_in.CD", "", "VARCHAR", 2) };
		// Names have the form dataset.column with an optional :TYPE suffix. A name with no dataset
		// prefix, like NM:VARCHAR, falls into the default ds_in, and the suffix is dropped from
		// the column name, so it becomes NM.
		Dataset ds = DatasetCreatorUtility.makeColumnDataset(params, "ds_in");
		Map<String, String> groups = new LinkedHashMap<>();
		for (int i = 0; i < ds.getRowCount(); i++) {
			// Column names are joined per dataset in row order, so the expected map also checks
			// order within a group: ds_in gets NM and then CD.
			groups.merge(ds.getColumnAsString(i, "dsName"), ds.getColumnAsString(i, "columnName"), (a, b) -> a + "," + b);
		}
		assertEquals(5, ds.getRowCount());
		// Map equality ignores key order, so only the order inside each group is checked, not the
		// order of the groups.
		assertEquals(Map.of("ds_in", "NM,CD", "ds_a", "ID,AGE", "ds_b", "X"), groups);
		assertEquals(0, DatasetCreatorUtility.makeColumnDataset(new SqlMapInOutParam[0], "ds_in").getRowCount());
	}

	private static String contents(String dynamic, String statement) throws Exception {
		// Builds a one-row select record whose input list has a single column A with no size. It
		// loads the record together with that list, as a client request would supply them, and
		// parses the produced XML to prove it is well-formed.
		Dataset info = SqlMapRecordInfo.getDatasetTemplate();
		info.appendRow();
		info.setColumn(0, "sqlType", "select");
		info.setColumn(0, "statement", statement);
		info.setColumn(0, "dynamic", dynamic);
		info.setColumn(0, "reload", "1");
		info.setColumn(0, "inDsName", "ds_in");
		Dataset in = new Dataset("ds_inColList");
		in.addColumn("columnName", (short) 1, 100);
		in.addColumn("columnSize", (short) 1, 10);
		in.appendRow();
		in.setColumn(0, "columnName", "A");
		DatasetList list = new DatasetList();
		list.addDataset(info);
		list.addDataset(in);
		SqlMapRecordInfo record = new SqlMapRecordInfo();
		record.loadData(list);
		String xml = record.getSqlContents("UTF-8");
		// well-formed
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return xml;
	}

	@Test
	void makeSqlContentsEscapesDynamicAndWrapsStaticStatement() throws Exception {
		String dynamic = contents("1", "SELECT A FROM T WHERE A & 1 <> 0 AND B <= 2 AND C >= 3 AND D < 4"
				+ "<isNotEmpty property=\"E\"> AND E = #E#</isNotEmpty>");
		assertTrue(dynamic.contains("<query dynamic=\"true\">"), dynamic);
		// In dynamic mode, &, < and > in the SQL become entities, while the isNotEmpty element
		// passes through as markup.
		assertTrue(dynamic.contains("\t<statement>\nSELECT A FROM T WHERE A &amp; 1 &lt;&gt; 0 AND B &lt;= 2 AND C &gt;= 3 AND D &lt; 4"
				+ "<isNotEmpty property=\"E\"> AND E = #E#</isNotEmpty>\t</statement>"), dynamic);

		String statement = "SELECT A FROM T WHERE A & 1 <> 0 AND D < 4";
		String fixed = contents("0", statement);
		assertTrue(fixed.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query>\n\t<type>select</type>"), fixed);
		// A fixed statement is wrapped whole in CDATA and left unescaped. A reload value of "1" is
		// written as true, and monitoring, which is never set, as false.
		assertTrue(fixed.contains("\t<statement>\n<![CDATA[\n" + statement + "\n]]>\n\t</statement>"), fixed);
		assertTrue(fixed.contains("<reload>true</reload>") && fixed.contains("<monitoring>false</monitoring>"), fixed);
		// An empty columnSize comes out as size 255 with type VARCHAR and an empty description.
		assertTrue(fixed.contains("<input default-name=\"ds_in\">\n\t\t<col name=\"A\" size=\"255\" type=\"VARCHAR\" description=\"\" /> \n\t</input>"), fixed);
	}
}
