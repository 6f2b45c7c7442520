/*
 * Declared by the moveTo methods of DocumentPart and Document; both constructors pass 502 to
 * IteException.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.exception.IteException;

public class IllegalMoveException extends IteException {

    private static final long serialVersionUID = 1L;

    public IllegalMoveException() {
        super(502);
    }

    public IllegalMoveException(String message) {
        super(message, 502);
    }

}
