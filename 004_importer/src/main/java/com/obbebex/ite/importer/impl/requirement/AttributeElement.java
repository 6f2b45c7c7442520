/*
 * Holds one attribute definition taken from text. The type string becomes an AttributeType
 * constant, the value is kept as the raw string, and flags are parsed from a decimal number string
 * into a flag set.
 */
package com.obbebex.ite.importer.impl.requirement;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.util.Set;

public class AttributeElement {

	private String								name;
	private String								description;
	private AttributeType						type;
	private Object								value;
	private Set<AttributeFlag>					flags;

	public AttributeElement(	String name,
								String description,
								String type,
								String value,
								String flags) {
		this.name = name;
		this.description = description;

		// valueOf needs the exact constant name; anything else throws IllegalArgumentException,
		// and null throws NullPointerException.
		this.type = AttributeType.valueOf(type);

		this.value = value;

		// Without a flags string the flags stay null; a non-numeric string throws
		// NumberFormatException.
		if (flags != null) {
			this.flags = AttributeFlag.parseFlags(Long.valueOf(flags));
		}

	}

	protected String getName() {
		return name;
	}

	protected String getDescription() {
		return description;
	}

	protected AttributeType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public Set<AttributeFlag> getFlags() {
		return flags;
	}
}
