/*
 * Imports tab-separated test case files into a Document through a TestCaseImportHandlerImpl. Every
 * entry point opens a CsvReader with getNewReaderObjekt, which skips a UTF-8 BOM, reads the header
 * line and validates it with checkHeader against getColumnHeaders before any record is read.
 * readFile then runs decodeTsv over all records: each row becomes an ImportHelper.SqtdItems, and
 * ImportHelper opens and closes chapters and adds test definitions for it. getElementName runs the
 * same decoder but stops at the first record to return its DOCUMENT value, while
 * getDependentDocumentNames scans only the Out-links column for names of linked documents.
 */
package com.obbebex.ite.importer.impl.airbustestcase;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.project.api.Project;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * File handler for test case documents stored as tab separated values.
 */
public class FileHandlerSqtdTsv implements FileHandler<Document>
{
	/**
	 * Extension without the dot; isFileSupported compares it as "." plus this value against the
	 * lowercased file name, and the display and ending lists reuse it.
	 */
	protected static final String DOCUMENT_FILE_ENDING = "tsv";
	/**
	 * Separator inside multi-valued cells: Out-links cells are split on it, and
	 * splitInitialConditions falls back to it when a cell has no tab or colon.
	 */
	protected static final String NEW_LINE = "\n";

	/**
	 * One expected column: its exact header text and whether checkHeader accepts a file that lacks
	 * it.
	 */
	public static final class HeaderDefinition
	{

		private String columnName;
		private boolean optional;

		public HeaderDefinition(String columnName)
		{
			// Columns built this way are required; every entry in getColumnHeaders uses this
			// constructor.
			this(columnName, false);
		}

		protected HeaderDefinition(String columnName, boolean optional)
		{
			this.columnName = columnName;
			this.optional = optional;
		}

		protected String getColumnName()
		{
			return columnName;
		}

		protected boolean isOptional()
		{
			return optional;
		}

	}

	private final static Logger logger = LogHelper.getLogger();

	/**
	 * Handed to each FileImporter4TestCase built by createFileImporter.
	 */
	protected ServiceLookup serviceLookup;

	/**
	 * Default constructor.
	 * @param serviceLookup
	 */
	public FileHandlerSqtdTsv( ServiceLookup serviceLookup )
	{
		this.serviceLookup = serviceLookup;
	}

	/**
	 * The column headers of the tsv file.
	 * 
	 * @return the headers for a tsv file.
	 */
	protected List<HeaderDefinition> getColumnHeaders()
	{
		// All 14 columns are required, and decodeTsv reads each one by this exact name, so
		// renaming a column here means renaming it there too; checkHeader collects the names into
		// sets, so their order is irrelevant.
		List<HeaderDefinition> headers = new LinkedList<HeaderDefinition>();
		headers.add(new HeaderDefinition("CASE_ID"));
		headers.add(new HeaderDefinition("CHAPTER_LEVEL"));
		headers.add(new HeaderDefinition("TEST_NUMBER"));
		headers.add(new HeaderDefinition("TEST_NAME"));
		headers.add(new HeaderDefinition("TEST_DEFINITION"));
		headers.add(new HeaderDefinition("Initial_Condition_Name"));
		headers.add(new HeaderDefinition("Initial_Condition_Value"));
		headers.add(new HeaderDefinition("AUTHOR"));
		headers.add(new HeaderDefinition("CREATION_DATE"));
		headers.add(new HeaderDefinition("MOD_AUTHOR"));
		headers.add(new HeaderDefinition("MODDATE"));
		headers.add(new HeaderDefinition("TEST_TOOL"));
		headers.add(new HeaderDefinition("Out-links"));
		headers.add(new HeaderDefinition("DOCUMENT"));
		return headers;
	}

