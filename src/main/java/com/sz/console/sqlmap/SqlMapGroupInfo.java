/*
 * Holds one SQL map group's settings, read from the first row of a Dataset, and builds the empty
 * Dataset layout a client fills for it. Until loadData runs, the plain getters return null and the
 * two flag getters return false. The reload and monitoring flags are stored as posted and become
 * true or false strings only when read.
 */
package com.sz.console.sqlmap;

import com.sz.console.SqlXmlUtility;
import com.tobesoft.platform.data.Dataset;

import java.io.Serializable;

/**
 * sqlmap의 그룹정보 입니다. SqlMapManager에 로딩할 sqlmap 정보를 담고 있습니다.
 */
public class SqlMapGroupInfo implements Serializable {
    /**
     * Dataset id used by getDatasetTemplate; the column name constants below serve both loadData
     * and the template.
     */
    public static final String DS_NAME = "ds_groupInfo";

    public static final String PARENT_GROUP_NAME = "parentGroupName";
    public static final String GROUP_NAME = "groupName";
    public static final String OLD_GROUP_NAME = "oldGroupName";
    public static final String RELOAD = "reload";
    public static final String MONITORING = "monitoring";
    public static final String DESCRIPTION = "description";
    public static final String LEVEL = "level";

    protected String parentGroupName;
    /**
     * 그룹명
     */
    protected String groupName;
    /**
     * 바꾸기 전 그룹명
     */
    protected String oldGroupName;
    /**
     * 자동로딩여부
     */
    protected String reload;
    /**
     * sqlmap파일 변경감지 여부
     */
    protected String monitoring;
    /**
     * sqlmap그룹에 대한 설명
     */
    protected String description;
    /**
     * sqlmap그룹의 레벨
     */
    protected String level;


    public void loadData(Object obj) throws Exception {
        // Anything but a Dataset, including null, is rejected. Only row 0 is read, so extra rows
        // are ignored.
        if (obj == null || !(obj instanceof Dataset)) {
            throw new Exception("Type is not vaild. Reauired type [Dataset].");
        }

        Dataset ds = (Dataset) obj;

        groupName = SqlXmlUtility.getStringValue(ds, 0, GROUP_NAME);
        oldGroupName = SqlXmlUtility.getStringValue(ds, 0, OLD_GROUP_NAME);
        reload = SqlXmlUtility.getStringValue(ds, 0, RELOAD);
        monitoring = SqlXmlUtility.getStringValue(ds, 0, MONITORING);
        description = SqlXmlUtility.getStringValue(ds, 0, DESCRIPTION);
        level = SqlXmlUtility.getStringValue(ds, 0, LEVEL);
        parentGroupName = SqlXmlUtility.getStringValue(ds, 0, PARENT_GROUP_NAME);
    }

    /**
     * 설정된 그룹명을 리턴합니다.
     */
    public String getGroupName() {
        return groupName;
    }

    public String getOldGroupName() {
        return oldGroupName;
    }

    public String getReload() {
        // Only the string 1 maps to true; null, 0 or any other value gives false. getMonitoring
        // follows the same rule.
        return (reload != null && reload.equals("1")) ? "true" : "false";
    }

    public String getMonitoring() {
        return (monitoring != null && monitoring.equals("1")) ? "true" : "false";
    }

    public String getDescription() {
        return description;
    }

    public String getLevel() {
        return level;
    }

    public String getParentGroupName() {
        return parentGroupName;
    }

    public static Dataset getDatasetTemplate() {
        Dataset ds = new Dataset(DS_NAME);
        // The template carries no oldGroupName column, although loadData reads one.
        ds.addColumn(GROUP_NAME, (short) 1, 200);
        ds.addColumn(PARENT_GROUP_NAME, (short) 1, 200);
        ds.addColumn(DESCRIPTION, (short) 1, 300);
        ds.addColumn(MONITORING, (short) 1, 10);
        ds.addColumn(RELOAD, (short) 1, 10);
        ds.addColumn(LEVEL, (short) 1, 10);
        return ds;
    }

}
