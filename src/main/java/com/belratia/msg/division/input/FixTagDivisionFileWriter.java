/*
 * Builds the output files of a tagged split: each numbered file gets the header records first,
 * then one or more body temp files, and finally the footer records. fileCounter names the current
 * file as nine zero-padded digits. bodySize tracks only the body bytes copied into that file, so a
 * caller can compare it with a size limit. setDivKey renames the current file with its key, and
 * nextFile moves to a fresh number. writeFooter appends the footer to every file listed in the
 * folder.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * <p>
 * Description: 固定長タグ移送データ分割ファイル出力ライタ
 * </p>
 */
public class FixTagDivisionFileWriter {

	/**
	 * ヘッダーリスト
	 */
	private List<byte[]> headerBytesList;

	/**
	 * 分割ファイル一時格納フォルダ名（フルパス）
	 */
	private String outputFolderName;

	/**
	 * 出力ファイルカウンタ
	 */
	private int fileCounter;

	/**
	 * 出力ファイルのボディサイズ
	 */
	private long bodySize;

	/**
	 * コンストラクタ
	 * 
	 * @param headerBytesList
	 *            ヘッダーリスト
	 * @param outputFolderName
	 *            分割ファイル一時格納フォルダ名（フルパス）
	 * @throws BizTranException
	 */
	public FixTagDivisionFileWriter(List<byte[]> headerBytesList, String outputFolderName) throws BizTranException {
		this.headerBytesList = headerBytesList;
		this.outputFolderName = outputFolderName;
		fileCounter = 1;
		bodySize = 0;

		// Creates the folder with its parents if absent. An existing path that is not a directory
		// is rejected.
		File outputFolder = new File(outputFolderName);
		if (!outputFolder.exists()) {
			if (!outputFolder.mkdirs()) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "一時出力フォルダの作成に失敗しました。");
			}
		} else if (!outputFolder.isDirectory()) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "一時出力フォルダがフォルダでありません。");
		}
	}

	/**
	 * ボディを分割ファイルに流し込みます
	 * 
	 * @param tmpFile
	 *            ボディの一時ファイル
	 * @throws BizTranException
	 */
	public void writeBody(File tmpFile) throws BizTranException {
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).concat(df.format(fileCounter));
		// The header is written only when the current file does not exist yet, so repeated calls
		// for the same counter add bodies without repeating it. After setDivKey the plain name is
		// gone, so calling this without nextFile would start a new file with the header under the
		// same number.
		if (!new File(outputFileName).exists()) {
			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outputFileName, false);
				bos = new BufferedOutputStream(fos);
				for (byte[] headerBytes : headerBytesList) {
					bos.write(headerBytes);
				}
				bos.flush();
			} catch (Exception e) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
		// A null tmpFile still creates the file with its header but adds nothing to bodySize.
		if (tmpFile != null) {
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				fis = new FileInputStream(tmpFile);
				bis = new BufferedInputStream(fis);
				fos = new FileOutputStream(outputFileName, true);
				bos = new BufferedOutputStream(fos);
				final int length = 100 * 1024;
				byte[] fbytes = new byte[length];
				int i = 0;
				while ((i = bis.read(fbytes)) >= 0) {
					bos.write(fbytes, 0, i);
				}
				bos.flush();
				// Adds the temp file's length and never the header bytes, e.g. two bodies of 300
				// and 200 bytes give 500.
				bodySize = bodySize + tmpFile.length();
			} catch (IOException e) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e);
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * フッターリストを分割ファイルに流し込みます
	 * 
	 * @param footerBytesList
	 *            フッターリスト
	 * @throws BizTranException
	 */
	public void writeFooter(List<byte[]> footerBytesList) throws BizTranException {
		File outputFolder = new File(outputFolderName);
		// Every entry the folder lists, renamed files included, gets the footer appended. Listing
		// order does not matter, since each file is handled on its own.
		File[] files = outputFolder.listFiles();
		for (int i = 0; i < files.length; i++) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(files[i], true);
				for (byte[] footerBytes : footerBytesList) {
					fos.write(footerBytes);
				}
			} catch (Exception e) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * ボディのバイトサイズを返します
	 * 
	 * @return ボディのバイトサイズ
	 */
	public long getBodySize() {
		return bodySize;
	}

	/**
	 * 分割ファイルに分割区分を付与します
	 * 
	 * @param divKey
	 *            分割区分
	 * @throws BizTranException
	 */
	public void setDivKey(String divKey) throws BizTranException {
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).concat(df.format(fileCounter));
		// E.g. counter 2 and key B rename 000000002 to 000000002_B.
		String outputFileNameWithDivkey = outputFileName.concat("_").concat(divKey);
		boolean result = new File(outputFileName).renameTo(new File(outputFileNameWithDivkey));
		if (!result) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "分割設定キー付与失敗 " + outputFileName);
		}
	}

	/**
	 * 次のファイルに遷移します
	 */
	public void nextFile() {
		// bodySize restarts at 0, so the next file is measured on its own.
		fileCounter++;
		bodySize = 0;
	}
}
