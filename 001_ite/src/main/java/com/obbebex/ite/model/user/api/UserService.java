package com.obbebex.ite.model.user.api;

import java.util.List;

/**
 * The user service interface. With an open server connection the users are those of the server
 * and the current user is the one logged in; without one (local login) the current user is the
 * user who runs the program.
 */
public interface UserService {

	/**
	 * Finds a user by user name.
	 * 
	 * @param userName
	 *            the login name of the user.
	 * @return the user, or <code>null</code> if the user name is <code>null</code> or the server
	 *         knows no such user.
	 */
	User findUser(String userName);

	/**
	 * Gets the user of the current login.
	 * 
	 * @return the current user.
	 */
	User getCurrentUser();

	/**
	 * Gets the user name of the current login.
	 * 
	 * @return the user name of the current user.
	 */
	String getCurrentUserName();

	/**
	 * Gets the groups of the user of the current login.
	 * 
	 * @return the groups of the current user, empty for a local login.
	 */
	List<? extends UserGroup> getCurrentUserGroups();
}
