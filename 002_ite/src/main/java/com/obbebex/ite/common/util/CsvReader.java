package com.obbebex.ite.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads delimiter separated records (CSV, TSV) from a reader, one record per call of
 * {@link #readRecord()}. A cell that starts with a double quote runs to the closing quote and may
 * hold the delimiter, line breaks and doubled quotes (<code>""</code> for one quote). Records end
 * with "\n", "\r\n" or "\r"; empty lines are skipped.
 */
public class CsvReader {
	/**
	 * The header row: its names in file order and the column index of each name.
	 */
	protected static class HeadersHolder {
		public int Length;
		
		public String[] Headers;
		
		public HashMap<String, Integer> IndexByName;
		
		public HeadersHolder() {
			Length = 0;
			Headers = new String[0];
			IndexByName = new HashMap<String, Integer>();
		}
	}
	
	private static final char QUOTE = '"';
	
	private static final int NO_CHAR = -2;
	
	private final Reader reader;
	
	private final char delimiter;
	
	private int pushedBack = NO_CHAR;
	
	private boolean closed;
	
	protected HeadersHolder headersHolder = new HeadersHolder();
	
	/**
	 * Number of cells of the current record.
	 */
	protected int columnsCount;
	
	/**
	 * Number of records read so far, the header row not counted.
	 */
	protected long currentRecord;
	
	/**
	 * Cells of the current record; only the first {@link #columnsCount} are valid.
	 */
	protected String[] values = new String[0];
	
	/**
	 * @param reader Source of the records; closed by {@link #close()}.
	 * @param delimiter Cell delimiter, e.g. ',' or '\t'.
	 */
	public CsvReader( Reader reader, char delimiter ) {
		if ( reader == null )
			throw new IllegalArgumentException( "Parameter reader can not be null." );
		this.reader = new BufferedReader( reader );
		this.delimiter = delimiter;
	}
	
	/**
	 * Reads the next record as header row: its cells become the column names for
	 * {@link #get(String)}.
	 * @return false if there was no record left.
	 */
	public boolean readHeaders() throws IOException {
		boolean result = readRecord();
		headersHolder.Length = columnsCount;
		headersHolder.Headers = new String[columnsCount];
		headersHolder.IndexByName.clear();
		for ( int i = 0; i < columnsCount; i++ ) {
			headersHolder.Headers[i] = values[i];
			headersHolder.IndexByName.put( values[i], i );
		}
		if ( result )
			currentRecord--;
		// The header row is no data record.
		columnsCount = 0;
		return result;
	}
	
	/**
	 * Reads the next record.
	 * @return false at the end of the input.
	 */
	public boolean readRecord() throws IOException {
		checkClosed();
		while ( true ) {
			List<String> cells = new ArrayList<String>();
			StringBuilder cell = new StringBuilder();
			boolean anyChar = false;
			boolean inQuotes = false;
			boolean cellQuoted = false;
			int c;
			while ( true ) {
				c = read();
				if ( c == -1 )
					break;
				anyChar = true;
				if ( inQuotes ) {
					if ( c == QUOTE ) {
						int next = read();
						if ( next == QUOTE ) {
							cell.append( QUOTE );
						}
						else {
							inQuotes = false;
							pushedBack = next;
						}
					}
					else {
						cell.append( (char) c );
					}
				}
				else if ( c == QUOTE && !cellQuoted && cell.length() == 0 ) {
					inQuotes = true;
					cellQuoted = true;
				}
				else if ( c == delimiter ) {
					cells.add( cell.toString() );
					cell.setLength( 0 );
					cellQuoted = false;
				}
				else if ( c == '\r' ) {
					int next = read();
					if ( next != '\n' )
						pushedBack = next;
					break;
				}
				else if ( c == '\n' ) {
					break;
				}
				else {
					cell.append( (char) c );
				}
			}
			if ( !anyChar ) {
				columnsCount = 0;
				return false;
			}
			cells.add( cell.toString() );
			// An empty line is no record.
			if ( cells.size() == 1 && !cellQuoted && cell.length() == 0 )
				continue;
			values = cells.toArray( new String[cells.size()] );
			columnsCount = values.length;
			currentRecord++;
			return true;
		}
	}
	
	private int read() throws IOException {
		if ( pushedBack != NO_CHAR ) {
			int c = pushedBack;
			pushedBack = NO_CHAR;
			return c;
		}
		return reader.read();
	}
	
	/**
	 * @param index Column index, starting with 0.
	 * @return The cell of the current record, or "" if the record has no such column.
	 */
	public String get( int index ) throws IOException {
		checkClosed();
		if ( index > -1 && index < columnsCount )
			return values[index];
		return "";
	}
	
	/**
	 * @param headerName Column name as read by {@link #readHeaders()}.
	 * @return The cell of that column in the current record; an unknown name gives what
	 *         {@link #get(int)} gives for index -1.
	 */
	public String get( String headerName ) throws IOException {
		checkClosed();
		Integer index = headersHolder.IndexByName.get( headerName );
		return get( index == null ? -1 : index.intValue() );
	}
	
	/**
	 * @return A copy of the header names, empty if no header row was read.
	 */
	public String[] getHeaders() throws IOException {
		checkClosed();
		return headersHolder.Headers.clone();
	}
	
	/**
	 * @return The number of cells of the current record.
	 */
	public int getColumnCount() {
		return columnsCount;
	}
	
	/**
	 * Closes the reader; calls after this throw IOException. Closing twice does nothing.
	 */
	public void close() {
		if ( closed )
			return;
		closed = true;
		try {
			reader.close();
		}
		catch ( IOException e ) {
			// nothing more to read from it anyway
		}
	}
	
	protected void checkClosed() throws IOException {
		if ( closed )
			throw new IOException( "This CsvReader has already been closed." );
	}
}
