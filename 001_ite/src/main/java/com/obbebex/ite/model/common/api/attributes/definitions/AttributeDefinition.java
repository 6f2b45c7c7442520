/*
 * Describes one attribute definition: its name, a type string, a set of flags, a field type with
 * optional choice values, a default value, a position and a versioned marker. Definitions are
 * comparable with each other, so they can be sorted.
 */
package com.obbebex.ite.model.common.api.attributes.definitions;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;

import java.util.List;
import java.util.Set;

public interface AttributeDefinition extends Comparable<AttributeDefinition> {
	String getName();
	
	void setName(String name);

	String getType();

	
	Set<AttributeFlag> getFlags();
	
	void setFlags(Set<AttributeFlag> flags);
	
	void addFlag(AttributeFlag flag);
	
	void removeFlag(AttributeFlag flag);

	
	FieldType getFieldType();
	
	void setFieldType(FieldType fieldType);
	
	
	List<String> getPossibleChoiceValues();
	
	void setPossibleChoiceValues(List<String> values);
	
	
	String getDefaultValue();

	void setDefaultValue(String defaultValue);


	int getPosition();
	
	void setPosition(int position);
	
	boolean isVersioned();
}
