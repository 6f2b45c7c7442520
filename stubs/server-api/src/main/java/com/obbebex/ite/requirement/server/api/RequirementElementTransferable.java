/*
 * Stand-in for the ITE server's API: the transferable of a version of an element of a requirement
 * document.
 */
package com.obbebex.ite.requirement.server.api;

import com.obbebex.ite.common.server.api.DocumentElementTransferable;

/**
 * One version of a requirement document, chapter, requirement or info text.
 */
public interface RequirementElementTransferable extends DocumentElementTransferable<RequirementElementContent> {
}
