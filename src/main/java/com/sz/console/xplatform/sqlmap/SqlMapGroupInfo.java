package com.sz.console.xplatform.sqlmap;

import com.sz.console.xplatform.SqlXmlUtility;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.Serializable;

/**
 * SQL Map Group File의 Group Element에 해당하는 Data Object Class.
 * 
 *
 */
public class SqlMapGroupInfo implements Serializable{
	
	public static final String DS_NAME = "ds_groupInfo";
	public static final String PARENT_GROUP_NAME = "parentGroupName";
	public static final String GROUP_NAME = "groupName";
	public static final String OLD_GROUP_NAME = "oldGroupName";
	public static final String RELOAD = "reload";
	public static final String MONITORING = "monitoring";
	public static final String DESCRIPTION = "description";
	public static final String LEVEL = "level";
	
	protected String parentGroupName;
	protected String groupName;
	protected String oldGroupName;
	protected String reload;
	protected String monitoring;
	protected String description;
	protected String level;
	
	/**
	 * SqlMapGroupInfo 객체를 복원한다.
	 * @param obj DataSet Data Object
	 * @throws java.lang.Exception
	 */
	public void loadData(Object obj) throws Exception{
		if(obj != null && obj instanceof DataSet){
			DataSet ds = (DataSet)obj;
			groupName = SqlXmlUtility.getStringValue(ds, 0, GROUP_NAME); 
			oldGroupName = SqlXmlUtility.getStringValue(ds, 0, OLD_GROUP_NAME);
			reload = SqlXmlUtility.getStringValue(ds, 0, RELOAD);
			monitoring = SqlXmlUtility.getStringValue(ds, 0, MONITORING);
			description = SqlXmlUtility.getStringValue(ds, 0, DESCRIPTION);
			level = SqlXmlUtility.getStringValue(ds, 0, LEVEL);
			parentGroupName = SqlXmlUtility.getStringValue(ds, 0, PARENT_GROUP_NAME);
		}else{
			throw new Exception("Type is not vaild. Reauired type [DataSet].");
		}
		
	}
	
	/**
	 * 그룹 이름을 반환한다.
	 * @return 그룹 이름
	 */
	public String getGroupName(){
		return groupName;
	}
	
	/**
	 * SqlMapManager의 호출시 수정되기전 그룹이름.
	 * @return 수정 전 그룹 이름
	 */
	public String getOldGroupName(){
		return oldGroupName;
	}
	
	/**
	 * xsqlmap의 설정파일이 변경이 있을 때 개별적으로 reload를 시도해야 하는지 정보
	 * @return SQL Map file reload 여부.
	 */
	public String getReload(){
		return (reload != null && reload.equals("1")) ? "true" : "false";
	}
	
	/**
	 * xsqlmap의 설정을 모니터링을 해야하는지 정보.
	 * @return SQL Map에 대한 모니터링 여부.
	 */
	public String getMonitoring(){
		return (monitoring != null && monitoring.equals("1")) ? "true" : "false";
	}
	
	/**
	 * 그룹에 대한 설명 Text.
	 * @return 그룹에 대한 설명
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * 이 Group이 접근할 수 있는 권한 수준 Level
	 * @return 권한 Level.
	 */
	public String getLevel(){
		return level;
	}

	/**
	 * 이 그룹이 속한 부모그룹의 이름
	 * @return 부모 그룹 명 Parent Group Name.
	 */
	public String getParentGroupName() {
		return parentGroupName;
	}
	
	/**
	 * 그룹 포멧 반환.
	 * @return 그룹 포멧
	 */
	public static DataSet getDataSetTemplate(){
		DataSet ds_temp = new DataSet(DS_NAME);
		ds_temp.addColumn(GROUP_NAME, PlatformDataType.STRING, 200);
		ds_temp.addColumn(PARENT_GROUP_NAME, PlatformDataType.STRING, 200);
		ds_temp.addColumn(DESCRIPTION, PlatformDataType.STRING, 300);
		ds_temp.addColumn(MONITORING, PlatformDataType.STRING, 10);
		ds_temp.addColumn(RELOAD, PlatformDataType.STRING, 10);
		ds_temp.addColumn(LEVEL, PlatformDataType.STRING, 10);
		return ds_temp;
	}
}
