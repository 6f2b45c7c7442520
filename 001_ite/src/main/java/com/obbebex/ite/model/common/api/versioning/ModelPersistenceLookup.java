package com.obbebex.ite.model.common.api.versioning;

/**
 * This interface provides lookup mechanismus to get the {@link ModelPersistence} implementation.
 * 
 */
@Deprecated
public interface ModelPersistenceLookup {

	/**
	 * Liefert die {@link ModelPersistence} Impementierung.
	 * 
	 * @return Die ModelPersistence-Implementierung.
	 */
	ModelPersistence getModelPersistence();
}
