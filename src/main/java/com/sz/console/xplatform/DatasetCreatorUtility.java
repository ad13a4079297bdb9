/*
 * Turns SQL map records, in/out parameter lists, registered SQL map groups and JDBC column
 * metadata into XPlatform DataSet objects, and pulls a table name out of DML text. Each method
 * builds a new DataSet and adds one row per item. The DataSet starts either from a template
 * (SqlMapRecordInfo, SqlMapGroupInfo or makeColumnDataSetTemplate) or from columns the method adds
 * itself. The column list from makeColumnDataSetTemplate is reused by the one-argument
 * makeColumnDataSet and by both makeTableMetaData overloads, so changing it changes all three
 * results. No method keeps state between calls.
 */
package com.sz.console.xplatform;

import com.sz.console.xplatform.sqlmap.SqlMapGroupInfo;
import com.sz.console.xplatform.sqlmap.SqlMapRecordInfo;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlMapInOutParam;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.sqlmap.miplatform.SqlDatasetUtility;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 데이타셋을 만드는 역활을 수행하는 유틸리티 클래스
 */
public class DatasetCreatorUtility {
	public static final String DS_RECORD_NAME = "ds_record";  
	
	/**
	 * 쿼리 Data를 데이타셋으로 변경, 아래와 같은 형태로 표현되는 데이타셋을 만들어준다.
	 * <p>
	 * <table border="1">
	 * <tr><td>groupName   </td><td><%= record.getSqlMapGroup().getName()%></td></tr>
	 * <tr><td>sqlName     </td><td><%=record.getName()                     %></td></tr>
	 * <tr><td>oldSqlName  </td><td><%=record.getName()                     %></td></tr>
	 * <tr><td>sqlFullName </td><td><%=record.getFullName()                 %></td></tr>
	 * <tr><td>sqlType     </td><td><%=record.getTypeStr()                  %></td></tr>
	 * <tr><td>description </td><td><%=record.getDescription()              %></td></tr>
	 * </table>
	 * </p>  
	 * @return DataSet
	 */
	public static DataSet makeSqlDataSet(SqlMapRecord record) {
		// Every value below is written to row 0, so they land in the row added next only when the
		// template comes back with no rows.
		DataSet dsRecord = SqlMapRecordInfo.getDataSetTemplate();
        dsRecord.newRow();
        dsRecord.set(0, "groupName"  , record.getSqlMapGroup().getName());
        dsRecord.set(0, "sqlName"    , record.getName());
        dsRecord.set(0, "oldSqlName" , record.getName());
        dsRecord.set(0, "sqlFullName", record.getFullName());
        dsRecord.set(0, "sqlType"    , record.getTypeStr().toLowerCase());
        dsRecord.set(0, "description", record.getDescription());
        // Flags are encoded as "1" or "0" here, while makeSqlGroupList writes "true" or "false"
        // for the same kind of flag.
        dsRecord.set(0, "monitoring" , record.isMonitoring() ? "1" : "0");
        dsRecord.set(0, "reload"     , record.isReload()     ? "1" : "0");
        dsRecord.set(0, "dynamic"    , record.isDynamic() ? "1" : "0");
        dsRecord.set(0, "resultCount", String.valueOf(record.getResultCount()));
        dsRecord.set(0, "inDsName"   , record.getDefaultInputName());
        dsRecord.set(0, "outDsName"  , record.getDefaultOutputName());
        dsRecord.set(0, "statement"  , record.toString());
        
        return dsRecord;
	}

	/**
	 * 테이블 인자 정보를 포함할 리턴데이타셋을 만든다.
	 * @return
	 */
	public static DataSet makeColumnDataSetTemplate() {
		// All ten columns are STRING typed, even columnType and columnSize. pk_YN and select_YN
		// hold "0" or "1" as filled by makeTableMetaData.
		DataSet dsColumn = new DataSet("ds_columnList");
		dsColumn.addColumn("tableName", PlatformDataType.STRING, 100);
		dsColumn.addColumn("columnName", PlatformDataType.STRING, 100);
		dsColumn.addColumn("columnType", PlatformDataType.STRING, 10);
		dsColumn.addColumn("columnTypeName", PlatformDataType.STRING, 100);
		dsColumn.addColumn("columnSize", PlatformDataType.STRING, 10);
		dsColumn.addColumn("columnDesc", PlatformDataType.STRING, 100);
		dsColumn.addColumn("pk_YN", PlatformDataType.STRING, 1);
		dsColumn.addColumn("select_YN", PlatformDataType.STRING, 1);
		dsColumn.addColumn("testValue", PlatformDataType.STRING, 200);
		dsColumn.addColumn("testOldValue", PlatformDataType.STRING, 200);
		
		return dsColumn;
	}
	
