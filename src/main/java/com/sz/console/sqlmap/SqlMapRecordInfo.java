package com.sz.console.sqlmap;

import com.sz.console.SqlXmlUtility;
import com.sz.util.StringOperator;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds one SQL map entry read from the ds_sqlInfo dataset and can render it as a query XML
 * document.
 */
public class SqlMapRecordInfo
	implements Serializable
{
	public static final String DS_NAME				= "ds_sqlInfo";
	public static final String GROUP_NAME 			= "groupName";
	public static final String SQL_NAME 			= "sqlName";
	public static final String OLD_SQL_NAME 		= "oldSqlName";
	public static final String FULL_SQL_NAME		= "sqlFullName";
	public static final String RELOAD 				= "reload";
	public static final String MONITORING 			= "monitoring";
	public static final String DESCRIPTION 			= "description";
	public static final String SQL_CONTENTS 		= "sqlContents";
	public static final String RESULT_COUNT 		= "resultCount";
	public static final String STATEMENT			= "statement";
	public static final String SQL_TYPE				= "sqlType";
	public static final String DYNAMIC 				= "dynamic";
	public static final String IN_DS_NAME			= "inDsName";
	public static final String OUT_DS_NAME			= "outDsName";
	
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
	
	protected Dataset inDsCol;
	protected Dataset outDsCol;
	
	/**
	 * Constructor
	 */
	public SqlMapRecordInfo()
	{
	}
	
	/**
	 * Reads row 0 of ds_sqlInfo plus the optional column lists ds_inColList and ds_outColList. Any
	 * argument that is not a DatasetList is rejected before anything is read.
	 */
	public void loadData(Object values)
		throws Exception
	{
		if ( values == null || ! (values instanceof DatasetList) )
		{
			throw new Exception("Type is not vaild. Reauired type [DatasetList].");
		}
		
		DatasetList dsList = (DatasetList)values;
		Dataset ds = dsList.getDataset(DS_NAME);
		
		groupName = SqlXmlUtility.getStringValue(ds, 0, GROUP_NAME);
		sqlName = SqlXmlUtility.getStringValue(ds, 0, SQL_NAME);
		oldSqlName = SqlXmlUtility.getStringValue(ds, 0, OLD_SQL_NAME);
		reload = SqlXmlUtility.getStringValue(ds, 0, RELOAD);
		monitoring = SqlXmlUtility.getStringValue(ds, 0, MONITORING);
		description = SqlXmlUtility.getStringValue(ds, 0, DESCRIPTION);
		// resultCount falls back to "1"; a non-numeric value makes parseInt throw
		// NumberFormatException out of loadData.
		resultCount = Integer.parseInt(SqlXmlUtility.getStringValue(ds, 0, RESULT_COUNT, "1"));
		sqlType = SqlXmlUtility.getStringValue(ds, 0, SQL_TYPE);
		sqlStatement = SqlXmlUtility.getStringValue(ds, 0, STATEMENT);
		inDsName = SqlXmlUtility.getStringValue(ds, 0, IN_DS_NAME);
		outDsName = SqlXmlUtility.getStringValue(ds, 0, OUT_DS_NAME);
		sqlContents = SqlXmlUtility.getStringValue(ds, 0, SQL_CONTENTS);
		// makeSqlContents calls dynamic.equals, so loadData must run before contents are
		// generated.
		dynamic = SqlXmlUtility.getStringValue(ds, 0, DYNAMIC, "0");
		inDsCol = dsList.getDataset("ds_inColList");
		outDsCol = dsList.getDataset("ds_outColList");
	}
	
	/**
	 * Group Name을 반환 한다.
	 * 
	 * @return	Group Name을 반환 한다.
	 */
	public String getGroupName()
	{
		return groupName;
	}
	
	/**
	 * SQL Map Name을 반환 한다.
	 * 
	 * @return	SQL Map Name을 반환 한다.
	 */
	public String getSqlName()
	{
		return sqlName;
	}
	
	/**
	 * Old Sql Name.
	 * @return	getOldSqlName
	 */
	public String getOldSqlName()
	{
		return oldSqlName;
	}
	
	/**
	 * SQL Reload 여부를 반환 한다.
	 * 
	 * @return	SQL Reload 여부를 반환 한다.
	 */
	public String getReload()
	{
		// Only the exact string "1" counts as true; null or any other value gives "false".
		return ( reload != null && reload.equals("1") ) ? "true" : "false";
	}
	
	/**
	 * SQL Monitoring 여부를 반환 한다.
	 * 
	 * @return	SQL Monitoring 여부를 반환 한다.
	 */
	public String getMonitoring()
	{
		return ( monitoring != null && monitoring.equals("1") ) ? "true" : "false";
	}
	
	/**
	 * SQL Description을 반환 한다.
	 * 
	 * @return	SQL Description을 반환 한다.
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * SQL Contents를 반환 한다. 없으면 Data를 기본으로 생성한다.
	 * 
	 * @param encode	xml encoding
	 * @return	SQL Contents를 반환 한다.
	 */
	public String getSqlContents(String encode)
	{
		// Stored contents win. XML is generated only when they are null or blank, and the result
		// is kept in sqlContents, so a later call with another encode returns the first result.
		if ( sqlContents == null || sqlContents.trim().equals("") )
		{
			sqlContents = makeSqlContents(encode);
		}
		
		return sqlContents;
	}
	
	public String getStatement()
	{
		return sqlStatement;
	}
	
	public String getSqlType()
	{
		return sqlType;
	}
	
	/**
	 * Datasatet Tempalate를 반환 한다.
	 * 
	 * @return	Datasatet Tempalate를 반환 한다.
	 */
	public static Dataset getDatasetTemplate()
	{
		// Column names are the same constants loadData reads, so a renamed column here must be
		// renamed there too.
		Dataset ds = new Dataset(DS_NAME);
		ds.addColumn(GROUP_NAME, (short) 1, 200);
		ds.addColumn(SQL_NAME, (short) 1, 200);
		ds.addColumn(FULL_SQL_NAME, (short) 1, 200);
		ds.addColumn(SQL_TYPE, (short) 1, 200);
		ds.addColumn(DESCRIPTION, (short) 1, 300);
		ds.addColumn(STATEMENT, (short) 1, 3000);
		ds.addColumn(MONITORING, (short) 1, 10);
		ds.addColumn(RELOAD, (short) 1, 10);
		ds.addColumn(DYNAMIC, (short) 1, 10);
		ds.addColumn(RESULT_COUNT, (short) 1, 10);
		ds.addColumn(SQL_CONTENTS, (short) 1, 4000);
		ds.addColumn(IN_DS_NAME, (short) 1, 50);
		ds.addColumn(OUT_DS_NAME, (short) 1, 50);
		ds.addColumn(OLD_SQL_NAME, (short) 1, 200);

		return ds;
	}
	
	
	/**
	 * Data를 기본으로 SQL Contents를 생성한다.
	 * 
	 * @return	SQL Contents
	 */
	protected String makeSqlContents(String encode)
	{
		StringWriter writer = new StringWriter();
		
		// encode goes into the XML declaration as given.
		writer.write("<?xml version=\"1.0\" encoding=\"" + encode + "\"?>");
		writer.write("\n");
		
		String sqlType = getSqlType();
		
		// Dynamic statements are written without CDATA so their nested tags stay elements; static
		// ones are wrapped in CDATA verbatim.
		if ( dynamic.equals("1") )
		{
			writer.write("<query dynamic=\"true\">\n");
		} 
		else
		{
			writer.write("<query>\n");
		}
		
		// Sql Type
		writer.write("\t<type>" + sqlType + "</type>\n");
		
		// Description
		writer.write("\t<description><![CDATA[" + getDescription() + "]]></description>\n");
		
		// Reload
		writer.write("\t<reload>" + getReload() + "</reload>\n");
		
		// Monitoring
		writer.write("\t<monitoring>" + getMonitoring() + "</monitoring>\n");
		
		// Reuslt Count
		writer.write("\t<result-count>" + resultCount + "</result-count>\n");
		
		if ( dynamic.equals("1") )
		{
			writer.write("\t<statement>\n");
		}
		else
		{
			writer.write("\t<statement>\n<![CDATA[\n");
		}
		
		// Statement (Update, Query)
		String sql = getStatement();
		
		if ( dynamic.equals("1") )
		{
			// '&' is escaped first so the entities added by the later replacements are not escaped
			// again, e.g. "a<>b" becomes "a&lt;&gt;b". Any remaining '<' is handled by
			// getStringContents.
			writer.write(getStringContents(StringOperator.replaceString(StringOperator.replaceString(StringOperator.replaceString(StringOperator.replaceString(sql, "&", "&amp;"), "<>", "&lt;&gt;"), "<=", "&lt;="), ">=", "&gt;=")));
			writer.write("\t</statement>\n");
		} 
		else
		{
			// In static mode the SQL sits inside CDATA, so it is written unescaped.
			writer.write(sql);
			writer.write("\n]]>\n\t</statement>\n");
		}
		
		// Input Parameter
		writer.write("\t<input default-name=\"" + inDsName + "\">\n");
		
		if ( inDsCol != null )
		{
			// One col element per row; a missing size or type falls back to 255 and VARCHAR.
			for (int i = 0; i < inDsCol.getRowCount(); i++)
			{
				writer.write("\t\t<col name=\"" + getAttributeValue(SqlXmlUtility.getStringValue(inDsCol, i, "columnName", "")) + "\"");
				writer.write(" size=\"" + SqlXmlUtility.getStringValue(inDsCol, i, "columnSize", "255") + "\"");		
				writer.write(" type=\"" + SqlXmlUtility.getStringValue(inDsCol, i, "columnTypeName", "VARCHAR") + "\"");
				writer.write(" description=\"" + getAttributeValue(SqlXmlUtility.getStringValue(inDsCol, i, "columnDesc", "")) + "\"");
				writer.write(" /> \n");
			}
		}
		writer.write("\t</input>\n");
		
		// Output Parameter
		writer.write("\t<output default-name=\"" + outDsName + "\">\n");

		if ( outDsCol != null )
		{
			for (int i = 0; i < outDsCol.getRowCount(); i++)
			{
				writer.write("\t\t<col name=\"" + getAttributeValue(SqlXmlUtility.getStringValue(outDsCol, i, "columnName", "")) + "\"");
				writer.write(" size=\"" + SqlXmlUtility.getStringValue(outDsCol, i, "columnSize", "255") + "\"");		
				writer.write(" type=\"" + SqlXmlUtility.getStringValue(outDsCol, i, "columnTypeName", "VARCHAR") + "\"");
				writer.write(" description=\"" + getAttributeValue(SqlXmlUtility.getStringValue(outDsCol, i, "columnDesc", "")) + "\"");
				writer.write(" /> \n");
			}
		}
		writer.write("\t</output>\n");
		
		writer.write("</query>\n");
		
		return writer.toString();
	}
	
	/**
	 * Returns null when the parser cannot be configured.
	 */
	private DocumentBuilder createBuiler()
	{
		try 
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} 
		catch (ParserConfigurationException e) 
		{
			return null;
		}
	}
	
	/**
	 * <statement></statement> 안에는 xml tag가 들어갈 수 있기 때문에 "<" -> cdata grammer을 수행한다.
	 * 
	 * @param contents	원본 SQL Statement 
	 * @return cdata grammer을 수행하여 Statement를 반환 한다.
	 */
	private static String getStringContents(String contents)
	{
		// A '<' stays markup only when the next character is 'd', 'i' or '/'; any other '<', also
		// one followed by '<' or at the end, becomes "&lt;". For example, "a<b" gives "a&lt;b"
		// while "<if" and "</if" are kept.
		int index = 0;
		boolean flag = false;

		StringBuffer result = new StringBuffer("");
		while ( index < contents.length() )
		{
			if ( contents.charAt( index ) == '<' )
			{
				if ( flag )
				{
					result.append("&lt;");
				}
				flag = true;
			}
			else if ( flag )
			{
				if ( contents.charAt( index ) == 'd' || contents.charAt( index ) == 'i' || contents.charAt( index ) == '/' )
				{
					result.append("<").append(contents.charAt(index));
				}
				else
				{
					result.append("&lt;").append(contents.charAt(index));
				}
				
				flag = false;
			}
			else
			{
				result.append(contents.charAt( index ));
			}

			index++;
		}
		if ( flag )
		{
			result.append("&lt;");
		}

		return result.toString();
	}

	/**
	 * Escapes '&', '"' and '<' of a value written inside a double-quoted attribute.
	 */
	private static String getAttributeValue(String value)
	{
		return StringOperator.replaceString(StringOperator.replaceString(StringOperator.replaceString(value, "&", "&amp;"), "\"", "&quot;"), "<", "&lt;");
	}
}
