/*
 * Answers a console request with a one-row ds_system dataset describing the running server. It
 * holds Java and VM details, the operating system, memory figures, available processors, host name
 * and address, active thread and thread-group counts, and the time of the request. The values come
 * from a ServerInfo service that startService resolves from the name set through
 * setServerInfoServiceName. That name must therefore be set before start, and doAction must run
 * only after start.
 */
package com.sz.console.ui;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.context.ServerInfo;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.sz.util.AppDataUtility;
import com.tobesoft.platform.data.Dataset;

public class ServerInfoViewAction
	extends ServiceBase
	implements Action
{
	private ServiceName mServerInfoServiceName;

	private ServerInfo mServerInfo;

	public ServerInfoViewAction()
	{
	}

	public void doAction(BusinessContext reqBc)
		throws Exception
	{
		//-- output dataset 
		Dataset outDs = new Dataset("ds_system");
		outDs.addColumn("JAVA_VERSION", (short) 1, 100);
		outDs.addColumn("JAVA_VENDOR", (short) 1, 100);
		outDs.addColumn("JAVA_VM_NAME", (short) 1, 100);
		outDs.addColumn("JAVA_VM_VERSION", (short) 1, 100);
		outDs.addColumn("JAVA_VM_VENDOR", (short) 1, 100);

		outDs.addColumn("OS_NAME", (short) 1, 100);
		outDs.addColumn("OS_VERSION", (short) 1, 100);
		outDs.addColumn("OS_ARCH", (short) 1, 100);

		outDs.addColumn("TOTAL_MEMORY", (short) 4, 100);
		outDs.addColumn("USED_MEMORY", (short) 4, 100);
		outDs.addColumn("FREE_MEMORY", (short) 4, 100);
		outDs.addColumn("MAX_MEMORY", (short) 4, 100);
		outDs.addColumn("AVAILABLE_PROCESSORS", (short) 2, 100);

		outDs.addColumn("HOST_NAME", (short) 1, 100);
		outDs.addColumn("HOST_ADDRESS", (short) 1, 100);

		outDs.addColumn("ACTIVE_THREAD_COUNT", (short) 2, 100);
		outDs.addColumn("ACTIVE_THREAD_GROUP_COUNT",
						(short) 2,
						100);
		outDs.addColumn("SEARCH_TIME", (short) 1, 100);


		// appendRow returns the index of the new row, and every setColumn call below writes to
		// that index.
		int row = outDs.appendRow();
		outDs.setColumn(row, "JAVA_VERSION", mServerInfo.getJavaVersion());
		outDs.setColumn(row, "JAVA_VENDOR", mServerInfo.getJavaVendor());
		outDs.setColumn(row, "JAVA_VM_NAME", mServerInfo.getJavaVMName());
		outDs.setColumn(row, "JAVA_VM_VERSION", mServerInfo.getJavaVMVersion());
		outDs.setColumn(row, "JAVA_VM_VENDOR", mServerInfo.getJavaVMVendor());
		outDs.setColumn(row, "OS_NAME", mServerInfo.getOSName());
		outDs.setColumn(row, "OS_VERSION", mServerInfo.getOSVersion());
		outDs.setColumn(row, "OS_ARCH", mServerInfo.getOSArch());

		outDs.setColumn(row, "TOTAL_MEMORY", mServerInfo.getTotalMemory());
		outDs.setColumn(row, "USED_MEMORY", mServerInfo.getUsedMemory());
		outDs.setColumn(row, "FREE_MEMORY", mServerInfo.getFreeMemory());
		outDs.setColumn(row, "MAX_MEMORY", mServerInfo.getMaxMemory());
		outDs.setColumn(row, "AVAILABLE_PROCESSORS", mServerInfo.getAvailableProcessors());
		outDs.setColumn(row, "HOST_NAME", mServerInfo.getHostName());
		outDs.setColumn(row, "HOST_ADDRESS", mServerInfo.getHostAddress());
		outDs.setColumn(row, "ACTIVE_THREAD_COUNT", mServerInfo.getActiveThreadCount());
		outDs.setColumn(row, "ACTIVE_THREAD_GROUP_COUNT",
						mServerInfo.getActiveThreadGroupCount());
		// The timestamp is taken when the request is served and formatted as yyyyMMddHHmmss, so a
		// request at 14:05:09 gives a string ending in 140509.
		outDs.setColumn(row, "SEARCH_TIME", AppDataUtility.getDateTimeString("yyyyMMddHHmmss"));

		reqBc.addOutput(outDs);
	}

	/**
	 * KB, MB 단위로 Byte값을 반환한다.
	 * @param memory long
	 * @return String
	 */
	private static String getSize(long memory)
	{
		// Whole KB and whole MB come from integer division. The part printed after the dot is the
		// leftover KB or bytes, not a decimal fraction.
		long kb = memory / 1024;
		long mb = kb / 1024;
		// MB ?
		if ( mb > 1)
		{
			// Reached only when mb is above 1. For 5,767,168 bytes, kb is 5632 and mb is 5, so the
			// leftover 512 KB gives "5.512 MBytes ".
			memory = kb % 1024;
			return mb + "." + memory + " MBytes ";
		}
		// KB ?
		else
		{
			// Values of up to 1 MB plus less than 1 MB of remainder land here. For 1,572,864
			// bytes, kb is 1536 and mb is 1, so the result is "1536.0 KBytes ", the part after the
			// dot being the leftover bytes.
			memory = memory % 1024;
			return kb + "." + memory + " KBytes ";
		}
	}

	/**
	 * MBean interface method
	 */
	public void startService()
		throws Exception
	{
		// 설정값 체크
		if ( mServerInfoServiceName == null || mServerInfoServiceName.equals("") )
		{
			// Start-up stops when no ServerInfo service name has been configured.
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "ServerInfo ServiceName"));
		}

		mServerInfo =
			(ServerInfo)ServiceManagerFactory.getServiceObject(mServerInfoServiceName);

	}

	public void stopService()
		throws Exception
	{
		// With the reference cleared, doAction needs startService to run again before it is used.
		mServerInfo = null;
	}

	/**
	 * <br>
	 * 
	 * @return the mServerInfoServiceName
	 */
	public ServiceName getServerInfoServiceName()
	{
		return mServerInfoServiceName;
	}

	/**
	 * <br>
	 * 
	 * @param serviceName the mServerInfoServiceName to set
	 */
	public void setServerInfoServiceName(ServiceName serviceName)
	{
		mServerInfoServiceName = serviceName;
	}

}
