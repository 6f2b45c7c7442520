/*
 * Imports a requirement document from an XML file using SAX. Small pre-pass handlers read only the
 * document's name or the names of the documents it links to. readFile checks the file against an
 * XSD schema and then parses it twice. The first pass, StructureImportHandler, builds the
 * document, chapters, texts, requirements and attributes through RequirementImportHandlerImpl. The
 * second pass, LinkedRequirementsImportHandler, resolves requirement links against the
 * requirements the first pass created, so the two passes must run in that order. Each
 * SAXParserFactory created here has external entity loading turned off before a parser is made.
 */
package com.obbebex.ite.importer.impl.requirement;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.xml.ValidationHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.AbstractFileHandlerXml;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Plugs the requirement XML format into the generic XML file handler base: it reports the file
 * type, schema and document name, and creates the importer that drives readFile.
 */
public class FileHandlerXmlRequirement extends AbstractFileHandlerXml<RequirementDocument> {

	/**
	 * Collects the trimmed name of every linkeddocument element anywhere in the file; because the
	 * set is a HashSet, a name listed twice is returned once, and a linkeddocument without a name
	 * attribute fails with a NullPointerException from trim.
	 */
	public static class DocumentDependenciesImportHandler extends DefaultHandler {
		private Set<String> documentDependencies = new HashSet<String>();

		public DocumentDependenciesImportHandler() {

		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes)
				throws SAXException {

			// The parser normally supplies both values; the guard fails fast instead of failing
			// later at equals.
			if ((qName == null) || (attributes == null)) {
				throw new NullPointerException();
			}

			if (qName.equals("linkeddocument")) {
				documentDependencies.add(attributes.getValue("name").trim());
			}
		}

		/**
		 * Returns the handler's own set, so a caller that changes it changes the handler's state.
		 */
		public Set<String> getDocumentDependenciesNames() {
			return documentDependencies;
		}
	}

	/**
	 * Finds the name attribute of the requirementdocument element so the importer can pick the
	 * target document before the full parse.
	 */
	public static class DocumentNameImportHandler extends DefaultHandler {
		private String documentName = null;

		public DocumentNameImportHandler() {
		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes)
				throws SAXException {

			if ((qName == null) || (attributes == null)) {
				throw new NullPointerException();
			}

			if (qName.equals("requirementdocument")) {
				// A second named requirementdocument aborts parsing through SAXException, which
				// getElementName turns into a RuntimeException.
				if (documentName != null) {
					// allow just one document per file
					throw new SAXException("Only one document per file allowed.");
				}
				documentName = attributes.getValue("name");
			}
		}

		public String getDocumentName() {
			return documentName;
		}
	}

	/**
	 * Builds the document during the first pass. The last* fields hold a text or requirement
	 * element's attributes from its start tag until its end tag, where importHandler consumes
	 * them. Two parallel stacks track open containers: one holds the element kind and the other
	 * the attribute list that nested attribute elements fill.
	 */
	public static class StructureImportHandler extends DefaultHandler {

		private final RequirementImportHandlerImpl importHandler;
		private RequirementDocument document;
		private Integer lastId;
		private String lastStringId;
		private String lastText;
		private Integer lastIssue;
		private String lastShortDescription;
		private String lastPriority;
		private Map<String, byte[]> lastImages;
		private List<String> linkedRequirementDocuments;
		/**
		 * Set by the parser through setDocumentLocator before the first startElement; every
		 * importHandler call uses it for the current line number.
		 */
		private Locator locator;
		private final Stack<ExistingElements> onProcessingElementsStack = new Stack<ExistingElements>();
		private final Stack<List<AttributeElement>> onProcessingElementsAttributesStack = new Stack<List<AttributeElement>>();

