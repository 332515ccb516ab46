/*
 * Loads the division and union settings file named by the MappingInfo, checks it with
 * DivisionPropertiesValidator, and keeps the parsed size threshold and the input and output
 * message types and encodings. All loading and checking happens in the constructor; afterwards the
 * getters only read fields or wrap the loaded configuration. Each format-specific getter builds a
 * new object over the same PropertiesConfiguration, and the division getters also pass fileSize. A
 * size string that cannot be parsed does not fail construction; instead it turns division off in
 * the MappingInfo.
 */
package com.belratia.msg.division;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.common.util.MappingInfo;
import com.belratia.msg.division.input.CsvDivisionProperties;
import com.belratia.msg.division.input.FixFlatDivisionProperties;
import com.belratia.msg.division.input.FixTagDivisionProperties;
import com.belratia.msg.division.input.XmlDivisionProperties;
import com.belratia.msg.division.output.FixTagUnionProperties;
import com.belratia.msg.division.output.XmlUnionProperties;

import java.io.FileInputStream;
import java.io.IOException;

import jp.co.argo21.nts.commons.properties.PropertyParseException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 電文分割・結合設定内容を管理します。
 */
public class DivisionProperties {

	// -- 定数
	public static final int TMP_FILE_SIZE = 5 * 1024 * 1024;	// 分割テンポラリファイルの閾値

	/**
	 * Root division key: the validator starts its walk of the child-key lists here, so the first
	 * list is read from input.child.key.top.
	 */
	public static final String DIVISION_TOP = "top";

	/**
	 * Accepted msgtype values; the validator compares them with equals, so case matters.
	 */
	public static final String DIVISION_MSGTYPE_XML = "XML";
	public static final String DIVISION_MSGTYPE_FIXFLAT = "FIX_FLAT";
	public static final String DIVISION_MSGTYPE_FIXTAG = "FIX_TAG";
	public static final String DIVISION_MSGTYPE_CSV = "CSV";

	public static final String DIVISION_COMMON_INPUT_FILESIZE = "input.filesize";		// １ファイルの分割後のサイズの閾値
	public static final String DIVISION_COMMON_INPUT_MSGTYPE = "input.msgtype";
	public static final String DIVISION_COMMON_INPUT_ENCODING = "input.encoding";
	public static final String DIVISION_COMMON_OUTPUT_MSGTYPE = "output.msgtype";
	public static final String DIVISION_COMMON_OUTPUT_ENCODING = "output.encoding";
	/**
	 * Keys ending in a dot are prefixes that take a division key appended, e.g. input.child.key.
	 * plus top gives input.child.key.top.
	 */
	public static final String DIVISION_INPUT_CHILDKEY = "input.child.key.";

	public static final String DIVISION_XML_INPUT_TAGNAME = "input.xml.tag.name.";
	public static final String DIVISION_XML_INPUT_TAGNAME_PARENT = "input.xml.tag.parent.name.";
	public static final String DIVISION_XML_OUTPUT_TAGNAME = "output.xml.tag.name.";
	public static final String DIVISION_XML_OUTPUT_TAGNAME_PARENT = "output.xml.tag.parent.name.";

	public static final String DIVISION_FIXFLAT_INPUT_RECORD_LENGTH = "input.fixflat.record.length";
	public static final String DIVISION_FIXFLAT_INPUT_KEY_INDEX = "input.fixflat.key.index.";
	public static final String DIVISION_FIXFLAT_INPUT_KEY_LENGTH = "input.fixflat.key.length.";

	public static final String DIVISION_FIXTAG_INPUT_KEY_INDEX = "input.fixtag.key.index";
	public static final String DIVISION_FIXTAG_INPUT_KEY_LENGTH = "input.fixtag.key.length";
	public static final String DIVISION_FIXTAG_INPUT_RECORD_LENGTH = "input.fixtag.record.length";
	public static final String DIVISION_FIXTAG_INPUT_KEY_BODY_START = "input.fixtag.key.bodystart.";
	public static final String DIVISION_FIXTAG_INPUT_KEY_FOOTER_START = "input.fixtag.key.footerstart.";

