/*
 * Starts the model layer as an OSGi bundle and publishes its services in the framework service
 * registry. start first tries to start the embedded server bundle, then sets up logging, then
 * builds and registers each service in a fixed order. Later services reach earlier ones through a
 * BundleContextServiceLookup over the same context, so the order of the initiate calls is a
 * dependency order. A static field holds the context between start and stop so other code can read
 * it through getBundleContext.
 */
package com.obbebex.ite.model;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.file.FileTransactionFactory;
import com.obbebex.ite.common.util.file.TempFileTransactionFactory;
import com.obbebex.ite.common.util.xml.XmlOutputStreamWriterFactory;
import com.obbebex.ite.common.util.xml.XmlWriterFactory;
import com.obbebex.ite.model.cache.api.TransferableCacheService;
import com.obbebex.ite.model.cache.impl.TransferableCacheServiceImpl;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.document.DynamicNameService;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.history.ModificationLogService;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdEventService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributes.AttributeServiceImpl;
import com.obbebex.ite.model.common.impl.attributeset.AttributeSetServiceImpl;
import com.obbebex.ite.model.common.impl.file.AbstractFileLogExtension;
import com.obbebex.ite.model.common.impl.history.ModificationLogServiceImpl;
import com.obbebex.ite.model.common.impl.service.IdEventServiceImpl;
import com.obbebex.ite.model.common.impl.service.IdServiceRegisterImpl;
import com.obbebex.ite.model.common.impl.service.ReferenceDeleteServiceImpl;
import com.obbebex.ite.model.document.impl.DynamicNameServiceImpl;
import com.obbebex.ite.model.document.impl.StructurePersistenceServiceImpl;
import com.obbebex.ite.model.document.util.StructurePersistenceService;
import com.obbebex.ite.model.factory.impl.ObjectFactoryServiceImpl;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.AttributeLogExtension;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.api.ProjectLogExtension;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.model.project.logic.ProjectAttributeLogExtension;
import com.obbebex.ite.model.project.logic.ProjectControllerAccessImpl;
import com.obbebex.ite.model.project.logic.ProjectExtensionServiceImpl;
import com.obbebex.ite.model.project.logic.ProjectServiceImpl;
import com.obbebex.ite.model.project.logic.ProjectTypeServiceImpl;
import com.obbebex.ite.model.project.model.ProjectPersister;
import com.obbebex.ite.model.project.model.XmlProjectPersister;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.model.user.logic.UserServiceImpl;
import com.obbebex.ite.note.api.Note;
import com.obbebex.ite.note.api.NoteService;
import com.obbebex.ite.note.logic.NoteServiceImpl;
import com.obbebex.ite.util.LogHelper;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.OSGILogFactory;

public class Activator implements BundleActivator {

	/**
	 * Written by start and stop and read through getBundleContext from any thread; volatile makes
	 * each write visible to other threads. It is null before start and after stop.
	 */
	private static volatile BundleContext bundleContext;
	/**
	 * Assigned in start once the OSGi log factory is initialised; stop also uses it.
	 */
	private Logger logger;

