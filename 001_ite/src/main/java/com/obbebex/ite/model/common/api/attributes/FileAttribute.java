package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute file type.
 */
public interface FileAttribute extends Attribute {

	/**
	 * @return true if the path of the attribute points to an existing file entry.
	 */
	public boolean exists();
}
