/*
 * Four constants naming kinds of imported document element.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

public enum DocumentImportHandlerType {

    ELEMENT_INFO,
    ELEMENT_REQUIREMENT,
    ELEMENT_TEST_DEFINITION,
    ELEMENT_ELEMENT_TEST_MEANS;
}
