/*
 * Named root node for a tree of attached files. Its name is fixed at construction, and an optional
 * AttachedFileHierarchy can be set later.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;

public class TreeRoot {

	private String name;
	private AttachedFileHierarchy attachedFiles;
	
	public TreeRoot(String name) {
		this.name = name;
	}
	
	public void setAttachedFileHierarchy(AttachedFileHierarchy attachedFiles) {
		this.attachedFiles = attachedFiles;
	}
	
	public String getName() {
		return name;
	}
	
	public AttachedFileHierarchy getAttachedFileHierarchy() {
		return this.attachedFiles;
	}

	/**
	 * False when no hierarchy was set or when its getFiles() list is empty. Only the size of that
	 * list decides.
	 */
	public boolean hasChildren() {
		if (attachedFiles != null) {
			if (attachedFiles.getFiles().size()  > 0) {
				return true;
			} 
			return false;
		}
		return false;
	}
	
}
