/*
 * Runs one file import from the command line as an Equinox application. start reads the flags and
 * registers a Workspace for the given folder as the WorkspaceLocationService. It then looks up
 * ProjectService and ImportService through service trackers and finds or creates the named local
 * project. One ImportJob takes the file, reads it and commits it while its listener prints each
 * ImportMessage, and the resulting versions are printed through describe. The project is closed
 * afterwards, and start returns 0, or 1 for missing flags or a failed import.
 */
package com.obbebex.ite.importer.example;

import com.obbebex.ite.importer.api.ImportJob;
import com.obbebex.ite.importer.api.ImportMessage;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The caller's part of the import service: imports one file into a local project and prints the
 * messages of the import and what it created.
 * <p>
 * Arguments: -workspace &lt;folder&gt; -project &lt;name&gt; -file &lt;path&gt; [-type
 * &lt;ImportFileType&gt;]. The project is opened, or created in &lt;folder&gt;/&lt;name&gt;. Without
 * -type the service chooses the format by the file's content and refuses a file no format accepts;
 * with -type the file is read as that format and what is wrong with it comes as error messages.
 */
public class ImportExample implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The application arguments arrive as a String array; the list view lets getArgument find
		// each flag with indexOf.
		List<String> args = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		String workspace = getArgument(args, "-workspace");
		String projectName = getArgument(args, "-project");
		String fileName = getArgument(args, "-file");
		String typeName = getArgument(args, "-type");
		// Only -type is optional; if any of the other three flags is missing, nothing is
		// registered and start returns 1.
		if (workspace == null || projectName == null || fileName == null) {
			System.out.println("Arguments: -workspace <folder> -project <name> -file <path> [-type <ImportFileType>]");
			return Integer.valueOf(1);
		}
		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();

		// The workspace service the application registers after its login dialog.
		File workspaceFolder = new File(workspace).getAbsoluteFile();
		// Creates the folder that Workspace.getModelWorkspace names, so connections.xml and
		// projects.xml have a parent; an existing folder is left as it is.
		new File(workspaceFolder, "modelworkspace").mkdirs();
		bundleContext.registerService(WorkspaceLocationService.class, new Workspace(workspaceFolder), null);

		// Open the local project, as the Select Project dialog does, or create it.
		ProjectService projectService = getService(bundleContext, ProjectService.class);
		Project project = null;
		// The loop does not stop at a match, so when several local projects share the name, the
		// last one listed is used.
		for (Project localProject : projectService.getLocalProjects()) {
			if (localProject.getName().equals(projectName)) {
				project = localProject;
			}
		}
		if (project == null) {
			project = projectService.createLocalProject(AirbusProjectType.getInstance(), projectName,
					new File(workspaceFolder, projectName));
			System.out.println("Created local project " + projectName + " in " + project.getProjectLocation());
		}
		project.isOpen();
		System.out.println("Opened local project " + projectName);

		ImportService importService = getService(bundleContext, ImportService.class);
		File file = new File(fileName).getAbsoluteFile();
		ImportJob job = importService.createImportJob(project);
		job.addImportMessageListener(message -> print(message));
		int exitCode = 0;
		try {
			// Without -type the detected type is only printed; addFile(file) leaves the choice of
			// format to the service.
			if (typeName == null) {
				System.out.println("Importing " + file + " as " + importService.getSupportedFileType(file));
				job.addFile(file);
			} else {
				// An unknown type name makes valueOf throw IllegalArgumentException, which the
				// catch below reports as a failed import with exit code 1.
				System.out.println("Importing " + file + " as " + ImportService.ImportFileType.valueOf(typeName));
				job.addFile(file, ImportService.ImportFileType.valueOf(typeName));
			}
			job.startFileImport();
			job.startCommitImport(false);
			// getFileMapping and getFileChanges are both keyed by the imported file, so each
			// printed line pairs the stored version with its change count.
			for (Map.Entry<File, Version> entry : job.getFileMapping().entrySet()) {
				System.out.println("Imported " + entry.getKey().getName() + " into " + describe(entry.getValue())
						+ ", changed elements: " + job.getFileChanges().get(entry.getKey()));
			}
		} catch (RuntimeException e) {
			System.out.println("Import failed: " + e.getMessage());
			exitCode = 1;
		}
		// This line is reached after success and after a runtime failure, so the project is closed
		// in both cases.
		projectService.close(project);
		return Integer.valueOf(exitCode);
	}

	@Override
	public void stop() {
	}

	private static String getArgument(List<String> args, String name) {
		int index = args.indexOf(name);
		// The value is the token after the first occurrence of the flag; for the args -project P
		// -file, -file sits at index 2 and 3 is not below the size 3, so the result is null.
		return index >= 0 && index + 1 < args.size() ? args.get(index + 1) : null;
	}

	private static <T> T getService(BundleContext bundleContext, Class<T> serviceClass) throws InterruptedException {
		ServiceTracker<T, T> tracker = new ServiceTracker<T, T>(bundleContext, serviceClass, null);
		tracker.open();
		// Waits up to 10000 ms for a registered service; a timeout gives null and the
		// IllegalStateException below.
		T service = tracker.waitForService(10000);
		if (service == null) {
			throw new IllegalStateException("Service missing: " + serviceClass.getName());
		}
		return service;
	}

	private static void print(ImportMessage message) {
		String line = message.getLineNumber() == null ? "" : " line " + message.getLineNumber();
		String file = message.getFileName() == null ? "" : " " + message.getFileName() + line + ":";
		System.out.println(message.getMessageType() + file + " " + message.getMessage());
	}

	private static String describe(Version element) {
		if (element instanceof Document) {
			Document document = (Document) element;
			return "document '" + document.getTitle() + "' (" + document.getDocumentPartIds().size() + " parts, version "
					+ element.getVersionNumber().getString() + ")";
		}
		if (element instanceof ValidationMatrix) {
			ValidationMatrix matrix = (ValidationMatrix) element;
			return "validation matrix '" + matrix.getName() + "' (" + matrix.getMarks().size() + " marks)";
		}
		return String.valueOf(element);
	}

	/**
	 * The workspace folders as the application's workspace service names them.
	 */
	private static final class Workspace implements WorkspaceLocationService {

		private final File location;

		Workspace(File location) {
			this.location = location;
		}

		@Override
		public File getWorkspaceLocation() {
			return location;
		}

		@Override
		public File getModelWorkspace() {
			return new File(location, "modelworkspace");
		}

		@Override
		public File getConnectionsFile() {
			return new File(getModelWorkspace(), "connections.xml");
		}

		@Override
		public File getProjectsFile() {
			return new File(getModelWorkspace(), "projects.xml");
		}
	}
}
