package com.obbebex.ite.application.helper;

import org.eclipse.core.commands.State;

/**
 * An empty {@link State} implementation.
 */
public class ToggleStateHelper extends State {

}
