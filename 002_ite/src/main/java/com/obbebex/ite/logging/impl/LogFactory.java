/*
 * Builds the logging pipeline from the file and console properties. createLogHandler assembles an
 * optional file chain and an optional console chain. Each chain is a writer, an optional source
 * filter, an optional queue on its own single-thread executor, and an outer level filter. The
 * chains are then merged through LogDispatcher, or DeadEndHandler is used when there are none. The
 * static createLogger wraps that build in a ResetHandler, whose factory rereads LogConfigurator on
 * each build, and registers it for configuration resets. FileWriterFactory supplies rotating file
 * writers and resolves workspace-relative folders lazily.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.common.util.ConfigurationFolderHelper;
import com.obbebex.ite.logging.api.LogConfigurator;
import com.obbebex.ite.logging.api.Logger;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.AssertionFailedException;

public final class LogFactory {

    /**
     * Creates rotating file writers; a folder starting with %WS% is resolved against the workspace
     * folder only once isWriterAvailable succeeds.
     */
    private static final class FileWriterFactory implements QueueMessageWriter.SubWriterFactory {

        /**
         * Set once the folder is resolved and exists; after that, isWriterAvailable returns true
         * without checking again.
         */
        private boolean available;

        private final boolean insideWorkspace;

        /**
         * Stays null for %WS% folders until they are resolved, so createWriter needs
         * isWriterAvailable to have succeeded first in that case.
         */
        private File logFolder;

        private final LogConfigurator.FileProperties properties;

        public FileWriterFactory(final LogConfigurator.FileProperties properties) {
            super();

            if (properties == null) {
                throw new IllegalArgumentException("FileProperties is null.");
            }

            this.properties = properties;
            this.available = false;
            this.logFolder = null;

            String folderString = this.properties.getFolder();

            // For example, "%WS%/logs" stays unresolved here, while "logs" becomes a File at once.
            this.insideWorkspace = folderString.startsWith("%WS%");

            if (!insideWorkspace) {
                logFolder = new File(folderString);
            }

        }

        @Override
        public FileMessageWriter createWriter() throws IOException {

            return new RotatingFileMessageWriter(logFolder, properties.getFileCount(),
                            properties.getFileSize(), properties.getPrefix(),
                            properties.getExtension(),
                            false);

        }

        @Override
        public boolean isWriterAvailable() throws IOException {

            // A cached success skips the folder lookup and creation.
            if (available) {
                return available;
            }

            // check if folders are available
            if (insideWorkspace) {

                String workspaceFolder = null;

                // If the workspace folder is not yet known, the lookup throws; returning false
                // lets a later call try again.
                try {
                    workspaceFolder = ConfigurationFolderHelper.getInstance()
                                    .getWorkspaceFolder();
                } catch (IllegalStateException e) {
                    return false;
                } catch (AssertionFailedException e) {
                    return false;
                }

                // Replaces the marker: "%WS%/logs" with workspace folder W gives "W/logs".
                final String folderString = properties.getFolder()
                                .replace("%WS%", workspaceFolder);

                this.logFolder = new File(folderString);

            }

            if (!logFolder.exists()) {

                // mkdirs also creates missing parent folders; a failure is reported as an
                // IOException rather than as false.
                if (!logFolder.mkdirs()) {
                    throw new IOException("Can't create log folder.");
                }
            }

            available = true;

            return available;

        }

    }

    /**
     * Rereads the current LogConfigurator properties on each call, so every rebuild reflects the
     * latest settings.
     */
    private static final class HandlerFactory implements ResetHandler.LogHandlerFactory {

        @Override
        public LogHandler createLogHandler() {

            final LogConfigurator.FileProperties fileProperties = LogConfigurator
                            .getFileProperties();

            final MessageGenerator fileGenerator = new FileMessageGenerator();

            final LogConfigurator.ConsoleProperties consoleProperties = LogConfigurator
                            .getConsoleProperties();

            final MessageGenerator consoleGenerator = new ConsoleMessageGenerator();

            LogFactory factory = new LogFactory(fileProperties, fileGenerator, consoleProperties,
                            consoleGenerator);

            return factory.createLogHandler();

        }

    }

    /**
     * Threads are named "Logger Thread 1", "Logger Thread 2" and so on from one shared counter.
     * Priority is MIN_PRIORITY + 1, that is 2, and as daemon threads they do not keep the JVM
     * alive.
     */
    private static final class LoggerThreadFactory implements ThreadFactory {

        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable runnable) {

            Thread thread = new Thread(runnable);
            thread.setPriority(Thread.MIN_PRIORITY + 1);

            thread.setName(
                            new StringBuilder("Logger Thread ").append(counter.incrementAndGet())
                                            .toString());

            thread.setDaemon(true);

            return thread;

        }
    }

    public static Logger createLogger() {

        Clock clock = new SystemClock();
        ResetHandler.LogHandlerFactory factory = new HandlerFactory();

        // The handler is registered as a reset listener so that LogConfigurator resets are
        // reported to it.
        ResetHandler handler = new ResetHandler(factory);

        // Monitor preferences-changes
        LogConfigurator.addResetListener(handler);

        return new LoggerImpl(handler, clock);

    }

    private static final ThreadFactory THREAD_FACTORY = new LoggerThreadFactory();

    private final MessageGenerator consoleGenerator;

    private final LogConfigurator.ConsoleProperties consoleProperties;

    private final MessageGenerator fileGenerator;

    private final LogConfigurator.FileProperties fileProperties;

    public LogFactory(final LogConfigurator.FileProperties fileProperties,
                    final MessageGenerator fileGenerator,
                    final LogConfigurator.ConsoleProperties consoleProperties,
                    final MessageGenerator consoleGenerator) {
        super();

        if (fileProperties == null) {
            throw new IllegalArgumentException("FileProperties is null.");
        }

        if (fileGenerator == null) {
            throw new IllegalArgumentException("File Generator is null.");
        }

        if (consoleProperties == null) {
            throw new IllegalArgumentException("ConsoleProperties is null.");
        }

        if (consoleGenerator == null) {
            throw new IllegalArgumentException("Console Generator is null.");
        }

        this.fileProperties = fileProperties;
        this.fileGenerator = fileGenerator;

        this.consoleProperties = consoleProperties;
        this.consoleGenerator = consoleGenerator;

    }

    private LogHandler createConsoleHandler() {

        // create console logger
        LogHandler consoleLogger = new ConsoleLogWriter(
                        consoleGenerator);

        // wrap in source-filter (optional)
        if (consoleProperties.isSourceEnabled()) {
            // Inside this branch the collect-source flag is always true.
            consoleLogger = new LogSourceFilter(consoleLogger, consoleProperties.isSourceEnabled(),
                            consoleProperties.getSourceFilter());
        }

        // wrap into queue-handler if enabled
        if (consoleProperties.isQueueEnabled()) {
            // Each queued chain gets its own one-thread pool, built from the shared thread
            // factory.
            final Executor executor = Executors.newFixedThreadPool(1, THREAD_FACTORY);
            consoleLogger = new QueueLogHandler(executor, consoleLogger);
        }

        // wrap in level-filter
        consoleLogger = new LogLevelFilter(consoleProperties.getLevel(), consoleLogger);

        // The level filter ends up outermost, so rejected entries are dropped before they reach a
        // queue or source filter.
        return consoleLogger;

    }

    private LogHandler createFileHandler() throws IOException {

        FileWriterFactory writerFactory = new FileWriterFactory(fileProperties);

        FileMessageWriter fileWriter = QueueMessageWriter.wrapIfNecessary(writerFactory);

        // use the sub writer
        LogHandler fileLogger = new LogFileWriter(fileWriter, fileGenerator);

        // wrap in source-filter (optional)
        if (fileProperties.isSourceEnabled()) {
            fileLogger = new LogSourceFilter(fileLogger, fileProperties.isSourceEnabled(),
                            fileProperties.getSourceFilter());
        }

        // wrap into queue-handler if enabled
        if (fileProperties.isQueueEnabled()) {
            final Executor executor = Executors.newFixedThreadPool(1, THREAD_FACTORY);
            fileLogger = new QueueLogHandler(executor, fileLogger);
        }

        // wrap in level-filter
        fileLogger = new LogLevelFilter(fileProperties.getLevel(), fileLogger);

        // Same order as the console chain: writer, source filter, queue, then the level filter on
        // the outside.
        return fileLogger;

    }

    public LogHandler createLogHandler() {

        List<LogHandler> handlerList = new LinkedList<LogHandler>();

        // create file logger
        if (fileProperties.isEnabled()) {
            try {
                final LogHandler filehandler = createFileHandler();
                handlerList.add(filehandler);

            } catch (IOException e) {
                // An IOException drops only the file chain; the console chain is still built.
                e.printStackTrace();
            }
        }

        // create console handler
        if (consoleProperties.isEnabled()) {

            final LogHandler consoleHandler = createConsoleHandler();
            handlerList.add(consoleHandler);
        }

        // With no enabled output, every entry is discarded.
        if (handlerList.isEmpty()) {
            return new DeadEndHandler();
        }

        // A single handler is returned directly; two are combined in a LogDispatcher.
        return (LogDispatcher.wrapLogHandler(handlerList));

    }

    /**
     * Builds the chain once from this factory's properties; unlike the static createLogger, it
     * registers nothing with LogConfigurator.
     */
    public Logger createLogger(final Clock clock) {

        final LogHandler handler = createLogHandler();

        return new LoggerImpl(handler, clock);

    }

}
