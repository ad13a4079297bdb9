// Stand-in for the spreadsheet library's workbook, over Apache POI HSSF (.xls): what the document generator calls.
package com.smartxls;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

public class WorkBook {
	/** The insertRange mode that inserts whole rows. */
	private static final short SHIFT_ROWS = 3;

	private HSSFWorkbook mBook;
	/** Index of the sheet that setText and insertRange act on. */
	private int mSheet = 0;
	/** Styles cloned into this workbook, per source workbook and source style index. */
	private final Map<HSSFWorkbook, Map<Short, HSSFCellStyle>> mClonedStyles = new IdentityHashMap<>();

	/** An empty workbook with one sheet. */
	public WorkBook() {
		mBook = new HSSFWorkbook();
		mBook.createSheet("Sheet1");
	}

	/** Replaces this workbook with the .xls file at path. */
	public void read(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			mBook = new HSSFWorkbook(in);
		}
		mSheet = 0;
		mClonedStyles.clear();
	}

	/** Adds empty sheets at the end, or removes the last ones, until there are count sheets. */
	public void setNumSheets(int count) {
		if (count < 1) {
			throw new IllegalArgumentException("A workbook needs at least one sheet: " + count);
		}
		while (mBook.getNumberOfSheets() > count) {
			mBook.removeSheetAt(mBook.getNumberOfSheets() - 1);
		}
		for (int n = mBook.getNumberOfSheets() + 1; mBook.getNumberOfSheets() < count; n++) {
			if (mBook.getSheet("Sheet" + n) == null) {
				mBook.createSheet("Sheet" + n);
			}
		}
		if (mSheet >= count) {
			mSheet = 0;
		}
	}

	/** Replaces sheet dstSheet with a copy of src's sheet srcSheet: cells, values, styles, widths, heights, merges. */
	public void CopySheetFromBook(WorkBook src, int srcSheet, int dstSheet) {
		HSSFSheet from = src.mBook.getSheetAt(srcSheet);
		HSSFSheet to = mBook.getSheetAt(dstSheet);
		for (int i = to.getNumMergedRegions() - 1; i >= 0; i--) {
			to.removeMergedRegion(i);
		}
		List<Row> old = new ArrayList<>();
		to.forEach(old::add);
		for (Row row : old) {
			to.removeRow(row);
		}
		to.setDefaultColumnWidth(from.getDefaultColumnWidth());
		to.setDefaultRowHeight(from.getDefaultRowHeight());
		to.setDisplayGridlines(from.isDisplayGridlines());
		int columns = 0;
		for (Row fromRow : from) {
			HSSFRow toRow = to.createRow(fromRow.getRowNum());
			toRow.setHeight(fromRow.getHeight());
			if (fromRow.isFormatted()) {
				toRow.setRowStyle(style(src.mBook, (HSSFCellStyle) fromRow.getRowStyle()));
			}
			for (Cell cell : fromRow) {
				HSSFCell toCell = toRow.createCell(cell.getColumnIndex());
				copyCell(cell, toCell);
				toCell.setCellStyle(style(src.mBook, (HSSFCellStyle) cell.getCellStyle()));
			}
			columns = Math.max(columns, fromRow.getLastCellNum());
		}
		for (CellRangeAddress region : from.getMergedRegions()) {
			to.addMergedRegionUnsafe(region.copy());
			columns = Math.max(columns, region.getLastColumn() + 1);
		}
		for (int c = 0; c < columns; c++) {
			to.setColumnWidth(c, from.getColumnWidth(c));
			to.setColumnHidden(c, from.isColumnHidden(c));
		}
	}

	/** Renames a sheet; POI's IllegalArgumentException for an invalid or duplicate name reaches the caller. */
	public void setSheetName(int index, String name) {
		mBook.setSheetName(index, name);
	}

	/** Selects the sheet that setText and insertRange act on. */
	public void setSheet(int index) {
		mBook.getSheetAt(index);
		mSheet = index;
	}

	/** Puts text into a cell of the current sheet, keeping the cell's style; null blanks the cell. */
	public void setText(int row, int col, String text) {
		HSSFSheet sheet = mBook.getSheetAt(mSheet);
		HSSFRow r = sheet.getRow(row);
		if (r == null) {
			r = sheet.createRow(row);
		}
		HSSFCell c = r.getCell(col);
		if (c == null) {
			c = r.createCell(col);
		}
		c.setCellValue(text);
	}

	/**
	 * Inserts rows r1..r2 of the current sheet (how = 3, the only mode): rows from r1 move down by r2-r1+1.
	 * The new rows take the height, the styles (columns c1..c2) and the one-row merges of the row above r1.
	 */
	public void insertRange(int r1, int c1, int r2, int c2, short how) {
		if (how != SHIFT_ROWS) {
			throw new IllegalArgumentException("Only row insertion (3) is supported: " + how);
		}
		int count = r2 - r1 + 1;
		if (count <= 0) {
			return;
		}
		HSSFSheet sheet = mBook.getSheetAt(mSheet);
		if (sheet.getLastRowNum() >= r1) {
			sheet.shiftRows(r1, sheet.getLastRowNum(), count, true, false);
		}
		HSSFRow above = r1 > 0 ? sheet.getRow(r1 - 1) : null;
		if (above == null) {
			return;
		}
		List<CellRangeAddress> merges = new ArrayList<>();
		for (CellRangeAddress region : sheet.getMergedRegions()) {
			if (region.getFirstRow() == r1 - 1 && region.getLastRow() == r1 - 1
					&& region.getFirstColumn() >= c1 && region.getLastColumn() <= c2) {
				merges.add(region);
			}
		}
		for (int row = r1; row <= r2; row++) {
			HSSFRow r = sheet.createRow(row);
			r.setHeight(above.getHeight());
			for (int col = c1; col <= c2; col++) {
				HSSFCell cell = above.getCell(col);
				if (cell != null) {
					r.createCell(col).setCellStyle(cell.getCellStyle());
				}
			}
			for (CellRangeAddress region : merges) {
				sheet.addMergedRegionUnsafe(new CellRangeAddress(row, row, region.getFirstColumn(), region.getLastColumn()));
			}
		}
	}

	/** Writes the workbook to out and leaves out open (the caller writes further zip entries). */
	public void write(OutputStream out) throws IOException {
		mBook.write(out);
	}

	/** Writes the workbook to the file at path. */
	public void write(String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			write(out);
		}
	}

	private static void copyCell(Cell from, HSSFCell to) {
		switch (from.getCellType()) {
		case STRING:
			to.setCellValue(from.getStringCellValue());
			break;
		case NUMERIC:
			to.setCellValue(from.getNumericCellValue());
			break;
		case BOOLEAN:
			to.setCellValue(from.getBooleanCellValue());
			break;
		case FORMULA:
			to.setCellFormula(from.getCellFormula());
			break;
		case ERROR:
			to.setCellErrorValue(FormulaError.forInt(from.getErrorCellValue()));
			break;
		default:
			to.setBlank();
		}
	}

	/** The style to use here for a style of workbook from: itself when from is this workbook, else a cached clone. */
	private HSSFCellStyle style(HSSFWorkbook from, HSSFCellStyle style) {
		if (from == mBook) {
			return style;
		}
		return mClonedStyles.computeIfAbsent(from, k -> new HashMap<>()).computeIfAbsent(style.getIndex(), k -> {
			HSSFCellStyle clone = mBook.createCellStyle();
			clone.cloneStyleFrom(style);
			return clone;
		});
	}
}
