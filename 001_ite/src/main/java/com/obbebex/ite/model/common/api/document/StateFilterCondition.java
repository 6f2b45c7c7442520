/*
 * Enumerates element states, from uncommitted through remote-modified, conflicting and suspicious.
 */
package com.obbebex.ite.model.common.api.document;

public enum StateFilterCondition {
	UNCOMMITED_STATE, NOT_VERSIONED_STATE, CURRENT_STATE, LOCAL_MODIFIED_STATE, REMOTE_MODIFIED_STATE,
	MODIFICATION_CONFLICT_STATE, SUSPICIOUS_STATE
	;
}
