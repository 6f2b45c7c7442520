package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ImportEvent;

/**
 * Implementation of {@link ImportEvent}.
 */
public class ImportEventImpl implements ImportEvent {
    private final Class<?> elementClass;
    private final Object importedElement;

    /**
     * Constructor.
     * 
     * @param elementClass
     *            for import event
     * @param importedElement
     *            for import event
     */
    public ImportEventImpl(Class<?> elementClass, Object importedElement) {
        super();
        this.elementClass = elementClass;
        this.importedElement = importedElement;
    }

    @Override
    public Object getSource() {
        return importedElement;
    }

    @Override
    public Class<?> getElementClass() {
        return elementClass;
    }

}
