/*
 * Stand-in for the ITE server's API: the controller of the server's users and user groups.
 */
package com.obbebex.ite.user.server.api;

import java.util.List;

/**
 * Reads the users the server knows and the user of the connection the controller was handed out
 * for (the user who logged in to the server).
 */
public interface UserController {

	/**
	 * @return the user logged in on this connection, never null.
	 */
	UserTransferable getCurrentUser();

	/**
	 * @param userName
	 *            the login name of a user
	 * @return the user with this login name, or null if the server knows no such user.
	 */
	UserTransferable getUser(String userName);

	/**
	 * @return the groups the user logged in on this connection belongs to; empty if none.
	 */
	List<? extends UserGroupTransferable> getCurrentUserGroups();
}
