package com.obbebex.ite.testcase.logic;

import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;
import com.obbebex.ite.model.common.api.versioning.VersionNumber;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.event.util.EventFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the elements of a test case document. A test case document is the test case face of a
 * test definition document: each of its elements stands for one element of that document (a
 * chapter for a chapter, a test case for a test definition) and is that element as a test case
 * element, with its versions, its place in the tree and its uncommitted changes. The test
 * definition holds the procedure link of its test case, so a test case has no data of its own.
 *
 * @param <P>
 *            the type of the test definition element
 */
public abstract class AbstractTestCasePart<P extends AbstractPartAdapter<?, ?, ?, ?, ?, ?>> implements DocumentPart {

	protected final TestCaseServiceImpl service;

	protected final P part;

	protected AbstractTestCasePart(TestCaseServiceImpl service, P part) {
		this.service = service;
		this.part = part;
	}

	/**
	 * @return the element of the test definition document this element stands for.
	 */
	public P getTestDefinitionPart() {
		return part;
	}

	/**
	 * @return the test definition elements of the test case elements.
	 */
	static List<AbstractPartAdapter<?, ?, ?, ?, ?, ?>> getTestDefinitionParts(List<? extends DocumentPart> parts) {
		List<AbstractPartAdapter<?, ?, ?, ?, ?, ?>> testDefinitionParts =
				new ArrayList<AbstractPartAdapter<?, ?, ?, ?, ?, ?>>();
		for (DocumentPart part : parts) {
			testDefinitionParts.add(((AbstractTestCasePart<?>) part).getTestDefinitionPart());
		}
		return testDefinitionParts;
	}

	@Override
	public String getName() {
		return part.getName();
	}

	@Override
	public List<? extends DocumentPart> getChilds() {
		return service.getFaces(part.getChilds());
	}

	@Override
	public boolean hasChilds() {
		return part.hasChilds();
	}

	@Override
	public boolean isLeaf() {
		return part.isLeaf();
	}

	/**
	 * @return the chapter this element is in; the document for a top-level element, null for the
	 *         document.
	 */
	@Override
	public TestCaseChapterAdapter getParent() {
		return part.getParent() == null ? null
				: (TestCaseChapterAdapter) service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) part.getParent());
	}

	@Override
	public TestCaseDocumentAdapter getDocument() {
		return (TestCaseDocumentAdapter) service.getFace(part.getDocument());
	}

	@Override
	public int getPositionInDocument() {
		return part.getPositionInDocument();
	}

	@Override
	public List<? extends DocumentChapter> getParentPath() {
		List<DocumentChapter> path = new ArrayList<DocumentChapter>();
		for (DocumentChapter chapter : part.getParentPath()) {
			path.add((DocumentChapter) service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) chapter));
		}
		return path;
	}

	/**
	 * Deletes the test definition element with its children.
	 */
	@Override
	public void delete() {
		part.delete();
		service.fireEvent(EventFactory.createObjectDeletedEvent(this));
	}

	@Override
	public void moveTo(DocumentChapter target) throws IllegalMoveException {
		if (!(target instanceof AbstractTestCasePart)) {
			throw new IllegalMoveException("A part can only be moved into a chapter of its document.");
		}
		part.moveTo((DocumentChapter) ((AbstractTestCasePart<?>) target).getTestDefinitionPart());
	}

	@Override
	public int getPositionInParentChapter() {
		return part.getPositionInParentChapter();
	}

	@Override
	public void moveToPositionInParentChapter(int position) {
		part.moveToPositionInParentChapter(position);
	}

	@Override
	public int getDocumentId() {
		return part.getDocumentId();
	}

	@Override
	public void setDocumentId(int documentId) throws DuplicateIdException {
		part.setDocumentId(documentId);
	}

	/**
	 * @return the test case face of a version of the test definition element, or null.
	 */
	private Version face(Version version) {
		return version == null ? null : service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) version);
	}

	@Override
	public boolean isLatestVersion() {
		return part.isLatestVersion();
	}

	@Override
	public VersionNumber getVersionNumber() {
		return part.getVersionNumber();
	}

	@Override
	public VersionNumber getLatestVersionNumber() {
		return part.getLatestVersionNumber();
	}

	@Override
	public Version getVersion(VersionNumber versionNumber) {
		return face(part.getVersion(versionNumber));
	}

	@Override
	public Version getLatestVersion() {
		return face(part.getLatestVersion());
	}

	@Override
	public Version getNextVersion() {
		return face(part.getNextVersion());
	}

	@Override
	public Version getPreviousVersion() {
		return face(part.getPreviousVersion());
	}

	@Override
	public VersionMetaData getVersionMetaData() {
		return part.getVersionMetaData();
	}

	@Override
	public List<? extends VersionMetaData> getAllVersionMetaData() {
		return part.getAllVersionMetaData();
	}

	@Override
	public VersioningState getVersioningState() {
		return part.getVersioningState();
	}

	@Override
	public boolean hasUncommitedChanges() {
		return part.hasUncommitedChanges();
	}

	@Override
	@Deprecated
	public void commitChanges(String comment, boolean checkOut) throws UncommitedLinkTargetException,
			MissingRightException {
		part.commitChanges(comment, checkOut);
	}

	@Override
	public void updateFromServer() {
		part.updateFromServer();
	}

	@Override
	public void solveConflict() {
		part.solveConflict();
	}

	@Override
	public VersionMetaData getFirstVersionMetaData() {
		return part.getFirstVersionMetaData();
	}

	@Override
	public VersionMetaData getLatestVersionMetaData() {
		return part.getLatestVersionMetaData();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + part + "]";
	}
}
