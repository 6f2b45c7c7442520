/*
 * Runs registered jobs repeatedly, each one again once its own wait time has passed since its last
 * run ended. enable starts a single manager loop on the execution service. About once a second
 * that loop collects the due jobs and, depending on spreadJobs, either submits each one to the
 * execution service or runs them one after another on its own thread. Each job's JobState records
 * whether it is running, when it last finished and whether it is to be removed, and all states sit
 * in jobMap behind one read-write lock. disable and unregisterJob return only after the affected
 * jobs have stopped running.
 */
package com.obbebex.ite.model.common.impl.async;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncLoadService;
import com.obbebex.ite.model.common.api.async.ExecutionService;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.ServiceLookup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This asynchronous loading service implementation can be spread the execution of each job over time or execute all
 * jobs sequentially in one single execution thread in an ordered manner.
 * 
 * 
 */
public class AsyncLoadServiceImpl implements AsyncLoadService {

  protected static final long MANAGE_TIME = 1000L; // 1 Sek.

  protected static final boolean SPREAD_JOBS_DEFAULT = true; // enables spreading

  private final Map<AsyncLoadJob, JobState> jobMap;

  private final ReadWriteLock lock;

  private boolean enabled;

  private final ExecutionService executionService;

  private final ManagerJob managerJob;

  private final boolean spreadJobs;

  /**
   * Per-job scheduling state; start, finish and deleteLater are called only while the service's
   * write lock is held.
   */
  private final class JobState {

    private final AsyncLoadJob job;

    private boolean active;

    /**
     * Null until the first run finishes, so a newly registered job is due at once.
     */
    private Long lastEndTime;

    private boolean deleteLater;

    public JobState(AsyncLoadJob job) {
      super();
      if (job == null) {
        throw new NullPointerException();
      }
      this.job = job;
      active = false;
      deleteLater = false;
      lastEndTime = null;
    }

    public boolean isActive() {
      return active;
    }

    /**
     * Worked example: with a wait time of 30000 ms and the last run ending at 1000, a call at
     * 21000 gives 30000 - 20000 = 10000. A call at 32000 gives -1000, which is clamped to 0,
     * meaning the job is due now.
     */
    public long getTimeToNext() {
      if (lastEndTime == null) {
        return 0L;
      }
      long now = now();
      long passedTime = now - lastEndTime;
      long remainTime = job.waitTime() - passedTime;
      if (remainTime < 0L) {
        remainTime = 0L;
      }
      return remainTime;
    }

    public void start() {
      active = true;
    }

    public void finish() {
      active = false;
      lastEndTime = now();
    }

    public void deleteLater() {
      deleteLater = true;
    }

    public boolean isDeleteLater() {
      return deleteLater;
    }
  }

  private final class ExecuteJob implements Runnable {

    private final AsyncLoadJob job;

    public ExecuteJob(AsyncLoadJob job) {
      super();
      this.job = job;
    }

    @Override
    public void run() {
      executeJob(job);
    }
  }

  private final class ManagerJob implements Runnable {

    /**
     * Guards against two loops: it is set on entry, cleared when the loop ends, and checked both
     * by run and by runIn.
     */
    private boolean running;

    public ManagerJob() {
      super();
      running = false;
    }

    @Override
    public void run() {
      synchronized (this) {
        if (running) {
          return;
        }
        running = true;
      }
      try {
        // The loop exits at its first check after disable; if enable is called again before that
        // check, the same loop simply continues.
        while (isEnabled()) {
          try {
            manageJobs();
          } catch (RuntimeException re) {
            // a failing job must not end the manager loop, just run again
          }
          synchronized (this) {
            try {
              // A timed wait on this object serves as the pause, and an interrupt only shortens
              // it.
              wait(MANAGE_TIME);
            } catch (InterruptedException ie) {
              // do nothing, just run again
            }
          }
        }
      } finally {
        synchronized (this) {
          running = false;
        }
      }
    }

    /**
     * Submits the loop only when none is running. A second copy submitted before the first had
     * started is stopped by run's own check of the flag.
     */
    public synchronized void runIn(ExecutionService executionService) {
      if (running) {
        return;
      }
      executionService.submit(this);

    }
  }

  public AsyncLoadServiceImpl() {
    this(new BundleContextServiceLookup(Activator.getBundleContext()));
  }

  public AsyncLoadServiceImpl(ServiceLookup serviceLookup) {
    this(serviceLookup.getSafeService(ExecutionService.class), SPREAD_JOBS_DEFAULT);
  }

  public AsyncLoadServiceImpl(ServiceLookup serviceLookup, boolean spreadJobs) {
    this(serviceLookup.getSafeService(ExecutionService.class), spreadJobs);
  }

  /**
   * All constructors end here; the service starts disabled, so no job runs until enable is called.
   */
  public AsyncLoadServiceImpl(ExecutionService executionService, boolean spreadJobs) {
    super();
    if (executionService == null) {
      throw new NullPointerException();
    }
    this.executionService = executionService;
    this.spreadJobs = spreadJobs;
    managerJob = new ManagerJob();
    jobMap = new HashMap<AsyncLoadJob, JobState>();
    lock = new ReentrantReadWriteLock();
    enabled = false;
  }

