package com.belratia.msg.fix;

import com.belratia.common.io.Debug;
import com.belratia.common.io.XReader;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DTDException;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.DeclNodeListImpl;
import com.belratia.msg.MessageException;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * 固定長を操作するためのスキーマクラス.
 */
public class FixSchema extends CsvSchema {

    /**
     * Node type codes: getNodeType returns FIX_DECL, and RECORD_DECL is compared with
     * node.getNodeType() before a node is cast to RecordDecl.
     */
    public static final int FIX_DECL = 44;
    public static final int RECORD_DECL = 45;

    /**
     * Attribute name that ties a <DATA> element to a record; write uses it too when it builds
     * record DATA lines.
     */
    public static final String RECORD_STRING = "record";

    /**
     * Declarations in the order they were added. This order drives write, transferToDTD, root
     * selection, getNodeName's fallback and the first/last/previous/next child queries.
     */
    protected DeclNodeListImpl nodes = new DeclNodeListImpl(20);
    /**
     * Record name to RecordDecl. appendChild keeps only the first record of a given name, while
     * insertBefore overwrites the entry.
     */
    protected Hashtable recordDecls = new Hashtable(11);
    protected Document doc = null;
    protected String url = null;
    /**
     * Schema-level settings read by getNodeName ("name") and getEncoding ("encoding").
     * parseDataDecl declares a local of the same name, so DATA attributes never land here.
     */
    protected Properties properties = new Properties();
    private XReader docReader = null;
    private RecordDecl rootElement = null;
    /**
     * The last records named by a record DATA whose rec_type was NORMAL or not NORMAL.
     * parseDataDecl resolves later field DATA names through these, first parentRec and then
     * parentRepeatRec.
     */
    private RecordDecl parentRec = null;
    private RecordDecl parentRepeatRec = null;

    static {
        // Sets the inherited eol from line.separator, falling back to "\n" when reading the
        // property throws SecurityException.
        String temp = null;
        try {
            temp = System.getProperty("line.separator", "\n");
       } catch (SecurityException _ex) {
            temp = "\n";
        }
        eol = temp;
    }

    public FixSchema() {
        super();
    }

    public FixSchema(String name) {
        super(name);
    }

    public int getNodeType() {
        return FIX_DECL;
    }

    /**
     *ノードタイプ名称を返す
     *@return ノードタイプ名称
     */
    public String getNodeTypeName() {
        return "FixSchema";
    }

    // <!RECORD 開始制御文 (field1,field2,ヘッダー*,終了制御電文)>
    // <!RECORD ヘッダー (レコード区分,データ区分,データ日付,伝票ヘッダー+,店舗エンダー?,SPA_REC)>
    /**
     * スキーマ内容読み込み処理.
     * @param in  スキーマのリーダ
     * @return 正常に読み込みが終了したならば、true
     * @throws MessageException 読み込み失敗の場合
     */
    public boolean parseSchemaDecl(XReader in)
        throws MessageException {

         // An IOException or a DTDException becomes a MessageException.
         try {
            // Each parser returns false when its keyword is not next, so the next one is tried.
            // The loop ends at EOF, at ']', or at any text none of them recognises, and in each
            // case the method still returns true.
            while (true) {
                in.peekWhitespace();
                if (in.isEOF()) {
                    break;
                }

                if (parseComment(in)) {
                    continue;
                }

                // Parse RECORD declaration
                if (parseRecordDecl(in)) {
                    continue;
                }

                // Parse FIELD declaration
                if (parseFieldDecl(in)) {
                    continue;
                }

                // Parse DATA declaration
                if (parseDataDecl(in)) {
                    continue;
                }

                // ']' is only tested with isChar, not read, so the character stays in the reader
                // for the caller.
                if (in.isChar(']')) {
                    break;
                }

                break;
            }
        } catch (DTDException d) {
            // Both checked exception kinds are wrapped together with the reader, so the
            // MessageException can carry the reader's position.
            throw new MessageException(null, in, d);
        } catch (IOException io) {
            throw new MessageException(null, in, io);
        }
        return true;
    }

