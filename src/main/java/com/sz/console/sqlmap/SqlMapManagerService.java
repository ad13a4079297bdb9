package com.sz.console.sqlmap;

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
import org.w3c.dom.Text;

public class SqlMapManagerService extends ServiceBase implements SqlMapManager, SqlMapManagerServiceMBean{
	protected String mRootDir; 
	
	protected String mConfigUrl;
	protected String mCharset = "euc-kr";
	protected String mSystemCharset = System.getProperty("file.encoding");
	protected boolean mIndent = true;
	
	//파일 확장자
	private static final String C_XML_EXTENTION = "xml";
	private static final String C_XSQL_EXTENTION = "xsql";
	private String mFileExtention = C_XML_EXTENTION;
	
	private static final String C_GROUP_SLASH = "/";				// 그룹명 구분자
	private static final String C_GROUP_SEPARATOR = ":";			// 그룹명 구분자
	private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");	
																	// 파일 구분자
	private static final String C_ROOT_GROUP = "default";			// 루트 그룹명
	
	//설정 파일의 태그 이름들
	private static final String ROOT_TAG = "sqlmap_config";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String LEVEL_TAG = "level";
	private static final String MONITORING_TAG = "monitoring";
	private static final String RELOAD_TAG = "reload";
	private static final String DESCRIPTION_TAG = "description";
	private static final String GROUP_TAG = "group";
	private static final String GROUPS_TAG = "groups";
	
	public void startService() throws Exception {
		if(mConfigUrl==null||mConfigUrl.equals("")) {
			throw new IllegalArgumentException("SqlMap Config file is null.");
		}
		//Xsql의 경우 확장자가 다르기 때문에 SQL Map 설정 변수에따라 확장자를 변경한다.
		Object vXsql = ServiceManagerFactory.getProperty("SQLMAP_VERSION");

		if( (vXsql != null) && (vXsql.equals("3.0")) )
			mFileExtention = C_XSQL_EXTENTION;
		
		//SqlMap Configuration 파일이 없으면 생성한다.
		try {
			ServiceUtility.convertServicePathToURL(mConfigUrl);
		} catch(IllegalArgumentException pEx) {
			String vStart = "<?xml version=\"1.0\" encoding=\"" + mCharset + "\"?>"+"\n";
			vStart += "<" + "sqlmap-config" + ">"+"\n";
			vStart += "<" + RELOAD_TAG + ">" + "true" + "</" + RELOAD_TAG  + ">"+"\n";
			vStart += "<" + MONITORING_TAG + ">" + "true" + "</" + MONITORING_TAG  + ">"+"\n";
			vStart += "<" + LEVEL_TAG + ">" + "100" + "</" + LEVEL_TAG  + ">"+"\n";
			vStart += "<" + GROUPS_TAG + ">"+"\n";
			vStart += "<" + GROUP_TAG + " " + NAME_ATTRIBUTE + "=\"" + C_ROOT_GROUP + "\">"+"\n";
			vStart += "<" + RELOAD_TAG + ">" + "true" + "</" + RELOAD_TAG  + ">"+"\n";
			vStart += "<" + MONITORING_TAG + ">" + "true" + "</" + MONITORING_TAG  + ">"+"\n";
			vStart += "<" + LEVEL_TAG + ">" + "100" + "</" + LEVEL_TAG  + ">"+"\n";
			vStart += "<" + DESCRIPTION_TAG + ">" + "</" + DESCRIPTION_TAG  + ">"+"\n";
			vStart += "</" + GROUP_TAG + ">"+"\n";
			vStart += "</" + GROUPS_TAG + ">"+"\n";
			vStart += "</" + "sqlmap-config" + ">"+"\n";
			File vConfigFile = new File(mConfigUrl);
			
			FileWriter vWriter = null;
			
			try {
				vWriter = new FileWriter(vConfigFile);
				vWriter.write(vStart);
				vWriter.flush();
			} catch(IOException pExp) {
				throw new SqlMapException(pExp);
			} finally {
				if(vWriter != null) {
					try{
						vWriter.close();
					} catch(IOException pExp) {/*ignore*/}
				}
			}
		}		
	}

