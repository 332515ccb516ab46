package com.belratia.map;

/**
 * 入出力ファイルの情報を提供するクラスです。
 *
 *
 */
public class IOFile {
	/** 入力ファイル モード */
	public static int INPUT = 0;
	/** 出力ファイル モード */
	public static int OUTPUT = 1;
	/** ファイル名称 */
	public String name;
	/** ファイルの物理パス */
	public String file;
	/** 入出力指定定数 */
	public int io;

	/**
	 * コンストラクタ
	 *
	 * @param name ファイル名称
	 * @param file ファイルの物理パス
	 * @param io 入出力指定定数
	 */
	public IOFile(String name, String file, int io) {
		this.name = name;
		this.file = file;
		// io is expected to be INPUT (0) or OUTPUT (1); any int is stored unchecked.
		this.io = io;
	}
}
