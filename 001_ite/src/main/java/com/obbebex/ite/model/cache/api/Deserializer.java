package com.obbebex.ite.model.cache.api;

import java.io.IOException;
import java.io.Serializable;

/**
 * Rebuilds a cached object from its stored bytes; it throws IOException when the data does not
 * fit.
 */
public interface Deserializer {
	
    /**
     * Deserialize the given byte array into the transferable object.
     * 
     * @param data - the data array to be deserialized
     * @return deserialized Object
     * @throws IOException when it is no suitable serialized data inside
     */
	public Serializable deserialize(byte[] data) throws IOException;

}
