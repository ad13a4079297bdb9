/*
 * Provides console actions that run SQL command datasets against named database connection
 * factories and that list or describe SQL maps. Two string arrays of entries in the form
 * "key=serviceName" or "serviceName" configure it. startService turns each entry into a started
 * XplatformExecutableService and stores it in a map under the key part, and stopService stops,
 * destroys and drops them. getDBList reports the same entries as datasets. executeTool and
 * executeBiz look up a service by the "connSvcKey" input and run each request of "fsp_ds_cmd" in
 * order. selectSqlmapList and selectSqlmap read from SqlMapFactoryHelper, so they do not depend on
 * the connection maps.
 */
package com.sz.console.service.form;

import com.sz.beans.ServiceNameEditor;
import com.sz.console.xplatform.DatasetCreatorUtility;
import com.sz.core.ServiceName;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.ui.ExecutableService;
import com.sz.service.ui.ServiceRequest;
import com.sz.service.ui.xplatform.DataSetServiceExecuteObject;
import com.sz.service.ui.xplatform.XplatformExecutableService;
import com.sz.ui.AbstractAction;
import com.sz.ui.BusinessContext;
import com.sz.util.AppDataUtility;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FormManagerAction extends AbstractAction {
	/**
	 * Raw entries such as "main=MainDbFactory" or "MainDbFactory"; both startService and getDBList
	 * split them on the first '='.
	 */
	private String[] mToolDBConnectionFactoryServiceNames;
	private String[] mBizDBConnectionFactoryServiceNames;

	/**
	 * Built only by startService and only when the matching name array is non-empty; it stays null
	 * otherwise and after stopService, so the execute methods then answer every key with an error
	 * result.
	 */
	private Map<String, XplatformExecutableService> mToolExecutableService;
	private Map<String, XplatformExecutableService> mBizExecutableService;

	public FormManagerAction() {
		super();
	}

	public String[] getToolDBConnectionFactoryServiceNames() {
		return mToolDBConnectionFactoryServiceNames;
	}

	/**
	 * 도구의 SQL 실행을 위한 DB Connecting Factory Service 이름을 설정한다.
	 * 
	 * @param serviceNames
	 *            DB Connection Factory 서비스 이름 목록 ("키=서비스이름" 또는 "서비스이름")
	 */
	public void setToolDBConnectionFactoryServiceNames(String[] serviceNames) {
		mToolDBConnectionFactoryServiceNames = serviceNames;
	}

	public String[] getBizDBConnectionFactoryNames() {
		return mBizDBConnectionFactoryServiceNames;
	}

	/**
	 * 업무의 SQL 실행을 위한 DB Connecting Factory Service 이름을 설정한다.
	 * 
	 * @param serviceNames
	 *            DB Connection Factory 서비스 이름 목록 ("키=서비스이름" 또는 "서비스이름")
	 */
	public void setBizDBConnectionFactoryServiceNames(String[] serviceNames) {
		mBizDBConnectionFactoryServiceNames = serviceNames;
	}

	/**
	 * Runs the parent start first, then builds the business map and the tool map with the same
	 * per-entry rule. An exception from any entry propagates, leaving entries already added to the
	 * map.
	 */
	@Override
	public void startService() throws Exception {
		super.startService();

		if (mBizDBConnectionFactoryServiceNames != null && mBizDBConnectionFactoryServiceNames.length > 0) {
			mBizExecutableService = new HashMap<String, XplatformExecutableService>(
					mBizDBConnectionFactoryServiceNames.length);

			for (int ii = 0; ii < mBizDBConnectionFactoryServiceNames.length; ii++) {
				XplatformExecutableService service = new XplatformExecutableService();

				// dp is the index of the first '='. For "main=MainDbFactory" it is 4, giving
				// service name "MainDbFactory" and map key "main"; a later "b=c=d" would give key
				// "b" and name "c=d".
				int dp = -1;

				if (mBizDBConnectionFactoryServiceNames[ii] != null
						&& (dp = mBizDBConnectionFactoryServiceNames[ii].indexOf("=")) != -1) {
					ServiceNameEditor editor = new ServiceNameEditor();

					editor.setAsText(mBizDBConnectionFactoryServiceNames[ii].substring(dp + 1));

					service.setResourceFactoryServiceName((ServiceName) editor.getValue());

					// create and start run before put, so the map only ever holds services that
					// started; a later entry with the same key replaces the earlier one in the
					// map.
					service.create();
					service.start();

					mBizExecutableService.put(mBizDBConnectionFactoryServiceNames[ii].substring(0, dp), service);
				} else {
					// Without '=', the whole entry is both the service name and the map key
					// clients must send as connSvcKey.
					ServiceNameEditor editor = new ServiceNameEditor();

					editor.setAsText(mBizDBConnectionFactoryServiceNames[ii]);

					service.setResourceFactoryServiceName((ServiceName) editor.getValue());

					service.create();
					service.start();

					mBizExecutableService.put(mBizDBConnectionFactoryServiceNames[ii], service);
				}
			}
		}

		if (mToolDBConnectionFactoryServiceNames != null && mToolDBConnectionFactoryServiceNames.length > 0) {
			mToolExecutableService = new HashMap<String, XplatformExecutableService>(
					mToolDBConnectionFactoryServiceNames.length);

			for (int ii = 0; ii < mToolDBConnectionFactoryServiceNames.length; ii++) {
				XplatformExecutableService service = new XplatformExecutableService();

				int dp = -1;

				if (mToolDBConnectionFactoryServiceNames[ii] != null
						&& (dp = mToolDBConnectionFactoryServiceNames[ii].indexOf("=")) != -1) {
					ServiceNameEditor editor = new ServiceNameEditor();

					editor.setAsText(mToolDBConnectionFactoryServiceNames[ii].substring(dp + 1));

					service.setResourceFactoryServiceName((ServiceName) editor.getValue());

					service.create();
					service.start();

					mToolExecutableService.put(mToolDBConnectionFactoryServiceNames[ii].substring(0, dp), service);
				} else {
					ServiceNameEditor editor = new ServiceNameEditor();

					editor.setAsText(mToolDBConnectionFactoryServiceNames[ii]);

					service.setResourceFactoryServiceName((ServiceName) editor.getValue());

					service.create();
					service.start();

					mToolExecutableService.put(mToolDBConnectionFactoryServiceNames[ii], service);
				}
			}
		}
	}

	/**
	 * Stops then destroys each service, the reverse of the create-then-start order used in
	 * startService, and clears the field so later lookups fail with an error result instead of
	 * using a destroyed service.
	 */
	@Override
	public void stopService() throws Exception {
		super.stopService();

		if (mBizExecutableService != null && mBizExecutableService.size() > 0) {
			for (XplatformExecutableService service : mBizExecutableService.values()) {
				service.stop();
				service.destroy();
			}

			mBizExecutableService = null;
		}

		if (mToolExecutableService != null && mToolExecutableService.size() > 0) {
			for (XplatformExecutableService service : mToolExecutableService.values()) {
				service.stop();
				service.destroy();
			}

			mToolExecutableService = null;
		}
	}

	/**
	 * Tool 실행이 가능한 DB 그룹을 반환한다.
	 * 
	 * @param context
	 */
	public void getDBList(BusinessContext context) throws Exception {
		// Each row mirrors one configured entry, so clients see exactly the keys accepted as
		// connSvcKey (dbName) and the factory names behind them (dbConnName).
		DataSet toolList = new DataSet("ds_toolList");

		toolList.addColumn("dbName", PlatformDataType.STRING, 100);
		toolList.addColumn("dbConnName", PlatformDataType.STRING, 100);

		// dp is shared by both loops but is reassigned in every condition before it is read.
		int dp = -1;

		if (mToolDBConnectionFactoryServiceNames != null) {
			for (int ii = 0; ii < mToolDBConnectionFactoryServiceNames.length; ii++) {
				toolList.newRow();

				// "main=MainDbFactory" yields dbName "main" and dbConnName "MainDbFactory"; a
				// plain "MainDbFactory" fills both columns with it, and a null entry fills both
				// with null.
				if (mToolDBConnectionFactoryServiceNames[ii] != null
						&& (dp = mToolDBConnectionFactoryServiceNames[ii].indexOf("=")) != -1) {
					// ii serves as the row index because exactly one row is appended per entry to
					// the initially empty dataset.
					toolList.set(ii, "dbName", mToolDBConnectionFactoryServiceNames[ii].substring(0, dp));
					toolList.set(ii, "dbConnName", mToolDBConnectionFactoryServiceNames[ii].substring(dp + 1));
				} else {
					toolList.set(ii, "dbName", mToolDBConnectionFactoryServiceNames[ii]);
					toolList.set(ii, "dbConnName", mToolDBConnectionFactoryServiceNames[ii]);
				}
			}
		}

		context.addOutput(toolList);

		DataSet bizList = new DataSet("ds_bizList");

		bizList.addColumn("dbName", PlatformDataType.STRING, 100);
		bizList.addColumn("dbConnName", PlatformDataType.STRING, 100);

		if (mBizDBConnectionFactoryServiceNames != null) {
			for (int ii = 0; ii < mBizDBConnectionFactoryServiceNames.length; ii++) {
				bizList.newRow();

				if (mBizDBConnectionFactoryServiceNames[ii] != null
						&& (dp = mBizDBConnectionFactoryServiceNames[ii].indexOf("=")) != -1) {
					bizList.set(ii, "dbName", mBizDBConnectionFactoryServiceNames[ii].substring(0, dp));
					bizList.set(ii, "dbConnName", mBizDBConnectionFactoryServiceNames[ii].substring(dp + 1));
				} else {
					bizList.set(ii, "dbName", mBizDBConnectionFactoryServiceNames[ii]);
					bizList.set(ii, "dbConnName", mBizDBConnectionFactoryServiceNames[ii]);
				}
			}
		}

		context.addOutput(bizList);

		context.makeSuccessResult("ok");
	}

	/**
	 * Tool SQL 을 실행한다.
	 * 
	 * @param context
	 */
	public void executeTool(BusinessContext context) throws Throwable {
		// Missing input is reported through an error result and an early return, not an exception,
		// so no request has run when these checks fail.
		DataSet commandDataSet = (DataSet) context.getInputObject("fsp_ds_cmd");

		if (commandDataSet == null) {
			context.makeErrorResult("Command DataSet[fsp_ds_cmd] is null.");
			return;
		}

		ExecutableService executableService = null;

		String connectionResourceName = context.getInputString("connSvcKey");

		if (connectionResourceName == null || connectionResourceName.equals("")) {
			context.makeErrorResult("ConnectionResourceName is empty.");
			return;
		} else {
			// The lookup uses the exact connSvcKey text, which must equal the key part of a tool
			// entry.
			if (mToolExecutableService != null) {
				executableService = mToolExecutableService.get(connectionResourceName);
			}

			if (executableService == null) {
				context.makeErrorResult("ConnectionFactoryService is null for connection name["
						+ connectionResourceName + "].");

				return;
			}
		}

		// The 14-digit yyyyMMddHHmmss timestamp is stored once as input variable _CURR_TM, so
		// every request of this call sees the same value.
		String execution_time = AppDataUtility.getDateTimeString("yyyyMMddHHmmss");

		((PlatformData) context.getInputList()).getVariableList().add("_CURR_TM", execution_time);

		DataSetServiceExecuteObject executeObject = new DataSetServiceExecuteObject(commandDataSet, context);
		ServiceRequest request = null;

		try {
			// Requests are processed strictly in dataset order. Type "AS" goes to
			// executeAfterSelect; any other type goes to execute, whose result may be a single
			// DataSet or a DataSetList.
			while (executeObject.next() != null) {
				request = executeObject.getCurrentRequest();

				if (request.getType().equals("AS")) {
					DataSet rtnDataSet = (DataSet) executableService.executeAfterSelect(executeObject);

					if (rtnDataSet != null) {
						context.addOutput(rtnDataSet);
					}
				} else {
					Object execution_result = executableService.execute(executeObject);

					if (execution_result != null && execution_result instanceof DataSetList) {
						DataSetList temp_dataset_list = (DataSetList) execution_result;

						for (int ii = 0; ii < temp_dataset_list.size(); ii++) {
							context.addOutput(temp_dataset_list.get(ii));

							// With useInput "Y", each returned dataset is also appended to the
							// input dataset list of the context that executeObject was built with,
							// so it joins the input held for the requests that follow.
							if (request.getUseInput().equals("Y")) {
								((PlatformData) context.getInputList()).getDataSetList().add(temp_dataset_list.get(ii));
							}
						}
					} else {
						DataSet rtnDataSet = (DataSet) execution_result;

						if (rtnDataSet != null) {
							context.addOutput(rtnDataSet);

							if (request.getUseInput().equals("Y")) {
								((PlatformData) context.getInputList()).getDataSetList().add(rtnDataSet);
							}
						}
					}
				}
			}
		} catch (Exception _ex) {
			// Logs message code SUIA_00007 with the failing request, or "unknown" if the failure
			// came before the first request was fetched, then rethrows, so no success result or
			// output echo happens.
			getLogger().write("SUIA_00007", (request == null) ? "unknown" : request.toString());
			
			throw _ex;
		}
		
		// The command dataset is sent back under its own name together with all result datasets.
		context.addOutput("fsp_ds_cmd", commandDataSet);
		context.makeSuccessResult("ok");
	}

	/**
	 * 업무 SQL 을 실행한다.
	 * 
	 * @param context
	 */
	public void executeBiz(BusinessContext context) throws Throwable {
		// Follows the same steps as executeTool, but it resolves connSvcKey against the business
		// map built from the biz entries, so tool keys are not accepted here.
		DataSet commandDataSet = (DataSet) context.getInputObject("fsp_ds_cmd");

		if (commandDataSet == null) {
			context.makeErrorResult("Command DataSet[fsp_ds_cmd] is null.");
			return;
		}

		ExecutableService executableService = null;

		String connectionResourceName = context.getInputString("connSvcKey");

		if (connectionResourceName == null || connectionResourceName.equals("")) {
			context.makeErrorResult("ConnectionResourceName is empty.");
			return;
		} else {
			if (mBizExecutableService != null) {
				executableService = mBizExecutableService.get(connectionResourceName);
			}

			if (executableService == null) {
				context.makeErrorResult("ConnectionFactoryService is null for connection name["
						+ connectionResourceName + "].");

				return;
			}
		}

		String execution_time = AppDataUtility.getDateTimeString("yyyyMMddHHmmss");

		((PlatformData) context.getInputList()).getVariableList().add("_CURR_TM", execution_time);

		DataSetServiceExecuteObject executeObject = new DataSetServiceExecuteObject(commandDataSet, context);
		ServiceRequest request = null;

		try {
			while (executeObject.next() != null) {
				request = executeObject.getCurrentRequest();

				if (request.getType().equals("AS")) {
					DataSet rtnDataSet = (DataSet) executableService.executeAfterSelect(executeObject);

					if (rtnDataSet != null) {
						context.addOutput(rtnDataSet);
					}
				} else {
					Object execution_result = executableService.execute(executeObject);

					if (execution_result != null && execution_result instanceof DataSetList) {
						DataSetList temp_dataset_list = (DataSetList) execution_result;

						for (int ii = 0; ii < temp_dataset_list.size(); ii++) {
							context.addOutput(temp_dataset_list.get(ii));

							if (request.getUseInput().equals("Y")) {
								((PlatformData) context.getInputList()).getDataSetList().add(temp_dataset_list.get(ii));
							}
						}
					} else {
						DataSet rtnDataSet = (DataSet) execution_result;

						if (rtnDataSet != null) {
							context.addOutput(rtnDataSet);

							if (request.getUseInput().equals("Y")) {
								((PlatformData) context.getInputList()).getDataSetList().add(rtnDataSet);
							}
						}
					}
				}
			}
		} catch (Exception _ex) {
			// Same logging and rethrow as in executeTool; any outputs added before the failure are
			// left in the context.
			getLogger().write("SUIA_00007", (request == null) ? "unknown" : request.toString());
			
			throw _ex;
		}

		context.addOutput("fsp_ds_cmd", commandDataSet);
		context.makeSuccessResult("ok");
	}

	/**
	 * SQLMap 목록을 반환한다.
	 * 
	 * @param context
	 */
	public void selectSqlmapList(BusinessContext context) throws Exception {
		// Both filters are off when the input is null or empty; when on, each is a case-sensitive
		// substring match through indexOf.
		String searchGroupName = context.getInputString("groupName");

		boolean filteringByGroupName = (searchGroupName == null || searchGroupName.equals("")) ? false : true;

		String searchSqlmapName = context.getInputString("sqlmapName");

		boolean filteringBySqlmapName = (searchSqlmapName == null || searchSqlmapName.equals("")) ? false : true;

		DataSet sqlmapDataSet = new DataSet("ds_sqlList");

		sqlmapDataSet.addColumn("SQLMAP_NM", PlatformDataType.STRING);
		sqlmapDataSet.addColumn("GRP_NM", PlatformDataType.STRING);
		sqlmapDataSet.addColumn("FULL_NM", PlatformDataType.STRING);

		Set<String> sqlMapGroupNameSet = SqlMapFactoryHelper.groupNameSet();

		String sqlMapGroupName = null;
		SqlMapGroup eachSqlMapGroup = null;

		String[] eachSqlMapNameList = null;

		int row_column_index = -1;

		for (Iterator<String> ir = sqlMapGroupNameSet.iterator(); ir.hasNext();) {
			sqlMapGroupName = ir.next();

			if (filteringByGroupName) {
				// For example, groupName "user" keeps a group named "app.user.query" and skips
				// "app.order".
				if (sqlMapGroupName.indexOf(searchGroupName) < 0) {
					continue;
				}
			}

			eachSqlMapGroup = SqlMapFactoryHelper.findSqlMapGroup(sqlMapGroupName);

			// Groups that are listed in the name set but cannot be found, or that have no name
			// list, add no rows.
			if (eachSqlMapGroup == null) {
				continue;
			}

			eachSqlMapNameList = eachSqlMapGroup.getSqlMapNameList();

			if (eachSqlMapNameList == null) {
				continue;
			}

			for (int jj = 0; jj < eachSqlMapNameList.length; jj++) {
				if (filteringBySqlmapName) {
					// Null SQL map names are skipped only while filtering by name; without that
					// filter they still produce a row, with FULL_NM ending in ":null" through
					// string concatenation.
					if (eachSqlMapNameList[jj] == null) {
						continue;
					} else {
						if (eachSqlMapNameList[jj].indexOf(searchSqlmapName) < 0) {
							continue;
						}
					}
				}

				// newRow returns the index of the appended row, which the three set calls then
				// address.
				row_column_index = sqlmapDataSet.newRow();

				sqlmapDataSet.set(row_column_index, "SQLMAP_NM", eachSqlMapNameList[jj]);
				sqlmapDataSet.set(row_column_index, "GRP_NM", eachSqlMapGroup.getFullName());
				// FULL_NM joins group full name and map name with ':', for example
				// "app.user:selectUser".
				sqlmapDataSet.set(row_column_index, "FULL_NM",
						eachSqlMapGroup.getFullName() + ":" + eachSqlMapNameList[jj]);
			}
		}

		// Groups arrive in the iteration order of the set returned by SqlMapFactoryHelper, and
		// names follow their array order within each group.
		context.addOutput("ds_sqlList", sqlmapDataSet);
	}

	/**
	 * 지정된 SQLMAP 정보를 반환한다.
	 * 
	 * @param context
	 */
	public void selectSqlmap(BusinessContext context) {
		// Unlike the other actions, bad input here raises IllegalArgumentException instead of
		// setting an error result.
		String searchSqlmapName = context.getInputString("sqlmapName");

		if (searchSqlmapName == null || searchSqlmapName.equals("")) {
			throw new IllegalArgumentException("SQLMAP name is empty.");
		} else {
			SqlMapRecord target_sqlmap = SqlMapFactoryHelper.getSqlRecord(searchSqlmapName);

			if (target_sqlmap == null) {
				throw new IllegalArgumentException("SQLMAP[" + searchSqlmapName + "] not found.");
			}

			// Three outputs are produced: the SQL record itself plus one column dataset each for
			// input and output columns.
			context.addOutput("ds_sqlmapInfo", DatasetCreatorUtility.makeSqlDataSet(target_sqlmap));

			DataSet column_info_data_set = DatasetCreatorUtility.makeColumnDataSet(target_sqlmap.getInputColumns(),
					target_sqlmap.getDefaultInputName());

			// Naming the datasets ds_inColList and ds_outColList lets the client tell the two
			// column datasets apart.
			column_info_data_set.setName("ds_inColList");

			context.addOutput(column_info_data_set);

			// The variable is reused for the output columns only after the input dataset has
			// already been added.
			column_info_data_set = DatasetCreatorUtility.makeColumnDataSet(target_sqlmap.getOutputColumns(),
					target_sqlmap.getDefaultOutputName());

			column_info_data_set.setName("ds_outColList");

			context.addOutput(column_info_data_set);
		}
	}
}
