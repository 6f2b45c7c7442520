/*
 * Holds one attribute definition: a trimmed name, a type, a flag set, a field type, choice values,
 * a default value, a position and a versioned marker. Renames go through the owning provider
 * first, so the provider's name-keyed map is re-keyed before the local name changes. The choice
 * values and the default value are each passed to the type's convertToAttributeType before they
 * are stored, so a conversion that throws stops the assignment. Definitions order by position,
 * then by name, which is how the provider sorts the list it hands out.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinition;
import com.obbebex.ite.model.common.api.attributes.definitions.FieldType;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AttributeDefinitionImpl
	implements AttributeDefinition{

	private        String                                  name;
	private        AttributeType                           type;
	/**
	 * Returned live by getFlags, so callers that change that set change this definition.
	 */
	private final  Set<AttributeFlag>                      flags            = new HashSet<AttributeFlag>();
	private        FieldType                               fieldType;
	private final  List<String>                            values           = new LinkedList<String>();
	private        String                                  defaultValue;
	/**
	 * Stays 0 unless setPosition is called, so definitions without a stored position sort first
	 * among non-negative positions.
	 */
	private        int                                     position;
	private        boolean                                 versioned;
	/**
	 * Back-reference used only by setName, so the provider's map follows the name.
	 */
	private final  AttributeDefinitionProviderImpl         provider;

	public AttributeDefinitionImpl(final String name, final AttributeType type, final boolean versioned
			, final AttributeDefinitionProviderImpl provider){

		super();
		if(name == null){
			throw new IllegalArgumentException(
					"The name for an attribute defintion cannot be null!");
		}
		// Trimming comes before the emptiness check, so "  " is rejected and " size " is stored as
		// "size".
		String trimmedName = name.trim();
		if(trimmedName.isEmpty()){
			throw new IllegalArgumentException(
					"The name for an attribute defintion cannot be empty!");
		}
		if(type == null){
			throw new IllegalArgumentException(
					"The type of an attribute defintion cannot be empty!");
		}
		this.name              		= trimmedName;
		this.type            		= type;
		this.versioned       		= versioned;
		this.provider               = provider;
	}


	@Override
	public String getName() {
		return name;
	}


	@Override
	public void setName(String name) {
		String oldName = getName();
		// The provider is asked first; if it throws for an unknown old name or a taken or blank
		// new name, the field keeps its old value.
		provider.renameAttributeDefinition(oldName, name);
		this.name                   = name;
	}


	@Override
	public String getType() {
		if(type == null){
			return "";
		}
		return type.toExternalForm();
	}


	@Override
	public Set<AttributeFlag> getFlags() {
		return flags;
	}

	@Override
	public void addFlag(AttributeFlag flag){
		flags.add(flag);
	}

	@Override
	public void removeFlag(AttributeFlag flag){
		flags.remove(flag);
	}


	@Override
	public FieldType getFieldType() {
		return fieldType;
	}


	@Override
	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}



	@Override
	public List<String> getPossibleChoiceValues() {
		// A copy is returned, so changing the list does not change the stored choices;
		// setPossibleChoiceValues is the way to replace them.
		return new LinkedList<String>(values);
	}


	@Override
	public void setPossibleChoiceValues(
			final List<String> values) {

		// Every value is test-converted before the stored list is touched, so an entry that makes
		// the conversion throw leaves the previous choices in place.
		for (String value : values) {
			value = value.trim();
			// test conversion to validate the value against the attribute type
			type.convertToAttributeType(value);
		}
		// Clearing first makes this a replacement, not a merge.
		this.values.clear();
		this.values.addAll(values);
	}


	@Override
	public String getDefaultValue() {
		return defaultValue;
	}


	@Override
	public void setDefaultValue(String defaultValue) {
		// The trimmed value is both checked and stored, so " 5 " is kept as "5"; a null argument
		// fails on trim.
		defaultValue = defaultValue.trim();
		// check if value can be converted
		type.convertToAttributeType(defaultValue);
		this.defaultValue = defaultValue;
	}


	@Override
	public void setFlags(Set<AttributeFlag> flags) {
		// Replaces the whole set rather than adding to it.
		this.flags.clear();
		this.flags.addAll(flags);
	}


	@Override
	public void setPosition(int position) {
		this.position = position;
	}


	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int compareTo(AttributeDefinition o) {
		// Position decides first; names break ties. For example, positions 2 and 1 put the second
		// definition first, and two definitions at position 0 named "beta" and "alpha" order
		// "alpha" before "beta".
		Integer p1 = getPosition();
		Integer p2 = o.getPosition();
		if(!p1.equals(p2)){
			return p1.compareTo(p2);
		}
		String n1 = getName();
		String n2 = o.getName();
		return n1.compareTo(n2);
	}


	@Override
	public boolean isVersioned() {
		return versioned;
	}
}