		public StructureImportHandler(RequirementImportHandlerImpl importHandler,
				RequirementDocument document,
				MessageSupport messageSupport) {
			super();
			if (importHandler == null) {
				throw new NullPointerException();
			}
			this.importHandler = importHandler;
			this.document = document;
			lastId = null;
			lastStringId = null;
			lastText = null;
			lastIssue = null;
			lastShortDescription = null;
			lastPriority = null;
			lastImages = null;
		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes)
				throws SAXException {

			if ((qName == null) || (attributes == null)) {
				throw new NullPointerException();
			}

			// Opens the document container with an empty attribute list; description and alias
			// overwrite the target's values only when present.
			if (qName.equals("requirementdocument")) {
				onProcessingElementsStack.push(ExistingElements.REQUIREMENT_DOCUMENT);
				onProcessingElementsAttributesStack.push(new LinkedList<AttributeElement>());
				importHandler.beginElement(document, locator.getLineNumber());

				String description = attributes.getValue("description");
				if (description != null) {
					document.setDescription(description);
				}
				String alias = attributes.getValue("alias");
				if (alias != null) {
					document.setAlias(alias);
				}

				// A fresh list for each document collects the linkeddocument names until
				// linkeddocumentslist ends.
				linkedRequirementDocuments = new LinkedList<String>();
			} else if (qName.equals("chapter")) {
				onProcessingElementsStack.push(ExistingElements.CHAPTER);
				onProcessingElementsAttributesStack.push(new LinkedList<AttributeElement>());
				String sid = attributes.getValue("id");
				Integer id = null;
				if (sid != null) {
					// Chapter ids must be numeric here: a non-numeric id throws
					// NumberFormatException, and a missing id passes null to beginChapter.
					id = Integer.parseInt(sid);
				}

				String title = attributes.getValue("name");
				importHandler.beginChapter(locator.getLineNumber(), id, title);

			} else if (qName.equals("text")) {
				// Text is not pushed on the stacks, so any attribute element inside it lands on
				// the list of the enclosing chapter or document.
				String sid = attributes.getValue("id");
				if (sid == null) {
					lastId = null;
				} else {
					lastId = Integer.parseInt(sid);
				}
				lastText = attributes.getValue("text");
			} else if (qName.equals("requirement")) {
				// Requirements push the CHAPTER marker, and endElement for requirement checks for
				// that same marker.
				onProcessingElementsStack.push(ExistingElements.CHAPTER);
				onProcessingElementsAttributesStack.push(new LinkedList<AttributeElement>());
				{
					String sid = attributes.getValue("id");
					if (sid == null) {
						lastId = null;
					} else {
						try {
							// A numeric id such as "12" sets lastId to 12; an id such as "R-12"
							// fails parsing and is kept in lastStringId while lastId stays null
							// from the previous reset.
							lastId = Integer.parseInt(sid);
						} catch (NumberFormatException numberFormatException) {
							lastStringId = sid;
						}
					}
				}
				{
					String version = attributes.getValue("version");
					if (version == null) {
						lastIssue = null;
					} else {
						if (version != null) {
							// Only the major part is kept: "3.1" gives lastIssue 3 and "3" also
							// gives 3; a non-numeric part throws NumberFormatException.
							int pos = version.indexOf(".");
							if (pos == -1) {
								lastIssue = Integer.parseInt(version);
							} else {
								lastIssue = Integer.parseInt(version.substring(0, pos));
							}
						}
					}
				}
				lastShortDescription = attributes.getValue("shortdescription");
				lastText = attributes.getValue("text");
				lastPriority = attributes.getValue("priority");
			} else if (qName.equals("image")) {
				// Images are buffered for the enclosing requirement: only base64 is accepted, the
				// map is created on the first image, and a repeated name replaces the earlier
				// bytes.
				String imageName = attributes.getValue("name");
				{
					String encoding = attributes.getValue("encoding");
					if (!"base64".equals(encoding)) {
						throw new SAXException("Wrong image encoding: " + encoding);
					}
				}
				String imageContent = attributes.getValue("content");
				byte[] image = DatatypeConverter.parseBase64Binary(imageContent);
				if (lastImages == null) {
					lastImages = new HashMap<String, byte[]>();
				}

				lastImages.put(imageName, image);
			} else if (qName.equals("attribute")) {
				String name = attributes.getValue("name");
				String description = attributes.getValue("description");
				String type = attributes.getValue("type");
				String value = attributes.getValue("value");
				String flags = attributes.getValue("flags");
				AttributeElement newAttribute = new AttributeElement(name, description, type,
						value, flags);

				// Attaches the attribute to the innermost open document, chapter or requirement;
				// outside any container peek throws EmptyStackException.
				onProcessingElementsAttributesStack.peek().add(newAttribute);
			} else if (qName.equals("linkeddocument")) {
				String requirementDocumentName = attributes.getValue("name");
				// Adds to the list created at the requirementdocument start tag, trimmed the same
				// way as in the dependency pre-pass.
				linkedRequirementDocuments.add(requirementDocumentName.trim());
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName == null) {
				throw new NullPointerException();
			}

			if (qName.equals("requirementdocument")) {
				// The element is ended first, then its collected attributes are added, and finally
				// the marker pop confirms that the stacks were balanced.
				importHandler.endElement(locator.getLineNumber());

				{
					List<AttributeElement> attributesList = onProcessingElementsAttributesStack
							.pop();
					importHandler.addAttributes(document, document, attributesList);

					// use just to assert that pop was ok
					ExistingElements pop = onProcessingElementsStack.pop();
					if (pop != ExistingElements.REQUIREMENT_DOCUMENT) {
						throw new IllegalStateException("Expected '"
								+ ExistingElements.REQUIREMENT_DOCUMENT + "' but got '" + pop + "'!");
					}

				}
			} else if (qName.equals("chapter")) {

				// endChapter returns the chapter that beginChapter opened, and the popped
				// attribute list attaches to it.
				RequirementChapter chapter = importHandler.endChapter();

				{
					List<AttributeElement> attributesList = onProcessingElementsAttributesStack
							.pop();
					importHandler.addAttributes(chapter, chapter, attributesList);

					// use just to assert that pop was ok
					ExistingElements pop = onProcessingElementsStack.pop();
					if (pop != ExistingElements.CHAPTER) {
						throw new IllegalStateException("Expected '"
								+ ExistingElements.CHAPTER + "' but got '" + pop + "'!");
					}
				}
			} else if (qName.equals("text")) {

				importHandler.addInfo(lastId, lastText, locator.getLineNumber());

				// Clearing the buffer keeps the next text element from inheriting a missing id or
				// text.
				lastId = null;
				lastText = null;
			} else if (qName.equals("requirement")) {

				// Passes every buffered value at the end tag, so images and attributes that appear
				// after the requirement's start tag are included.
				Requirement requirement = importHandler.addRequirement(lastId, lastStringId,lastIssue,
						lastShortDescription, lastText, lastPriority, lastImages, locator.getLineNumber());

				// Every buffer is reset so the next requirement starts empty; otherwise a string
				// id or images would carry over.
				lastId = null;
				lastStringId = null;
				lastIssue = null;
				lastShortDescription = null;
				lastText = null;
				lastPriority = null;
				lastImages = null;

				{
					List<AttributeElement> attributesList = onProcessingElementsAttributesStack
							.pop();
					importHandler.addAttributes(requirement, requirement, attributesList);

					// use just to assert that pop was ok
					ExistingElements pop = onProcessingElementsStack.pop();
					if (pop != ExistingElements.CHAPTER) {
						throw new IllegalStateException("Expected '"
								+ ExistingElements.CHAPTER + "' but got '" + pop + "'!");
					}
				}
			} else if (qName.equals("linkeddocumentslist")) {
				// Hands over all collected linked document names at once, after the list element
				// closes.
				importHandler.addLinkedRequirementDocuments(linkedRequirementDocuments, locator.getLineNumber());
			}

			// Checked after every end tag, including tags that do not touch the stacks, so a
			// mismatch is caught at the element that caused it.
			if (onProcessingElementsAttributesStack.size() != onProcessingElementsStack
					.size()) {
				throw new IllegalStateException("Inconsistent stack size!!!");
			}

		}

