/*
 * Hands out OSGi service instances through static getters. Each one is resolved with
 * BundleContextHelper.lookupService against the bundle context reached through
 * Activator.getDefault().getBundle(). Sixteen getters keep the first result in a static field and
 * return it on later calls without asking the registry again. A null result leaves that field
 * null, so the next call repeats the lookup. The other five getters keep nothing and look the
 * service up on every call: IdServiceRegister, InitialConditionDefaultSetService, TrmService,
 * RigService and CampaignService. The getters share no state apart from these caches and need no
 * call order.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.campaign.api.CampaignService;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.properties.api.PropertyProviderService;
import com.obbebex.ite.reporting.api.TechInfReportService;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.rig.api.RigService;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.trm4.api.TrmService;
import com.obbebex.ite.application.Activator;
import com.obbebex.ite.ui.views.api.RefreshService;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ite.common.util.BundleContextHelper;

import org.osgi.framework.BundleContext;

/**
 * Static access point to OSGi services, looked up through the bundle context of the application
 * Activator. Every getter can return null when the service is not registered, so callers must
 * check the result.
 */
public class ServiceHelper
{
	/**
	 * Cache fields, one for each caching getter. Each starts null and is filled by its getter once
	 * a lookup returns a service. Nothing in this class resets them, so a filled field is returned
	 * from then on without another registry lookup.
	 */
	private static TestMeanService testmeanService = null;
	private static RequirementDocumentService requirementDocumentService;
	private static TestDefinitionDocumentService testDefinitionService;
	private static ProjectService projectService;
	private static ProjectTypeService projectTypeService;
	private static TestCaseService testCaseService;
	private static ServerService serverService;
	private static ProcedureService procedureService;
	private static TestRunService testRunService;
	private static TechInfReportService techInfReportService;
	private static ValidationMatrixService validationMatrixService;
	private static RefreshService refreshService;
	private static PropertyProviderService propertyProviderService;
	private static AttributeService attributeService;
	private static AttributeSetService attributeSetService;
	private static UserService userService;
	
	
	/**
	 * @return the instance of the osgi service <code>{@link TechInfReportService}</code> or null.
	 */
	public static TechInfReportService getTechInfReportService()
	{
		// Only a null field triggers a lookup. A found service is therefore reused, and a lookup
		// that came back null is simply tried again on the next call. The getters below follow the
		// same pattern unless noted.
		if (techInfReportService == null)
		{
			// Builds the context inline instead of calling getBundleContext(). It is the same
			// Activator chain, so the context used is the same.
			techInfReportService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), TechInfReportService.class);
		}
		return techInfReportService;
	}
	
	/**
	 * @return the instance of the singleton service <code>{@link RequirementDocumentService}</code> or null.
	 */
	public static RequirementDocumentService getRequirementDocumentService()
	{
		if (requirementDocumentService == null)
		{
			// Goes through getBundleContext(), which evaluates the Activator chain on each lookup;
			// once the field is filled, the chain is no longer touched.
			requirementDocumentService = BundleContextHelper.lookupService(getBundleContext(), RequirementDocumentService.class);
		}
		return requirementDocumentService;
	}
	
	/**
	 * @return the instance of the singleton service <code>{@link TestMeanService}</code> or null.
	 */
	public static TestMeanService getTestMeanService()
	{
		if (testmeanService == null)
		{
			testmeanService = BundleContextHelper.lookupService(getBundleContext(), TestMeanService.class);
		}
		return testmeanService;
	}
	
	/**
	 * @return the instance of the singleton service <code>{@link TestDefinitionDocumentService}</code> or null.
	 */
	public static TestDefinitionDocumentService getTestDefinitionDocumentService()
	{
		if (testDefinitionService == null)
		{
			testDefinitionService = BundleContextHelper.lookupService(getBundleContext(), TestDefinitionDocumentService.class);
		}
		return testDefinitionService;
	}
	
	/**
	 * @return the instance of the singleton service <code>{@link ProjectService}</code> or null.
	 */
	public static ProjectService getProjectService()
	{
		if (projectService == null)
		{
			projectService = BundleContextHelper.lookupService(getBundleContext(), ProjectService.class);
		}
		
		return projectService;
	}

	/**
	 * @return the instance of the singleton service <code>{@link ProjectTypeService}</code> or null.
	 */
	public static ProjectTypeService getProjectTypeService()
	{
		if (projectTypeService == null)
		{
			projectTypeService = BundleContextHelper.lookupService(getBundleContext(), ProjectTypeService.class);
		}
		return projectTypeService;
	}
	
	/**
	 * Every lookup in this class goes through the bundle context of the application plugin Activator.
	 */
	private static BundleContext getBundleContext()
	{
		// Nothing here is stored: the Activator, bundle and context are fetched again on each
		// call, so every uncached getter reads the current context.
		return  Activator.getDefault().getBundle().getBundleContext();
	}

	/**
	 * @return the instance of the singleton service <code>{@link IdServiceRegister}</code> or null.
	 */
	public static IdServiceRegister getIdServiceRegister()
	{
		// Not cached. Every call queries the registry, so a service registered after an earlier
		// null result is found at once, at the cost of one lookup per call.
		return BundleContextHelper.lookupService(getBundleContext(), IdServiceRegister.class);
	}
	
	/**
	 * @return the instance of the singleton service <code>{@link TestCaseService}</code> or null.
	 */
	public static TestCaseService getTestCaseService()
	{
		if (testCaseService == null)
		{
			// Inline context, same as getTechInfReportService. The TestCaseService found first is
			// kept for all later calls.
			testCaseService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), TestCaseService.class);
		}
		return testCaseService;
	}
	
	/**
	 * Undocumented but identical in shape to the getters above: null while ProcedureService cannot
	 * be found, and the cached instance afterwards.
	 */
	public static ProcedureService getProcedureService() {
		if (procedureService == null) {
			procedureService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), ProcedureService.class);
		}
		return procedureService;
	}
	
	public static ServerService getServerService() {
		if (serverService == null) {
			// The ServerService lookup runs only while the field is null; the first non-null
			// result is kept.
			serverService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), ServerService.class);
		}
		return serverService;
	}
	
	public static TestRunService getTestRunService() {
		if (testRunService == null) {
			// The TestRunService lookup runs only while the field is null; the first non-null
			// result is kept.
			testRunService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), TestRunService.class);
		}
		return testRunService;
	}
	
	public static ValidationMatrixService getValidationMatrixService() {
		if (validationMatrixService == null) {
			validationMatrixService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), ValidationMatrixService.class);
		}
		return validationMatrixService;
	}
	
	/**
	 * Returns InitialConditionDefaultSetService without caching. The method name leaves out the
	 * type's leading words, so search for the type when looking for callers.
	 */
	public static InitialConditionDefaultSetService getDefaultSetService() {
		return BundleContextHelper.lookupService(getBundleContext(), InitialConditionDefaultSetService.class);
	}
	
	/**
	 * Uncached, like the RigService and CampaignService getters below; each call is a fresh
	 * registry lookup and may return null.
	 */
	public static TrmService getTrmService() {
		return BundleContextHelper.lookupService(getBundleContext(), TrmService.class);
	}
	
	public static RigService getRigService() {
		return BundleContextHelper.lookupService(getBundleContext(), RigService.class);
	}
	
	public static CampaignService getCampaignService() {
		return BundleContextHelper.lookupService(getBundleContext(), CampaignService.class);
	}
	
	/**
	 * ViewRefreshHelper.updateNavigationViews reaches the refresh service through this getter. A
	 * RefreshService found once stays cached here.
	 */
	public static RefreshService getRefreshService() {
		if (refreshService == null) {
			refreshService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), RefreshService.class);
		}
		return refreshService;
	}
	
       
	/**
	 * Cached after the first successful lookup, like the others; callers still have to handle null
	 * until the service is registered.
	 */
	public static PropertyProviderService getPropertyProviderService() {
		if (propertyProviderService == null) {
			propertyProviderService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), PropertyProviderService.class);
		}
		return propertyProviderService;
	}

	public static AttributeService getAttributeService() {
		if (attributeService == null) {
			attributeService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), AttributeService.class);
		}
		return attributeService;
	}
        
	/**
	 * AttributeSetService is kept in its own field, separate from AttributeService, so each is
	 * looked up independently.
	 */
	public static AttributeSetService getAttributeSetService() {
		if (attributeSetService == null) {
			attributeSetService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), AttributeSetService.class);
		}
		return attributeSetService;
	}

	/**
	 * Last of the caching getters; UserService is resolved once and then reused.
	 */
	public static UserService getUserService() {
		if (userService == null) {
			userService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), UserService.class);
		}
		return userService;
	}
}
