package com.sz.console.sqlmap;

/**
 * 
 * <p>Title:　sqlmap에서 중복된 이름이 존재할 때 관리 Exception </p>
 * <p>Description:</p>
 *
 *
 */
public class SqlMapNameDuplicateException
	extends RuntimeException
{
	private final String groupId;
	private final String sqlName;
	
	/**
	 * Constructor
	 * @param sqlmapName full name.
	 */
	public SqlMapNameDuplicateException(String sqlmapName)
	{
		// Splits "group:name" at the first colon, e.g. "g1:selUser" gives group "g1" and name
		// "selUser". With no colon, the group is empty and the whole string becomes the name,
		// because indexOf gives -1 and substring(0) keeps everything.
		this( (sqlmapName.indexOf(":") == -1) ? "" : sqlmapName.substring(0, sqlmapName.indexOf(":")), sqlmapName.substring(sqlmapName.indexOf(":") + 1));
	}
	
	/**
	 * Constructor
	 * @param groupId
	 * @param sqlName
	 */
	public SqlMapNameDuplicateException(String groupId, String sqlName)
	{
		this.groupId = groupId;
		this.sqlName = sqlName;
	}
	
	/**
	 * Group Name
	 * @return	Group Name
	 */
	public String getGroupName()
	{
		return groupId;
	}
	
	/**
	 * Sql Map Name
	 * @return	Sql Map Name
	 */
	public String getSqlMapName()
	{
		return sqlName;
	}
	
	/**
	 * Sql Map Full Name
	 * @return	Sql Map Full Name
	 */
	public String getSqlMapFullName()
	{
		// An empty group still yields a leading colon, e.g. ":selUser".
		return getGroupName() + ":" + getSqlMapName();
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage()
	{
		return "SqlMapName : " + getSqlMapFullName();
	}
}
