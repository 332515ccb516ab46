/*
 * Maps fixed string keys to display texts and hands them out through getMessage. A single static
 * Hashtable is filled once by the static initializer during class initialization, and every
 * instance then reads that same table, so no setup call is needed before a lookup and extra
 * instances add no extra data. getMessage returns the stored text exactly as written, including
 * numbered markers such as {1} and embedded line breaks, and it returns the key itself when
 * nothing is stored. Where the initializer puts the same key twice, only the later value can ever
 * be returned.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * Message catalog for the visual XML Schema editor.
 */
public final class XSDMessageCatalog_en  extends MessageCatalog {

    /**
     * Holds every key/value pair of the catalog and, being static, is shared by all instances of
     * the class. Every value put below is a String literal, but the raw Hashtable type does not
     * enforce that; getMessage casts each hit to String, so a non-String value added here would
     * make that cast throw ClassCastException at lookup time. The table is private and written
     * only inside the static initializer, which the JVM completes before any instance exists, so
     * getMessage always sees the full set of entries.
     */
    private static Hashtable msgtb = new Hashtable();

    static {
        // Hashtable.put replaces an existing value, so for a key put more than once the last put
        // in this block decides what getMessage returns. Apart from that, put order has no effect,
        // since getMessage does single-key gets only. Keys are grouped by prefixes such as CMD_,
        // MENU_, BUTTON_, DLG_, QST_, DECL_, TL_, TO_, LAB_, INVALID_, ST_ and WAR_. Callers must
        // use the exact spelling, because lookups are case-sensitive and no prefix matching takes
        // place.
        msgtb.put("NO_NAMING_FILE", "\u7121\u984c");
        msgtb.put("UNDEF_MARK", "\u6307\u5b9a\u3057\u307e\u305b\u3093");
        msgtb.put("CMD_NEW_FILE", "\u65b0\u898f\u30d5\u30a1\u30a4\u30eb");
        msgtb.put("CMD_OPEN_FILE", "\u958b\u304f");
        msgtb.put("CMD_SAVE_FILE", "\u4fdd\u5b58");
        msgtb.put("CMD_SAVEAS_FILE", "\u540d\u524d\u3092\u3064\u3051\u3066\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58");
        msgtb.put("CMD_OPEN_URL", "URL\u3067\u958b\u304f");
        msgtb.put("CMD_OPEN_XML", "XML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
        msgtb.put("CMD_OPEN_XMLURL", "URL\u306b\u304a\u3051\u308bXML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
        msgtb.put("CMD_EXIT", "\u7d42\u4e86");
        msgtb.put("CMD_VIEW_DTDEDIT", "\u30d3\u30b8\u30e5\u30a2\u30ebDTD\u30a8\u30c7\u30a3\u30bf");
        msgtb.put("CMD_VIEW_TEXTEDIT", "\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a3\u30bf");
        msgtb.put("CMD_VIEW_DTDSTRUCT", "DTD\u69cb\u9020\u30d3\u30e5\u30fc");
        msgtb.put("CMD_VIEW_TOOLBAR", "\u30c4\u30fc\u30eb\u30d0\u30fc");
        msgtb.put("CMD_VIEW_STATUSBAR", "\u30b9\u30c6\u30fc\u30bf\u30b9\u30d0\u30fc");
        msgtb.put("CMD_VIEW_INFORMATION", "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831");
        msgtb.put("CMD_NEW_IMPORT", "import\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_INCLUDE", "include\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ELEMENT", "\u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_COMPLEXTYPE", "\u8907\u5408\u578b\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_SIMPLE", "\u5358\u7d14\u578b\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_MODELGRP", "\u30e2\u30c7\u30eb\u30b0\u30eb\u30fc\u30d7\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ATTGRP", "\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7\u8ffd\u52a0");
        msgtb.put("CMD_NEW_MSG", "\u51fa\u73fe\u9806\u5e8f\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_IDENTITY", "\u4e00\u610f\u6027\u5236\u7d04\u8ffd\u52a0");
        msgtb.put("CMD_NEW_FACET", "\u30d5\u30a1\u30bb\u30c3\u30c8\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ANYATTR", "\u4efb\u610f\u5c5e\u6027\u8ffd\u52a0");
        msgtb.put("CMD_NEW_XPATH", "xpath\u5b9a\u7fa9\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ANNOTATION", "\u6ce8\u91c8\u8ffd\u52a0");
        msgtb.put("CMD_VALID_SCHEMA", "\u69cb\u6587\u30c1\u30a7\u30c3\u30af");
        msgtb.put("CMD_NEW_SUBELEMENT", "\u5b50\u4f9b\u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ATTDEF", "\u5c5e\u6027\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_NSDEF", "\u540d\u524d\u7a7a\u9593\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_ENTITY", "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_NOTATION", "\u8a18\u6cd5\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_COMMENT", "\u30b3\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_PEREF", "\u30d1\u30e9\u30e1\u30fc\u30bf\u53c2\u7167\u5ba3\u8a00\u8ffd\u52a0");
        msgtb.put("CMD_NEW_PI", "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00\u8ffd\u52a0");
        // CMD_REMOVE and CMD_DELETE, further down, map to identical text. Two keys can therefore
        // yield the same string, and editing one value leaves the other unchanged.
        msgtb.put("CMD_REMOVE", "\u524a\u9664");
        msgtb.put("CMD_TO_UP", "\u4e0a\u3078\u79fb\u52d5");
        msgtb.put("CMD_TO_DOWN", "\u4e0b\u3078\u79fb\u52d5");
        msgtb.put("CMD_FIND", "\u691c\u7d22");
        msgtb.put("CMD_REFIND", "\u518d\u691c\u7d22");
        msgtb.put("CMD_CUT", "\u5207\u308a\u53d6\u308a");
        msgtb.put("CMD_COPY", "\u30b3\u30d4\u30fc");
        msgtb.put("CMD_PASTE", "\u8cbc\u308a\u4ed8\u3051");
        msgtb.put("CMD_SELECTALL", "\u3059\u3079\u3066\u9078\u629e");
        // This value matches CMD_REMOVE above. Keeping both keys lets callers ask for either one
        // and still get a result rather than the bare key.
        msgtb.put("CMD_DELETE", "\u524a\u9664");
        msgtb.put("CMD_UNDO", "\u5143\u306b\u623b\u3059");
        msgtb.put("CMD_REDO", "\u3084\u308a\u76f4\u3059");
        msgtb.put("MENU_FILE", "\u30d5\u30a1\u30a4\u30eb");
        msgtb.put("MENU_EDIT", "\u7de8\u96c6");
        msgtb.put("MENU_VIEW", "\u30d3\u30e5\u30fc");
        msgtb.put("MENU_HELP", "\u30d8\u30eb\u30d7");
        // The padded BUTTON_ values keep their leading and trailing spaces, because getMessage
        // returns the string untouched. The padding is part of the returned text, so trimming it
        // here changes the length and look of what a caller receives. BUTTON_CANCEL and
        // BUTTON_DELALL have no such padding.
        msgtb.put("BUTTON_OK", " \u3000\u4e86\u89e3\u3000 ");
        msgtb.put("BUTTON_CANCEL", "\u30ad\u30e3\u30f3\u30bb\u30eb");
        msgtb.put("BUTTON_FIND", " \u3000\u691c\u7d22\u3000 ");
        msgtb.put("BUTTON_FINDNEXT", " \u6b21\u3092\u691c\u7d22 ");
        msgtb.put("BUTTON_FINDPREV", " \u524d\u3092\u691c\u7d22 ");
        msgtb.put("BUTTON_DEL", " \u3000\u524a\u9664\u3000 ");
        msgtb.put("BUTTON_DELALL", "\u3059\u3079\u3066\u524a\u9664");
        msgtb.put("DLG_CONFIRM", "\u78ba\u8a8d");
        msgtb.put("DLG_NODEDEL", "\u30ce\u30fc\u30c9\u524a\u9664");
        msgtb.put("DLG_FIND_CHAR", "\u691c\u7d22\u6587\u5b57\u5217\uff1a");
        msgtb.put("DLG_INGCASE", "\u5927\u6587\u5b57/\u5c0f\u6587\u5b57\u3092\u533a\u5225\u3059\u308b");
        msgtb.put("DLG_DTD_OPEN", "DTD\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u304f");
        msgtb.put("DLG_DTD_SAVE", "DTD\u3092\u30d5\u30a1\u30a4\u30eb\u306b\u4fdd\u5b58");
        msgtb.put("DLG_NEED_URL", "URL\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");
        // QST_DEL_NODE carries two markers, {1} and {2}, and marker numbering in this catalog
        // starts at 1. getMessage substitutes nothing, so getMessage("QST_DEL_NODE") returns the
        // text with both markers still in place. Any code that fills them has to use these 1-based
        // numbers, and keeping the numbers unchanged when editing a value keeps such filling
        // working.
        msgtb.put("QST_DEL_NODE", "{1} \u578b\u30ce\u30fc\u30c9 {2} \u3092\u524a\u9664\u3057\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_TO_PARAM", "{1} \u304b\u3089\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_FROM_PARAM", "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u304b\u3089 {1} \u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_ELEM_CHANG", "{1} \u578b\u304b\u3089 {2} \u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f");
        // QST_SAVE holds both a {1} marker and a \n. The returned string therefore spans two lines
        // wherever it is shown as is. QST_SAVEOVER below has the same shape.
        msgtb.put("QST_SAVE", "\u30d5\u30a1\u30a4\u30eb {1} \u306f\u5909\u66f4\u3055\u308c\u307e\u3057\u305f\n\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_NOSAVE", "\u4fdd\u5b58\u3057\u306a\u3044\u307e\u307e\u7d9a\u3051\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_SAVE_INGERR", "\u305d\u306e\u307e\u307e\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f");
        msgtb.put("QST_SAVEOVER", "{1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\n\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f");
        // DECL_ entries are short labels without markers. DECL_CHILDREN and DECL_CP further down
        // map to identical text, and DECL_COMMENT holds the same text as TL_COMMENT.
        msgtb.put("DECL_ELEM", "\u30a8\u30ec\u30e1\u30f3\u30c8\u578b");
        msgtb.put("DECL_ATTR", "\u5c5e\u6027\u30ea\u30b9\u30c8");
        msgtb.put("DECL_COMPLEX", "\u8907\u5408\u578b");
        msgtb.put("DECL_SIMPLE", "\u5358\u7d14\u578b");
        msgtb.put("DECL_MGS", "\u5185\u5bb9\u30e2\u30c7\u30eb\u578b");
        msgtb.put("DECL_ATTRGRP", "\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7\u578b");
        msgtb.put("DECL_MODELGRP", "\u30b0\u30eb\u30fc\u30d7\u578b");
        msgtb.put("DECL_ENTITY", "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3");
        msgtb.put("DECL_NOTATION", "\u8a18\u6cd5\u5ba3\u8a00");
        msgtb.put("DECL_PEREF", "\u30d1\u30e9\u30e1\u30fc\u30bf\u53c2\u7167\u5ba3\u8a00");
        msgtb.put("DECL_COMMENT", "\u30b3\u30e1\u30f3\u30c8");
        msgtb.put("DECL_DT", "\u30c7\u30fc\u30bf\u30d5\u30a9\u30fc\u30de\u30c3\u30c8");
        msgtb.put("DECL_CHILDREN", "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
        msgtb.put("DECL_CP", "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
        msgtb.put("DECL_PI", "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00");
        msgtb.put("TL_SCHEMA", "\u30b9\u30ad\u30fc\u30de\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_INCLUDE", "\u30a4\u30f3\u30af\u30eb\u30fc\u30c9\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_FACET", "\u30d5\u30a1\u30bb\u30c3\u30c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_IMPORT", "\u30a4\u30f3\u30dd\u30fc\u30c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ATTR", "\u5c5e\u6027\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ELEM", "\u30a8\u30ec\u30e1\u30f3\u30c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_COMPLEX", "\u8907\u5408\u578b\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_SIMPLE", "\u5358\u7d14\u578b\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_DERIVATIONINFO", "\u6d3e\u751f\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_OTHER_ATTR", "\u305d\u306e\u4ed6\u306e\u5c5e\u6027");
        msgtb.put("TL_PARTICLE", "\u30d1\u30fc\u30c6\u30a3\u30af\u30eb\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_APPEAR", "\u51fa\u73fe\u56de\u6570\u306e\u6307\u5b9a");
        msgtb.put("TL_REFELEM", "\u8981\u7d20\u306e\u53c2\u7167");
        msgtb.put("TL_ENTTITY", "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        // TL_NAMESPACE is put again further down with a different value, and that later put
        // replaces this one. As a result getMessage("TL_NAMESPACE") never returns the text given
        // here, and editing only this line changes nothing a caller sees.
        msgtb.put("TL_NAMESPACE", "\u540d\u524d\u7a7a\u9593\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_NOTATION", "\u8a18\u6cd5\u5ba3\u8a00\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_PARAM", "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_XSD", "XML Schema\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        // TL_DATATYPE is put again further down with different text. The later entry replaces this
        // one, so this value is never returned by getMessage.
        msgtb.put("TL_DATATYPE", "\u30c7\u30fc\u30bf\u985e\u578b\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_COMMENT", "\u30b3\u30e1\u30f3\u30c8");
        msgtb.put("TL_PI", "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_RESULT", "\u51fa\u529b\u7d50\u679c");
        msgtb.put("TL_DEFAULT", "\u30c7\u30d5\u30a9\u30eb\u30c8\u5024");
        msgtb.put("TL_APP_SEQ", "\u51fa\u73fe\u9806\u5e8f");
        msgtb.put("TL_APP_NUM", "\u51fa\u73fe\u56de\u6570");
        msgtb.put("TL_CONTENTS", "\u30b3\u30f3\u30c6\u30f3\u30c4\uff65\u30e2\u30c7\u30eb");
        msgtb.put("TL_PROPERTY", "\u30d7\u30ed\u30d1\u30c6\u30a3");
        msgtb.put("TL_ENTITY_TYPE", "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u985e\u578b");
        msgtb.put("TL_NOTATION_TYPE", "\u8a18\u6cd5\u5ba3\u8a00\u985e\u578b");
        // This second TL_DATATYPE value is the one getMessage returns, because it overwrites the
        // earlier entry for the same key.
        msgtb.put("TL_DATATYPE", "\u30c7\u30fc\u30bf\u578b");
        msgtb.put("TL_BASEDATATYPE", "\u57fa\u6e96\u3068\u306a\u308b\u30c7\u30fc\u30bf\u578b");
        msgtb.put("TL_DERIVATION", "\u5c5e\u6027\u306e\u6d3e\u751f");
        msgtb.put("TL_ELE_DERIVATION", "\u8981\u7d20\u306e\u6d3e\u751f");
        msgtb.put("TL_TARGETNAMESPACE", "\u5bfe\u8c61\u540d\u524d\u7a7a\u9593");
        // This second TL_NAMESPACE value replaces the earlier one and is what
        // getMessage("TL_NAMESPACE") returns.
        msgtb.put("TL_NAMESPACE", "\u540d\u524d\u7a7a\u9593");
        msgtb.put("TL_SIMPLETYPE", "\u5358\u7d14\u578b\u306e\u4f5c\u6210");
        msgtb.put("TL_MODELINFO", "\u5185\u5bb9\u30e2\u30c7\u30eb\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_COMPLEXELEM", "\u8907\u5408\u5185\u5bb9\u5b9a\u7fa9\u306e\u5c5e\u6027");
        msgtb.put("TL_GROUPINFO", "\u30b0\u30eb\u30fc\u30d7\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ELEM_GROUPINFO", "\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_SERECTOR_FIELD", "\u4e00\u610f\u6027\u306e\u6307\u5b9a\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_XPATH", "xpath\u306e\u6307\u5b9a");
        // TL_ANNOTATION is put twice with identical text two entries apart. The second put swaps
        // in an equal string, so the result is the same either way. An edit would take effect only
        // if it is made to the later put.
        msgtb.put("TL_ANNOTATION", "\u6ce8\u91c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_IDENTITY", "\u4e00\u610f\u6027\u5236\u7d04\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ANNOTATION", "\u6ce8\u91c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ANNOTATIONDATA", "\u6ce8\u91c8\u30c7\u30fc\u30bf\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ANNOTATIONINFO", "\u6ce8\u91c8\u306e\u60c5\u5831");
        msgtb.put("TL_ANNOTATIONTEXT", "\u6ce8\u91c8\u306e\u30c6\u30ad\u30b9\u30c8");
        msgtb.put("TL_LIST", "\u30ea\u30b9\u30c8\u30c7\u30fc\u30bf\u578b\u30fb\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_ANY_ATTRIBUTE", "\u4efb\u610f\u5c5e\u6027\u30fb\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_UNION", "\u7d50\u5408\u30c7\u30fc\u30bf\u578b\u30fb\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3");
        msgtb.put("TL_MGS_ANY", "\u4efb\u610f\u8981\u7d20\u306e\u5c5e\u6027");
        msgtb.put("TO_DATA_DECL", "\u30c7\u30fc\u30bf\u578b\u5ba3\u8a00 \u2192");
        msgtb.put("TO_ELEM_DECL", "\u2190 \u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00");
        msgtb.put("TO_ATTR_DECL", "\u2190 \u5c5e\u6027\u5ba3\u8a00");
        msgtb.put("TO_FIELD_DECL", "\u2190 \u30d5\u30a3\u30fc\u30eb\u30c9\u5ba3\u8a00");
        msgtb.put("TO_NODE_DECL", "\u2190 \u30ce\u30fc\u30c9\u5ba3\u8a00");
        msgtb.put("LAB_NAME", "\u540d\u524d\u3000\u3000\uff1a");
        msgtb.put("LAB_TAG_NAME", "\u30bf\u30b0\u540d\u524d\uff1a");
        msgtb.put("LAB_ELEM_NAME", "\u8981\u7d20\u540d\u3000\uff1a");
        msgtb.put("LAB_ATTR_NAME", "\u5c5e\u6027\u540d\u3000\uff1a");
        msgtb.put("LAB_ATTR", "\u5c5e\u6027\u3000\u3000\uff1a");
        msgtb.put("LAB_ELE", "\u8981\u7d20\u3000\u3000\uff1a");
        msgtb.put("LAB_COMPLEXTYPE", "\u8907\u5408\u578b\u3000\uff1a");
        msgtb.put("LAB_ATTRGRP", "\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7\uff1a");
        msgtb.put("LAB_MODELGRP", "\u30b0\u30eb\u30fc\u30d7\uff1a");
        // LAB_PREFIX is put again further down with different text. That later value replaces this
        // one, so this text is never returned.
        msgtb.put("LAB_PREFIX", "\u540d\u524d\u7a7a\u9593\u306e\u63a5\u982d\u8f9e\uff1a");
        // LAB_NAMESPACE is also put again further down, and the later value is the one getMessage
        // returns.
        msgtb.put("LAB_NAMESPACE", "\u540d\u524d\u7a7a\u9593\u306eURI\uff1a");
        msgtb.put("LAB_REF_NAME", "\u53c2\u7167\u540d\u3000\uff1a");
        msgtb.put("LAB_ATTR_TYPE", "\u5c5e\u6027\u985e\u578b\uff1a");
        msgtb.put("LAB_REF_VALUE", "\u53c2\u7167\u5024\u3000\uff1a");
        msgtb.put("LAB_VALUE_TYPE", "\u5024\u985e\u578b\u3000\uff1a");
        msgtb.put("LAB_INPUT_VALUE", "\u5024\u5165\u529b\u3000\uff1a");
        msgtb.put("LAB_VALUE_LIST", "\u5024\u30ea\u30b9\u30c8\uff1a");
        msgtb.put("LAB_NOTATION", "\u8a18\u6cd5\u540d\u3000\uff1a");
        msgtb.put("LAB_PI", "PI\u30bf\u30fc\u30b2\u30c3\u30c8\u540d\uff1a");
        // LAB_VERSION is overwritten further down by an entry whose text begins with the ASCII
        // word Version. Only that later value is ever returned.
        msgtb.put("LAB_VERSION", "\u30d0\u30fc\u30b8\u30e7\u30f3\u756a\u53f7\uff1a");
        msgtb.put("LAB_ENCODING", "\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0\uff1a");
        // LAB_PUBLIC is overwritten further down by an entry whose text begins with ASCII PUBLIC.
        // This value is therefore never returned.
        msgtb.put("LAB_PUBLIC", "\u516c\u958b\u8b58\u5225\u5b50\uff1a");
        msgtb.put("LAB_REF_URL", "\u53c2\u7167URL\u540d\uff1a");
        msgtb.put("LAB_DATATYPE", "\u30c7\u30fc\u30bf\u985e\u578b\uff1a");
        msgtb.put("LAB_DATASIZE", "\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\uff1a");
        msgtb.put("LAB_DATAFILL", "\u88dc\u8db3\u6587\u5b57\uff1a");
        msgtb.put("LAB_DATAFORMAT", "\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\uff1a");
        msgtb.put("LAB_DATAVALUE", "\u30c7\u30d5\u30a9\u30eb\u30c8\u5024\uff1a");
        msgtb.put("LAB_PARAM_REF", "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167");
        msgtb.put("LAB_ATTR_DEF", "\u5c5e\u6027\u5024\u306e\u5019\u88dc");
        // The LAB_ELEM_EMPTY, LAB_ELEM_ANY and LAB_ELEM_MIX values end in the ASCII tags (Empty),
        // (Any) and (#PCDATA). These tags are returned as part of the text.
        msgtb.put("LAB_ELEM_EMPTY", "\u7a7a\u8981\u7d20(Empty)");
        msgtb.put("LAB_ELEM_ANY", "\u4efb\u610f\u8981\u7d20(Any)");
        msgtb.put("LAB_ELEM_MIX", "\u6df7\u5728\u5185\u5bb9(#PCDATA)");
        msgtb.put("LAB_ELEM_CHILD", "\u8981\u7d20\u5185\u5bb9");
        // LAB_SEQ, LAB_CHOICE and LAB_ALL end in (,), (|) and (all). LAB_ONEMORE, LAB_ZEROONE and
        // LAB_ZEROMORE end in (+), (?) and (*). Each tag is plain text inside the value, so
        // getMessage("LAB_ZEROMORE") returns a string whose last three characters are (*).
        msgtb.put("LAB_SEQ", "\u9806\u756a\u306b\u51fa\u73fe(,)");
        msgtb.put("LAB_CHOICE", "\u3044\u305a\u308c\u304b\u4e00\u3064\u304c\u51fa\u73fe(|)");
        msgtb.put("LAB_ALL", "\u9806\u4e0d\u540c\u306b\u51fa\u73fe(all)");
        msgtb.put("LAB_JUSTONE", "\u5fc5\u305a\uff11\u56de\u51fa\u73fe");
        msgtb.put("LAB_ONEMORE", "\uff11\u56de\u4ee5\u4e0a\u51fa\u73fe(+)");
        msgtb.put("LAB_ZEROONE", "\uff10\u56de\u3082\u3057\u304f\u306f\uff11\u56de\u51fa\u73fe(?)");
        msgtb.put("LAB_ZEROMORE", "\uff10\u56de\u4ee5\u4e0a\u51fa\u73fe(*)");
        msgtb.put("LAB_MINAPEEAR", "\u6700\u5c0f\u51fa\u73fe\u56de\u6570\uff1a");
        msgtb.put("LAB_MAXAPEEAR", "\u6700\u5927\u51fa\u73fe\u56de\u6570\uff1a");
        msgtb.put("LAB_PARAM", "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3");
        msgtb.put("LAB_VALUE_REF", "\u5024\u53c2\u7167\u578b");
        msgtb.put("LAB_SYSTEM", "SYSTEM\u578b");
        // This LAB_PUBLIC value replaces the earlier put of the same key and is the one getMessage
        // returns.
        msgtb.put("LAB_PUBLIC", "PUBLIC\u578b");
        msgtb.put("LAB_REF", "\u30b0\u30ed\u30fc\u30d0\u30eb\u5c5e\u6027\u3078\u306e\u53c2\u7167");
        msgtb.put("LAB_SCHEMALOCATION", "\u30b9\u30ad\u30fc\u30de\u6587\u66f8\u306eURI\uff1a");
        // This LAB_NAMESPACE value replaces the earlier put and is the one returned.
        msgtb.put("LAB_NAMESPACE", "\u540d\u524d\u7a7a\u9593");
        msgtb.put("LAB_DERIVATION", "\u6d3e\u751f\uff1a");
        msgtb.put("LAB_APPEAR", "\u51fa\u73fe\uff1a");
        msgtb.put("LAB_FORM", "form\uff1a");
        msgtb.put("LAB_NILL", "nillable\uff1a");
        msgtb.put("LAB_MIXED", "mixed\uff1a");
        msgtb.put("LAB_ABSTRACT", "abstract\uff1a");
        msgtb.put("LAB_FINAL", "final\uff1a");
        msgtb.put("LAB_BLOCK", "block\uff1a");
        msgtb.put("LAB_SUBSTITUTION", "\u7f6e\u63db\uff1a");
        msgtb.put("LAB_ATTR_GLOBAL", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u5c5e\u6027");
        msgtb.put("LAB_ATTR_LOCAL", "\u30ed\u30fc\u30ab\u30eb\u306a\u5c5e\u6027");
        msgtb.put("LAB_ELE_GLOBAL", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u8981\u7d20");
        msgtb.put("LAB_ELE_LOCAL", "\u30ed\u30fc\u30ab\u30eb\u306a\u8981\u7d20");
        msgtb.put("LAB_ELE_REF", "\u30b0\u30ed\u30fc\u30d0\u30eb\u8981\u7d20\u3078\u306e\u53c2\u7167");
        msgtb.put("LAB_SIMPLE", "\u5358\u7d14\u5185\u5bb9\u30e2\u30c7\u30eb\u3000");
        msgtb.put("LAB_COMPLEX", "\u8907\u5408\u5185\u5bb9\u30e2\u30c7\u30eb");
        msgtb.put("LAB_COMPLEX_DERI", "\u8907\u5408\u5185\u5bb9\u30e2\u30c7\u30eb\u306e\u6d3e\u751f");
        msgtb.put("LAB_ELE_APEEAR", "\u8981\u7d20\u306e\u51fa\u73fe");
        msgtb.put("LAB_REST_EXTN", "\u5236\u9650\uff0f\u62e1\u5f35\uff1a");
        // LAB_NONE and LAB_NOTHING, a few entries down, hold identical text under two separate
        // keys.
        msgtb.put("LAB_NONE", "\u6307\u5b9a\u306a\u3057");
        msgtb.put("LAB_UNBOUNDED", "\u7121\u5236\u9650");
        msgtb.put("LAB_INPUT_VALUE2", "\u5024\uff1a");
        msgtb.put("LAB_CONTENTMODEL", "\u5185\u5bb9\u30e2\u30c7\u30eb\uff1a");
        msgtb.put("LAB_ELE_TYPE", "\u8981\u7d20\u985e\u578b\u3000\uff1a");
        msgtb.put("LAB_FACET", "\u30d5\u30a1\u30bb\u30c3\u30c8\uff1a");
        msgtb.put("LAB_ELEMENT_FORM_DEF", "\u8981\u7d20 Form Default\uff1a");
        msgtb.put("LAB_ATTRIBUTE_FORM_DEF", "\u5c5e\u6027 Form Default\uff1a");
        msgtb.put("LAB_FINAL_DEF", "final\u30c7\u30d5\u30a9\u30eb\u30c8\u5024\uff1a");
        msgtb.put("LAB_BLOCK_DEF", "block\u30c7\u30d5\u30a9\u30eb\u30c8\u5024\uff1a");
        msgtb.put("LAB_TARGETNAMESPACE", "\u5bfe\u8c61\u540d\u524d\u7a7a\u9593\uff1a");
        // This LAB_VERSION value, which starts with ASCII Version, overwrites the earlier entry
        // and is the one returned.
        msgtb.put("LAB_VERSION", "Version\uff1a");
        msgtb.put("LAB_YES", "\u6307\u5b9a\u3059\u308b");
        msgtb.put("LAB_NO", "\u6307\u5b9a\u3057\u306a\u3044");
        // This LAB_PREFIX value overwrites the earlier entry and is the one returned.
        msgtb.put("LAB_PREFIX", "\u63a5\u982d\u8f9e");
        msgtb.put("LAB_NOTHING", "\u6307\u5b9a\u306a\u3057");
        msgtb.put("LAB_BASETYPE", "\u57fa\u5e95\u578b");
        msgtb.put("LAB_RESTRICTION", "\u5236\u9650\u306b\u3088\u308b\u6d3e\u751f");
        msgtb.put("LAB_EXTENSION", "\u62e1\u5f35\u306b\u3088\u308b\u6d3e\u751f");
        msgtb.put("LAB_COMPLEXCONT", "\u8907\u5408\u578b\u306e\u6d3e\u751f\u306b\u3088\u308b\u8907\u5408\u5185\u5bb9\u5b9a\u7fa9");
        msgtb.put("LAB_SIMPLECONT", "\u5358\u7d14\u5185\u5bb9\u30e2\u30c7\u30eb");
        msgtb.put("LAB_GLOBALGROUP", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u30b0\u30eb\u30fc\u30d7");
        msgtb.put("LAB_REF_GROUP", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u30b0\u30eb\u30fc\u30d7\u3078\u306e\u53c2\u7167");
        msgtb.put("LAB_ELEM_GLOBALGROUP", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7");
        msgtb.put("LAB_ELEM_REF_GROUP", "\u30b0\u30ed\u30fc\u30d0\u30eb\u306a\u5c5e\u6027\u30b0\u30eb\u30fc\u30d7\u3078\u306e\u53c2\u7167");
        msgtb.put("LAB_SELECTOR", "\u30bb\u30ec\u30af\u30bf");
        msgtb.put("LAB_FIELD", "\u30d5\u30a3\u30fc\u30eb\u30c9");
        msgtb.put("LAB_XPATH", "xpath");
        msgtb.put("LAB_IDENTITY_KIND", "\u4e00\u610f\u8b58\u5225");
        // LAB_UNIQUE, LAB_KEY and LAB_KEYREF are plain ASCII values equal to their key suffixes in
        // lower case, so getMessage("LAB_KEY") returns "key". LAB_XPATH above follows the same
        // pattern.
        msgtb.put("LAB_UNIQUE", "unique");
        msgtb.put("LAB_KEY", "key");
        msgtb.put("LAB_KEYREF", "keyref");
        msgtb.put("LAB_ID_NAME", "\u540d\u524d");
        msgtb.put("LAB_KEYREF_NAME", "\u53c2\u7167\u3059\u308b\u30ad\u30fc\u306e\u540d\u524d");
        msgtb.put("LAB_APPINFO", "\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306b\u6e21\u3059\u60c5\u5831");
        msgtb.put("LAB_DOCUMENT", "\u8aad\u8005\u304c\u8aad\u3080\u305f\u3081\u306e\u60c5\u5831");
        msgtb.put("LAB_DATAURI", "\u30c7\u30fc\u30bf\uff35\uff32\uff29\uff1a");
        msgtb.put("LAB_LANG", "\u8a00\u8a9e\u8b58\u5225\u5b50\u3000\uff1a");
        msgtb.put("LAB_ANNOTATIONTEXT", "\u6ce8\u91c8");
        msgtb.put("LAB_ITEM_TYPE", "\u9805\u76ee\u578b");
        msgtb.put("LAB_PROCESS_CONTENTS", "\u691c\u8a3c\u65b9\u6cd5");
        // INVALID_FILE is put again further down with the identical string. The second put leaves
        // the returned value unchanged, and an edit to this line alone would be overwritten by the
        // later put.
        msgtb.put("INVALID_FILE", "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093");
        msgtb.put("INVALID_ENCODING", "\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0 {1} \u306f\u30b5\u30dd\u30fc\u30c8\u3057\u307e\u305b\u3093\u3002");
        msgtb.put("INVALID_URL", "\u7121\u52b9\u306aURL\u53c2\u7167\u540d : {1} ");
        // INVALID_PUBLICID holds a \n plus ASCII fragments such as (+// and //, and it has no {n}
        // marker. The returned string is therefore complete without any substitution.
        msgtb.put("INVALID_PUBLICID", "\u7121\u52b9\u306a\u516c\u958b\u8b58\u5225\u5b50,\n(+//\u53c8\u306f-//)\u7d44\u7e54\u540d\uff65\u51fa\u7248\u756a\u53f7(\u8aac\u660e\u6587)//\u30c7\u30fc\u30bf\u306e\u7a2e\u985e(\u8aac\u660e\u6587)//\u8a00\u8a9e\u30b3\u30fc\u30c9");
        msgtb.put("INVALID_NAME", "{1} \u306f\u6b63\u3057\u3044\u540d\u524d\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
        msgtb.put("DOUBLE_NAME", "\u540d\u524d {1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059");
        msgtb.put("INVALID_SIZE", "\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\u306f\u6b63\u6574\u6570\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("INVALID_LIMIT", "\uff11\u4ee5\u5916\u306f\u6307\u5b9a\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("INVALID_LIMIT_ZERO", "\uff10\u304b\uff11\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("NO_DT_DECL", "\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00\u306a\u3057\u3001\u53c8\u306f\u30c7\u30d5\u30a9\u30eb\u30c8\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00");
        // This later INVALID_FILE put is the one that decides what getMessage returns for that
        // key.
        msgtb.put("INVALID_FILE", "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093");
        // INVALID_DECL uses two markers, {1} and {2}. Both come back unreplaced from getMessage.
        msgtb.put("INVALID_DECL", "{1} \u985e\u578b\u5ba3\u8a00 {2} \u7121\u52b9\u3067\u3059");
        msgtb.put("SAVE_ERR", "\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u30a8\u30e9\u30fc");
        msgtb.put("INVALID_REF", "{1} \u306f\u53c2\u7167\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("STILL_REF", "{1} \u306f\u4ed6\u3067\u53c2\u7167\u3055\u308c\u3066\u3044\u308b\u305f\u3081\u524a\u9664\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("REQUIRED", "\u5fc5\u305a\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("NOT_ADD", "\u6307\u5b9a\u306e\u4f4d\u7f6e\u306b\u306f\u8ffd\u52a0\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("REQUIRED_DECL", "{1}\u306f\u5fc5\u305a\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("ALREADY_USE", "\u3053\u306e\u63a5\u982d\u8f9e\u306f\u65e2\u306b\u4f7f\u7528\u3057\u3066\u3044\u307e\u3059");
        msgtb.put("NOT_EXIST_REF", "\u53c2\u7167\u3067\u304d\u308b{1}\u304c\u3042\u308a\u307e\u305b\u3093");
        msgtb.put("CANT_MOVE", "\u79fb\u52d5\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("VALID_SCHEMA", "\u6b63\u3057\u3044\u69cb\u6587\u3067\u3059");
        msgtb.put("INVALID_SCHEMA", "\u69cb\u6587\u304c\u6b63\u3057\u304f\u306a\u3044\u304b\u3001\u89e3\u6790\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        // ST_LODING, ST_EDITING, ST_LODED and ST_CANT_LODE each hold one {1} marker. The three ST_
        // entries after them have none and are complete as returned.
        msgtb.put("ST_LODING", "{1} \u3092\u30ed\u30fc\u30c9\u3057\u3066\u3044\u307e\u3059");
        msgtb.put("ST_EDITING", "{1} \u306f\u7de8\u96c6\u4e2d");
        msgtb.put("ST_LODED", "{1} \u304c\u8aad\u307f\u8fbc\u307f\u307e\u3057\u305f");
        msgtb.put("ST_CANT_LODE", "{1} \u304c\u30d5\u30a1\u30a4\u30eb\u3092\u8aad\u307f\u8fbc\u3081\u307e\u305b\u3093");
        msgtb.put("ST_STR_VIEWING", "\u968e\u5c64\u69cb\u9020\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
        msgtb.put("ST_TEXT_VIEWING", "\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
        msgtb.put("ST_VDTD_VIEWING", "\u30d3\u30b8\u30e5\u30a2\u30eb\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
        msgtb.put("WAR_SAVE_BEFORE", "\u5916\u90e8\u30d5\u30a1\u30a4\u30eb\u3092\u53c2\u7167\u3059\u308b\u524d\u306b\u3001\u7de8\u96c6\u4e2d\u306eDTD\u3092\u4fdd\u5b58\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("WAR_CANT_REF_OWN", "\u7de8\u96c6\u4e2d\u306eDTD\u30d5\u30a1\u30a4\u30eb\u306f\u81ea\u8eab\u3092\u53c2\u7167\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
        msgtb.put("WAR_MSG_LOST", "\u60c5\u5831\u304c\u306a\u304f\u306a\u308b\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059");
        msgtb.put("WAR_LIMIT", "\u671f\u9593\u9650\u5b9a\u7248");
        msgtb.put("WAR_USER", "\u767b\u9332\u8005\u540d");
        // WAR_CAN_USE holds a single {1} marker that getMessage leaves in place.
        msgtb.put("WAR_CAN_USE", "\u5f8c {1} \u65e5\u6709\u52b9");
        msgtb.put("WAR_NEED_JDK", "!!!\u8b66\u544a: \u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f1.1.7 \u30d0\u30fc\u30b8\u30e7\u30f3\u4ee5\u4e0a \u306e JVM\u304c\u5fc5\u8981");
        // WAR_NEED_JAR and WAR_OVER_TEST each contain a \n, so each returned string spans two
        // lines when shown unchanged.
        msgtb.put("WAR_NEED_JAR", "\u5fc5\u8981\u306a\u30d5\u30a1\u30a4\u30eb\u3092\u7d44\u307f\u8fbc\u3081\u306a\u3044\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30b5\u30f3\u30d7\u30eb\u30bd\u30d5\u30c8\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044");
        msgtb.put("WAR_OVER_TEST", "\u8a66\u7528\u671f\u9593\u3092\u8d85\u3048\u305f\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30b5\u30f3\u30d7\u30eb\u30bd\u30d5\u30c8\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044");
    }

    /**
     * Return message string according to the message key, or the key itself if none is defined.
     */
    public String getMessage(String id) {
        // Hashtable.get returns null when id is absent and throws NullPointerException when id
        // itself is null, so a null id never reaches the fallback. Hashtable also refuses null
        // values, so a null result here can only mean the key is missing, never a stored null.
        Object obj = msgtb.get(id);
        // Returning the key instead of null means a missing entry shows up as its own key text and
        // this method never returns null. For example, getMessage("CMD_EXIT") returns the stored
        // value, while getMessage("CMD_UNKNOWN") returns "CMD_UNKNOWN". The cast succeeds for
        // every entry put above, since all of them are String literals.
        return (obj == null) ? id : (String)obj;
    }
}
