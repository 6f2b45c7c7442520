/*
 * Stand-in for the ITE server: the data store of the stand-in server, kept in one folder on disk.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.Records.AbstractFileRecord;
import com.obbebex.ite.embedded.server.Records.AttributeRecord;
import com.obbebex.ite.embedded.server.Records.AttributeSetRecord;
import com.obbebex.ite.embedded.server.Records.BlobRecord;
import com.obbebex.ite.embedded.server.Records.ElementReferenceRecord;
import com.obbebex.ite.embedded.server.Records.HistoryRecord;
import com.obbebex.ite.embedded.server.Records.NoteRecord;
import com.obbebex.ite.embedded.server.Records.ProjectAttributeRecord;
import com.obbebex.ite.embedded.server.Records.ProjectRecord;
import com.obbebex.ite.history.server.api.ElementReferenceTransferable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one stand-in server: of a local project (its folder is the project's edb folder) or
 * of the stand-in server of a server login (the folder the settings name). The records are kept in
 * the file {@value #DATA_FILE}, written again after each change; the bytes of the blobs are kept
 * in the folder {@value #BLOB_FOLDER}, one file per blob.
 * <p>
 * There is one instance per folder; {@link #get(File)} loads it on first use. Callers change the
 * data while holding the instance's monitor and call {@link #save()} before they release it.
 * Another program (a second client on the same server folder) may write the file meanwhile:
 * {@link #getData()} reads it again when it is no longer the file this store last read or wrote.
 */
final class Store {

	static final String DATA_FILE = "store.ser";

	static final String BLOB_FOLDER = "blobs";

	private static final Map<File, Store> OPEN_STORES = new HashMap<File, Store>();

	/**
	 * Everything the store holds, written as one object.
	 */
	static final class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private long nextId = 1;

		final Map<Long, ProjectRecord> projects = new LinkedHashMap<Long, ProjectRecord>();

		final Map<Long, ProjectAttributeRecord<?>> projectAttributes = new LinkedHashMap<Long, ProjectAttributeRecord<?>>();

		final Map<Long, AttributeRecord<?>> attributes = new LinkedHashMap<Long, AttributeRecord<?>>();

		final Map<Long, AttributeSetRecord> attributeSets = new LinkedHashMap<Long, AttributeSetRecord>();

		final Map<Long, BlobRecord> blobs = new LinkedHashMap<Long, BlobRecord>();

		final Map<Long, AbstractFileRecord> files = new LinkedHashMap<Long, AbstractFileRecord>();

		final Map<Long, NoteRecord> notes = new LinkedHashMap<Long, NoteRecord>();

		final List<HistoryRecord> history = new ArrayList<HistoryRecord>();

		/** Made on first use: a store written before test means were kept has none. */
		private Map<Long, TestMeanControllerImpl.TestMeanRecord> testMeans;

		/** Made on first use: a store written before report metadata was kept has none. */
		private Map<Long, ReportControllerImpl.ReportMetadataRecord> reportMetadata;

		Map<Long, TestMeanControllerImpl.TestMeanRecord> testMeans() {
			if (testMeans == null) {
				testMeans = new LinkedHashMap<Long, TestMeanControllerImpl.TestMeanRecord>();
			}
			return testMeans;
		}

		Map<Long, ReportControllerImpl.ReportMetadataRecord> reportMetadata() {
			if (reportMetadata == null) {
				reportMetadata = new LinkedHashMap<Long, ReportControllerImpl.ReportMetadataRecord>();
			}
			return reportMetadata;
		}

		/** Made on first use: the records of each document plug-in, by its name (AbstractDocumentController). */
		private Map<String, DocumentRecords> documents;

		Map<String, DocumentRecords> documents() {
			if (documents == null) {
				documents = new LinkedHashMap<String, DocumentRecords>();
			}
			return documents;
		}
	}

	private final File folder;

	private Data data;

	/** Time and size of the data file when this store last read or wrote it. */
	private String fileStamp;

	private Store(File folder) {
		this.folder = folder;
		this.fileStamp = stamp(folder);
		this.data = load(folder);
	}

	/**
	 * @return the store kept in the folder, loaded from disk if it is not yet open; an empty store
	 *         if the folder holds none yet.
	 */
	static Store get(File folder) {
		File key = canonical(folder);
		synchronized (OPEN_STORES) {
			Store store = OPEN_STORES.get(key);
			if (store == null) {
				store = new Store(key);
				OPEN_STORES.put(key, store);
			}
			return store;
		}
	}

	/**
	 * Drops the open instance of the folder; the next {@link #get(File)} loads it from disk again.
	 */
	static void close(File folder) {
		File key = canonical(folder);
		synchronized (OPEN_STORES) {
			OPEN_STORES.remove(key);
		}
	}

	static File canonical(File folder) {
		try {
			return folder.getCanonicalFile();
		}
		catch (IOException e) {
			return folder.getAbsoluteFile();
		}
	}

	private static Data load(File folder) {
		File file = new File(folder, DATA_FILE);
		if (!file.isFile()) {
			return new Data();
		}
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())))) {
			return (Data) in.readObject();
		}
		catch (IOException e) {
			throw new UncheckedIOException("Cannot read the server data in " + file, e);
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the server data in " + file, e);
		}
	}

	/**
	 * @return the data; only to be used while holding this store's monitor.
	 */
	Data getData() {
		String stamp = stamp(folder);
		if (!stamp.equals(fileStamp)) {
			fileStamp = stamp;
			data = load(folder);
		}
		return data;
	}

	private static String stamp(File folder) {
		File file = new File(folder, DATA_FILE);
		return file.lastModified() + ":" + file.length();
	}

	/**
	 * @return a new id, unique within the store for every kind of record.
	 */
	long nextId() {
		return getData().nextId++;
	}

	/**
	 * Writes the data to disk, replacing the former file in one step.
	 */
	void save() {
		File file = new File(folder, DATA_FILE);
		File temp = new File(folder, DATA_FILE + ".tmp");
		try {
			Files.createDirectories(folder.toPath());
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(temp.toPath())))) {
				out.writeObject(data);
			}
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
			fileStamp = stamp(folder);
		}
		catch (IOException e) {
			throw new UncheckedIOException("Cannot write the server data to " + file, e);
		}
	}

	/**
	 * Adds an entry to the history of the project.
	 */
	void addHistory(long projectId, String user, String message, ElementReferenceRecord... involvedElements) {
		List<ElementReferenceTransferable> elements = new ArrayList<ElementReferenceTransferable>(
				Arrays.asList(involvedElements));
		data.history.add(new HistoryRecord(projectId, System.currentTimeMillis(), message, user, elements));
	}

	/**
	 * @return the file holding the bytes of the blob; it does not exist before the first upload.
	 */
	File getBlobFile(long blobId) {
		return new File(new File(folder, BLOB_FOLDER), blobId + ".bin");
	}

	/**
	 * Stores the bytes of the stream as the bytes of the blob.
	 *
	 * @return the number of bytes stored.
	 */
	long writeBlob(long blobId, InputStream in) throws IOException {
		File file = getBlobFile(blobId);
		Files.createDirectories(file.getParentFile().toPath());
		File temp = new File(file.getParentFile(), blobId + ".tmp");
		long size;
		try (OutputStream out = Files.newOutputStream(temp.toPath())) {
			size = in.transferTo(out);
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return size;
	}
}
