/*
 * Stand-in for the ITE server's API: the transferable of a note version.
 */
package com.obbebex.ite.note.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * A version of a note attached to an element.
 */
public interface NoteTransferable extends VersionTransferable {
}