	public void start(final BundleContext context) throws Exception {
		// Set first so that getBundleContext already returns the context while the services below
		// are being built.
		Activator.bundleContext = context;

		// Start the embedded server bundle first, if it is installed and not yet active.
		tryStartEmbeddedServer(context);

		// Logging is initialised here, so a failure can only be printed to the standard error
		// stream.
		try {
			OSGILogFactory.initOSGI(context);
			logger = LoggerFactory.getLogger(Activator.class);
			LogHelper.setLogger(logger);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		logger.trace("Bundle was started"); //$NON-NLS-1$

		// The object factory and transferable cache services are constructed without any lookup of
		// other model services, so they can go first.
		initiateObjectFactoryService(context);

		initiateTransferableCacheService(context);

		// The IdServiceRegister must be registered before the attribute, project and note
		// services, because each of them calls getSafeService(IdServiceRegister.class) to register
		// its id service.
		initiateIdServiceRegister(context);
		initiateModelPersistenceService(context);

		initiateDynamicNameService(context);

		initiateUserService(context);

		// The project type service must come before the project service, which looks it up. The
		// project service must come before the note service, which looks up the
		// ProjectExtensionService registered with it.
		initiateProjectTypeService(context);
		initiateProjectService(context);
		initiateAttributeService(context);
		initiateNoteService(context);
		// Log extensions are registered last, after the services they are constructed alongside.
		initiateLogExtensions(context);
	}



	/**
	 * Scans every installed bundle for the embedded server's symbolic name. NullSafeHelper
	 * compares the names because a bundle may have no symbolic name. A matching bundle is started
	 * only when it is not ACTIVE. A BundleException is swallowed, so the rest of start runs
	 * whether or not the server started. The loop does not stop at the first match.
	 */
	private void tryStartEmbeddedServer(BundleContext context) {
		String name = "com.obbebex.ite.embedded.server";
		Bundle[] bundles = context.getBundles();
		for (Bundle b : bundles) {
			if (NullSafeHelper.equals(b.getSymbolicName(), name)) {
				int state = b.getState();
				if (state != Bundle.ACTIVE) {
					try {
					b.start();			
					}
					catch (BundleException e) {
						
					}
				}
			}
		}
	}

	private void initiateAttributeService(BundleContext context) {
		// Each initiate method builds its own lookup over the shared context. Services are
		// resolved from the registry, so they only need to be registered before they are
		// requested.
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);

		//register attribute service
		AttributeServiceImpl attributeService = new AttributeServiceImpl(serviceLookup); 
		context.registerService(AttributeService.class.getName(), attributeService, null);
				
		
		//register attribute set service
		AttributeSetServiceImpl attributeSetService = new AttributeSetServiceImpl(serviceLookup);
		context.registerService(AttributeSetService.class.getName(), attributeSetService, null);
		
		//register id service
		IdServiceRegister serviceRegister = serviceLookup.getSafeService(IdServiceRegister.class);
		serviceRegister.registerIdService(Attribute.class, attributeService.getAttributeIdService());
		serviceRegister.registerIdService(AttributeSet.class, attributeSetService.getAttributeSetIdService());
	}

	private void initiateObjectFactoryService(BundleContext context) {
		ObjectFactoryService service = new ObjectFactoryServiceImpl();
		context.registerService(ObjectFactoryService.class.getName(), service, null);
	}

	/**
	 * Registers the id service register, the id event service and the reference delete service.
	 * The event service receives a lookup rather than the register instance, so it resolves its
	 * dependencies through the registry.
	 */
	private void initiateIdServiceRegister(BundleContext context) {
		IdServiceRegister register = new IdServiceRegisterImpl();
		context.registerService(IdServiceRegister.class.getName(), register, null);
		
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);		
		IdEventService eventService = new IdEventServiceImpl(serviceLookup);
		context.registerService(IdEventService.class.getName(), eventService, null);
		
