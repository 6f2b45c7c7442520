package com.obbebex.ite.model.common.impl.blobstream;

import com.obbebex.ite.common.server.api.BlobTransferable;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileElement;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileProviderCallback;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The transfer/model object for a {@link SimpleFile}
 */
public class SimpleFileElementImpl implements SimpleFileElement {

	/** Increment me with every change ! */
	private static final long serialVersionUID = 1L;

	/** Increment me with every change ! */
	private static final int classVersion = 1;

	// -- Member-variables of version 1.
	
	private long id;

	private long size;

	private String description;

	private String name;

	/**
	 * Whether the element is marked for removal.
	 */
	private boolean isFlaggedForRemove;

	/**
	 * The data which should be included into the element or null, if nothing 
	 * was changed.
	 */
	private File data;

	/**
	 * Gets notified about every update of this element.
	 */
	private SimpleFileProviderCallback providerCallback;
	
	public SimpleFileElementImpl() {
		super();
		// An id of -1 marks the element as local-only for the adapter.
		this.id = -1;
		this.size = 0;
		this.description = "";
		this.name = "";
		this.isFlaggedForRemove = false;
		this.data = null;
		this.providerCallback = null;
	}
	
	@Override
	public void assign(long id, long filesize, String filename, String description) {
		this.id = id;
		this.size = filesize;
		this.description = description;
		this.name = filename;
		this.isFlaggedForRemove = false;
		this.data = null;
		// The callback is cleared before notifyUpdate, so assign never notifies and drops any
		// earlier callback.
		this.providerCallback = null;
		notifyUpdate();
	}
	
	@Override
	public void assign(BlobTransferable blob) {
		this.id = blob.getId();
		this.size = blob.getFilesize();
		this.description = blob.getDescription();
		this.name = blob.getFilename();
		this.isFlaggedForRemove = false;
		this.data = null;
		this.providerCallback = null;
		notifyUpdate();
	}

	@Override
	public void setId(long id) {
		this.id = id;
		notifyUpdate();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setSize(long size) {
		this.size = size;
		notifyUpdate();
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public void setDescription(String description) {
		// Null becomes "", which keeps comparisons with the remote values free of null.
		this.description = description == null ? "" : description;
		notifyUpdate();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setName(String name) {
		this.name = name == null ? "" : name;
		notifyUpdate();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setFlaggedForRemove(boolean value) {
		isFlaggedForRemove = value;
		notifyUpdate();
	}

	@Override
	public boolean isFlaggedForRemove() {
		return isFlaggedForRemove;
	}

	@Override
	public void setData(File data) {
		this.data = data;
		// Clearing data resets the size to 0 but keeps the name; new data takes the name and
		// length of the file.
		size = 0;
		if (data != null) {
			name = data.getName();
			size = data.length();
		}
		notifyUpdate();
	}

	@Override
	public File getData() {
		return data;
	}
	
	/**
	 * Reads the object data in the own versioned format.
	 * 
	 * @param ois The input stream containing the object data in own version.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ois) 
	  throws IOException, ClassNotFoundException
    {
		// The version read first selects the field layout; an unknown version leaves all fields as
		// read by default.
		int classVersion = ois.readInt();
		switch(classVersion) {
		case(1):
			// This order must match writeObject exactly; a new layout needs a new classVersion and
			// a new case.
			id = ois.readLong();
			size = ois.readLong();
			description = (String) ois.readObject();
			name = (String) ois.readObject();
			isFlaggedForRemove = ois.readBoolean();
			data = (File) ois.readObject();
			providerCallback = (SimpleFileProviderCallback)ois.readObject();
		break;

		}
    }
	
	/**
	 * Writes the object data in the own versioned format.
	 * 
	 * @param oos The output stream to write the object data in own version.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void writeObject(ObjectOutputStream oos)
	  throws IOException, ClassNotFoundException
	{
		oos.writeInt(classVersion);
		oos.writeLong(id);
		oos.writeLong(size);
		oos.writeObject(description);
		oos.writeObject(name);
		oos.writeBoolean(isFlaggedForRemove);
		oos.writeObject(data);
		// The callback is written as an object, so it must be serializable or writing fails with
		// NotSerializableException.
		oos.writeObject(providerCallback);
	}

	/**
	 * Signals any references that there was a update of the object.  
	 */
	private void notifyUpdate() {
		if (providerCallback != null) {
			providerCallback.notifyUpdate();
		}
	}
	
	@Override
	public void setProviderCallback(SimpleFileProviderCallback provider) {
		this.providerCallback = provider;
	}

}
