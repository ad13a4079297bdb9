/*
 * Holds one SQL map definition taken from an XPlatform DataSetList and can render it as an XML
 * query document. loadData copies row 0 of "ds_sqlInfo" into string fields and keeps the input and
 * output column datasets. getSqlContents returns stored contents, or builds them with
 * makeSqlContents from those fields when they are blank, so building relies on loadData having run
 * first. getDataSetTemplate returns an empty dataset with the columns loadData reads, plus
 * sqlFullName.
 */
package com.sz.console.xplatform.sqlmap;

import com.sz.console.xplatform.SqlXmlUtility;
import com.sz.util.StringOperator;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * @fileName: SqlMapRecordInfo.java
 * @classDesc: sqlmap에 대한 DataSet정보를 저장한다.
 */
public class SqlMapRecordInfo implements Serializable {
	
	/**
	 * Name of the dataset whose first row loadData reads; the constants below are its column
	 * names.
	 */
	public static final String DS_NAME = "ds_sqlInfo";

	public static final String GROUP_NAME     ="groupName";
	public static final String SQL_NAME       ="sqlName";
	public static final String OLD_SQL_NAME   ="oldSqlName";
	public static final String FULL_SQL_NAME  ="sqlFullName";

	public static final String RELOAD      ="reload";
	public static final String MONITORING  ="monitoring";
	public static final String DESCRIPTION ="description";
	public static final String SQL_CONTENTS="sqlContents";
	public static final String RESULT_COUNT="resultCount";
	public static final String STATEMENT   ="statement";
	public static final String SQL_TYPE    ="sqlType";
	public static final String DYNAMIC     ="dynamic";
	public static final String IN_DS_NAME  ="inDsName";
	public static final String OUT_DS_NAME ="outDsName";
	
	protected String groupName;
	protected String sqlName;
	protected String oldSqlName;
	protected String reload;
	protected String monitoring;
	protected String description;
	protected String sqlContents;
	protected String sqlStatement;
	protected int resultCount;
	protected String sqlType;
	protected String inDsName;
	protected String outDsName;
	protected String dynamic;

	/**
	 * Column lists whose rows supply columnName, columnSize, columnTypeName and columnDesc to the
	 * input and output sections; makeSqlContents skips a list that is null.
	 */
	protected DataSet inDsCol;
	protected DataSet outDsCol;
	
	/**
	 * Rejects null or any non-DataSetList value with a checked Exception, and reads only row 0, so
	 * any further rows in ds_sqlInfo are ignored.
	 */
	public void loadData(Object data) throws Exception 
	{
		if(data == null || !(data instanceof DataSetList))
			throw new Exception("Type is not vaild. Reauired type [DataSetList].");
		
		DataSetList dsl=(DataSetList) data;
		
		DataSet ds=dsl.get(DS_NAME);//ds_sqlInfo
		this.groupName =SqlXmlUtility.getStringValue(ds, 0, GROUP_NAME);
		this.sqlName =SqlXmlUtility.getStringValue(ds, 0, SQL_NAME);
		this.oldSqlName =SqlXmlUtility.getStringValue(ds, 0, OLD_SQL_NAME);
		this.reload =SqlXmlUtility.getStringValue(ds, 0, RELOAD);
		this.monitoring =SqlXmlUtility.getStringValue(ds, 0, MONITORING);
		this.description =SqlXmlUtility.getStringValue(ds, 0, DESCRIPTION);
		// A missing resultCount becomes "1". A non-numeric value makes parseInt throw, which
		// leaves the fields set above already overwritten.
		this.resultCount =Integer.parseInt(SqlXmlUtility.getStringValue(ds, 0, RESULT_COUNT,"1"));
		this.sqlType =SqlXmlUtility.getStringValue(ds, 0, SQL_TYPE);
		this.sqlStatement =SqlXmlUtility.getStringValue(ds, 0, STATEMENT);
		this.inDsName =SqlXmlUtility.getStringValue(ds, 0, IN_DS_NAME);
		this.outDsName =SqlXmlUtility.getStringValue(ds, 0, OUT_DS_NAME);
		this.sqlContents =SqlXmlUtility.getStringValue(ds, 0, SQL_CONTENTS);
		// Defaults to "0"; only the exact value "1" later selects the dynamic XML form.
		this.dynamic =SqlXmlUtility.getStringValue(ds, 0,  DYNAMIC,"0");
		
		//DATASET취득
		this.inDsCol=dsl.get("ds_inColList");
		this.outDsCol=dsl.get("ds_outColList");
	}

