/*
 * Serves client tool requests: doAction sets the charset, optionally rejects callers who are not
 * logged in, then reflectively calls the public method named by the "cmd" input. login checks the
 * configured user and password against row 0 of ds_login and returns the action properties as
 * ds_action. dbList reads the three configured arrays at the same index, so they must stay
 * aligned.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.console.xplatform.DatasetCreatorUtility;
import com.sz.core.ServiceBase;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;

/**
 * 로그인, 서비스 목록 요청에 대한 정보를 반환한다.
 * 
 *
 */
public class MultiSqlMapManagerAction extends ServiceBase implements Action{
	
	protected String mChartset = "euc-kr";
	/**
	 * Each entry is either "displayName=serviceName" or a bare name; dbList splits it at the first
	 * '='.
	 */
	protected String[] mJdbcConnectionServiceName;
	/**
	 * Read by dbList at the same index as the JDBC service names, so it needs at least as many
	 * entries.
	 */
	protected String[] mSqlManagerActionName;
	protected String mSqlmapUser;
	protected String mSqlmapPwd;
	//현재 접속된 DB의 접근시 로그인을 필요로 하는지 여부.
	protected boolean[] mDatabaseLogin;
	protected Properties mUseActionProperties;
	
	/**
	 * 맵퍼 프로그램의 접속자의 ID를 설정한다.
	 * 
	 * @param sqlmapUser 접속자 ID.
	 */
	public void setSqlmapUser(String sqlmapUser){
		mSqlmapUser = sqlmapUser;
	}
	
	/**
	 * 맵퍼 프로그램의 접속자의 ID를 반환한다.
	 * 
	 * @return 접속자 ID.
	 */
	public String getSqlmapUser(){
		return mSqlmapUser;
	}
	
	/**
	 * 맵퍼 프로그램의 접속자의 PWD를 설정한다.
	 * 
	 * @param pwd 접속자 Password.
	 */
	public void setSqlmapPwd(String pwd){
		mSqlmapPwd = pwd;
	}
	
	/**
	 * 맵퍼 프로그램의 접속자의 PWD를 반환한다.
	 * 
	 * @return 접속자 Password.
	 */
	public String getSqlmapPwd(){
		return mSqlmapPwd;
	}
	
	public String[] getSqlManagerActionNames() {
		return mSqlManagerActionName;
	}

	public void setSqlManagerActionNames(String[] sqlManagerActionService) {
		this.mSqlManagerActionName = sqlManagerActionService;
	}

	public String[] getJdbcConnectionServiceNames() {
		return mJdbcConnectionServiceName;
	}

	public void setJdbcConnectionServiceNames(String[] jdbcConnectionService) {
		this.mJdbcConnectionServiceName = jdbcConnectionService;
	}
	
	public void setDatabaseLogin(boolean[] isDatabaseLogin){
		mDatabaseLogin = isDatabaseLogin;
	}
	
	public boolean[] getDatabaseLogin(){
		return mDatabaseLogin;
	}
	
	public void setUseActionProperties(Properties useActionProperties) {
		mUseActionProperties = useActionProperties;
	}

	public Properties getUseActionProperties() {
		return mUseActionProperties;
	}

	public void doAction(BusinessContext context) throws Exception {
		context.setCharset(mChartset);
		String command = context.getInputString("cmd");
		// A missing or empty command is rejected, and so is "doAction", which would otherwise
		// match this dispatcher itself and re-enter it.
		if(command == null || command.equals("") || command.equals("doAction"))  context.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
		else{
			//Login 체크(g_needLogin 값이 Y 이면서 g_login이 Y가 아니면 오류를 반환한다.)
			String needLogin = context.getInputString("g_needLogin");
			String isLogin = context.getInputString("g_login");
			// The check only applies when g_needLogin is exactly "Y". In that case anything other
			// than a g_login of "Y", including a missing value, ends the request with code -200
			// before dispatch.
			if(needLogin != null && needLogin.equals("Y")){
				if(isLogin == null || !isLogin.equals("Y")){
					context.makeErrorResult(-200, "need login.");
					return;
				}
			}
			// getDeclaredMethod sees only methods declared directly on the runtime class, so an
			// unknown or inherited-only name throws NoSuchMethodException. An exception thrown by
			// the command arrives wrapped in InvocationTargetException.
			Method method = getClass().getDeclaredMethod(command, new Class[]{BusinessContext.class});
			method.invoke(this, context);
		}
	}
	