	/**
	 * Reads the records of the tsv file.
	 * 
	 * @param reader the reader positioned after the header line.
	 * @param document the document to be imported to.
	 * @param getDocumentName <code>true</code> to return only the document name
	 *            of the first record.
	 * @param importHandler the import handler is the callback and forwards the
	 *            elements to the document.
	 * @param messages to write messages back
	 * @return the document name or the imported document.
	 * @throws IOException if an exception occurs
	 */
	protected Object decodeTsv( CsvReader reader, Document document, boolean getDocumentName,
										TestCaseImportHandlerImpl importHandler, MessageSupport messages )
		throws IOException
	{

		// chapterStack holds the numbers of the open chapters and lives only for this decode call;
		// ImportHelper pushes and pops it as records open and close chapters.
		Stack<String> chapterStack = new Stack<String>();
		Stack<Integer> chapterPosition = new Stack<Integer>();

		// Only the first record is sent with documentStart true, which makes ImportHelper push the
		// root chapter and begin the document element named by that record's DOCUMENT cell.
		boolean documentStart = true;
		// Counts data records after the header, so the first data row is 1; this number is what
		// goes into error messages and handler calls.
		int fileLineNumber = 0;

		while (reader.readRecord())
		{
			ImportHelper.SqtdItems sqtd = new ImportHelper.SqtdItems();
			fileLineNumber++;
			try
			{
				// An empty or non-numeric CASE_ID stops the whole import with an IOException,
				// after every column of the bad record is printed to standard output.
				sqtd.id = Integer.parseInt(reader.get("CASE_ID"));
			}
			catch (NumberFormatException e)
			{
				int c = reader.getColumnCount();
				for ( int i = 1; i <= c; i++ )
				{
					System.out.println(i+":\t"+reader.get(i));
				}
				throw new IOException("Wrong data in case id column. line " + fileLineNumber, e);
			}
			try
			{
				sqtd.chapterLevel = Integer.parseInt(reader.get("CHAPTER_LEVEL"));
			}
			catch (NumberFormatException e)
			{
				throw new IOException("Wrong data in chapter level column. line " + fileLineNumber, e);
			}
			sqtd.chapterNumber = reader.get("TEST_NUMBER");
			sqtd.testName = reader.get("TEST_NAME");
			sqtd.testDefinition = reader.get("TEST_DEFINITION");
			// Each cell is split with splitInitialConditions, for example "a\tb\t" becomes ["a",
			// "b"].
			sqtd.initialConditionName =
											splitInitialConditions(reader.get("Initial_Condition_Name"));
			sqtd.initialConditionValue =
											splitInitialConditions(reader.get("Initial_Condition_Value"));
			sqtd.author = reader.get("AUTHOR");
			sqtd.creationDate = reader.get("CREATION_DATE");
			sqtd.modAuthor = reader.get("MOD_AUTHOR");
			sqtd.modDate = reader.get("MODDATE");
			sqtd.testTool = reader.get("TEST_TOOL");
			String links = reader.get("Out-links");
			// Example: the cell "DocA[12]\nDocB[7]" gives two entries, and an empty cell gives one
			// empty string.
			sqtd.outLinks = links.split(NEW_LINE);
			sqtd.document = reader.get("DOCUMENT");
			// In name-only mode the first record returns at once, so nothing reaches the handler;
			// a file with no records returns null below.
			if (getDocumentName) return sqtd.document;
			// The returned document is kept because beginElement, called on the first record, can
			// supply a different document than the one passed in.
			document =
					ImportHelper.sendElement2InputHelper(chapterStack , chapterPosition , documentStart , sqtd ,
																				importHandler , document , fileLineNumber , messages);
			documentStart = false;
		}
		// The document end is reported one past the last record number.
		fileLineNumber++;
		if (getDocumentName) return null;
		// Closes every open chapter except the root, then ends the document element.
		ImportHelper.sendDocumentEnd2InputHelper(chapterStack , importHandler , fileLineNumber , messages);
		return document;
	}

