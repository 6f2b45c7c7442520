/*
 * Each test creates its own local project, often seeds it with createSpecification, and starts the
 * importer with or without the extra formats. It then imports one or more files in a job and
 * compares the listener messages, each written as type, line number and text. Finally it reopens
 * the project and reads the result through the document, matrix, test mean and test case services.
 * Two system properties steer the importer; clearSettings removes them after every test, so each
 * test sets its own through startImporter or setProperty.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.importer.api.ImportJob;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.api.ImportService.ImportFileType;
import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.requirement.api.Priority;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The import formats through the import service as the program runs it: the importer bundle's
 * Declarative Services component, started with the common bundle (its event service) as the start
 * command starts them, on local projects of the running model. Each file is added to a job, read and
 * committed; the messages reach the job's listener, and what the file holds is in the model's
 * services after the project is opened again.
 */
public class ImportServiceTest extends ModelTest {

	/**
	 * Each entry holds the message type, the line number and the text, separated by spaces; the
	 * line number prints as "null" where a message carries none, as the commit messages do.
	 */
	private final List<String> messages = new ArrayList<String>();

	@AfterEach
	void clearSettings() {
		// System properties belong to the whole JVM, so without this they would leak into the
		// tests that run afterwards.
		System.clearProperty("com.airbus.enableImportFormats");
		System.clearProperty("com.obbebex.ite.import.defaultset");
	}

	@Test
	void importsARequirementTsvIntoANewDocument() throws Exception {
		Project project = createLocalProject("Requirement TSV");
		// A null type lets the service work out the format of the file by itself.
		importFiles(startImporter(false), project, null, "requirement_ite.tsv");
		assertEquals(List.of("INFO null Start commit ( Document: SRS)", "INFO null Finished commit (changed: 3 items)"),
				messages);

		// The imported document is the only one in the project, so it sits at index 0.
		RequirementDocument document = requirementDocuments(reopen("Requirement TSV")).get(0);
		assertEquals("SRS", document.getTitle());
		assertEquals(List.of(1, 2, 3), document.getRequirementIds());
		Requirement start = document.getRequirement(1);
		assertEquals("Start", start.getShortDescription());
		assertEquals("The system shall start within 5 seconds.", start.getText());
		assertEquals(Priority.HIGH, start.getPriority());
		// "1.2": the issue is the part before the dot.
		assertEquals(1, document.getRequirement(2).getRequirementIssue());
		assertEquals(Priority.MEDIUM, document.getRequirement(2).getPriority());
		assertEquals(Priority.NONE, document.getRequirement(3).getPriority());
	}

	@Test
	void importsARequirementXmlWithChaptersAttributesImagesAndLinks() throws Exception {
		Project project = createLocalProject("Requirement XML");
		// The seeded SRS exists before the import, and the test relies on the list order: SRS at
		// index 0 and the imported document at index 1.
		createSpecification(project);
		importFiles(startImporter(false), project, null, "requirement_ite.xml");
		assertEquals(List.of("INFO null Start commit ( Document: SSS)", "INFO null Finished commit (changed: 5 items)"),
				messages);

		project = reopen("Requirement XML");
		RequirementDocument specification = requirementDocuments(project).get(0);
		RequirementDocument document = requirementDocuments(project).get(1);
		assertEquals("SSS", document.getTitle());
		assertEquals("System specification", document.getDescription());
		assertEquals("Systems", document.getAttributeValue("Owner"));
		assertTrue(document.isLinked(specification));
		// Document parts are looked up by the ids the file gives them: 100 for the chapter and 101
		// for the text.
		RequirementChapter introduction = (RequirementChapter) document.getDocumentPart(100);
		assertEquals("Introduction", introduction.getTitle());
		assertEquals("This document specifies the system.", ((DocumentText) document.getDocumentPart(101)).getText());
		Requirement start = document.getRequirement(201);
		assertEquals("Functions", start.getParent().getTitle());
		assertEquals(List.of("logo.png"), start.getImageNames());
		// String.valueOf keeps the check independent of the Java type the importer stores for
		// Risk.
		assertEquals("2", String.valueOf(start.getAttributeValue("Risk")));
		// linked with version="1": major 1 of the committed requirement
		assertTrue(start.isLinked(specification.getRequirement(1)));
		// This requirement is found by its string id rather than its number.
		Requirement stop = document.getRequirement("SYS-7");
		assertEquals(2, stop.getRequirementIssue());
		assertEquals(Priority.LOW, stop.getPriority());
	}