    // <!RECORD 開始制御文 (field1,field2,ヘッダー*,終了制御電文)>
    // <!RECORD ヘッダー (レコード区分,データ区分,データ日付,伝票ヘッダー+,店舗エンダー?,SPA_REC)>
    /**
     * スキーマのレコード内容読み込み処理.
     * @param in   スキーマのリーダ
     * @return 正常に読み込みが終了したならば、true
     * @throws IOException 読み取り失敗した場合
     * @throws MessageException 読み込み失敗の場合
     * @throws DTDException DTDで関する例外発生の場合
     */
    protected boolean parseRecordDecl(XReader in)
        throws IOException, MessageException, DTDException {

        if ( !in.peek("<!RECORD") ) {
            return false;
        }

        // The keyword must be followed by whitespace, so text such as "<!RECORDX" is reported as
        // an invalid character.
        if ( !in.peekWhitespace() ) {
            MessageException.error("INVALID_CHAR",
                String.valueOf(in.getc()), in);
        }
        // RecordDecl reads the name and content model from the reader; the closing '>' is checked
        // after the node is added.
        RecordDecl recDecl = new RecordDecl(this, in);
        // Copies an occurrence marker from any record already declared whose child list names this
        // record. In main, ヘッダー gets the '*' written after it in 開始制御文's model. Only earlier
        // records are seen, so a record declared before its parent gets none, and when several
        // parents list it the last one in node order wins.
        DeclNodeList all_list = getAllDeclNode();
        int n = all_list.size();
        String recname = recDecl.getNodeName();
        for(int i=0; i < n; i++) {
            DeclNode node = all_list.elementAt(i);
            int nodetype = node.getNodeType();
            if (nodetype == RECORD_DECL) {
                RecordDecl record = (RecordDecl)node;
                Vector childname = record.getChildNames();
                if (childname.contains(recname)) {
                    char occurrence = record.getSubElementOccurrence(recname);
                    recDecl.setOccurrence(occurrence);
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        // Added before the closing '>' is checked, so the record is already registered when that
        // error is raised.
        appendChild(recDecl);

        in.peekWhitespace();
        if ( !in.peekc('>') ) {
            MessageException.error("NEED_CHAR", ">", in);
        }
        return true;
    }

    // <!FIELD field1>
    // <!FIELD record_kbn>
    protected boolean parseFieldDecl(XReader in)
        throws IOException, MessageException {

        if ( !in.peek("<!FIELD") ) {
            return false;
        }

        if ( !in.peekWhitespace() ) {
            MessageException.error("INVAILD_CHAR",
                String.valueOf(in.getc()), in);
        }

        // Reads the field name, then only tests for '>' with isChar; the '>' itself is read by
        // peekc after the node is added.
        in.peekWhitespace();
        String name = in.peekXmlName();
        if (name != null) {
            in.peekWhitespace();
            if (!in.isChar('>')) {
                MessageException.error("NEED_CHAR", ">", in);
            }
        } else {
            MessageException.error("NEED_NAME_AFTER", "<!FIELD ", in);
        }

        // appendChild looks up which declared record lists this name and gives the field that
        // parent.
        FieldDecl decl = new FieldDecl(this, name);
        appendChild(decl);

        in.peekWhitespace();
        if ( !in.peekc('>') ) {
            MessageException.error("NEED_CHAR", ">", in);
        }

        return true;
    }

    // <DATA record="ヘッダー" field="記録フォーマット情報"
    // rec_type="1" reclength="1024" repeat ="2" varlength="128"
    // listitem=AA;BB;CC size="1" form="?" type="?" start="?" justified="?" fillchar="?" \>
    /**
     * スキーマのデータ内容読み込み処理.
     * @param in   スキーマのリーダ
     * @return 正常に読み込みが終了したならば、true
     * @throws MessageException 読み込み失敗の場合
     */
    protected boolean parseDataDecl(XReader in)
        throws MessageException {

        // Fresh attribute set for each DATA element; it shadows the schema-level properties field.
        Properties properties = new Properties();

        if (!in.peek("<DATA") ) {
            return false;
        }

        if ( !in.peekWhitespace() ) {
            MessageException.error("INVALID_CHAR",
                String.valueOf(in.getc()), in);
        }

        // Set when the element is closed by the two characters backslash and '>'. Otherwise a
        // plain '>' ends the start tag and the text up to "</DATA>" becomes the "value" attribute.
        boolean hasEnded = false;

        for (;;) {

            // Reaching EOF here also leaves hasEnded false, so the body read below is attempted
            // anyway.
            if ( in.isEOF()) {
                break;
            }

            // A backslash is legal only directly before '>'; any other following character is
            // reported as a missing '>'.
            if (in.isChar('\\')) {
                in.getc();
                if (in.isChar('>')) {
                    in.getc();
                    hasEnded = true;
                    break;
                } else {
                    MessageException.error("NEED_CHAR", ">", in);
                }
            }

            if (in.isChar('>')) {
                in.getc();
                break;
            }

            // Each attribute is a name, optional whitespace, '=', and a quoted value, for example
            // reclength="1024".
            String propertyname = in.peekName();
            if (propertyname == null) {
                MessageException.error("INVALID_CHAR",
                    String.valueOf(in.getc()), in);
            }

            in.peekWhitespace();
            if ( !in.peekc('=') ) {
                MessageException.error("NEED_CHAR", "=", in);
            }
            in.peekWhitespace();

            String propertyvalue = in.peekQuotedString();
            if (propertyvalue == null) {
                MessageException.error("INVALID_PARAM", propertyname, in);
            }
            properties.append(propertyname, propertyvalue);
            in.peekWhitespace();
        }

        if (!hasEnded) {
            in.peekWhitespace();
            // The body text is passed through parseSpecialChar before it is stored as "value".
            String s = in.readStringTo("</DATA>", false);
            if (s == null)
                MessageException.error("NEED_CHAR", "</DATA>", in);
            properties.append("value", Properties.parseSpecialChar(s));
        }

        FixMetaData fixData = new FixMetaData(properties);
        String element = properties.getValue(RECORD_STRING);
        // The record branch runs before the field branch, so a DATA naming both updates parentRec
        // or parentRepeatRec before its own field is looked up.
        if (element != null) {
            RecordDecl recDecl = getRecordDecl(element);
            if (recDecl != null) {
                recDecl.setDataTypeDecl(fixData);
                // rec_type decides which slot remembers this record for later field DATA lookups.
                if (fixData.rec_type == FixMetaData.NORMAL) {
                   parentRec = recDecl;
                } else {
                   parentRepeatRec = recDecl;
                }
            } else {
                Debug.println("このRecord名は不正です： " + element);
            }
        }
        // The field is looked up first under parentRec, then under parentRepeatRec. For example,
        // after a NORMAL DATA for record="ヘッダー", field="データ区分" tries the key "ヘッダー_データ区分" first
        // and then the bare name. If neither slot is set yet, getFieldDecl returns null and only a
        // debug line is printed.
        element = properties.getValue("field");
        if (element != null) {
            FieldDecl fielddecl = getFieldDecl(element, parentRec);
            if (fielddecl != null) {
                fielddecl.setDataTypeDecl(fixData);
            } else if (fielddecl == null){
                fielddecl = getFieldDecl(element, parentRepeatRec);
                if (fielddecl != null) {
                   fielddecl.setDataTypeDecl(fixData);
                } else {
                    Debug.println("このField名は不正です： " + element);
                }
            }
        }
        properties = null;
        return true;
    }

    /**
     * 新しい子ノードの追加処理.
     * @param newChild   新しい子ノード
     */
    public void appendChild(DeclNode newChild) {
        // Branches by node type. Records are indexed by name, fields by parent name plus field
        // name, and every other type is only appended to nodes.
        int type = newChild.getNodeType();
        String s  = newChild.getNodeName();
        if (type == RECORD_DECL) {
            RecordDecl record = (RecordDecl)recordDecls.get(s);
            // A duplicate record name is only printed; the new node is dropped and goes into
            // neither nodes nor recordDecls.
            if (record != null) {
                System.out.println("レコード名重複");
            } else {
                recordDecls.put(s, newChild);
                nodes.addElement(newChild);
            }
        } else if (type == FIELD_DECL) {
            DeclNode parent = null;
            int n = nodes.size();
            // Every earlier record whose child list holds this name becomes the parent in turn, so
            // the last one in node order wins. In main, the second <!FIELD レコード区分> sees both ヘッダー
            // and 伝票ヘッダー and is keyed "伝票ヘッダー_レコード区分", while the first one was keyed
            // "ヘッダー_レコード区分".
            for (int i = 0; i < n; i++) {
                DeclNode node = nodes.elementAt(i);
                if (node.getNodeType() == RECORD_DECL) {
                    Vector child = ((RecordDecl)node).getChildNames();
                    if (child.contains(s)) {
                        parent = node;
                        ((FieldDecl)newChild).setParentDecl(parent);
                    }
                } else {
                    continue;
                }
            }
            // A field no earlier record names is still added to nodes but to no fieldDecls key, so
            // getFieldDecl cannot find it.
            if (parent != null) {
                String name = parent.getNodeName();
                fieldDecls.put(name + "_" + s, newChild);
            }
            nodes.addElement(newChild);
        } else {
            nodes.addElement(newChild);
        }
    }

    /**
     * レコード宣言のリストを戻す.
     * @return レコード宣言のリスト
     * @throws なし
     */
    public RecordDecl[] getRecordDecls() {

        // The array has one slot per node, not per record. Records fill the front in node order
        // and the remaining slots stay null, so callers must stop at the first null.
        int n = nodes.size();
        RecordDecl[] rec = new RecordDecl[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == RECORD_DECL) {
                rec[k++] = (RecordDecl)node;
            } else {
                continue;
            }
        }
        return rec;
    }

    /**
     * レコード宣言の取得.
     * @param name  レコード名称
     * @return レコード宣言
     * @throws なし
     */
    public RecordDecl getRecordDecl(String name) {
        // Exact-name lookup in recordDecls; an unknown name gives null.
        Object decl = recordDecls.get(name);
        if (decl != null){
            return (RecordDecl)decl;
        }
        return null;
    }

    /**
     * CSVフィールド宣言の取得.
     * @param name  CSVフィールド名称
     * @param parent  親となるノード
     * @return CSVフィールド宣言
     * @throws なし
     */
    public FieldDecl getFieldDecl(String name, DeclNode parent) {
        // A null parent gives null, even when a bare-name entry exists.
        if (parent == null) {
            return null;
        }
        // Tries the parent-qualified key built by appendChild first, then the bare-name key that
        // insertBefore stores.
        String p_name = parent.getNodeName();
        Object decl = fieldDecls.get(p_name + "_" + name);
        if (decl != null){
            return (FieldDecl)decl;
        }
        decl = fieldDecls.get(name);
        if (decl != null){
            return (FieldDecl)decl;
        }
        return null;
    }

    //Returning null by default...
    public DeclNode getElementDecl(String name) {
        return null;
    }

    /**
     * スキーマオブジェクトをライターに出力.
     * @param out  オブジェクトを出力するライター
     * @throws IOException 出力失敗の場合
     */
    public void write(Writer out)
        throws IOException {

        // First pass writes every declaration in node order, so all names are declared before any
        // DATA line refers to them.
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            out.write(node.toString());
            out.write(eol);
        }

        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            int type = node.getNodeType();
            if (type == RECORD_DECL) {
                FixMetaData fd = (FixMetaData)node.getDataTypeDecl();
                if (fd == null) {
                    fd = new FixMetaData();
                }
                RecordDecl rec = (RecordDecl)node;
                String attr = RECORD_STRING + "=\"" + rec.getNodeName() + "\"";
                String s = fd.getXML(attr);
                if (s!= null) {
                    out.write(s);
                    out.write(eol);
                }
            } else if (type == FIELD_DECL) {
                FixMetaData fd = (FixMetaData)node.getDataTypeDecl();
                if (fd == null) {
                    fd = new FixMetaData();
                }
                FieldDecl field = (FieldDecl)node;
                String attr = "field=\"" + field.getNodeName() + "\"";
                String s = fd.getXML(attr);
                if (s!= null) {
                    out.write(s);
                    out.write(eol);
                }
            }
        }
    }

