// Stand-in for the hosting framework's form-command executor: runs one command row's sqlmap on a JDBC connection factory.
package com.sz.service.ui.xplatform;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.resource.jdbc.JdbcConnectionFactory;
import com.sz.service.sqlmap.DataSetSqlRequest;
import com.sz.service.sqlmap.SqlExecutor;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.ui.ExecutableService;
import com.sz.service.ui.ServiceRequest;
import com.sz.ui.BusinessContext;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import java.sql.Connection;

public class XplatformExecutableService extends ServiceBase implements ExecutableService {
	private ServiceName mResourceFactoryServiceName;
	private JdbcConnectionFactory mConnectionFactory;

	public void setResourceFactoryServiceName(ServiceName name) {
		mResourceFactoryServiceName = name;
	}

	public void startService() throws Exception {
		if (mResourceFactoryServiceName == null) {
			throw new IllegalArgumentException(
					getMessageRecordFactory().findEmbedMessage("COMSVC0001", "ResourceFactoryServiceName"));
		}
		mConnectionFactory = (JdbcConnectionFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
	}

	public void stopService() throws Exception {
		mConnectionFactory = null;
	}

	public Object executeAfterSelect(DataSetServiceExecuteObject executeObject) throws Exception {
		return run(executeObject, true);
	}

	public Object execute(DataSetServiceExecuteObject executeObject) throws Exception {
		return run(executeObject, false);
	}

	/** Runs the current request; a select (or any record when select is true) gives its dataset named OUT_DS_NM. */
	private Object run(DataSetServiceExecuteObject executeObject, boolean select) throws Exception {
		ServiceRequest request = executeObject.getCurrentRequest();
		BusinessContext context = executeObject.getContext();

		SqlMapRecord record = SqlMapFactoryHelper.getSqlRecord(request.getSqlmapId());
		if (record == null) {
			throw new IllegalArgumentException("SQLMAP[" + request.getSqlmapId() + "] not found.");
		}

		DataSetSqlRequest sqlRequest = SqlMapFactoryHelper.makeXDataSetSqlRequest(request.getSqlmapId());
		sqlRequest.setSqlRecord(record);

		// The input dataset: a request dataset, or one an earlier request added with USE_INPUT "Y".
		PlatformData input = (PlatformData) context.getInputList();
		String inName = request.getInDsNm();
		if (inName != null && !inName.equals("")) {
			Object inDataSet = context.getInputObject(inName);
			if (inDataSet == null && input != null) {
				inDataSet = input.getDataSetList().get(inName);
			}
			if (inDataSet != null) {
				sqlRequest.addParamObject(inName, inDataSet);
			}
		}
		if (input != null) {
			VariableList variables = input.getVariableList();
			for (String key : variables.keyList()) {
				sqlRequest.addParamObject(key, variables.getString(key));
			}
		}

		Connection connection = mConnectionFactory.makeConnection(null);
		try {
			SqlExecutor executor = SqlMapFactoryHelper.makeSqlExecutor(connection, 3);
			DataSet result = null;
			if (select || record.getType() == 1) {
				result = (DataSet) executor.query(sqlRequest).getResultObject();
				String outName = request.getOutDsNm();
				if (result != null && outName != null && !outName.equals("")) {
					result.setName(outName);
				}
			} else {
				executor.execute(sqlRequest);
			}
			connection.commit();
			return result;
		} catch (Exception e) {
			connection.rollback();
			throw e;
		} finally {
			connection.close();
		}
	}
}
