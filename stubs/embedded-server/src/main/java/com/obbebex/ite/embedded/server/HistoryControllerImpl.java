/*
 * Stand-in for the ITE server: the controller of the history of a project.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.Records.HistoryRecord;
import com.obbebex.ite.history.server.api.ElementReferenceTransferable;
import com.obbebex.ite.history.server.api.HistoryController;
import com.obbebex.ite.history.server.api.HistoryTransferable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history entries the other controllers write when they change the data of a project.
 * The stand-in names its own elements by their short class names ("Project", "ProjectAttribute",
 * ...); a class given as filter matches an entry by its full or its short name.
 */
final class HistoryControllerImpl extends StoreController implements HistoryController {

	HistoryControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public List<HistoryTransferable> getHistory(long projectId, Long startDate, Long endDate) {
		return findEntries(projectId, null, null, startDate, endDate);
	}

	@Override
	public List<HistoryTransferable> getHistory(long projectId, String elementClass, Long startDate, Long endDate) {
		return findEntries(projectId, elementClass, null, startDate, endDate);
	}

	@Override
	public List<HistoryTransferable> getHistory(long projectId, String elementClass, long elementId, Long startDate,
			Long endDate) {
		return findEntries(projectId, elementClass, Long.valueOf(elementId), startDate, endDate);
	}

	private List<HistoryTransferable> findEntries(long projectId, String elementClass, Long elementId,
			Long startDate, Long endDate) {
		Store store = store();
		synchronized (store) {
			List<HistoryTransferable> result = new ArrayList<HistoryTransferable>();
			for (HistoryRecord entry : store.getData().history) {
				if (entry.getProjectId() == projectId
						&& (startDate == null || entry.getDate() >= startDate.longValue())
						&& (endDate == null || entry.getDate() <= endDate.longValue())
						&& (elementClass == null || involves(entry, elementClass, elementId))) {
					result.add(entry);
				}
			}
			return result;
		}
	}

	private static boolean involves(HistoryRecord entry, String elementClass, Long elementId) {
		String shortName = elementClass.substring(elementClass.lastIndexOf('.') + 1);
		for (ElementReferenceTransferable element : entry.getInvolvedElements()) {
			if ((elementClass.equals(element.getElementClass()) || shortName.equals(element.getElementClass()))
					&& (elementId == null || elementId.longValue() == element.getElementId())) {
				return true;
			}
		}
		return false;
	}
}
