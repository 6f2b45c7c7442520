/*
 * Reads a requirement export in HTML form line by line and turns each requirement block into items
 * for an import handler. readFile hands the open reader to read, which runs a state machine: it
 * waits for the body line, then reads the id, version, text lines up to the chapter line,
 * out-links and document line, and closes the block at a horizontal rule. Requirement text is
 * cleaned in a fixed order: line breaks, then formatting and entities, then paragraph and image
 * handling, which loads referenced images from the file's folder into the block's image map.
 * getElementName runs the same read in a mode that stops at the first finished block and returns
 * its document name.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class FileHandlerHtml implements FileHandler<RequirementDocument> {

	private final static String DOCUMENT_FILE_ENDING = "html";

	/**
	 * property com.obbebex.ite.requirementimport.html.verbose
	 */
	public static final String READ_VERBOSE_PROPERTY = "com.obbebex.ite.requirementimport.html.verbose";

	/**
	 * The header state leaves only on a line that starts with this exact upper-case prefix and its
	 * trailing space.
	 */
	private static final String HTML_BODY_TAG = "<BODY ";

	/**
	 * Each marker has the form "<i>Name:</i> " with a trailing space, so for a line
	 * "<i>Requirement_Id:</i> 42" read takes the substring after the marker length and gets "42".
	 */
	private static final String HTML_RQMT_ID = getItalicColumn("Requirement_Id");
	private static final String HTML_REQUIREMENT_VERSION = getItalicColumn("Requirement_Version");
	private static final String HTML_CHAPTER_NUMBER = getItalicColumn("Chapter");
	private static final String HTML_OUT_LINKS = getItalicColumn("Out-links");
	private static final String HTML_DOCUMENT = getItalicColumn("Document");

	/**
	 * Any line starting with this outside the SearchHorizontalLine state aborts the import, while
	 * in that state a line only has to contain it.
	 */
	private static final String HTML_HORIZONTAL_LINE = "<hr>";

	/**
	 * These three flags pick the text cleanup steps; only the constructor sets them, so newlines
	 * are replaced, formatting is removed and images are read and kept.
	 */
	private boolean replaceNewLine;
	private boolean removeTextFormatting;
	private boolean removeImages;

	private static final Logger logger;
	static {
		logger = LogHelper.getLogger();
	}

	/**
	 * Handed on to every FileImporter made by createFileImporter.
	 */
	private ServiceLookup serviceLookup;

	private static String getItalicColumn(String column) {
		return "<i>" + column + ":</i> ";
	}

	/**
	 * define state machine <br>
	 * states:<br>
	 * - search "<BODY " <br>
	 * - search "<i>Requirement_Id:</i>" <br>
	 * - search "<i>Requirement_Version:</i>" <br>
	 * - read requirement text until "<i>Chapter:</i>" <br>
	 * - search "<i>Out-links:</i>" <br>
	 * - search "<i>Document:</i>" <br>
	 * - find <hr> -> create requirement in document -> next requirement <br>
	 * - end of file while searching the next requirement id -> end of document <br>
	 * 
	 */

	enum ReadFileStates {
		/**
		 * After a block closes, read goes back to SearchRqmtId, not SearchHeader, so the body line
		 * is needed only once per file.
		 */
		SearchHeader, SearchRqmtId, Requirement_Version, Requirement_Text, SearchOutLinks, SerachDokument, SearchHorizontalLine
	}

	public FileHandlerHtml(ServiceLookup serviceLookup) {
	    this.serviceLookup = serviceLookup;
		replaceNewLine = true;
		removeTextFormatting = true;
		removeImages = false;
	}

	/**
	 * Runs first in the text cleanup, so the newlines it adds are in place before the final trim.
	 */
	private String getStringWithReplaceNewLine(String requirementText) {
		if (replaceNewLine) {
			// replace <br> with \n
			return requirementText.replaceAll("<br>", "\n");
		} else {
			return requirementText;
		}
	}

	/**
	 * Removes every opening tag that starts with "<" plus the name up to the next ">", then every
	 * closing tag "</name>" with any ">" dropped from the name; for example "b>" matches "<b>" and
	 * "</b>" but not "<br>" or "<body".
	 */
	private String removeHTMLTag(String orgString, String htmlTagString) {
		StringBuilder stringBuffer = new StringBuilder(orgString);

		while (stringBuffer.indexOf("<" + htmlTagString) >= 0) {
			int start = stringBuffer.indexOf("<" + htmlTagString);
			int end = stringBuffer.indexOf(">", start);
			stringBuffer.replace(start, end + 1, "");
		}

		String resultString = stringBuffer.toString();
		resultString = resultString.replaceAll("</" + htmlTagString.replace(">", "") + ">", "");
		return resultString;
	}

	/**
	 * Decodes each decimal entity by its code point, and Character.toChars gives two chars for
	 * code points above the basic plane; a hexadecimal form such as "&#x41;" makes parseInt throw
	 * NumberFormatException.
	 */
	private String replaceHtmlUtfEscape(String orgString) {
		StringBuilder stringBuffer = new StringBuilder(orgString);
		while (stringBuffer.indexOf("&#") >= 0) {
			int start = stringBuffer.indexOf("&#");
			int end = stringBuffer.indexOf(";", start);
			String removeString = stringBuffer.substring(start + 2, end);
			int utfNumber = Integer.parseInt(removeString);
			String utfChar = new String(Character.toChars(utfNumber));
			stringBuffer.replace(start, end + 1, utfChar);
		}
		return stringBuffer.toString();
	}

	/**
	 * Each Symbol-font span, up to the first closing font tag after it, is replaced by its mapped
	 * content, so the font wrapper is gone and no span stays for later steps.
	 */
	private String removeHTMLFontSymbol(String orgString) {
		StringBuilder stringBuffer = new StringBuilder(orgString);
		final String symbolStart = "<font face=Symbol>";
		final String symbolEnd = "</font>";

		while (stringBuffer.indexOf(symbolStart) >= 0) {
			int start = stringBuffer.indexOf(symbolStart);
			int end = stringBuffer.indexOf(symbolEnd, start);
			String htmlSymbol = stringBuffer.substring(start + symbolStart.length(), end);
			String unicodeSymbolString = removeHTMLFontSymbolSubReplaceHtmlUtfEscape(htmlSymbol);
			stringBuffer.replace(start, end + symbolEnd.length(), unicodeSymbolString);
		}
		return stringBuffer.toString();
	}

	/**
	 * With entities inside, each entity is looked up in the Symbol table on its own and kept as it
	 * is when unmapped; without entities, the whole inner text is looked up as one key, again
	 * falling back to itself.
	 */
	private String removeHTMLFontSymbolSubReplaceHtmlUtfEscape(String htmlSymbol) {
		StringBuilder stringBuffer = new StringBuilder(htmlSymbol);

		if (htmlSymbol.contains("&#")) {
			int searchIndex = 0;
			while (stringBuffer.indexOf("&#", searchIndex) >= 0) {
				int start = stringBuffer.indexOf("&#", searchIndex);
				int end = stringBuffer.indexOf(";", start);
				String htmlSubSymbol = stringBuffer.substring(start, end + 1);
				String unicodeSymbol = ImportHelperUTF8.mapHtmlSymbolFont2UTF8.get(htmlSubSymbol);
				if (unicodeSymbol == null) {
					unicodeSymbol = htmlSubSymbol;
				}
				stringBuffer.replace(start, end + 1, unicodeSymbol);
				// Moving the search past the inserted text keeps an unmapped entity, which stays
				// in place, from being found again in an endless loop.
				searchIndex = start + unicodeSymbol.length();
			}
			return stringBuffer.toString();
		} else {
			String unicodeSymbol = ImportHelperUTF8.mapHtmlSymbolFont2UTF8.get(htmlSymbol);
			if (unicodeSymbol == null) {
				unicodeSymbol = htmlSymbol;
			}
			return unicodeSymbol;
		}

	}

	private String getStringWithRemoveTextFormatting(String requirementText) {
		if (removeTextFormatting) {
			String result = requirementText;

          	// Non-breaking space entities are dropped, not turned into spaces.
          	result = result.replaceAll("&nbsp;", "");
          	result = result.replaceAll("<img src=bullet.gif alt=\"Bullet point\">", "");
          	result = result.replaceAll("&#65532;", "");
          	// object replacement character decoded with the wrong charset
          	result = result.replaceAll("\u00ef\u00bf\u00bc", "");

			// in the case with font Symbol
			result = removeHTMLFontSymbol(result);

			// remove <a> tag
			result = removeHTMLTag(result, "a");
			result = removeHTMLTag(result, "A");

			result = removeHTMLTag(result, "H1");
			result = removeHTMLTag(result, "H2");
			result = removeHTMLTag(result, "H3");
			result = removeHTMLTag(result, "H4");
			result = removeHTMLTag(result, "H5");
			result = removeHTMLTag(result, "H6");
			result = removeHTMLTag(result, "H7");
			result = removeHTMLTag(result, "H8");
			result = removeHTMLTag(result, "H9");
			result = removeHTMLTag(result, "DIV");
			result = removeHTMLTag(result, "div");
			result = removeHTMLTag(result, "sub");
			result = removeHTMLTag(result, "sup");
			
			// The trailing ">" limits each match to the exact tag, so "i>" leaves "<img ...>" tags
			// in place for getStringWithRemoveImages, which runs after this method.
			result = removeHTMLTag(result, "u>");
			result = removeHTMLTag(result, "b>");
			result = removeHTMLTag(result, "i>");
			result = removeHTMLTag(result, "f>");

			// Runs after removeHTMLFontSymbol so that Symbol-font entities are first mapped
			// through the table and are not decoded here as plain code points. It handles decimal
			// entities only, for example "&#65;" becomes "A".
			result = replaceHtmlUtfEscape(result);

			// Both branches trim, so leading and trailing whitespace is removed even when
			// formatting is kept.
			return result.trim();
		} else {
			return requirementText.trim();
		}
	}

	/**
	 * Acts only on text that starts with a paragraph tag; it drops the opening paragraph tags,
	 * loads each quoted image into the map unless images are removed, and then strips all img
	 * tags. The map is null only when removeImages is true, and then this method never touches it.
	 */
	private String getStringWithRemoveImages(String requirementText, File file, Map<String,byte[]> images) throws IOException {
		String result = requirementText;
		if(result.startsWith("<p> ") || result.startsWith("<p>")) {
			//doors format:
			//<p> 
			//<img src=DOORSObjectID_3R2dSP1IHj6U3P1IHj6U3P1IHZv_0_0_null.png>
			//</p> 			

			//remove <p>
			result = result.replaceAll("<p> ", "");
			result = result.replaceAll("<p>", "");

			// only image names in quotes are read: <img src="example.png">
				if(removeImages == false) {
					// get image name
					int begin = -1;
					int end = -1;
					// end starts at -1, so the first search begins at index 0 and each later one
					// begins after the previous ">"; for "<img src=\"a.png\">" the substring is
					// "a.png\"" and is then cut at the quote to "a.png".
					while (result.indexOf("<img src=\"", end + 1) != -1) {
					    begin = result.indexOf("<img src=\"", end);
					    end = result.indexOf('>', begin);
					    String htmlImgString = result.substring(begin + "<img src=\"".length(), end);
						begin = begin + htmlImgString.length();
					    htmlImgString = htmlImgString.substring(0, htmlImgString.indexOf("\""));
					    
					    // A bare file name has a null parent, which readPngFile resolves against
					    // the working directory; a name seen twice just overwrites its map entry.
					    byte[] iconData = readPngFile(file.getParent(), htmlImgString);
					    images.put(htmlImgString, iconData);
					}
				}
				
				result = removeHTMLTag(result, "img");

		}
		return result;
	}

	/**
	 * The reader is closed in the finally block even when read throws; inputHelper must be a
	 * RequirementImportHandlerImpl or the cast fails.
	 */
	public void readFile(File file, RequirementDocument document, ImportHandler<RequirementDocument> inputHelper,
			MessageSupport messages) throws IOException {
		BufferedReader fileIn = new BufferedReader(new FileReader(file));
		try {
			document = (RequirementDocument) read(file, fileIn, document, false, (RequirementImportHandlerImpl) inputHelper, messages);
		} finally {
			fileIn.close();
		}
	}

	/**
	 * With getDocumentName true this returns the document string of the first finished block, or
	 * null if the file ends before one; otherwise it sends each block to the input helper and ends
	 * with a document end call, returning the document.
	 */
	protected Object read(File file, BufferedReader fileIn, RequirementDocument document, boolean getDocumentName,
			RequirementImportHandlerImpl inputHelper, MessageSupport messages) throws IOException {
		// Each block gets its own image map, made here and again after every finished block, but
		// only while images are kept.
		ImportHelper.RqmtItems rqmtItems = new ImportHelper.RqmtItems();
		if(removeImages == false) {
			rqmtItems.images = new HashMap<String, byte[]>();
		}
				
		boolean documentStart = true;
		// Both stacks belong to this one call and are passed to every element send and to the
		// document end, so they carry state from block to block.
		Stack<String> stackPoint = new Stack<String>();
		Stack<Integer> stackConfigPoint = new Stack<Integer>();

		String fileLineString = null;
		FileHandlerHtml.ReadFileStates stateMaschine = FileHandlerHtml.ReadFileStates.SearchHeader;

		int fileLine = 0;
		while (true) {
			fileLineString = fileIn.readLine();
			if (fileLineString == null) {
				break;
			}
			fileLine++;

			String traceLineString = "FileHandlerHtml ReadLine " + fileLine + ": " + fileLineString;
			logger.trace(traceLineString);

			// Checked before the switch, so a block that lacks, say, its Document line fails at
			// the following rule.
			if (fileLineString.startsWith(HTML_HORIZONTAL_LINE)
					&& (stateMaschine != ReadFileStates.SearchHorizontalLine)) {
				IOException exception = new IOException("Unattended horizental line found (" + stateMaschine.toString()
						+ ")");
				logger.error("Unexpected import file format at line " + fileLine, exception);
				throw exception;
			}

			switch (stateMaschine) {
			case SearchHeader:
				if (fileLineString.startsWith(HTML_BODY_TAG)) {
					stateMaschine = ReadFileStates.SearchRqmtId;
				}
				break;
			case SearchRqmtId:
				if (fileLineString.startsWith(HTML_RQMT_ID)) {
					// A value after the marker that is not a plain integer throws
					// NumberFormatException, which is not an IOException.
					rqmtItems.id = Integer.parseInt(fileLineString.substring(HTML_RQMT_ID.length()));
					stateMaschine = ReadFileStates.Requirement_Version;
				}
				break;
			case Requirement_Version:
				if (fileLineString.startsWith(HTML_REQUIREMENT_VERSION)) {
					// An empty or blank version leaves the version as the RqmtItems default.
					if (!StringHelper.isEmptyOrWhite(fileLineString.substring(HTML_REQUIREMENT_VERSION.length()))) {
						rqmtItems.version = Integer.parseInt(fileLineString.substring(HTML_REQUIREMENT_VERSION.length()));
					}
					stateMaschine = ReadFileStates.Requirement_Text;
				}
				break;
			case Requirement_Text:
				if (fileLineString.startsWith(HTML_CHAPTER_NUMBER)) {
					rqmtItems.text = getStringWithReplaceNewLine(rqmtItems.text);
					rqmtItems.text = getStringWithRemoveTextFormatting(rqmtItems.text);
					rqmtItems.text = getStringWithRemoveImages(rqmtItems.text, file, rqmtItems.images);
					rqmtItems.chapterNumber = fileLineString.substring(HTML_CHAPTER_NUMBER.length());
					rqmtItems.chapter = ImportHelper.getChapter(rqmtItems.chapterNumber);
					stateMaschine = ReadFileStates.SearchOutLinks;
				} else {
					// Text lines are joined with no separator, so line breaks in the result come
					// only from "<br>" replacement.
					rqmtItems.text = rqmtItems.text+ fileLineString;
				}
				break;
			case SearchOutLinks:
				if (fileLineString.startsWith(HTML_OUT_LINKS)) {
					rqmtItems.outLinks = fileLineString.substring(HTML_OUT_LINKS.length());
					stateMaschine = ReadFileStates.SerachDokument;
				}
				break;
			case SerachDokument:
				if (fileLineString.startsWith(HTML_DOCUMENT)) {
					// A given document's name overrides the file's Document value; in name mode
					// document is null, so the file value is returned.
					if (document == null) {
						rqmtItems.document = fileLineString.substring(HTML_DOCUMENT.length());
					} else {
						rqmtItems.document = document.getName();
					}
					stateMaschine = ReadFileStates.SearchHorizontalLine;
				}
				break;
			case SearchHorizontalLine:
				if (fileLineString.contains(HTML_HORIZONTAL_LINE)) {
					stateMaschine = ReadFileStates.SearchRqmtId;
					// Name mode returns here at the first rule, before any element is sent.
					if (getDocumentName)
						return rqmtItems.document;

					document = (RequirementDocument) ImportHelper.sendElement2InputHelper(stackPoint, stackConfigPoint,
							documentStart, rqmtItems, inputHelper, document, fileLine, messages);
					// Only the first block is sent with documentStart true.
					documentStart = false;
					rqmtItems = new ImportHelper.RqmtItems();
					if(removeImages == false) {
						rqmtItems.images = new HashMap<String, byte[]>();
					}
				}
				break;
			default:
				break;
			}
		}
		// Counts one past the last line so end errors report where the file stopped.
		fileLine++;
		if (getDocumentName)
			return null;

		// The only valid end state is SearchRqmtId; a file with a body but no blocks passes, while
		// a file with no body line ends in SearchHeader and throws.
		if (stateMaschine != ReadFileStates.SearchRqmtId) {
			IOException exception = new IOException("Unattended file end (" + stateMaschine.toString() + ")");
			logger.error("Unexpected import file format at line " + fileLine, exception);
			throw exception;
		} else {
			ImportHelper.sendDocumentEnd2InputHelper(stackPoint, inputHelper, fileLine);
			return document;
		}
	}

	/**
	 * Both paths are made canonical before the check, so a name such as "../x.png" that leaves the
	 * document folder is rejected with an IOException.
	 */
	protected byte[] readPngFile(String parent, String htmlImgString) throws IOException {
		File pngFile = new File(parent, htmlImgString);
		File baseDir = new File(parent == null ? "" : parent).getCanonicalFile();
		if (!pngFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Image file is not located in the document folder: " + htmlImgString);
		}
		FileInputStream fis = new FileInputStream(pngFile);
		try {
			return readPngImage(fis);
		}
		finally {
			fis.close();
		}
	}

	/**
	 * Copies the stream byte by byte until read returns -1; closing the buffered stream also
	 * closes the stream passed in.
	 */
	protected byte[] readPngImage(InputStream fis) throws IOException {
		BufferedInputStream bufferdStream = new BufferedInputStream(fis);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int ch = 0;
		while ((ch = bufferdStream.read()) >= 0) {
			out.write(ch);
		}
		bufferdStream.close();
		return out.toByteArray();		
	}

	/**
	 * Returns the first entry, in the order list gives, whose first line holds the doctype;
	 * directories fail in isHtmlFile, and a path that is not a directory makes list return null.
	 */
	public static File searchHtmlFileInPath(File path) throws IOException {
		for (String fileName : path.list()) {
			File file = new File(path.getAbsoluteFile().toString() + File.separator + fileName);

			if (isHtmlFile(file)) {
				return file;
			}
		}
		IOException exception = new IOException("No file found, in path: " + path.getAbsoluteFile().toString());
		logger.warn(null, exception);
		throw exception;
	}

	@Override
	public List<String> getSupportedFileEndings() {
		List<String> list = new LinkedList<String>();
		list.add(DOCUMENT_FILE_ENDING);
		return list;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> list = new LinkedList<String>();
		// Label shown for this format.
		list.add("Requirement Document (*.html) - DOORS based Format");
		return list;
	}

	/**
	 * The file extension is not checked; a regular file whose first line holds the doctype is
	 * enough.
	 */
	public boolean isFileSupported(File file) {
		if (file.isFile() == true && isHtmlFile(file)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A file that cannot be opened or read counts as not HTML.
	 */
	private static boolean isHtmlFile(File file) {
		try {
			BufferedReader fileIn = new BufferedReader(new FileReader(file));
			try {
				return isHtmlFile(fileIn);
			} finally {
				fileIn.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	protected static boolean isHtmlFile(BufferedReader fileIn) {
		String fistLine;
		try {
			fistLine = fileIn.readLine();
			// Only the first line is checked and the match is case-sensitive, so "<!doctype html>"
			// does not count.
			return fistLine != null && fistLine.contains("<!DOCTYPE html");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null for unsupported files and for any IOException, including format errors from
	 * read; without a document name it uses the file name minus its last extension, for example
	 * "spec.v2.html" gives "spec.v2".
	 */
	public String getElementName(File file, ImportHandler<RequirementDocument> inputHelper, MessageSupport messages) {
		if (isFileSupported(file) == false) {
			return null;
		}

		String documentName = "";
		try {
			BufferedReader fileIn = new BufferedReader(new FileReader(file));
			try {
				documentName = (String) read(file, fileIn, null, true, (RequirementImportHandlerImpl) inputHelper, messages);
			} finally {
				fileIn.close();
			}
		} catch (IOException e) {
			return null;
		}

		// Null means the file ended before the first block closed; an empty string means the
		// Document line had no value.
		if (documentName == null || documentName.equals("")) {
			int extensionIndex = file.getName().lastIndexOf(".");
			documentName = extensionIndex < 0 ? file.getName() : file.getName().substring(0, extensionIndex);
		}
		return documentName;
	}

	/**
	 * Returns the file type
	 * 
	 * @param file
	 * @return ImportFileType or null if file not supported
	 */
	public ImportService.ImportFileType getFileType(File file) {
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.REQUIREMENT_DOORS_HTML;
		}
		return null;
	}

	public FileImporter createFileImporter(File file, Project project, MessageSupport messages) {
		FileImporter fileImporter = new FileImporter4Requirement(file, project, serviceLookup, this, messages);
		return fileImporter;
	}

	/**
	 * This format has no dependent documents.
	 */
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		return Collections.<String>emptySet();
	}

	/**
	 * Same single type that getFileType returns for supported files.
	 */
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> list = new LinkedList<ImportService.ImportFileType>();
		list.add(ImportService.ImportFileType.REQUIREMENT_DOORS_HTML);
		return list;
	}
}
