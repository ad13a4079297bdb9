/*
 * Contract implemented by both the database login service and the properties-file login service.
 */
package com.sz.console.service.login;

public interface FSPAdminLogin{

	/**
	 * 登陆
	 * @return null表示登陆失败，否则为当前登陆对象
	 */
	public Object login(String userId,String pwd,int type);

}
