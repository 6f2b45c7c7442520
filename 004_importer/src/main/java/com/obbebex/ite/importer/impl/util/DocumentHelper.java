/*
 * Provides a static check of whether a document's lock belongs to the current user, obtained from
 * the UserService in the ServiceLookup; the service is only requested when the document is
 * actually locked, otherwise the answer is false at once.
 */
package com.obbebex.ite.importer.impl.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;

public class DocumentHelper {

	/**
	 * Private constructor to avoid instantiation of utility class <tt>DocumentHelper</tt>.
	 */
	private DocumentHelper() {}


	public static boolean isLockedByCurrentUser(ServiceLookup serviceLookup, Document document) {
		if (document.isLocked()) {
			UserService userService = serviceLookup.requireService(UserService.class);
			User currentUser = userService.getCurrentUser();
			if (NullSafeHelper.areEqual(currentUser, document.getUserWhoLocked())) {
				return true;
			}
		}
		return false;
	}

}