	/**
	 * 인자정보를 데이타셋으로 변환한다.
	 * @param columns 인자 정보들
	 * @return
	 */
	public static DataSet makeColumnDataSet(SqlMapInOutParam[] columns) {
		DataSet dsColumn = makeColumnDataSetTemplate();
		if (columns == null || columns.length == 0) {
			return dsColumn;
		}
		
		// The template starts empty, so row index i matches the array index. tableName, pk_YN,
		// select_YN and the test values stay unset for parameters.
		for (int i = 0; i < columns.length; i++) {
			dsColumn.newRow();
			dsColumn.set(i, "columnName", columns[i].getName());
			dsColumn.set(i, "columnDesc", columns[i].getDescription());
			dsColumn.set(i, "columnType", columns[i].getSqlType());
			dsColumn.set(i, "columnTypeName", columns[i].getSqlTypeStr());
			dsColumn.set(i, "columnSize", columns[i].getSize());
		}

		return dsColumn;
	}
	
	/**
	 * 다수의 데이타셋 정보를 가지고 있는 인자정보를 데이타셋으로 변환한다.
	 * @param columns 인자 정보들
	 * @param defaultDsName 기본 데이타셋명
	 * @return
	 */
	public static DataSet makeColumnDataSet(SqlMapInOutParam[] columns, String defaultDsName) {
		
		// This overload has its own column list: it adds dsName and columnMiType and stores
		// columnSize as INT, unlike the shared template.
		DataSet dsColumn = new DataSet("ds_columnList");
		dsColumn.addColumn("dsName", PlatformDataType.STRING, 200);
		dsColumn.addColumn("columnName", PlatformDataType.STRING, 200);
		dsColumn.addColumn("columnDesc", PlatformDataType.STRING, 200);
		dsColumn.addColumn("columnType", PlatformDataType.STRING, 20);
		dsColumn.addColumn("columnTypeName", PlatformDataType.STRING, 200);
		dsColumn.addColumn("columnMiType", PlatformDataType.STRING, 200);
		dsColumn.addColumn("columnSize", PlatformDataType.INT, 200);
		
		if (columns == null || columns.length == 0) {
			return dsColumn;
		}
		
		// The map works as a set of dataset names. The default name is always present, even when
		// every parameter carries its own prefix, and a prefix seen twice is stored once.
		Map dsNameMap = new HashMap();
		dsNameMap.put(defaultDsName, defaultDsName);
		
		for (int i = 0; i < columns.length; i++) {
			String paramName = columns[i].getName();
			int dotIndex = paramName.indexOf(".");
			String currentDsName = null;
			if (dotIndex != -1) {
				currentDsName = paramName.substring(0, dotIndex);
			}
			if (currentDsName != null && dsNameMap.get(currentDsName) == null) {
				dsNameMap.put(currentDsName, currentDsName);
			}
		}
		
		// For each dataset name the whole parameter array is scanned again. Rows are grouped by
		// name in HashMap key order, not in input order. For example, with default "ds_in" and
		// params "ds_in.id", "name" and "ds_out.cnt", the ds_in group gets id and name, and ds_out
		// gets cnt.
		Iterator keys = dsNameMap.keySet().iterator();
		int row = 0;
		SqlMapInOutParam param = null;
		while(keys.hasNext()) {
			String currentDsName = (String)keys.next();
			for (int i = 0; i < columns.length; i++) {
				String paramName = columns[i].getName();
				int dotIndex = paramName.indexOf(".");
				String tmpCurrentDsName = null;
				if (dotIndex != -1) {
					tmpCurrentDsName = paramName.substring(0, dotIndex);
				}
				// A parameter without a dot belongs to the default dataset name.
				if (tmpCurrentDsName == null) tmpCurrentDsName = defaultDsName;
				if (currentDsName.equals(tmpCurrentDsName) == false) continue;
				
				param = columns[i];
				String colName = param.getName();
				dotIndex = colName.indexOf(".");
				int colonIndex = colName.indexOf(":");
				// The prefix before the dot and the suffix from the colon are cut off:
				// "ds_in.id:INT" gives "id", "name:VARCHAR" gives "name", "ds_out.cnt" gives
				// "cnt", and "plain" stays as is.
				if (dotIndex != -1 && colonIndex != -1) {
					colName = colName.substring(dotIndex+1, colonIndex);
				}
				else if (colonIndex != -1) {
					colName = colName.substring(0, colonIndex);
				}
				else if (dotIndex != -1) {
					colName = colName.substring(dotIndex+1);
				}
				row = dsColumn.newRow();
				dsColumn.set(row, "dsName", currentDsName);
				dsColumn.set(row, "columnName", colName);
				dsColumn.set(row, "columnDesc", param.getDescription());
				dsColumn.set(row, "columnType", param.getSqlType());
				dsColumn.set(row, "columnTypeName", param.getSqlTypeStr());
				dsColumn.set(row, "columnMiType", SqlDatasetUtility.getMiTypeStr(param.getSqlType()));
				dsColumn.set(row, "columnSize", param.getSize());
			}
		}

		return dsColumn;
	}
	
