/*
 * Sets up the workbench: it creates an ApplicationWorkbenchWindowAdvisor for each window, names
 * the requirement views perspective for the first window, and in initialize writes workbench UI
 * preferences. Save-and-restore of window state is turned on only when the useSaveAndRestore
 * system property is true.
 */
package com.obbebex.ite.application;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies
 * the perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	/**
	 * The perspective opened in the initial window when no saved layout is restored.
	 */
	public String getInitialWindowPerspectiveId() {
		return "com.obbebex.ite.perspective.requirement.views.Perspective";
	}
	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
	 */
	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		//do not show traditional style use eclipse style insteadt 
		PlatformUI.getPreferenceStore().setValue("SHOW_TRADITIONAL_STYLE_TABS", false);
		PlatformUI.getPreferenceStore().setValue("CLOSE_EDITORS_ON_EXIT", "true");
		// Unset or any value other than "true", in any letter case, leaves window state unsaved
		// between sessions.
		String save_and_restore = System.getProperty("useSaveAndRestore");
		boolean use_save_and_restore = false;
		try {
			if(save_and_restore!=null) {
				use_save_and_restore = Boolean.parseBoolean(save_and_restore);
			}
		} catch (Throwable e) {
			
		}
		configurer.setSaveAndRestore(use_save_and_restore);
		// Comma-separated perspective ids listed on the perspective bar in addition to the open
		// one.
		PlatformUI.getPreferenceStore().setValue("PERSPECTIVE_BAR_EXTRAS", "com.obbebex.ite.importer.perspective.Perspective,com.obbebex.ite.perspective.query.ComplexSearchPerspective,com.obbebex.ite.perspective.requirement.views.Perspective,com.obbebex.ite.perspective.testcase.Perspective,com.obbebex.ite.perspective.testexecution.Perspective,com.obbebex.ite.perspective.logbook.perspective.LogbookPerspective");
		PlatformUI.getPreferenceStore().setValue("SHOW_MEMORY_MONITOR", "true");
		PlatformUI.getPreferenceStore().setValue("SHOW_SYSTEM_JOBS", "true");
		PlatformUI.getPreferenceStore().setValue("ENABLE_MIN_MAX", "true");
		PlatformUI.getPreferenceStore().setValue("initialFastViewBarLocation", "bottom");
		PlatformUI.getPreferenceStore().setValue("SHOW_OPEN_ON_PERSPECTIVE_BAR", "false");
	}
 
	
	
}
