package com.obbebex.ite.note.api;

/**
 * An element of a project that notes can be attached to.
 */
public interface NoteProvider {

}
