/*
 * Appends text to one temporary file at folder + separator + name, reports that file's name and
 * size, and deletes it. The division readers fill the file run by run, and CsvDivisioner copies
 * and removes it between runs.
 */
package com.belratia.msg.division;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 一時ファイル書き込みクラス。
 *
 */
public class TempFileWriter {
	private String tmpFileName;
	private String encoding = null;

	public TempFileWriter(String tmpFolderName,String tmpBody
						 ,String encoding) {
		this.encoding = encoding;
		this.tmpFileName = tmpFolderName
						  .concat(File.separator).concat(tmpBody);
	}

	/**
	 * 一時ファイルへのテキスト追記処理。
	 *
	 * @param body テキストデータ
	 */
	public void write(String body) throws BizTranException {
		BufferedWriter bw = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		try{
			// Each call opens the file in append mode through the retrying getter and closes it
			// again, so text from earlier calls is kept until deleteTmpFile.
			fos = FileOutputStreamGetter.getFileOutputStream(tmpFileName,true);
			// A null encoding falls back to the platform default charset.
			if (encoding == null) {
				osw = new OutputStreamWriter(fos);
			}else{
				osw = new OutputStreamWriter(fos,encoding);
			}
			bw = new BufferedWriter(osw);
			osw.write(body);
			bw.close();
		}catch (Exception e) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL
									  ,e);
		}finally{
			try{
				if (bw != null) bw.close();
				if (osw != null) osw.close();
				if (fos != null) fos.close();
			}catch (IOException ioe) {
			}
		}
	}

	/**
	 * 一時ファイル名を取得するメソッド。
	 *
	 * @return 一時ファイル名
	 */
	public String getTmpFileName() {
		return this.tmpFileName;
	}

	/**
	 * 一時ファイルサイズを取得するメソッド。
	 *
	 * @return 一時ファイルサイズ
	 */
	public long getTmpSize() {
		// File.length gives 0 for a missing file, which the readers treat as nothing spilled yet.
		return new File(this.tmpFileName).length();
	}

	/**
	 * 一時ファイルを削除するメソッド。
	 *
	 * @throws BizTranException
	 */
	public void deleteTmpFile() throws BizTranException {
		// A missing file is not an error; only a failed delete of an existing file is.
		if (new File(this.tmpFileName).exists()) {
			if (!new File(this.tmpFileName).delete()) {
				throw new BizTranException(
							AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL
						   ,"\u4e00\u6642\u30d5\u30a1\u30a4\u30eb\u306e\u524a\u9664\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\uff1a"
						   +this.tmpFileName);
			}
		}
	}
}
