/*
 * Checks a loaded division settings configuration by registering value checks on a
 * PropertiesValidator and running them all in one final validate call. The common input and output
 * keys are registered first. The input message type then picks a recursive walk that starts at the
 * top key, follows the input.child.key lists depth-first, registers per-key checks and returns the
 * keys it visited in pre-order. That key list then drives the per-key checks for the output
 * message type. Child lists are read from the raw configuration while checks are being registered,
 * before any check has run.
 */
package com.belratia.msg.division;

import java.util.ArrayList;
import java.util.List;

import jp.co.argo21.nts.commons.properties.ArrayCountValidator;
import jp.co.argo21.nts.commons.properties.ConditionJudgmentLeaf;
import jp.co.argo21.nts.commons.properties.ConditionValidator;
import jp.co.argo21.nts.commons.properties.ExistCondition;
import jp.co.argo21.nts.commons.properties.IsDigitValidator;
import jp.co.argo21.nts.commons.properties.IsNotEmptyOrNotNullValidator;
import jp.co.argo21.nts.commons.properties.PropertiesValidator;
import jp.co.argo21.nts.commons.properties.PropertyParseException;
import jp.co.argo21.nts.commons.properties.SimpleValidator;

import org.apache.commons.configuration.Configuration;

/**
 * 分割・結合設定ファイルの内容をチェックするクラス
 */
public class DivisionPropertiesValidator {

