/*
 * Imports requirement documents from XML files that validate against the bundled
 * requirement_export.xsd schema. isFileSupported and readFile both validate first. readFile then
 * streams the file through a SAX parser whose StructureImportHandler turns document, chapter, text
 * and requirement elements into begin, end and add calls on the requirement import handler, each
 * tagged with the parser's current line. getElementName runs a separate, lighter SAX pass that
 * only picks up the document title. readFile also stores the import handler in a field that
 * checkRights later reads for the project.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.xml.ValidationHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileHandlerXml implements FileHandler<RequirementDocument> {
	/**
	 * Reference to LoggingService
	 */
	private static final Logger logger = LogHelper.getLogger();

	private static final String DOCUMENT_FILE_ENDING = "xml";
	private ServiceLookup serviceLookup;
	private RequirementImportHandlerImpl importHandler;

	/**
	 * SAX-Handler to receive the extracted xml-data.<br>
	 * 
	 */
	private static class StructureImportHandler extends DefaultHandler {
		private final RequirementImportHandlerImpl importHandler;
		private RequirementDocument document;

		/**
		 * These buffers hold the attributes of the open text or requirement element; image
		 * elements add to lastImages, and the matching end tag hands everything to the import
		 * handler in one call.
		 */
		private Integer lastId;
		private String lastText;

		private Map<String, byte[]> lastImages;

		private Integer lastIssue;

		private final MessageSupport messages;

		/**
		 * Supplied by the parser through setDocumentLocator and read at every handled start and
		 * end tag for the current line number.
		 */
		private Locator locator;

		public StructureImportHandler(RequirementImportHandlerImpl importHandler, RequirementDocument document, MessageSupport messages) {
			// Rejecting a null handler here makes construction fail instead of the first handled
			// tag.
			if (importHandler == null) {
				throw new NullPointerException();
			}
			this.importHandler = importHandler;
			this.document = document;

			lastId = null;
			lastText = null;
			lastImages = null;
			lastIssue = null;
			this.messages = messages;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}

			// Element names are matched on qName exactly and case-sensitively; any other element
			// is ignored.
			if (qName.equals("requirementdocument")) {
				importHandler.beginElement(document, locator.getLineNumber());
			} else if (qName.equals("chapter")) {
				// The chapter id must be a decimal integer; a missing or non-numeric id makes
				// parseInt throw NumberFormatException.
				int id = Integer.parseInt(attributes.getValue("id"));
				String title = attributes.getValue("title");
				importHandler.beginChapter(id, title, locator.getLineNumber(), messages);
			} else if (qName.equals("text")) {
				lastId = Integer.parseInt(attributes.getValue("id"));
				lastText = attributes.getValue("text");
				// A fresh image map is opened for each text or requirement, and the image elements
				// that follow fill it until the end tag.
				lastImages = new HashMap<String, byte[]>();
			} else if (qName.equals("image")) {
				String imageName = attributes.getValue("name");
				String encoding = attributes.getValue("encoding");
				// Only base64 images are accepted; the literal is compared first, so a missing
				// encoding attribute also fails with this SAXException rather than a
				// NullPointerException.
				if (!"base64".equals(encoding)) {
					throw new SAXException("Wrong image encoding: " + encoding);
				}
				String imageContent = attributes.getValue("content");

				// The decoded bytes are stored under the image's name, so a second image with the
				// same name replaces the first.
				byte[] image = DatatypeConverter.parseBase64Binary(imageContent);

				lastImages.put(imageName, image);
			} else if (qName.equals("requirement")) {
				lastId = Integer.parseInt(attributes.getValue("id"));
				lastText = attributes.getValue("text");
				// Unlike text, a requirement also carries an issue number, parsed with
				// Integer.valueOf.
				lastIssue = Integer.valueOf(attributes.getValue("issue"));
				lastImages = new HashMap<String, byte[]>();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName == null) {
				throw new NullPointerException();
			}

			if (qName.equals("requirementdocument")) {
				importHandler.endElement(locator.getLineNumber());
			} else if (qName.equals("chapter")) {
				importHandler.endChapter(locator.getLineNumber());
			} else if (qName.equals("text")) {
				// Text content goes under the key "text", while a requirement below uses
				// "requirementText" plus "issue"; the element type argument differs as well.
				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("id", lastId);
				attributes.put("text", lastText);
				attributes.put("images", lastImages);
				importHandler.addElement(DocumentImportHandlerType.ELEMENT_INFO, attributes, locator.getLineNumber(), messages);

				// The id, text and image buffers are cleared once handed over; the next text or
				// requirement start tag sets them again.
				lastId = null;
				lastText = null;
				lastImages = null;
			} else if (qName.equals("requirement")) {
				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("id", lastId);
				attributes.put("requirementText", lastText);
				attributes.put("issue", lastIssue);
				attributes.put("images", lastImages);
				importHandler.addElement(DocumentImportHandlerType.ELEMENT_REQUIREMENT, attributes, locator.getLineNumber(), messages);

				lastId = null;
				lastText = null;
				lastImages = null;
			}
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			// The parser calls this before reporting any element, so locator is available when the
			// element callbacks run.
			super.setDocumentLocator(locator);
			this.locator = locator;
		}
	}

	/**
	 * SAX-Handler to receive the documentName of the xml file.<br>
	 * 
	 */
	private static class DocumentNameImportHandler extends DefaultHandler {

		private String documentName = null;

		public DocumentNameImportHandler() {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}
			if (qName.equals("requirementdocument")) {
				// A second requirementdocument element aborts the pass with a SAXException; the
				// title of the single one is kept, and a file without one leaves the name null.
				if (documentName != null) {
					throw new SAXException("Only one document per file allowed.");
				}
				documentName = attributes.getValue("title");
			}

		}

		public String getDocumentName() {
			return this.documentName;
		}

	}

	public FileHandlerXml(ServiceLookup serviceLookup) {
		this.serviceLookup = serviceLookup;
	}

	public void checkRights(File file) throws MissingRightException {
		RequirementDocumentService service = serviceLookup.requireService(RequirementDocumentService.class);
		if(!service.hasUserRequirementManagerRole(importHandler.getProject())) {
			throw new MissingRightException(303);
		}
	}

	public Set<String> getDependendDocumentNames(File file) throws IOException {
		return Collections.emptySet();
	}

	@Override
	public String getElementName(File file, ImportHandler<RequirementDocument> importHandler, MessageSupport messages) {
		// isFileSupported validates against the schema first, so only valid .xml files are parsed
		// here; any other file gives null.
		if (isFileSupported(file)) {
			// use SAX Parse tha handle the RequirementDocument objects
			SAXParserFactory factory = SAXParserFactory.newInstance();

			try {
				// external entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				DocumentNameImportHandler handler = new DocumentNameImportHandler();
				parser.parse(file, handler);
				// Every parser failure is logged and rethrown unchecked, so callers get a
				// RuntimeException rather than a null name.
				return handler.getDocumentName();
			} catch (ParserConfigurationException e) {
				logger.error("", e);
				throw new RuntimeException(e);
			} catch (SAXException e) {
				logger.error("", e);
				throw new RuntimeException(e);
			} catch (IOException e) {
				logger.error("", e);
				throw new RuntimeException(e);
			}

		}
		return null;
	}

	@Override
	public ImportService.ImportFileType getFileType(File file) {
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.REQUIREMENT_DOORS_XML;
		}
		return null;
	}

	@Override
	public List<String> getSupportedFileEndings() {
		List<String> endings = new LinkedList<String>();
		endings.add(DOCUMENT_FILE_ENDING);

		return endings;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> endings = new LinkedList<String>();
		String fileName = "Requirement Document (*.xml) - DOORS based Format";
		endings.add(fileName);

		return endings;
	}

	@Override
	public boolean isFileSupported(File file) {
		// check file Ending
		if (!file.getName().toLowerCase().endsWith(".xml")) {
			return false;
			}
		// check xml structure
		try {
			// Any exception from validation, including one from locating the schema, counts as
			// unsupported and is logged at info level only.
			ValidationHelper.validate(file, getXSDFile());
            return true;
       	} catch (Exception e) {
            logger.info("File not supported by "+this.getClass().getName(), e);
		}
        return false;
	}

	private File getXSDFile() throws IOException {
		// FileLocator.toFileURL turns the class-loader URL, which may point inside a bundle, into
		// a plain file URL so a File can be built from it.
		URL resource = getClass().getClassLoader().getResource("requirement_export.xsd");
		URL fileURL = FileLocator.toFileURL(resource);
		return new File(fileURL.getFile());
	}

	@Override
	public void readFile(File file, RequirementDocument document, ImportHandler<RequirementDocument> importHandler, MessageSupport messages)
			throws IOException {

		// The handler is stored before validation and parsing; checkRights reads it later.
		this.importHandler = (RequirementImportHandlerImpl) importHandler;
		// Validation runs again here before parsing, independent of any earlier isFileSupported
		// call.
		ValidationHelper.validate(file, getXSDFile());

		// use SAX Parse tha handle the RequirementDocument objects
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// The SAX handler gets the same cast handler and calls it in document order as tags
			// are reported.
			StructureImportHandler handler = new StructureImportHandler(
					(RequirementImportHandlerImpl) importHandler, document, messages);
			parser.parse(file, handler);
		} catch (ParserConfigurationException e) {
			logger.error("", e);
			throw new RuntimeException(e);
		} catch (SAXException e) {
			logger.error("", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			logger.error("", e);
			throw new RuntimeException(e);
		}

	}

	@Override
	public FileImporter createFileImporter(File file, Project project, MessageSupport messageSupport) {
		FileImporter fileImporter = new FileImporter4Requirement(file, project, serviceLookup, this, messageSupport);
		return fileImporter;
	}

	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		return Collections.emptySet();
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<>();
		types.add(ImportService.ImportFileType.REQUIREMENT_DOORS_XML);
		return types;
	}

}
