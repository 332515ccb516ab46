/*
 * Supplies Japanese display text for the editor's commands, menus, buttons, dialogs, labels,
 * status lines and error and warning messages, looked up by string key. A static initializer fills
 * one shared table once when the class is initialized, so every later call to getMessage reads a
 * table that is already complete. Lookups never fail for an unknown key: the key itself comes back
 * as the text. Messages that carry {1} or {2} placeholders are returned as raw templates.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * Final subclass of MessageCatalog whose only behavior is the getMessage override below; all its
 * text is fixed at class load, and no entry is added or changed afterwards.
 */
final
public class MessageCatalog_ja 
	extends MessageCatalog
{
	/**
	 * Static, so one table is shared by every instance; it is a raw Hashtable, so values come back
	 * as Object and getMessage casts them to String.
	 */
	private static Hashtable msgtb = new Hashtable();
	static {
		// resource message 
		msgtb.put("NO_NAMING_FILE",			"無題");
		// Each put maps a stable ASCII key to its Japanese text; key prefixes such as CMD_, MENU_,
		// BUTTON_, DLG_, QST_, LAB_ and ST_ group the entries by where the text is shown.
		msgtb.put("UNDEF_MARK",				"指定しません");
		msgtb.put("CMD_NEW_FILE",			"新規ファイル");
		msgtb.put("CMD_OPEN_FILE",			"開く");
		msgtb.put("CMD_SAVE_FILE",			"保存");
		msgtb.put("CMD_SAVEAS_FILE",		"名前をつけてファイル保存");
		msgtb.put("CMD_OPEN_URL",			"URLで開く");
		msgtb.put("CMD_OPEN_XML",			"XMLからインポート");
		msgtb.put("CMD_OPEN_XMLURL",		"URLにおけるXMLからインポート");
		msgtb.put("CMD_EXIT",				"終了");
		msgtb.put("CMD_VIEW_DTDEDIT",		"ビジュアルDTDエディタ");
		msgtb.put("CMD_VIEW_TEXTEDIT",		"テキストエディタ");
		msgtb.put("CMD_VIEW_DTDSTRUCT",		"DTD構造ビュー");
		msgtb.put("CMD_VIEW_TOOLBAR",		"ツールバー");
		msgtb.put("CMD_VIEW_STATUSBAR",		"ステータスバー");
		msgtb.put("CMD_VIEW_INFORMATION",	"バージョン情報");
		msgtb.put("CMD_NEW_ELEMENT",		"エレメント宣言追加");
		msgtb.put("CMD_NEW_SUBELEMENT",		"子供エレメント宣言追加");
		msgtb.put("CMD_NEW_ATTDEF",			"属性宣言追加");
		msgtb.put("CMD_NEW_NSDEF",			"名前空間宣言追加");
		msgtb.put("CMD_NEW_ENTITY",			"エンティティ宣言追加");
		msgtb.put("CMD_NEW_NOTATION",		"記法宣言追加");
		msgtb.put("CMD_NEW_COMMENT",		"コメント宣言追加");
		msgtb.put("CMD_NEW_PEREF",			"パラメータ参照宣言追加");
		msgtb.put("CMD_NEW_PI",				"処理命令宣言追加");
		msgtb.put("CMD_REMOVE",				"削除");
		msgtb.put("CMD_TO_UP",				"上へ移動");
		msgtb.put("CMD_TO_DOWN",			"下へ移動");
		msgtb.put("CMD_FIND",				"検索");
		msgtb.put("CMD_REFIND",				"再検索");
		msgtb.put("CMD_CUT",				"切り取り");
		msgtb.put("CMD_COPY",				"コピー");
		msgtb.put("CMD_PASTE",				"貼り付け");
		msgtb.put("CMD_SELECTALL",			"すべて選択");
		msgtb.put("CMD_DELETE",				"削除");
		msgtb.put("CMD_UNDO",				"元に戻す");
		msgtb.put("CMD_REDO",				"やり直す");
		msgtb.put("MENU_FILE",				"ファイル");
		msgtb.put("MENU_EDIT",				"編集");
		msgtb.put("MENU_VIEW",				"ビュー");
		msgtb.put("MENU_HELP",				"ヘルプ");
		// Some button texts carry leading and trailing spaces, ASCII and full-width, which pad the
		// caption and are returned exactly as stored.
		msgtb.put("BUTTON_OK",				" 　了解　 ");
		msgtb.put("BUTTON_CANCEL",		    "キャンセル");
		msgtb.put("BUTTON_FIND",			" 　検索　 ");
		msgtb.put("BUTTON_FINDNEXT",		" 次を検索 ");
		msgtb.put("BUTTON_FINDPREV",		" 前を検索 ");
		msgtb.put("BUTTON_DEL",				" 　削除　 ");
		msgtb.put("BUTTON_DELALL",			"すべて削除");
		msgtb.put("DLG_CONFIRM",			"確認");
		msgtb.put("DLG_NODEDEL",			"ノード削除");
		msgtb.put("DLG_FIND_CHAR",			"検索文字列：");
		msgtb.put("DLG_INGCASE",			"大文字/小文字を区別する");
		msgtb.put("DLG_DTD_OPEN",			"DTDファイルを開く");
		msgtb.put("DLG_DTD_SAVE",			"DTDをファイルに保存");
		msgtb.put("DLG_NEED_URL",			"URLを指定してください");
		// Placeholders are numbered from {1}, not {0}; getMessage does not fill them, so this key
		// returns the literal braces until the caller replaces them.
		msgtb.put("QST_DEL_NODE",			"{1} 型ノード {2} を削除しますか？");
		msgtb.put("QST_TO_PARAM",			"{1} からパラメータ･エンティティ参照型に変換しますか？");
		msgtb.put("QST_FROM_PARAM",			"パラメータ･エンティティ参照型から {1} に変換しますか？");
		msgtb.put("QST_ELEM_CHANG",			"{1} 型から {2} 型に変換しますか？");
		// The embedded \n splits the question over two lines wherever the text is shown with line
		// breaks honored.
		msgtb.put("QST_SAVE",				"ファイル {1} は変更されました\n保存しますか？");
		msgtb.put("QST_NOSAVE",				"保存しないまま続けますか？");
		msgtb.put("QST_SAVE_INGERR",		"そのまま保存しますか？");
		msgtb.put("QST_SAVEOVER",			"{1} は既に存在しています。\n上書きしますか？");
		msgtb.put("DECL_ELEM",				"エレメント型");
		msgtb.put("DECL_ATTR",				"属性リスト");
		msgtb.put("DECL_ENTITY",			"エンティティ");
		msgtb.put("DECL_NOTATION",			"記法宣言");
		msgtb.put("DECL_PEREF",				"パラメータ参照宣言");
		msgtb.put("DECL_COMMENT",			"コメント");
		msgtb.put("DECL_DT",				"データフォーマット");
		msgtb.put("DECL_CHILDREN",			"エレメント要素");
		msgtb.put("DECL_CP",				"エレメント要素");
		msgtb.put("DECL_PI",				"処理命令宣言");
		msgtb.put("TL_ATTR",				"属性･インフォメーション");
		msgtb.put("TL_ELEM",				"エレメント･インフォメーション");
		msgtb.put("TL_ENTTITY",				"エンティティ･インフォメーション");
		msgtb.put("TL_NAMESPACE",			"名前空間･インフォメーション");
		msgtb.put("TL_NOTATION",			"記法宣言･インフォメーション");
		msgtb.put("TL_PARAM",				"パラメータ･インフォメーション");
		msgtb.put("TL_DTD",					"DTDインフォメーション");
		msgtb.put("TL_DATATYPE",			"データ類型･インフォメーション");
		msgtb.put("TL_COMMENT",				"コメント");
		msgtb.put("TL_PI",					"処理命令宣言･インフォメーション");
		msgtb.put("TL_RESULT",				"出力結果");
		msgtb.put("TL_DEFAULT",				"デフォルト値");
		msgtb.put("TL_APP_SEQ",				"出現順序");
		msgtb.put("TL_APP_NUM",				"出現回数");
		msgtb.put("TL_CONTENTS",			"コンテンツ･モデル");
		msgtb.put("TL_PROPERTY",			"プロパティ");
		msgtb.put("TL_ENTITY_TYPE",			"エンティティ類型");
		msgtb.put("TL_NOTATION_TYPE",		"記法宣言類型");
		msgtb.put("TO_DATA_DECL",			"データ型宣言 →");
		msgtb.put("TO_ELEM_DECL",			"← エレメント宣言");
		msgtb.put("TO_ATTR_DECL",			"← 属性宣言");
		msgtb.put("TO_FIELD_DECL",			"← フィールド宣言");
		msgtb.put("TO_NODE_DECL",			"← ノード宣言");
		msgtb.put("LAB_NAME",				"名前　　：");
		msgtb.put("LAB_TAG_NAME",			"タグ名前：");
		msgtb.put("LAB_ELEM_NAME",			"要素名　：");
		msgtb.put("LAB_ATTR_NAME",			"属性名　：");
		msgtb.put("LAB_PREFIX",				"名前空間の接頭辞：");
		msgtb.put("LAB_NAMESPACE",			"名前空間のURI：");
		msgtb.put("LAB_REF_NAME",			"参照名　：");
		msgtb.put("LAB_ATTR_TYPE",			"属性類型：");
		msgtb.put("LAB_REF_VALUE",			"参照値　：");
		msgtb.put("LAB_VALUE_TYPE",			"値類型　：");
		msgtb.put("LAB_INPUT_VALUE",		"値入力　：");
		msgtb.put("LAB_VALUE_LIST",			"値リスト：");
		msgtb.put("LAB_NOTATION",			"記法名　：");
		msgtb.put("LAB_PI",					"PIターゲット名：");
		msgtb.put("LAB_VERSION",			"バージョン番号：");
		msgtb.put("LAB_ENCODING",			"エンコーディング：");
		msgtb.put("LAB_PUBLIC",				"公開識別子：");
		msgtb.put("LAB_REF_URL",			"参照URL名：");
		msgtb.put("LAB_DATATYPE",			"データ類型：");
		msgtb.put("LAB_DATASIZE",			"データサイズ：");
		msgtb.put("LAB_DATAFILL",			"補足文字：");
		msgtb.put("LAB_DATAFORMAT",			"フォーマット：");
		msgtb.put("LAB_DATAVALUE",			"デフォルト値：");
		msgtb.put("LAB_PARAM_REF",			"パラメータ･エンティティ参照");
		msgtb.put("LAB_ATTR_DEF", 			"属性値の候補");
		msgtb.put("LAB_ELEM_EMPTY", 		"空要素(Empty)");
		msgtb.put("LAB_ELEM_ANY", 			"任意要素(Any)");
		msgtb.put("LAB_ELEM_MIX", 			"混在内容(#PCDATA)");
		msgtb.put("LAB_ELEM_CHILD", 		"要素内容");
		msgtb.put("LAB_SEQ",				"順番に出現(,)");
		msgtb.put("LAB_CHOICE",				"いずれか一つが出現(|)");
		msgtb.put("LAB_JUSTONE",			"必ず１回出現");
		msgtb.put("LAB_ONEMORE",			"１回以上出現(+)");
		msgtb.put("LAB_ZEROONE",			"０回もしくは１回出現(?)");
		msgtb.put("LAB_ZEROMORE",			"０回以上出現(*)");
		msgtb.put("LAB_PARAM",				"パラメータ･エンティティ");
		msgtb.put("LAB_VALUE_REF",			"値参照型");
		msgtb.put("LAB_SYSTEM",				"SYSTEM型");
		// LAB_PUBLIC was already put above; Hashtable.put replaces the earlier value, so lookups
		// of LAB_PUBLIC return this text, not the one from the first put.
		msgtb.put("LAB_PUBLIC",				"PUBLIC型");
		
		msgtb.put("INVALID_FILE",			"無効なファイル名又はファイル存在しません");
		msgtb.put("INVALID_ENCODING",		"エンコーディング {1} はサポートしません。");
		msgtb.put("INVALID_URL",			"無効なURL参照名 : {1} ");
		msgtb.put("INVALID_PUBLICID",   	"無効な公開識別子,\n(+//又は-//)組織名･出版番号(説明文)//データの種類(説明文)//言語コード");
									
		msgtb.put("INVALID_NAME",			"{1} は正しい名前ではありません");									
		msgtb.put("DOUBLE_NAME",			"名前 {1} は既に存在しています");	
		msgtb.put("INVALID_SIZE",			"データサイズは正整数を入力してください");		   																			
		msgtb.put("NO_DT_DECL",				"データ類型宣言なし、又はデフォルトデータ類型宣言"); 		  																																																							
		// INVALID_FILE is put a second time with the same text, so the replacement leaves lookups
		// unchanged.
		msgtb.put("INVALID_FILE",  			"無効なファイル名又はファイル存在しません");
		msgtb.put("INVALID_DECL",   		"{1} 類型宣言 {2} 無効です");
		msgtb.put("SAVE_ERR",   			"ファイル保存エラー");
																
		// Status message																		
		msgtb.put("ST_LODING",		    	"{1} をロードしています");
		msgtb.put("ST_EDITING", 			"{1} は編集中");
		msgtb.put("ST_LODED",		    	"{1} が読み込みました");
		msgtb.put("ST_CANT_LODE", 			"{1} がファイルを読み込めません");
		msgtb.put("ST_STR_VIEWING", 		"階層構造の表示を準備中");
		msgtb.put("ST_TEXT_VIEWING", 		"テキストエディタの表示を準備中");
		msgtb.put("ST_VDTD_VIEWING", 		"ビジュアルエディタの表示を準備中");
		// Warning message																
																			
		msgtb.put("WAR_SAVE_BEFORE", 		"外部ファイルを参照する前に、編集中のDTDを保存してください");     	
		msgtb.put("WAR_CANT_REF_OWN", 		"編集中のDTDファイルは自身を参照することができません");   
		msgtb.put("WAR_MSG_LOST", 			"情報がなくなる可能性があります");
																
		// Trial and license message																		
		msgtb.put("WAR_LIMIT", 				"期間限定版");
		msgtb.put("WAR_USER", 				"登録者名");
		msgtb.put("WAR_CAN_USE", 			"後 {1} 日有効");
		msgtb.put("WAR_NEED_JDK", 			"!!!警告: このプログラムは1.1.7 バージョン以上 の JVMが必要");
		msgtb.put("WAR_NEED_JAR", 			"必要なファイルを組み込めないため、このプログラムは実行できません。\nエグザンプル社に連絡してください");
		msgtb.put("WAR_OVER_TEST", 			"試用期間を超えたため、このプログラムは実行できません。\nエグザンプル社に連絡してください");		
	}

	// ------------------------------------------------------------------------
	// public String getMessage(String key)
	// ------------------------------------------------------------------------
	@Override
	public String getMessage(String key)
	{
		// Hashtable.get throws NullPointerException for a null key, so callers must pass a
		// non-null key; the table is only read here, and Hashtable methods are synchronized.
		Object o = msgtb.get(key);
		// An unknown key falls back to the key itself, e.g. getMessage("MENU_TOOLS") returns
		// "MENU_TOOLS", so a missing entry shows up as its raw key rather than as null.
		return (o == null) ? key : (String)o;
	}
}
