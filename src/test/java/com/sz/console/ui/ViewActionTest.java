/*
 * Checks the performance view and server info actions in both the miplatform and xplatform
 * flavours. svc adds the X prefix for xplatform, and rows and cell read either a Dataset or a
 * DataSet, so one set of assertions covers both. perf asserts success. list keeps only the t.
 * resources, because requests to the action are recorded too. The performance test clears the
 * shared PerformanceManager first and last.
 */
package com.sz.console.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.sz.service.performance.PerformanceManager;
import com.sz.ui.PlatformXml;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.xplatform.data.DataSet;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** PerformanceViewAction and ServerInfoViewAction of both flavours (X prefix = xplatform). */
class ViewActionTest extends ConsoleTestSupport {

	private static String svc(String flavour, String name) {
		// For example svc("xplatform", "PerformanceViewAction") gives XPerformanceViewAction, and
		// miplatform gives the name unchanged.
		return (flavour.equals("xplatform") ? "X" : "") + name;
	}

	private static int rows(Object ds) {
		return ds instanceof Dataset ? ((Dataset) ds).getRowCount() : ((DataSet) ds).getRowCount();
	}

	private static String cell(Object ds, int row, String col) {
		return ds instanceof Dataset ? ((Dataset) ds).getColumnAsString(row, col) : ((DataSet) ds).getString(row, col);
	}

	private static PlatformXml perf(String flavour, String... params) {
		PlatformXml out = request(flavour, svc(flavour, "PerformanceViewAction"), params);
		assertEquals("0", out.getParameter("ErrorCode"), out.getParameter("ErrorMsg"));
		return out;
	}

	/** The resource ids starting with "t." in the listed order. */
	private static List<String> list(String flavour, String sortKey, String isDesc) {
		Object ds = perf(flavour, "cmd", "list", "sortKey", sortKey, "isDesc", isDesc).getDataset("ds_list");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(ds); i++) {
			// Other resource ids, such as the action's own requests, appear in the list too, so
			// only the ones recorded by this test are kept.
			if (cell(ds, i, "resName").startsWith("t.")) {
				names.add(cell(ds, i, "resName"));
			}
		}
		return names;
	}

	@ParameterizedTest
	@ValueSource(strings = { "miplatform", "xplatform" })
	void performanceListRecordAndClear(String flavour) {
		String name = svc(flavour, "PerformanceViewAction");
		perf(flavour, "cmd", "clear");
		// Right after clear, the only row is the clear request itself, recorded once under the
		// action name plus ".clear".
		Object ds = perf(flavour, "cmd", "list", "sortKey", "0", "isDesc", "asc").getDataset("ds_list");
		assertEquals(1, rows(ds));
		assertEquals(name + ".clear", cell(ds, 0, "resName"));
		assertEquals("1", cell(ds, 0, "count"));

		PerformanceManager pm = (PerformanceManager) service("PerformanceManager");
		// The timings are t.a 30 once, t.b 10 and 50 (average 30, count 2), and t.c 20 three
		// times.
		pm.record("t.a", 30);
		pm.record("t.b", 10);
		pm.record("t.b", 50);
		pm.record("t.c", 20);
		pm.record("t.c", 20);
		pm.record("t.c", 20);
		// Each sortKey picks a figure. Key 1 ascending sorts by best: b 10, c 20, a 30. Key 2 with
		// DESC in capitals sorts by worst: b 50, a 30, c 20. Key 4 descending sorts by count: c 3,
		// b 2, a 1. Key 0 with "no" sorts by name ascending.
		assertEquals(List.of("t.b", "t.c", "t.a"), list(flavour, "1", "asc"));
		assertEquals(List.of("t.b", "t.a", "t.c"), list(flavour, "2", "DESC"));
		assertEquals(List.of("t.c", "t.b", "t.a"), list(flavour, "4", "desc"));
		assertEquals(List.of("t.a", "t.b", "t.c"), list(flavour, "0", "no"));

		ds = perf(flavour, "cmd", "getRecord", "resName", "t.b").getDataset("ds_record");
		assertEquals(1, rows(ds));
		assertEquals("t.b", cell(ds, 0, "resName"));
		assertEquals("10", cell(ds, 0, "best"));
		assertEquals("50", cell(ds, 0, "worst"));
		assertEquals("30", cell(ds, 0, "avg"));
		assertEquals("2", cell(ds, 0, "count"));
		// Each time column is formatted yyyy-MM-dd HH:mm:ss.
		for (String date : new String[] { "bestDate", "worstDate", "lastTime", "firstTime" }) {
			assertTrue(cell(ds, 0, date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), date);
		}

		// An unknown resource answers -1 and sends no ds_record.
		PlatformXml out = request(flavour, name, "cmd", "getRecord", "resName", "t.none");
		assertEquals("-1", out.getParameter("ErrorCode"));
		assertEquals("PerformanceRecord Resource Id is not specified.", out.getParameter("ErrorMsg"));
		assertNull(out.getDataset("ds_record"));

		// A sortKey that is not a number fails the list request.
		assertEquals("-1", request(flavour, name, "cmd", "list", "sortKey", "best", "isDesc", "asc").getParameter("ErrorCode"));
		perf(flavour, "cmd", "clear");
		assertNull(pm.getPerformanceRecord("t.b"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "miplatform", "xplatform" })
	void serverInfoGivesThisJvm(String flavour) throws Exception {
		Object ds = request(flavour, svc(flavour, "ServerInfoViewAction"), "cmd", "view").getDataset("ds_system");
		assertEquals(1, rows(ds));
		assertEquals(System.getProperty("java.version"), cell(ds, 0, "JAVA_VERSION"));
		assertEquals(System.getProperty("java.vm.name"), cell(ds, 0, "JAVA_VM_NAME"));
		assertEquals(System.getProperty("os.name"), cell(ds, 0, "OS_NAME"));
		assertEquals(System.getProperty("os.arch"), cell(ds, 0, "OS_ARCH"));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), cell(ds, 0, "AVAILABLE_PROCESSORS"));
		assertEquals(String.valueOf(Runtime.getRuntime().maxMemory()), cell(ds, 0, "MAX_MEMORY"));
		assertEquals(InetAddress.getLocalHost().getHostName(), cell(ds, 0, "HOST_NAME"));
		// Memory use and thread count change from moment to moment, so they are only checked to be
		// positive.
		assertTrue(Long.parseLong(cell(ds, 0, "USED_MEMORY")) > 0);
		assertTrue(Integer.parseInt(cell(ds, 0, "ACTIVE_THREAD_COUNT")) > 0);
		// SEARCH_TIME is 14 digits starting with 20.
		assertTrue(cell(ds, 0, "SEARCH_TIME").matches("20\\d{12}"));
	}
}
