/*
 * Defines a fixed set of application messages, each pairing a numeric code with a Japanese message
 * text. Some messages also carry a detail format with {0} and {1} placeholders, and two of them
 * carry a second text about the output file. NORMAL_EXIT is built in its declaration with code 0.
 * Every other constant is assigned in the static initializer, which picks one of two code
 * numberings from the os.name system property. All constructors are private, so instances exist
 * only as these shared constants, which callers read through the getters.
 */
package com.belratia.common.log;

/**
 * アプリケーション・メッセージクラス
 * 
 */
public class AppMessage {

	/**
	 * Unlike the constants below, this one is final and initialized in its declaration, so its
	 * code 0 is the same on every platform and it is already set when the static block runs.
	 */
	public static final AppMessage NORMAL_EXIT =
		new AppMessage(0, "正常終了しました。");

	// パスファイルエラー
	public static AppMessage PASSFILE_NOT_FOUND;
	public static AppMessage PASSFILE_CONTENT_ILLEGAL;

	// 引数指定エラー
	public static AppMessage ARG_MAPFILE_NOT_FOUND;
	public static AppMessage ARG_INFILE_NOT_FOUND;
	public static AppMessage ARG_INFILE_IS_FOLDER;
	public static AppMessage ARG_INFOLDER_IS_FILE;
	public static AppMessage ARG_OUTFILE_NOT_FOUND;
	public static AppMessage ARG_OUTFILE_IS_FOLDER;
	public static AppMessage ARG_OUTFOLDER_IS_FILE;
	public static AppMessage ARG_VERSION;
	public static AppMessage ARG_LOGFILE_IS_FOLDER;
	public static AppMessage ARG_LOGFILE_NOT_FOUND;
	public static AppMessage ARG_UNKNOWN;
	public static AppMessage ARG_MAPFILE_PLURAL;
	public static AppMessage ARG_INFILE_PLURAL;
	public static AppMessage ARG_OUTFILE_PLURAL;
	public static AppMessage ARG_LOGFILE_PLURAL;
	public static AppMessage ARG_TABLEFILE_NOT_FOUND;
	public static AppMessage ARG_TABLEFILE_IS_FOLDER;
	public static AppMessage ARG_TABLEFILE_PLURAL;
	public static AppMessage ARG_OVERWRITE_VALIDATIONFLAG_ERROR;
	public static AppMessage ARG_OVERWRITE_VALIDATIONFLAG_PLURAL;
	public static AppMessage ARG_DIVIDEPROP_NOT_FOUND;
	public static AppMessage ARG_DIVIDEPROP_IS_FOLDER;
	public static AppMessage ARG_DIVIDEPROP_PLURAL;
	public static AppMessage ARG_POSTSCRIPT_XML;
	public static AppMessage ARG_ADDDECIMAL_NOT_FIXTOXML;

	// 入出力ファイルエラー
	public static AppMessage IO_INFILE_NOT_FOUND;
	public static AppMessage IO_INFILE_ABNORMAL;
	public static AppMessage IO_OUTFILE_WRITE_FAIL;
	public static AppMessage IO_TABLE_INFILE_NOT_FOUND;
	public static AppMessage IO_TABLE_INFILE_ABNORMAL;
	public static AppMessage IO_DIVIDEPROP_NOT_FOUND;
	public static AppMessage IO_DIVIDEPROP_ABNORMAL;
	public static AppMessage IO_DIVIDEPROP_DIVIDE_FAIL;
	public static AppMessage IO_DIVIDEPROP_UNION_FAIL;
	public static AppMessage IO_MAKE_TMP_FOLDER_FAIL;

	// マッピング仕様書エラー
	public static AppMessage MAPFILE_NOT_FOUND;
	public static AppMessage MAPFILE_CONTENT_ILLEGAL;

	// XMLスキーマエラー
	public static AppMessage XMLSCHEMA_INFILE_PARSE_FAIL;
	public static AppMessage XMLSCHEMA_OUTFILE_PARSE_FAIL;
	public static AppMessage XMLSCHEMA_OUTFILE_PARSE_FAIL_NG;
	
	// JAVA実行系
	public static AppMessage JAVA_OUTOFMOMERY_EXCEPTION;
	public static AppMessage JAVA_EXCEPTION;
	public static AppMessage EXCLUSIVE_EXCEPTION;
	
