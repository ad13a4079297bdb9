// Stand-in for the client libraries' wire format: reads and writes the request/response XML of both data libraries.
package com.sz.ui;

import com.sz.service.sqlmap.xplatform.SqlDataSetUtility;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.datatype.PlatformDataType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One request or response body: parameters and datasets, in the form
 * {@code <Root xmlns="..."><Parameters><Parameter id="..">v</Parameter>..</Parameters>
 * <Dataset id=".."><ColumnInfo><Column id=".." type=".." size=".."/>..</ColumnInfo><Rows><Row><Col id="..">v</Col>..</Row>..</Rows></Dataset>..</Root>}.
 * Datasets are MiPlatform Datasets or XPlatform DataSets.
 */
public class PlatformXml {
	public static final String NAMESPACE = "http://www.tobesoft.com/platform/Dataset";

	private final Map<String, String> mParameters = new LinkedHashMap<>();
	private final List<Object[]> mDatasets = new ArrayList<>();

	/** Reads a body; datasets become XPlatform DataSets when xplatform is true, MiPlatform Datasets otherwise. */
	public static PlatformXml read(byte[] body, boolean xplatform) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		PlatformXml xml = new PlatformXml();
		for (Element part : children(root, null)) {
			if (part.getLocalName().equals("Parameters")) {
				for (Element parameter : children(part, "Parameter")) {
					xml.addParameter(parameter.getAttribute("id"), parameter.getTextContent());
				}
			} else if (part.getLocalName().equals("Dataset")) {
				xml.addDataset(null, xplatform ? readDataSet(part) : readDataset(part));
			}
		}
		return xml;
	}

	/** The parameters by id, in document order. */
	public Map<String, String> getParameters() {
		return mParameters;
	}

	public String getParameter(String id) {
		return mParameters.get(id);
	}

	/** The datasets by id, in document order (Dataset or DataSet). */
	public Map<String, Object> getDatasets() {
		Map<String, Object> datasets = new LinkedHashMap<>();
		for (Object[] entry : mDatasets) {
			datasets.put((String) entry[0], entry[1]);
		}
		return datasets;
	}

	/** The dataset of that id, null when none. */
	public Object getDataset(String id) {
		return getDatasets().get(id);
	}

	public void addParameter(String id, String value) {
		mParameters.put(id, value);
	}

	/**
	 * Adds a Dataset or DataSet under the given name (null: its own id); a DatasetList or DataSetList adds each of its
	 * datasets under its own id.
	 */
	public void addDataset(String name, Object dataset) {
		if (dataset instanceof DatasetList) {
			DatasetList list = (DatasetList) dataset;
			for (int i = 0; i < list.size(); i++) {
				addDataset(null, list.getDataset(i));
			}
		} else if (dataset instanceof DataSetList) {
			DataSetList list = (DataSetList) dataset;
			for (int i = 0; i < list.size(); i++) {
				addDataset(null, list.get(i));
			}
		} else if (dataset instanceof Dataset) {
			mDatasets.add(new Object[] { name != null ? name : ((Dataset) dataset).getId(), dataset });
		} else if (dataset instanceof DataSet) {
			mDatasets.add(new Object[] { name != null ? name : ((DataSet) dataset).getName(), dataset });
		} else {
			throw new IllegalArgumentException("Not a dataset: " + dataset);
		}
	}

	/** Writes the body in the given charset (null: UTF-8): the parameters, then the datasets in the order added. */
	public byte[] write(String charset) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(NAMESPACE, "Root");
			doc.appendChild(root);
			Element parameters = add(root, "Parameters");
			for (Map.Entry<String, String> entry : mParameters.entrySet()) {
				Element parameter = add(parameters, "Parameter");
				parameter.setAttribute("id", entry.getKey());
				parameter.setTextContent(entry.getValue() == null ? "" : entry.getValue());
			}
			for (Object[] entry : mDatasets) {
				writeDataset(add(root, "Dataset"), (String) entry[0], entry[1]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, charset == null ? "UTF-8" : charset);
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Dataset readDataset(Element element) {
		Dataset dataset = new Dataset(element.getAttribute("id"));
		List<String[]> columns = readColumns(element);
		for (String[] column : columns) {
			dataset.addColumn(column[0], miType(column[1]), size(column[2]));
		}
		for (Map<String, String> cells : readRows(element)) {
			int row = dataset.appendRow();
			for (String[] column : columns) {
				dataset.setColumn(row, column[0], value(column[1], cells.get(column[0])));
			}
		}
		return dataset;
	}

	private static DataSet readDataSet(Element element) {
		DataSet dataSet = new DataSet(element.getAttribute("id"));
		List<String[]> columns = readColumns(element);
		for (String[] column : columns) {
			dataSet.addColumn(column[0], xType(column[1]), size(column[2]));
		}
		for (Map<String, String> cells : readRows(element)) {
			int row = dataSet.newRow();
			for (String[] column : columns) {
				dataSet.set(row, column[0], value(column[1], cells.get(column[0])));
			}
		}
		return dataSet;
	}

	/** Each column as {id, type name (DECIMAL for BIGDECIMAL), size text}. */
	private static List<String[]> readColumns(Element dataset) {
		List<String[]> columns = new ArrayList<>();
		for (Element info : children(dataset, "ColumnInfo")) {
			for (Element column : children(info, "Column")) {
				String type = column.getAttribute("type").trim().toUpperCase();
				columns.add(new String[] { column.getAttribute("id"), type.equals("BIGDECIMAL") ? "DECIMAL" : type,
						column.getAttribute("size") });
			}
		}
		return columns;
	}

	/** Each row as its cell texts by column id; a missing Col is absent. */
	private static List<Map<String, String>> readRows(Element dataset) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Element rowsElement : children(dataset, "Rows")) {
			for (Element row : children(rowsElement, "Row")) {
				Map<String, String> cells = new LinkedHashMap<>();
				for (Element col : children(row, "Col")) {
					cells.put(col.getAttribute("id"), col.getTextContent());
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	/** The typed value of a cell text: Integer for INT, BigDecimal for DECIMAL, byte[] for BLOB, the text otherwise. */
	private static Object value(String type, String text) {
		if (text == null) {
			return null;
		}
		switch (type) {
		case "INT": return text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
		case "DECIMAL": return text.trim().isEmpty() ? null : new BigDecimal(text.trim());
		case "BLOB": return Base64.getMimeDecoder().decode(text);
		default: return text;
		}
	}

	private static int size(String text) {
		return text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
	}

	private static short miType(String name) {
		switch (name) {
		case "INT": return Dataset.COLUMN_TYPE_INT;
		case "DATE": return Dataset.COLUMN_TYPE_DATE;
		case "DECIMAL": return Dataset.COLUMN_TYPE_DECIMAL;
		case "BLOB": return Dataset.COLUMN_TYPE_BLOB;
		default: return Dataset.COLUMN_TYPE_STRING;
		}
	}

	private static int xType(String name) {
		switch (name) {
		case "INT": return PlatformDataType.INT;
		case "DATE": return PlatformDataType.DATE;
		case "DECIMAL": return PlatformDataType.BIG_DECIMAL;
		case "BLOB": return PlatformDataType.BLOB;
		default: return PlatformDataType.STRING;
		}
	}

	private static String miTypeName(short type) {
		switch (type) {
		case Dataset.COLUMN_TYPE_INT: return "INT";
		case Dataset.COLUMN_TYPE_DATE: return "DATE";
		case Dataset.COLUMN_TYPE_DECIMAL: return "DECIMAL";
		case Dataset.COLUMN_TYPE_BLOB: return "BLOB";
		default: return "STRING";
		}
	}

	private static void writeDataset(Element element, String id, Object dataset) {
		element.setAttribute("id", id == null ? "" : id);
		Element info = add(element, "ColumnInfo");
		Element rows = add(element, "Rows");
		if (dataset instanceof Dataset) {
			Dataset ds = (Dataset) dataset;
			for (int c = 0; c < ds.getColumnCount(); c++) {
				addColumn(info, ds.getColumnId(c), miTypeName(ds.getColumnType(c)), ds.getColumnSize(c));
			}
			for (int r = 0; r < ds.getRowCount(); r++) {
				Element row = add(rows, "Row");
				for (int c = 0; c < ds.getColumnCount(); c++) {
					addCol(row, ds.getColumnId(c), ds.getColumnAsObject(r, c));
				}
			}
		} else {
			DataSet ds = (DataSet) dataset;
			for (int c = 0; c < ds.getColumnCount(); c++) {
				ColumnHeader column = ds.getColumn(c);
				addColumn(info, column.getName(), SqlDataSetUtility.getXPlatformTypeStr(column.getDataType()), column.getDataSize());
			}
			for (int r = 0; r < ds.getRowCount(); r++) {
				Element row = add(rows, "Row");
				for (int c = 0; c < ds.getColumnCount(); c++) {
					addCol(row, ds.getColumn(c).getName(), ds.getObject(r, c));
				}
			}
		}
	}

	private static void addColumn(Element info, String id, String type, int size) {
		Element column = add(info, "Column");
		column.setAttribute("id", id);
		column.setAttribute("type", type);
		column.setAttribute("size", String.valueOf(size));
	}

	/** A null value writes no Col. */
	private static void addCol(Element row, String id, Object value) {
		if (value != null) {
			Element col = add(row, "Col");
			col.setAttribute("id", id);
			col.setTextContent(value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value));
		}
	}

	private static Element add(Element parent, String tag) {
		Element child = parent.getOwnerDocument().createElementNS(NAMESPACE, tag);
		parent.appendChild(child);
		return child;
	}

	/** The direct child elements with that local name (every one when tag is null). */
	private static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (tag == null || tag.equals(node.getLocalName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
