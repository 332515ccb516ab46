/*
 * Walks fixed-length tagged records and groups them into bodies. A body starts at a record whose
 * key equals a configured body start key, and it runs until the next such record, a footer start
 * record, or the end of input. The constructor skips leading records until the first body start
 * and keeps that record. Each getNextBodyLoop call writes one body's bytes to the given file and
 * returns that body's key. The shared record field carries the already-read start of the next body
 * between calls, and becomes null once a footer start or the end of input is reached.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.FileOutputStreamGetter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Description: ボディ単位リーダ
 * </p>
 */
public class FixTagDivisionBodyLoopReader {

	/**
	 * 分割設定
	 */
	private FixTagDivisionProperties divProp;

	/**
	 * 分割キー群
	 */
	private String[] divKeys;

	/**
	 * 現在ボディとして処理している分割区分
	 */
	private String thisKey;

	/**
	 * 固定長タグ分割レコード
	 */
	FixTagDivisionRecord record;

	/**
	 * 固定長タグリーダ
	 */
	FixTagDivisionReader reader;

	/**
	 * 固定長タグ移送データ分割レコードリーダ
	 * 
	 * @param fis
	 *            入力データ
	 * @param divProp
	 *            分割設定
	 * @param encoding
	 *            エンコーディング
	 * @param divKeys
	 *            対象分割区分
	 * @throws BizTranException
	 */
	public FixTagDivisionBodyLoopReader(FileInputStream fis, FixTagDivisionProperties divProp, String encoding, String[] divKeys)
			throws BizTranException {

		this.divProp = divProp;
		this.divKeys = divKeys;

		reader = new FixTagDivisionReader(fis, divProp, encoding);

		record = new FixTagDivisionRecord();
		// Records before the first body start, such as header records, are read and discarded
		// here.
		while (reader.getNextRecord(record) != -1) {
			thisKey = getBodyStartKey(record);
			if (thisKey != null) {
				break;
			}
		}
		// Without any body start record there is no body to return.
		if (thisKey == null) {
			record = null;
		}
	}

	/**
	 * 次のボディ単位を読み込み、指定された一時ファイルに出力します
	 * 
	 * @param bodyFile
	 *            ボディのみの一時ファイル
	 * @return 分割設定
	 * @throws BizTranException
	 */
	public String getNextBodyLoop(File bodyFile) throws BizTranException {
		String divKey = null;

		if (record == null) {
			return null;
		}

		// The body begins with the record already held, which is this body's start record.
		List<byte[]> bodyBytesList = new ArrayList<byte[]>();
		bodyBytesList.add(record.getRecord());

		long byteCount = 0;
		byteCount += record.getRecord().length;
		divKey = thisKey;
		while (true) {
			if (reader.getNextRecord(record) == -1) {
				record = null;
				break;
			}
			// A footer start ends this body and also every later call, since record becomes null.
			// The footer record itself is not kept.
			if (isFooterStart(record)) {
				record = null;
				break;
			} else {
				// A new body start is kept in record and thisKey for the next call and is not part
				// of this body.
				String nextKey = getBodyStartKey(record);
				if (nextKey != null) {
					thisKey = nextKey;
					break;
				} else {
					// Keeping the array in the list works because getNextRecord allocates a new
					// array for each record.
					bodyBytesList.add(record.getRecord());
					byteCount += record.getRecord().length;
					// Every 5 MiB (5,242,880 bytes) the batch is written out and cleared, which
					// bounds memory for large bodies. As a result, writeTmpFile may run several
					// times for one body, always writing the list in order.
					if (byteCount >= 5 * 1024 * 1024) {
						writeTmpFile(bodyFile, bodyBytesList);
						bodyBytesList = new ArrayList<byte[]>();
						byteCount = 0;
					}
				}
			}
		}

		writeTmpFile(bodyFile, bodyBytesList);

		return divKey;
	}

	/**
	 * byteバッファーリストをファイル出力します
	 * 
	 * @param tmpFile
	 *            出力ファイル
	 * @param bodyBytesList
	 *            byteバッファーリスト
	 * @throws BizTranException
	 */
	private void writeTmpFile(File tmpFile, List<byte[]> bodyBytesList) throws BizTranException {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = FileOutputStreamGetter.getFileOutputStream(tmpFile, true);
			bos = new BufferedOutputStream(fos);
			for (byte[] bodyBytes : bodyBytesList) {
				bos.write(bodyBytes);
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

	/**
	 * 指定されたレコードのボディ開始キーを取得します
	 * 
	 * @param target
	 *            対象レコード
	 * @return ボディ開始キー
	 */
	private String getBodyStartKey(FixTagDivisionRecord target) {
		// Keys are tried in divKeys order and the first match wins. Each key must have an entry in
		// divProp.
		for (String divKey : divKeys) {
			FixTagDivisionKeyBodyFooter keys = divProp.getKeyBodyFooter(divKey);
			if (Arrays.equals(target.getKey(), keys.getKeyBodyStart())) {
				return divKey;
			}
		}
		return null;
	}

	/**
	 * 指定されたレコードがフッター開始キーを判定します
	 * 
	 * @param target
	 *            対象レコード
	 * @return true：フッター開始キー
	 */
	private boolean isFooterStart(FixTagDivisionRecord target) {
		for (String divKey : divKeys) {
			FixTagDivisionKeyBodyFooter keys = divProp.getKeyBodyFooter(divKey);
			if (Arrays.equals(target.getKey(), keys.getKeyFooterStart())) {
				return true;
			}
		}
		return false;
	}
}
