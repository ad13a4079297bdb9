/*
 * Serves a console screen with the call statistics kept by a performance manager service. The
 * manager is looked up in startService from the name set through setPerformanceServiceName, so
 * that name must be set before the service starts, and doAction needs the manager already
 * resolved. doAction reads the "cmd" input. "clear" empties the statistics and "getRecord" returns
 * one record in a one-row ds_record dataset. Any other value returns every record, sorted, in
 * ds_list. Both datasets use the column layout from getDataset.
 */
package com.sz.console.ui;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.performance.PerformanceManager;
import com.sz.service.performance.PerformanceRecord;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.tobesoft.platform.data.Dataset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 
 * <p>Title: PerformanceViewAction </p>
 * <p>Description: PerformanceViewAction</p>
 *
 *
 */
public class PerformanceViewAction
	extends ServiceBase
	implements Action, PerformanceViewActionMBean
{
	private ServiceName mPerformanceServiceName;

	private PerformanceManager mPerformance;
	
	/**
	 * SimpleDateFormat keeps mutable state between calls. Every use of this shared instance runs
	 * inside the synchronized doAction, including selectPerformanceRecord, which only doAction
	 * calls.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/* (non-Javadoc)
	 * @see com.sz.core.ServiceBase#startService()
	 */
	public void startService()
		throws Exception
	{
		// 설정값 체크
		if ( mPerformanceServiceName == null || mPerformanceServiceName.equals("") )
		{
			// Start-up stops at once when no performance service name has been configured, instead
			// of failing later on the first request.
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "PerformanceServiceName"));
		}
		
		mPerformance = (PerformanceManager)ServiceManagerFactory.getServiceObject(mPerformanceServiceName);
	}

	/* (non-Javadoc)
	 * @see com.sz.ui.Action#doAction(com.sz.ui.BusinessContext)
	 */
	public synchronized void doAction(BusinessContext reqBc)
		throws Exception
	{
		String command = reqBc.getInputString("cmd");
		
		//-- clear
		if ( command.equals("clear") )
		{
			mPerformance.clear();
			return;
		}
		//-- View Detail
		else if ( command.equals("getRecord") )
		{
			selectPerformanceRecord(reqBc);
			return;
		}
		
		// sortKey must parse as an int and picks the sort column passed to toArray. isDesc equal
		// to "desc" in any letter case gives descending order, and any other value gives
		// ascending. For example, sortKey "2" with isDesc "DESC" sorts by index 2, descending.
		String order = reqBc.getInputString("isDesc");
		String sortIndex = reqBc.getInputString("sortKey");
		
		ArrayList arrRecords = mPerformance.toArray(Integer.parseInt(sortIndex), order.equalsIgnoreCase("desc"));
		
		//-- output dataset
		Dataset outDs = getDataset("ds_list");
		// outDs is new and gets one row per record, so dataset row i holds record i. The four time
		// columns are written as yyyy-MM-dd HH:mm:ss text.
		for ( int i=0; i<arrRecords.size(); i++ )
		{
			outDs.appendRow();
			PerformanceRecord record = (PerformanceRecord)arrRecords.get(i);
			outDs.setColumn(i, "resName", record.getResourceId());
			outDs.setColumn(i, "best", record.getBestPerformance());
			outDs.setColumn(i, "bestDate", formatter.format(record.getBestPerformanceTime()));
			outDs.setColumn(i, "worst", record.getWorstPerformance());
			outDs.setColumn(i, "worstDate", formatter.format(record.getWorstPerformanceTime()));
			outDs.setColumn(i, "avg", record.getAveragePerformance());
			outDs.setColumn(i, "count", record.getCallCount());
			outDs.setColumn(i, "lastTime", formatter.format(record.getLastCallTime()));
			outDs.setColumn(i, "firstTime", formatter.format(record.getFirstCallTime()));
		}
		reqBc.addOutput(outDs);
	}
	
	
	private void selectPerformanceRecord(BusinessContext reqBc)
		throws Exception
	{
		String resourceId = reqBc.getInputString("resName");
		// An unknown resource id gives an error result and no ds_record output, rather than an
		// exception.
		PerformanceRecord record = mPerformance.getPerformanceRecord(resourceId);

		// Result값이 없을 경우
		if ( record == null )
		{
			reqBc.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "PerformanceRecord Resource Id"));
			return;
		}

		//-- output dataset
		Dataset outDs = getDataset("ds_record");
		outDs.appendRow();
		outDs.setColumn(0, "resName", record.getResourceId());
		outDs.setColumn(0, "best", record.getBestPerformance());
		outDs.setColumn(0, "bestDate", formatter.format(record.getBestPerformanceTime()));
		outDs.setColumn(0, "worst", record.getWorstPerformance());
		outDs.setColumn(0, "worstDate", formatter.format(record.getWorstPerformanceTime()));
		outDs.setColumn(0, "avg", record.getAveragePerformance());
		outDs.setColumn(0, "count", record.getCallCount());
		outDs.setColumn(0, "lastTime", formatter.format(record.getLastCallTime()));
		outDs.setColumn(0, "firstTime", formatter.format(record.getFirstCallTime()));
		
		reqBc.addOutput(outDs);
	}


	/**
	 * 
	 * @param dsName
	 * @return
	 */
	private Dataset getDataset(String dsName)
	{
	    // A new dataset is built on each call, so no rows carry over from an earlier request.
	    Dataset outDs = new Dataset(dsName);

	    outDs.addColumn("resName", (short) 1, 300);
	    outDs.addColumn("best", (short) 4, 100);
	    outDs.addColumn("bestDate", (short) 1, 100);
	    outDs.addColumn("worst", (short) 4, 100);
	    outDs.addColumn("worstDate", (short) 1, 100);
	    outDs.addColumn("count", (short) 4, 100);
	    outDs.addColumn("avg", (short) 4, 100);
	    outDs.addColumn("lastTime", (short) 1, 100);
	    outDs.addColumn("firstTime", (short) 1, 100);

	    return outDs;
	}
	
	
	/* (non-Javadoc)
	 * @see com.sz.core.ServiceBase#stopService()
	 */
	public void stopService()
		throws Exception
	{
		// Drops the manager reference, so doAction needs startService to run again before it is
		// used.
		mPerformance = null;
	}

	/* (non-Javadoc)
	 * @see com.sz.console.ui.PerformanceViewActionMBean#getPerformanceServiceName()
	 */
	public ServiceName getPerformanceServiceName()
	{
		return mPerformanceServiceName;
	}

	/* (non-Javadoc)
	 * @see com.sz.console.ui.PerformanceViewActionMBean#setPerformanceServiceName(com.sz.core.ServiceName)
	 */
	public void setPerformanceServiceName(ServiceName serviceName)
	{
		mPerformanceServiceName = serviceName;
	}
}
