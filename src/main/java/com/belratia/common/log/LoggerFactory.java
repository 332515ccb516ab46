/*
 * Holds one shared Logger in a static field, created lazily by whichever getter runs first. Both
 * getters are synchronized on the class. A creation failure falls back to a NullLogger.
 * deleteLogger clears the field, so the next getter call builds a new logger.
 */
package com.belratia.common.log;

import java.io.IOException;

/**
 * ロガーインスタンスを生成する。
 */
public class LoggerFactory {

    /**
     * One slot serves both getters: after getLogger, getAPILogger returns the existing
     * BizTranLogger, and the reverse also holds.
     */
    private static Logger logger = null;

    /**
     * コンストラクタ。
     */
    private LoggerFactory() {
    }

    /**
     * Loggerの取得。
     * @return
     *          Logger。
     */
    public synchronized static Logger getLogger() {
        if (logger == null) {
            try {
                // BizTranLogger の生成
                logger = new BizTranLogger();
            } catch (IOException e) {
                // The failure goes to standard output, and the NullLogger keeps callers working
                // with no files written.
                System.out.println("ロガーの作成に失敗しました。" + e);
                // NullLogger の生成
                logger = new NullLogger();
            }
        }
        return logger;
    }

    /**
     * API用Loggerの取得。
     * @return
     *          Logger。
     */
    public synchronized static Logger getAPILogger() {
        if (logger == null) {
            try {
                // BizTranAPILogger の生成
                logger = new BizTranAPILogger();
            } catch (IOException e) {
                System.out.println("ロガーの作成に失敗しました。" + e);
                // NullLogger の生成
                logger = new NullLogger();
            }
        }
        return logger;
    }

    /**
     * インスタンスの削除。
     */
    public synchronized static void deleteLogger() {
        // Only the reference is cleared; the next getLogger or getAPILogger call constructs a
        // fresh logger.
        logger = null;
    }
}
