package com.belratia.map;

import com.belratia.msg.BaseMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * マッピングを実現するための共通インタフェースクラスです。
 * 
 * 
 */
public interface Mapping {
    /**
     * マッピングルールファイルを使用してマッピング定義の実行を行います。
     * 
     * @param mapFile マッピングルールファイルパス
     * @param input 入力用リーダー
     * @param output 出力用ライター
     * @param params パラメータ(key=valueの形式、または日付文字列)
     * 
     * @throws MappingException マッピング処理の異常
     */
    public void execMapping(String mapFile, Reader input, Writer output,
            String[] params) throws MappingException;

    /**
     * マッピングルールファイルを使用してマッピング定義の実行を行います。
     * 
     * @param mapFile マッピングルールファイルパス
     * @param input 入力用ストリーム
     * @param output 出力用ストリーム
     * @param params パラメータ(key=valueの形式、または日付文字列)
     * 
     * @throws MappingException マッピング処理の異常
     */
    public void execMapping(String mapFile, InputStream input,
            OutputStream output, String[] params) throws MappingException;

    /**
     * マッピングルールファイルを使用してマッピング定義の実行を行います。
     * 
     * @param mapReader マッピング定義用リーダー
     * @param input 入力用リーダー
     * @param output 出力用ライター
     * @param params パラメータ(key=valueの形式、または日付文字列)
     * 
     * @throws MappingException マッピング処理の異常
     */
    public void execMapping(Reader mapReader, Reader input, Writer output,
            String[] params) throws MappingException;

    /**
     * マッピングルールファイルを使用してマッピング定義の実行を行います。
     * 
     * @param mapReader マッピング定義用リーダー
     * @param input 入力用ストリーム
     * @param output 出力用ストリーム
     * @param params パラメータ(key=valueの形式、または日付文字列)
     * 
     * @throws MappingException マッピング処理の異常
     */
    public void execMapping(Reader mapReader, InputStream input,
            OutputStream output, String[] params) throws MappingException;

    /**
     * マッピング処理で使われているすべての電文定義を返します。
     * 
     * @return  すべての電文定義
     */
    public BaseMessage[] getMessages();

    /**
     * マッピング処理で使われている入力電文定義を返します。
     * 
     * @return  入力電文定義
     */
    public BaseMessage[] getInputMessages();

    /**
     * マッピング処理で使われている入力ストリーム用電文定義を返します。
     * 
     * @return  入力ストリーム用電文定義
     */
    public BaseMessage[] getInputStreamMessages();

    /**
     * マッピング処理で使われている出力電文定義を返します。
     * 
     * @return  出力電文定義
     */
    public BaseMessage[] getOutputMessages();

    /**
     * マッピング処理で使われている出力ストリーム用電文定義を返します。
     * 
     * @return  出力ストリーム用電文定義
     */
    public BaseMessage[] getOutputStreamMessages();

    /**
     * マッピング処理で使われている指定電文定義を返します。
     * 
     * @param name 電文名称
     * 
     * @return  電文定義
     */
    public BaseMessage getMessage(String name);

    /**
     * マッピング処理で使われている指定電文定義を返します。
     * 
     * @param id 電文ID
     * 
     * @return  電文定義
     */
    public BaseMessage getMessage(int id);

    /**
     * マッピング処理で使われている指定データの出力電文エラーデータを
     * 返します。
     * 
     * @param type 出力/入力
     * @param msgName 電文名称
     * 
     * @return  電文データ
     */
    public int[] getErrorRecords(String type, String msgName);
}
