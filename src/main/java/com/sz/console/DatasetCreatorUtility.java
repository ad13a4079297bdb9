/*
 * Builds MiPlatform Dataset objects for a SQL-map console from SqlMap records, groups, in/out
 * parameters and JDBC metadata, and pulls a table name out of a SQL statement. Each method creates
 * a fresh Dataset, adds or reuses a fixed set of columns, appends one row per source item and
 * returns it, so calls share no state and need no order. The two makeColumnDataset variants and
 * both makeTableMetaData variants differ mainly in column layout and in how names and primary keys
 * are found.
 */
package com.sz.console;

import com.sz.console.sqlmap.SqlMapGroupInfo;
import com.sz.console.sqlmap.SqlMapRecordInfo;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlMapInOutParam;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.sqlmap.miplatform.SqlDatasetUtility;
import com.tobesoft.platform.data.Dataset;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * SqlMap Dataset 생성 Utility Class
 *
 */
public class DatasetCreatorUtility {
    /**
     * SqlMap Dataset Name
     */
    public static final String DS_RECORD_NAME = "ds_record";

    /**
     * SqlRecord 정보의 Dataset 생성
     *
     * @param record 생성할 SqlRecord
     */
    public static Dataset makeSqlDataset(SqlMapRecord record) {
        // Every value below is written to row 0, so this relies on the template giving back a
        // Dataset whose first appended row is row 0.
        Dataset retDs = SqlMapRecordInfo.getDatasetTemplate();
        retDs.appendRow();

        retDs.setColumn(0, "groupName", record.getSqlMapGroup().getName());
        retDs.setColumn(0, "sqlName", record.getName());
        // oldSqlName starts equal to sqlName, so a later rename can still be matched to the
        // original record.
        retDs.setColumn(0, "oldSqlName", record.getName());
        retDs.setColumn(0, "sqlFullName", record.getFullName());
        // Lower-casing the type makes it match the lowercase "insert"/"update"/"delete" values
        // that getTableName and SqlXmlUtility.getSql compare against.
        retDs.setColumn(0, "sqlType", record.getTypeStr().toLowerCase());
        retDs.setColumn(0, "description", record.getDescription());

        // Flags are stored as "1"/"0" here, unlike makeSqlGroupList, which stores "true"/"false".
        retDs.setColumn(0, "monitoring", record.isMonitoring() ? "1" : "0");
        retDs.setColumn(0, "reload", record.isReload() ? "1" : "0");
        retDs.setColumn(0, "dynamic", record.isDynamic() ? "1" : "0");

        retDs.setColumn(0, "resultCount", String.valueOf(record.getResultCount()));
        retDs.setColumn(0, "inDsName", record.getDefaultInputName());
        retDs.setColumn(0, "outDsName", record.getDefaultOutputName());

        retDs.setColumn(0, "statement", record.toString());
        return retDs;
    }

    /**
     * tableinfo template으로 Dataset 생성
     */
    public static Dataset makeColumnDatasetTemplate() {
        // Shared column layout for both makeTableMetaData variants and the one-argument
        // makeColumnDataset; testValue and testOldValue are never filled in this class.
        Dataset retDs = new Dataset("ds_columnList");
        retDs.addColumn("tableName", (short) 1, 100);
        retDs.addColumn("columnName", (short) 1, 100);
        retDs.addColumn("columnType", (short) 1, 10);
        retDs.addColumn("columnTypeName", (short) 1, 100);
        retDs.addColumn("columnSize", (short) 1, 10);
        retDs.addColumn("columnDesc", (short) 1, 100);
        retDs.addColumn("pk_YN", (short) 1, 1);
        retDs.addColumn("select_YN", (short) 1, 1);
        retDs.addColumn("testValue", (short) 1, 200);
        retDs.addColumn("testOldValue", (short) 1, 200);
        return retDs;
    }

