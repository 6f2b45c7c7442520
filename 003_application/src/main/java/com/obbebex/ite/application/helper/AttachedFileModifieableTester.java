/*
 * Decides, for Eclipse expression evaluation, whether attached files may be changed. The answer
 * depends on the receiver alone; the property, arguments and expected value are ignored.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;

import org.eclipse.core.expressions.PropertyTester;

public class AttachedFileModifieableTester extends PropertyTester {

  public AttachedFileModifieableTester() {
    super();
  }

  /**
   * An AbstractFile passes when its hierarchy is modifiable. A TreeRoot needs a non-null,
   * modifiable hierarchy. If that hierarchy's provider is an ExecutionResult or EvaluationResult,
   * the answer is also true only while the test run's evaluation is not closed; other providers
   * pass. Every other receiver gives false.
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (receiver instanceof AbstractFile) {
      AbstractFile file = (AbstractFile)receiver;
      if (file.getHierarchy().isHierarchyModifiable()) {
        return true;
      }
    } else if (receiver instanceof TreeRoot){
      TreeRoot root = (TreeRoot)receiver;
      AttachedFileHierarchy attachedFileHierarchy = root.getAttachedFileHierarchy();
      if (attachedFileHierarchy != null && attachedFileHierarchy.isHierarchyModifiable()) {
        if (attachedFileHierarchy.getProvider() instanceof ExecutionResult) {
          return !((ExecutionResult)attachedFileHierarchy.getProvider()).getTestRun().isEvaluationClosed(); 
        } else if (attachedFileHierarchy.getProvider() instanceof EvaluationResult) {
          return !((EvaluationResult)attachedFileHierarchy.getProvider()).getTestRun().isEvaluationClosed();
        }
        return true;
      }
    }
    return false;
  }

}
