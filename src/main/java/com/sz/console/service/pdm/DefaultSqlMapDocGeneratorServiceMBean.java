package com.sz.console.service.pdm;

import com.sz.core.ServiceBaseMBean;
import com.sz.core.ServiceName;

import java.util.Properties;

/**
 * The factory service name and template file name must be set before start, otherwise startService
 * throws IllegalArgumentException.
 */
public interface DefaultSqlMapDocGeneratorServiceMBean extends ServiceBaseMBean{
	/**
	 * set sql map factory's  sql map service name
	 * @param serviceName
	 */
	public void setSqlMapFactoryServiceName(ServiceName serviceName);
	/**
	 * return SqlMapFactory service name
	 * @return
	 */
	public ServiceName getSqlMapFactoryServiceName();
	/**
	 * set static properties
	 */
	public void setStaticProperties(Properties props);
	/**
	 * return static properties
	 * @return Properties
	 */
	public Properties getStaticProperties();
	/**
	 * set template excel file name
	 * @param fileName
	 */
	public void setTemplateExcelFileName(String fileName);
	/**
	 * return template excel file name
	 * @return fileName
	 */
	public String getTemplateExcelFileName();
}
