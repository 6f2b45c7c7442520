/*
 * Passes the create command to TestMeansView.createTestMean when that view is the active part; in
 * any other part, or with no active part, the command does nothing and returns null.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.TestMeansView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateTestMeanHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		StructuredSelection structuredSelection = HandlerUtil.getCurrentSelection(event) instanceof StructuredSelection ? (StructuredSelection) HandlerUtil.getCurrentSelection(event) : null;

		// The view itself decides where and how the new test means entry is created.
		if (part != null && part instanceof TestMeansView) {
			((TestMeansView) part).createTestMean();
		}

		return null;
	}

}
