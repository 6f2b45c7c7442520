/*
 * Stand-in for the ITE server's API: the order of versioned attribute transferables.
 */
package com.obbebex.ite.attribute.server.api;

import java.util.Comparator;

/**
 * Orders versioned attributes by name (null first), then by id, so a list of the attributes of
 * one element has a fixed order.
 */
public final class VersionedAttributeTransferableComparator implements Comparator<VersionedAttributeTransferable> {

	private static final VersionedAttributeTransferableComparator INSTANCE = new VersionedAttributeTransferableComparator();

	private VersionedAttributeTransferableComparator() {
	}

	public static VersionedAttributeTransferableComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(VersionedAttributeTransferable o1, VersionedAttributeTransferable o2) {
		String n1 = o1.getName();
		String n2 = o2.getName();
		if (n1 == null ? n2 != null : !n1.equals(n2)) {
			if (n1 == null) {
				return -1;
			}
			if (n2 == null) {
				return 1;
			}
			return n1.compareTo(n2);
		}
		return Long.compare(o1.getId(), o2.getId());
	}
}
