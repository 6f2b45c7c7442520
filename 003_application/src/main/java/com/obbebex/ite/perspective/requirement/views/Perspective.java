package com.obbebex.ite.perspective.requirement.views;

import com.obbebex.ite.application.helper.GlobalPluginIds;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The requirement management perspective, the initial perspective of the workbench window
 * (ApplicationWorkbenchAdvisor.getInitialWindowPerspectiveId). It lays out the views of this
 * program around the editor area: the requirement explorer on the left, the test means on the
 * right, the attributes and attached files below. plugin.xml uses it for every perspective the
 * program names, since they all show these views.
 */
public class Perspective implements IPerspectiveFactory {

	private static final String[] BOTTOM_VIEWS = { GlobalPluginIds.GENERIC_ATTRIBUTES_VIEW,
			GlobalPluginIds.ATTACHEDFILE_VIEW, GlobalPluginIds.TESTRUN_ATTACHED_FILES_VIEW };

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		layout.addView(GlobalPluginIds.RQMT_EXPLORER_VIEW, IPageLayout.LEFT, 0.3f, editorArea);
		layout.addView(GlobalPluginIds.TESTMEANS_VIEW, IPageLayout.RIGHT, 0.6f, editorArea);
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.6f, editorArea);
		for (String id : BOTTOM_VIEWS) {
			bottom.addView(id);
		}

		// Window > Show Views lists these.
		layout.addShowViewShortcut(GlobalPluginIds.RQMT_EXPLORER_VIEW);
		layout.addShowViewShortcut(GlobalPluginIds.TESTMEANS_VIEW);
		for (String id : BOTTOM_VIEWS) {
			layout.addShowViewShortcut(id);
		}
	}

}
