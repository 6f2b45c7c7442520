/*
 * Reads requirement fields through content(), writes them through edit(), and reports each change
 * with changed(...), some with a model event as well. Links are kept as a map from a stored
 * element id to a linked version id. Every lookup passes the stored key through
 * manager.getCurrentId before comparing or resolving it. checkLinkTargets and
 * hasUncommittedLinkTargets look for link targets that are still unversioned. prepareCommit
 * rewrites each link to its current id and a concrete version id.
 */
package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.requirement.api.DuplicateStringIdException;
import com.obbebex.ite.requirement.api.Priority;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementTestMeanLinking;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A requirement of a requirement document. Its links name each linked requirement by element id
 * and the linked version by version id; a link to a requirement that is not yet committed names
 * no version until the commit.
 */
public class RequirementAdapter extends AbstractTextPart<Requirement> implements Requirement {

	/**
	 * Creates a new, uncommitted requirement.
	 */
	RequirementAdapter(RequirementManager manager, RequirementDocumentAdapter document) {
		super(manager, document);
	}

	/**
	 * Creates the requirement of a committed version.
	 */
	RequirementAdapter(RequirementManager manager, RequirementDocumentAdapter document,
			RequirementElementTransferable version) {
		super(manager, document, version);
	}

	@Override
	protected RequirementElementContent createContent() {
		return new RequirementElementContent(RequirementElementContent.Type.REQUIREMENT);
	}

	@Override
	protected RequirementAdapter createVersionAdapter(RequirementElementTransferable version) {
		return new RequirementAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return Requirement.class;
	}

	/**
	 * @return the string id, or the requirement id if there is none.
	 */
	@Override
	public String getName() {
		String stringId = getRequirementStringId();
		// For example, a string id "R-12" gives "R-12"; with no string id and requirement id 5 the
		// name is "5".
		return stringId != null ? stringId : String.valueOf(getRequirementId());
	}

	@Override
	public int getRequirementId() {
		return getDocumentId();
	}

	@Override
	public void setRequirementId(int requirementId) throws DuplicateIdException {
		setDocumentId(requirementId);
	}

	@Override
	public String getRequirementStringId() {
		return content().getStringId();
	}

	@Override
	public void setRequirementStringId(String requirementStringId) throws DuplicateStringIdException {
		// A null string id skips the uniqueness check, so any number of requirements may have
		// none. A requirement found under the same string id that is this very object is not a
		// conflict, so setting the same value again succeeds.
		if (requirementStringId != null) {
			Requirement other = getDocument().getRequirement(requirementStringId);
			if (other != null && other != this) {
				throw new DuplicateStringIdException(requirementStringId);
			}
		}
		edit().setStringId(requirementStringId);
		changed("requirementStringId", requirementStringId);
	}

	@Override
	public int getRequirementIssue() {
		return content().getIssue();
	}

	@Override
	public void setRequirementIssue(int issue) {
		edit().setIssue(issue);
		changed("requirementIssue", Integer.valueOf(issue));
	}

	@Override
	public String getShortDescription() {
		return content().getShortDescription();
	}

	@Override
	public void setShortDescription(String shortDescription) {
		edit().setShortDescription(shortDescription);
		changed("shortDescription", shortDescription);
	}

	@Override
	public Priority getPriority() {
		String priority = content().getPriority();
		// The stored text is the constant name that setPriority writes, and valueOf matches it
		// exactly; a missing value reads as NONE.
		return priority == null ? Priority.NONE : Priority.valueOf(priority);
	}

	@Override
	public void setPriority(Priority priority) {
		edit().setPriority(priority == null ? null : priority.name());
		changed("priority", priority);
	}

	@Override
	public List<Requirement> getLinkedRequirements() {
		List<Requirement> linked = new ArrayList<Requirement>();
		for (Map.Entry<Long, Long> link : content().getLinks().entrySet()) {
			// The key is mapped to the element's current id before lookup, the same way
			// prepareCommit maps it; links whose target is not found are left out of the list.
			RequirementAdapter target = manager.getRequirement(manager.getCurrentId(link.getKey()));
			if (target != null) {
				// A null version id marks a link made while the target was uncommitted, so the
				// target itself is returned. If the named version is not found, the list falls
				// back to the target rather than dropping the link.
				Requirement version = link.getValue() == null ? target : target.getVersion(link.getValue());
				linked.add(version != null ? version : target);
			}
		}
		return linked;
	}

