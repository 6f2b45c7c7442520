/*
 * Turns a saved project list back into cached projects while a SAX parser reads the file. Each
 * "project" element's attributes are parsed into the arguments of localCache.loadProject. The
 * "projects", "attributes" and "attribute" elements are passed over, and any other element name
 * aborts the parse. XmlProjectPersister creates this handler and writes the same attribute names
 * it reads here.
 */
package com.obbebex.ite.model.project.model;

import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.model.project.logic.LocalProjectCache;
import com.obbebex.ite.util.LogHelper;

import java.io.File;

import org.slf4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The handler is used by the SAX parser to import projects from a file.
 * 
 */
final class ProjectImportHandler extends DefaultHandler {

	private final ProjectTypeService projectTypeService;

	private final LocalProjectCache localCache;

	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Creates a ProjectImportHandler.
	 * 
	 * @param projectTypeService
	 *            The {@link ProjectTypeService}. {@code Must not be null.}
	 * @param localCache
	 *            The {@link LocalProjectCache}. {@code Must not be null.}
	 */
	@SuppressWarnings("boxing")
	public ProjectImportHandler(final ProjectTypeService projectTypeService, final LocalProjectCache localCache) {
		super();
		// Both dependencies are checked here so that startElement can use them without further
		// null checks; the exception is logged before it is thrown.
		if (projectTypeService == null || localCache == null) {
			final NullPointerException nullPointerException = new NullPointerException();
			logger.error("", nullPointerException);
			throw nullPointerException;
		}

		this.localCache = localCache;
		this.projectTypeService = projectTypeService;
		logger.trace(new StringBuilder(ProjectImportHandler.class.getName()).append(" created").toString());
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException {
		// The parser is expected to supply both values; a null either way is logged and rethrown
		// rather than treated as an unknown element.
		if (qName == null || attributes == null) {
			final NullPointerException nullPointerException = new NullPointerException();
			logger.error("", nullPointerException);
			throw nullPointerException;
		}
		// These elements only wrap other elements, so reaching them is not an error and nothing is
		// loaded.
		if ("projects".equals(qName) || "attributes".equals(qName)) {
			// container elements, nothing to load
		} else if ("project".equals(qName)) {
			final String name = attributes.getValue("name");
			final String description = attributes.getValue("description");
			final String persistence = attributes.getValue("persistence");
			final String type = attributes.getValue("type");
			final String location = attributes.getValue("location");
			final String idString = attributes.getValue("id");
			long id;
			try {
				// A missing id (null) or a non-numeric one such as "abc" raises
				// NumberFormatException, which is wrapped so the parser stops with a SAXException.
				id = Long.parseLong(idString);
			} catch (final NumberFormatException e) {
				throw new SAXException(e);
			}

			final ProjectType projectType = projectTypeService.getProjectType(type);

			// The text must match a constant name exactly; no match raises
			// IllegalArgumentException and a missing attribute raises NullPointerException, and
			// neither is wrapped.
			final ProjectPersistence projectPersistence = ProjectPersistence.valueOf(persistence);

			final File fileLocation = new File(location);

			// The parsed id is handed over unchanged, so a project keeps the id it was saved with.
			localCache.loadProject(name, description, projectType, projectPersistence, fileLocation, id);
		} else if ("attribute".equals(qName)) {
			// attributes are ignored
		} else {
			// Any element name not handled above stops the whole import.
			final SAXException saxException = new SAXException("Unknown element: " + qName);
			logger.error("", saxException);
			throw saxException;
		}

	}
}
