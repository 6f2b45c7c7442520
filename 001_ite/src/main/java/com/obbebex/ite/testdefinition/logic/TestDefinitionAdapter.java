package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionRequirementLinking;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A test definition of a test definition document. Its links name each linked requirement by
 * element id and the linked version by version id; a link to a requirement that is not yet
 * committed names the requirement by its local id and no version until the commit. Its initial
 * conditions are those of its default set, with the values and units it sets itself. It also holds
 * the procedure link of its test case.
 */
public class TestDefinitionAdapter extends
		AbstractPartAdapter<TestDefinitionManager, TestDefinitionDocumentAdapter, TestDefinitionChapter,
		TestDefinitionElementContent, TestDefinitionElementTransferable, TestDefinition> implements TestDefinition {

	/** The uncommitted requirements linked by their local id. */
	private final Map<Long, Requirement> uncommittedTargets = new HashMap<Long, Requirement>();

	/**
	 * Creates a new, uncommitted test definition.
	 */
	TestDefinitionAdapter(TestDefinitionManager manager, TestDefinitionDocumentAdapter document) {
		super(manager, document);
	}

	/**
	 * Creates the test definition of a committed version.
	 */
	TestDefinitionAdapter(TestDefinitionManager manager, TestDefinitionDocumentAdapter document,
			TestDefinitionElementTransferable version) {
		super(manager, document, version);
	}

	@Override
	protected TestDefinitionElementContent createContent() {
		return new TestDefinitionElementContent(TestDefinitionElementContent.Type.TEST_DEFINITION);
	}

	@Override
	protected TestDefinitionAdapter createVersionAdapter(TestDefinitionElementTransferable version) {
		return new TestDefinitionAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinition.class;
	}

	/**
	 * @return the description, the name of the test definition.
	 */
	@Override
	public String getName() {
		return getDescription();
	}

	@Override
	public int getTestDefinitionId() {
		return getDocumentId();
	}

	/**
	 * @return the number of the parent chapter and the position of this test definition among the
	 *         test definitions of that chapter, counted from 1.
	 */
	@Override
	public String getChapter() {
		TestDefinitionChapter parent = getParent();
		if (parent == null) {
			return "";
		}
		int position = 1;
		for (Object child : parent.getChilds()) {
			if (child == this) {
				break;
			}
			if (child instanceof TestDefinitionAdapter) {
				position++;
			}
		}
		String chapter = parent.getChapter();
		return chapter.isEmpty() ? String.valueOf(position) : chapter + "." + position;
	}

	@Override
	public String getDescription() {
		return NullSafeHelper.toString(content().getDescription());
	}

	@Override
	public void setDescription(String description) {
		edit().setDescription(description);
		changed("description", description);
	}

	@Override
	public String getTestDefinitionText() {
		return NullSafeHelper.toString(content().getText());
	}

	@Override
	public void setTestDefinitionText(String testDefinitionText) {
		edit().setText(testDefinitionText);
		changed("testDefinitionText", testDefinitionText);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the test definition manager role
	 */
	void checkRole() throws MissingRightException {
		manager.checkRole();
	}

	@Override
	public TestMean getTestMean() {
		Long id = content().getTestMeanId();
		return id == null ? null : getTestMeanIdService().getObject(Long.valueOf(getProjectId()), id);
	}

	@Override
	public void setTestMean(TestMean testMean) {
		edit().setTestMeanId(testMean == null ? null : getTestMeanIdService().getId(testMean));
		changed("testMean", testMean);
	}

	/**
	 * @return the id service of test means, which the test mean service registers when it is made.
	 */
	private IdService<TestMean> getTestMeanIdService() {
		manager.getServiceLookup().getSafeService(TestMeanService.class);
		return manager.getServiceLookup().getSafeService(IdServiceRegister.class).getIdService(TestMean.class);
	}

	private InitialConditionDefaultSetServiceImpl getDefaultSetService() {
		return (InitialConditionDefaultSetServiceImpl) manager.getServiceLookup().getSafeService(
				InitialConditionDefaultSetService.class);
	}

	/**
	 * @return the default set, or null if none is assigned or the set no longer exists.
	 */
	@Override
	public DefaultSetAdapter getDefaultSet() {
		Long id = content().getDefaultSetId();
		return id == null ? null : getDefaultSetService().getDefaultSet(manager.getProject(), id.longValue());
	}

	/**
	 * Assigning another default set drops the own values and units of the initial conditions.
	 */
	@Override
	public void assignDefaultSet(InitialConditionDefaultSet defaultSet) {
		Long id = defaultSet == null ? null : Long.valueOf(((DefaultSetAdapter) defaultSet).getId());
		if (NullSafeHelper.equals(id, content().getDefaultSetId())) {
			return;
		}
		TestDefinitionElementContent content = edit();
		content.setDefaultSetId(id);
		content.getInitialConditionValues().clear();
		content.getInitialConditionUnits().clear();
		changed("defaultSet", defaultSet);
	}

	@Override
	public List<? extends InitialCondition> getInitialConditions() {
		DefaultSetAdapter defaultSet = getDefaultSet();
		if (defaultSet == null) {
			return Collections.emptyList();
		}
		List<TestDefinitionInitialCondition> conditions = new ArrayList<TestDefinitionInitialCondition>();
		for (InitialConditionAdapter condition : defaultSet.getInitialConditions()) {
			conditions.add(new TestDefinitionInitialCondition(this, condition));
		}
		return conditions;
	}

	/**
	 * @return the own value of the initial condition, or null if it has none.
	 */
	String getOwnValue(long conditionId) {
		return content().getInitialConditionValues().get(conditionId);
	}

	boolean hasOwnValue(long conditionId) {
		return content().getInitialConditionValues().containsKey(conditionId);
	}

	void setOwnValue(long conditionId, String value) {
		edit().getInitialConditionValues().put(conditionId, value);
		changed("initialConditions", value);
	}

	/**
	 * @return the own unit of the initial condition, or null if it has none.
	 */
	String getOwnUnit(long conditionId) {
		return content().getInitialConditionUnits().get(conditionId);
	}

	boolean hasOwnUnit(long conditionId) {
		return content().getInitialConditionUnits().containsKey(conditionId);
	}

	void setOwnUnit(long conditionId, String unit) {
		edit().getInitialConditionUnits().put(conditionId, unit);
		changed("initialConditions", unit);
	}

	@Override
	public TestDefinitionRequirementLinking getRequirementLinking() {
		return new TestDefinitionRequirementLinkingImpl(this);
	}

	private VersionIdService<Requirement> getRequirementIdService() {
		return manager.getServiceLookup().getSafeService(IdServiceRegister.class).getVersionIdService(
				Requirement.class);
	}

	/**
	 * @return the element id the requirement of a link key has now: an uncommitted requirement
	 *         linked by its local id may have been committed since.
	 */
	private long getCurrentTargetId(Long id) {
		Requirement target = uncommittedTargets.get(id);
		return target == null ? id.longValue() : target.getElementId();
	}

	boolean isLinked(Requirement requirement) {
		long targetId = requirement.getElementId();
		for (Long id : content().getRequirementLinks().keySet()) {
			if (getCurrentTargetId(id) == targetId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Links the requirement version instead of any other version of the same requirement.
	 */
	void link(Requirement requirement) {
		long targetId = requirement.getElementId();
		Map<Long, Long> links = edit().getRequirementLinks();
		Iterator<Long> ids = links.keySet().iterator();
		while (ids.hasNext()) {
			if (getCurrentTargetId(ids.next()) == targetId) {
				ids.remove();
			}
		}
		if (targetId <= 0) {
			uncommittedTargets.put(Long.valueOf(targetId), requirement);
			links.put(Long.valueOf(targetId), null);
		}
		else {
			links.put(Long.valueOf(targetId), getRequirementIdService().getVersionId(requirement));
		}
		changed("requirementLinks", requirement);
		fireEvent(EventFactory.createLinkingChangeEvent(this, requirement, false));
	}

	/**
	 * A linked requirement must be committed.
	 */
	@Override
	protected void checkLinkTargets(boolean withDependencies, boolean withDocument)
			throws UncommitedLinkTargetException {
		for (Long id : content().getRequirementLinks().keySet()) {
			Requirement target = uncommittedTargets.get(id);
			if (target != null && target.getElementId() <= 0) {
				throw new UncommitedLinkTargetException("The linked requirement " + target.getName()
						+ " is not committed.", ErrorCodes.LINKED_REQUIREMENT_NOT_COMMITED, target);
			}
		}
	}

	/**
	 * Names each requirement linked while it was uncommitted by its committed id and version.
	 */
	@Override
	protected void prepareCommit(TestDefinitionElementContent content) {
		Map<Long, Long> links = new LinkedHashMap<Long, Long>();
		for (Map.Entry<Long, Long> link : content.getRequirementLinks().entrySet()) {
			Requirement target = uncommittedTargets.get(link.getKey());
			if (target == null) {
				links.put(link.getKey(), link.getValue());
			}
			else {
				links.put(Long.valueOf(target.getElementId()), getRequirementIdService().getVersionId(target));
			}
		}
		content.getRequirementLinks().clear();
		content.getRequirementLinks().putAll(links);
	}

	/**
	 * The links of a test definition to requirements.
	 */
	static final class TestDefinitionRequirementLinkingImpl implements TestDefinitionRequirementLinking {

		private final TestDefinitionAdapter testDefinition;

		TestDefinitionRequirementLinkingImpl(TestDefinitionAdapter testDefinition) {
			this.testDefinition = testDefinition;
		}

		@Override
		public boolean isLinked(Requirement requirement) {
			return testDefinition.isLinked(requirement);
		}

		@Override
		public void link(Requirement requirement) {
			testDefinition.link(requirement);
		}
	}

	/**
	 * @return the id service of procedures, or null if no procedure plug-in is there.
	 */
	private VersionIdService<Procedure> getProcedureIdService() {
		manager.getServiceLookup().getService(ProcedureService.class);
		return manager.getServiceLookup().getSafeService(IdServiceRegister.class).getVersionIdService(
				Procedure.class);
	}

	/**
	 * @return the element id of the procedure of the test case, or null if it has none.
	 */
	public Long getProcedureId() {
		return content().getProcedureId();
	}

	/**
	 * @return the linked version of the procedure of the test case, or null if it has none.
	 */
	public Procedure getProcedure() {
		Long id = content().getProcedureId();
		VersionIdService<Procedure> idService = id == null ? null : getProcedureIdService();
		if (idService == null) {
			return null;
		}
		Long projectId = Long.valueOf(getProjectId());
		Long versionId = content().getProcedureVersionId();
		return versionId == null ? idService.getLatestVersion(projectId, id) : idService.getVersion(projectId, id,
				versionId);
	}

	/**
	 * Links the latest version of the procedure of the test case.
	 */
	@Override
	protected void updateLinks() {
		Long id = content().getProcedureId();
		VersionIdService<Procedure> idService = id == null ? null : getProcedureIdService();
		Procedure latest = idService == null ? null : idService.getLatestVersion(Long.valueOf(getProjectId()), id);
		if (latest != null) {
			Long versionId = idService.getVersionId(latest);
			if (!NullSafeHelper.equals(versionId, content().getProcedureVersionId())) {
				edit().setProcedureVersionId(versionId);
				changed("procedure", latest);
			}
		}
	}

	@Override
	public AttachedFileHierarchy getAttachedFiles() {
		return getAttachedFileHierarchy(this);
	}
}
