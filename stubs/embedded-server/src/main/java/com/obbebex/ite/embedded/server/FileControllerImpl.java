/*
 * Stand-in for the ITE server: the controller of the files and folders attached to elements.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.FileTransferable;
import com.obbebex.ite.common.server.api.FolderTransferable;
import com.obbebex.ite.embedded.server.Records.AbstractFileRecord;
import com.obbebex.ite.embedded.server.Records.FileRecord;
import com.obbebex.ite.embedded.server.Records.FolderRecord;
import com.obbebex.ite.embedded.server.Records.Stamp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the files and folders attached to elements; the data of a file is a blob of the
 * {@link BlobControllerImpl}. The store keeps folders without their children; they are handed out
 * with them.
 */
final class FileControllerImpl extends StoreController implements AbstractFileController {

	FileControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public FileTransferable createFile(long elementId, Long parentId) {
		Store store = store();
		synchronized (store) {
			checkParent(store, parentId);
			FileRecord file = new FileRecord(store.nextId(), elementId, parentId, "New File", "",
					Stamp.created(user()), null, 0);
			store.getData().files.put(file.getId(), file);
			store.save();
			return file;
		}
	}

	@Override
	public FolderTransferable createFolder(long elementId, Long parentId) {
		Store store = store();
		synchronized (store) {
			checkParent(store, parentId);
			FolderRecord folder = new FolderRecord(store.nextId(), elementId, parentId, "New Folder", "",
					Stamp.created(user()), Collections.<AbstractFileTransferable> emptyList());
			store.getData().files.put(folder.getId(), folder);
			store.save();
			return folder;
		}
	}

	@Override
	public List<? extends AbstractFileTransferable> getHierarchy(long elementId) {
		Store store = store();
		synchronized (store) {
			List<AbstractFileTransferable> result = new ArrayList<AbstractFileTransferable>();
			for (AbstractFileRecord record : store.getData().files.values()) {
				if (record.getElementId() == elementId) {
					result.add(withChildren(store, record));
				}
			}
			return result;
		}
	}

	/**
	 * Nothing in the stand-in server refers to a file, so every existing file may be deleted.
	 */
	@Override
	public boolean isDeleteFilePossible(long fileId) {
		Store store = store();
		synchronized (store) {
			getFile(store, fileId);
			return true;
		}
	}

	@Override
	public boolean isDeleteFolderPossible(long folderId) {
		Store store = store();
		synchronized (store) {
			getFolder(store, folderId);
			return !hasChildren(store, folderId);
		}
	}

	@Override
	public void deleteFile(long fileId) {
		Store store = store();
		synchronized (store) {
			getFile(store, fileId);
			store.getData().files.remove(fileId);
			store.save();
		}
	}

	@Override
	public void deleteFolder(long folderId) {
		Store store = store();
		synchronized (store) {
			getFolder(store, folderId);
			if (hasChildren(store, folderId)) {
				throw new IllegalStateException("Folder " + folderId + " is not empty.");
			}
			store.getData().files.remove(folderId);
			store.save();
		}
	}

	@Override
	public void saveFile(long fileId, long size) {
		Store store = store();
		synchronized (store) {
			FileRecord file = getFile(store, fileId);
			store.getData().files.put(fileId, file.update(file.getName(), file.getDescription(), file.getParentId(),
					file.getBlobRefId(), size, user()));
			store.save();
		}
	}

	@Override
	public FileTransferable updateFile(long fileId, String name, String description, Long parentId, Long blobRefId) {
		Store store = store();
		synchronized (store) {
			FileRecord old = getFile(store, fileId);
			checkParent(store, parentId);
			FileRecord file = old.update(name != null ? name : old.getName(),
					description != null ? description : old.getDescription(), parentId, blobRefId, old.getSize(),
					user());
			store.getData().files.put(fileId, file);
			store.save();
			return file;
		}
	}

	@Override
	public FolderTransferable updateFolder(long folderId, String name, String description, Long parentId) {
		Store store = store();
		synchronized (store) {
			FolderRecord old = getFolder(store, folderId);
			checkParent(store, parentId);
			// A folder cannot move into itself or one of its sub folders.
			for (Long id = parentId; id != null; id = store.getData().files.get(id).getParentId()) {
				if (id.longValue() == folderId) {
					throw new IllegalArgumentException("Folder " + folderId + " cannot move into itself.");
				}
			}
			FolderRecord folder = old.update(name != null ? name : old.getName(),
					description != null ? description : old.getDescription(), parentId, user());
			store.getData().files.put(folderId, folder);
			store.save();
			return (FolderTransferable) withChildren(store, folder);
		}
	}

	private static AbstractFileTransferable withChildren(Store store, AbstractFileRecord record) {
		if (!(record instanceof FolderRecord)) {
			return record;
		}
		List<AbstractFileTransferable> children = new ArrayList<AbstractFileTransferable>();
		for (AbstractFileRecord child : store.getData().files.values()) {
			if (child.getParentId() != null && child.getParentId().longValue() == record.getId()) {
				children.add(withChildren(store, child));
			}
		}
		return ((FolderRecord) record).withChildren(children);
	}

	private static boolean hasChildren(Store store, long folderId) {
		for (AbstractFileRecord child : store.getData().files.values()) {
			if (child.getParentId() != null && child.getParentId().longValue() == folderId) {
				return true;
			}
		}
		return false;
	}

	private static void checkParent(Store store, Long parentId) {
		if (parentId != null) {
			getFolder(store, parentId.longValue());
		}
	}

	private static FileRecord getFile(Store store, long fileId) {
		AbstractFileRecord record = store.getData().files.get(fileId);
		if (!(record instanceof FileRecord)) {
			throw missing("file", fileId);
		}
		return (FileRecord) record;
	}

	private static FolderRecord getFolder(Store store, long folderId) {
		AbstractFileRecord record = store.getData().files.get(folderId);
		if (!(record instanceof FolderRecord)) {
			throw missing("folder", folderId);
		}
		return (FolderRecord) record;
	}
}
