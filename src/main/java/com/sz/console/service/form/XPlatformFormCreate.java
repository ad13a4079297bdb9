/*
 * Builds an XPlatform form XML by filling a parsed template document with datasets, components,
 * bindings and script. setFormXml must run first: it parses the template, finds the Form, its
 * first Layout and the Objects, Bind and Script elements (creating the last three when absent),
 * and every later method writes into those shared elements. The setters supply lookup datasets
 * that are read later: user items for column types, standard components for id prefixes and
 * default attributes, and grid display and edit types. makeDataSets and the two code-search
 * methods add Dataset objects, while makeComp lays out labels, inputs and grids, adds BindItems
 * and fills two script buffers. replaceScript merges those buffers into the script text, so it
 * belongs after makeComp, and getWritableXml serializes the finished document.
 */
package com.sz.console.service.form;

import com.sz.core.ServiceDeploymentException;
import com.sz.core.metadata.MetaData;
import com.sz.service.context.ContextUtility;
import com.sz.ui.xplatform.DataSetUtility;
import com.sz.util.AppDataUtility;
import com.sz.util.StringOperator;
import com.tobesoft.xplatform.data.DataSet;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * create xplatform type form generector class
 * 
 * 
 */
public class XPlatformFormCreate {

    /**
     * Prefix in a column's ATTR1 value that marks a common-code group; the rest of the value is
     * the group id, e.g. "COMM:ABC" gives group "ABC" and result dataset "ds_ABCCd".
     */
    private static final String COMM_CODE = "COMM:";
    /**
     * Id of the request dataset that lists each common-code group the form loads; created at most
     * once in Objects and reused on later calls.
     */
    private static final String COMM_CODE_DS_NM = "ds_commonCodes";
    /**
     * Id of the request dataset that lists the query components the form loads; reused in the same
     * way as the common-code dataset.
     */
    private static final String OTHER_CODE_DS_NM = "ds_otherCodes";
    /**
     * Parsed template document; every element this class creates comes from it, so setFormXml must
     * be called before any other builder method.
     */
    protected Document mXmlDoc = null;
    /**
     * Document root. Form is searched among its descendants, so Form need not be the root itself.
     */
    protected Element mRootEl = null;
    protected Element mFormEl = null;
    /**
     * Objects element of the form; Dataset objects are appended here and duplicate ids are looked
     * up here.
     */
    protected Element mObjectEl = null;
    /**
     * First Layout under the form's Layouts; labels of components placed on a Static are appended
     * directly to it.
     */
    protected Element mLayoutEl = null;
    /**
     * Script element whose first CDATA section holds the script text rewritten by replaceScript.
     */
    protected Element mScriptEl = null;
    /**
     * Bind element that collects one BindItem per generated input component.
     */
    protected Element mBindEl = null;

    /**
     * User item rows (USER_ITEM_ID, DATA_TYPE, DATA_LENGTH) that give dataset column types; when
     * null, every column becomes STRING of size 255.
     */
    protected DataSet mDsUserItem = null;
    /**
     * Standard component rows that give id prefixes and default pipe-separated attributes.
     * getCompId reads it without a null check, so it has to be set before makeComp lays out single
     * components.
     */
    protected DataSet mDsStdItem = null;
    /**
     * Grid display-type rows keyed by CODE, whose ATTR1 and ATTR2 give the default attributes for
     * a body cell of that display type.
     */
    protected DataSet mDsGridDispType = null;
    /**
     * Grid edit-type rows with the same layout as the display types, applied only to editable
     * grids.
     */
    protected DataSet mDsGridEditType = null;

    /**
     * grid header의 기본 크기입니다.
     */
    protected int mGridHeaderSize = 25;

    /**
     * grid row의 기본 크기입니다.
     */
    protected int mGridRowSize = 21;

    /**
     * Every id returned by getCompId, kept as a set (key equals value) so that ids stay unique
     * across all components built by one instance.
     */
    protected HashMap<String, String> mCompIds = new HashMap<String, String>();
    /**
     * Element name used for field labels; the default holds only until setFormXml overwrites it
     * from the context setting.
     */
    protected String mDefaultStaticComp = "Static";
    /**
     * Element name used for an input whose row has no STD_COMP_ID; also replaced from the context
     * in setFormXml.
     */
    protected String mDefaultEditComp = "Edit";

    /**
     * Accumulates "validExp" script lines from both single and grid components; replaceScript
     * inserts the whole buffer at the validation placeholder.
     */
    protected StringBuffer mReqColumnStr = new StringBuffer();
    /**
     * Accumulates "mItemId" script lines for fields that have a WORD_ID; replaceScript inserts
     * them at the domain placeholder.
     */
    protected StringBuffer mDomainStr = new StringBuffer();

    /**
     * 인스턴스를 생성합니다.
     */
    public XPlatformFormCreate() {
    }

    /**
     * form 문서를 설정합니다. (template1 문서)
     * 
     * @param xmlText template form xml text
     * @throws Exception
     */
    public void setFormXml(String xmlText) throws Exception {
        // create XML Document
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // No DTD validation; the template only has to be well-formed.
        builderFactory.setValidating(false);
        // block external entities
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // The text is parsed as characters, so the encoding it declares does not apply.
        StringReader reader = new StringReader(xmlText);
        // The builder reads the whole text here, so the reader can be closed right after.
        mXmlDoc = builder.parse(new InputSource(reader));
        reader.close();
        mRootEl = mXmlDoc.getDocumentElement();

        // set Root tag
        mFormEl = (Element) mRootEl.getElementsByTagName("Form").item(0);
        // getElementsByTagName searches all descendants, and item(0) is null when nothing matches,
        // so the cast passes null through to this check.
        if (mFormEl == null) {
            throw new IllegalArgumentException("<Form> tag is not found.");
        }

        Element layoutsEl = (Element) mFormEl.getElementsByTagName("Layouts").item(0);
        if (layoutsEl == null) {
            throw new IllegalArgumentException("<Form><Layouts> tag is not found.");
        }

        mLayoutEl = (Element) (layoutsEl.getElementsByTagName("Layout").item(0));
        if (mLayoutEl == null) {
            throw new IllegalArgumentException("<Form><Layouts><Layout> tag is not found.");
        }

        // Objects, Bind and Script are created when absent, so later methods can append to them
        // without checking.
        mObjectEl = MetaData.getOptionalChild(mFormEl, "Objects");
        if (mObjectEl == null) {
            mObjectEl = mXmlDoc.createElement("Objects");
            mFormEl.appendChild(mObjectEl);
        }

        mBindEl = MetaData.getOptionalChild(mFormEl, "Bind");
        if (mBindEl == null) {
            mBindEl = mXmlDoc.createElement("Bind");
            mFormEl.appendChild(mBindEl);
        }

        mScriptEl = MetaData.getOptionalChild(mFormEl, "Script");
        if (mScriptEl == null) {
            mScriptEl = mXmlDoc.createElement("Script");
            mFormEl.appendChild(mScriptEl);
        }

        // Both component names come from context settings, so the "Static" and "Edit" field
        // defaults are not used after a template is loaded.
        mDefaultStaticComp = ContextUtility.getString("fsp.formmgr.comp.static");
        mDefaultEditComp = ContextUtility.getString("fsp.formmgr.comp.edit");

    }

