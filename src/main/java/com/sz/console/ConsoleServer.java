package com.sz.console;

import com.sz.core.ServiceManagerFactory;
import com.sz.ui.HttpHost;

/**
 * Starts the console: deploys the service definition (first argument, default conf/console-service.xml)
 * and serves the client's requests on 127.0.0.1 at the port of the system property console.port (default 8080).
 */
public class ConsoleServer {
	public static void main(String[] args) throws Exception {
		ServiceManagerFactory.loadManager(args.length > 0 ? args[0] : "conf/console-service.xml");
		HttpHost host = new HttpHost("127.0.0.1", Integer.getInteger("console.port", 8080));
		host.start();
		System.out.println("Console started on 127.0.0.1:" + host.getPort());
	}
}
