// Stand-in for the SQL-map engine's record: one named SQL statement with its input and output description.
package com.sz.service.sqlmap;

public interface SqlMapRecord {
	/** 1 select, 2 insert, 3 update, 4 delete, 5 procedure-query, 6 procedure, 7 procedure-object, 8 function; 0 unknown. */
	int getType();

	/** The type as written in the record, e.g. "select". */
	String getTypeStr();

	SqlMapGroup getSqlMapGroup();

	String getName();

	/** group:name */
	String getFullName();

	String getDescription();

	boolean isMonitoring();

	boolean isReload();

	boolean isDynamic();

	int getResultCount();

	String getDefaultInputName();

	String getDefaultOutputName();

	SqlMapInOutParam[] getInputColumns();

	SqlMapInOutParam[] getOutputColumns();

	/** The statement to run, with its #NAME# placeholders. */
	String getStatement();
}
