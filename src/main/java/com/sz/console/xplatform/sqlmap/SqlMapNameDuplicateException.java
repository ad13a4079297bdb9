/*
 * Unchecked exception that names a duplicated sqlmap entry by group and SQL name, and whose
 * message shows both joined by a colon.
 */
package com.sz.console.xplatform.sqlmap;

public class SqlMapNameDuplicateException extends RuntimeException {

	private final String groupId;
	private final String sqlName;

	/**
	 * Splits at the first colon, so "grp:sel" gives group "grp" and name "sel". Without a colon
	 * the group is "" and the whole string is the name, because indexOf's -1 plus 1 makes the
	 * substring start at 0.
	 */
	public SqlMapNameDuplicateException(String sqlMapFullName) {
		this(
				sqlMapFullName.indexOf(":") == -1 ? "" : sqlMapFullName
						.substring(0, sqlMapFullName.indexOf(":")),
				sqlMapFullName.substring(sqlMapFullName.indexOf(":") + 1));
	}

	public SqlMapNameDuplicateException(String groupId, String id) {
		this.groupId = groupId;
		this.sqlName = id;
	}

	public String getGroupName() {
		return this.groupId;
	}

	public String getSqlMapName() {
		return this.sqlName;
	}

	public String getSqlMapFullName() {
		return getGroupName() + ":" + getSqlMapName();
	}

	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SqlMapName : ").append(getSqlMapFullName());
		return buffer.toString();
	}
}
