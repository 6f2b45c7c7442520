package com.obbebex.ite.model.common.api.file;

import java.util.List;

/**
 * Container of attached files; getProvider returns the owner of this hierarchy.
 */
public interface AttachedFileHierarchy {

	List<? extends AbstractFile> getFiles();
	
	AttachedFolder createFolder();
	
	AttachedFile createFile();
	
	/**
	 * Returns true if a modification of this hierarchy is allowed.
	 * 
	 * @return
	 */
	boolean isHierarchyModifiable();
	
	/**
	 * Owner of this hierarchy; AttachedFileProvider.getAttachedFiles leads back here.
	 */
	AttachedFileProvider getProvider();
	
}