	@Test
	void importsAValidationMatrixXmlWithItsTestMeans() throws Exception {
		Project project = createLocalProject("Matrix XML");
		createSpecification(project);
		// The matrix file also defines test means; the assertions below expect Simulation with
		// number 10 and alias SIM, and Rig as its child.
		importFiles(startImporter(false), project, null, "vvmatrix_ite.xml");
		assertEquals(List.of("INFO null Start commit ( Matrix: VM)", "INFO null Finished commit (changed: Matrix: VM)"),
				messages);

		project = reopen("Matrix XML");
		TestMeanService testMeans = model.getService(TestMeanService.class);
		TestMean simulation = testMeans.findTestMeanByName(project, "Simulation");
		TestMean rig = testMeans.findTestMeanByName(project, "Rig");
		assertEquals(10, simulation.getNumber());
		assertEquals("SIM", simulation.getAlias());
		assertEquals(simulation, rig.getParent());
		ValidationMatrix matrix = matrix(project, "VM");
		RequirementDocument specification = requirementDocuments(project).get(0);
		// The file yields two marks, each tied to an SRS requirement and a test mean.
		assertEquals(2, matrix.getMarks().size());
		assertEquals("Start-up time measured", matrix.getMark(specification.getRequirement(1), simulation).getDescription());
		// the test mean given by its alias
		assertNotNull(matrix.getMark(specification.getRequirement(2), rig));
	}

	@Test
	void importsAValidationMatrixTsv() throws Exception {
		Project project = createLocalProject("Matrix TSV");
		createSpecification(project);
		// With the second layout registered too, the type names the handler.
		importFiles(startImporter(true), project, ImportFileType.VALIDATION_MATRIX_DOORS_TSV, "vvmatrix_doors.tsv");
		assertEquals(List.of("INFO null Start commit ( Matrix: VM-TSV)", "INFO null Finished commit (changed: Matrix: VM-TSV)"),
				messages);

		project = reopen("Matrix TSV");
		ValidationMatrix matrix = matrix(project, "VM-TSV");
		RequirementDocument specification = requirementDocuments(project).get(0);
		TestMeanService testMeans = model.getService(TestMeanService.class);
		assertEquals(2, matrix.getMarks().size());
		assertEquals("Error log checked on the rig", matrix.getMark(specification.getRequirement(3),
				testMeans.findTestMeanByName(project, "Rig")).getDescription());
	}

	@Test
	void importsADoorsRequirementTsvWithChaptersAndInfoTexts() throws Exception {
		Project project = createLocalProject("DOORS TSV");
		importFiles(startImporter(true), project, null, "requirement_doors.tsv");

		RequirementDocument document = requirementDocuments(reopen("DOORS TSV")).get(0);
		assertDoorsDocument("DOORS-TSV", "The system shall start.", document);
	}

	@Test
	void importsDoorsHtmlAndDoorsHtmlInAZipWithItsImage() throws Exception {
		Project project = createLocalProject("DOORS HTML");
		ImportService service = startImporter(true);
		// getSupportedFileType only detects the format of the zip without importing it. The HTML
		// and the zip then become two documents in the same project: the HTML one at index 0 and
		// the zip one at index 1.
		assertEquals(ImportFileType.REQUIREMENT_DOORS_ZIP, service.getSupportedFileType(copy("requirement_doors.zip")));
		importFiles(service, project, ImportFileType.REQUIREMENT_DOORS_HTML, "requirement_doors.html");
		importFiles(service, project, ImportFileType.REQUIREMENT_DOORS_ZIP, "requirement_doors.zip");

		project = reopen("DOORS HTML");
		// The HTML and zip sources give a two-line requirement text, while the TSV and XML sources
		// give a single line.
		assertDoorsDocument("DOORS-HTML", "The system shall start\nwithin 5 seconds.", requirementDocuments(project).get(0));
		RequirementDocument zipped = requirementDocuments(project).get(1);
		assertDoorsDocument("DOORS-ZIP", "The system shall start\nwithin 5 seconds.", zipped);
		assertEquals(List.of("logo.png"), ((FormatedDocumentText) zipped.getDocumentPart(6)).getImageNames());
		// The stored image comes back through loadImage as 69 bytes.
		assertEquals(69, ((FormatedDocumentText) zipped.getDocumentPart(6)).loadImage("logo.png").length);
	}

