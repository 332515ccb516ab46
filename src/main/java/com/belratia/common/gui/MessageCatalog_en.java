/*
 * Holds the English texts for GUI message keys in one static table, filled once when the class
 * loads and shared by every instance. getMessage only reads the table and hands back the key
 * itself for any unknown id, so a non-null id never yields null.
 */
package com.belratia.common.gui;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * GUI モジュール用（英語）のメッセージテーブルです
 *
 *
 */
public final class MessageCatalog_en extends MessageCatalog {
	/**
	 * メッセージテーブル
	 */
	private static Hashtable msgtb = new Hashtable(31);

	static {
		msgtb.put("NO_NAMING_FILE","Untitled");
		msgtb.put("UNDEF_MARK", "Not specified");

		msgtb.put("CMD_VIEW_TEXTEDIT", "Text Editor");
		msgtb.put("CMD_VIEW_INFORMATION", "Version Information");

		msgtb.put("CMD_REMOVE","Remove");
		msgtb.put("CMD_FIND","Find");
		msgtb.put("CMD_REFIND","Find Again");
		msgtb.put("CMD_CUT","Cut");
		msgtb.put("CMD_COPY","Copy");
		msgtb.put("CMD_PASTE","Paste");
		msgtb.put("CMD_SELECTALL","Select All");
		msgtb.put("CMD_DELETE","Delete");
		msgtb.put("CMD_UNDO","Undo");
		msgtb.put("CMD_REDO","Redo");
		msgtb.put("CMD_MARKLINE","Mark");
		msgtb.put("MENU_EDIT","Edit");

		// The OK, Find and Delete labels carry ASCII and full-width spaces around the word, and
		// those exact padded strings are what the buttons show.
		msgtb.put("BUTTON_OK", " 　OK　 ");
		msgtb.put("BUTTON_CANCEL", "Cancel");
		msgtb.put("BUTTON_FIND", " 　Find　 ");
		msgtb.put("BUTTON_FINDNEXT", " Find Next ");
		msgtb.put("BUTTON_FINDPREV", " Find Previous ");

		msgtb.put("BUTTON_DEL", " 　Delete　 ");
		msgtb.put("BUTTON_DELALL", "Delete All");

		msgtb.put("DLG_CONFIRM", "Confirm");
		msgtb.put("DLG_NODEDEL", "Delete Node");

		msgtb.put("DLG_FIND_CHAR","Find what:");
		msgtb.put("DLG_INGCASE","Match case");
		msgtb.put("DLG_FREESEL", "Auto Select");
	}

	/**
	 * このクラスのデフォルトコンストラクタです
	 */
	public MessageCatalog_en() {
		super();
	}

	/**
	 * 指定したキーに対応したメッセージ・テキストを返します
	 */
	public String getMessage(String id) {
		// Hashtable.get throws NullPointerException for a null id.
		Object obj = msgtb.get(id);
		return obj == null ? id :(String)obj;
	}
}
