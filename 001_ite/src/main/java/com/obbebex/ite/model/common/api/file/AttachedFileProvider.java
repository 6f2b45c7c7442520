/*
 * Exposes the hierarchy of attached files and folders held by the implementor.
 */
package com.obbebex.ite.model.common.api.file;

public interface AttachedFileProvider {

	AttachedFileHierarchy getAttachedFiles();
	
}
