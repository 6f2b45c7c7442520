package com.obbebex.ite.model.common.impl.blobstream;

import com.obbebex.ite.common.server.api.BlobController;
import com.obbebex.ite.common.server.api.BlobTransferable;
import com.obbebex.ite.common.server.api.exception.ApplicationNullPointerException;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.blobstream.DataSizeMeasuringUnit;
import com.obbebex.ite.model.common.api.blobstream.SimpleFile;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileAdapter;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileElement;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileVersion;
import com.obbebex.ite.model.project.api.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * The implementation for a {@link SimpleFile}.<br>
 * Use the following conventions:<br>
 * <li>Dont use this object over long periods. There may be changes on files.
 * For a small work block, an adapter instance should be retrieved from the
 * {@link SimpleFileService} and should be immediately disposed after use.</li>
 */
public class SimpleFileAdapterImpl implements SimpleFile, // 
								SimpleFileVersion, //
								SimpleFileAdapter {

	private final SimpleFileServiceImpl service;
	
	private final Project project;

	private boolean autoCommit;
	
	/** The last known remote state, or null if the file was never sent to the server. */
	private BlobTransferable transferable;

	/**
	 * The accessor for the currently loaded data or null, if nothing was
	 * changed till now and no one wants to change the data.
	 */
	private SimpleFileElement element;
	
	private RSPHelper rspHelper;

	
	/**
	 * Creates an adapter for the given remote transferable.
	 * Set's autocommit to true.
	 */
	public SimpleFileAdapterImpl(SimpleFileServiceImpl service, Project project, BlobTransferable transferable) {
		this.service = service;
		this.project = project;
		this.transferable = transferable;
		this.element = null;
		this.autoCommit = true;
	}

	/**
	 * Creates an adapter for an element which exists only on the client side
	 * and is not yet known on the server side.
	 * Set's autocommit to true.
	 */
	public SimpleFileAdapterImpl(SimpleFileServiceImpl service, Project project, SimpleFileElement element) {
		this.service = service;
		this.project = project;
		this.transferable = null;
		this.element = element;
		this.autoCommit = true;
		// Registers the already assigned id of the element at the object factory.
		service.getObjectFactoryService().notifyLoadedId(element.getId());
	}

	/**
	 * Creates SimpleFileAdapterImpl model, which is not linked to {@link BlobTransferable}
	 * on server-side but instead it is attached or can be filled with a file.
	 * Befor a commit getCheckedElement have to be called, to generate an unique client-side
	 * id and to get the referenced {@link SimpleFileElement}.<br>
	 * Set's autocommit to true.
	 */
	public SimpleFileAdapterImpl(SimpleFileServiceImpl sfs, Project project) {
		service = sfs;
		this.project = project;
		this.transferable = null;
		this.element = null;
		this.autoCommit = true;
	}
	
	/**
	 * Sets all properties of the given {@link SimpleFileAdapter} onto this
	 * one. So one SimpleFileAdapter-implementation can be cloned into another.<br>
	 * The id will not be copied.<br>
	 * Null-data will be ignored.
	 */
	@Override
	public void assignSimpleFile(SimpleFileAdapter adapter) {
		// The previous autocommit state is kept here and restored before handleCommit, so one
		// commit covers all copied fields.
		boolean autoCommit = this.autoCommit;

		if (this.autoCommit) {
			// Disable autocommit to prevent some inter-update-sync while
			// modifying this object.
			this.autoCommit = false;
		}
		
		// Creates this adapter's element if needed; it keeps its own id, since the id of the given
		// adapter is never copied.
		SimpleFileElement sf= getCheckedElement();
		SimpleFileElement element = adapter.getElement();
		// A source without element or data leaves the current data of this element untouched.
		if ((element != null) && (element.getData() != null)) {
			sf.setData(element.getData());
		}
		sf.setDescription(adapter.getDescription());
		sf.setFlaggedForRemove(false);
		// Name and size are set after setData, so they replace the name and length setData takes
		// from the file.
		sf.setName(adapter.getFilename());
		sf.setSize(adapter.getFilesize());
		
		this.autoCommit = autoCommit;
		// Commits all changes at once, if autocommit was enabled.
		handleCommit();
	}

	/**
	 * @return The assigned controller.
	 */
	private BlobController getController() {
		return getService().getController(project);
	}

	private SimpleFileServiceImpl getService() {
		return service;
	}

	private RSPHelper getRSPHelper() {
		if (rspHelper == null) {
			rspHelper = new RSPHelper();
		}

		return rspHelper;
	}
	
	@Override
	public SimpleFileElement getElement() {
		return element;
	}
	
	@Override
	public long getId() {
		// While the element differs from the transferable, all getters answer from the element;
		// otherwise from the last known remote state.
		if (hasUncommittedChanges()) {
			return getElement().getId();
		}

		return transferable.getId();
	}

	@Override
	public long getCreationDate() {
		if (hasUncommittedChanges()) {
			// Dates are 0 and users are "" while changes are uncommitted, as the element holds no
			// such values.
			return 0;
		}

		return transferable.getCreationDate();
	}

	@Override
	public String getCreationUser() {
		if (hasUncommittedChanges()) {
			return "";
		}

		return transferable.getCreationUser();
	}

	@Override
	public String getDescription() {
		if (hasUncommittedChanges()) {
			return getElement().getDescription();
		}

		return transferable.getDescription();
	}

	@Override
	public String getFilename() {
		if (hasUncommittedChanges()) {
			return getElement().getName();
		}

		return transferable.getFilename();
	}

	@Override
	public long getFilesize() {
		if (hasUncommittedChanges()) {
			return getElement().getSize();
		}

		return transferable.getFilesize();
	}

	@Override
	public long getModificationDate() {
		if (hasUncommittedChanges()) {
			return 0;
		}

		return transferable.getModificationDate();
	}

	@Override
	public String getModificationUser() {
		if (hasUncommittedChanges()) {
			return "";
		}

		return transferable.getModificationUser();
	}

	@Override
	public void setDescription(String value) {
		getCheckedElement().setDescription(value);
		handleCommit();
	}

	@Override
	public void setFilename(String value) {
		getCheckedElement().setName(value);
		handleCommit();
	}

	private void download(OutputStream target) throws IOException {
		if (hasUncommittedChanges()) {
			File data = getElement().getData();
			// Without new data, a remote file is streamed from the server; a local-only one yields
			// an empty, closed target.
			if (data == null) {
				if ( ! isOnlyLocal()) {
					getRSPHelper().startDownload(getController(), getId(), target);
				}

				target.close();
				return;
			}

			// New data is read from the local file, not from the server.
			if (data.canRead()) {
				// Case, where the data was set by user to change the file.
				FileInputStream istream = null;
				try {
					istream = new FileInputStream(data);
					RSPHelper.bufferTransfer(istream, target);
				}
				finally {
					if (istream != null) {
						istream.close();
					}
				}
				return;
			}

			// Case, that the file is something strange (e.g. not available).
			throw new RuntimeException("Unhandled case happens while trying to download file.");
		}

		getRSPHelper().startDownload(getController(), getId(), target);
	}

	private void upload(InputStream upstream) throws IOException {
		// Uses getId, so it targets whatever id is current: the element's while changes are
		// pending, else the transferable's.
		getRSPHelper().startUpload(getController(), getId(), upstream);
	}
	
	/**
	 * @return True, if all components are really equal, else false.
	 */
	@Override
	public boolean areContentsEqual() {
		// Only the name and description are compared; any data set on the element counts as a
		// difference.
		SimpleFileElement element = getElement();

		if (element == null) {
			// Nothing changed then !
			return true;
		}

		if (transferable == null) {
			// New Things were changed in the element.
			return false;
		}

		if (
				(element.getData() == null) && 
				! element.isFlaggedForRemove() && 
				StringHelper.equalsIgnoreNull(element.getName(), transferable.getFilename()) && 
				StringHelper.equalsIgnoreNull(element.getDescription(), transferable.getDescription())
				) {
			return true;
		}

		return false;
	}

	@Override
	public void commit() {
		if ( ! hasUncommittedChanges()) {
			return;
		}

		BlobController controller = getService().getController(project);
		BlobTransferable sf = transferable;
		
		// Flagged elements end here: a known remote reference is deleted, a local-only element is
		// simply dropped.
		if (isFlaggedForRemove() && ! isOnlyLocal()) {
			// Only the the reference have to be deleted by the controller, if it was sent until now
			// to the server. If not, it's only a local object.
			controller.deleteBlobReference(getId());

			// No modified transferable.
			return;
		}
		else if (isFlaggedForRemove() && isOnlyLocal()) {
			// No modified transferable.
			return;
		} else if (isOnlyLocal()) {
			// The adapter is not connected to a transferable until now, so a new
			// reference has to be created and updated before the file-transfer.
			
			sf = controller.createBlobReference();
			sf = controller.updateBlob(sf.getId(), getFilename(), getDescription());
		}

		// After a new reference was created above, getId still answers the element's local id, so
		// this second update is skipped.
		if (! isOnlyLocal() && hasUncommittedChanges() && ! areContentsEqual()) {
			// Updates the remote name and description.
			sf = controller.updateBlob(getId(), getFilename(), getDescription());
		}

		
		// --- Upload the data if set.
		
		File data = getElement().getData();
		SimpleFileElement changes = getElement();
		// The local changes are now held by the transferable.
		transferable = sf;
		element = null;

		if (data != null) {
			// Case, where the data was set by user to change the file.
			
			// Tells whether the upload was successful to know if the sf object
			// have to be reloaded from server.
			boolean successfulUpload = false;

			FileInputStream istream = null;
			try {
				istream = new FileInputStream(data);
				upload(istream);
				successfulUpload = true;
			}
			catch (IOException e) {
				// Upload failures are logged and thrown; the changes are kept under the remote id,
				// so a later commit resends the data.
				changes.setId(sf.getId());
				element = changes;
				addLogEntry(e);
				throw new RuntimeException(e);
			}
			finally {
				if (istream != null) {
					try {
						istream.close();
					}
					catch (Exception e) {
					}
				}
			}

			if (successfulUpload) {
				// Reloads the reference to know the transfered filesize.
				transferable = getController().getBlobReference(sf.getId());
			}
		}
	}

	@Override
	public boolean hasUncommittedChanges() {
		if (getElement() == null) {
			return false;
		}

		if (areContentsEqual()) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isOnlyLocal() {
		// An id of zero or below counts as local-only, including the element default of -1.
		if (getId() <= 0) {
			return true;
		}
		
		return false;
	}

	@Override
	public SimpleFileElement getCheckedElement() {
		SimpleFileElement element = getElement();

		if (element != null) {
			return element;
		}
		
		// An element built from the transferable starts equal to it, so it is no uncommitted
		// change until a value is set.
		if (transferable != null) {
			this.element = new SimpleFileElementImpl();
			this.element.assign(transferable);
		} else {
			// Without a remote state, a new local id is drawn and name, description and size start
			// empty.
			long id = getService().getNewUniqueLocalId();

			this.element = new SimpleFileElementImpl();
			this.element.assign(id, 0, "", "");
		}
		
		return this.element;
	}

	@Override
	public void delete() {
		getCheckedElement().setFlaggedForRemove(true);
		handleCommit();
	}

	@Override
	public boolean isFlaggedForRemove() {
		SimpleFileElement element = getElement();
		if (element != null) {
			return element.isFlaggedForRemove();
		}

		return false;
	}

	@Override
	public void setFile(File file) {
		// Clearing data when no element exists would only create an unchanged element.
		if ((file == null) && (getElement() == null)) {
			return;
		}
		
		getCheckedElement().setData(file);
		handleCommit();
	}
	
	@Override
	public File getFile(File file) throws IOException, NullPointerException {
		if (file == null) {
			throw new NullPointerException("Given File-Pointer is null!");
		}
		
		SimpleFileElement element = getElement();
		if (element != null) {
			File data = element.getData();
			// If the target is the data file itself it is returned as is; preparing it for
			// download would delete it before reading.
			if ((data != null) && data.getAbsolutePath().equals(file.getAbsolutePath())) {
				return file;
			}
		}

		file = prepareFileDownload(file);

		FileOutputStream fos = new FileOutputStream(file);
		try {
			download(fos);
			return file;
		}
		catch (IOException e) {
			throw e;
		} catch (ApplicationNullPointerException npe) {
		}
		finally {
			fos.close();
		}

		return null;
	}

	/**
	 * This alignes the file for writing the elements data.
	 *  
	 * @throws IOException
	 *             If any problems arised.
	 */
	private File prepareFileDownload(File file) throws IOException {
		// For a directory the name comes from the filename, else the first 20 characters of the
		// description, else a timestamp. Example: "report.pdf" gives "report.pdf", a description
		// without filename gives its 20 characters plus ".file".
		String fileName = getFilename();
		String fileDescription = getDescription();
		String filePostfix = ".file";

		if (file == null) {
			throw new IllegalArgumentException("Given File-Pointer is null!");
		}

		if (file.isDirectory()) {
			if ((fileName == null) || (fileName.length() == 0)) {
				if ((fileDescription != null) && (fileDescription.length() != 0)) {
					int endIndex = fileDescription.length() > 20 ? 20 : fileDescription.length();
					fileName = fileDescription.substring(0, endIndex);
				}
				else {
					long currentTimeMillis = System.currentTimeMillis();
					String date = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss-S").format(new Date(currentTimeMillis));
					fileName = "Downloaded_" + date;
				}
			}
			else {
				// The file contains a type. Spare it out for re-add to the
				// path.
				int typeDelimiterPos = fileName.lastIndexOf(".");
				if (typeDelimiterPos != -1) {
					filePostfix = fileName.substring(typeDelimiterPos, fileName.length());
					fileName = fileName.substring(0, typeDelimiterPos);
				}
			}

			File newFile = new File(file.getCanonicalPath(), fileName + filePostfix);
			file = newFile;

			// An existing file of that name in the directory is kept and later overwritten by the
			// download.
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		else {
			// A plain target is recreated empty before writing.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			if (!file.canWrite()) {
				throw new IllegalArgumentException("The given file is not writeable!");
			}
		}
		return file;
	}

	@Override
	public byte[] getFile() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			download(baos);
		}
		finally {
			try {
				baos.close();
			}
			catch (Exception e) {
			}
		}
		return baos.toByteArray();
	}

	@Override
	public BlobTransferable getVersion() {
		return transferable;
	}

	@Override
	public long reserveRemoteId() {
		if (isOnlyLocal()) {
			// The element takes the reserved id, so a later commit sees it as remote and updates
			// this reference instead of creating one.
			BlobController controller = getService().getController(project);
			BlobTransferable sf = controller.createBlobReference();
			transferable = sf;
			getElement().setId(sf.getId());
		}
		
		return transferable.getId();
	}
	
	@Override
	public void assignId(long id) {
		SimpleFileElement element = getElement();
		// Without an element there is nothing to hold the id, so the call has no effect.
		if (element == null) {
			return;
		}
		
		element.setId(id);
	}

	private void addLogEntry(Throwable e) {
		Logger logger = getService().getLogger();
		// Entries are logged under "handleCommit()", whichever commit path raised them.
		logger.throwing(getClass().getName(), "handleCommit()", e);
	}

	private void handleCommit() {
		if (autoCommit) {
			commit();
		}
	}

	/**
	 * Sets the autocommit state.
	 */
	@Override
	public void setAutoCommit(boolean value) {
		autoCommit = value;
	}

	@Override
	public String getFilesize(DataSizeMeasuringUnit unit) {
		return DataSizeMeasuringUnit.getReadableSize(unit, getFilesize());
	}

}
