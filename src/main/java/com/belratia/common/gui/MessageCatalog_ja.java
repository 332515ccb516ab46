/*
 * Holds the Japanese texts for the same GUI message keys as the English table, filled once at
 * class load into a static table shared by all instances. getMessage returns a key missing from
 * the table unchanged, so a label shows its raw id rather than failing.
 */
package com.belratia.common.gui;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * GUI モジュール用（日本語）のメッセージテーブルです
 *
 *
 */
public final class MessageCatalog_ja extends MessageCatalog {
	/**
	 * メッセージテーブル
	 */
	private static Hashtable msgtb = new Hashtable(31);

	static {
		msgtb.put("NO_NAMING_FILE","無題");
		msgtb.put("UNDEF_MARK", "指定しません");

		msgtb.put("CMD_VIEW_TEXTEDIT", "テキストエディタ");
		msgtb.put("CMD_VIEW_INFORMATION", "バージョン情報");

		msgtb.put("CMD_REMOVE","削除");
		msgtb.put("CMD_FIND","検索");
		msgtb.put("CMD_REFIND","再検索");
		msgtb.put("CMD_CUT","切り取り");
		msgtb.put("CMD_COPY","コピー");
		msgtb.put("CMD_PASTE","貼り付け");
		msgtb.put("CMD_SELECTALL","すべて選択");
		msgtb.put("CMD_DELETE","削除");
		msgtb.put("CMD_UNDO","元に戻す");
		msgtb.put("CMD_REDO","やり直す");
		msgtb.put("CMD_MARKLINE","マーク");
		msgtb.put("MENU_EDIT","編集");

		// Padded with ASCII and full-width spaces like the English labels; the padding is part of
		// the returned text.
		msgtb.put("BUTTON_OK", " 　了解　 ");
		msgtb.put("BUTTON_CANCEL", "キャンセル");
		msgtb.put("BUTTON_FIND", " 　検索　 ");
		msgtb.put("BUTTON_FINDNEXT", " 次を検索 ");
		msgtb.put("BUTTON_FINDPREV", " 前を検索 ");

		msgtb.put("BUTTON_DEL", " 　削除　 ");
		msgtb.put("BUTTON_DELALL", "すべて削除");

		msgtb.put("DLG_CONFIRM", "確認");
		msgtb.put("DLG_NODEDEL", "ノード削除");

		msgtb.put("DLG_FIND_CHAR","検索文字列：");
		msgtb.put("DLG_INGCASE","大文字/小文字を区別する");
		msgtb.put("DLG_FREESEL", "自動選択");
	}

	/**
	 * このクラスのデフォルトコンストラクタです
	 */
	public MessageCatalog_ja() {
		super();
	}

	/**
	 * 指定したキーに対応したメッセージ・テキストを返します
	 */
	public String getMessage(String id) {
		Object obj = msgtb.get(id);
		// Every stored value is a String, so this cast cannot fail.
		return obj == null ? id :(String)obj;
	}
}
