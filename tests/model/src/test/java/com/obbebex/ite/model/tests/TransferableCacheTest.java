/*
 * Checks that a project's version cache and plain transferable cache, both from
 * TransferableCacheService, hand back what was stored. The cases are: after the caches are closed
 * and opened again, when the caches are kept only in memory, after deleteAll, and when the caches
 * are closed right after a large store. store() writes a fixed set of entries and assertLoads()
 * expects exactly those, so the two must change together. Each test creates its own local project,
 * and asking the service for a cache after closeCaches gives a cache opened anew.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.cache.api.TransferableCache;
import com.obbebex.ite.model.cache.api.TransferableCacheService;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.model.project.api.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The transferable caches of a project: in its Derby database, which outlives closing the
 * caches, or only in memory when the program is started so.
 */
public class TransferableCacheTest extends ModelTest {

	@Test
	void keepsTransferablesInDerbyAfterClosing() throws Exception {
		Project project = createLocalProject("Derby");
		TransferableCacheService cacheService = model.getService(TransferableCacheService.class);
		store(cacheService, project);
		cacheService.closeCaches(project);
		// Closing the caches leaves a cache directory in the project folder; the memory test
		// checks that this directory is not created.
		assertTrue(new File(project.getProjectLocation(), "cache").isDirectory());
		assertLoads(cacheService, project);
	}

	@Test
	void keepsTransferablesInMemoryWhenAsked() throws Exception {
		// The property is set before the project and its caches are created, and cleared in
		// finally because system properties are JVM-wide and would otherwise carry over to later
		// tests.
		System.setProperty(TransferableCacheService.ONLY_IN_MEMORY_PROPERTY, "true");
		try {
			Project project = createLocalProject("Memory");
			TransferableCacheService cacheService = model.getService(TransferableCacheService.class);
			store(cacheService, project);
			// Here the caches are not closed between storing and loading.
			assertLoads(cacheService, project);
			assertFalse(new File(project.getProjectLocation(), "cache").exists());
		}
		finally {
			System.clearProperty(TransferableCacheService.ONLY_IN_MEMORY_PROPERTY);
		}
	}

	@Test
	void keepsTransferablesStoredAfterDeletingAll() throws Exception {
		// Entries stored after deleteAll stay in the class, also after closing.
		Project project = createLocalProject("DeleteAll");
		TransferableCacheService cacheService = model.getService(TransferableCacheService.class);
		store(cacheService, project);
		cacheService.closeCaches(project);
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		// deleteAll on the reopened caches removes 7, 8 and requirement 3, so afterwards only the
		// new entries 5 and 4 remain.
		versions.deleteAll();
		versions.store(List.of(new ElementVersion(5, 501)));
		TransferableCache<String> transferables = cacheService.getTransferableCache(project, String.class, null);
		transferables.deleteAll();
		transferables.store(4, "Requirement 4", 2000);
		assertEquals(Set.of(4L), transferables.getAllIds());
		cacheService.closeCaches(project);
		versions = cacheService.getVersionTransferableCache(project, ElementVersion.class, null);
		assertEquals(Set.of(5L), versions.getAllElementIds());
		assertEquals(501, versions.loadLatestVersion(5).getVersionId());
		transferables = cacheService.getTransferableCache(project, String.class, null);
		assertEquals(Set.of(4L), transferables.getAllIds());
		// The largest timestamp is now 2000, from the only entry left, and not 1000 from the
		// deleted one.
		assertEquals(Long.valueOf(2000), transferables.getLargestTimestamp());
	}

	@Test
	void keepsVersionsStoredJustBeforeClosingTheCache() throws Exception {
		// Versions not yet written by the background flush are written when the cache is closed.
		Project project = createLocalProject("CloseAtOnce");
		TransferableCacheService cacheService = model.getService(TransferableCacheService.class);
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		List<ElementVersion> stored = new ArrayList<>();
		// One hundred versions: element ids 1 to 100, each with version id equal to 100 times the
		// element id, so element 100 has version id 10000.
		for (long id = 1; id <= 100; id++) {
			stored.add(new ElementVersion(id, id * 100));
		}
		versions.store(stored);
		// The version cache is closed on its own before the service closes all caches of the
		// project.
		versions.close();
		cacheService.closeCaches(project);
		versions = cacheService.getVersionTransferableCache(project, ElementVersion.class, null);
		assertEquals(100, versions.getAllElementIds().size());
		assertEquals(10000, versions.loadLatestVersion(100).getVersionId());
	}

	private static void store(TransferableCacheService cacheService, Project project) {
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		versions.store(List.of(new ElementVersion(7, 701), new ElementVersion(8, 801), new ElementVersion(9, 901)));
		// Element 9 is stored and then deleted, so assertLoads expects it to be missing from the
		// ids and to load as null.
		versions.deleteElement(9);
		// Plain transferable with id 3 and timestamp 1000.
		cacheService.getTransferableCache(project, String.class, null).store(3, "Requirement 3", 1000);
	}

	private static void assertLoads(TransferableCacheService cacheService, Project project) {
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		assertEquals(Set.of(7L, 8L), versions.getAllElementIds());
		assertEquals(701, versions.loadLatestVersion(7).getVersionId());
		// loadVersion with 1 returns the entry stored for element 8, whose version id is 801.
		assertEquals(801, versions.loadVersion(8, 1).getVersionId());
		assertNull(versions.loadLatestVersion(9));
		TransferableCache<String> transferables = cacheService.getTransferableCache(project, String.class, null);
		assertEquals("Requirement 3", transferables.load(3));
		assertEquals(Long.valueOf(1000), transferables.getLargestTimestamp());
	}
}
