/*
 * Stand-in for the ITE server's API: the transferable of a user.
 */
package com.obbebex.ite.user.server.api;

/**
 * A user as the server holds it.
 */
public interface UserTransferable {

	/**
	 * @return the login name of the user, which identifies the user.
	 */
	String getUserName();

	/**
	 * @return the name of the user shown to people, e.g. first and last name.
	 */
	String getName();
}
