package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.document.util.ContentElement;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.validationmatrix.api.LinkState;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixMark;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent.Mark;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A validation matrix: a versioned element (its committed version is the server's transferable,
 * its uncommitted changes a {@link ContentElement}). A mark names its requirement by
 * element id and its test mean by id; a mark of a requirement that is not committed yet holds the
 * requirement's local id until the requirement's commit gives it its server id.
 */
public class ValidationMatrixAdapter extends
		AbstractVersion<ContentElement<ValidationMatrixContent>, ValidationMatrixTransferable, ValidationMatrix>
		implements ValidationMatrix {

	private final ValidationMatrixManager manager;

	/** The uncommitted requirements linked by the working copy, by the local id their marks hold. */
	private final Map<Long, Requirement> localRequirements = new HashMap<Long, Requirement>();

	/** The content of {@link #contentVersion}, read once. */
	private ValidationMatrixContent versionContent;
	private ValidationMatrixTransferable contentVersion;

	/**
	 * Creates a new, uncommitted matrix with an empty name.
	 */
	ValidationMatrixAdapter(ValidationMatrixManager manager) {
		super(manager.generateLocalId(), manager.getPersistence());
		this.manager = manager;
	}

	/**
	 * Creates the matrix of a committed version.
	 */
	ValidationMatrixAdapter(ValidationMatrixManager manager, ValidationMatrixTransferable version) {
		super(version, manager.getPersistence());
		this.manager = manager;
	}

	ValidationMatrixManager getManager() {
		return manager;
	}

	/**
	 * @return the current content: the uncommitted one, else the committed one; not to be changed.
	 */
	private ValidationMatrixContent content() {
		ContentElement<ValidationMatrixContent> element = getElement();
		if (element != null) {
			return element.getContent();
		}
		ValidationMatrixTransferable version = getVersion();
		if (version != contentVersion) {
			versionContent = version.getContent();
			contentVersion = version;
		}
		return versionContent;
	}

	/**
	 * @return the uncommitted content, made from the committed one if there is none yet.
	 */
	private ValidationMatrixContent edit() {
		return getCheckedElement().getContent();
	}

	/**
	 * Finishes a change of the uncommitted content: hands it to the persistence, drops it if it
	 * equals the committed content again and tells the listeners.
	 */
	private void changed(String property, Object value) {
		getElement().changed();
		checkIfCurrent();
		fireEvent(EventFactory.createPropertyChangeEvent(this, property, value));
	}

	@Override
	protected ContentElement<ValidationMatrixContent> createNewElement() {
		ValidationMatrixContent content = new ValidationMatrixContent();
		content.setName("");
		content.setDescription("");
		return new ContentElement<ValidationMatrixContent>(getModelPersistence(), content);
	}

	@Override
	protected void fillElement(ContentElement<ValidationMatrixContent> element, ValidationMatrixTransferable version) {
		element.setContent(version.getContent());
	}

	@Override
	protected boolean areContentsEquals(ContentElement<ValidationMatrixContent> element,
			ValidationMatrixTransferable version) {
		return element.getContent().equals(version.getContent());
	}

	@Override
	protected AbstractVersionProxy<ValidationMatrixTransferable> getAsyncProxy() {
		return manager.getProxy();
	}

	@Override
	protected Pair<? extends ValidationMatrix, ValidationMatrixTransferable> lookupVersion(long versionId) {
		ValidationMatrixTransferable version = manager.getVersion(versionId);
		if (version == null) {
			return null;
		}
		return new Pair<ValidationMatrix, ValidationMatrixTransferable>(new ValidationMatrixAdapter(manager, version),
				version);
	}

	@Override
	protected Class<?> getElementClass() {
		return ValidationMatrix.class;
	}

	@Override
	protected void fireEvent(IteEvent event) {
		// The versioning state is set while the matrix is built, before the manager is known.
		if (manager != null) {
			manager.fireEvent(event);
		}
	}

	@Override
	public String getName() {
		return content().getName();
	}

	@Override
	public void setName(String name) {
		edit().setName(name);
		changed("name", name);
	}

	@Override
	public void setDescription(String description) {
		edit().setDescription(description);
		changed("description", description);
	}

	/**
	 * Gives the marks of requirements committed meanwhile their server ids.
	 */
	private void updateLocalRequirementIds() {
		if (localRequirements.isEmpty()) {
			return;
		}
		ContentElement<ValidationMatrixContent> element = getElement();
		boolean updated = false;
		if (element != null) {
			for (Mark mark : element.getContent().getMarks()) {
				Requirement requirement = localRequirements.get(mark.getRequirementElementId());
				if (requirement != null && requirement.getElementId() > 0) {
					mark.setRequirementElementId(requirement.getElementId());
					updated = true;
				}
			}
		}
		Iterator<Requirement> requirements = localRequirements.values().iterator();
		while (requirements.hasNext()) {
			if (element == null || requirements.next().getElementId() > 0) {
				requirements.remove();
			}
		}
		if (updated) {
			element.changed();
		}
	}

	/**
	 * @return the mark of the requirement and test mean in the content, or null.
	 */
	private static Mark findMark(ValidationMatrixContent content, long requirementId, long testMeanId) {
		for (Mark mark : content.getMarks()) {
			if (mark.getRequirementElementId() == requirementId && mark.getTestMeanId() == testMeanId) {
				return mark;
			}
		}
		return null;
	}

	private Mark findMark(Requirement requirement, TestMean testMean) {
		updateLocalRequirementIds();
		return findMark(content(), requirement.getElementId(), manager.getTestMeanId(testMean));
	}

	/**
	 * The marks whose requirement or test mean no longer exists are left out.
	 */
	@Override
	public Set<ValidationMatrixMark> getMarks() {
		updateLocalRequirementIds();
		Set<ValidationMatrixMark> marks = new LinkedHashSet<ValidationMatrixMark>();
		for (Mark mark : content().getMarks()) {
			long requirementId = mark.getRequirementElementId();
			Requirement requirement = requirementId <= 0 ? localRequirements.get(requirementId) : manager
					.findRequirement(requirementId);
			TestMean testMean = manager.findTestMean(mark.getTestMeanId());
			if (requirement != null && testMean != null) {
				marks.add(new ValidationMatrixMarkImpl(this, requirement, testMean));
			}
		}
		return marks;
	}

	/**
	 * A pair linked already keeps its mark.
	 */
	@Override
	public ValidationMatrixMark link(Requirement requirement, TestMean testMean) {
		if (findMark(requirement, testMean) == null) {
			long requirementId = requirement.getElementId();
			if (requirementId <= 0) {
				localRequirements.put(requirementId, requirement);
			}
			edit().getMarks().add(new Mark(requirementId, manager.getTestMeanId(testMean), ""));
			changed("marks", requirement);
			fireEvent(EventFactory.createLinkingChangeEvent(requirement, testMean, false));
		}
		return new ValidationMatrixMarkImpl(this, requirement, testMean);
	}

	@Override
	public void unlink(Requirement requirement, TestMean testMean) {
		Mark mark = findMark(requirement, testMean);
		if (mark != null) {
			edit().getMarks().remove(findMark(edit(), mark.getRequirementElementId(), mark.getTestMeanId()));
			changed("marks", requirement);
			fireEvent(EventFactory.createLinkingChangeEvent(requirement, testMean, true));
		}
	}

	@Override
	public ValidationMatrixMark getMark(Requirement requirement, TestMean testMean) {
		return findMark(requirement, testMean) == null ? null : new ValidationMatrixMarkImpl(this, requirement,
				testMean);
	}

	@Override
	public LinkState getLinkState(Requirement requirement, TestMean testMean) {
		return findMark(requirement, testMean) == null ? LinkState.NOT_LINKED : LinkState.CURRENTLY_LINKED;
	}

	/**
	 * @return the description of the mark, an empty text if the pair is not linked.
	 */
	String getMarkDescription(Requirement requirement, TestMean testMean) {
		Mark mark = findMark(requirement, testMean);
		return mark == null ? "" : NullSafeHelper.toString(mark.getDescription());
	}

	/**
	 * Sets the description of the mark, if the pair is linked.
	 */
	void setMarkDescription(Requirement requirement, TestMean testMean, String description) {
		Mark mark = findMark(requirement, testMean);
		if (mark != null) {
			findMark(edit(), mark.getRequirementElementId(), mark.getTestMeanId()).setDescription(description);
			changed("markDescription", description);
		}
	}

	/**
	 * @return true if a mark links the requirement or test mean.
	 */
	boolean isLinked(Object element) {
		updateLocalRequirementIds();
		for (Mark mark : content().getMarks()) {
			if (isOf(mark, element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the marks of the requirement or test mean.
	 */
	void unlinkAll(Object element) {
		for (ValidationMatrixMark mark : getMarks()) {
			if (mark.getRequirement() == element || mark.getTestMean() == element) {
				unlink(mark.getRequirement(), mark.getTestMean());
			}
		}
	}

	private boolean isOf(Mark mark, Object element) {
		if (element instanceof Requirement) {
			return mark.getRequirementElementId() == ((Requirement) element).getElementId();
		}
		return element instanceof TestMean && mark.getTestMeanId() == manager.getTestMeanId((TestMean) element);
	}

	/**
	 * Sends the uncommitted content, if there is any, to the server and takes the new version. The
	 * linked requirements must be committed.
	 *
	 * @param major
	 *            true for a new major version
	 */
	@Override
	public void commitChanges(String comment, boolean major) throws UncommitedLinkTargetException,
			MissingRightException {
		manager.checkRole();
		if (!hasUncommitedChanges()) {
			return;
		}
		updateLocalRequirementIds();
		for (Mark mark : content().getMarks()) {
			if (mark.getRequirementElementId() <= 0) {
				throw new UncommitedLinkTargetException("A linked requirement of the validation matrix " + getName()
						+ " is not committed.", ErrorCodes.REQUIREMENT_UNCOMMITED, localRequirements.get(mark
						.getRequirementElementId()));
			}
		}
		long oldId = getElementId();
		ValidationMatrixTransferable version = manager.getController().commitMatrix(manager.getProjectId(),
				isUnversioned() ? 0 : oldId, edit().copy(), comment, major);
		setVersion(version);
		manager.getProxy().store(version);
		if (oldId != getElementId()) {
			manager.committed(this);
		}
		localRequirements.clear();
		fireEvent(EventFactory.createNewVersionEvent(this, getVersionMetaData()));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getElementId() + ", " + NullSafeHelper.toString(getName()) + "]";
	}
}
