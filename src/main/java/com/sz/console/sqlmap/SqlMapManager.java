package com.sz.console.sqlmap;

/**
 * sqlmap을 조회/변경/추가할 수 있는 기능을 제공합니다.
 */
public interface SqlMapManager {

    /**
     * sqlmap그룹을 수정 합니다.
     */
    public void changeSqlMapGroup(SqlMapGroupInfo groupInfo) throws SqlMapException;
    /**
     * sqlmap그룹을 추가 합니다.
     */
    public void addSqlMapGroup(SqlMapGroupInfo groupInfo) throws SqlMapException;

    /**
     * sqlmap 그룹을 삭제 합니다.
     */
    public void deleteSqlMapGroup(String groupName, boolean isDeleteQuery) throws SqlMapException;

    public void deleteSqlMapGroup(String groupName) throws SqlMapException;

    /**
     * sqlmap문을 수정 합니다.
     */
    public void changeSqlMapRecord(SqlMapRecordInfo recordInfo) throws SqlMapException;
    /**
     * sqlmap 구문을 추가 합니다.
     */
    public void addSqlMapRecord(SqlMapRecordInfo recordInfo) throws SqlMapException;

    /**
     * sqlmap 구문을 삭제 합니다.
     */
    public void deleteSqlMapRecord(String groupName, String recordId) throws SqlMapException;

    public String getCharset();

}
