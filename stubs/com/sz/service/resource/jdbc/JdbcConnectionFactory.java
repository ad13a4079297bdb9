// Stand-in for the hosting framework's JDBC connection factory interface.
package com.sz.service.resource.jdbc;

import com.sz.service.resource.ResourceFactory;
import com.sz.service.resource.TransactionResource;
import java.sql.Connection;
import java.sql.SQLException;

public interface JdbcConnectionFactory extends ResourceFactory {
	/** A new connection, auto-commit off; a non-empty resource name becomes its schema. */
	Connection makeConnection(String resourceName) throws SQLException;

	TransactionResource makeResource(String resourceName) throws SQLException;
}
