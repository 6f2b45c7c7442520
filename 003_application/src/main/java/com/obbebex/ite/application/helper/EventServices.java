/*
 * Maps each event-producing area of the application to its service, obtained through
 * ServiceHelper, so callers can iterate over all event sources without naming each service.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.common.api.event.IteEventSource;

import java.util.ArrayList;
import java.util.List;

public enum EventServices {

  REQUIREMENT {
    @Override
    public IteEventSource getEventService() {
      return ServiceHelper.getRequirementDocumentService();
    }
  },
  TESTDEFINITION {
    @Override
    public IteEventSource getEventService() {
      return ServiceHelper.getTestDefinitionDocumentService();
    }
  },
  PROCEDURE {
    @Override
    public IteEventSource getEventService() {
      return ServiceHelper.getProcedureService();
    }
  },
  VALIDATION_MATRIX {
    @Override
    public IteEventSource getEventService() {
      // Services whose getter is not typed as IteEventSource are cast; if the object does not
      // implement it, the call throws ClassCastException.
      return (IteEventSource) ServiceHelper.getValidationMatrixService();
    }
  },
  EVALUATION_RESULT {
    @Override
    public IteEventSource getEventService() {
      return ServiceHelper.getTestRunService();
    }
  },
  TRM_EXECUTION_RESULT {
    @Override
    public IteEventSource getEventService() {
      return (IteEventSource) ServiceHelper.getTrmService();
    }
  },
  RIG_EXECUTION_RESULT {
    @Override
    public IteEventSource getEventService() {
      return (IteEventSource) ServiceHelper.getRigService();
    }
  },
  REPORT {
    @Override
    public IteEventSource getEventService() {
      return (IteEventSource) ServiceHelper.getTechInfReportService();
    }
  },
  CAMPAING {
    @Override
    public IteEventSource getEventService() {
      return (IteEventSource) ServiceHelper.getCampaignService();
    }
  },
  DEFAULTSET {
    @Override
    public IteEventSource getEventService() {
      return (IteEventSource) ServiceHelper.getDefaultSetService();
    }
  },
  TESTMEAN {
    @Override
    public IteEventSource getEventService() {
      return ServiceHelper.getTestMeanService();
    }
  };

  /**
   * Each constant supplies its own service. The lookup runs anew on each call, and nothing is
   * cached.
   */
  public abstract IteEventSource getEventService();

  /**
   * Returns one entry per constant in declaration order, eleven in all, adding each result as
   * returned with no filtering. For example, index 0 holds the requirement service and the last
   * index holds the test mean service.
   */
  public static List<IteEventSource> getAllEventServices() {
    EventServices[] values = EventServices.values();
    List<IteEventSource> list = new ArrayList<IteEventSource>(values.length);
    for (EventServices service : values) {
      list.add(service.getEventService());
    }
    return list;
  }

}
