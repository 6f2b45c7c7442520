/*
 * Saves the projects of a LocalProjectCache as XML and reads them back. AbstractFilePersistence
 * receives the file, the transaction factory and the writer factory, and this class supplies two
 * format-specific parts: the writing of elements and the handler for reading. The project type is
 * stored as a string id from the ProjectTypeService, and ProjectImportHandler turns it back into a
 * type on load.
 */
package com.obbebex.ite.model.project.model;

import com.obbebex.ite.common.util.file.FileTransactionFactory;
import com.obbebex.ite.common.util.xml.XmlWriter;
import com.obbebex.ite.common.util.xml.XmlWriterFactory;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.model.project.logic.LocalProjectAdapter;
import com.obbebex.ite.model.project.logic.LocalProjectCache;
import com.obbebex.ite.model.server.model.AbstractFilePersistence;
import com.obbebex.ite.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

/**
 * Helper class for reading/persisting projects.
 * 
 */
public class XmlProjectPersister extends AbstractFilePersistence<LocalProjectCache> implements ProjectPersister {

	private final ProjectTypeService projectTypeService;

	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Creates a XmlProjectPersister.
	 * 
	 * @param file
	 *            The {@code file}, which might exist or not.
	 * @param transactionFactory
	 *            The transaction factory.
	 * @param xmlWriterFactory
	 *            The factory for writers.
	 * @param projectTypeService
	 *            The {@link ProjectTypeService}. {@code Must not be null.}
	 */
	public XmlProjectPersister(final File file, final FileTransactionFactory transactionFactory,
			final XmlWriterFactory xmlWriterFactory, final ProjectTypeService projectTypeService) {
		super(file, transactionFactory, xmlWriterFactory);
		// The type service is checked after the superclass is set up; a null is logged and thrown.
		if (projectTypeService == null) {
			final NullPointerException nullPointerException = new NullPointerException();
			logger.error("", nullPointerException);
			throw nullPointerException;
		}

		this.projectTypeService = projectTypeService;
		logger.trace(new StringBuilder(XmlProjectPersister.class.getName()).append(" created").toString());
	}

	@Override
	protected void persist(final LocalProjectCache localProjectCache, final XmlWriter xmlWriter) throws IOException {

		// One "projects" root holds one empty "project" element per cached project, the exact
		// names ProjectImportHandler accepts.
		xmlWriter.startElement("projects");
		final List<LocalProjectAdapter> projectList = localProjectCache.getProjects();

		for (final LocalProjectAdapter project : projectList) {
			final String name = project.getName();
			final String description = project.getDescription();
			// The enum constant name is written so that ProjectPersistence.valueOf can restore it
			// on load.
			final String persistence = project.getPersistence().name();
			final String type = projectTypeService.getProjectTypeId(project.getType());
			final File file = project.getProjectLocation();
			// An absolute path is stored, so reloading does not depend on the current working
			// directory.
			final String location = file.getAbsolutePath();
			// Written in decimal so that Long.parseLong reads the same value back.
			final String id = Long.toString(project.getProjectId());
			// The attributes follow as alternating name and value arguments.
			xmlWriter.startElement("project", "name", name, "description", description, "persistence", persistence,
					"type", type, "location", location, "id", id);
			// Each project element is closed at once, since it has no children.
			xmlWriter.endElement();
		}

		xmlWriter.endElement();
		// The root is closed before the writer, and the writer is closed here rather than by the
		// caller.
		xmlWriter.close();
	}

	@Override
	protected ProjectImportHandler createHandler(final LocalProjectCache localProjectCache) {
		// A new handler is made for each load and bound to the cache being filled.
		final ProjectImportHandler handler = new ProjectImportHandler(projectTypeService, localProjectCache);
		return handler;
	}

}
