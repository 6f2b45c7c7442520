/*
 * Constant identifiers and display names for three procedure types, each id paired with a short
 * name such as TDL for the xml type.
 */
package com.obbebex.ite.common.util;

public class ProcedureTypeIds {
	public static final String XML_TYPE_ID = "com.obbebex.ite.proceduretype.xml";
	public static final String XML_TYPE_NAME = "TDL";
	
	public static final String CCDL_TYPE_ID = "com.obbebex.ite.proceduretype.ccdl";
	public static final String CCDL_TYPE_NAME = "CCDL";

	public static final String C_TYPE_ID = "com.obbebex.ite.proceduretype.c";
	public static final String C_TYPE_NAME = "C";
}
