package com.belratia.msg.rdb;

/**
 * RdbTransaction で使用されるデータベースに関する例外クラス。<br><br>
 * <pre>
 * 例外が発生したテーブルの名前と、何番目のレコードであるかという情報を保持する。
 * </pre>
 */
public class RdbTransactionException extends Exception {

	/**
	 * データベースのテーブル名を表す。
	 */
	String tableName;
	/**
	 * 障害レコード番号を表す。
	 */
	int errorRecord;
	/**
	 * 原因となった Exception
	 */
	Exception e;
	
	/**
	 * コンストラクタ
	 * @param msg 		メッセージ
	 * @param tableName データベースのテーブル名
	 * @param errorRecord	障害レコード番号
	 */
	public RdbTransactionException(String msg, String tableName, int errorRecord) {
		super(msg);
		this.tableName = tableName;
		this.errorRecord = errorRecord;
	}
	
	/**
	 * コンストラクタ
	 * @param e			Exception
	 * @param tableName データベースのテーブル名
	 * @param errorRecord	障害レコード番号
	 */
	public RdbTransactionException(Exception e, String tableName, int errorRecord) {
		super(e.getMessage());
		this.e = e;
		this.tableName = tableName;
		this.errorRecord = errorRecord;
	}
	
	/**
	 * データベースのテーブル名を戻す。
	 * @return テーブル名
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * 障害レコード番号を戻す。
	 * @return 障害レコード番号
	 */
	public int getErrorRecord() {
		return errorRecord;
	}
	
	/**
	 * Exceptionを戻す。
	 * @return 原因となった Exception
	 */
	public Exception getException() {
		return e;
	}
}
