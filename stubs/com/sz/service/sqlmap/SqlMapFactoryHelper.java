// Stand-in for the SQL-map engine's static entry point: the started factory's groups and records, executors, requests.
package com.sz.service.sqlmap;

import java.sql.Connection;
import java.util.Set;

public class SqlMapFactoryHelper {
	private static volatile SqlMapFactory mFactory;

	/** Set by XMLFileSqlMapFactoryService when it starts (null when it stops). */
	public static void setSqlMapFactory(SqlMapFactory factory) {
		mFactory = factory;
	}

	public static SqlMapFactory getSqlMapFactory() {
		return mFactory;
	}

	private static SqlMapFactory factory() {
		SqlMapFactory factory = mFactory;
		if (factory == null) {
			throw new IllegalStateException("No SqlMapFactory service has been started.");
		}
		return factory;
	}

	public static Set<String> groupNameSet() {
		return factory().groupNameSet();
	}

	/** The group of that name, null when none. */
	public static SqlMapGroup findSqlMapGroup(String groupName) {
		return factory().getSqlMapGroup(groupName);
	}

	/** The record of a full name group:name (a name without ':' is in the group default), null when none. */
	public static SqlMapRecord getSqlRecord(String fullName) {
		if (fullName == null) {
			return null;
		}
		int colon = fullName.indexOf(':');
		return colon < 0 ? getSqlRecord(XMLFileSqlMapFactoryService.DEFAULT_GROUP, fullName)
				: getSqlRecord(fullName.substring(0, colon), fullName.substring(colon + 1));
	}

	/** The record, null when none. */
	public static SqlMapRecord getSqlRecord(String groupName, String sqlName) {
		try {
			return factory().getSqlMapRecord(groupName, sqlName);
		} catch (SqlMapRecordNotFoundException e) {
			return null;
		}
	}

	/** @param platform 1 = MiPlatform Dataset, 3 = XPlatform DataSet */
	public static SqlExecutor makeSqlExecutor(Connection connection, int platform) {
		return new SqlExecutor(connection, platform);
	}

	public static SqlRequest makeSqlRequest(String sqlName) {
		return new SqlRequest(sqlName);
	}

	/** A request for MiPlatform Datasets (the executor's platform decides the result type). */
	public static DataSetSqlRequest makeDataSetSqlRequest(String sqlName) {
		return new DataSetSqlRequest(sqlName);
	}

	/** A request for XPlatform DataSets (the executor's platform decides the result type). */
	public static DataSetSqlRequest makeXDataSetSqlRequest(String sqlName) {
		return makeDataSetSqlRequest(sqlName);
	}

	/** @param platform 1 = MiPlatform Dataset, 3 = XPlatform DataSet */
	public static SqlResultMaker getSqlResultMaker(int platform) {
		return SqlResultMaker.forPlatform(platform);
	}
}
