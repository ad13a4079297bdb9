/*
 * Generates template SQL text for select, insert, update and delete from a table name and column
 * lists, plus null-safe string reads from a Dataset. getSql chooses the generator by type, and
 * each generator writes keywords at two tabs and items at three tabs, with values as #column#
 * placeholders. For select, the key columns passed to getSql become the WHERE columns.
 */
package com.sz.console;

import com.tobesoft.platform.data.Dataset;

/**
 * 테이블명과 컬럼정보를 이용하여 Sql Statement 생성
 *
 */
public class SqlXmlUtility {
    /**
     * Indentation for list items, one tab deeper than the clause keywords in C_TAB_2.
     */
    private static String C_TAB = "\t\t\t";
    private static String C_TAB_2 = "\t\t";

    /**
     * 테이블명과 컬럼정보를 이용하여 Insert sql 문장 생성
     */
    public static String getInsertSql(String tableName, String[] columns) {
        // Without columns there is no valid statement, so "" is returned rather than a bare INSERT
        // header.
        if (columns.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(C_TAB_2).append(" INSERT INTO ").append(tableName).append(" ( \n");
        for (int i = 0; i < columns.length; i++) {
            if (i == 0) {
                sb.append(C_TAB).append(columns[i]).append("\n");
            } else {
                sb.append(C_TAB).append(", ").append(columns[i]).append("\n");
            }
        }
        sb.append(C_TAB_2).append(" ) VALUES (\n");
        for (int i = 0; i < columns.length; i++) {
            if (i == 0) {
                // Values use the same order as the column list, so the n-th placeholder matches
                // the n-th column.
                sb.append(C_TAB).append(" #").append(columns[i]).append("#\n");
            } else {
                sb.append(C_TAB).append(", #").append(columns[i]).append("#\n");
            }
        }
        sb.append(C_TAB_2).append(" )\n");
        return sb.toString();
    }

    /**
     * 테이블명과 컬럼정보를 이용하여 Update sql 문장 생성
     */
    public static String getUpdateSql(String tableName, String[] pkColumns, String[] columns) {
        if (columns.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(C_TAB_2).append(" UPDATE \n");
        sb.append(C_TAB).append(tableName).append("\n");
        sb.append(C_TAB_2).append(" SET \n");
        // idx counts only the columns actually written, so the first non-key column gets no
        // leading comma even when key columns come before it.
        int idx = 0;
        for (int i = 0; i < columns.length; i++) {
            // Key columns are left out of SET and used only in WHERE, e.g. columns [ID, NAME, AGE]
            // with key [ID] give "NAME = #NAME#", ", AGE = #AGE#" and then "WHERE ID = #ID#".
            if (isPkColumns(pkColumns, columns[i])) {
                continue;
            }
            if (idx == 0) {
                sb.append(C_TAB).append(columns[i]).append(" = #").append(columns[i]).append("#\n");
            } else {
                sb.append(C_TAB).append(", ").append(columns[i]).append(" = #").append(columns[i]).append("#\n");
            }
            idx++;
        }
        // Without key columns the statement ends after SET, with no WHERE clause.
        if (pkColumns.length == 0) {
            return sb.toString();
        }
        sb.append(C_TAB_2).append(" WHERE \n");
        for (int i = 0; i < pkColumns.length; i++) {
            if (i == 0) {
                sb.append(C_TAB).append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
            } else {
                sb.append(C_TAB).append(" AND ").append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
            }
        }
        return sb.toString();
    }

    /**
     * 테이블명과 컬럼정보를 이용하여 Delete sql 문장 생성
     */
    public static String getDeleteSql(String tableName, String[] pkColumns) {
        StringBuffer sb = new StringBuffer();
        sb.append(C_TAB_2).append(" DELETE FROM ").append(tableName).append("\n");
        // Without key columns the text ends after DELETE FROM, with no WHERE clause.
        if (pkColumns.length == 0) {
            return sb.toString();
        }
        sb.append(C_TAB_2).append(" WHERE \n");
        for (int i = 0; i < pkColumns.length; i++) {
            if (i == 0) {
                sb.append(C_TAB).append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
            } else {
                sb.append(C_TAB).append(" AND ").append(pkColumns[i]).append(" = #").append(pkColumns[i]).append("#\n");
            }
        }
        return sb.toString();
    }

    /**
     * 테이블명과 컬럼정보를 이용하여 Select sql 문장 생성
     */
    public static String getSelectSql(String tableName, String[] whereColumns, String[] columns) {
        if (columns.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(C_TAB_2).append(" SELECT \n");
        for (int i = 0; i < columns.length; i++) {
            if (i == 0) {
                sb.append(C_TAB).append(columns[i]).append(" AS ").append(columns[i]).append("\n");
            } else {
                sb.append(C_TAB).append(", ").append(columns[i]).append(" AS ").append(columns[i]).append("\n");
            }
        }
        sb.append(C_TAB_2).append(" FROM \n");
        sb.append(C_TAB).append(tableName).append("\n");
        // With no WHERE columns the statement ends after the FROM table.
        if (whereColumns.length == 0) {
            return sb.toString();
        }
        sb.append(C_TAB_2).append(" WHERE \n");
        for (int i = 0; i < whereColumns.length; i++) {
            if (i == 0) {
                sb.append(C_TAB).append(whereColumns[i]).append(" = #").append(whereColumns[i]).append("#\n");
            } else {
                sb.append(C_TAB).append(" AND ").append(whereColumns[i]).append(" = #").append(whereColumns[i]).append("#\n");
            }
        }
        return sb.toString();
    }

    /**
     * 해당 컬럼명이 pk에 해당하는 컬럼인지 확인
     */
    public static boolean isPkColumns(String[] pkColumns, String column) {
        for (int i = 0; i < pkColumns.length; i++) {
            // Matching is exact and case-sensitive, so "id" and "ID" count as different columns.
            if (pkColumns[i].equals(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SQL 문장을 생성한다<br>
     * type은 select/insert/update/delete 로 구분된다.
     */
    public static String getSql(String type, String tableName, String[] pkColumns, String[] columns) {
        // A null or empty type gives "", and any other unknown type also falls through and returns
        // "".
        if ((type == null) || type.equals("")) {
            return "";
        }
        String retStr = "";
        if (type.equals("select")) {
            retStr = SqlXmlUtility.getSelectSql(tableName, pkColumns, columns);
        } else if (type.equals("insert")) {
            retStr = SqlXmlUtility.getInsertSql(tableName, columns);
        } else if (type.equals("update")) {
            retStr = SqlXmlUtility.getUpdateSql(tableName, pkColumns, columns);
        } else if (type.equals("delete")) {
            retStr = SqlXmlUtility.getDeleteSql(tableName, pkColumns);
        }
        return retStr;
    }

    /**
     * Dataset의 String value를 리턴
     */
    public static String getStringValue(Dataset ds, int rowIdx, String columnId) {
        return getStringValue(ds, rowIdx, columnId, "");
    }

    /**
     * Dataset의 String Value를 리턴
     */
    public static String getStringValue(Dataset ds, int rowIdx, String columnId, String defaultValue) {
        // Null and "" are treated alike and both give the default; a null default becomes "", so
        // the result is never null.
        if ((ds.getColumnAsString(rowIdx, columnId) == null) || ds.getColumnAsString(rowIdx, columnId).equals("")) {
            return (defaultValue == null) ? "" : defaultValue;
        } else {
            return ds.getColumnAsString(rowIdx, columnId);
        }
    }
}
