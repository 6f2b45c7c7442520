/*
 * Enumerates the ways an attribute field can be shown, each with a display name; parseType accepts
 * either that display name or the constant's own name.
 */
package com.obbebex.ite.model.common.api.attributes.definitions;

import com.obbebex.ite.common.util.StringHelper;

public enum FieldType {
	SINGLE_LINE_TEXT("Single Line of Text"), 
	MULTI_LINE_TEXT("Multiple Lines of Text"), 
	COMBO("Combo Box"); 

	
	private final String name;

	
	private FieldType(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Null or blank input gives null. Any other text that matches neither form throws
	 * RuntimeException; for example, "combo" fails because it equals neither "Combo Box" nor
	 * "COMBO".
	 */
	public static FieldType parseType(String fieldType) {
		if ((fieldType == null) || (fieldType.trim().isEmpty())) {
			return null;
		}

		for (FieldType type : values()) {
			if (type.matches(fieldType)) {
				return type;
			}
			if (type.toString().equals(fieldType)) {
				return type;
			}
		}
		String msg = StringHelper.concat("illegal Type '", fieldType, "'");
		throw new RuntimeException(msg);
	}
	
	
	private boolean matches(String value) {
		if (name.equals(value)) {
			return true;
		}
		return false;
	}
}
