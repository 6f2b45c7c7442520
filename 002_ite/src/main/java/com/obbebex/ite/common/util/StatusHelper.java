package com.obbebex.ite.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Collects statuses and combines them into a MultiStatus.
 */
public class StatusHelper {

	private String pluginId;

	private List<IStatus> statusList;

	/**
	 * Constructor.
	 */
	public StatusHelper(String pluginId) {
		// A null id becomes "unknown", so every created Status carries a plugin id.
		this.pluginId = (pluginId != null) ? pluginId : "unknown";
		statusList = new LinkedList<>();
	}

	public boolean isEmpty() {
		return statusList.isEmpty();
	}

	public void addStatus(final int severity, final String message, final Throwable exception) {
		// create status
		Status status = new Status(severity, pluginId, message, exception);
		// add status
		statusList.add(status);
	}

	public void addStatus(final int severity, final String message) {
		addStatus(severity, message, null);
	}

	public void addError(final String message) {
		addError(message, null);
	}

	public void addError(final String message, final Throwable exception) {
		addStatus(IStatus.ERROR, message, exception);
	}

	public void addWarning(final String message) {
		addStatus(IStatus.WARNING, message);
	}

	public void addInfo(final String message) {
		addStatus(IStatus.INFO, message);
	}

	/**
	 * Generates MultiStatus. The message is taken from the map entry of the
	 * highest severity among the collected statuses.
	 * 
	 * @param map
	 *            map with status levels and target messages.
	 * @return multistatus.
	 */
	public IStatus generateMultiStatus(final Map<Integer, String> map) {
		// if there are not statuses,
		// no statuses was added
		if (statusList.isEmpty()) {
			// Without statuses the shared OK status is returned and the message map is not read.
			return Status.OK_STATUS;
		}
		// add all severities to set
		// the set guarantees uniqueness
		Set<Integer> severitySet = new HashSet<>();
		// Only distinct severities matter for choosing the message.
		for (IStatus status : statusList) {
			severitySet.add(status.getSeverity());
		}
		// create list and fill it with severities
		List<Integer> severityList = new ArrayList<>(severitySet);
		// Sorting and reversing puts the largest severity constant first. For example, INFO (1)
		// and ERROR (4) give 4. If the map has no entry for it, the message is null. IStatus.OK
		// below is the code only; MultiStatus takes its severity from the children.
		Collections.sort(severityList);
		// reverse order to get max severity
		Collections.reverse(severityList);
		// get max severity
		Integer maxSeverity = severityList.get(0);
		// get message
		String message = map.get(maxSeverity);
		// convert statuses form the list to array
		IStatus[] statuses = statusList.toArray(new IStatus[statusList.size()]);
		// create MultiStatus
		return new MultiStatus(pluginId, IStatus.OK, statuses, message, null);
	}

}
