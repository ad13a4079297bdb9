package com.sz.console;

import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.ui.HttpHost;
import com.sz.ui.PlatformXml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Deploys a test copy of conf/console-service.xml (in-memory H2, the conf files copied to a temporary sz.home)
 * through the service container, and sends requests through the HTTP host's dispatch, as the program does.
 */
public abstract class ConsoleTestSupport {
	private static int sDeployCount;
	protected static Path sHome;

	@BeforeAll
	protected static void deploy() throws Exception {
		ServiceManagerFactory.loadManager(prepare());
	}

	/** Copies conf/ to a new sz.home and writes the test definition there; gives its path. */
	protected static String prepare() throws Exception {
		sHome = Files.createTempDirectory("console-test");
		Path conf = Paths.get("conf");
		try (Stream<Path> files = Files.walk(conf)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = sHome.resolve(p.toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		String schema = sHome.resolve("conf/schema.sql").toString().replace('\\', '/');
		String definition = new String(Files.readAllBytes(conf.resolve("console-service.xml")), StandardCharsets.UTF_8)
				.replaceAll("jdbc:h2:[^<]*", "jdbc:h2:mem:console" + (++sDeployCount) + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '" + schema + "'");
		Path definitionFile = sHome.resolve("conf/test-service.xml");
		Files.write(definitionFile, definition.getBytes(StandardCharsets.UTF_8));
		System.setProperty("sz.home", sHome.toString());
		return definitionFile.toString();
	}

	@AfterAll
	protected static void undeploy() throws Exception {
		ServiceManagerFactory.unloadAll();
		System.clearProperty("sz.home");
		try (Stream<Path> files = Files.walk(sHome)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** A request of the given flavour ("miplatform" or "xplatform") to Console/service: parameters as id, value pairs. */
	protected static PlatformXml request(String flavour, String service, String... params) {
		return request(flavour, service, new Object[0], params);
	}

	/** A request with datasets (Dataset or DataSet objects, sent under their own ids). */
	protected static PlatformXml request(String flavour, String service, Object[] datasets, String... params) {
		PlatformXml in = new PlatformXml();
		for (int i = 0; i < params.length; i += 2) {
			in.addParameter(params[i], params[i + 1]);
		}
		for (Object ds : datasets) {
			in.addDataset(null, ds);
		}
		byte[] out = HttpHost.dispatch("/" + flavour + "/Console/" + service, in.write("UTF-8"));
		return PlatformXml.read(out, flavour.equals("xplatform"));
	}

	/** Runs SQL with parameters on the deployed test database and commits. */
	protected static void sql(String statement, Object... values) throws Exception {
		JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getServiceObject(new ServiceName("Console", "JdbcConnectionFactory"));
		try (Connection con = factory.makeConnection(null); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
			con.commit();
		}
	}

	/**
	 * The SQL Server catalogue tables as SQL Server has them, made for the run: table DEPT (id 7) with the columns NO int(4)
	 * and NM varchar(30), procedure P_CLOSE (id 8), and TYPE_NAME naming the two type codes used.
	 */
	protected static void sqlServerCatalogue() throws Exception {
		sql("CREATE TABLE SYSOBJECTS(ID INT, NAME VARCHAR(30), TYPE CHAR(1))");
		sql("CREATE TABLE SYSCOLUMNS(ID INT, NAME VARCHAR(30), XTYPE INT, LENGTH INT)");
		sql("INSERT INTO SYSOBJECTS VALUES (7, 'DEPT', 'U'), (8, 'P_CLOSE', 'P')");
		sql("INSERT INTO SYSCOLUMNS VALUES (7, 'NO', 56, 4), (7, 'NM', 167, 30)");
		sql("CREATE ALIAS TYPE_NAME AS 'String typeName(int xtype) { return xtype == 56 ? \"int\" : \"varchar\"; }'");
	}

	protected static Object service(String name) {
		return ServiceManagerFactory.getServiceObject(new ServiceName("Console", name));
	}
}
