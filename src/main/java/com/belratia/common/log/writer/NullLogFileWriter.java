package com.belratia.common.log.writer;

/**
 * A writer with no log file: the loggers use it when no log path is given or the log file could
 * not be opened. Every entry is dropped.
 */
public class NullLogFileWriter implements LogFileWriter {

    /**
     * Constructor.
     */
    public NullLogFileWriter() {
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#open()
     */
    public void open() {
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#write(java.lang.String)
     */
    public void write(String log) {
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#close()
     */
    public void close() {
    }

    /**
     * There is no file, so the name is empty. The loggers still make a File of it when they rename
     * or delete the log, which then touches nothing.
     * @return
     *          the empty string.
     */
    public String getName() {
        return "";
    }
}
