package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.cache.api.Deserializer;

import java.io.Serializable;

/**
 * This interface provides mechanismus to persistent {@link Version}s.
 * 
 */
public interface ModelPersistence {

	/**
	 * Persistiert eine Änderung.
	 * 
	 * @param modelElement Das Model Elemente das herungeschrieben wird.
	 */
	void notifyChange(ModelElement modelElement);

	/**
	 * Entfernt ein {@link ModelElement} aus der Persisitenz.
	 * 
	 * @param modelElement Das zu entfernte {@link ModelElement}.
	 */
	void notifyDelete(ModelElement modelElement);

	/**
	 * Lädt die Rohdaten zur gegebenen ID.
	 * 
	 * @param id Die ID des zu ladenden Elements.
	 * @return Die geladenen Daten.
	 */
	@Deprecated
	byte[] load(long id);

	/**
	 * Lädt das Element zur gegebenen ID mit Hilfe des gegebenen {@link Deserializer}s.
	 * 
	 * @param id Die ID des zu ladenden Elements.
	 * @param deserializer Der zu verwendende {@link Deserializer}.
	 * @return Das geladene Element.
	 */
	Serializable load(long id, Deserializer deserializer);

	/**
	 * Liefert die minimale ID.
	 * 
	 * @return Die Minimalste ID.
	 */
	long getMinimumId();
}
