/*
 * A per-project graph of links between objects, each identified by class and id. It lists the
 * defined classes and elements. For a source element it answers which elements, classes or
 * property names it links to, optionally narrowed to a target class or a source property. As an
 * IdEventListener, it also receives id events.
 */
package com.obbebex.ite.model.common.api.objectnet;

import com.obbebex.ite.model.common.api.service.IdEventListener;

import java.util.List;
import java.util.Set;

public interface ObjectNet extends IdEventListener {

	List<? extends ObjectIdentifier> getDefinedElements(final Class<?> objectClass);
	
	Set<? extends ObjectIdentifier> getLinkedElements(final Class<?> className, final Long id);
	
	List<? extends ObjectIdentifier> getLinkedElements(final Class<?> sourceClass, final Long sourceId, final Class<?> targetClass);
	
	List<String> getLinkedProperties(final Class<?> className, final Long id);

	Set<? extends ObjectIdentifier> getLinkedElements(final Class<?> className, final Long sourceId, final String propertyName);
	
	Set<Class<?>> getLinkedClasses(final Class<?> className, final Long sourceId);
	
	Set<Class<?>> getDefinedClasses();
}
