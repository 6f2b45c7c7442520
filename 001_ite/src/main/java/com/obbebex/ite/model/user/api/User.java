package com.obbebex.ite.model.user.api;

/**
 * A user of the program. Two users are equal if their user names are equal.
 */
public interface User {

	/**
	 * Gets the login name of the user, which identifies the user.
	 * 
	 * @return the user name.
	 */
	String getUserName();

	/**
	 * Gets the name of the user shown to people.
	 * 
	 * @return the display name.
	 */
	String getName();
}
