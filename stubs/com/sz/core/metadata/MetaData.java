// Stand-in for the hosting framework's DOM helpers.
package com.sz.core.metadata;

import com.sz.core.ServiceDeploymentException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetaData {
	/** The only direct child element with that tag, null when none. */
	public static Element getOptionalChild(Element element, String tag) throws ServiceDeploymentException {
		List<Element> children = children(element, tag);
		if (children.size() > 1) {
			throw new ServiceDeploymentException("More than one <" + tag + "> in <" + element.getTagName() + ">");
		}
		return children.isEmpty() ? null : children.get(0);
	}

	public static Iterator<Element> getChildrenByTagName(Element element, String tag) {
		return children(element, tag).iterator();
	}

	private static List<Element> children(Element element, String tag) {
		List<Element> result = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				result.add((Element) n);
			}
		}
		return result;
	}
}
