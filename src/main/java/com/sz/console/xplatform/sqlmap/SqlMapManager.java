package com.sz.console.xplatform.sqlmap;

/**
 * SqlMap을 관리하는 Interface Object.
 * 
 *
 */
public interface SqlMapManager {
	/**
	 * SqlMap에서 Group을 편집한다.
	 * @param data Dataset Row 정보
	 * @throws SqlMapException
	 */
	public void changeSqlMapGroup(SqlMapGroupInfo data) throws SqlMapException;
	/**
	 * SqlMap에 Group을 추가한다.
	 * @param data Group Data
	 * @throws SqlMapException
	 */
	public void addSqlMapGroup(SqlMapGroupInfo data) throws SqlMapException;
	/**
	 * SqlMap의 Group을 삭제한다.
	 * @param groupId Group id
	 * @param clearTrans 이 group에 포함된 sql element의 삭제 여부
	 * @throws SqlMapException
	 */
	public void deleteSqlMapGroup(String groupId,boolean deleteContents) throws SqlMapException;
	/**
	 * SqlMap의 Group을 삭제한다(이 Group에 포함된 sql element들의 삭제를 포함한다)
	 * @param groupId Group id
	 * @throws SqlMapException
	 */
	public void deleteSqlMapGroup(String groupId) throws SqlMapException;
	/**
	 * SqlMap에서 Element에 대한 추가 삭제 변경
	 * @param dataSrc Element data Object
	 * @throws SqlMapException
	 */
	public void changeSqlMapRecord(SqlMapRecordInfo dataSrc) throws SqlMapException;
	/**
	 * SqlMap에서 Sql Element를 추가한다.
	 * @param dataSrc Element data Object
	 * @throws SqlMapException
	 */
	public void addSqlMapRecord(SqlMapRecordInfo dataSrc) throws SqlMapException;
	/**
	 * SqlMap에서 Element를 삭제한다.
	 * @param groupId 검색 범위 정보
	 * @param statementId 삭제할 Element ID
	 * @throws SqlMapException
	 */
	public void deleteSqlMapRecord(String groupId,String statementId) throws SqlMapException;
	/**
	 * SqlMap에 사용할 Charset 정보 반환
	 * @return charset text
	 */
	public String getCharset();
}
