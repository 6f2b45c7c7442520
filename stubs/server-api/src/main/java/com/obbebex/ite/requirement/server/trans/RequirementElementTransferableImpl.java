/*
 * Stand-in for the ITE server's API: the transferable class of a version of an element of a
 * requirement document.
 */
package com.obbebex.ite.requirement.server.trans;

import com.obbebex.ite.common.server.trans.DocumentElementTransferableImpl;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link RequirementElementTransferable}.
 */
public class RequirementElementTransferableImpl extends DocumentElementTransferableImpl<RequirementElementContent>
		implements RequirementElementTransferable {

	private static final long serialVersionUID = 1L;

	public RequirementElementTransferableImpl(long id, long documentElementId, VersionMetaData versionMetaData,
			RequirementElementContent content) {
		super(id, documentElementId, versionMetaData, content);
	}
}
