package com.sz.console.sqlmap;

import com.sz.core.ServiceBaseMBean;

public interface SqlMapManagerServiceMBean extends ServiceBaseMBean{
	//sqlmap가 존재하는 root 디렉토리를 설정한다.
	public void setSqlMapDirPath(String pPath);		
	public String getSqlMapDirPath();	
	
	/**
	 * XML을 생성할 때 사용할 문자셋. 기본값은 "euc-kr"
	 * @uml.property  name="mCharset"
	 */
	public String getCharset();
		
	/**
	 * @param pCharset  The charset to set.
	 * @uml.property  name="mCharset"
	 */
	public void setCharset(String pCharset);
		
	/**
	 * XML을 생성할 때 indent를 준다. 기본값은 true.
	 * @uml.property  name="mIndent"
	 */
	public boolean isIndent();
		
	/**
	 * @param pIndent  The Indent to set.
	 * @uml.property  name="mIndent"
	 */
	public void setIndent(boolean pIndent);

	// SqlMap Configuration 서비스 관련----------------------------------------------	
	/**
	 * SqlMap Configuration 서비스 정보를 리턴한다.
	 * @uml.property  name="mConfigUrl"
	 */
	public String getServiceConfigUrl();
	
	/**
	 * SqlMap Configuration 서비스 정보를 설정한다.
	 * @param pUrl SqlMap Configuration 서비스 정보
	 * @uml.property  name="mConfigUrl"
	 */
	public void setServiceConfigUrl(String pUrl);		
}
