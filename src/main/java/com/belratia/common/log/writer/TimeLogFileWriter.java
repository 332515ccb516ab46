package com.belratia.common.log.writer;

import com.belratia.common.log.WriterMode;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * A writer of a new log file in a folder, named with the time the writer was made, in the given
 * format, followed by the given extension (e.g. 20240131123456789.txt). The file is written as
 * SimpleLogFileWriter writes it, adding to it should it already exist.
 */
public class TimeLogFileWriter implements LogFileWriter {

    private SimpleLogFileWriter writer = null;

    /**
     * Constructor.
     * @param dir
     *          the folder of the log file.
     * @param ext
     *          the extension of the file name, with its dot.
     * @param format
     *          the format of the time in the file name.
     */
    public TimeLogFileWriter(String dir, String ext, DateFormat format) {
        String name = format.format(new Date()) + ext;
        this.writer = new SimpleLogFileWriter(new File(dir, name).getPath(), WriterMode.APPEND);
    }

    /*
     * (non-Javadoc)
     * @see com.belratia.common.log.writer.LogFileWriter#open()
     */
    public void open() throws IOException {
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
}
