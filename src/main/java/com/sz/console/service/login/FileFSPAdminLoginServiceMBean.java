/*
 * Management interface for setting and reading the auth file path.
 */
package com.sz.console.service.login;

import com.sz.core.ServiceBaseMBean;

public interface FileFSPAdminLoginServiceMBean extends ServiceBaseMBean{

	public void setAuthFilePath(String path);
	
	public String getAuthFilePath();
}