	/**
	 * 設定ファイルの内容を検査する
	 * 
	 * @param config			プロパティ設定内容
	 * @throws PropertyParseException 設定内容に不備がある場合
	 */
	public void validate(Configuration config) throws PropertyParseException {
		
		PropertiesValidator pv = new PropertiesValidator(config);
		
		//入力電文共通設定
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_INPUT_FILESIZE, new IsNotEmptyOrNotNullValidator()));
		// One key gets two separate validators: a presence check first, then IsFileSizeValidator;
		// the msgtype keys are handled the same way below.
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_INPUT_FILESIZE, new IsFileSizeValidator()));
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_INPUT_MSGTYPE, new IsNotEmptyOrNotNullValidator()));
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_INPUT_MSGTYPE, new MessageTypeValidator()));
		// Encodings get no presence check here, only EncodingValidator.
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_INPUT_ENCODING, new EncodingValidator()));
		
		//出力電文共通設定
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_OUTPUT_MSGTYPE, new IsNotEmptyOrNotNullValidator()));
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_OUTPUT_MSGTYPE, new MessageTypeValidator()));
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_COMMON_OUTPUT_ENCODING, new EncodingValidator()));

		// These are read before any check has run, so they may be null or unknown; comparing with
		// the constant first keeps a null from throwing and matches none of the branches.
		String inputMsgType = config.getString(DivisionProperties.DIVISION_COMMON_INPUT_MSGTYPE);
		String outputMsgType = config.getString(DivisionProperties.DIVISION_COMMON_OUTPUT_MSGTYPE);

		//評価対象のキーを順番に保持しておくリスト
		List<String> keyList;

		//入力・出力電文の組み合わせチェック
		if(DivisionProperties.DIVISION_MSGTYPE_XML.equals(inputMsgType)){
			
			//XML入力チェック
			keyList = validateInputXML(pv, config, DivisionProperties.DIVISION_TOP);
			
		}else if(DivisionProperties.DIVISION_MSGTYPE_FIXFLAT.equals(inputMsgType)){
			
			//固定長入力チェック
			keyList = validateInputFIXFLAT(pv, config, DivisionProperties.DIVISION_TOP);
			
		}else if(DivisionProperties.DIVISION_MSGTYPE_FIXTAG.equals(inputMsgType)){

			//タグ付き固定長入力チェック
			keyList = validateInputFIXTAG(pv, config, DivisionProperties.DIVISION_TOP);

		}else if(DivisionProperties.DIVISION_MSGTYPE_CSV.equals(inputMsgType)){
			//CSV入力チェック
			keyList = validateInputCSV(pv, config, DivisionProperties.DIVISION_TOP);
		}else{
			// An unrecognized input type registers no per-key checks and leaves the list empty, so
			// the output step adds only the checks that do not depend on keys.
			keyList = new ArrayList<String>(); 
		}
		
		// Only XML and FIX_TAG outputs have checks of their own; FIX_FLAT and CSV outputs get only
		// the common checks.
		if(DivisionProperties.DIVISION_MSGTYPE_XML.equals(outputMsgType)){
			//XML出力チェック
			validateOutputXML(pv, config, keyList);
			
		}else if(DivisionProperties.DIVISION_MSGTYPE_FIXTAG.equals(outputMsgType)){
			//タグ付き固定長出力チェック
			validateOutputFIXTAG(pv, config, keyList);
		}
		
		//全バリデータで入力チェック
		pv.validate();
	}

	/**
	 * タグ付き固定長出力電文のプロパティの設定内容を検査する。
	 * 
	 * @param keyList 評価対象のキーのリスト
	 */
	private void validateOutputFIXTAG(PropertiesValidator pv, Configuration config, List<String> keyList) {
		
		// Index and length are each checked for digits and tied to each other through
		// ArrayCountValidator, once for the whole output rather than per key.
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_INDEX, new IsDigitValidator()));
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_INDEX, new String[]{DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_LENGTH}));
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_LENGTH, new IsDigitValidator()));
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_LENGTH, new String[]{DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_INDEX}));
		
		// For each division key, bodystart must be present and is checked against index and
		// length; footerstart is checked only when it exists.
		for(String divKey : keyList){

			pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_BODY_START + divKey, new IsNotEmptyOrNotNullValidator()));
			pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_BODY_START + divKey, 
					new String[]{DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_INDEX,DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_LENGTH}));
			
			//footerが存在するときだけバリデータを追加
			ConditionJudgmentLeaf footerStartExistJudg = new ConditionJudgmentLeaf(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_FOOTER_START + divKey);
			footerStartExistJudg.addCondition(new ExistCondition());
			
			//条件に対するプロパティ(DIVISION_FIXTAG_OUTPUT_KEY_FOOTER_START + divKey)のバリデータを作成
			ConditionValidator footerStartValidator = new ConditionValidator(footerStartExistJudg,
					new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_FOOTER_START + divKey, new IsNotEmptyOrNotNullValidator()));
			// The footer's ArrayCountValidator also names this key's bodystart, so footerstart is
			// compared with index, length and bodystart together.
			footerStartValidator.addValidator(
					new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_FOOTER_START + divKey, 
					new String[]{
						DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_INDEX,
						DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_LENGTH,
						DivisionProperties.DIVISION_FIXTAG_OUTPUT_KEY_BODY_START + divKey}));
			
			pv.addValueValidator(footerStartValidator);
		}

	}

	/**
	 * XML出力電文のプロパティの設定内容を検査する。
	 * 
	 * @param keyList 評価対象のキーのリスト
	 */
	private void validateOutputXML(PropertiesValidator pv, Configuration config, List<String> keyList) {
		
		// Both the tag name and its parent name must be set for every key collected by the input
		// walk, top included.
		for(String divKey : keyList){
			pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_XML_OUTPUT_TAGNAME + divKey, new IsNotEmptyOrNotNullValidator()));
			pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_XML_OUTPUT_TAGNAME_PARENT + divKey, new IsNotEmptyOrNotNullValidator()));
		}
		
	}
	
	/**
	 * XML入力電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param divKey 親のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputXML(PropertiesValidator pv, Configuration config, String divKey){

		// Each level returns its own list headed by its key, and the caller appends it. With
		// input.child.key.top=a,b and input.child.key.a=c, the result is [top, a, c, b].
		List<String> keyList = new ArrayList<String>();
		
		//上位キーを追加(再帰前に追加しておくことで1→2→3→...の形にリストを追加する)
		keyList.add(divKey);

		//XMLプロパティ定義チェック
		//分割タグ名
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_XML_INPUT_TAGNAME + divKey, new IsNotEmptyOrNotNullValidator()));
			
		//上位分割タグ名
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_XML_INPUT_TAGNAME_PARENT + divKey, new IsNotEmptyOrNotNullValidator()));
		
		//子キーが設定されていれば、次階層のキーを使ってvalidate
		String[] divKeys = config.getStringArray(DivisionProperties.DIVISION_INPUT_CHILDKEY + divKey);
		
		// A key with no child list ends this branch of the recursion.
		if(divKeys != null && divKeys.length > 0){
			for(String childDivKey : divKeys){
				keyList.addAll(validateInputXML(pv, config, childDivKey));
			}
		}
		
		return keyList;
		
	}

	/**
	 * 固定長電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param config		プロパティ設定内容
	 * @param divKey		評価対象のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputFIXFLAT(PropertiesValidator pv, Configuration config, String divKey) {
		
		//1レコードの文字数
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXFLAT_INPUT_RECORD_LENGTH, new IsDigitValidator()));
		
		//分割設定のチェック
		return validateInputFIXFLATChild(pv, config, divKey);
	}
	
	/**
	 * 固定長電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param divKey		評価対象のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputFIXFLATChild(PropertiesValidator pv, Configuration config, String divKey) {
		
		// The caller checks the record length once; this method registers only per-key checks, so
		// each key needs its own index and length entries.
		List<String> keyList = new ArrayList<String>();
		
		//上位キーを追加(再帰前に追加しておくことで1→2→3→...の形にリストを追加する)
		keyList.add(divKey);

		//固定長プロパティ定義チェック
		//分割条件を取得する
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_INDEX + divKey, new IsDigitValidator()));
		// Index and length for one key are linked both ways through ArrayCountValidator, e.g.
		// input.fixflat.key.index.top with input.fixflat.key.length.top.
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_INDEX + divKey,new String[]{DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_LENGTH + divKey}));
		
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_LENGTH + divKey, new IsDigitValidator()));
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_LENGTH + divKey, new String[]{DivisionProperties.DIVISION_FIXFLAT_INPUT_KEY_INDEX + divKey}));

		//子キーが設定されていれば、次階層のキーを使ってvalidate
		String[] divKeys = config.getStringArray(DivisionProperties.DIVISION_INPUT_CHILDKEY + divKey);
		
		if(divKeys != null && divKeys.length > 0){
			for(String childDivKey : divKeys){
				keyList.addAll(validateInputFIXFLATChild(pv, config, childDivKey));
			}
		}
		
		return keyList;
	}
	
	/**
	 * タグ付き固定長電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param config		プロパティ設定内容
	 * @param divKey		評価対象のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputFIXTAG(PropertiesValidator pv, Configuration config, String divKey) {

		//子キーのプロパティ用体裁定義チェック
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_INDEX, new IsDigitValidator()));
		// Index and length are global keys, but their ArrayCountValidator names only the bodystart
		// of the starting key, which is top when called from validate.
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_INDEX, 
				new String[]{DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_LENGTH,DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_BODY_START + divKey}));

		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_LENGTH, new IsDigitValidator()));
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_LENGTH, 
				new String[]{DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_INDEX,DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_BODY_START + divKey}));

		//分割設定のチェック
		return validateInputFIXTAGChild(pv, config, divKey);
	}
	
	/**
	 * タグ付き固定長電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param divKey		評価対象のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputFIXTAGChild(PropertiesValidator pv, Configuration config, String divKey) {

		// Builds the same pre-order list as the other walks; each key needs its own bodystart and
		// may also have a footerstart.
		List<String> keyList = new ArrayList<String>();
		
		//上位キーを追加(再帰前に追加しておくことで1→2→3→...の形にリストを追加する)
		keyList.add(divKey);

		//分割設定のチェック
		//ボディの開始キー
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_BODY_START + divKey, new IsNotEmptyOrNotNullValidator()));
		// Every key's bodystart is compared with the shared index and length keys.
		pv.addValueValidator(new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_BODY_START + divKey, 
				new String[]{DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_INDEX,DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_LENGTH}));
		
		//footerが存在するときだけバリデータを追加
		ConditionJudgmentLeaf footerStartExistJudg = new ConditionJudgmentLeaf(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_FOOTER_START + divKey);
		footerStartExistJudg.addCondition(new ExistCondition());
		
		//条件に対するプロパティ(DIVISION_FIXTAG_INPUT_KEY_FOOTER_START + divKey)のバリデータを作成
		ConditionValidator footerStartValidator = new ConditionValidator(footerStartExistJudg,
				new SimpleValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_FOOTER_START + divKey, new IsNotEmptyOrNotNullValidator()));
		footerStartValidator.addValidator(
				new ArrayCountValidator(DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_FOOTER_START + divKey, 
				new String[]{
					DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_INDEX,
					DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_LENGTH,
					DivisionProperties.DIVISION_FIXTAG_INPUT_KEY_BODY_START + divKey}));
		
		pv.addValueValidator(footerStartValidator);
		
		//子キーが設定されていれば、次階層のキーを使ってvalidate
		String[] divKeys = config.getStringArray(DivisionProperties.DIVISION_INPUT_CHILDKEY + divKey);
		
		if(divKeys != null && divKeys.length > 0){
			for(String childDivKey : divKeys){
				keyList.addAll(validateInputFIXTAGChild(pv, config, childDivKey));
				
			}
		}
		
		return keyList;
	}
	
	/**
	 * CSV入力電文のプロパティの設定内容を再帰的に検査する。
	 * 
	 * @param config		プロパティ設定内容
	 * @param divKey		評価対象のキー
	 * @return 出力時の評価用キーのリスト
	 */
	private List<String> validateInputCSV(PropertiesValidator pv, Configuration config, String divKey) {

		// CSV settings carry only a key index per division key, which must be digits; no record
		// length or key length is checked.
		List<String> keyList = new ArrayList<String>();
		//上位キーを追加(再帰前に追加しておくことで1→2→3→...の形にリストを追加する)
		keyList.add(divKey);
		
		//CSVプロパティ定義チェック
		//分割条件を取得する
		pv.addValueValidator(new SimpleValidator(DivisionProperties.DIVISION_CSV_INPUT_KEY_INDEX + divKey, new IsDigitValidator()));

		//子キーが設定されていれば、次階層のキーを使ってvalidate
		String[] divKeys = config.getStringArray(DivisionProperties.DIVISION_INPUT_CHILDKEY + divKey);
		
		// Follows the same depth-first walk over the input.child.key lists as the other formats.
		if(divKeys != null && divKeys.length > 0){
			for(String childDivKey : divKeys){
				keyList.addAll(validateInputCSV(pv, config, childDivKey));
				
			}
		}
		return keyList;
	}
}
