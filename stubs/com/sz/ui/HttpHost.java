// Stand-in for the hosting framework's UI gateway: serves the platform clients' POST requests and dispatches them to actions.
package com.sz.ui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.performance.PerformanceManager;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves POST /miplatform/<manager>/<service> and POST /xplatform/<manager>/<service>. */
public class HttpHost {
	private static final Pattern PATH = Pattern.compile("/?(miplatform|xplatform)/([^/]+)/([^/]+)");

	private final String mAddress;
	private final int mPort;
	private HttpServer mServer;

	public HttpHost(String address, int port) {
		mAddress = address;
		mPort = port;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(mAddress, mPort), 0);
		mServer.createContext("/", HttpHost::handle);
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The port listened on (the one chosen by the system when 0 was given), or the given port before start. */
	public int getPort() {
		return mServer == null ? mPort : mServer.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (!PATH.matcher(exchange.getRequestURI().getPath()).matches()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] response = dispatch(exchange.getRequestURI().getPath(), exchange.getRequestBody().readAllBytes());
				exchange.getResponseHeaders().set("Content-Type", "application/xml");
				exchange.sendResponseHeaders(200, response.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(response);
				}
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Does the whole work of one request: reads the body, runs the action deployed as manager/service of the path with a
	 * BusinessContext, times it into the deployed PerformanceManager as "service.cmd", and gives the response body.
	 */
	public static byte[] dispatch(String path, byte[] body) {
		Matcher matcher = PATH.matcher(path);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Unknown path: " + path);
		}
		boolean xplatform = matcher.group(1).equals("xplatform");
		String service = matcher.group(3);
		long start = System.currentTimeMillis();
		BusinessContext context = null;
		PlatformXml response = new PlatformXml();
		try {
			PlatformXml request = PlatformXml.read(body, xplatform);
			context = new BusinessContext(request.getParameters(), request.getDatasets(), makePlatformData(request, xplatform));
			Object action = ServiceManagerFactory.getServiceObject(new ServiceName(matcher.group(2), service));
			if (!(action instanceof Action)) {
				throw new IllegalArgumentException(matcher.group(2) + "#" + service + " is not an action.");
			}
			((Action) action).doAction(context);
			response.addParameter("ErrorCode", String.valueOf(context.getErrorCode()));
			response.addParameter("ErrorMsg", context.getErrorMsg());
			for (Object[] output : context.getOutputs()) {
				if (output[1] != null) { // a job without a result dataset (e.g. testSql of an update) adds null
					response.addDataset((String) output[0], output[1]);
				}
			}
		} catch (Exception e) {
			Throwable cause = e;
			while (cause instanceof InvocationTargetException && cause.getCause() != null) {
				cause = cause.getCause();
			}
			response = new PlatformXml();
			response.addParameter("ErrorCode", "-1");
			response.addParameter("ErrorMsg", cause.getMessage() != null ? cause.getMessage() : cause.toString());
		} finally {
			record(service + "." + (context == null ? null : context.getInputString("cmd")), System.currentTimeMillis() - start);
		}
		return response.write(context == null ? "UTF-8" : context.getCharset());
	}

	private static Object makePlatformData(PlatformXml request, boolean xplatform) {
		if (xplatform) {
			DataSetList dataSets = new DataSetList();
			for (Object dataSet : request.getDatasets().values()) {
				dataSets.add((DataSet) dataSet);
			}
			VariableList variables = new VariableList();
			for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
				variables.add(parameter.getKey(), parameter.getValue());
			}
			return new PlatformData(dataSets, variables);
		}
		DatasetList datasets = new DatasetList();
		for (Object dataset : request.getDatasets().values()) {
			datasets.addDataset((Dataset) dataset);
		}
		return new com.tobesoft.platform.data.PlatformData(datasets);
	}

	private static void record(String resourceId, long elapsed) {
		List<Object> services = ServiceManagerFactory.getServiceObjects();
		for (Object service : services) {
			if (service instanceof PerformanceManager) {
				((PerformanceManager) service).record(resourceId, elapsed);
				return;
			}
		}
	}
}
