package com.sz.console.xplatform.sqlmap;

import com.sz.core.SystemCoreException;

/**
 * SqlMapManager에 대한 Exception Class.
 * 
 *
 */
public class SqlMapException extends SystemCoreException {

	public SqlMapException(){
		
	}
	
	/**
	 * Constructor 
	 * @param str error message
	 */
	public SqlMapException(String str){
		super(str);
	}
	
	/**
	 * Constructor 
	 * @param t throwable object to make SqlMapException object
	 */
	public SqlMapException(Throwable t){
		super(t);
	}
	
	/**
	 * Constructor 
	 * @param str error message
	 * @param t throwable object to make SqlMapException object
	 */
	public SqlMapException(String str,Throwable t){
		super(str,t);
	}
	
}