    /**
     * Fixed Message Schema を DTD に変換する.
     * @param schema  スキーマクラス instance
     * @throws DTDException  DTDの例外発生場合
     * @return 変換したDTDドキュメント
     */
    public DTDDocument transferToDTD(FixSchema schema)
        throws DTDException {

        // Builds DTD text in two passes, element declarations and then field attribute lines, and
        // parses it into a DTDDocument named after this schema.
        StringBuffer sb = new StringBuffer();
        int n = nodes.size();
        boolean isRoot = true;
        // Elementの変換
        for (int i = 0; i < n; i ++) {
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == RECORD_DECL) {
                StringBuffer sb1 = new StringBuffer();
                RecordDecl record = (RecordDecl)node;
                sb1.append(record.toString());
                // The text from toString is expected to start with "<!RECORD"; characters 2 to 7
                // are replaced, giving "<!ELEMENT".
                sb1.replace(2, 8, "ELEMENT");
                sb1.append(eol);
                sb.append(sb1);
            } else if (node.getNodeType() == FIELD_DECL) {
                StringBuffer sb2 = new StringBuffer();
                FieldDecl field = (FieldDecl)node;
                sb2.append(field.toString());
                // "<!FIELD field1>" becomes "<!ELEMENT field1>", then the final '>' is dropped and
                // " (#PCDATA)>" appended, giving "<!ELEMENT field1 (#PCDATA)>".
                sb2.replace(2, 7, "ELEMENT");
                int m = sb2.length();
                sb2 = sb2.deleteCharAt(m-1);
                sb2.append(' ');
                sb2.append("(#PCDATA)>");
                sb2.append(eol);
                sb.append(sb2);
            }
        }