	@Test
	void importsADoorsRequirementXmlWithAnImage() throws Exception {
		Project project = createLocalProject("DOORS XML");
		importFiles(startImporter(true), project, null, "requirement_doors.xml");

		RequirementDocument document = requirementDocuments(reopen("DOORS XML")).get(0);
		assertDoorsDocument("DOORS-XML", "The system shall start.", document);
		assertEquals(List.of("logo.png"), document.getRequirement(5).getImageNames());
	}

	@Test
	void importsTheSecondValidationMatrixTsvLayoutAndWarnsOfAnUnknownRequirement() throws Exception {
		Project project = createLocalProject("Second matrix TSV");
		createSpecification(project);
		ImportService service = startImporter(true);
		// The service recognizes the second matrix TSV layout on its own, and the same type is
		// then passed explicitly.
		assertEquals(ImportFileType.VALIDATION_MATRIX_AIRBUS_TSV, service.getSupportedFileType(copy("vvmatrix_airbus.tsv")));
		importFiles(service, project, ImportFileType.VALIDATION_MATRIX_AIRBUS_TSV, "vvmatrix_airbus.tsv");
		// The warning for row 3 comes before the commit messages, and the matrix keeps only the
		// two remaining marks.
		assertEquals(List.of("WARNING 3 No Requirement found with ID 9", "INFO null Start commit ( Matrix: VM-AIRBUS)",
				"INFO null Finished commit (changed: Matrix: VM-AIRBUS)"), messages);

		project = reopen("Second matrix TSV");
		ValidationMatrix matrix = matrix(project, "VM-AIRBUS");
		RequirementDocument specification = requirementDocuments(project).get(0);
		assertEquals(2, matrix.getMarks().size());
		assertEquals("Stop tested on the rig", matrix.getMark(specification.getRequirement(2),
				model.getService(TestMeanService.class).findTestMeanByName(project, "Rig")).getDescription());
	}

	@Test
	void importsSqtdTestCasesWithTheirDefaultSetAndRequirementLinks() throws Exception {
		Project project = createLocalProject("SQTD");
		createSpecification(project);
		// The default set property is expected to give the imported test definitions a default set
		// named Import.
		System.setProperty("com.obbebex.ite.import.defaultset", "-1:Import");
		importFiles(startImporter(true), project, null, "testcase_sqtd.tsv");
		assertEquals(List.of("INFO null Start commit ( Document: SQTD)", "INFO null Finished commit (changed: 3 items)"),
				messages);

		project = reopen("SQTD");
		TestCaseDocument document = model.getService(TestCaseService.class).getTestCaseDocuments(project).get(0);
		assertEquals("SQTD", document.getTitle());
		TestCaseChapter chapter = document.getSubChapters().get(0);
		assertEquals("Start tests", chapter.getTitle());
		List<? extends TestCase> testCases = chapter.getTestCases();
		assertEquals(2, testCases.size());
		TestDefinition coldStart = testCases.get(0).getTestDefinition();
		assertEquals("1.1", coldStart.getChapter());
		assertEquals("Cold start", coldStart.getDescription());
		assertEquals("Rig", coldStart.getTestMean().getName());
		assertEquals("Import", coldStart.getDefaultSet().getName());
		// The second initial condition is checked by joining name, unit and value into one string.
		InitialCondition voltage = coldStart.getInitialConditions().get(1);
		assertEquals("Voltage V 28", voltage.getName() + " " + voltage.getUnit() + " " + voltage.getValue());
		RequirementDocument specification = requirementDocuments(project).get(0);
		assertTrue(coldStart.getRequirementLinking().isLinked(specification.getRequirement(1)));
		TestDefinition stop = testCases.get(1).getTestDefinition();
		assertEquals("Simulation", stop.getTestMean().getName());
		assertTrue(stop.getRequirementLinking().isLinked(specification.getRequirement(2)));
	}

	/**
	 * A matrix entry of an unknown requirement or test mean is skipped with a warning to the job's
	 * listeners.
	 */
	@Test
	void warnsOfAnUnknownRequirementAndTestMeanInAValidationMatrixXml() throws Exception {
		Project project = createLocalProject("Matrix warnings");
		createSpecification(project);
		write("warnings.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vvmatrix name=\"VW\">\n"
				+ "\t<matrixentry requirementid=\"[SRS:7]\" verificationmean=\"Rig\"/>\n"
				+ "\t<matrixentry requirementid=\"[SRS:1]\" verificationmean=\"Lab\"/>\n</vvmatrix>\n");
		importFiles(startImporter(false), project, null, "warnings.xml");

		// Both entries are skipped with warnings, yet the matrix itself is still committed.
		assertEquals(List.of("WARNING 3 No requirement found with ID 7",
				"WARNING 4 No test mean found with name/alias \"Lab\" , ignoring test mean linking.",
				"INFO null Start commit ( Matrix: VW)", "INFO null Finished commit (changed: Matrix: VW)"), messages);
	}

