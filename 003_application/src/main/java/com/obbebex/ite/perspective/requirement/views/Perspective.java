package com.obbebex.ite.perspective.requirement.views;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The requirement management perspective, the initial perspective of the workbench window
 * (ApplicationWorkbenchAdvisor.getInitialWindowPerspectiveId). It lays out the views of this
 * program around the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}

}
