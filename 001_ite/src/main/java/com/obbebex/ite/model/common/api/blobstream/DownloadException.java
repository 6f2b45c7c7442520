/*
 * Reports a failed download as an IteException that carries an error code and the name of the
 * affected file. Each constructor passes its message, cause and code to the superclass and keeps
 * the file name, which getFileName returns.
 */
package com.obbebex.ite.model.common.api.blobstream;

import com.obbebex.ite.model.common.api.exception.IteException;

public class DownloadException extends IteException {
	private static final long serialVersionUID = 1L;
	private final String fileName;

	
	public DownloadException(int errorCode, String fileName) {
		super(errorCode);
		this.fileName = fileName;
	}

	public DownloadException(String message, Throwable cause, int errorCode, String fileName) {
		super(message, cause, errorCode);
		this.fileName = fileName;
	}

	public DownloadException(String message, int errorCode, String fileName) {
		super(message, errorCode);
		this.fileName = fileName;
	}

	public DownloadException(Throwable cause, int errorCode, String fileName) {
		super(cause, errorCode);
		this.fileName = fileName;
	}

	
	public String getFileName() {
		return fileName;
	}
}
