package com.obbebex.ite.common.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds a text table with columns padded to equal width.
 */
public class TableHelper {

	/**
	 * Table lines.
	 */
	private List<String[]> lines;

	/**
	 * Maximum number of columns in a line.
	 */
	private int maxColumn;

	/**
	 * Map with column index and their sizes.
	 */
	private Map<Integer, Integer> columnSizes;

	/**
	 * Constructor.
	 */
	public TableHelper() {
		lines = new LinkedList<>();
		maxColumn = 0;
		columnSizes = new HashMap<>();
	}

	/**
	 * Adds a line to the table.
	 * 
	 * @param columns
	 *          line
	 */
	public void addLine(String... columns) {
		// add line
		lines.add(columns);
		// search max columns
		maxColumn = Math.max(maxColumn, columns.length);
		// (re)calculate column sizes
		for (int i = 0 ; i < columns.length ; i++) {
			// Column width is the longest cell seen so far in that column. A null cell throws
			// NullPointerException.
			Integer columnSize = columnSizes.get(i);
			int length = columns[i].length();
			// if column size is not configured, add it else compare length with current
			if (columnSize == null) {
				columnSizes.put(i, length);
			} else if (length > columnSize) {
				columnSizes.put(i, length);
			}
		}
	}

	public String getTable() {
		StringBuilder sb = new StringBuilder();
		for (String line[] : lines) {
			// Lines shorter than maxColumn are filled with empty cells, so every row has the same
			// number of separators.
			for (int i = 0 ; i < maxColumn ; i++) {
				if (i > 0) {
					sb.append(" | ");
				}
				String cell = "";
				if (i < line.length) {
					cell = line[i];
				}
				sb.append(cell);
				// add spaces to cell
				int spaces = columnSizes.get(i);
				// Example: width 5 and cell "ab" give 3 spaces. The last column is padded too, so
				// rows can end in spaces. Widths are maxima, so cells are never cut.
				spaces = spaces - cell.length();
				for (int c = 0 ; c < spaces ; c++) {
					sb.append(' ');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
