/*
 * Produces a name for any object it reports as supported.
 */
package com.obbebex.ite.model.common.api.document;

public interface DynamicNameProvider {

    public String getName(Object param);

    public boolean isSupported(Object param);

}
