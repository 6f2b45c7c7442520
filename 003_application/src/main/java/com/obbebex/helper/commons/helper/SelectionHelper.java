package com.obbebex.helper.commons.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Reads the selected objects out of a structured selection.
 */
public class SelectionHelper {

	/**
	 * Returns the first selected object, or null when the selection is null or empty.
	 */
	public static Object getSelectedObject(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		return selection.getFirstElement();
	}

	/**
	 * Returns all selected objects in selection order. A null or empty selection gives an empty
	 * list.
	 */
	public static List<Object> getSelectedObjects(IStructuredSelection selection) {
		List<Object> result = new ArrayList<Object>();
		if (selection != null) {
			for (Object obj : selection.toList()) {
				result.add(obj);
			}
		}
		return result;
	}

	private SelectionHelper() {
	}
}
