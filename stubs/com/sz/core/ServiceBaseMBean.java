// Stand-in for the hosting framework's service management interface.
package com.sz.core;

public interface ServiceBaseMBean {
	void create() throws Exception;

	void start() throws Exception;

	void stop() throws Exception;

	void destroy() throws Exception;
}
