/*
 * Unchecked exception naming a duplicate SQL map group; getMessage puts SqlMapGroupName : in front
 * of the name.
 */
package com.sz.console.sqlmap;

public class SqlMapGroupNameDuplicateException extends java.lang.RuntimeException {
    private final String groupId;

    public SqlMapGroupNameDuplicateException(String groupId) {
        super(groupId);
        this.groupId = groupId;
    }

    public String getGroupName() { return groupId; }

    public String getMessage() {
        return "SqlMapGroupName : " + groupId;
    }

}
