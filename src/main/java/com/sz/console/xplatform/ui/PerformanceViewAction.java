/*
 * Console action that turns call statistics from a performance manager service into XPlatform
 * datasets. startService looks up the manager by its configured service name and stopService drops
 * it, and doAction uses that reference. doAction dispatches on the "cmd" input: "clear" empties
 * the manager, "getRecord" returns one record in "ds_record", and any other value lists all
 * records, sorted, in "ds_list". Both datasets use the column layout from getDataSet, and dates go
 * through one shared SimpleDateFormat. Because doAction is synchronized, only one thread per
 * instance uses that formatter at a time.
 */
package com.sz.console.xplatform.ui;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.performance.PerformanceManager;
import com.sz.service.performance.PerformanceRecord;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * @fileName: PerformanceViewAction.java
 * @classDesc: 성능 정보를 dataset으로 전환
 */
public class PerformanceViewAction extends ServiceBase implements Action,
		com.sz.console.ui.PerformanceViewActionMBean {

	/**
	 * Must be set before startService, which fails without it.
	 */
	private ServiceName mPerformanceServiceName;
	private PerformanceManager mPerformance;
	/**
	 * SimpleDateFormat keeps mutable state; every use here runs inside the synchronized doAction.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public void startService() throws Exception {
		// Fails fast with message COMSVC0001 when no service name is configured.
		if (mPerformanceServiceName == null || mPerformanceServiceName.equals(""))
			throw new IllegalArgumentException(getMessageRecordFactory()
					.findEmbedMessage("COMSVC0001", "PerformanceServiceName"));

		mPerformance = (PerformanceManager) ServiceManagerFactory
				.getServiceObject(mPerformanceServiceName);
	}

	public void stopService() throws Exception {
		mPerformance = null;
	}

	/**
	 * 업무 액션 실제 업무 수행 및 데이터 처리
	 * 
	 * @param context 업무 액션 입출력용 파라미터
	 */
	public synchronized void doAction(BusinessContext context) throws Exception {
		// "clear" and "getRecord" each return early; any other command falls through to the sorted
		// listing.
		String strCmd = context.getInputString("cmd");
		if (strCmd.equals("clear")) {
			mPerformance.clear();
			return;
		} else if (strCmd.equals("getRecord")) {
			selectPerformanceRecord(context);
			return;
		}
		String strIsDesc = context.getInputString("isDesc");
		String strSortKey = context.getInputString("sortKey");

		// sortKey must parse as an int or parseInt throws. The flag is true only when isDesc
		// equals "desc" ignoring case, and any other value gives false.
		ArrayList array = mPerformance.toArray(Integer.parseInt(strSortKey),
				strIsDesc.equalsIgnoreCase("desc"));
		DataSet ds = getDataSet("ds_list");
		PerformanceRecord performanceRecord = null;
		for (int i = 0; i < array.size(); i++) {
			// The dataset starts empty, so the row added here has index i and the sets below
			// address it.
			ds.newRow();
			performanceRecord = (PerformanceRecord) array.get(i);

			ds.set(i, "resName", performanceRecord.getResourceId());
			ds.set(i, "best", performanceRecord.getBestPerformance());
			ds
					.set(i, "bestDate",
							formatter.format(performanceRecord
									.getBestPerformanceTime()));
			ds.set(i, "worst", performanceRecord.getWorstPerformance());
			ds.set(i, "worstDate", formatter.format(performanceRecord
					.getWorstPerformanceTime()));
			ds.set(i, "avg", performanceRecord.getAveragePerformance());

			ds.set(i, "count", performanceRecord.getCallCount());
			ds.set(i, "lastTime", formatter.format(performanceRecord
					.getLastCallTime()));
			ds.set(i, "firstTime", formatter.format(performanceRecord
					.getFirstCallTime()));
		}
		context.addOutput(ds);
	}

	private void selectPerformanceRecord(BusinessContext context)
			throws Exception {
		String strResName = context.getInputString("resName");

		PerformanceRecord performanceRecord = mPerformance
				.getPerformanceRecord(strResName);
		// For an unknown resource name an error result is set and no dataset is added.
		if (performanceRecord == null) {
			context.makeErrorResult(getMessageRecordFactory().findEmbedMessage(
					"COMSVC0001", "PerformanceRecord Resource Id"));
			return;
		}
		DataSet ds = getDataSet("ds_record");
		ds.newRow();
		ds.set(0, "resName", performanceRecord.getResourceId());
		ds.set(0, "best", performanceRecord.getBestPerformance());
		ds.set(0, "bestDate",
				formatter.format(performanceRecord.getBestPerformanceTime()));
		ds.set(0, "worst", performanceRecord.getWorstPerformance());
		ds.set(0, "worstDate",
				formatter.format(performanceRecord.getWorstPerformanceTime()));
		ds.set(0, "avg", performanceRecord.getAveragePerformance());

		ds.set(0, "count", performanceRecord.getCallCount());
		ds.set(0, "lastTime",
				formatter.format(performanceRecord.getLastCallTime()));
		ds.set(0, "firstTime",
				formatter.format(performanceRecord.getFirstCallTime()));
		context.addOutput(ds);
	}

	/**
	 * Statistics use BIG_DECIMAL columns, and times are strings formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private DataSet getDataSet(String strDsName) {
		DataSet ds = new DataSet(strDsName);
		ds.addColumn("resName", PlatformDataType.STRING, 300);
		ds.addColumn("best", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("bestDate", PlatformDataType.STRING, 100);
		ds.addColumn("worst", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("worstDate", PlatformDataType.STRING, 100);
		ds.addColumn("count", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("avg", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("lastTime", PlatformDataType.STRING, 100);
		ds.addColumn("firstTime", PlatformDataType.STRING, 100);
		return ds;
	}

	public ServiceName getPerformanceServiceName() {
		return mPerformanceServiceName;
	}

	public void setPerformanceServiceName(ServiceName performanceServiceName) {
		mPerformanceServiceName = performanceServiceName;
	}
}
