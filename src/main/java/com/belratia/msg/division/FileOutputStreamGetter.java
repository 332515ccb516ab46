/*
 * Opens a FileOutputStream for a path or a File, in append or overwrite mode. It retries up to ten
 * times, pausing one second after each failure. The String overload wraps the name in a File and
 * delegates to the File overload.
 */
package com.belratia.msg.division;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * FileOutputStream取得クラス（10回リトライ）。
 *
 */
public class FileOutputStreamGetter {
	/**
	 * ファイル名とファイル追加可否を指定して
	 * FileOutputStreamを取得するメソッド（10回リトライ）。
	 *
	 * @param fileName ファイル名
	 * @param isAppend true：追加書き可、false：追加書き不可
	 * @return FileOutputStream
	 * @throws FileNotFoundException
	 */
	public static FileOutputStream getFileOutputStream(String fileName
													  ,boolean isAppend)
								throws FileNotFoundException {
		return getFileOutputStream(new File(fileName),isAppend);
	}

	/**
	 * ファイルオブジェクトとファイル追加可否を指定して
	 * FileOutputStreamを取得するメソッド（10回リトライ）。
	 *
	 * @param outputFile ファイルオブジェクト
	 * @param isAppend true：追加書き可、false：追加書き不可
	 * @return FileOutputStream
	 * @throws FileNotFoundException
	 */
	public static FileOutputStream getFileOutputStream(File outputFile
													  ,boolean isAppend)
								throws FileNotFoundException {
		FileOutputStream fos = null;
		// Each caught failure replaces this placeholder, so after ten failed attempts the
		// exception thrown is the last real one.
		FileNotFoundException fnfe = new FileNotFoundException(
									"FileOutputStreamGetter \u306e\u30c0\u30df\u30fc\u4f8b\u5916");
		for(int i=0;i<10;i++) {
			try{
				fos = new FileOutputStream(outputFile,isAppend);
				break;
			}catch(FileNotFoundException e1) {
				fnfe = e1;
				// The pause also follows the tenth failure, so a path that never opens blocks for
				// about ten seconds; an interrupt only cuts one pause short and is otherwise
				// ignored.
				try {
					//1秒スリープしてからリトライ
					Thread.sleep(1000);
				}catch(InterruptedException ex) {}
			}
		}
		if(fos==null) {
			throw fnfe;
		}
		return fos;
	}
}
