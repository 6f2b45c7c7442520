/*
 * Eclipse expression property tester that answers true only when TestMeanService is found and
 * reports the test mean manager role for the current project. Receiver, property, args and
 * expected value are ignored.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testmeans.api.TestMeanService;

import org.eclipse.core.expressions.PropertyTester;

public class TestMeanManagerRoleTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		TestMeanService tms = ServiceHelper.getTestMeanService();
		if (tms == null) {
			return false;
		}
		
		Project currentProject = ProjectHelper.getInsstance().getCurrentProject();
		return tms.hasUserTestMeanManagerRole(currentProject);
	}
}
