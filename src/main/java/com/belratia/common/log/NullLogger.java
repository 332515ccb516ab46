package com.belratia.common.log;

import com.belratia.common.util.MappingInfo;

/**
 * ダミーロガー。
 */
public class NullLogger implements Logger {

    /**
     * A new MappingInfo is created even though nothing is logged, so getMappingInfo() returns a
     * non-null value like the other loggers.
     */
    private MappingInfo mapInfo = null;

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#getMappingInfo()
     */
    public MappingInfo getMappingInfo() {
        return this.mapInfo;
    }

    /**
     * コンストラクタ。
     */
    public NullLogger() {
        this.mapInfo = new MappingInfo();
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#addLog(java.lang.String, com.belratia.common.log.WriterMode)
     */
    public void addLog(String logFilePath, WriterMode mode) {
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.AppMessage)
     */
    public void error(AppMessage appMsg) {
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.AppMessage, java.lang.Throwable)
     */
    public void error(AppMessage appMsg, Throwable error) {
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.BizTranException)
     */
    public void error(BizTranException error) {
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#normal()
     */
    public void normal() {
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#renameByResult()
     */
    public boolean renameByResult() {
        // Reports success, the same as BizTranAPILogger, because there is no file to rename.
        return true;
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#deleteLogFile()
     */
    public void deleteLogFile() {
    }
}