		ReferenceDeleteService deleteService = new ReferenceDeleteServiceImpl();
		context.registerService(ReferenceDeleteService.class.getName(), deleteService, null);
	}
	

	private void initiateModelPersistenceService(BundleContext context) {
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
		StructurePersistenceService service = new StructurePersistenceServiceImpl(serviceLookup);
		context.registerService(StructurePersistenceService.class.getName(), service, null);
	}

	private void initiateTransferableCacheService(BundleContext context) {
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
		TransferableCacheService tcService = new TransferableCacheServiceImpl(serviceLookup);
		context.registerService(TransferableCacheService.class.getName(), tcService, null);
	}

	private void initiateDynamicNameService(BundleContext context) {
		DynamicNameServiceImpl dns = new DynamicNameServiceImpl();
		context.registerService(DynamicNameService.class.getName(), dns, null);
	}

	private void initiateUserService(BundleContext context) {
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
	
		UserServiceImpl userService = new UserServiceImpl(serviceLookup);
		context.registerService(UserService.class.getName(), userService, null);
	}

	private void initiateProjectService(BundleContext context) {
		FileTransactionFactory transactionFactory = new TempFileTransactionFactory();
		XmlWriterFactory writerFactory = new XmlOutputStreamWriterFactory();
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
		// Resolved through the registry, which relies on initiateProjectTypeService having run
		// first.
		ProjectTypeService projectTypeService = serviceLookup.getSafeService(ProjectTypeService.class);
		
		File dummyFile = new File(".");
		ProjectPersister persistence = new XmlProjectPersister(dummyFile, transactionFactory, writerFactory, projectTypeService);
		
		// The same extension service instance is handed to ProjectServiceImpl and registered as
		// ProjectExtensionService. Extensions registered through the registry, such as the note
		// service, therefore reach this project service.
		ProjectExtensionServiceImpl extensionService = new ProjectExtensionServiceImpl();
		ProjectControllerAccessImpl projectControllerAccess = new ProjectControllerAccessImpl(serviceLookup);
		context.registerService(ProjectControllerAccess.class.getName(), projectControllerAccess, null);
		
		ProjectServiceImpl projectService = new ProjectServiceImpl(serviceLookup, persistence, extensionService);
		context.registerService(ProjectService.class.getName(), projectService, null);
		context.registerService(ProjectExtensionService.class.getName(), extensionService, null);
		
		IdServiceRegister serviceRegister = serviceLookup.getSafeService(IdServiceRegister.class);
		// Project ids are resolved through the id service owned by the project service.
		serviceRegister.registerIdService(Project.class, projectService.getIdService());
	}

	private void initiateProjectTypeService(BundleContext context) {
		ProjectTypeService projectTypeService = new ProjectTypeServiceImpl();
		// The Airbus project type is registered under its id string before the service is
		// published, so every later lookup sees it.
		projectTypeService.registerProjectTypeId(AirbusProjectType.getInstance(), 
				"com.obbebex.ite.projecttype.airbus");
		context.registerService(ProjectTypeService.class.getName(), projectTypeService, null);
	}
	
	private void initiateNoteService(BundleContext context) {
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
		
		// The note service is registered, then its id service, then it is added as a project
		// extension. That last step requires initiateProjectService to have run.
		NoteServiceImpl service = new NoteServiceImpl(serviceLookup);
		context.registerService(NoteService.class.getName(), service, null);
		
		IdServiceRegister serviceRegister = serviceLookup.getSafeService(IdServiceRegister.class);
		serviceRegister.registerIdService(Note.class, service.createNoteIdService());
		
		ProjectExtensionService projectExtensionService = serviceLookup.getSafeService(ProjectExtensionService.class);
		projectExtensionService.registerProjectExtension(service);
	}


	public void stop(BundleContext context) throws Exception {
		// Clears the static context so getBundleContext returns null once the bundle has stopped.
		Activator.bundleContext = null;
		logger.trace("Bundle was stopped");
	}

	/**
	 * Returns null outside the period between start and stop.
	 */
	public static BundleContext getBundleContext() {
		return bundleContext;
	}
	
	private void initiateLogExtensions(BundleContext context) {
		ServiceLookup serviceLookup = new BundleContextServiceLookup(context);
		
		// The log service is registered first, then four extensions are added to it. All of them
		// share one lookup.
		ModificationLogService modificationLogService = new ModificationLogServiceImpl();
		context.registerService(ModificationLogService.class.getName(), 
				modificationLogService, null);
		
		
		
		modificationLogService.registerExtension(
				new ProjectLogExtension(serviceLookup));
		
		
		
		modificationLogService.registerExtension(
				new ProjectAttributeLogExtension(serviceLookup));
		
		modificationLogService.registerExtension(
				new AttributeLogExtension(serviceLookup));
		
		modificationLogService.registerExtension(
				new AbstractFileLogExtension(serviceLookup));
		
	}
}
