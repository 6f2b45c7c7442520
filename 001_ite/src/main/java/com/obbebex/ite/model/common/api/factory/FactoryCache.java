package com.obbebex.ite.model.common.api.factory;

/**
 * This interface mus provide a cache element management, in order to allow
 * modifications within an active transaction and to provide transactional behavior.
 * 
 * The method saved and allSaved indicate, that an element is saved to the underlying
 * java object.
 * 
 * The method modified indicated, that an element is modified but no java object was
 * created.
 * 
 * @param <I>
 * @param <E>
 */
public interface FactoryCache<I, E> {
	
	/**
	 * Returns an stored element
	 * 
	 * @param id	 Identifier for the element
	 * @return	Element if found, otherwise null
	 */
	E getElement(I id);
	
	/**
	 * Stores the given element in the cache.
	 * 
	 * @param id	Identifier for the element
	 * @param element	The element to store
	 * @return	If preexisting, the preexisting element
	 */
	E putElement(I id, E element);
	
	/**
	 * Marks an element with the given id as saved to an database
	 * @param id	Identifier for the element saved.
	 */
	void saved(I id);
	
	/**
	 * Marks an element with the given id as modified
	 * @param id	Identifier for the modified element
	 */
	void modified(I id);
	
	/**
	 * All elements are saved.
	 */
	void allSaved();
	
	/**
	 * Returns true if the element with the given id already exists.
	 * @param id	Identifier for the element
	 * @return	true if exists, false otherwise
	 */
	boolean contains(I id);
}
