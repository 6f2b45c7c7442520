/*
 * Immutable value holding a linked requirement's document name, numeric and string ids and major
 * and minor version numbers, with getStringId choosing which id to expose.
 */
package com.obbebex.ite.importer.impl.requirement;

public class LinkedRequirementElement {
    private final String documentName;
    private final Integer requirementId;
    private final String requirementStringId;
    private final Integer major;
    private final Integer minor;

    public LinkedRequirementElement(final String documentName, final Integer requirementId, final String requirementStringId, final Integer major, final Integer minor) {
        this.documentName = documentName;
        this.requirementId = requirementId;
        this.requirementStringId = requirementStringId;
        this.major = major;
        this.minor = minor;
    }

    public String getDocumentName() {
        return documentName;
    }

    public Integer getRequirementId() {
        return requirementId;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public String getRequirementStringId() {
        return requirementStringId;
    }

    /**
     * The numeric id wins when it is present: id 42 with string id "REQ-7" gives "42", and a null
     * numeric id falls back to the string id, which may itself be null.
     */
    public String getStringId() {
        if (requirementId == null) {
            return requirementStringId;
        }
        return requirementId.toString();
    }
}