		public RequirementDocument getDocument() {
			return document;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			super.setDocumentLocator(locator);
			this.locator = locator;
		}
	}

	/**
	 * Second pass over the same file. A requirement start tag selects the already imported
	 * requirement, linkedrequirement tags collect link targets, and the requirement end tag hands
	 * the collected links over and starts a new list.
	 */
	public static class LinkedRequirementsImportHandler extends DefaultHandler {

		private RequirementImportHandlerImpl importHandler;
		private RequirementDocument requirementDocument;
		private Requirement currentRequirement;
		private List<LinkedRequirementElement> linkedRequirements;

		public LinkedRequirementsImportHandler(RequirementImportHandlerImpl importHandler,
				RequirementDocument requirementDocument) {
			super();

			this.importHandler = importHandler;
			this.requirementDocument = requirementDocument;

			linkedRequirements = new LinkedList<LinkedRequirementElement>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if ((qName == null) || (attributes == null)) {
				throw new NullPointerException();
			}

			if (qName.equals("requirement")) {

				String requirementStringId = null;
				String sid = attributes.getValue("id");
				if (sid == null) {
					// Without an id the requirement comes from the import handler's own state
					// instead of a lookup in the document.
					currentRequirement = importHandler.getCurrentRequirementFromImportFile();
				} else {
					try {
						int id = Integer.parseInt(sid);
						// Numeric ids are looked up by number and other ids by string, matching
						// how the first pass stored them.
						currentRequirement = requirementDocument.getRequirement(id);
					} catch (NumberFormatException numberFormatException) {
						requirementStringId = sid;
						currentRequirement = requirementDocument.getRequirement(requirementStringId);
					}
				}

				// A requirement that the first pass did not create stops the import with
				// BugException and names the id and document title.
				if (currentRequirement == null) {
					String message = "The requirement with the id '" + sid
							+ "' was not found at the requirement document '"
							+ requirementDocument.getTitle() + "'.";
					throw new BugException(message);
				}

			} else if (qName.equals("linkedrequirement")) {

				// The documentname and id attributes are required here; if either is missing, trim
				// throws NullPointerException.
				String documentName = attributes.getValue("documentname").trim();

				Integer requirementId = null;
				String requirementStringId = null;
				{
					String sid = attributes.getValue("id").trim();
					try {
						requirementId = Integer.parseInt(sid);						
					} catch (NumberFormatException numberFormatException) {
						requirementStringId = sid;
					}
				}

				Integer major = null;
				Integer minor = null;
				{
					String version = attributes.getValue("version");
					if (version != null) {
						version = version.trim();

						// "2.5" gives major 2 and minor 5; "2" gives major 2 and a null minor; a
						// missing version leaves both null.
						int pos = version.indexOf(".");
						if (pos == -1) {
							major = Integer.parseInt(version);
						} else {
							major = Integer.parseInt(version
									.substring(0, pos));
							minor = Integer.parseInt(version
									.substring(pos + 1));
						}
					}
				}

				LinkedRequirementElement linkedRequirement = new LinkedRequirementElement(
						documentName, requirementId,requirementStringId, major, minor);

				linkedRequirements.add(linkedRequirement);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName == null) {
				throw new NullPointerException();
			}

			// Closing the document finishes the link import after the links of every requirement
			// have been passed on.
			if (qName.equals("requirementdocument")) {
				importHandler.finishImport4LinkedRequirements();
			}

			if (qName.equals("requirement")) {
				importHandler.addLinkedRequirements(currentRequirement, linkedRequirements);
				// A new list is created instead of clearing the old one, so the list already
				// passed to addLinkedRequirements is not emptied.
				linkedRequirements = new LinkedList<LinkedRequirementElement>();
			}
		}
	}

