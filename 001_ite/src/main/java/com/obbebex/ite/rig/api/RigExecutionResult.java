package com.obbebex.ite.rig.api;

import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;

/**
 * The execution result of a test run executed on a rig. It carries generic attributes.
 */
public interface RigExecutionResult extends ExecutionResult, AttributeProvider {

}
