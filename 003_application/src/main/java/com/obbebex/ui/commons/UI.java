package com.obbebex.ui.commons;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Static access to the running workbench: its active window, page, part, shell and selection.
 * The getters return null when there is no such element (no window open yet, no active page).
 */
public class UI {

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * The active workbench window. Off the display thread, or while no window is active, the first
	 * open window is taken.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null && getWorkbench().getWorkbenchWindowCount() > 0) {
			window = getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActivePart();
	}

	/**
	 * The shell of the active workbench window, or the display's active shell when no window is
	 * open.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : getDisplay().getActiveShell();
	}

	public static Display getDisplay() {
		return getWorkbench().getDisplay();
	}

	/**
	 * Returns the view with this id in the active page, or null when it is not open there.
	 */
	public static IViewPart findView(String viewId) {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.findView(viewId);
	}

	/**
	 * The current selection of the active window. A selection that is not structured, or no
	 * window, gives an empty selection.
	 */
	public static IStructuredSelection getActiveStructuredSelection() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		ISelection selection = window == null ? null : window.getSelectionService().getSelection();
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}

	/**
	 * Returns the first element of selection as type (directly or adapted), or null when the
	 * selection is not structured, is empty or its first element is no type.
	 */
	public static <T> T getSelectedElement(ISelection selection, Class<T> type) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			return Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), type);
		}
		return null;
	}

	private UI() {
	}
}
