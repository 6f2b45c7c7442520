/*
 * Presents a test definition document as a test case document. Document data, ids, locks and
 * server commits go straight to the wrapped test definition document. Parts travel through a
 * two-way mapping: parts coming out of the test definition document are turned into their test
 * case faces through the service, and faces passed into commits are turned back into their test
 * definition parts first. The two views therefore share one document state, and a change through
 * either is seen by the other.
 */
package com.obbebex.ite.testcase.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.DocumentIterator;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.document.util.DocumentQueries;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testdefinition.logic.TestDefinitionAdapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionDocumentAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A test case document: the test case face of a test definition document. Its own data, its
 * structure, its commits and its lock are those of the test definition document; each test case
 * has the part id of its test definition.
 */
public class TestCaseDocumentAdapter extends TestCaseChapterAdapter implements TestCaseDocument, DocumentQueries {

	/**
	 * The same object the superclass holds as its part, kept here under its concrete type so the
	 * document-only methods can be called without casts.
	 */
	private final TestDefinitionDocumentAdapter document;

	TestCaseDocumentAdapter(TestCaseServiceImpl service, TestDefinitionDocumentAdapter document) {
		super(service, document);
		this.document = document;
	}

	@Override
	public TestDefinitionDocumentAdapter getTestDefinitionDocument() {
		return document;
	}

	/**
	 * The inherited version casts the part to a test definition chapter adapter; the root instead
	 * asks the test definition document itself to create the test definition, so no such cast is
	 * made here.
	 */
	@Override
	TestDefinitionAdapter createTestDefinition() {
		return document.createTestDefinition();
	}

	@Override
	public List<Integer> getTestDefinitionIds() {
		return document.getTestDefinitionIds();
	}

	/**
	 * @return the test case of the test definition; a test definition has one test case.
	 */
	@Override
	public List<TestCaseAdapter> getTestCases(Integer testDefinitionId) {
		// The id is read as a part id of the document, and a null id throws on unboxing. An id
		// that names a chapter or text, or no part at all, is not a test definition, so the result
		// is an empty list rather than an error.
		DocumentPart part = document.getDocumentPart(testDefinitionId.intValue());
		if (!(part instanceof TestDefinitionAdapter)) {
			return Collections.emptyList();
		}
		return Collections.singletonList((TestCaseAdapter) service.getFace((TestDefinitionAdapter) part));
	}

	@Override
	public Project getProject() {
		return document.getProject();
	}

	@Override
	public String getAlias() {
		return document.getAlias();
	}

	@Override
	public void setAlias(String alias) {
		document.setAlias(alias);
	}

	@Override
	public String getDescription() {
		return document.getDescription();
	}

	@Override
	public void setDescription(String description) {
		document.setDescription(description);
	}

	@Override
	public Map<String, String> getMetaData() {
		return document.getMetaData();
	}

	@Override
	public void putMetaData(String key, String value) {
		document.putMetaData(key, value);
	}

	@Override
	public void removeMetaData(String key) {
		document.removeMetaData(key);
	}

	@Override
	public boolean isOnlyImportingAllowed() {
		return document.isOnlyImportingAllowed();
	}

	@Override
	public void setOnlyImportingAllowed(boolean onlyImportingAllowed) {
		document.setOnlyImportingAllowed(onlyImportingAllowed);
	}

	/**
	 * Deletes the test definition document, on the server too if it is committed.
	 */
	@Override
	public void delete() {
		document.delete();
		// The deletion event is fired only after the document's delete returns normally; if it
		// throws, listeners hear nothing.
		service.fireEvent(EventFactory.createObjectDeletedEvent(this));
	}

