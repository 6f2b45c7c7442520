package com.obbebex.ite.logbook.api;

/**
 * The service that keeps the logbook of a project. The application looks it up, as the other
 * services of a project, before it deletes a project.
 */
public interface LogbookService {

}