	public FileHandlerXmlRequirement(ServiceLookup serviceLookup) {
		super(serviceLookup);
	}

	// keep the parser from resolving external entities and DTDs
	private static void disableExternalEntities(SAXParserFactory factory)
			throws ParserConfigurationException, SAXException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			disableExternalEntities(factory);
			parser = factory.newSAXParser();
			DocumentDependenciesImportHandler handler = new DocumentDependenciesImportHandler();
			parser.parse(file, handler);

			return handler.getDocumentDependenciesNames();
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
	public ImportService.ImportFileType getFileType(File file) {
		// Returns null for unsupported files instead of throwing.
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.REQUIREMENT_XML;
		}
		return null;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> endings = new LinkedList<String>();
		// A single label describes the only format this handler reads.
		String fileName = "Requirement Document (*.xml) - ITE Format";
		endings.add(fileName);
		return endings;
	}

	@Override
	protected File getXSDFile() throws IOException {
		try {
			URL resource = getClass().getClassLoader().getResource("requirement_import.xsd");
			// Convert from bundle:// to file://
			URL fileURL = FileLocator.toFileURL(resource);

			return new File(fileURL.getFile());
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String getElementName(File file,
			ImportHandler<RequirementDocument> importHandler, MessageSupport messages) {

		if (isFileSupported(file)) {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			try {
				disableExternalEntities(factory);
				parser = factory.newSAXParser();
				DocumentNameImportHandler handler = new DocumentNameImportHandler();
				parser.parse(file, handler);

				String documentName = handler.getDocumentName();
				if ((documentName == null)
						|| (documentName.trim().equals(""))) {
					// try to assign to already existing document
					documentName = getFileNamePrefix(file);

					RequirementDocumentService requirementDocumentService = serviceLookup
							.requireService(RequirementDocumentService.class);

					List<? extends RequirementDocument> requirementDocuments = requirementDocumentService
							.getRequirementDocuments(importHandler
									.getProject());

					// shall be the only one!
					if (requirementDocuments.size() != 1) {
						return documentName;
					}

					return requirementDocuments.get(0).getTitle();
				}

				return documentName;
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
	public FileImporter createFileImporter(File file, Project project, MessageSupport messageSupport) {
		FileImporter fileImporter = new FileImporter4Requirement(file, project,
				serviceLookup, this, messageSupport);
		return fileImporter;
	}

	@Override
	public void readFile(File file, RequirementDocument targetElement,
			ImportHandler<RequirementDocument> importHandler,MessageSupport messageSupport) throws IOException {
		ValidationHelper.validate(file, getXSDFile());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			disableExternalEntities(factory);
			parser = factory.newSAXParser();

			{
				StructureImportHandler handler = new StructureImportHandler(
						(RequirementImportHandlerImpl) importHandler,
						(RequirementDocument) targetElement,messageSupport);

				parser.parse(file, handler);
			}

			{
				LinkedRequirementsImportHandler linkedRequirementsImportHandler = new LinkedRequirementsImportHandler(
						((RequirementImportHandlerImpl) importHandler),
						(RequirementDocument) targetElement);

				parser.parse(file, linkedRequirementsImportHandler);
			}
		} catch (ParserConfigurationException e) {
			logger.error("", e);
			throw new RuntimeException(e);
		} catch (SAXException e) {
			logger.error("", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			logger.error("", e);
			// Only the message of an IOException is kept in the wrapping RuntimeException, unlike
			// the other two catches, which keep the cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
		types.add(ImportService.ImportFileType.REQUIREMENT_XML);
		return types;
	}
}
