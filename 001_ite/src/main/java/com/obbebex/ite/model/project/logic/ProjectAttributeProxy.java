package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.TransferableProxy;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.project.server.api.ProjectAttribute;

import java.util.List;

/**
 * Server-side access for project attributes, used by ProjectAttributeManager. updateAttribute
 * takes every field, not just the changed one, so callers pass the adapter's current values for
 * the rest. Registered update handlers receive added, updated and removed id sets through
 * handleUpdates.
 */
public interface ProjectAttributeProxy extends TransferableProxy   {
	/**
	 * All current attributes.
	 * @return List
	 */
	List<ProjectAttribute> getAllProjectAttributes();
	/**
	 * Remove attribute with given id.
	 * @param attributeId
	 */
	void deleteProjectAttribute(long attributeId);
	
	/**
	 * Check at server if current user is project manager
	 * @return
	 */
	boolean isUserInProjectManagerRole();
	
	/**
	 * Add asyn update handler to proxy.
	 * @param updateHandler
	 */
	void addAsyncUpdateHandler(AsyncUpdateHandler updateHandler);
	/**
	 * Remove asyn update handler from proxy.
	 * @param updateHandler
	 */
	void removeAsyncUpdateHandler(AsyncUpdateHandler updateHandler);
	/**
	 * 
	 * @param attributeId	id of attribute
	 * @param name new name
	 * @param description new discription
	 * @param type new type
	 * @param value new value
	 * @param flags new flags
	 * @return	transferable with new values.
	 */
	ProjectAttribute updateAttribute(long attributeId,String name, String description, Attribute.Type type, Object value, long flags);
	/**
	 * Create a new attribute at model.
	 * @param name	attribute name
	 * @param baseType	attribute base differentation
	 * @param type	value type
	 * @return transferable after creation
	 */
	ProjectAttribute createAttribute(String name, AttributeAdapter.BaseType baseType,Attribute.Type type);


}
