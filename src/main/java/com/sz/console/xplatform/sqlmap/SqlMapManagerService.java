/*
 * Keeps SqlMap groups and records on disk. Each group is a directory under mRootDir, each record
 * is a file in it, and records of the "default" group sit directly in the root. The groups are
 * also listed in a config XML at mConfigUrl. startService picks the record file extension and
 * writes a default config when the path cannot yet be turned into a URL. Group operations parse
 * that config with createConfigBuiler, edit its group elements and write the whole document back
 * through rewriteXml. Record operations only touch files, and a record duplicate check consults
 * both the loaded registry in SqlMapFactoryHelper and the disk.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceUtility;
import com.sz.core.metadata.MetaData;
import com.sz.service.sqlmap.SqlMapFactoryHelper;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SqlMapManagerService extends ServiceBase
                                    implements SqlMapManager,SqlMapManagerServiceMBean {

	protected String mRootDir;
    protected String mConfigUrl;
    
    /**
     * Declared in the XML and used for every file write; it is compared with mSystemCharset to
     * pick the writer: an explicit encoder when they differ, FileWriter with the platform default
     * when they match.
     */
    protected String mCharset = "euc-kr";
    protected String mSystemCharset = System.getProperty("file.encoding"); 
        
    /**
     * When true, rewriteXml requests indented output with a two-space indent.
     */
    protected boolean mIndent = true;
    
    private static final String C_XML_EXTENTION = "xml";
    private static final String C_XSQL_EXTENTION = "xsql";
    /**
     * Only deleteSqlMapRecord uses this extension; startService switches it to "xsql" when the
     * SQLMAP_VERSION property is "3.0".
     */
    private String mFileExtention = C_XML_EXTENTION;
    
    private static final String C_GROUP_SLASH = "/";
    private static final String C_GROUP_SEPARATOR = ":";
    /**
     * Joins group and record name into a relative path, e.g. "orders" and "findAll" give
     * "orders/findAll" on Unix-like systems.
     */
    private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");
    
    /**
     * Records of this group, or with a null group name, are stored directly under mRootDir instead
     * of a subdirectory.
     */
    private static final String C_ROOT_GROUP = "default";
        
    private static final String ROOT_TAG = "sqlmap_config";
    
    private static final String NAME_ATTRIBUTE = "name";
    private static final String LEVEL_TAG = "level";
    private static final String MONITORING_TAG = "monitoring";
    private static final String RELOAD_TAG = "reload";
    private static final String DESCRIPTION_TAG = "description";
    private static final String GROUP_TAG = "group";
    private static final String GROUPS_TAG = "groups";
    
    public void startService() throws Exception {
    	// Without a config path the service refuses to start with IllegalArgumentException.
    	if(mConfigUrl == null || mConfigUrl.equals("")) {
            throw new IllegalArgumentException("SqlMap Config file is null.");
        }
    	
        if(ServiceManagerFactory.getProperty("SQLMAP_VERSION") != null && ServiceManagerFactory.getProperty("SQLMAP_VERSION").equals("3.0")) {
        	mFileExtention = C_XSQL_EXTENTION;
        }
        
        try {
            // Fails when the config file does not exist yet.
            ServiceUtility.convertServicePathToURL(mConfigUrl);
            
        } catch(IllegalArgumentException ie) {
        	// The default config holds one "default" group, and both the root and that group get
        	// reload and monitoring true and level 100.
        	String xmlContent = "<?xml version=\"1.0\" encoding=\""+mCharset+"\"?>\n";
        	xmlContent += "<sqlmap-config>\n";
        	xmlContent += "<reload>true</reload>\n";
        	xmlContent += "<monitoring>true</monitoring>\n";
        	xmlContent += "<level>100</level>\n";
        	xmlContent += "<groups>\n";
        	xmlContent += "<group name=\""+C_ROOT_GROUP+"\">\n";
        	xmlContent += "<reload>true</reload>\n";
        	xmlContent += "<monitoring>true</monitoring>\n";
        	xmlContent += "<level>100</level>\n";
        	xmlContent += "<description></description>\n";
        	xmlContent += "</group>\n";
        	xmlContent += "</groups>\n";
        	xmlContent += "</sqlmap-config>\n";
        	
        	// mConfigUrl is used directly as a file path here, as in every rewrite; a write
        	// failure is rethrown as SqlMapException.
        	File file = new File(mConfigUrl);
        	
        	FileWriter fw = null;
        	try {
	        	fw = new FileWriter(file);
	            fw.write(xmlContent);
	            fw.flush();
        	} catch(IOException ioe) {
        		throw new SqlMapException(ioe);
        	} finally {
        		if(fw != null) {
        			try {
        				fw.close();
        			} catch(IOException ioe) {}
        			fw = null;
        		}
        	}
        }
    }
        
	/**
	 * Rejects a name already in the loaded registry, creates the group directory, then swaps any
	 * same-named group element for a fresh one and rewrites the config. The directory is made
	 * before the config is read, so it stays if a later step fails, and mkdir creates only the
	 * last path level.
	 */
	public void addSqlMapGroup(SqlMapGroupInfo info)
	throws SqlMapException {
        String groupName = info.getGroupName();
        String reload = info.getReload();
        String monitoring = info.getMonitoring();
        String description = info.getDescription();
        String level = info.getLevel();
        
		SqlMapGroup smg = SqlMapFactoryHelper.findSqlMapGroup(groupName);
        
        if(smg != null) {
            throw new SqlMapGroupNameDuplicateException(groupName);
        }
        
        String dirPath = null;
        dirPath = SqlUtility.getSqlMapName(mRootDir,groupName);
        File dirFile = new File(dirPath);
        if(dirFile.exists() == false) {
            dirFile.mkdir();
        }
        
        try {
            URL configUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);
                
            if(configUrl != null) {
            	InputStream is = configUrl.openStream();
                Document doc;
                try { doc = createConfigBuiler().parse(is); } finally { is.close(); }
            	
                Element root = doc.getDocumentElement();
                
                Element groupsEl = MetaData.getOptionalChild(root,GROUPS_TAG);
                
                Element removeEl = null;
                
                // A group element can be in the file without being loaded; removing it first keeps
                // the name listed once.
                Iterator iter = MetaData.getChildrenByTagName(groupsEl,GROUP_TAG);
                Element groupEl = null;
                while(iter.hasNext()) {
                	groupEl = (Element)iter.next();
                	if(groupEl.getAttribute(NAME_ATTRIBUTE).equals(groupName)) {
						removeEl = groupEl;
                		break;
                	}
                }
                
                if(removeEl != null) {
                	groupsEl.removeChild(removeEl);
                	removeEl = null;
                }
                
                // The new element gets reload, monitoring, level and a CDATA description, in that
                // order, and goes at the end of groups.
                Element group = doc.createElement(GROUP_TAG);
                group.setAttribute(NAME_ATTRIBUTE,groupName);
                
                Element relElement = doc.createElement(RELOAD_TAG);
                relElement.appendChild(doc.createTextNode(reload));
                Element monElement = doc.createElement(MONITORING_TAG);
                monElement.appendChild(doc.createTextNode(monitoring));
                Element leveElement = doc.createElement(LEVEL_TAG);
                leveElement.appendChild(doc.createTextNode(level));
                Element desElement = doc.createElement(DESCRIPTION_TAG);
                desElement.appendChild(doc.createCDATASection(description));
                
                groupsEl.appendChild(group);
                group.appendChild(relElement);
                group.appendChild(monElement);
                group.appendChild(leveElement);
                group.appendChild(desElement);
                
            	rewriteXml(doc,new File(mConfigUrl));
            } else {
                throw new IllegalAccessException("SqlMap Config file is invalid.");
            }
        } catch (Exception e) {
        	throw new SqlMapException(e);
		}
	}
        
    /**
     * Serialises the whole document over targetFile, declaring mCharset as the encoding and
     * choosing the writer the same way record writes do.
     */
    private void rewriteXml(Document doc,File targetFile) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        
        if(mIndent) {
	        try {
	            factory.setAttribute("indent-number",new Integer(2));
	        }catch(Exception e) {
	            // Not every transformer supports indent-number; ignore.
	        }
        }
        
        Transformer trasformer = factory.newTransformer();
        trasformer.setOutputProperty(OutputKeys.INDENT, mIndent ? "yes" : "no");
        trasformer.setOutputProperty(OutputKeys.METHOD,"xml");
        trasformer.setOutputProperty(OutputKeys.ENCODING,mCharset);
        
        Writer writer = null;
        try {	               
            if(mCharset != null && mCharset.equals(mSystemCharset) == false) {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), mCharset));
            } else {
                writer = new FileWriter(targetFile);
            }
            
            trasformer.transform(new DOMSource(doc),new StreamResult(writer));
            writer.flush();
            writer.close();
            
        } catch(IOException ie){
            throw new SqlMapException(ie);
        } finally {
        	if(writer != null) {
                try {
                    writer.close();
                } catch(IOException ioe) {}
                writer = null;
            }
        }
    }

	public void changeSqlMapRecord(SqlMapRecordInfo info) throws SqlMapException {
		if(!info.getSqlName().equals(info.getOldSqlName())) {
			// A new name is checked and written before the old file goes.
			addSqlMapRecord(info,false);
			deleteSqlMapRecord(info.getGroupName(),info.getOldSqlName());
			return;
		}
		// When the name is unchanged the old file is removed first, and rewrite true skips the
		// registry check that the record being replaced would otherwise fail.
		deleteSqlMapRecord(info.getGroupName(),info.getOldSqlName());
		addSqlMapRecord(info,true);
	}
	
	/**
	 * rewrite false adds the registry check, but the file-exists check always runs, so an existing
	 * file fails even with rewrite true. The content comes from info.getSqlContents(mCharset) and
	 * is written in that same charset.
	 */
	private void addSqlMapRecord(SqlMapRecordInfo info,boolean rewrite)
	throws SqlMapException {
		
		String groupName = info.getGroupName();
        String sqlName = info.getSqlName();
        
        if(rewrite == false) {
        	// A null group is looked up as "default", while the exception still reports the
        	// original null.
        	if(SqlMapFactoryHelper.getSqlRecord(
        			groupName == null ? C_ROOT_GROUP : groupName
        			,sqlName) != null) {
                throw new SqlMapNameDuplicateException(groupName,sqlName);
            }
        }
        
        String sqlMapContent = info.getSqlContents(mCharset);
        
        // Make SqlFile..
        String xmlFileName;
        
        	if((groupName == null) || groupName.equals(C_ROOT_GROUP)) {
        		xmlFileName = sqlName;
        	} else {
                xmlFileName = groupName + C_FILE_SEPARATOR + sqlName;
            }
        	// Record paths here come from getSqlMapRecName, whereas deleteSqlMapRecord builds them
        	// with getSqlMapName plus mFileExtention.
        	xmlFileName = SqlUtility.getSqlMapRecName(mRootDir, xmlFileName);
        
        File xmlFile = new File(xmlFileName);
        
        if(xmlFile.exists()) {
            throw new SqlMapNameDuplicateException(groupName,sqlName);
        }
        
        Writer writer = null;
        try {	               
            if(mCharset != null && mCharset.equals(mSystemCharset) == false) {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), mCharset));
            } else {
                writer = new FileWriter(xmlFile);
            }
            writer.write(sqlMapContent);
            writer.flush();
            writer.close();
            
        } catch(Exception ie){
        	throw new SqlMapException(ie);
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch(IOException ioe) {
                    // handle nothing...
                }
                writer = null;
            }
        }
	}
	
    /**
     * Public entry point, which always applies the registry duplicate check.
     */
    public void addSqlMapRecord(SqlMapRecordInfo info)
    	throws SqlMapException {
    	addSqlMapRecord(info,false);
    }
	

    /**
     * Renames a group and replaces its description, leaving reload, monitoring and level as they
     * are. The old directory is deleted rather than moved, and if no element carries the old name
     * the document is still rewritten unchanged.
     */
    public void changeSqlMapGroup(SqlMapGroupInfo info) throws SqlMapException {
        String oldGroupName = info.getOldGroupName();
        String groupName = info.getGroupName();
        
        try {
            // A group can only be renamed while it holds no SqlMap records.
        	SqlMapGroup smg = SqlMapFactoryHelper.findSqlMapGroup(oldGroupName);
            // For example, renaming "a" to "b" while "a" has 2 records throws, but keeping "a"
            // passes and only the description changes; a null old name skips the check.
            if(oldGroupName != null
                    && oldGroupName.equals(groupName) == false
                    && smg.size() >= 1) {
                throw new IllegalAccessException("SqlMapGroup have SqlMap Records.");
            }
            
            URL configUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);
    		
            if(configUrl != null) {
            	InputStream is = configUrl.openStream();
                Document doc;
                try { doc = createConfigBuiler().parse(is); } finally { is.close(); }
            	
            	Element root = doc.getDocumentElement();
    
            	Element groupsEl = MetaData.getOptionalChild(root,GROUPS_TAG);
                Element groupEl = null;
                
                Iterator iter = MetaData.getChildrenByTagName(groupsEl,GROUP_TAG);
                while(iter.hasNext()) {
                	groupEl = (Element)iter.next();
                	if(groupEl.getAttribute(NAME_ATTRIBUTE).equals(oldGroupName)) {
                		break;
                	}
                	groupEl = null;
                }
            	
            	if(groupEl != null) {
                    groupEl.setAttribute(NAME_ATTRIBUTE,groupName);
                    
                    String groupSqlmapDir = SqlUtility.getSqlMapName(mRootDir,oldGroupName);
    	            File groupSqlmapDirFile = new File(groupSqlmapDir);
    	            
    	            String destgroupSqlmapDir = SqlUtility.getSqlMapName(mRootDir,groupName);
                    File destgroupSqlmapDirFile = new File(destgroupSqlmapDir);
    	            if(destgroupSqlmapDirFile.exists() == false) {
                        destgroupSqlmapDirFile.mkdir();
                    }
    	            
                    // The old directory is deleted only on a real rename, after the target
                    // directory exists.
                    if(oldGroupName.equals(groupName) == false
                        && groupSqlmapDirFile.exists()) {
    	                deleteDir(groupSqlmapDirFile);
    	            }
                	
                    Element descrElement = MetaData.getOptionalChild(groupEl,DESCRIPTION_TAG);
                    
                    if(descrElement != null) {
                    	groupEl.removeChild(descrElement);
                    }
                    // The description is always recreated as the last child of the group, holding
                    // one CDATA section.
                    descrElement = doc.createElement(DESCRIPTION_TAG);
                    groupEl.appendChild(descrElement);
                    
                    CDATASection node = doc.createCDATASection(info.getDescription());
                    descrElement.appendChild(node);
            	}
                
                rewriteXml(doc,new File(mConfigUrl));
            } else {
                throw new IllegalAccessException("SqlMap Config file is invalid.");
            }
            
    	} catch (Exception e) {
    		throw new SqlMapException(e);
    	}        
    }
    
    /**
     * Removes the group's directory and files as well as its config entry.
     */
    public void deleteSqlMapGroup(String groupName) throws SqlMapException {
    	deleteSqlMapGroup(groupName,true);
    }
    
    /**
     * With deleteContents false only the config entry goes and the directory stays. The directory
     * is deleted before the config is parsed, so a later config failure leaves it already gone,
     * and a name missing from the config still triggers a rewrite.
     */
    public void deleteSqlMapGroup(String groupName,boolean deleteContents) throws SqlMapException {
        String dirPath = SqlUtility.getSqlMapName(mRootDir,groupName);
        File dirFile = new File(dirPath);
        
        try {
        	if(dirFile.exists() && deleteContents) {
                deleteDir(dirFile);
            }
        	
            URL configUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);
            
            if(configUrl != null) {
            	InputStream is = configUrl.openStream();
                Document doc;
                try { doc = createConfigBuiler().parse(is); } finally { is.close(); }
            	
            	Element root = doc.getDocumentElement();
    
            	Element groupsEl = MetaData.getOptionalChild(root,GROUPS_TAG);
                Element removeEl = null;
                
                Iterator iter = MetaData.getChildrenByTagName(groupsEl,GROUP_TAG);
                Element groupEl = null;
                while(iter.hasNext()) {
                	groupEl = (Element)iter.next();
                	if(groupEl.getAttribute(NAME_ATTRIBUTE).equals(groupName)) {
                		removeEl = groupEl;
                		break;
                	}
                	groupEl = null;
                }
            	
            	if(removeEl != null) {
                    groupsEl.removeChild(removeEl);
                    removeEl = null;
            	}
            	
                rewriteXml(doc,new File(mConfigUrl));
            } else {
                throw new IllegalAccessException("SqlMap Config file is invalid.");
            }
        } catch (Exception e) {
        	throw new SqlMapException(e);
		}
    }
    
    public void deleteSqlMapRecord(String groupName, String sqlName)
        throws SqlMapException {

        String xmlFileName ="";

        	if((groupName == null) || groupName.equals(C_ROOT_GROUP)) {
        		xmlFileName = sqlName;
    		} else {
                xmlFileName = groupName + C_FILE_SEPARATOR + sqlName;
            }
        	xmlFileName = SqlUtility.getSqlMapName(mRootDir, xmlFileName);
        
        // The lower-case extension is tried first, then the upper-case one, e.g. "findAll.xml"
        // then "findAll.XML"; if neither exists nothing happens and nothing is thrown.
        File xmlFile = new File(xmlFileName + "." + mFileExtention);
        
        if(xmlFile.exists() == false) {
        	xmlFile = new File(xmlFileName + "." + mFileExtention.toUpperCase());
        }
        
        if(xmlFile.exists()) {
        	xmlFile.delete();
        }
    }

    /**
     * Deletes only direct entries, then the directory itself; File.delete does not remove a
     * non-empty subdirectory, and one left inside keeps dir in place too.
     */
    private void deleteDir(File dir) throws IOException {
    	File children[] = dir.listFiles();
        for (int i=0; i<children.length; i++) {
            children[i].delete();
        }
        dir.delete();
    }
    
	public String getSqlMapDirPath() {
		return mRootDir;
	}
    
    public void setSqlMapDirPath(String dirPath) {
        // Group directories and record paths are all built from the value as resolved by
        // getSystemPath.
        mRootDir = ServiceUtility.getSystemPath(dirPath);
    }

    /**
     * External general and parameter entities are turned off where the parser supports it. A null
     * return makes the callers' parse throw, and their catch rethrows that as SqlMapException.
     */
    private DocumentBuilder createConfigBuiler() {
    	try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	try {
        		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	} catch(ParserConfigurationException fe) {
        		// parser without these features
        	}
    		return factory.newDocumentBuilder();
        } catch(ParserConfigurationException pe) {
        	return null;
        }
    }   
    
    public String getServiceConfigUrl() {
        return mConfigUrl;
    }
    
    public void setServiceConfigUrl(String configUrl) {
        // startService, the URL lookups and every rewrite use this resolved value.
        mConfigUrl = ServiceUtility.getSystemPath(configUrl);
    }
    
    public String getCharset() {
		return mCharset;
	}    

    public boolean isIndent() {
        return mIndent;
    }

	/**
	 * Takes effect on later writes, including the encoding declared in rewritten and default
	 * config files.
	 */
	public void setCharset(String charset) {
    	mCharset = charset;
    }

	public void setIndent(boolean indent) {
        mIndent = indent;
    }
    
    
}
