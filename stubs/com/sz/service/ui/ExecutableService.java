// Stand-in for the hosting framework's form-command executor interface.
package com.sz.service.ui;

import com.sz.service.ui.xplatform.DataSetServiceExecuteObject;

public interface ExecutableService {
	/** Runs the current request's sqlmap as a select; its result dataset. */
	Object executeAfterSelect(DataSetServiceExecuteObject executeObject) throws Exception;

	/** Runs the current request's sqlmap; a select's result dataset, else null. */
	Object execute(DataSetServiceExecuteObject executeObject) throws Exception;
}
