package com.obbebex.ite.testcase.api;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;

import java.util.List;

/**
 * A test case document: the root chapter of its chapters and test cases. It is built on a
 * {@link TestDefinitionDocument}; each test case stands for a test definition of that document.
 * Besides the commits of {@link Document}, it commits with the option to update the procedure
 * links of the test definitions.
 */
public interface TestCaseDocument extends Document, TestCaseChapter {

	/**
	 * Returns the test definition document this document is built on.
	 * 
	 * @return the test definition document
	 */
	TestDefinitionDocument getTestDefinitionDocument();

	/**
	 * Returns the ids of the test definitions of this document that have test cases.
	 * 
	 * @return the test definition ids
	 */
	List<Integer> getTestDefinitionIds();

	/**
	 * Returns the test cases of the test definition with the given id.
	 * 
	 * @param testDefinitionId the test definition id ({@link #getTestDefinitionIds()})
	 * @return the test cases, an empty list if there are none
	 */
	List<? extends TestCase> getTestCases(Integer testDefinitionId);

	/**
	 * Commits all changes of this document, as
	 * {@link #commitAllDocumentChanges(String, boolean, boolean, ProgressCallback, CommitConflictCallback)}
	 * does.
	 * 
	 * @param comment the commit comment
	 * @param create true for a new major version
	 * @param withLocks whether the commit takes the locks of the document
	 * @param monitor receives the progress of the commit
	 * @param conflictCallback asked when the server holds conflicting structure changes
	 * @param updateTestDefinitionLinks true to update the procedure links of the committed test
	 *            definitions
	 * @throws UncommitedLinkTargetException if a test definition links to an uncommitted
	 *             requirement
	 * @throws MissingRightException if the user lacks the test definition manager role
	 */
	void commitAllDocumentChanges(String comment, boolean create, boolean withLocks, ProgressCallback monitor,
			CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException;

	/**
	 * Commits all changes of this document, as
	 * {@link #commitAllDocumentChanges(String, boolean, ProgressCallback, CommitConflictCallback)}
	 * does.
	 * 
	 * @param comment the commit comment
	 * @param create true for a new major version
	 * @param monitor receives the progress of the commit
	 * @param conflictCallback asked when the server holds conflicting structure changes
	 * @param updateTestDefinitionLinks true to update the procedure links of the committed test
	 *            definitions
	 * @throws UncommitedLinkTargetException if a test definition links to an uncommitted
	 *             requirement
	 * @throws MissingRightException if the user lacks the test definition manager role
	 */
	void commitAllDocumentChanges(String comment, boolean create, ProgressCallback monitor,
			CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException;

	/**
	 * Commits only the given parts of this document, as
	 * {@link #commitSomeDocumentChanges(List, String, boolean, ProgressCallback, CommitConflictCallback)}
	 * does.
	 * 
	 * @param parts the parts to commit
	 * @param comment the commit comment
	 * @param create true for a new major version
	 * @param monitor receives the progress of the commit
	 * @param conflictCallback asked when the server holds conflicting structure changes
	 * @param updateTestDefinitionLinks true to update the procedure links of the committed test
	 *            definitions
	 * @throws UncommitedLinkTargetException if a test definition links to an uncommitted
	 *             requirement
	 * @throws MissingRightException if the user lacks the test definition manager role
	 */
	void commitSomeDocumentChanges(List<DocumentPart> parts, String comment, boolean create,
			ProgressCallback monitor, CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException;

}
