/*
 * Queries history entries in several ways. By project id, results can be limited to a date range,
 * further narrowed by element class, and optionally narrowed to a single element id. They can also
 * be asked for one typed element, with or without a date range, or for a whole project object
 * within a date range.
 */
package com.obbebex.ite.model.common.api.history;

import com.obbebex.ite.model.project.api.Project;

import java.util.Date;
import java.util.List;

public interface HistoryService {

	List<HistoryEntry> getHistory(final long projectId, final Date startDate, final Date endDate);
	
	List<HistoryEntry> getHistory(final long projectId, final Class<?> filter, final Date startDate, final Date endDate);
	List<HistoryEntry> getHistory(final long projectId, final Class<?> filter, final long elementId, final Date startDate, final Date endDate);
	
	<T> List<HistoryEntry> getHistory(final Class<T> filter, final T element, final Date startDate, final Date endDate);
	<T> List<HistoryEntry> getHistory(final Class<T> filter, final T element);
	
	public List<HistoryEntry> getHistory(final Project project, Date startDate, Date endDate);
}
