package com.sz.console.xplatform;

import com.tobesoft.xplatform.data.DataSet;

/**
 * XML SQT 정보에 추가할수 있는 다양한 SQL문을 만드는 역활을 수행. 
 */
public class SqlXmlUtility {
	/**
	 * Clause keywords are indented with two tabs and each item with three, so the generated
	 * statements line up inside the XML.
	 */
	private static String C_TAB   = "\t\t\t";
	private static String C_TAB_2 = "\t\t";
	
	/**
	 * insert 문장을 만들어 준다.
	 * @param tableName 테이블명
	 * @param columns 컬럼명들
	 * @return
	 */
	public static String getInsertSql(String tableName, String[] columns) {
		// An empty column list gives an empty string. A null array is not handled.
		if (columns.length == 0) return "";

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append(C_TAB_2).append(" INSERT INTO ").append(tableName).append(" ( \n");
		for (int i = 0; i < columns.length; i++) {
			if(i == 0){
				sqlBuffer.append(C_TAB).append(columns[i]).append("\n");
			}else{
				sqlBuffer.append(C_TAB).append(", ").append(columns[i]).append("\n");
			}
		}
		sqlBuffer.append(C_TAB_2).append(" ) VALUES (\n");

		for (int i = 0; i < columns.length; i++) {
			if(i == 0){
				// Each value is a #column# placeholder named after its column.
				sqlBuffer.append(C_TAB).append(" #").append(columns[i]).append("#\n");
			}else{
				sqlBuffer.append(C_TAB).append(", #").append(columns[i]).append("#\n");
			}
		}
		sqlBuffer.append(C_TAB_2).append(" )\n");

		return sqlBuffer.toString();
	}

	/**
	 * update 문장을 만들어 준다.
	 * @param tableName 테이블 명
	 * @param pkColumns primary key 컬럼명들
	 * @param columns 컬럼명들
	 * @return
	 */
	public static String getUpdateSql(String tableName, String[] pkColumns, String[] columns) {
		if (columns.length == 0) return "";

		StringBuffer sqlBuffer = new StringBuffer();	
		
		sqlBuffer.append(C_TAB_2).append(" UPDATE \n");
		sqlBuffer.append(C_TAB).append( tableName).append("\n");
		sqlBuffer.append(C_TAB_2).append(" SET \n");
		
		int count = 0;
		for (int i = 0; i < columns.length; i++) {
			// Key columns are left out of SET. count, not i, decides which item comes first and so
			// gets no leading comma. If every column is a key, SET has no items.
			if (isPkColumns(pkColumns, columns[i])) continue;
			if (count == 0) {
				sqlBuffer.append(C_TAB).append( columns[i] +" = #" + columns[i]+"#\n");
			}
			else {
				sqlBuffer.append(C_TAB).append( ", " + columns[i] +" = #" + columns[i] + "#\n" );
			}
			count++;
		}

		// With no key columns the statement has no WHERE clause and applies to every row of the
		// table.
		if (pkColumns.length == 0) {
			return sqlBuffer.toString();
		}

		sqlBuffer.append(C_TAB_2).append(" WHERE \n");
		
		for (int i = 0; i < pkColumns.length; i++) {
			if (i == 0) {
				sqlBuffer.append(C_TAB).append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
			else {
				sqlBuffer.append(C_TAB).append(" AND ").append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
		}

		return sqlBuffer.toString();
	}
	
	/**
	 * delete 문장을 만들어 준다.
	 * @param tableName 테이블 명
	 * @param pkColumns primary key 컬럼명들
	 * @return
	 */
	public static String getDeleteSql(String tableName, String[] pkColumns) {
		StringBuffer sqlBuffer = new StringBuffer();	

		sqlBuffer.append(C_TAB_2).append(" DELETE FROM ").append(tableName).append("\n");		
		
		// With no key columns the delete has no WHERE clause and removes every row.
		if (pkColumns.length == 0) {
			return sqlBuffer.toString();
		}

		sqlBuffer.append(C_TAB_2).append(" WHERE \n");

		for (int i = 0; i < pkColumns.length; i++) {
			if (i == 0) {
				sqlBuffer.append(C_TAB).append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
			else {
				sqlBuffer.append(C_TAB).append(" AND ").append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
		}

		return sqlBuffer.toString();
		
	}

	/**
	 * select 문장을 만들어 준다.
	 * @param tableName 테이블 명
	 * @param pkColumns primary key 컬럼명들
	 * @param columns 컬럼명들
	 * @return
	 */
	public static String getSelectSql(String tableName, String[] pkColumns, String[] columns) {
		if (columns.length == 0) return "";

		StringBuffer sqlBuffer = new StringBuffer();	

		sqlBuffer.append(C_TAB_2).append(" SELECT \n");
		
		for (int i = 0; i < columns.length; i++) {
			if(i == 0){
				// Each column is aliased to its own name.
				sqlBuffer.append(C_TAB).append( columns[i] ).append(" AS ").append(columns[i]).append("\n");
			}else{
				sqlBuffer.append(C_TAB).append(", ").append(columns[i]).append(" AS ").append(columns[i]).append("\n");
			}
		}
		
		sqlBuffer.append(C_TAB_2).append(" FROM \n").append(C_TAB).append(tableName).append("\n");

		if (pkColumns.length == 0) {
			return sqlBuffer.toString();
		}

		sqlBuffer.append(C_TAB_2).append(" WHERE \n");

		for (int i = 0; i < pkColumns.length; i++) {
			if (i == 0) {
				sqlBuffer.append(C_TAB).append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
			else {
				sqlBuffer.append(C_TAB).append(" AND ").append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
			}
		}

		return sqlBuffer.toString();
	}
	
	/**
	 * primary key 인지의 여부 확인.
	 * @param pkColumns primary key 컬럼명들
	 * @param column 컬럼명
	 * @return
	 */
	public static boolean isPkColumns(String[] pkColumns, String column) {
		// The match is exact and case-sensitive. pkColumns must not be null and must not hold null
		// entries.
		for (int i = 0; i < pkColumns.length; i++) {
			if (pkColumns[i].equals(column)) return true;
		}
		return false;
	}


	/**
	 * insert, delete, update, select 문의 문장을 만들어 준다.
	 * @param type insert, delete, update, select 문의 type 구분자
	 * @param tableName 테이블 명
	 * @param pkColumns primary key 컬럼명들
	 * @param columns 컬럼명들
	 * @return
	 */
	public static String getSql(String type, String tableName, String[] pkColumns, String[] columns) {
		
		// Type names are matched case-sensitively in lower case. An unknown type gives "".
		if(type == null || type.equals("") ) return "";
		
		String sql = "";
		if(type.equals("select")){
			sql = getSelectSql(tableName, pkColumns, columns);
		}else if(type.equals("insert")){
			sql = getInsertSql(tableName, columns);
		}else if(type.equals("update")){
			sql = getUpdateSql(tableName, pkColumns, columns);
		}else if(type.equals("delete")){
			sql = getDeleteSql(tableName, pkColumns);
		}

		return sql;
	}
	
    public static String getStringValue(DataSet ds, int row, String colId){   	
    	return getStringValue(ds, row, colId, "");     	
    }
    
    public static String getStringValue(DataSet ds, int row, String colId, String defaultStr){   	
    	// Null and empty values both fall back to defaultStr, and a null defaultStr gives "", so
    	// the result is never null.
    	if(ds.getString(row, colId) == null || ds.getString(row, colId).equals("") ){
    		return defaultStr == null ? "" : defaultStr;
    	}else{
    		return ds.getString(row, colId);
    	}
    }

}
