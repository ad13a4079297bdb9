// Stand-in for the hosting framework's transactional resource.
package com.sz.service.resource;

public interface TransactionResource {
	Object getResource();

	boolean isSupportTransaction();

	void commit() throws Exception;

	void rollback() throws Exception;

	void close() throws Exception;
}
