// Stand-in for the SQL-map engine's exception for an unknown record.
package com.sz.service.sqlmap;

public class SqlMapRecordNotFoundException extends Exception {
	public SqlMapRecordNotFoundException(String fullName) {
		super("SqlMap record not found: " + fullName);
	}
}