	public void sqlGroupList(BusinessContext context) throws Exception{
		String groupName = context.getInputString("groupName");
		context.addOutput("ds_groupList",DatasetCreatorUtility.makeSqlGroupList(groupName));
	}
	
	public void login(BusinessContext context) throws Exception{
		// Credentials are only checked when a non-empty user is configured; otherwise any request
		// succeeds. With a user set but no password configured, every password is rejected.
		if(mSqlmapUser != null && !mSqlmapUser.equals("")){
			DataSet ds_login = (DataSet)context.getInputObject("ds_login");
			if(!mSqlmapUser.equals(ds_login.getString(0, "USER_ID"))){
				context.makeErrorResult("사용자 아이디가 올바르지 않습니다.");
				return;
			}
			if(mSqlmapPwd == null || !mSqlmapPwd.equals(ds_login.getString(0, "PWD"))){
				context.makeErrorResult("비밀번호가 올바르지 않습니다.");
				return;
			}
		}
		
		DataSet ds_action = new DataSet("ds_action");
		ds_action.addColumn("action_id", PlatformDataType.STRING, 10);
		ds_action.addColumn("use_prop", PlatformDataType.STRING, 10);
		// One row is added per property key, in the key set's iteration order. With no properties
		// configured, ds_action is still returned with its columns and no rows.
		if(mUseActionProperties != null && mUseActionProperties.size() > 0){
			Iterator it = mUseActionProperties.keySet().iterator();
			int row = 0;
			String key = null;
			while(it.hasNext()){
				row = ds_action.newRow();
				key = (String) it.next();
				ds_action.set(row , "action_id", key);
				ds_action.set(row , "use_prop", mUseActionProperties.getProperty(key));
			}
		}
		context.addOutput("ds_action", ds_action);
		context.makeSuccessResult("OK");
	}
	
	public void dbList(BusinessContext context) throws Exception{
		DataSet ds_dbList = new DataSet("ds_dbList");
		ds_dbList.addColumn("jdbcFactoryName", PlatformDataType.STRING, 100);
		ds_dbList.addColumn("jdbcFactory", PlatformDataType.STRING, 100);
		ds_dbList.addColumn("actionName", PlatformDataType.STRING, 100);
		ds_dbList.addColumn("needLogin", PlatformDataType.STRING, 100);
		
		// Rows are appended to an empty dataset, so the new row's index equals i. For example
		// "Main DB=jdbc/main" gives jdbcFactoryName "Main DB" and jdbcFactory "jdbc/main", while
		// "jdbc/main" alone fills both columns.
		for(int i=0; i<this.mJdbcConnectionServiceName.length; i++){
			ds_dbList.newRow();
			int po = 0;
			if(mJdbcConnectionServiceName[i] != null && (po = mJdbcConnectionServiceName[i].indexOf("=")) != -1){
				ds_dbList.set(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0, po));
				ds_dbList.set(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(po+1));
			}else{
				ds_dbList.set(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
				ds_dbList.set(i, "jdbcFactory", mJdbcConnectionServiceName[i]);
			}
			ds_dbList.set(i, "actionName", mSqlManagerActionName[i]);
			// With no login flags configured, every database reports "false"; otherwise the flag
			// at i is written as "true" or "false".
			ds_dbList.set(i, "needLogin", mDatabaseLogin == null ? "false" : String.valueOf(mDatabaseLogin[i]));
		}
		context.addOutput(ds_dbList);
	}
	
}
