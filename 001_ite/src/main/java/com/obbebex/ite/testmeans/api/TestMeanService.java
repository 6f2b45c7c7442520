package com.obbebex.ite.testmeans.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The service that manages the {@link TestMean}s of a project, a tree of means by which
 * requirements are verified. Its async managers are preloaded with the project, and it fires the
 * model events (object created, deleted, property change) of its test means to its listeners.
 */
public interface TestMeanService extends AsyncService {

	/**
	 * Creates a new test mean with the given name at the root level of the project.
	 * 
	 * @param project the project
	 * @param name the name of the new test mean
	 * @return the new test mean
	 * @throws MissingRightException if the user lacks the test mean manager role
	 */
	TestMean createTestMean(Project project, String name) throws MissingRightException;

	/**
	 * Deletes the given test mean.
	 * 
	 * @param testMean the test mean to delete
	 * @throws ElementInUseException with error code 603 (TESTMEAN_IN_USE) if the test mean is
	 *             still used, e.g. linked in a validation matrix or by a test definition
	 * @throws MissingRightException if the user lacks the test mean manager role
	 */
	void deleteTestMean(TestMean testMean) throws ElementInUseException, MissingRightException;

	/**
	 * Returns the test means of the project that have no parent.
	 * 
	 * @param project the project
	 * @return the root test means, an empty list if there are none
	 */
	List<? extends TestMean> getRootTestMeans(Project project);

	/**
	 * Returns the test mean of the project with the given name.
	 * 
	 * @param project the project
	 * @param name the name
	 * @return the test mean, or null if none has this name
	 */
	TestMean findTestMeanByName(Project project, String name);

	/**
	 * Returns the test mean of the project with the given alias.
	 * 
	 * @param project the project
	 * @param alias the alias
	 * @return the test mean, or null if none has this alias
	 */
	TestMean findTestMeanByAlias(Project project, String alias);

	/**
	 * Returns the test mean of the project with the given number.
	 * 
	 * @param project the project
	 * @param number the number
	 * @return the test mean, or null if none has this number
	 */
	TestMean findTestMeanByNumber(Project project, Integer number);

	/**
	 * Returns true if the current user holds the test mean manager role in the given project. A
	 * server project asks the server; in a local project the role is always granted.
	 * 
	 * @param project the project
	 * @return whether the user may change test means
	 */
	boolean hasUserTestMeanManagerRole(Project project);

}
