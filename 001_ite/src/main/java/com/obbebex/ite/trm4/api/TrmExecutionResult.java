package com.obbebex.ite.trm4.api;

import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;

/**
 * The execution result of a test run executed with TRM. It carries generic attributes.
 */
public interface TrmExecutionResult extends ExecutionResult, AttributeProvider {

}
