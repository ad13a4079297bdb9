/*
 * Builds Excel documentation for SQL map definitions and packs it into a zip file, one workbook
 * per group. startService must run first: it resolves the SqlMapFactory, reads the template
 * workbook, parses the static "row,col" texts and sets up the cell layout. generator then walks
 * the chosen groups and hands each non-empty one to writeFile, which copies the template's first
 * sheet once per SQL map and calls writeRecord to fill it. getSql reads each statement back from
 * the map's XML file. stopService drops the factory, the template and the static list, after which
 * generator throws until the service is started again.
 */
package com.sz.console.service.pdm;

import com.smartxls.WorkBook;
import com.sz.core.ServiceBase;
import com.sz.core.ServiceManagerFactory;
import com.sz.core.ServiceName;
import com.sz.core.ServiceUtility;
import com.sz.io.zip.ZipEntry;
import com.sz.io.zip.ZipOutputStream;
import com.sz.service.sqlmap.SqlMapFactory;
import com.sz.service.sqlmap.SqlMapGroup;
import com.sz.service.sqlmap.SqlMapInOutParam;
import com.sz.service.sqlmap.SqlMapRecord;
import com.sz.service.sqlmap.SqlMapRecordNotFoundException;
import com.sz.service.sqlmap.SqlUtility;
import com.sz.service.sqlmap.XMLFileSqlMapFactoryService;
import com.sz.util.AppDataUtility;
import com.sz.util.StringOperator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *   用SqlMap描述文件生成excel说明文档
 */
