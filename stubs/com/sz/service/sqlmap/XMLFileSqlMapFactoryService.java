// Stand-in for the SQL-map engine's factory service over a directory of sqlmap files.
// Layout (what SqlMapManagerService writes): <dir>/sqlmap-config.xml lists the groups
// (sqlmap-config > groups > group name=".." > reload, monitoring, level, description);
// group "default" is <dir> itself, group G is <dir>/G (a/b nests under a); a record is <group dir>/<name>.xml
// (.xsql when the server property SQLMAP_VERSION is "3.0"). Files are re-read when their modification time changes.
package com.sz.service.sqlmap;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceDeploymentException;
import com.sz.core.ServiceUtility;
import com.sz.core.metadata.MetaData;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class XMLFileSqlMapFactoryService extends ServiceBase implements SqlMapFactory {
	static final String DEFAULT_GROUP = "default";
	private static final String CONFIG_FILE = "sqlmap-config.xml";

	private String mSqlMapDirPath;
	private String mServiceConfigUrl;
	private long mConfigModified = -1;
	private long mConfigLength = -1;
	private Map<String, SqlMapGroup> mGroups = new LinkedHashMap<>();
	private final Map<File, XMLFileSqlMapRecord> mRecords = new HashMap<>();

	public String getSqlMapDirPath() {
		return mSqlMapDirPath;
	}

	public void setSqlMapDirPath(String path) {
		mSqlMapDirPath = ServiceUtility.getSystemPath(path);
	}

	public String getServiceConfigUrl() {
		return mServiceConfigUrl;
	}

	/** The config file; default <SqlMapDirPath>/sqlmap-config.xml. */
	public void setServiceConfigUrl(String path) {
		mServiceConfigUrl = ServiceUtility.getSystemPath(path);
	}

	public void startService() throws Exception {
		if (mSqlMapDirPath == null || mSqlMapDirPath.equals("")) {
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "SqlMapDirPath"));
		}
		if (mServiceConfigUrl == null || mServiceConfigUrl.equals("")) {
			mServiceConfigUrl = new File(mSqlMapDirPath, CONFIG_FILE).getPath();
		}
		refreshConfig();
		SqlMapFactoryHelper.setSqlMapFactory(this);
	}

	public void stopService() throws Exception {
		if (SqlMapFactoryHelper.getSqlMapFactory() == this) {
			SqlMapFactoryHelper.setSqlMapFactory(null);
		}
	}

	public synchronized Set<String> groupNameSet() {
		refreshConfig();
		return new LinkedHashSet<>(mGroups.keySet());
	}

	public synchronized SqlMapGroup getSqlMapGroup(String groupName) {
		refreshConfig();
		return mGroups.get(groupName);
	}

	public SqlMapRecord getSqlMapRecord(String groupName, String sqlName) throws SqlMapRecordNotFoundException {
		SqlMapRecord record = findSqlMapRecord(groupName, sqlName);
		if (record == null) {
			throw new SqlMapRecordNotFoundException(groupName + ":" + sqlName);
		}
		return record;
	}

	/** The record as its file is now, null when the group or the file is missing. */
	synchronized SqlMapRecord findSqlMapRecord(String groupName, String sqlName) {
		SqlMapGroup group = getSqlMapGroup(groupName);
		if (group == null || sqlName == null) {
			return null;
		}
		String extension = SqlUtility.getSqlMapExtension();
		File file = new File(groupDir(groupName), sqlName + "." + extension);
		if (!file.isFile()) {
			file = new File(groupDir(groupName), sqlName + "." + extension.toUpperCase());
		}
		if (!file.isFile()) {
			return null;
		}
		XMLFileSqlMapRecord record = mRecords.get(file);
		if (record == null || !record.isCurrent(file, group)) {
			try {
				record = new XMLFileSqlMapRecord(group, sqlName, file);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read sqlmap file " + file + ": " + e.getMessage(), e);
			}
			mRecords.put(file, record);
		}
		return record;
	}

	/** The record names in the group's directory (its record files without the extension), sorted. */
	String[] getSqlMapNameList(String groupName) {
		String suffix = "." + SqlUtility.getSqlMapExtension();
		File config = new File(mServiceConfigUrl).getAbsoluteFile();
		List<String> names = new ArrayList<>();
		File[] files = groupDir(groupName).listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (file.isFile() && name.toLowerCase().endsWith(suffix) && !file.getAbsoluteFile().equals(config)) {
				names.add(name.substring(0, name.length() - suffix.length()));
			}
		}
		String[] result = names.toArray(new String[0]);
		Arrays.sort(result);
		return result;
	}

	private File groupDir(String groupName) {
		return groupName.equals(DEFAULT_GROUP) ? new File(mSqlMapDirPath) : new File(mSqlMapDirPath, groupName);
	}

	/** Re-reads the config when its modification time or length changed; no file means no groups. */
	private synchronized void refreshConfig() {
		File config = new File(mServiceConfigUrl);
		if (config.lastModified() == mConfigModified && config.length() == mConfigLength) {
			return;
		}
		Map<String, SqlMapGroup> groups = new LinkedHashMap<>();
		if (config.isFile()) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
				Element groupsElement = MetaData.getOptionalChild(root, "groups");
				Iterator<Element> it = groupsElement == null ? null : MetaData.getChildrenByTagName(groupsElement, "group");
				while (it != null && it.hasNext()) {
					Element group = it.next();
					String name = group.getAttribute("name");
					groups.put(name, new SqlMapGroup(this, name, childText(group, "description"),
							"true".equals(childText(group, "reload")), "true".equals(childText(group, "monitoring")),
							toInt(childText(group, "level"))));
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read sqlmap config " + config + ": " + e.getMessage(), e);
			}
		}
		mGroups = groups;
		mConfigModified = config.lastModified();
		mConfigLength = config.length();
	}

	/** The trimmed text of the only child element with that tag, "" when none. */
	static String childText(Element element, String tag) throws ServiceDeploymentException {
		Element child = MetaData.getOptionalChild(element, tag);
		return child == null ? "" : child.getTextContent().trim();
	}

	/** The number in the text, 0 when it is not one. */
	static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