    /**
     * Param 정보를 가져와 Sample SQL관련 Dataset 생성
     *
     * @param params SqlMapInOutParam[]
     */
    public static Dataset makeColumnDataset(SqlMapInOutParam[] params) {
        Dataset retDs = makeColumnDatasetTemplate();
        if ((params == null) || (params.length == 0)) {
            return retDs;
        }
        // The Dataset is new and empty, so the row appended on pass i is row i, which lets i serve
        // as the row index.
        for (int i = 0; i < params.length; i++) {
            retDs.appendRow();
            retDs.setColumn(i, "columnName", params[i].getName());
            retDs.setColumn(i, "columnDesc", params[i].getDescription());
            retDs.setColumn(i, "columnType", params[i].getSqlType());
            retDs.setColumn(i, "columnTypeName", params[i].getSqlTypeStr());
            retDs.setColumn(i, "columnSize", params[i].getSize());
        }
        return retDs;
    }

    /**
     * Param 정보를 가져와 Sample SQL관련 Dataset 생성
     *
     * @param params      SqlMapInOutParam[]
     * @param defaultName Dataset 이름이 없는 Param에 쓰는 이름
     */
    public static Dataset makeColumnDataset(SqlMapInOutParam[] params, String defaultName) {
        Dataset retDs = new Dataset("ds_columnList");
        retDs.addColumn("dsName", (short) 1, 200);
        retDs.addColumn("columnName", (short) 1, 200);
        retDs.addColumn("columnDesc", (short) 1, 200);
        retDs.addColumn("columnType", (short) 1, 20);
        retDs.addColumn("columnTypeName", (short) 1, 200);
        retDs.addColumn("columnMiType", (short) 1, 200);
        retDs.addColumn("columnSize", (short) 2, 200);
        if ((params == null) || (params.length == 0)) {
            return retDs;
        }
        int rowIdx;

        // The map works as a set of Dataset names: duplicate prefixes collapse to one key, and
        // defaultName is always present even when no parameter uses it.
        Map dsNames = new HashMap();
        dsNames.put(defaultName, defaultName);
        String name;
        String dsName;

        for (int i = 0; i < params.length; i++) {
            name = params[i].getName();
            // The Dataset name is the text before the first '.', e.g. "ds_in.userId" gives
            // "ds_in"; a name without '.' adds nothing here and is counted under defaultName in
            // the next loop.
            int idx = name.indexOf(".");
            dsName = null;

            if (idx != -1) {
                dsName = name.substring(0, idx);
            }
            if (dsName != null) {
                if (dsNames.get(dsName) == null) {
                    dsNames.put(dsName, dsName);
                }
            }
        }

        String colName = null;
        int idx1 = 0, idx2 = 0;
        // Rows come out grouped by Dataset name. Group order follows HashMap iteration, not input
        // order, while rows inside a group keep the parameter order.
        Iterator iter = dsNames.keySet().iterator();
        while (iter.hasNext()) {
            dsName = (String) iter.next();
            for (int i = 0; i < params.length; i++) {
                name = params[i].getName();
                int idx = name.indexOf(".");
                String dsName0 = null;
                if (idx != -1) {
                    dsName0 = name.substring(0, idx);
                }
                if (dsName0 == null) {
                    dsName0 = defaultName;
                }
                if (dsName.equals(dsName0)) {
                    SqlMapInOutParam param = params[i];
                    colName = param.getName();
                    idx1 = colName.indexOf(".");
                    // The column name drops the Dataset prefix and anything from ':' onward, e.g.
                    // "ds_in.userId:VARCHAR" gives "userId" and "userId:VARCHAR" gives "userId".
                    idx2 = colName.indexOf(":");
                    if ((idx1 != -1) && (idx2 != -1)) {
                        colName = colName.substring(idx1 + 1, idx2);
                    } else if (idx2 != -1) {
                        colName = colName.substring(0, idx2);
                    } else if (idx1 != -1) {
                        colName = colName.substring(idx1 + 1);
                    }
                    rowIdx = retDs.appendRow();
                    retDs.setColumn(rowIdx, "dsName", dsName);
                    retDs.setColumn(rowIdx, "columnName", colName);
                    retDs.setColumn(rowIdx, "columnDesc", param.getDescription());
                    retDs.setColumn(rowIdx, "columnType", param.getSqlType());
                    retDs.setColumn(rowIdx, "columnTypeName", param.getSqlTypeStr());
                    retDs.setColumn(rowIdx, "columnMiType", SqlDatasetUtility.getMiTypeStr(param.getSqlType()));
                    retDs.setColumn(rowIdx, "columnSize", param.getSize());

                }
            }
        }
        return retDs;
    }

