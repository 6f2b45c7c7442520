package com.obbebex.ite.logging.impl;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link FileMessageWriter} implementation,
 * which delegates the write calls to the  supplied 'sub' writer if present.
 * If none is available it writes the lines to an queue.
 */
public class QueueMessageWriter implements FileMessageWriter {
    /**
     * Says whether the target writer can be created yet, and creates it.
     */
    public static interface SubWriterFactory {
        boolean isWriterAvailable() throws IOException;

        FileMessageWriter createWriter() throws IOException;
    }

    private final SubWriterFactory writerFactory;
    private final List<String> messageList;
    private volatile FileMessageWriter subWriter;

    /**
     * Returns the real writer directly when it is already available, so no buffering layer is
     * added.
     */
    public static FileMessageWriter wrapIfNecessary(final SubWriterFactory factory) throws IOException {
        if(factory.isWriterAvailable()) {
            return factory.createWriter();
        } else {
            return new QueueMessageWriter(factory);
        }
    }

    /**
     * Creates a new instance, for the supplied 'sub' writer.
     *
     * @param writerFactory factory to create the sub writer only when necessary
     */
    public QueueMessageWriter(final SubWriterFactory writerFactory) {
        if (writerFactory == null) {
            throw new IllegalArgumentException("SubWriterFactory is null.");
        }
        this.writerFactory = writerFactory;
        messageList = new LinkedList<String>();
        subWriter = null;
    }

    @Override
    public synchronized void close() throws IOException {
        if (subWriter != null) {
            subWriter.close();
        }
    }

    @Override
    public void write(final String message) throws IOException {
        // subWriter is only ever set from null to a writer, so once it is set, writes skip the
        // lock and the queue.
        if (subWriter != null) {
            subWriter.write(message);
            return;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have created the writer
            // meanwhile.
            if (subWriter != null) {//writer is currently enabled, so use it instead of writing to the queue
                subWriter.write(message);
            } else if (writerFactory.isWriterAvailable()) { //sub writer was not available before but is now
                // Queued messages go out before the current one, so the output keeps call order.
                final FileMessageWriter writer = writerFactory.createWriter();
                for (final String msg : messageList) {
                    writer.write(msg);
                }
                writer.write(message);
                messageList.clear();
                subWriter = writer;
            } else {
                // The buffer is unbounded until the factory reports the writer as available.
                messageList.add(message);
            }
        }
    }
}
