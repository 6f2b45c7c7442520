/*
 * Declares the version proxy contract, which AbstractAsyncVersionProxy implements. It covers
 * loading and synchronizing version history, cached lookups by version id, element id and version
 * number, force-loading from the server, and removing elements.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AbstractVersionProxy<T extends VersionTransferable> {

  public void loadCompleteHistory(ProgressCallback callback);

  public T getVersion(long versionId);

  public T getVersion(long elementId, int versionNumber);

  public List<? extends VersionMetaData> getVersionMetaDataList(long elementId);

  public T getLatestVersion(long elementId);

  public Map<Long, T> getAllLatestVersions();

  public Map<Long, T> getLatestVersionsByElementId();

  public Long getLatestVersionDate();

  public Map<Long, T> getVersions(Set<Long> versionIdSet);

  public Long getVersionId(long elementId, int versionNumber);

  /**
   * In AbstractAsyncVersionProxy, the force-load methods always go to the server, while the get
   * methods read the cache.
   */
  public T forceLoadVersion(long versionId);

  public T forceLoadLatestVersion(long elementId);

  public SynchronizeTimestamp synchronize(ProgressCallback progressCallback, SynchronizeTimestamp timestamp);

  /**
   * Gets the parent project.
   *
   * @return parent project
   */
  public Project getProject();
  
  public void removeElements(Set<Long> elementIds);

}
