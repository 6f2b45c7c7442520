/*
 * Stand-in for the ITE server's API: the transferable of a user group.
 */
package com.obbebex.ite.user.server.api;

/**
 * A group of users as the server holds it.
 */
public interface UserGroupTransferable {

	/**
	 * @return the description of the group shown to people.
	 */
	String getDescription();
}
