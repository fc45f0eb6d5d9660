/*
 * Reads the first sheet of an xls stream through the jxl library into a jagged string array,
 * closing the workbook and the stream before it returns.
 */
package com.garrivex.util;

import java.io.IOException;
import java.io.InputStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 读取 xls 表格
 */
public class ExcelOperate {

	/**
	 * The first sheet's cells as text, one array per row, leaving out the first ignoreRows rows.
	 * A file that is not an xls workbook throws IOException.
	 */
	public static String[][] getData(InputStream in, int ignoreRows) throws IOException {
		Workbook workbook;
		try {
			workbook = Workbook.getWorkbook(in);
		} catch (BiffException e) {
			throw new IOException(e);
		}
		Sheet sheet = workbook.getSheet(0);
		// Clamping at 0 makes an ignoreRows past the end return an empty array; with 10 rows and
		// ignoreRows 2, sheet rows 2 to 9 land at indexes 0 to 7.
		int rows = Math.max(sheet.getRows() - ignoreRows, 0);
		String[][] result = new String[rows][];
		for (int i = 0; i < rows; i++) {
			Cell[] cells = sheet.getRow(i + ignoreRows);
			result[i] = new String[cells.length];
			for (int j = 0; j < cells.length; j++) {
				result[i][j] = cells[j].getContents();
			}
		}
		workbook.close();
		in.close();
		return result;
	}
}
