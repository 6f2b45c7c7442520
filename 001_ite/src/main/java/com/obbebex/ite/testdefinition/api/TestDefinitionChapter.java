package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.DocumentChapter;

/**
 * A chapter of a {@link TestDefinitionDocument}. It carries generic attributes.
 */
public interface TestDefinitionChapter extends DocumentChapter, AttributeProvider {

}
