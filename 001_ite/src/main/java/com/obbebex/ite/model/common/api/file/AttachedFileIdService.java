/*
 * Maps attached files and folders to long ids, and resolves an id back to a file within a
 * hierarchy or a provider.
 */
package com.obbebex.ite.model.common.api.file;

public interface AttachedFileIdService {
	
	public long getId(final AbstractFile object);
	
	public AbstractFile getFile(final AttachedFileHierarchy hierarchy, final long id);
	
	public AbstractFile getFile(final AttachedFileProvider provider, final long id);
}