	public String getGroupName() {
		return groupName;
	}
	public String getSqlName() {
		return sqlName;
	}
	public String getOldSqlName() {
		return oldSqlName;
	}
	public String getReload() {
		// Maps the flag "1" to "true" and anything else, null included, to "false"; this text goes
		// into the reload element.
		return (reload==null?false:reload.equals("1"))?"true":"false";
	}
	public String getMonitoring() {
		return (monitoring==null?false:monitoring.equals("1"))?"true":"false";
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Generated XML is kept in sqlContents, so a later call returns it as is, even if it passes a
	 * different charset.
	 */
	public String getSqlContents(String charset) {
		if(sqlContents==null || sqlContents.trim().equals(""))
			sqlContents = makeSqlContents(charset);
		return sqlContents;
	}
	public String getStatement() {
		return sqlStatement;
	}
	public String getSqlType() {
		return sqlType;
	}
	
	/**
	 * Builds a new, empty dataset on each call; column sizes are the declared string lengths.
	 */
	public static DataSet getDataSetTemplate()
	{
		DataSet ds = new DataSet("ds_sqlInfo");
		ds.addColumn(GROUP_NAME,PlatformDataType.STRING,200);
		ds.addColumn(SQL_NAME,PlatformDataType.STRING,200);
		ds.addColumn(FULL_SQL_NAME,PlatformDataType.STRING,200);
		ds.addColumn(SQL_TYPE,PlatformDataType.STRING,200);
		ds.addColumn(DESCRIPTION,PlatformDataType.STRING,300);
		ds.addColumn(STATEMENT,PlatformDataType.STRING,3000);
		ds.addColumn(MONITORING,PlatformDataType.STRING,10);
		ds.addColumn(RELOAD,PlatformDataType.STRING,10);
		ds.addColumn(DYNAMIC,PlatformDataType.STRING,10);
		ds.addColumn(RESULT_COUNT,PlatformDataType.STRING,10);
		ds.addColumn(SQL_CONTENTS,PlatformDataType.STRING,4000);
		ds.addColumn(IN_DS_NAME,PlatformDataType.STRING,50);
		ds.addColumn(OUT_DS_NAME,PlatformDataType.STRING,50);
		ds.addColumn(OLD_SQL_NAME,PlatformDataType.STRING,200);
		return ds;
		
	}
	
	
	/**
	 * The charset only goes into the XML declaration. With dynamic "1" the statement is escaped so
	 * that tags such as if or /if inside it stay markup; otherwise it is copied verbatim inside
	 * CDATA.
	 */
	protected String makeSqlContents(String charset){
		StringWriter out=new StringWriter();
		
		
		out.write("<?xml version=\"1.0\" encoding=\""+charset+"\"?>");
		out.write("\n");
		
		String type 	= getSqlType();
		
		if(dynamic.equals("1"))
			out.write("<query dynamic=\"true\">\n");
		else
			out.write("<query>\n");
		// Type and result count are written without escaping, while the description is wrapped in
		// CDATA.
		out.write("\t<type>"+type+"</type>\n");
		out.write("\t<description><![CDATA["+getDescription()+"]]></description>\n");
		out.write("\t<reload>"+getReload()+"</reload>\n");
		out.write("\t<monitoring>"+getMonitoring()+"</monitoring>\n");
		out.write("\t<result-count>"+resultCount+"</result-count>\n");
		
		if(dynamic.equals("1"))
			out.write("\t<statement>\n");
		else
			out.write("\t<statement>\n<![CDATA[\n");
		
		String statement=getStatement();
		if(dynamic.equals("1"))
		{
			// "&" must be escaped first, or the "&lt;" and "&gt;" made by the next steps would
			// turn into "&amp;lt;".
			statement=StringOperator.replaceString(statement, "&", "&amp;");
			// Two-character operators are escaped before the per-character scan, e.g. "a <> b"
			// becomes "a &lt;&gt; b" and "x <= 1" becomes "x &lt;= 1", so the scan no longer sees
			// those '<'.
			statement=StringOperator.replaceString(statement, "<>", "&lt;&gt;");
			statement=StringOperator.replaceString(statement, "<=", "&lt;=");
			statement=StringOperator.replaceString(statement, ">=", "&gt;=");
			
			out.write(getStringContents(statement));
			out.write("\t</statement>\n");
		}else
		{
			// Static statements go in as written; the CDATA section opened above keeps '<' and '&'
			// literal.
			out.write(statement);
			out.write("\n]]>\n\t</statement>\n");
		}
		
		//input
		out.write("\t<input default-name=\""+inDsName+"\">\n");
		// Each input column becomes a col element. Size defaults to 255 and type to VARCHAR, and
		// only name and description are escaped for the attribute; inDsName above is written
		// unescaped.
		if(inDsCol!=null){
			for(int k=0;k<inDsCol.getRowCount();k++){
				out.write("\t\t<col name=\""+getAttributeValue(SqlXmlUtility.getStringValue(inDsCol, k, "columnName", "")) +"\"");
				out.write(" size=\""+SqlXmlUtility.getStringValue(inDsCol, k, "columnSize", "255") +"\"");
				out.write(" type=\""+SqlXmlUtility.getStringValue(inDsCol, k, "columnTypeName", "VARCHAR") +"\"");
				out.write(" description=\""+getAttributeValue(SqlXmlUtility.getStringValue(inDsCol, k, "columnDesc", "")) +"\"");
				out.write(" /> \n");
			}
		}
		
		out.write("\t</input>\n");
		out.write("\t<output default-name=\""+outDsName+"\">\n");
		
		// Output columns follow the same rules as the input columns, under outDsName.
		if(outDsCol!=null){
			for(int k=0;k<outDsCol.getRowCount();k++){
				out.write("\t\t<col name=\""+getAttributeValue(SqlXmlUtility.getStringValue(outDsCol, k, "columnName", "")) +"\"");
				out.write(" size=\""+SqlXmlUtility.getStringValue(outDsCol, k, "columnSize", "255") +"\"");
				out.write(" type=\""+SqlXmlUtility.getStringValue(outDsCol, k, "columnTypeName", "VARCHAR") +"\"");
				out.write(" description=\""+getAttributeValue(SqlXmlUtility.getStringValue(outDsCol, k, "columnDesc", "")) +"\"");
				out.write(" /> \n");
			}
		}
		out.write("\t</output>\n");
		out.write("</query>\n");

		return out.toString();
	}
	
	//DocumentBuilder를 생성한다.
	private DocumentBuilder createBuiler(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try{
			builder=dbf.newDocumentBuilder();
		}catch(ParserConfigurationException e){
			// Returns null instead of propagating when the factory cannot build a parser.
			return null;
		}
		return builder;
	}

	// '<' 다음 문자가 d, i, / 가 아니면 '&lt;'로 치환한다.
	private static String getStringContents(String str)
	{
		StringBuffer sb=new StringBuffer("");
		
		// Set after a '<' and cleared at the next character, which decides whether the '<' is
		// written as markup or as "&lt;". Example: "a < b <if>" becomes "a &lt; b <if>".
		boolean lReplace=false;
		
		for(int i=0;i<str.length();i++)
		{
			if(str.charAt(i)=='<')
			{
				// For two '<' in a row the first is escaped and the second stays pending, e.g.
				// "<<if" becomes "&lt;<if".
				if(lReplace)
				{
					sb.append("&lt;");
				}
				lReplace=true;
			}else if (lReplace)
			{
				// Only the single next character is checked, so "a<b" becomes "a&lt;b" while
				// "</if>" and "<if" are kept as markup.
				if(str.charAt(i)=='d' || str.charAt(i)=='i'||str.charAt(i)=='/')
				{
					sb.append("<").append(str.charAt(i));
				}else
				{
					sb.append("&lt;").append(str.charAt(i));
				}
				lReplace=false;
			}else
			{
				sb.append(str.charAt(i));
			}
		}
		// A '<' at the very end has no next character to decide on and is escaped, e.g. "a<"
		// becomes "a&lt;".
		if(lReplace)
		{
			sb.append("&lt;");
		}
		return sb.toString();
	}

	// Escapes '&', '"' and '<' of a value written inside a double-quoted attribute.
	private static String getAttributeValue(String value)
	{
		// '&' is replaced first so the later entities are not escaped again. For example a"&<
		// becomes a&quot;&amp;&lt;; '>' and single quotes are left as they are.
		return StringOperator.replaceString(StringOperator.replaceString(StringOperator.replaceString(value, "&", "&amp;"), "\"", "&quot;"), "<", "&lt;");
	}
}
