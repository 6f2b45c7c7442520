/*
 * Imports a validation matrix from an XML file with SAX, using a separate DefaultHandler subclass
 * for each purpose. DocumentNameImportHandler finds the vvmatrix name for getElementName, and
 * DependentDocumentNamesImportHandler collects the requirement documents named by matrixentry
 * elements. readFile checks the file against a bundled schema and then parses it twice:
 * TestMeanImportHandler reports every testmean first, then StructureImportHandler reports the
 * matrix start, its marks and its end. Requirement references of the form [Alias:Id] are split by
 * parseRqmtData, and every parser comes from createParserFactory.
 */
package com.obbebex.ite.importer.impl.validationmatrix;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.xml.ValidationHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.AbstractFileHandlerXml;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileHandlerXmlValidationMatrix extends AbstractFileHandlerXml<ValidationMatrix> {

	/**
	 * Keeps the name attribute of the vvmatrix element; once a name is held, a further vvmatrix
	 * aborts the parse with a SAXException.
	 */
	public static class DocumentNameImportHandler   extends DefaultHandler {

		private String documentName = null;

		@Override
		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes) throws SAXException {

			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}

			if (qName.equals("vvmatrix")) {
				if (documentName != null) {
					throw new SAXException("Only one matrix per file allowed.");
				}
				documentName = attributes.getValue("name");
			}
		}

		public String getDocumentName() {
			return documentName;
		}
	}


	/**
	 * Collects the alias part of each matrixentry's requirementid, e.g. '[SRS:12]' adds 'SRS',
	 * with duplicates collapsing. An empty reference or one without ':' yields null, which is
	 * printed to the error stream and still added to the set.
	 */
	public static class DependentDocumentNamesImportHandler   extends DefaultHandler {

		private Set<String> depentDocumentNames = new HashSet<String>();

		@Override
		public void startElement(String uri,
				String localName,
				String qName,
				Attributes attributes) throws SAXException {

			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}

			if (qName.equals("matrixentry")) {
				String requirementDocumentData = attributes.getValue("requirementid");
				String requirementDocumentName = null;
				final Object[] rqmtData = parseRqmtData(requirementDocumentData);
				requirementDocumentName = (String) rqmtData[0];
				if (requirementDocumentName == null) {
					System.err.println(requirementDocumentData);
				}
				depentDocumentNames.add(requirementDocumentName);
			}
		}

		/**
		 * Returns the handler's own set, not a copy.
		 */
		public Set<String> getDependentDocumentNames() {
			return depentDocumentNames;
		}
	}


	/**
	 * Buffers the attributes of each testmean element in startElement and passes them to
	 * addOrUpdateTestMean in endElement, then clears them so no value carries over to the next
	 * testmean. Every other element, testmeans included, is ignored.
	 */
	public static class TestMeanImportHandler   extends DefaultHandler {

		private ValidationMatrixImportHandlerImpl importHandler;


		private Integer lastId;
		private String lastTestMeanName;
		private String lastTestMeanDescription;
		private String lastTestMeanAlias;
		private Integer lastTestMeanParentId;





		public TestMeanImportHandler(ValidationMatrixImportHandlerImpl importHandler) {
			super();

			this.importHandler = importHandler;

			this.lastId = null;
			this.lastTestMeanName = null;
			this.lastTestMeanDescription = null;
			this.lastTestMeanAlias = null;
			this.lastTestMeanParentId = null;
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}

			if (qName.equals("testmeans")) {

				//nothing to do

			} else if (qName.equals("testmean")) {

				// A missing id or parent attribute becomes null, while a non-numeric one throws
				// NumberFormatException from Integer.parseInt.
				final String sid = attributes.getValue("id");
				if (sid == null) {
					lastId = null;
				} else {
					lastId = Integer.parseInt(sid);
				}
				this.lastTestMeanName = attributes.getValue("name");
				this.lastTestMeanDescription = attributes.getValue("description");
				this.lastTestMeanAlias = attributes.getValue("alias");
				final String parentId = attributes.getValue("parent");
				if (parentId == null) {
					lastTestMeanParentId = null;
				} else {
					lastTestMeanParentId =Integer.parseInt(parentId);
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			if (qName == null) {
				throw new NullPointerException();
			}

			if (qName.equals("testmeans")) {

				//nothing to do

			} else if (qName.equals("testmean")) {

				importHandler.addOrUpdateTestMean(lastId, lastTestMeanName, lastTestMeanDescription, lastTestMeanAlias, lastTestMeanParentId);

				lastId = null;
				this.lastTestMeanName = null;
				this.lastTestMeanDescription = null;
				this.lastTestMeanAlias = null;
				this.lastTestMeanParentId = null;

			}

		}


	}

	/**
	 * Reports the vvmatrix start and end and one mark per matrixentry to the import handler, each
	 * with the locator's current line number. Entry attributes are captured in startElement,
	 * reported in endElement and then cleared. It relies on the parser calling setDocumentLocator
	 * before the first element, since every report reads the locator.
	 */
	public static class StructureImportHandler   extends DefaultHandler {

		private final ValidationMatrixImportHandlerImpl importHandler;
		private ValidationMatrix matrix;

		private Integer lastId;
		private String lastRequirementDocumentTitle;
		private String lastTestMeanName;
		private String lastMarkDescription;


		private Locator locator;



		public StructureImportHandler(ValidationMatrixImportHandlerImpl importHandler, Version matrix) {
			super();

			if (importHandler == null) {
				throw new NullPointerException();
			}
			this.importHandler = importHandler;
			// The Version is cast to ValidationMatrix here, so any other kind of Version fails at
			// construction with ClassCastException.
			this.matrix = (ValidationMatrix) matrix;

			lastId = null;

			lastRequirementDocumentTitle = null;
			lastTestMeanName = null;
			lastMarkDescription = null;
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName == null || attributes == null) {
				throw new NullPointerException();
			}

			if (qName.equals("vvmatrix")) {

				importHandler.beginElement(matrix, locator.getLineNumber());
				// The matrix description is only replaced when the attribute is present; otherwise
				// the existing one is kept.
				final String description = attributes.getValue("description");
				if (description != null) {
					matrix.setDescription(description);
				}
			} else if (qName.equals("matrixentry")) {

				String requirementData = attributes.getValue("requirementid");
				// Example: requirementid '[SRS:12]' gives title 'SRS' and id 12, while an empty
				// value gives null for both.
				final Object[] rqmtData = parseRqmtData(requirementData);
				lastRequirementDocumentTitle = (String) rqmtData[0];
				lastId = (Integer) rqmtData[1];

				lastTestMeanName = attributes.getValue("verificationmean");
				lastMarkDescription = attributes.getValue("verificationdescription");
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			if (qName == null) {
				throw new NullPointerException();
			}

			if (qName.equals("vvmatrix")) {

				importHandler.endElement(locator.getLineNumber());
			} else if (qName.equals("matrixentry")) {

				importHandler.addOrUpdateMatrixMark(
						lastId,
						lastRequirementDocumentTitle,
						lastTestMeanName,
						lastMarkDescription,
						locator.getLineNumber());

				lastId = null;
				lastRequirementDocumentTitle = null;
				lastTestMeanName = null;
				lastMarkDescription = null;


			}

		}

		public ValidationMatrix getMatrix() {
			return matrix;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			super.setDocumentLocator(locator);
			this.locator = locator;
		}
	}



	public FileHandlerXmlValidationMatrix(ServiceLookup serviceLookup) {
		super(serviceLookup);
	}


	// Creates a parser factory that does not resolve external entities or external DTDs.
	private SAXParserFactory createParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The features are set in order inside one try, so a rejected feature is only logged, the
		// features after it in this block are not set, and the factory is still returned.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			logger.error("", e);
		} catch (SAXException e) {
			logger.error("", e);
		}
		return factory;
	}


	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		// Returns null for an unsupported file. As in the other parsing methods here,
		// configuration, SAX and IO failures are logged and rethrown as RuntimeException rather
		// than IOException.
		if (isFileSupported(file)) {

			SAXParserFactory factory = createParserFactory();
			try {
				SAXParser parser = factory.newSAXParser();

				DependentDocumentNamesImportHandler handler = new DependentDocumentNamesImportHandler();
				parser.parse(file, handler);
				return  handler.getDependentDocumentNames();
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
			return ImportService.ImportFileType.VALIDATION_MATRIX_XML;
		}

		return null;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> endings = new LinkedList<String>();
		endings.add("VuV Matrix (*.xml) - ITE Format");
		return endings;
	}

	@Override
	protected File getXSDFile() throws IOException {
		try {
			// Loads the schema from the class path and uses the Eclipse FileLocator to turn the
			// resource URL into a file URL, so it can be returned as a File. Failures are printed
			// and rethrown unchanged.
			URL resource = getClass().getClassLoader().getResource("vvmatrix_import.xsd");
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
			ImportHandler<ValidationMatrix> importHandler,
			MessageSupport messages) {

		// The whole file is parsed to read the vvmatrix name; a file with two vvmatrix elements
		// ends in a RuntimeException wrapping the SAXException.
		if (isFileSupported(file)) {

			SAXParserFactory factory = createParserFactory();
			try {
				SAXParser parser = factory.newSAXParser();

				DocumentNameImportHandler handler = new DocumentNameImportHandler();
				parser.parse(file, handler);
				String documentName = handler.getDocumentName();
				//document cannot be identified read at least the matrix name from interface
				if (documentName == null || documentName.trim().equals("")) {
					documentName = getFileNamePrefix(file);
					final ValidationMatrixService matrixService = serviceLookup.requireService(ValidationMatrixService.class);
					final List<? extends ValidationMatrix> matrixes = matrixService.getValidationMatrixes(importHandler.getProject());
					if (matrixes.size() == 1) {
						return matrixes.get(0).getName();
					}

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
		// Creates the same importer type as the TSV handler, bound to this handler.
		FileImporter fileImporter = new FileImporter4ValidationMatrix(file, project, serviceLookup, this, messageSupport);
		return fileImporter;
	}




	/**
	 * Splits '[Alias:Id]' or '[Alias:Id-suffix]' into the alias and an integer id. Example:
	 * '[SRS:12-a]' is trimmed and stripped of its brackets to 'SRS:12-a'; ':' at index 3 gives
	 * alias 'SRS', and '-' at index 6 gives the id text '12'. A blank reference returns two nulls,
	 * one without the brackets throws IllegalArgumentException, one without ':' keeps both nulls,
	 * and a non-numeric id throws NumberFormatException.
	 */
	private static Object[] parseRqmtData(String rqmtReference) {
		Object[] returnObject = new Object[2];
		rqmtReference = rqmtReference.trim();
		if (rqmtReference.length() > 0) {
			if (!rqmtReference.startsWith("[")
					|| !rqmtReference.endsWith("]")) {
				throw new IllegalArgumentException("Requirement reference needs the pattern \"[Alias:Id]\".");
			}

			rqmtReference = rqmtReference.substring(1, rqmtReference.length() - 1);
			int startID = rqmtReference.indexOf(":");
			if (startID >= 0) {
				returnObject[0] = rqmtReference.substring(0, startID);
				// The search for '-' starts at the colon, so hyphens inside the alias do not cut
				// the id, e.g. '[A-B:5]' gives alias 'A-B' and id 5.
				int endId = rqmtReference.indexOf("-", startID);
				String substringID = null;
				if (endId >= 0) {
					substringID = rqmtReference.substring(startID+1, endId);
				} else {
					substringID = rqmtReference.substring(startID+1, rqmtReference.length());
				}

				returnObject[1] = Integer.parseInt(substringID);
			}
		}

		return returnObject;
	}


	@Override
	public void readFile(File file,
			ValidationMatrix targetElement,
			ImportHandler<ValidationMatrix> importHandler,
			MessageSupport messageSupport) throws IOException {

		// The file is checked against the schema from getXSDFile before either parse.
		ValidationHelper.validate(file, getXSDFile());


		// One factory serves both passes, and each pass gets its own parser.
		SAXParserFactory factory = createParserFactory();
		try {
			SAXParser parser = factory.newSAXParser();

			// First pass: every test mean is passed to the handler before the second pass adds any
			// matrix mark.
			TestMeanImportHandler handler = new TestMeanImportHandler((ValidationMatrixImportHandlerImpl) importHandler);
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

		try {
			SAXParser parser = factory.newSAXParser();

			// Second pass: reports the begin, the marks and the end against targetElement.
			StructureImportHandler handler = new StructureImportHandler((ValidationMatrixImportHandlerImpl) importHandler, targetElement);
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
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
		types.add(ImportService.ImportFileType.VALIDATION_MATRIX_XML);
		return types;
	}


}
