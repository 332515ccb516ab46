/*
 * Maps fixed message keys to display text, using one static Hashtable that the class's static
 * initializer fills once and getMessage reads. A caller passes getMessage a key such as CMD_EXIT
 * and gets the stored text back. When a key has no entry, the key string itself comes back, so a
 * screen shows the raw key instead of failing. Java finishes static initialization before any
 * instance exists, so the table is complete before any lookup, and nothing here changes it
 * afterwards.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * Declared final, so no subclass can replace getMessage or add entries through inheritance; the
 * only text this catalog can serve is what the static block below puts in.
 */
public final class MessageCatalog_en extends MessageCatalog {

  /**
   * Static, so every instance shares this one table. Hashtable synchronizes each get and put, and
   * keys match by case-sensitive equals, so a key is found only when spelled exactly as it appears
   * here, for example TL_ENTTITY or ST_LODING. Every value is a String literal, which is what lets
   * getMessage cast without checking.
   */
  static private Hashtable msgtb = new Hashtable();

  static {
    // Runs once when the class is initialized, in source order. Each put replaces any value
    // already stored under the same key, so where a key appears twice, the later literal is the
    // one lookups return.
    msgtb.put("NO_NAMING_FILE",       "\u7121\u984c");
    msgtb.put("UNDEF_MARK",           "\u6307\u5b9a\u3057\u307e\u305b\u3093");
    msgtb.put("CMD_NEW_FILE",         "\u65b0\u898f\u30d5\u30a1\u30a4\u30eb");
    msgtb.put("CMD_OPEN_FILE",        "\u958b\u304f");
    msgtb.put("CMD_SAVE_FILE",        "\u4fdd\u5b58");
    msgtb.put("CMD_SAVEAS_FILE",      "\u540d\u524d\u3092\u3064\u3051\u3066\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58");
    // Values are written with Unicode escapes, which the compiler turns into characters before
    // compiling, so the stored strings hold those characters rather than backslash sequences.
    // ASCII parts such as URL or XML sit next to escapes in the same literal and are stored
    // unchanged.
    msgtb.put("CMD_OPEN_URL",         "URL\u3067\u958b\u304f");
    msgtb.put("CMD_OPEN_XML",         "XML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
    msgtb.put("CMD_OPEN_XMLURL",      "URL\u306b\u304a\u3051\u308bXML\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8");
    msgtb.put("CMD_EXIT",             "\u7d42\u4e86");
    msgtb.put("CMD_VIEW_DTDEDIT",     "\u30d3\u30b8\u30e5\u30a2\u30ebDTD\u30a8\u30c7\u30a3\u30bf");
    msgtb.put("CMD_VIEW_TEXTEDIT",    "\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a3\u30bf");
    msgtb.put("CMD_VIEW_DTDSTRUCT",   "DTD\u69cb\u9020\u30d3\u30e5\u30fc");
    msgtb.put("CMD_VIEW_TOOLBAR",     "\u30c4\u30fc\u30eb\u30d0\u30fc");
    msgtb.put("CMD_VIEW_STATUSBAR",   "\u30b9\u30c6\u30fc\u30bf\u30b9\u30d0\u30fc");
    msgtb.put("CMD_VIEW_INFORMATION", "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831");
    msgtb.put("CMD_NEW_ELEMENT",      "\u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_SUBELEMENT",   "\u5b50\u4f9b\u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_ATTDEF",       "\u5c5e\u6027\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_NSDEF",        "\u540d\u524d\u7a7a\u9593\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_ENTITY",       "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_NOTATION",     "\u8a18\u6cd5\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_COMMENT",      "\u30b3\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_PEREF",        "\u30d1\u30e9\u30e1\u30fc\u30bf\u53c2\u7167\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_NEW_PI",           "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00\u8ffd\u52a0");
    msgtb.put("CMD_REMOVE",           "\u524a\u9664");
    msgtb.put("CMD_TO_UP",            "\u4e0a\u3078\u79fb\u52d5");
    msgtb.put("CMD_TO_DOWN",          "\u4e0b\u3078\u79fb\u52d5");
    msgtb.put("CMD_FIND",             "\u691c\u7d22");
    msgtb.put("CMD_REFIND",           "\u518d\u691c\u7d22");
    msgtb.put("CMD_CUT",              "\u5207\u308a\u53d6\u308a");
    msgtb.put("CMD_COPY",             "\u30b3\u30d4\u30fc");
    msgtb.put("CMD_PASTE",            "\u8cbc\u308a\u4ed8\u3051");
    msgtb.put("CMD_SELECTALL",        "\u3059\u3079\u3066\u9078\u629e");
    msgtb.put("CMD_DELETE",           "\u524a\u9664");
    msgtb.put("CMD_UNDO",             "\u5143\u306b\u623b\u3059");
    msgtb.put("CMD_REDO",             "\u3084\u308a\u76f4\u3059");
    // Menu titles use the MENU_ prefix and command labels above use CMD_. The prefixes only group
    // keys by convention, since getMessage treats every key the same way.
    msgtb.put("MENU_FILE",            "\u30d5\u30a1\u30a4\u30eb");
    msgtb.put("MENU_EDIT",            "\u7de8\u96c6");
    msgtb.put("MENU_VIEW",            "\u30d3\u30e5\u30fc");
    msgtb.put("MENU_HELP",            "\u30d8\u30eb\u30d7");
    // Button labels with ASCII spaces at both ends keep that padding in the returned string, which
    // widens the visible label. Trimming the literal would change how wide the button looks, not
    // whether the lookup succeeds.
    msgtb.put("BUTTON_OK",            " \u3000\u4e86\u89e3\u3000 "); //in japanese
    msgtb.put("BUTTON_CANCEL",        "\u30ad\u30e3\u30f3\u30bb\u30eb");
    msgtb.put("BUTTON_FIND",          " \u3000\u691c\u7d22\u3000 ");
    msgtb.put("BUTTON_FINDNEXT",      " \u6b21\u3092\u691c\u7d22 ");
    msgtb.put("BUTTON_FINDPREV",      " \u524d\u3092\u691c\u7d22 ");
    msgtb.put("BUTTON_DEL",           " \u3000\u524a\u9664\u3000 ");
    msgtb.put("BUTTON_DELALL",        "\u3059\u3079\u3066\u524a\u9664");
    msgtb.put("DLG_CONFIRM",          "\u78ba\u8a8d");
    msgtb.put("DLG_NODEDEL",          "\u30ce\u30fc\u30c9\u524a\u9664");
    msgtb.put("DLG_FIND_CHAR",        "\u691c\u7d22\u6587\u5b57\u5217\uff1a");
    msgtb.put("DLG_INGCASE",          "\u5927\u6587\u5b57/\u5c0f\u6587\u5b57\u3092\u533a\u5225\u3059\u308b");
    msgtb.put("DLG_DTD_OPEN",         "DTD\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u304f"); //in japanese
    msgtb.put("DLG_DTD_SAVE",         "DTD\u3092\u30d5\u30a1\u30a4\u30eb\u306b\u4fdd\u5b58"); //in japanese
    msgtb.put("DLG_NEED_URL",         "URL\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");
    // The QST_ values carry numbered markers {1} and {2} as plain text. getMessage returns them
    // untouched, so whatever code shows the question must replace each marker with the real value
    // itself before display.
    msgtb.put("QST_DEL_NODE",         "{1} \u578b\u30ce\u30fc\u30c9 {2} \u3092\u524a\u9664\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_TO_PARAM",         "{1} \u304b\u3089\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_FROM_PARAM",       "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167\u578b\u304b\u3089 {1} \u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_ELEM_CHANG",       "{1} \u578b\u304b\u3089 {2} \u578b\u306b\u5909\u63db\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    // The \n escape inside these two values is a newline in the stored text, so each message spans
    // two lines wherever the displaying component honors line breaks.
    msgtb.put("QST_SAVE",             "\u30d5\u30a1\u30a4\u30eb {1} \u306f\u5909\u66f4\u3055\u308c\u307e\u3057\u305f\n\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_NOSAVE",           "\u4fdd\u5b58\u3057\u306a\u3044\u307e\u307e\u7d9a\u3051\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_SAVE_INGERR",      "\u305d\u306e\u307e\u307e\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    msgtb.put("QST_SAVEOVER",         "{1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\n\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f"); //in japanese
    // DECL_CHILDREN and DECL_CP below are given the same escaped literal, so both keys produce
    // identical strings.
    msgtb.put("DECL_ELEM",            "\u30a8\u30ec\u30e1\u30f3\u30c8\u578b");
    msgtb.put("DECL_ATTR",            "\u5c5e\u6027\u30ea\u30b9\u30c8");
    msgtb.put("DECL_ENTITY",          "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3");
    msgtb.put("DECL_NOTATION",        "\u8a18\u6cd5\u5ba3\u8a00");
    msgtb.put("DECL_PEREF",           "\u30d1\u30e9\u30e1\u30fc\u30bf\u53c2\u7167\u5ba3\u8a00");
    msgtb.put("DECL_COMMENT",         "\u30b3\u30e1\u30f3\u30c8"); //in japanese
    msgtb.put("DECL_DT",              "\u30c7\u30fc\u30bf\u30d5\u30a9\u30fc\u30de\u30c3\u30c8");
    msgtb.put("DECL_CHILDREN",        "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
    msgtb.put("DECL_CP",              "\u30a8\u30ec\u30e1\u30f3\u30c8\u8981\u7d20");
    msgtb.put("DECL_PI",              "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00"); //in japanese
    msgtb.put("TL_ATTR",              "\u5c5e\u6027\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_ELEM",              "\u30a8\u30ec\u30e1\u30f3\u30c8\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_ENTTITY",           "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_NAMESPACE",         "\u540d\u524d\u7a7a\u9593\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_NOTATION",          "\u8a18\u6cd5\u5ba3\u8a00\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_PARAM",             "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_DTD",               "DTD\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_DATATYPE",          "\u30c7\u30fc\u30bf\u985e\u578b\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_COMMENT",           "\u30b3\u30e1\u30f3\u30c8"); //in japanese
    msgtb.put("TL_PI",                "\u51e6\u7406\u547d\u4ee4\u5ba3\u8a00\uff65\u30a4\u30f3\u30d5\u30a9\u30e1\u30fc\u30b7\u30e7\u30f3"); //in japanese
    msgtb.put("TL_RESULT",            "\u51fa\u529b\u7d50\u679c");
    msgtb.put("TL_DEFAULT",           "\u30c7\u30d5\u30a9\u30eb\u30c8\u5024");
    msgtb.put("TL_APP_SEQ",           "\u51fa\u73fe\u9806\u5e8f");
    msgtb.put("TL_APP_NUM",           "\u51fa\u73fe\u56de\u6570");
    msgtb.put("TL_CONTENTS",          "\u30b3\u30f3\u30c6\u30f3\u30c4\uff65\u30e2\u30c7\u30eb");
    msgtb.put("TL_PROPERTY",          "\u30d7\u30ed\u30d1\u30c6\u30a3");
    msgtb.put("TL_ENTITY_TYPE",       "\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u985e\u578b");
    msgtb.put("TL_NOTATION_TYPE",     "\u8a18\u6cd5\u5ba3\u8a00\u985e\u578b");
    msgtb.put("TO_DATA_DECL",         "\u30c7\u30fc\u30bf\u578b\u5ba3\u8a00 \u2192"); //in japanese
    msgtb.put("TO_ELEM_DECL",         "\u2190 \u30a8\u30ec\u30e1\u30f3\u30c8\u5ba3\u8a00"); //in japanese
    msgtb.put("TO_ATTR_DECL",         "\u2190 \u5c5e\u6027\u5ba3\u8a00"); //in japanese
    msgtb.put("TO_FIELD_DECL",        "\u2190 \u30d5\u30a3\u30fc\u30eb\u30c9\u5ba3\u8a00"); //in japanese
    msgtb.put("TO_NODE_DECL",         "\u2190 \u30ce\u30fc\u30c9\u5ba3\u8a00"); //in japanese
    msgtb.put("LAB_NAME",             "\u540d\u524d\u3000\u3000\uff1a"); //in japanese
    msgtb.put("LAB_TAG_NAME",         "\u30bf\u30b0\u540d\u524d\uff1a"); //in japanese
    msgtb.put("LAB_ELEM_NAME",        "\u8981\u7d20\u540d\u3000\uff1a"); //in japanese
    msgtb.put("LAB_ATTR_NAME",        "\u5c5e\u6027\u540d\u3000\uff1a"); //in japanese
    msgtb.put("LAB_PREFIX",           "\u540d\u524d\u7a7a\u9593\u306e\u63a5\u982d\u8f9e\uff1a"); //in japanese
    msgtb.put("LAB_NAMESPACE",        "\u540d\u524d\u7a7a\u9593\u306eURI\uff1a"); //in japanese
    msgtb.put("LAB_REF_NAME",         "\u53c2\u7167\u540d\u3000\uff1a"); //in japanese
    msgtb.put("LAB_ATTR_TYPE",        "\u5c5e\u6027\u985e\u578b\uff1a"); //in japanese
    msgtb.put("LAB_REF_VALUE",        "\u53c2\u7167\u5024\u3000\uff1a"); //in japanese
    msgtb.put("LAB_VALUE_TYPE",       "\u5024\u985e\u578b\u3000\uff1a"); //in japanese
    msgtb.put("LAB_INPUT_VALUE",      "\u5024\u5165\u529b\u3000\uff1a"); //in japanese
    msgtb.put("LAB_VALUE_LIST",       "\u5024\u30ea\u30b9\u30c8\uff1a"); //in japanese
    msgtb.put("LAB_NOTATION",         "\u8a18\u6cd5\u540d\u3000\uff1a"); //in japanese
    msgtb.put("LAB_PI",               "PI\u30bf\u30fc\u30b2\u30c3\u30c8\u540d\uff1a"); //in japanese
    msgtb.put("LAB_VERSION",          "\u30d0\u30fc\u30b8\u30e7\u30f3\u756a\u53f7\uff1a"); //in japanese
    msgtb.put("LAB_ENCODING",         "\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0\uff1a"); //in japanese
    // LAB_PUBLIC is put here and again further down. Because the later put replaces this one,
    // lookups of LAB_PUBLIC never return this value.
    msgtb.put("LAB_PUBLIC",           "\u516c\u958b\u8b58\u5225\u5b50\uff1a"); //in japanese
    msgtb.put("LAB_REF_URL",          "\u53c2\u7167URL\u540d\uff1a"); //in japanese
    msgtb.put("LAB_DATATYPE",         "\u30c7\u30fc\u30bf\u985e\u578b\uff1a"); //in japanese
    msgtb.put("LAB_DATASIZE",         "\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\uff1a"); //in japanese
    msgtb.put("LAB_DATAFILL",         "\u88dc\u8db3\u6587\u5b57\uff1a"); //in japanese
    msgtb.put("LAB_DATAFORMAT",       "\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\uff1a"); //in japanese
    msgtb.put("LAB_DATAVALUE",        "\u30c7\u30d5\u30a9\u30eb\u30c8\u5024\uff1a"); //in japanese
    msgtb.put("LAB_PARAM_REF",        "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3\u53c2\u7167"); //in japanese
    msgtb.put("LAB_ATTR_DEF",         "\u5c5e\u6027\u5024\u306e\u5019\u88dc"); //in japanese
    // Several LAB_ values mix ASCII content-model notation with escaped text, such as (Empty),
    // (Any), (#PCDATA) and, below, the markers (,), (|), (+), (?) and (*). These symbols are label
    // text only and take no part in any parsing in this class.
    msgtb.put("LAB_ELEM_EMPTY",       "\u7a7a\u8981\u7d20(Empty)");
    msgtb.put("LAB_ELEM_ANY",         "\u4efb\u610f\u8981\u7d20(Any)");
    msgtb.put("LAB_ELEM_MIX",         "\u6df7\u5728\u5185\u5bb9(#PCDATA)");
    msgtb.put("LAB_ELEM_CHILD",       "\u8981\u7d20\u5185\u5bb9");
    msgtb.put("LAB_SEQ",              "\u9806\u756a\u306b\u51fa\u73fe(,)"); //in japanese
    msgtb.put("LAB_CHOICE",           "\u3044\u305a\u308c\u304b\u4e00\u3064\u304c\u51fa\u73fe(|)"); //in japanese
    msgtb.put("LAB_JUSTONE",          "\u5fc5\u305a\uff11\u56de\u51fa\u73fe"); //in japanese
    msgtb.put("LAB_ONEMORE",          "\uff11\u56de\u4ee5\u4e0a\u51fa\u73fe(+)"); //in japanese
    msgtb.put("LAB_ZEROONE",          "\uff10\u56de\u3082\u3057\u304f\u306f\uff11\u56de\u51fa\u73fe(?)"); //in japanese
    msgtb.put("LAB_ZEROMORE",         "\uff10\u56de\u4ee5\u4e0a\u51fa\u73fe(*)"); //in japanese
    msgtb.put("LAB_PARAM",            "\u30d1\u30e9\u30e1\u30fc\u30bf\uff65\u30a8\u30f3\u30c6\u30a3\u30c6\u30a3"); //in japanese
    msgtb.put("LAB_VALUE_REF",        "\u5024\u53c2\u7167\u578b"); //in japanese
    msgtb.put("LAB_SYSTEM",           "SYSTEM\u578b");
    // This second LAB_PUBLIC put overwrites the value stored earlier under the same key. As a
    // result, getMessage("LAB_PUBLIC") returns this text, the one placed right after LAB_SYSTEM.
    msgtb.put("LAB_PUBLIC",           "PUBLIC\u578b");
    // The INVALID_ and DOUBLE_ values that hold {1} or {2} follow the same rule as the QST_
    // entries: the marker text comes back unchanged and must be substituted by whoever displays
    // it.
    msgtb.put("INVALID_FILE",         "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093");
    msgtb.put("INVALID_ENCODING",     "\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0 {1} \u306f\u30b5\u30dd\u30fc\u30c8\u3057\u307e\u305b\u3093\u3002"); //in japanese
    msgtb.put("INVALID_URL",          "\u7121\u52b9\u306aURL\u53c2\u7167\u540d : {1} ");
    // This value holds a \n and ASCII fragments such as (+// and -//) within the escaped text. All
    // of it is stored as one string and returned whole.
    msgtb.put("INVALID_PUBLICID",     "\u7121\u52b9\u306a\u516c\u958b\u8b58\u5225\u5b50,\n(+//\u53c8\u306f-//)\u7d44\u7e54\u540d\uff65\u51fa\u7248\u756a\u53f7(\u8aac\u660e\u6587)//\u30c7\u30fc\u30bf\u306e\u7a2e\u985e(\u8aac\u660e\u6587)//\u8a00\u8a9e\u30b3\u30fc\u30c9");
    msgtb.put("INVALID_NAME",         "{1} \u306f\u6b63\u3057\u3044\u540d\u524d\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
    msgtb.put("DOUBLE_NAME",          "\u540d\u524d {1} \u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059");
    msgtb.put("INVALID_SIZE",         "\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\u306f\u6b63\u6574\u6570\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
    msgtb.put("NO_DT_DECL",           "\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00\u306a\u3057\u3001\u53c8\u306f\u30c7\u30d5\u30a9\u30eb\u30c8\u30c7\u30fc\u30bf\u985e\u578b\u5ba3\u8a00");
    // This put repeats the INVALID_FILE key with the same literal as before, so the table still
    // holds a single INVALID_FILE entry and its value does not change.
    msgtb.put("INVALID_FILE",         "\u7121\u52b9\u306a\u30d5\u30a1\u30a4\u30eb\u540d\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u5b58\u5728\u3057\u307e\u305b\u3093");
    msgtb.put("INVALID_DECL",         "{1} \u985e\u578b\u5ba3\u8a00 {2} \u7121\u52b9\u3067\u3059");
    msgtb.put("SAVE_ERR",             "\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u30a8\u30e9\u30fc");
    // The first four ST_ values each carry a {1} marker and the last three carry none, so only the
    // first four need a value substituted before they are shown.
    msgtb.put("ST_LODING",            "{1} \u3092\u30ed\u30fc\u30c9\u3057\u3066\u3044\u307e\u3059");
    msgtb.put("ST_EDITING",           "{1} \u306f\u7de8\u96c6\u4e2d");
    msgtb.put("ST_LODED",             "{1} \u304c\u8aad\u307f\u8fbc\u307f\u307e\u3057\u305f");
    msgtb.put("ST_CANT_LODE",         "{1} \u304c\u30d5\u30a1\u30a4\u30eb\u3092\u8aad\u307f\u8fbc\u3081\u307e\u305b\u3093");
    msgtb.put("ST_STR_VIEWING",       "\u968e\u5c64\u69cb\u9020\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
    msgtb.put("ST_TEXT_VIEWING",      "\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d"); //in japanese
    msgtb.put("ST_VDTD_VIEWING",      "\u30d3\u30b8\u30e5\u30a2\u30eb\u30a8\u30c7\u30a3\u30bf\u306e\u8868\u793a\u3092\u6e96\u5099\u4e2d");
    msgtb.put("WAR_SAVE_BEFORE",      "\u5916\u90e8\u30d5\u30a1\u30a4\u30eb\u3092\u53c2\u7167\u3059\u308b\u524d\u306b\u3001\u7de8\u96c6\u4e2d\u306eDTD\u3092\u4fdd\u5b58\u3057\u3066\u304f\u3060\u3055\u3044"); //in japanese
    msgtb.put("WAR_CANT_REF_OWN",     "\u7de8\u96c6\u4e2d\u306eDTD\u30d5\u30a1\u30a4\u30eb\u306f\u81ea\u8eab\u3092\u53c2\u7167\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093"); //in japanese
    msgtb.put("WAR_MSG_LOST",         "\u60c5\u5831\u304c\u306a\u304f\u306a\u308b\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059"); //in japanese
    msgtb.put("WAR_LIMIT",            "\u671f\u9593\u9650\u5b9a\u7248"); //in japanese
    msgtb.put("WAR_USER",             "\u767b\u9332\u8005\u540d"); //in japanese
    // WAR_CAN_USE carries a {1} marker inside its text; as with the other markers, the number
    // shown in its place must be filled in after getMessage returns.
    msgtb.put("WAR_CAN_USE",          "\u5f8c {1} \u65e5\u6709\u52b9"); //in japanese
    // The digits 1.1.7 here are only message text; nothing in this class reads or compares them.
    msgtb.put("WAR_NEED_JDK",         "!!!\u8b66\u544a: \u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f1.1.7 \u30d0\u30fc\u30b8\u30e7\u30f3\u4ee5\u4e0a \u306e JVM\u304c\u5fc5\u8981");
    // These two values each contain a \n, so each returned message has two lines.
    msgtb.put("WAR_NEED_JAR",         "\u5fc5\u8981\u306a\u30d5\u30a1\u30a4\u30eb\u3092\u7d44\u307f\u8fbc\u3081\u306a\u3044\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30b5\u30f3\u30d7\u30eb\u30e1\u30fc\u30ab\u30fc\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044"); //in japanese
    msgtb.put("WAR_OVER_TEST",        "\u8a66\u7528\u671f\u9593\u3092\u8d85\u3048\u305f\u305f\u3081\u3001\u3053\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002\n\u30b5\u30f3\u30d7\u30eb\u30e1\u30fc\u30ab\u30fc\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044"); //in japanese
  }


  /**
   * Looks up sc in the shared table and never returns null. A found key yields its stored String,
   * and an unknown key yields sc itself. For example, getMessage("MENU_FILE") finds an entry and
   * returns its text, while getMessage("NO_SUCH_KEY") finds nothing and returns "NO_SUCH_KEY". A
   * null sc makes Hashtable.get throw NullPointerException, so callers must pass a non-null key.
   */
  public String getMessage(String sc) {
    // Hashtable.get returns null for an absent key, and the next line treats that as a miss. No
    // stored value can be null, because Hashtable.put rejects null values, so null here always
    // means the key is missing.
    Object m = msgtb.get(sc);
    // The cast cannot fail for stored entries, because every put above stores a String literal.
    // Falling back to sc leaves a control with no catalog entry labeled with its key instead of
    // blank.
    return (m == null ? sc : (String)m);
  }
}
