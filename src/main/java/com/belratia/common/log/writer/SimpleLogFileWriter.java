package com.belratia.common.log.writer;

import com.belratia.common.log.WriterMode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A writer of one named log file. In APPEND mode the entries are added to the end of an existing
 * file; in UPDATE mode the file is emptied when it is opened. Several processes may share the
 * file: each entry is written under an exclusive lock on the file, and a file locked by another
 * process makes open or write fail with an IOException (RetryLogFileWriter tries again).
 */
public class SimpleLogFileWriter implements LogFileWriter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private String fileName = null;
    private WriterMode mode = null;
    private RandomAccessFile file = null;

    /**
     * Constructor.
     * @param fileName
     *          the path of the log file.
     * @param mode
     *          WriterMode.APPEND to add to the file, WriterMode.UPDATE to replace it.
     */
    public SimpleLogFileWriter(String fileName, WriterMode mode) {
        this.fileName = fileName;
        this.mode = mode;
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#open()
     */
    public synchronized void open() throws IOException {
        close();
        RandomAccessFile raf = new RandomAccessFile(this.fileName, "rw");
        try {
            if (!this.mode.getAppendMode()) {
                // UPDATE: the old content goes, but only once no other process holds the file.
                FileLock lock = lock(raf);
                try {
                    raf.setLength(0);
                } finally {
                    lock.release();
                }
            }
        } catch (IOException e) {
            raf.close();
            throw e;
        }
        this.file = raf;
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#write(java.lang.String)
     */
    public synchronized void write(String log) throws IOException {
        if (this.file == null) {
            throw new IOException("log file is not open: " + this.fileName);
        }
        byte[] bytes = (log + LINE_SEPARATOR).getBytes();
        FileLock lock = lock(this.file);
        try {
            // Always at the end: another process may have added entries since the last write.
            this.file.seek(this.file.length());
            this.file.write(bytes);
        } finally {
            lock.release();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#close()
     */
    public synchronized void close() throws IOException {
        if (this.file != null) {
            RandomAccessFile raf = this.file;
            this.file = null;
            raf.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#getName()
     */
    public String getName() {
        return this.fileName;
    }

    /**
     * Takes the exclusive lock on the file without waiting.
     * @param raf
     *          the open file.
     * @return
     *          the lock.
     * @throws IOException
     *          the file is locked by another process or writer.
     */
    private FileLock lock(RandomAccessFile raf) throws IOException {
        FileLock lock = null;
        try {
            lock = raf.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            throw new IOException("log file is locked: " + this.fileName);
        }
        return lock;
    }
}
