/*
 * Splits a fixed-length input file into numbered output files in a work folder, grouping units so
 * that each output stays near a configured byte limit. divide opens the input and hands it to
 * FixFlatDivisionReader, which writes one unit at a time into a temp file through TempFileWriter.
 * divide then appends that temp file to the current output and deletes the temp file. The current
 * output is named by fileCounter as nine zero-padded digits. The counter is state shared by
 * writeFixFlat, getBeforeSize and addDivkey, so all three act on the same current output. An
 * output that reaches the limit is renamed with an underscore and the unit's key, and the counter
 * moves on.
 */
package com.belratia.msg.division.input;

import com.belratia.common.io.MIME2Java;
import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.TempFileWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * <p>
 * Description: 固定長データ分割単位で分割を行い、分割キーに該当する分割ファイルを作成します。
 * </p>
 */
public class FixFlatDivisioner {

	/**
	 * 分割設定
	 */
	private FixFlatDivisionProperties fixFlatDivProp = null;

	/**
	 * 分割キー（対象制御区分）
	 */
	private String[] divKeys = null;

	/**
	 * エンコーディング
	 */
	private String encoding = null;

	/**
	 * ファイルカウンタ
	 */
	private int fileCounter = 1;

	/**
	 * コンストラクタ
	 * 
	 * @param fixFlatDivProp
	 *            分割設定
	 * @param divKeys
	 *            対象制御区分
	 * @param encoding
	 *            エンコーディング
	 */
	public FixFlatDivisioner(FixFlatDivisionProperties fixFlatDivProp, String[] divKeys, String encoding) {
		this.fixFlatDivProp = fixFlatDivProp;
		this.divKeys = divKeys;
		// If this is null, divide later replaces it with the JVM's file.encoding default.
		this.encoding = MIME2Java.convert(encoding);
	}

	/**
	 * 分割を実行します
	 * 
	 * @param inputFileName
	 *            入力ファイル名（フルパス）
	 * @param outputFolderName
	 *            分割ファイル一時格納フォルダ名（フルパス）
	 * @throws BizTranException
	 */
	public void divide(String inputFileName, String outputFolderName) throws BizTranException {
		// The folder is created if absent, parents included. An existing path that is not a
		// directory is rejected before any input is opened.
		File outputFolder = new File(outputFolderName);
		if (!outputFolder.exists()) {
			if (!outputFolder.mkdirs()) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "一時出力フォルダの作成に失敗しました。");
			}
		} else if (!outputFolder.isDirectory()) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "一時出力フォルダがフォルダでありません。");
		}
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			File inputFile = new File(inputFileName);
			fis = new FileInputStream(inputFile);
			bis = new BufferedInputStream(fis);

			// This is resolved before the writer and reader are built, because both receive this
			// encoding.
			if (encoding == null) {
				encoding = System.getProperty("file.encoding");
			}

			TempFileWriter tmpWriter = new TempFileWriter(outputFolderName, "tmpBody", encoding);
			FixFlatDivisionReader reader = new FixFlatDivisionReader(fixFlatDivProp, bis, encoding, tmpWriter);
			String tmpFileName;
			// Each pass takes one unit from the reader. The loop ends only when a unit produces an
			// empty temp file, which is then deleted.
			while (true) {
				tmpFileName = reader.getNextLoop(divKeys);
				String divKey = reader.getDivisonKey();
				// File.length returns 0 for a missing file, so a counter with no output yet
				// reports 0 here.
				long beforeSize = getBeforeSize(outputFolderName);
				long thisSize = new File(tmpFileName).length();
				if (thisSize == 0) {
					tmpWriter.deleteTmpFile();
					break;
				}
				// Example with a limit of 100: 60 bytes already written plus a 30-byte unit gives
				// 90, so the unit is appended to the same file.
				if ((beforeSize + thisSize) < fixFlatDivProp.getFileSize()) {
					writeFixFlat(outputFolderName, tmpFileName);
				} else {
					// Example with a limit of 100 and 60 bytes written: a 50-byte unit moves to
					// the next counter and is written there, and that file stays open for more
					// units. A 120-byte unit also moves on, but because it alone reaches the
					// limit, its file is renamed with the key and the counter advances again.
					if (beforeSize > 0) {
						fileCounter++;
						writeFixFlat(outputFolderName, tmpFileName);
						if (thisSize >= fixFlatDivProp.getFileSize()) {
							addDivkey(outputFolderName, divKey);
							fileCounter++;
						}
					} else {
						// Nothing has been written under this counter yet. An oversized unit, e.g.
						// 150 bytes against a limit of 100, fills this file alone, and the file is
						// renamed with the key at once.
						writeFixFlat(outputFolderName, tmpFileName);
						addDivkey(outputFolderName, divKey);
						fileCounter++;
					}
				}
				// The temp file is removed once its bytes are in the output.
				tmpWriter.deleteTmpFile();
			}
		} catch (IOException e) {
			// I/O failures, including a missing input file, surface as BizTranException carrying
			// the cause's message.
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
		} finally {
			try {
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

	/**
	 * 一時ファイルから分割ファイル一時格納フォルダの固定移送データ格納ファイルに流し込みます
	 * 
	 * @param outputFolderName
	 *            分割ファイル一時格納フォルダ名（フルパス）
	 * @param tmpFileName
	 *            一時ファイル名（フルパス）
	 * @throws BizTranException
	 */
	private void writeFixFlat(String outputFolderName, String tmpFileName) throws BizTranException {
		DecimalFormat df = new DecimalFormat("000000000");
		// The name is the counter padded to nine digits, e.g. 7 gives 000000007, matching the
		// names used by getBeforeSize and addDivkey.
		String outputFileName = outputFolderName.concat(File.separator).concat(df.format(fileCounter));
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fis = new FileInputStream(tmpFileName);
			bis = new BufferedInputStream(fis);
			// The file is opened in append mode, so successive units accumulate in the same
			// output.
			fos = new FileOutputStream(outputFileName, true);
			bos = new BufferedOutputStream(fos);
			final int length = 100 * 1024;
			byte[] fbytes = new byte[length];
			int i = 0;
			// Copies in 100 KiB blocks until read returns -1, writing only the count actually
			// read.
			while ((i = bis.read(fbytes)) >= 0) {
				bos.write(fbytes, 0, i);
			}
			bos.flush();
		} catch (IOException e) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (fis != null) {
					fis.close();
				}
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

	/**
	 * 現在作業中の移送データファイルのサイズを返します
	 * 
	 * @param outputFolderName
	 *            分割ファイル一時格納フォルダ名（フルパス）
	 * @return サイズ
	 */
	private long getBeforeSize(String outputFolderName) {
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).concat(df.format(fileCounter));
		return new File(outputFileName).length();
	}

	/**
	 * 分割設定を分割済みファイルに付与します
	 * 
	 * @param outputFolderName
	 *            分割ファイル一時格納フォルダ名（フルパス）
	 * @param divKey
	 *            分割設定
	 * @throws BizTranException
	 */
	private void addDivkey(String outputFolderName, String divKey) throws BizTranException {
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).concat(df.format(fileCounter));
		// E.g. 000000003 with key A becomes 000000003_A. After the rename the unsuffixed name no
		// longer exists, so a later write under the same counter would begin a new file.
		String outputFileNameWithDivkey = outputFileName.concat("_").concat(divKey);
		boolean result = new File(outputFileName).renameTo(new File(outputFileNameWithDivkey));
		// renameTo reports failure only through its boolean, which is turned into an exception
		// here.
		if (!result) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, "分割後ファイルへの分割設定キーを付与に失敗しました。：" + outputFileName);
		}
	}
}
