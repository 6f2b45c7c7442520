/*
 * Turns a list of attribute transferables into typed VersionedAttribute objects and keeps them in
 * a map keyed by attribute name for lookup. The constructor fills the map once, choosing the
 * implementation class from each transferable's parsed type, and the other methods only read it
 * afterwards.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeVersionsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VersionedAttributeVersionsHelperImpl implements VersionedAttributeVersionsHelper
{
	/**
	 * Keyed by name, so when two transferables share a name, the later one in the list replaces
	 * the earlier one.
	 */
	private final Map<String, VersionedAttribute> nameMap = new HashMap<String, VersionedAttribute>();

	public VersionedAttributeVersionsHelperImpl(List<VersionedAttributeTransferable> transferables)
	{
		// A null list is treated as empty, which gives a helper with no attributes.
		if(transferables == null)
		{
			transferables = Collections.emptyList();
		}
		
		initializeHelper(transferables);
	}

	@Override
	public List<VersionedAttribute> getVersionedAttributeList()
	{
		// A new list is built on each call, so callers may change it without touching the map. Its
		// order follows the HashMap, not the input order.
		LinkedList<VersionedAttribute> returnList = new LinkedList<VersionedAttribute>();

		returnList.addAll(nameMap.values());

		return returnList;
	}

	@Override
	public VersionedAttribute getVersionedAttribute(String name)
	{
		// Yields null when no attribute has this name. hasAttributeWithName answers the same
		// question without fetching.
		VersionedAttribute attr = nameMap.get(name);

		return attr;
	}

	private void initializeHelper(List<VersionedAttributeTransferable> transferables)
	{
		VersionedAttribute newAttribute;
		for(VersionedAttributeTransferable t : transferables)
		{
			// A null entry aborts construction with a BugException.
			if(t == null)
			{
				throw new BugException("Unexpected null transferable!!!");
			}
			
			newAttribute = createInstance(t);

			nameMap.put(newAttribute.getName(), newAttribute);
		}
	}

	private VersionedAttribute createInstance(VersionedAttributeTransferable transferable)
	{
		AttributeType type = AttributeType.parseType(transferable.getType());
		// Each of the eight listed types maps to its own implementation built from the same
		// transferable. Any other type reaches default and throws IllegalArgumentException naming
		// the type.
		switch(type)
		{
		case STRING:
			return new VersionedStringAttributeVersionImpl(transferable);
		case BOOLEAN:
			return new VersionedBooleanAttributeVersionImpl(transferable);
		case INTEGER:
			return new VersionedIntegerAttributeVersionImpl(transferable);
		case REAL:
			return new VersionedRealAttributeVersionImpl(transferable);
		case FILE:
			return new VersionedFileAttributeVersionImpl(transferable);
		case FOLDER:
			return new VersionedFolderAttributeVersionImpl(transferable);
		case URL:
			return new VersionedURLAttributeVersionImpl(transferable);
		case DATE:
			return new VersionedDateAttributeVersionImpl(transferable);
		default:
			String msg = StringHelper.concat(new String[] {	"Illegal Type \"", 
															type.toString(),
															"\""});
				
			throw new IllegalArgumentException(msg);
		}
	}

	@Override
	public boolean hasAttributeWithName(String name)
	{
		return nameMap.containsKey(name);
	}
}
