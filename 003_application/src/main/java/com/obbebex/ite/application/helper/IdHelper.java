/*
 * Builds diagnostic strings of identifiers for test runs and their related objects, taking the id
 * services from the register that ServiceHelper supplies. The TestRun overload chains the result
 * and procedure overloads into one line of "key=value | " segments. It shows the executed
 * procedure when an execution result exists and the planned procedure otherwise.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;

public class IdHelper {

	
	/**
	 * Only a TestCase yields ids, through its procedure; any other object, null included, gives an
	 * empty string.
	 */
	public static String getIds(Object obj) {
		if (obj instanceof TestCase) {
			return IdHelper.getIds(((TestCase) obj).getProcedure());
		}
		return "";
	}
	
	public static String getIds(TestRun obj) {
		final StringBuffer result = new StringBuffer();
		final IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		final IdService<TestRun> idService = register.getIdService(TestRun.class);
		
		// Each segment ends with " | ", so the string also ends with that separator, e.g. "TR=...
		// | ExRes=v:e | EvRes=v:e | PlannedProc=... | ".
		result.append("TR=" + idService.getId(obj) + " | ");
		final ExecutionResult exRes = obj.getExecutionResult();
		result.append("ExRes=" + IdHelper.getIds(exRes) + " | ");
		result.append("EvRes=" + IdHelper.getIds(obj.getEvaluationResult()) + " | ");
		if (exRes != null) {
			result.append("ExecutedProc=" + IdHelper.getIds(exRes.getExecutedProcedure()) + " | ");
		} else {
			result.append("PlannedProc=" + IdHelper.getIds(obj.getPlannedProcedure()) + " | ");
		}
		
		return result.toString();
	}
	
	
	public static String getIds(ExecutionResult obj) {
		
		final IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		final VersionIdService<ExecutionResult> idService = register.getVersionIdService(ExecutionResult.class);
		
		// Result ids are formatted as version id, a colon, then element id.
		return idService.getVersionId(obj) + ":" + idService.getElementId(obj);
	}
	
	public static String getIds(EvaluationResult obj) {
		final IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		final VersionIdService<EvaluationResult> idService = register.getVersionIdService(EvaluationResult.class);
		
		return idService.getVersionId(obj) + ":" + idService.getElementId(obj);
	}
	
	public static String getIds(Procedure obj) {
		
		final IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		final VersionIdService<Procedure> idService = register.getVersionIdService(Procedure.class);
		
		return "ProcedureVersionID=" + idService.getVersionId(obj) + ": " + 
			   "ProcedureElementID=" + idService.getElementId(obj);
	}

}
