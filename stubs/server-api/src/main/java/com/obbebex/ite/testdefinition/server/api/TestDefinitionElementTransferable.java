/*
 * Stand-in for the ITE server's API: the transferable of a version of an element of a test
 * definition document.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.common.server.api.DocumentElementTransferable;

/**
 * One version of a test definition document, chapter or test definition.
 */
public interface TestDefinitionElementTransferable extends DocumentElementTransferable<TestDefinitionElementContent> {
}