	/**
	 * A DOORS or SQTD file imported again into the document it made (the caller maps the file to
	 * it) changes nothing.
	 */
	@Test
	void reimportsUnchangedDoorsAndSqtdFilesIntoTheirDocumentsWithoutChanges() throws Exception {
		Project project = createLocalProject("Again");
		createSpecification(project);
		System.setProperty("com.obbebex.ite.import.defaultset", "-1:Import");
		ImportService service = startImporter(true);
		// The first import creates the requirement document at index 1, after SRS, and the test
		// case document from these two files in one job.
		importFiles(service, project, null, "requirement_doors.tsv", "testcase_sqtd.tsv");
		// The list is cleared so that only the messages of the reimport are checked.
		messages.clear();

		ImportJob job = createJob(service, project);
		job.addFile(copy("requirement_doors.tsv"));
		job.addFile(copy("testcase_sqtd.tsv"));
		// copy returns the existing file at the same path, so the mapping names the very file that
		// was added to the job.
		job.defineFileMapping(copy("requirement_doors.tsv"), requirementDocuments(project).get(1));
		job.defineFileMapping(copy("testcase_sqtd.tsv"),
				model.getService(TestCaseService.class).getTestCaseDocuments(project).get(0));
		job.startFileImport();
		job.startCommitImport(false);

		// the job takes the files in any order
		assertEquals(List.of("INFO null Abort commit no changes found", "INFO null Abort commit no changes found",
				"INFO null Start commit ( Document: DOORS-TSV)", "INFO null Start commit ( Document: SQTD)"),
				messages.stream().sorted().toList());
	}

	/**
	 * A DOORS file imported again without the chapter 4 and its requirement 5 deletes them from the
	 * document it is mapped to.
	 */
	@Test
	void reimportsADoorsFileWithoutAChapterAndDeletesTheChapterWithItsRequirement() throws Exception {
		Project project = createLocalProject("Removed chapter");
		ImportService service = startImporter(true);
		importFiles(service, project, null, "requirement_doors.tsv");
		messages.clear();
		// copy returns the copy that the first import made. subList(0, 4) keeps the header and the
		// first three rows, and the assertions below show that these keep chapter 1, info text 2
		// and requirement 3.
		List<String> lines = Files.readAllLines(copy("requirement_doors.tsv").toPath());
		File reduced = write("requirement_doors_reduced.tsv", String.join("\n", lines.subList(0, 4)) + "\n");

		ImportJob job = createJob(service, project);
		job.addFile(reduced);
		job.defineFileMapping(reduced, requirementDocuments(project).get(0));
		job.startFileImport();
		job.startCommitImport(false);
		assertEquals(List.of("INFO null Start commit ( Document: DOORS-TSV)", "INFO null Finished commit (changed: 2 items)"),
				messages);

		RequirementDocument document = requirementDocuments(reopen("Removed chapter")).get(0);
		assertEquals(List.of(3), document.getRequirementIds());
		assertEquals("Introduction", ((RequirementChapter) document.getDocumentPart(1)).getTitle());
		assertNull(document.getDocumentPart(4));
	}

