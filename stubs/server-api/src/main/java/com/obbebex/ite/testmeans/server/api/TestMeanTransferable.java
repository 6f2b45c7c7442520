/*
 * Stand-in for the ITE server's API: the transferable of a test mean.
 */
package com.obbebex.ite.testmeans.server.api;

/**
 * A test mean of a project; test means form a tree through their parent ids.
 */
public interface TestMeanTransferable {

	long getId();

	long getProjectId();

	/**
	 * @return the id of the parent test mean, or null for a root test mean.
	 */
	Long getParentId();

	String getName();

	String getAlias();

	int getNumber();

	String getDescription();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();
}
