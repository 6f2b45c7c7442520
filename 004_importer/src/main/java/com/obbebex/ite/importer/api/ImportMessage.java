package com.obbebex.ite.importer.api;

import java.util.Date;

/**
 * A single message raised while importing one file. The line number is an Integer, so it can be
 * null when a message is not tied to a line.
 */
public interface ImportMessage {

    /**
     * @return the fileName
     */
    String getFileName();
    
    /**
     * @return the message
     */
    String getMessage();

    /**
     * @return the lineNumber
     */
    Integer getLineNumber();
    
    /**
     * Get The type of this Messages.
     * @return Type of Message
     */
    ImportMessageType getMessageType();
    
    /**
     * Get the TimeStamp of this Message.
     * @return timeStamp
     */
    Date getTimeStamp();
}
