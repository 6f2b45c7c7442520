package com.obbebex.ite.importer.impl.airbustestcase;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.airbusrequirement.DocumentImportHandlerType;
import com.obbebex.ite.model.common.api.document.Document;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Helping methods to write a test case document.
 * 
 */
public class ImportHelper
{

	/**
	 * Helping struct for transferring the test case import items (columns of
	 * the TSV file).
	 */
	public static class SqtdItems
	{
		public int id = 0;
		public int chapterLevel = 0;
		public String chapterNumber = "";
		public String testName = "";
		public String testDefinition = "";
		public String[] initialConditionName = null;
		public String[] initialConditionValue = null;
		public String author = "";
		public String creationDate = "";
		public String modAuthor = "";
		public String modDate = "";
		public String testTool = "";
		public String[] outLinks = null;
		public String document = "";

	}

	private ImportHelper()
	{
	}

	protected static void sendDocumentEnd2InputHelper( final Stack<String> chapterStack ,
																							final TestCaseImportHandlerImpl importHandler ,
																							int fileLineNumber ,
																							MessageSupport messages )
	{
		// Closes every chapter except the root "" pushed at document start. If there were no
		// records the stack is empty, and only endElement is sent.
		while (chapterStack.size() > 1)
		{
			chapterUp(chapterStack , importHandler , fileLineNumber);
		}
		importHandler.endElement(fileLineNumber);
	}

	protected static Document sendElement2InputHelper( final Stack<String> chapterStack ,
																							final Stack<Integer> chapterPosition ,
																							boolean documentStart ,
																							final SqtdItems sqtd ,
																							final TestCaseImportHandlerImpl importHandler ,
																							Document document ,
																							int fileLineNumber ,
																							MessageSupport messages )
	{
		// Only the first record opens the document, and its DOCUMENT value names it. The root ""
		// matches every chapter number as a prefix, so the loop below never pops it.
		if (documentStart)
		{
			// first item contains document name
			chapterStack.push("");
			document =
							importHandler.beginElement(sqtd.document , document , fileLineNumber , messages);
		}

		// close chapters until the item's chapter number lies within the open chapter
		while (isWithinChapter(sqtd.chapterNumber , chapterStack.peek()) == false)
		{
			chapterUp(chapterStack , importHandler , fileLineNumber);
		}
		
		// A row with a blank TEST_TOOL is a chapter heading. A heading whose number is already on
		// top opens no new chapter.
		if (isElementATestDefinition(sqtd) == false)
		{
			while (chapterStack.peek().equalsIgnoreCase(sqtd.chapterNumber) == false)
			{
				// chapterDown pushes this row's number, so at most one chapter opens per row.
				chapterDown(chapterStack , sqtd , importHandler , fileLineNumber , messages);
			}
			return document;
		}
		// Add test definition
		addElement2Handler(sqtd , importHandler , fileLineNumber , messages);
		return document;
	}

	/**
	 * Verifies that the imported element is a test definition, i.e. it has a
	 * test tool.
	 * 
	 * @param sqtd the element attributes to check.
	 * @return <code>true</code> if the given attributes are test definition
	 *         attributes, otherwise <code>false</code>.
	 */
	private static boolean isElementATestDefinition( final SqtdItems sqtd )
	{
		return !StringHelper.isEmptyOrWhite(sqtd.testTool);
	}

	/**
	 * Checks whether a chapter number lies within the open chapter, i.e. the
	 * open number is a prefix ending at a segment boundary.
	 */
	private static boolean isWithinChapter( final String chapterNumber , final String openChapter )
	{
		if (chapterNumber.startsWith(openChapter) == false)
		{
			return false;
		}
		int len = openChapter.length();
		if (len == 0 || chapterNumber.length() == len)
		{
			return true;
		}
		return !Character.isDigit(chapterNumber.charAt(len))
						|| !Character.isDigit(openChapter.charAt(len - 1));
	}

	/**
	 * Adds a test definition element to the {@link TestCaseImportHandlerImpl}.
	 * 
	 */
	private static void addElement2Handler( final SqtdItems sqtd ,
																					final TestCaseImportHandlerImpl importHandler ,
																					int fileLineNumber ,
																					MessageSupport messages )
	{
		// The keys are the attribute names read by TestCaseImportHandlerImpl. The arrays are
		// passed as they are.
		Map<String , Object> attributes = new HashMap<String , Object>();
		attributes.put("id" , sqtd.id);
		attributes.put("testDefinitionName" , sqtd.testName);
		attributes.put("testDefinitionText" , sqtd.testDefinition);
		attributes.put("initialConditionName" ,sqtd.initialConditionName);
		attributes.put("initialConditionValue",sqtd.initialConditionValue);
		attributes.put("createUser" , sqtd.author);
		attributes.put("createDate" , sqtd.creationDate);
		attributes.put("modUser" , sqtd.modAuthor);
		attributes.put("modDate" , sqtd.modDate);
		attributes.put("testTool" , sqtd.testTool);
		attributes.put("rqmtLinks" , sqtd.outLinks);

		importHandler.addElement(DocumentImportHandlerType.ELEMENT_TEST_DEFINITION , attributes ,
																							fileLineNumber , messages);
	}

	/**
	 * Moves down one step the hierarchy level in the document. The header of a
	 * new chapter is added to the {@link TestCaseImportHandlerImpl} and the
	 * chapter number pushed to the stack.
	 */
	private static void chapterDown( Stack<String> chapterStack , final SqtdItems rqmt ,
																		final TestCaseImportHandlerImpl importHandler ,
																		int fileLineNumber , MessageSupport messages )
	{
		// The row's id and TEST_NAME become the chapter heading. The push must follow, so that the
		// stack mirrors the handler's open chapters.
		importHandler.beginChapter(rqmt.id, rqmt.testName , fileLineNumber , messages);

		chapterStack.push(rqmt.chapterNumber);
	}

	/**
	 * Moves up one step the hierarchy level in the document. A chapter is
	 * closed.
	 */
	private static void chapterUp( Stack<String> chapterStack ,
																final TestCaseImportHandlerImpl importHandler ,
																int fileLineNumber )
	{
		// Ends the chapter in the handler before popping, keeping the handler and the stack in
		// step.
		importHandler.endChapter(fileLineNumber);

		chapterStack.pop();
	}

}
