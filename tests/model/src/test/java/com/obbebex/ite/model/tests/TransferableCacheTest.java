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
		assertTrue(new File(project.getProjectLocation(), "cache").isDirectory());
		assertLoads(cacheService, project);
	}

	@Test
	void keepsTransferablesInMemoryWhenAsked() throws Exception {
		System.setProperty(TransferableCacheService.ONLY_IN_MEMORY_PROPERTY, "true");
		try {
			Project project = createLocalProject("Memory");
			TransferableCacheService cacheService = model.getService(TransferableCacheService.class);
			store(cacheService, project);
			assertLoads(cacheService, project);
			assertFalse(new File(project.getProjectLocation(), "cache").exists());
		}
		finally {
			System.clearProperty(TransferableCacheService.ONLY_IN_MEMORY_PROPERTY);
		}
	}

	private static void store(TransferableCacheService cacheService, Project project) {
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		versions.store(List.of(new ElementVersion(7, 701), new ElementVersion(8, 801), new ElementVersion(9, 901)));
		versions.deleteElement(9);
		cacheService.getTransferableCache(project, String.class, null).store(3, "Requirement 3", 1000);
	}

	private static void assertLoads(TransferableCacheService cacheService, Project project) {
		VersionTransferableCache<ElementVersion> versions = cacheService.getVersionTransferableCache(project,
				ElementVersion.class, null);
		assertEquals(Set.of(7L, 8L), versions.getAllElementIds());
		assertEquals(701, versions.loadLatestVersion(7).getVersionId());
		assertEquals(801, versions.loadVersion(8, 1).getVersionId());
		assertNull(versions.loadLatestVersion(9));
		TransferableCache<String> transferables = cacheService.getTransferableCache(project, String.class, null);
		assertEquals("Requirement 3", transferables.load(3));
		assertEquals(Long.valueOf(1000), transferables.getLargestTimestamp());
	}
}
