// Stand-in for the hosting framework's JDBC connection factory service (driver, URL, user, password).
package com.sz.service.resource.jdbc;

import com.sz.core.ServiceBase;
import com.sz.service.resource.TransactionResource;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JdbcConnectionFactoryService extends ServiceBase implements JdbcConnectionFactory {
	private String mDriverName;
	private String mConnectionURL;
	private String mUser;
	private String mPassword;

	public void setDriverName(String driverName) {
		mDriverName = driverName;
	}

	public void setConnectionURL(String url) {
		mConnectionURL = url;
	}

	public void setUser(String user) {
		mUser = user;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public void startService() throws Exception {
		if (mDriverName != null) {
			Class.forName(mDriverName);
		}
	}

	public Connection makeConnection(String resourceName) throws SQLException {
		Connection connection = DriverManager.getConnection(mConnectionURL, mUser, mPassword);
		connection.setAutoCommit(false);
		if (resourceName != null && !resourceName.equals("")) {
			connection.setSchema(resourceName);
		}
		return connection;
	}

	public TransactionResource makeResource(String resourceName) throws SQLException {
		final Connection connection = makeConnection(resourceName);
		return new TransactionResource() {
			public Object getResource() {
				return connection;
			}

			public boolean isSupportTransaction() {
				return false;
			}

			public void commit() throws SQLException {
				connection.commit();
			}

			public void rollback() throws SQLException {
				connection.rollback();
			}

			public void close() throws SQLException {
				connection.close();
			}
		};
	}
}
