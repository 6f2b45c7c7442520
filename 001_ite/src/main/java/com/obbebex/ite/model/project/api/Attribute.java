/*
 * Models a project attribute with a name, description, flags and a value whose kind is fixed by
 * the nested Type enum; each setter and delete declares MissingRightException. Each Type constant
 * binds a canonical Java class to four operations that work together. validate throws
 * IllegalArgumentException for null or an unaccepted class. getValue runs validate, then converts
 * any accepted alternate class to the canonical one. getDefaultValue supplies a fallback, and
 * getOptimisticTypeConversionFromString parses imported text, returning that default for empty or
 * whitespace-only input.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public interface Attribute {
	
	String getName();
	
	String getDescription();
	
	long getFlags();
	
	Type getType();
	
	Object getValue();
	
	void setName(String name) throws MissingRightException, IllegalArgumentException;
	
	void setDescription(String description) throws MissingRightException;
	
	void setFlags(long flags) throws MissingRightException;
	
	void setValue(Object value) throws MissingRightException;
	
	void delete() throws MissingRightException;
	
	public enum Type {
		
		/**
		 * Blank import text becomes the default, while any other text is kept verbatim,
		 * surrounding spaces included.
		 */
		STRING(String.class) {
			@Override
			public String getValue(Object object) {
				validate(object);
				return (String)object;
			}
			@Override
			public String getDefaultValue() {
				return "";
			}
			@Override
			public void validate(Object object) {
				if (object == null) {
					throw new IllegalArgumentException("No null-value allowed.");
				} else if (object instanceof String) {
					return;
				}				
				throw new IllegalArgumentException("Wrong datatype: No string value given.");
			}
			@Override
			public String getOptimisticTypeConversionFromString(String object) {
				if (StringHelper.isEmptyOrWhite(object)) {
					return getDefaultValue();
				} else {
					return object;
				}
			}		
		},
		/**
		 * Only Long passes validate, so a boxed Integer is rejected. Import parsing calls
		 * Long.parseLong without a catch, so text such as "12a" escapes as NumberFormatException,
		 * which is a subclass of IllegalArgumentException.
		 */
		NUMBER(Long.class) {
			@Override
			public Long getValue(Object object) {
				validate(object);
				return (Long)object;
			}
			@Override
			public Long getDefaultValue() {
				return 0L;
			}
			@Override
			public void validate(Object object) {
				if (object == null) {
					throw new IllegalArgumentException("No null-value allowed.");
				} else if (object instanceof Long) {
					return;
				}				
				throw new IllegalArgumentException("Wrong datatype: No long value given.");
			}
			@Override
			public Long getOptimisticTypeConversionFromString(String object) {
				if (StringHelper.isEmptyOrWhite(object)) {
					return getDefaultValue();
				} else {
					return Long.parseLong(object);
				}
			}
		},
		/**
		 * Float is accepted and widened in getValue; for example, 1.5f gives 1.5d.
		 * Double.parseDouble ignores surrounding whitespace and also accepts text such as "1e3" or
		 * "NaN"; any other failure is rethrown as IllegalArgumentException.
		 */
		FLOAT(Double.class) {
			@Override
			public Double getValue(Object object) {
				validate(object);
				if (object instanceof Float) {
					return ((Float)object).doubleValue();
				}
				return (Double)object;
			}
			@Override
			public Double getDefaultValue() {
				return 0d;
			}
			@Override
			public void validate(Object object) {
				if (object == null) {
					throw new IllegalArgumentException("No null-value allowed.");
				} else if (object instanceof Double) {
					return;
				} else if (object instanceof Float) {
					return;
				}				
				throw new IllegalArgumentException("Wrong datatype: No double or float given.");
			}
			@Override
			public Double getOptimisticTypeConversionFromString(String object) {
				if (StringHelper.isEmptyOrWhite(object)) {
					return getDefaultValue();
				} else {
					try {
						return Double.parseDouble(object);
					} catch (NumberFormatException nfe) {
						throw new IllegalArgumentException("No float or double given from import.");
					}					
				}
			}
		},
		/**
		 * A Long is read as milliseconds since the epoch, so 0L gives the same instant as the
		 * default. Import text must be such a number, not a formatted date.
		 */
		DATE(Date.class) {
			@Override
			public Date getValue(Object object) {
				validate(object);
				if (object instanceof Long) {
					return new Date((Long)object);
				} else {
					return (Date)object;
				}	
			}
			@Override
			public Date getDefaultValue() {
				return new Date(0L);
			}
			@Override
			public void validate(Object object) {
				if (object == null) {
					throw new IllegalArgumentException("No null-value allowed.");
				} else if (object instanceof Long) {
					return;
				} else if (object instanceof Date) {
					return;
				}				
				throw new IllegalArgumentException("Wrong datatype: No date or long given.");				
			}
			@Override
			public Date getOptimisticTypeConversionFromString(String object) {
				if (StringHelper.isEmptyOrWhite(object)) {
					return getDefaultValue();
				} else {
					try {
						Date date = new Date(Long.parseLong(object));
						return date;
					} catch (NumberFormatException nfe) {
						throw new IllegalArgumentException("No valid date given from import.");
					}
				}
			}
		},
		/**
		 * Accepts a URL, or a String that parses as one. getValue converts a string only after
		 * validate has already parsed it, so the MalformedURLException branch in getValue cannot
		 * be reached from there.
		 */
		URL(java.net.URL.class) {
			@Override
			public java.net.URL getValue(Object object) {
				validate(object);
				if (object instanceof String) {
					try {
						object = new java.net.URL((String)object);
					} catch (MalformedURLException e) {
						throw new RuntimeException("Bug! " + e);
					}
				}
				return (java.net.URL)object;
			}
			@Override
			public java.net.URL getDefaultValue() {
				try {
					return new java.net.URL("http://empty.url");
				} catch (MalformedURLException e) {
					throw new RuntimeException("Bug! " + e);
				}
			}
			@Override
			public void validate(Object object) {
				if (object == null) {
					throw new IllegalArgumentException("No null-value allowed.");
				} else if (object instanceof java.net.URL) {
					object = (java.net.URL)object;
					return;
				} else if (object instanceof String) {
					try {
						new java.net.URL((String)object);
					} catch (MalformedURLException e) {
						throw new IllegalArgumentException("The given string is not a qualified url.");
					}
					return;
				}
				throw new IllegalArgumentException("No qualified url given.");				
			}
			@Override
			public java.net.URL getOptimisticTypeConversionFromString(String object) {
				if (StringHelper.isEmptyOrWhite(object)) {
					return getDefaultValue();
				} else {
					try {
						return new java.net.URL(object);
					} catch (MalformedURLException mue) {
						throw new IllegalArgumentException("No qualified url imported.");
					}
				}
			}
		},
		/**
		 * This semicolon ends the constant list so the shared field, constructor and abstract
		 * methods can follow.
		 */
		;
		
		/**
		 * The class that getValue returns; in validate, FLOAT, DATE and URL also accept other
		 * input classes.
		 */
		private final Class<?> typeClass;

		Type(Class<?> typeClass) {
			this.typeClass = typeClass;
		}
		
		public Class<?> getTypeClass() {
			return typeClass;
		}
		
		/**
		 * Every implementation calls validate first, so a null or wrong-class argument fails
		 * before any cast.
		 */
		public abstract Object getValue(Object object);
		
		public abstract Object getDefaultValue();
		
		/**
		 * Parse failures surface as IllegalArgumentException or one of its subclasses; STRING
		 * never fails.
		 */
		public abstract Object getOptimisticTypeConversionFromString(String object);
		
		public abstract void validate(Object object);
		
	}

}
