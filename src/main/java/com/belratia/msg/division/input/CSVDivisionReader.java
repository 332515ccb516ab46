/*
 * Splits CSV input into runs of consecutive lines that share a division key. Each getNextLoop call
 * writes one run to the temporary file and returns that file's name. beforeKey carries the last
 * key across calls, so getDivisonKey names the key of the run just written.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.msg.csv.CSVTokenizer;
import com.belratia.msg.division.TempFileWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CSVデータ読み込みクラス。
 *
 */
public class CSVDivisionReader {
	private BufferedReader br;
	private CsvDivisionProperties csvDivProp;
	/**
	 * Holds a line that was read but not yet consumed; readLine returns it again instead of
	 * reading, which is how the first line of a new key is pushed back to the next call.
	 */
	private String line;
	private CSVDivisionKey beforeKey;
	private TempFileWriter tmpWriter = null;

	/**
	 * コンストラクタ。
	 *
	 * @param csvDivProp CSV分割プロパティクラス
	 * @param br CSVファイルバッファ
	 * @param tmpWriter 一時ファイル書き込みクラス
	 */
	public CSVDivisionReader(CsvDivisionProperties csvDivProp
							,BufferedReader br,TempFileWriter tmpWriter) {
		this.csvDivProp = csvDivProp;
		this.br = br;
		this.beforeKey = null;
		this.line = null;
		this.tmpWriter = tmpWriter;
	}

	/**
	 * 次の分割単位を一時ファイルに書き出すメソッド。
	 *
	 * @param divKeys 設定分割キー（マルチキー）
	 * @return 一時ファイル名
	 * @throws IOException 入出力エラー
	 * @throws BizTranException 業務トランザクション例外
	 */
	public String getNextLoop(String[] divKeys)
						throws IOException, BizTranException {
		try{
			StringBuffer lineBuffer = new StringBuffer();
			while ((line = readLine()) != null) {
				CSVTokenizer csvTokenizer = new CSVTokenizer(line);
				List<String> lineList = new ArrayList<String>();
				while (csvTokenizer.hasMoreTokens()) {
					lineList.add(csvTokenizer.nextToken());
				}
				CSVDivisionKey thisKey = this.getDivKey(lineList,divKeys);

				// A key change ends the run only once something is buffered or spilled; the caller
				// deletes the temp file between calls, so the pushed-back line opens the next run
				// without a comparison.
				if (lineBuffer.length() != 0 || tmpWriter.getTmpSize() != 0) {
					if (beforeKey != null && !thisKey.equals(beforeKey)) {
						tmpWriter.write(lineBuffer.toString());
						lineBuffer = new StringBuffer();
						return tmpWriter.getTmpFileName();
					}
				}

				lineBuffer.append(line);
				// Spills to the temporary file once the buffer reaches 5,242,880 characters (5 ×
				// 1024 × 1024); the nonzero temp size then keeps the run open.
				if (lineBuffer.length() >= 5*1024*1024) {
					tmpWriter.write(lineBuffer.toString());
					lineBuffer = new StringBuffer();
				}
				beforeKey = new CSVDivisionKey(thisKey.getDivKey()
											  ,thisKey.getKeyList());
				line = null;
			}
			// At end of input the remainder is written even when it is empty, so an exhausted
			// reader returns a zero-length file, which the caller treats as the end.
			tmpWriter.write(lineBuffer.toString());
			lineBuffer = new StringBuffer();
			return tmpWriter.getTmpFileName();
		}catch (Exception e) {
			throw new BizTranException(
							AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,e);
		}
	}

	/**
	 * CSV行読み込みメソッド。
	 *
	 * @return 1行データ（改行付き）
	 * @throws IOException
	 */
	private String readLine() throws IOException {
		if (line == null) {
			line = br.readLine();
			if (line != null) {
				line = line.concat("\r\n");
			}
		}
		return line;
	}

	public String getDivisonKey() {
		// まだ1行も読み込んでいない場合はキーなし
		if (this.beforeKey == null) {
			return null;
		}
		return this.beforeKey.getDivKey();
	}

	/**
	 * 分割キー判定メソッド。
	 *
	 * @param lineList 1レコードのCSV値リスト
	 * @param divKeys 設定分割キー（マルチキー）
	 * @return CSV分割キークラス
	 */
	private CSVDivisionKey getDivKey(List<String> lineList
									,String[] divKeys) {
		// 引数に最低１つ設定されているという前提
		for (String divKey : divKeys){
			int[] keyIndex = csvDivProp.getKeyIndex(divKey);
			boolean isKey = false;
			List<String> thisKey = new ArrayList<String>();
			for (int i = 0; i < keyIndex.length; i++){
				// Indexes are 1-based. With key A on column {2} and key B on columns {3,4}, the
				// line x,,y,z gives A an empty value, so B wins with [y, z]. A line with too few
				// columns throws IndexOutOfBoundsException, which getNextLoop wraps in
				// BizTranException.
				String value = lineList.get(keyIndex[i]-1);
				thisKey.add(value);
				if (value != null && value.length() > 0){
					isKey = true;
				}
			}
			if (isKey){
				return new CSVDivisionKey(divKey,thisKey);
			}
		}
		// 該当するキーが存在しない場合、先頭のキー名で空のキーを返す
		return new CSVDivisionKey(divKeys[0],new ArrayList<String>());
	}
}