	static {
		// The numbering is chosen by this property: a name beginning with "Win" takes the first
		// branch and any other name takes the second; the test is case-sensitive, as
		// String.startsWith is.
		String os = System.getProperty("os.name");
		
		// This branch numbers codes by category. The thousands digit gives the group (1 pass file,
		// 2 arguments, 3 input/output, 4 mapping file, 5 XML schema, 6 Java runtime), and the low
		// digits count within it; for example, ARG_DIVIDEPROP_NOT_FOUND is 2021, the twenty-first
		// argument error.
		if (os.startsWith("Win")) {

			// Windows環境での日本語メッセージ
			PASSFILE_NOT_FOUND =
				new AppMessage(1001, "パスファイルの読込に失敗しました。");
			PASSFILE_CONTENT_ILLEGAL =
				new AppMessage(1002, "パスファイルの記述内容に誤りがあります。");

			// 引数指定エラー
			ARG_MAPFILE_NOT_FOUND =
				new AppMessage(2001, "マッピングファイルが指定されていません。");
			ARG_INFILE_NOT_FOUND =
				new AppMessage(2002, "入力ファイルまたはフォルダが指定されていません。");
			ARG_INFILE_IS_FOLDER =
				new AppMessage(2003, "入力ファイルにフォルダが指定されています。");
			ARG_INFOLDER_IS_FILE =
				new AppMessage(2004, "入力フォルダにファイルが指定されているか、フォルダが存在しません。");
			ARG_OUTFILE_NOT_FOUND =
				new AppMessage(2005, "出力ファイルまたはフォルダが指定されていません。");
			ARG_OUTFILE_IS_FOLDER =
				new AppMessage(2006, "出力ファイルにフォルダが指定されています。");
			ARG_OUTFOLDER_IS_FILE =
				new AppMessage(2007, "出力フォルダにファイルが指定されているか、フォルダが存在しません。");
			ARG_VERSION =
				new AppMessage(2008, "バージョン表示オプションを指定時は、他のオプションを同時に指定することはできません。");
			ARG_LOGFILE_IS_FOLDER =
				new AppMessage(2009, "処理別ログファイルにフォルダが指定されています。");
			ARG_LOGFILE_NOT_FOUND =
				new AppMessage(2010, "処理別ログファイルが指定されていません。");
			ARG_UNKNOWN =
				new AppMessage(2011, "引数の指定方法か、引数値に誤りがあります。");
			ARG_MAPFILE_PLURAL =
				new AppMessage(2012, "マッピングファイルが複数指定されています。");
			ARG_INFILE_PLURAL =
				new AppMessage(2013, "入力ファイルまたはフォルダが複数指定されています。");
			ARG_OUTFILE_PLURAL =
				new AppMessage(2014, "出力ファイルまたはフォルダが複数指定されています。");
			ARG_LOGFILE_PLURAL =
				new AppMessage(2015, "処理別ログファイルが複数指定されています。");
			ARG_TABLEFILE_NOT_FOUND =
				new AppMessage(2016, "変換補助ファイルが指定されていません。");
			ARG_TABLEFILE_IS_FOLDER =
				new AppMessage(2017, "変換補助ファイルにフォルダが指定されています。");
			ARG_TABLEFILE_PLURAL =
				new AppMessage(2018, "変換補助ファイルが複数指定されています。");
			ARG_OVERWRITE_VALIDATIONFLAG_ERROR =
				new AppMessage(2019, "XML検証オプションの指定が異常です。");
			ARG_OVERWRITE_VALIDATIONFLAG_PLURAL =
				new AppMessage(2020, "XML検証オプションの指定が複数回されています。");
			ARG_DIVIDEPROP_NOT_FOUND =
				new AppMessage(2021, "分割プロパティファイルが指定されていません。");
			ARG_DIVIDEPROP_IS_FOLDER =
				new AppMessage(2022, "分割プロパティファイルにフォルダが指定されています。");
			ARG_DIVIDEPROP_PLURAL =
				new AppMessage(2023, "分割プロパティファイルが複数指定されています。");
			ARG_POSTSCRIPT_XML =
				new AppMessage(2024, "出力がXML形式となる変換で、出力ファイルの追記が指定されています。");
			ARG_ADDDECIMAL_NOT_FIXTOXML =
				new AppMessage(2025, "固定長からXMLへの変換以外で、小数部ゼロ時出力は指定できません。");

			// 入出力ファイルエラー
			IO_INFILE_NOT_FOUND =
				new AppMessage(3001, "入力ファイルの読込に失敗しました。");
			// The three-argument form adds a detail format whose placeholders {0} and {1} stand
			// for a line number and a detail text; messages built with two arguments keep format
			// null.
			IO_INFILE_ABNORMAL =
				new AppMessage(3002, "入力データが異常です。", "{0}行目 {1}");
			IO_OUTFILE_WRITE_FAIL =
				new AppMessage(3003, "出力ファイルの書込に失敗しました。");
			IO_TABLE_INFILE_NOT_FOUND =
				new AppMessage(3004, "変換補助ファイルで指定されたファイルの読込に失敗しました。");
			IO_TABLE_INFILE_ABNORMAL =
				new AppMessage(3005, "変換補助ファイルか、変換補助ファイルで指定されたファイルが異常です。");
			IO_DIVIDEPROP_NOT_FOUND =
				new AppMessage(3006, "分割プロパティファイルの読込に失敗しました。");
			IO_DIVIDEPROP_ABNORMAL =
				new AppMessage(3007, "分割プロパティファイルが異常です。");
			IO_DIVIDEPROP_DIVIDE_FAIL =
				new AppMessage(3008, "入力ファイルの分割に失敗しました。");
			IO_DIVIDEPROP_UNION_FAIL =
				new AppMessage(3009, "出力ファイルの結合に失敗しました。");
			IO_MAKE_TMP_FOLDER_FAIL =
				new AppMessage(3010, "一時フォルダの作成に失敗しました。", "{0}");

			// マッピング仕様書エラー
			MAPFILE_NOT_FOUND =
				new AppMessage(4001, "マッピングファイルの読込に失敗しました。");
			MAPFILE_CONTENT_ILLEGAL =
				new AppMessage(4002, "マッピングファイルの記述内容に誤りがあります。", "{0}行目 {1}");

			// XMLスキーマエラー
			XMLSCHEMA_INFILE_PARSE_FAIL =
				new AppMessage(5001, "入力XMLのスキーマチェックに失敗しました。", "{0}行目 {1}");
			XMLSCHEMA_OUTFILE_PARSE_FAIL =
				new AppMessage(5002, "出力XMLのスキーマチェックに失敗しました。", "出力ファイルを {0} に退避しました。", "{0}行目 {1}");
			XMLSCHEMA_OUTFILE_PARSE_FAIL =
				new AppMessage(5002, "出力XMLのスキーマチェックに失敗しました。", "出力ファイルを退避しました。： {0}", "{0}行目 {1}");
			// This failure variant shares code 5002 and the main text with
			// XMLSCHEMA_OUTFILE_PARSE_FAIL; only the ngFile text differs (output saved versus
			// saving failed), so the two can be told apart by instance or ngFile, not by code.
			XMLSCHEMA_OUTFILE_PARSE_FAIL_NG =
				new AppMessage(5002, "出力XMLのスキーマチェックに失敗しました。", "出力ファイルの退避に失敗しました。： {0}", "{0}行目 {1}");
				
			// JAVA実行系
			JAVA_OUTOFMOMERY_EXCEPTION =
				new AppMessage(6001, "メモリ容量が不足しているため、強制終了されました。");
			JAVA_EXCEPTION =
				new AppMessage(6002, "実行中にJavaの例外が発生しました。", "{0}");
			EXCLUSIVE_EXCEPTION =
				new AppMessage(6003, "排他ロック取得中に異常が発生しました。", "{0}");

		}
		else {
			// This branch numbers codes in one flat sequence from 1 to 44 without grouping by
			// category, so related messages are not contiguous. For example, most argument errors
			// run from 3 to 22, but the divide-property argument errors are 34 to 36, because 23
			// to 33 are taken by the input/output, mapping, XML and Java messages.
			PASSFILE_NOT_FOUND =
				new AppMessage(1, "パスファイルの読込に失敗しました。");
			PASSFILE_CONTENT_ILLEGAL =
				new AppMessage(2, "パスファイルの記述内容に誤りがあります。");

			// 引数指定エラー
			ARG_MAPFILE_NOT_FOUND =
				new AppMessage(3, "マッピングファイルが指定されていません。");
			ARG_INFILE_NOT_FOUND =
				new AppMessage(4, "入力ファイルまたはフォルダが指定されていません。");
			ARG_INFILE_IS_FOLDER =
				new AppMessage(5, "入力ファイルにフォルダが指定されています。");
			ARG_INFOLDER_IS_FILE =
				new AppMessage(6, "入力フォルダにファイルが指定されているか、フォルダが存在しません。");
			ARG_OUTFILE_NOT_FOUND =
				new AppMessage(7, "出力ファイルまたはフォルダが指定されていません。");
			ARG_OUTFILE_IS_FOLDER =
				new AppMessage(8, "出力ファイルにフォルダが指定されています。");
			ARG_OUTFOLDER_IS_FILE =
				new AppMessage(9, "出力フォルダにファイルが指定されているか、フォルダが存在しません。");
			ARG_VERSION =
				new AppMessage(10, "バージョン表示オプションを指定時は、他のオプションを同時に指定することはできません。");
			ARG_LOGFILE_IS_FOLDER =
				new AppMessage(11, "処理別ログファイルにフォルダが指定されています。");
			ARG_LOGFILE_NOT_FOUND =
				new AppMessage(12, "処理別ログファイルが指定されていません。");
			ARG_UNKNOWN =
				new AppMessage(13, "引数の指定方法か、引数値に誤りがあります。");
			ARG_MAPFILE_PLURAL =
				new AppMessage(14, "マッピングファイルが複数指定されています。");
			ARG_INFILE_PLURAL =
				new AppMessage(15, "入力ファイルまたはフォルダが複数指定されています。");
			ARG_OUTFILE_PLURAL =
				new AppMessage(16, "出力ファイルまたはフォルダが複数指定されています。");
			ARG_LOGFILE_PLURAL =
				new AppMessage(17, "処理別ログファイルが複数指定されています。");
			ARG_TABLEFILE_NOT_FOUND =
				new AppMessage(18, "変換補助ファイルが指定されていません。");
			ARG_TABLEFILE_IS_FOLDER =
				new AppMessage(19, "変換補助ファイルにフォルダが指定されています。");
			ARG_TABLEFILE_PLURAL =
				new AppMessage(20, "変換補助ファイルが複数指定されています。");
			ARG_OVERWRITE_VALIDATIONFLAG_ERROR =
				new AppMessage(21, "XML検証オプションの指定が異常です。");
			ARG_OVERWRITE_VALIDATIONFLAG_PLURAL =
				new AppMessage(22, "XML検証オプションの指定が複数回されています。");
			ARG_DIVIDEPROP_NOT_FOUND =
				new AppMessage(34, "分割プロパティファイルが指定されていません。");
			ARG_DIVIDEPROP_IS_FOLDER =
				new AppMessage(35, "分割プロパティファイルにフォルダが指定されています。");
			ARG_DIVIDEPROP_PLURAL =
				new AppMessage(36, "分割プロパティファイルが複数指定されています。");
			ARG_POSTSCRIPT_XML =
				new AppMessage(41, "出力がXML形式となる変換で、出力ファイルの追記が指定されています。");
			ARG_ADDDECIMAL_NOT_FIXTOXML =
				new AppMessage(44, "固定長からXMLへの変換以外で、小数部ゼロ時出力は指定できません。");
				
			// 入出力ファイルエラー
			IO_INFILE_NOT_FOUND =
				new AppMessage(23, "入力ファイルの読込に失敗しました。");
			IO_INFILE_ABNORMAL =
				new AppMessage(24, "入力データが異常です。", "{0}行目 {1}");
			IO_OUTFILE_WRITE_FAIL =
				new AppMessage(25, "出力ファイルの書込に失敗しました。");
			IO_TABLE_INFILE_NOT_FOUND =
				new AppMessage(26, "変換補助ファイルで指定されたファイルの読込に失敗しました。");
			IO_TABLE_INFILE_ABNORMAL =
				new AppMessage(27, "変換補助ファイルか、変換補助ファイルで指定されたファイルが異常です。");
			IO_DIVIDEPROP_NOT_FOUND =
				new AppMessage(37, "分割プロパティファイルの読込に失敗しました。");
			IO_DIVIDEPROP_ABNORMAL =
				new AppMessage(38, "分割プロパティファイルが異常です。");
			IO_DIVIDEPROP_DIVIDE_FAIL =
				new AppMessage(39, "入力ファイルの分割に失敗しました。");
			IO_DIVIDEPROP_UNION_FAIL =
				new AppMessage(40, "出力ファイルの結合に失敗しました。");
			IO_MAKE_TMP_FOLDER_FAIL =
				new AppMessage(42, "一時フォルダの作成に失敗しました。", "{0}");

			// マッピング仕様書エラー
			MAPFILE_NOT_FOUND =
				new AppMessage(28, "マッピングファイルの読込に失敗しました。");
			MAPFILE_CONTENT_ILLEGAL =
				new AppMessage(29, "マッピングファイルの記述内容に誤りがあります。", "{0}行目 {1}");
				
			// XMLスキーマエラー
			XMLSCHEMA_INFILE_PARSE_FAIL =
				new AppMessage(30, "入力XMLのスキーマチェックに失敗しました。", "{0}行目 {1}");
			// Here too the saved and failed variants both use the same code, 31, and differ only
			// in their ngFile text.
			XMLSCHEMA_OUTFILE_PARSE_FAIL =
				new AppMessage(31, "出力XMLのスキーマチェックに失敗しました。", "出力ファイルを退避しました。： {0}", "{0}行目 {1}");
			XMLSCHEMA_OUTFILE_PARSE_FAIL_NG =
				new AppMessage(31, "出力XMLのスキーマチェックに失敗しました。", "出力ファイルの退避に失敗しました。： {0}", "{0}行目 {1}");
				
			// JAVA実行系
			JAVA_OUTOFMOMERY_EXCEPTION =
				new AppMessage(32, "メモリ容量が不足しているため、強制終了されました。");
			JAVA_EXCEPTION =
				new AppMessage(33, "実行中にJavaの例外が発生しました。", "{0}");
			EXCLUSIVE_EXCEPTION =
				new AppMessage(43, "排他ロック取得中に異常が発生しました。", "{0}");

		}

	}

