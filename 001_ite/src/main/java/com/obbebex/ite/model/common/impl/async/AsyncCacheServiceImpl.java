/*
 * Keeps a set of cache managers and, as a periodic background job, asks each of them in turn to
 * synchronize. The constructor reads the interval from a system property. Unless the
 * enableTessyMode property is true, it also registers the instance with the async load service,
 * which later calls run and waitTime. registerManager and unregisterManager change the set under
 * the write lock. synchronizeAll copies the set under the read lock and calls the managers outside
 * any lock, so registering or unregistering does not wait for a synchronization run.
 */
package com.obbebex.ite.model.common.impl.async;

import com.obbebex.ite.common.util.BundleContextHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncCacheManager;
import com.obbebex.ite.model.common.api.async.AsyncCacheService;
import com.obbebex.ite.model.common.api.async.AsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncLoadService;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Periodically synchronizes all registered {@link AsyncCacheManager}s as an {@link AsyncLoadJob}.
 * 
 */
public class AsyncCacheServiceImpl implements AsyncCacheService, AsyncLoadJob {

  private static final long DEFAULT_WAIT_TIME = 30 * 1000L; // 30 sec.

  private final long waitTime;

  private final Set<AsyncCacheManager> managerSet = new HashSet<AsyncCacheManager>();

  private final ReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Any value that parses as a long is used unchanged. A missing or unparsable property falls back
   * to 30 seconds, so "abc" gives 30000.
   */
  private static long getWaitTime()
  {
    String wtString = System.getProperty("com.obbebex.ite.reload.time");
    if (wtString != null)
    {
      try
      {
        long wt = Long.parseLong(wtString);
        return wt;
      } catch (NumberFormatException nfe)
      {
        // do nothing
      }
    }
    return DEFAULT_WAIT_TIME;
  }

  private static boolean isTessyMode()
  {
    String modeString = System.getProperty("enableTessyMode");
    if (modeString == null)
    {
      return false;
    }
    modeString = NullSafeHelper.trim(modeString);
    return Boolean.parseBoolean(modeString);
  }

  public AsyncCacheServiceImpl()
  {
    super();

    waitTime = getWaitTime();

    // In this mode the instance is never registered as a job, so synchronization happens only
    // through explicit synchronizeAll calls.
    if (isTessyMode())
    {
      // do not use job, do put/get only manually.
    } else
    {
      AsyncLoadService asyncLoadService = (AsyncLoadService) BundleContextHelper.lookupService(Activator.getBundleContext(),
          AsyncLoadService.class);
      asyncLoadService.registerJob(this);
    }
  }

  @Override
  public void registerManager(AsyncCacheManager manager)
  {
    if (manager == null)
    {
      throw new IllegalArgumentException("manager is null");
    }

    lock.writeLock().lock();
    try
    {
      managerSet.add(manager);
    } finally
    {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void unregisterManager(AsyncCacheManager manager)
  {
    if (manager == null)
    {
      throw new IllegalArgumentException("manager is null");
    }

    lock.writeLock().lock();
    try
    {
      managerSet.remove(manager);
    } finally
    {
      lock.writeLock().unlock();
    }
  }

  @Override
  public SynchronizeTimestamp synchronizeAll(ProgressCallback progressCallback)
  {
    Set<AsyncCacheManager> cloneSet;

    lock.readLock().lock();
    try
    {
      cloneSet = new HashSet<AsyncCacheManager>(managerSet);
    } finally
    {
      lock.readLock().unlock();
    }

    // Each manager gets the timestamp returned by the one before it, the first gets null, and the
    // last one's result is returned. The order follows the HashSet and is not fixed, and with no
    // managers the result is null.
    SynchronizeTimestamp timestamp = null;
    for (AsyncCacheManager manager : cloneSet)
    {
      timestamp = manager.synchronize(progressCallback, timestamp);
    }
    return timestamp;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void run()
  {
    // Scheduled runs pass no progress callback.
    synchronizeAll(null);
  }

  @Override
  public long waitTime()
  {
    return waitTime;
  }
}
