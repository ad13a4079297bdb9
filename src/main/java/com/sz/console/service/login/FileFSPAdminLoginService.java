/*
 * Authenticates against a properties file that maps each user id to its password, and reloads the
 * file on every login call. A match returns a one-row ds_userInfo dataset holding the user id: the
 * older Dataset type when type is 1, and DataSet for any other type. A read failure, a null
 * argument or a mismatch returns null.
 */
package com.sz.console.service.login;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceUtility;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FileFSPAdminLoginService extends ServiceBase implements FileFSPAdminLoginServiceMBean,FSPAdminLogin{
	
	protected String mAuthFilePath;
	
	public FileFSPAdminLoginService(){}

	public Object login(String userId, String pwd, int type) {
		Properties users = new Properties();
		// A null path throws NullPointerException, and an unreadable path throws an I/O exception;
		// both land in the catch, so bad configuration shows up as a failed login.
		try(InputStream in = new FileInputStream(mAuthFilePath)){
			users.load(in);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		if(userId == null || pwd == null || !pwd.equals(users.getProperty(userId))){
			return null;
		}
		if(type == 1){
			Dataset ds = new Dataset("ds_userInfo");
			ds.addColumn("USER_ID", (short)1, 255);
			ds.setColumn(ds.appendRow(), "USER_ID", userId);
			return ds;
		}
		DataSet ds = new DataSet("ds_userInfo");
		ds.addColumn("USER_ID", PlatformDataType.STRING, 255);
		ds.set(ds.newRow(), "USER_ID", userId);
		return ds;
	}
	
	public void setAuthFilePath(String path){
		mAuthFilePath = ServiceUtility.getSystemPath(path);
	}
	
	public String getAuthFilePath(){
		return mAuthFilePath;
	}
	
}
