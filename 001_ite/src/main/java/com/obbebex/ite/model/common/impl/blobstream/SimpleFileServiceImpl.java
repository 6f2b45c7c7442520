/*
 * Builds the project-bound SimpleFileAdapterImpl objects and is the adapters' single access point
 * to the server controller, new local ids, the object factory and the logger. Each adapter wraps
 * either a remote blob reference, obtained or created through the project's BlobController, or a
 * client-side element that is not yet on the server. The controller is looked up anew on every
 * call. The constructors start each adapter with autocommit on, so the requested autoCommit value
 * is always applied only after the adapter is built.
 */
package com.obbebex.ite.model.common.impl.blobstream;

import com.obbebex.ite.common.server.api.BlobController;
import com.obbebex.ite.common.server.api.BlobTransferable;
import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.blobstream.SimpleFile;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileAdapter;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileElement;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileService;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileVersion;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;

import java.util.logging.Logger;

/**
 * Service implementation for {@link SimpleFileService}
 * 
 */
public class SimpleFileServiceImpl implements SimpleFileService {

	/** The lookup used to retrieve all other needed services. */
	private final ServiceLookup serviceLookup;

	private final Logger logger;
	
	public SimpleFileServiceImpl() {
		serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		logger = Logger.getLogger(getClass().getName());
	}

	/**
	 * Returns the {@link BlobController} for the given project.
	 */
	protected BlobController getController(Project project) {
		// Goes through the service lookup every time, so each call uses whichever controller is
		// currently registered for the project.
		ProjectControllerAccess pca = serviceLookup.getSafeService(ProjectControllerAccess.class);
		return pca.getSafeController(project, BlobController.class);
	}

	@Override
	public SimpleFile createSimpleFile(Project project, boolean remote, boolean autoCommit) {
		BlobTransferable simpleFileRef = null;
		if(remote){
			simpleFileRef = getController(project).createBlobReference();
		}
		SimpleFileAdapterImpl sfa = new SimpleFileAdapterImpl(this, project, simpleFileRef);
		// A local adapter has no transferable, so getCheckedElement creates its element; the id is
		// then replaced with a fresh one from the object factory.
		if( ! remote){
			sfa.getCheckedElement().setId(getNewUniqueLocalId());
		}
		sfa.setAutoCommit(autoCommit);
		return sfa;
	}

	@Override
	public void deleteSimpleFile(Project project, long simpleFileId) {
		getController(project).deleteBlobReference(simpleFileId);
	}

	@Override
	public SimpleFile getSimpleFile(Project project, long simpleFileId, boolean autoCommit) {
		BlobTransferable simpleFileRef = getController(project).getBlobReference(simpleFileId);
		// An id that the controller does not know yields null instead of an adapter.
		if (simpleFileRef == null) {
			return null;
		}
		SimpleFileAdapterImpl sfa = new SimpleFileAdapterImpl(this, project, simpleFileRef);
		sfa.setAutoCommit(autoCommit);
		return sfa;
	}

	private SimpleFileServiceImpl getInternalService(SimpleFileService service) {
		// Adapters call this class's protected helpers (controller, ids, logger), so only this
		// implementation can back them.
		if ((service == null) || ! (service instanceof SimpleFileServiceImpl)) {
			throw new IllegalArgumentException("The given SimpleFileService is not supported service-type.");
		}

		return (SimpleFileServiceImpl)service;
	}
	
	@Override
	public SimpleFileAdapter getSimpleFile(SimpleFileService service, Project project, SimpleFileElement element, boolean autoCommit) {
		if ((service == null) || (project == null)) {
			return null;
		}
		// The element's existing id is registered with the object factory inside this constructor.
		SimpleFileAdapter sfa = new SimpleFileAdapterImpl(getInternalService(service), project, element);
		sfa.setAutoCommit(autoCommit);
		return sfa;
	}
	
	@Override
	public SimpleFileVersion getSimpleFileVersion(SimpleFileAdapter simpleFile) {
		if (simpleFile != null) {
			// The adapter itself serves as its version view.
			return simpleFile;
		}
		
		return null;
	}
	
	@Override
	public SimpleFile cloneSimpleFile(SimpleFileService service, Project project, 
				SimpleFileAdapter sfa, boolean remote, boolean autoCommit) {
		BlobTransferable blob = null;
		if(remote){
			blob = sfa.getVersion();

			if (blob != null) {
				BlobController controller = getController(project);
				blob = controller.cloneBlobReference(blob.getId());
			}
		}

		SimpleFileAdapter clonedSF = null;
		
		SimpleFileServiceImpl sfs = getInternalService(service);
		// Reached for non-remote clones and also for remote clones whose source has never been
		// sent to the server.
		if (blob == null) {
			clonedSF = new SimpleFileAdapterImpl(sfs, project);
			// This still runs with the constructor's autocommit, so the copied state is committed
			// at once, before autoCommit below takes effect.
			clonedSF.assignSimpleFile(sfa);
		} else {
			clonedSF = new SimpleFileAdapterImpl(sfs, project, blob);
		}

		clonedSF.setAutoCommit(autoCommit);
		
		return clonedSF;
	}

	protected long getNewUniqueLocalId() {
		ObjectFactoryService ofs = getObjectFactoryService();
		return ofs.generateNewId();
	}
	
	protected ObjectFactoryService getObjectFactoryService() {
		return serviceLookup.getSafeService(ObjectFactoryService.class);
	}

	protected Logger getLogger() {
		return logger;
	}
}
