/*
 * Checks default sets of initial conditions against a model that ModelTest starts fresh for each
 * test. One test fills a set in a local project without any explicit commit, restarts the model
 * bundle and reads the set back through a new service instance and through the id service. The
 * other test checks that initial condition names stay unique within one set.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Default sets through the default set service (a DS component of the model); every change is
 * kept by the embedded server of the local project at once.
 */
public class InitialConditionDefaultSetServiceTest extends ModelTest {

	@Test
	void keepsADefaultSetWithItsInitialConditionsAfterRestart() throws Exception {
		Project project = createLocalProject("Sets");
		InitialConditionDefaultSetService service = model.getService(InitialConditionDefaultSetService.class);
		InitialConditionDefaultSet defaultSet = service.createDefaultSet(project);
		defaultSet.setName("Import");
		defaultSet.setDescription("Created via import");
		InitialCondition temperature = defaultSet.createInitialCondition();
		temperature.setName("Temperature");
		temperature.setUnit("C");
		temperature.setValue("20");
		InitialCondition voltage = defaultSet.createInitialCondition();
		voltage.setName("Voltage");
		voltage.setUnit("V");
		// The import orders the conditions its row names first.
		defaultSet.setInitialConditionOrder(List.of(voltage));

		// Everything after the restart is read anew, so the project is looked up again by name
		// rather than reusing the reference from before.
		model.restartModel();
		project = selectLocalProject("Sets");
		List<? extends InitialConditionDefaultSet> defaultSets = model.getService(
				InitialConditionDefaultSetService.class).getAllDefaultSets(project);
		assertEquals(1, defaultSets.size());
		defaultSet = defaultSets.get(0);
		assertEquals("Import", defaultSet.getName());
		List<? extends InitialCondition> conditions = defaultSet.getInitialConditions();
		// The order was set from voltage alone, yet the list still holds both conditions: Voltage
		// at index 0 and Temperature, which the order list did not name, after it at index 1.
		assertEquals("Voltage", conditions.get(0).getName());
		assertEquals("V", conditions.get(0).getUnit());
		assertEquals("Temperature", conditions.get(1).getName());
		assertEquals("20", conditions.get(1).getValue());
		// The import finds the set of -Dcom.obbebex.ite.import.defaultset=<id>:<name> by its id.
		IdService<InitialConditionDefaultSet> idService = model.getService(IdServiceRegister.class).getIdService(
				InitialConditionDefaultSet.class);
		// assertSame, not assertEquals: the id service must hand back the very instance the set
		// service returned for this project id and element id.
		assertSame(defaultSet, idService.getObject(defaultSet.getProjectId(), idService.getId(defaultSet)));
	}

	@Test
	void refusesAnInitialConditionNameTheSetHasAlready() throws Exception {
		InitialConditionDefaultSet defaultSet = model.getService(InitialConditionDefaultSetService.class)
				.createDefaultSet(createLocalProject("Names"));
		defaultSet.createInitialCondition().setName("Temperature");
		InitialCondition other = defaultSet.createInitialCondition();
		other.setName("Voltage");

		// The rejected rename must leave the old name in place, so the uniqueness check runs
		// before the name is changed.
		assertThrows(NotUniqueException.class, () -> other.setName("Temperature"));
		assertEquals("Voltage", other.getName());
	}
}
