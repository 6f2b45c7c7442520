/*
 * Holds one import message with its creation time, and toString renders it as timestamp, type,
 * optional file name, text and optional line number.
 */
package com.obbebex.ite.importer.impl;

import com.obbebex.ite.importer.api.ImportMessage;
import com.obbebex.ite.importer.api.ImportMessageType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An import message that can be displayed to the user.
 */
public class ImportMessageImpl implements ImportMessage {
  private final String fileName;

  private final String message;

  private final Integer lineNumber;

  private final ImportMessageType messageType;

  private final Date timestamp;

  /**
   * Shared by all instances; SimpleDateFormat is not thread-safe, so every use is synchronized on
   * it.
   */
  private static final SimpleDateFormat format;

  static {
    format = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
  }

  public ImportMessageImpl(String fileName, ImportMessageType messageType,
      String message, Integer lineNumber) {
    this.fileName = fileName;
    this.message = message;
    this.lineNumber = lineNumber;
    this.messageType = messageType;
    timestamp = new Date(System.currentTimeMillis());
    // Each constructor sets the shared formatter to UTC again under the lock, so formatted
    // timestamps are in UTC.
    synchronized (format) {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
  }

  @Override
  public String toString() {
    StringBuffer temp = new StringBuffer();
    synchronized (format) {
      temp.append(format.format(timestamp));
    }
    temp.append(" [");
    temp.append(messageType);
    temp.append("] ");
    // The file part is skipped for null or empty names, giving for example "[ERROR] message, line:
    // 7" after the timestamp; the line suffix appears only when a number is set.
    if (fileName != null && fileName.length() > 0) {
      temp.append(fileName);
      temp.append(": ");
    }
    temp.append(message);
    if (lineNumber != null) {
      temp.append(", line: ");
      temp.append(lineNumber);
    }
    return temp.toString();
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public Integer getLineNumber() {
    return lineNumber;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public ImportMessageType getMessageType() {
    return messageType;
  }

  @Override
  public Date getTimeStamp() {
    return timestamp;
  }
}
