package com.sz.console.service.login;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceUtility;

public class FileFSPAdminLoginService extends ServiceBase implements FileFSPAdminLoginServiceMBean,FSPAdminLogin{
	
	protected String mAuthFilePath;
	
	public FileFSPAdminLoginService(){}

	public Object login(String userId, String pwd, int type) {
		return null;
	}
	
	public void setAuthFilePath(String path){
		mAuthFilePath = ServiceUtility.getSystemPath(path);
	}
	
	public String getAuthFilePath(){
		return mAuthFilePath;
	}
	
}
