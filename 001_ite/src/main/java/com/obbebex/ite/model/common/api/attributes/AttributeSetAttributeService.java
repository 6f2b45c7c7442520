package com.obbebex.ite.model.common.api.attributes;

import java.util.List;

/**
 * This interface defines the attribute manipulation of AttributeSet objects.
 * For more details on how this works, check AttributeProvider.
 * To find out how to do it from the backend side, check AttributeService.
 */
public interface AttributeSetAttributeService {
    /**
     * Each operation names its target set explicitly, in place of calling the matching
     * AttributeProvider method on the set itself.
     */
    public Attribute addAttribute(AttributeSet set, Attribute attribute);

    public Attribute createAttribute(AttributeSet set, AttributeType type, String name);

    public Attribute getAttribute(AttributeSet set, String name);

    public List<Attribute> getAttributeList(AttributeSet set);

    public void deleteAttribute(AttributeSet set, String name);
}
