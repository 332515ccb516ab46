/*
 * Divides a CSV file into numbered output files in one folder. It pulls key runs from
 * CSVDivisionReader through a single temporary file and appends each run to the current output
 * file. fileCounter names that file, and a run that would bring it to the configured size starts a
 * new file. A file holding a run of at least that size is renamed with the key name as a suffix.
 * Each run is written whole into one file.
 */
package com.belratia.msg.division.input;

import com.belratia.common.io.MIME2Java;
import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.TempFileWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * CSV入力ファイル分割クラス。
 *
 */
public class CsvDivisioner {
	private CsvDivisionProperties csvDivProp = null;
	private String[] divKeys = null;
	private String encoding = null;
	/**
	 * Number of the output file being filled, formatted to nine digits, so 1 becomes 000000001.
	 */
	private int fileCounter;

	/**
	 * コンストラクタ。
	 *
	 * @param csvDivProp CSV入力ファイル分割プロパティ
	 * @param divKeys 分割キー（マルチキー）
	 * @param encoding 入力ファイルエンコード
	 */
	public CsvDivisioner(CsvDivisionProperties csvDivProp
						,String[] divKeys,String encoding) {
		this.csvDivProp = csvDivProp;
		this.divKeys = divKeys;
		// A null result makes divide read the input with the platform default charset.
		this.encoding = MIME2Java.convert(encoding);
		this.fileCounter = 1;
	}

	/**
	 * 入力ファイル分割メソッド。
	 *
	 * @param inputFileName 入力ファイル名
	 * @param outputFolderName 出力フォルダ名
	 * @throws BizTranException 業務トランザクション例外
	 */
	public void divide(String inputFileName
					  ,String outputFolderName)
							throws BizTranException {
		// 出力フォルダ作成
		File outputFolder = new File(outputFolderName);
		if(!outputFolder.exists()) {
			if (!outputFolder.mkdirs()) {
				throw new BizTranException(
					AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL
				   ,"\u4e00\u6642\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u306e\u4f5c\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			}
		}else{
			if (!outputFolder.isDirectory()) {
				throw new BizTranException(
					AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL
				   ,"\u4e00\u6642\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u30d5\u30a9\u30eb\u30c0\u3067\u3042\u308a\u307e\u305b\u3093\u3002");
			}
		}

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try{
			File inputFile = new File(inputFileName);
			fis = new FileInputStream(inputFile);
			if (encoding == null) {
				isr = new InputStreamReader(fis);
				// The default charset name is stored so the temporary file is written in the same
				// encoding the input was read with; output files then receive those bytes
				// unchanged.
				encoding = System.getProperty("file.encoding");
			}else{
				isr = new InputStreamReader(fis,encoding);
			}
			br = new BufferedReader(isr);
			TempFileWriter tmpWriter
					= new TempFileWriter(outputFolderName,"tmpBody"
										,encoding);
			CSVDivisionReader reader
					= new CSVDivisionReader(csvDivProp,br,tmpWriter);
			while (true) {
				String tmpFileName = reader.getNextLoop(divKeys);
				String divKey = reader.getDivisonKey();
				// Size of the output file for the current number, or 0 if it does not exist yet.
				long beforeSize = this.getBeforeSize(outputFolderName);
				long thisSize =  new File(tmpFileName).length();
				// Only an exhausted reader yields an empty temp file, because every run holds at
				// least one line ending in CRLF.
				if (thisSize == 0) {
					tmpWriter.deleteTmpFile();
					break;
				}
				// Worked example with size 100 and runs of 40, 50, 30 and 120 bytes: 40 and 50
				// share 000000001 (90 bytes). The 30-byte run would make 120, so it opens
				// 000000002. The 120-byte run then opens 000000003, which gets the key suffix, and
				// the counter moves to 4.
				if (beforeSize + thisSize < csvDivProp.getFileSize()) {
					this.writeCSV(outputFolderName,tmpFileName);
				}else{
					if (beforeSize > 0) {
						//２回目以降
						fileCounter++;
						this.writeCSV(outputFolderName,tmpFileName);
						// A run at or above the size on its own gets a renamed file, and the
						// counter moves on so the next run starts a fresh one.
						if (thisSize >= csvDivProp.getFileSize()) {
							this.addDivkey(outputFolderName,divKey);
							fileCounter++;
						}
					}else{
						//はじめのループ
						this.writeCSV(outputFolderName,tmpFileName);
						// Reached with an empty current file and a run of at least the size: the
						// run is written, the file is renamed and the counter advances.
						this.addDivkey(outputFolderName,divKey);
						fileCounter++;
					}
				}
				// Deleting the file here lets the reader see an empty temp file and start its next
				// run without comparing keys.
				tmpWriter.deleteTmpFile();
			}
		}catch(IOException e) {
			throw new BizTranException(
			    AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,e.getMessage());
		}finally{
			try{
				if (fis != null) fis.close();
				if (isr != null) isr.close();
				if (br != null) br.close();
			}catch (IOException ie) {
			}
		}
	}

	/**
	 * 一時ファイルの内容を出力ファイルへ追記するメソッド。
	 *
	 * @param outputFolderName 出力フォルダ
	 * @param tmpFileName 一時ファイル名
	 * @throws BizTranException 業務トランザクション例外
	 */
	private void writeCSV(String outputFolderName,String tmpFileName)
												throws BizTranException{
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).
								concat(df.format(fileCounter));
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try{
			fis = new FileInputStream(tmpFileName);
			bis = new BufferedInputStream(fis);
			fos= new FileOutputStream(outputFileName,true);
			bos = new BufferedOutputStream(fos);
			int length;
			byte fbytes[] = new byte[1024*100];
			// Raw bytes are copied in 102,400-byte chunks and appended, so the output keeps the
			// temp file's encoding.
			while((length = bis.read(fbytes)) >= 0) {
				bos.write(fbytes,0,length);
			}
			bos.flush();
		}catch(IOException e) {
			throw new BizTranException(
					AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,e.getMessage());
		}finally{
			try{
				if (bis != null) bis.close();
				if (fis != null) fis.close();
				if (bos != null) bos.close();
				if (fos != null) fos.close();
			}catch (IOException ie) {
			}
		}
	}

	/**
	 * 現在の出力ファイルのサイズ取得メソッド。
	 *
	 * @param outputFolderName 出力フォルダ名
	 * @return 現在の出力ファイルのサイズ
	 */
	private long getBeforeSize(String outputFolderName) {
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).
								concat(df.format(fileCounter));
		return new File(outputFileName).length();
	}

	/**
	 * 出力ファイル名への分割キー付与メソッド。
	 *
	 * @param outputFolderName フォルダ名
	 * @param divKey 分割キー
	 * @throws BizTranException 業務トランザクション例外
	 */
	private void addDivkey(String outputFolderName,String divKey)
											throws BizTranException{
		DecimalFormat df = new DecimalFormat("000000000");
		String outputFileName = outputFolderName.concat(File.separator).
								concat(df.format(fileCounter));
		String outputFileNameWithDivkey = outputFileName.concat("_").
												concat(divKey);
		// Only the file for the current counter is renamed, using the key name from divKeys rather
		// than its values, for example 000000003_A.
		boolean result = new File(outputFileName).renameTo(
							new File(outputFileNameWithDivkey));
		if (!result){
			throw new BizTranException(
					AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL
				   ,"\u5206\u5272\u5f8c\u30d5\u30a1\u30a4\u30eb\u3078\u306e\u5206\u5272\u8a2d\u5b9a\u30ad\u30fc\u3092\u4ed8\u4e0e\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\uff1a"
				   +outputFileName);
		}
	}
}
