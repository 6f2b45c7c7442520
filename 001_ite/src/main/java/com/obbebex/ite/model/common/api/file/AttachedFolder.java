/*
 * A folder node in an attached-file hierarchy that lists its children and creates new files and
 * subfolders.
 */
package com.obbebex.ite.model.common.api.file;

import java.util.List;

public interface AttachedFolder extends AbstractFile {

	@Override
	List<? extends AbstractFile> getChilds();
	
	AttachedFolder createFolder();
	
	AttachedFile createFile();
	
}
