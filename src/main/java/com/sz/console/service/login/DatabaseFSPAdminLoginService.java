/*
 * Authenticates an admin login by running a configured SQL map query against a database connection
 * and returning the query's result object. startService must run first: it looks up the
 * ResourceFactory by its service name when no factory was set directly, and it rejects a missing
 * factory or map name. login takes a resource, builds an executor and a request, and binds USER_ID
 * and PWD. It commits or rolls back and closes the resource only when the resource does not
 * support transactions.
 */
package com.sz.console.service.login;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.ResourceFactory;
import com.sz.service.resource.TransactionResource;
import com.sz.service.sqlmap.SqlExecutor;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlRequest;

import java.sql.Connection;

public class DatabaseFSPAdminLoginService extends ServiceBase implements DatabaseFSPAdminLoginServiceMBean,FSPAdminLogin{

	/**
	 * When this is set directly, it wins over the service name, because startService looks the
	 * name up only while this is null.
	 */
	protected ResourceFactory mDBConnectionFactory;
	protected ServiceName mDBConnectionFactoryServiceName;
	protected String mSqlMapName;
	
	public DatabaseFSPAdminLoginService(){}
	
	public ServiceName getResourceFactoryServiceName(){
		return mDBConnectionFactoryServiceName;
	}
	
	public void setResourceFactoryServiceName(ServiceName name){
		mDBConnectionFactoryServiceName = name;
	}
	
	public void setResourceFactoryService(ResourceFactory ds){
		mDBConnectionFactory = ds;
	}
	
	public ResourceFactory getResourceFactoryService(){
		return mDBConnectionFactory;
	}
	
	
	public void setLoginSqlMapName(String name){
		mSqlMapName = name;
	}
	
	public String getLoginSqlMapName(){
		return mSqlMapName;
	}
	
	/**
	 * 登陆
	 * @return null表示登陆失败，否则为当前登陆对象
	 */
	public Object login(String userId,String pwd,int type){
		// These checks repeat the startService checks, so a call made before start fails with a
		// clear message instead of a NullPointerException.
		if(mSqlMapName == null || mSqlMapName.equals("")){
			throw new IllegalArgumentException("Login sqlmap name is null.");
		}
		
		if(mDBConnectionFactory == null){
			throw new IllegalArgumentException("Database connection service is null.");
		}
		
		TransactionResource conn = null;
		Object result = null;
		try{
			conn = (TransactionResource)mDBConnectionFactory.makeResource("");
			SqlExecutor executor = SqlMapFactoryHelper.makeSqlExecutor((Connection)conn.getResource(),type);
			
			SqlRequest req = SqlMapFactoryHelper.makeSqlRequest(mSqlMapName);
			req.addParamObject("USER_ID", userId);
			req.addParamObject("PWD", pwd);
			result = executor.query(req).getResultObject();
			// A resource that supports transactions is left to its own transaction handling. Only
			// non-transactional resources are committed, rolled back and closed here.
			if(!conn.isSupportTransaction())
				conn.commit();
		}catch(Exception e){
			if(conn!=null){
				try{
					if(!conn.isSupportTransaction())
						conn.rollback();
				}catch(Exception ex){}
			}
			e.printStackTrace();
		}finally{
			try{
				if(conn!=null && !conn.isSupportTransaction())
					conn.close();
			}catch(Exception e){}
		}
		
		return result;
	}

	public void startService() throws Exception {
		super.startService();

		if(mDBConnectionFactoryServiceName != null && mDBConnectionFactory == null){
			mDBConnectionFactory = (ResourceFactory)ServiceManagerFactory.getServiceObject(mDBConnectionFactoryServiceName);
		}
		if(mDBConnectionFactory == null){
			throw new IllegalArgumentException("DatabaseResourceFactoryServiceName or DatabaseResourceFactoryService must be specified.");
		}
		if(mSqlMapName == null || mSqlMapName.equals("")){
			throw new IllegalArgumentException("Login sqlmap name must be specified.");
		}
	}
	
	public void stopService() throws Exception {
		super.stopService();
	}
}
