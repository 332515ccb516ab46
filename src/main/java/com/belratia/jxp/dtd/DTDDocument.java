/*
 * Holds a DTD as an ordered list of declaration nodes, plus name-keyed maps of element and entity
 * declarations, and reads, edits, filters and writes it. Parsing starts in load, which opens an
 * XReader and lets parseDTDDecl hand the input to one parse method per declaration kind. Each
 * parse method builds a node and passes it to appendChild, which keeps the list and the maps in
 * step and attaches attribute definitions to their elements. After parsing, callers may run
 * resolveParameterRefrance, resolveEntity and resolveHierarchy to inline external parameter
 * entities, expand entities, and link parent elements and pick the root. Errors are raised through
 * the static fatal methods, with messages from a catalog chosen by locale.
 */
package com.belratia.jxp.dtd;

import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.util.Properties;
import com.belratia.jxp.parser.IXmlParser;
import com.belratia.jxp.parser.XmlParser;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// ＤＴＤデータ管理用クラス
public  class DTDDocument implements DTDDecl ,SchemaDecl {
	// 格納されているノードへの配列
	protected DeclNodeListImpl nodes = new DeclNodeListImpl(40);

	/**
	 * Maps each element name to its ElementDeclNode. The latest ELEMENT declaration wins, and an
	 * EMPTY placeholder is stored here (but not in nodes) when an ATTLIST names an element that
	 * has not been declared.
	 */
	protected Hashtable elementDecls = new Hashtable(11);
	/**
	 * Maps each entity name to the first declaration seen in document order, so later duplicates
	 * stay in nodes but are not found by lookup.
	 */
	protected Hashtable entityDecls = new Hashtable(11);

	/**
	 * Set when the declarations come from a DOM document through loadByXML or createDTDByXML;
	 * returned by getOwnerDocument.
	 */
	protected Document doc = null;					// 元のＸＭＬ
	protected String name = null;
	protected String publicId = null;
	protected String systemId = null;
	/**
	 * Location the DTD was loaded from or saved to; getAllPath uses it as the base for relative
	 * system identifiers.
	 */
	protected String url = null;
	/**
	 * Exception recorded by createDTDByXML, or null when extraction succeeded.
	 */
	protected Exception lastErr = null;

	// プロパティ
	protected Properties properties	= new Properties();
	/**
	 * Line separator written after each declaration; set once in the static initializer.
	 */
	protected static String eol;
	
	/**
	 * Reader of the load in progress. It is cleared after a successful load but left set when
	 * parsing fails, so getErrorXReader can still report where the failure happened.
	 */
	private XReader docReader = null;
	static MessageCatalog msgCatalog;	// エラーメッセージ
	
	/**
	 * Formats a catalog message with the given parameters; the catalog is chosen once in the
	 * static initializer.
	 */
	public static String getErrorMessage(String msgId,Object[] paraments) {
		return msgCatalog.getMessage(msgId,paraments);
	}

	static {
		// Reads the platform line separator and falls back to a newline when a security manager
		// blocks the property.
		String temp;
		try {
			temp = System.getProperty("line.separator","\n");
		} catch(SecurityException e) {
			temp = "\n";
		}
		eol = temp;

		// Picks the message catalog class by appending a language code to a fixed class name, so
		// language ja loads DTDMessageCatalog_ja. The user.msg.lang property overrides the default
		// locale.
		String lang = System.getProperty("user.msg.lang",null);
		if(lang==null) lang = Locale.getDefault().getLanguage();
	
		String classbase = "com.belratia.jxp.dtd.DTDMessageCatalog_";
		try {
			msgCatalog = (MessageCatalog)Class.forName(classbase+lang).newInstance();
		} catch(Exception e) {	
			// Falls back to the English catalog. If that also fails the process exits, because
			// fatal and getErrorMessage cannot work without a catalog.
			try {
		   	msgCatalog = (MessageCatalog)Class.forName(classbase+"en").newInstance();
		  } catch(Exception ee) {
				System.out.println(ee);
				System.exit(1);
			}
		}
	}
	
	// 根ノード
	private ElementDeclNode rootElement = null;

	//////////////////////////////
	// 構築
	//////////////////////////////
	public DTDDocument() {
		this(null,null);
	}

	public DTDDocument(String name) {
		this(name,null);
	}

	/**
	 * Both arguments may be null. The name then comes from properties or the first element in
	 * getNodeName, and url stays unset until load or save assigns it.
	 */
	public DTDDocument(String name,String url) {
		this.name = name;
		this.url = url;
	}

 	/**
 	 * The static factories build detached declaration nodes from declaration text; a node does not
 	 * become part of dtd until it is passed to appendChild or insertBefore.
 	 */
 	public static ElementDecl createElementDecl(DTDDocument dtd,String eleName,
 																							String contentspec) throws DTDException {
		return new ElementDeclNode(dtd,eleName,contentspec.toCharArray());
 	}

	public static  AttlistDecl createAttlistDecl(DTDDocument dtd,
 																							 String eleName,
 																							 String attDef) throws DTDException {
 																							 	
		return new AttlistDeclNode(dtd,eleName,attDef.toCharArray());
	}

	public static  EntityDecl createEntityDecl(DTDDocument dtd,String entityName,
																							 String entityDef,
																							 boolean pedecl) throws DTDException {
		return new EntityDeclNode(dtd,entityName,entityDef,pedecl);
	}

	public static NotationDecl  createNotationDecl(DTDDocument dtd,String notationName,
 								 				     		   				   String notationContents) throws DTDException{
		return new NotationDeclNode(dtd,notationName,notationContents);
	}

	public static CommentDecl  createCommentDecl(DTDDocument dtd,String text) throws DTDException{
		return new CommentDeclNode(dtd,text);
	}

 	public ElementDecl  createElementDecl(String eleName,String contentspec) throws DTDException {
		return new ElementDeclNode(this,eleName,contentspec.toCharArray());
	}

	public  AttlistDecl  createAttListDecl(String eleName,String attDef) throws DTDException {
		return createAttlistDecl(this,eleName,attDef);
	}

	public  EntityDecl  createEntityDecl(String entityName,String entityDef,
																			    boolean pedecl) throws DTDException {
		return createEntityDecl(this,entityName,entityDef,pedecl);
	}

	public  NotationDecl   createNotationDecl(String notationName,
 											 								     String notationContents) throws DTDException {
		return createNotationDecl(this,notationName,notationContents);
	}

	public  CommentDecl   createCommentDecl(String text) throws DTDException {
		return new CommentDeclNode(this,text);
	}

	//////////////////////////////
	// 管理系
	//////////////////////////////
	public void appendChild(DeclNode newChild) throws DTDException {
		// Adds a declaration at the end of nodes and updates the lookup maps according to its
		// type.
		int type = newChild.getNodeType();

		if(type == ELEMENT_DECL) {
			String elementName = newChild.getNodeName();
			// A redeclared element takes over the attribute definitions of the earlier node with
			// the same name, placeholders included, so ATTLISTs parsed before the ELEMENT stay
			// attached.
			ElementDeclNode elemdecl =(ElementDeclNode) elementDecls.get(elementName);
			if(elemdecl!=null) {
				((ElementDeclNode)newChild).attributeDefs = elemdecl.attributeDefs;
			}

			elementDecls.put(elementName,newChild);
			nodes.addElement(newChild);
		} else if(type == ATTLIST_DECL) {	
			// An ATTLIST is never stored itself: each of its AttDefs is registered on the element
			// and appended to nodes, so writing emits one attribute per entry. An empty list is
			// ignored.
			AttlistDeclNode attlist = (AttlistDeclNode)newChild;
	  	int n = attlist.getSize();
			if(n==0) return;
			String elem = attlist.getElementName();
			
	  	if(elem == null) {
	  		fatal("ATTR_NEED_ELEM",this,new Object[]{
	  							attlist.getAttDef(0).getNodeName()});
	  	}
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);			
	  	// Creates an EMPTY placeholder so the attributes have an owner. It goes into the map only,
	  	// so it is not written, and a later ELEMENT with this name adopts its attributes.
	  	if(elemdecl == null) {
	  		elemdecl = new ElementDeclNode(this,elem,ElementDecl.EMPTY);
	  		elementDecls.put(elem,elemdecl);
	  	}
	  	
	  	for(int i=0; i<n; i++) {
	  		AttDef attdef = attlist.getAttDef(i);
	  		// 属性列を先に登録
	  		elemdecl.addAttDef(attdef);
				// 全体に登録
	  		nodes.addElement(attdef);
	  	}
		} else if(type == ATTDEF_DECL) {	
			AttDef attdef = (AttDef)newChild;

	  	String elem = attdef.getElementName();
	  	if(elem == null) {
				fatal("ATTR_NEED_ELEM",this,new Object[]{attdef.getNodeName()});
	  	}
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);			
	  	if(elemdecl == null) {
	  		elemdecl = new ElementDeclNode(this,elem,ElementDecl.EMPTY);
	  		elementDecls.put(elem,elemdecl);	
	  	}
	  	
