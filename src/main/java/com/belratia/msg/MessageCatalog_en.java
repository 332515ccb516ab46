package com.belratia.msg;

import com.belratia.common.lang.MessageCatalog;

import java.util.Hashtable;

/**
 * MessageCatalog of other language
 *
 */
public final class MessageCatalog_en extends MessageCatalog {
	
	/**
	 * The message table
	 */
	private static Hashtable msgTab;
	static {
		// Filled once, when the class is initialized, and nothing in this class writes to it after
		// the static block, so every lookup sees the complete table. Keys are matched exactly,
		// including case and spelling, so callers must pass the key strings exactly as written
		// here.
		msgTab = new Hashtable();
		
		/** 
		 * Messages of SQL Viewer 
		 */
		msgTab.put("MENU_EDIT", "\u7de8\u96c6"); 						// Edit Menu

		// 	Import
		msgTab.put("CMD_IMPORT", "\u30a4\u30f3\u30dd\u30fc\u30c8"); 				// Import
		msgTab.put("CMD_IMPORT_OPTION", "\u30a4\u30f3\u30dd\u30fc\u30c8 \u30aa\u30d7\u30b7\u30e7\u30f3"); 		// Import Option
		msgTab.put("CMD_IMPORT_XML", "XML\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u30a4\u30f3\u30dd\u30fc\u30c8"); 	// Import from XML-File

		//	Export
		msgTab.put("CMD_EXPORT", "\u30a8\u30af\u30b9\u30dd\u30fc\u30c8"); 				// Export

		// 	[XML]
		msgTab.put("CMD_NEW_FIELD", "\u30d5\u30a3\u30fc\u30eb\u30c9\u5ba3\u8a00\u8ffd\u52a0"); 		// New Field 
		msgTab.put("CMD_NEW_TABLE", "\u30c6\u30fc\u30d6\u30eb\u5ba3\u8a00\u8ffd\u52a0"); 		// New Table 

		//	[Properties]
		//		root
		msgTab.put("LAB_NAME", "\u540d\u3000\u524d\uff1a"); 					// Name
		msgTab.put("LAB_DIRECTION", "\u5165\u51fa\u529b\uff1a");		 		// Direction
		msgTab.put("LAB_DOC_URL", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8URL\uff1a");		// Document URL
		msgTab.put("LAB_SYS_URL", "\u5916\u90e8 DTD URL\uff1a");   			// External DTD URL (SystemID)
		msgTab.put("LAB_LOCATION_URL", "XML\u30b9\u30ad\u30fc\u30de URL\uff1a");		// Schema URL (schemaLocation)
		msgTab.put("LAB_INS_PREFIX", "XML\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u540d\u524d\u7a7a\u9593\u63a5\u982d\u8f9e\uff1a");		// Instance prefix ( xsi	)
		msgTab.put("LAB_CONNECT", "RDB\u63a5\u7d9a\uff1a");				// Connection
		msgTab.put("LAB_DB_USER", "\u30e6\u30fc\u30b6\u540d\uff1a");			// User
		msgTab.put("LAB_DB_PWD", "\u30d1\u30b9\u30ef\u30fc\u30c9\uff1a");			// Password
		msgTab.put("LAB_DB_ERR", "\u30a8\u30e9\u30fc\u51e6\u7406\uff1a");		// Action when error
		msgTab.put("LAB_WITHDTD", "XML\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306b\u5185\u90e8DTD\u30b5\u30d6\u30bb\u30c3\u30c8\u3092\u4ed8\u3051\u308b");		// Output with Internal-DTD-Subset
		msgTab.put("LAB_WITHEXDTD", "XML\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306b\u5916\u90e8DTD\u30b5\u30d6\u30bb\u30c3\u30c8\u3092\u4ed8\u3051\u308b");	// Output with External-DTD-Subset
		msgTab.put("LAB_DTDCHECK", "XML\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u3092\u691c\u8a3c\u3059\u308b");	// Validate XML Document
		msgTab.put("LAB_INDENT", "XML\u51fa\u529b\u306b\u30a4\u30f3\u30c7\u30f3\u30c8\u3092\u4ed8\u3051\u308b");		// Output with Indent Message
		msgTab.put("LAB_EMPTYTAG", "XML\u51fa\u529b\u306b\u7a7a\u30bf\u30b0\u3092\u51fa\u529b\u3059\u308b");	// Output with EmptyTag
		msgTab.put("LAB_WITHHEAD", "\u30d8\u30c3\u30c0\u60c5\u5831\u3092\u4ed8\u3051\u308b");		// Output Header Information
		msgTab.put("LAB_SPLIT", "\u533a\u5207\u7b26");			// Separator
		msgTab.put("LAB_QUOTE", "\u5f15\u7528\u7b26");			// Quote
		msgTab.put("LAB_SEL_COMM", "\u547d\u4ee4\u578b\u9078\u629e");		// select Command
		msgTab.put("LAB_SEL_TAB", "\u30c6\u30fc\u30d6\u30eb\u9078\u629e");		// select Table
		msgTab.put("LAB_SEL_FLD", "\u30d5\u30a3\u30fc\u30eb\u30c9\u9078\u629e");		// select Field
		msgTab.put("LAB_SEL_KEY", "\u30ad\u30fc\u9078\u629e");		//Where ... Key select
		msgTab.put("LAB_DTD_VIEW", "DTD \u30d3\u30e5\u30fc");

		// 	[Import] Dialog
		msgTab.put("LAB_IMPORT_ROOT", "\u30a4\u30f3\u30dd\u30fc\u30c8\u30eb\u30fc\u30c8\uff1a");	// DTD Import RootName
		msgTab.put("LAB_IMPORT_FMT", "\u30a4\u30f3\u30dd\u30fc\u30c8\u65b9\u5f0f");		// DTD Import Directive
		msgTab.put("LAB_NS_PREFIX", "\u540d\u524d\u7a7a\u9593\u306e\u63a5\u982d\u8f9e\uff1a"); 	// Namespace Prefix
		msgTab.put("LAB_NS_URI", "\u540d\u524d\u7a7a\u9593\u306eURI\uff1a");		// Namespace URI
		msgTab.put("ERR_NS_PREFIX", "\u4e0d\u6b63\u306a\u540d\u524d\u7a7a\u9593\u306e\u63a5\u982d\u8f9e\u306e\u5b9a\u7fa9"); 	// Namespace Prefix : ERROR
		msgTab.put("ERR_NS_URI", "\u4e0d\u6b63\u306a\u540d\u524d\u7a7a\u9593\u306eURI\u306e\u5b9a\u7fa9");	// Namespace URI : ERROR
		msgTab.put("LAB_USE_NS", "\u540d\u524d\u7a7a\u9593\u4f7f\u7528\u53ef");		// Use Namespace
		msgTab.put("LAB_TITLE_NS", "\u540d\u524d\u7a7a\u9593"); 			// DTD Import The Title of Namespace
		msgTab.put("BUTTON_ADD", "\u8ffd\u52a0");		// Append Button
		msgTab.put("BUTTON_WRITE", "\u4e0a\u66f8\u304d");		// Overwrite	Button

		/** 
		 * Messages of EDI Viewer 
		 */
		// [Fixed Lrecl] 
		msgTab.put("CMD_NEW_RECORD", "\u30ec\u30b3\u30fc\u30c9\u5ba3\u8a00\u8ffd\u52a0"); 		// New Record
		msgTab.put("CMD_NEW_SUBRECORD", "\u5b50\u30ec\u30b3\u30fc\u30c9\u5ba3\u8a00\u8ffd\u52a0"); 		// New SubRecord

		//		source
		msgTab.put("LAB_FILE", "\u30d5\u30a1\u30a4\u30eb\u5f62\u5f0f");			// File Format
		msgTab.put("LAB_FILE_TEXT", "\u30c6\u30ad\u30b9\u30c8"); 
		msgTab.put("LAB_FILE_BINARY", "\u30d0\u30a4\u30ca\u30ea");
		//		Identifier Information
		msgTab.put("LAB_ID1", "ID1\uff1a(\u5fc5\u9808)");			// ID1 (MUST)
		msgTab.put("LAB_ID2", "ID2\uff1a");				// ID2
		msgTab.put("LAB_ID3", "ID3\uff1a");				// ID3
		msgTab.put("LAB_ID_START", "\u958b\u59cb\u4f4d\u7f6e\uff1a");		// ID	Start
		msgTab.put("LAB_ID_END", "\u6841\u6570\uff1a");			// ID	Length
		msgTab.put("LAB_BLOCK", "BlockLength\uff1a(\u5fc5\u9808)");		// Block size : MUST
		//		RECTYPE
		msgTab.put("LAB_RECTYPE_NORMAL", "Record");
		msgTab.put("LAB_RECTYPE_REPEAT", "RepeatBlock"); 

		// [Variable Lrecl]
		msgTab.put("LAB_LRECL", "\u30ec\u30b3\u30fc\u30c9\u9577");		// Record Length
		//		ID	Information : refer Fixed 
		msgTab.put("LAB_CONDITION", "\u8b58\u5225\u6761\u4ef6"); 	// Identification Condition
		//repeat
		msgTab.put("LAB_REPEAT", "Repeat");
		msgTab.put("LAB_SKIP", "SKIP"); 
		msgTab.put("LAB_ISBLOCK", "BlockBoundary\u306b\u5408\u308f\u305b\u308b");	// Block Boundary

		/* 
		 * Messages of EDIM Viewer 
		 */
		msgTab.put("CMD_NEW_GROUP", "\u30b0\u30eb\u30fc\u30d7\u5ba3\u8a00\u8ffd\u52a0"); 		// New Group
		msgTab.put("CMD_NEW_SUBGROUP", "\u5b50\u30b0\u30eb\u30fc\u30d7\u5ba3\u8a00\u8ffd\u52a0"); 		// New Sub Group
		msgTab.put("CMD_NEW_SEGMENT", "\u30bb\u30b0\u30e1\u30f3\u30c8\u5ba3\u8a00\u8ffd\u52a0"); 		// New Segment
		msgTab.put("CMD_NEW_ELEMENT", "\u30c7\u30fc\u30bf\u8981\u7d20\u5ba3\u8a00\u8ffd\u52a0"); 		// New Element
		msgTab.put("CMD_NEW_SUBELEMENT", "\u90e8\u54c1\u30c7\u30fc\u30bf\u8981\u7d20\u5ba3\u8a00\u8ffd\u52a0"); 		// New SubElement
		//		root
		msgTab.put("LAB_WITHUNA", "UNA\u30bf\u30b0\u3092\u4ed8\u3051\u308b"); 		// With UNA Segment
		msgTab.put("LAB_NEWLINE", "\u30bb\u30b0\u30e1\u30f3\u30c8\u9593\u306b\u6539\u884c\u3092\u5165\u308c\u308b");		// With NewLine Each Segments
		msgTab.put("LAB_COMPONENT_SEPARATOR", "\u90e8\u54c1\u30c7\u30fc\u30bf\u8981\u7d20\u5206\u96e2\u8a18\u53f7\uff1a"); 	// ComponentSeparator
		msgTab.put("LAB_ELEMENT_SEPARATOR", "\u30c7\u30fc\u30bf\u8981\u7d20\u5206\u96e2\u8a18\u53f7\uff1a"); 		// ElementSeparator
		msgTab.put("LAB_DECIMAL_MARK", "\u5c0f\u6570\u70b9\u8a18\u53f7\uff1a"); 		// DecimalMark
		msgTab.put("LAB_RELEASE_CHARACTER", "\u89e3\u9664\u8a18\u53f7\uff1a");		// ReleaseCharacter
		msgTab.put("LAB_REPETITION_SEPARATOR", "\u7e70\u8fd4\u3057\u5206\u96e2\u8a18\u53f7\uff1a"); 	// Repetition Separator
		msgTab.put("LAB_SEGMENT_TERMINATOR", "\u30bb\u30b0\u30e1\u30f3\u30c8\u7d42\u4e86\u8a18\u53f7\uff1a");		//Segment Terminator
		//		part of group
		msgTab.put("LAB_MAX_OCCURRENCE", "\u6700\u5927\u7e70\u8fd4\u3057\u56de\u6570\uff1a");	// Max Occurrence
		/**
		 * OK Cancel button
		 */
		msgTab.put("BUTTON_OK", " \u3000\u4e86\u89e3\u3000 ");				//OK
		msgTab.put("BUTTON_CANCEL", "\u30ad\u30e3\u30f3\u30bb\u30eb");					//CANCEL

		/**
		 * For Editor
		 */
		msgTab.put("CSV_DECL", "CSV\u5ba3\u8a00"); 				//CSV Declare
		msgTab.put("FIELD_DECL", "\u30d5\u30a3\u30fc\u30eb\u30c9\u5ba3\u8a00"); 			//Field Declare
		msgTab.put("RDB_DECL", "RDB\u5ba3\u8a00"); 				//RDB Declare
		msgTab.put("TABLE_DECL", "\u30c6\u30fc\u30d6\u30eb\u5ba3\u8a00"); 				//Table Declare
		msgTab.put("SQL_DECL", "SQL\u5ba3\u8a00"); 				//SQL Declare
		msgTab.put("SQL_DECL_MK", "SQL\u5ba3\u8a00\u4f5c\u6210"); 				//New SQL
		msgTab.put("FIX_DECL", "FIX\u5ba3\u8a00"); 				//Fixed Declare
		msgTab.put("RECORD_DECL", "\u30ec\u30b3\u30fc\u30c9\u5ba3\u8a00"); 			//Record Declare
		msgTab.put("EDI_DECL", "EDIFACT\u5ba3\u8a00"); 			//EDIFACT Declare
		msgTab.put("GROUP_DECL", "\u30b0\u30eb\u30fc\u30d7\u5ba3\u8a00"); 			//GROUP Declare
		msgTab.put("SEGMENT_DECL", "\u30bb\u30b0\u30e1\u30f3\u30c8\u5ba3\u8a00"); 			//Segment Declare
		msgTab.put("ELEMENT_DECL", "\u30c7\u30fc\u30bf\u8981\u7d20\u5ba3\u8a00");			//Element Declare

		/**
		 * Error message
		 */
		msgTab.put("INV_SQL_IN", "\u5165\u529b\u30e1\u30c3\u30bb\u30fc\u30b8\u306f {1} \u578bSQL\u6587 \u3057\u304b\u5b9a\u7fa9\u3067\u304d\u307e\u305b\u3093"); // INVALID Input SQL Message
		msgTab.put("INV_SQL_OUT", "\u51fa\u529b\u30e1\u30c3\u30bb\u30fc\u30b8\u306f {1} \u578bSQL\u6587 \u3057\u304b\u5b9a\u7fa9\u3067\u304d\u307e\u305b\u3093"); // INVALID Output SQL Message
		msgTab.put("MUST_END", "\u7121\u52b9\u306a\u6587\u5b57\u5217 {1} \u6587\u7d42\u4e86\u3059\u3079\u304d\u3067\u3059\u3002"); 	// Statement must be terminated
		msgTab.put("WARNING", "\u8b66\u544a");  	// WARNING
		msgTab.put("NEED_MSGTYPE", "\u30d7\u30ed\u30d1\u30c6\u30a3\u30ea\u30b9\u30c8\u306e\u4e2d\u3067\u30e1\u30c3\u30bb\u30fc\u30b8\u578b\u306e\u6307\u5b9a\u304c\u5fc5\u8981"); 	// Need Define Message Type in Properties
		msgTab.put("NEED_MSGNAME", "\u30d7\u30ed\u30d1\u30c6\u30a3\u30ea\u30b9\u30c8\u306e\u4e2d\u3067\u30e1\u30c3\u30bb\u30fc\u30b8\u540d\u524d\u306e\u6307\u5b9a\u304c\u5fc5\u8981"); 	// Need Define Message Name in Properties
		msgTab.put("NEED_MSGDIR", "\u30d7\u30ed\u30d1\u30c6\u30a3\u30ea\u30b9\u30c8\u306e\u4e2d\u3067\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u5165\u51fa\u529b\u65b9\u5411\u306e\u6307\u5b9a\u304c\u5fc5\u8981");	// Need Define Direction of Message
		msgTab.put("DOUBLE_MSGNAME", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306f\u65e2\u306b\u5ba3\u8a00\u3055\u308c\u307e\u3057\u305f"); 	// Double Decl Message Name
		// Like several entries below, this value ends with a space after its placeholder, and that
		// space is returned as part of the text.
		msgTab.put("INVALID_MSGNAME", "\u7121\u52b9\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u540d\u524d {1} "); // INVALID Message Name
		msgTab.put("INVALID_MSGDIR", "\u7121\u52b9\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u5165\u51fa\u529b\u65b9\u5411 {1} "); // INVALID Message Direction
		msgTab.put("INVALID_MSGTYPE", "\u7121\u52b9\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u985e\u578b\u5b9a\u7fa9 {1} "); // INVALID Message Type
		msgTab.put("NEED_ID", "ID\u306e\u6307\u5b9a\u304c\u5fc5\u8981"); 			// Should have ID	
		// INVALID_OCCURRENCE is put again under the Fixed and EDIFACT validation group further
		// down. Hashtable.put replaces the earlier value, so getMessage never returns this text
		// and the later entry is the one users see.
		msgTab.put("INVALID_OCCURRENCE", "\u7121\u52b9\u306a\u51fa\u73fe\u56de\u6570");	//INVALID Occurrence
		msgTab.put("INVALID_CONDITION", "\u8b58\u5225\u6761\u4ef6\u304c\u5fc5\u8981\u3067\u3059");	//Must Pointed Condition
		msgTab.put("INVALID_FIELDSIZE", "\u30d5\u30a3\u30fc\u30eb\u30c9\u6841\u6570\u306e\u5408\u8a08\u304c\u30ec\u30b3\u30fc\u30c9\u9577\u3092\u8d85\u3048\u3066\u3044\u307e\u3059"); // INVALID Field Size Number - too large
		msgTab.put("INVALID_FIELDSIZE_S", "\u30d5\u30a3\u30fc\u30eb\u30c9\u6841\u6570\u306e\u5408\u8a08\u304c\u30ec\u30b3\u30fc\u30c9\u9577\u306b\u9054\u3057\u3066\u3044\u307e\u305b\u3093"); // INVALID Field Size Number - too small
		// This value has no placeholder and begins with a colon, so the returned text starts with
		// that colon exactly as stored.
		msgTab.put("INVALID_DATADECL", ":\u3000\u30c7\u30fc\u30bf\u578b\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		msgTab.put("INVALID_ID_NUMBER", "\u7121\u52b9\u306aID\u756a\u53f7 {1}\uff1a\u8b58\u5225\u5b50\uff08{2}\uff09 ");
		// This entry and the next one use three placeholders, {1} to {3}, one more than most
		// entries here. The spaces after the closing bracket are part of the value.
		msgTab.put("INVALID_ID_LOGIC", "\u7121\u52b9\u306a\u8ad6\u7406\u5f0f \uff08{1}\u53c8\u306f{2}\u3092\u6307\u5b9a\u3057\u3066\u4e0b\u3055\u3044\uff09\uff1a\u8b58\u5225\u5b50\uff08{3}\uff09  ");
		msgTab.put("INVALID_ID_END", "\u7121\u52b9\u306aID\u6307\u5b9a \uff08{1}\u53c8\u306f{2}\u3067\u7d42\u4e86\u3057\u3066\u3044\u307e\u3059\uff09\uff1a\u8b58\u5225\u5b50\uff08{3}\uff09  ");
		msgTab.put("NEED_ID_LITE", "\u6587\u5b57 {1}\u304c\u5fc5\u8981\uff1a\u8b58\u5225\u5b50\uff08{2}\uff09 ");
		msgTab.put("NEED_ID_SINGLE", "\uff1d\u306e\u5f8c\u306b\u306f\u300c'\u300d\u304c\u5fc5\u8981\uff1a\u8b58\u5225\u5b50\uff08{1}\uff09 ");
		msgTab.put("UNSUPPORTED_ENC", "{1} : \u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093"); //Encoding Unsupported! 
		msgTab.put("CANT_READ_BYTE", "{1}\u6841(\u30d0\u30a4\u30c8)\u51e6\u7406\u6e08\u3002");   // bytes processed
		msgTab.put("CANT_PARSE_FIELD", "\u56fa\u5b9a\u9577\u30d5\u30a3\u30fc\u30eb\u30c9\u89e3\u6790\u30a8\u30e9\u30fc\uff08\u30ec\u30b3\u30fc\u30c9\u306e\u5b9a\u7fa9\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\uff09"); //can't parse raw data for field
		msgTab.put("CANT_PARSE_RECORD", "\uff1c{1}\uff1e\u6b21\u30ec\u30b3\u30fc\u30c9\u89e3\u6790\u30a8\u30e9\u30fc\uff08\u30ec\u30b3\u30fc\u30c9\u306e\u5b9a\u7fa9\u53c8\u306f\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\uff09"); //can't parse Next record
		msgTab.put("FIX_ROAD_ERROR", "\u30e1\u30c3\u30bb\u30fc\u30b8\u30bf\u30a4\u30d7[{1}]---[{2}]");  // the error during read stream for FIX
		msgTab.put("CANT_CHANGE_FIELD", "\u30ec\u30b3\u30fc\u30c9\uff1c{1}\uff1e\u306e\u30d5\u30a3\u30fc\u30eb\u30c9\uff1c{2}\uff1e\u306e\u5024\u306f\u5b9a\u7fa9\u6841\u6570\u3092\u30aa\u30fc\u30d0\u30fc\u3057\u3066\u3044\u307e\u3059\u3002\uff08\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff09");  // the size of declare is too small
		msgTab.put("CANT_FULL_SPACE", "\u30ec\u30b3\u30fc\u30c9\uff1c{1}\uff1e\u306e\u30d5\u30a3\u30fc\u30eb\u30c9\uff1c{2}\uff1e\u306e\u5024\u306f\u5168\u89d2\u30b9\u30da\u30fc\u30b9\u306b\u3088\u308a\u5b9a\u7fa9\u6841\u6570\u304c\u30aa\u30fc\u30d0\u30fc\u3057\u3066\u3044\u307e\u3059\u3002\uff08\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff09");  // the size of full-space is too small
		msgTab.put("CANT_FULL_REPEAT", "\u30ea\u30d4\u30fc\u30c8\u30ec\u30b3\u30fc\u30c9\u306f\u5168\u89d2\u30b9\u30da\u30fc\u30b9\u306b\u3088\u308a\u5b9a\u7fa9\u6841\u6570\u304c\u30aa\u30fc\u30d0\u30fc\u3057\u3066\u3044\u307e\u3059\u3002\uff08\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff09");  // the size of full-space is too small
		msgTab.put("CANT_WRITE_FIELD", "\u30d5\u30a3\u30fc\u30eb\u30c9\u66f8\u304d\u51fa\u3057\u6642\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");  // the error during write field
		msgTab.put("REPEAT_ERROR", "\u7e70\u308a\u8fd4\u3057\u5b9a\u7fa9\u6570\u4ee5\u4e0a\u306e\u30ec\u30b3\u30fc\u30c9\u3092\u5207\u308a\u6368\u3066\u307e\u3059\u3002\u30ec\u30b3\u30fc\u30c9\u540d\uff1c{1}\uff1e\uff08\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff09");  //Record Too Many repeat
		msgTab.put("CANT_PARSE_ID", "\u30ec\u30b3\u30fc\u30c9\uff1c{1}\uff1e--- {2}");
		msgTab.put("INVALID_ID_DEF", "\u8b58\u5225\u5b50\u306e\u958b\u59cb\u6841\u3001\u30b5\u30a4\u30ba\u304c\u6b63\u3057\u304f\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		msgTab.put("CANT_READ_ROOT", "\u30ec\u30b3\u30fc\u30c9\u5ba3\u8a00\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044\u305f\u3081\u89e3\u6790\u3067\u304d\u307e\u305b\u3093"); //Can't parse because no record declaration is defined
		msgTab.put("PARSE_REC_TRUE", "\u89e3\u6790\u6e08\u30ec\u30b3\u30fc\u30c9\uff1c{1}\uff1e");

		/** 
		 * Application Message
		 */
		msgTab.put("DOUBLE_MSG_TYPE", "{1} \u578b\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u65e2\u306b\u767b\u9332\u3055\u308c\u307e\u3057\u305f");
		msgTab.put("CANT_REG_MSG", "{1} \u578b\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u767b\u9332\u3067\u304d\u307e\u305b\u3093: {2} ");
		msgTab.put("CANT_CAST_MSG", "{1} \u578b\u30e1\u30c3\u30bb\u30fc\u30b8\u306f BaseMessage \u306b\u30ad\u30e3\u30b9\u30c8\u3067\u304d\u307e\u305b\u3093");
		msgTab.put("CANT_VIEW_DOC", "{1} \u578b\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306f {2} \u578b\u30d3\u30e5\u30fc\u3067\u8868\u793a\u3067\u304d\u307e\u305b\u3093");
		msgTab.put("UNDEFINE_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8\u985e\u578b {1} \u306f\u4e0d\u660e\u3067\u3059");  // messageClass is Undefine 
		msgTab.put("INVALID_PARAM", "\u7121\u52b9\u306a\u30d1\u30e9\u30e1\u30fc\u30bf\u5b9a\u7fa9 {1} = {2}");  // Invalid parameter definition
		msgTab.put("DOUBLE_PARAM", "\u30d1\u30e9\u30e1\u30fc\u30bf {1} \u306f\u91cd\u8907\u5b9a\u7fa9");  // Duplicate parameter
		msgTab.put("CANT_CAST_SCHEMA", "\u30b9\u30ad\u30fc\u30de {1} \u306f {2} \u578b\u30e1\u30c3\u30bb\u30fc\u30b8\u306b\u5408\u3044\u307e\u305b\u3093");  // can't cast MessageSchema to XMLMessageSchema
		msgTab.put("CANT_CAST_DOM", "\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u30e2\u30c7\u30eb {1} \u306f {2} \u578b\u30e1\u30c3\u30bb\u30fc\u30b8\u306b\u5408\u3044\u307e\u305b\u3093");  // can't cast Document to XMLDocument

		/**
		 * Logic error
		 */
		msgTab.put("INVALID_ENCODING", "\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u306a\u3044\u30a8\u30f3\u30b3\u30fc\u30c7\u30a3\u30f3\u30b0 {1} ");

		/**
		 * Business error
		 */
		msgTab.put("NOMATTH_FIELD", "\u30d5\u30a3\u30fc\u30eb\u30c9\u540d {1} \u306f\u5ba3\u8a00\u540d {2} \u3068\u9055\u3044\u307e\u3059");  //The name of Field is different with Definition
		// This value has no placeholder, so the text is the same for any field count.
		msgTab.put("NOMATTH_FIELD_NUM", "\u30d5\u30a3\u30fc\u30eb\u30c9\u6570\u304c\u9055\u3044\u307e\u3059\u3002\u4f59\u5206\u306a\u30d5\u30a3\u30fc\u30eb\u30c9\u306f\u6368\u3066\u3089\u308c\u307e\u3059\u3002");  //Nomatch Number of FIELD, ABANDON REST
		msgTab.put("CANT_CONN_RDB", "RDB\u3078\u306e\u63a5\u7d9a {1} \u304c\u5931\u6557 : {2}");  // err message in connection 
		msgTab.put("CONN_RDB_OK", "RDB\u3078\u306e\u63a5\u7d9a {1} \u304c\u6210\u529f");  // trace message in connection 
		msgTab.put("RDB_ACCESS_ERR", "RDB\u3078\u306e\u30a2\u30af\u30bb\u30b9 {1} \u304c\u5931\u6557 : {2}");  // err message in RDB access  
		msgTab.put("TRANSACTION_START", "\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u958b\u59cb");
		msgTab.put("TRANSACTION_COMMIT", "\u30b3\u30df\u30c3\u30c8\u3055\u308c\u307e\u3057\u305f");
		msgTab.put("TRANSACTION_ROLLBACK", "\u30ed\u30fc\u30eb\u30d0\u30c3\u30af\u3055\u308c\u307e\u3057\u305f");
		msgTab.put("CANT_INIT_MSG", "\u30e1\u30c3\u30bb\u30fc\u30b8 {1} \u306f \u521d\u671f\u5316\u3067\u304d\u307e\u305b\u3093");
		msgTab.put("CANT_FIND_FILE", "\u30d5\u30a1\u30a4\u30eb {1} \u306f \u5b58\u5728\u3057\u307e\u305b\u3093");
		msgTab.put("CANT_ADD_MSG", "\u672c\u30e9\u30a4\u30bb\u30f3\u30b9\u3067\u306f\u3053\u308c\u4ee5\u4e0a\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u8ffd\u52a0\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093");
		msgTab.put("CANT_CONVERT_MSG", "\u672c\u30e9\u30a4\u30bb\u30f3\u30b9\u306f\u8907\u6570\u30e1\u30c3\u30bb\u30fc\u30b8\u5909\u63db\u306f\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093");

		/**
		 * Word Processor
		 */
		msgTab.put("INVAILD_CHAR", "\u7121\u52b9\u306a\u6587\u5b57 {1} ");
		msgTab.put("NEED_CHAR", "\u6587\u5b57 {1} \u304c\u5fc5\u8981");
		msgTab.put("INVAILD_PARA", "\u7121\u52b9\u306a\u6bb5\u843d\u540d {1} ");
		msgTab.put("NEED_PARA", "\u6bb5\u843d {1} \u304c\u5fc5\u8981\u3067\u3042\u308b");
		msgTab.put("DOUBLE_PARA", "\u6bb5\u843d {1} \u304c\u91cd\u8907\u5ba3\u8a00\u304c\u3067\u304d\u307e\u305b\u3093");
		msgTab.put("MUST_BEFOR_PARA", "\u6bb5\u843d {1} \u304c\u6bb5\u843d {2} \u306e\u524d\u3067\u5ba3\u8a00\u3057\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093");
		msgTab.put("NEED_NAME_AFTER", "{1} \u306e\u5f8c\u306b\u540d\u524d\u306e\u6307\u5b9a\u304c\u5fc5\u8981");

		/**
		 * Database 
		 */
		msgTab.put("DOUBLE_NAME", "\u91cd\u8907\u306e\u540d\u524d\u4f7f\u7528 {1}");
		msgTab.put("INVALID_TABLENAME", "{1} \u306f\u7121\u52b9\u306a\u30c6\u30fc\u30d6\u30eb\u540d\u3067\u3059");
		msgTab.put("INVALID_FIELDNAME", "{1} \u306f\u7121\u52b9\u306a\u30d5\u30a3\u30fc\u30eb\u30c9\u540d\u3067\u3059");
		msgTab.put("INVALID_DATATYPE", "{1} \u3068 {2} \u306f\u30c7\u30fc\u30bf\u578b\u304c\u4e00\u81f4\u3057\u3066\u3044\u307e\u305b\u3093");

		/** 
		 * Messages of SQL Viewer : New Field Declaration
		 */
		msgTab.put("LAB_DATALENGTH", "\u6841\u6570");		// Length
		msgTab.put("LAB_DATASTART", "\u958b\u59cb\u6841");		// Start
		msgTab.put("LAB_DATATEXT", "\u30c6\u30ad\u30b9\u30c8");		// Text
		msgTab.put("LAB_DATA_ALLSIZE", "\u5408\u8a08\u6841\u6570");		// sum of length
		msgTab.put("LAB_DATASPACE", "\u7a7a\u767d");	// Space
		msgTab.put("LAB_TEXT_RIGHT", "\u53f3\u8a70\u3081");		// right justification
		msgTab.put("LAB_TEXT_LEFT", "\u5de6\u8a70\u3081");		// left justification
		msgTab.put("LAB_SPACE_ZERO", "\u30bc\u30ed");		// Zero
		msgTab.put("LAB_SPACE_HALF", "\u534a\u89d2\u30b9\u30da\u30fc\u30b9");		// HalfSpace
		msgTab.put("LAB_SPACE_FULL", "\u5168\u89d2\u30b9\u30da\u30fc\u30b9");		// FullSpace
		msgTab.put("LAB_SPACE_CHANGE", "\u5168\u89d2/\u534a\u89d2\uff7d\uff8d\uff9f\uff70\uff7d");		// Full/Half KANA

		/** 
		 * Messages of Fixed and EDIFACT validation
		 */
		msgTab.put("INVALID_LRECL", "\u30ec\u30b3\u30fc\u30c9\u9577\u3092\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044"); 		// Please set LRECL.
		msgTab.put("INVALID_REPEAT", "Repeat\u3092\u6b63\u3057\u304f\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");		// Please set Repeat rightly.
		// This put overwrites the INVALID_OCCURRENCE value stored earlier in the Error message
		// group. The static block runs top to bottom and a Hashtable keeps one value per key, so
		// moving this line above the earlier one would switch which text is returned.
		msgTab.put("INVALID_OCCURRENCE", "\u6700\u5927\u7e70\u8fd4\u3057\u56de\u6570\u3092\u6b63\u3057\u304f\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");		// Please set Max Occurrence rightly.
		msgTab.put("NO_TRIGER_SEGMENT", "\u30c8\u30ea\u30ac\u30bb\u30b0\u30e1\u30f3\u30c8\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
		msgTab.put("INVALID_TRIGER_SEGMENT", "\u30c8\u30ea\u30ac\u30bb\u30b0\u30e1\u30f3\u30c8\u306f\u5fc5\u305a\uff11\u56de\u51fa\u73fe\u306b\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");

		/**
		 * Messages of XML Viewer 
		 */
		// xml.view
		msgTab.put("LAB_XSD_VIEW", "XSD \u30d3\u30e5\u30fc");
		msgTab.put("LAB_XSD_PREFIX", "\u30b9\u30ad\u30fc\u30de\u540d\u524d\u7a7a\u9593\u63a5\u982d\u8f9e\uff1a");		// Schema Prefix of Namespace
		msgTab.put("LAB_WITHXSD", "XML\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u306b\u30b9\u30ad\u30fc\u30de\u6587\u66f8\u3092\u5b9a\u7fa9\u3059\u308b");	// write schemaDefinition with XML Document

	}
	
    /**
     * Retrieves a message which has no arguments
     */
    @Override
    public String getMessage(String id) {
        // The cast works because every value put in the static block is a String. Putting any
        // other object type into this raw Hashtable would make this line throw ClassCastException.
        // A null id makes Hashtable.get throw NullPointerException before the fallback below is
        // reached.
        String message = (String) msgTab.get(id);
        // An unknown id is returned unchanged rather than null. Callers always get a printable
        // string, and a missing or differently spelled key shows up as the raw key text. Callers
        // cannot tell a missing entry from one whose stored text equals its key.
        return (message == null) ?  id : message;
    }

}
