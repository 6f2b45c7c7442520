/*
 * Reports a failed upload as an IteException with an error code and the affected file name. Every
 * constructor forwards message, cause and code to the superclass and stores the file name for
 * getFileName.
 */
package com.obbebex.ite.model.common.api.blobstream;

import com.obbebex.ite.model.common.api.exception.IteException;

public class UploadException extends IteException {
	private static final long serialVersionUID = 1L;
	private final String fileName;

	
	public UploadException(int errorCode, String fileName) {
		super(errorCode);
		this.fileName = fileName;
	}

	public UploadException(String message, Throwable cause, int errorCode, String fileName) {
		super(message, cause, errorCode);
		this.fileName = fileName;
	}

	public UploadException(String message, int errorCode, String fileName) {
		super(message, errorCode);
		this.fileName = fileName;
	}

	public UploadException(Throwable cause, int errorCode, String fileName) {
		super(cause, errorCode);
		this.fileName = fileName;
	}

	
	public String getFileName() {
		return fileName;
	}
}
