package com.belratia.common.log.writer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Wraps another writer and tries open and write again when they fail, as they do while another
 * process holds the log file. After the given number of retries the last failure is thrown. A log
 * file whose folder does not exist is not tried again: no wait can help it.
 */
public class RetryLogFileWriter implements LogFileWriter {

    private LogFileWriter writer = null;
    private int retryCount = 0;
    private long interval = 0;

    /**
     * Constructor.
     * @param writer
     *          the writer that does the work.
     * @param retryCount
     *          how many times a failed open or write is tried again.
     * @param interval
     *          the wait before each retry, in milliseconds.
     */
    public RetryLogFileWriter(LogFileWriter writer, int retryCount, long interval) {
        this.writer = writer;
        this.retryCount = retryCount;
        this.interval = interval;
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#open()
     */
    public void open() throws IOException {
        for (int i = 0; ; i++) {
            try {
                this.writer.open();
                return;
            } catch (IOException e) {
                waitOrThrow(i, e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#write(java.lang.String)
     */
    public void write(String log) throws IOException {
        for (int i = 0; ; i++) {
            try {
                this.writer.write(log);
                return;
            } catch (IOException e) {
                waitOrThrow(i, e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#close()
     */
    public void close() throws IOException {
        this.writer.close();
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#getName()
     */
    public String getName() {
        return this.writer.getName();
    }

    /**
     * Waits before the next try, or throws the failure when no retry is left.
     * @param done
     *          the number of retries already made.
     * @param e
     *          the failure of the last try.
     * @throws IOException
     *          no retry is left, or the wait was interrupted.
     */
    private void waitOrThrow(int done, IOException e) throws IOException {
        String name = this.writer.getName();
        File dir = name == null ? null : new File(name).getAbsoluteFile().getParentFile();
        if (done >= this.retryCount || dir == null || !dir.isDirectory()) {
            throw e;
        }
        try {
            Thread.sleep(this.interval);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            InterruptedIOException ioe = new InterruptedIOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }
}
