/*
 * Fixed-length counterpart of CSVDivisionReader. It reads records of the configured byte length
 * and decodes each one with the input encoding. Each getNextLoop call writes one run of same-key
 * records to the temporary file. A record that starts a new key is held in record and reused on
 * the next call.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.TempFileWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 固定長データ読み込みクラス。
 *
 */
public class FixFlatDivisionReader {
	private BufferedInputStream bis;
	private FixFlatDivisionProperties divProp;
	private String encoding;
	private byte[] record;
	private FixFlatDivisionKey beforeKey;
	private TempFileWriter tmpWriter = null;

	/**
	 * コンストラクタ。
	 *
	 * @param divProp 固定長入力ファイル分割プロパティ
	 * @param bis 固定長入力ファイルバッファ
	 * @param encoding 入力ファイルエンコード
	 * @param tmpWriter 一時ファイル書き込みクラス
	 */
	public FixFlatDivisionReader(FixFlatDivisionProperties divProp
								,BufferedInputStream bis
								,String encoding
								,TempFileWriter tmpWriter) {
		this.divProp = divProp;
		this.bis = bis;
		this.encoding = encoding;
		this.beforeKey = null;
		this.record = null;
		this.tmpWriter = tmpWriter;
	}

	/**
	 * 次の分割単位を一時ファイルに書き出すメソッド。
	 *
	 * @param divKeys 設定分割キー（マルチキー）
	 * @return 一時ファイル名
	 * @throws BizTranException 業務トランザクション例外
	 */
	public String getNextLoop(String[] divKeys)
			throws BizTranException {
		StringBuffer loopBuffer = new StringBuffer();
		try{
			while (readRecord() != -1) {
				FixFlatDivisionKey thisKey = getDivKey(record,divKeys);
				// Same rule as the CSV reader: a key change ends the run only once data is
				// buffered or spilled.
				if (loopBuffer.length() != 0 || tmpWriter.getTmpSize() != 0) {
					if (beforeKey != null && !thisKey.equals(beforeKey)) {
						tmpWriter.write(loopBuffer.toString());
						loopBuffer = new StringBuffer();
						return tmpWriter.getTmpFileName();
					}
				}
				loopBuffer.append(new String(record,encoding));
				// Spills after 5,242,880 buffered characters.
				if (loopBuffer.length() >= 5*1024*1024) {
					tmpWriter.write(loopBuffer.toString());
					loopBuffer = new StringBuffer();
				}
				beforeKey = new FixFlatDivisionKey(
												thisKey.getDivKey()
												,thisKey.getKeyList());
				record = null;
			}
		}catch(IOException ie) {
			throw new BizTranException(
					AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,ie);
		}
		// Clearing record makes a later call read from the stream, which at the end returns -1
		// again and so writes an empty temp file.
		record = null;
		tmpWriter.write(loopBuffer.toString());
		loopBuffer = new StringBuffer();
		return tmpWriter.getTmpFileName();
	}

	/**
	 * 固定長レコード読み込みメソッド。
	 *
	 * @return 読み込んだバイト数（終端の場合は-1）
	 * @throws IOException 
	 */
	private int readRecord() throws IOException {
		// A non-null record was read but not consumed, so its length is returned without reading.
		if(record == null) {
			record = new byte[divProp.getRecordLength()];
			return bis.read(record) ;
		}
		return record.length;
	}

	/**
	 * 分割キー取得メソッド。
	 */
	public String getDivisonKey() {
		// Names the key of the last record appended, which is the run just written.
		return this.beforeKey.getDivKey();
	}

	/**
	 * 分割キー判定メソッド。
	 *
	 * @param record 固定長レコード
	 * @param divKeys 設定分割キー（マルチキー）
	 * @return 固定長入力分割キークラス
	 * @throws IOException 
	 */
	private FixFlatDivisionKey getDivKey(byte[] record
										,String[] divKeys)
			throws IOException {
		// 引数に最低１つ設定されているという前提
		for (String divKey : divKeys){
			List<FixFlatDivisionKeyIndex> keyIndexList
					= divProp.getKeyIndex(divKey);
			boolean isKey = false;
			List<String> thisKey = new ArrayList<String>();
			for (FixFlatDivisionKeyIndex keyIndex : keyIndexList){
				byte[] key = new byte[keyIndex.getLength()];
				// The field index is 1-based, so index 5 with length 3 copies bytes 4 to 6
				// (0-based) of the record.
				System.arraycopy(record,keyIndex.getIndex()-1,
								 key,0,keyIndex.getLength());
				String keyString = new String(key,encoding);
				thisKey.add(keyString);
				// Trimming means a field of only spaces counts as empty, so a padded blank key
				// falls through to the next key name.
				if (keyString != null && keyString.trim().length() > 0){
					isKey = true;
				}
			}
			if (isKey){
				return new FixFlatDivisionKey(divKey,thisKey);
			}
		}
		// 該当するキーが存在しない場合、先頭のキー名で空のキーを返す
		return new FixFlatDivisionKey(
					divKeys[0],new ArrayList<String>());
	}
}
