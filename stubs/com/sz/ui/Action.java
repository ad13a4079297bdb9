// Stand-in for the hosting framework's UI action interface.
package com.sz.ui;

public interface Action {
	void doAction(BusinessContext context) throws Exception;
}
