package com.obbebex.ite.model.tests;

import com.obbebex.ite.model.common.api.async.AsyncCacheService;
import com.obbebex.ite.model.common.api.async.AsyncLoadService;
import com.obbebex.ite.model.common.api.async.ExecutionService;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileService;
import com.obbebex.ite.model.common.api.file.AttachedFileIdService;
import com.obbebex.ite.model.common.api.history.HistoryService;
import com.obbebex.ite.model.common.api.objectnet.ObjectNetService;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.model.server.logic.ServerControllerAccess;
import com.obbebex.ite.model.versioning.util.VersionMetaDataHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The model as the program runs it: a real Equinox framework with Felix SCR, the project's bundles
 * and the bundles they need, installed from the bundle jars of the test class path. The model
 * bundle is started, its Activator registers the model services and starts the embedded server
 * bundle, and SCR activates the model's Declarative Services components. The workspace service,
 * which the application registers in the program, points into the given folder, and so does the
 * data of the stand-in server.
 * <p>
 * The bundles load the project's classes, the DS API and the promise types of its runtime API
 * through boot delegation from the class path: the tests and the bundles share one copy of each
 * type, also when several frameworks run one after the other in the test JVM.
 */
final class ModelFramework implements AutoCloseable {

	private static final String MODEL = "com.obbebex.ite.model";

	/** The services of the model's Declarative Services components (OSGI-INF). */
	private static final Class<?>[] COMPONENT_SERVICES = { ServerService.class, ServerControllerAccess.class,
			ExecutionService.class, AsyncLoadService.class, AsyncCacheService.class, HistoryService.class,
			SimpleFileService.class, AttachedFileIdService.class, ObjectNetService.class };

	private final Framework framework;

	private final File workspace;

	private ModelFramework(Framework framework, File workspace) {
		this.framework = framework;
		this.workspace = workspace;
	}

	/**
	 * Starts the framework; the workspace and the stand-in server keep their data in the folder.
	 */
	static ModelFramework start(Path folder) throws Exception {
		System.setProperty("ite.standin.data.dir", folder.resolve("server").toString());
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, folder.resolve("osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BOOTDELEGATION,
				"com.obbebex.*,org.osgi.service.component,org.osgi.service.component.*,org.osgi.util.*");
		config.put("osgi.parentClassloader", "fwk");
		// Errors of the framework and of SCR (e.g. a component that cannot be created) show up in
		// the test output.
		config.put("eclipse.consoleLog", "true");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		ModelFramework model = new ModelFramework(framework, folder.resolve("workspace").toFile());
		BundleContext context = framework.getBundleContext();
		context.registerService(WorkspaceLocationService.class.getName(), model.new Workspace(), null);
		for (URL url : Collections.list(ModelFramework.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			String symbolicName = getSymbolicName(url);
			if (url.getProtocol().equals("jar") && symbolicName != null
					&& !symbolicName.matches("junit.*|org\\.(junit|opentest4j|apiguardian).*|org\\.eclipse\\.osgi")) {
				String jar = url.getPath().substring(0, url.getPath().indexOf("!/"));
				context.installBundle("reference:" + jar);
			}
		}
		model.getBundle("org.apache.felix.scr").start();
		model.startModel();
		return model;
	}

	private static String getSymbolicName(URL manifest) throws IOException {
		URLConnection connection = manifest.openConnection();
		connection.setUseCaches(false);
		try (InputStream in = connection.getInputStream()) {
			String name = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			return name == null ? null : name.split(";")[0].trim();
		}
	}

	Bundle getBundle(String symbolicName) {
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new IllegalStateException("Bundle not installed: " + symbolicName);
	}

	/**
	 * @return the registered service, waiting for SCR to register a component. Like the model's
	 *         service lookup, the service is taken and not given back, so SCR keeps a delayed
	 *         component's instance.
	 */
	<T> T getService(Class<T> serviceClass) throws InterruptedException {
		BundleContext context = framework.getBundleContext();
		ServiceTracker<T, T> tracker = new ServiceTracker<T, T>(context, serviceClass.getName(), null);
		tracker.open();
		try {
			if (tracker.waitForService(10000) == null) {
				throw new IllegalStateException("Service missing: " + serviceClass.getName());
			}
			return serviceClass.cast(context.getService(tracker.getServiceReference()));
		}
		finally {
			tracker.close();
		}
	}

	/**
	 * Waits until SCR has registered the services of the model's components.
	 */
	private void awaitComponents() throws InterruptedException {
		for (Class<?> service : COMPONENT_SERVICES) {
			getService(service);
		}
	}

	/**
	 * Stops and starts the model bundle, as a new start of the program does; its services are
	 * created anew and read their data again.
	 */
	void restartModel() throws Exception {
		getBundle(MODEL).stop();
		startModel();
	}

	/**
	 * Starts the model bundle and waits for its components. Its classes come from the class path
	 * and outlive a framework, so the user service that VersionMetaDataHelper keeps in a static
	 * field is cleared first, as a new start of the program has it.
	 */
	private void startModel() throws BundleException, InterruptedException {
		VersionMetaDataHelper.setUserService(null);
		getBundle(MODEL).start();
		awaitComponents();
	}

	File getWorkspace() {
		return workspace;
	}

	@Override
	public void close() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * The workspace folders as the application's workspace service names them.
	 */
	private final class Workspace implements WorkspaceLocationService {

		@Override
		public File getWorkspaceLocation() {
			return workspace;
		}

		@Override
		public File getModelWorkspace() {
			return new File(workspace, "modelworkspace");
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
