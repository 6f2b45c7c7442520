/*
 * One history record: a long date value, a user name, a message and the elements it involved.
 */
package com.obbebex.ite.model.common.api.history;

import java.util.List;

public interface HistoryEntry {

	long getDate();
	
	String getUser();
	
	String getMessage();
	
	List<ElementReference> getInvolvedElements();
}
