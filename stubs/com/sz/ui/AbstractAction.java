// Stand-in for the hosting framework's UI action base: dispatches to the public method named by the request parameter cmd.
package com.sz.ui;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceName;

public class AbstractAction extends ServiceBase implements Action {
	private ServiceName mBizServiceName;

	public ServiceName getBizServiceName() {
		return mBizServiceName;
	}

	public void setBizServiceName(ServiceName name) {
		mBizServiceName = name;
	}

	public void doAction(BusinessContext context) throws Exception {
		String cmd = context.getInputString("cmd");
		if (cmd == null || cmd.equals("") || cmd.equals("doAction")) {
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "cmd"));
		}
		getClass().getMethod(cmd, BusinessContext.class).invoke(this, context);
	}
}
