/*
 * Holds the creation and modification details of a version, plus its version number, as a plain
 * mutable value object with no locking of its own. Both dates are stored as long values and are
 * converted to and from Date through DateHelper. equals and hashCode cover all seven fields, while
 * compareTo orders by version number only.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.DateHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;
import com.obbebex.ite.model.common.api.versioning.VersionNumber;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class VersionMetaDataImpl implements VersionMetaData, Comparable<VersionMetaDataImpl> {

	
	/**
	 * Starts at -1 until a date is set; the long setter stores its value unchanged, while the Date
	 * setter converts through DateHelper first.
	 */
	private long creationDate = -1;
	private User creationUser = null;
	private String creationComment = null;
	
	private long modificationDate = -1;
	private User modificationUser = null;
	private String modificationComment = null;
	
	/**
	 * Stays null until it is set; toString, hashCode, equals and compareTo all accept a null
	 * number.
	 */
	private VersionNumberImpl versionNumber;
	
	public VersionMetaDataImpl() {
		
	}
	

	@Override
	public Date getCreationDate() {
		return DateHelper.convert(creationDate);
	}

	@Override
	public User getCreationUser() {
		return creationUser;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = DateHelper.convert(creationDate);
	}
	
	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public void setCreationUser(User creationUser) {
		this.creationUser = creationUser;
	}

	@Override
	public String getCreationComment() {
		return creationComment;
	}

	public void setCreationComment(String creationComment) {
		this.creationComment = creationComment;
	}

	@Override
	public VersionNumberImpl getVersionNumber() {
		return versionNumber;
	}


	public void setVersionNumber(VersionNumberImpl versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("VersionMetaData [");
		// Dates are appended as their raw long values, not as formatted dates.
		builder.append(versionNumber);
		builder.append(", User=");
		builder.append(creationUser);
		builder.append(", Date=");
		builder.append(creationDate);
		builder.append(", Comment=");
		builder.append(creationComment);
		builder.append(", ModificationDate=");
		builder.append(modificationDate);
		builder.append(", ModificationUser=");
		builder.append(modificationUser);
		builder.append(", ModificationComment=");
		builder.append(modificationComment);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getModificationDate() {
		return DateHelper.convert(modificationDate);
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = DateHelper.convert(modificationDate);
	}
	
	public void setModificationDate(long modificationDate) {
		this.modificationDate = modificationDate;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public User getModificationUser() {
		return modificationUser;
	}


	public void setModificationUser(User modificationUser) {
		this.modificationUser = modificationUser;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getModificationComment() {
		return modificationComment;
	}

	
	public void setModificationComment(String modificationComment) {
		this.modificationComment = modificationComment;
	}
	
	@Override
	public int compareTo(VersionMetaDataImpl o) {
		// Only version numbers are compared, through NullSafeHelper.compare, so a missing number
		// does not throw. Two entries with the same number but different users or comments
		// therefore compare as 0, yet equals returns false for them.
		VersionNumber v1 = this.getVersionNumber();
		VersionNumber v2 = o.getVersionNumber();
		
		return NullSafeHelper.compare(v1, v2);
		
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is added to a running result that is multiplied by 31 at every step, and a
		// null field counts as 0, so the same values in a different order give a different hash.
		result = prime
				* result
				+ ((creationComment == null) ? 0 : creationComment.hashCode());
		// A long is folded into an int by xoring its high and low 32 bits. For a creationDate of
		// 0x100000002, the high half is 1 and the low half is 2, so this term is 2 ^ 1 = 3.
		result = prime * result
				+ (int) (creationDate ^ (creationDate >>> 32));
		result = prime * result
				+ ((creationUser == null) ? 0 : creationUser.hashCode());
		result = prime
				* result
				+ ((modificationComment == null) ? 0 : modificationComment
						.hashCode());
		result = prime * result
				+ (int) (modificationDate ^ (modificationDate >>> 32));
		result = prime * result
				+ ((modificationUser == null) ? 0 : modificationUser.hashCode());
		result = prime * result
				+ ((versionNumber == null) ? 0 : versionNumber.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the exact classes are compared, a LockedVersionMetaDataImpl never equals a plain
		// VersionMetaDataImpl, even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		VersionMetaDataImpl other = (VersionMetaDataImpl) obj;
		if (creationComment == null) {
			if (other.creationComment != null)
				return false;
		} else if (!creationComment.equals(other.creationComment))
			return false;
		// Dates are compared as raw longs, so two objects whose dates were never set (both -1)
		// count as equal on this field.
		if (creationDate != other.creationDate)
			return false;
		if (creationUser == null) {
			if (other.creationUser != null)
				return false;
		} else if (!creationUser.equals(other.creationUser))
			return false;
		if (modificationComment == null) {
			if (other.modificationComment != null)
				return false;
		} else if (!modificationComment.equals(other.modificationComment))
			return false;
		if (modificationDate != other.modificationDate)
			return false;
		if (modificationUser == null) {
			if (other.modificationUser != null)
				return false;
		} else if (!modificationUser.equals(other.modificationUser))
			return false;
		if (versionNumber == null) {
			if (other.versionNumber != null)
				return false;
		} else if (!versionNumber.equals(other.versionNumber))
			return false;
		return true;
	}

}
