/*
 * Maps each event kind to an EventType built by EventTypeFactory from a name and optional flags,
 * and forwards every interface call to that built type. Some constants override the source or data
 * check to accept only one Java type. The ID_CHANGE and ID_NOTIFICATION checks require the payload
 * classes in this package.
 */
package com.obbebex.ite.model.event.util;

import com.obbebex.event.api.EventType;
import com.obbebex.event.util.EventTypeFactory;

public enum CommonEvent implements EventType {
    ATTACHMENT_ADDED("attachment_added", Flag.DATA),
    ATTACHMENT_REMOVED("attachment_removed", Flag.DATA),
    CREATED("created"),
    DELETED("deleted"),
    FORCE_UPDATE("force_update"),
    /**
     * Overrides only the data check, so the payload must be a String; name, flags and source
     * checks still come from the delegate.
     */
    IMAGE_ADDED("image_added", Flag.DATA) {
        @Override
        public boolean isValidData(Object data) {
            return data instanceof String;
        }
    },
    IMAGE_REMOVED("image_removed", Flag.DATA) {
        @Override
        public boolean isValidData(Object data) {
            return data instanceof String;
        }
    },
    LINKING("linking", Flag.DATA),
    NEW_VERSION("new_version"),
    PRE_DELETE("pre_delete", Flag.SYNC),
    PROPERTY("property") {
        @Override
        public boolean isValidData(Object data) {
            return data instanceof String;
        }
    },
    /**
     * The four SERVER_* constants accept only a Class object as source, such as a model class
     * rather than one of its instances; their data check is still the delegate's.
     */
    SERVER_CONFLICT("server_conflict", Flag.DATA) {
        @Override
        public boolean isValidSource(Object source) {
            return source instanceof Class;
        }
    },
    SERVER_CREATED("server_created") {
        @Override
        public boolean isValidSource(Object source) {
            return source instanceof Class;
        }
    },
    SERVER_DELETED("server_deleted") {
        @Override
        public boolean isValidSource(Object source) {
            return source instanceof Class;
        }
    },
    SERVER_UPDATED("server_updated", Flag.DATA) {
        @Override
        public boolean isValidSource(Object source) {
            return source instanceof Class;
        }
    },
    STATE("state"),
    STRUCTURE("structure"),
    SUSPICIOUS("suspicious"),
    UPDATE("update"),
    /**
     * Carries both the SYNC and DATA flags, and rejects any payload that is not an IdChangeData.
     */
    ID_CHANGE("id_change", Flag.SYNC, Flag.DATA) {
        @Override
        public boolean isValidData(Object data) {
            return data instanceof IdChangeData;
        }
    },
    ID_NOTIFICATION("id_notification", Flag.SYNC, Flag.DATA) {
        @Override
        public boolean isValidData(Object data) {
            return data instanceof IdNotificationData;
        }
    };
    /**
     * Built once per constant in the constructor, and the target of all forwarding below.
     */
    private final EventType delegate;

    /**
     * Constants declared without flags pass an empty array here, so the factory gets the name
     * alone.
     */
    private CommonEvent(String name, EventType.Flag... flags) {
        delegate = EventTypeFactory.createType(name, flags);
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public boolean hasData() {
        return delegate.hasData();
    }

    @Override
    public boolean isSync() {
        return delegate.isSync();
    }

    /**
     * Only constants without their own override reach this, taking the factory type's source rule.
     */
    @Override
    public boolean isValidSource(Object source) {
        return delegate.isValidSource(source);
    }

    @Override
    public boolean isValidData(Object data) {
        return delegate.isValidData(data);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
