/*
 * Stand-in for the ITE server's API: the transferable of a history entry.
 */
package com.obbebex.ite.history.server.api;

import java.util.List;

/**
 * One entry of the history of a project: who changed which elements, when, and how.
 */
public interface HistoryTransferable {

	/**
	 * @return the time of the entry in milliseconds since the epoch.
	 */
	long getDate();

	String getMessage();

	String getUser();

	List<ElementReferenceTransferable> getInvolvedElements();
}
