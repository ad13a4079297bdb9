/*
 * Builds a form with XPlatformFormCreate from a small FDL template and queries the resulting XML
 * with XPath. The calls follow one order: set the template, set the four lookup datasets,
 * makeDataSets, makeComp, the two code-search builders, then replaceScript. Only after that is
 * getWritableXml parsed. The search Div's layout, the grid's rebuilt format, binds, changed
 * attributes, code datasets and the filled script are all checked from that one document. A
 * separate test checks that a template declaring ISO-8859-1 keeps non-ASCII text intact.
 */
package com.sz.console.service.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XPlatformFormCreateTest extends ConsoleTestSupport {
	private static final String TEMPLATE = "<FDL version=\"1.1\"><Form id=\"frm\"><Layouts><Layout>"
			+ "<Div id=\"div_search\" position=\"absolute 0 0 600 60\"/>"
			+ "<Grid id=\"grd_list\" position=\"absolute 0 70 600 300\"><Formats>old</Formats></Grid>"
			+ "<Button id=\"btn_save\" text=\"x\"/></Layout></Layouts>"
			+ "<Script><![CDATA[function fn_valid() {\n/*@FSP_VALIDATION@*/}\n/*@FSP_FUNC@*/\nvar title = \"@TITLE@\";]]></Script>"
			+ "</Form></FDL>";

	private Document mDoc;
	private final XPath mXPath = XPathFactory.newInstance().newXPath();

	/**
	 * Builds a dataset named "ds" of 255-character string columns. A null entry in a row sets a
	 * null value.
	 */
	private static DataSet ds(String[] columns, String[]... rows) {
		DataSet ds = new DataSet("ds");
		for (String column : columns) {
			ds.addColumn(column, PlatformDataType.STRING, 255);
		}
		for (String[] values : rows) {
			int row = ds.newRow();
			for (int i = 0; i < columns.length; i++) {
				ds.set(row, columns[i], values[i]);
			}
		}
		return ds;
	}

	private String x(String path) throws Exception {
		return mXPath.evaluate(path, mDoc);
	}

	private double count(String path) throws Exception {
		return (Double) mXPath.evaluate("count(" + path + ")", mDoc, XPathConstants.NUMBER);
	}

	@Test
	void keepsDeclaredEncoding() throws Exception {
		XPlatformFormCreate form = new XPlatformFormCreate();
		// The declared ISO-8859-1 and the non-ASCII letters together check that getWritableXml
		// returns the text as characters, with no bytes reread in another encoding.
		form.setFormXml("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + TEMPLATE.replace("text=\"x\"", "text=\"Größe\""));
		assertTrue(form.getWritableXml().contains("text=\"Größe\""));
	}

	@Test
	void buildsFormFromTemplate() throws Exception {
		XPlatformFormCreate form = new XPlatformFormCreate();
		form.setFormXml(TEMPLATE);
		// USER_ID's type STRING and size 20 in ds_list come from this row.
		form.setUserItemDataSet(ds(new String[] { "USER_ITEM_ID", "DATA_TYPE", "DATA_LENGTH" },
				new String[] { "USER_ID", "STRING", "20" }));
		form.setStdCompDataSet(ds(new String[] { "STD_COMP_ID", "PREFIX", "ATTR_KEY", "ATTR_VAL" },
				new String[] { "Static", "st", null, null }, new String[] { "Edit", "ed", "imemode|tooltiptext", "alpha|@WORD_TEXT" },
				new String[] { "Combo", "cbo", null, null }));
		form.setGridDisplayTypeDataSet(ds(new String[] { "CODE", "ATTR1", "ATTR2" }, new String[] { "normal", "align", "left" }));
		form.setGridEditTypeDataSet(ds(new String[] { "CODE", "ATTR1", "ATTR2" }, new String[] { "combo", "combodisplay", "edit" }));

		// The LVL 2 row starts ds_list, and the LVL 3 rows after it become its columns. The LVL 1
		// row ends that run, so the later LVL 3 row ORPHAN is dropped, leaving two columns.
		form.makeDataSets(ds(new String[] { "LVL", "ID", "USER_ITEM_ID" }, new String[] { "2", "ds_list", null },
				new String[] { "3", "USER_ID", null }, new String[] { "3", "USER_NM", null }, new String[] { "1", "x", null },
				new String[] { "3", "ORPHAN", null }));

		// The Div (APPL_TYPE G, AREA_TYPE A) becomes the search area and the Grid (G, E) the list.
		// The button (C) gets its attributes from attrs. The last row addresses a Static inside
		// div_none, which the template does not contain.
		DataSet comps = ds(new String[] { "STD_COMP_ID", "COMP_ID", "APPL_TYPE", "AREA_TYPE" },
				new String[] { "Div", "div_search", "G", "A" }, new String[] { "Grid", "grd_list", "G", "E" },
				new String[] { "Button", "btn_save", "C", "" },
				new String[] { "Static", "Div@div_none/Static@st_x", "C", "" });
		// H_CHK 1 hides the HIDDEN search item, and R_CHK 1 adds ":yes" to a validation entry.
		// ATTR1 "COMM:D01" makes a common-code combo, and QUERY_COMP_ID qc_use makes an other-code
		// one.
		DataSet cols = ds(new String[] { "COMP_ID", "COL_ID", "DS_NM", "WORD_TEXT", "STD_COMP_ID", "DISP_WIDTH", "H_CHK",
				"R_CHK", "WORD_ID", "ATTR_KEY", "ATTR_VAL", "ATTR1", "QUERY_COMP_ID", "GRD_DISP_WIDTH", "GRD_DISP_TYPE",
				"GRD_EDIT_TYPE" },
				new String[] { "div_search", "USER_ID", "ds_search", "User ID", null, "150", "0", "1", "W001", null, null, null, null, null, null, null },
				new String[] { "div_search", "HIDDEN", "ds_search", null, null, null, "1", "0", null, null, null, null, null, null, null, null },
				new String[] { "div_search", "USE_YN", "ds_search", "Use", "Combo", null, "0", "0", null, "innerdataset", "Y=Yes#N=Not used", null, "qc_use", null, null, null },
				new String[] { "grd_list", "USER_ID", "ds_list", "User Id", null, null, "0", "1", "W001", null, null, null, null, "80", null, null },
				new String[] { "grd_list", "DEPT_CD", "ds_list", "Dept", null, null, "0", "0", null, null, null, "COMM:D01", null, null, "combo", "combo" });
		DataSet attrs = ds(new String[] { "COMP_ID", "KEY", "VAL" }, new String[] { "btn_save", "text", "Save" });
		form.makeComp(comps, cols, attrs);
		// Both builders read the same column rows. D01 adds a ds_commonCodes row and the dataset
		// ds_D01Cd, and qc_use adds a ds_otherCodes row and ds_qc_useCd.
		form.makeCommonCodesSearch(cols);
		form.makeOtherCodesSearch(cols);
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("TITLE", "Users");
		form.replaceScript("function fn_save() {}", props);

		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(form.getWritableXml().getBytes(StandardCharsets.UTF_8)));

		// data sets: user item type, default type, LVL 3 rows after another level dropped
		String list = "//Objects/Dataset[@id='ds_list']/ColumnInfo/Column";
		assertEquals(2, count(list));
		assertEquals("STRING 20", x(list + "[@id='USER_ID']/@type") + " " + x(list + "[@id='USER_ID']/@size"));
		assertEquals("255", x(list + "[@id='USER_NM']/@size"));

		// search area: label and edit in the Div's own layout, hidden row skipped, second item after the first
		String div = "//Div[@id='div_search']/Layouts/Layout/";
		// The four children are two labels and two inputs, with no control for HIDDEN. Ids join
		// the standard prefix, the camel-cased column and "_s", e.g. st + userId + _s.
		assertEquals(4, count(div + "*"));
		// The label spans 10 to 90, and the edit starts 10 later at 100, running to 250 from
		// DISP_WIDTH 150. The next label starts at 245, 5 back from 250, and spans to 325. Its
		// combo starts at 335 and, having no DISP_WIDTH, is 120 wide.
		assertEquals("absolute 10 15 90 35", x(div + "Static[@id='stuserId_s']/@position"));
		assertEquals("User ID", x(div + "Static[@id='stuserId_s']/@text"));
		assertEquals("sta_search", x(div + "Static[@id='stuserId_s']/@class"));
		assertEquals("absolute 100 15 250 35", x(div + "Edit[@id='eduserId_s']/@position"));
		assertEquals("User ID", x(div + "Edit[@id='eduserId_s']/@tooltiptext"));
		assertEquals("absolute 245 15 325 35", x(div + "Static[@id='stuseYn_s']/@position"));
		assertEquals("absolute 335 15 455 35", x(div + "Combo[@id='cbouseYn_s']/@position"));
		// "Y=Yes#N=Not used" is split at # into rows and at = into two columns, so the second row
		// holds N and Not used.
		assertEquals("N=Not used", x(div + "Combo/Dataset[@id='innerdataset']/Rows/Row[2]/Col[1]") + "=" + x(div + "Combo/Dataset/Rows/Row[2]/Col[2]"));
		assertEquals("div_search.eduserId_s", x("//Bind/BindItem[@id='item_eduserId_s']/@compid"));
		assertEquals("USER_ID", x("//Bind/BindItem[@id='item_eduserId_s']/@columnid"));

		// grid: rebuilt format, visible columns, combo from the common code group, edit type
		String grid = "//Grid[@id='grd_list']";
		assertEquals("ds_list", x(grid + "/@binddataset"));
		assertEquals(1, count(grid + "/Formats"));
		// USER_ID takes GRD_DISP_WIDTH 80, and DEPT_CD, which has none, gets 100. Only one Formats
		// element is left after the rebuild.
		assertEquals("80 100", x(grid + "//Columns/Column[1]/@size") + " " + x(grid + "//Columns/Column[2]/@size"));
		assertEquals("User Id", x(grid + "//Band[@id='head']/Cell[@col='0']/@text"));
		String cell = grid + "//Band[@id='body']/Cell[@col='1']";
		assertEquals("bind:DEPT_CD", x(cell + "/@text"));
		// ds_D01Cd comes from ATTR1 COMM:D01, edittype from GRD_EDIT_TYPE combo, and combodisplay
		// edit from the combo row of the edit-type dataset.
		assertEquals("ds_D01Cd combo edit", x(cell + "/@combodataset") + " " + x(cell + "/@edittype") + " " + x(cell + "/@combodisplay"));
		// Column 0 has no GRD_DISP_TYPE, yet it gets align left from the normal row of the
		// display-type dataset.
		assertEquals("left", x(grid + "//Band[@id='body']/Cell[@col='0']/@align"));

		// changed attribute, code data sets
		assertEquals("Save", x("//Button[@id='btn_save']/@text"));
		assertEquals("D01 ds_D01Cd", x("//Dataset[@id='ds_commonCodes']/Rows/Row/Col[@id='CD_GRP_ID']") + " "
				+ x("//Dataset[@id='ds_commonCodes']/Rows/Row/Col[@id='DATASET_NAME']"));
		assertEquals("qc_use", x("//Dataset[@id='ds_otherCodes']/Rows/Row/Col[@id='QUERY_COMP_ID']"));
		assertEquals(1, count("//Objects/Dataset[@id='ds_D01Cd']"));
		assertEquals(1, count("//Objects/Dataset[@id='ds_qc_useCd']"));

		// script: function, validation lines of search items and grid, properties
		String script = x("//Form/Script");
		assertTrue(script.contains("function fn_valid() {\n    $('eduserId_s').validExp = \"stuserId_s:yes\";\n"
				+ "    $('grd_list').validExp = \"USER_ID:W001:yes,DEPT_CD:DEPT_CD\";\n}\nfunction fn_save() {}\nvar title = \"Users\";"), script);
	}
}