	  	// 属性列を先に登録
	  	elemdecl.addAttDef(attdef);
			// 全体に登録
	  	nodes.addElement(newChild);
		} else if(type == ENTITY_DECL) {		 
			String entityName = newChild.getNodeName();
			// 同じ名前のエンティティは最初の宣言が有効
			if(entityDecls.containsKey(entityName) == false) {
				entityDecls.put(entityName,newChild);
			}
			// The duplicate is still appended to nodes, so it is written out, but lookups keep
			// returning the earlier entity.
			nodes.addElement(newChild);
		} else {
			nodes.addElement(newChild);
		}
	}

	public String getURL() {
		return this.url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public DeclNode getFirstChild() {
		if(nodes.size() <= 0) return null;

		return nodes.elementAt(0);
	}

	public DeclNode getLastChild() {
		if(nodes.size() <= 0) return null;

		return nodes.elementAt(nodes.size()-1);
	}

	/**
	 * Resolves the DTD name in this order: a name property, then the name field, then the first
	 * ELEMENT in nodes; returns null when none applies.
	 */
	public String getNodeName() {
		String value = properties.getValue("name");
		if(value != null) return value;
		if(name != null) return this.name;

		// 内部DTDの場合 => 最初に定義されたElement を根とする
		int n = nodes.size();
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
			if(node.getNodeType() ==  ELEMENT_DECL) {
				return node.getNodeName();
			}
		}
		return null;
	}

	/**
	 * 根Elementを取得
	 */
	public ElementDecl getRootElement() {
		// Null until resolveHierarchy, filter or filterAndSort sets it.
		return rootElement;
	}

	public int  getNodeType() {
		return DTD_DECL;
	}

	public int getDTDType() {
		return 0;
	}

	public Properties getProperties() {
		return properties;
	}

	// プロパティ設定
	public void setProperties(final Properties ps) {
		properties = ps;
	} 

	/**
	 * @return publicIdを取得します。
	 */
	public String getPublicId() {
		return publicId;
	}

	/**
	 * @return systemIdを取得します。
	 */
	public String getSystemId() {
		return systemId;
	}

	// プロパティの値を設定
	public void putProperty(String name,String value) {
		// Adds or replaces the property; version and encoding set here appear in the XML
		// declaration that write emits.
		properties.repleace(name,value);
	}

	public String getVersion() {
		return properties.getValue("version");
	}

	public String getEncoding() {
		return properties.getValue("encoding");
	}

	public Document getOwnerDocument() {
		return this.doc;
	}

	//////////////////////////////
	// ツリー操作
	//////////////////////////////
	public DeclNode getPreviousSibling() {
		return null;
	}

	public DeclNode getNextSibling() {
		return null;
	}

	public boolean hasChildNodes() {
		return (nodes.size() > 0);
	}

	/**
	 * Does nothing when refChild is not in nodes.
	 */
	public void insertBefore(DeclNode newChild,DeclNode refChild) throws DTDException {
		int index = nodes.indexOf(refChild);
		if(index < 0 )	return;

		insertBefore(newChild,index);
	}

	/**
	 * Same type handling as appendChild, but inserts at index instead of appending; negative
	 * indexes are ignored.
	 */
	public void insertBefore(DeclNode newChild,int index)  throws DTDException {		
		if(index < 0 )	return;

		int type = newChild.getNodeType();
		if(type == ELEMENT_DECL) {
			String elementName = newChild.getNodeName();
			ElementDeclNode elemdecl = (ElementDeclNode)elementDecls.get(elementName);
			if(elemdecl!=null)	{
				((ElementDeclNode)newChild).attributeDefs = elemdecl.attributeDefs;
			}

			elementDecls.put(elementName,newChild);
			nodes.insertElementAt(newChild,index);
		} else if(type == ATTLIST_DECL) {
			AttlistDeclNode attlist = (AttlistDeclNode)newChild;
	  	int n = attlist.getSize();
			if(n==0) return;
			String elem = attlist.getElementName();
			
	  	if(elem == null) {
	  		fatal("ATTR_NEED_ELEM",this,new Object[]{
	  			attlist.getAttDef(0).getNodeName()});
	  	}
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);
	  			
	  	if(elemdecl == null) {
	  		elemdecl = new ElementDeclNode(this,elem,ElementDecl.EMPTY);
	  		elementDecls.put(elem,elemdecl);
	  	}
	  	
	  	for(int i=0; i<n; i++) {
	  		AttDef attdef = attlist.getAttDef(i);
	  		// 属性列を先に登録
	  		elemdecl.addAttDef(attdef);
				// 全体に登録
				nodes.insertElementAt(attdef,index);
				// Keeps the ATTLIST's attributes consecutive and in their original order: with
				// index 3 and two attributes they land at 3 and 4.
				index++;
	  	}
		} else if(type == ATTDEF_DECL) {
			AttDef attdef = (AttDef)newChild;

	  	String elem = attdef.getElementName();
	  	if(elem == null) {
				fatal("ATTR_NEED_ELEM",this,new Object[]{attdef.getNodeName()});
	  	}
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);
	  			
	  	if(elemdecl == null) {
	  		elemdecl = new ElementDeclNode(this,elem,ElementDecl.EMPTY);
	  		elementDecls.put(elem,elemdecl);
	  	}
	  	
	  	elemdecl.addAttDef(attdef);
			nodes.insertElementAt(newChild,index);
		} else if(type == ENTITY_DECL) {		 		
			String entityName = newChild.getNodeName();
			// 同じ名前のエンティティは前にある宣言が有効
			DeclNode entity = (DeclNode)entityDecls.get(entityName);
			// The new entity becomes the lookup result only if it sits at or before the current
			// one in document order. An existing entity at 5 is replaced by one inserted at 3, but
			// not by one inserted at 7.
			if(entity == null || nodes.indexOf(entity) >= index) {
				entityDecls.put(entityName,newChild);
			}
			nodes.insertElementAt(newChild,index);
		} else {
			nodes.insertElementAt(newChild,index);
		}
	}

	/**
	 * Removes a declaration from nodes and from the maps. For an ATTLIST, each of its AttDefs is
	 * removed from the element and from nodes; attribute entries whose element name is null or
	 * undeclared are left in place.
	 */
	public void removeChild(DeclNode refChild) {
		int type = refChild.getNodeType();
		if(type == ELEMENT_DECL) {
			String elementName = refChild.getNodeName();
			elementDecls.remove(elementName);
			nodes.removeElement(refChild);
		} else if(type == ATTLIST_DECL) {
			AttlistDeclNode attlist = (AttlistDeclNode)refChild;
	
			String elem = attlist.getElementName();
			if(elem == null) { return; }
	
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);
			if(elemdecl == null) { return; }
	  			
	  	int n = attlist.getSize();
	  	for(int i=0; i<n; i++) {
	  		AttDef attdef = attlist.getAttDef(i);
	  		// 属性列から削除
	  		elemdecl.removeAttDef(attdef);
	  		// 全体から削除
	  		nodes.removeElement(attdef);
	  	}
		} else if(type == ATTDEF_DECL) {
			AttDef attdef = (AttDef)refChild;

	  	String elem = attdef.getElementName();
			if(elem == null) {return;	 }
		
	  	ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(elem);
	  	if(elemdecl == null) {
	  		return;
	  	}
	  	
	  	elemdecl.removeAttDef(attdef);
			nodes.removeElement(attdef);
		} else {
			if(type == ENTITY_DECL) {		 
				String entityName = refChild.getNodeName();
				entityDecls.remove(entityName);
			}
			nodes.removeElement(refChild);
		}
	}

	/**
	 * Serializes through write with the XML declaration enabled; an IOException from the in-memory
	 * writer is ignored and the text written so far is returned.
	 */
	public String toString() {
		CharArrayWriter writer = new CharArrayWriter();
		try {
			write(writer);
		} catch(IOException e) {
		}

		return writer.toString();
	}

	/**
	 * Returns the neighbour in document order, or null when refChild is absent or is the first
	 * node.
	 */
	public DeclNode getPreviousChild(DeclNode refChild) {
		int index = nodes.indexOf(refChild);
		if(index < 0 )	return null;

		if( (--index) >= 0) {
			return nodes.elementAt(index);
		}

		return null;
	}

	/**
	 * Returns null when refChild is absent or is the last node.
	 */
	public DeclNode getNextChild(DeclNode refChild) {
		int index = nodes.indexOf(refChild);
		if(index < 0 )	return null;
		index++;

		if( index < nodes.size()) {
			return nodes.elementAt(index);
		}

		return null;
	}

	//////////////////////////////
	// ＤＴＤ管理系
	//////////////////////////////
	// DTDノードの配列を取得
	public DeclNodeList getAllDeclNode() {
		// Returns the internal list itself; edits made through it do not update elementDecls or
		// entityDecls.
		return nodes;
	}
	// DTDノードのString配列を取得
	public Vector getAllDeclName() {
		int n = nodes.size();
		Vector names = new Vector(n);
		for(int i=0; i<n; i++) {
			DeclNode decl = nodes.elementAt(i);
			names.addElement(decl.getNodeName());
		}
		return names;
	}

	// 名前指定で宣言があるかチェック
	public boolean containsKey(String key) {
		// Looks only at element declarations, placeholders included.
		return elementDecls.containsKey(key);
	}
	// 名前を指定して宣言を取得
	public  DeclNode  getDeclNodeByKey(String key) {
		return (DeclNode)elementDecls.get(key);
	}

	//////////////////////////////
	// ＤＴＤ出力
	//////////////////////////////
	public void write(Writer out) throws IOException {
		write(out,true);
	}

	/**
	 * Writes the XML declaration only when xmlPI is set and a version or encoding property exists;
	 * version 1.0 and encoding UTF-8 give <?xml version="1.0" encoding="UTF-8"?>. Each node's
	 * toString then follows on its own line.
	 */
	public void write(Writer out,boolean xmlPI) throws IOException {
		String version = properties.getValue("version");
		String encoding  =properties.getValue("encoding");

		if(xmlPI && ( version != null || encoding != null) ) {
			out.write("<?xml ");
			if(version != null) {
				out.write("version=\"");
				out.write(version);
				out.write("\"");
				if(encoding != null)	out.write(" ");
			}
			if(encoding != null) {
				out.write("encoding=\"");
				out.write(encoding);
				out.write("\"");
			}
				
			out.write("?>");
			out.write(eol);
		}

	 // ＤＴＤを構成する各ノードを出力
		int n = nodes.size();
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
		 
		 // メインにあるＰＩはプロパティに設定されているので、
		 // 重複して出力しない。
		 	if(node.getNodeType() == PROCESSING_INSTRUCTION &&  !xmlPI )	{ 
		 		continue;
		 	}
	 		out.write(node.toString());
	 		out.write(eol);
		}	 	
	}

	// 指示命令のみを出力する
	public void writePI(Writer out) throws IOException {
		// Writes only the processing instruction nodes, each followed by the line separator.
		int n = nodes.size();
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
		 
		 	if(node.getNodeType() == PROCESSING_INSTRUCTION ) {
		 		out.write(node.toString());
		 		out.write(eol);
		 	}
		}	 	
	}

	/**
	 * Like write, but never skips processing instructions. After a blank line it also appends the
	 * DATA blocks held by element and attribute declarations.
	 */
	public void writeEx(Writer out,boolean xmlPI) throws IOException {
		String version = properties.getValue("version");
		String encoding  =properties.getValue("encoding");

		if(xmlPI && ( version != null || encoding != null) ) {
			out.write("<?xml ");
			if(version != null) {
				out.write("version=\"");
				out.write(version);
				out.write("\"");
				if(encoding != null)	out.write(" ");
			}
			
			if(encoding != null) {
				out.write("encoding=\"");
				out.write(encoding);
				out.write("\"");
			}
			out.write("?>");
			out.write(eol);
		}

	 // ＤＴＤを構成する各ノードを出力
		int n = nodes.size();
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
	 		out.write(node.toString());
	 		out.write(eol);
		}	 	
		out.write(eol);
		n = nodes.size();

		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
			int type = node.getNodeType();

			if(type == ELEMENT_DECL) {
				DataTypeDecl dt = node.getDataTypeDecl();
				if(dt!=null) {
					ElementDecl element = (ElementDecl)node;
					// Tags the DATA block with its target so parseDataDecl can reattach it:
					// element="price" for an element, or element="price" attr="currency" for an
					// attribute.
					String attr = "element=\""+element.getNodeName()+'\"';
					version = dt.getXML(attr);
					// Declarations whose data type produces no XML are skipped.
					if(version!=null) {
						out.write(dt.getXML(attr));
						out.write(eol);
					}
				}
			} else if(type == ATTDEF_DECL) {	
				DataTypeDecl dt = node.getDataTypeDecl();
				if(dt!=null) {
					AttDef attdef = (AttDef)node;
					String attr = 
							"element=\""+attdef.getElementName()+'\"'
							+" attr=\""+attdef.getNodeName()+'\"';
					version = dt.getXML(attr);
					if(version!=null) {
						out.write(dt.getXML(attr));
						out.write(eol);
					}
				}
			}
		}
	}

	//////////////////////////////
	// ＤＴＤ検索
	//////////////////////////////
	// 指定したエレメントに関する属性リストを取得
	public DeclNodeList getAttListDecls(String element) {
		// Null when the element is not declared.
		ElementDeclNode elemdecl =(ElementDeclNode)getElementDecl(element);

		if(elemdecl == null) return null;

		return elemdecl.getAttListDecls();
	}

	// 指定したエレメントの属性を検索
	public AttDef getAttListDecl(String element,String attribute) {
		ElementDecl elementdecl = getElementDecl(element);
		if (elementdecl == null) {
			return null;
		}

		return elementdecl.getAttListDecl(attribute);
	}

	/**
	 * Returns only ELEMENT nodes; any other value stored under the name gives null.
	 */
	public ElementDecl getElementDecl(String element) {
		DeclNode decl =(DeclNode)elementDecls.get(element);

		if(decl != null && decl.getNodeType() == ELEMENT_DECL)
			return (ElementDecl)decl;

		return null;
	}

	// Entity宣言を取得
	public EntityDecl getEntityDecl(String entity) {
		return (EntityDeclNode)entityDecls.get(entity);
	}

	// 全ての実態宣言を取得
	public Enumeration getAllEntityDecls() {
		// The enumeration follows Hashtable order, not document order.
		return entityDecls.elements();
	}

	// 全てのエレメントを取得
	public Enumeration getAllElementDecls() {	
		return elementDecls.elements();
	}

	// 指定したエレメントに含まれる子エレメントを取得
	public DeclNodeList getSubElementDecls(String element){
		ElementDecl elementdecl = (ElementDecl)elementDecls.get(element);
		if(elementdecl == null) return null;

		return elementdecl.getSubElementDecls();
	}

	// このノードに関するデータ型を取得
	public DataTypeDecl getDataTypeDecl() {
		return null;
	}

	public DeclNode getParentDecl() {
		return null;
	}

	//////////////////////////////
	// 解析系のメソッド
	//////////////////////////////
	public boolean parseDTDDecl(XReader in) throws DTDException {
		// Reads declarations until end of input or until no parse method recognizes the next text,
		// such as the closing ] of an internal subset. That text is left unread for the caller,
		// and load reports it. I/O errors become DTDException through fatal.
		try {
			while(true) {
				in.peekWhitespace();
				if(in.isEOF() == true ) break;
		
				// Each parser returns false when its opening token does not match, so the next one
				// is tried; the first match consumes one declaration.
				if( parseElementDecl(in)	||
						parseAttListDecl(in)	||
		        parseEntityDecl(in)	||
		        parseNotationDecl(in)	||
		        parsePI(in)						||
		        parseComment(in)			||
		        parsePEReference(in)	||
		        parseDataDecl(in)
					) {
					continue;
				}

				if(in.isChar(']')) break;
				break;
			}
		} catch(IOException e) {
			fatal(e,in);
		}

		return true;
	}

	/**
	 * Handles SYSTEM "uri" or PUBLIC "pubid" "uri", requiring whitespace after the keyword and
	 * between the literals, and then loads the referenced DTD into this document.
	 */
	private boolean parseExternalID(XReader in) throws DTDException,IOException {
		if(in.peek("SYSTEM")) {
			if(in.peekWhitespace() ==false) {
				fatal("NEED_SYSTEMID",in);
			}

			// A SYSTEM identifier has no public part, so any earlier public id is cleared.
			publicId = null;
			parseSystemLiteral(in);
			loadExternalDTD();
			return true;
		}
  
  	if(in.peek("PUBLIC")) {
			if(in.peekWhitespace() ==false) {
				fatal("NEED_PUBLICID",in);
			}
  		parsePubidLiteral(in);

			if(in.peekWhitespace() ==false) {
				fatal("NEED_PUBLICID",in);
			}
  		parseSystemLiteral(in);

			loadExternalDTD();
  		return true;
  	}
  
  	return false;
	}

	/**
	 * Stores the quoted literal as systemId; a missing literal is fatal.
	 */
	private boolean parseSystemLiteral(XReader in) throws DTDException,IOException {
		systemId = in.peekQuotedString();
		if(systemId==null) {
			fatal("NEED_SYSTEMID",in);
		}
		return true;
	}
	
	private boolean parsePubidLiteral(XReader in) throws DTDException,IOException {
		publicId = in.peekQuotedString();
		if(publicId==null) {
			fatal("NEED_PUBLICID",in);
		}
		return publicId!=null;
	}
	
	/**
	 * Text up to --> becomes a comment node; an unterminated comment is fatal.
	 */
	protected boolean parseComment(XReader in) throws IOException, DTDException  {
		if(in.peek("<!--") == false) {
			return false;
		}

		String comment = in.readStringTo("-->",false);
		if(comment != null) {
			DeclNode decl = createCommentDecl(this,comment);
			appendChild(decl);
		} else {
			fatal("INVALID_COMENT",in);
		}

		return true;
	}

	/**
	 * A parameter-entity reference becomes a PERefDeclNode that reads its own name from the
	 * reader; resolveParameterRefrance later replaces it with the external declarations.
	 */
	protected boolean parsePEReference(XReader in) throws IOException, DTDException  {
		if(in.peekc('%') == false) {
			return false;
		}

		PERefDeclNode decl = new PERefDeclNode(this,in);
		appendChild(decl);
		in.peekWhitespace();
		
		return true;
	}

	protected boolean parsePI(XReader in) throws IOException, DTDException
	{
		// The xml target is a declaration: its pseudo-attributes go into properties, not into
		// nodes, so version and encoding reappear only through the XML declaration in write.
		if(in.peek("<?") == false) return false;

		String name = in.peekXmlName();
		if(name == null) {
			in.peekWhitespace();
			fatal("INVALID_CHAR",in,String.valueOf(in.getc()));
		}

		if(in.peekWhitespace() == false) {
			fatal("NEED_SPACE_AFTER",in,"<?"+name);
		}
		
		// Reads name="value" pairs until ?>. Only double-quoted values are accepted, and reaching
		// end of input first is fatal.
		if(name.equalsIgnoreCase("xml")) {
			while( !in.isEOF()  ) {
				name = in.peekXmlName();
				if(name == null) {
					in.peekWhitespace();
					fatal("INVALID_CHAR",in,String.valueOf(in.getc()));
				}
			
				in.peekWhitespace();
				if(in.peekc('=') == false) {
					fatal("NEED_CHAR",in,"=");
				}
	
				in.peekWhitespace();
				if(in.peekc('"') == false) {
					fatal("NEED_QUOTE",in);
				}
	
				String value = in.readStringTo('"',false);
				if(value == null) {
					fatal("NEED_QUOTE_END",in);
				}
				
				properties.repleace(name,value);
				in.peekWhitespace();
				
				if(in.peekc('?')) {
					if(in.peekc('>') ==false) {
						fatal("NEED_CHAR",in,">");
					}
					return true;
				}
			} // while
			fatal("NEED_CHAR",in,"?>");
			return false;
		}

		// Any other target keeps its raw content up to ?> in a PIDeclNode.
		String contents = in.readStringTo("?>",true);
		PIDeclNode decl = new PIDeclNode(this,name,contents);
		appendChild(decl);
	
		return true;
	}
	

	/**
	 * The ElementDeclNode constructor reads the name and content model; the closing > is checked
	 * here after optional whitespace.
	 */
	protected boolean parseElementDecl(final XReader in) 
													throws IOException, DTDException
	{	
  	if(in.peek("<!ELEMENT") == false) {
  		return false;
		}

		if(in.peekWhitespace() == false) {
			fatal("INVALID_ELEMENT",in);
		}
	
		DeclNode decl = new ElementDeclNode(this,in);
		appendChild(decl);
		in.peekWhitespace();
	
		if(in.peekc('>') ==false) {
			fatal("NEED_CHAR",in,">");
		}
	
		return true;
	}

	/**
	 * Same pattern for ATTLIST; appendChild then splits the list into attribute definitions.
	 */
	protected boolean parseAttListDecl(final XReader in) 
													throws IOException, DTDException
	{
  	if(in.peek("<!ATTLIST") == false) {
  		return false;
  	}	

		if(in.peekWhitespace() == false) {
			fatal("INVALID_ATTLIST",in);
		}

		DeclNode decl = new AttlistDeclNode(this,in);
		appendChild(decl);
		in.peekWhitespace();

		if(in.peekc('>') ==false) {
			fatal("NEED_CHAR",in,">");
		}
		return true;
	}

	protected boolean parseEntityDecl(final XReader in) 
													throws  IOException, DTDException
	{
		if(in.peek("<!ENTITY") == false) return false;

		if(in.peekWhitespace() == false) {
			fatal("INVALID_ENTITY",in);
		}

		DeclNode decl = new EntityDeclNode(this,in);
		appendChild(decl);

		in.peekWhitespace();
		if(in.peekc('>') == false) {
			fatal("NEED_CHAR",in,">");
		}

		return true;
	}

	protected boolean parseNotationDecl(XReader in) 
														throws IOException,DTDException
	{
		if(in.peek("<!NOTATION") == false) {
      return false;
		}
		
		if(in.peekWhitespace() == false) {
			fatal("INVALID_NOTATION",in);
		}

		DeclNode decl = new NotationDeclNode(this,in);
		appendChild(decl);
		in.peekWhitespace();

		if(in.peekc('>') ==false) {
			fatal("NEED_CHAR",in,">");
		}

		return true;
	}

	/**
	 * Parses the DATA declaration: name="value" pairs, then either a backslash followed by > with
	 * no body, or > followed by text up to </DATA>, which is stored as value. The result is
	 * attached as a DataTypeDecl to a declared element or attribute.
	 */
	protected boolean parseDataDecl(XReader in) throws DTDException {
		if(in.peek("<DATA") == false) {
      return false;
  	}	
  	
		if(in.peekWhitespace() == false) {
			fatal("INVALID_DATADECL",in);
		}
  	
  	Properties properties = new Properties();
  
  	boolean hasEnded = false;
  	while(in.isEOF()==false) {
  		// A backslash must be followed by >, and together they end the declaration with no body.
  		if(in.isChar('\\')) {
  			in.getc();
  			if(in.isChar('>')) {
  				in.getc();
  				hasEnded = true;
  				break;
  			}
			 fatal("NEED_CHAR",in,">");
  		}
  
  		if(in.isChar('>')) {
  			in.getc();
  			break;
  		}

  		String propertyname = in.peekXmlName();
  		if(propertyname==null) {
			 fatal("INVALID_DATADECL",in);
  		}
  	
  		in.peekWhitespace();  	
  		if(in.peekc('=') ==false) {
			 fatal("NEED_CHAR",in,"=");
  		}
  	
			in.peekWhitespace();  	
  		String propertyvalue = in.peekQuotedString();
  		if(propertyvalue==null) {
			 fatal("NEED_CHAR",in,"\"");
  		}
  		properties.append(propertyname,propertyvalue);		
			in.peekWhitespace();  	
  	}

  	if(!hasEnded) {
			in.peekWhitespace();  	

  		String data = in.readStringTo("</DATA>",false);
  		if(data == null) fatal("NEED_CHAR",in,"</DATA>");
   		properties.append("value",Properties.parseSpecialChar(data));
  	}
  		
  	DataTypeDecl dtDecl = new DataTypeDecl(properties);
  	// The element pair is required. attr, or attribute as an alias, selects an attribute of that
  	// element, so element="price" attr="currency" attaches to currency of price. The target must
  	// be declared before the DATA block, or parsing fails.
  	String element = properties.getValue("element");
  	if(element!=null) {
  		String attr = properties.getValue("attr");
  		if(attr==null) attr = properties.getValue("attribute");
  		if(attr!=null) {
				AttDefNode attdef = (AttDefNode)getAttListDecl(element,attr);
				if(attdef!=null) {
					attdef.setDataTypeDecl(dtDecl);
				} else {
					fatal("UNDECL_ATTR",in,attr);
				}
			} else {
	  		ElementDeclNode elemdecl = (ElementDeclNode)getElementDecl(element);
				if(elemdecl!=null) {
					elemdecl.setDataTypeDecl(dtDecl);
				} else {
					fatal("UNDECL_ELEM",in,element);
				}

			}
  	} else {
		 fatal("INVALID_DATADECL",in);
  	}
  	return true;
	}


	/**
	 * Resolves systemId against url and parses that DTD into this document as external, so url
	 * keeps pointing at the including DTD.
	 */
	private boolean loadExternalDTD()  throws DTDException,IOException {
		if(this.systemId==null) return false;
		String urlid = getAllPath(this.systemId);

		load(urlid,true);
		return true;
	}
	
	/**
	 * Turns an identifier into an absolute URL string. Valid URLs pass through. Anything else is a
	 * file path: it is converted directly when absolute or when the base does not parse, otherwise
	 * resolved against the base's directory. A null identifier or an unset base returns the input
	 * unchanged.
	 */
	private String getAllPath(String urlid) {
		if(urlid==null || url==null) return urlid;
		URL baseUri = null;

  	if(url!=null) { 
  		try {
  			baseUri = new URL(url);
  		} catch(MalformedURLException e) {}
  	}
  
  	URL uri = null;
	  try {
  		uri = new URL(urlid);
  	} catch(MalformedURLException ex) {
  		// ファイルパスの場合
  		File file = new File(urlid);
  		try {
	  		if(file.isAbsolute() || baseUri==null) uri = file.toURL();
  			else uri = new URL(baseUri,file.getPath());
 			} catch(MalformedURLException e) {}
   	}
	 
  	if(uri!=null) return uri.toString(); 
  	return null;
	}
	
	// パラメータ宣言の参照を解決
	public void resolveParameterRefrance() {
		// Replaces each PE reference whose entity is known with the declarations from the entity's
		// external file. The file is parsed into a separate DTDDocument, which is resolved first,
		// so nested references expand recursively. Load failures are printed and the reference
		// stays.
		int n = nodes.getLength();
		for(int pos=0;pos<n;pos++) {
			DeclNode node = nodes.item(pos);
			if(node.getNodeType() == PEREF_DECL) {
				EntityDecl entity = ((PERefDecl)node).getEntityDecl();
				if(entity!=null) {
					DTDDocument exdtd = new DTDDocument();
			  	String address = getAllPath(entity.getSystemId());
				 	try {
				 		exdtd.load(address,false);
					} catch(DTDException e) {
						Debug.println(e);
						continue;
					} catch(Exception e) {
						Debug.println(e);
						continue;
					}
					
					exdtd.resolveParameterRefrance();
					
					DeclNodeList exnodes = exdtd.getAllDeclNode();
					int exn = exnodes.getLength();
					// The reference is removed before the insertion, so the loaded nodes take its
					// place in order.
					removeChild(node);
					for(int i=0;i<exn;i++) {
						try {
							insertBefore(exnodes.item(i),pos);
						} catch(Exception e) {
						}
						pos++;
					}
					// pos now points past the inserted nodes, and stepping back one offsets the
					// loop's increment. A reference at 4 replaced by three nodes fills 4 to 6; pos
					// becomes 7, then 6, and the loop continues at 7.
					pos--;
				}
				// The list length has changed, so the loop bound is refreshed.
				n = nodes.getLength();
			}			
		}
	}

	/**
	 * Asks each element, entity and attribute declaration to substitute entity references; a
	 * failure on one node is ignored so the rest are still processed.
	 */
	public void resolveEntity() {
		int n = nodes.getLength();
		for(int pos=0;pos<n;pos++) {
			DeclNode node = nodes.item(pos);
			int type = node.getNodeType();
			try {
				if(type == ELEMENT_DECL) {
					((ElementDecl)node).repleaceEntity();
				} else if(type == ENTITY_DECL) {
					((EntityDecl)node).repleaceEntity();
				} else if(type == ATTDEF_DECL) {
					((AttDef)node).repleaceEntity();
					n = nodes.getLength();
				}
			} catch(Exception e) {	
			}
		}
	}
	
	/**
	 * Links each element to every element that names it as a child, then picks rootElement. It
	 * takes the element named by name if declared, else the first parentless element in document
	 * order, else the first element, and clears the root's parents. Call it after parsing and
	 * reference resolution, since the links come from getSubElementDecls.
	 */
	public void resolveHierarchy() {
		int n = nodes.size();
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
			// 親子関係を構築
			if(node.getNodeType() == ELEMENT_DECL) {
				DeclNodeList list =((ElementDeclNode)node).getSubElementDecls();
				int n1 = list.size();
				for(int j=0; j<n1; j++) {
					ElementDeclNode elem = (ElementDeclNode)list.item(j);
				// 多重親をサポートするため集合に追加
					elem.addParentDecl((ElementDecl)node);
				}
			}
		}

		if(name!=null) {
			rootElement = (ElementDeclNode)elementDecls.get(name);
			if(rootElement != null) {
				rootElement.parents =null;
				return;
			}
		}

		// 親が無いノードを求めて、複数あるときにはどれか1つを根にしている
		ElementDeclNode first = null;
		for(int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
			if (node.getNodeType() == ELEMENT_DECL) {
				if(first==null) first = (ElementDeclNode)node;

				// A parentless element replaces the first-element fallback and ends the search.
				if (node.getParentDecl() == null) {
					first = (ElementDeclNode)node;
					break;
				}
			}
		}

		if(first!=null) {
			rootElement = first;
			rootElement.parents =null;
		} else {
			rootElement = null;
		}

		// 再度スキャンして、エラー報告
		for (int i=0; i<n; i++) {
			DeclNode node = nodes.elementAt(i);
			if (node.getNodeType() == ELEMENT_DECL) {
				DeclNode parent = node.getParentDecl();
				if(parent==null && rootElement!=node) {
					String msgname = getNodeName();							
					Debug.println("<"+msgname+">ルートエレメントが存在しません");
					return;
				}
			}
		}
	}

	public XReader getErrorXReader() {
		return this.docReader;
	}

	public boolean load(String address) throws DTDException,IOException {
		return load(address, false);
	}

	/**
	 * Accepts a URL or a file path, and a path is converted to a file URL. An encoding property
	 * forces that charset, otherwise XReader detects one, and the name in use is stored back as
	 * the encoding property.
	 */
	public boolean load(String address, boolean isExternal)
														throws DTDException,IOException {
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
		}

		if (url == null) {
			File file = new File(address);
			url = file.toURL();
			address = url.toString();
		}

		String encoding = properties.getValue("encoding");
		if (encoding == null) {
			docReader = XReader.createReader(url, false);
		} else {
			docReader =
				XReader.createReader(url.openStream(), encoding);
		}

		try {
			// Only a top-level load sets url, so external subsets loaded through loadExternalDTD
			// keep the including document as their base.
			if (isExternal == false) this.url = docReader.getSystemId();
			properties.repleace("encoding", docReader.getEncoding());
			parseDTDDecl(docReader);

			// ＤＴＤ解析の終了を確認
			docReader.peekWhitespace();
			// parseDTDDecl stops at text it cannot parse; anything left before end of input is
			// reported with its first character.
			if (docReader.isEOF() == false) {
				fatal(
					"INVALID_CHAR",
					docReader,
					String.valueOf(docReader.getc()));
			}

			docReader.close();
			docReader = null;
			return true;
		} catch (DTDException | IOException | RuntimeException e) {
			try {
				docReader.close();
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	/*
	 * save File
	 */
	public void save(String address) throws IOException {
		// file: URLs are converted to a path before the file is opened.
		if(address.startsWith("file:/")) {
			address = FileEx.urlToFile(address);
		}
		
		File file = new File(address);
		OutputStreamWriter writer = null;

		String encoding = this.getEncoding();
		if(encoding!=null) {
			encoding = MIME2Java.convert(encoding);
		}
		try {
			// Looks up the Java charset for the encoding property; an unknown name throws
			// IllegalArgumentException, which is rethrown as IOException.
			if(encoding!=null) Charset.forName(encoding).newEncoder();
			if(encoding == null) {
				writer = new OutputStreamWriter(new FileOutputStream(file));
				// With no encoding set, the platform default writer is used and its charset is
				// recorded as the encoding property before writing, so the XML declaration names
				// it.
				putProperty("encoding", MIME2Java.reverse(writer.getEncoding()));
			} else {
				writer = new OutputStreamWriter(new FileOutputStream(file),encoding );
			}

			write(writer);
			// After a successful write, the saved file becomes the document's url.
			this.url = file.toURL().toString();
			writer.close();
		} catch(IllegalArgumentException e) {
			try {
				if(writer != null) writer.close();
			} catch(Exception e1) {
			}
			throw new IOException(e.getMessage());
		} catch(IOException e) {
			try {
				if(writer != null) writer.close();
			} catch(Exception e1) {
			}
			throw e;
		}
	}

	/*
	 * load DTD declarations from a XML file
	 */
	public void loadByXML(String address) throws DTDException,IOException {
		// An existing file path is used as a file URL; otherwise the address must be a URL, or
		// MalformedURLException propagates.
		URL url = null;
		try {
			File file = new File(address);
			if(file.exists())  url = file.toURL();
		} catch(IOException e) {
		}
		
		if(url == null) 	url = new URL(address);
		
		String encoding = properties.getValue("encoding");
		InputSource is;
		if(encoding == null) {
  		is = XReader.createInputSource(url,false);
  	} else {
  		is = new InputSource(XReader.createReader(url.openStream(),encoding));
  		is.setSystemId(url.toString());
		}
		
		encoding = is.getEncoding();
		if(encoding != null) properties.repleace("encoding",encoding);	
  
  		// The version is always set to 1.0 for declarations taken from XML.
  		properties.repleace("version", "1.0");
  		try {
  			IXmlParser parser = XmlParser.getXmlParser();
   			doc = parser.createXmlDocument(is,false);
	   }catch(SAXParseException e) {
	  		// Parse errors become DTDException, keeping the line and column when SAX reports them.
	  		throw new DTDException(null,e.getPublicId(),e.getSystemId(),
	  		  											e.getLineNumber(),e.getColumnNumber(),e);
	  	} catch(SAXException e) {
	  		throw new DTDException(null,is.getPublicId(),is.getSystemId(),0,0,e);
	  	} catch(ParserConfigurationException e) {
	  		throw new DTDException(null,is.getPublicId(),is.getSystemId(),0,0,e);
	  	}
  
  		// Records the address as given, not the resolved URL.
  		this.url = address;
  		DocumentType dt = doc.getDoctype();
  		if(dt == null) {
  			extractFromXML(this.doc);
  		} else {
  			extractFromXML(this.doc);
  		}
	} 
  
  // ＸＭＬからＤＴＤ宣言を抽出 : 埋め込まれている場合
  void extractFromXML(Document document) throws DTDException {
  	// Adds the element declarations that DTDExtractor derives from the DOM directly to the map and
  	// the list, each followed by its attribute definitions. This bypasses appendChild's merging
  	// and placeholder rules.
  	DTDExtractor eg = new DTDExtractor(document);
  	ElementDecl[] decls = eg.getElementDecls(this);
  
  	int n = decls.length;
  	for(int i=0; i< n; i++) {
  		ElementDecl elem = decls[i];
  
  		String elementName = elem.getNodeName();
  		elementDecls.put(elementName,elem);
			nodes.addElement(elem);

			DeclNodeList attlist = elem.getAttListDecls();
			int n1 = (attlist==null)? 0 : attlist.size();
	  	
			for(int j=0; j<n1; j++) {
  			// 全体に登録
  			nodes.addElement(attlist.item(j));
  		}
  	}
  }

	// 文字列から根までのパス名文字列の配列を取得
	public  Vector  getPathNamesStringToRoot(String name) {
		// Returns ancestor element names with the root first. For an @name argument, the first
		// attribute declaration with that name in document order selects the owning element, which
		// is included. For an element name only its ancestors are listed. Returns an empty vector
		// when the name field is unset.
		Vector v = new Vector();
		
		if(this.name == null) return v;

		ElementDecl decl = null;
		if(name.startsWith("@"))  {
			// 属性だった場合
			name = name.substring(1);
			int n = nodes.size();
			for(int i=0; i<n; i++) {
				DeclNode node = nodes.item(i);
				if(node.getNodeType() == ATTDEF_DECL
						&& name.equals(node.getNodeName())) {
					name = ((AttDef)node).getElementName();
					decl = getElementDecl(name);
					break;
				}
			}
		} else {
			ElementDeclNode parentDecl = (ElementDeclNode)getElementDecl(name);
			decl = (ElementDeclNode)parentDecl.getParentDecl();
		}

		// Follows getParentDecl upward and inserts at the front, so chapter under book under
		// library yields library, book.
		while(decl != null) {
			v.insertElementAt(decl.getName(),0);
			decl = (ElementDeclNode)decl.getParentDecl();
		}
		return v;
	}

	// 文字列配列をリスト書式に変換
	public  String  getAbsolutePath(String[] names,char split) {
		// Joins names into a path, each preceded by split and checked against the declarations. An
		// @name entry ends the path and is kept only if the previous element declares that
		// attribute. An undeclared element stops the path before it. A nonzero occurrence
		// character c from the parent's content particle is appended as [c]: with /, book and
		// chapter, and chapter's occurrence +, this gives /book/chapter[+].
		int n = names.length;
		if(n<1) return "";
		
		StringBuffer sb = new StringBuffer();
  	ElementDecl parentDecl = null;

		for(int i=0; i< n; i++) {
			String name = names[i];

			if(name.startsWith("@"))  {
				if(parentDecl != null) {
					AttDef att = parentDecl.getAttListDecl(name.substring(1));
					if(att != null) {
							sb.append(split);
							sb.append(name);
					}
				}
				return sb.toString();
			}

			char c = 0;
			if(parentDecl != null) {			
				ContentParticle cp= ((ElementDeclNode)parentDecl).getContentParticle(name);
				if(cp != null) {
					c = ((ContentParticleImpl)cp).getLastOccurrence();
				}
			}
		
			parentDecl = getElementDecl(name);
			if(parentDecl == null) {
				break;
			}

			sb.append(split);
			sb.append(name);
			if(c!=0) {
				sb.append('[');
				sb.append(c);
				sb.append(']');
			}
		}
		
		return sb.toString();
	}

	/**
	 * Removes every ENTITY node from nodes and clears the entity map. k advances only when nothing
	 * was removed, so adjacent entities are not skipped.
	 */
	public void removeAllEntityDecl() {
		int k=0;
		while(k<nodes.size()) {
			DeclNode decl = nodes.elementAt(k);
			int type = decl.getNodeType();
		
			if(decl.getNodeType()==ENTITY_DECL) {
				nodes.removeElementAt(k);
				continue;
			}
			k++;
		}
		
		entityDecls.clear();
	}


	public void filter(String root) {
		filter(root,false);
	}

	/**
	 * Reduces the DTD to root and what it reaches. Reachable elements and their attribute
	 * definitions stay, and comments stay only when comment is true; entities and all other node
	 * types are removed. A null, empty or undeclared root leaves the document unchanged. The root
	 * is then moved to the front.
	 */
	public void filter(String root,boolean comment) {
		if(root==null || root.length()==0) return;

		ElementDeclNode elem =(ElementDeclNode)getElementDecl(root);	
		if(elem==null) return;

		rootElement = elem;
		name = rootElement.getNodeName();

		Hashtable sbset = new Hashtable();
		filter(elem,sbset);

		int k=0;
		int rootpos=0;
		while(k<nodes.size()) {
			DeclNode decl = nodes.elementAt(k);
			// rootpos is taken after the earlier removals, so it is the root's index in the
			// shortened list.
			if(rootElement==decl) rootpos = k;
			int type = decl.getNodeType();
		
			if(type ==COMMENT) {
				if(comment==false) { 
					nodes.removeElementAt(k);
					continue;
				}
			} else if(type ==ENTITY_DECL) {
				nodes.removeElementAt(k);
				entityDecls.remove(decl.getNodeName());
				continue;
			} else if(type==ELEMENT_DECL) {	
				// Unreachable elements are removed from both nodes and the map.
				if(!sbset.containsKey(decl)) {
					nodes.removeElementAt(k);
					elementDecls.remove(decl.getNodeName());
					continue;
				}
			} else if(type==ATTDEF_DECL) {	
				if(!sbset.containsKey(decl)) {
					nodes.removeElementAt(k);
					continue;
				}
			} else {
				nodes.removeElementAt(k);
				continue;
			}
				
			k++;
		}

		// Moving the root to the front makes it the first element written.
		if(rootpos!=0) {
			nodes.removeElementAt(rootpos);
			nodes.insertElementAt(rootElement,0);
		}
	}
	
	/**
	 * Marks elem, then recurses into children not yet marked, so shared or recursive content
	 * models end. Finally it marks every attribute definition attached to elem.
	 */
	private void filter(ElementDeclNode elem,Hashtable sbset) {
		sbset.put(elem,Boolean.TRUE);

	  // 子エレメントを再帰的に登録
	  DeclNodeList list = elem.getSubElementDecls();
	  int n = list.getLength();
    for(int i=0;i<n;i++) {
			ElementDeclNode elem1 = (ElementDeclNode)list.item(i);
			
			if(!sbset.containsKey(elem1)) filter(elem1,sbset);
		}

		Hashtable attlist = elem.attributeDefs;
		if(attlist != null) {
			Enumeration en = attlist.elements();
			while(en.hasMoreElements()) {
				sbset.put(en.nextElement(),Boolean.TRUE);
			}
		}
	}


	// 指定された根子供の構造のみを取り出す処理
	public void filterAndSort(String root) {
		// Rebuilds nodes and elementDecls depth first from root: each element is followed by its
		// attribute definitions and then its unvisited children. Nodes of other kinds are dropped,
		// but entityDecls is left as it was. An undeclared root leaves the document unchanged.
		ElementDeclNode elem =(ElementDeclNode)getElementDecl(root);	
		if(elem==null) return;

		rootElement = elem;
		name = rootElement.getNodeName();

		DeclNodeListImpl nodes1 = new DeclNodeListImpl(nodes.size());
		Hashtable elementDecls1 = new Hashtable();
		filterAndSort(elem,nodes1,elementDecls1);

		this.nodes = nodes1;
		this.elementDecls = elementDecls1;
	}

	private void filterAndSort(ElementDeclNode elem,DeclNodeListImpl nodes1,Hashtable elementDecls1) {
		nodes1.addElement(elem);
		elementDecls1.put(elem.getNodeName(),elem);

		// このエレメントの属性定義を登録
		Hashtable attlist = elem.attributeDefs;
		if(attlist != null) {
			Enumeration en = attlist.elements();		
			while(en.hasMoreElements()) {
				nodes1.addElement((DeclNode)en.nextElement());
			}
		}

	  DeclNodeList list = elem.getSubElementDecls();
	  int n = list.getLength();
	  // 対象に属する子エレメントの場合
    for(int i=0;i<n;i++) {
			ElementDeclNode elem1 = (ElementDeclNode)list.item(i);
			// Visited elements are tracked by name, so an element reached twice is listed only at
			// its first position.
			if(!elementDecls1.containsKey(elem1.getNodeName())) {
				filterAndSort(elem1,nodes1,elementDecls1);
			}
		}
	}

	// 全ての宣言名にプレフィックスを追加する
	// 但し、ＤＴＤを名前空間にて再定義したいプレフィックスが初期値として
	// デフォルトでもっている場合には、このメソッドを利用しないこと
	public void addPrefix(String prefix, String nsuri) {
		// Qualifies every unprefixed name with prefix. That covers element names (the map is
		// rekeyed), child names in mixed content, names in children content models, and the
		// attribute and owning-element names of attribute definitions. Prefix b turns book into
		// b:book and leaves x:id alone.
		int n = nodes.size();

		int firstElementIndex = -1;
		for(int i=0; i<n; i++) {
			DeclNode decl = nodes.elementAt(i);
			int type = decl.getNodeType();
		
			if(type == ELEMENT_DECL) {
				ElementDeclNode elemNode = (ElementDeclNode)decl;
				if(elemNode.name.indexOf(':') < 0) {
					elementDecls.remove(elemNode.name);
					elemNode.name = prefix + ':' + elemNode.name;
					elementDecls.put(elemNode.name, elemNode);
				}

				if(elemNode.type == ElementDecl.MIXED ) {
					int m = (elemNode.childNames ==null)? 0 : elemNode.childNames.size();
					for(int j=0; j<m; j++) {
						String childName = (String)elemNode.childNames.elementAt(j);
						if(childName.indexOf(':') < 0) {
							elemNode.childNames.setElementAt(prefix + ':' + childName,j);
						}
					}
				} else if(elemNode.type == ElementDecl.CHILDREN ) {
					addPrefix((ChildrenNode)elemNode.children,prefix);
				}

				// Remembers the first element that has content; the namespace attribute is
				// attached there.
				if(elemNode.type != ElementDecl.EMPTY && firstElementIndex == -1) {
					firstElementIndex = i;
				}
			} else if(type == ATTDEF_DECL) {	
				AttDefNode attNode = (AttDefNode)decl;
				if(attNode.name.indexOf(':') < 0) {
					attNode.name = prefix + ':' + attNode.name;
				}
				if(attNode.elementname.indexOf(':') < 0) {
					attNode.elementname = prefix + ':' + attNode.elementname;
				}
			}
		}

		// namespace宣言の追加
		if(firstElementIndex >= 0 && nsuri != null && nsuri.length() > 0) {
			String eleName = nodes.item(firstElementIndex).getNodeName();
			try {				
				AttlistDecl al = createAttListDecl(eleName,
					   "xmlns:" + prefix + " CDATA #FIXED \"" + nsuri + '\"');
				AttDef attdef;
				attdef = attdef = al.getAttDef(0);
				insertBefore(attdef,firstElementIndex + 1);
			}catch(Exception e) {
			}
		}
	}

	// エレメント名にプレフィックスを追加する
	private void addPrefix(ChildrenNode child, String prefix) {
		// Walks the content-particle tree, recursing into groups and prefixing leaf names that
		// have no colon.
		if(child.cplist==null) return;
    	
		int n = child.cplist.size();
		for(int i=0;i<n;i++) {
			ContentParticleImpl cp = (ContentParticleImpl)child.cplist
                  .elementAt(i);
			ChildrenNode child1 = (ChildrenNode)cp.getChildren();
			if(child1 != null) {
				addPrefix(child1,prefix);
			} else {
				if(cp.name != null && cp.name.indexOf(':') < 0) {
					cp.name = prefix + ':' + cp.name;
				}
			}
		}
	}

	// ＤＯＭＤｏｃｕｍｅｎｔから始めるＤＴＤ仕様を作る
	public static DTDDocument createDTDByXML(final Document document) {
		// Builds a DTD from a DOM document through extractFromXML0 and attaches the document.
		// Exceptions are stored in lastErr instead of being thrown, so callers check getLastErr.
		DTDDocument dtd = new DTDDocument();
		try {
			DocumentType dt = document.getDoctype();
			if(dt == null) {
				dtd = extractFromXML0(document);
				dtd.doc = document;
			} else {
				dtd = extractFromXML0(document);
				dtd.doc = document;
			}
			dtd.lastErr = null;
		}catch(Exception e1) {
			dtd.lastErr = e1;
		} 
		return dtd;
	}

	public  Exception  getLastErr() {
		return lastErr;
	}
	
	/**
	 * Uses the extractor's content and attribute strings for each element as declaration text and
	 * appends them through appendChild; the first element becomes the DTD name. Returns null when
	 * the document yields no elements.
	 */
	static DTDDocument extractFromXML0(final Document document)  throws DTDException {
		DTDExtractor eg = new DTDExtractor(document);
	
		int max = eg.size();
		if(max <= 0) return null;
	
		DTDDocument dtd = new DTDDocument();
		for(int i=0; i< max; i++) {
			String sn = eg.getElementName(i);
			if(i==0) dtd.name = sn;

			String ec = eg.getElementContents(i);
			if(ec != null) {
				DeclNode eleNode = dtd.createElementDecl(sn,ec);
				dtd.appendChild(eleNode);
			}
	
			String ac = eg.getAttributeContents(i);
			if(ac != null) {
				DeclNode decl = dtd.createAttListDecl(sn,ac);
				dtd.appendChild(decl);	
			}
	  }
	 
	  return dtd;
	}
	 

	// 指定した文字列を単純エンコード処理を施す。
	public static String serializied(String str) {
	  // Replaces newline, carriage return, %, *, [, ], <, > and & with decimal character
	  // references, so a<b becomes a&#60;b. The first loop finds the first such character, and
	  // when there is none the same string is returned without building a copy.
	  if(str == null) return null;

	  int n = str.length();
	  int k =0;
	  char c = 0;
	  for(;k<n;k++) {
			c = str.charAt(k);
			if(	c == '\n'	|| c == '\r'||
					c == '%'	|| c == '*'  ||
					c == '['	|| c == ']'  ||
					c == '<'	|| c == '>'	 ||
					c == '&') break;
		}

	  if(k==n) return str;

		StringBuffer sb = new StringBuffer();
		if(k>0) sb.append(str.substring(0,k));

		sb.append("&#");sb.append((int)c);sb.append(';');
		// Skips the character just encoded and continues with the rest.
		k++;
		for(;k<n;k++) {
			c = str.charAt(k);
			if(	c == '\n'	|| c == '\r'||
					c == '%'	|| c == '*'  ||
					c == '['	|| c == ']'  ||
					c == '<'	|| c == '>'	 ||
					c == '&') {
					sb.append("&#");sb.append((int)c);sb.append(';');
			} else {
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// 指定した文字列から単純デコード処理を施す。
	public static String unSerializied(String str) {
	  // Decodes &#n; and &#xh; references back to characters, so &#60; becomes < and &#x41;
	  // becomes A. A string whose first & is the last character, or is not followed by #, is
	  // returned unchanged.
	  if(str == null) return null;
	  int n = str.length();

	  int k =0;
	  for(;k<n;k++) {
	  	if(str.charAt(k)=='&') break;
	  }

	  if(k>=n-1) return str;
	  if(str.charAt(k+1)!='#') return str;

		StringBuffer sb = new StringBuffer();
		if(k>0) sb.append(str.substring(0,k));

		char c;
		while(k<n) {
			c = str.charAt(k);
			if(c!='&') {
				sb.append(c); k++;
			} else if((k+1)>=n || str.charAt(k+1)!='#') {
				sb.append(c);
				k++;
			} else {
				int k1 = k+1;
				int base = 10;
				// k1 now points past &#, and an x or X there switches to hexadecimal.
				k1++;
				if(k1<n && (str.charAt(k1)=='x'||str.charAt(k1)=='X')) {
					k1++; base = 16;
				}
				int k2 = k1;
				for(;k2<n;k2++) {
					if(str.charAt(k2)==';') break;
				}
				// With no ; the digits run to the end of the string. If the number does not parse,
				// k stays at the &, the raw text up to the ; is copied, and the ; itself is copied
				// on the next pass.
				if(k2<=n && k2>k1) {
					String strnum = str.substring(k1,k2);
					try {
						int num = Integer.parseInt(strnum,base);
						sb.append((char)num);
						k = k2+1;
					} catch(Exception e) {
					}
				}
				if(k < k2) {
					sb.append(str.substring(k,k2));
					k = k2;
				}
			}
		}
		return sb.toString();
	}


	/**
	 * Loads a DTD from a fixed path and prints its serialization; I/O errors are ignored and DTD
	 * errors are printed.
	 */
	public static void main(String[] args) {
		try {
			DTDDocument dtd = new DTDDocument();
			dtd.load("c:/B2BProxy2/book.dtd");
			ElementDeclNode decl = (ElementDeclNode)dtd.getElementDecl("Item");
			System.out.println(dtd.toString());
		}catch(IOException e) {
			
		}catch(DTDException e){
			System.out.println(e);
		}
	}


	public DeclNode getOwner() {
		return null;
	}

	// ＤＴＤ解析時のエラー
	public static void fatal(Exception e, Locator locator)
			throws DTDException {
		// Wraps a low-level exception with the locator's position.
		throw new DTDException(null, locator, e);
	}

	public static void fatal(String msgID, Locator locator)
															throws DTDException {
  	fatal(msgID,locator,new Object[]{});
  }

  public static void fatal(String msgID,Locator locator,String s)
  															throws DTDException {
		fatal(msgID,locator,new Object[]{s});
  }

  /**
   * Looks up the message in the catalog and records msgID on the exception, so callers can tell
   * error kinds apart without parsing the text.
   */
  public static void fatal(String msgID, Locator locator, 
															Object[] parameters) throws DTDException {
  	String msg = msgCatalog.getMessage(msgID,parameters);
  	DTDException e = new DTDException(msg,locator);
  	e.msgID = msgID;
  	throw e;
  }

  /**
   * Variant for errors found while building the tree, such as an attribute with no element name.
   * It reports the DTD's public and system ids with line and column 0.
   */
  public static void fatal(String msgID, DTDDocument dtd, Object[] parameters)
		 throws DTDException {
		String msg = msgCatalog.getMessage(msgID, parameters);
		DTDException e = new DTDException(msg, dtd.publicId, dtd.systemId, 0, 0);
		e.msgID = msgID;
		throw e;
	}

	public String  getNodeTypeName() {
		return "DTDDecl";
	}	
}
