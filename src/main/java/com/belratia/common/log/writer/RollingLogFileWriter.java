package com.belratia.common.log.writer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps the writer of a new log file and keeps the history of old log files in its folder within
 * a maximum count. When it is opened, the old files that the filter takes are counted and the
 * oldest are deleted until one place is left for the new file; files the filter does not take
 * (such as a file still being written) are never touched.
 */
public class RollingLogFileWriter implements LogFileWriter {

    private LogFileWriter writer = null;
    private FileFilter filter = null;
    private String dir = null;
    private int maxHistory = 0;

    /**
     * Constructor.
     * @param writer
     *          the writer of the new log file.
     * @param filter
     *          takes the old log files that count towards the history.
     * @param dir
     *          the folder of the log files.
     * @param maxHistory
     *          the most log files kept, the new one included.
     */
    public RollingLogFileWriter(LogFileWriter writer, FileFilter filter, String dir, int maxHistory) {
        this.writer = writer;
        this.filter = filter;
        this.dir = dir;
        this.maxHistory = maxHistory;
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#open()
     */
    public void open() throws IOException {
        roll();
        this.writer.open();
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#write(java.lang.String)
     */
    public void write(String log) throws IOException {
        this.writer.write(log);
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
     * Deletes the oldest log files until fewer than the maximum are left.
     */
    private void roll() {
        File[] files = new File(this.dir).listFiles(this.filter);
        if (files == null || files.length < this.maxHistory) {
            return;
        }
        // Oldest first: by last change, and by name (which holds the time) when equal.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                if (t1 != t2) {
                    return t1 < t2 ? -1 : 1;
                }
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (int i = 0; i <= files.length - this.maxHistory; i++) {
            files[i].delete();
        }
    }
}
