/*
 * Unchecked exception that keeps a duplicated SQL map group name; getMessage returns it prefixed
 * with "SqlMapGroupName : ".
 */
package com.sz.console.xplatform.sqlmap;

/**
 *
 * 그룹 이름 중복시 예외를 출력하기 위한 Exception 객체.
 *
 */
public class SqlMapGroupNameDuplicateException extends RuntimeException {

	private final String groupId;

	public SqlMapGroupNameDuplicateException(String sqlMapGroupName) {
		super(sqlMapGroupName);
		this.groupId = sqlMapGroupName;
	}
	
	public String getGroupName(){
		return groupId;
	}
	
	public String getMessage(){
		return "SqlMapGroupName : "+this.groupId;
	}
}