	/**
	 * SqlGroup 의 이름과 상태정보를 데이타셋으로 변환한다.
	 * 구조는 SqlMapGroupInfo 를 참조한다.
	 * @param groupNamePrefix 그룹명
	 * @return
	 */
	public static DataSet makeSqlGroupList(String groupNamePrefix) {
		// An empty prefix is treated like null, so every registered group is listed.
		if (groupNamePrefix != null && groupNamePrefix.equals("")) {
			groupNamePrefix = null;
		}
		String groupName;
		int row;
		SqlMapGroup group;

		DataSet dsSqlGroupList = SqlMapGroupInfo.getDataSetTemplate();

		Iterator keys = SqlMapFactoryHelper.groupNameSet().iterator();
		while(keys.hasNext()) {
			groupName = (String)keys.next();
			if (groupNamePrefix != null && groupName.startsWith(groupNamePrefix) == false) {
				continue;
			}
			
			// A name in the group set can still fail to resolve. Such names add no row.
			group = SqlMapFactoryHelper.findSqlMapGroup(groupName);
			if (group == null) continue;
			
			row = dsSqlGroupList.newRow();
			
			dsSqlGroupList.set(row, "groupName"      , groupName);
			// A group without a parent gets an empty parentGroupName instead of null.
			dsSqlGroupList.set(row, "parentGroupName", group.getParent() == null ? "" : group.getParent().getFullName());
			dsSqlGroupList.set(row, "description"    , group.getDescription());
			dsSqlGroupList.set(row, "monitoring"     , String.valueOf(group.isMonitoring()));
			dsSqlGroupList.set(row, "reload"         , String.valueOf(group.isReload()));
			dsSqlGroupList.set(row, "level"          , String.valueOf(group.getLevel()));
		}
		return 	dsSqlGroupList;
	}
	
	/**
	 * SqlMap 리스트를 데이타셋으로 만들어 준다.
	 * @param group
	 * @return
	 */
	public static DataSet makeSqlMapList(SqlMapGroup group) {
		// Returns null rather than an empty DataSet when there is no group or no name list, so
		// callers must check for null.
		if (group == null) return null;
		
		DataSet dsSqlList = new DataSet("ds_sqlList");
		dsSqlList.addColumn("sqlId", PlatformDataType.STRING, 200);
		String[] sqlMapNameList = group.getSqlMapNameList();
		if (sqlMapNameList == null) return null;
		for (int i = 0; i < sqlMapNameList.length; i++) {
			dsSqlList.newRow();
			String sqlId = sqlMapNameList[i];
			
			// Row index equals i because the DataSet starts with no rows.
			dsSqlList.set(i, "sqlId", sqlId);
		}
		
		return dsSqlList;
	}
	
