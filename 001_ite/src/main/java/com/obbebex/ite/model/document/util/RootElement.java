package com.obbebex.ite.model.document.util;

import java.io.Serializable;

/**
 * Interface for all root element objects.
 */
public interface RootElement extends Serializable {

    /**
     * Make a copy of this object.
     * 
     * @return cloned object
     */
    RootElement clone();
}
