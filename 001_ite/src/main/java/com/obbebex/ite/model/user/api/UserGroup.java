package com.obbebex.ite.model.user.api;

/**
 * A group of users as the server holds it.
 */
public interface UserGroup {

	/**
	 * Gets the description of the group shown to people.
	 * 
	 * @return the description.
	 */
	String getDescription();
}
