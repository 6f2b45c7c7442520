/*
 * Immutable reload notification holding an element class, a reload type, a source object and a
 * conflict flag. The constructor refuses an update that has no source. Both equals and hashCode
 * use all four fields, so two events built from equal arguments compare equal and hash alike,
 * which keeps them usable as keys in hash-based collections.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.BugException;

/**
 * Implementation of {@link ReloadEvent}.
 */
public class ReloadEventImpl implements ReloadEvent {
    private final Class<?> elementClass;
    private final ReloadType reloadType;
    private final Object source;
    private final boolean conflict;

    /**
     * Constructor.
     * 
     * @param elementClass
     *            for reload event.
     * @param reloadType
     *            type
     * @param source
     *            object to reload
     * @param conflict
     *            true if there is a conflict
     */
    public ReloadEventImpl(Class<?> elementClass, ReloadType reloadType, Object source, boolean conflict) {
        super();
        // Only UPDATE demands a source. Other reload types, and a null element class, are
        // accepted, so getSource may return null for them.
        if (reloadType == ReloadType.UPDATE && source == null) {
            throw new BugException("Wrong input for reload event: " + elementClass);
        }
        this.elementClass = elementClass;
        this.reloadType = reloadType;
        this.source = source;
        this.conflict = conflict;
    }

    @Override
    public boolean isConflict() {
        return conflict;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public Class<?> getElementClass() {
        return elementClass;
    }

    @Override
    public ReloadType getReloadType() {
        return reloadType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The boolean maps to the same 1231/1237 constants that Boolean.hashCode uses. With
        // conflict true the running result becomes 31 * 1 + 1231 = 1262 before the element class
        // is mixed in.
        result = prime * result + (conflict ? 1231 : 1237);
        result = prime * result + ((elementClass == null) ? 0 : elementClass.hashCode());
        result = prime * result + ((reloadType == null) ? 0 : reloadType.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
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
        // The classes must match exactly, so a subclass instance is never equal to an instance of
        // this class, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReloadEventImpl other = (ReloadEventImpl) obj;
        if (conflict != other.conflict) {
            return false;
        }
        if (elementClass == null) {
            if (other.elementClass != null) {
                return false;
            }
        } else if (!elementClass.equals(other.elementClass)) {
            return false;
        }
        if (reloadType != other.reloadType) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        return true;
    }

}
