package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.Date;

/**
 * This interface provides {@link VersionMetaData} attributes for each version.
 * 
 */
public interface VersionMetaData {

	/**
	 * Returns the user that has created the {@link Version}.
	 */
	@CriterionProperty
	User getCreationUser();

	/**
	 * Returns the date of creation of this {@link Version}.
	 */
	@CriterionProperty
	Date getCreationDate();

	/**
	 * Returns the creation comment for the new {@link Version} created.
	 * 
	 * @return The creation comment.
	 */
	@CriterionProperty
	String getCreationComment();

	/**
	 * Returns the version number.
	 * 
	 * @return The {@link VersionNumber} of this instance.
	 */
	VersionNumber getVersionNumber();

	/**
	 * Returns the last modification date of the state of this {@link Version}.
	 * 
	 * @return The last modification date.
	 */
	Date getModificationDate();

	/**
	 * Returns the user, that has modfied this version for the last time.
	 * 
	 * @return The user for the last modification.
	 */
	User getModificationUser();

	/**
	 * Returns the last modification comment on this version.
	 * 
	 * @return The comment for the last modification done to this {@link Version}.
	 */
	String getModificationComment();
}