	@Override
	public boolean isLinked(Requirement requirement) {
		// Only RequirementAdapter instances can be compared; the check matches any stored key that
		// resolves to the target's element id, whatever version it names.
		long targetId = ((RequirementAdapter) requirement).getElementId();
		for (Long id : content().getLinks().keySet()) {
			if (manager.getCurrentId(id) == targetId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void link(Requirement requirement) throws MissingRightException {
		manager.checkRole();
		RequirementAdapter target = (RequirementAdapter) requirement;
		// Old links to the same element are removed first, so after this put the element has
		// exactly one link. An unversioned target is stored with a null version, which
		// prepareCommit fills in later.
		removeLinks(target.getElementId());
		edit().getLinks().put(target.getElementId(), target.isUnversioned() ? null : target.getVersionId());
		changed("links", requirement);
		fireEvent(EventFactory.createLinkingChangeEvent(this, requirement, false));
	}

	@Override
	public void unlink(Requirement requirement) throws MissingRightException {
		manager.checkRole();
		// Change and event are reported only when a link was actually removed; unlinking an
		// unlinked requirement does nothing beyond the role check.
		if (removeLinks(((RequirementAdapter) requirement).getElementId())) {
			changed("links", requirement);
			fireEvent(EventFactory.createLinkingChangeEvent(this, requirement, true));
		}
	}

	/**
	 * @return true if the uncommitted content had a link to the element.
	 */
	private boolean removeLinks(long targetId) {
		// Returns early without touching the editable links when no stored key resolves to the
		// target.
		if (!isLinked(targetId)) {
			return false;
		}
		// Every key whose current id equals the target is removed, since several stored ids may
		// resolve to the same element.
		Iterator<Long> ids = edit().getLinks().keySet().iterator();
		while (ids.hasNext()) {
			if (manager.getCurrentId(ids.next()) == targetId) {
				ids.remove();
			}
		}
		return true;
	}

	private boolean isLinked(long targetId) {
		for (Long id : content().getLinks().keySet()) {
			if (manager.getCurrentId(id) == targetId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A linked requirement must be committed; with dependencies the document of an uncommitted one
	 * in another document is committed first.
	 */
	@Override
	protected void checkLinkTargets(boolean withDependencies, boolean withDocument)
			throws UncommitedLinkTargetException, MissingRightException {
		for (Long id : content().getLinks().keySet()) {
			RequirementAdapter target = manager.getRequirement(manager.getCurrentId(id));
			// A link is skipped when its target is not found or already committed. It is also
			// skipped when withDocument is set and the target lies in this same document.
			if (target == null || !target.isUnversioned() || withDocument && target.getDocument() == getDocument()) {
				continue;
			}
			// An uncommitted target in another document has its whole document committed first,
			// with an empty comment. A target in this document without withDocument, or any target
			// without withDependencies, raises the exception instead.
			if (withDependencies && target.getDocument() != getDocument()) {
				target.getDocument().commitAll("", false, false);
			}
			else {
				throw new UncommitedLinkTargetException("The linked requirement " + target.getName()
						+ " is not committed.", ErrorCodes.LINKED_REQUIREMENT_NOT_COMMITED, target);
			}
		}
	}

	/**
	 * Names each linked requirement by its committed id and version.
	 */
	@Override
	protected void prepareCommit(RequirementElementContent content) {
		Map<Long, Long> links = new LinkedHashMap<Long, Long>();
		for (Map.Entry<Long, Long> link : content.getLinks().entrySet()) {
			long id = manager.getCurrentId(link.getKey());
			Long versionId = link.getValue();
			// A link made to an uncommitted requirement has no version yet, so the target's
			// version id at commit time is taken.
			if (versionId == null) {
				versionId = manager.getRequirement(id).getVersionId();
			}
			links.put(Long.valueOf(id), versionId);
		}
		// The new map is built first and then copied in, so the links are not changed while they
		// are iterated; LinkedHashMap keeps the original link order.
		content.getLinks().clear();
		content.getLinks().putAll(links);
	}

	/**
	 * @return true if a linked requirement is not committed.
	 */
	@Override
	protected boolean hasUncommittedLinkTargets() {
		for (Long id : content().getLinks().keySet()) {
			RequirementAdapter target = manager.getRequirement(manager.getCurrentId(id));
			if (target != null && target.isUnversioned()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AttachedFileHierarchy getAttachedFiles() {
		return getAttachedFileHierarchy(this);
	}

	@Override
	public RequirementTestMeanLinking getTestMeanLinking() {
		// Each call returns a new wrapper that holds only this requirement.
		return new RequirementTestMeanLinkingImpl(this);
	}

	/**
	 * The links of a requirement to test means.
	 */
	static final class RequirementTestMeanLinkingImpl implements RequirementTestMeanLinking {

		private final RequirementAdapter requirement;

		RequirementTestMeanLinkingImpl(RequirementAdapter requirement) {
			this.requirement = requirement;
		}

		RequirementAdapter getRequirement() {
			return requirement;
		}
	}
}
