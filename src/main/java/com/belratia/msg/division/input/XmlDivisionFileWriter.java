/*
 * Writes split XML output into files in one folder, named by a counter padded to nine digits.
 * writeBody creates the current file with the header text on its first call for that counter, then
 * appends the bytes of a temporary file and adds their length to bodySize. nextFile advances the
 * counter and resets bodySize, and setDivKey renames the current file by appending "_" and a key.
 * writeFooter appends the footer text to every entry in the folder, so it must come after all
 * bodies are written.
 */
package com.belratia.msg.division.input;

import com.belratia.msg.division.BizTranSAXException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

/**
 * XML 出力ファイル書き込みクラス。
 * 
 */
public class XmlDivisionFileWriter {
	// メッセージヘッダ
	private String hederString;
	// 出力先
	private String outputFolderName;
	// エンコード
	private String encoding = null;
	// ファイルカウント 
	private int fileCounter;
	// ボディのサイズ
	private long bodySize;

	/**
     * XmlDivisionFileWriter constructor
     * 
	 * @param hederString
	 *         メッセージヘッダ
	 * @param outputFolderName
	 *         出力先
	 * @param encoding
	 *         エンコード
	 * @throws BizTranSAXException
	 */
	public XmlDivisionFileWriter(String hederString, 
			                              String outputFolderName, 
			                              String encoding) 
			                             throws BizTranSAXException {
		// メッセージヘッダ
		this.hederString = hederString;
		// 出力先
		this.outputFolderName = outputFolderName;
		// エンコード
		this.encoding = encoding;
		// ファイルカウント 
		this.fileCounter = 1;
		// ボディサイズ
		this.bodySize = 0;

		// 出力フォルダを作成
		File outputFolder = new File(outputFolderName);
		// mkdirs also creates missing parents. A failed creation, or an existing path that is not
		// a directory, stops construction.
		if (!outputFolder.exists()) {
			if (!outputFolder.mkdirs()) {
				// 例外をスローする
				throw new BizTranSAXException("一時出力フォルダ作成失敗");
			}
		} else {
			if (!outputFolder.isDirectory()) {
				// 例外をスローする
				throw new BizTranSAXException("一時出力フォルダがフォルダでない");
			}
		}
	}

	/**
	 * 出力ファイルにボディ記録する。
	 * 
	 * @param tmpFileName
	 *         一時ファイル
	 * @throws BizTranSAXException 
	 */
	public void writeBody(String tmpFileName) throws BizTranSAXException {
		// Example: counter 12 gives the file name 000000012 inside outputFolderName.
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName =
			outputFolderName.concat(File.separator).concat(df.format(fileCounter));

		File outputFile = new File(outputFileName);
		// The header goes in only when the file is new, so later writeBody calls for the same
		// counter append body bytes only.
		if (!outputFile.exists()) {
			BufferedWriter bw = null;
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(outputFileName, false);
				// A null encoding uses the platform default charset.
				if (encoding == null) {
					osw = new OutputStreamWriter(fos);
				} else {
					osw = new OutputStreamWriter(fos, encoding);
				}
				bw = new BufferedWriter(osw);
				// The header is encoded as characters here, while body bytes below are copied
				// unchanged with no re-encoding.
				bw.write(hederString);
				bw.close();
			} catch (Exception e) {
				throw new BizTranSAXException("分割ファイル作成に失敗しました", e);
			} finally {
				try {
					if (bw != null) bw.close();
					if (osw != null) osw.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
			}
		} 

		// A null name leaves a file holding only the header and leaves bodySize unchanged.
		if (tmpFileName != null) {
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				fis = new FileInputStream(tmpFileName);
				bis = new BufferedInputStream(fis);
				fos = new FileOutputStream(outputFileName, true);
				bos = new BufferedOutputStream(fos);

				int length;
				// Copies in 100 KiB chunks until read returns -1.
				byte[] fbytes = new byte[100 * 1024];
				while ((length = bis.read(fbytes)) >= 0) {
					bos.write(fbytes, 0, length);
				}
				bos.close();

				// bodySize counts only body bytes, measured as the temporary file's length on
				// disk; the header is not included.
				bodySize += (new File(tmpFileName)).length();
			} catch (IOException e) {
				throw new BizTranSAXException("分割ファイル出力に失敗しました", e);
			} finally {
				try {
					if (bos != null) bos.close();
					if (fos != null) fos.close();
					if (bis != null) bis.close();
					if (fis != null) fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 出力ファイルにテイル記録する。
	 * 
	 * @param footerString
	 *         メッセージテイル
	 * @throws BizTranSAXException
	 */
	public void writeFooter(String footerString) throws BizTranSAXException {

		File outputFolder = new File(outputFolderName);
		// The footer is appended to every entry listed here, including files already renamed by
		// setDivKey.
		File[] files = outputFolder.listFiles();
		for (int i = 0; i < files.length; i++) {
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(files[i], true);
				if (encoding == null) {
					osw = new OutputStreamWriter(fos);
				} else {
					osw = new OutputStreamWriter(fos, encoding);
				}
				// The footer uses the same charset rule as the header.
				osw.write(footerString);
				osw.close();
			} catch (Exception e) {
				throw new BizTranSAXException("ファイル出力に失敗しました", e);
			} finally {
				try {
					if (osw != null) osw.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * ボディのサイズを取得する。
	 * 
	 * @return bodySize
	 */
	public long getBodySize() {
		return bodySize;
	}

	/**
	 * 該当ファイルに分割キーを付加する。
	 * 
	 * @param divKey
	 *          分割キー
	 * @throws BizTranSAXException
	 */
	public void setDivKey(String divKey) throws BizTranSAXException {
		// Uses the same nine-digit name as writeBody, so it must be called after writeBody and
		// before nextFile. Example: counter 3 and key A rename 000000003 to 000000003_A; a failed
		// rename throws.
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName =
				outputFolderName.concat(File.separator).concat(df.format(fileCounter));

		String outputFileNameWithDivkey =
				outputFileName.concat("_").concat(divKey);
		boolean result = new File(outputFileName).renameTo(
				new File(outputFileNameWithDivkey));
		if (!result) {
			throw new BizTranSAXException("ファイル出力に失敗しました。　：　" +
					    "分割設定キー付与失敗 " + outputFileName);
		}
	}

	/**
	 * 次ファイルに切り替える。
	 * 
	 */
	public void nextFile() {
		// No file is created here; the next writeBody creates it with a fresh header, and bodySize
		// restarts at zero for the size checks.
		fileCounter++;
		bodySize = 0;
	}
}
