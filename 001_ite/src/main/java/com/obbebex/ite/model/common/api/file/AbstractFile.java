package com.obbebex.ite.model.common.api.file;

import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;
import java.util.List;

/**
 * This is the base interface for all files and folders.
 *
 */
public interface AbstractFile extends IteTreeItem {

	/**
	 * Redeclared from IteTreeItem so files and folders share the same name contract.
	 */
	@Override
	String getName();
	
	void setName(final String name);
	
	String getDescription();
	
	void setDescription(final String description);
	
	User getModificationUser();
	
	Date getModificationDate();
	
	User getCreationUser();
	
	Date getCreationDate();
	
	/**
	 * Moving into another folder can be refused with IllegalMoveException.
	 */
	void setParent(final AttachedFolder parent) throws IllegalMoveException;
	
	AttachedFolder getParent();

	/**
	 * Covariant override that narrows the tree children to files and folders.
	 */
	@Override
	List<? extends AbstractFile> getChilds();
	
	/**
	 * Deletes an object.
	 * 
	 * @throws ElementInUseException	If the file is currently in use
	 */
	void delete() throws ElementInUseException;
	
	/**
	 * Query form of the check that delete() reports as ElementInUseException.
	 */
	boolean isDeletePossible();
	
	AttachedFileHierarchy getHierarchy();
}
