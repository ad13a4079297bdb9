/*
 * Handles a login request: it reads UserID and Pwd from the business context, Base64-decodes the
 * password and calls the configured FSPAdminLogin service with type 3. Exactly one returned row
 * counts as success, and that dataset is added to the output as ds_userInfo; any other outcome
 * sets an error result. startService must run first to look up the service by its name.
 */
package com.sz.console.service.login;

import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.ui.AbstractAction;
import com.sz.ui.BusinessContext;
import com.sz.util.AppDataUtility;
import com.sz.util.Base64;
import com.tobesoft.xplatform.data.DataSet;

public class XPlatformFSPAdminLoginAction extends AbstractAction{


	protected ServiceName mFSPAdminLoginServiceName;
	protected FSPAdminLogin mFSPAdminLoginService;

	public void setFSPAdminLoginServiceName(ServiceName name){
		mFSPAdminLoginServiceName = name;
	}
	
	public ServiceName getFSPAdminLoginServiceName(){
		return mFSPAdminLoginServiceName;
	}
	
	public void login(BusinessContext context) throws Exception{
		String uid = context.getInputString("UserID");
		String pwd = context.getInputString("Pwd");
		
		if(AppDataUtility.isNull(uid)){
			context.makeErrorResult("Required value[UserID] is empty.");
			return;
		}
		if(AppDataUtility.isNull(pwd)){
			context.makeErrorResult("Required value[Pwd] is empty.");
			return;
		}
		// The decoded bytes become a string in the platform default charset, so non-ASCII
		// passwords depend on the server's setting.
		pwd = new String(Base64.decode(pwd));
		// Type 3 is not 1, so the file service builds the DataSet that this cast expects.
		DataSet ds = (DataSet)mFSPAdminLoginService.login(uid,pwd,3);
		if(ds != null && ds.getRowCount()==1){
			context.addOutput("ds_userInfo",ds);
			context.makeSuccessResult("ok");
		}else{
			context.makeErrorResult("It failed to logon.");
		}
	}
	
	public void startService() throws Exception {
		super.startService();

		if(mFSPAdminLoginServiceName != null && mFSPAdminLoginService == null){
			mFSPAdminLoginService = (FSPAdminLogin)ServiceManagerFactory.getServiceObject(mFSPAdminLoginServiceName);
		}
		if(mFSPAdminLoginService == null){
			throw new IllegalArgumentException("FSPAdminLoginServiceName or FSPAdminLoginService must be specified.");
		}
		
	}

	public void stopService() throws Exception {
		super.stopService();
	}
}