public class DefaultSqlMapDocGeneratorService extends ServiceBase
implements DefaultSqlMapDocGeneratorServiceMBean,SqlMapDocGenerator{
	/**
	 * SqlMapFactory服务
	 */
	private ServiceName mSqlMapFactoryServiceName=null;
	/**
	 * SqlMapFactory对象
	 */
	private SqlMapFactory mSqlMapFactory=null;	
	/**
	 * Excel模板文件
	 */
	private WorkBook mTemplateExcel=null;
	/**
	 * Excel模板文件路径名
	 */
	private String mTemplateExcelFileName=null;
	/**
	 * 静态参数
	 */
	private Properties mStaticProperties=null;
	/**
	 * 静态参数列表
	 */
	private List mStaticPropertiesList=null;
	
	/**
	 * SqlMap坐标位置对应表
	 */
	private SqlMapCell mSqlMapCell=null;
	/**
	 * SqlMap坐标位置属性文件内容
	 */
	private Properties mSqlMapCellProperties=null;
	
	
	/**
	 * 构建DefaultSqlMapDocGeneratorService实例
	 */
	public DefaultSqlMapDocGeneratorService(){
		
	}	
	
	/**
	 * 设置SqlMapFactory服务名
	 */
	public void setSqlMapFactoryServiceName(ServiceName sqlMapFactoryServiceName){
		mSqlMapFactoryServiceName=sqlMapFactoryServiceName;
	}
	/**
	 * 获得SqlMapFactory服务名
	 * @return ServiceName
	 */
	public ServiceName getSqlMapFactoryServiceName(){
		return mSqlMapFactoryServiceName;
	}
	/**
	 * 设置静态参数
	 * @param props
	 */
	public void setStaticProperties(Properties props){
		mStaticProperties=props;
	}
	/**
	 * 获得静态参数
	 * @return Properties
	 */
	public Properties getStaticProperties(){
		return mStaticProperties;
	}
	/**
	 * 设置Excel模板文件名
	 * @param fileName
	 */
	public void setTemplateExcelFileName(String fileName){
		// The path is resolved through ServiceUtility.getSystemPath when it is set, so the getter
		// returns the resolved path rather than the name that was passed in.
		mTemplateExcelFileName=ServiceUtility.getSystemPath(fileName);
	}
	/**
	 * 获得Excel模板文件名
	 * @return String
	 */
	public String getTemplateExcelFileName(){
		return mTemplateExcelFileName;
	}	

	/**
	 * 启动服务
	 */
	public void startService() throws Exception{
		if(mSqlMapFactoryServiceName==null)throw new IllegalArgumentException("SqlMapFactory Service is null.");
		
		//获得SqlMapFactory对象
		mSqlMapFactory=(SqlMapFactory)ServiceManagerFactory.getServiceObject(mSqlMapFactoryServiceName);
		//建立静态参数列表
		mStaticPropertiesList=new ArrayList();
		// Each key is a "row,col" position and each value is the text written there; Properties
		// gives no fixed key order, so when two keys name the same cell, which one ends up there
		// is not defined.
		if(mStaticProperties!=null){
			Enumeration enums=mStaticProperties.keys();
			String key=null;
			while(enums.hasMoreElements()){
				key=(String)enums.nextElement();
				mStaticPropertiesList.add(new StaticCell(key,mStaticProperties.getProperty(key)));
			}
		}
		if(mTemplateExcelFileName==null||mTemplateExcelFileName.equals("")){
			throw new IllegalArgumentException("Template Excel file name is null.");
		}
		//打开Excel模板文件
		try{
			// The template is read once here and shared by every later generator call; writeFile
			// only copies its first sheet.
			mTemplateExcel=new WorkBook();
			mTemplateExcel.read(mTemplateExcelFileName);
		}catch(Exception e){
			throw e;
		}
		//设置SqlMap坐标对照表
		mSqlMapCell=new SqlMapCell();
		// An absent or empty layout falls back to the built-in defaults; otherwise every entry is
		// registered as its own tag.
		if(mSqlMapCellProperties==null||mSqlMapCellProperties.size()==0){
			createDefaultSqlMapCell();
		}else{
			Enumeration enums=mSqlMapCellProperties.keys();
			String key=null;
			while(enums.hasMoreElements()){
				key=(String)enums.nextElement();
				mSqlMapCell.add(key,mSqlMapCellProperties.getProperty(key));
			}
		}	
	}
	/**
	 * 创建默认SqlMap
	 */
	protected void createDefaultSqlMapCell(){
		// Each value is "row,col", split at the comma by SqlMapCell.add. For the two insert tags,
		// writeRecord passes the row half as the first column and the column half as the last
		// column of the inserted range, so "0,7" spans columns 0 to 7. The value "1,1" for
		// output_append is the exact value writeRecord checks before it shifts the output block.
		mSqlMapCell.add(SqlMapCell.TAG_GROUP_NAME, "3,2");
		mSqlMapCell.add(SqlMapCell.TAG_SQL_NAME, "4,2");
		mSqlMapCell.add(SqlMapCell.TAG_TYPE, "5,2");
		mSqlMapCell.add(SqlMapCell.TAG_DYNAMIC, "6,2");
		mSqlMapCell.add(SqlMapCell.TAG_RESULT_COUNT, "6,5");
		mSqlMapCell.add(SqlMapCell.TAG_DESCRIPTION, "7,2");
		mSqlMapCell.add(SqlMapCell.TAG_STATEMENT, "9,1");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_NAME, "11,2");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_COL_NO, "13,1");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_COL_NAME, "13,2");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_COL_DESCRIPTION, "13,4");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_COL_TYPE, "13,6");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_COL_SIZE, "13,7");
		mSqlMapCell.add(SqlMapCell.TAG_INPUT_INSERT, "0,7");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_NAME, "15,2");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_COL_NO, "17,1");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_COL_NAME, "17,2");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_COL_DESCRIPTION, "17,4");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_COL_TYPE, "17,6");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_COL_SIZE, "17,7");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_INSERT, "0,7");
		mSqlMapCell.add(SqlMapCell.TAG_OUTPUT_APPEND,"1,1");
	}
	
	
	/**
	 * 停止服务
	 */
	@Override
	public void stopService() throws Exception{
		// Once mTemplateExcel is null, generator throws IllegalStateException until startService
		// runs again.
		mStaticPropertiesList=null;
		mSqlMapFactory=null;
		mTemplateExcel=null;
	}
	/**
	 * 生成SqlMap文档
	 */
	@Override
	public String generator(String[] groupNames) throws Exception{
		if(mTemplateExcel==null)throw new IllegalStateException("Excel Template File is null.");
		//生成临时目录
		String tempPath=ServiceUtility.getSystemPath("temp/T_"+AppDataUtility.getDateTimeString("yyyyMMddHHmmssSSS"));
		File tempFile=new File(tempPath);
		tempFile.mkdirs();
		//生成zip名
		String zipFileName="sqlmap_"+AppDataUtility.getDateTimeString("yyyy-MM-dd")+".zip";
		File zipFile=new File(tempFile,zipFileName);
		String filePath=tempFile.getAbsolutePath();
		//定义变量
		FileOutputStream zipFileOut=null;
		ZipOutputStream zout=null;
		Iterator it=null;
		SqlMapGroup sqlMapGroup = null;
		try{
			//初始化参数组名数组
			if(groupNames==null||groupNames.length==0){
				it=mSqlMapFactory.groupNameSet().iterator();
				groupNames=new String[mSqlMapFactory.groupNameSet().size()];
				int p=0;
				while(it.hasNext()){
					groupNames[p++]=(String)it.next();
				}
			}
			//建立zip流
			zipFileOut=new FileOutputStream(zipFile);//zip文件输出流
			zout=new ZipOutputStream(zipFileOut);//压缩输出流
			for(int i=0;i<groupNames.length;i++){
				sqlMapGroup = mSqlMapFactory.getSqlMapGroup(groupNames[i]);
				// Groups that are missing or have no maps get no zip entry.
				if(sqlMapGroup != null&&sqlMapGroup.size()>0){
					// Slashes in a group name become underscores, so "a/b" becomes the flat entry
					// "a_b.xls".
					zout.putNextEntry(new ZipEntry(StringOperator.replaceString(groupNames[i], "/","_")+".xls"));
					try{
						writeFile(groupNames[i],filePath,zout);	
					} catch (Exception e) {
						// A failing group prints its name and fails the whole generation.
						System.out.println(groupNames[i]);
						throw e;
					}
					zout.closeEntry();
				}
			}
		}catch(Exception e){
			throw e;
		}finally{
			// The zip stream is closed before the file stream it wraps, on success and on failure.
			if(zout!=null)zout.close();
			if(zipFileOut!=null)zipFileOut.close();
		}
		// The returned path points inside the temporary directory created above.
		return zipFile.getAbsolutePath();
	}
	
	/**
	 * Writes one group's workbook to zout when one is given, and otherwise to
	 * filePath/groupName.xls; generator always passes a stream.
	 */
	protected void writeFile(String groupName,String filePath,ZipOutputStream zout)throws Exception{
		WorkBook book=new WorkBook();
		String[] sqlMapNames=mSqlMapFactory.getSqlMapGroup(groupName).getSqlMapNameList();
		int size=sqlMapNames.length;
		if(size<=0){
			return;
		}
		
		// One sheet per SQL map; sheet index i matches position i in the name list.
		book.setNumSheets(size);
		SqlMapRecord sqlMapRecord=null;
		for(int i=0;i<size;i++){
			// The template sheet is copied before the record lookup, so even a skipped map keeps
			// the template layout at its index.
			book.CopySheetFromBook(mTemplateExcel,0,i);
			try{
				sqlMapRecord=mSqlMapFactory.getSqlMapRecord(groupName,sqlMapNames[i]);
			}catch(SqlMapRecordNotFoundException e){
				// A name with no record leaves its copied sheet unfilled, and the loop moves on.
				continue;
			}
			if(sqlMapRecord==null){
				// A null record ends the method at once, so nothing for this group is written to
				// the stream.
				return;
			}
			try{
				// If the workbook rejects the record name as a sheet name, the sheet is named
				// "sqlmap_" plus its index, for example sqlmap_2.
				book.setSheetName(i,sqlMapRecord.getName());
			}catch(Exception e){
				book.setSheetName(i,"sqlmap_"+i);
			}
			// writeRecord writes into the selected sheet, so the sheet must be selected first.
			book.setSheet(i);
			
			writeRecord(book,sqlMapRecord,groupName);			
		}
		if(zout!=null){
			book.write(zout);
		}else{
			book.write(filePath+"/"+groupName+".xls");
		}		
	}
	/**
	 * 将一条SqlMap记录写入当前工作表
	 */
	private void writeRecord(WorkBook book,SqlMapRecord sqlMapRecord,String groupName)throws Exception{
		// Each field is looked up by tag and skipped when its row or column is -1. The fixed
		// fields come first, then the input column block, then the output block, which is pushed
		// down by the rows inserted for the inputs.
		int row=-1;
		int col=-1;
		SqlMapInOutParam[] inOutParams=null;
		// Static text is written first, so record fields overwrite any static cell that shares
		// their position.
		setStaticText(book);
		row=mSqlMapCell.getRow(SqlMapCell.TAG_GROUP_NAME);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_GROUP_NAME);
		if(row!=-1&&col!=-1){
			book.setText(row, col, groupName);
		}
		row=mSqlMapCell.getRow(SqlMapCell.TAG_SQL_NAME);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_SQL_NAME);
		if(row!=-1&&col!=-1){
			book.setText(row, col, sqlMapRecord.getName());
		}
		row=mSqlMapCell.getRow(SqlMapCell.TAG_TYPE);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_TYPE);
		if(row!=-1&&col!=-1){
			book.setText(row, col, sqlMapRecord.getTypeStr());
		}	
		row=mSqlMapCell.getRow(SqlMapCell.TAG_DYNAMIC);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_DYNAMIC);
		if(row!=-1&&col!=-1){
			book.setText(row, col, sqlMapRecord.isDynamic()?"Y":"N");
		}	
		row=mSqlMapCell.getRow(SqlMapCell.TAG_RESULT_COUNT);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_RESULT_COUNT);
		if(row!=-1&&col!=-1){
			book.setText(row, col, sqlMapRecord.getResultCount()+"");
		}	
		row=mSqlMapCell.getRow(SqlMapCell.TAG_DESCRIPTION);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_DESCRIPTION);
		if(row!=-1&&col!=-1){
			book.setText(row, col, sqlMapRecord.getDescription());
		}	
		row=mSqlMapCell.getRow(SqlMapCell.TAG_STATEMENT);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_STATEMENT);
		if(row!=-1&&col!=-1){
			// Any failure while reading the statement leaves the cell as it was in the template.
			try {
				book.setText(row, col, getSql(sqlMapRecord));
			} catch (Exception e) {}
		}
		
		row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_NAME);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_NAME);
		if(row!=-1&&col!=-1){
			book.setText(row,col,sqlMapRecord.getDefaultInputName());
		}
		
		//设置输入参数
		inOutParams=sqlMapRecord.getInputColumns();
		if(inOutParams!=null&&inOutParams.length>0){
			
			int cellInputName=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_NAME);
			int cellInputInsert=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_INSERT);
			int colInputInsert=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_INSERT);
			// The first input uses the template row itself, so only n-1 rows are inserted. With
			// the defaults and 3 inputs, name row 13 gives inserted rows 14 to 15 across columns 0
			// to 7, and the inputs fill rows 13, 14 and 15.
			if(cellInputName!=-1&&cellInputInsert!=-1&&colInputInsert!=-1){
				if(inOutParams.length>1){
					book.insertRange(cellInputName+1,cellInputInsert, cellInputName+inOutParams.length-1,colInputInsert,(short)3);
				}
			}
			
			row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_NO);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_COL_NO);
			if(row!=-1&&col!=-1){
				// Every input column starts at its own tag row and takes one row per parameter;
				// numbering is 1-based.
				for(int i=0;i<inOutParams.length;i++){
					book.setText(row+i, col, (i+1)+"");
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_NAME);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_COL_NAME);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(row+i, col, inOutParams[i].getName());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_DESCRIPTION);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_COL_DESCRIPTION);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(row+i, col, inOutParams[i].getDescription());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_TYPE);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_COL_TYPE);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(row+i, col, inOutParams[i].getSqlTypeStr());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_INPUT_COL_SIZE);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_INPUT_COL_SIZE);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(row+i, col, inOutParams[i].getSize()+"");
				}
			}
		}
		// Output tags refer to template rows, so the rows inserted for the inputs are added to
		// them, but only when output_append is exactly "1,1". inOutParams still holds the inputs
		// here. With 3 inputs the offset is 2, so the default output name row 15 is written at 17
		// and the output rows start at 19.
		int outAppendTag=0;
		int outAppendCell=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_APPEND);
		int outAppendCol=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_APPEND);
		if(outAppendCell==1&&outAppendCol==1&&inOutParams!=null){
			outAppendTag=inOutParams.length-1;
			if(inOutParams.length<=1)outAppendTag=0;
		}
		
		row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_NAME);
		col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_NAME);
		if(row!=-1&&col!=-1){
			book.setText(row+outAppendTag, col,sqlMapRecord.getDefaultOutputName());			
		}		
		
		// The same variable now holds the output columns, and the same insert-then-fill steps are
		// repeated with the offset added.
		inOutParams=sqlMapRecord.getOutputColumns();
		if(inOutParams!=null&&inOutParams.length>0){
			int cellOutputName=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_NAME);
			int cellOutputInsert=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_INSERT);
			int colOutputInsert=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_INSERT);
			if(cellOutputName!=-1&&cellOutputInsert!=-1&&colOutputInsert!=-1){
				if(inOutParams.length>1){
					// For example, with an offset of 2 and 2 outputs at default row 17, only row
					// 20 is inserted.
					book.insertRange(outAppendTag+cellOutputName+1,cellOutputInsert, outAppendTag+cellOutputName+inOutParams.length-1,colOutputInsert,(short)3);
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_NO);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_COL_NO);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(outAppendTag+row+i, col, (i+1)+"");
				}
			}
			
			row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_NAME);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_COL_NAME);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(outAppendTag+row+i, col, inOutParams[i].getName());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_DESCRIPTION);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_COL_DESCRIPTION);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(outAppendTag+row+i, col, inOutParams[i].getDescription());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_TYPE);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_COL_TYPE);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(outAppendTag+row+i, col, inOutParams[i].getSqlTypeStr());
				}
			}
			row=mSqlMapCell.getRow(SqlMapCell.TAG_OUTPUT_COL_SIZE);
			col=mSqlMapCell.getColumn(SqlMapCell.TAG_OUTPUT_COL_SIZE);
			if(row!=-1&&col!=-1){
				for(int i=0;i<inOutParams.length;i++){
					book.setText(outAppendTag+row+i, col, inOutParams[i].getSize()+"");
				}
			}
		}
		
	}
	
	/**
	 * 设置静态文本到指定的栏位
	 */
	private void setStaticText(WorkBook book)throws Exception{
		// Without static entries, nothing is written.
		if(mStaticPropertiesList==null||mStaticPropertiesList.size()==0){
			return;
		}
		StaticCell staticCell=null;
		for(int i=0;i<mStaticPropertiesList.size();i++){
			staticCell=(StaticCell)mStaticPropertiesList.get(i);
			// Entries with a negative row or column are skipped.
			if(staticCell.mRow>=0&&staticCell.mColumn>=0){
				book.setText(staticCell.mRow, staticCell.mColumn, staticCell.getValue());
			}
		}		
	}
	
	
	/**
	 * 生成SqlMap文档
	 * return String 生成后的文件路径名
	 */
	@Override
	public String generator() throws Exception {
		// null selects every group, as generator(String[]) treats null and empty alike.
		return generator(null);
	}
	
	/**
	 * Takes the text between <statement> and </statement> in the map's XML file. A CDATA body is
	 * preferred; otherwise the escaped comparison operators are turned back into plain characters.
	 */
	private static String getSql(SqlMapRecord record) {
		String xmlContext = getSqlMapFileContents(record);
		// Offset 11 passes the 11-character opening tag, and the line break after it is skipped. A
		// missing tag or empty contents makes substring throw, and writeRecord then leaves the
		// statement cell blank.
		int begin = xmlContext.indexOf("<statement>")+11;
		xmlContext = xmlContext.substring(xmlContext.startsWith("\n",begin)?begin+1:begin,xmlContext.indexOf("</statement>"));
		// Only the first CDATA section is used, and text outside it inside the statement is
		// dropped; the offset 9 passes the 9-character "<![CDATA[" marker.
		int beginIndex = xmlContext.indexOf("<![CDATA[");
		int endIndex = xmlContext.indexOf("]]>");
		String sql = null;
		if (beginIndex != -1) {
			sql = xmlContext.substring(beginIndex + 9, endIndex);
		} else {
			// The combined forms are replaced before a bare "&lt;". Otherwise "&lt;&gt;" would
			// become "<&gt;" and no longer match.
			sql = StringOperator.replaceString(xmlContext, "&lt;&gt;", "<>");
			sql = StringOperator.replaceString(sql, "&lt;=", "<=");
			sql = StringOperator.replaceString(sql, "&gt;=", ">=");
			sql = StringOperator.replaceString(sql, "&lt;", "<");
			sql = StringOperator.replaceString(sql, "&gt;", ">");
		}
		return sql;
	}
	
	/**
	 * Read SqlMapFile Contents
	 * 
	 * @param pSqlMapRecord
	 * @return
	 */
	private static String getSqlMapFileContents(SqlMapRecord pSqlMapRecord) {
		// Returns the whole file with "\n" after every line, or "" when neither suffix exists. A
		// failure returns lineStr, which is "" unless a line had already been read.
		String lineStr = "";
		FileReader fr = null;
		BufferedReader br = null;
		StringBuffer xmlContext = null;
		try {
			// Needs the factory to be an XMLFileSqlMapFactoryService; any other kind ends in the
			// catch branch. The file is <dir>/<group>/<name> (<dir>/<name> for group default) with a .xml or .XML suffix.
			String filePathName = getFilePathName(((XMLFileSqlMapFactoryService)pSqlMapRecord.getSqlMapGroup().getSqlMapFactory()).getSqlMapDirPath(), 
					(pSqlMapRecord.getSqlMapGroup().getName().equals("default") ? "" : pSqlMapRecord.getSqlMapGroup().getName()+"/")+pSqlMapRecord.getName());
			// The lower-case suffix is tried first.
			File file = new File(filePathName + ".xml");
			if (!file.exists()) {
				file = new File(filePathName + ".XML");
			}
			if (!file.exists()) {
				return "";
			}
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			xmlContext = new StringBuffer();
			while ((lineStr = br.readLine()) != null) {
				xmlContext.append(lineStr);
				xmlContext.append("\n");
			}
			br.close();
			fr.close();
			return xmlContext.toString();
		} catch (Exception e) {
			return lineStr;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if(fr != null){
					fr.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends the platform separator if it is missing, swaps "/" for that separator on platforms
	 * where it differs, and resolves the result through getSystemPath. For example, on a backslash
	 * platform, "maps" and "g1/q1" give "maps\g1\q1".
	 */
	private static String getFilePathName(String pathName, String fileName) {
		String fileSep = System.getProperty("file.separator");
		if (!pathName.endsWith(fileSep)) {
			pathName = pathName + fileSep;
		}
		fileName = pathName + fileName;
		if (!fileSep.equals("/")) {
			fileName = SqlUtility.replaceSubStringAll(fileName, "/", fileSep);
		}
		return ServiceUtility.getSystemPath(fileName);
	}
	
	/**
	 * 静态单元格
	 */
	private class StaticCell{
		
		/**
		 * mRow and mColumn keep -1 unless the key is parsed, and setStaticText skips a cell whose
		 * row or column is negative.
		 */
		private String mCellInfo=null;//静态参数位置
		private int mRow=-1;
		private int mColumn=-1;
		
		private String value=null;//静态参数值
		private boolean isDate=false;//静态参数值是否是日期
		
		StaticCell(String cellInfo,String value){
			mCellInfo=cellInfo;
			
			this.value=value;
			
			// The key is split at its first comma, so "2,5" gives row 2 and column 5.
			int i=mCellInfo.indexOf(",");
			if(i!=0){
				mRow=Integer.parseInt(mCellInfo.substring(0,i));
				mColumn=Integer.parseInt(mCellInfo.substring(i+1));
			}
			// A value wrapped in percent signs, such as "%yyyy/MM/dd%", is stored without them and
			// marked as a date pattern.
			if(this.value!=null
			 &&(this.value.charAt(0)=='%'
			&&this.value.charAt(this.value.length()-1)=='%')){
				this.value=this.value.substring(1, this.value.length()-1);
				isDate=true;
			}
		}
		
		/**
		 * A date pattern is passed to AppDataUtility.getDateTimeString each time the value is
		 * read, the same call generator uses for its timestamps; if that call throws, the pattern
		 * text itself is returned.
		 */
		public String getValue(){
			String v=value;
			if(isDate){
				try{
					v=AppDataUtility.getDateTimeString(value);
				}catch(Exception e){}
			}
			return v;
		}
	}
	
	/**
	 * SqlMap Excel cell
	 */
	private class SqlMapCell{
		/**
		 * Both maps hold the two halves as strings keyed by tag, and they are parsed to int on
		 * every lookup.
		 */
		Map rowMap=new HashMap();
		Map colMap=new HashMap();
		static final String TAG_GROUP_NAME="groupName";
		static final String TAG_SQL_NAME="sqlName";
		static final String TAG_DESCRIPTION="description";
		static final String TAG_TYPE="type";
		static final String TAG_DYNAMIC="dynamic";
		static final String TAG_RESULT_COUNT="result-count";
		static final String TAG_STATEMENT="statement";
		static final String TAG_INPUT_NAME="input_name";
		static final String TAG_OUTPUT_NAME="output_name";
		static final String TAG_INPUT_COL_NO="input_col_no";
		static final String TAG_INPUT_COL_NAME="input_col_name";
		static final String TAG_INPUT_COL_SIZE="input_col_size";
		static final String TAG_INPUT_COL_TYPE="input_col_type";
		static final String TAG_INPUT_COL_DESCRIPTION="input_col_description";
		static final String TAG_OUTPUT_COL_NO="output_col_no";
		static final String TAG_OUTPUT_COL_NAME="output_col_name";
		static final String TAG_OUTPUT_COL_SIZE="output_col_size";
		static final String TAG_OUTPUT_COL_TYPE="output_col_type";
		static final String TAG_OUTPUT_COL_DESCRIPTION="output_col_description";
		static final String TAG_INPUT_INSERT="input_insert";
		static final String TAG_OUTPUT_INSERT="output_insert";
		static final String TAG_OUTPUT_APPEND="output_append";
		/**
		 * 登记标签对应的"行,列"坐标
		 */
		void add(String key,String cellInfo){
			// The split is at the first comma; a value starting with a comma is ignored, and
			// adding a key again replaces its earlier position.
			int i=cellInfo.indexOf(",");
			if(i==0)return;
			rowMap.put(key, cellInfo.substring(0,i));
			colMap.put(key, cellInfo.substring(i+1));
		}
		
		
		int getColumn(String key){
			// -1 marks an unknown tag, which writeRecord treats as "do not write".
			return colMap.get(key)==null?-1:Integer.parseInt(colMap.get(key).toString());
		}
		
		int getRow(String key){
			return rowMap.get(key)==null?-1:Integer.parseInt(rowMap.get(key).toString());
		}
		
	}
	
}
