/*
 * Builds each log entry by having a director fill a fresh BizTranLogBuilder, then writes the
 * builder's result only to the per-process writer held in usrWriter. usrWriter starts as a
 * NullLogFileWriter, and addLog replaces it: it closes the current writer first, then opens a
 * retrying SimpleLogFileWriter for a non-empty path. The error overloads go through writeErrorLog,
 * which increments ngCnt before writing, while normal writes without counting. renameByResult and
 * deleteLogFile do nothing here, so this variant keeps no cumulative log file. Open and write
 * failures are reported on standard error instead of being thrown to the caller.
 */
package com.belratia.common.log;

import com.belratia.common.log.builder.BizTranExceptionLogDirector;
import com.belratia.common.log.builder.BizTranLogBuilder;
import com.belratia.common.log.builder.ErrorLogDirector;
import com.belratia.common.log.builder.ExceptionLogDirector;
import com.belratia.common.log.builder.LogBuilder;
import com.belratia.common.log.builder.LogDirector;
import com.belratia.common.log.builder.NormalLogDirector;
import com.belratia.common.log.writer.LogFileWriter;
import com.belratia.common.log.writer.NullLogFileWriter;
import com.belratia.common.log.writer.RetryLogFileWriter;
import com.belratia.common.log.writer.SimpleLogFileWriter;
import com.belratia.common.util.MappingInfo;

import java.io.IOException;

/**
 * 業務処理ログのライター。
 */
public class BizTranAPILogger implements Logger {

    /**
     * Per-process writer. init and every path through addLog, including its IOException handler,
     * assign a writer, so writeLog calls it without a null check.
     */
    private LogFileWriter usrWriter = null;
    /**
     * Created once in init, handed to every director and returned by getMappingInfo, so all
     * entries share the same mapping data.
     */
    private MappingInfo mapInfo = null;
    /**
     * Number of error entries; each error overload raises it through writeErrorLog, and normal
     * leaves it unchanged.
     */
    private int ngCnt = 0;

    // Constants
    private static final int RETRY_CNT = 10;
    /**
     * Passed together with RETRY_CNT to each RetryLogFileWriter that addLog creates.
     */
    private static final long INTERVAL = 500;

    /**
     * コンストラクタ。
     * @throws IOException
     *          初期化に失敗。
     */
    public BizTranAPILogger() throws IOException {
        init();
    }

    /**
     * 初期化。
     * @throws IOException
     *        初期化に失敗。
     */
    private void init() throws IOException {
        mapInfo = new MappingInfo();
        // Entries logged before any addLog call go to this NullLogFileWriter instead of failing on
        // a null writer.
        this.usrWriter = new NullLogFileWriter();
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#addLog(java.lang.String, com.belratia.common.log.WriterMode)
     */
    public void addLog(String logFilePath, WriterMode mode) {
        // The previous writer is closed before it is replaced. An IOException from that close or
        // from the new open drops to the handler, which falls back to a NullLogFileWriter.
        try {
            //すでにオープンされているライターをクローズ
            if (this.usrWriter != null) {
                this.usrWriter.close();
            }
            // A null or empty path detaches per-process logging: for example, addLog("", mode)
            // closes the current file and leaves a NullLogFileWriter.
            if (logFilePath == null || logFilePath.length() == 0) {
                this.usrWriter = new NullLogFileWriter();
            } else {
                // The file writer is wrapped to retry up to RETRY_CNT (10) times with INTERVAL
                // (500) between tries, and it is opened at once so that a failure is caught here
                // rather than on the first write.
                this.usrWriter = new RetryLogFileWriter(new SimpleLogFileWriter(logFilePath, mode),
                                                        RETRY_CNT, INTERVAL);
                this.usrWriter.open();
            }
        } catch (IOException e) {
            this.usrWriter = new NullLogFileWriter();
            System.err.println("処理別ログの作成に失敗しました。" + logFilePath);
        }
    }

    /**
     * エラーログの書き込み。
     * @param builder
     *          ログ生成者。
     * @param director
     *          ログを書く人。
     */
    private void writeErrorLog(LogBuilder builder, LogDirector director) {
        //エラー件数をインクリメント
        this.ngCnt++;
        //ログ出力
        writeLog(builder, director);
    }

    /**
     * ログの書き込み。
     * @param builder
     *          ログ生成者。
     * @param director
     *          ログを書く人。
     */
    private void writeLog(LogBuilder builder, LogDirector director) {
        //ログ生成
        director.constract();
        // director.constract fills the same builder the director was constructed with, so it must
        // run before getResult reads the text.
        String logContent = builder.getResult();
        try {
            //処理別ログに書き込む
            this.usrWriter.write(logContent);
        } catch (IOException e) {
            // A failed write is only reported; the entry is lost and no exception reaches the
            // caller.
            System.err.println("処理別ログの出力に失敗しました。" + this.usrWriter.getName());
        }
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.AppMessage)
     */
    public void error(AppMessage appMsg) {
        //ログ生成者
        BizTranLogBuilder builder = new BizTranLogBuilder();
        //ログ生成者に伝言を伝える人
        ErrorLogDirector director = new ErrorLogDirector(builder, mapInfo, appMsg);
        //ログを書き込む
        writeErrorLog(builder, director);
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.AppMessage, java.lang.Throwable)
     */
    public void error(AppMessage appMsg, Throwable error) {
        //ログ生成者
        BizTranLogBuilder builder = new BizTranLogBuilder();
        //ログ生成者に伝言を伝える人
        ExceptionLogDirector director = new ExceptionLogDirector(builder, mapInfo, appMsg, error);
        //ログを書き込む
        writeErrorLog(builder, director);
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#error(com.belratia.common.log.BizTranException)
     */
    public void error(BizTranException error) {
        //ログ生成者
        BizTranLogBuilder builder = new BizTranLogBuilder();
        //ログ生成者に伝言を伝える人
        BizTranExceptionLogDirector director = new BizTranExceptionLogDirector(builder, mapInfo, error);
        //ログを書き込む
        writeErrorLog(builder, director);
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#normal()
     */
    public void normal() {
        //ログ生成者
        BizTranLogBuilder builder = new BizTranLogBuilder();
        //ログ生成者に伝言を伝える人
        NormalLogDirector director = new NormalLogDirector(builder, mapInfo);
        //ログを書き込む
        writeLog(builder, director);
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#renameByResult()
     */
    public synchronized boolean renameByResult() {
        // API では処理しない
        return true;
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#getMappingInfo()
     */
    public MappingInfo getMappingInfo() {
        return mapInfo;
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#deleteLogFile()
     */
    public void deleteLogFile() {
        // API では処理しない
    }

}
