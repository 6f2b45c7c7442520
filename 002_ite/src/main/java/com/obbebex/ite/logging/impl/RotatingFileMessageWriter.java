/*
 * Appends messages to numbered files named prefix_N.extension in a parent folder, moving to
 * another number once the current file reaches the size limit. The constructor picks the first
 * index below maxFiles whose file is missing or under the limit. Write checks the size before each
 * message and calls rotateFiles, which either wraps around to index 0 or shifts all files down by
 * one, depending on the rotation flag. Write and close are synchronized on the instance.
 */
package com.obbebex.ite.logging.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RotatingFileMessageWriter implements FileMessageWriter {
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final int maxFiles;
    private final int maxFileSize;

    private final String filePrefix;
    private final String fileExtension;
    private final File parentFolder;

    private boolean rotate;

    private File currentFile = null;
    private int fileCounter;
    private FileWriter fileWriter = null;

    public RotatingFileMessageWriter(final File parentFolder, final int maxFiles, final int maxFileSize, final String filePrefix, final String fileExtension, final boolean rotate) throws IOException {
        if (parentFolder == null) {
            throw new IllegalArgumentException("'parentFolder' can not be null");
        }
        if (filePrefix == null) {
            throw new IllegalArgumentException("'filePrefix' can not be null");
        }
        if (fileExtension == null) {
            throw new IllegalArgumentException("'fileExtension' can not be null");
        }

        this.maxFiles = maxFiles;
        this.maxFileSize = maxFileSize;

        this.filePrefix = filePrefix;
        this.fileExtension = fileExtension;
        this.parentFolder = parentFolder;
        this.rotate = rotate;

        // Example with maxFiles 3 and a limit of 100: if prefix_0 holds 120 bytes and prefix_1
        // holds 40, index 1 is chosen. If every file is full, the last index stays selected and
        // the first write rotates.
        for(int i = 0; i < maxFiles; ++i) {
            fileCounter = i;
            currentFile = getFile(i);
            final boolean isEnded = !currentFile.exists() || currentFile.length() < maxFileSize;
            if(isEnded) {
                break; //use this files..
            }
        }
    }

    private void rotateFiles() throws IOException {
        if(fileWriter != null) {
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
        }

        ++fileCounter;
        // Wrapping mode: after the last index the counter returns to 0 and that file is deleted,
        // so with 3 files the order is 0, 1, 2, 0.
        if (rotate) {
            if (fileCounter == maxFiles) {
                fileCounter = 0;
                File file = getFile(fileCounter);
                file.delete();
            }
        } else { //non wrapping
            // Shifting mode: the counter stays on the last index, file 0 is deleted and each other
            // file is renamed one index lower, so the newest data stays in the highest-numbered
            // file.
            if(fileCounter == maxFiles) { //switch files...
                --fileCounter;
                for(int i = 0; i < maxFiles; ++i) {
                    File file = getFile(i);
                    if(i == 0) {
                        file.delete();
                    } else {
                        file.renameTo(getFile(i-1));
                    }
                }
            }
        }

        currentFile = getFile(fileCounter);
        // Opens without append, so the new current file starts empty.
        fileWriter = new FileWriter(currentFile, false);
    }

    @Override
    public synchronized void write(final String message) throws IOException {
        if(message == null) {
           throw new IllegalArgumentException("'message' can not be null");
        }
        if(currentFile.length() >= maxFileSize) {
            rotateFiles();
        }
        if(fileWriter == null) {
            fileWriter = new FileWriter(currentFile, true);
        }
        // Each line ends with the platform separator after carriage returns are stripped, and an
        // extra blank line separates messages.
        for(String line : message.split("\n")) {
            line = line.replace("\r", ""); //remove carriage return..
            fileWriter.append(line);
            fileWriter.append(NEW_LINE);
        }
        fileWriter.append(NEW_LINE); //add another new line at the end.
        fileWriter.flush();
    }

    private File getFile(final int fileCounter) {
        return new File(parentFolder, getFileName(fileCounter));
    }

    private String getFileName(int fileCounter) {
        return filePrefix + "_" + fileCounter + "." + fileExtension;
    }

    @Override
    public synchronized void close() throws IOException {
        if(fileWriter != null) {
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
        }
    }

    public void setRotation(final boolean rotate) {
        this.rotate = rotate;
    }
}