	/**
	 * 테이블 컬럼 정보를 데이타셋으로 변환한다.
	 * @param tableName
	 * @param metaData
	 * @return
	 */
	public static DataSet makeTableMetaData(String tableName, DatabaseMetaData metaData, ResultSetMetaData resultSetMetaData) throws SQLException {
		int row = 0;

		DataSet dsTableList = makeColumnDataSetTemplate();
		
		String tmpTableName = tableName;
		// An owner prefix is dropped, so "SCOTT.EMP" becomes "EMP". tableName must not be null.
		if(tmpTableName.indexOf(".") != -1) {
			tmpTableName = tmpTableName.substring(tmpTableName.indexOf(".") + 1);
		}

		ResultSet resultSet = null;
		try {
			try {
				// Primary keys are looked up with the upper-cased unqualified name and no catalog
				// or schema filter. If the lookup throws, resultSet stays null and every column is
				// marked non-key.
				resultSet = metaData.getPrimaryKeys(null, null, tmpTableName.toUpperCase() );
			}
			catch (SQLException se) {
			}
			// Holds the primary key column names. A name that fails to read is skipped, not fatal.
			Map pkList = new HashMap();
			String pkColumnName;
			
			while (resultSet != null && resultSet.next()) {
				try {
					pkColumnName = resultSet.getString("COLUMN_NAME");
					pkList.put(pkColumnName, pkColumnName);
				}
				catch (SQLException e) {}
			}
			
			// JDBC column indexes are 1-based. pk_YN compares the query's column name with the key
			// metadata's COLUMN_NAME exactly, so a difference in letter case marks the column "0".
			for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
				row = dsTableList.newRow();
								
				dsTableList.set(row, "tableName"    , tmpTableName);
				dsTableList.set(row, "columnName"   , resultSetMetaData.getColumnName(i));
				dsTableList.set(row, "columnType"   , resultSetMetaData.getColumnType(i));
				dsTableList.set(row, "columnTypeName", resultSetMetaData.getColumnTypeName(i));
				dsTableList.set(row, "columnSize"   , resultSetMetaData.getColumnDisplaySize(i));
				dsTableList.set(row, "pk_YN"        , pkList.get(resultSetMetaData.getColumnName(i)) == null ? "0" : "1");
				dsTableList.set(row, "select_YN"    , "1");
			}
			
		}
		catch (SQLException e) {
			throw e;
		}
		finally {
			// Close failures are ignored so they cannot replace the result or an exception already
			// being thrown.
			try { if (resultSet != null) resultSet.close(); } catch (SQLException e) {}
		}
		return dsTableList;
	}
	
	/**
	 * 테이블 컬럼 정보를 데이타셋으로 변환한다.
	 * @param resultSetMetaData
	 * @return
	 */
	public static DataSet makeTableMetaData(ResultSetMetaData resultSetMetaData) throws SQLException {
		int row = 0;
		
		DataSet dsTableList = makeColumnDataSetTemplate();

		try {
			
			// Same rows as the table-aware overload, but without a table name or key lookup: every
			// column gets pk_YN "0" and select_YN "1".
			for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
				row = dsTableList.newRow();
								
				dsTableList.set(row, "tableName"    , "");
				dsTableList.set(row, "columnName"   , resultSetMetaData.getColumnName(i));
				dsTableList.set(row, "columnType"   , resultSetMetaData.getColumnType(i));
				dsTableList.set(row, "columnTypeName", resultSetMetaData.getColumnTypeName(i));
				dsTableList.set(row, "columnSize"   , resultSetMetaData.getColumnDisplaySize(i));
				dsTableList.set(row, "pk_YN"        , "0");
				dsTableList.set(row, "select_YN"    , "1");
			}
		}
		catch (SQLException e) {
			throw e;
		}
		return dsTableList;
	}

	/**
	 * insert, update, delete 문에서 테이블 명을 구함.
	 * @param type
	 * @param sql
	 * @return
	 */
	public static String getTableName(String type, String sql) {
		
		int pos = 0;
		// The keyword is searched in upper-cased text, and the position found is then used to
		// index the original sql.
		String upperSql = sql.toUpperCase(Locale.ENGLISH);
		
		// The type must be exactly "insert", "update" or "delete" in lower case.
		if(type.equals("insert")){
			// The keyword search ignores case and takes the first match. If the keyword is
			// missing, indexOf gives -1, so scanning starts at 3 for INTO or FROM and at 5 for
			// UPDATE. An unknown type starts at 0.
			pos = upperSql.indexOf("INTO") + 4;
		}else if(type.equals("update")){
			pos = upperSql.indexOf("UPDATE") + 6;
		}else if(type.equals("delete")){
			pos = upperSql.indexOf("FROM") + 4;
		}
	
		StringBuffer temp = new StringBuffer();
		boolean isContain = false; 
		// Leading whitespace and '(' are skipped, then characters are collected until the next
		// whitespace or '('. For "insert into EMP(id) values", INTO is at 7, so pos is 11: the
		// space is skipped, E, M, P are collected, and '(' stops the scan, giving "EMP".
		for(int i=pos; i<sql.length(); i++){
			
			if(!Character.isWhitespace(sql.charAt(i)) && !(sql.charAt(i) == '(')){
				isContain = true;
				temp.append(sql.charAt(i));
			}else{
				if(isContain){
					break;
				}
			}
		}
		// Empty when nothing but whitespace or '(' follows the start position.
		return temp.toString();
		
	}
}
