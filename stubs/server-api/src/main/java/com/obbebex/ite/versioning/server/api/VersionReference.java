/*
 * Stand-in for the ITE server's API: the reference from a version of an element to one version of
 * another element.
 */
package com.obbebex.ite.versioning.server.api;

import java.io.Serializable;

/**
 * One version of an element, named by its element id and its version id.
 */
public record VersionReference(long elementId, long versionId) implements Serializable {
}
