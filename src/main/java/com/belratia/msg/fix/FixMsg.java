/*
 * Turns fixed-length byte records into a DOM tree according to a FixSchema, writes such a tree
 * back out as padded fixed-width fields, and exposes the tree to XPath operands. Configuration
 * comes first: setProperties, setSchema or readSchema set up the message, and each of them clears
 * the initialized flag. init then resolves the schema hierarchy and builds DTD-based XPath
 * support. For INPUT messages it also reads the document; for other directions it creates an empty
 * document. Reading wraps the stream in a growable pushback stream, and processRecordDecl and
 * processFieldDecl recurse through the schema, peeking ahead and pushing bytes back. The fields
 * position, list and errorRecord record how far parsing got. Writing walks the DOM through
 * writeField, and FieldWriter pads or cuts each value to its declared byte width.
 */
package com.belratia.msg.fix;

import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;
import com.belratia.common.util.BizTranCacheNodeSet;
import com.belratia.common.util.EncodeConverter;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.parser.IXmlParser;
import com.belratia.jxp.parser.XmlParser;
import com.belratia.jxp.xpath.DTDXPathSurpport;
import com.belratia.jxp.xpath.XPath;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FixMsg extends BaseMessage {

	/** 固定言語 */
	public  static final String MSGTYPE  = "FIX";
	/**
	 * Extension returned by getExtension.
	 */
	private static final String EXTTYPE  = "txt";
	
	/**
	 * The property value "TEXT" sets isFile to true and "BINARY" sets it to false; setProperties
	 * rejects any other value.
	 */
	public  static final String PROPERTY_FILE = "file";		//テキスト型か・バイナリ型か
	/**
	 * Start positions are 1-based byte offsets into a record, because checkCondition subtracts one
	 * before slicing. The matching size properties are byte counts.
	 */
	public  static final String PROPERTY_SID1 = "id1_start";//ＩＤ１開始バイト位置
	public  static final String PROPERTY_EID1 = "id1_size";	//ＩＤ１サイズ
	public  static final String PROPERTY_SID2 = "id2_start";//ＩＤ２開始バイト位置
	public  static final String PROPERTY_EID2 = "id2_size";	//ＩＤ２サイズ
	public  static final String PROPERTY_SID3 = "id3_start";//ＩＤ３開始バイト位置
	public  static final String PROPERTY_EID3 = "id3_size";	//ＩＤ３サイズ
	/**
	 * Parsed with Integer.parseInt in setProperties, and left out of getProperties while it is
	 * zero.
	 */
	public  static final String PROPERTY_BLOCKLENGTH = "blocklength"; //ブロック長

	/** メッセージが変更されたかどうかのフラグ */
	private   boolean isChanged = false;
	private   boolean isFile= true;		//ファイル形式か
	/**
	 * Holds text rather than a number so that getProperties can hand it back unchanged. It becomes
	 * null when setProperties finds no value for the key.
	 */
	private   String  s_id1 = "0";		//ＩＤ１開始バイト位置
	private   String  e_id1 = "0";		//ＩＤ１サイズ
	private   String  s_id2 = "0";		//ＩＤ２開始バイト位置
	private   String  e_id2 = "0";		//ＩＤ２サイズ
	private   String  s_id3 = "0";		//ＩＤ３開始バイト位置
	private   String  e_id3 = "0";		//ＩＤ３サイズ
	private   String[] ID = new String[3];
	private   int     blocklength = 0;		//ブロック長

	protected FixSchema schema = null;
	protected Document document = null;
	protected XPathParser xpathParser = null;
	protected XPathSurpport xpathSurpport;

	private boolean initialized = false;
	/** ドキュメントの最終更新時刻 */
	private long lastModifies  = 0;
	/** デバグフラグ */
	private boolean debug = false;
	static public final int ID_MAX = 3;

	/**
	 * Row j holds {start, size} for ID j+1. The array is built by getIdPosition at the start of
	 * each read and consulted by checkCondition for every conditional record.
	 */
	private int [][] idPos;

	/**
	 * Running byte offset into the input. It is reset to zero by read, advanced by
	 * processFieldDecl for each field and by processRecordDecl for each skipped repeat slot, and
	 * reported in CANT_READ_BYTE messages.
	 */
	int position = 0;
	/** RecordDeclオブジェクト */
	RecordDecl errorRecord = null;

	/**
	 * Names of the record elements created during the current read, in order. It is used only to
	 * print a summary when the input is not fully consumed.
	 */
	ArrayList list;

	/**
	 * FIXメッセージクラスを構築する。
	 */
	public FixMsg() {
	}
	/**
	 * このメッセージオブジェクトのメッセージ名（種類）を
	 * 取得する。
	 *
	 * @return	String	FIX
	 */
	public String getMsgType() {
		return MSGTYPE;
	}
	/**
	 * メッセージの読み込みがすんで、処理可能な状態に
	 * なっているかどうかチェックする。
	 *
	 * @return	true	処理の準備が整っている
	 *			false	準備が整っていない
	 */
	public boolean isReady() {
		// After init on a non-INPUT message the document already exists as an empty tree, so this
		// returns true before anything has been set.
		return (document != null);
	}
	/**
	 * 項目値(DOMドキュメント)が確保された時刻を返す。
	 *
	 * @return	long	時刻
	 */
	public long getLastModifies() {
		return this.lastModifies;
	}
	/**
	 * ドキュメントのファイルフィルタを返す。
	 * エディタで利用
	 *
	 * @return ファイルフィルタ
	 */
	public FileFilter getDocumentFileFilter() {
		return new FileFilterEx(
			new String[]{"fix", "txt"}, "FIX Files");
	}
	/**
	 * プロパティパラメータのデフォルト値を取得する。
	 *
	 * @return	Properties	プロパティパラメータ
	 */
	public Properties getDefaultProperties() {
		// Starts from the base defaults and adds file=TEXT, matching the initial value of isFile.
		Properties ps = super.getDefaultProperties();
		ps.append(FixMsg.PROPERTY_FILE, "TEXT");
		return ps;
	}

	/**
	 * プロパティパラメータを取得する。
	 *
	 * @return	プロパティパラメータ
	 */
	public Properties getProperties() {
		Properties ps = super.getProperties();
		// Rebuilt from the current fields on each call. Null ID values are skipped, so properties
		// that were never set do not appear.
		String s = isFile? "TEXT" : "BINARY";
		ps.append(FixMsg.PROPERTY_FILE, s);

		if(s_id1 != null) {
			ps.append(FixMsg.PROPERTY_SID1, s_id1);
		}
		if(e_id1 != null) {
			ps.append(FixMsg.PROPERTY_EID1, e_id1);
		}
		if(s_id2 != null) {
			ps.append(FixMsg.PROPERTY_SID2, s_id2);
		}
		if(e_id2 != null) {
			ps.append(FixMsg.PROPERTY_EID2, e_id2);
		}
		if(s_id3 != null) {
			ps.append(FixMsg.PROPERTY_SID3, s_id3);
		}
		if(e_id3 != null) {
			ps.append(FixMsg.PROPERTY_EID3, e_id3);
		}
		// A block length of zero counts as not set and is left out.
		if(blocklength != 0) {
			s = String.valueOf(blocklength);
			ps.append(FixMsg.PROPERTY_BLOCKLENGTH, s);
		}

		return ps;
	}

	/**
	 * プロパティパラメータを設定する。
	 *
	 * @param		properties	新規プロパティ
	 * @exception	MessageException	メッセージ例外
	 */
	public void setProperties(Properties properties)
		throws MessageException {
		super.setProperties(properties);

		// A missing file property counts as TEXT; any other value reports INVALID_PARAM with the
		// key and the bad value.
		String s = properties.getValue(FixMsg.PROPERTY_FILE, "TEXT");
		if(s.equalsIgnoreCase("TEXT")) {
			isFile = true;
		} else if(s.equalsIgnoreCase("BINARY")) {
			isFile = false;
		} else {
			Object[] params = new Object[] {FixMsg.PROPERTY_FILE, s};
			MessageException.error("INVALID_PARAM", params, null);
		}

		// Each ID property is read with a null default, so a key missing from the new properties
		// clears the earlier value instead of keeping "0".
		s = properties.getValue(FixMsg.PROPERTY_SID1, null);
		s_id1 = s;
		s = properties.getValue(FixMsg.PROPERTY_EID1, null);
		e_id1 = s;
		s = properties.getValue(FixMsg.PROPERTY_SID2, null);
		s_id2 = s;
		s = properties.getValue(FixMsg.PROPERTY_EID2, null);
		e_id2 = s;
		s = properties.getValue(FixMsg.PROPERTY_SID3, null);
		s_id3 = s;
		s = properties.getValue(FixMsg.PROPERTY_EID3, null);
		e_id3 = s;

		s = properties.getValue(FixMsg.PROPERTY_BLOCKLENGTH, "0");
		// A non-numeric block length throws NumberFormatException out of this method.
		int i = Integer.parseInt(s);
		blocklength = i;

		// Forces parseOperand to run init again with the new settings.
		initialized = false;
	}

	/**
	 * FIXスキーマを表すFixSchemaオブジェクトを返す。
	 *
	 * @return	FixSchemaオブジェクト
	 */
    public Object getSchema() {
		return schema;
	}
	/**
	 * FIXスキーマを表すFixSchemaオブジェクトを設定する。
	 *
	 * @param		schema	スキーマ
	 * @exception	MessageException	メッセージ例外
	 */
	public void setSchema(Object schema)
		throws MessageException {
		// Only a FixSchema is accepted. Anything else clears the current schema and reports
		// CANT_CAST_SCHEMA with the class name, or with null when the argument is null.
		if (schema instanceof FixSchema) {
			this.schema = (FixSchema) schema;
			initialized = false;
		} else {
			this.schema = null;
			Object[] params = new Object[] {
				schema == null ? null : schema.getClass().getName(), getMsgType() };
			MessageException.error("CANT_CAST_SCHEMA", params, null);
		}
	}
	/**
	 * 外部からストリームを受け、スキーマを
	 * 構築する。
	 *
	 * @param		in			スキーマ定義文書
	 * @exception	MessageException	メッセージ例外
	 */
	public void readSchema(Reader in)
		throws MessageException {
		try {
			XReader reader = null;
			// An XReader is used as it is; any other Reader is wrapped once through
			// XReader.createReader.
			if(in instanceof XReader) {
				reader = (XReader) in;
			} else {
				reader = XReader.createReader(in);
			}
			FixSchema schema = new FixSchema(getMsgName());
			schema.parseSchemaDecl(reader);
			this.schema = schema;
			// The schema's encoding is used only when no encoding was configured before.
			if(this.encoding == null) {
				this.encoding = schema.getEncoding();
			}
			this.initialized = false;
		} catch (Exception e) {
			// A parse failure leaves no schema, so a later init reports CANT_INIT_MSG.
			this.schema = null;
			MessageException.error(null, new Object[0], e, null);
		}
	}
	/**
	 * FIXスキーマの出力する。
	 * デバグ用
	 *
	 * @param		out		出力ストリーム
	 * @exception	MessageException	メッセージ例外
	 */
	public void writeSchema(Writer out)
		throws MessageException {
		try {
			// When no schema is loaded the call throws NullPointerException, which the catch below
			// reports as a MessageException.
			schema.write(out);
		} catch (Exception e) {
			MessageException.error(null, new Object[0], e, null);
		}
	}
	/**
	 * ドキュメントを表すDOMオブジェクトを返す。
	 *
	 * @return	DOMドキュメントオブジェクト
	 */
	public Object getDocument() {
		return this.document;
	}
	/**
	 * ドキュメントを表すDOMオブジェクトを設定する。
	 *
	 * @param		document			DOMオブジェクト
	 * @exception	SAXException		SAX例外
	 */
	public void setDocument(Object document)
		throws SAXException {
		// The modification time is stamped only for a real DOM Document.
		if (document instanceof Document) {
			this.document = (Document)document;
			this.lastModifies = System.currentTimeMillis();
		} else {
			this.document = null;
			//モジュールにキャストできないドキュメントを渡された場合
			error("CANT_CAST_DOM",
					new Object[] {
						document.getClass().getName(),
						getMsgType()
					}
				);
		}
	}
	/**
	 * 外部のリーダーからストリームを受け、DOM
	 * ツリーを構築する。文字ストリームからは読み込まない。
	 *
	 * @param		in			文字ストリーム
	 * @exception	MessageException	メッセージ例外
	 */
	public void read(Reader in)
		throws MessageException {
	}
	/**
	 * 外部からストリームを受け、DOM
	 * ツリーを構築する。
	 *
	 * @param		in			バイトストリーム
	 * @exception	SAXException	SAX例外
	 */
	public void read(InputStream in)
		throws SAXException {
		// Each read starts counting bytes from zero.
		position = 0;
		try {
			// The old tree is dropped and the time stamped before parsing, so a failed read leaves
			// no document behind.
			if (document != null) {
				//ドキュメントは破棄
				this.document = null;
				this.lastModifies = System.currentTimeMillis();
			}
			// Without a message name nothing is parsed and only the time stamp changes.
			if (this.getMsgName() != null) {
				// The record-name log starts empty for this read.
				this.list = new ArrayList();
				IXmlParser parser = XmlParser.getXmlParser();
				document = parser.createXmlDocument();

				// スキーマからルート要素を取得
				DeclNodeList nodes = schema.getAllDeclNode();
				RecordDecl rec = null;
				// The schema's declared root is preferred. Otherwise the loop below takes the
				// first record declaration in declaration order, and CANT_READ_ROOT is reported
				// when there is none.
				DeclNode node =  schema.getRootElement();
				if (node == null) {
					int n = nodes.size();
					for(int i = 0; i < n; i ++) {
						node = nodes.elementAt(i);
						// 45: レコード宣言
						if (node.getNodeType() == FixSchema.RECORD_DECL )
							break;
					}
					if (node == null || node.getNodeType() != FixSchema.RECORD_DECL)
						MessageException.error("CANT_READ_ROOT", new Object[0], null);
				}
				//入力ストリームのバッファリング
				PushbackInputStream pin = new MyPushbackInputStream(in);
				// The root must be a record declaration. The stream was wrapped in
				// MyPushbackInputStream because record peeks push back a whole record, more than
				// the single byte a default PushbackInputStream holds.
				if (node.getNodeType() == FixSchema.RECORD_DECL ) {
					rec = (RecordDecl)node;
					/* IDの位置を取得 */
					idPos = this.getIdPosition();
					// idPos is null when any ID start or size fails to parse as an integer.
					if(idPos != null) {
						position = 0;
						FixMetaData fixmeta = (FixMetaData)rec.getDataTypeDecl();
						// The Document itself is the parent, so the root record element becomes
						// the document element.
						this.processRecordDecl(rec, pin, document, document);
					}
					else {
						MessageException.error("INVALID_ID_DEF", new Object[0], null);
					}
				}
				// Parsing must consume the whole stream. One more byte is read as a probe, and any
				// leftover byte discards the document and raises CANT_PARSE_RECORD.
				int b = pin.read();
				if (b >= 0 ) {
					// The probe byte is pushed back, so the stream is left where parsing stopped.
					pin.unread(b);
					document = null;
					String errorRecName = "";
					if (errorRecord != null)
						errorRecName = errorRecord.getNodeName();
					//ArrayListの中身をparseできたけど、pinに残りがあるので、調べたい.
					if(list != null) {
						// Prints one line per run of equal record names in list, folding a
						// repeated run into name[count]. For example, [H, D, D, D, T] prints H,
						// D[3] and T.
						String recParseName = "";
						String nextParseName = "";
						int countRep = 1;
						boolean isEndRep = true;
						int listCount = list.size();
						// The inner while advances g past each repeated name, so the for loop
						// continues from the first different name.
						for(int g = 0; g < listCount; g++) {
							isEndRep = true;
							countRep = 1;
							recParseName = (String)list.get(g);
							while(isEndRep) {
								if(g < listCount-1) {
									nextParseName = (String)list.get(g+1);
									if(recParseName.equals(nextParseName)) {
										countRep++;
										g++;
									}
									else {
										isEndRep = false;
									}
								}
								else {
									isEndRep = false;
								}
							}
							if(countRep == 1) {
								Debug.println(MessageException.getMessage("PARSE_REC_TRUE", recParseName));
							}
							else {
								Debug.println(MessageException.getMessage("PARSE_REC_TRUE", recParseName+"["+countRep+"]"));
							}
						}
					}
					// The reported offset is the number of bytes consumed successfully before the
					// leftover input.
					Debug.println(MessageException.getMessage("CANT_READ_BYTE", String.valueOf(position)));
					MessageException.error("CANT_PARSE_RECORD", errorRecName, null);
				}
			}
			this.lastModifies = System.currentTimeMillis();
		} catch (SAXException e) {
			this.document = null;
			throw e;
		} catch (Exception e) {
			this.document = null;
			error(e);
		}
	}



	/**
	 * Parses the three start/size pairs. A pair with either value missing is left as {0,0}, which
	 * checkCondition skips because its size is below 1. Any parse failure is printed and null is
	 * returned, which read reports as INVALID_ID_DEF.
	 */
	private int [][] getIdPosition() {
		try {
			//ＩＤの位置付け
			int [][] idPos = new int[3][2];
			if(this.s_id1 != null && this.e_id1 != null) {
				idPos[0][0] =  Integer.parseInt(this.s_id1);
				idPos[0][1] =  Integer.parseInt(this.e_id1);
			} else {
				idPos[1][0] = 0;
				idPos[1][1] = 0;
			}
			if(this.s_id2 != null && this.e_id2 != null) {
				idPos[1][0] =  Integer.parseInt(this.s_id2);
				idPos[1][1] =  Integer.parseInt(this.e_id2);
			} else {
				idPos[1][0] = 0;
				idPos[1][1] = 0;
			}
			if(this.s_id3 != null && this.e_id3 != null) {
				idPos[2][0] = Integer.parseInt(this.s_id3);
				idPos[2][1] = Integer.parseInt(this.e_id3);
			} else {
				idPos[2][0] = 0;
				idPos[2][1] = 0;
			}
			return idPos;
		}
		catch(Exception me) {
			System.out.println(me);
			return (int [][])null;
		}
	}

	/**
	 * Cuts up to three ID strings out of the peeked record bytes and tests them with
	 * RecordCondition. For example, start 3 and size 2 on the bytes "ABCDEF" give "CD". Start must
	 * be at least 1 and start+size-1 must not exceed the record length, or the String constructor
	 * throws IndexOutOfBoundsException. Slots with a size below 1 stay null in the value array.
	 */
	private boolean checkCondition(String conditions, byte[] record)
	throws MessageException, UnsupportedEncodingException {
		//まずはＩＤを取得する。
		boolean bool = false;
		int start = 0;
		int size = 0;
		int length = 0;
		String[] recValue = new String[3];
		for(int j = 0; j < 3; j++) {
			if( idPos[j][0] >= 0 && idPos[j][1] >= 1) {
				start = idPos[j][0];
				size = idPos[j][1];
				if(1 <= size && start >=0) {
					if(encoding != null) {
						// The configured encoding is a MIME name, so MIME2Java converts it to a
						// Java charset name before decoding.
						String s = MIME2Java.convert(this.encoding);
						recValue[j] = new String(record,start-1,size, s);
					}
					else {
						recValue[j] = new String(record,start-1,size);
					}
				}
			}
		}
		RecordCondition rcon = new RecordCondition();
		// The condition text is parsed again on every call, and evalute receives the three values
		// by position (ID1, ID2, ID3).
		rcon.parseConditions(conditions);
		if(recValue != null)
			bool = rcon.evalute(recValue);
		return bool;
	}


	/**
	 * レコード宣言ノードを入力ストリームから
	 * 読み込み、FIXツリーに追加する。ここがキモ
	 *
	 * @param		rec		レコード宣言ノード
	 * @param		pin		バイトストリーム
	 * @param		parentNode	親ノード
	 * @param		doc		DOM文書
	 */
	private void processRecordDecl(RecordDecl rec, PushbackInputStream pin, Node parentNode, Document doc)
		throws SAXException, IOException {

		try {
			// Whether this declaration has matched at least once during this call. The '+'
			// occurrence rule at the end of the loop relies on it.
			boolean hasAppeared = false;
			// レコード情報を取得
			String rec_name = rec.getNodeName();
			// レコードを構成する要素を取得
			FixMetaData fixmeta = (FixMetaData)rec.getDataTypeDecl();
			int b;

			// Each pass peeks one byte and pushes it back, so the loop ends at end of stream
			// without consuming anything.
			while( (b = pin.read() ) != -1) {
				pin.unread(b);

				Vector repeatChildren = null;
				int childLength = 0;
				String name = "";
				DeclNode currentNode = null;
				int node_type = -1;

				// 1: 繰り返しレコード
				if(FixMetaData.REPEAT == fixmeta.rec_type) {
					repeatChildren = rec.getChildNames();
					childLength = repeatChildren.size();
					Element elem = null;
					byte[] repeatRec = new byte[fixmeta.reclength];
					int back = 0;
					int g = 0;
					// The skip text is normalised: cut to reclength when it is as long or longer,
					// and turned into a single space when it is empty or null. For example,
					// reclength 4 and skip "000000" give "0000".
					String skipStr = fixmeta.skip;
					if(skipStr != null) {
						if(skipStr.length() >= fixmeta.reclength)
							skipStr = skipStr.substring(0,fixmeta.reclength);
						else if(skipStr.length() == 0)
							skipStr=" ";
					}
					else {
						skipStr = " ";
					}
					// End of stream before all slots are read ends the whole declaration at once,
					// without any error.
					for(;g < fixmeta.repeat;g++) {
						back = pin.read(repeatRec);
						if(-1 == back ) {
							//もう読めない
							return;
						}
						String repeatStr = "";
						if(encoding != null) {
							String s = MIME2Java.convert(this.encoding);
							repeatStr = new String(repeatRec,0,back,s);
						}
						else {
							repeatStr = new String(repeatRec,0,back);
						}
						// Only the first skipStr.length() characters of a slot are compared. With
						// the default single space, any slot that begins with a space counts as
						// empty.
						String checkStr = repeatStr.substring(0,skipStr.length());
						checkStr.compareTo(skipStr);
						if(checkStr.equals(skipStr)) {
							// The bytes of a skip slot stay consumed and only position moves
							// forward by the slot length.
							this.position += fixmeta.reclength;
							//何も読み込むものがない
						}
						else {
							elem = doc.createElement(rec_name);
							parentNode.appendChild(elem);
							if (debug)
								System.out.print("<"+rec_name + ">");
							list.add(rec_name);
							// The slot is pushed back whole, so the field reads below take it
							// again from its first byte.
							pin.unread(repeatRec,0,back);
							for(int h = 0; h < childLength; h++) {
								name = (String)repeatChildren.elementAt(h);
								// Inside repeat slots only field children are parsed; a child name
								// that is not a field declaration of this record is passed over.
								currentNode = this.schema.getFieldDecl(name,rec);
								if(currentNode != null) {
									node_type = currentNode.getNodeType();
									// 43: フィールド宣言
									if( node_type == CsvSchema.FIELD_DECL ) {
										processFieldDecl((FieldDecl)currentNode, pin, elem, doc);
									}
								}
							}
							if (debug)
								System.out.println("</"+ rec_name + ">");
						}
					}
					// A repeat record is handled once per call and never reaches the occurrence
					// loop below.
					return;
				}
				String _condition = fixmeta.condition;
				boolean con = false;
				// A record length of zero or the condition "true" matches without peeking.
				// Otherwise reclength bytes are read, tested and pushed back, so the fields still
				// see them.
				if(fixmeta.reclength == 0 || _condition.equalsIgnoreCase("true")) {
					con = true;
				}
				else {
					if( _condition.length() >= 0 && fixmeta.reclength >=1) {
						byte[] record = new byte[fixmeta.reclength];
						// Near end of stream back can be less than reclength. Only the bytes
						// actually read are pushed back, and the condition sees zero bytes in the
						// rest of the array.
						int back = pin.read(record);
						if(back >= 0) {
							con = this.checkCondition(fixmeta.condition, record);
							pin.unread(record,0,back);
						}
					}
				}

				char occurrenceCount = rec.getOccurrence();
				if(con) {
					hasAppeared = true;
					// Remembered so that a later leftover-bytes error can name the last record
					// that matched.
					errorRecord = rec;
					// 要素を作成
					Element elem = doc.createElement(rec_name);
					// エレメントを文書に追加
					parentNode.appendChild(elem);
					list.add(rec_name);
					// レコード直下のフィールドを解析
					Vector childrenNames = rec.getChildNames();
					int child_count = childrenNames.size();
					for(int h = 0; h < child_count; h++) {
						name = (String)childrenNames.elementAt(h);
						currentNode = this.schema.getFieldDecl(name, rec);
						if(currentNode != null) {
							node_type = currentNode.getNodeType();
							if( node_type == CsvSchema.FIELD_DECL ) {
								processFieldDecl((FieldDecl)currentNode, pin, elem, doc);
							}
						}
						else {
							currentNode = schema.getRecordDecl(name);
							if(currentNode != null) {
								node_type = currentNode.getNodeType();
								if( node_type == FixSchema.RECORD_DECL) {
									processRecordDecl((RecordDecl)currentNode, pin, elem, doc);
								}
							}
						}
					}
				}

				// The root declaration has no parent and is processed once, so trailing input is
				// left for the end-of-stream check in read.
				if(rec.getParentDecl() == null) {
					return;
				}

				/* 以下の場合、繰り返しを終了
				** 1)出現回数の指定がない
				** 2)出現回数の指定が'?'
				** 3)出現回数の指定が'+'で、現在のレコードが全くパースされていない
				** 4)出現回数の指定が'+'または'*'で、レコード宣言のconditionが異なる
				** それ以外は、繰り返し
				*/
				if((occurrenceCount == '\0' && hasAppeared == false)
					|| occurrenceCount == '\0'
					|| (occurrenceCount == '?')
					|| (occurrenceCount == '+' && hasAppeared == false)
					|| ((occurrenceCount == '+' || occurrenceCount == '*' ) && con == false))

					return;
			}
		}
		catch(UnsupportedEncodingException enc) {
			// Only encoding failures are turned into INVALID_ENCODING here; other IOExceptions
			// pass on to the caller.
			error("INVALID_ENCODING", this.encoding);
		}
	}

	/**
	 * フィールド宣言ノードを入力ストリームから
	 * 読み込み、ドキュメントツリーに追加する。
	 *
	 * @param		field		フィールド宣言
	 * @param		in			バイトストリーム
	 * @param		parentNode	親ノード
	 * @param		doc			DOM文書
	 */
	private void processFieldDecl(FieldDecl field, InputStream in, Node parentNode, Document doc)
		throws SAXException, IOException {
		String fieldName;
		FixMetaData fieldData;

		// フィールド情報
		fieldName = field.getNodeName();
		// フィールドのメタデータを取得
		fieldData = (FixMetaData)field.getDataTypeDecl();

		int start = fieldData.start;
		int size  = fieldData.size;
		int len = 0;

		// A field always takes size bytes from the current stream position. The start value in the
		// metadata plays no part in reading.
		byte[] recByte = new byte[size];
		// 要素数読む
		len = in.read(recByte);
		// End of stream adds no element for this field.
		if(len < 0)
			return;
		// 要素の内容
		String value = "";
		// The bytes are decoded and then encoded again. Unless the result is byte-for-byte equal,
		// CANT_PARSE_FIELD is raised. A short read fails too, because recByte.length is always
		// size while the text came from only len bytes.
		if(encoding != null) {
			String s = MIME2Java.convert(this.encoding);
			value = new String(recByte,0,len,s);
		}
		else {
			value = new String(recByte,0,len);
		}

		byte[] checkByte;
		if(encoding != null) {
			String s = MIME2Java.convert(this.encoding);
			checkByte = value.getBytes(s);
		}
		else {
			checkByte = value.getBytes();
		}
		int checkLen = checkByte.length;

		if (checkLen != recByte.length) {
			Debug.println(MessageException.getMessage("CANT_READ_BYTE", String.valueOf(position)));
			error("CANT_PARSE_FIELD", new String[]{});
		}
		for (int i = 0; i < checkLen; i ++ ) {
			if (checkByte[i] != recByte[i] ) {
				Debug.println(MessageException.getMessage("CANT_READ_BYTE", String.valueOf(position)));
				error("CANT_PARSE_FIELD", new String[]{});
			}
		}

		// フィールド要素を作成
		Element elem = doc.createElement(fieldName);
		// エレメントを文書に追加
		parentNode.appendChild(elem);
		// データを値として追加
		elem.appendChild( doc.createTextNode( value ) );
		if( debug )
			System.out.println("    <" + fieldName+">" + XmlParser.toXmlText(value) + "</"+fieldName+">");

		// position grows by the bytes read, which is what CANT_READ_BYTE later reports.
		this.position += len;
		return;
	}

	/**
	 * ドキュメントのデータを外部媒体（ファイルなど）に
	 * 出力、送信する。
	 *
	 * @exception	SAXException		SAX例外
	 */
	public void submit()
		throws SAXException {
		//インバウンドの場合スルー
		if(this.direction.equals("INPUT")) {
			// Input messages produce no output.
			return;
		}
		else {
			if(!isStreamIO()) {
				// When stream I/O is used the caller writes to the stream itself; otherwise the
				// tree is written to the document URL.
				URL documentURL = getDocumentURL();
				write(documentURL, false);
			}
		}
	}
	/**
	 * ドキュメントを表すDOMを変換して、外部の
	 * バイトストリームに出力する。
	 *
	 * @param		out			バイトストリーム
	 * @exception	SAXException	SAX例外
	 */
	public void write(OutputStream out)
		throws SAXException {
		try {
			BufferedOutputStream bout = new BufferedOutputStream( out );
			if (this.document != null) {
				// Only the document's first child is written. writeField looks up its record
				// declaration by element name and recurses through its children.
				Node node = document.getFirstChild();
				if (node != null) {
					// The output encoding is converted from its MIME name to a Java charset name,
					// which FieldWriter uses for every byte conversion.
					String s = MIME2Java.convert(this.encoding);
					writeField(new FieldWriter(bout,s), node);
				} else {
					System.out.println("node isn't there.");
				}
			}
			// The stream is flushed but not closed, so closing is left to the caller.
			bout.flush();
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * ドキュメントを表すDOMを変換して、外部の
	 * キャラクタストリームに出力する。
	 *
	 * @param		out			文字ストリーム
	 * @exception	SAXException	SAX例外
	 */
	public void write(Writer out)
		throws SAXException {
		try {
			// Same path as the byte-stream write, but each padded field is decoded back to text
			// before it reaches the writer.
			BufferedWriter bw = new BufferedWriter( out );
			if (this.document != null) {
				Node node = document.getFirstChild();
				if (node != null) {
					String s = MIME2Java.convert(this.encoding);
					writeField(new FieldWriter(bw,s), node);
				} else {
					System.out.println("node isn't there.");
				}
			}
			bw.flush();
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * DOMツリーを外部ストリームに出力する。
	 * Writeメソッドから呼ばれ、再帰的に出力される。
	 *
	 * @param		fw			ライター
	 * @param		node		出力元ノード
	 * @exception	IOException	IO例外
	 * @exception	SAXException	SAX例外
	 */
	private void writeField(FieldWriter fw, Node node)
		throws IOException, SAXException {
		try {
			String parentNodeName = node.getNodeName();
			// The element's own name selects the record declaration that gives its children their
			// field context.
			DeclNode parent = this.schema.getRecordDecl(parentNodeName);

			NodeList nodelist = node.getChildNodes();
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node currentNode = nodelist.item(i);
				DeclNode schemaNode = getSchemaNode(parent, currentNode);
				// Text nodes and elements unknown to the schema produce no output.
				if (schemaNode == null)
					continue;
				switch (schemaNode.getNodeType()) {
					case CsvSchema.FIELD_DECL: // フィールド宣言
						String type_name = schemaNode.getNodeTypeName();
						String nodeValue = XmlParser.getElementText(currentNode);

						// A field whose text is only a line break writes the message's end-of-line
						// string instead of a padded value.
						if (nodeValue.equals("\n") || nodeValue.equals("\r") || nodeValue.equals("\r\n")) {
							fw.writeSpace();
						} else {
							// Surrounding whitespace is trimmed before the value is padded or cut
							// to its declared width.
							fw.writeFieldValue((FieldDecl) schemaNode, nodeValue.trim());
						}
						break;
					case FixSchema.RECORD_DECL: // レコード宣言
						writeField(fw, currentNode);
						//まだ出力されていない繰り返しレコードに関する処理
						FixMetaData recMeta = (FixMetaData) schemaNode.getDataTypeDecl();
						// The DOM holds only the non-empty repeat slots. After the first one, the
						// following siblings with the same declaration are written until repeat
						// slots are filled, and any remaining slots are filled with skip records.
						// For example, repeat 5 with 3 consecutive elements writes 3 records and
						// then 2 skip records of reclength bytes each.
						if (FixMetaData.REPEAT == recMeta.rec_type) {
							int repeat = recMeta.repeat;
							String skip = recMeta.skip;

							//まだ出力されていないレコードを探索
							int count = 1;
							DeclNode schemaNode1 = schemaNode;
							for (; i + count < nodelist.getLength(); count++) {
								currentNode = nodelist.item(i + count);
								schemaNode = getSchemaNode(parent, currentNode);
								if (schemaNode == schemaNode1) {
									// The sibling that would be slot repeat+1 is logged as
									// REPEAT_ERROR. Later ones are passed over silently.
									if (count < repeat) {
										writeField(fw, currentNode);
									} else if (count == repeat) { // 出力し終わっている
										String nodeName = currentNode.getNodeName();
										Debug.println(MessageException.getMessage("REPEAT_ERROR",
												nodeName));
									}
									continue;
								} else {
									//次のループへ
									break;
								}
							}
							//出力すべきレコード数に満たない場合
							if (count < repeat) {
								//skipレコードの出力
								if (skip == null || skip.length() <= 0) {
									// An empty or missing skip text pads with spaces.
									skip = " ";
								}
								for (int c = count; c < repeat; c++) {
									fw.writeSkipRecord(skip, recMeta.reclength);
								}
							}
							// リレータブルレコードは飛ばす
							i += count - 1;
						}
						break;
					default:
						break;
				}
			}
		} catch (UnsupportedEncodingException e) {
			error("INVALID_ENCODING", this.encoding);
		}
	}

	/**
	 * DOMノードからスキーマノードへ変換する。
	 *
	 * @param		parent		スキーマノード
	 * @param		node		DOMノード
	 * @return		スキーマノード
	 */
	private DeclNode getSchemaNode(DeclNode parent, Node node) {
		int domType = node.getNodeType();
		String nodeName = node.getNodeName();
		// Element names are tried first as fields of the parent record and then as record
		// declarations. Non-element nodes map to nothing.
		if (domType == Node.ELEMENT_NODE) {
			DeclNode schemaNode = this.schema.getFieldDecl(
				nodeName, parent);
			if (schemaNode == null)
				schemaNode = this.schema.getRecordDecl(nodeName);

			return schemaNode;
		}
		return null;
	}
	/**
	 * このメッセージオブジェクトを閉じる。
	 *
	 * @exception	MessageException	XMLメッセージ例外
	 */
	public void close()
		throws MessageException {
		// Only the document reference is dropped; the schema and settings stay.
		document = null;
	}
	/**
	 * ドキュメントをクリアする。
	 * ドキュメントがある場合のみ使われる
	 */
	public void clearDocument() {

		// Input documents are kept. For other directions the root element is removed so a new tree
		// can be built in the same document.
		if(!"INPUT".equals(this.direction)) {
			if(document != null) {

				Node node = document.getDocumentElement();
				document.removeChild(node);

				this.lastModifies = System.currentTimeMillis();
			}
		}
	}

	/**
	 * FIXメッセージオブジェクトを初期化する。
	 *
	 * @return	true	初期化に成功
	 *			false	
	 * @exception	SAXException	XMLメッセージ例外
	 */
	public boolean init() throws SAXException {

		try {
			// A missing schema reports CANT_INIT_MSG with the message name, or with an empty
			// string when there is none.
			if(this.schema == null) {
				if(this.name != null) {
					MessageException.error("CANT_INIT_MSG",
						new String[] {this.name},null);
				}
				else {
					MessageException.error("CANT_INIT_MSG",
						new String[] {""}, null);
				}
			}
			// Runs before any reading or DTD transfer.
			this.schema.resolveHierarchy();
			// For INPUT, the document is read from the URL unless stream I/O is used, in which
			// case the caller reads it. The XPath support is then built over the DTD form of the
			// schema and the loaded document.
			if("INPUT".equals(this.direction)) {
				if(!isStreamIO()) {
					URL documentURL = getDocumentURL();
					read(documentURL);
				}
				DTDDocument dtd = this.schema.transferToDTD(schema);
				this.xpathSurpport = new DTDXPathSurpport(dtd, document);
				this.xpathSurpport.setExtendable(true);
			} else {
				// Output messages start from an empty document and are marked as changed.
				IXmlParser parser = XmlParser.getXmlParser();
				document = parser.createXmlDocument();
				this.lastModifies = System.currentTimeMillis();
				DTDDocument dtd = this.schema.transferToDTD(schema);
				this.xpathSurpport = new DTDXPathSurpport(dtd, document);
				this.xpathSurpport.setExtendable(true);
				this.isChanged = true;
			}
		} catch (Exception e) {
			error(e);
		}

		// Returns true whenever it gets this far.
		this.initialized = true;
		return true;
	}

	/**
	 * 現在フォーカスしているノードに対してXPathを実行し、
	 * オペランドを返す。
	 *
	 * @param		orient			フォーカスノード
	 * @param		variables		変数参照
	 * @param		in				XPATH表式
	 * @return		ExtOperand		
	 * @exception	SAXException	XMLメッセージ例外
	 */
	public ExtOperand parseOperand(
		Operand orient,
		VariableReference variables,
		XReader in)
		throws SAXException {
		// Lazily runs init on first use or after settings have changed.
		if(!initialized && !init()) {
			error("CANT_INIT_MSG", this.name);
		}
		// The variable reference is replaced only when a different one is passed in.
		if(this.xpathSurpport.getVariableReference() != variables) {
			this.xpathSurpport.setVariableReference(variables);
		}
		if(this.xpathParser == null) {
			this.xpathParser = new XPathParser();
		}
		XPath xpath = this.xpathParser.parse(in);
		XPathOperand op = new XPathOperand(orient, xpath);
		String s = orient.getReference();
		// Builds the reference as the orient reference plus "/" plus the node path. For example, a
		// reference "R" and a path string "P" give "R/P".
		s += "/" + xpath.getNodePathString();
		op.setReference(s);

		return op;
	}

	////////////////////////////////
	class XPathOperand extends ExtOperand {
		/**
		 * Inner class, so it shares the enclosing message's XPath support, name and encoding.
		 */
		XPathOperand(Operand orient, Object expression) {
			super(orient, expression);
		}

		public String getEncoding() {
			return FixMsg.this.encoding;
		}

		/* ＸＰＡＴＨ評価 */
		private XData selectData(XData ref)
			throws XDataException {

			// Looks in BizTranCache by node path and message name. A cached node becomes the
			// evaluation context, and the cached depth is passed to every eval.
			XPath xpath = (XPath) expression;
			BizTranCacheNodeSet cNodeSet = BizTranCache.getNode(
				xpath.getNodePathString(xpathSurpport), name);

			Node cNode = cNodeSet.getNode();

			try {
				if(ref.isObject()) {
					Object obj = ref.objectValue();
					// For a FixMsg reference with no cached node, that message's own document is
					// the context, even when it is not this message.
					if(obj instanceof FixMsg) {
						XNodeSet xns;
						if(cNode != null) {
							xns = new XNodeSet(cNode);
						} else {
							Document doc = ((FixMsg) obj).document;
							xns = new XNodeSet(doc);
						}
						return xpath.eval(xns, xpathSurpport,
											cNodeSet.getDepth());
					} else if(obj instanceof Node) {
						return xpath.eval(new XNodeSet((Node) obj),
											xpathSurpport,
											cNodeSet.getDepth());
					} else if(obj instanceof NodeList) {
						return xpath.eval(new XNodeSet((NodeList) obj),
											xpathSurpport,
											cNodeSet.getDepth());
					} else if(obj instanceof XNode) {
						return xpath.eval((XNode) obj,
											xpathSurpport,
											cNodeSet.getDepth());
					} else if(obj instanceof XNodeSet) {
						return xpath.eval((XNodeSet) obj,
											xpathSurpport,
											cNodeSet.getDepth());
					} else if(obj instanceof XData) {
						// Values that cannot serve as a node context are reported as CANT_TO_NODE
						// with their type name.
						XData.error( "CANT_TO_NODE",
							((XData) obj).getPrimitiveTypeName());
					} else {
						XData.error( "CANT_TO_NODE",
							obj.getClass().getName());
					}
					return null;
				} else if(ref instanceof XNode) {
					return xpath.eval((XNode) ref,
											xpathSurpport,
											cNodeSet.getDepth());
				} else if(ref instanceof XNodeSet) {
					return xpath.eval((XNodeSet) ref,
											xpathSurpport,
											cNodeSet.getDepth());
				} else {
					XData.error( "CANT_TO_NODE", ref.getPrimitiveTypeName());
				}
			} catch (XDataException e) {
				throw e;
			} catch (Exception e) {
				XData.error(e, true);
			}
			return null;
		}
		/* ＸＰＡＴＨ評価結果を値として取得 */
		protected XData getData(XData ref)
			throws XDataException {
			// Reads evaluate with the extendable flag off; setData sets it on only for non-INPUT
			// directions.
			xpathSurpport.setExtendable(false);
			return selectData(ref);
		}
		/* ＸＰＡＴＨ評価結果に値をセット */
		protected void setData(XData ref, XData data)
			throws XDataException {

			xpathSurpport.setExtendable(
				!"INPUT".equals(getDirection()));
			// The number of source values is passed as the default number before the target is
			// selected.
			xpathSurpport.setDefaultNumber(
				data.size());
			XData target = selectData(ref);

			data.getPrimitiveType();
			// Every target index i takes data value i, converted by the data's own type: integer,
			// float, boolean, date, and otherwise string.
			int n = target.size();
			// Failures are collected rather than thrown at once, so every index is attempted. For
			// example, with three targets where index 1 fails, indexes 0 and 2 are still set and
			// one combined exception is thrown.
			XDataMultipleException exception = null;
			if(data.isInteger()) {
				for(int i = 0; i < n; i ++) {
					try {
						target.setValue(i, data.longValue(i));
					} catch (XDataException e) {
						if(exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if(data.isFloat()) {
				for(int i = 0; i < n; i ++) {
					try {
						target.setValue(i, data.doubleValue(i));
					} catch (XDataException e) {
						if(exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if(data.isBoolean()) {
				for(int i = 0; i < n; i ++) {
					try {
						target.setValue(i, data.booleanValue(i));
					} catch (XDataException e) {
						if(exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if(data.isDate()) {
				for(int i = 0; i < n; i ++) {
					try {
						target.setValue(i, data.dateValue(i));
					} catch (XDataException e) {
						if(exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else {
				for(int i = 0; i < n; i ++) {
					try {
						target.setValue(i, data.stringValue(i));
					} catch (XDataException e) {
						if(exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			}
			// The time is stamped even when some values failed.
			FixMsg.this.lastModifies = System.currentTimeMillis();
			if(exception != null) {
				throw exception;
			}
		}
	};

	/**
	 * オブジェクトの文字列情報を取得する。
	 * デバグ用
	 *
	 * @return		文字列
	 */
	public String toString() {
		// Shows the current properties joined with commas.
		Properties ps = getProperties();
		return ps.toString(",");
	}

	/**
	 * バッファが足りない場合は拡張して押し戻すPushbackInputStream。
	 */
	class MyPushbackInputStream extends PushbackInputStream {
		/**
		 * super(in) gives a one-byte pushback buffer, which the overrides below grow on demand and
		 * never shrink.
		 */
		public MyPushbackInputStream(InputStream in) {
			super(in);
		}
		/**
		 * pos == 0 means the buffer is full. It grows by one byte and the new byte goes in front.
		 * For example, a full buffer of length 1 becomes length 2, with the new byte at index 0
		 * and the old byte after it.
		 */
		public void unread(int b) throws IOException {
			if (pos == 0) {
				byte newBuf[] = new byte[buf.length + 1];
				System.arraycopy(buf, 0, newBuf, 1, buf.length);
				newBuf[0] = (byte)b;
				buf = newBuf;
			} else
				buf[--pos] = (byte)b;
		}
		/**
		 * When the bytes do not fit in front of pos, a larger buffer is built: the pushed bytes go
		 * first and the earlier unread bytes follow. For example, an empty buffer (length 1, pos
		 * 1) given 10 bytes becomes length 10 with pos 0.
		 */
		public void unread(byte b[], int off, int len) throws IOException {
			if (len > pos) {
				byte newBuf[] = new byte[buf.length + (len-pos)];
				System.arraycopy(buf, pos, newBuf, len, buf.length - pos);
                System.arraycopy(b, off, newBuf, 0, len);
				buf=newBuf;
				pos = 0;
			} else {
				pos -= len;
                System.arraycopy(b, off, buf, pos, len);
			}
		}
	}

	/**
	 * レコード文字列を書き込むクラスです。
	 *
	 */
	class FieldWriter {
		/**
		 * Exactly one of out or wr is set, depending on the constructor. encoding is a Java
		 * charset name, or null for the platform default.
		 */
		OutputStream out = null;
		Writer wr = null;
		String encoding = null;

		public FieldWriter(OutputStream out, String encoding) {
			this.out = out;
			this.encoding = encoding;
		}

		public FieldWriter(Writer wr, String encoding) {
			this.wr = wr;
			this.encoding = encoding;
		}

		/**
		 * 改行文字を書き込みます。
		 *
		 * @throws IOException
		 */
		public void writeSpace() throws IOException {
			// Writes the message's end-of-line string, encoded when writing to a byte stream.
			if (wr != null)
				wr.write(eol);
			else {
				if (encoding != null)
					out.write(eol.getBytes(encoding));
				else
					out.write(eol.getBytes());
			}
		}

		/**
		 * 変更された値をデータとして書き込みます。
		 * 
		 * @param fieldNode フィールドスキーマ
		 * @param nodeValue 値
		 * @throws IOException
		 * @throws SAXException
		 */
		public void writeFieldValue(FieldDecl fieldNode, String nodeValue) throws IOException, SAXException {
			FixMetaData fixData = (FixMetaData) fieldNode.getDataTypeDecl();
			int size = fixData.size;

			byte[] byteValue;
			if (encoding != null) {
				byteValue = nodeValue.getBytes(this.encoding);
			} else {
				byteValue = nodeValue.getBytes();
			}

			byte[] buff = null;
			if (wr != null) {
				//Unicode用
				if (byteValue.length == size) {
					wr.write(nodeValue);
				} else {
					buff = changeFieldValue(fieldNode, byteValue);
					if (buff != null) {
						String valueField;
						if (encoding != null) {
							valueField = new String(buff, this.encoding);
						} else {
							valueField = new String(buff);
						}
						wr.write(valueField);
					}
				}
			} else {
				//多言語対応用
				buff = changeFieldValue(fieldNode, byteValue);
				if (buff != null) {
					out.write(buff);
				}
			}
		}

		/**
		 * バイト値を変更します。
		 * 
		 * @param fieldNode フィールドスキーマ
		 * @param byteValue 値
		 * @return 変更後の出力バイト値
		 * @throws IOException
		 * @throws SAXException
		 */
		private byte[] changeFieldValue(FieldDecl fieldNode, byte[] byteValue) throws IOException, SAXException {
			FixMetaData fixData = (FixMetaData) fieldNode.getDataTypeDecl();

			char fillCh = fixData.fillchar;
			int size = fixData.size;
			// A width of zero or less writes nothing for this field.
			if (size <= 0)
				return null;

			String fillChStr = String.valueOf(fillCh);
			byte[] fillByte;
			String strValue;
			if (this.encoding != null) {
				fillByte = fillChStr.getBytes(encoding);
				strValue = new String(byteValue, this.encoding);
			} else {
				fillByte = fillChStr.getBytes();
				strValue = new String(byteValue);
			}

			// The fill character "*" pads with a full-width space when the value is entirely
			// full-width characters, and with an ordinary space otherwise.
			if ("*".equals(fillChStr)) {
				if (!this.checkFullSize(strValue)) {
					if (this.encoding != null) {
						fillByte = " ".getBytes(this.encoding);
					} else {
						fillByte = " ".getBytes();
					}
				} else {
					if (this.encoding != null) {
						fillByte = "　".getBytes(this.encoding);
					} else {
						fillByte = "　".getBytes();
					}
				}
			}

			byte[] buff = new byte[size];

			int length = byteValue.length;
			if (size == length) {
				return byteValue;
			} else if (size > length) { //偶数バイト以外への対応
				// Left justification copies the value and fills the rest. A two-byte fill is
				// written in pairs, and an odd byte left at the end becomes a single space with a
				// CANT_FULL_SAPCE warning. For example, width 7, a 4-byte value and a 2-byte fill
				// give the value, one fill pair and a space.
				if (fixData.justified == FixMetaData.JUSTIFIED_LEFT) {
					System.arraycopy(byteValue, 0, buff, 0, length);
					for (int h = byteValue.length; h < size; h++) {
						if (fillByte.length == 1) {
							buff[h] = fillByte[0];
						} else {
							if (fillByte.length == 2) {
								buff[h] = fillByte[0];
								h++;
								if (h >= size) {
									warning("CANT_FULL_SAPCE", new Object[] {
										fieldNode.getParentDecl().getNodeName(),
										fieldNode.getNodeName()});
									buff[h - 1] = " ".getBytes(this.encoding)[0];
									return buff;
								}
								buff[h] = fillByte[1];
							}
						}
					}
				} else if (fixData.justified == FixMetaData.JUSTIFIED_RIGHT) {
					// Right justification fills backwards from just before the value. With a
					// two-byte fill and an odd gap, the first byte holds the second byte of a fill
					// pair and CANT_FULL_SPACE is warned. For example, width 7 and a 4-byte value
					// fill index 2 and 1, then index 0.
					System.arraycopy(byteValue, 0, buff, size - length, length);
					for (int h = size - byteValue.length - 1; h >= 0; h--) {
						if (fillByte.length == 1) {
							buff[h] = fillByte[0];
						} else {
							if (fillByte.length == 2) {
								buff[h] = fillByte[1];
								h--;
								if (h < 0) {
									warning("CANT_FULL_SPACE", new Object[] {
										fieldNode.getParentDecl().getNodeName(),
										fieldNode.getNodeName()});
									return buff;
								}
								buff[h] = fillByte[0];
							}
						}
					}
				}
				return buff;

			} else { // size < length
				// Too long values are cut: left justification keeps the first size bytes and right
				// keeps the last, so "ABCDE" at width 3 gives "ABC" or "CDE". Both warn
				// CANT_CHANGE_FIELD.
				if (fixData.justified == FixMetaData.JUSTIFIED_LEFT) {
					System.arraycopy(byteValue, 0, buff, 0, size);
					warning("CANT_CHANGE_FIELD", new Object[] {
						fieldNode.getParentDecl().getNodeName(),
						fieldNode.getNodeName()});
				} else if (fixData.justified == FixMetaData.JUSTIFIED_RIGHT) {
					System.arraycopy(byteValue, length - size, buff, 0, size);
					warning("CANT_CHANGE_FIELD", new Object[] {
						fieldNode.getParentDecl().getNodeName(),
						fieldNode.getNodeName()});
				}
			}

			return buff;
		}

		/**
		 * 文字列が全角文字のみで構成されているかチェックする。
		 * 
		 * @param str チェックする文字列
		 * @return 全角空白にする場合はtrue
		 */
		private boolean checkFullSize(String str) {
			String value = str;

			// The "SHIFT_JIS" name is compared ignoring case, while "EUC-JP" must match exactly.
			if ("SHIFT_JIS".equalsIgnoreCase(this.encoding)) {
				value = EncodeConverter.unicodeToSjis(str);
			} else if ("EUC-JP".equals(this.encoding)) {
				value = EncodeConverter.unicodeToEuc(str);
			} else {
				value = str;
			}

			byte[] bytes;
			if (this.encoding != null) {
				try {
					bytes = value.getBytes(this.encoding);
				} catch (UnsupportedEncodingException e) {
					bytes = value.getBytes();
				}
			} else {
				bytes = value.getBytes();
			}
			// True when the encoded byte count equals twice the character count, after taking 2
			// off per line feed. For example, two full-width characters in Shift_JIS give 4 bytes
			// and true; one ASCII letter plus one full-width character give 3 bytes against 4, so
			// false.
			int beams = value.length() * 2;
			StringBuffer sb = new StringBuffer(value);
			for (int i = 0; i < value.length(); i++) {
				if ('\n' == sb.charAt(i)) {
					beams = beams - 2;
				}
			}
			if (beams != bytes.length) {
				return false;
			}
			return true;
		}

		/**
		 * バイトデータをレコードとして書き込みます。
		 * 
		 * @param fill 値
		 * @param size サイズ
		 * @throws IOException
		 */
		public void writeSkipRecord(String fill, int size) throws IOException {
			byte[] fillByte;
			if (this.encoding != null) {
				fillByte = fill.getBytes(this.encoding);
			} else {
				fillByte = fill.getBytes();
			}

			byte[] buff = null;
			// For a writer, a fill that already has size bytes is written directly; otherwise it
			// is tiled to size bytes and decoded back to text.
			if (wr != null) {
				if (fillByte.length == size) {
					wr.write(fill);
				} else {
					buff = this.changeSkipRecord(fillByte, size);
					if (buff != null) {
						String valueField;
						if (encoding != null) {
							valueField = new String(buff, this.encoding);
						} else {
							valueField = new String(buff);
						}
						wr.write(valueField);
					}
				}
			} else {
				buff = this.changeSkipRecord(fillByte, size);
				if (buff != null) {
					out.write(buff);
				}
			}
		}

		/**
		 * スキップするレコードデータを出力用に編集します。
		 * 
		 * @param fillByte バイト値
		 * @param size サイズ
		 * @return 出力用バイト配列
		 * @throws UnsupportedEncodingException
		 */
		private byte[] changeSkipRecord(byte[] fillByte, int size) throws UnsupportedEncodingException {
			byte[] buff = new byte[size];
			int fillLength = fillByte.length;

			// Repeats the fill across the record and cuts the last copy short. For example, fill
			// "AB" at size 5 gives "ABABA". A fill longer than size keeps its first size bytes.
			if (size >= fillLength) {
				int k = 0;
				while (k < size) {
					if (k + fillLength >= size) {
						System.arraycopy(fillByte, 0, buff, k, size - k);
						break;
					} else {
						System.arraycopy(fillByte, 0, buff, k, fillLength);
					}
					k += fillLength;
				}
			} else {
				System.arraycopy(fillByte, 0, buff, 0, size);
			}

			return buff;
		}

	}

	/**
	 * ドキュメントファイルの拡張子を返す。
	 *
	 * @return	拡張子
	 */
	public String getExtension() {
		// Matches one of the extensions accepted by getDocumentFileFilter.
		return EXTTYPE;
	}

}
