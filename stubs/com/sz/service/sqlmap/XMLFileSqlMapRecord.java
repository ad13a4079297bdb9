// Stand-in for the SQL-map engine's record read from a <query> file (the form SqlMapRecordInfo.makeSqlContents writes).
// A dynamic record's statement is its text with the tags dropped: the conditions of its tags are not evaluated.
package com.sz.service.sqlmap;

import com.sz.core.metadata.MetaData;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLFileSqlMapRecord implements SqlMapRecord {
	private static final List<String> TYPES = Arrays.asList("select", "insert", "update", "delete", "procedure-query",
			"procedure", "procedure-object", "function");

	private final SqlMapGroup mGroup;
	private final String mName;
	private final long mLastModified;
	private final long mLength;
	private final String mEncoding;
	private final boolean mDynamic;
	private final String mTypeStr;
	private final String mDescription;
	private final boolean mReload;
	private final boolean mMonitoring;
	private final int mResultCount;
	private final String mStatement;
	private final String mDefaultInputName;
	private final String mDefaultOutputName;
	private final SqlMapInOutParam[] mInputColumns;
	private final SqlMapInOutParam[] mOutputColumns;

	XMLFileSqlMapRecord(SqlMapGroup group, String name, File file) throws Exception {
		mGroup = group;
		mName = name;
		mLastModified = file.lastModified();
		mLength = file.length();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element query = doc.getDocumentElement();
		mEncoding = doc.getXmlEncoding();
		mDynamic = "true".equals(query.getAttribute("dynamic"));
		mTypeStr = XMLFileSqlMapFactoryService.childText(query, "type");
		mDescription = XMLFileSqlMapFactoryService.childText(query, "description");
		mReload = "true".equals(XMLFileSqlMapFactoryService.childText(query, "reload"));
		mMonitoring = "true".equals(XMLFileSqlMapFactoryService.childText(query, "monitoring"));
		mResultCount = XMLFileSqlMapFactoryService.toInt(XMLFileSqlMapFactoryService.childText(query, "result-count"));
		mStatement = XMLFileSqlMapFactoryService.childText(query, "statement");
		Element input = MetaData.getOptionalChild(query, "input");
		Element output = MetaData.getOptionalChild(query, "output");
		mDefaultInputName = input == null ? "" : input.getAttribute("default-name");
		mDefaultOutputName = output == null ? "" : output.getAttribute("default-name");
		mInputColumns = columns(input);
		mOutputColumns = columns(output);
	}

	private static SqlMapInOutParam[] columns(Element parent) {
		if (parent == null) {
			return new SqlMapInOutParam[0];
		}
		List<SqlMapInOutParam> columns = new ArrayList<>();
		for (Iterator<Element> it = MetaData.getChildrenByTagName(parent, "col"); it.hasNext();) {
			Element col = it.next();
			columns.add(new SqlMapInOutParam(col.getAttribute("name"), col.getAttribute("description"),
					col.getAttribute("type"), XMLFileSqlMapFactoryService.toInt(col.getAttribute("size"))));
		}
		return columns.toArray(new SqlMapInOutParam[0]);
	}

	/** True while the file is the one this record was read from and its group is the factory's current one. */
	boolean isCurrent(File file, SqlMapGroup group) {
		return mGroup == group && file.lastModified() == mLastModified && file.length() == mLength;
	}

	/** The encoding named in the file's XML declaration, null when none. */
	public String getEncoding() {
		return mEncoding;
	}

	public int getType() {
		return TYPES.indexOf(mTypeStr.toLowerCase()) + 1;
	}

	public String getTypeStr() {
		return mTypeStr;
	}

	public SqlMapGroup getSqlMapGroup() {
		return mGroup;
	}

	public String getName() {
		return mName;
	}

	public String getFullName() {
		return mGroup.getName() + ":" + mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean isMonitoring() {
		return mMonitoring;
	}

	public boolean isReload() {
		return mReload;
	}

	public boolean isDynamic() {
		return mDynamic;
	}

	public int getResultCount() {
		return mResultCount;
	}

	public String getDefaultInputName() {
		return mDefaultInputName;
	}

	public String getDefaultOutputName() {
		return mDefaultOutputName;
	}

	public SqlMapInOutParam[] getInputColumns() {
		return mInputColumns;
	}

	public SqlMapInOutParam[] getOutputColumns() {
		return mOutputColumns;
	}

	public String getStatement() {
		return mStatement;
	}

	/** The statement text. */
	public String toString() {
		return mStatement;
	}
}