	/**
	 * コンストラクタ
	 */
	private AppMessage(int appCode, String msg) {
		// Two-argument messages have neither a detail format nor an ngFile text; format is set to
		// null explicitly, and ngFile keeps its field default of null.
		this.code = appCode;
		this.message = msg;
		this.format = null;
	}

	/**
	 * コンストラクタ
	 */
	private AppMessage(int appCode, String msg, String format) {
		this.code = appCode;
		this.message = msg;
		this.format = format;
	}

	/**
	 * コンストラクタ
	 */
	private AppMessage(int appCode, String msg, String ngFile, String format) {
		// Only this constructor sets ngFile, and it is used just for the two output-schema failure
		// messages in each branch.
		this.code = appCode;
		this.message = msg;
		this.ngFile = ngFile;
		this.format = format;
	}
	
	/**
	 * コードを取得する。
	 */
	public int getCode() {
		// Returns the platform-dependent number chosen in the static block; for example,
		// IO_INFILE_NOT_FOUND gives 3001 on Windows and 23 elsewhere, so code values should not be
		// compared across platforms.
		return this.code;
	}

	/**
	 * メッセージを取得する。
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Not-Goodファイル名を取得する。
	 */
	public String getNgFile() {
		// Null for every message except the output-schema pair, whose text still contains the
		// unfilled {0} placeholder.
		return this.ngFile;
	}

	/**
	 * メッセージのフォーマットを取得する。
	 */
	public String getFormat() {
		// Null for two-argument messages; otherwise a pattern such as "{0}行目 {1}" or "{0}" with
		// its placeholders still unfilled.
		return this.format;
	}

	/**
	 * These fields are declared after the constructors, but their initializers still run before
	 * each constructor body, so the values the constructors assign replace these defaults.
	 */
	private int code = 0;
	private String message = null;
	private String ngFile = null;
	private String format = null;

}
