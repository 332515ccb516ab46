/*
 * Writes each log entry twice: to a cumulative log under a "Log" folder, and to an optional
 * per-process log that addLog sets. init builds the cumulative writer as a chain. A
 * TimeLogFileWriter names files with a millisecond date pattern, a RetryLogFileWriter wraps it,
 * and a RollingLogFileWriter wraps that, given a filter for non-directory files prefixed OK_ or
 * NG_ and a history limit of 999. The error overloads count entries in ngCnt, and renameByResult
 * uses that count to prefix the cumulative file with OK_ or NG_ and reopen it for appending under
 * the new name. LOG_FOLDER and LOGFILE_DIR are static and are reassigned by each construction.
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
import com.belratia.common.log.writer.RollingLogFileWriter;
import com.belratia.common.log.writer.SimpleLogFileWriter;
import com.belratia.common.log.writer.TimeLogFileWriter;
import com.belratia.common.util.BizTranUtil;
import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * 業務処理ログのライター。
 */
public class BizTranLogger implements Logger {

    /**
     * Cumulative log writer. It becomes a NullLogFileWriter if the open in init fails, and a plain
     * retrying SimpleLogFileWriter after a successful rename.
     */
    private LogFileWriter logWriter = null;
    private LogFileWriter usrWriter = null;
    private MappingInfo mapInfo = null;
    /**
     * Set once a rename has succeeded. It tells renameByResult that the current file name already
     * carries an OK_ or NG_ prefix.
     */
    private boolean isRename = false;
    /**
     * Count of error entries written. Any nonzero value makes renameByResult choose NG_, and
     * normal does not change it.
     */
    private int ngCnt = 0;

    // Files
    private static String LOG_FOLDER = new File(new File(System.getProperty("user.dir")).getAbsolutePath()).getParent();
    private static final String LOGFILE_PRE_RESULT_OK = "OK_";
    private static final String LOGFILE_PRE_RESULT_NG  = "NG_";
    private static final String LOGFILE_EXT = ".txt";
    /**
     * This default, built from the parent of the working directory, holds only until init
     * reassigns both statics from BizTranUtil.getMappingFolderPath. For example, a folder of /app
     * gives "/app/Log/" where the separator is "/".
     */
    private static String LOGFILE_DIR = LOG_FOLDER + File.separator + "Log" + File.separator;

    // Constants
    private static final int RETRY_CNT = 10;
    private static final long INTERVAL = 500;
    /**
     * History limit handed to RollingLogFileWriter together with the OK_/NG_ filter and the log
     * directory.
     */
    private static final int MAX_LOGFILE_HISTORY = 999;

    /**
     * コンストラクタ。
     * @throws IOException
     *          初期化に失敗。
     */
    public BizTranLogger() throws IOException {
        init();
    }

