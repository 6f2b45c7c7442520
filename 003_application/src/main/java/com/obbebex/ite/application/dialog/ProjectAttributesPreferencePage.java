/*
 * Preference page that embeds the project attributes composite; Apply, OK and applyData all call
 * its doSave, and init does nothing.
 */
package com.obbebex.ite.application.dialog;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProjectAttributesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private ProjectAttributesConfigComposite configComposite;

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		configComposite = new ProjectAttributesConfigComposite(parent);
		// Copies the parent's background so the composite blends into the page.
		configComposite.setBackground(parent.getBackground());
		return configComposite;
	}

	/**
	 * Saves the configured project attributes.
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		configComposite.doSave();
	}

	/**
	 * Saves the configured project attributes.
	 * @see org.eclipse.jface.preference.PreferencePage#applyData(java.lang.Object)
	 */
	@Override
	public void applyData(Object data) {
		configComposite.doSave();
	}

	@Override
	public boolean performOk() {
		// The result of super.performOk is returned even if doSave reported a failed project
		// number, so the page still closes.
		configComposite.doSave();
		return super.performOk();
	}

}