	/**
	 * Splits on the single separator chosen by getSeparator and trims each piece. Only text
	 * followed by a separator is kept, so "a:b:" gives ["a", "b"], "a:b" gives ["a"], and a string
	 * without any separator gives an empty array.
	 */
	public static String[] splitInitialConditions( String string )
	{
		String separator = getSeparator(string);
		List<String> list = new LinkedList<String>();
		int next;
		int index = 0;
		while (index >= 0)
		{
			next = string.indexOf(separator , index);

			if (next < 0) break;

			String s = string.substring(index , next);
			list.add(s.trim());

			// Every possible separator is one character, so this moves just past it.
			index = next + separator.length();
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Chosen once for the whole string, with tab before colon before newline: "x:1\ty:2\t" splits
	 * on tab and keeps "x:1" whole.
	 */
	private static String getSeparator( String string )
	{
		if (string.contains("\t"))
		{
			return "\t";
		}
		if (string.contains(":")) { return ":"; }
		return NEW_LINE;
	}

	@Override
	public List<String> getSupportedFileNames()
	{
		List<String> endings = new LinkedList<String>();
		endings.add("Test Case Document (" + "*." + DOCUMENT_FILE_ENDING + ")");
		return endings;
	}

	@Override
	public ImportService.ImportFileType getFileType( File file )
	{
		// Returns null for any file that fails isFileSupported, which opens the file and checks
		// its header.
		if (isFileSupported(file)) { return ImportService.ImportFileType.SQTD_AIRBUS_TSV; }
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readFile( File f, Document document, ImportHandler<Document> importHandler, MessageSupport messages )
		throws IOException
	{
		// The caller must pass a TestCaseImportHandlerImpl, otherwise this cast throws
		// ClassCastException.
		TestCaseImportHandlerImpl iHandler = (TestCaseImportHandlerImpl)importHandler;
		CsvReader fileCsvReader = getNewReaderObjekt(f);
		try
		{
			fileCsvReader.readHeaders();

			// With false, header problems are logged as errors, and the thrown IOException stops
			// the import before any record is read.
			checkHeader(fileCsvReader.getHeaders() , getColumnHeaders() , false);

			Object decodedObject = decodeTsv(fileCsvReader , document , false , iHandler , messages);
			document = (Document)decodedObject;
		}
		finally
		{
			// The reader is closed even when the header check or the decoding throws.
			fileCsvReader.close();
		}
	}

	protected static CsvReader getNewReaderObjekt( File file )
		throws IOException
	{
		// The first three bytes are read; if they are the UTF-8 BOM the stream stays positioned
		// after them, otherwise the file is reopened so no content is lost. A file shorter than
		// three bytes reads -1 and is reopened too.
		BufferedInputStream fileBufferInputStream = new BufferedInputStream(new FileInputStream(file));

		// Check for UTF-8 BOM
		int bomA = fileBufferInputStream.read();
		int bomB = fileBufferInputStream.read();
		int bomC = fileBufferInputStream.read();
		if ((bomA != 0xEF) || (bomB != 0xBB) || (bomC != 0xBF)) // No BOM - Close
																														// and
																														// reopen the file
		{
			fileBufferInputStream.close();
			fileBufferInputStream = new BufferedInputStream(new FileInputStream(file));
		}

		Reader fileReader = new InputStreamReader(fileBufferInputStream , "UTF-8");
		return new CsvReader(fileReader , '\t');
	}

	/**
	 * Check if the header contains the header columns.
	 * 
	 * @param headers the headers to be checked
	 * @param headerDefinition the expected header columns
	 * @param noErrors <code>true</code> if the validation of the file is
	 *            running and header errors are not logged. <code>false</code>
	 *            if the file is imported.
	 * @throws IOException if there is an exception
	 */
	protected void checkHeader( String[] headers, List<HeaderDefinition> headerDefinition, boolean noErrors )
		throws IOException
	{
		// Built from the definitions; with the current list both sets end up holding the same 14
		// names.
		Set<String> allHeaders = new HashSet<String>();
		Set<String> requiredHeaders = new HashSet<String>();
		for (final HeaderDefinition header : headerDefinition)
		{

			allHeaders.add(header.getColumnName());
			if (!header.isOptional())
			{
				requiredHeaders.add(header.getColumnName());
			}
		}

		// An empty header is logged even when noErrors is true.
		if (headers.length == 0)
		{
			IOException exception = new IOException("Header Missing");
			logger.error(null , exception);
			throw exception;
		}

		for ( int i = 0; i < headers.length; i++ )
		{
			// Trimmed names must match exactly, case included; any column outside the definitions
			// rejects the file, so extra columns are never tolerated.
			String header = headers[i].trim();
			if (allHeaders.contains(header) == false)
			{
				IOException exception = new IOException("Unexpected header column: " + header);
				if (noErrors == false)
				{
					logger.error(null , exception);
				}
				throw exception;
			}
			// A duplicated column passes, because removing a name twice from the set is harmless.
			requiredHeaders.remove(header);
		}

		if (requiredHeaders.isEmpty() == false)
		{
			// Only one missing name is reported, the first in HashSet iteration order.
			IOException exception = new IOException("Missing required header column: " + requiredHeaders.iterator().next());
			if (noErrors == false)
			{
				logger.error(null , exception);
			}
			throw exception;
		}
	}

	/**
	 * Returns the supported file ending. A test case file is a CSV file
	 * with tab separated values.
	 */
	@Override
	public List<String> getSupportedFileEndings()
	{
		List<String> endings = new LinkedList<String>();
		endings.add(DOCUMENT_FILE_ENDING);
		return endings;
	}

	/**
	 * Helping method for checking if a file is a supported tsv file.
	 */
	@Override
	public boolean isFileSupported( File file )
	{
		// The extension check ignores case, so "cases.TSV" qualifies, but the header must then
		// also pass checkHeader in silent mode.
		if (file.isFile() && file.getName().toLowerCase().endsWith("." + DOCUMENT_FILE_ENDING))
		{
			try
			{
				CsvReader fileCsvReader = getNewReaderObjekt(file);
				try
				{
					fileCsvReader.readHeaders();

					checkHeader(fileCsvReader.getHeaders() , getColumnHeaders() , true);
				}
				finally
				{
					fileCsvReader.close();
				}
				return true;
			}
			catch (final IOException e)
			{
				// Any IOException, including a file that can't be opened, makes the file
				// unsupported and is logged only at info level.
				logger.info("File not supported by " + this.getClass().getName() , e);
			}
		}
		return false;
	}

	@Override
	public String getElementName( final File file, final ImportHandler<Document> importHandler,
																final MessageSupport messages )
	{
		// The file is opened twice: once by isFileSupported and again below.
		if (!isFileSupported(file)) { return null; }
		String documentName = null;
		TestCaseImportHandlerImpl iHandler = (TestCaseImportHandlerImpl)importHandler;
		try
		{
			CsvReader fileCsvReader = getNewReaderObjekt(file);
			try
			{
				fileCsvReader.readHeaders();
				checkHeader(fileCsvReader.getHeaders() , getColumnHeaders() , false);
				documentName =
								(String)decodeTsv(fileCsvReader , null , true , iHandler , messages);
			}
			finally
			{
				fileCsvReader.close();
			}
		}
		catch (IOException e)
		{
			// Read failures return null, the same result as an unsupported file.
			return null;
		}

		return documentName;
	}

	@Override
	public Set<String> getDependentDocumentNames( final File file )
		throws IOException
	{
		CsvReader fileCsvReader = getNewReaderObjekt(file);
		final Set<String> documentNames = new HashSet<String>();
		try
		{
			fileCsvReader.readHeaders();

			checkHeader(fileCsvReader.getHeaders() , getColumnHeaders() , false);

			while (fileCsvReader.readRecord())
			{
				final String string = fileCsvReader.get("Out-links");
				String[] split = string.split(NEW_LINE);
				for (String s : split)
				{
					s = s.trim();
					final int startID = s.indexOf("[");
					// startID > 0 requires a name before the bracket: "ReqDoc[42]" yields
					// "ReqDoc", while "[42]" or a line without "[" is ignored.
					if (startID > 0)
					{
						final String documentName = s.substring(0 , startID);
						documentNames.add(documentName);
					}
				}
			}
		}
		finally
		{
			fileCsvReader.close();
		}

		return documentNames;
	}

	@Override
	public FileImporter createFileImporter( final File file, final Project project, final MessageSupport messageSupport )
	{
		// The handler passes itself, so the importer reads the file back through this class.
		FileImporter fileImporter = new FileImporter4TestCase(file , project , serviceLookup, this, messageSupport);
		return fileImporter;
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes()
	{
		List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
		types.add(ImportService.ImportFileType.SQTD_AIRBUS_TSV);
		return types;
	}

}
