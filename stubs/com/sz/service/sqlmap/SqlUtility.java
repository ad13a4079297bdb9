// Stand-in for the SQL-map engine's helpers: sqlmap file paths and SQL type names.
package com.sz.service.sqlmap;

import com.sz.core.ServiceManagerFactory;
import java.io.File;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.Locale;
import java.util.Map;

public class SqlUtility {
	/** Database type names that are not java.sql.JDBCType names, and the JDBCType name they stand for. */
	private static final Map<String, String> TYPE_ALIASES = Map.ofEntries(Map.entry("NUMBER", "NUMERIC"),
			Map.entry("INT", "INTEGER"), Map.entry("VARCHAR2", "VARCHAR"), Map.entry("NVARCHAR2", "NVARCHAR"),
			Map.entry("CHARACTER VARYING", "VARCHAR"), Map.entry("TEXT", "VARCHAR"), Map.entry("CHARACTER", "CHAR"),
			Map.entry("CHARACTER LARGE OBJECT", "CLOB"), Map.entry("BINARY VARYING", "VARBINARY"),
			Map.entry("BINARY LARGE OBJECT", "BLOB"), Map.entry("DOUBLE PRECISION", "DOUBLE"),
			Map.entry("DATETIME", "TIMESTAMP"), Map.entry("BOOL", "BOOLEAN"));

	/** The path of a group directory or extension-less record under the sqlmap directory: rootDir/name. */
	public static String getSqlMapName(String rootDir, String name) {
		return rootDir + File.separator + name;
	}

	/** The path of a record file: rootDir/name.xml (.xsql when SQLMAP_VERSION is "3.0"). */
	public static String getSqlMapRecName(String rootDir, String name) {
		return getSqlMapName(rootDir, name) + "." + getSqlMapExtension();
	}

	/** The extension of record files: "xsql" when the server property SQLMAP_VERSION is "3.0", else "xml". */
	public static String getSqlMapExtension() {
		return "3.0".equals(ServiceManagerFactory.getProperty("SQLMAP_VERSION")) ? "xsql" : "xml";
	}

	/** The java.sql.Types code of a database type name (case and a "(size)" suffix ignored); Types.OTHER when unknown. */
	public static int getSqlType(String typeName) {
		if (typeName == null) {
			return Types.OTHER;
		}
		String name = typeName.trim().toUpperCase(Locale.ROOT);
		if (name.indexOf('(') >= 0) {
			name = name.substring(0, name.indexOf('(')).trim();
		}
		name = TYPE_ALIASES.getOrDefault(name, name);
		try {
			return JDBCType.valueOf(name).getVendorTypeNumber();
		} catch (IllegalArgumentException e) {
			return Types.OTHER;
		}
	}

	/** Replaces every occurrence of from in src by to. */
	public static String replaceSubStringAll(String src, String from, String to) {
		return src.replace(from, to);
	}
}
