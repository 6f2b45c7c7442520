/*
 * Immutable event reporting that the semantic-equality grouping of a version changed. It carries
 * the version object, the changed version number, the set of version numbers now considered equal,
 * and a change type. Values are fixed at construction and returned by the getters, and equals and
 * hashCode cover all four, so events with equal contents compare equal.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.common.api.event.SemanticEqualEvent;
import com.obbebex.ite.model.common.api.versioning.SemanticEqualVersion;

import java.util.Set;

/**
 * Implementation of {@link SemanticEqualEvent}.
 */
public class SemanticEqualEventImpl implements SemanticEqualEvent {

    private final int versionNumber;
    private final Set<Integer> semanticEqualSet;
    private final SemanticEqualVersion version;
    private final Type type;

    public SemanticEqualEventImpl(final SemanticEqualVersion version, final int versionNumber,
            final Set<Integer> semanticEqualSet, final Type type) {
        super();
        // Version and type must not be null, but the set is not checked, so
        // getSemanticEqualVersionNumbers may return null.
        ParameterCheck.checkNull(version, "version");
        ParameterCheck.checkNull(type, "type");
        this.version = version;
        // The set is kept by reference, not copied. Later changes the caller makes to that set
        // show through the getter and alter this event's hashCode and equality.
        this.semanticEqualSet = semanticEqualSet;
        this.versionNumber = versionNumber;
        this.type = type;
    }

    @Override
    public int getChangedVersionNumber() {
        return versionNumber;
    }

    @Override
    public Set<Integer> getSemanticEqualVersionNumbers() {
        return semanticEqualSet;
    }

    @Override
    public SemanticEqualVersion getSource() {
        return version;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((semanticEqualSet == null) ? 0 : semanticEqualSet.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        // The number is added last, without a multiplier, so two events that differ only by
        // versionNumber 4 versus 5 have hash codes exactly one apart.
        result = prime * result + versionNumber;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SemanticEqualEventImpl other = (SemanticEqualEventImpl) obj;
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!version.equals(other.version)) {
            return false;
        }
        if (semanticEqualSet == null) {
            if (other.semanticEqualSet != null) {
                return false;
            }
        } else if (!semanticEqualSet.equals(other.semanticEqualSet)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        if (versionNumber != other.versionNumber) {
            return false;
        }
        return true;
    }

}