    /**
     * SqlGroup List의 Dataset 생성
     *
     * @param filter SqlGroup 이름으로 필터링할 문자열, null이면 필터하지 않는다
     * @return SqlGroup List의 Dataset
     */
    public static Dataset makeSqlGroupList(String filter) {
        // An empty filter is treated like null, so it lists every group instead of matching
        // everything by an empty prefix.
        if ((filter == null) || filter.equals("")) {
            filter = null;
        }
        Dataset regRetDs = SqlMapGroupInfo.getDatasetTemplate();
        Set groupNameSet = SqlMapFactoryHelper.groupNameSet();
        SqlMapGroup sqlGroup;
        int rowIdx;
        Iterator iter = groupNameSet.iterator();
        while (iter.hasNext()) {
            String groupName = (String) iter.next();
            // Filtering is a case-sensitive prefix match on the group name.
            if ((filter != null) && !groupName.startsWith(filter)) {
                continue;
            }
            sqlGroup = SqlMapFactoryHelper.findSqlMapGroup(groupName);
            // A name in the set whose group cannot be found is skipped rather than added as an
            // empty row.
            if (sqlGroup == null) {
                continue;
            }
            rowIdx = regRetDs.appendRow();
            regRetDs.setColumn(rowIdx, "groupName", groupName);
            // Top-level groups get "" as the parent; other groups get the parent's full name, not
            // its short name.
            regRetDs.setColumn(rowIdx, "parentGroupName", (sqlGroup.getParent() == null) ? "" : sqlGroup.getParent().getFullName());
            regRetDs.setColumn(rowIdx, "description", sqlGroup.getDescription());
            regRetDs.setColumn(rowIdx, "monitoring", String.valueOf(sqlGroup.isMonitoring()));
            regRetDs.setColumn(rowIdx, "reload", String.valueOf(sqlGroup.isReload()));
            regRetDs.setColumn(rowIdx, "level", String.valueOf(sqlGroup.getLevel()));
        }
        return regRetDs;
    }

    /**
     * SqlRecordName List로 구성된 Dataset 생성
     *
     * @param group SqlGroup, null을 넘겨주면 null을 return 한다.
     * @return SqlRecordName List로 구성된 Dataset
     */
    public static Dataset makeSqlMapList(SqlMapGroup group) {
        if (group == null) {
            return null;
        }
        Dataset retDs = new Dataset("ds_sqlList");
        retDs.addColumn("sqlId", (short) 1, 200);
        String[] sqlList = group.getSqlMapNameList();
        // Both a null group and a null name list return null, while an empty list returns a
        // Dataset with the sqlId column and no rows.
        if (sqlList == null) {
            return null;
        }
        for (int i = 0; i < sqlList.length; i++) {
            retDs.appendRow();
            retDs.setColumn(i, "sqlId", sqlList[i]);
        }
        return retDs;
    }

