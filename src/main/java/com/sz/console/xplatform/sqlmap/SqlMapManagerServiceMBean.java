/*
 * Management attributes of the SqlMap file service: the root directory for groups and records, the
 * config file location, and the charset and indentation used when writing.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.core.ServiceBaseMBean;

public interface SqlMapManagerServiceMBean extends ServiceBaseMBean {
    public void setSqlMapDirPath(String dirPath);

    public String getSqlMapDirPath();

    public boolean isIndent();

    public void setIndent(boolean indent);

    public String getCharset();

    public void setCharset(String charset);

    public String getServiceConfigUrl();

    public void setServiceConfigUrl(String configUrl);
}
