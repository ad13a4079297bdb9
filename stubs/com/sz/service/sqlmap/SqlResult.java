// Stand-in for the SQL-map engine's result of one statement.
package com.sz.service.sqlmap;

public interface SqlResult {
	/** The result as the platform's dataset (or list of datasets). */
	Object getResultObject();
}