	/**
	 * A file no format accepts (a rejected header, a schema violation) is refused when the service
	 * chooses the format; given its format, the job reports what is wrong as an error message.
	 */
	@Test
	void reportsRejectedHeadersAndSchemaViolationsOfAFileGivenItsFormat() throws Exception {
		Project project = createLocalProject("Rejected");
		ImportService service = startImporter(true);
		// The header lacks the Requirement_Text column, which the first error message names.
		File doors = write("missing.tsv", "Requirement_Id\tRequirement_Version\tChapter\tOut-links\tDocument\n1\t\t1\t\tD\n");
		File xml = write("invalid.xml",
				"<?xml version=\"1.0\"?>\n<requirementdocument name=\"Bad\">\n\t<chapter id=\"x\"/>\n</requirementdocument>\n");
		// its header is read for the documents it depends on, before any file is read
		File sqtd = write("missing_sqtd.tsv", "CASE_ID\tCHAPTER_LEVEL\tTEST_NUMBER\tDOCUMENT\n1\t1\t1\tSQTD\n");

		// Without a type, addFile refuses the file at once. These jobs come straight from the
		// service with no listener attached, so they add nothing to messages.
		assertThrows(IllegalArgumentException.class, () -> service.createImportJob(project).addFile(doors));
		assertThrows(IllegalArgumentException.class, () -> service.createImportJob(project).addFile(xml));
		// Given the format, the file is accepted, and the failure only surfaces when the job runs,
		// together with an ERROR message.
		assertThrows(RuntimeException.class,
				() -> importFiles(service, project, ImportFileType.REQUIREMENT_DOORS_TSV, doors.getName()));
		assertThrows(RuntimeException.class,
				() -> importFiles(service, project, ImportFileType.REQUIREMENT_XML, xml.getName()));
		assertThrows(IOException.class, () -> importFiles(service, project, ImportFileType.SQTD_AIRBUS_TSV, sqtd.getName()));
		// Exactly one error message is expected for each of the three typed imports.
		assertEquals(3, messages.size());
		assertEquals("ERROR null Aborting file import: Missing required header column: Requirement_Text", messages.get(0));
		assertTrue(messages.get(1).matches("ERROR null Aborting file import: Invalid XML file .*invalid.xml: line 3, .*"
				+ "'x' is not a valid value for 'integer'\\."), messages.get(1));
		assertEquals("ERROR null Aborting file import: Missing required header column: TEST_TOOL", messages.get(2));

		// No document is expected because this project was never seeded.
		assertNothingImported(reopen("Rejected"), 0);
	}

	@Test
	void reportsAnUnknownDocumentInAMatrixAndADuplicateStringId() throws Exception {
		Project project = createLocalProject("Faults");
		createSpecification(project);
		ImportService service = startImporter(false);
		// The requirement reference XYZ[1] points to a document XYZ, which the project does not
		// have.
		write("unknown.tsv", "Requirement_ID\tVerification_Mean\tVerification_Description\tVerification_Document\n"
				+ "XYZ[1]\tRig\tChecked\tVM\n");
		write("duplicate.xml", "<?xml version=\"1.0\"?>\n<requirementdocument name=\"SSS\">\n"
				+ "\t<requirement id=\"A-1\" text=\"One\"/>\n\t<requirement id=\"A-1\" text=\"Two\"/>\n</requirementdocument>\n");

		assertThrows(RuntimeException.class, () -> importFiles(service, project, null, "unknown.tsv"));
		assertThrows(RuntimeException.class, () -> importFiles(service, project, null, "duplicate.xml"));
		assertEquals("ERROR null Aborting file import:  Requirement document does not exist: XYZ", messages.get(0));
		assertTrue(messages.get(1).startsWith("ERROR 4 addRequirement - Duplicate requirement Id found: A-1"), messages.get(1));
		assertTrue(messages.get(2).startsWith("ERROR null Aborting file import: "), messages.get(2));

		// The one document expected is the seeded SRS.
		assertNothingImported(reopen("Faults"), 1);
	}

	/**
	 * Starts the common bundle (its event service) and the importer bundle as the start command
	 * does; with airbusFormats as with -Dcom.airbus.enableImportFormats=true.
	 */
	private ImportService startImporter(boolean airbusFormats) throws Exception {
		// The property gets the string "true" or "false" and is set before either bundle starts.
		System.setProperty("com.airbus.enableImportFormats", String.valueOf(airbusFormats));
		model.getBundle("com.obbebex.ite.common").start();
		model.getBundle("com.obbebex.ite.importer").start();
		return model.getService(ImportService.class);
	}

	/**
	 * Imports the files (test resources, or files written to the folder) in one job; without a type
	 * the service chooses each file's format. The job's messages go to {@link #messages}.
	 */
	private void importFiles(ImportService service, Project project, ImportFileType type, String... names)
			throws Exception {
		ImportJob job = createJob(service, project);
		for (String name : names) {
			File file = copy(name);
			// A null type means the service detects the format of each file.
			if (type == null) {
				job.addFile(file);
			}
			else {
				job.addFile(file, type);
			}
		}
		// The file import runs first, and only then the commit.
		job.startFileImport();
		job.startCommitImport(false);
	}

