/*
 * Stand-in for the ITE server's API: the controller of test means.
 */
package com.obbebex.ite.testmeans.server.api;

import java.util.List;

/**
 * Creates, reads, changes and deletes the test means of a project. Every changing call returns the
 * state the server holds afterwards.
 */
public interface TestMeanController {

	/**
	 * @return true if the logged in user may create, change, move and delete test means.
	 */
	boolean isUserTestMeanManager();

	List<? extends TestMeanTransferable> getTestMeans(long projectId);

	/**
	 * Creates a root test mean; its number is the highest number of the project's test means plus
	 * one.
	 *
	 * @return the new test mean with its server id.
	 */
	TestMeanTransferable createTestMean(long projectId, String name);

	/**
	 * Sets all values of the test mean.
	 *
	 * @param parentId
	 *            the id of the new parent (a test mean of the same project, not the test mean
	 *            itself nor one of its descendants), or null for a root test mean
	 */
	TestMeanTransferable updateTestMean(long testMeanId, String name, String alias, int number, String description,
			Long parentId);

	/**
	 * Deletes the test mean; its children take its parent.
	 */
	void deleteTestMean(long testMeanId);

	void deleteTestMeansInProject(long projectId);
}
