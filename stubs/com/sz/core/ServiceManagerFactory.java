// Stand-in for the hosting framework's service container: loads a definition file, sets attributes, creates and starts services.
package com.sz.core;

import com.sz.beans.ServiceNameEditor;
import com.sz.core.metadata.MetaData;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class ServiceManagerFactory {
	private static final Map<ServiceName, Object> SERVICES = new LinkedHashMap<>();
	private static final Properties PROPERTIES = new Properties();

	/** Loads the definition file: instantiates every service, sets its attributes, then creates and starts all in file order. */
	public static synchronized void loadManager(String path) throws Exception {
		Element server = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		for (Iterator<Element> it = MetaData.getChildrenByTagName(server, "property"); it.hasNext();) {
			Element property = it.next();
			PROPERTIES.setProperty(property.getAttribute("name"), property.getTextContent().trim());
		}
		List<Object> loaded = new ArrayList<>();
		for (Iterator<Element> managers = MetaData.getChildrenByTagName(server, "manager"); managers.hasNext();) {
			Element manager = managers.next();
			for (Iterator<Element> services = MetaData.getChildrenByTagName(manager, "service"); services.hasNext();) {
				Element service = services.next();
				Object object = Class.forName(service.getAttribute("code")).getConstructor().newInstance();
				for (Iterator<Element> attrs = MetaData.getChildrenByTagName(service, "attribute"); attrs.hasNext();) {
					Element attr = attrs.next();
					setAttribute(object, attr.getAttribute("name"), attr.getTextContent());
				}
				SERVICES.put(new ServiceName(manager.getAttribute("name"), service.getAttribute("name")), object);
				loaded.add(object);
			}
		}
		for (Object object : loaded) {
			if (object instanceof ServiceBaseMBean) {
				((ServiceBaseMBean) object).create();
			}
		}
		for (Object object : loaded) {
			if (object instanceof ServiceBaseMBean) {
				((ServiceBaseMBean) object).start();
			}
		}
	}

	/** Stops and destroys every deployed service in reverse order and forgets them. */
	public static synchronized void unloadAll() throws Exception {
		List<Object> all = new ArrayList<>(SERVICES.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i) instanceof ServiceBaseMBean) {
				((ServiceBaseMBean) all.get(i)).stop();
				((ServiceBaseMBean) all.get(i)).destroy();
			}
		}
		SERVICES.clear();
		PROPERTIES.clear();
	}

	private static void setAttribute(Object object, String name, String text) throws Exception {
		for (Method method : object.getClass().getMethods()) {
			if (method.getName().equals("set" + name) && method.getParameterCount() == 1) {
				method.invoke(object, convert(method.getParameterTypes()[0], text));
				return;
			}
		}
		throw new ServiceDeploymentException("No setter for attribute " + name + " of " + object.getClass().getName());
	}

	private static Object convert(Class<?> type, String text) throws Exception {
		String value = text.trim();
		if (type == String.class) {
			return value;
		} else if (type == int.class) {
			return Integer.parseInt(value);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		} else if (type == ServiceName.class) {
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(value);
			return editor.getValue();
		} else if (type == String[].class) {
			String[] parts = value.split(",");
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
			return parts;
		} else if (type == boolean[].class) {
			String[] parts = value.split(",");
			boolean[] flags = new boolean[parts.length];
			for (int i = 0; i < parts.length; i++) {
				flags[i] = Boolean.parseBoolean(parts[i].trim());
			}
			return flags;
		} else if (type == Properties.class) {
			Properties properties = new Properties();
			properties.load(new StringReader(text));
			return properties;
		}
		throw new ServiceDeploymentException("Unsupported attribute type " + type.getName());
	}

	public static synchronized Object getServiceObject(ServiceName name) throws ServiceNotFoundException {
		Object service = SERVICES.get(name);
		if (service == null) {
			throw new ServiceNotFoundException(name);
		}
		return service;
	}

	public static Object getService(ServiceName name) throws ServiceNotFoundException {
		return getServiceObject(name);
	}

	/** Every deployed service, in file order. */
	public static synchronized List<Object> getServiceObjects() {
		return new ArrayList<>(SERVICES.values());
	}

	public static Object getProperty(String name) {
		return PROPERTIES.getProperty(name);
	}
}