	/**
	 * @return a new job of the service on the project; its messages go to {@link #messages}.
	 */
	private ImportJob createJob(ImportService service, Project project) throws Exception {
		ImportJob job = service.createImportJob(project);
		// This listener builds the entries that every test compares against messages.
		job.addImportMessageListener(message -> messages.add(message.getMessageType() + " " + message.getLineNumber()
				+ " " + message.getMessage()));
		return job;
	}

	/**
	 * @return the file in the folder, copied there from the test resources unless written there.
	 */
	private File copy(String name) throws Exception {
		File file = folder.resolve(name).toFile();
		// A file already in the folder, whether written by the test or copied earlier, is returned
		// as it is, so repeated calls give the same path.
		if (!file.exists()) {
			try (InputStream in = getClass().getResourceAsStream("/" + name)) {
				Files.copy(in, file.toPath());
			}
		}
		return file;
	}

	private File write(String name, String content) throws Exception {
		// Files.writeString writes the content as UTF-8.
		return Files.writeString(folder.resolve(name), content).toFile();
	}

	/**
	 * The committed requirement document SRS with the requirements 1 to 3, and the test means Rig
	 * and Simulation, which the matrix and test case files name.
	 */
	private void createSpecification(Project project) throws Exception {
		RequirementDocumentService requirements = model.getService(RequirementDocumentService.class);
		// The three requirements created here are the ones the tests later address as requirements
		// 1 to 3.
		RequirementDocument specification = requirements.createRequirementDocument(project);
		specification.setTitle("SRS");
		for (String text : List.of("The system shall start.", "The system shall stop.", "The system shall log.")) {
			specification.createRequirement().setText(text);
		}
		// The document is committed so that imports can link to its requirements.
		requirements.commitRequirementDocument(specification, false, false, "", null, null);
		model.getService(TestMeanService.class).createTestMean(project, "Rig");
		model.getService(TestMeanService.class).createTestMean(project, "Simulation");
	}

	/**
	 * Closes the project, starts the model again and opens the project, as a new start of the
	 * program does.
	 */
	private Project reopen(String name) throws Exception {
		// Every local project is closed before the restart, not only the one being reopened.
		for (Project project : model.getService(ProjectService.class).getLocalProjects()) {
			model.getService(ProjectService.class).close(project);
		}
		model.restartModel();
		return selectLocalProject(name);
	}

	private List<? extends RequirementDocument> requirementDocuments(Project project) throws Exception {
		return model.getService(RequirementDocumentService.class).getRequirementDocuments(project);
	}

	private ValidationMatrix matrix(Project project, String name) throws Exception {
		// Each matrix test expects exactly one matrix in the project, with the given name.
		List<? extends ValidationMatrix> matrixes = model.getService(ValidationMatrixService.class)
				.getValidationMatrixes(project);
		assertEquals(1, matrixes.size());
		assertEquals(name, matrixes.get(0).getName());
		return matrixes.get(0);
	}

	/**
	 * The DOORS files hold the chapters 1 and 4 (DOORS objects 1 and 4), the info text 2 and the
	 * requirements 3 (issue 1) and 5 (issue 2).
	 */
	private static void assertDoorsDocument(String title, String text, RequirementDocument document) {
		assertEquals(title, document.getTitle());
		// Chapters and the info text are document parts, but only 3 and 5 count as requirements.
		assertEquals(List.of(3, 5), document.getRequirementIds());
		assertEquals("Introduction", ((RequirementChapter) document.getDocumentPart(1)).getTitle());
		assertEquals("This document lists the DOORS requirements.", ((DocumentText) document.getDocumentPart(2)).getText());
		assertEquals(text, document.getRequirement(3).getText());
		assertEquals(1, document.getRequirement(3).getRequirementIssue());
		assertEquals("Functions", document.getRequirement(5).getParent().getTitle());
		assertEquals(2, document.getRequirement(5).getRequirementIssue());
	}

	/**
	 * requirementDocuments is the expected number of requirement documents, for example 1 when
	 * only SRS was seeded.
	 */
	private void assertNothingImported(Project project, int requirementDocuments) throws Exception {
		assertEquals(requirementDocuments, requirementDocuments(project).size());
		assertEquals(0, model.getService(ValidationMatrixService.class).getValidationMatrixes(project).size());
		assertEquals(0, model.getService(TestCaseService.class).getTestCaseDocuments(project).size());
	}
}
