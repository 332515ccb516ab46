/*
 * Maps message IDs to message templates by keeping them in one flat array of ID/text pairs and
 * scanning that array on each lookup. The array is built once when the class loads and is shared
 * by every instance. getMessage walks it two slots at a time, compares only the even slots with
 * the requested ID, and returns the odd slot that follows. Templates come back unchanged, so
 * placeholders such as {1} and {2} stay in the string for the caller to fill.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.MessageCatalog;

public final class XSDMessageCatalog_en extends MessageCatalog {
	
	/**
	 * Each ID sits at an even index and its text at the next odd index, so the array length must
	 * stay even. A new entry must be added as two adjacent strings: inserting a single string
	 * shifts every later pair, and getMessage would then return IDs as texts. If an ID appeared
	 * twice, only the earlier pair would ever be found.
	 */
	private static String[] msg = new String[] {
			"INVALID_IMPORT_XSD",	"この\u30B9キーマはイン\u30DDート\u3067きません",
			"INVALID_PARSE_XSD",	"XML Schemaを検証できま\u305B\u3093",
			
			"ATTR_NEED_ELEM",	"属\u6027{1}に\u30A8\u30EC\u30E1ント\u306E指定が必\u8981\u3067す",
			"DOBULE_ENTITY",	"\u30A8\u30F3\u30C6\u30A3\u30C6\u30A3{1}は重\u8907\u5B9A\u7FA9",
			
			"NEED_DOCTYPE",			"<!DOCTYPE \u306E指定が必\u8981",
			"NEED_DTDNAME",			"<!DOCTYPE \u306E\u5F8CDTD\u540D\u306E指定が必\u8981",
			"NEED_PUBLICID",		"PUBLIC \u306E\u8B58\u5225子が必\u8981",
			"NEED_SYSTEMID",		"SYSTEM \u306E\u8B58\u5225子が必\u8981",
			"NEED_SPACE_AFTER",		"{1} \u306E\u5F8Cにス\u30DA\u30FC\u30B9が必\u8981",
			"NEED_CHAR",			"文\u5B57 {1} が必\u8981",
			"INVALID_CHAR",			"無\u52B9な文\u5B57:{1} ",
			"NEED_QUOTE",			"\u5F15\u7528符が必\u8981 ",
			"NEED_QUOTE_END",		"\u5F15\u7528符が\u9589\u3058\u3066\u3044ま\u305B\u3093 ",
			
			"INVALID_COMENT",		"無\u52B9なコメント宣言",
			"INVALID_ELEMENT",		"無\u52B9なエ\u30ECメント宣言",
			"INVALID_REDEFINE",		"redefine宣言は使用\u3067きま\u305B\u3093",
			"INVALID_SCHEMA",		"無\u52B9なス\u30AD\u30FCマ宣言",
			"INVALID_INCLUDE",		"無\u52B9なinclude宣言",
			"INVALID_IMPORT",		"無\u52B9なimport宣言",
			"INVALID_COMPLEXTYPE",	"無\u52B9な複\u5408\u578B宣言",
			"INVALID_SIMPLETYPE",	"無\u52B9な単\u7D14\u578B宣言",
			"INVALID_MGS",			"無\u52B9な出\u73FE順\u5E8F\u6307\u5B9A",
			"INVALID_GROUP",		"無\u52B9なグル\u30FCプ宣言",
			"INVALID_ATTGROUP",		"無\u52B9な属\u6027グル\u30FCプ宣言",
			"INVALID_DERIVATION",	"無\u52B9な派\u751F[restriction/extension]宣言",
			"INVALID_CONTENT",		"無\u52B9な派\u751F[complexContent/simpleContent]宣言",
			"INVALID_FACET",		"無\u52B9な\u30D5ァセット宣言",
			"INVALID_LIST",			"無\u52B9なリス\u30C8宣言",
			"INVALID_UNION",		"無\u52B9なユニ\u30AA\u30F3宣言",
			"INVALID_IDENTITY",		"無\u52B9な一\u610F\u6027制\u7D04\u5BA3言",
			"INVALID_ANYATT",		"無\u52B9な任\u610F属\u6027\u5BA3言",
			"INVALID_APPDOC",		"無\u52B9な注\u91C8\u60C5\u5831",
			"INVALID_ATTLIST",		"無\u52B9な属\u6027リス\u30C8宣言",
			"INVALID_ENTITY",		"無\u52B9なエ\u30F3\u30C6\u30A3\u30C6\u30A3宣言",
			"INVALID_ENTITY_V",		"エ\u30F3\u30C6\u30A3\u30C6\u30A3{1} の値定\u7FA9が無\u52B9",
			"INVALID_NOTATION",		"無\u52B9なNOTATION宣言",
			"INVALID_DATADECL",		"無\u52B9なデ\u30FCタ類\u578B宣言",
			"INVALID_REF",			"参\u7167できな\u3044デ\u30FCタがあり\u307E\u3059",
			"INVALID_URI",			"無\u52B9な参\u7167URI\uFF1A{1}",
			"UNDECL_ATTR",			"属\u6027 {1} が宣言\u3057\u3066\u3044ま\u305B\u3093",
			"UNDECL_ELEM",			"エ\u30ECメン\u30C8 {1} が宣言\u3057\u3066\u3044ま\u305B\u3093",
			"NEED_ELEM_NAME",		"\u30A8\u30EC\u30E1ント\u306E\u540D前が必\u8981",
			"NEED_ATTR_NAME",		"属\u6027の\u540D前が必\u8981",
			"NEED_ENTITY_NAME",		"エ\u30F3\u30C6\u30A3\u30C6\u30A3の\u540D前が必\u8981",
			"NEED_NOTATION_NAME",	"NOTATIONの\u540D前が必\u8981",
			"NEED_ENTITY_REF",		"{1} の\u5F8C参\u7167する\u30A8\u30F3\u30C6\u30A3\u30C6\u30A3の\u540D前が必\u8981",
			"INVALID_ENTITY_REF",	"{1}:無\u52B9なエ\u30F3\u30C6\u30A3\u30C6\u30A3参\u7167定\u7FA9, {2} が必\u8981",

			"DOUBLE_NAME",	"\u540D前 {1} が重\u8907\u5B9A\u7FA9",

			"INVALID_ATTTYPE",	"無\u52B9な属\u6027類\u578B定\u7FA9",
			"INVALID_ATTVALUE",	"無\u52B9な属\u6027デ\u30D5\u30A9\u30EB\u30C8\u5024定\u7FA9",
			"NEED_NUM_AFTER",  "{1} の\u5F8C\u6570\u5024が必\u8981",
			"INVALID_DECL",  "{1} \u578Bの\u5BA3言{2}は無\u52B9",

			"NO_ROOT_ELEMENT", "\u30EB\u30FCト\u30A8\u30EC\u30E1ント\u304C\u5B58\u5728\u3057\u307E\u305B\u3093",
			"UNDEF_ELEMENT", "\u30A8\u30EC\u30E1ント{1} は\u5BA3言\u3057\u3066\u3044\u307E\u305B\u3093",
			"UNDEF_SBELEMENT", "エ\u30ECメン\u30C8{1} の下に\u30A8\u30EC\u30E1ント{2} は\u5BA3言\u3057\u3066\u3044ま\u305B\u3093",
			"UNDEF_MSBELEMENT", "エ\u30ECメン\u30C8{1} の下に複\u6570\u30A8\u30EC\u30E1ント{2} は\u5BA3言\u3057\u3066\u3044ま\u305B\u3093",
			"UNDEF_ATTR", "エ\u30ECメン\u30C8{1} の下のア\u30C8リ\u30D3\u30E5\u30FCト{2} は\u5BA3言\u3057\u3066\u3044ま\u305B\u3093",
			"UNDEF_TEXT","\u30A8\u30EC\u30E1ント{1} の下に\u30C6キス\u30C8は入\u3063\u3066\u306Fいけま\u305B\u3093",
			"INVALID_ATTID", 	"ア\u30C8リ\u30D3\u30E5\u30FCト{1} のID\u8B58\u5225子{2} は無\u52B9",
			"DOUBLE_ATTID", 	"ア\u30C8リ\u30D3\u30E5\u30FCト{1} のID\u8B58\u5225子{2} 重\u8907\u5B9A\u7FA9",
			"INVALID_ATTIDREF", 	"ア\u30C8リ\u30D3\u30E5\u30FCト{1} のIDREF\u8B58\u5225子{2} は無\u52B9",

			"INVALID_ATTRBUTE","ア\u30C8リ\u30D3\u30E5\u30FCト{1} の値{2} は無\u52B9",
			
	};
	
	/**
	 * IDに対応するメッセージを取得する
	 */
	@Override
	public String getMessage(String id) {
		// The loop steps by 2 so that only ID slots are compared. For example,
		// getMessage("INVALID_PARSE_XSD") checks index 0, matches at index 2 and returns index 3.
		// Lookup cost grows with the number of entries.
		for (int i = 0, n = msg.length; i < n; i += 2) {
			// The comparison is exact and case-sensitive. A null id throws NullPointerException
			// here instead of returning null.
			if (id.equals(msg[i])){ 
				return msg[i+1]; 
			}
		}
		// An ID not in the table yields null, so callers must handle a missing message.
		return null;
	}
}
