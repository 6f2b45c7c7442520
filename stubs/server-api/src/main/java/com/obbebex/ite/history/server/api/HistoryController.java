/*
 * Stand-in for the ITE server's API: the controller of the history of a project.
 */
package com.obbebex.ite.history.server.api;

import java.util.List;

/**
 * Reads the history entries of a project. The time bounds are milliseconds since the epoch and
 * include their end points; a null bound leaves that side open.
 */
public interface HistoryController {

	/**
	 * @return the entries of the project.
	 */
	List<HistoryTransferable> getHistory(long projectId, Long startDate, Long endDate);

	/**
	 * @return the entries involving an element of the given class.
	 */
	List<HistoryTransferable> getHistory(long projectId, String elementClass, Long startDate, Long endDate);

	/**
	 * @return the entries involving the given element.
	 */
	List<HistoryTransferable> getHistory(long projectId, String elementClass, long elementId, Long startDate,
			Long endDate);
}
