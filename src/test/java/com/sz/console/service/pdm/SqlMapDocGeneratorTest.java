/*
 * Saves four sqlmap groups and four records through SqlMapManagerAction, then asks
 * SqlMapDocGeneratorAction for documentation and opens the zip it returns. Each group with records
 * becomes one .xls file, and each record one sheet. The tests check cell positions, how the output
 * block shifts when there are more input rows, which groups give no file, and that the server's
 * temporary copy is removed. Both tests see the same saved groups and records, plus the default
 * group from the copied conf files.
 */
package com.sz.console.service.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.sz.console.sqlmap.SqlMapGroupInfo;
import com.sz.console.sqlmap.SqlMapRecordInfo;
import com.tobesoft.platform.data.Dataset;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SqlMapDocGeneratorAction cmd=generator: one .xls per group in the returned zip, one sheet per record. */
class SqlMapDocGeneratorTest extends ConsoleTestSupport {
	/**
	 * The test shows this name cannot be a sheet name, so the sheet is named by index instead.
	 */
	private static final String ODD = "admins[all]";

	@BeforeAll
	static void sqlmaps() throws Exception {
		// The slash in "docA/sub" turns into an underscore in its file name, docA_sub.xls.
		// docEmpty gets no records.
		for (String group : new String[] { "docA", "docB", "docA/sub", "docEmpty" }) {
			Dataset ds = SqlMapGroupInfo.getDatasetTemplate();
			ds.setId("ds_sqlInfo");
			ds.setColumn(ds.appendRow(), "groupName", group);
			ds.setColumn(0, "level", "100");
			// subCmd CG saves a group, and CR saves a record together with its column lists.
			save("CG", ds);
		}
		// selUser has three input columns and two output columns. delUser has one input column and
		// no output list. The other two records have no column lists.
		save("CR", record("docA", "selUser", "select", "SELECT USER_NM FROM FSP_ADMIN WHERE USER_ID = #USER_ID# AND PWD = #PWD#"),
				cols("ds_inColList", "USER_ID", "PWD", "USER_NM"), cols("ds_outColList", "USER_NM", "USER_ID"));
		save("CR", record("docA", "delUser", "delete", "DELETE FROM FSP_ADMIN WHERE USER_ID = #USER_ID#"),
				cols("ds_inColList", "USER_ID"));
		save("CR", record("docB", ODD, "select", "SELECT * FROM FSP_ADMIN"));
		save("CR", record("docA/sub", "cnt", "select", "SELECT COUNT(*) FROM FSP_ADMIN"));
	}

	private static void save(String subCmd, Dataset... datasets) {
		assertEquals("0", request("miplatform", "SqlMapManagerAction", datasets, "cmd", "saveSql", "subCmd", subCmd)
				.getParameter("ErrorCode"));
	}

	private static Dataset record(String group, String name, String type, String sql) {
		Dataset ds = SqlMapRecordInfo.getDatasetTemplate();
		int row = ds.appendRow();
		// resultCount "2" is read back from row 6, column 5 of the record's sheet.
		String[][] values = { { "groupName", group }, { "sqlName", name }, { "sqlType", type }, { "statement", sql },
				{ "description", name + " doc" }, { "resultCount", "2" }, { "inDsName", "ds_in" }, { "outDsName", "ds_out" } };
		for (String[] v : values) {
			ds.setColumn(row, v[0], v[1]);
		}
		return ds;
	}

	private static Dataset cols(String id, String... names) {
		Dataset ds = new Dataset(id);
		for (String c : new String[] { "columnName", "columnSize", "columnTypeName", "columnDesc" }) {
			ds.addColumn(c, (short) 1, 100);
		}
		for (String name : names) {
			int row = ds.appendRow();
			ds.setColumn(row, "columnName", name);
			// Size is 10 plus the row index, and only the first row is VARCHAR. So for selUser's
			// inputs USER_ID is 10 VARCHAR, PWD 11 CHAR and USER_NM 12 CHAR.
			ds.setColumn(row, "columnSize", String.valueOf(10 + row));
			ds.setColumn(row, "columnTypeName", row == 0 ? "VARCHAR" : "CHAR");
			ds.setColumn(row, "columnDesc", name + " desc");
		}
		return ds;
	}

