// Stand-in for the hosting framework's service base class: lifecycle, message table and logger.
package com.sz.core;

import java.text.MessageFormat;
import java.util.Map;

public class ServiceBase implements ServiceBaseMBean {
	private static final Map<String, String> MESSAGES = Map.of("COMSVC0001", "{0} is not specified.");

	/** Formats the framework's embedded messages. */
	public static class MessageRecordFactory {
		public String findEmbedMessage(String code, String arg) {
			String pattern = MESSAGES.get(code);
			return pattern == null ? code + " " + arg : MessageFormat.format(pattern, arg);
		}
	}

	/** Writes one line a message to standard error. */
	public static class Logger {
		public void write(String code, String arg) {
			System.err.println(code + " " + arg);
		}
	}

	private final MessageRecordFactory mMessageRecordFactory = new MessageRecordFactory();
	private final Logger mLogger = new Logger();

	public MessageRecordFactory getMessageRecordFactory() {
		return mMessageRecordFactory;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public void create() throws Exception {
		createService();
	}

	public void start() throws Exception {
		startService();
	}

	public void stop() throws Exception {
		stopService();
	}

	public void destroy() throws Exception {
		destroyService();
	}

	public void createService() throws Exception {
	}

	public void startService() throws Exception {
	}

	public void stopService() throws Exception {
	}

	public void destroyService() throws Exception {
	}
}
