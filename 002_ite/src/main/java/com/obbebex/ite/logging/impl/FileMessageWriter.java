package com.obbebex.ite.logging.impl;

import java.io.Closeable;
import java.io.IOException;

/**
 * A file message writer is an output provider that is internally able to open/close the
 * provided file object.
 * 
 */
public interface FileMessageWriter extends Closeable {

    /**
     * LogFileWriter closes after every call, so write must work again after close.
     */
    void write(final String text) throws IOException;

}