    /**
     * xml텍스트를 반환합니다.
     * 
     * @return String xml
     * @throws Exception
     */
    public String getWritableXml() throws Exception {

        javax.xml.transform.TransformerFactory transformerFactory = javax.xml.transform.TransformerFactory
                .newInstance();

        // Indentation is set both on the factory and through the output property below, so the
        // output is indented by two spaces under either setting.
        transformerFactory.setAttribute("indent-number", new Integer(2));

        javax.xml.transform.Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "utf-8");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.STANDALONE, "no");
        // The declaration is omitted, so the result starts with the root element; the encoding
        // property affects only the declaration and a byte stream, not the returned String.
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter sw = new StringWriter();
        javax.xml.transform.stream.StreamResult strResult = new javax.xml.transform.stream.StreamResult(sw);
        transformer.transform(new javax.xml.transform.dom.DOMSource(mXmlDoc), strResult);
        // The writer is the StringWriter created above, so its toString is the full serialized
        // document.
        return strResult.getWriter().toString();
    }

    /**
     * user item dataset을 설정 합니다.
     * <ul>
     * USER_ITEM_ID : 사용자 항목 ID <br>
     * DATA_TYPE : DB 데이터 타입 <br>
     * DATA_LENGTH : DB 데이터 길이 <br>
     * </ul>
     * 
     * @param dataSet
     */
    public void setUserItemDataSet(DataSet dataSet) {
        // Stored as given and read by addDataSetColumn through getDataSetColTypeAndSize; a later
        // call replaces it.
        mDsUserItem = dataSet;
    }

    /**
     * 표준 컴포넌트를 설정 합니다.
     * <ul>
     * STD_COMP_ID : 표준 컴포넌트 ID <br>
     * PREFIX : 컴포넌트 ID 접두어 <br>
     * ATTR_KEY : 기본 속성 키 <br>
     * ATTR_VAL : 기본 속성 값 <br>
     * </ul>
     * 
     * @param dataSet
     */
    public void setStdCompDataSet(DataSet dataSet) {
        // Read by getCompId and both applyDefaultAttribute overloads; only the first row for a
        // STD_COMP_ID is used.
        mDsStdItem = dataSet;
    }

    /**
     * Grid Display Type 데이터셋을 설정 합니다.
     * <ul>
     * CODE : 코드 <br>
     * ATTR1 : 기본 속성 키 <br>
     * ATTR2 : 기본 속성 값 <br>
     * </ul>
     * 
     * @param dataSet
     */
    public void setGridDisplayTypeDataSet(DataSet dataSet) {
        // Read by makeCompForGrid for every visible grid column through applyDefaultAttributeGrid.
        mDsGridDispType = dataSet;
    }

    /**
     * Grid Edit Type 데이터셋을 설정 합니다.
     * <ul>
     * CODE : 코드 <br>
     * ATTR1 : 기본 속성 키 <br>
     * ATTR2 : 기본 속성 값 <br>
     * </ul>
     * 
     * @param dataSet
     */
    public void setGridEditTypeDataSet(DataSet dataSet) {
        // Read only for editable grids (AREA_TYPE "E") whose column row has an edit type.
        mDsGridEditType = dataSet;
    }

    /**
     * ds_commonCodes.<BR>
     * 공통코드 사용 list output data set dataset_name: ds_$CODE$Cd <BR>
     * pseudo_code: B - blank, code_display_yn: N
     * 
     * @param tb_cols comp attr table.
     */
    public void makeCommonCodesSearch(DataSet tb_cols) {
        // 중복 데이터 셋 확인
        Element dsEl = findDataset(COMM_CODE_DS_NM);
        // The dataset and its six STRING(255) columns are created only on the first call; later
        // calls reuse it, so rows accumulate across calls.
        if (dsEl == null) {
            dsEl = mXmlDoc.createElement("Dataset");
            dsEl.setAttribute("id", COMM_CODE_DS_NM);
            applyDefaultAttribute(dsEl, "Dataset");

            Element columnInfoEl = mXmlDoc.createElement("ColumnInfo");

            String[] attrs = { "CD_GRP_ID", "DATASET_NAME", "CODE_DISPLAY_YN", "PSEUDO_CODE", "SORT", "WHERE" };
            for (int i = 0; i < attrs.length; i++) {
                Element colEl = mXmlDoc.createElement("Column");
                colEl.setAttribute("id", attrs[i]);
                colEl.setAttribute("type", "STRING");
                colEl.setAttribute("size", "255");
                columnInfoEl.appendChild(colEl);
            }
            dsEl.appendChild(columnInfoEl);
            mObjectEl.appendChild(dsEl);
        }

        // Only the first Rows element is used, and it is created when missing so new rows always
        // have a parent.
        Element rowsEl = null;
        NodeList rowsList = dsEl.getElementsByTagName("Rows");
        if (rowsList.getLength() > 0) {
            rowsEl = (Element) rowsList.item(0);
        } else {
            rowsEl = mXmlDoc.createElement("Rows");
            dsEl.appendChild(rowsEl);
        }

        // The map removes duplicate group ids within one call: three columns that all carry
        // "COMM:ABC" give one request row.
        HashMap<String, String> codes = new HashMap<String, String>();
        for (int i = 0; i < tb_cols.getRowCount(); i++) {
            String refAttr1 = DataSetUtility.getString(tb_cols, i, "ATTR1", "");
            // Rows without the prefix are skipped, including those that have no ATTR1.
            if (refAttr1.equals("") || !refAttr1.startsWith(COMM_CODE))
                continue;
            String cdGrpId = refAttr1.substring(COMM_CODE.length());
            codes.put(cdGrpId, cdGrpId);
        }

        // HashMap iteration order is unspecified, so the order of the request rows is not
        // predictable.
        Set<String> cdGrpSet = codes.keySet();
        for (String cdGrpId : cdGrpSet) {
            // Each row fills only CD_GRP_ID, DATASET_NAME, CODE_DISPLAY_YN ("N") and PSEUDO_CODE
            // ("B"); SORT and WHERE are left absent.
            Element rowEl = mXmlDoc.createElement("Row");

            Element colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "CD_GRP_ID");
            colEl.setTextContent(cdGrpId);
            rowEl.appendChild(colEl);

            colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "DATASET_NAME");
            colEl.setTextContent(getCodeDsName(cdGrpId));
            rowEl.appendChild(colEl);

            colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "CODE_DISPLAY_YN");
            colEl.setTextContent("N");
            rowEl.appendChild(colEl);

            colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "PSEUDO_CODE");
            colEl.setTextContent("B");
            rowEl.appendChild(colEl);

            rowsEl.appendChild(rowEl);

            // Each group also gets an empty result dataset named like DATASET_NAME, so the loaded
            // codes have a target object.
            makeCodeDsTemplate(getCodeDsName(cdGrpId));
        }
    }

    /**
     * Creates a result dataset with an empty ColumnInfo only when no dataset with that id exists.
     * Unlike the request datasets, it gets no standard default attributes.
     */
    private void makeCodeDsTemplate(String dsId) {
        Element dsEl = findDataset(dsId);
        if (dsEl == null) {
            dsEl = mXmlDoc.createElement("Dataset");
            dsEl.setAttribute("id", dsId);

            dsEl.appendChild(mXmlDoc.createElement("ColumnInfo"));
            mObjectEl.appendChild(dsEl);
        }

    }

    /**
     * ds_otherCodes.<BR>
     * 공통코드 외 사용 list output data set.
     * 
     * @param tb_cols comp attr table.
     */
    public void makeOtherCodesSearch(DataSet tb_cols) {
        // Same structure as the common-code request: created once with eight STRING(255) columns,
        // and rows are appended to its first Rows element.
        Element dsEl = findDataset(OTHER_CODE_DS_NM);
        if (dsEl == null) {
            dsEl = mXmlDoc.createElement("Dataset");
            dsEl.setAttribute("id", OTHER_CODE_DS_NM);
            applyDefaultAttribute(dsEl, "Dataset");

            Element columnInfoEl = mXmlDoc.createElement("ColumnInfo");

            String[] attrs = { "SQLMAP_ID", "IN_DS_NM", "OUT_DS_NM", "ARGS", "CODE_DISPLAY_YN", "PSEUDO_CODE",
                    "QUERY_COMP_ID", "POP_FORM_ID" };
            for (int i = 0; i < attrs.length; i++) {
                Element colEl = mXmlDoc.createElement("Column");
                colEl.setAttribute("id", attrs[i]);
                colEl.setAttribute("type", "STRING");
                colEl.setAttribute("size", "255");
                columnInfoEl.appendChild(colEl);
            }
            dsEl.appendChild(columnInfoEl);
            mObjectEl.appendChild(dsEl);
        }

        Element rowsEl = null;
        NodeList rowsList = dsEl.getElementsByTagName("Rows");
        if (rowsList.getLength() > 0) {
            rowsEl = (Element) rowsList.item(0);
        } else {
            rowsEl = mXmlDoc.createElement("Rows");
            dsEl.appendChild(rowsEl);
        }

        // Keyed by QUERY_COMP_ID with POP_FORM_ID as the value, so when the same query id appears
        // twice the later row's popup id wins.
        HashMap<String, String> codes = new HashMap<String, String>();
        for (int i = 0; i < tb_cols.getRowCount(); i++) {
            String queryCompId = DataSetUtility.getString(tb_cols, i, "QUERY_COMP_ID", "");
            String popFormId = DataSetUtility.getString(tb_cols, i, "POP_FORM_ID", "");
            // Rows without a query component id are ignored; the popup id alone does not create a
            // request.
            if (!queryCompId.equals("")) {
                codes.put(queryCompId, popFormId);
            }
        }

        // Only QUERY_COMP_ID and POP_FORM_ID are filled; the other six columns stay absent in each
        // row.
        Set<String> cdGrpSet = codes.keySet();
        for (String cdGrpId : cdGrpSet) {
            Element rowEl = mXmlDoc.createElement("Row");

            Element colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "QUERY_COMP_ID");
            colEl.setTextContent(cdGrpId);
            rowEl.appendChild(colEl);

            colEl = mXmlDoc.createElement("Col");
            colEl.setAttribute("id", "POP_FORM_ID");
            colEl.setTextContent(codes.get(cdGrpId));
            rowEl.appendChild(colEl);

            rowsEl.appendChild(rowEl);
            // Only query ids without a popup form (as judged by AppDataUtility.isNull) get a
            // "ds_<id>Cd" result dataset, matching the combo dataset that grid cells and
            // innerdataset point to.
            if (AppDataUtility.isNull(codes.get(cdGrpId))) {
                makeCodeDsTemplate(getCodeDsName(cdGrpId));
            }
        }
    }

    /**
     * Returns the first Dataset anywhere under Objects whose id equals dsId, or null when there is
     * none; used to avoid creating a second dataset with the same id.
     */
    private Element findDataset(String dsId) {
        Element findDsEl = null;
        // 중복 데이터 셋 확인
        NodeList dsList = mObjectEl.getElementsByTagName("Dataset");
        for (int i = 0; i < dsList.getLength(); i++) {
            Node node = dsList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element dsEl = (Element) node;
                if (dsEl.getAttribute("id").equals(dsId)) {
                    findDsEl = dsEl;
                    break;
                }
            }
        }
        return findDsEl;
    }

    /**
     * Naming rule shared by code results, grid combos and inner datasets: "ABC" becomes
     * "ds_ABCCd".
     */
    private String getCodeDsName(String cdGrpId) {
        return "ds_" + cdGrpId + "Cd";
    }

    /**
     * script를 교체합니다. <@FSP_VALIDATION@> 텍스트를 스크립트로 교체 하거나 정의 해주어야 함 <@FSP_DOMAIN@>
     * 텍스트를 스크립트로 교체 하거나 정의 해주어야 함
     * 
     * @param scriptSub script contents
     */
    public void replaceScript(String scriptSub, HashMap<String, String> props) {
        // The Script element is created in setFormXml, so this check fails only when that method
        // was not called.
        if (mScriptEl == null) {
            throw new IllegalArgumentException("<Script> tag is not found.");
        }
        NodeList nodeList = mScriptEl.getChildNodes();
        String scrTxt = "";
        CDATASection scrEl = null;
        // Only the first CDATA child is read; plain text children of Script are neither read nor
        // changed.
        for (int i = 0, county = nodeList.getLength(); i < county; i++) {
            if (nodeList.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
                scrEl = (CDATASection) nodeList.item(i);
                scrTxt += scrEl.getTextContent();
                break;
            }
        }
        // The function placeholder is replaced by scriptSub; without the placeholder, scriptSub is
        // appended after a newline, so generated functions are never dropped.
        if (scrTxt.indexOf("/*@FSP_FUNC@*/") != -1) {
            scrTxt = StringOperator.replaceString(scrTxt, "/*@FSP_FUNC@*/", scriptSub);
        } else {
            scrTxt += "\n";
            scrTxt += scriptSub;
        }
        // The buffers are read at this point, so components built by makeComp after this call do
        // not reach the script.
        if (scrTxt.indexOf("/*@FSP_VALIDATION@*/") != -1) {
            scrTxt = StringOperator.replaceString(scrTxt, "/*@FSP_VALIDATION@*/", mReqColumnStr.toString());
        }
        if (scrTxt.indexOf("/*@FSP_DOMAIN@*/") != -1) {
            scrTxt = StringOperator.replaceString(scrTxt, "/*@FSP_DOMAIN@*/", mDomainStr.toString());
        }

        // Each property key K replaces every "@K@" in the text with its value; e.g. key "TITLE"
        // with value "Users" turns "@TITLE@" into "Users". Keys are applied in hash order.
        if (props != null && props.size() > 0) {
            Set<String> keys = props.keySet();
            for (String key : keys) {
                String value = props.get(key);
                scrTxt = StringOperator.replaceString(scrTxt, "@" + key + "@", value);
            }
        }

        // A template without CDATA gets a new section holding the final text; for an existing
        // section, setNodeValue replaces its content in place.
        if (scrEl == null) {
            scrEl = mXmlDoc.createCDATASection(scrTxt);
            mScriptEl.appendChild(scrEl);
        }
        scrEl.setNodeValue(scrTxt);
    }

    /**
     * dataset objects를 생성 합니다.
     * 
     * @param dtDataSet
     */
    public void makeDataSets(DataSet dtDataSet) {
        // The Objects element always exists after setFormXml, so this fails only when no template
        // was loaded.
        if (mObjectEl == null) {
            throw new IllegalArgumentException("<Objects> tag is not found.");
        }
        String dataSetId = null;
        Element dsEl = null;
        // Rows arrive in tree order: a LVL 2 row opens (or reuses) the dataset named by ID, and
        // the LVL 3 rows after it add columns to it. Any other level closes the current dataset,
        // so for LVL 2 "ds_a", 3 "C1", 1, 3 "C2" only C1 is added.
        for (int i = 0; i < dtDataSet.getRowCount(); i++) {
            if (DataSetUtility.getInt(dtDataSet, i, "LVL", 0) == 2) {
                dataSetId = dtDataSet.getString(i, "ID");
                dsEl = makeDataSetEl(dataSetId);
            } else if (DataSetUtility.getInt(dtDataSet, i, "LVL", 0) == 3) {
                if (dataSetId != null && dsEl != null) {
                    addDataSetColumn(dsEl, i, dtDataSet);
                }
            } else {
                dataSetId = null;
                dsEl = null;
                // LVL이 2,3 이 아닌 data는 무시
            }
        }
    }

    /**
     * Adds one column, named by the row's ID, to the dataset's ColumnInfo, creating ColumnInfo
     * when missing. A column id already present is left as it is.
     */
    private void addDataSetColumn(Element dsEl, int rowIdx, DataSet tb_col) {
        Element columnInfoEl = null;
        try {
            // A ServiceDeploymentException from the lookup is turned into an
            // IllegalArgumentException naming the dataset.
            columnInfoEl = MetaData.getOptionalChild(dsEl, "ColumnInfo");
        } catch (ServiceDeploymentException e) {
            throw new IllegalArgumentException("DataSet[" + dsEl.getAttribute("id") + "]/ColumnInfo tag is invalid.");
        }
        if (columnInfoEl == null) {
            columnInfoEl = mXmlDoc.createElement("ColumnInfo");
            dsEl.appendChild(columnInfoEl);
        }

        String colId = tb_col.getString(rowIdx, "ID");
        Element colEl = null;
        NodeList colLst = columnInfoEl.getElementsByTagName("Column");
        for (int i = 0; i < colLst.getLength(); i++) {
            Node node = colLst.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Column")) {
                Element lstEl = (Element) node;
                if (lstEl.getAttribute("id").equals(colId)) {
                    colEl = lstEl;
                    break;
                }
            }
        }

        if (colEl == null) {
            // setColumnInfo
            colEl = mXmlDoc.createElement("Column");
            colEl.setAttribute("id", colId);

            // The type comes from the row's USER_ITEM_ID, falling back to the column id itself,
            // matched against the user item dataset.
            String[] typeAndSize = getDataSetColTypeAndSize(DataSetUtility.getString(tb_col, rowIdx, "USER_ITEM_ID",
                    colId));
            colEl.setAttribute("type", typeAndSize[0]);
            colEl.setAttribute("size", typeAndSize[1]);

            columnInfoEl.appendChild(colEl);
        }
    }

    /**
     * Returns the existing Dataset with this id under Objects, or creates one with the standard
     * "Dataset" default attributes, so repeated LVL 2 rows share one element.
     */
    private Element makeDataSetEl(String dsId) {
        Element dsEl = null;

        // 중복 데이터 셋 확인
        NodeList dsList = mObjectEl.getElementsByTagName("Dataset");
        for (int i = 0; i < dsList.getLength(); i++) {
            Node node = dsList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Dataset")) {
                Element lstEl = (Element) node;
                String id = lstEl.getAttribute("id");
                if (id != null && id.equals(dsId)) {
                    dsEl = lstEl;
                    break;
                }
            }
        }
        if (dsEl == null) {
            dsEl = mXmlDoc.createElement("Dataset");
            dsEl.setAttribute("id", dsId);
            applyDefaultAttribute(dsEl, "Dataset");
            mObjectEl.appendChild(dsEl);
        }
        return dsEl;
    }

    /**
     * Returns {type, size}. The default is {"STRING", "255"}, replaced by DATA_TYPE and
     * DATA_LENGTH of the first user item whose USER_ITEM_ID matches.
     */
    private String[] getDataSetColTypeAndSize(String userItemId) {

        String[] values = new String[2];
        values[0] = "string".toUpperCase();
        values[1] = "255";
        if (userItemId == null || userItemId.equals("") || mDsUserItem == null || mDsUserItem.getRowCount() < 0) {
            return values;
        }

        for (int i = 0; i < mDsUserItem.getRowCount(); i++) {
            if (mDsUserItem.getString(i, "USER_ITEM_ID").equals(userItemId)) {
                values[0] = mDsUserItem.getString(i, "DATA_TYPE");
                values[1] = mDsUserItem.getString(i, "DATA_LENGTH");
                break;
            }
        }
        return values;
    }

    /**
     * component를 생성합니다.
     * 
     * @param compDs comp table
     * @param colDs comp attr table
     * @param defAttrDs default attribute dataSet
     */
    public void makeComp(DataSet compDs, DataSet colDs, DataSet defAttrDs) {
        // Each component row is resolved to an element of the template; rows whose element cannot
        // be found are logged and skipped, so the form is built from whatever matches.
        for (int i = 0; i < compDs.getRowCount(); i++) {
            String stdCompId = compDs.getString(i, "STD_COMP_ID");
            String compId = compDs.getString(i, "COMP_ID");

            Element modifyEl = getFormElement(stdCompId, compId);
            if (modifyEl == null) {
                System.out.println("Error Template Component[" + compDs.getString(i, "COMP_ID") + "] is null.");
                continue;
            }
            // APPL_TYPE "C" only sets attributes from defAttrDs on the existing element; nothing
            // is generated inside it.
            if (compDs.getString(i, "APPL_TYPE").equals("C")) {
                changeAttribute(modifyEl, compId, defAttrDs);
            } else {
                String areaType = compDs.getString(i, "AREA_TYPE");

                // AREA_TYPE "D" or "E", or any standard id containing "Grid", rebuilds the element
                // as a grid; only "E" makes the grid cells editable.
                if (areaType.equals("D") || areaType.equals("E") || stdCompId.indexOf("Grid") != -1) {
                    try {

                        makeCompForGrid(modifyEl, stdCompId, compId, colDs, areaType.equals("E"));
                    } catch (Exception e) {
                        System.out.println("#################### make grid error ###################:" + compId);
                        e.printStackTrace();
                    }

                } else {
                    // The component's own standard defaults are applied before its children are
                    // generated.
                    applyDefaultAttribute(modifyEl, stdCompId);
                    // AREA_TYPE "A" is a search-condition area; its layout comes from the "sc"
                    // settings, and with no background class no filler statics are drawn.
                    if (areaType.equals("A")) {
                        CompInfo compInfo = new CompInfo();

                        compInfo.className = ContextUtility.getString("fsp.formmgr.sc.static.classname");
                        compInfo.bkClassName = null;
                        compInfo.staticHeight = ContextUtility.getInt("fsp.formmgr.sc.comp.h");
                        // Labels and inputs in the search area share one height, so the vertical
                        // centring offset is 0.
                        compInfo.compHeight = compInfo.staticHeight;
                        compInfo.staticMinWidth = ContextUtility.getInt("fsp.formmgr.sc.static.w");
                        compInfo.middleMargin = ContextUtility.getInt("fsp.formmgr.sc.margin.middle");
                        compInfo.top = ContextUtility.getInt("fsp.formmgr.sc.comp.top");
                        compInfo.leftMargin = ContextUtility.getInt("fsp.formmgr.sc.comp.left");
                        compInfo.topMargin = ContextUtility.getInt("fsp.formmgr.sc.margin.top");
                        
                        // Layout failures are printed and the loop goes on with the next
                        // component, so one bad component does not stop the form.
                        try {
                            makeCompForSingle(modifyEl, stdCompId, compId, colDs, compInfo, areaType.equals("A"));
                        } catch (Exception e) {
                            System.out.println("#################### make search condition ###################");
                            e.printStackTrace();
                        }
                    } else {

                        // Every other area is an input area laid out from the "in" settings, which
                        // include a background static class.
                        CompInfo compInfo = new CompInfo();
                        compInfo.className = ContextUtility.getString("fsp.formmgr.in.static.classname");
                        compInfo.bkClassName = ContextUtility.getString("fsp.formmgr.in.bk.static.classname");
                        compInfo.compHeight = ContextUtility.getInt("fsp.formmgr.in.comp.h");
                        compInfo.staticHeight = ContextUtility.getInt("fsp.formmgr.in.bk.static.h");
                        compInfo.staticMinWidth = ContextUtility.getInt("fsp.formmgr.in.static.w");
                        compInfo.middleMargin = ContextUtility.getInt("fsp.formmgr.in.margin.middle");
                        compInfo.leftMargin = ContextUtility.getInt("fsp.formmgr.in.comp.left");
                        compInfo.top = ContextUtility.getInt("fsp.formmgr.in.comp.top");

                        compInfo.topMargin = ContextUtility.getInt("fsp.formmgr.in.margin.top");
                        try {
                            // areaType is not "A" in this branch, so the flag passed is always
                            // false here.
                            makeCompForSingle(modifyEl, stdCompId, compId, colDs, compInfo, areaType.equals("A"));
                        } catch (Exception e) {
                            System.out.println("#################### make single ###################:" + compId);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The position2 attribute text is not read; the resulting Position has every field 0.
     */
    private Position parsePosition2(String posXml) {
        Position2 pos = new Position2(posXml);
        return pos;
    }

    private Position parsePosition(String posXml) {
        Position pos = new Position(posXml);
        return pos;
    }

    /**
     * Lays out one label and one input per colDs row whose COMP_ID is compId, placing compCnt
     * pairs on each line. Each input also gets a BindItem and may add validation and domain script
     * lines.
     */
    private void makeCompForSingle(Element modifyEl, String stdCompId, String compId, DataSet colDs, CompInfo compInfo,
            boolean isSearch) {
        String bindParentId = "";
        Element layoutEl = null;
        // Only positiontype "position2" selects the position2 attribute; anything else, including
        // no attribute, reads "position".
        String posType = modifyEl.getAttribute("positiontype");
        boolean isPosition2 = false;
        if (posType != null && !posType.equals("")) {
            isPosition2 = posType.equals("position2");
        }
        Position mainPos = null;
        if (isPosition2) {
            mainPos = parsePosition2(modifyEl.getAttribute("position2"));
        } else {
            mainPos = parsePosition(modifyEl.getAttribute("position"));
        }

        // Children of a Static are placed in the form's main Layout at the Static's own
        // coordinates shifted down by compInfo.top. Any other container receives them in its own
        // Layout, so coordinates become relative (left 0) and bind ids are prefixed with the
        // container id.
        if (stdCompId.indexOf("Static") != -1) {
            // static에 생성 시 top 위치 조정
            layoutEl = mLayoutEl;
            mainPos.top = mainPos.top + compInfo.top;
        } else {
            Element layoutsEl = null;
            NodeList layoutsLst = modifyEl.getElementsByTagName("Layouts");
            if (layoutsLst != null && layoutsLst.getLength() > 0) {
                layoutsEl = (Element) layoutsLst.item(0);
                NodeList layoutLst = modifyEl.getElementsByTagName("Layout");
                if (layoutLst != null && layoutLst.getLength() > 0) {
                    layoutEl = (Element) layoutLst.item(0);
                }
            }
            if (layoutsEl == null) {
                layoutsEl = mXmlDoc.createElement("Layouts");
                modifyEl.appendChild(layoutsEl);
            }
            if (layoutEl == null) {
                layoutEl = mXmlDoc.createElement("Layout");
                layoutsEl.appendChild(layoutEl);
            }

            mainPos.left = 0;
            mainPos.top = compInfo.top;
            bindParentId = compId;

        }

        int compCnt = 1;
        int staticWidth = compInfo.staticMinWidth;
        int staticHeight = compInfo.staticHeight;
        int compHeight = compInfo.compHeight;
        int topMargin = compInfo.topMargin;

        // Containers wider than 800 hold two pairs per line and narrower ones hold one; search
        // areas always use the configured count instead.
        if (mainPos.width > 800) {
            compCnt = 2;
        }
        if (isSearch) {
            compCnt = ContextUtility.getInt("fsp.formmgr.sc.cnt");
        }

        // areaCnt counts the pairs on the current line, lineCnt is the 1-based line, and
        // lastStaticLeft is where the previous pair ended.
        int areaCnt = 0;
        int lineCnt = 1;
        int lastStaticLeft = mainPos.left;

        for (int i = 0; i < colDs.getRowCount(); i++) {
            String targetComp = colDs.getString(i, "COMP_ID");
            if (targetComp != null && targetComp.equals(compId)) {
                // Hidden rows (H_CHK "1") are skipped before a slot is counted, so they leave no
                // gap.
                if (DataSetUtility.getString(colDs, i, "H_CHK", "0").equals("1")) {
                    continue;
                }
                if (areaCnt == compCnt) {
                    areaCnt = 0;
                    lineCnt++;
                }

                String colId = colDs.getString(i, "COL_ID");
                int left = 0;
                // The first pair of a line starts at leftMargin; each later pair starts
                // middleMargin after the previous pair's end.
                if (areaCnt == 0) {
                    left = mainPos.left + compInfo.leftMargin;
                } else {
                    left = lastStaticLeft + compInfo.middleMargin;
                }

                int top = 0;
                if (isSearch && AppDataUtility.isNull(compInfo.bkClassName)) {
                    top = mainPos.top + (lineCnt - 1) * staticHeight + topMargin + (lineCnt - 1);
                } else {
                    top = mainPos.top + (lineCnt - 1) * staticHeight + topMargin - (lineCnt - 1);
                }

                // The label id is built from the static component name and the column id, and is
                // made unique through mCompIds.
                String staticId = this.getCompId(mDefaultStaticComp, colId, isSearch);

                Element staticEl = mXmlDoc.createElement(mDefaultStaticComp);
                staticEl.setAttribute("text", DataSetUtility.getString(colDs, i, "WORD_TEXT", colId));
                staticEl.setAttribute("id", staticId);
                staticEl.setAttribute("position", getPositionStr(left, top, staticWidth, staticHeight));

                if (AppDataUtility.isNotNull(compInfo.className)) {
                    staticEl.setAttribute("class", compInfo.className);
                }

                // The input starts right where the label ends.
                left = left + staticWidth;
                String compModel = colDs.getString(i, "STD_COMP_ID");
                if (compModel == null || compModel.equals("")) {
                    compModel = mDefaultEditComp;
                }

                String compModelId = this.getCompId(compModel, colId, isSearch);

                Element compElement = mXmlDoc.createElement(compModel);
                compElement.setAttribute("id", compModelId);
                // A missing or non-positive DISP_WIDTH uses compMinWidth, which makeComp never
                // sets, so it stays at 120.
                int width = DataSetUtility.getInt(colDs, i, "DISP_WIDTH", compInfo.compMinWidth);
                if (width < 1) {
                    width = compInfo.compMinWidth;
                }
                // Inputs start 10 px after the label in search areas and 2 px after it otherwise,
                // and are centred vertically: staticHeight 24 with compHeight 20 moves the input
                // down by 2.
                compElement.setAttribute("position",
                        getPositionStr(left + (isSearch ? 10 : 2), top + (staticHeight - compHeight) / 2, width, compHeight));

                // Standard defaults go first and the row's own ATTR_KEY/ATTR_VAL second, so row
                // values override defaults with the same key.
                applyDefaultAttribute(compElement, compModel, colDs, i);
                int expectLeft = 0;

                applyAttribute(compElement, colDs.getString(i, "ATTR_KEY"), colDs.getString(i, "ATTR_VAL"), colDs, i);
                Element bkStaticEl = null;
                // In input areas with a background class, a filler static covers the rest of each
                // column slot and the next pair starts after it. E.g. width 1000, staticWidth 100
                // and compCnt 2 give a filler width of 400.
                if (!isSearch && AppDataUtility.isNotNull(compInfo.bkClassName)) {
                    int bkStaticWidth = (mainPos.width - (staticWidth * compCnt)) / compCnt;

                    String bkStaticId = this.getCompId("Static", "bk", isSearch);
                    bkStaticEl = mXmlDoc.createElement("Static");
                    bkStaticEl.setAttribute("id", bkStaticId);
                    bkStaticEl.setAttribute("position", getPositionStr(left, top, bkStaticWidth, staticHeight));
                    bkStaticEl.setAttribute("class", compInfo.bkClassName);
                    expectLeft = left + bkStaticWidth;
                } else {
                    expectLeft = left + width;
                }
                // Label, filler and input are appended in that order, so the input follows its
                // filler in the document.
                layoutEl.appendChild(staticEl);

                if (bkStaticEl != null) {
                    layoutEl.appendChild(bkStaticEl);
                }
                layoutEl.appendChild(compElement);
                lastStaticLeft = expectLeft;
                // The bind uses the row's raw STD_COMP_ID, not the default edit name that replaced
                // an empty one.
                makeBindCompId(bindParentId, compModelId, colDs.getString(i, "DS_NM"), colId,
                        colDs.getString(i, "STD_COMP_ID"));

                // A required field adds one line naming the label, e.g. "$('edName').validExp =
                // \"stName:yes\";".
                if (DataSetUtility.getString(colDs, i, "R_CHK", "0").equals("1")) {
                    mReqColumnStr.append("    $('").append(compModelId).append("').validExp = \"").append(staticId)
                            .append(":yes\";\n");
                }
                if (!DataSetUtility.getString(colDs, i, "WORD_ID", "").equals("")) {
                    mDomainStr.append("    $('").append(compModelId).append("').mItemId = \"")
                            .append(DataSetUtility.getString(colDs, i, "WORD_ID", "")).append("\";\n");
                }
                // Only placed pairs use up a slot in the line.
                areaCnt++;
            }
        }
    }

    private String getPositionStr(int left, int top, int width, int height) {
        // Written as left, top, right and bottom, the order Position reads back. Example: (20, 30,
        // 100, 20) gives "absolute 20 30 120 50".
        return "absolute " + left + " " + top + " " + (left + width) + " " + (top + height);
    }

    /**
     * Builds a unique component id: the standard PREFIX (or compModel when there is none), then
     * the column id with underscores removed, the letter after each underscore upper-cased and all
     * others lower-cased. With prefix "ed", "USER_NAME" becomes "edUserName", and "edUserName_s"
     * in search areas. If the id is taken, the first free suffix from 1 is appended, as in
     * "edUserName1".
     */
    private String getCompId(String compModel, String colId, boolean isSearch) {
        String prefix = null;
        for (int i = 0; i < mDsStdItem.getRowCount(); i++) {
            if (DataSetUtility.getString(mDsStdItem, i, "STD_COMP_ID", "").equals(compModel)) {
                prefix = mDsStdItem.getString(i, "PREFIX");
                break;
            }
        }
        if (prefix == null || prefix.equals("")) {
            prefix = compModel;
        }

        StringBuffer sb = new StringBuffer(prefix);
        boolean upper = false;
        for (int i = 0; i < colId.length(); i++) {
            char chr = colId.charAt(i);
            if (chr == '_') {
                upper = true;
            } else {
                if (upper) {
                    sb.append(Character.toUpperCase(chr));
                } else {
                    sb.append(Character.toLowerCase(chr));
                }
                upper = false;
            }
        }
        if (isSearch) {
            sb.append("_s");
        }
        String value = mCompIds.get(sb.toString());
        if (value != null) {
            for (int i = 1; i < 100; i++) {
                value = mCompIds.get(sb.toString() + i);
                if (value == null) {
                    sb.append(i);
                    value = sb.toString();
                    break;
                }
            }
        } else {
            value = sb.toString();
        }
        // Registering the result makes later calls with the same inputs get the next suffix.
        mCompIds.put(value, value);
        return value;
    }

    /**
     * Replaces the grid's whole content with one "default" Format whose Columns, Rows, head and
     * body bands are rebuilt from the visible colDs rows of this component; any existing children
     * and the formats attribute are discarded.
     */
    private void makeCompForGrid(Element modifyEl, String stdCompId, String compId, DataSet colDs, boolean isEdit) {
        Element formatsEl = null;

        NodeList childrenList = modifyEl.getChildNodes();
        // The child list is live and shrinks as nodes are removed, so it is walked from the end.
        for (int i = childrenList.getLength() - 1; i >= 0; --i) {
            Node node = childrenList.item(i);
            modifyEl.removeChild(node);
        }
        try {
            modifyEl.removeAttribute("formats");
        } catch (org.w3c.dom.DOMException e) {
            // ignored
        }

        formatsEl = mXmlDoc.createElement("Formats");

        Element formatEl = mXmlDoc.createElement("Format");
        formatEl.setAttribute("id", "default");
        formatsEl.appendChild(formatEl);

        modifyEl.appendChild(formatsEl);

        Element columnsEl = mXmlDoc.createElement("Columns");
        Element rowsEl = mXmlDoc.createElement("Rows");

        Element headEl = mXmlDoc.createElement("Band");
        headEl.setAttribute("id", "head");

        Element bodyEl = mXmlDoc.createElement("Band");
        bodyEl.setAttribute("id", "body");

        formatEl.appendChild(columnsEl);
        formatEl.appendChild(rowsEl);
        formatEl.appendChild(headEl);
        formatEl.appendChild(bodyEl);

        // The head row uses mGridHeaderSize (25) and the body row uses mGridRowSize (21); the body
        // row carries no band attribute.
        Element headRowEl = mXmlDoc.createElement("Row");
        headRowEl.setAttribute("size", mGridHeaderSize + "");
        headRowEl.setAttribute("band", "head");
        rowsEl.appendChild(headRowEl);

        Element bodyRowEl = mXmlDoc.createElement("Row");
        bodyRowEl.setAttribute("size", mGridRowSize + "");
        rowsEl.appendChild(bodyRowEl);

        StringBuffer domains = new StringBuffer();
        StringBuffer validations = new StringBuffer();
        int colCount = 0;
        for (int i = 0; i < colDs.getRowCount(); i++) {
            String columnComp = colDs.getString(i, "COMP_ID");
            if (!compId.equals(columnComp)) {
                continue;
            }
            // binddataset comes from the first matching row even when that row is hidden, since it
            // is set before the H_CHK check.
            if (colCount == 0) {
                try {
                    modifyEl.setAttribute("binddataset", DataSetUtility.getString(colDs, i, "DS_NM"));
                } catch (org.w3c.dom.DOMException e) {
                    // ignored
                }
            }

            if (DataSetUtility.getString(colDs, i, "H_CHK", "0").equals("1")) {
                continue;
            }

            String colId = DataSetUtility.getString(colDs, i, "COL_ID");
            // A missing or non-positive grid width becomes 100.
            int width = DataSetUtility.getInt(colDs, i, "GRD_DISP_WIDTH", 100);
            if (width <= 0) {
                width = 100;
            }

            Element colElement = mXmlDoc.createElement("Column");
            colElement.setAttribute("size", width + "");
            columnsEl.appendChild(colElement);

            String compText = DataSetUtility.getString(colDs, i, "WORD_TEXT", colId);

            Element headCellEl = mXmlDoc.createElement("Cell");
            // colCount counts only visible columns, so each head and body cell index matches its
            // Column element.
            headCellEl.setAttribute("col", colCount + "");
            headCellEl.setAttribute("text", this.getXmlString(compText));
            headEl.appendChild(headCellEl);

            Element bodyCellEl = mXmlDoc.createElement("Cell");
            bodyCellEl.setAttribute("col", colCount + "");
            bodyCellEl.setAttribute("text", "bind:" + colId);

            String displayType = DataSetUtility.getString(colDs, i, "GRD_DISP_TYPE", "normal");
            bodyCellEl.setAttribute("displaytype", displayType);
            String editType = DataSetUtility.getString(colDs, i, "GRD_EDIT_TYPE", "");

            String queryCompId = DataSetUtility.getString(colDs, i, "QUERY_COMP_ID", "");
            String popFormId = DataSetUtility.getString(colDs, i, "POP_FORM_ID", "");

            // For combos, a common-code group sets ds_<group>Cd. A query component without a popup
            // is checked second and overwrites it, so ATTR1 "COMM:ABC" with query id "Q1" ends
            // with "ds_Q1Cd".
            if (displayType.equals("combo") || editType.equals("combo")) {
                String refAttr1 = DataSetUtility.getString(colDs, i, "ATTR1", "");
                if (refAttr1.startsWith(COMM_CODE)) {
                    String cdGrpId = refAttr1.substring(COMM_CODE.length());
                    try {
                        bodyCellEl.setAttribute("combodataset", getCodeDsName(cdGrpId));
                        bodyCellEl.setAttribute("combocodecol", "CODE");
                        bodyCellEl.setAttribute("combodatacol", "VALUE");
                    } catch (org.w3c.dom.DOMException e) {
                        // ignored
                    }
                }
                if (!queryCompId.equals("") && popFormId.equals("")) {
                    try {
                        bodyCellEl.setAttribute("combodataset", getCodeDsName(queryCompId));
                        bodyCellEl.setAttribute("combocodecol", "CODE");
                        bodyCellEl.setAttribute("combodatacol", "VALUE");
                    } catch (org.w3c.dom.DOMException e) {
                        // ignored
                    }
                }

            }
            // Any query component id is written to calendardisplaynulltext, whatever the display
            // type.
            if (!queryCompId.equals("")) {
                try {
                    bodyCellEl.setAttribute("calendardisplaynulltext", queryCompId);
                } catch (org.w3c.dom.DOMException e) {
                    // ignored
                }
            }

            // Display-type defaults first, then the row's own display attributes, so the row wins
            // on shared keys.
            this.applyDefaultAttributeGrid(bodyCellEl, mDsGridDispType, displayType);
            applyAttribute(bodyCellEl, colDs.getString(i, "GRD_DISP_ATTR_KEY"),
                    colDs.getString(i, "GRD_DISP_ATTR_VAL"));

            // Edit type and edit attributes are applied only in editable grids and only when the
            // row names an edit type.
            if (isEdit) {
                if (!editType.equals("")) {
                    bodyCellEl.setAttribute("edittype", editType);
                    this.applyDefaultAttributeGrid(bodyCellEl, mDsGridEditType, editType);
                    applyAttribute(bodyCellEl, colDs.getString(i, "GRD_EDIT_ATTR_KEY"),
                            colDs.getString(i, "GRD_EDIT_ATTR_VAL"));
                }
            }

            bodyEl.appendChild(bodyCellEl);

            // Builds a comma-separated list of "column:word[:yes]", where the word falls back to
            // the column id; e.g. "A:A,B:W1:yes".
            if (validations.length() > 0) {
                validations.append(",");
            }

            validations.append(colId).append(":");
            if (DataSetUtility.getString(colDs, i, "WORD_ID", "").equals("")) {
                validations.append(colId);
            } else {
                validations.append(DataSetUtility.getString(colDs, i, "WORD_ID"));
            }
            if (DataSetUtility.getString(colDs, i, "R_CHK", "0").equals("1")) {
                validations.append(":yes");
            }
            colCount++;

        }

        // One validExp line is added per grid that has a visible column, keyed by the grid's
        // component id.
        if (validations.length() > 0) {
            mReqColumnStr.append("    $('").append(compId).append("').validExp = \"").append(validations.toString())
                    .append("\";\n");
        }

        if (domains.length() > 0) {
            mDomainStr.append("    $('").append(compId).append("').mItemId = \"").append(domains.toString())
                    .append("\";\n");
        }

    }

    /**
     * Sets KEY=VAL on the element for each attrDs row of this component. Rows without a key are
     * skipped, and a later row with the same key overwrites an earlier one.
     */
    private void changeAttribute(Element modifyEl, String compId, DataSet attrDs) {
        if (modifyEl == null || attrDs == null || attrDs.getRowCount() <= 0) {
            return;
        }

        for (int i = 0; i < attrDs.getRowCount(); i++) {
            if (DataSetUtility.getString(attrDs, i, "COMP_ID", "").equals(compId)) {
                if (DataSetUtility.getString(attrDs, i, "KEY", "").equals("")) {
                    continue;
                }
                modifyEl.setAttribute(DataSetUtility.getString(attrDs, i, "KEY", ""),
                        DataSetUtility.getString(attrDs, i, "VAL", ""));
            }
        }
    }

    private Element getFormElement(String stdCompId, String compId) {
        Element compEl = null;
        // STD_COMP_ID "Form" selects the form element itself, whatever compId holds.
        if (stdCompId.equals("Form")) {
            compEl = mFormEl;
        } else {
            // A path such as "Div@div_a/Static@st_b" is resolved segment by segment, each segment
            // searched under the previous match. Segments without "@", or starting with it, are
            // skipped. A segment that matches nothing leaves the component null.
            if (compId.indexOf("@") >= 0) {
                String[] compSubs = compId.split("/");

                compEl = mFormEl;
                for (int i = 0; i < compSubs.length; i++) {
                    int p = compSubs[i].indexOf("@");
                    if (p > 0 && compEl != null) {
                        compEl = getFormElementSub(compEl, compSubs[i].substring(0, p), compSubs[i].substring(p + 1));
                    }
                }
            } else {
                // A plain id picks the first descendant of the form whose tag is the standard
                // component id and whose id attribute matches; null when none does.
                NodeList nodeList = mFormEl.getElementsByTagName(stdCompId);
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element lstEl = (Element) node;
                        String id = lstEl.getAttribute("id");
                        if (id.equals(compId)) {
                            compEl = lstEl;
                            break;
                        }
                    }
                }
            }
        }
        return compEl;
    }

    /**
     * Returns the first descendant of parentEl with this tag and id, or null. Because the search
     * covers all descendants, a path segment may skip intermediate levels.
     */
    private Element getFormElementSub(Element parentEl, String compName, String idAttr) {
        NodeList nodeList = parentEl.getElementsByTagName(compName);
        Element compEl = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element lstEl = (Element) node;
                if (lstEl.getAttribute("id").equals(idAttr)) {
                    compEl = lstEl;
                    break;
                }
            }
        }
        return compEl;
    }

    /**
     * Only the first standard row for the component applies; its ATTR_KEY/ATTR_VAL are
     * pipe-separated lists paired by position.
     */
    private void applyDefaultAttribute(Element modifyEl, String stdCompId) {
        if (mDsStdItem == null || AppDataUtility.isNull(stdCompId)) {
            return;
        }

        for (int i = 0; i < mDsStdItem.getRowCount(); i++) {
            if (DataSetUtility.getString(mDsStdItem, i, "STD_COMP_ID", "").equals(stdCompId)) {
                applyAttribute(modifyEl, DataSetUtility.getString(mDsStdItem, i, "ATTR_KEY", ""),
                        DataSetUtility.getString(mDsStdItem, i, "ATTR_VAL", ""));
                break;
            }
        }
    }

    /**
     * Looks up the row whose CODE matches and applies its ATTR1 keys with ATTR2 values; null
     * datasets or empty codes change nothing.
     */
    private void applyDefaultAttributeGrid(Element modifyEl, DataSet bindDs, String bindCode) {
        if (bindDs == null || AppDataUtility.isNull(bindCode)) {
            return;
        }
        for (int i = 0; i < bindDs.getRowCount(); i++) {
            if (DataSetUtility.getString(bindDs, i, "CODE", "").equals(bindCode)) {
                applyAttribute(modifyEl, DataSetUtility.getString(bindDs, i, "ATTR1", ""),
                        DataSetUtility.getString(bindDs, i, "ATTR2", ""));
                break;
            }
        }
    }

    /**
     * Same lookup as the two-argument version, but "@" values and an empty innerdataset are
     * resolved against the given colDs row.
     */
    private void applyDefaultAttribute(Element modifyEl, String stdCompId, DataSet compDs, int row) {
        if (mDsStdItem == null || AppDataUtility.isNull(stdCompId)) {
            return;
        }

        for (int i = 0; i < mDsStdItem.getRowCount(); i++) {
            if (DataSetUtility.getString(mDsStdItem, i, "STD_COMP_ID", "").equals(stdCompId)) {
                applyAttribute(modifyEl, DataSetUtility.getString(mDsStdItem, i, "ATTR_KEY", ""),
                        DataSetUtility.getString(mDsStdItem, i, "ATTR_VAL", ""), compDs, row);
                break;
            }
        }
    }

    private void applyAttribute(Element modifyEl, String keysText, String valueText, DataSet colDs, int row) {
        if (keysText == null || keysText.equals("") || valueText == null || valueText.equals("")) {
            return;
        }

        String[] keys = keysText.split("\\|");
        String[] values = valueText.split("\\|");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals("")) {
                continue;
            }
            try {

                // An empty innerdataset value points to the code dataset named for the row; a
                // non-empty one such as "1=Yes#2=No" is built inline. In that case codecolumn and
                // datacolumn are set, the attribute is removed and a child Dataset is appended.
                if (keys[i].equals("innerdataset")) {
                    String txt = "";
                    if (values.length > i) {
                        txt = values[i];
                    }
                    if (txt == null || txt.trim().equals("")) {
                        String dsNm = getInnerDatasetName(colDs, row);
                        if (dsNm != null) {
                            modifyEl.setAttribute(keys[i], dsNm);
                        }
                    } else {
                        modifyEl.setAttribute("codecolumn", "codecolumn");
                        modifyEl.setAttribute("datacolumn", "datacolumn");
                        try {
                            modifyEl.removeAttribute("innerdataset");
                        } catch (org.w3c.dom.DOMException e) {
                            // ignored
                        }

                        Element innerEl = makeInnerdataset(values[i]);
                        if (innerEl != null) {
                            modifyEl.appendChild(innerEl);
                        }
                    }
                } else if (values.length > i) {
                    // "@OBJ_ID" copies the element's own id, and any other "@NAME" copies column
                    // NAME of the row ("" when absent). Plain values are set unchanged.
                    if (values[i].startsWith("@")) {
                        if (values[i].equals("@OBJ_ID")) {
                            modifyEl.setAttribute(keys[i], modifyEl.getAttribute("id"));
                        } else {
                            modifyEl.setAttribute(keys[i],
                                    DataSetUtility.getString(colDs, row, values[i].substring(1), ""));
                        }
                    } else {
                        modifyEl.setAttribute(keys[i], getXmlString(values[i]));
                    }
                }
            } catch (org.w3c.dom.DOMException e) {
                System.out.println("attribute exceptions:" + keys[i] + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Builds a Dataset with id "innerdataset" and two size-256 columns, codecolumn and datacolumn,
     * from "code=text" entries separated by "#".
     */
    private Element makeInnerdataset(String dataSetText) {
        Element dsEl = mXmlDoc.createElement("Dataset");
        dsEl.setAttribute("id", "innerdataset");

        Element columnInfoEl = mXmlDoc.createElement("ColumnInfo");
        Element colEl = mXmlDoc.createElement("Column");
        colEl.setAttribute("id", "codecolumn");
        colEl.setAttribute("size", "256");
        columnInfoEl.appendChild(colEl);

        colEl = mXmlDoc.createElement("Column");
        colEl.setAttribute("id", "datacolumn");
        colEl.setAttribute("size", "256");
        columnInfoEl.appendChild(colEl);

        Element rowsEl = mXmlDoc.createElement("Rows");
        dsEl.appendChild(columnInfoEl);
        dsEl.appendChild(rowsEl);

        if (dataSetText != null && !dataSetText.equals("")) {
            String[] dataValues = dataSetText.split("#");
            for (int i = 0; i < dataValues.length; i++) {
                String value = dataValues[i];
                // Empty entries are skipped, so "1=a##2=b" gives two rows.
                if (value == null || value.equals("")) {
                    continue;
                }
                Element rowEl = mXmlDoc.createElement("Row");
                Element codeEl = mXmlDoc.createElement("Col");
                Element dataEl = mXmlDoc.createElement("Col");
                codeEl.setAttribute("id", "codecolumn");
                dataEl.setAttribute("id", "datacolumn");
                String[] codeValues = value.split("=");
                // An entry that does not split into exactly two parts still adds a row, but with
                // both cells empty; "A=x=y" is one such entry.
                if (codeValues.length == 2) {
                    codeEl.setTextContent(codeValues[0]);
                    dataEl.setTextContent(getXmlString(codeValues[1]));
                }
                rowEl.appendChild(codeEl);
                rowEl.appendChild(dataEl);
                rowsEl.appendChild(rowEl);
            }
        }
        return dsEl;
    }

    /**
     * QUERY_COMP_ID takes precedence over a "COMM:" group in ATTR1; null when the row has neither,
     * in which case the caller leaves the attribute unset.
     */
    private String getInnerDatasetName(DataSet colDs, int row) {
        String queryCompId = DataSetUtility.getString(colDs, row, "QUERY_COMP_ID", "");
        if (!queryCompId.equals("")) {
            return getCodeDsName(queryCompId);
        } else {
            String refAttr1 = DataSetUtility.getString(colDs, row, "ATTR1", "");
            if (refAttr1.startsWith(COMM_CODE)) {
                String cdGrpId = refAttr1.substring(COMM_CODE.length());
                return getCodeDsName(cdGrpId);
            }
        }
        return null;
    }

    /**
     * Plain variant: each key with a value at the same index is set as given, without "@" or
     * innerdataset handling.
     */
    private void applyAttribute(Element modifyEl, String keysText, String valueText) {
        if (keysText == null || keysText.equals("") || valueText == null || valueText.equals("")) {
            return;
        }

        String[] keys = keysText.split("\\|");
        String[] values = valueText.split("\\|");
        for (int i = 0; i < keys.length; i++) {
            if (values.length <= i || keys[i].equals("")) {
                continue;
            }
            try {
                modifyEl.setAttribute(keys[i], getXmlString(values[i]));
            } catch (org.w3c.dom.DOMException e) {
                System.out.println("attribute exceptions:" + keys[i] + "\n" + e.getMessage());
            }

        }
    }

    /**
     * Adds a BindItem tying the component's value to dataSetId.columnId; it is skipped unless
     * component, dataset and column are all present.
     */
    private void makeBindCompId(String bindParentId, String compId, String dataSetId, String columnId, String stdCompId) {
        if (AppDataUtility.isNull(compId) || AppDataUtility.isNull(dataSetId) || AppDataUtility.isNull(columnId)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (AppDataUtility.isNotNull(bindParentId)) {
            // A multi-segment parent path contributes the id after "@" in each segment, so
            // "Div@div_a/Div@div_b" with "edX" gives "div_a.div_b.edX". A single-segment parent is
            // used whole, as in "div_a.edX".
            String[] compSubs = bindParentId.split("/");
            if (compSubs.length > 1) {
                for (int i = 0; i < compSubs.length; i++) {
                    int p = compSubs[i].indexOf("@");
                    if (p > 0) {
                        sb.append(compSubs[i].substring(p + 1)).append(".");
                    }
                }
            } else {
                sb.append(bindParentId).append(".");
            }
        }
        sb.append(compId);
        // Standard components whose id starts with "cp_" bind through ".ed_code" appended to the
        // component path.
        if (stdCompId != null && stdCompId.startsWith("cp_")) {
            sb.append(".ed_code");
        }
        Element bindEl = mXmlDoc.createElement("BindItem");
        bindEl.setAttribute("id", "item_" + compId);
        bindEl.setAttribute("compid", sb.toString());
        bindEl.setAttribute("propid", "value");
        bindEl.setAttribute("datasetid", dataSetId);
        bindEl.setAttribute("columnid", columnId);
        mBindEl.appendChild(bindEl);

    }

    private String getXmlString(String text) {
        // Spaces are stored as they are; the serializer writes the escapes the XML needs.
        return text;
    }

    /**
     * Coordinates read from "absolute left top right bottom"; width and height are derived, e.g.
     * "absolute 20 30 120 50" gives width 100 and height 20.
     */
    class Position {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int width = 0;
        int height = 0;

        Position() {
        }

        Position(String positionX) {

            if (positionX == null || positionX.equals("")) {
                return;
            }
            // Anything other than exactly five whitespace-separated tokens leaves every field 0;
            // the first token is not checked, and a non-numeric number token throws
            // NumberFormatException.
            String[] subData = positionX.split("\\s+");
            if (subData.length != 5) {
                return;
            }
            left = Integer.parseInt(subData[1]);
            top = Integer.parseInt(subData[2]);
            right = Integer.parseInt(subData[3]);
            bottom = Integer.parseInt(subData[4]);
            width = right - left;
            height = bottom - top;
        }
    }

    class Position2 extends Position {
        // position2 values are not parsed; all fields stay 0
        Position2(String positionXml) {
            super();
        }
    }

    /**
     * Layout settings for one makeComp area. Both branches of makeComp overwrite every field
     * except compMinWidth, so only that default (120) is used in practice.
     */
    class CompInfo {
        int leftMargin = 20;
        int staticHeight = 20;
        int compHeight = 20;
        int middleMargin = 45;
        int topMargin = 10;
        String className = "sta_WFSA_label";
        int staticMinWidth = 100;
        int compMinWidth = 120;
        String bkClassName = "";
        int top = 0;
    }
}