        // Field meta-data の変換
        for (int i = 0; i < n; i ++) {
            // Every field needs metadata here, and its XML must contain "field", "size", "start",
            // "justified" and "fillchar", because each indexOf result is used without a check.
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == FIELD_DECL) {
                FieldDecl field = (FieldDecl)node;
                FixMetaData dtData = (FixMetaData)field.getDataTypeDecl();
                String attr = "field=\"" + field.getNodeName() + "\"";
                String str = dtData.getXML(attr);
                StringBuffer sb3 = new StringBuffer();
                sb3.append(str);
                // The first "field" is renamed "element".
                int fie = str.indexOf("field");
                sb3.replace(fie, fie+5, "element");
                str = sb3.toString();
                // Each cut runs from the attribute name to one character past its closing quote.
                // For 'size="4" start=...', the nine characters 'size="4" ' go, and the same is
                // done for start and justified.
                int si = str.indexOf("size");
                int si1 = str.indexOf("\"", si);
                int si2 = str.indexOf("\"", si1+1);
                sb3.delete(si, si2 + 2);
                str = sb3.toString();
                int start = str.indexOf("start");
                int start1 = str.indexOf("\"", start);
                int start2 = str.indexOf("\"", start1+1);
                sb3.delete(start, start2 + 2);
                str = sb3.toString();
                int jus = str.indexOf("justified");
                int jus1 = str.indexOf("\"", jus);
                int jus2 = str.indexOf("\"", jus1+1);
                sb3.delete(jus, jus2 + 2);
                str = sb3.toString();
                int fil = str.indexOf("fillchar");
                int fil1 = str.indexOf("\"", fil);
                int fil2 = str.indexOf("\"", fil1+1);
                // fillchar is cut only up to its closing quote, so the character after it stays.
                sb3.delete(fil, fil2 +1);
                sb3.append(eol);
                sb.append(sb3);
            }
        }
        String s = sb.toString();
        XReader dr =
            XReader.createReader(s.toCharArray(), null);
        DTDDocument dtd = new DTDDocument(this.name);
        dtd.parseDTDDecl(dr);
        return dtd;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public DeclNode getFirstChild() {
        // Returns null for an empty schema instead of indexing.
        if (nodes.size() <= 0) {
            return null;
        }
        return nodes.elementAt(0);
    }

    public DeclNode getLastChild() {
        if (nodes.size() <= 0) {
            return null;
        }
        return nodes.elementAt(nodes.size() - 1);
    }

    public DeclNodeList getSubRecordDecls(String record) {
        // Returns null for an unknown record name; otherwise it returns that record's own
        // sub-element list.
        RecordDecl recdecl = (RecordDecl)recordDecls.get(record);
        if (recdecl == null) {
            return null;
        }
        return recdecl.getSubElementDecls();
    }

    /**
     * Propertiesの "name" 属性の値、name、または最初のレコード名を返す.
     * @return ノード名称
     */
    public String getNodeName() {

        // Order of precedence: the "name" property, then the name given to the constructor, then
        // the first record in node order, and null if there is none.
        String s = properties.getValue("name");
        if (s != null) {
            return s;
        }
        if (name != null) {
            return name;
        }

        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == RECORD_DECL) {
                return node.getNodeName();
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * "/"(または指定した文字)で区切った絶対パスを戻す.
     * @return 絶対パスを "/"(または指定した文字)で連結して指定文字の文字列
     * @param names  パスを構成する名称の配列
     * @param split  区切り文字
     */
    public String getAbsolutePath(String[] names, char split) {
        // An empty array gives "". Otherwise every part written starts with the separator.
        int n = names.length;
        if (n < 1) {
            return "";
        }
        StringBuffer sb =new StringBuffer();
        DeclNode parentDecl = null;
        RecordDecl parentRecord = null;
        for (int i = 0; i < n; i++) {
            String name = names[i];
            char c = (char)0;
            // A record name is written with its occurrence marker when it has one, and becomes the
            // scope for the field names that follow. With split '/', {"開始制御文","ヘッダー","データ区分"}
            // gives "/開始制御文/ヘッダー[*]/データ区分" when only ヘッダー has '*'.
            parentDecl = getRecordDecl(name);
            if (parentDecl != null) {
                sb.append(split);
                sb.append(name);
                c = ((RecordDecl)parentDecl).getOccurrence();
                if (c != (char)0) {
                    sb.append('[');
                    sb.append(c);
                    sb.append(']');
                }
                parentRecord = (RecordDecl)parentDecl;
            } else {
                // A name that is neither a record nor a field of the last record ends the path,
                // and the part built so far is returned.
                parentDecl = getFieldDecl(name, (DeclNode)parentRecord);
                if (parentDecl == null) {
                    break;
                }
                sb.append(split);
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /**
     * 階層データの解析を行う.
     * 子ノードに親ノードをセットし、ルート要素を決定する。
     * @throws なし
     */
    public void resolveHierarchy() {

        // 子階層の親ノード階層にセットする
        int n = nodes.size();
        // Each record's sub-elements are linked to it. Child records get it added as a parent, and
        // child fields get it as their parent and have their start position computed, so metadata
        // from DATA should be attached before this runs.
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == RECORD_DECL) {
                DeclNodeList list = ((RecordDecl)node).getSubElementDecls();
                int n1 = list.size();
                for (int j = 0; j < n1; j++) {
                    DeclNode node1 = list.elementAt(j);
                    if (node1.getNodeType() == RECORD_DECL) {
                        RecordDecl rec = (RecordDecl)node1;
                        rec.addParentDecl(node);
                    } else if (node1.getNodeType() == FIELD_DECL) {
                        FieldDecl field = (FieldDecl)node1;
                        field.setParentDecl(node);
                        calculateStartPosition(field);
                    }
                }
            } else if (node.getNodeType() == FIELD_DECL) {
            } else {
                continue;
            }
        }

        // 親階層がないものは一番上の階層とする。
        rootElement = null;
        // A record with the schema's own name is the root. Otherwise the first record in node
        // order with no parent becomes root, and with no records the root stays null.
        if (name != null) {
            rootElement = (RecordDecl)recordDecls.get(name);
            if (rootElement != null) {
                rootElement.parent = null;
                return;
            }
            RecordDecl decl = (RecordDecl)recordDecls.get(name);
        }
        RecordDecl first =  null;
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == RECORD_DECL
                && node.getParentDecl() == null && first == null) {
                first = (RecordDecl)node;
                break;
            }
        }
        if (first != null) {
            rootElement = first;
            rootElement.parent = null;
        } else {
            rootElement = null;
        }
    }

    /**
     * ＤＴＤの要素における開始位置を計算設定する.
     * @param fieldDecl 設定する要素
     * @throws なし
     */
    public void calculateStartPosition(FieldDecl fieldDecl) {
        // Uses the parent set by appendChild or resolveHierarchy; a field with no parent is left
        // unchanged.
        DeclNode parent = fieldDecl.getParentDecl();
        calculateStartPosition(fieldDecl, parent);
    }

    /**
     * ＤＴＤの要素における開始位置を計算設定する.
     * @param fieldDecl 設定する要素
     * @param parent 親つまり上位階層
     * @throws なし
     */
    public void calculateStartPosition(FieldDecl fieldDecl, DeclNode parent) {
        // Only a record parent has a content model to measure, so any other parent returns without
        // change.
        if (fieldDecl == null || parent == null) {
            return;
        }
        if (parent.getNodeType() != RECORD_DECL) {
            return;
        }
        RecordDecl parentRecord = (RecordDecl)parent;
        Vector child = parentRecord.getChildNames();
        int c_count = child.size();
        int current_position = 0;
        RecordDecl childRecord = null;
        FieldDecl childField = null;
        FixMetaData chi_data = null;
        // Adds up the widths of the children listed before this field in the parent's model. A
        // REPEAT child record adds reclength * repeat, a record of any other type adds nothing,
        // and a child field adds its size. A name that is both a record and a field counts twice.
        // If the field is not in the list, every child is counted.
        for (int i = 0; i < c_count; i++) {
            String name = (String)child.elementAt(i);
            if (name.equals(fieldDecl.getNodeName())) {
                break;
            } else {
                childRecord = getRecordDecl(name);
                if (childRecord != null) {
                    chi_data = (FixMetaData)childRecord.getDataTypeDecl();
                    if (chi_data == null) {
                        // Missing metadata is logged and replaced by defaults, so the sum
                        // continues instead of failing.
                        String s = MessageException.getMessage("INVALID_DATADECL");
                        Debug.println(childRecord.getNodeName() + s);
                        chi_data = new FixMetaData();
                    }
                    if (chi_data.rec_type == FixMetaData.REPEAT) {
                        int rlec = chi_data.reclength;
                        int repeat = chi_data.repeat;
                        current_position += rlec * repeat;
                    }
                }
                childField = getFieldDecl(name, parent);
                if (childField != null) {
                    chi_data = (FixMetaData)childField.getDataTypeDecl();
                    if (chi_data == null) {
                        String s = MessageException.getMessage("INVALID_DATADECL");
                        Debug.println(childField.getNodeName() + s);
                        chi_data = new FixMetaData();
                    }
                    current_position += chi_data.size;
                }
            }
        }
        FixMetaData currentData = (FixMetaData)fieldDecl.getDataTypeDecl();
        if (currentData == null) {
            String s = MessageException.getMessage("INVALID_DATADECL");
            Debug.println(fieldDecl.getNodeName() + s);
            currentData = new FixMetaData();
        }

        // start is 1-based and allsize is the last position it covers. With preceding fields of
        // size 2 and 8, start = 11, and a size of 4 gives allsize = 14.
        currentData.start = current_position + 1;
        currentData.allsize = currentData.start + currentData.size -1;
    }

    public String getEncoding() {
        return properties.getValue("encoding");
    }

    public DeclNode getRootElement() {
       return rootElement;
    }

    public Properties getProperties() {
       return properties;
    }

    public void setProperties(Properties ps) {
        this.properties = ps;
    }

    public void putProperty(String name, String value) {
        // Both putProperty and putProperties call repleace on the schema-level properties with the
        // same arguments.
        this.properties.repleace(name, value);
    }

    public void putProperties(String name, String value) {
        this.properties.repleace(name, value);
    }

    public Document getOwnerDocument() {
        return this.doc;
    }

    public boolean hasChildNodes() {
        return nodes.size() > 0 ? true : false;
    }

    public void insertBefore(DeclNode newChild, DeclNode refChild) {
        // A reference node not in the list makes this a no-op.
        int index = nodes.indexOf(refChild);
        if (index < 0) {
            return;
        }
        insertBefore(newChild, index);
    }

    public void insertBefore(DeclNode newChild, int index) {
        if (index < 0) {
            return;
        }

        // A record overwrites any record of the same name in recordDecls. A field is stored under
        // its bare name only, so getFieldDecl reaches it through the fallback. Any other node type
        // is not inserted.
        int type = newChild.getNodeType();
        if (type == RECORD_DECL) {
            String s  = newChild.getNodeName();
            RecordDecl recdecl = (RecordDecl)recordDecls.get(s);
            recordDecls.put(s, newChild);
            nodes.insertElementAt(newChild, index);
        } else if (type == FIELD_DECL) {
            String s  = newChild.getNodeName();
            FieldDecl fileddecl = (FieldDecl)fieldDecls.get(s);
            fieldDecls.put(s, newChild);
            nodes.insertElementAt(newChild, index);
        }
    }

    public void  removeChild(DeclNode refChild) {
        int type = refChild.getNodeType();
        String s  = refChild.getNodeName();
        // Only record and field nodes are removed; any other type is ignored.
        if (type == RECORD_DECL) {
            recordDecls.remove(s);
            nodes.removeElement(refChild);
        } else if (type == FIELD_DECL) {
            // Both the bare-name key and the key under the field's parent name are removed.
            fieldDecls.remove(s);
            DeclNode parent = refChild.getParentDecl();
            if (parent != null) {
                fieldDecls.remove(parent.getNodeName() + "_" + s);
            }
            nodes.removeElement(refChild);
        }
    }

    /**
     * スキーマオブジェクトを文字列に出力.
     * @return 出力した文字列
     * @throws なし
     */
    public String toString() {
        // Writes into memory and discards any IOException, so a failure gives partial or empty
        // text.
        CharArrayWriter writer = new CharArrayWriter();
        try {
            write(writer);
        } catch (IOException _ex) {
        }
        return writer.toString();
    }

    public DeclNode getPreviousChild(DeclNode refChild) {
        // Gives null when refChild is absent or is the first node.
        int index = nodes.indexOf(refChild);
        if (index < 0) {
            return null;
        }
        index--;
        if (index >= 0) {
            return nodes.elementAt(index);
        } else {
            return null;
        }
    }

    public DeclNode getNextChild(DeclNode refChild) {
        // Gives null when refChild is absent or is the last node.
        int index = nodes.indexOf(refChild);
        if (index < 0) {
            return null;
        }
        index++;
        if (index < nodes.size()) {
            return nodes.elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * オブジェクトの宣言ノードのリストを戻す.
     * @return  オブジェクトの宣言ノードのリスト
     * @throws  なし
     */
    public DeclNodeList getAllDeclNode() {
        // Returns the schema's own nodes list. Changes made through it bypass recordDecls and
        // fieldDecls.
        return (DeclNodeList)nodes;
    }

    /**
     * オブジェクトの宣言ノード名のリストを戻す.
     * @return  オブジェクトの宣言ノード名のリスト
     * @throws  なし
     */
    public Vector getAllDeclName() {
        // Names in node order. Field names used under several records appear once for each
        // declaration.
        int n = nodes.size();
        Vector names = new Vector(n);
        for (int i = 0; i < n; i++) {
            DeclNode decl = nodes.elementAt(i);
            names.addElement(decl.getNodeName());
        }
        return names;
    }

    /**
     * Parses a sample schema with no DATA lines, prints it and its DTD form; any exception is
     * discarded, so a failure prints nothing further.
     */
    public static void main(String[] args) {
        try {
        FixSchema schema = new FixSchema("MSG1");
        StringBuffer sb = new StringBuffer();
        sb.append("<!RECORD 開始制御文 (field1,field2,ヘッダー*,終了制御電文)>");
        sb.append(eol);
        sb.append("<!FIELD field1>");
        sb.append(eol);
        sb.append("<!FIELD field2>");
        sb.append(eol);
        sb.append("<!RECORD ヘッダー (レコード区分,データ区分,データ日付,伝票ヘッダー+,店舗エンダー?,SPA_REC)>");
        sb.append(eol);
        sb.append("<!FIELD レコード区分>");
        sb.append(eol);
        sb.append("<!FIELD データ区分>");
        sb.append(eol);
        sb.append("<!FIELD データ日付>");
        sb.append(eol);
        sb.append("<!RECORD 伝票ヘッダー (レコード区分,データ区分,社名称)>");
        sb.append(eol);
        sb.append("<!FIELD レコード区分>");
        sb.append(eol);
        sb.append("<!FIELD データ区分>");
        sb.append(eol);
        sb.append("<!FIELD 社名称>");
        sb.append(eol);
        sb.append("<!RECORD 店舗エンダー (最終行区分)>");
        sb.append(eol);
        sb.append("<!FIELD 最終行区分>");
        sb.append(eol);
        sb.append("<!RECORD 終了制御電文 (field3,field4)>");
        sb.append(eol);
        sb.append("<!FIELD field3>");
        sb.append(eol);
        sb.append("<!FIELD field4>");
        sb.append(eol);
        String s = sb.toString();
        XReader rd = XReader.createReader(s.toCharArray(), null);
        schema.parseSchemaDecl(rd);
        StringWriter sw = new StringWriter();
        schema.write(sw);
        System.out.println(sw.toString());

        DTDDocument dtd = schema.transferToDTD(schema);
        String s1 = dtd.toString();
        System.out.println(s1);
        }catch(Exception e) {
        }
    }
}
