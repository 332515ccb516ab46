/*
 * Supplies a fixed table of user-visible strings keyed by identifiers such as CMD_SAVE_FILE or
 * QST_DEL_NODE, for menu commands, buttons, labels, dialogs, confirmation questions, errors,
 * status text and warnings. One static Hashtable is filled when the class is initialized and is
 * only read afterwards, so every instance shares the same entries. getMessage is the single
 * lookup: it returns the stored text for a known key and the key itself for an unknown one. Texts
 * containing {1} or {2} come back with those markers intact, and the caller fills them in.
 */
package com.belratia.map;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * Final, so no subclass can change the lookup. The only per-key data is the table built in the
 * static block below.
 */
public final class MessageCatalog_en extends MessageCatalog {
	/**
	 * Shared by all instances, and the shown code never reassigns it after the static block. Every
	 * key and value put into it is a String, which is why getMessage can cast each hit to String
	 * without a check.
	 */
	private static Hashtable msgtb = new Hashtable();

	static {
		// This block runs once, during class initialization, which finishes before any instance
		// exists to call getMessage, so lookups never see a partly filled table. Each put uses a
		// distinct key. If a key were put twice, Hashtable would keep only the later text.
		msgtb.put("NO_NAMING_FILE", "\u7121\u984c");
		msgtb.put("UNDEF_MARK", "\u6307\u5b9a\u3057\u307e\u305b\u3093");

		// Menu command labels. Some keys hold identical text, such as CMD_EXIT and CMD_TERMINATE,
		// so editing one of them does not change the other.
		msgtb.put("CMD_NEW_FILE", "\u65b0\u898f\u30d5\u30a1\u30a4\u30eb");
		msgtb.put("CMD_OPEN_FILE", "\u958b\u304f");
		msgtb.put("CMD_SAVE_FILE", "\u4fdd\u5b58");
		msgtb.put("CMD_SAVEAS_FILE", "\u540d\u524d\u3092\u3064\u3051\u3066\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58");
		msgtb.put("CMD_OPEN_URL", "URL\u3067\u958b\u304f");
		msgtb.put("CMD_OPEN_XML", "XML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
		msgtb.put("CMD_OPEN_XMLURL", "URL\u306b\u304a\u3051\u308bXML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
		msgtb.put("CMD_EXIT", "\u7d42\u4e86");
		msgtb.put("CMD_VIEW_TOOLBAR", "\u30c4\u30fc\u30eb\u30d0\u30fc");
		msgtb.put("CMD_VIEW_STATUSBAR", "\u30b9\u30c6\u30fc\u30bf\u30b9\u30d0\u30fc");
		msgtb.put("CMD_VIEW_CONFIG", "\u8a2d\u5b9a");
		msgtb.put("CMD_VIEW_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8\u30a6\u30a3\u30f3\u30c9\u30a6");
		msgtb.put("CMD_VIEW_INFORMATION", "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831");
		msgtb.put("CMD_FIND", "\u691c\u7d22");
		msgtb.put("CMD_REFIND", "\u518d\u691c\u7d22");
		msgtb.put("CMD_CUT", "\u5207\u308a\u53d6\u308a");
		msgtb.put("CMD_COPY", "\u30b3\u30d4\u30fc");
		msgtb.put("CMD_PASTE", "\u8cbc\u308a\u4ed8\u3051");
		msgtb.put("CMD_SELECTALL", "\u3059\u3079\u3066\u9078\u629e");
		msgtb.put("CMD_DELETE", "\u524a\u9664");
		msgtb.put("CMD_UNDO", "\u5143\u306b\u623b\u3059");
		msgtb.put("CMD_REDO", "\u3084\u308a\u76f4\u3059");
		msgtb.put("CMD_MSG_DEL", "\u30e1\u30c3\u30bb\u30fc\u30b8\u524a\u9664");
		msgtb.put("MENU_FILE", "\u30d5\u30a1\u30a4\u30eb");
		msgtb.put("MENU_EDIT", "\u7de8\u96c6");
		msgtb.put("MENU_ADD", "\u8ffd\u52a0");
		msgtb.put("MENU_MESSAGE", "\u30e1\u30c3\u30bb\u30fc\u30b8");
		msgtb.put("CMD_SAVE_TO_LIB", "\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u30e9\u30a4\u30d6\u30e9\u30ea\u306b\u4fdd\u5b58");
		msgtb.put("CMD_GET_FROM_LIB", "\u30e9\u30a4\u30d6\u30e9\u30ea\u304b\u3089\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u8ffd\u52a0");
		msgtb.put("CMD_DEL_FROM_LIB", "\u30e9\u30a4\u30d6\u30e9\u30ea\u304b\u3089\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u524a\u9664");
		msgtb.put("MENU_VIEW", "\u8868\u793a");
		msgtb.put("MENU_HELP", "\u30d8\u30eb\u30d7");
		msgtb.put("MENU_OTHER", "\u305d\u306e\u4ed6");
		msgtb.put("MENU_DEBUG", "\u30c7\u30d0\u30c3\u30b0");
		// Keys from CMD_COMPILE to CMD_EXECUTE form one group. CMD_EXECUTE repeats the text of
		// CMD_RUN under a separate key.
		msgtb.put("CMD_COMPILE", "\u30b9\u30af\u30ea\u30d7\u30c8\u89e3\u6790");
		msgtb.put("CMD_RUN", "\u5b9f\u884c");
		msgtb.put("CMD_STOP", "\u4e00\u6642\u4e2d\u6b62");
		msgtb.put("CMD_TERMINATE", "\u7d42\u4e86");
		msgtb.put("CMD_STEP", "\u30b9\u30c6\u30c3\u30d7");
		msgtb.put("CMD_STEPOVER", "\u30b9\u30c6\u30c3\u30d7\u30aa\u30fc\u30d0\u30fc");
		msgtb.put("CMD_BREAK", "\u30d6\u30ec\u30fc\u30af\u8a2d\u5b9a/\u30af\u30ea\u30a2");
		msgtb.put("CMD_EVAL", "\u5024\u8a55\u4fa1");
		msgtb.put("CMD_LOADDOC", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u30ed\u30fc\u30c9");
		msgtb.put("CMD_SAVEDOC", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u4fdd\u5b58");
		msgtb.put("CMD_SUBMITDOC", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u3092\u30b5\u30d6\u30df\u30c3\u30c8");
		msgtb.put("CMD_EXITDEBUG", "\u9589\u3058\u308b");
		msgtb.put("CMD_CONNECT", "\u63a5\u7d9a");
		msgtb.put("CMD_EXECUTE", "\u5b9f\u884c");

		// Button captions. BUTTON_OK, BUTTON_FIND, BUTTON_FINDNEXT, BUTTON_FINDPREV and BUTTON_DEL
		// start and end with an ASCII space, and getMessage returns that padding as stored, so
		// editing these values changes the caption length.
		msgtb.put("BUTTON_OK", " \u3000\u4e86\u89e3\u3000 ");
		msgtb.put("BUTTON_CANCEL", "\u30ad\u30e3\u30f3\u30bb\u30eb");
		msgtb.put("BUTTON_FIND", " \u3000\u691c\u7d22\u3000 ");
		msgtb.put("BUTTON_FINDNEXT", " \u6b21\u3092\u691c\u7d22 ");
		msgtb.put("BUTTON_FINDPREV", " \u524d\u3092\u691c\u7d22 ");
		msgtb.put("BUTTON_DEL", " \u3000\u524a\u9664\u3000 ");
		msgtb.put("BUTTON_DELALL", "\u3059\u3079\u3066\u524a\u9664");
		// LB_ labels and WD_ words contain no {n} markers and can be shown directly. WD_TYPE holds
		// the same text as DLG_VAR_TYPE.
		msgtb.put("LB_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8");
		msgtb.put("LB_BASE_INFO", "\u4e00\u822c");
		msgtb.put("LB_MAP_INFO", "\u30de\u30c3\u30d4\u30f3\u30b0\u60c5\u5831");
		msgtb.put("LB_JDBCDRIVER", "JDBC\u30c9\u30e9\u30a4\u30d0");
		msgtb.put("LB_MAP_DECP", "\u8aac\u660e\u6587");
		msgtb.put("LB_MAP_PARAM", "\u30de\u30c3\u30d4\u30f3\u30b0\u30d7\u30ed\u30bb\u30c3\u30b5\u306e\u5f15\u6570");
		msgtb.put("LB_WORKSPACE", "\u30ef\u30fc\u30af\u30b9\u30da\u30fc\u30b9\uff1a");
		msgtb.put("LB_LIB_INFO", "\u30e9\u30a4\u30d6\u30e9\u30ea\u4fdd\u5b58\u60c5\u5831");
		msgtb.put("WD_FOLDER", "\u30d5\u30a9\u30eb\u30c0");
		msgtb.put("WD_NAME", "\u540d\u524d");
		msgtb.put("WD_TYPE", "\u985e\u578b");
		msgtb.put("WD_DATE", "\u65e5\u4ed8");
		msgtb.put("WD_COMMENT", "\u8aac\u660e");
		// Dialog titles and field captions. None of these contain {n} markers.
		msgtb.put("DLG_CONFIRM", "\u78ba\u8a8d");
		msgtb.put("DLG_NODEDEL", "\u30ce\u30fc\u30c9\u524a\u9664");
		msgtb.put("DLG_FIND_CHAR", "\u691c\u7d22\u6587\u5b57\u5217\uff1a");
		msgtb.put("DLG_INGCASE", "\u5927\u6587\u5b57/\u5c0f\u6587\u5b57\u3092\u533a\u5225\u3059\u308b");
		msgtb.put("DLG_OPEN", "\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u304f");
		msgtb.put("DLG_SAVE", "\u30d5\u30a1\u30a4\u30eb\u306b\u4fdd\u5b58");
		msgtb.put("DLG_NEED_URL", "URL\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");
		msgtb.put("DLG_VAR_NAME", "\u5909\u6570\u540d");
		msgtb.put("DLG_VAR_TYPE", "\u985e\u578b");
		msgtb.put("DLG_VAR_VALUE", "\u5024");
		msgtb.put("DLG_VAR_TABLE", "\u5909\u6570\u8868");
		msgtb.put("DLG_ERR", "\u30a8\u30e9\u30fc");
		// QST_ questions are templates. Markers are numbered from 1, not 0, and getMessage returns
		// them unreplaced. For example, getMessage("QST_DEL_NODE") yields text that still contains
		// both {1} and {2}, and the caller must supply two values before display.
		msgtb.put("QST_DEL_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u3092\u524a\u9664\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_DEL_NODE", "{1} \u578b\u30ce\u30fc\u30c9 {2} \u3092\u524a\u9664\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_TO_PARAM", "{1} \u304b\u3089\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_FROM_PARAM", "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u304b\u3089 {1} \u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_ELEM_CHANG", "{1} \u578b\u304b\u3089 {2} \u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
		// The \n escape is a real line break, so QST_SAVE, QST_SAVEOVER and QST_LIB_SAVEOVER each
		// come out as two lines.
		msgtb.put("QST_SAVE", "\u30d5\u30a1\u30a4\u30eb {1} \u306f\u5909\u66f4\u3055\u308c\u307e\u3057\u305f\n\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_NOSAVE", "\u4fdd\u5b58\u3057\u306a\u3044\u307e\u307e\u7d9a\u3051\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_SAVE_INGERR", "\u305d\u306e\u307e\u307e\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_SAVEOVER", "{1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\n\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f");
		msgtb.put("QST_CHANGE_SCHEMA", "\u65e2\u5b58\u30b9\u30ad\u30fc\u30de\u306f\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f");
		// Split across source lines only for length. The value is still a single literal with one
		// {1} slot.
		msgtb.put("QST_LIB_SAVEOVER",
				"\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306f\u65e2\u306b\u30e9\u30a4\u30d6\u30e9\u30ea\u306e\u4e2d\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\n\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f");
		// This key uses the WAR_ prefix although it sits among QST_ entries. Lookup depends only
		// on the exact key string, so the prefix carries no behaviour here.
		msgtb
				.put("WAR_SLIB_SAVEOVER",
						"\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306f\u65e2\u306b\u30b7\u30b9\u30c6\u30e0\u30e9\u30a4\u30d6\u30e9\u30ea\u306e\u4e2d\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\n\u4e0a\u66f8\u304d\u3067\u304d\u307e\u305b\u3093\u3002");

		// Error texts. IO_ERR, NODEF_MSG and MSG_IODEF_ERR each take one {1} value.
		msgtb.put("IO_ERR", "\u5165\u51fa\u529b\u30a8\u30e9\u30fc\uff1a{1}");
		msgtb.put("NODEF_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u304c\u5b9a\u7fa9\u3057\u3066\u3044\u307e\u305b\u3093");
		msgtb.put("MSG_IODEF_ERR", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306e\u5165\u51fa\u529b\u5b9a\u7fa9\u9055\u3044\u307e\u3059");
		// DECL_CHILDREN and DECL_CP map to identical text, so once looked up the two cannot be
		// told apart.
		msgtb.put("DECL_ELEM", "\u30a8\u30ec\u30e1\u30f3\u30c8");
		msgtb.put("DECL_ATTR", "\u5c5e\u6027");
		msgtb.put("DECL_ENTITY", "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3");
		msgtb.put("DECL_NOTATION", "\u8a18\u6cd5\u5ba3\u8a00");
		msgtb.put("DECL_PEREF", "\u30d1\u30e9\u30e1\u30fc\u30bf\u53c2\u7167\u5ba3\u8a00");
		msgtb.put("DECL_COMMENT", "\u30b3\u30e1\u30f3\u30c8");
		msgtb.put("DECL_DT", "\u30c7\u30fc\u30bf\u30d5\u30a9\u30fc\u30de\u30c3\u30c8");
		msgtb.put("DECL_CHILDREN", "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
		msgtb.put("DECL_CP", "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
		msgtb.put("DECL_PI", "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00");
		msgtb.put("NOLOAD_DOC", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306e\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306f\u307e\u3060\u30ed\u30fc\u30c9\u3057\u3066\u3044\u307e\u305b\u3093");

		// INVALID_FILE and INVALID_FILENAME share the same message body. Only INVALID_FILENAME
		// appends a {1} slot, so the caller must pick the key that matches whether a name is
		// available.
		msgtb.put("INVALID_FILE", "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093");
		msgtb.put("INVALID_FILENAME", "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093 : {1} ");
		msgtb.put("INVALID_ENCODING", "\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0 {1} \u306f\u30b5\u30dd\u30fc\u30c8\u3057\u307e\u305b\u3093\u3002");
		msgtb.put("INVALID_URL", "\u7121\u52b9\u306aURL\u53c2\u7167\u540d : {1} ");
		// The value is joined with + from two literals. Both are constants, so Java folds them
		// into one constant string and the entry is still a single value. It also contains a \n
		// break.
		msgtb.put("INVALID_PUBLICID", "\u7121\u52b9\u306a\u516c\u958b\u8b58\u5225\u5b50,\n(+//\u53c8\u306f-//)"
				+ "\u7d44\u7e54\u540d\uff65\u51fa\u7248\u756a\u53f7(\u8aac\u660e\u6587)//\u30c7\u30fc\u30bf\u306e\u7a2e\u985e(\u8aac\u660e\u6587)//\u8a00\u8a9e\u30b3\u30fc\u30c9");
		msgtb.put("INVALID_NAME", "{1} \u306f\u6b63\u3057\u3044\u540d\u524d\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
		msgtb.put("DOUBLE_NAME", "\u540d\u524d {1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059");
		msgtb.put("REQUIRED_INPUT", "\u672a\u5165\u529b\u3067\u3059");
		msgtb.put("INVALID_SIZE", "\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\u306f\u6b63\u6574\u6570\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
		msgtb.put("NO_DT_DECL", "\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00\u306a\u3057\u3001\u53c8\u306f\u30c7\u30d5\u30a9\u30eb\u30c8\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00");
		msgtb.put("DTD_ERR", "DTD\u30a8\u30e9\u30fc");
		msgtb.put("SAVE_ERR", "\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u30a8\u30e9\u30fc");
		// INVALID_PARAM takes two values, {1} before and {2} after the stored equals sign.
		msgtb.put("INVALID_PARAM", "\u7121\u52b9\u306a\u5f15\u6570\u5b9a\u7fa9 {1}={2}");
		msgtb.put("CANT_INSTALL_JDBC", "JDBC\u30c9\u30e9\u30a4\u30d0\u3092\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3067\u304d\u307e\u305b\u3093 : {1} ");

		// ST_ status texts. Those containing {1} need one value filled in by the caller, and the
		// rest stand alone.
		msgtb.put("ST_READY", "\u30ec\u30c7\u30a3\uff1a");
		msgtb.put("ST_LODING", "{1} \u3092\u30ed\u30fc\u30c9\u3057\u3066\u3044\u307e\u3059");
		msgtb.put("ST_EDITING", "{1} \u306f\u7de8\u96c6\u4e2d");
		msgtb.put("ST_LODED", "{1} \u3092\u8aad\u307f\u8fbc\u307f\u307e\u3057\u305f");
		msgtb.put("ST_CANT_LODE", "{1} \u3092\u8aad\u307f\u8fbc\u3081\u307e\u305b\u3093");
		msgtb.put("ST_STR_VIEWING", "\u968e\u5c64\u69cb\u9020\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
		msgtb.put("ST_TEXT_VIEWING", "\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
		msgtb.put("ST_VMAP_VIEWING", "\u30d3\u30b8\u30e5\u30a2\u30eb\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
		msgtb.put("ST_CANT_BREAK", "\u884c {1} \u306b\u30d6\u30ec\u30fc\u30af\u8a2d\u5b9a\u304c\u3067\u304d\u307e\u305b\u3093");
		msgtb.put("ST_CANT_EVAL", "\u8a55\u4fa1\u3067\u304d\u307e\u305b\u3093");
		msgtb.put("ST_DOC_LOADING", "{1} : \u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u30ed\u30fc\u30c9\u4e2d");
		msgtb.put("ST_DOC_SAVING", "{1} : \u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u4fdd\u5b58\u4e2d");
		msgtb.put("ST_DOC_SUBMITTING", "{1} : \u30b5\u30d6\u30df\u30c3\u30c8\u4e2d");
		msgtb.put("ST_DOC_LOADED", "\u30ed\u30fc\u30c9\u5b8c\u4e86");
		msgtb.put("ST_DOC_SAVED", "\u4fdd\u5b58\u5b8c\u4e86");
		msgtb.put("ST_DOC_SUBMITTED", "\u30b5\u30d6\u30df\u30c3\u30c8\u5b8c\u4e86");
		msgtb.put("ST_DOC_LOADFAILED", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306e\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
		msgtb.put("ST_DOC_SAVEFAILED", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
		msgtb.put("ST_DOC_SUBMITFAILED", "\u30b5\u30d6\u30df\u30c3\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
		msgtb.put("ST_SCRIPT_RUNNING", "\u30b9\u30af\u30ea\u30d7\u30c8\u5b9f\u884c\u4e2d");
		msgtb.put("ST_SCRIPT_TERMINATE", "\u5b9f\u884c\u5b8c\u4e86");

		// CP_SUCCESS and CP_FAULT contain no {n} markers and can be shown as returned.
		msgtb.put("CP_SUCCESS", "\u30b9\u30af\u30ea\u30d7\u30c8\u89e3\u6790\u6210\u529f");
		msgtb.put("CP_FAULT", "\u30b9\u30af\u30ea\u30d7\u30c8\u89e3\u6790\u5931\u6557");
		msgtb.put("WAR_SAVE_BEFORE",
				"\u5916\u90e8\u30d5\u30a1\u30a4\u30eb\u3092\u53c2\u7167\u3059\u308b\u524d\u306b\u3001\u7de8\u96c6\u4e2d\u306eDTD\u3092\u4fdd\u5b58\u3057\u3066\u304f\u3060\u3055\u3044");
		msgtb.put("WAR_CANT_REF_OWN", "\u7de8\u96c6\u4e2d\u306eDTD\u30d5\u30a1\u30a4\u30eb\u306f\u81ea\u8eab\u3092\u53c2\u7167\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		msgtb.put("WAR_MSG_LOST", "\u60c5\u5831\u304c\u306a\u304f\u306a\u308b\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059");

		// WAR_ entries from here to the end. WAR_CAN_USE takes one {1} value, and WAR_NEED_JAR and
		// WAR_OVER_TEST each contain a \n break.
		msgtb.put("WAR_USER", "\u767b\u9332\u8005\u540d");
		msgtb.put("WAR_COMPANY", "\u4f1a\u793e\u540d\u540d");
		msgtb.put("WAR_LIMIT", "\u671f\u9593\u9650\u5b9a\u7248");
		msgtb.put("WAR_CAN_USE", "\u5f8c {1} \u65e5\u6709\u52b9");
		msgtb.put("WAR_NEED_JDK", "\u8b66\u544a: \u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f1.2.2 \u30d0\u30fc\u30b8\u30e7\u30f3\u4ee5\u4e0a \u306e JVM\u304c\u5fc5\u8981\u3067\u3059\u3002");
		msgtb.put("WAR_NEED_JAR",
				"\u5fc5\u8981\u306a\u30d5\u30a1\u30a4\u30eb\u3092\u7d44\u307f\u8fbc\u3081\u306a\u3044\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30a8\u30b0\u30b6\u30f3\u30d7\u30eb\u30bd\u30d5\u30c8\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044");
		msgtb
				.put("WAR_OVER_TEST",
						"\u8a66\u7528\u671f\u9593\u3092\u8d85\u3048\u305f\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30a8\u30b0\u30b6\u30f3\u30d7\u30eb\u30bd\u30d5\u30c8\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044");
		msgtb.put("WAR_NEED_KEY", "\u30e9\u30a4\u30bb\u30f3\u30b9\u30ad\u30fc\u30d5\u30a1\u30a4\u30eb\u3092\u8aad\u307f\u8fbc\u3081\u306a\u3044\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002");
	}

	/**
	 * Looks the id up in msgtb and falls back to the id itself when it is absent, so a missing key
	 * appears on screen as its raw name instead of null. Example: getMessage("CMD_FIND") returns
	 * the stored text, while getMessage("CMD_NONE") returns "CMD_NONE". A null id is not handled:
	 * Hashtable.get throws NullPointerException for it.
	 */
	@Override
	public String getMessage(String id) {
		// Hashtable methods are synchronized, so lookups from several threads are allowed. With no
		// writes after class initialization, they all see the same entries.
		Object obj = msgtb.get(id);

		// The null test catches only unknown keys, because Hashtable never stores null values. The
		// cast cannot fail, because the static block stores only String values.
		return (obj == null) ? id : (String) obj;
	}
}
