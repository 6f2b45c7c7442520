package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.impl.file.AttachedFileHierarchyAdapter;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

/**
 * The files attached to a project itself (by the project's server id), where the attribute
 * definitions of its requirement documents are kept. The attached file framework names the owner
 * of files by a versioned element; the project is owned by no version, so its owner here is an
 * element without versions whose id is the project's id. Its files can be read; adding files needs
 * a committed owner, which the project is not.
 */
class ProjectFiles implements AttachedFileProvider {

	private final AttachedFileHierarchy files;

	ProjectFiles(RequirementManager manager) {
		files = new AttachedFileHierarchyAdapter(manager.getServiceLookup(), new Owner(manager), this,
				AbstractFileController.class, manager.getProject());
	}

	@Override
	public AttachedFileHierarchy getAttachedFiles() {
		return files;
	}

	/**
	 * The project as the owner of files: an element with the project's id and no versions.
	 */
	private static final class Owner extends AbstractVersion<ModelElement, RequirementElementTransferable, Version> {

		private final RequirementManager manager;

		Owner(RequirementManager manager) {
			super(manager.getProjectId(), manager.getPersistence());
			this.manager = manager;
		}

		@Override
		protected void fillElement(ModelElement element, RequirementElementTransferable version) {
			// The project has no versions to fill an element from.
		}

		@Override
		protected ModelElement createNewElement() {
			return new ModelElement(getModelPersistence());
		}

		@Override
		protected AbstractVersionProxy<RequirementElementTransferable> getAsyncProxy() {
			return manager.getProxy();
		}

		@Override
		protected Pair<? extends Version, RequirementElementTransferable> lookupVersion(long versionId) {
			return null;
		}

		@Override
		protected void fireEvent(IteEvent event) {
			if (manager != null) {
				manager.fireEvent(event);
			}
		}

		@Override
		protected Class<?> getElementClass() {
			return Project.class;
		}

		@Override
		protected boolean areContentsEquals(ModelElement element, RequirementElementTransferable version) {
			return false;
		}

		@Override
		public void commitChanges(String comment, boolean checkOut) {
			throw new UnsupportedOperationException("The project is not versioned.");
		}
	}
}