	public static final String DIVISION_FIXTAG_OUTPUT_KEY_INDEX = "output.fixtag.key.index";
	public static final String DIVISION_FIXTAG_OUTPUT_KEY_LENGTH = "output.fixtag.key.length";
	public static final String DIVISION_FIXTAG_OUTPUT_RECORD_LENGTH = "output.fixtag.record.length";
	public static final String DIVISION_FIXTAG_OUTPUT_KEY_BODY_START = "output.fixtag.key.bodystart.";
	public static final String DIVISION_FIXTAG_OUTPUT_KEY_FOOTER_START = "output.fixtag.key.footerstart.";

	public static final String DIVISION_CSV_INPUT_KEY_INDEX = "input.csv.key.index.";

	private PropertiesConfiguration propConf;
	private long fileSize;

	private String inputMsgType = null;
	private String inputEncoding = null;
	private String outputMsgType = null;
	private String outputEncoding = null;

	/**
	 * DivisionProperties
	 *
	 * 電文分割・結合設定の初期化。
	 * 設定情報を読込する。
	 *
	 * @param mapinfo 変換用のパラメータ（分割設定ファイルのパスを含む）
	 * @throws BizTranException
	 * 					分割・結合設定ファイルが存在しない（IOException）
	 * 					分割・結合設定ファイルの内容不備（Exception）
	 */
	public DivisionProperties(MappingInfo mapinfo) throws BizTranException {
		//分割プロパティ設定情報のロード
		propConf = new PropertiesConfiguration();
		try {
			// A missing file makes the FileInputStream constructor throw, which lands in the
			// IOException branch and is reported as not found; a failure inside load is reported
			// as abnormal content.
			FileInputStream inputstream = new FileInputStream( mapinfo.getDividePropFilePath() );
			try {
				propConf.load( inputstream );
			} finally {
				// Closing in finally releases the stream even when load throws.
				inputstream.close();
			}
		} catch (ConfigurationException e) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_ABNORMAL,e.getMessage());
		} catch (IOException e) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_NOT_FOUND,e.getMessage());
		}

		//プロパティ値の妥当性チェック
		try {
			// A PropertyParseException from validation is mapped to the abnormal-content message,
			// and the fields below are then never set.
			DivisionPropertiesValidator validator = new DivisionPropertiesValidator();
			validator.validate(propConf);

			//ファイルサイズ取得
			analysisFileSize( propConf.getString(DIVISION_COMMON_INPUT_FILESIZE),mapinfo );

			//入出力メッセージ形式・文字コード取得
			inputMsgType = propConf.getString(DIVISION_COMMON_INPUT_MSGTYPE);
			inputEncoding = propConf.getString(DIVISION_COMMON_INPUT_ENCODING);
			outputMsgType = propConf.getString(DIVISION_COMMON_OUTPUT_MSGTYPE);
			outputEncoding = propConf.getString(DIVISION_COMMON_OUTPUT_ENCODING);

		} catch (PropertyParseException e) {
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_ABNORMAL,e.getMessage());
		}

	}

	/**
	 * analysisFileSize
	 *
	 * ファイルサイズ文字列を解析し、バイト数を求め、フィールドに設定する。
	 *
	 * @param fs 　ファイルサイズ文字列
	 * @param mapinfo 変換用のパラメータ
	 */
	private void analysisFileSize(String fs,MappingInfo mapinfo){
		//解析
		fs = fs.toLowerCase();
		// Lower-casing first lets both M and K suffixes through. For example, 1.5m gives
		// ceil(1.5*1048576) = 1572864, 2.3k gives ceil(2355.2) = 2356, and ceil rounds fractional
		// sizes up to whole bytes.
		try{
			if( fs.endsWith("m") ){
				double fileSizeM = Double.parseDouble( fs.substring(0,fs.length()-1) );
				fileSize = (long) Math.ceil( fileSizeM*1024*1024 );
			}else if( fs.endsWith("k") ){
				double fileSizeK = Double.parseDouble( fs.substring(0,fs.length()-1) );
				fileSize = (long) Math.ceil( fileSizeK*1024 );
			}else{
				// Without a suffix only a whole number parses, so 500 means 500 bytes; a value
				// such as 1.5 throws and falls into the catch, which leaves fileSize at 0 and
				// switches division off.
				fileSize = Long.parseLong(fs);
			}
		}catch(NumberFormatException e){
			//ファイルサイズの分割設定不備を検出した場合
			//分割を行わないように設定する。
			mapinfo.setDoDivide(false);
		}

	}

	/**
	 * ファイルサイズを取得する。
	 *
	 * @return ファイルサイズ
	 */
	public long getFileSize() {
		// Zero when the size string failed to parse.
		return fileSize;
	}

	/**
	 * 入力電文形式を取得する。
	 *
	 * @return 入力電文形式
	 */
	public String getInputMsgType() {
		return inputMsgType;
	}

	/**
	 * 入力電文文字コードを取得する。
	 *
	 * @return 入力電文文字コード
	 */
	public String getInputEncoding() {
		return inputEncoding;
	}

	/**
	 * 出力電文形式を取得する。
	 *
	 * @return 出力電文形式
	 */
	public String getOutputMsgType() {
		return outputMsgType;
	}

	/**
	 * 出力電文文字コードを取得する。
	 *
	 * @return 出力電文文字コード
	 */
	public String getOutputEncoding() {
		return outputEncoding;
	}

	/**
	 * XMLの分割定義情報を取得する。
	 *
	 * @return XMLの分割定義情報
	 */
	public XmlDivisionProperties getXmlDivisionProperties() {
		// Each call creates a new object; the division variants get fileSize, while the union
		// variants get only the configuration.
		return new XmlDivisionProperties( propConf,fileSize );
	}

	/**
	 * XMLの結合定義情報を取得する。
	 *
	 * @return XMLの結合定義情報
	 */
	public XmlUnionProperties getXmlUnionProperties() {
		return new XmlUnionProperties( propConf );
	}

	/**
	 * 固定長電文の分割定義情報を取得する。
	 *
	 * @return 固定長電文の分割定義情報
	 */
	public FixFlatDivisionProperties getFixFlatDivisionProperties(String[] divKeys) {
		return new FixFlatDivisionProperties( propConf,divKeys,fileSize );
	}

	/**
	 * タグ付き固定長電文の分割定義情報を取得する。
	 *
	 * @return タグ付き固定長電文の分割定義情報
	 */
	public FixTagDivisionProperties getFixTagDivisionProperties(String[] divKeys) {
		return new FixTagDivisionProperties( propConf,divKeys,fileSize );
	}

	/**
	 * タグ付き固定長電文の結合定義情報を取得する。
	 *
	 * @return タグ付き固定長電文の結合定義情報
	 */
	public FixTagUnionProperties getFixTagUnionProperties(String[] divKeys) {
		return new FixTagUnionProperties( propConf,divKeys );
	}

	/**
	 * CSVの分割定義情報を取得する。
	 *
	 * @return CSVの分割定義情報
	 */
	public CsvDivisionProperties getCsvDivisionProperties(String[] divKeys) {
		return new CsvDivisionProperties( propConf,divKeys,fileSize );
	}

	/**
	 * 子電文が共通の場合の子ルートキーを取得する。
	 *
	 * @param key キー情報
	 * @return 子ルートキー
	 */
	public String[] getChildKeys(String key){
		// Commons Configuration splits a comma-separated value into elements, so
		// input.child.key.top=a,b yields {a, b}; a missing key gives an empty array.
		return propConf.getStringArray(DIVISION_INPUT_CHILDKEY + key);
	}
	
}