	@Override
	public DocumentPart getDocumentPart(int documentId) {
		DocumentPart part = document.getDocumentPart(documentId);
		// A missing part stays null; any other part is replaced by its test case face, so a test
		// definition comes back as its test case and a chapter as its test case chapter.
		return part == null ? null : service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) part);
	}

	@Override
	public Set<Integer> getDocumentPartIds() {
		return document.getDocumentPartIds();
	}

	@Override
	public void resetDocumentIdCounter() {
		document.resetDocumentIdCounter();
	}

	@Override
	public DocumentIterator getDocumentIterator() {
		// Both iterator variants are wrapped so callers walking the document see test case faces,
		// never the test definition parts.
		return new FaceIterator(document.getDocumentIterator());
	}

	@Override
	public DocumentIterator getDocumentIterator(int startPosition) {
		return new FaceIterator(document.getDocumentIterator(startPosition));
	}

	/**
	 * Iterates over the test case faces of the parts of the test definition document.
	 */
	private final class FaceIterator implements DocumentIterator {

		/**
		 * Position, chapter level and hasNext pass through unchanged, so only the objects returned
		 * by next differ from the wrapped iterator.
		 */
		private final DocumentIterator iterator;

		FaceIterator(DocumentIterator iterator) {
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public DocumentPart next() {
			// The cast expects every part the test definition iterator yields to be a part
			// adapter, as getFace requires.
			return service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) iterator.next());
		}

		@Override
		public int getNextChapterLevel() {
			return iterator.getNextChapterLevel();
		}

		@Override
		public int getPositionInDocument() {
			return iterator.getPositionInDocument();
		}
	}

	@Override
	public boolean hasDocumentStructureChanges() {
		return document.hasDocumentStructureChanges();
	}

	@Override
	public void forceUpdateDocumentFromServer() {
		document.forceUpdateDocumentFromServer();
	}

	@Override
	public void refreshDocumentFromServer(StructureChangesCallback structureChangesManager) {
		document.refreshDocumentFromServer(structureChangesManager);
	}

	@Override
	@Deprecated
	public void commitDocumentStructureChanges(String comment, boolean create) throws MissingRightException {
		document.commitDocumentStructureChanges(comment, create);
	}

	@Override
	@Deprecated
	public void commitAllDocumentChanges(String comment, boolean create) throws UncommitedLinkTargetException,
			MissingRightException {
		// Every commitAll call in this class passes false as its third argument. This overload
		// also passes false for updating test definition links, and null for the monitor and the
		// conflict callback.
		document.commitAll(comment, create, false, false, null, null);
	}

	@Override
	@Deprecated
	public void commitAllDocumentChanges(String comment, boolean create, ProgressCallback monitor,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException {
		document.commitAll(comment, create, false, false, monitor, conflictCallback);
	}

	/**
	 * The locks are not part of a commit: {@link #lock(String)} and {@link #unlock()} act at once.
	 */
	@Override
	public void commitAllDocumentChanges(String comment, boolean create, boolean withLocks, ProgressCallback monitor,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException {
		// The withLocks argument is not forwarded; the call is the same as the overload without
		// it.
		document.commitAll(comment, create, false, false, monitor, conflictCallback);
	}

	/**
	 * The locks are not part of a commit: {@link #lock(String)} and {@link #unlock()} act at once.
	 */
	@Override
	public void commitAllDocumentChanges(String comment, boolean create, boolean withLocks, ProgressCallback monitor,
			CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException {
		document.commitAll(comment, create, false, updateTestDefinitionLinks, monitor, conflictCallback);
	}

	@Override
	public void commitAllDocumentChanges(String comment, boolean create, ProgressCallback monitor,
			CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException {
		document.commitAll(comment, create, false, updateTestDefinitionLinks, monitor, conflictCallback);
	}

	@Override
	public void commitSomeDocumentChanges(List<DocumentPart> parts, String comment, boolean create,
			ProgressCallback monitor, CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException,
			MissingRightException {
		// The given parts are faces, so they are mapped back to their test definition parts before
		// the commit. This overload passes false for updating test definition links.
		document.commitSome(getTestDefinitionParts(parts), comment, create, false, monitor, conflictCallback);
	}

	@Override
	public void commitSomeDocumentChanges(List<DocumentPart> parts, String comment, boolean create,
			ProgressCallback monitor, CommitConflictCallback conflictCallback, boolean updateTestDefinitionLinks)
			throws UncommitedLinkTargetException, MissingRightException {
		document.commitSome(getTestDefinitionParts(parts), comment, create, updateTestDefinitionLinks, monitor,
				conflictCallback);
	}

	@Override
	public void lock(String reason) throws MissingRightException {
		// Locking acts on the test definition document itself, so the test case document and its
		// test definition document share one lock, one reason and one locking user.
		document.lock(reason);
	}

	@Override
	public void unlock() throws MissingRightException {
		document.unlock();
	}

	@Override
	public void breakLock() throws MissingRightException {
		document.breakLock();
	}

	@Override
	public boolean isLocked() {
		return document.isLocked();
	}

	@Override
	public String getLockReason() {
		return document.getLockReason();
	}

	@Override
	public String getUserNameWhoLocked() {
		return document.getUserNameWhoLocked();
	}

	@Override
	public User getUserWhoLocked() {
		return document.getUserWhoLocked();
	}
}
