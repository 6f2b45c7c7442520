package com.obbebex.ite.model.cache.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Default Java serialization of the cached objects into byte arrays and back. Used by the caches
 * whenever no {@link com.obbebex.ite.model.cache.api.Deserializer} is given.
 */
public final class SerializeHelper {

	/**
	 * Writes the object with an ObjectOutputStream. The object and everything it references must
	 * be serializable, else an IOException (NotSerializableException) is thrown.
	 */
	public static byte[] serialize(Object object) throws IOException {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		final ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		try {
			objectStream.writeObject(object);
		} finally {
			objectStream.close();
		}
		return byteStream.toByteArray();
	}

	/**
	 * Reads back what serialize wrote. Data that cannot be read, including a class that is no
	 * longer known, gives an IOException, so the callers can drop the entry.
	 */
	public static Serializable deserialize(byte[] byteArray) throws IOException {
		final ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(byteArray));
		try {
			return (Serializable) objectStream.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			objectStream.close();
		}
	}

	/**
	 * Only static methods; no instances.
	 */
	private SerializeHelper() {
	}

}
