/*
 * Gives a read-only view of one historic attribute version, backed only by a transferable that
 * must not be null. Getters read the transferable directly, with no parent lookup and no local
 * element, and every setter throws UnsupportedOperationException. isDeleted and isOverwritten are
 * constant false, and isInherited only reports whether the stored transferable carries a parent
 * id.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractVersionedAttributeVersion implements VersionedAttribute {

    private final static String OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS =
        "Operation not supported for historic versions!";

    protected VersionedAttributeTransferable transferable;

    public AbstractVersionedAttributeVersion(final VersionedAttributeTransferable transferable) {
        super();
        // The constructor rejects null, so every getter can read the transferable without a null
        // check.
        if (transferable == null) {
            throw new IllegalArgumentException("transferable cannot be null!");
        }
        this.transferable = transferable;
    }

    @Override
    public void setFlags(final Set<AttributeFlag> flags) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public Set<AttributeFlag> getFlags() {
        // Flags are parsed from the stored long on each call, and callers get an unmodifiable set.
        final Set<AttributeFlag> flags = AttributeFlag.parseFlags(this.transferable.getFlags());
        return Collections.unmodifiableSet(flags);

    }

    @Override
    public String getName() {
        return this.transferable.getName();
    }

    @Override
    public void setName(final String name) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public AttributeType getType() {
        // The type is parsed from the transferable's stored form with parseType.
        return AttributeType.parseType(this.transferable.getType());
    }

    @Override
    public void addFlag(final AttributeFlag flag) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public boolean hasFlag(final AttributeFlag flag) {
        return this.getFlags().contains(flag);
    }

    @Override
    public void removeFlag(final AttributeFlag flag) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public void setDescription(final String description) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public String getDescription() {
        return this.transferable.getDescription();
    }

    @Override
    public long getProjectId() {
        return this.transferable.getProjectId();
    }

    @Override
    public boolean isDeleted() {
        // Reports false whatever deleted state the transferable holds.
        return false;
    }

    @Override
    public Object getValue() {
        final String value = this.transferable.getValue();
        // The stored string is converted by the parsed type; no parent value is used, even for
        // inherited versions.
        return getType().convertToAttributeType(value);
    }

    @Override
    public void setValue(final Object value) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED_FOR_HISTORIC_VERSIONS);
    }

    @Override
    public long getId() {
        return this.transferable.getId();
    }

    @Override
    public boolean isInherited() {
        // Only the presence of a parent id is checked; the parent itself is never looked up.
        if (this.transferable.getParentId() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOverwritten() {
        // Constant false, since a historic version is never compared with a parent's value.
        return false;
    }

    protected boolean isInheritable() {
        return hasFlag(AttributeFlag.INHERITABLE);
    }
}