  @Override
  public boolean isEnabled() {
    lock.readLock().lock();
    try {
      return enabled;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void registerJob(AsyncLoadJob job) {
    if (job == null) {
      throw new NullPointerException();
    }
    lock.writeLock().lock();
    try {
      // Jobs are keyed by their equals and hashCode, and registering an equal job twice is
      // rejected.
      if (jobMap.containsKey(job)) {
        throw new IllegalArgumentException();
      }
      JobState state = new JobState(job);
      jobMap.put(job, state);
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void disable() {
    lock.writeLock().lock();
    try {
      enabled = false;
    } finally {
      lock.writeLock().unlock();
    }
    // Polls every 100 ms until no job is marked active, so a caller of disable blocks for as long
    // as the longest running job takes.
    while (isAnyJobActive()) {
      synchronized (this) {
        try {
          wait(100L);
        } catch (InterruptedException ie) {
          throw new RuntimeException(ie);
        }
      }
    }
  }

  private boolean isAnyJobActive() {
    lock.readLock().lock();
    try {
      Set<AsyncLoadJob> jobSet = new HashSet<AsyncLoadJob>(jobMap.keySet());
      for (AsyncLoadJob job : jobSet) {
        JobState jobState = jobMap.get(job);
        if (jobState != null && jobState.isActive()) {
          return true;
        }
      }
    } finally {
      lock.readLock().unlock();
    }
    return false;
  }

  @Override
  public void enable() {
    lock.writeLock().lock();
    try {
      if (!enabled) {
        // The loop is started only on the change from disabled to enabled.
        managerJob.runIn(executionService);
      }
      enabled = true;
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void unregisterJob(AsyncLoadJob job) {
    if (job == null) {
      throw new NullPointerException();
    }
    lock.writeLock().lock();
    try {
      if (!jobMap.containsKey(job)) {
        throw new IllegalArgumentException();
      }
      JobState jobState = jobMap.get(job);
      // A running job cannot be removed yet, so it is flagged and executeJob removes it when its
      // run ends.
      if (jobState.isActive()) {
        jobState.deleteLater();
      } else {
        jobMap.remove(job);
      }
    } finally {
      lock.writeLock().unlock();
    }
    // Blocks, polling every 100 ms, until the job's current run, if any, has finished and removed
    // it.
    while (isActive(job)) {
      synchronized (this) {
        try {
          wait(100L);
        } catch (InterruptedException ie) {
          throw new RuntimeException(ie);
        }
      }
    }
  }

  @Override
  public Set<AsyncLoadJob> getJobSet() {
    lock.readLock().lock();
    try {
      return new HashSet<AsyncLoadJob>(jobMap.keySet());
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public Long getTimeToNextExecution(AsyncLoadJob job) {
    lock.readLock().lock();
    try {
      JobState jobState = jobMap.get(job);
      if (jobState == null) {
        return null;
      }
      return jobState.getTimeToNext();
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public boolean isActive(AsyncLoadJob job) {
    lock.readLock().lock();
    try {
      JobState jobState = jobMap.get(job);
      if (jobState == null) {
        return false;
      }
      return jobState.isActive();
    } finally {
      lock.readLock().unlock();
    }
  }

  protected void manageJobs() {
    if (!isEnabled()) {
      return;
    }
    // Due jobs are collected under the read lock and started only after it is released, because
    // executeJob needs the write lock and a read lock cannot be upgraded.
    Set<AsyncLoadJob> jobsToExecute = new HashSet<AsyncLoadJob>();
    lock.readLock().lock();
    try {
      for (AsyncLoadJob job : jobMap.keySet()) {
        JobState jobState = jobMap.get(job);
        if (jobState == null || jobState.isActive()) {
          continue;
        }
        long timeToNext = jobState.getTimeToNext();
        if (timeToNext == 0L) {
          jobsToExecute.add(job);
        }
      }
    } finally {
      lock.readLock().unlock();
    }
    for (AsyncLoadJob job : jobsToExecute) {
      // A submitted job may still be queued when the next scan finds it idle and submits it again.
      // executeJob rechecks the state, so a copy that arrives while the job runs, or before it is
      // due again, does nothing.
      if (spreadJobs) {
        executionService.submit(new ExecuteJob(job));
      } else {
        // Without spreading, jobs run one after another on the manager thread, and a
        // RuntimeException from one skips the rest of this scan.
        executeJob(job);
      }
    }
  }

  protected void executeJob(AsyncLoadJob job) {
    if (job == null) {
      return;
    }
    JobState jobState;
    // The state is checked and the job marked active in one write-locked step, so two threads
    // cannot both start the same job.
    lock.writeLock().lock();
    try {
      jobState = jobMap.get(job);
      if (jobState == null || jobState.isActive()) {
        return;
      }
      if (jobState.isDeleteLater()) {
        jobMap.remove(job);
        return;
      }
      Long timeToNext = jobState.getTimeToNext();
      if (timeToNext == null || timeToNext > 0L) {
        return;
      }
      jobState.start();
    } finally {
      lock.writeLock().unlock();
    }
    // The job runs outside the lock so other calls are not blocked. The finally block marks it
    // finished or removes it even when run throws, and the exception still reaches the caller.
    try {
      job.run();
    } finally {
      lock.writeLock().lock();
      try {
        if (jobState.isDeleteLater()) {
          jobMap.remove(job);
        } else {
          jobState.finish();
        }
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  /**
   * All scheduling decisions use this clock, and a subclass can override it to control time.
   */
  protected long now() {
    return System.currentTimeMillis();
  }

  public boolean isSpreadJobsEnabled() {
    return spreadJobs;
  }
}
