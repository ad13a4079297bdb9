// Stand-in for the SQL-map engine's group: a directory of record files described in sqlmap-config.xml.
package com.sz.service.sqlmap;

public class SqlMapGroup {
	private final XMLFileSqlMapFactoryService mFactory;
	private final String mName;
	private final String mDescription;
	private final boolean mReload;
	private final boolean mMonitoring;
	private final int mLevel;

	SqlMapGroup(XMLFileSqlMapFactoryService factory, String name, String description, boolean reload, boolean monitoring,
			int level) {
		mFactory = factory;
		mName = name;
		mDescription = description;
		mReload = reload;
		mMonitoring = monitoring;
		mLevel = level;
	}

	public String getName() {
		return mName;
	}

	public String getFullName() {
		return mName;
	}

	/** The group named by the part before the last '/' (a/b has parent a), null for a top-level group. */
	public SqlMapGroup getParent() {
		int slash = mName.lastIndexOf('/');
		return slash < 0 ? null : mFactory.getSqlMapGroup(mName.substring(0, slash));
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean isReload() {
		return mReload;
	}

	public boolean isMonitoring() {
		return mMonitoring;
	}

	public int getLevel() {
		return mLevel;
	}

	/** The names of the group's records as they are on disk now, sorted. */
	public String[] getSqlMapNameList() {
		return mFactory.getSqlMapNameList(mName);
	}

	public int size() {
		return getSqlMapNameList().length;
	}

	public SqlMapFactory getSqlMapFactory() {
		return mFactory;
	}
}
