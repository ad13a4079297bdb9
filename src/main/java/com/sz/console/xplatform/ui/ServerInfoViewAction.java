/*
 * Action that snapshots JVM, operating system, memory, host and thread figures from a ServerInfo
 * service into a one-row "ds_system" dataset. startService resolves the ServerInfo by its
 * configured name and stopService clears it, and doAction reads from that reference. Every call
 * builds a fresh dataset, so each response holds the values as of that call, stamped with
 * SEARCH_TIME.
 */
package com.sz.console.xplatform.ui;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.service.context.ServerInfo;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.sz.util.AppDataUtility;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

/**
 * @fileName: ServerInfoViewAction.java
 * @classDesc: 서버정보를 Dataset으로 전환
 */
public class ServerInfoViewAction extends ServiceBase implements Action {

	/**
	 * Must be set before startService, which throws when it is missing.
	 */
	private ServiceName mServerInfoServiceName;
	private ServerInfo mServerInfo;

	public void doAction(BusinessContext context) throws Exception {
		// A new dataset per call means no state is shared between requests.
		DataSet ds = new DataSet("ds_system");
		ds.addColumn("JAVA_VERSION", PlatformDataType.STRING, 100);
		ds.addColumn("JAVA_VENDOR", PlatformDataType.STRING, 100);
		ds.addColumn("JAVA_VM_NAME", PlatformDataType.STRING, 100);
		ds.addColumn("JAVA_VM_VERSION", PlatformDataType.STRING, 100);
		ds.addColumn("JAVA_VM_VENDOR", PlatformDataType.STRING, 100);
		ds.addColumn("OS_NAME", PlatformDataType.STRING, 100);
		ds.addColumn("OS_VERSION", PlatformDataType.STRING, 100);
		ds.addColumn("OS_ARCH", PlatformDataType.STRING, 100);
		// Memory figures are numeric BIG_DECIMAL columns; processor and thread counts are INT.
		ds.addColumn("TOTAL_MEMORY", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("USED_MEMORY", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("FREE_MEMORY", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("MAX_MEMORY", PlatformDataType.BIG_DECIMAL, 100);
		ds.addColumn("AVAILABLE_PROCESSORS", PlatformDataType.INT, 100);
		ds.addColumn("HOST_NAME", PlatformDataType.STRING, 100);
		ds.addColumn("HOST_ADDRESS", PlatformDataType.STRING, 100);
		ds.addColumn("ACTIVE_THREAD_COUNT", PlatformDataType.INT, 100);
		ds.addColumn("ACTIVE_THREAD_GROUP_COUNT", PlatformDataType.INT,
				100);
		ds.addColumn("SEARCH_TIME", PlatformDataType.STRING, 100);
		// newRow returns the index of the single row, which every set below uses.
		int iRow = ds.newRow();
		ds.set(iRow, "JAVA_VERSION", mServerInfo.getJavaVersion());
		ds.set(iRow, "JAVA_VENDOR", mServerInfo.getJavaVendor());
		ds.set(iRow, "JAVA_VM_NAME", mServerInfo.getJavaVMName());
		ds.set(iRow, "JAVA_VM_VERSION", mServerInfo.getJavaVMVersion());
		ds.set(iRow, "JAVA_VM_VENDOR", mServerInfo.getJavaVMVendor());
		ds.set(iRow, "OS_NAME", mServerInfo.getOSName());
		ds.set(iRow, "OS_VERSION", mServerInfo.getOSVersion());
		ds.set(iRow, "OS_ARCH", mServerInfo.getOSArch());
		ds.set(iRow, "TOTAL_MEMORY", mServerInfo.getTotalMemory());
		ds.set(iRow, "USED_MEMORY", mServerInfo.getUsedMemory());
		ds.set(iRow, "FREE_MEMORY", mServerInfo.getFreeMemory());
		ds.set(iRow, "MAX_MEMORY", mServerInfo.getMaxMemory());
		ds.set(iRow, "AVAILABLE_PROCESSORS", mServerInfo
				.getAvailableProcessors());
		ds.set(iRow, "HOST_NAME", mServerInfo.getHostName());
		ds.set(iRow, "HOST_ADDRESS", mServerInfo.getHostAddress());
		ds.set(iRow, "ACTIVE_THREAD_COUNT", mServerInfo.getActiveThreadCount());
		ds.set(iRow, "ACTIVE_THREAD_GROUP_COUNT", mServerInfo
				.getActiveThreadGroupCount());
		// Timestamp of the snapshot as yyyyMMddHHmmss text, with no separators.
		ds.set(iRow, "SEARCH_TIME", AppDataUtility.getDateTimeString("yyyyMMddHHmmss"));

		context.addOutput(ds);
	}

	/**
	 * The part after the dot is the remainder count, not a decimal fraction. 3,670,016 bytes gives
	 * 3584 K, 3 M, remainder 512, so "3.512 MBytes ". Only 2 MB or more takes the MB branch, so
	 * 1,572,864 bytes gives "1536.0 KBytes ".
	 */
	private static String getSize(long size) {
		long lKSize = size / 1024;
		long lMSize = lKSize / 1024;
		long lKNum;

		String strSize;
		if (lMSize > 1) {
			lMSize = lKSize / 1024;
			lKNum = lKSize % 1024;
			strSize = lMSize + "." + lKNum + " MBytes ";
		} else {
			lKNum = size % 1024;
			strSize = lKSize + "." + lKNum + " KBytes ";
		}
		return strSize;
	}

	public void startService() throws Exception {
		// Fails fast with message COMSVC0001 when no service name is configured.
		if (mServerInfoServiceName == null || mServerInfoServiceName.equals(""))
			throw new IllegalArgumentException(getMessageRecordFactory()
					.findEmbedMessage("COMSVC0001", "ServerInfo ServiceName"));

		mServerInfo = (ServerInfo) ServiceManagerFactory
				.getServiceObject(mServerInfoServiceName);
	}

	public void stopService() throws Exception {
		mServerInfo = null;
	}

	public ServiceName getServerInfoServiceName() {
		return mServerInfoServiceName;
	}

	public void setServerInfoServiceName(ServiceName serverInfoServiceName) {
		mServerInfoServiceName = serverInfoServiceName;
	}
}
