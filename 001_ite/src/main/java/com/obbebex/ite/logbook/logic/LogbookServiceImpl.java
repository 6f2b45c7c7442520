package com.obbebex.ite.logbook.logic;

import com.obbebex.ite.logbook.api.LogbookService;

/**
 * The logbook service, a Declarative Services component. The application only looks it up, and
 * this program keeps no logbook entries.
 */
public class LogbookServiceImpl implements LogbookService {
}
