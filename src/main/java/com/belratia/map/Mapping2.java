package com.belratia.map;

/**
 * ファイルパスを指定してマッピングを実行するインターフェースです。
 * 
 */
public interface Mapping2 {
    /**
     * 
     * @param mapFile マッピング記述ファイルのパス
     * @param inFile 入力ファイルのパス
     * @param outFile 出力用ファイルの名前
     * @param inCode 入力データのエンコーディング
     * @param outCode 出力データのエンコーディング
     * @param isOdd 奇数・偶数フラグ
     * @param params パラメータ
     * @param check スキーマチェックの有無
     * 
     * @return 処理したデータ数
     * @deprecated   次のインターフェースを使用すべきです。
     * {@link #execMapping(String, String, String, String, String, String, boolean, String[], boolean, boolean)}
     */
    @Deprecated
    public int execMapping(String mapFile, String inFile, String outFile,
            String inCode, String outCode, boolean isOdd, String[] params,
            boolean check);

    /**
     * 
     * @param mapFile マッピング記述ファイルのパス
     * @param inFile 入力ファイルのパス
     * @param outFile 出力用ファイルの名前
     * @param inCode 入力データのエンコーディング
     * @param outCode 出力データのエンコーディング
     * @param isOdd 奇数・偶数フラグ
     * @param params パラメータ
     * @param dtd スキーマチェックの有無
     * @param addPath 物理パス付加フラグ
     * 
     * @return 処理したデータ数
     * @deprecated   次のインターフェースを使用すべきです。
     * {@link #execMapping(String, String, String, String, String, String, boolean, String[], boolean, boolean)}
     */
    @Deprecated
    public int execMapping(String mapFile, String inFile, String outFile,
            String inCode, String outCode, boolean isOdd, String[] params,
            boolean dtd, boolean addPath);

    /**
     * 
     * @param mapFile マッピング記述ファイルのパス
     * @param inFile 入力ファイルのパス
     * @param outFile 出力用ファイルの名前
     * @param inCode 入力データのエンコーディング
     * @param outCode 出力データのエンコーディング
     * @param outIsAccended 奇数・偶数フラグ
     * @param isOdd 奇数・偶数フラグ
     * @param params パラメータ
     * @param check スキーマチェックの有無
     * 
     * @return 処理したデータ数
     */
    public int execMapping(String mapFile, String inFile, String outFile,
            String inCode, String outCode, String outIsAccended, boolean isOdd,
            String[] params, boolean check);

    /**
     * 
     * @param mapFile マッピング記述ファイルのパス
     * @param inFile 入力ファイルのパス
     * @param outFile 出力用ファイルの名前
     * @param inCode 入力データのエンコーディング
     * @param outCode 出力データのエンコーディング
     * @param outIsAccended 奇数・偶数フラグ
     * @param isOdd 奇数・偶数フラグ
     * @param params パラメータ
     * @param dtd スキーマチェックの有無
     * @param addPath 物理パス付加フラグ
     * 
     * @return 処理したデータ数
     */
    public int execMapping(String mapFile, String inFile, String outFile,
            String inCode, String outCode, String outIsAccended, boolean isOdd,
            String[] params, boolean dtd, boolean addPath);
}
