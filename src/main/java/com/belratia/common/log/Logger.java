package com.belratia.common.log;

import com.belratia.common.util.MappingInfo;

/**
 * 業務処理ログライター。
 */
public interface Logger {

    /**
     * 業務処理ログの追加。
     * @param logFilePath
     *          業務処理ログファイルのパス。
     * @param mode
     *          ライターモード。
     */
    public abstract void addLog(String logFilePath, WriterMode mode);

    /**
     * エラー・ログの書き込み。
     * @param appMsg
     *          アプリケーションメッセージ。
     */
    public abstract void error(AppMessage appMsg);

    /**
     * 例外ログの書き込み。
     * @param appMsg
     *          アプリケーションメッセージ。
     * @param error
     *          例外。
     */
    public abstract void error(AppMessage appMsg, Throwable error);

    /**
     * エラーログの書き込み。
     * @param error
     *          業務処理用例外。
     */
    public abstract void error(BizTranException error);

    /**
     * 通常ログの書き込み。
     */
    public abstract void normal();

    /**
     * 業務処理結果に基づいたログファイルの名前の変更。
     * @return
     *          処理結果。
     */
    public abstract boolean renameByResult();

    /**
     * プロパティファイルの値の取得。
     * @return
     *          プロパティ情報。
     */
    public MappingInfo getMappingInfo();

    /**
     * ログファイルの削除。
     */
    public abstract void deleteLogFile();
}
