package com.belratia.common.log.writer;

import java.io.IOException;

/**
 * A log file that the loggers write their entries to. It is opened once, takes whole log entries
 * with write, and is closed before the file is renamed or deleted.
 */
public interface LogFileWriter {

    /**
     * Opens the log file.
     * @throws IOException
     *          the file cannot be opened.
     */
    public void open() throws IOException;

    /**
     * Writes one log entry, followed by a line separator.
     * @param log
     *          the log entry.
     * @throws IOException
     *          the entry cannot be written.
     */
    public void write(String log) throws IOException;

    /**
     * Closes the log file. Closing a writer that is not open does nothing.
     * @throws IOException
     *          the file cannot be closed.
     */
    public void close() throws IOException;

    /**
     * Returns the path of the log file.
     * @return
     *          the path of the log file.
     */
    public String getName();
}
