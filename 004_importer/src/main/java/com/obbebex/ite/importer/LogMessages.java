/*
 * Builds fixed-format log texts: a message for an unsupported file, and suffixes naming a quoted
 * file, or a file and line, to append to other messages.
 */
package com.obbebex.ite.importer;

public class LogMessages {

    public static String getFileNotSupportedMessage(String fileName) {
        return "File \"" + fileName + "\" is not Supported";
    }
    
    public static String getFileParamMessage(String fileName) {
        return ", file: \"" + fileName + "\"";
    }
    
    public static String getFileLineParamMessage(String fileName, int lineNumber) {
        return ", file: \"" + fileName + "\", Linenumber: " + lineNumber;
    }
}
