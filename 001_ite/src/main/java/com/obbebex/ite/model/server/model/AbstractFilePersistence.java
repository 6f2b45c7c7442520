package com.obbebex.ite.model.server.model;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.common.util.file.FileTransaction;
import com.obbebex.ite.common.util.file.FileTransactionFactory;
import com.obbebex.ite.common.util.xml.XmlWriter;
import com.obbebex.ite.common.util.xml.XmlWriterFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps one element in an XML file. Writing goes through a {@link FileTransaction}, so the file
 * is either replaced as a whole or left as it was; reading parses the file with the SAX handler
 * the subclass creates.
 * 
 * @param <T> the type of the element that is written and filled in
 */
public abstract class AbstractFilePersistence<T> {

	private final FileTransactionFactory transactionFactory;

	private final XmlWriterFactory xmlWriterFactory;

	private File file;

	/**
	 * @param file the file to persist to; it need not exist yet
	 * @param transactionFactory creates the transaction of each write
	 * @param xmlWriterFactory creates the writer on the transaction's stream
	 */
	protected AbstractFilePersistence(final File file, final FileTransactionFactory transactionFactory,
			final XmlWriterFactory xmlWriterFactory) {
		this.file = ParameterCheck.checkNull(file, "file");
		this.transactionFactory = ParameterCheck.checkNull(transactionFactory, "transactionFactory");
		this.xmlWriterFactory = ParameterCheck.checkNull(xmlWriterFactory, "xmlWriterFactory");
	}

	/**
	 * Writes the element as XML to the given writer.
	 */
	protected abstract void persist(T element, XmlWriter xmlWriter) throws IOException;

	/**
	 * Returns a new SAX handler that fills the given element while the file is parsed.
	 */
	protected abstract DefaultHandler createHandler(T element);

	/**
	 * Writes the element to the file in one file transaction. On an error the transaction is
	 * rolled back, the old file stays unchanged and an {@link UncheckedIOException} is thrown.
	 */
	public synchronized void persist(final T element) {
		final FileTransaction transaction = transactionFactory.createTransaction(file);
		try {
			final OutputStream outputStream = transaction.open();
			try {
				final XmlWriter xmlWriter = xmlWriterFactory.createXmlWriter(outputStream);
				persist(element, xmlWriter);
				transaction.commit();
			} finally {
				// Only still open when persist(element, xmlWriter) failed; commit always ends it.
				if (transaction.isOpen()) {
					transaction.rollback();
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Could not write " + file, e);
		}
	}

	/**
	 * Fills the element from the file. A file that does not exist yet loads nothing; a file that
	 * cannot be read or parsed throws an {@link UncheckedIOException}.
	 */
	public synchronized void load(final T element) {
		if (!file.isFile()) {
			return;
		}
		final DefaultHandler handler = createHandler(element);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + file, e);
		} catch (SAXException e) {
			throw new UncheckedIOException("Could not read " + file, new IOException(e));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Later persist and load calls use the new file; nothing is copied or read here.
	 */
	public synchronized void replaceFile(final File newFile) {
		this.file = ParameterCheck.checkNull(newFile, "newFile");
	}

	public synchronized File getFile() {
		return file;
	}

}
