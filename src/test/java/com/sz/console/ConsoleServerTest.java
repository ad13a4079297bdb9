/*
 * Starts the real console once for the whole class through ConsoleServer.main, using a test
 * definition and a free port. It then posts one dbList request per client flavour over real HTTP.
 * Each response must be status 200 with ErrorCode "0". The performance service must also have
 * counted exactly one call per action, which shows both requests went through the same deployed
 * container. Deployed services are unloaded after all tests.
 */
package com.sz.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sz.service.performance.PerformanceManager;
import com.sz.ui.PlatformXml;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.xplatform.data.DataSet;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: ConsoleServer.main deploys the definition and serves requests over HTTP on 127.0.0.1. */
class ConsoleServerTest {
	private static int sPort;

	@BeforeAll
	static void start() throws Exception {
		String path = ConsoleTestSupport.prepare();
		// Port 0 makes the OS pick a free port. The socket is closed before the server binds, so
		// main receives a port that was free a moment earlier.
		try (ServerSocket socket = new ServerSocket(0)) {
			sPort = socket.getLocalPort();
		}
		// main reads the port with Integer.getInteger("console.port", 8080), so the property must
		// be set before main is called.
		System.setProperty("console.port", String.valueOf(sPort));
		ConsoleServer.main(new String[] { path });
	}

	@AfterAll
	static void stop() throws Exception {
		ConsoleTestSupport.undeploy();
	}

	private static PlatformXml post(String flavour, String service, String cmd) throws Exception {
		PlatformXml in = new PlatformXml();
		in.addParameter("cmd", cmd);
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + sPort + "/" + flavour + "/Console/" + service))
						.POST(HttpRequest.BodyPublishers.ofByteArray(in.write("UTF-8"))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, response.statusCode());
		// The flag is true only for the xplatform flavour, and the casts in the test rely on it:
		// xplatform responses are read as DataSet and miplatform ones as Dataset.
		PlatformXml out = PlatformXml.read(response.body(), flavour.equals("xplatform"));
		// The server's ErrorMsg is the assertion message, so a failed call reports the server's
		// own reason.
		assertEquals("0", out.getParameter("ErrorCode"), out.getParameter("ErrorMsg"));
		return out;
	}

	@Test
	void servesBothFlavoursOverHttp() throws Exception {
		Dataset mi = (Dataset) post("miplatform", "SqlMapManagerAction", "dbList").getDataset("ds_dbList");
		assertEquals(1, mi.getRowCount());
		assertEquals("H2", mi.getColumnAsString(0, "jdbcFactoryName"));
		assertEquals("Console#JdbcConnectionFactory;PUBLIC", mi.getColumnAsString(0, "jdbcFactory"));

		DataSet x = (DataSet) post("xplatform", "XSqlMapManagerAction", "dbList").getDataset("ds_dbList");
		assertEquals(1, x.getRowCount());
		assertEquals("H2", x.getString(0, "jdbcFactoryName"));
		assertEquals("Console#JdbcConnectionFactory;PUBLIC", x.getString(0, "jdbcFactory"));

		// Each count is 1 because this class sends each dbList request once; another test here
		// calling dbList would raise them.
		PerformanceManager pm = (PerformanceManager) ConsoleTestSupport.service("PerformanceManager");
		assertEquals(1, pm.getPerformanceRecord("SqlMapManagerAction.dbList").getCallCount());
		assertEquals(1, pm.getPerformanceRecord("XSqlMapManagerAction.dbList").getCallCount());
	}
}
