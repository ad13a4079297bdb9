// Stand-in for the hosting framework's property editor of service names ("Manager#Service").
package com.sz.beans;

import com.sz.core.ServiceName;
import java.beans.PropertyEditorSupport;

public class ServiceNameEditor extends PropertyEditorSupport {
	public void setAsText(String text) {
		String value = text.trim();
		int sep = value.indexOf('#');
		if (sep < 0) {
			throw new IllegalArgumentException("Not a service name (Manager#Service): " + text);
		}
		setValue(new ServiceName(value.substring(0, sep).trim(), value.substring(sep + 1).trim()));
	}
}
