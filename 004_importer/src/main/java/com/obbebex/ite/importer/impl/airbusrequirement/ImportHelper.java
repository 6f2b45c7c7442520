/*
 * Turns parsed requirement rows into calls on a RequirementImportHandlerImpl, keeping a stack of
 * open chapter numbers. For each row, sendElement2InputHelper first closes every chapter on the
 * stack that does not contain the row's chapter. It then either opens new chapters or adds the row
 * as a requirement or info element. sendDocumentEnd2InputHelper closes the remaining chapters and
 * ends the element. String helpers derive chapter numbers from IDs such as "1.2.3-4".
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.requirement.api.RequirementDocument;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImportHelper {

	/**
	 * Holds one parsed row. A null version makes it an info element instead of a requirement, and
	 * null or empty images mean the row has none.
	 */
	public static class RqmtItems {
		/** Requirement id */
		public int id = 0;
		public Integer version = null;
		/** Requirement text */
		public String text = "";
		/** Requirement document structure */
		public String chapterNumber = "";
		/** Requirement chapter text */
		public String chapter = "";
		public String outLinks = "";
		/** Requirement document */
		public String document = "";
		public Map<String, byte[]> images = null;
	}


	/**
	 * Constructor.
	 */
	private ImportHelper() {
		super();
	}


	/**
	 * Returns the chapter part of a chapter number: everything before the last dot that
	 * precedes the id separator '-'.
	 * @param orgChapterNumber The chapter number
	 * @return the chapter.
	 */
	public static String getChapter(String orgChapterNumber) {
		boolean minusFound = false;
	    // A value with no '.' and no '-' is returned unchanged, for example "abc".
	    if(!(orgChapterNumber.contains(".") || orgChapterNumber.contains("-")))
	        return orgChapterNumber;

	    // Keeps only the first '-'. For example, "1.2-3-4" becomes "1.2-3".
	    while (getCount(orgChapterNumber,'-') > 1)
	    {
	    	int temp = orgChapterNumber.lastIndexOf("-");
	    	orgChapterNumber = orgChapterNumber.substring(0, temp);
	    }
	    // The scan runs from the end of the string. It cuts just after the '-' and returns the
	    // text before the next '.' to its left. For example, "1.2.3-4" is cut to "1.2.3-" and
	    // returns "1.2".
	    for(int i=orgChapterNumber.length()-1; i>=0; i--)
	    {
	        if(!minusFound)
	        {
	            if(orgChapterNumber.charAt(i)=='-')
	            {
	                minusFound = true;
	                // The loop index stays valid after the cut, because the new length is i+1 and
	                // the scan continues at i-1.
	                orgChapterNumber = orgChapterNumber.substring(0,i+1);
	            }
	        }
	        else
	        {
	            if(orgChapterNumber.charAt(i)=='.')
	                return orgChapterNumber.substring(0,i);
	        }
	    }
	    // Reached when no '.' lies left of the '-', or when there is no '-' at all. For example,
	    // "5-3" becomes "5-" and returns "", while "1.2" is returned whole.
	    if(!orgChapterNumber.contains("."))
	        return "";
	    return orgChapterNumber;
	}


    /**
     * Return the parent chapter as string without the last chapter number of chapter.<p>
     * e.g. "1.1.2" returns 1.1<p>
     *      "3." returns 3<p>
     *      "1.5." returns 1.5<p>
     * @param string the chapter number
     * @return the parent chapter
     */
    protected static String getParentChapter(String string) {
        int LastDot = string.lastIndexOf(".");
        if (LastDot != -1) {
            return string.substring(0, LastDot);
        } else {
            // With no dot the input is its own parent. For example, "3" returns "3".
            return string;
        }
    }


    /**
     * Returns whether the given chapter number denotes a chapter, i.e. it is not empty,
     * does not start with "0-" and contains no '-'.
     * @param string the chapter number
     * @return true if it is a chapter
     */
    protected static Boolean isChapter(String string) {
        if (string.trim().length() == 0)
            return false;
        if (string.startsWith("0-"))
        	return false;
        boolean bIsChapter = string.lastIndexOf("-") == -1;
        return bIsChapter;
    }


    /**
     * Closes every open chapter except the bottom stack entry, then ends the element opened by
     * beginElement.
     */
    protected static void sendDocumentEnd2InputHelper(Stack<String> chapterStack,
            RequirementImportHandlerImpl importHandler, int fileLineNumber) {
        while (chapterStack.size() > 1) {
            // close chapter
            chapterUp(chapterStack, importHandler, fileLineNumber);
        }
        importHandler.endElement( fileLineNumber );
    }


    /**
     * Returns the document it was given. The caller sets documentStart only for the first row, so
     * beginElement is sent once.
     */
    protected static Document sendElement2InputHelper(Stack<String> chapterStack, Stack<Integer> chapterPosition,
            boolean documentStart, RqmtItems rqmt, RequirementImportHandlerImpl importHandler, RequirementDocument document,
            int fileLineNumber, MessageSupport messages ) {
        if ( documentStart ) {
            importHandler.beginElement(document, fileLineNumber);
        }

        // close none existing chapters
        while (!chapterStack.isEmpty()) {
            // The stack is popped until its top contains the row's chapter. For example, with
            // "1.1" on top, chapter "1.1.3" stops the loop, while chapter "1.2" closes "1.1".
            if ( isWithinChapter( rqmt.chapter, chapterStack.peek() ) )
                break;
            // close chapter
            ImportHelper.chapterUp(chapterStack, importHandler, fileLineNumber);
        }
        if (ImportHelper.isChapter(rqmt.chapterNumber)) {
            // Each pass opens one chapter for this row and pushes its chapterNumber. The loop
            // stops when the top equals rqmt.chapter, ignoring case.
            while (chapterStack.isEmpty() || !chapterStack.peek().equalsIgnoreCase(rqmt.chapter)) {
                ImportHelper.chapterDown(chapterStack, rqmt, importHandler,
                        fileLineNumber, messages);
            }
        } else {
            addElement2Handler(rqmt, importHandler, fileLineNumber, messages);
        }

        return document;
    }


    private static void addElement2Handler( RqmtItems rqmt, RequirementImportHandlerImpl importHandler,
            int fileLineNumber, MessageSupport messages ) {
        // An empty image map is turned into null, so the handler sees the same value for "no
        // images" in both forms.
        if ( rqmt.images != null && rqmt.images.isEmpty() ) {
            rqmt.images = null;
        }
        // The version decides the element kind and, for requirements, becomes the "issue"
        // attribute.
        if (rqmt.version == null) {
            addInfo(rqmt.id, rqmt.text.trim(), rqmt.images, importHandler, fileLineNumber, messages);
        } else {
            addRequirement(rqmt.id, rqmt.version, rqmt.text.trim(), rqmt.images, importHandler,
                    fileLineNumber, messages);
        }
    }


    /**
     * Opens a chapter named by the row text without its leading number.
     */
    private static void chapterDown(Stack<String> chapterStack, RqmtItems rqmt,
            RequirementImportHandlerImpl importHandler, int fileLineNumber, MessageSupport messages) {
        importHandler.beginChapter(rqmt.id, chapterNameCutNumber(rqmt), fileLineNumber, messages);
        chapterStack.push(rqmt.chapterNumber);
    }


    /**
     * Needs a non-empty stack; both callers check the stack size before calling.
     */
    private static void chapterUp(Stack<String> chapterStack,
    		RequirementImportHandlerImpl importHandler, int fileLineNumber) {
        importHandler.endChapter(fileLineNumber);
        chapterStack.pop();
    }


    /**
     * cut number from chapter name
     */
    private static String chapterNameCutNumber(RqmtItems rqmt) {
        String temp = rqmt.text;
        // For example, text "2.3 Safety" with chapter number "2.3" gives "Safety"; text that does
        // not start with the number is only trimmed.
        if (temp.startsWith(rqmt.chapterNumber)) {
            return temp.substring(rqmt.chapterNumber.length()).trim();
        }
        return rqmt.text.trim();
    }


    /**
     * An empty open chapter contains every chapter, and an open value ending in '.' matches on its
     * prefix alone.
     */
    private static boolean isWithinChapter(String chapter, String open) {
        // "1.10" is not within "1.1"; a match must end at a dot or at the end of the chapter.
        return chapter.startsWith(open) && (open.isEmpty() || open.endsWith(".")
                || chapter.length() == open.length() || chapter.charAt(open.length()) == '.');
    }


    /**
     * Counts how often the character d occurs in s.
     */
    private static int getCount(String s, char d){
		int counter = 0;
		for( int i=0; i < s.length(); i++)
		{
		  if( s.charAt(i) == d ){ counter++; }
		}
		return counter;
    }


    public static void addRequirement(final int rqmtId, final int issue, final String requirementText,
            final Map<String, byte[]> images, final RequirementImportHandlerImpl importHandler,
            final int fileLineNumber, MessageSupport messages ) {
        // The requirement text goes under the "requirementText" key, while addInfo uses "text".
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put( "id", rqmtId );
        attributes.put( "issue", issue );
        attributes.put( "requirementText", requirementText );
        attributes.put( "images", images );

        importHandler.addElement(DocumentImportHandlerType.ELEMENT_REQUIREMENT, attributes,
                fileLineNumber, messages);
    }

    public static void addInfo(final int id, final String text, final Map<String, byte[]> images,
            final RequirementImportHandlerImpl importHandler, final int fileLineNumber,
            MessageSupport messages ) {
        // Builds the attribute map for an info element and passes it to the handler as
        // ELEMENT_INFO.
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put( "id", id );
        attributes.put( "text", text );
        attributes.put( "images", images );

        importHandler.addElement(DocumentImportHandlerType.ELEMENT_INFO, attributes, fileLineNumber,
                messages);
    }

}