    /**
     * 初期化。
     * @throws IOException
     *        初期化に失敗。
     */
    private void init() throws IOException {
        mapInfo = new MappingInfo();
        // Rewrites the shared statics, so every instance, including ones built earlier, sees the
        // latest mapping folder in these fields.
        LOG_FOLDER = BizTranUtil.getMappingFolderPath();
        LOGFILE_DIR = LOG_FOLDER + File.separator + "Log" + File.separator;
        // ログファイルのローリング
        IOFileFilter logFilter = new OrFileFilter(new PrefixFileFilter(LOGFILE_PRE_RESULT_OK),
                                                  new PrefixFileFilter(LOGFILE_PRE_RESULT_NG));
        // Directories are excluded, so a folder whose name starts with OK_ or NG_ is not picked up
        // by the rolling filter.
        IOFileFilter notDirFilter = new NotFileFilter(DirectoryFileFilter.INSTANCE);
        AndFileFilter filter = new AndFileFilter(logFilter, notDirFilter);
        // Given the log directory, the ".txt" extension and a date format down to milliseconds
        // (yyyyMMddHHmmssSSS).
        TimeLogFileWriter timeWriter = new TimeLogFileWriter(LOGFILE_DIR,
                                                             LOGFILE_EXT,
                                                             new SimpleDateFormat("yyyyMMddHHmmssSSS"));
        RetryLogFileWriter retryWriter = new RetryLogFileWriter(timeWriter, RETRY_CNT, INTERVAL);
        // Rolling is the outermost layer, so its handling of old OK_/NG_ files wraps the retried,
        // timestamp-named writer.
        RollingLogFileWriter rollingWriter = new RollingLogFileWriter(retryWriter, filter,
                                                                      LOGFILE_DIR, MAX_LOGFILE_HISTORY);
        this.logWriter = rollingWriter;
        try {
            // An open failure here is caught rather than thrown, so construction can still
            // succeed, with cumulative entries then going to a NullLogFileWriter.
            this.logWriter.open();
        } catch (IOException e) {
            System.err.println("累積ログの作成に失敗しました。" + this.logWriter.getName());
            this.logWriter = new NullLogFileWriter();
        }
        // Per-process logging stays off until addLog is given a non-empty path.
        this.usrWriter = new NullLogFileWriter();
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#addLog(java.lang.String, com.belratia.common.log.WriterMode)
     */
    public void addLog(String logFilePath, WriterMode mode) {
        // Same rules as the API logger: close the old writer, use a NullLogFileWriter for a null
        // or empty path, and fall back to a NullLogFileWriter if an IOException occurs.
        try {
            //すでにオープンされているライターをクローズ
            if (this.usrWriter != null) {
                this.usrWriter.close();
            }
            if (logFilePath == null || logFilePath.length() == 0) {
                this.usrWriter = new NullLogFileWriter();
            } else {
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
        // The text is built once and written to both writers. Separate try blocks mean a failure
        // on the cumulative log does not stop the per-process write.
        String logContent = builder.getResult();
        //累積ログに書き込む
        try {
            this.logWriter.write(logContent);
        } catch (IOException e) {
            System.err.println("累積ログの出力に失敗しました。" + this.logWriter.getName());
        }
        try {
            //処理別ログに書き込む
            this.usrWriter.write(logContent);
        } catch (IOException e) {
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
        // Without a writer there is no file to rename, so false is returned.
        if (this.logWriter == null) {
            //ライターがないのでログファイルの名前の変更はしない。
            return false;
        }
        // ログファイルの名前を変更する
        final String oldFileName = this.logWriter.getName();
        final File oldFile = new File(oldFileName);
        String newFileName = null;
        // Cases for a file named "a.txt". On the first call it becomes "OK_a.txt" when ngCnt is 0
        // and "NG_a.txt" otherwise. On later calls an NG_ name is kept, and an OK_ name is kept
        // while ngCnt is 0. Both of those return true without touching the file.
        if (this.isRename) {
            //変更済みのログファイルは OK_ から NG_ への変更のみ行う
            if (oldFile.getName().startsWith(LOGFILE_PRE_RESULT_NG)) {
                return true;
            } else if (this.ngCnt == 0) {
                return true;
            }
            // Only the OK_ to NG_ step remains here. The three-character OK_ prefix is stripped
            // and replaced, so "OK_a.txt" becomes "NG_a.txt".
            newFileName =
                LOGFILE_PRE_RESULT_NG + oldFile.getName().substring(LOGFILE_PRE_RESULT_OK.length());
        } else {
            if (this.ngCnt == 0) {
                newFileName = LOGFILE_PRE_RESULT_OK + oldFile.getName();
            } else {
                newFileName = LOGFILE_PRE_RESULT_NG + oldFile.getName();
            }
        }

        // Stays false when renameTo reports failure, and isRename is then left unchanged.
        boolean result = false;
        try {
            //ライターをクローズ
            this.logWriter.close();
            //ログファイルの名前を変更する
            final File newFile = new File(oldFile.getParent(), newFileName);
            // The writer is closed first, so the file is not held open while renameTo runs. The
            // new file stays in the same parent directory.
            result = oldFile.renameTo(newFile);
            if (result) {
                //ログファイルをオープンする
                this.logWriter = new RetryLogFileWriter(new SimpleLogFileWriter(newFile.getAbsolutePath(),
                                                                                WriterMode.APPEND),
                                                        RETRY_CNT, INTERVAL);
                // Reopened in APPEND mode, so the existing content is kept and later entries
                // continue the renamed file. This writer has no rolling or timestamp naming.
                this.logWriter.open();
                // Set only after the reopen succeeds.
                this.isRename = true;
            }
        } catch (IOException e) {
            // An IOException from close or open is reported on standard error without a line
            // break, and the current value of result is returned.
            System.err.print("ログのリネームに失敗しました。" + oldFileName);
        }
        return result;
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#getMappingInfo()
     */
    public MappingInfo getMappingInfo() {
        // Returns the one instance created in init.
        return mapInfo;
    }

    /*
     * (非 Javadoc)
     * @see com.belratia.common.log.Logger#deleteLogFile()
     */
    public void deleteLogFile() {
        // The name is read before closing. A failed close is ignored, so the delete is still
        // attempted, and its boolean result is not checked.
        String fileName = this.logWriter.getName();
        try {
            this.logWriter.close();
        } catch (IOException e) {
        }
        new File(fileName).delete();
    }

}
