package com.obbebex.ite.procedure.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * A procedure: the versioned steps that carry out a test definition in a test case. It carries
 * generic attributes.
 */
public interface Procedure extends Version, AttributeProvider {

}