	/** Generates (deleting the server's copy) and gives the zip's .xls entries by name. */
	private static Map<String, HSSFWorkbook> generate(Dataset[] datasets, String... params) throws Exception {
		// cmd generator and delYn Y always come first, and the caller's pairs follow.
		String[] all = Stream.concat(Stream.of("cmd", "generator", "delYn", "Y"), Stream.of(params)).toArray(String[]::new);
		Dataset file = (Dataset) request("miplatform", "SqlMapDocGeneratorAction", datasets, all).getDataset("ds_file");
		assertEquals(1, file.getRowCount());
		assertTrue(file.getColumnAsString(0, "F_NM").matches("sqlmap_\\d{4}-\\d\\d-\\d\\d\\.zip"));
		// With delYn Y the server removes its zip after placing the bytes in F_CONT, so no regular
		// file may remain under temp.
		try (Stream<Path> left = Files.walk(sHome.resolve("temp"))) {
			assertEquals(0, left.filter(Files::isRegularFile).count());
		}
		Map<String, HSSFWorkbook> books = new TreeMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) file.getColumnAsObject(0, "F_CONT")))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				// readAllBytes reads only the current entry, because ZipInputStream ends each
				// entry's stream at its boundary.
				books.put(e.getName(), new HSSFWorkbook(new ByteArrayInputStream(zip.readAllBytes())));
			}
		}
		return books;
	}

	private static String text(HSSFSheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		// Returns null for a missing row or cell, so a misplaced value fails the comparison
		// instead of throwing.
		return r == null || r.getCell(col) == null ? null : r.getCell(col).getStringCellValue();
	}

	@Test
	void allGroups() throws Exception {
		Map<String, HSSFWorkbook> books = generate(new Dataset[0], "allGrp", "Y");
		// The TreeMap sorts the names. default.xls comes from the group in the copied conf files,
		// and docEmpty has no file.
		assertEquals("[default.xls, docA.xls, docA_sub.xls, docB.xls]", books.keySet().toString());
		assertEquals("adminLogin", books.get("default.xls").getSheetAt(0).getSheetName());
		assertEquals("cnt", books.get("docA_sub.xls").getSheetAt(0).getSheetName());

		HSSFWorkbook docA = books.get("docA.xls");
		assertEquals(2, docA.getNumberOfSheets());
		HSSFSheet del = docA.getSheet("delUser");
		assertEquals("SqlMap document", text(del, 1, 1));
		assertEquals("docA", text(del, 3, 2));
		assertEquals("delUser", text(del, 4, 2));
		assertEquals("delete", text(del, 5, 2));
		assertEquals("N", text(del, 6, 2));
		assertEquals("2", text(del, 6, 5));
		assertEquals("delUser doc", text(del, 7, 2));
		assertEquals("DELETE FROM FSP_ADMIN WHERE USER_ID = #USER_ID#", text(del, 9, 1).trim());
		assertEquals("ds_in", text(del, 11, 2));
		// Input row 13 holds number, name, description, type and size. With a single input, the
		// output block begins at row 15.
		assertEquals("1|USER_ID|USER_ID desc|VARCHAR|10",
				String.join("|", text(del, 13, 1), text(del, 13, 2), text(del, 13, 4), text(del, 13, 6), text(del, 13, 7)));
		assertEquals("Output name", text(del, 15, 1));
		assertEquals("ds_out", text(del, 15, 2));

		// three inputs: rows 14..15 are inserted and the output block moves down by two
		HSSFSheet sel = docA.getSheet("selUser");
		assertEquals("SELECT USER_NM FROM FSP_ADMIN WHERE USER_ID = #USER_ID# AND PWD = #PWD#", text(sel, 9, 1).trim());
		// selUser's inputs fill rows 13 to 15. Row 15 has number 3 and USER_NM, row 14 has PWD and
		// CHAR, and size 12 is on row 15.
		assertEquals("3|PWD|USER_NM|CHAR|12", String.join("|", text(sel, 15, 1), text(sel, 14, 2), text(sel, 15, 2),
				text(sel, 14, 6), text(sel, 15, 7)));
		assertEquals("Output name", text(sel, 17, 1));
		assertEquals("ds_out", text(sel, 17, 2));
		assertEquals("Column name", text(sel, 18, 2));
		assertEquals("1|USER_NM|USER_NM desc|VARCHAR|10",
				String.join("|", text(sel, 19, 1), text(sel, 19, 2), text(sel, 19, 4), text(sel, 19, 6), text(sel, 19, 7)));
		// Output rows number from 1 again, and USER_ID, the second output column, has size 11.
		assertEquals("2|USER_ID|11", String.join("|", text(sel, 20, 1), text(sel, 20, 2), text(sel, 20, 7)));
	}

	@Test
	void namedGroups() throws Exception {
		Dataset names = new Dataset("ds_grpNm");
		names.addColumn("GRP_NM", (short) 1, 100);
		// docEmpty has no records and noSuchGroup does not exist, so neither produces a file.
		for (String group : new String[] { "docB", "docEmpty", "noSuchGroup" }) {
			names.setColumn(names.appendRow(), "GRP_NM", group);
		}
		Map<String, HSSFWorkbook> books = generate(new Dataset[] { names });
		assertEquals("[docB.xls]", books.keySet().toString());
		// a record name POI refuses as a sheet name falls back to sqlmap_<index>
		HSSFSheet sheet = books.get("docB.xls").getSheetAt(0);
		assertEquals("sqlmap_0", sheet.getSheetName());
		// Row 4, column 2 still shows the record's real name.
		assertEquals(ODD, text(sheet, 4, 2));
	}
}
