/*
 * Maps each AttributeType onto one of three storage forms (string, long or double) and converts
 * values into that form. getBaseType picks the form for a type. The chosen constant's
 * convertValueToBaseType first normalizes the raw value through
 * AttributeType.convertToAttributeType, then reduces the normalized object to its stored form. A
 * constant accepts only the types that getBaseType maps to it; any other type throws
 * IllegalArgumentException.
 */
package com.obbebex.ite.model.common.impl.attributes.server;

import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.io.File;
import java.net.URL;
import java.util.Date;

public enum BaseType {
	STRING {
		@Override
		public String convertValueToBaseType(AttributeType type, Object value) {
			// A null value is returned before the switch, so it passes through as null even for an
			// AttributeType this constant does not support.
			if (value == null) {
				return null;
			}
			switch(type) {
			case STRING:
				return (String) AttributeType.STRING.convertToAttributeType(value);
			case BOOLEAN:
				Boolean boool = (Boolean) AttributeType.BOOLEAN.convertToAttributeType(value);
				// Booleans are stored as the text "true" or "false".
				return boool.toString();
			case FILE:
				File file = (File) AttributeType.FILE.convertToAttributeType(value);
				// File and folder values are both stored as the path string of the normalized
				// File.
				return file.getPath();//XXX check if path is correctly converted (absolute path?)
			case FOLDER:
				File folder = (File) AttributeType.FOLDER.convertToAttributeType(value);
				return folder.getPath();//XXX check if path is correctly converted (absolute path?)
			case URL:
				URL url = (URL) AttributeType.URL.convertToAttributeType(value);
				return url.toExternalForm();
			default:
				throw new IllegalArgumentException("Unsupported AttributeType found: " + type);
			}
		}
	},
	LONG {
		@Override
		public Long convertValueToBaseType(AttributeType type, Object value) {
			if (value == null) {
				return null;
			}
			switch(type) {
			case INTEGER:
				// INTEGER values are already Long after normalization, so only a cast is needed.
				return (Long) AttributeType.INTEGER.convertToAttributeType(value);
			case DATE:
				Date date = (Date) AttributeType.DATE.convertToAttributeType(value);
				// Dates are stored as epoch milliseconds; for example new Date(0) becomes 0L, and
				// reading it back needs new Date(long).
				return date.getTime();
			default:
				throw new IllegalArgumentException("Unsupported AttributeType found: " + type);
			}
		}
	},
	DOUBLE {
		@Override
		public Double convertValueToBaseType(AttributeType type, Object value) {
			if (value == null) {
				return null;
			}
			switch(type) {
			case REAL:
				return (Double) AttributeType.REAL.convertToAttributeType(value);
			default:
				throw new IllegalArgumentException("Unsupported AttributeType found: " + type);
			}
		}
	};
	
	public static BaseType getBaseType(AttributeType parentType) {
		// A null type is rejected with NullPointerException before the switch is reached.
		if (parentType == null)
			throw new NullPointerException();
		switch(parentType) {
		case STRING:
		case BOOLEAN:
		case FILE:
		case FOLDER:
		case URL:
			return BaseType.STRING;
		case INTEGER:
		case DATE:
			return BaseType.LONG;
		case REAL:
			return BaseType.DOUBLE;
		default:
			// Reached only for an AttributeType constant not listed above.
			throw new RuntimeException("Unknown Attribute Type: " + parentType);
		}
	}
	
	public abstract Object convertValueToBaseType(AttributeType type, Object value);
}
