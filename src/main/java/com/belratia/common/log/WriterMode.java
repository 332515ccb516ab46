/*
 * Fixed set of three constant instances carrying an append flag. The private constructor means
 * APPEND, UPDATE and ERROR are the only values. ERROR has the same flag as APPEND, so the two
 * differ only by identity.
 */
package com.belratia.common.log;

/**
 * LogFileWriter のライター・モードを示す値クラス。
 */
public class WriterMode {

    /** ファイルへの追加 */
    public static final WriterMode APPEND = new WriterMode(true);
    /** ファイルを上書き */
    public static final WriterMode UPDATE = new WriterMode(false);
    /** エラー・モード */
    public static final WriterMode ERROR = new WriterMode(true);

    /**
     * 追加／上書きを示すフラグ。
     */
    private boolean appendMode = false;

    /**
     * コンストラクタ。
     * @param appendMode
     *          追加／上書きを示すフラグ。
     */
    private WriterMode(boolean appendMode) {
        this.appendMode = appendMode;
    }

    /**
     * 追加／上書きを示すフラグの取得。
     * @return 追加／上書きを示すフラグ。
     */
    public boolean getAppendMode() {
        return this.appendMode;
    }
}
