package com.obbebex.ite.ui.views;

import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;

/**
 * A view showing the attached files of one element.
 */
public interface AttachedFileHierarchyView {

	/**
	 * The hierarchy shown, or null when no element is shown.
	 */
	AttachedFileHierarchy getFileHierarchy();
}
