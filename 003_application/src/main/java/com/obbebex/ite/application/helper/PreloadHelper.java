/*
 * Builds and starts background jobs that fill the caches of every async manager belonging to the
 * current project. The enum lists the services to ask; getAllAsyncManager gathers their managers,
 * and getPreloadJobs turns each manager into an initial-load job, then adds a second history-load
 * job per manager. The jobs go either to the OSGi ExecutionService or to the Eclipse job
 * scheduler. The same job objects are returned as PreloadFuture handles, so callers can attach a
 * progress callback and poll whether each load is still running.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.Activator;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AbstractAsyncManager;
import com.obbebex.ite.model.common.api.async.AbstractAsyncService;
import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.api.async.ExecutionService;
import com.obbebex.ite.model.common.api.document.AsyncDocumentService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.reporting.api.QTPReport;
import com.obbebex.ite.reporting.api.QTRReport;
import com.obbebex.ite.reporting.api.SQTDReport;
import com.obbebex.ite.reporting.api.TechInfReport;
import com.obbebex.ite.trm4.api.TrmServerConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class PreloadHelper {
	
	/**
	 * see sub-classes for each different <code>AsyncService</code> to be preloaded
	 */
	private enum PreloadServices {
		/**
		 * Declaration order here is the order values() yields in getAllAsyncManager, and therefore
		 * the order in which managers, and later their jobs, are listed and submitted.
		 */
		TESTMEAN {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getTestMeanService();
			}
		},
		DEFAULTSET {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getDefaultSetService();
			}
		},
		/**
		 * REQUIREMENT and TESTDEFINITION narrow the return type to AsyncDocumentService, which is
		 * allowed because it is a subtype of AbstractAsyncService.
		 */
		REQUIREMENT {
			@Override
			public AsyncDocumentService getAsyncService() {
				return (AsyncDocumentService) ServiceHelper.getRequirementDocumentService();
			}
		},
		PROCEDURE {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getProcedureService();
			}
		},
		TESTDEFINITION {
			@Override
			public AsyncDocumentService getAsyncService() {
				return (AsyncDocumentService) ServiceHelper.getTestDefinitionDocumentService();
			}
		},
		TESTCASE {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getTestCaseService();
			}
		},
		VALIDATION_MATRIX {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getValidationMatrixService();
			}
		},
		CAMPAIGN {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getCampaignService();
			}
		},
		TESTRUN {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getTestRunService();
			}
		},
		TRM_EXECUTION_RESULT {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getTrmService();
			}
		},
		RIG_EXECUTION_RESULT {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getRigService();
			}
		},
		REPORT {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getTechInfReportService();
			}
		},
		ATTRIBUTE {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getAttributeService();
			}
		},
		ATTRIBUTESET {
			@Override
			public AsyncService getAsyncService() {
				return (AsyncService) ServiceHelper.getAttributeSetService();
			}
		};
		
		/**
		 * Each constant supplies its own lookup; the cast inside it throws ClassCastException
		 * during preloading if the ServiceHelper getter returns an object of another type.
		 */
		public abstract AbstractAsyncService getAsyncService();
	}
	
	/**
	 * Preloads all elements of the current project.<br>
	 * <br>
	 * <b>Order of loading:</b><br>
	 * 1. Initial elements<br>
	 * 2. history elements of above<br>
	 * 
	 */
	public static List<? extends PreloadFuture> preloadProject() {
		long time = System.currentTimeMillis();
		try {
			if (USE_JOBS) {
				return preloadWithJobs();
			} else {
				return preloadWithThreads();
			}
		} finally {
			// Runs in finally, so the elapsed time is printed even when collecting managers or
			// submitting jobs throws.
			long end = System.currentTimeMillis();
			System.err.println("Time for start preloading project: " + (end - time) + "ms");
		}
	}
	
	/**
	 * Constant false, so preloadProject always takes the thread path; switching it makes the
	 * Eclipse job manager call run(IProgressMonitor) instead of run().
	 */
	private static final boolean USE_JOBS = false;
	
	protected static List<? extends PreloadFuture> preloadWithThreads() {
		Project project = ProjectHelper.getInstance().getCurrentProject();
		
		//get the execution service that runs the preload jobs
		BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		// PreloadJob is submitted as a Runnable here, so its run() method is the entry point and
		// no progress monitor is involved.
		ExecutionService executionService = BundleContextHelper.lookupService(bundleContext, ExecutionService.class);
		List<AbstractAsyncManager> managerList = getAllAsyncManager(project);
		
		List<PreloadJob> jobList = getPreloadJobs(managerList);
		
		for (PreloadJob job : jobList) {
			executionService.submit(job);
		}
		// The list keeps creation order: all initial loads first, then all history loads.
		return jobList;
	}
	
	protected static List<? extends PreloadFuture> preloadWithJobs() {
		Project project = ProjectHelper.getInstance().getCurrentProject();
		List<AbstractAsyncManager> managerList = getAllAsyncManager(project);
		
		List<PreloadJob> jobList = getPreloadJobs(managerList);
		
		for (PreloadJob job : jobList) {
			// Job.schedule only queues the job; the Eclipse job manager later calls
			// run(IProgressMonitor) on a worker thread.
			job.schedule();
		}
		return jobList;
	}
	
	private static List<PreloadJob> getPreloadJobs(List<AbstractAsyncManager> managerList) {
		
		boolean isTessyMode = false;
		// Only the exact, case-sensitive string "true" turns the mode on here, whereas
		// ProjectHelper parses the same property with Boolean.parseBoolean, which ignores case.
		String tessyMode = System.getProperty("enableTessyMode");
		if (tessyMode != null && tessyMode.equals("true")) {
			isTessyMode = true;
		}
		// 2 preloads needed per manager
		List<PreloadJob> jobList = new ArrayList<PreloadJob>(managerList.size() * 2);
		//1. go thru all services for initial preloading...
		for (AbstractAsyncManager manager : managerList) {
			// A manager is skipped only when enableTessyMode is on and its element class is one of
			// the five listed report or configuration classes; with the mode off, every manager
			// gets a job.
			if (isTessyMode
					&& (!isTessyMode
							|| manager.getElementClass().equals(TechInfReport.class)
							|| manager.getElementClass().equals(QTPReport.class)
							|| manager.getElementClass().equals(QTRReport.class)
							|| manager.getElementClass().equals(SQTDReport.class)
							|| manager.getElementClass().equals(TrmServerConfiguration.class))) {
				continue;
			}
			PreloadJob job = new PreloadJob(manager, true);
			//...and add to job list
			jobList.add(job);
		}
		//2. ...go thru all services for history preloading...
		for (AbstractAsyncManager manager : managerList) {
			if (isTessyMode
					&& (!isTessyMode
							|| manager.getElementClass().equals(TechInfReport.class)
							|| manager.getElementClass().equals(QTPReport.class)
							|| manager.getElementClass().equals(QTRReport.class)
							|| manager.getElementClass().equals(SQTDReport.class)
							|| manager.getElementClass().equals(TrmServerConfiguration.class))) {
				continue;
			}
			PreloadJob job = new PreloadJob(manager, false);
			//...and add to job list
			jobList.add(job);
		}
		return jobList;
	}
	
	/**
	 * collects the <code>AbstractAsyncManager</code>s of all preload services for the given <code>Project</code>
	 * 
	 * @param project - current project
	 * @return list of all <code>AbstractAsyncManager</code>s
	 */
	public static List<AbstractAsyncManager> getAllAsyncManager(Project project) {
		List<AbstractAsyncManager> list = new LinkedList<AbstractAsyncManager>();
		for (PreloadServices preloadService : PreloadServices.values()) {
			long startTime = System.currentTimeMillis();
			// A service may return zero or several managers for the project; all are appended in
			// enum order.
			AbstractAsyncService service = preloadService.getAsyncService();
			List<? extends AbstractAsyncManager> managerList = service.getAsyncManager(project);
			list.addAll(managerList);
			long durationTime = System.currentTimeMillis() - startTime;
			// Only lookups taking more than 20 ms are reported, both to stderr and to the logger
			// as a warning.
			if (durationTime > 20) {
				String msg = "Get AsyncManager " + preloadService.name() + ": " + durationTime + "ms";
				System.err.println(msg);
				Activator.getLogger().warn(msg);
			}
		}
		return list;
	}
	
	/**
	 * Loads either the initial elements or the history of one async manager into its cache.
	 */
	private static class PreloadJob extends Job implements Runnable, PreloadFuture, ProgressCallback {
		private final AbstractAsyncManager manager;
		private final boolean initialize;
		private final String elementName;
		private final String preloadName;
		
		/**
		 * Null until setProgressCallback is called; while it is null, updateProgress drops
		 * updates.
		 */
		private ProgressCallback callbackDelegate;
		/**
		 * True from construction, so a job that has not started yet still counts as active;
		 * cleared under this object's lock once the load ends, whether it succeeds or fails.
		 */
		private boolean active;
		
		public PreloadJob(AbstractAsyncManager manager, boolean initialize) {
			// With an element name "Campaign" and initialize false, elementName becomes "Campaign
			// History", and preloadName and the job name become "Preloading Campaign History".
			super(getCompleteString(manager, initialize));
			this.elementName = getElementName(manager, initialize);
			this.preloadName = getCompleteString(manager, initialize);
			this.manager = manager;
			this.initialize = initialize;
			this.callbackDelegate = null;
			this.active = true;
		}
		
		private static String getElementName(AbstractAsyncManager manager, boolean initialize) {
			//add suffix if history preload
			return manager.getElementName() + (initialize? "" : " History");
		}
		
		private static String getCompleteString(AbstractAsyncManager manager, boolean initialize) {
			return "Preloading " + getElementName(manager, initialize);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Total work is UNKNOWN, so the monitor only shows indeterminate progress; counts
			// reported by the manager go to the progress callback instead.
			monitor.beginTask(preloadName + "...", IProgressMonitor.UNKNOWN);
			
			// Passing this makes the manager report through updateProgress, which forwards to
			// whatever callback is set at that moment.
			executePreloadMethod(this);
			
			monitor.done();
			return Status.OK_STATUS;
		}
		
		@Override
		public void run() {
			executePreloadMethod(this);
		}
		
		private void executePreloadMethod(ProgressCallback progressCallback) {
			long t1 = System.currentTimeMillis();
			try {
				if (initialize) {
					manager.initializeCache(progressCallback);
				} else {
					manager.loadCompleteHistoryIntoCache(progressCallback);
				}
			} catch (RuntimeException e) {
				Activator.getLogger().error("Exception during " + preloadName, e);
				throw e;
			} finally {
				// Written under the same lock that isActive uses, so a poller on another thread
				// sees the load as finished.
				synchronized (this) {
					active = false;
				}
				
				long t2 = System.currentTimeMillis();
				System.out.println("#### PreloadJob: " + elementName + ": " + (t2 - t1) +"ms");
			}
		}
		
		@Override
		public String getPreloadName() {
			return preloadName;
		}
		
		@Override
		public synchronized ProgressCallback getProgressCallback() {
			return callbackDelegate;
		}
		
		@Override
		public synchronized boolean isActive() {
			return active;
		}
		
		@Override
		public boolean isHistoryPreload() {
			return !initialize;
		}
		
		@Override
		public synchronized void setProgressCallback(ProgressCallback progressCallback) {
			this.callbackDelegate = progressCallback;
		}
		
		@Override
		public void updateProgress(String title, int currentCount, int maximumCount) {
			// Reads the field once into a local, so the null check and the call use the same
			// reference even if setProgressCallback changes it meanwhile.
			ProgressCallback callback = callbackDelegate;
			if (callback != null) {
				callback.updateProgress(title, currentCount, maximumCount);
			}
		}
	}
	
	/**
	 * Handle that preloadProject returns for each job, used to label it, attach progress reporting
	 * and poll for completion.
	 */
	public interface PreloadFuture {
		/**
		 * the name of this preloader
		 */
		String getPreloadName();
		
		/**
		 * sets the given <code>ProgressCallback</code>
		 * 
		 * @param progressCallback
		 */
		void setProgressCallback(ProgressCallback progressCallback);
		
		/**
		 * Returns the callback most recently set, or null if none has been set.
		 */
		ProgressCallback getProgressCallback();
		
		/**
		 * returns true if this<code>PreloadFuture</code> is for history preloading
		 */
		boolean isHistoryPreload();
		
		/**
		 * returns true as long as the preloading is running, otherwise false
		 */
		boolean isActive();
	}
}
