/*
 * Named, typed attribute of a project element that carries a value, a set of flags and a
 * description, and reports whether it is deleted, inherited or overwritten. Getters marked
 * @CriterionProperty expose the name, type and description as query criteria.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import com.obbebex.ite.model.common.api.NameProvider;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.Set;

public interface VersionedAttribute extends NameProvider, IdProvider {
    @Override
    @CriterionProperty
    String getName();

    void setName(String name);

    @CriterionProperty
    AttributeType getType();

    /**
     * Returns Object here, while the typed subinterfaces narrow the return type.
     */
    Object getValue();

    void setValue(Object value);

    void setFlags(Set<AttributeFlag> set);

    Set<AttributeFlag> getFlags();

    boolean hasFlag(AttributeFlag flag);

    void addFlag(AttributeFlag flag);

    void removeFlag(AttributeFlag flag);

    @CriterionProperty
    String getDescription();

    void setDescription(String description);

    boolean isDeleted();

    boolean isInherited();

    boolean isOverwritten();

    @Override
    long getProjectId();
}
