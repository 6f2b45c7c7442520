/*
 * Stand-in for the ITE server: the stored data of one kind of versioned documents (e.g. the
 * requirement documents), kept in the store.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The versions of the documents of one document plug-in and of their parts, the structure of each
 * document and the document locks. Versions are immutable and kept in the order they were stored;
 * their times increase strictly, so a client can page through them by time.
 */
final class DocumentRecords implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An element: its project, its document and its versions, oldest first.
	 */
	static final class ElementEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		final long projectId;
		final long documentElementId;
		final List<Long> versionIds = new ArrayList<Long>();
		boolean deleted;

		ElementEntry(long projectId, long documentElementId) {
			this.projectId = projectId;
			this.documentElementId = documentElementId;
		}
	}

	/**
	 * The structure of a document: its parts in document order and the parent of each.
	 */
	static final class StructureEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		final List<Long> orderedElementIds;
		final Map<Long, Long> parentElementIds;

		StructureEntry(List<Long> orderedElementIds, Map<Long, Long> parentElementIds) {
			this.orderedElementIds = new ArrayList<Long>(orderedElementIds);
			this.parentElementIds = new HashMap<Long, Long>(parentElementIds);
		}
	}

	/** All versions by version id, in the order they were stored. */
	final Map<Long, VersionTransferable> versions = new LinkedHashMap<Long, VersionTransferable>();

	final Map<Long, ElementEntry> elements = new LinkedHashMap<Long, ElementEntry>();

	/** By document element id. */
	final Map<Long, StructureEntry> structures = new HashMap<Long, StructureEntry>();

	/** By document element id: the user holding the lock and the reason. */
	final Map<Long, String[]> locks = new HashMap<Long, String[]>();

	private long lastTime;

	/**
	 * @return the time of a new version: now, but later than every version stored before.
	 */
	long nextTime() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}
}