	/**
	 * group 정보를 Config 파일에 저장
	 * @param pInfo 그룹 정보
	 * @exception 그룹이 이미 있거나 디렉토리를 생성하지 못함
	 */
	public void addSqlMapGroup(SqlMapGroupInfo pInfo) throws SqlMapException {
		String vName = pInfo.getGroupName();
		String vReload = pInfo.getReload();
		String vMonitoring = pInfo.getMonitoring();
		String vDescription = pInfo.getDescription();
		String vLevel = pInfo.getLevel();
			
		SqlMapGroup vGroup = SqlMapFactoryHelper.findSqlMapGroup(vName);
		if(vGroup != null) {
			throw new SqlMapGroupNameDuplicateException(vName);
		}
		
		//그룹 디렉토리가 없으면 생성
		String vDir = SqlUtility.getSqlMapName(mRootDir, vName);
		File vFile = new File(vDir);
		if(!vFile.exists()){
			vFile.mkdir();
		}
		try {
			//SqlMap Configuration 파일에 Group 정보 저장하기
			URL vUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);	 
			if(vUrl != null) {
				//Document 생성
				InputStream vInput = null;
				Document vDoc = null;
				
				vInput = vUrl.openStream();
				try { vDoc = createConfigBuiler().parse(vInput); } finally { vInput.close(); }
				
				Element vRoot = vDoc.getDocumentElement();

				Element vGroups = MetaData.getOptionalChild(vRoot, GROUPS_TAG);
				Iterator vGroupList = MetaData.getChildrenByTagName(vGroups, GROUP_TAG);
				
				//기존 Group 제거
				Element vOld = null;
				while(vGroupList.hasNext()) {
					Element vOne = (Element) vGroupList.next();
					if(vOne.getAttribute(NAME_ATTRIBUTE).equals(vName)){
						vOld = vOne;
						break;
					}
				}
				if(vOld != null){
					vGroups.removeChild(vOld);
					vOld=null;
				}
				
				//Group 생성하기
				Element vGroupEle = vDoc.createElement(GROUP_TAG);
				vGroupEle.setAttribute(NAME_ATTRIBUTE, vName);
	
				Element vReloadEle = vDoc.createElement(RELOAD_TAG);
				Text vReloadText = vDoc.createTextNode(vReload);
				vReloadEle.appendChild(vReloadText);

		
				Element vMonitoringEle = vDoc.createElement(MONITORING_TAG);
				Text vMonitoringText = vDoc.createTextNode(vMonitoring);
				vMonitoringEle.appendChild(vMonitoringText);

		
				Element vLevelEle = vDoc.createElement(LEVEL_TAG);
				Text vLevelText = vDoc.createTextNode(vLevel);
				vLevelEle.appendChild(vLevelText);
		
				Element vDescEle = vDoc.createElement(DESCRIPTION_TAG);
				CDATASection vDescText = vDoc.createCDATASection(vDescription);
				vDescEle.appendChild(vDescText);
				
				vGroups.appendChild(vGroupEle);
				vGroupEle.appendChild(vReloadEle);
				vGroupEle.appendChild(vMonitoringEle);
				vGroupEle.appendChild(vLevelEle);			
				vGroupEle.appendChild(vDescEle);
				
				//변경된 내용을 설정 파일에 다시 쓴다.
				rewriteXml(vDoc, new File(mConfigUrl));
				
			} else {
				throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
		} catch(Exception pExp) {
			throw new SqlMapException(pExp);
		}

	}
	//--------------------------------------------------------------------------------------
	//SQL파일이 있고 없고간에 xmls의 내용만을 고친다.
	private void rewriteXml(Document pDoc, File pFile) throws Exception {
        TransformerFactory vTfactory = TransformerFactory.newInstance();
        
        if(mIndent == true) {
	        try {
	            vTfactory.setAttribute("indent-number", new Integer(2));
	        } catch(Exception pEx) {/*ignore*/}
        }
        Transformer vTransformer = vTfactory.newTransformer();
        
        //Save option
        vTransformer.setOutputProperty(OutputKeys.INDENT, (mIndent==true)?"yes":"no");
        vTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
        vTransformer.setOutputProperty(OutputKeys.ENCODING, mCharset);	

        //Save to xml file
        Writer vWriter = null;
        try {
        	if(mCharset == null || mCharset.equals(mSystemCharset)) {
        		vWriter = new FileWriter(pFile);
        	} else {
        		vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFile), mCharset));
        	}
        	
	        vTransformer.transform(new DOMSource(pDoc),new StreamResult(vWriter));
	        vWriter.flush();
	        vWriter.close();
	    } catch (IOException pEx) {
		   throw new SqlMapException(pEx);
		} finally {
			if(vWriter != null) {
				try { vWriter.close(); } catch(IOException pEx) {/*ignore*/}
			}
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * sqlmap record 정보 변경 this method dlete old sqlmap record
	 * @param pInfo 수정할 sqlmap record 정보
	 * @exception sql name이 이미 있거나 파일이 없는 경우
	 */
	public void changeSqlMapRecord(SqlMapRecordInfo pInfo) throws SqlMapException {
		if(!pInfo.getSqlName().equals(pInfo.getOldSqlName())) {
			addSqlMapRecord(pInfo, false); //a new name is checked and written before the old file goes
			deleteSqlMapRecord(pInfo.getGroupName(), pInfo.getOldSqlName());
			return;
		}
		deleteSqlMapRecord(pInfo.getGroupName(), pInfo.getOldSqlName()); //delete old file
		addSqlMapRecord(pInfo, true); //skip exist check
	}
	//---------------------------------------------------------------------------------------
	//changeSqlMapRecord, addSqlMapRecord 공용
	//overwrite: true 이면 등록된 record 중복 검사를 건너뛴다.
	private void addSqlMapRecord(SqlMapRecordInfo pInfo, boolean pOverwrite) throws SqlMapException{
		String vGroupName = pInfo.getGroupName();
		String vSqlName = pInfo.getSqlName();
		
		if(!pOverwrite) { //duplication check
			Object vSqlrec = SqlMapFactoryHelper.getSqlRecord((vGroupName==null)? C_ROOT_GROUP:vGroupName, vSqlName);
			if(vSqlrec != null) {
				throw new SqlMapNameDuplicateException(vGroupName, vSqlName);
			}
		}
		
		String vSqlxml = pInfo.getSqlContents(mCharset);

		//create sql file  
		File vFile;
		String vDir = null;
		if(vGroupName==null||vGroupName.equals(C_ROOT_GROUP)){
			vDir="";
		}
		else {
			vDir = vGroupName+C_FILE_SEPARATOR;
		}
		
		String vSqlId = vDir+vSqlName;
		vFile = new File(SqlUtility.getSqlMapRecName(mRootDir, vSqlId));		 
		//Record 이름 중복된 경우 record 생성실패
		if(vFile.exists()){
			throw new SqlMapNameDuplicateException(vGroupName, vSqlName);
		}

		//sql 파일을 생성한다. 
		try {
			Writer vWriter = null;
			try {
				if(mCharset == null || mCharset.equals(mSystemCharset)) {
					vWriter = new FileWriter(vFile);
				} else {
					vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vFile), mCharset));
				}
				vWriter.write(vSqlxml);
				vWriter.flush();
				vWriter.close();
			} catch(Exception pExp) {
				throw new SqlMapException(pExp);
			} finally {
				if(vWriter != null) {
					try { vWriter.close(); } catch(IOException pEx) {/*ignore*/}
				}
			}
		} catch(SqlMapException pExp) {
			throw pExp;
		}

	}
	//---------------------------------------------------------------------------------------
	/**
	 * sqlmap record 정보를 생성한다.
	 * @param pInfo sqlmap record
	 * @exception sql name이 이미 있거나 파일이 없는 경우
	 */
	public void addSqlMapRecord(SqlMapRecordInfo pInfo) throws SqlMapException{
		addSqlMapRecord(pInfo, false); //duplication check
	}
	//---------------------------------------------------------------------------------------	
	/**
	 * 그룹 정보를 변경한다.
	 * @param pInfo 그룹 정보
	 * @exception 그룹이 SqlMapRecord를 가지고 있으나 그룹명을 변경하려 한 경우, 디렉토리를 생성하지 못함
	 */
	public void changeSqlMapGroup(SqlMapGroupInfo pInfo) throws SqlMapException {
		String vOldName = pInfo.getOldGroupName();
		String vName = pInfo.getGroupName();
		
		try{	 
			SqlMapGroup vGroup = SqlMapFactoryHelper.findSqlMapGroup(vOldName);					
			//그룹명을 바꾸려는 경우 SqlMapRecord가 존재하는지 확인한다.
			if(!(vOldName==null || vOldName.equals(vName))) {	
				if(vGroup.size()>=1) {
					throw new IllegalAccessException("SqlMapGroup have SqlMap Records.");
				}
			}
			
			//SqlMap Configuration 파일에 Group 정보 저장하기
			URL vUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);	 
			if(vUrl != null) {
				InputStream vInput = null;
				Document vDoc = null;
				Element vGroupEle = null;

				vInput = vUrl.openStream();
				try { vDoc = createConfigBuiler().parse(vInput); } finally { vInput.close(); }

				Element vRoot = vDoc.getDocumentElement();
				Element vGroups =MetaData.getOptionalChild(vRoot, GROUPS_TAG);
				
				//기존의 그룹 찾기
				Iterator vGroupList = MetaData.getChildrenByTagName(vGroups, GROUP_TAG);
				
				// 기존의 Group Elemnet 찾기
				while(vGroupList.hasNext()) {
					Element vOne = (Element) vGroupList.next();
					if(vOne.getAttribute(NAME_ATTRIBUTE).equals(vOldName)){
						vGroupEle = vOne;
						break;
					}
				}
				
				// Group 정보 변경				
				if(vGroupEle != null){
					//set name attribute 
					vGroupEle.setAttribute(NAME_ATTRIBUTE, vName);
				
					//Director Control: 그룹명이 바꼈을 경우를 위해 디렉토리를 먼저 생성한다.
					File vNewDir;
					File vOldDir = null;
					
					vOldDir = new File(SqlUtility.getSqlMapName(mRootDir, vOldName));
					
					vNewDir = new File(SqlUtility.getSqlMapName(mRootDir, vName));
					if(!vNewDir.exists()){	//새로운 그룹명으로 디렉토리 생성					
						vNewDir.mkdir();
					}	
					//기존 그룹명의 디렉토리 제거
					if(!vOldName.equals(vName) && vOldDir.exists()){
						deleteDir(vOldDir);	//directory and its files 삭제
					} 
										
					//set description
					Element vServiceOption = MetaData.getOptionalChild(vGroupEle, DESCRIPTION_TAG);
					if(vServiceOption != null){
						vGroupEle.removeChild(vServiceOption);
					} 
					Element vDescEle = vDoc.createElement(DESCRIPTION_TAG);
					vGroupEle.appendChild(vDescEle);
					CDATASection vDescText = vDoc.createCDATASection(pInfo.getDescription());
					vDescEle.appendChild(vDescText);					
				}
				
				rewriteXml(vDoc, new File(mConfigUrl));

			} else {
				throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
		} catch(Exception pExp) {
			throw new SqlMapException(pExp);
		}

	}
	//---------------------------------------------------------------------------------------	
	/**
	 * 그룹정보를 제거한다.
	 * @param pName 그룹명
	 * @exception 그룹 디렉토리나 설정 파일을 처리하지 못한 경우
	 */
	public void deleteSqlMapGroup(String pName) throws SqlMapException {
		deleteSqlMapGroup(pName, true);
	}
	//---------------------------------------------------------------------------------------	
	/**
	 * 그룹정보를 제거한다. SqlMap Group을 제거하여 SqlMap Record가 Orphan 상태가 될 수 있다.
	 * @param pName 그룹명
	 * @param pDeleteDir 디렉토리 삭제 여부
	 * @exception 그룹 디렉토리나 설정 파일을 처리하지 못한 경우
	 */
	public void deleteSqlMapGroup(String pName, boolean pDeleteDir) throws SqlMapException {
				
		String vDir = SqlUtility.getSqlMapName(mRootDir, pName);
		File vFile = new File(vDir);
		try{		
			if(vFile.exists() && pDeleteDir==true){
				deleteDir(vFile);
			}
			
			//SqlMap Configuration 파일에서 Group 정보 제거하기
			URL vUrl = ServiceUtility.convertServicePathToURL(mConfigUrl);	 
			if(vUrl != null) {
				InputStream vInput = null;
				Document vDoc = null;
				Element vGroup = null;

				vInput = vUrl.openStream();
				try { vDoc = createConfigBuiler().parse(vInput); } finally { vInput.close(); }
				
				Element vRoot = vDoc.getDocumentElement();
				Element vGroups =MetaData.getOptionalChild(vRoot, GROUPS_TAG);
				//기존의 그룹 찾기
				Iterator vGroupList = MetaData.getChildrenByTagName(vGroups, GROUP_TAG);
				
				//기존의 Group 제거
				while(vGroupList.hasNext()) {
					Element vOne = (Element) vGroupList.next();
					if(vOne.getAttribute(NAME_ATTRIBUTE).equals(pName)){
						vGroup = vOne;
						break;
					}
				}
				
				if(vGroup != null){
					vGroups.removeChild(vGroup);
				}				
				
				rewriteXml(vDoc, new File(mConfigUrl));

			} else {
				throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
		} catch(Exception pExp) {
			throw new SqlMapException(pExp);
		}
	}
	//---------------------------------------------------------------------------------------	
	/**
	 * sqlmap record 정보를 제거한다.
	 * @param pGroupName 그룹명
	 * @param pSQLName sqlmap명
	 */
	public void deleteSqlMapRecord(String pGroupName, String pSQLName) throws SqlMapException {
		//delete sqlmap file (소문자 또는 대문자 확장자)
		String vDir = null;
		String vSqlName;
		if(pGroupName==null|| pGroupName.equals(C_ROOT_GROUP)){
			vDir="";
		}
		else {
			vDir = pGroupName+C_FILE_SEPARATOR;
		}
		String vSqlId = vDir+pSQLName;
			
		vSqlName = SqlUtility.getSqlMapName(mRootDir, vSqlId);
		File vFile = new File(vSqlName+"."+mFileExtention);
		if(!vFile.exists()) {
			vFile = new File(vSqlName+"."+mFileExtention.toUpperCase());
		}
		if(vFile.exists()) {
			vFile.delete();
		}
	}
	

	//---------------------------------------------------------------------------------------	
	//directory 삭제 관련.
	//subfolder는 지원하지 않는다.
	private void deleteDir(File pDir) throws IOException {
		File[] vFiles = pDir.listFiles();
		for(int i=0;i<vFiles.length;i++) {
			vFiles[i].delete();
		}
		pDir.delete();
	}
	//-------------------------------------------------------------------------------------------------------------------------------		
	/**
	 * SqlMap 루트 디렉토리를 리턴한다.
	 */
	public String getSqlMapDirPath(){
		return mRootDir;
	}
	/**
	 * SqlMap 루트 디렉토리를 설정한다.
	 * @param pPath SqlMap 루트 디렉토리
	 */
	public void setSqlMapDirPath(String pPath){
		mRootDir = ServiceUtility.getSystemPath(pPath);
	}
	//---------------------------------------------------------------------------------------	
	private DocumentBuilder createConfigBuiler() {
		try {
			DocumentBuilderFactory vFactory = DocumentBuilderFactory.newInstance();
			//외부 엔티티를 읽지 않는다.
			try {
				vFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				vFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pEx) {/*ignore*/}
			return vFactory.newDocumentBuilder();
		} catch (ParserConfigurationException pExp) {
			return null;
		}
	}

	
	public String getServiceConfigUrl(){
		return mConfigUrl;
	}

	public void setServiceConfigUrl(String pUrl){
		mConfigUrl=ServiceUtility.getSystemPath(pUrl);
	}
	//---------------------------------------------------------------------------------------
	public String getCharset() {
		return mCharset;
	}
	public boolean isIndent() {
		return mIndent;
	}
	public void setCharset(String pCharset) {
		mCharset = pCharset;
	}
	public void setIndent(boolean pIndent) {
		mIndent = pIndent;
	}

}
