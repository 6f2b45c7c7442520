/*
 * Answers an expression test from the element currently selected in the generic attributes view,
 * looked up by view id. The receiver is not consulted and is ignored like the other arguments.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.GenericAttributesView;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunState;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ui.commons.UI;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IViewPart;

public class AttributeProviderVersionedTester extends PropertyTester {

  public AttributeProviderVersionedTester() {
    super();
  }

  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    // If that view is not open, or is of another type, the result is false.
    IViewPart findView = UI.findView("com.obbebex.ite.application.GenericAttributesView");
    if (findView instanceof GenericAttributesView) {
      Object selectedElement = ((GenericAttributesView) findView).getSelectedElement();
      if (selectedElement instanceof TestRun) {
        TestRun tr = (TestRun)selectedElement;
        // A deleted test run, or one planned for execution, is rejected at once. Any other element
        // falls through to the Version check, where only a state other than NOT_VERSIONED returns
        // true.
        if (tr.isDeleted() || tr.getState().equals(TestRunState.PLANNED_FOR_EXECUTION)) {
          return false;
        }                 
      }
      if (selectedElement instanceof Version) {
        Version ver = (Version)selectedElement;
        if (ver.getVersioningState() != VersioningState.NOT_VERSIONED) {
          return true;    
        }                 
      }                    
    }
    return false;
  }
}
