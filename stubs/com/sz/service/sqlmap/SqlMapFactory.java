// Stand-in for the SQL-map engine's factory interface: the groups and records of the sqlmaps.
package com.sz.service.sqlmap;

import java.util.Set;

public interface SqlMapFactory {
	/** The names of every group. */
	Set<String> groupNameSet();

	/** The group of that name, null when none. */
	SqlMapGroup getSqlMapGroup(String groupName);

	SqlMapRecord getSqlMapRecord(String groupName, String sqlName) throws SqlMapRecordNotFoundException;
}
