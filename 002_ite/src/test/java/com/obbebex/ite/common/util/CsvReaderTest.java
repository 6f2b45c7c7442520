/*
 * Reads a comma-separated text holding CRLF and LF line ends, quoted cells with commas, doubled
 * quotes and line breaks, an empty line and empty cells. Headers are read first, then records
 * until readRecord returns false, and then the reader is closed.
 */
package com.obbebex.ite.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CsvReaderTest {

	@Test
	void quotedCellsHoldDelimitersQuotesAndLineBreaks() throws IOException {
		// The second record's middle cell holds LF and CRLF inside quotes; they stay in the cell
		// instead of ending the record.
		String csv = "id,text,\"name, full\"\r\n"
				+ "1,\"a, b\",\"say \"\"hi\"\"\"\r\n"
				+ "2,\"line1\nline2\r\nline3\",x\n"
				+ "\n"
				+ "3,,\"\"\n";
		CsvReader reader = new CsvReader(new StringReader(csv), ',');

		assertTrue(reader.readHeaders());
		assertArrayEquals(new String[] { "id", "text", "name, full" }, reader.getHeaders());

		assertTrue(reader.readRecord());
		assertEquals("a, b", reader.get("text"));
		// Inside quotes, a doubled quote reads as one quote.
		assertEquals("say \"hi\"", reader.get("name, full"));

		assertTrue(reader.readRecord());
		assertEquals("line1\nline2\r\nline3", reader.get(1));
		assertEquals("x", reader.get(2));

		// the empty line is skipped
		assertTrue(reader.readRecord());
		assertEquals("3", reader.get("id"));
		// The line "3,,\"\"" gives three cells; the trailing quoted empty cell counts.
		assertEquals(3, reader.getColumnCount());
		assertEquals("", reader.get("text"));
		// An unknown header name gives an empty string, not an exception.
		assertEquals("", reader.get("unknown"));

		assertFalse(reader.readRecord());
		reader.close();
		assertThrows(IOException.class, () -> reader.get(0));
	}
}
