/*
 * Carries the part that already holds an id, the repeated id and a next free id that a caller can
 * switch to. It passes 503 to IteException.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.exception.IteException;

public class DuplicateIdException extends IteException {

    private static final long serialVersionUID = 1L;

    private final int nextFreeId;
    private final DocumentPart part;
    private final int doubledId;

    /**
     * Static, because the message is built inside this(...), where no instance method can be
     * called yet.
     */
    private static String getDefaultMessage(final int doubledId) {
        return new StringBuilder()
                .append("There is already another part in this document with the id ")
                .append(doubledId).toString();
    }

    public DuplicateIdException(final DocumentPart part,
                                final int doubledId, final int nextFreeId) {
        this(getDefaultMessage(doubledId), part, doubledId, nextFreeId);

    }

    public DuplicateIdException(final String message,
                                final DocumentPart part, final int doubledId,
                                final int nextFreeId) {
        super(message, 503);
        // Runs after super(), so new DuplicateIdException(null, 4, 9) throws NullPointerException,
        // and getAlreadyExistingPart never returns null.
        if (part == null) {
            throw new NullPointerException();
        }
        this.nextFreeId = nextFreeId;
        this.part = part;
        this.doubledId = doubledId;
    }

    public int getNextFreeDocumentId() {
        return this.nextFreeId;
    }

    public int getDoubledId() {
        return this.doubledId;
    }

    public DocumentPart getAlreadyExistingPart() {
        return this.part;
    }

    /**
     * Shows only the two ids: doubledId 4 and nextFreeId 9 give "DuplicateIdException [Dublicate
     * Id: 4, Next free Id: 9]".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DuplicateIdException [Dublicate Id: ");
        builder.append(this.doubledId);
        builder.append(", Next free Id: ");
        builder.append(this.nextFreeId);
        builder.append("]");
        return builder.toString();
    }

}