    /**
     * ResultSetMetaData를 Select SQL용 Dataset 생성
     *
     * @throws java.sql.SQLException
     */
    public static Dataset makeTableMetaData(String tableName, DatabaseMetaData dbMeta, ResultSetMetaData rsMeta) throws SQLException {
        Dataset retDs = makeColumnDatasetTemplate();
        String tmpTableName = tableName;
        // A schema-qualified name keeps only the part after the first '.', e.g. "SCOTT.EMP" gives
        // "EMP", which is the name stored in every row.
        if (tableName.indexOf(".") != -1) {
            tmpTableName = tableName.substring(tableName.indexOf(".") + 1);
        }
        ResultSet pkInfoRs = null;
        try {
            try {
                // The primary-key lookup uses a null catalog and schema with the upper-cased table
                // name. If the lookup fails, the exception is swallowed and every column is
                // reported with pk_YN "0".
                pkInfoRs = dbMeta.getPrimaryKeys(null, null, tmpTableName.toUpperCase());
            } catch (SQLException sqlex) {
            }
            Map pks = new HashMap();
            // Key column names are keys in a map and are later compared with rsMeta.getColumnName
            // exactly, case included.
            while ((pkInfoRs != null) && pkInfoRs.next()) {
                try {
                    pks.put(pkInfoRs.getString("COLUMN_NAME"), pkInfoRs.getString("COLUMN_NAME"));
                } catch (SQLException sqlex1) {
                }
            }
            int idx;
            // JDBC column indexes are 1-based, so the loop runs from 1 through getColumnCount
            // inclusive.
            for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                idx = retDs.appendRow();
                retDs.setColumn(idx, "tableName", tmpTableName);
                retDs.setColumn(idx, "columnName", rsMeta.getColumnName(i));
                retDs.setColumn(idx, "columnType", rsMeta.getColumnType(i));
                retDs.setColumn(idx, "columnTypeName", rsMeta.getColumnTypeName(i));
                // columnSize comes from the display size, not the precision.
                retDs.setColumn(idx, "columnSize", rsMeta.getColumnDisplaySize(i));
                retDs.setColumn(idx, "pk_YN", ((pks.get(rsMeta.getColumnName(i)) == null) ? "0" : "1"));
                retDs.setColumn(idx, "select_YN", "1");
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // The key result set is closed in every case, and a failure while closing is ignored
            // so it cannot hide the method's own result or exception.
            try {
                if (pkInfoRs != null) {
                    pkInfoRs.close();
                }
            } catch (SQLException sqlex1) {
            }
        }
        return retDs;
    }

    /**
     * ResultSetMetaData를 Select SQL용 Dataset 생성
     *
     * @throws java.sql.SQLException
     */
    public static Dataset makeTableMetaData(ResultSetMetaData rsMeta) throws SQLException {
        // Used when no table is known: tableName stays "" and pk_YN is always "0", so no key
        // columns are marked.
        Dataset retDs = makeColumnDatasetTemplate();
        try {
            int idx;
            for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                idx = retDs.appendRow();
                retDs.setColumn(idx, "tableName", "");
                retDs.setColumn(idx, "columnName", rsMeta.getColumnName(i));
                retDs.setColumn(idx, "columnType", rsMeta.getColumnType(i));
                retDs.setColumn(idx, "columnTypeName", rsMeta.getColumnTypeName(i));
                retDs.setColumn(idx, "columnSize", rsMeta.getColumnDisplaySize(i));
                retDs.setColumn(idx, "pk_YN", "0");
                retDs.setColumn(idx, "select_YN", "1");
            }
        } catch (SQLException ex) {
            throw ex;
        }
        return retDs;
    }

    /**
     * SQL 문장에서 Table 이름 구하기
     *
     * @param type SQL Type(insert/update/delete)
     * @param sql  SQL 문장
     * @return Table 이름
     */
    public static String getTableName(String type, String sql) {
        // The keyword match ignores case. Any other type leaves the scan starting at 0.
        int pos = 0;
        // The keyword is found in the upper-cased copy, but characters are read from the original
        // sql, so the returned name keeps its case; the index is valid in both because the
        // English-locale upper-casing keeps the positions.
        String upperSql = sql.toUpperCase(Locale.ENGLISH);
        if (type.equals("insert")) {
            // pos skips past the first occurrence of the keyword, e.g. "insert into EMP (A)
            // values" finds INTO at 7 and starts scanning at 11.
            pos = upperSql.indexOf("INTO") + 4;
        } else if (type.equals("update")) {
            pos = upperSql.indexOf("UPDATE") + 6;
        } else if (type.equals("delete")) {
            pos = upperSql.indexOf("FROM") + 4;
        }
        char ch;
        boolean isAppend = false;
        StringBuffer tableName = new StringBuffer();
        for (int i = pos; i < sql.length(); i++) {
            ch = sql.charAt(i);
            // Leading whitespace and '(' are skipped; after the first name character, the next
            // whitespace or '(' ends the name, so "EMP(A)" and "EMP (A)" both give "EMP".
            if (!Character.isWhitespace(ch) && (ch != '(')) {
                isAppend = true;
                tableName.append(ch);
            } else if (isAppend) {
                break;
            }
        }
        return tableName.toString();
    }
}
