/*
 * Builds an in-memory model of an XML Schema and answers lookups on it. load finds the schema
 * namespace prefix, validates a rebuilt copy of the text with a SAX parser, then parseXSDDecl
 * walks the text with a chain of parse methods, each matching one tag kind. Each parse method
 * builds a node, inserts it under its parent's children container and registers it through
 * appendChild in the flat nodes list and the name, path and global tables. Type and ref attributes
 * become XsdTypeRef objects; unresolved ones wait in typeNoneDecls for a second pass after
 * parsing. Included and imported schemas become separate instances in xsds, which the global and
 * external lookups search depth-first.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XsdDataTypeDecl;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * Defines the structure of an XML document conforming to an XSD Schema File.
 *
 * Loading is done from a call to either of these methods:
 *
 *<UL>
 *<LI>{@link #load(java.lang.String,java.lang.String) }
 *<LI>{@link #loadByXML(java.lang.String) }
 *<LI>{@link #createXSDByXML(org.w3c.dom.Document) }
 *</UL>
 *</P>
 *
 * This class
 * implements the {@link com.belratia.jxp.xsd.XSDDecl} object.
 *
 * XSD document node.
 *
 * Parses XSD declarations from an XReader into a node tree. Every parsed declaration is inserted
 * into the enclosing children container, which also gives it its parent. It is also appended to
 * the document's own list through appendChild.
 *
 * Holds the schema parse methods. Each method consumes one element of its kind from the reader and
 * adds a node for it both to the tree under the given children container and to this document.
 *
 */
public class XSDDocument implements XSDDecl, XSDSchemaDecl {

	/** external xsd documents */
	/** 他スキーマの依存性 */
	protected Vector xsds = new Vector(1); // <XSDDocument>.

    /** all declaration nodes */
    /** ノードを格納するリスト */
    protected XsdDeclNodeListImpl nodes = new XsdDeclNodeListImpl(40);

    /** element */
    /** To store the XsdElementDecl categorized by the element node names. */
    protected Hashtable elementDecls = new Hashtable(11); // key = name
    /** element name including the path */
    protected Hashtable elementDeclsPath = new Hashtable(11); // key = name path
    /** entity */
    protected Hashtable entityDecls = new Hashtable(11);
    /** attribute */
    protected Hashtable attrDecls = new Hashtable(11); // key = name

    /** 各種のXSD定義 */
    /** global element */
    // グローバル・エレメント：要素（ElementDecl）
    protected Hashtable globalElementDecls = new Hashtable(11); // key = name
	/** global attribute */
	// グローバル・アトリビュート：要素（AttributeDecl）, key = name
	protected Hashtable globalAttrDecls = new Hashtable(11);		// Global Attribute nodes
    /** global complextype */
    // グローバル・コンプレックスタイプ：要素（ComplexTypeDecl）
    protected Hashtable globalComplexDecls = new Hashtable(11); // key = name
    /** global simpletype */
    // グローバル・シンプルタイプ：要素（SimpleTypeDecl）
    protected Hashtable globalSimpleDecls = new Hashtable(11); // key = name
    /** global elementgroup */
    // グローバル・遷移グループ：要素（ModelGroupDecl）
    protected Hashtable globalModelgrpDecls = new Hashtable(11); // key = name
    /** global attributegroup */
    // グローバル・アトリビュートグループ：要素（AttributeGroupDecl）
    protected Hashtable globalAttrgrpDecls = new Hashtable(11); // key = name

	/** second data type decl vector */
	protected Vector xsdDataTypeDecls = new Vector(10);	// Datatype declaration
    /** first data type decl table */
    protected Hashtable dataTypeDecls = new Hashtable();

	/** type none data*/
	/** 参照しているタイプを未定義(*Decl/noneである)タイプ参照のvector型 */
	protected Vector typeNoneDecls = new Vector(11); // <XsdTypeRef>.

    /** DOM document loaded by loadByXML or passed to createXSDByXML */
    protected Document doc = null;
    /** name */
    /** XSDDocument name created from loading by the <CODE>XML</CODE> document */
    // file full name
    protected String name = null;
    /** public id */
    /** PubricID */
    // PUBLIC identifier name
    protected String publicId = null;
    /** system id */
    /** SystemID */
    // SYSTEM identifier name
    protected String systemId = null;
    /** url */
    /** url to load XSDDocument */
    protected String url = null;
    /** namespace */
    /** 自身のネームスペース */
    protected String nameSpace = null;
    /** the exception object last */
    /** Last Error Exception When you want to ignore error at loading */
    protected Exception lastErr = null;
    /** properties: all option's value */
    /** Properties of this document, such as the encoding and the schema prefix. */
    protected Properties properties = new Properties();

    /** the end of each declaration on the xsd */
    protected static String eol;

	/**
	 * uses internally when attempting to load by XML Schema description.
	 *  @see #load(java.lang.String,java.lang.String)
	 */
	private XReader docReader = null;
    /** message catalog for error messages */
    static MessageCatalog msgCatalog;

    /**
     * Returns the error message of the passed message id.
     */
    public static String getErrorMessage(String msgId, Object[] paraments) {
        // Relies on msgCatalog having been loaded by the static initializer; the parameters are
        // substituted into the catalog text for msgId in the same way the fatal methods build
        // their exception messages.
        return msgCatalog.getMessage(msgId, paraments);
    }

    /** root element */
    private XsdElementDeclNode rootElement = null;

    static {
        // eol is the line break written after the XML declaration, after each processing
        // instruction and after the schema node by the write methods; it is read once, when the
        // class loads.
        String temp;
        try {
            // A security manager may refuse access to system properties; in that case the
            // separator falls back to a single line feed instead of failing class loading.
            temp = System.getProperty("line.separator", "\n");
        } catch (SecurityException e) {
            temp = "\n";
        }
        eol = temp;
        // message catalog of the user language, English as the fallback
        String lang = System.getProperty("user.msg.lang", null);
        // The user.msg.lang system property wins over the JVM locale, so the message language can
        // be chosen without changing the default locale.
        if( lang == null ){
            lang = Locale.getDefault().getLanguage();
        }
        // The catalog class name is this base plus the language code, for example
        // XSDMessageCatalog_ja when the language is ja.
        String classbase = "com.belratia.jxp.xsd.XSDMessageCatalog_";
        try {
            // Any failure to find, instantiate or cast the localized catalog class falls back to
            // the English one, so an unsupported language still yields messages.
            msgCatalog = (MessageCatalog)Class.forName(classbase + lang).newInstance();
        } catch (Exception e) {
            try {
                msgCatalog = (MessageCatalog)Class.forName(classbase + "en").newInstance();
            } catch (Exception e1) {
                // Without any catalog, every fatal call would fail on a null msgCatalog, so the
                // process exits with status 1 instead of continuing.
                System.out.println(e1);
                System.exit(1);
            }
        }
    }

    /**
     * the emtpy constructer.
     */
    public XSDDocument() {
        // Leaves name and url null; getNodeName then falls back to the name property or the first
        // element declaration, and load fills url from the reader.
        this(null, null);
    }

    /**
     * Sets the document name that getNodeName returns when no name property exists and that
     * getPathNamesStringToRoot requires to be non-null.
     */
    public XSDDocument(String name) {
        this(name, null);
    }
    /**
     * Neither value is checked; url serves as the base for relative paths in getAllPath and is
     * replaced by load for a main document.
     */
    public XSDDocument(String name, String url) {
        this.name = name;
        this.url = url;
    }
    // for schema data type
    public XSDDocument(String nameSpace, String url, boolean isDataType) {
        // Unlike the other constructors, this one sets nameSpace, which findTypeReferenceProc
        // compares against the namespace bound to a type prefix when it picks an external
        // document.
        this.nameSpace = nameSpace;
        this.url = url;
        // createXmlSchemaDocument passes true and createExternalXSDDocument passes false; the
        // built-in type table filled here is what lets prefixed names such as xs:int resolve
        // through that document's getTypeXsdDeclNode.
        if( isDataType ){
            // for schema instance data type decler
            createDataType();
        }
    }

    /**
     * Removes all declaration nodes.
     */
    @Override
    public void removeDecls() throws XSDException {
        // Because k is never advanced, each pass removes the element now at index 0 until the list
        // is empty.
        int k = 0;
        while( k < nodes.size() ){
            nodes.removeElementAt(k);
        }
        // Every name-keyed table is emptied as well; dataTypeDecls, xsds, rootElement, doc and the
        // properties are left as they were, so built-in types and loaded external schemas stay
        // available.
        elementDecls.clear();
        elementDeclsPath.clear();
        attrDecls.clear();
        globalElementDecls.clear();
        globalAttrDecls.clear();
        globalComplexDecls.clear();
        globalSimpleDecls.clear();
        globalModelgrpDecls.clear();
        globalAttrgrpDecls.clear();
        typeNoneDecls.clear();
        entityDecls.clear();
        xsdDataTypeDecls.clear();
        
    }

    /**
     * Static factory for an element declaration of the given document. contentspec must be
     * non-null, since toCharArray is called on it; extractFromXML0 passes the result to
     * appendChild afterwards.
     */
    public static XsdElementDecl createElementDecl(XSDDocument xsd, String eleName, String contentspec) 
                                                    throws XSDException {
        return new XsdElementDeclNode(xsd, eleName, contentspec.toCharArray());
    }
    /**
     * Static form of createCommentDecl; parseComment uses it with this document and then inserts
     * and appends the node itself.
     */
    public static XsdCommentDecl createCommentDecl(XSDDocument xsd, String text) 
                                                    throws XSDException {
        return new XsdCommentDeclNode(xsd, text);
    }
    /**
     * Instance form of the static factory, bound to this document; a null contentspec throws
     * NullPointerException from toCharArray.
     */
    @Override
    public XsdElementDecl createElementDecl(String eleName, String contentspec) 
                                                    throws XSDException {
        return new XsdElementDeclNode(this, eleName, contentspec.toCharArray());
    }
    /**
     * Builds a comment node owned by this document; the text is handed over as given.
     */
    public XsdCommentDecl createCommentDecl(String text) 
                                                    throws XSDException {
        return new XsdCommentDeclNode(this, text);
    }

    /**
     * This method appends a node to the end of the list of children of this node. 
     * @param newChild  The node to add.
     */
    @Override
    public void appendChild(XsdDeclNode newChild) throws XSDException {
        // The parent must already be set when this runs, because both the global flag and the
        // element path are read from newChild's parent; the parse methods therefore call
        // setParentDecl before appendChild. A declaration counts as global only when its direct
        // parent is the xs:schema node.
        int type = newChild.getNodeType();
        boolean isGlobalNode = false;
        XsdDeclNode parent = newChild.getParentDecl();
        if( parent != null ){
            if( parent.getNodeType() == XSD_SCHEMA ){
                // xs:schema 直下の宣言はグローバルと見なす
                isGlobalNode = true;
            }
        }
        
        if( type == XSD_ELEMENT_DECL ){
            // element node
            String s = newChild.getNodeName();
            if( s != null ){
        	    // When an element with this name was registered before, the new node takes over
        	    // that node's attributeDefs table, so attributes gathered under the name are kept;
        	    // elementDecls then maps the name to the newest node, so the last declaration of a
        	    // name wins here.
        	    XsdElementDeclNode elemdecl = (XsdElementDeclNode)
                                                    elementDecls.get(s);
                if( elemdecl != null ){
                    ((XsdElementDeclNode)newChild).attributeDefs =
                                                    elemdecl.attributeDefs;
                }
        	    elementDecls.put(s, newChild);

                // elementDeclsPath keeps same-named elements apart by their position; for example
                // a local item inside the global element order is stored under /order/item, while
                // a global item is stored under /item.
                String path = getNamePath(newChild);
                elementDeclsPath.put(path, newChild);
                
                if( isGlobalNode ){
                    globalElementDecls.put(s, newChild);
                }
            }
            // Nameless elements, such as ref elements, skip the tables but are still added to the
            // flat list, which write, resolveAttrOnElement and resolveHierarchy walk.
            nodes.addElement(newChild);
            
        } else if( type == XSD_COMPLEXTYPE_DECL ){
            // complextype node
            String s = newChild.getNodeName();
            // Anonymous complex types and named ones nested below other declarations are not
            // indexed; only named children of the schema node go into globalComplexDecls, which
            // type references search.
            if( s != null && isGlobalNode ){
                globalComplexDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == XSD_SIMPLETYPE_DECL ){
            // simpletype node
            String s = newChild.getNodeName();
            // Same rule as for complex types: only named simple types directly under the schema
            // node become targets for type, base, list and union lookups.
            if( s != null && isGlobalNode ){
                globalSimpleDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == XSD_MODELGRP_DECL ){
            // modelgroup node
            String s = newChild.getNodeName();
            // Only named groups under the schema node can be targets of a group ref, which
            // getTypeXsdDeclNode looks up with XSD_REF and XSD_MODELGRP_DECL.
            if( s != null && isGlobalNode ){
                globalModelgrpDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
         
        } else if( type == XSD_ATTRGRP_DECL ){
            // attributegroup node
            String s = newChild.getNodeName();
            // Only named attribute groups under the schema node can be targets of an
            // attributeGroup ref.
            if( s != null && isGlobalNode ){
                globalAttrgrpDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == XSD_ATTDEF_DECL ){
            // attribute node
        	XsdAttDef attdef = (XsdAttDef)newChild;
            String attname = attdef.getAttributeName();
        	String refname = attdef.getRefName();
        	// An attribute must carry either a name or a ref; with neither, fatal throws
        	// ATTR_NEED_ELEM and the node is never listed.
        	if( attname == null && refname == null ){
        		fatal("ATTR_NEED_ELEM", this,
        				new Object[]{attdef.getNodeName()});
        	}
            // A ref attribute is not indexed, because its name belongs to the referenced global
            // declaration. attrDecls holds every named attribute whatever its scope, so a later
            // attribute with the same name replaces an earlier one.
            if( refname == null ){
                attrDecls.put(attname, newChild);
                if( isGlobalNode ){
                    globalAttrDecls.put(attname, newChild);
                }
            }
            nodes.addElement(newChild);
            
        } else {
        	// Every other kind, such as schema, include, import, facets, annotations and comments,
        	// is only listed, so it can be found by walking nodes but not by name.
        	nodes.addElement(newChild);
        }
    }
    /**
     * Recurses up to the top and appends /name for each element on the way back down; non-element
     * ancestors such as the schema node, complexType and sequence add nothing. For example price
     * inside the anonymous complexType of item inside order yields /order/item/price.
     */
    private String getNamePath(XsdDeclNode node){
        StringBuffer sb = new StringBuffer();
        XsdDeclNode parent = node.getParentDecl();
        if( parent != null ){
            sb.append(getNamePath(parent));
        }
        if( node.getNodeType() == XSD_ELEMENT_DECL ){
            // element node
            sb.append("/");
            sb.append(node.getNodeName());
        }
        return sb.toString();
    }

    /**
     * Gets the URL of the this document node.
     * @return The URL of this document
     */
    @Override
    public String getURL() {
        return url;
    }
    /**
     * Sets the URL of the this document node.
     * @param url The URL of this document
     */
    @Override
    public void setURL(String url) {
        this.url = url;
    }
    /**
     * Gets the namespace of the this document node.
     * @return The namespace this doctype
     */
    @Override
    public String getNameSpace() {
        return nameSpace;
    }
    /**
     * Sets the namespace of the this document node.
     * @param nameSpace The namespace this doctype
     */
    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * The first xs:schema child of this node. 
     * If there is no such node, this returns null.
     * @return The xs:schema child of this node or null if there is none.
     */
    @Override
    public XsdDeclNode getFirstChild() {
        // Returns the first xs:schema node in list order, skipping any processing instructions or
        // comments before it. findTypeReferenceProc and getPrefixByNamespace read the xmlns table
        // from this node, so without a schema node they give up.
        if( nodes.size() <= 0 ){
            return null;
        }
        XsdDeclNode node = null;
        for( int i=0; i<nodes.size(); i++){
            node = nodes.elementAt(i);
            if( node.getNodeType() == XSD_SCHEMA ){
                // xs:schema node
                return node;
            }
        }
        return null;
    }
    /**
     * The last child of this node. 
     * If there is no such node, this returns null.
     * @return The last child of this node or null if there is none.
     */
    @Override
    public XsdDeclNode getLastChild() {
        if( nodes.size() <= 0 ){
            return null;
        }
        // The last node in parse order is the most recently appended declaration at any depth, not
        // the last top-level child.
        return nodes.elementAt(nodes.size()-1);
    }
    /**
     * Gets the name of the this doctype.
     * Same as name attribute.
     * @return The name this doctype
     */
    @Override
    public String getNodeName() {
        // A name property set by the caller wins over the name field, and the first element
        // declaration in list order is the last resort; the result is null only when none of the
        // three exists.
        String s = properties.getValue("name");
        if( s != null ){
            return s;
        }
        if( this.name != null ){
            return this.name;
        }
        int n = nodes.size();
        for( int i=0; i<n; i++ ){
            XsdDeclNode node = nodes.elementAt(i);
            if( node.getNodeType() == XSD_ELEMENT_DECL ){
                // element node
                return node.getNodeName();
            }
        }
        return null;
    }
    /**
     * Gets the root element declaration.
     * @return The root element declaration.
     */
    @Override
    public XsdElementDecl getRootElement() {
        // Null until resolveHierarchy or filterAndSort picks a root.
        return this.rootElement;
    }
    /**
     * Gets the type of the this document node.
     * @return The node type.
     */
    @Override
    public int getNodeType() {
        return XSD_DECL;
    }
    /**
     * Gets the value of instance available type.
     * @return The xsd available type.
     */
    public int getXSDType() {
        // Returns 0 in every case; no other value is produced in this class.
        return 0;
    }
    @Override
    public Properties getProperties() {
        // Returns the live Properties object; version, encoding, schemaPrefix and the location
        // settings read by the getters below all come from it.
        return this.properties;
    }
    @Override
    public void setProperties(Properties ps) {
        // Replaces the whole property set, including any cached schemaPrefix, so a later load
        // detects the prefix again unless the new set carries one.
        this.properties = ps;
    }
    @Override
    public String getPublicId() {
        // fatal(String, XSDDocument, Object[]) uses publicId and systemId to place messages raised
        // for a whole document.
        return this.publicId;
    }
    @Override
    public String getSystemId() {
        return this.systemId;
    }
	@Override
	public void putProperty(String name, String value) {
		// Stored through properties.repleace; save uses this to record the encoding actually used
		// before writing the XML declaration.
		properties.repleace(name, value);
	}
	
    /**
     * Returns the version of XML Schema
     */
    @Override
    public String getVersion() {
        // Filled from the XML declaration by parseXSDDecl, or set to 1.0 by loadByXML.
        return properties.getValue("version");
    }
	
    /**
     * Returns the character encoding of XML Schema.
     */
    @Override
    public String getEncoding() {
        // Set from the XML declaration and then overwritten by load with the encoding the reader
        // reports; load and loadByXML also read it before opening the file, to choose the
        // decoding.
        return properties.getValue("encoding");
    }
    /**
     * Returns a prefix of schema (xs,xsd...)
     */
    @Override
    public String getSchemaPrefix(boolean sep) {
        // With sep the colon is added only to a non-empty prefix: xs gives xs:, an empty or
        // missing prefix gives an empty string. The parse methods concatenate the sep form into
        // tag names, so a schema using the default namespace matches plain <element tags.
        String prefix = properties.getValue("schemaPrefix");
        if( prefix == null ) return "";
        if( sep ) {
            if(prefix.equals("")) {
                return prefix;
            }
            return prefix + ":";
        }
        return prefix;
    }
    /**
     * Returns a prefix of instance (xmlns)
     */
    @Override
    public String getInstancePrefix(boolean sep) {
        String prefix = properties.getValue("instancePrefix");
        if( prefix == null ) return "";
        if( sep ) {
            if(prefix.equals("")) {
                return prefix;
            }
            return prefix + ":";
        }
        return prefix;
    }
    /**
     * Returns the schema's location
     */
    @Override
    public String getSchemaLocation() {
        // A missing property reads as an empty string, so callers get no null.
        String location = properties.getValue("schemaLocation");
        if( location == null ) {
            return "";
        }
        if( location == "" ) {
            return location;
        }
        return location;
    }
    /**
     * Returns the schema's location in the case of the plural XSD files
     * @return a xxxx.xsd
     */
    @Override
    public String getPluralSchemaLocation() {
        // Same convention as getSchemaLocation: a missing property gives an empty string.
        String location = properties.getValue("pluralSchemaLocation");
        if( location == null ) {
            return "";
        }
        return location;
    }
    /**
     * A re-schema's location in the case of the plural XSD files
     * @return the URL of the xxxx.xsd
     */
    @Override
    public String getPluralSchemaLocationURL() {
        // Same convention: a missing property gives an empty string rather than null.
        String location = properties.getValue("pluralSchemaLocationURL");
        if( location == null ) {
            return "";
        }
        return location;
    }
    /**
     * Returns whether the withxsd property is "YES".
     */
    @Override
    public boolean getWithxsd() {
    	// Only the exact upper-case value YES counts; yes, true or a missing property all give
    	// false.
    	String with = properties.getValue("withxsd");
    	if( with == null) return false;
    	if( with.equals("YES") ) return true;
    	return false;
    }

    /**
     * The DOM document is set in this class only by loadByXML and createXSDByXML; for a schema
     * parsed with load it stays null.
     */
    @Override
    public Document getOwnerDocument() { return doc; }
    /**
     * The document is the top of the tree, so it has no siblings; its children are stepped through
     * with getPreviousChild and getNextChild instead.
     */
    @Override
    public XsdDeclNode getPreviousSibling() { return null; }
    @Override
    public XsdDeclNode getNextSibling() { return null; }

    /**
     * This is a convenience method to allow easy determination of whether
     * a node has any childern.
     * @result  true if the node has any children, false if the node has no childern.
     */
    @Override
    public boolean hasChildNodes() {
        // True once any node, of any kind and depth, has been appended.
        return (nodes.size() > 0);
    }
	
    /**
     * This is  method for easy printing.
     */
    @Override
    public String toString(){
    	// Renders with the XML declaration; an IOException from write is dropped, so in that case
    	// the text is whatever was written before it.
    	CharArrayWriter writer = new CharArrayWriter();
        try{
            write(writer);
        } catch(IOException e){}
    	return writer.toString();
    }
    
    /**
     * The node immediately preceding this node. If there is no such node, this returns null.
     * @result The node preceding this node or null if there is none.
     */
    @Override
    public XsdDeclNode getPreviousChild(XsdDeclNode refChild) {
    	// Neighbours come from the flat list in parse order, so the previous child of a node may
    	// be a declaration nested inside an earlier sibling; a node not in the list, or the first
    	// one, gives null.
    	int index = nodes.indexOf(refChild);
        if(index < 0) return null;
    	if(--index >=0) return nodes.elementAt(index);
        return null;
    }
    /**
     * The node following this node. If there is no such node, this returns null.
     * @result The node following this node or null if there is none.
     */
    @Override
    public XsdDeclNode getNextChild(XsdDeclNode refChild) {
    	// Same flat-list order: the next child of an element with content is usually its own first
    	// nested declaration; the last node or an unknown node gives null.
    	int index = nodes.indexOf(refChild);
        if(index < 0) return null;
    	index++;
    	if(index < nodes.size() ) return nodes.elementAt(index);
        return null;
    }
    /**
     * @result The XsdDeclNodeList of all node
     */
    @Override
    public XsdDeclNodeList getAllDeclNode() {
        // Returns the nodes field itself, so changes through it affect this document;
        // filterAndSort replaces the field, after which a reference taken earlier no longer
        // reflects the document.
        return nodes;
    }
    /**
     * @result The Vector of all node name
     */
    @Override
    public Vector getAllDeclName(){
        // One entry per node in list order, including whatever getNodeName returns for nameless
        // nodes, so the indexes line up with getAllDeclNode.
        int n = nodes.size(); XsdDeclNode decl;
        Vector names = new Vector(n);
        for(int i=0; i<n; i++){
            decl = nodes.elementAt(i);
            names.addElement(decl.getNodeName());
        }
        return names;
    }
	
    /**
     * Prints the defined declare expressions of this node and all its childern.
     * This may not appear as the original XML declarations if property has
     * previously been modified with PropertyEditor.
     * @param out ,  The places to print the DOM node
     */
    @Override
    public void write(Writer out) throws IOException {
        // Same as write(out, true): the XML declaration is included when a version or encoding is
        // known.
        write(out, true);
    }
    /**
     * Prints the defined declare expressions of this node and all its childern.
     * This may not appear as the original XML declarations if property has
     * previously been modified with PropertyEditor.
     * @param out ,  The places to print the DOM node
     */
    @Override
    public void write(Writer out, boolean xmlPI) throws IOException {
        // version and encoding come from the properties; for example 1.0 and UTF-8 produce <?xml
        // version="1.0" encoding="UTF-8"?>, and with neither no declaration is written at all.
        String s = properties.getValue("version");
        String s1 = properties.getValue("encoding");

        // <?xml ?>
        if( xmlPI ){
            if( s != null || s1 != null ){
                out.write("<?xml ");
                if( s != null ){
                    out.write("version=\"");
                    out.write(s);
                    out.write("\"");
                    // The space only separates the two pseudo-attributes when both are present.
                    if( s1 != null ){
                        out.write(" ");
                    }
                }
                if( s1 != null ){
                    out.write("encoding=\"");
                    out.write(s1);
                    out.write("\"");
                }
                out.write("?>");
                out.write(XSDDocument.eol);
            }
        }
        // xs:schema
        int n = nodes.size();
        // Nodes listed before the schema node, such as leading PIs and comments, are written in
        // order without line breaks. At the first schema node its toString is written with a line
        // break and the loop stops, so later nodes appear only as far as that node's toString
        // renders them.
        for(int i=0; i<n; i++){
            XsdDeclNode node = nodes.elementAt(i);
            if( node.getNodeType() == XSD_SCHEMA) {
                out.write(node.toString());
                out.write(XSDDocument.eol);
                break;
            }
            out.write(node.toString());
        }
        
    }
    /*
     * Prints the defined declare PI expressions of this node and all its childern.
     * @param out ,  The places to print the DOM node
     */
    public void writePI(Writer out) throws IOException {
         // pi
        int n = nodes.size();
        // Writes every processing instruction in the list, at any depth, each followed by a line
        // break; nothing else is written.
        for(int i=0; i<n; i++){
            XsdDeclNode node = nodes.elementAt(i);
            if( node.getNodeType() == XSD_PROCESSING_INSTRUCTION){
                out.write(node.toString());
                out.write(XSDDocument.eol);
            }
        }
    }
    /**
     * Prints the defined declare expressions of this node and all its childern.
     * This may not appear as the original XML declarations if property has
     * previously been modified with PropertyEditor.
     * @param out ,  The places to print the DOM node
     */
    public void writeEx(Writer out, boolean xmlPI) throws IOException {
        // Same output as write, followed by one extra line break and a block for every element or
        // attribute that carries a DataTypeDecl, so the data type settings are written after the
        // schema.
        String s = properties.getValue("version");
        String s1 = properties.getValue("encoding");

        // <?xml ?>
        if( xmlPI ){
            if( s != null || s1 != null ){
                out.write("<?xml ");
                if( s != null ){
                    out.write("version=\"");
                    out.write(s);
                    out.write("\"");
                    if( s1 != null ){
                        out.write(" ");
                    }
                }
                if( s1 != null ){
                    out.write("encoding=\"");
                    out.write(s1);
                    out.write("\"");
                }
                out.write("?>");
                out.write(XSDDocument.eol);
            }
        }
        // xs:schema
        int n = nodes.size();
        for(int i=0; i<n; i++){
            XsdDeclNode node = nodes.elementAt(i);
            if( node.getNodeType() == XSD_SCHEMA) {
                out.write(node.toString());
                out.write(XSDDocument.eol);
                break;
            }
            out.write(node.toString());
        }
        out.write(XSDDocument.eol);
        // validation
        n = nodes.size();
        // Walks all nodes again; only elements and attribute definitions are checked, as those are
        // the kinds addDataTypeDeclOnEleAttr and setDefaultDataTypeDecl attach settings to.
        for(int i=0; i<n; i++){
            XsdDeclNode node = nodes.elementAt(i);
            int type = node.getNodeType();
            if( type == XSD_ELEMENT_DECL ){
                // element node
                DataTypeDecl dt = node.getDataTypeDecl();
                if( dt != null ){
                    XsdElementDecl element = (XsdElementDecl)node;
                    // The identifying attribute passed to getXML names the element, for example
                    // element="price"; a null result means nothing is written for that node.
                    String attr = "element=\"" + element.getNodeName() + "\"";
                    s = dt.getXML(attr);
                    if( s != null ){
                        out.write(dt.getXML(attr));
                        out.write(XSDDocument.eol);
                    }
                }
            } else if( type == XSD_ATTDEF_DECL ){
                // attribute node
                DataTypeDecl dt = node.getDataTypeDecl();
                if( dt != null ){
                    XsdAttDef attdef = (XsdAttDef)node;
                    // Attributes are identified by both their element and their own name, for
                    // example element="item" attr="id".
                    String attr = "element=\"" + attdef.getElementName() + "\"" 
                                + " attr=\"" + attdef.getNodeName() + "\"";
                    s = dt.getXML(attr);
                    if( s != null ){
                        out.write(dt.getXML(attr));
                        out.write(XSDDocument.eol);
                    }
                }
            }
        }
    }

    /**
     * Returns a declaration node for a passed type name.
     * @param datatype , the type name
     * @param nodeType , the node type of the declaration using the type
     * @param findType , the kind of search
     * @result The declaration node or null
     */
    @Override
    public XsdDeclNode getTypeXsdDeclNode(String datatype, int nodeType, int findType){
        // The search order depends on what uses the name. For a type on an element: built-in
        // types, then global complex, then global simple types; attributes, lists and unions may
        // only use built-in or simple types. For ref, the global table of the user's own kind is
        // searched. For base: built-in, then simple, then complex. Global lookups include external
        // documents; other combinations give null.
        XsdDeclNode declnode = null;
        switch( findType ){
            case XSD_TYPE:
                // search by the type
                switch( nodeType ){
                    case XSD_ELEMENT_DECL:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalComplexDecls(datatype);
                        }
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case XSD_ATTDEF_DECL:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case XSD_UNION_DECL:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case XSD_LIST_DECL:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case XSD_REF:
                // search by the ref name
                switch( nodeType ){
                    case XSD_ELEMENT_DECL:
                        declnode = getGlobalElementDecls(datatype);
                        break;
                    case XSD_ATTDEF_DECL:
                        declnode = getGlobalAttrDecls(datatype);
                        break;
                    case XSD_MODELGRP_DECL:
                        declnode = getGlobalModelgrpDecls(datatype);
                        break;
                    case XSD_ATTRGRP_DECL:
                        declnode = getGlobalAttrgrpDecls(datatype);
                        break;
                    default:
                        break;
                }
                break;
            case XSD_BASE:
            case 62:
                declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                if( declnode == null ){
                    declnode = getGlobalSimpleDecls(datatype);
                }
                if( declnode == null ){
                    declnode = getGlobalComplexDecls(datatype);
                }
                break;
            default:
                break;
        }
        return declnode;
    }

    /**
     * Returns a global complextype, searching external xsd files also.
     */
    public XsdDeclNode getGlobalComplexDecls(String datatype){
        // Looks in this document's table first, then asks each external document in xsds order,
        // which in turn searches its own externals, so the first match in a depth-first walk wins;
        // null when no document has the name.
        XsdDeclNode declnode = (XsdDeclNode)globalComplexDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalComplexDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
    /**
     * Returns a global simpletype, searching external xsd files also.
     */
    public XsdDeclNode getGlobalSimpleDecls(String datatype){
        // Same depth-first search as getGlobalComplexDecls, over global simple types; used by
        // type, base, list and union lookups.
        XsdDeclNode declnode = (XsdDeclNode)globalSimpleDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalSimpleDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
    /**
     * Returns a global element, searching external xsd files also.
     */
    public XsdDeclNode getGlobalElementDecls(String datatype){
        // Same depth-first search, over global elements; used to resolve element ref and
        // substitutionGroup.
        XsdDeclNode declnode = (XsdDeclNode)globalElementDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalElementDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
    /**
     * Returns a global attribute, searching external xsd files also.
     */
    public XsdDeclNode getGlobalAttrDecls(String datatype){
        // Same depth-first search, over global attributes; used to resolve attribute ref.
        XsdDeclNode declnode = (XsdDeclNode)globalAttrDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalAttrDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
    /**
     * Returns a global attributegroup, searching external xsd files also.
     */
    public XsdDeclNode getGlobalAttrgrpDecls(String datatype){
        // Same depth-first search, over global attribute groups; used to resolve attributeGroup
        // ref.
        XsdDeclNode declnode = (XsdDeclNode)globalAttrgrpDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalAttrgrpDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
    /**
     * Returns a global elementgroup, searching external xsd files also.
     */
    public XsdDeclNode getGlobalModelgrpDecls(String datatype){
        // Same depth-first search, over global model groups; used to resolve group ref.
        XsdDeclNode declnode = (XsdDeclNode)globalModelgrpDecls.get(datatype);
        if( declnode == null ){
            int n = xsds.size();
            XSDDocument tmpxsd = null;
            for( int i=0; i<n; i++ ){
                tmpxsd = (XSDDocument)xsds.get(i);
                declnode = tmpxsd.getGlobalModelgrpDecls(datatype);
                if( declnode != null ){
                    return declnode;
                }
            }
            return declnode;
        }
        return declnode;
    }
	
    /**
     * Gets the attribute list  defined declare expressions of this element.
     * This may not appear as the original XML declarations if property has
     * previously been modified with PropertyEditor.
     * @param element , the element declare name
     * @result The XsdDeclNodeList of attribute list
     */
    @Override
    public XsdDeclNodeList getAttListDecls(String element){
        // Resolves the element by name, external documents included; an unknown element gives null
        // rather than an empty list.
        XsdElementDeclNode elemdecl = (XsdElementDeclNode)
        											getElementDecl(element);
        if( elemdecl == null ){
        	return null;
        }
        return elemdecl.getAttListDecls();
    }
    /**
     * Looks only at this document's attrDecls, keyed by attribute name regardless of owning
     * element, so with several same-named attributes the last one appended is returned.
     */
    public XsdAttDef getAttDef(String attribute){
    	XsdDeclNode decl = (XsdDeclNode)this.attrDecls.get(attribute);
        if( decl != null && decl.getNodeType() == XSD_ATTDEF_DECL ) {
            return (XsdAttDef)decl;
        } 
        return null;
    }
     /**
       * Returns a declare attribute list expression for a passed element.
       *
       * @param element , a element declare name
       * @param attribute , a attribute name
       * @result The XsdAttDef node
       */
       @Override
       public XsdAttDef getAttListDecl(String element, String attribute){
         // Goes through getElementDecl, so the element may come from an external document; an
         // unknown element or an unknown attribute both give null.
         XsdElementDecl elementdecl = this.getElementDecl(element);
         if( elementdecl == null ){
        	 return null;
         }
         XsdAttDef attdef = elementdecl.getAttListDecl(attribute);
         if( attdef == null ){
        	 return null;
         }
         return attdef;
      }
	
    /**
     * Returns a declare element expression for a passed string.
     * @param element ,  a element declare name
     * @result The DeclElement node
     */
    @Override
    public XsdElementDecl getElementDecl(String element){
    	// Name lookup takes the last declaration registered under the name in this document before
    	// consulting external documents.
    	XsdDeclNode decl = (XsdDeclNode)this.elementDecls.get(element);
        if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
            return (XsdElementDecl)decl;
        } 
        // search external xsd file
        decl = this.getExternalElementDecls(xsds, element);
        if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
            return (XsdElementDecl)decl;
        } 
        return null;
    }
    /**
     * Checks each external document's own elementDecls in order. A document's own xsds are
     * searched only when it has no entry for the name at all, and the first element found wins.
     */
    public XsdDeclNode getExternalElementDecls(Vector xsds, String element){
        int n = xsds.size();
        XSDDocument externalxsd = null;
        XsdDeclNode decl = null;
        for( int i=0; i<n; i++){
            externalxsd = (XSDDocument)xsds.get(i);
            decl = (XsdDeclNode)externalxsd.elementDecls.get(element);
            if( decl != null) {
                if( decl.getNodeType() == XSD_ELEMENT_DECL ){
                    return decl;
                }
            } else {
                // do External
                decl = getExternalElementDecls(externalxsd.xsds, element);
                if( decl != null ) return decl;
            }
        }
        return null;
    }
    /**
     * Returns a declare element expression for a passed DOM node.
     * The paths of the parent elements are searched as well.
     * Specify a DOM node of the element.
     * @param node ,	 a DOM node of the element
     * @result The DeclElement node
     */
    @Override
    public XsdElementDecl getElementDecl(Node node){
    	// The DOM node's ancestry is turned into a path such as /order/item/price and matched
    	// against elementDeclsPath, which tells apart local elements that share a name.
    	String name = getNodeNamePath(node);
        return getElementDeclByName(name);
    }
    /**
     * Tries the full path here and in externals, then keeps dropping the leading step and
     * retrying: /order/item/price, then /item/price, then /price. This finds a declaration whose
     * path starts lower than the DOM root, for example when the instance wraps the schema's root
     * inside another element.
     */
    private XsdElementDecl getElementDeclByName(String name){
        XsdDeclNode decl = (XsdDeclNode)this.elementDeclsPath.get(name);
        
        if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
            return (XsdElementDecl)decl;
        } 
        // search external xsd file
        decl = this.getExternalElementDeclsPath(xsds, name);
        if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
            return (XsdElementDecl)decl;
        } 
        // search of parent element
        String path = this.deleteRootNodeName(name);
        while( path != null) {
            decl = (XsdDeclNode)this.elementDeclsPath.get(path);
            if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
                return (XsdElementDecl)decl;
            } 
            // search external xsd file
            decl = this.getExternalElementDeclsPath(xsds, path);
            if( decl != null && decl.getNodeType() == XSD_ELEMENT_DECL ) {
                return (XsdElementDecl)decl;
            } 
            path = this.deleteRootNodeName(path);
        }
        return null;
    }



	/**
	 * Recurses to the DOM root and appends /localName for each element on the way back down; the
	 * document node adds nothing, so item in <order><item/></order> gives /order/item. Local names
	 * are used, so a namespace prefix on the instance tag is not part of the path.
	 */
	private String getNodeNamePath(Node node){
		StringBuffer sb = new StringBuffer();
		Node parent = node.getParentNode();
		if(parent != null){
			sb.append(getNodeNamePath(parent));
		}
		if(node.getNodeType() == Node.ELEMENT_NODE){
			sb.append("/");
			sb.append(node.getLocalName());
		}
		return sb.toString();
	}


	/**
	 * Removes the first step of a path: /a/b/c becomes /b/c, while /c has no further slash and
	 * gives null, as does an empty path; the null ends the loop in getElementDeclByName.
	 */
	private String deleteRootNodeName(String path){
		if(path.length() <=0) return null;

		path =  path.substring(1);
		int slash = path.indexOf("/");
		if(slash == -1) return null;
		path = path.substring(slash);

		return path;
	}

	/**
	 * Path counterpart of getExternalElementDecls with the same order: a document's own xsds are
	 * searched only when it has no entry for the path.
	 */
	public XsdDeclNode getExternalElementDeclsPath(Vector xsds, String element){
		int n = xsds.size();
		XSDDocument externalxsd = null;
		XsdDeclNode decl = null;
		for(int i=0 ; i < n;  i++){
	    	externalxsd = (XSDDocument)xsds.get(i);
			decl = (XsdDeclNode)externalxsd.elementDeclsPath.get(element);
			if(decl != null){
				if(decl.getNodeType() == XSD_ELEMENT_DECL){
					return decl;
				}
			}else{
				decl = getExternalElementDeclsPath(externalxsd.xsds, element);
				if(decl != null){
					return decl;
				}
			}
		}
		return null;
	}


	/**
	 * Enumerates the values of entityDecls in Hashtable order.
	 */
	public Enumeration getAllEntityDecls(){

		return entityDecls.elements();
	}

	/**
	 * Returns the field itself; createXmlSchemaDocument and createExternalXSDDocument add to it,
	 * and every external lookup walks it.
	 */
	public Vector getXsds(){
		return xsds;
	}

	/**
	 * The document itself carries no data type; elements and attributes do.
	 */
	public DataTypeDecl getDataTypeDecl(){
		return null;
	}

	/**
	 * The document is the root of the declaration tree, so it has no parent and no children
	 * container; the schema node's container holds the top-level declarations.
	 */
	public XsdDeclNode getParentDecl(){
		return null;
	}

	public XsdChildren getChildren(){
		return null;
	}

	/**
	 * No-op: the document's place in the tree is fixed as the root.
	 */
	public void setChildren(XsdChildren children){
	}
	public void setParentDecl(XsdDeclNode node){
	}


	/**
	 * Adds a pseudo-document for the given namespace holding only the built-in types, so a prefix
	 * bound to the XML Schema namespace resolves to it in findTypeReferenceProc; parseSchemaDecl
	 * calls this each time a schema tag binds that namespace.
	 */
	public void createXmlSchemaDocument(String xmlns){

		XSDDocument xsd = new XSDDocument(xmlns, null, true);
		xsds.addElement(xsd);
	}

	/**
	 * Loads the external schema as a separate document, built with the given namespace and
	 * location and loaded relative to parentSchema, then resolves its attributes; it joins xsds
	 * only when all of this succeeds. Failures are printed through Debug and turned into false,
	 * which the include and import parsers raise as INVALID_URI.
	 */
	public boolean createExternalXSDDocument(String xmlns, String schemaLocation, String parentSchema){

		XSDDocument newXsd = new XSDDocument(xmlns, schemaLocation, false);

		try{
			newXsd.load(schemaLocation, parentSchema);
			newXsd.resolveAttrOnElement();
			xsds.addElement(newXsd);
			return true;

		}catch(XSDException e){
		    Debug.println(e);
		    return false;

		}catch(Exception e){
		    e.printStackTrace();
		    Debug.println(e);
		    return false;
		}
	}


	/**
	 * Scans for each xmlns declaration, reads an optional :prefix and the quoted value, and
	 * returns the prefix bound to the XML Schema namespace: xmlns:xs gives xs and a plain xmlns
	 * gives an empty string. A declaration without = is skipped, and reaching the end of the text
	 * without a match gives null.
	 */
	public String getPrefixInputStream(XReader in) throws IOException, XSDException{

		String prefix = null;

		String nsPrefix = null;
		String nameSpace = null;

		while (true) {
		    in.peekWhitespace();
		    in.skipTo("xmlns");
		    if (in.isEOF())
				return prefix;
		    // Found an xmlns.
		    nsPrefix = "";
		    nameSpace = "";
		    // Without a colon nsPrefix stays empty, which marks the default namespace.
		    if (in.peek(":"))
		    	nsPrefix = in.peekXmlName();
		    in.peekWhitespace();
		    if (in.peek("=") == false)
				continue;

			in.peekWhitespace();
			nameSpace = in.peekQuotedString();
			if(nameSpace.equals("http://www.w3.org/2001/XMLSchema")){
				prefix = nsPrefix;
				break;
			}
		}

	return prefix;
	}




	/**
	 * Validates the schema text before the real parse: the schema start tag is rebuilt to point
	 * the XML Schema namespace at the bundled schema-for-schemas, and the whole text is run
	 * through a validating, namespace-aware SAX parser. Returns false only when the parser cannot
	 * be configured or created; a null rebuilt text and any validation failure are raised through
	 * fatal as INVALID_IMPORT_XSD.
	 */
	public boolean parseXMLSchema(XReader input, String prefix) throws XSDException{

		char[] val = getSchemaForSchemasStringBuf(input, prefix);
		if (val == null) {
			fatal("INVALID_IMPORT_XSD", input);
		    return false;
		}

		XReader in = XReader.createReader(val, null);

		InputSource is = new InputSource(in);

		// Create SAX parser
		SAXParserFactory spf = SAXParserFactory.newInstance();

		SAXParser parser;

		try {
			// Namespaces and validation are switched on and external general entities off; the
			// last feature requests W3C XML Schema validation. An unrecognized or unsupported
			// feature ends the check with false rather than parsing without validation.
			spf.setFeature("http://xml.org/sax/features/namespaces", true);
			spf.setFeature("http://xml.org/sax/features/validation", true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

			spf.setFeature("http://apache.org/xml/features/validation/schema", true);
			parser = null;
		}  catch (SAXNotRecognizedException ex) {
			ex.printStackTrace();
		    return false;  // Don't try to parse without basic support
		}
		catch (SAXNotSupportedException ex) {
			ex.printStackTrace();
		  return false;  // Don't try to parse without basic support
		}
		catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		    return false;  // Don't try to parse without basic support
	    }

		try {
			parser = spf.newSAXParser();

		}  catch (SAXException ex) {
			System.err.println("Parser creation failed: " + ex.getMessage());
			
		  return false;  // Don't try to parse
		  
		}
		catch (ParserConfigurationException ex) {
			System.err.println("Parser creation failed: " + ex.getMessage());
		  return false;  // Don't try to parse
		}


		try {
			 // Parse events go to ParseErrorHandler; any SAXParseException, other SAXException or
			 // IOException that escapes is raised as INVALID_IMPORT_XSD at the rebuilt reader's
			 // position.
			 parser.parse(is,new ParseErrorHandler());

		}catch (SAXParseException err) {
			fatal(err, "INVALID_IMPORT_XSD",  in);
		}
		catch (SAXException ee){
			fatal(ee, "INVALID_IMPORT_XSD",  in);
		}
		catch (IOException ei){
			fatal(ei, "INVALID_IMPORT_XSD",  in);
		}
	  return true;
	}

	/**
	 * Builds the text validated by parseXMLSchema: the text before the schema start tag is kept,
	 * the start tag is rebuilt from the attributes it recognizes, an xsi:schemaLocation for the
	 * XML Schema namespace naming the valid/XMLSchema.xsd class resource is added, and the body up
	 * to the closing schema tag follows. With prefix xs the tag searched is <xs:schema; an empty
	 * prefix searches <schema.
	 */
	public char[] getSchemaForSchemasStringBuf(XReader in, String prefix){
		if(prefix != null && prefix != "")
			prefix = prefix + ":";

		in.peekWhitespace();
		StringBuffer sb = new StringBuffer();
		String xmldef = null;
		String xmlns = null;
		String xmlsch = null;

		xmldef = in.readStringTo("<" + prefix + "schema", false);

		sb.append(xmldef +"<" + prefix + "schema");

		// Read the attributes of the schema tag.
		String targetNamespace = null;
		Hashtable xmlnsList = new Hashtable();
		String version = null;
		String finalDefault = null;
		String blockDefault = null;
		String elementFormDefault = null;
		String attributeFormDefault = null;

		// An attribute not listed here is skipped, and it is left out of the rebuilt tag.
		while (true) {
		    // Reads the same attribute names as parseSchemaDecl so the validated tag matches the
		    // one parsed later; any other attribute is read and left out.
		    in.peekWhitespace();
		    if(in.isEOF() || in.peek(">"))
				break;
			if(in.peek("targetNamespace")){
				// Found an targetNamespace.
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				targetNamespace = in.peekQuotedString();
				continue;
			}else if(in.peek("xmlns")){
				// Found an xmlns.
				String nsPrefix = null;
				// The default namespace is stored under the key none, since a Hashtable cannot
				// hold a null key; it is turned back into a plain xmlns when the tag is rebuilt.
				if(in.peek(":"))
					nsPrefix = in.peekXmlName();
				else
					nsPrefix = "none";
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				String nameSpace = in.peekQuotedString();
				xmlnsList.put(nsPrefix, nameSpace);
				continue;
			}else if(in.peek("elementFormDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				elementFormDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("attributeFormDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				attributeFormDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("version")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				version = in.peekQuotedString();
				continue;
			}else if(in.peek("finalDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				finalDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("blockDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				blockDefault = in.peekQuotedString();
				continue;
			}
			String otherName = in.peekXmlName();
			if (otherName == null)
				break;
			in.peekWhitespace();
			in.peek("=");
			in.peekWhitespace();
			in.peekQuotedString();
		}

		// The xmlns declarations come out in Hashtable order rather than the order written, which
		// does not change their meaning.
		Enumeration enumKey = xmlnsList.keys();
		String key = null;
		String nsPrefix = null;
		String tmpNSapce = null;
		while(enumKey.hasMoreElements()){
			key = (String)enumKey.nextElement();
			tmpNSapce = (String)xmlnsList.get(key);
			if(key == "none")
				key = "";
			else
				key = ":" + key;
			sb.append(" xmlns" +key + "=\"" + tmpNSapce +"\"");

		}

		if(targetNamespace != null)
			sb.append(" targetNamespace=\"" + targetNamespace +"\"");

		if(elementFormDefault != null)
			sb.append(" elementFormDefault=\"" + elementFormDefault +"\"");

		if(attributeFormDefault != null)
			sb.append(" attributeFormDefault=\"" + attributeFormDefault +"\"");

		if(blockDefault != null)
			sb.append(" blockDefault=\"" + blockDefault +"\"");

		if(finalDefault != null)
			sb.append(" finalDefault=\"" + finalDefault +"\"");

		if(version != null)
			sb.append(" version=\"" + version +"\"");

		// The schema-for-schemas is taken from the valid folder beside this class, resolved
		// through the class loader.
		URL url = com.belratia.jxp.xsd.XSDDocument.class.getResource("valid/XMLSchema.xsd");

	 	String urlbuf = url.toString();

		sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");

		sb.append(" xsi:schemaLocation=\"http://www.w3.org/2001/XMLSchema " +
		 	urlbuf+"\">");

		in.peekWhitespace();

		// Reads up to the first schema>, normally the end of the closing schema tag, and the
		// terminator is added back after the text.
		xmlsch = in.readStringTo("schema>", false);
		sb.append(xmlsch + "schema>");

		int len = sb.length();
		char[] retval = new char[len];
		sb.getChars(0, len, retval, 0);
		return retval;
	}

	/**
	 * Runs the real parse: optional validation first when isParse is set (load has already
	 * validated, so it passes false), then the XML declaration, then the declaration tree, then a
	 * second pass over unresolved type references.
	 */
	public boolean parseXSDDecl (XReader in, boolean isParse, String parentSchema)throws IOException, XSDException{
		String version = null;
		String encoding = null;
		XsdChildren childNode = null;
		if(isParse){
			if (! in.isEOF()){
				try{
					if(!parseXMLSchema(in, getSchemaPrefix(false))){
						return false;
					}
				}catch(XSDException ex){
					fatal(ex, in);
				}
				// Validation read the reader through, so in.top() returns it to the start before
				// the declarations are read again.
				in.top();
			}
		}

		// The XML declaration is optional; version and encoding are picked up, and the loop ends
		// at ?> or at anything else it does not know.
		if (in.peek("<?xml")) {
		    while (true) {
				in.peekWhitespace();
				if(in.isEOF())
				    break;
				if(in.peek("version")){
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					version = in.peekQuotedString();
					in.peekWhitespace();
				}
				if(in.peek("encoding")){
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					encoding = in.peekQuotedString();
					in.peekWhitespace();
					continue;
				}
				in.peek("?>");
				break;
		    }
		}
		properties.append("version", version);
		properties.append("encoding", encoding);

		parseXSDDeclNode(in, childNode, parentSchema);

		// Second pass: references made before their target was declared, such as an element typed
		// with a complexType defined further down, are looked up again now that every global is
		// registered. The same XsdTypeRef object is passed back in, so when the target is found it
		// is updated in place and every declaration holding it sees the result.
		int n = typeNoneDecls.size();
		for(int i=0; i < n; i++){
		    XsdTypeRef typenode = (XsdTypeRef)typeNoneDecls.get(i);
		    if(!typenode.isTypeNode()){
		    	findTypeReferenceProc(typenode,typenode.getNodePrefix() ,typenode.getNodeString(),
					typenode.getTargetNodeType(), typenode.getTargetFindType(), true);
		    }
		}

		// Remove the type references that have been resolved.
		Iterator iterator = typeNoneDecls.iterator();
		// Resolved references are dropped from the queue; whatever is left names a type, element,
		// group or attribute found nowhere.
		while(iterator.hasNext()){
		   XsdTypeRef typenode = (XsdTypeRef)iterator.next();
		   if(typenode.isTypeNode()){
		     iterator.remove();
		   }
		}

		// Any reference still queued raises INVALID_REF, so a schema naming an undeclared type
		// fails as a whole.
		if(typeNoneDecls.size() > 0){
			fatal("INVALID_REF", in);
		}

	  return true;
	}

	/**
	 * Dispatch loop for one nesting level. Each parser either consumes a whole construct and
	 * returns true, or returns false without a match; a parser that meets its own closing tag
	 * consumes it and also returns false, so the chain moves on. When a whole pass matches
	 * nothing, the loop ends and control returns to the parser that opened this level.
	 */
	private boolean parseXSDDeclNode(XReader in, XsdChildren childNode, String parentSchema) throws XSDException{
		try{
			while (true) {
			    in.peekWhitespace();
			    if(in.isEOF())
				return true;

				// The order matters where one tag name begins with another: anyAttribute is tried
				// before the model-group parser, whose <any test would also match it, and
				// attributeGroup before attribute.
				if(parseSchemaDecl(in, childNode, parentSchema)){

				}else if(parseIncludeDecl (in, childNode, parentSchema)){

				}else if(parseImportDecl(in, childNode, parentSchema)){

				}else if(parseAnyAttributeDecl( in, childNode, parentSchema)){

				}else if(parseElementDecl(in, childNode, parentSchema)){

				}else if(parseComplexTypeDecl(in, childNode, parentSchema)){

				}else if(parseSimpleTypeDecl(in, childNode, parentSchema)){

				}else if(parseMgsDecl( in, childNode, parentSchema)){

				}else if(parseAttributeGroupDecl( in, childNode, parentSchema)){

				}else if(parseAttributeDecl(in, childNode, parentSchema)){

				}else if(parseGroupDecl(in, childNode, parentSchema)){

				}else if(parseDerivationDecl( in, childNode, parentSchema)){

				}else if(parseContentModelDecl(in, childNode, parentSchema)){

				}else if(parseFacetDecl(in, childNode, parentSchema)){

				}else if(parseListDecl( in, childNode, parentSchema)){

				}else if(parseUnionDecl(in, childNode, parentSchema)){

				}else if(parseIdentityDecl(in, childNode, parentSchema)){
				}else if(parseSelectorFieldDecl (in, childNode, parentSchema)){

				}else if(parseNotationDecl(in, childNode, parentSchema)){

				}else if(parsePI(in, childNode, parentSchema)){

				}else if(parseComment(in, childNode, parentSchema)){

				}else if(parseAnnotationDecl( in, childNode, parentSchema)){

				}else if(parseAppinfoDocDecl( in, childNode)){

				}else if(parseRedifine(in, childNode)){

				}else if(parseDataDecl(in)){

				}else{
				    break;
				}
			}
			if(in.isChar(']')){

			}else{

			}
		}catch(IOException e){
			// Read errors become XSDExceptions at the reader's position.
			fatal(e, in);
		}
		return true;
	}

	/**
	 * redefine is not supported: meeting the tag raises INVALID_REDEFINE through fatal, which
	 * always throws, so the final false is reached only without a match.
	 */
	protected boolean parseRedifine (XReader in, XsdChildren childNode) throws IOException, XSDException{
		String prefix = getSchemaPrefix(true);

		if(!in.peek("<" + prefix + "redefine")){
		    return false;
		}
		fatal("INVALID_REDEFINE", in);

		return false;
	}

	/**
	 * Parses the xs:schema start tag. An attribute following the tag name without a space raises
	 * INVALID_SCHEMA. On > or /> a SchemaDeclNode is built only when at least one xmlns was seen,
	 * the document's nameSpace becomes the targetNamespace or null, and with > the contents are
	 * parsed as its children. An attribute not listed ends the method with false.
	 */
	protected boolean parseSchemaDecl (XReader in, XsdChildren childNode, String parentSchema) throws IOException, XSDException{
		String prefix = getSchemaPrefix(true);
		boolean space = true;
		if(in.peek("</" + prefix + "schema")){
		    in.peekWhitespace();
		    in.peek(">");
		    return false;
		}

		if(!in.peek("<" + prefix + "schema")){
		    return false;
		}
		// space records whether whitespace followed the tag name, which the attribute branches
		// require.
		if(!in.peekWhitespace())
		    space = false;

		SchemaDeclNode decl = null;
		XsdChildren newChild = null;
		String targetNamespace = null;
		String xmlns = null;
		Hashtable xmlnsList = new Hashtable();

		String version = null;
		String finalDefault = null;
		String blockDefault = null;
		String elementFormDefault = null;
		String attributeFormDefault = null;
		// Read the attributes of the schema tag.
		while (true) {
		    in.peekWhitespace();
		    if(in.isEOF())
				break;

			if(in.peek("targetNamespace")){
				// Found an targetNamespace.
				if(!space)
				    fatal("INVALID_SCHEMA", in);

				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				targetNamespace = in.peekQuotedString();
				continue;
			}else if(in.peek("xmlns")){
				// Found an xmlns.
				if(!space)	fatal("INVALID_SCHEMA", in);

				String nsPrefix = null;
				if(in.peek(":"))
					nsPrefix = in.peekXmlName();
				else
					nsPrefix = "none";
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				String nameSpace = in.peekQuotedString();

				xmlnsList.put(nsPrefix, nameSpace);
				// Each time the XML Schema namespace is bound, a built-in pseudo-document is added
				// to xsds, so lookups through that namespace find built-in type names.
				if(nameSpace.equals("http://www.w3.org/2001/XMLSchema")){
				    createXmlSchemaDocument(nameSpace);
				}
				continue;
			}else if(in.peek("elementFormDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				elementFormDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("attributeFormDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				attributeFormDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("version")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				version = in.peekQuotedString();
				continue;
			}else if(in.peek("finalDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				finalDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("blockDefault")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				blockDefault = in.peekQuotedString();
				continue;
			}else if(in.peek("id")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				in.peekQuotedString();
				continue;
			}else if(in.peek(">")){
			    int n = xmlnsList.size();
			    // Without any xmlns no node is created and false is returned.
			    if (n != 0)
					decl = new SchemaDeclNode(this,xmlnsList);
			    if (decl == null)
					return false;

			    decl.setAttributeFormDefault(attributeFormDefault);
			    decl.setElementFormDefault(elementFormDefault);
			    decl.setTargetNamespace(targetNamespace);
			    decl.setBlockDefault(blockDefault);
			    decl.setFinalDefault(finalDefault);
			    decl.setVersion(version);

				// At the top level childNode is null, so the schema node gets no parent; its own
				// children container, built next, is passed down so the declarations parsed inside
				// take the schema node as parent, which appendChild checks to mark them global.
				if(childNode != null){
				    childNode.insertChild(decl);
					childNode.getParentDecl();
				}

				newChild = new XsdChildrenNode(decl);

				decl.setChildren(newChild);
				appendChild(decl);

				// nameSpace is set before the children are parsed, because includes inside use it
				// as the namespace of the included document.
				if(targetNamespace != null){
					nameSpace = targetNamespace;
				}else{
					nameSpace = null;
				}

				parseXSDDeclNode(in, newChild, parentSchema);

			}else if(in.peek("/>")) {
				int n = xmlnsList.size();
				if (n != 0)
					decl = new SchemaDeclNode(this,xmlnsList);
			    if (decl == null)
					return false;

			    decl.setAttributeFormDefault(attributeFormDefault);
			    decl.setElementFormDefault(elementFormDefault);
			    decl.setTargetNamespace(targetNamespace);
			    decl.setBlockDefault(blockDefault);
			    decl.setFinalDefault(finalDefault);
			    decl.setVersion(version);

			    appendChild(decl);
				if(childNode != null){
					childNode.insertChild(decl);
					childNode.getParentDecl();
				}

				if(targetNamespace != null)
					nameSpace = targetNamespace;
				else
					nameSpace = null;

			}else if(in.peek("<" + prefix + "schema") ) {
				fatal("NEED_CHAR", in, ">");
			}else{
				return false;
			}
			break;
		}
		in.peekWhitespace();

	  return true;
	}


	/**
	 * Parses an include: schemaLocation is loaded as an external document sharing this document's
	 * namespace, so its global types resolve through the same prefix as local ones. With > the
	 * nested declarations are parsed first and the file is loaded afterwards; a failed load raises
	 * INVALID_URI.
	 */
	protected boolean parseIncludeDecl(XReader in, XsdChildren childNode, String parentSchema) throws IOException, XSDException{
		String prefix = getSchemaPrefix(true);
		boolean space = true;

		if(in.peek("</" + prefix + "include")){
		    in.peekWhitespace();
		    in.peek(">");
		    return false;
		}

		if(!in.peek("<" + prefix + "include")){
		    return false;
		}

		if(!in.peekWhitespace())
		    space = false;

		XsdIncludeNode decl = null;
		XsdChildren newChild = null;
		String schemaLocation = null;
		// Read the attributes of the include tag.
		while (true) {
		    in.peekWhitespace();
		    if(in.isEOF())
				break;
			if(in.peek("schemaLocation")){
				// Found a schemaLocation.
				if(!space)
				    fatal("INVALID_INCLUDE", in);

				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();

				schemaLocation = in.peekQuotedString();
				continue;
			}else if(in.peek("id")){
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if(in.peek(">")){
			    decl = new XsdIncludeNode(this,schemaLocation);
			    if (decl == null)
					return false;

				if(childNode != null){
				    childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}

				newChild = new XsdChildrenNode(decl);

				decl.setChildren(newChild);

				appendChild(decl);

				// Parse the nested declarations, then load the external file.
				parseXSDDeclNode(in, newChild, parentSchema);

				// nameSpace here is the targetNamespace set by the enclosing schema tag.
				if(!createExternalXSDDocument(nameSpace,  schemaLocation, parentSchema)){
					fatal("INVALID_URI", in, schemaLocation);
				}
			}else if(in.peek("/>")) {
				decl = new XsdIncludeNode(this,schemaLocation);
			    if (decl == null)
					return false;

				if(childNode != null){
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}

				appendChild(decl);

				if(!createExternalXSDDocument(nameSpace,  schemaLocation, parentSchema)){
					fatal("INVALID_URI", in, schemaLocation);
				}

			}else if(in.peek("<" + prefix + "include") ) {
				fatal("NEED_CHAR", in, ">");
			}else{
				return false;
			}
			break;
		}

		in.peekWhitespace();

	  return true;
	}


	/**
	 * Same shape as parseIncludeDecl, but the external document gets the namespace from the
	 * import's namespace attribute, so its types are found through whatever prefix the schema
	 * binds to that namespace. namespace or schemaLocation right after the tag name without a
	 * space raises INVALID_IMPORT.
	 */
	protected boolean parseImportDecl(XReader in, XsdChildren childNode,
			String parentSchema)
			throws IOException, XSDException {
		String prefix = getSchemaPrefix(true);
		boolean space = true;
		if (in.peek("</" + prefix + "import")) {
			in.peekWhitespace();
			// TODO: Pasa algo si no termina con '>' ?
			in.peek(">");
			return false;
		}
		if (in.peek("<" + prefix + "import")) {
			if (!in.peekWhitespace()) {
				space = false;
			}
			XsdImportNode decl = null;
			XsdChildren newChild = null;
			// Parsing Import
			// <xsd:import namespace="..." schemaLocation="..." />
			String namespace = null;
			String schemaLocation = null;
			for (;;) {
				in.peekWhitespace();
				if (in.isEOF()) {
					break;
				} else if (in.peek("namespace")) {
					if( !space ){
						fatal("INVALID_IMPORT", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					namespace = in.peekQuotedString();
				} else if (in.peek("schemaLocation")) {
					if( !space ){
						fatal("INVALID_IMPORT", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					schemaLocation = in.peekQuotedString();
				} else if (in.peek("id")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					in.peekQuotedString();
				} else if (in.peek(">")) {
					decl = new XsdImportNode(this, namespace, schemaLocation);
					if (decl != null) {
						if (childNode != null) {
							childNode.insertChild(decl);
							XsdDeclNode parentnode = childNode.getParentDecl();
							decl.setParentDecl(parentnode);
						}
						newChild = new XsdChildrenNode(decl);
						decl.setChildren(newChild);
						appendChild(decl);
						parseXSDDeclNode(in, newChild, parentSchema);
						if( !createExternalXSDDocument(namespace, schemaLocation, parentSchema)){
							fatal("INVALID_URI", in, schemaLocation);
						}
						break;
					} else {
						return false;
					}
				} else if (in.peek("/>")) {
					decl = new XsdImportNode(this, namespace, schemaLocation);
					if (decl != null) {
						if (childNode != null) {
							childNode.insertChild(decl);
							XsdDeclNode parentnode = childNode.getParentDecl();
							decl.setParentDecl(parentnode);
						}
						appendChild(decl);
						if( !createExternalXSDDocument(namespace, schemaLocation, parentSchema)){
							fatal("INVALID_URI", in, schemaLocation);
						}
						break;
					} else {
						return false;
					}
				} else if (in.peek("<" + prefix + "import")) {
					fatal("NEED_CHAR", in, ">");
					break;
				} else {
					return false;
				}
			}
			in.peekWhitespace();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a processing instruction. A stray ?> is consumed and counts as no match. The target
	 * name is required and must be followed by whitespace, and everything up to ?> becomes the
	 * content.
	 */
	protected boolean parsePI(XReader in, XsdChildren childNode,
			String parentSchema) throws IOException, XSDException {
		XsdPIDeclNode decl = null;
		boolean space = true;
		if (in.peek("?>")) {
			in.peekWhitespace();
			return false;
		}
		if (in.peek("<?")) {
			String name = in.peekXmlName();
			if (name == null) {
				in.peekWhitespace();
				fatal("INVALID_CHAR", in, String.valueOf(in.getc()));
			}
			if( !in.peekWhitespace()) {
				fatal("NEED_SPACE_AFTER", in, "<?" + name);
			}
				
			String contents = in.readStringTo("?>", true);
			decl = new XsdPIDeclNode(this, name, contents);
			// Inside a declaration the PI becomes a child; at the top level it is appended and the
			// parse continues with the rest of the document from here, so the caller's loop finds
			// that text already consumed.
			if (childNode != null) {
				childNode.insertChild(decl);
				XsdDeclNode parentnode = childNode.getParentDecl();
				decl.setParentDecl(parentnode);
				appendChild(decl);
			} else {
				appendChild(decl);
				parseXSDDeclNode(in, childNode, parentSchema);
			}
			return true;
		}
		return false;
	}

	/**
	 * Parses an element declaration. type, ref and substitutionGroup are resolved as soon as they
	 * are read; a target not declared yet yields a placeholder queued for the second pass in
	 * parseXSDDecl. name takes precedence over ref, and an element with neither raises
	 * INVALID_ELEMENT. Optional settings are applied only when present, then the node is linked
	 * and registered; with > its contents become its children.
	 */
	protected boolean parseElementDecl(XReader in, XsdChildren childNode,
			String parentSchema)
					throws IOException, XSDException {
		String prefix = getSchemaPrefix(true);
		if (in.peek("</" + prefix + "element")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		if (in.peek("<" + prefix + "element")) {
			if (!in.peekWhitespace()) {
				fatal("INVALID_ELEMENT", in);
			}
			XsdElementDeclNode decl = null;
			// Parsing Element
			XsdChildren newChild = null;
			String name = null;
			String ref = null;
			String type = null;
			XsdTypeRef refModel = null;
			XsdTypeRef typeModel = null;
			String minOcc = null;
			String maxOcc = null;
			String fixed = null;
			String sDefault = null;
			String sAbstract = null;
			String block = null;
			String sFinal = null;
			String nillable = null;
			String subtitutionGroup = null;
			XsdTypeRef subref = null;
			String form = null;
			// <element
			// 		abstract = boolean : false
			// 		block = ( #all | List of ( extension | restriction | substitution ) )
			// 		default = string
			// 		final = ( #all | List of ( extension | restriction ) )
			// 		fixed = string
			// 		form = ( qualified | unqualified )
			// 		id = ID
			// 		maxOccurs = ( nonNegativeInteger | unbounded )  : 1
			// 		minOccurs = nonNegativeInteger : 1
			// 		name = NCName
			// 		nillable = boolean : false
			// 		ref = QName
			// 		substitutionGroup = QName
			// 		type = QName
			//		{any attributes with non-schema namespace . . .}>
			//		Content: (annotation?, ((simpleType | complexType)?, (unique | key | keyref)*))
			// </element>
			for (;;) {
				in.peekWhitespace();
				if (in.isEOF()) {
					break;
				} else if (in.peek("name")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					name = in.peekQuotedString();
				} else if (in.peek("ref")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					ref = in.peekQuotedString();
					// A ref is looked up among global elements, here and in external documents.
					refModel = findTypeReference(ref, XSD_ELEMENT_DECL, XSD_REF, true);
				} else if (in.peek("type")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					type = in.peekQuotedString();
					// For example type="xs:string" resolves through the pseudo-document bound to
					// xs, and type="Address" through this document's global complex or simple
					// types.
					typeModel = findTypeReference(type, XSD_ELEMENT_DECL, XSD_TYPE, true);
				} else if (in.peek("minOccurs")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					minOcc = in.peekQuotedString();
				} else if (in.peek("maxOccurs")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					maxOcc = in.peekQuotedString();
				} else if (in.peek("maxOccurs")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					maxOcc = in.peekQuotedString();
				} else if (in.peek("fixed")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					fixed = in.peekQuotedString();
				} else if (in.peek("default")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sDefault = in.peekQuotedString();
				} else if (in.peek("abstract")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sAbstract = in.peekQuotedString();
				} else if (in.peek("block")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					block = in.peekQuotedString();
				} else if (in.peek("final")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sFinal = in.peekQuotedString();
				} else if (in.peek("final")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sFinal = in.peekQuotedString();
				} else if (in.peek("nillable")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					nillable = in.peekQuotedString();
				} else if (in.peek("substitutionGroup")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					subtitutionGroup = in.peekQuotedString();
					// The substitution group head is a global element, so it is resolved like a
					// ref.
					subref = findTypeReference(subtitutionGroup, XSD_ELEMENT_DECL, XSD_REF, true);
				} else if (in.peek("form")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					form = in.peekQuotedString();
				} else if (in.peek("id")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					in.peekQuotedString();
				} else if (in.peek(">")) {
					// A named element uses the typed constructor whenever a reference object
					// exists, whether it is resolved or still queued.
					if (name != null) {
						if (typeModel == null) {
							decl = new XsdElementDeclNode(this, name);
						} else {
							decl = new XsdElementDeclNode(this, name,
									typeModel);
						}
					} else if (ref != null) {
						decl = new XsdElementDeclNode(this, refModel, 2);
					} else {
						fatal("INVALID_ELEMENT", in);
					}
					if (minOcc != null) {
						decl.setMinOccurs(minOcc);
					}
					if (maxOcc != null) {
						decl.setMaxOccurs(maxOcc);
					}
					if (sDefault != null) {
						decl.setDefault(sDefault);
					}
					if (sAbstract != null) {
						decl.setAbstract(sAbstract);
					}
					if (fixed != null) {
						decl.setFixed(fixed);
					}
					if (block != null) {
						decl.setBlock(block);
					}
					if (sFinal != null) {
						decl.setFinal(sFinal);
					}
					if (nillable != null) {
						decl.setNillable(nillable);
					}
					if (subtitutionGroup != null) {
						decl.setSubtitutionGroup(subref);
					}
					if (form != null) {
						decl.setForm(form);
					}
					// setParentDecl must come before appendChild, which reads the parent to decide
					// whether the element is global and to build its path.
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode
								.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					newChild = new XsdChildrenNode(decl);
					decl.setChildren(newChild);
					appendChild(decl);
					// Contents such as an inline complexType are parsed with this element's own
					// children container, so they get the element as parent.
					parseXSDDeclNode(in, newChild, parentSchema);
					break;
				} else if (in.peek("/>")) {
					// Self-closing form: the same node without a children container, so the
					// element has no nested declarations.
					if (name != null) {
						if (typeModel == null) {
							decl = new XsdElementDeclNode(this, name);
						} else {
							decl = new XsdElementDeclNode(this, name,
									typeModel);
						}
					} else if (ref != null) {
						decl = new XsdElementDeclNode(this, refModel, 2);
					} else {
						fatal("INVALID_ELEMENT", in);
					}
					if (minOcc != null) {
						decl.setMinOccurs(minOcc);
					}
					if (maxOcc != null) {
						decl.setMaxOccurs(maxOcc);
					}
					if (sDefault != null) {
						decl.setDefault(sDefault);
					}
					if (sAbstract != null) {
						decl.setAbstract(sAbstract);
					}
					if (fixed != null) {
						decl.setFixed(fixed);
					}
					if (block != null) {
						decl.setBlock(block);
					}
					if (sFinal != null) {
						decl.setFinal(sFinal);
					}
					if (nillable != null) {
						decl.setNillable(nillable);
					}
					if (subtitutionGroup != null) {
						decl.setSubtitutionGroup(subref);
					}
					if (form != null) {
						decl.setForm(form);
					}
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode
								.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					appendChild(decl);
					break;
				} else if (in.peek("<" + prefix + "element")) {
					// Another element start tag while still reading attributes means the > was
					// missing.
					fatal("NEED_CHAR", in, ">");
					break;
				} else {
					return false;
				}
			}
			in.peekWhitespace();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a complexType. A named one under the schema node becomes a global type through
	 * appendChild; an anonymous one belongs to the declaration that contains it. Attributes other
	 * than id need a space after the tag name, otherwise INVALID_COMPLEXTYPE is raised.
	 */
	protected boolean parseComplexTypeDecl(XReader in,
			XsdChildren childNode, String parentSchema)
					throws IOException, XSDException {
		String prefix = getSchemaPrefix(true);
		boolean space = true;
		if (in.peek("</" + prefix + "complexType")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		if (in.peek("<" + prefix + "complexType")) {
			if (!in.peekWhitespace()) {
				space = false;
			}
			ComplexTypeNode decl = null;
			XsdChildren newChild = null;
			// Parsing ComplexTypeDeclaration 
			// <xsd:complexType abstract="Boolean">
			// 		<xsd:choice> or xsd:sequence or xsd:ALL
			// <xsd:complexType abstract="Boolean" name="identifier-0">
			// <xsd:complexType abstract="Boolean" block="Boolean">
			// <xsd:complexType name="identifier-0">
			// <xsd:complexType name="identifier-0" mixed="Boolean">
			// <xsd:complexType name="identifier-0" final="Boolean">
			// <xsd:complexType name="identifier-0" block="Boolean">
			// <xsd:complexType>
			String name = null;
			String sAbstract = null;
			String sFinal = null;
			String mixed = null;
			String block = null;
			for (;;) {
				in.peekWhitespace();
				if (in.isEOF()) {
					break;
				} else if (in.peek("name")) {
					if( !space ){
						fatal("INVALID_COMPLEXTYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					name = in.peekQuotedString();
				} else if (in.peek("abstract")) {
					if( !space ){
						fatal("INVALID_COMPLEXTYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sAbstract = in.peekQuotedString();
				} else if (in.peek("mixed")) {
					if( !space ){
						fatal("INVALID_COMPLEXTYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					mixed = in.peekQuotedString();
				} else if (in.peek("final")) {
					if( !space ){
						fatal("INVALID_COMPLEXTYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sFinal = in.peekQuotedString();
				} else if (in.peek("block")) {
					if( !space ){
						fatal("INVALID_COMPLEXTYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					block = in.peekQuotedString();
				} else if (in.peek("id")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					in.peekQuotedString();
				} else if (in.peek(">")) {
					if (name == null) {
						decl = new ComplexTypeNode(this);
					} else {
						decl = new ComplexTypeNode(this, name);
					}
					// The setters receive null for attributes that were absent.
					decl.setAbstract(sAbstract);
					decl.setBlock(block);
					decl.setMixed(mixed);
					decl.setFinal(sFinal);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					newChild = new XsdChildrenNode(decl);
					decl.setChildren(newChild);
					appendChild(decl);
					parseXSDDeclNode(in, newChild, parentSchema);
					break;
				} else if (in.peek("/>")) {
					// The self-closing form always uses the named constructor, passing null for an
					// anonymous type.
					decl = new ComplexTypeNode(this, name);
					decl.setAbstract(sAbstract);
					decl.setBlock(block);
					decl.setMixed(mixed);
					decl.setFinal(sFinal);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					appendChild(decl);
					break;
				} else if (in.peek("</" + prefix + "complexType")) {
					fatal("NEED_CHAR", in, ">");
					break;
				} else {
					return false;
				}
			}
			in.peekWhitespace();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a simpleType in the same way as parseComplexTypeDecl; its restriction, list or union
	 * follows as nested declarations. Only name needs the space after the tag name.
	 */
	protected boolean parseSimpleTypeDecl(XReader in,
			XsdChildren childNode, String parentSchema)
					throws IOException, XSDException {
		String prefix = getSchemaPrefix(true);
		boolean space = true;
		if (in.peek("</" + prefix + "simpleType")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		if (in.peek("<" + prefix + "simpleType")) {
			if (!in.peekWhitespace()) {
				space = false;
			}
			SimpleTypeNode decl = null;
			// Parsing simpleTypeDeclaration
			// <xsd:simpleType>
			// <xsd:simpleType name="identifier">
			XsdChildren newChild = null;
			String name = null;
			String sFinal = null;
			for (;;) {
				in.peekWhitespace();
				if (in.isEOF()) {
					break;
				} else if (in.peek("name")) {
					if( !space ){
						fatal("INVALID_SIMPLETYPE", in);
					}
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					name = in.peekQuotedString();
				} else if (in.peek("final")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					sFinal = in.peekQuotedString();
				} else if (in.peek("id")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					in.peekQuotedString();
				} else if (in.peek(">")) {
					if (name == null) {
						decl = new SimpleTypeNode(this);
					} else {
						decl = new SimpleTypeNode(this, name);
					}
					decl.setFinal(sFinal);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					newChild = new XsdChildrenNode(decl);
					decl.setChildren(newChild);
					appendChild(decl);
					parseXSDDeclNode(in, newChild, parentSchema);
					break;
				} else if (in.peek("/>")) {
					decl = new SimpleTypeNode(this, name);
					decl.setFinal(sFinal);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					appendChild(decl);
					break;
				} else if (in.peek("</" + prefix + "simpleType")) {
					fatal("NEED_CHAR", in, ">");
					break;
				} else {
					return false;
				}
			}
			in.peekWhitespace();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses sequence, choice, any and all into MgsDeclNode nodes told apart by model. any shares
	 * this code, so namespace and processContents are read for every model, and the setters get
	 * null for absent attributes.
	 */
	protected boolean parseMgsDecl(XReader in, XsdChildren childNode,
			String parentSchema)
					throws IOException, XSDException {
		String prefix = getSchemaPrefix(true);
		boolean space = true;
		if (in.peek("</" + prefix + "sequence")
				|| in.peek("</" + prefix + "choice")
				|| in.peek("</" + prefix + "any")
				|| in.peek("</" + prefix + "all")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		// model group kind: 0 sequence, 1 choice, 2 any, 3 all
		int model;
		// <any also matches the start of <anyAttribute, which is why parseAnyAttributeDecl runs
		// earlier in the dispatch chain.
		if (in.peek("<" + prefix + "sequence")) {
			model = MgsDecl.SEQUENCE;
		} else if (in.peek("<" + prefix + "choice")) {
			model = MgsDecl.CHOICE;
		} else if (in.peek("<" + prefix + "any")) {
			model = MgsDecl.ANY;
		} else if (in.peek("<" + prefix + "all")) {
			model = MgsDecl.ALL;
		} else {
			return false;
		}
		// Parsing ModelGroupDeclaration 
		if (!in.peekWhitespace()) {
			space = false;
		}
		MgsDeclNode decl = null;
		XsdChildren newChild = null;
		// <xsd:sequence minOccurs='0' maxOccurs='unbounded' 
		// 		namespace='##other'
		// 		id='identifier-000'
		String minOcc = null;
		String maxOcc = null;
		String namespace = null;
		String processContents = null;
		for (;;) {
			in.peekWhitespace();
			if (in.isEOF()) {
				break;
			} else if (in.peek("minOccurs")) {
				if( !space ){
					fatal("INVALID_MGS", in);
				}
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				minOcc = in.peekQuotedString();
			} else if (in.peek("maxOccurs")) {
				if( !space ){
					fatal("INVALID_MGS", in);
				}
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				maxOcc = in.peekQuotedString();
			} else if (in.peek("id")) {
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
			} else if (in.peek("namespace")) {
				if( !space ){
					fatal("INVALID_MGS", in);
				}
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				namespace = in.peekQuotedString();
			} else if (in.peek("processContents")) {
				if( !space ){
					fatal("INVALID_MGS", in);
				}
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				processContents = in.peekQuotedString();
			} else if (in.peek(">")) {
				decl = new MgsDeclNode(this, model);
				decl.setMaxOccours(maxOcc);
				decl.setMinOccours(minOcc);
				decl.setNameSpace(namespace);
				decl.setProcessContents(processContents);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			} else if (in.peek("/>")) {
				decl = new MgsDeclNode(this, model);
				decl.setMaxOccours(maxOcc);
				decl.setMinOccours(minOcc);
				decl.setNameSpace(namespace);
				decl.setProcessContents(processContents);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			} else if (in.peek("</" + prefix + "sequence")) {
				fatal("NEED_CHAR", in, ">");
				break;
			} else {
				return false;
			}
		}
		in.peekWhitespace();
		return true;
	}


    /**
     * Parses an attribute. name wins over ref: a named attribute gets its type, use, default and
     * fixed values at construction, a ref attribute only its reference; with neither,
     * INVALID_ATTLIST is raised. result becomes true only after a start tag was matched and fully
     * read.
     */
    protected boolean parseAttributeDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        if (in.peek("</" + prefix + "attribute")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "attribute")) {
            XsdAttDefNode decl = null;
            XsdChildren newChild = null;
            if (!in.peekWhitespace()) {
                fatal("INVALID_ATTLIST", in);
            }
            // attribute attr = (attribute name="" ref="" type="" use="default|fixed|required|optional" default="" )
            String attrname = null;
            String use = null;
            String ref = null;
            String type = null;
            XsdTypeRef refModel = null;
            XsdTypeRef typeModel = null;
            String sDefault = null;
            String fixed = null;
            String form = null;
            while (true) {
                in.peekWhitespace();
                if(in.isEOF()) {
                    break;
                }
                else if(in.peek("name")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    attrname =  in.peekQuotedString();
                }
                else if(in.peek("ref")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    ref =  in.peekQuotedString();
                    // A ref targets a global attribute, searched here and in external documents.
                    refModel = findTypeReference(ref, XSD_ATTDEF_DECL, XSD_REF, true);
                }
                else if(in.peek("type")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    type =  in.peekQuotedString();
                    // Attribute types are limited to built-in and global simple types by
                    // getTypeXsdDeclNode.
                    typeModel = findTypeReference(type, XSD_ATTDEF_DECL, XSD_TYPE, true);
                }
                else if(in.peek("use")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    use =  in.peekQuotedString();
                }
                else if(in.peek("default")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    sDefault =  in.peekQuotedString();
                }
                else if(in.peek("fixed")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    fixed =  in.peekQuotedString();
                }
                else if(in.peek("form")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    form =  in.peekQuotedString();
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    if (attrname != null) {
                        decl = new XsdAttDefNode(this, attrname, typeModel, use, sDefault, fixed);
                    } else if (ref != null) {
                        decl = new XsdAttDefNode(this, refModel);
                    } else {
                        fatal("INVALID_ATTLIST", in);
                    }
                    decl.setForm(form);
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    newChild = new XsdChildrenNode(decl);
                    decl.setChildren(newChild);
                    appendChild(decl);
                    // An inline simpleType inside the attribute is parsed here as its child.
                    parseXSDDeclNode(in, newChild, parentSchema);
                    break;
                }
                else if(in.peek("/>")) {
                    if (attrname != null) {
                        decl = new XsdAttDefNode(this, attrname, typeModel, use, sDefault, fixed);
                    } else if (ref != null) {
                        decl = new XsdAttDefNode(this, refModel);
                    } else {
                        fatal("INVALID_ATTLIST", in);
                    }
                    decl.setForm(form);
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    appendChild(decl);
                    break;
                } else {
                    if(in.peek("<" + prefix + "attribute")) {
                        fatal("NEED_CHAR", in, ">");
                        break;
                    }
                    return false;
                }
            }
            result = true;
            in.peekWhitespace();
        }
        return result;
    }

    /**
     * Parses a group definition or reference. A named group directly under the schema node is
     * registered as global by appendChild; a ref is resolved against global groups. minOccurs and
     * maxOccurs are applied only when present.
     */
    protected boolean parseGroupDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        if (in.peek("</" + prefix + "group")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "group")) {
            ModelGroupNode decl = null;
            XsdChildren newChild = null;
            if (!in.peekWhitespace()) {
                fatal("INVALID_GROUP", in);
            }
            // group group = (group name="" ref="" minOccurs="" maxOccurs="")
            String name = null;
            String ref = null;
            XsdTypeRef refModel = null;
            String minOcc = null;
            String maxOcc = null;
            while (true) {
                in.peekWhitespace();
                if(in.isEOF()) {
                    break;
                }
                else if(in.peek("name")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    name =  in.peekQuotedString();
                }
                else if(in.peek("ref")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    ref =  in.peekQuotedString();
                    refModel = findTypeReference(ref, XSD_MODELGRP_DECL, XSD_REF, true);
                }
                else if(in.peek("minOccurs")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    minOcc = in.peekQuotedString();
                }
                else if(in.peek("maxOccurs")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    maxOcc = in.peekQuotedString();
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    if (name != null) {
                        decl = new ModelGroupNode(this, name);
                    } else if (ref != null) {
                        decl = new ModelGroupNode(this, refModel);
                    } else {
                        fatal("INVALID_GROUP", in);
                    }
                    if (minOcc != null) decl.setMinOccours(minOcc);
                    if (maxOcc != null) decl.setMaxOccours(maxOcc);
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    newChild = new XsdChildrenNode(decl);
                    decl.setChildren(newChild);
                    appendChild(decl);
                    parseXSDDeclNode(in, newChild, parentSchema);
                    break;
                } else if(in.peek("/>")) {
                    if (name != null) {
                        decl = new ModelGroupNode(this, name);
                    } else if (ref != null) {
                        decl = new ModelGroupNode(this, refModel);
                    } else {
                        fatal("INVALID_GROUP", in);
                    }
                    if (minOcc != null) decl.setMinOccours(minOcc);
                    if (maxOcc != null) decl.setMaxOccours(maxOcc);
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    appendChild(decl);
                    break;
                } else {
                    if(in.peek("<" + prefix + "group")) {
                        fatal("NEED_CHAR", in, ">");
                        break;
                    }
                    return false;
                }
            }
            result = true;
            in.peekWhitespace();
        }
        return result;
    }

    /**
     * Parses an attributeGroup definition or reference, registered and resolved like groups; the
     * attributes inside a definition are gathered later by ElementAddAttDef.
     */
    protected boolean parseAttributeGroupDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        if (in.peek("</" + prefix + "attributeGroup")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "attributeGroup")) {
            AttributeGroupNode decl = null;
            XsdChildren newChild = null;
            if (!in.peekWhitespace()) {
                fatal("INVALID_ATTGROUP", in);
            }
            // attributeGroup attrGroup = (attributeGroup name="" ref="" )
            String name = null;
            String ref = null;
            XsdTypeRef refModel = null;
            while (true) {
                in.peekWhitespace();
                if(in.isEOF()) {
                    break;
                }
                else if(in.peek("name")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    name =  in.peekQuotedString();
                }
                else if(in.peek("ref")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    ref =  in.peekQuotedString();
                    refModel = findTypeReference(ref, XSD_ATTRGRP_DECL, XSD_REF, true);
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    if (name != null) {
                        decl = new AttributeGroupNode(this, name);
                    } else if (ref != null) {
                        decl = new AttributeGroupNode(this, refModel);
                    } else {
                        fatal("INVALID_ATTGROUP", in);
                    }
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    newChild = new XsdChildrenNode(decl);
                    decl.setChildren(newChild);
                    appendChild(decl);
                    parseXSDDeclNode(in, newChild, parentSchema);
                    break;
                } else if(in.peek("/>")) {
                    if (name != null) {
                        decl = new AttributeGroupNode(this, name);
                    } else if (ref != null) {
                        decl = new AttributeGroupNode(this, refModel);
                    } else {
                        fatal("INVALID_ATTGROUP", in);
                    }
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    appendChild(decl);
                    break;
                } else {
                    if(in.peek("<" + prefix + "attributeGroup")) {
                        fatal("NEED_CHAR", in, ">");
                        break;
                    }
                    return false;
                }
            }
            result = true;
            in.peekWhitespace();
        }
        return result;
    }

    /**
     * Parses restriction or extension. base is resolved with base rules: built-in, then simple,
     * then complex types. When no reference object could be made, which happens only without a
     * schema node, the raw base name is kept instead. The mode later decides in ElementAddAttDef
     * whether the base's attributes are inherited.
     */
    protected boolean parseDerivationDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        int derivationMode = -1;
        boolean space = true;
        if (in.peek("</" + prefix + "extension") || in.peek("</" + prefix + "restriction")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "restriction")) {
            derivationMode = Derivation.RESTRICTION;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "extension")) {
            derivationMode = Derivation.EXTENSION;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else {
            return false;
        }
        DerivationNode decl = null;
        XsdChildren newChild = null;
        // derivation derive = (restriction base="") | (extension base="")
        String basename = null;
        XsdTypeRef basenode = null;
        while (true) {
            in.peekWhitespace();
            if(in.isEOF()) {
                break;
            }
            else if(in.peek("base")) {
                if (!space) {
                    fatal("INVALID_DERIVATION", in);
                }
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                basename =  in.peekQuotedString();
                basenode = findTypeReference(basename, XSD_DERIVATION_DECL, XSD_BASE, true);
            }
            else if(in.peek("id")) {
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                in.peekQuotedString();
            }
            else if(in.peek(">")) {
                if (basenode == null) {
                    decl = new DerivationNode(this, derivationMode, basename);
                } else {
                    decl = new DerivationNode(this, derivationMode, basenode);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                newChild = new XsdChildrenNode(decl);
                decl.setChildren(newChild);
                appendChild(decl);
                parseXSDDeclNode(in, newChild, parentSchema);
                break;
            } else if(in.peek("/>")) {
                if (basenode == null) {
                    decl = new DerivationNode(this, derivationMode, basename);
                } else {
                    decl = new DerivationNode(this, derivationMode, basenode);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                appendChild(decl);
                break;
            } else {
                if(in.peek("</" + prefix + "restriction") || in.peek("</" + prefix + "extension")) {
                    fatal("NEED_CHAR", in, ">");
                    break;
                }
                return false;
            }
        }
        result = true;
        in.peekWhitespace();
        return result;
    }

    /**
     * Parses complexContent or simpleContent into a ContentModelNode; mixed is passed only when
     * given, and mixed right after the tag name without a space raises INVALID_CONTENT.
     */
    protected boolean parseContentModelDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        int type = -1;
        boolean space = true;
        if (in.peek("</" + prefix + "complexContent") || in.peek("</" + prefix + "simpleContent")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "complexContent")) {
            type = ContentModel.COMPLEX_CONTENT;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "simpleContent")) {
            type = ContentModel.SIMPLE_CONTENT;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else {
            return false;
        }
        ContentModelNode decl = null;
        XsdChildren newChild = null;
        String mixed = null;
        while (true) {
            in.peekWhitespace();
            if(in.isEOF()) {
                break;
            }
            else if(in.peek("mixed")) {
                if (!space) {
                    fatal("INVALID_CONTENT", in);
                }
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                mixed =  in.peekQuotedString();
            }
            else if(in.peek("id")) {
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                in.peekQuotedString();
            }
            else if(in.peek(">")) {
                if (mixed == null) {
                    decl = new ContentModelNode(this, type);
                } else {
                    decl = new ContentModelNode(this, type, mixed);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                newChild = new XsdChildrenNode(decl);
                decl.setChildren(newChild);
                appendChild(decl);
                parseXSDDeclNode(in, newChild, parentSchema);
                break;
            } else if(in.peek("/>")) {
                if (mixed == null) {
                    decl = new ContentModelNode(this, type);
                } else {
                    decl = new ContentModelNode(this, type, mixed);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                appendChild(decl);
                break;
            } else {
                if(in.peek("</" + prefix + "complexContent") || in.peek("</" + prefix + "simpleContent")) {
                    fatal("NEED_CHAR", in, ">");
                    break;
                }
                return false;
            }
        }
        result = true;
        in.peekWhitespace();
        return result;
    }

    /**
     * Parses one of twelve facet tags into an XsdFacetNode whose kind is the matched tag; value
     * defaults to an empty string when absent and fixed is passed only when given. There is no
     * missing-> check here: any unknown text in the tag returns false.
     */
    protected boolean parseFacetDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        int type;
        boolean space = true;
        if (in.peek("</" + prefix + "length") || in.peek("</" + prefix + "minLength") || in.peek("</" + prefix + "maxLength")
            || in.peek("</" + prefix + "pattern") || in.peek("</" + prefix + "enumeration") || in.peek("</" + prefix + "whiteSpace")
            || in.peek("</" + prefix + "maxInclusive") || in.peek("</" + prefix + "maxExclusive")
            || in.peek("</" + prefix + "minInclusive") || in.peek("</" + prefix + "minExclusive")
            || in.peek("</" + prefix + "totalDigits") || in.peek("</" + prefix + "fractionDigits") ) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "length")) {
            type = XsdFacet.LENGTH;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minLength")) {
            type = XsdFacet.MIN_LENGTH;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxLength")) {
            type = XsdFacet.MAX_LENGTH;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "pattern")) {
            type = XsdFacet.PATTERN;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "enumeration")) {
            type = XsdFacet.ENUMERATION;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "whiteSpace")) {
            type = XsdFacet.WHITESPACE;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxInclusive")) {
            type = XsdFacet.MAX_INCLUSIVE;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxExclusive")) {
            type = XsdFacet.MAX_EXCLUSIVE;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minInclusive")) {
            type = XsdFacet.MIN_INCLUSIVE;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minExclusive")) {
            type = XsdFacet.MIN_EXCLUSIVE;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "totalDigits")) {
            type = XsdFacet.TOTAL_DIGITS;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "fractionDigits")) {
            type = XsdFacet.FRACTION_DIGITS;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else {
            return false;
        }
        XsdFacetNode decl = null;
        XsdChildren newChild = null;
        // xxxTypes facet = (id <facet id="" value=""></facet>)
        String value = "";
        String fixed = null;
        while (true) {
            in.peekWhitespace();
            if(in.isEOF()) {
                break;
            }
            else if(in.peek("value")) {
                if (!space) {
                    fatal("INVALID_FACET", in);
                }
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                value = in.peekQuotedString();
            }
            else if(in.peek("fixed")) {
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                fixed = in.peekQuotedString();
            }
            else if(in.peek("id")) {
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                in.peekQuotedString();
            }
            else if(in.peek(">")) {
                if (fixed == null) {
                    decl = new XsdFacetNode(this, type, value);
                } else {
                    decl = new XsdFacetNode(this, type, value, fixed);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                newChild = new XsdChildrenNode(decl);
                decl.setChildren(newChild);
                appendChild(decl);
                parseXSDDeclNode(in, newChild, parentSchema);
                break;
            } else if(in.peek("/>")) {
                if (fixed == null) {
                    decl = new XsdFacetNode(this, type, value);
                } else {
                    decl = new XsdFacetNode(this, type, value, fixed);
                }
                if (childNode != null) {
                    childNode.insertChild(decl);
                    XsdDeclNode parentnode = childNode.getParentDecl();
                    decl.setParentDecl(parentnode);
                }
                appendChild(decl);
                break;
            } else {
                return false;
            }
        }
        result = true;
        in.peekWhitespace();
        return result;
    }

    /**
     * Parses a list. With itemType the item type is resolved as a built-in or simple type; without
     * it a nested simpleType is expected and parsed as the list's child.
     */
    protected boolean parseListDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        boolean space = true;
        if (in.peek("</" + prefix + "list")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "list")) {
            if (!in.peekWhitespace()) {
                space = false;
            }
            XsdListNode decl = null;
            XsdChildren newChild = null;
            // list list = (id itemType={qname} <simpleType></simpleType>)
            String itemTypeName = null;
            XsdTypeRef itemType = null;
            while (true) {
                in.peekWhitespace();
                if(in.isEOF()) {
                    break;
                }
                else if(in.peek("itemType")) {
                    if (!space) {
                        fatal("INVALID_LIST", in);
                    }
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    itemTypeName =  in.peekQuotedString();
                    itemType = findTypeReference(itemTypeName, XSD_LIST_DECL, XSD_TYPE, true);
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    if (itemType != null) {
                        decl = new XsdListNode(this, itemType);
                    } else {
                        decl = new XsdListNode(this);
                    }
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    newChild = new XsdChildrenNode(decl);
                    decl.setChildren(newChild);
                    appendChild(decl);
                    parseXSDDeclNode(in, newChild, parentSchema);
                    break;
                } else if(in.peek("/>")) {
                    if (itemType != null) {
                        decl = new XsdListNode(this, itemType);
                    } else {
                        decl = new XsdListNode(this);
                    }
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    appendChild(decl);
                    break;
                } else {
                    if(in.peek("<" + prefix + "list")) {
                        fatal("NEED_CHAR", in, ">");
                        break;
                    }
                    return false;
                }
            }
            result = true;
            in.peekWhitespace();
        }
        return result;
    }


	/**
	 * Parse the Union
	 * @throws IOException, XSDException
	 * @return true if a union element was parsed
	 */
	protected boolean parseUnionDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses a union; nested simpleTypes become its children, and the member vector is passed
		// only when memberTypes was present.
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "union")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		if (!in.peek("<" + prefix + "union"))
			return false;	// Have no union element

		// Parse the union element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		XsdUnionNode decl = null;
		XsdChildren newChild = null;
		String memberTypeString = null;
		Vector memberType = new Vector();
		XsdTypeRef memberTypeObj = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if (in.peek("memberTypes")) {
				if(space == false)	// Invalid as UnionDecl
					fatal("INVALID_UNION",in);
				
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				memberTypeString = in.peekQuotedString();
				
				// split
				String[] memberTypeArr = memberTypeString.split(" ");
				// memberTypes is split on single spaces and each name resolved like a simple type,
				// so "xs:int xs:string" yields two references; a name giving no reference object
				// is left out.
				int idx = memberTypeArr.length;
				
				for(int i = 0; i < idx; i++) {
					memberTypeObj = findTypeReference(memberTypeArr[i], XSD_UNION_DECL, XSD_TYPE, true );
					if(memberTypeObj == null) {
						continue;
					}else {
						memberType.addElement(memberTypeObj);
					}
				}
				continue;
			}else if (in.peek("id")) {
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// generate the union element
				if(memberTypeString!= null){
					decl = new XsdUnionNode(this,memberType);

				}else{
					decl = new XsdUnionNode(this);
				}
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Parse union child
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the union element
				if(memberTypeString!= null){
					decl = new XsdUnionNode(this,memberType);
				}else{
					decl = new XsdUnionNode(this);					
				}
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if (in.peek("<" + prefix + "union"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}
	/**
	 * Parse the identity child elements of schema(unique, keyref, key)
	 * @throws IOException, XSDException
	 * @return true if an identity constraint element was parsed
	 */
	protected boolean parseIdentityDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses unique, key and keyref into an IdentityConstraintNode; keyref is tested before
		// key because <key also matches the start of <keyref. refer is set only when given.
		int type = -1;
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "unique") || in.peek("</" + prefix + "keyref") || in.peek("</" + prefix + "key")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}
		// Checks the type of Identity constraints and token.
		if (in.peek("<" + prefix + "unique"))
			type = IdentityConstraint.UNIQUE;
		else if (in.peek("<" + prefix + "keyref"))
			type = IdentityConstraint.KEYREF;
		else if (in.peek("<" + prefix + "key"))
			type = IdentityConstraint.KEY;
		else
			return false;	// not Identity constraint

		// Parse the identity constraint element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		IdentityConstraint decl = null;
		XsdChildren newChild = null;
		String name = null;
		String refer = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if (in.peek("name")) {
				if(space == false)		// Invalid as IdentityDecl
					fatal("INVALID_IDENTITY",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				name = in.peekQuotedString();
				continue;
			}else if (in.peek("refer")) {
				if(space == false)		// Invalid as IdentityDecl
					fatal("INVALID_IDENTITY",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				refer = in.peekQuotedString();
				continue;
			}else if (in.peek("id")) {
				in.peekWhitespace();
				// peek nsQuotedString
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// generate the identity child element
				decl = new IdentityConstraintNode(this,name,type);
				if(refer != null)
					decl.setRefer(refer);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Parse identity child
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the identity  child element
				decl = new IdentityConstraintNode(this,name,type);
				if(refer != null)
					decl.setRefer(refer);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if (in.peek("</" + prefix + "unique") || in.peek("</" + prefix + "key") || in.peek("</" + prefix + "keyref"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}

	/**
	 * Parse the selector and field child elements of schema
	 * @throws IOException, XSDException
	 * @return true if a selector or field element was parsed
	 */
	protected boolean parseSelectorFieldDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses selector and field; the xpath is stored as written, and a missing xpath leaves it
		// null.
		int type = -1;
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "selector") || in.peek("</" + prefix + "field")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}

		// Checks the token for the selector and field
		if (in.peek("<" + prefix + "selector"))
			type = SelectorField.SELECTOR;
		else if (in.peek("<" + prefix + "field"))
			type = SelectorField.FIELD;
		else
			return false;	// not selector or field

		// Parse the selector or field element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		SelectorFieldNode decl = null;
		XsdChildren newChild = null;
		String xpath = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if (in.peek("xpath")) {
				if(space == false)		// Invalid as selector or field
					fatal("INVALID_IDENTITY",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				xpath = in.peekQuotedString();
				continue;
			}else if (in.peek("id")) {
				in.peekWhitespace();
				// peek nsQuotedString
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// generate the selector or field element
				decl = new SelectorFieldNode(this,type,xpath);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Parse selector or field child
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the selector or field element
				decl = new SelectorFieldNode(this,type,xpath);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if (in.peek("</" + prefix + "selector") || in.peek("</" + prefix + "field"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}

	/**
	 * Parse the anyAttribute child elements of complexType
	 * @throws IOException, XSDException
	 * @return true if an anyAttribute element was parsed
	 */
	protected boolean parseAnyAttributeDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses anyAttribute. With both namespace and processContents the three-argument
		// constructor is used; without processContents the namespace, possibly null, is passed
		// alone; with processContents but no namespace the no-argument constructor is used.
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "anyAttribute")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}else if (!in.peek("<" + prefix + "anyAttribute"))
			return false;

		// Parse the anyAttribute element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		AnyAttributeNode decl = null;
		XsdChildren newChild = null;
		String namespace = null;
		String processContents = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if (in.peek("namespace")) {
				if(space == false)		// Invalid as AnyAttributeDecl
					fatal("INVALID_ANYATT",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				namespace = in.peekQuotedString();
				continue;
			}else if (in.peek("processContents")) {
				if(space == false)		// Invalid as AnyAttributeDecl
					fatal("INVALID_ANYATT",in);
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				processContents = in.peekQuotedString();
				continue;
			}else if (in.peek("id")) {
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// generate the anyAttribute element
				if(processContents != null && namespace != null) {
					decl = new AnyAttributeNode(this,namespace,processContents);
				}else if(processContents == null) {
					decl = new AnyAttributeNode(this,namespace);
				}else {
					decl = new AnyAttributeNode(this);					
				}
				
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Parse anyAttribute child
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the anyAttribute element
				if(processContents != null && namespace != null) {
					decl = new AnyAttributeNode(this,namespace,processContents);
				}else if(processContents == null) {
					decl = new AnyAttributeNode(this,namespace);
				}else {
					decl = new AnyAttributeNode(this);					
				}
				
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if (in.peek("<" + prefix + "anyAttribute"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}
	
	/**
	 * Parse the annotation child elements of schema
	 * @throws IOException, XSDException
	 * @return true if an annotation element was parsed
	 */
	protected boolean parseAnnotationDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses annotation; only id is accepted as an attribute, anything else returns false. Its
		// appinfo and documentation children are parsed by the nested call.
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "annotation")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}else if (!in.peek("<" + prefix + "annotation"))
			return false;
			
		// Parse the annotation element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		XsdAnnotationNode decl = null;
		XsdChildren newChild = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if (in.peek("id")) {
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// generate the annotation element
				decl = new XsdAnnotationNode(this);
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Parse annotation child
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the annotation child element
				decl = new XsdAnnotationNode(this);
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if (in.peek("<" + prefix + "annotation"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}
	
	/**
	 * Parse the appinfo and documentation child elements of schema
	 * @throws IOException, XSDException
	 * @return true if an appinfo or documentation element was parsed
	 */
	protected boolean parseAppinfoDocDecl(XReader in, XsdChildren childNode)
		throws IOException, XSDException {
		// Parses appinfo or documentation. After >, everything up to the matching closing tag is
		// taken as raw text, so markup inside is kept as text and never parsed as declarations;
		// these nodes get no children container. xml:lang is kept only for documentation.
		int type = -1;		// appinfo(0) or documentation(1)
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "appinfo") || in.peek("</" + prefix + "documentation")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}

		// Checks the appinfo or documentation
		if (in.peek("<" + prefix + "appinfo"))
			type = XsdAppinfoDoc.APPINFO;
		else if (in.peek("<" + prefix + "documentation"))
			type = XsdAppinfoDoc.DOCUMENTATION;
		else
			return false;
			
		// Parse the appinfo or documentation element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		XsdAppinfoDocNode decl = null;
		XsdChildren newChild = null;
		String source = null;
		String lang = null;
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;
				
			if (in.peek("source")) {
				if(space == false)		// Invalid as AppinfoDoc
					fatal("INVALID_APPDOC", in);
					
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				source = in.peekQuotedString();
				continue;
			}else if (in.peek("xml:lang")) {
				if(space == false)		// Invalid as AppinfoDoc
					fatal("INVALID_APPDOC", in);
					
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				lang = in.peekQuotedString();
				continue;
			}else if (in.peek("id")) {
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// end of tag
				// read text
				String s = null;
				if(type == XsdAppinfoDoc.APPINFO) {
					s = in.readStringTo("</" + prefix + "appinfo",false);
					in.peekWhitespace();
					in.peek(">");
				}else if(type == XsdAppinfoDoc.DOCUMENTATION) {
					s = in.readStringTo("</" + prefix + "documentation",false);
					in.peekWhitespace();
					in.peek(">");
				}
				// generate the appinfo or documentation element
				decl = new XsdAppinfoDocNode(this,type,source);
				if (decl != null) {
					if(type == XsdAppinfoDoc.DOCUMENTATION && lang != null)	// documentation has lang
						decl.setLang(lang);
					decl.setText(s);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					appendChild(decl);
				}
			}else if (in.peek("/>")) {
				// selfclose tag
				// generate the appinfo or documentation element
				decl = new XsdAppinfoDocNode(this,type,source);
				if (decl != null) {
					if(type == XsdAppinfoDoc.DOCUMENTATION && lang != null)	// documentation has lang
						decl.setLang(lang);
					if (childNode != null) {
						childNode.insertChild(decl);
						XsdDeclNode parentnode = childNode.getParentDecl();
						decl.setParentDecl(parentnode);
					}
					appendChild(decl);
				}
			}else {
				if (in.peek("</" + prefix + "appinfo") || in.peek("</" + prefix + "documentation"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;
			}
			// Every branch that did not continue leaves the loop here, after a node was built or
			// the missing > was reported.
			break;
		}
		in.peekWhitespace();
		return true;
	}
	
	/**
	 * Parse the Comment
	 * @throws IOException, XSDException
	 * @return true if a comment was parsed
	 */
	protected boolean parseComment(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses a comment: a stray --> is consumed and counts as no match; otherwise the text up
		// to --> becomes the comment, and a null result raises INVALID_COMENT. At the top level
		// the parse continues from here as in parsePI.
		boolean space = true;

		if (in.peek("-->")) {
			// have no comment start tag
			in.peekWhitespace();
			return false;
		}
		if (!in.peek("<!--"))
			return false;	// have no comment
		String s = null;
		
		s = in.readStringTo("-->",false);
		
		if(s!= null) {
			XsdDeclNode decl = createCommentDecl(this,s);
			if (childNode != null) {
				childNode.insertChild(decl);
				XsdDeclNode parentnode = childNode.getParentDecl();
				decl.setParentDecl(parentnode);
				appendChild(decl);
			}else {
				appendChild(decl);
				parseXSDDeclNode(in, childNode, parentSchema);
			}
		}else {
			fatal("INVALID_COMENT", in);
		}
		return true;
	}

	/**
	 * Parse the notation declaration child elements of schema
	 * @throws IOException, XSDException
	 * @return true if a notation element was parsed
	 */
	protected boolean parseNotationDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		// Parses a notation; name, public and system are passed to the node as read, null when
		// absent.
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		if (in.peek("</" + prefix + "notation")) {
			in.peekWhitespace();
			in.peek(">");
			return false;
		}else if (!in.peek("<" + prefix + "notation"))
			return false;
			
		// Parse the notation element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		XsdNotationDeclNode decl = null;
		XsdChildren newChild = null;
		String name = null;
		String systemId = null;
		String publicId = null;
		
		while(true) {
			in.peekWhitespace();
			if (in.isEOF())
				break;

			if((in.peek("name"))) {
				if(space == false)		// Invalid as NotationDecl
					fatal("INVALID_NOTATION",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				name = in.peekQuotedString();
				continue;
			}else if((in.peek("system"))) {
				if(space == false)		// Invalid as NotationDecl
					fatal("INVALID_NOTATION",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				systemId = in.peekQuotedString();
				continue;
			}else if((in.peek("public"))) {
				if(space == false)		// Invalid as NotationDecl
					fatal("INVALID_NOTATION",in);

				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				publicId = in.peekQuotedString();
				continue;
			}else if (in.peek("id")) {
				// peek nsQuotedString
				in.peekWhitespace();
				in.peek("=");
				in.peekWhitespace();
				in.peekQuotedString();
				continue;
			}else if (in.peek(">")) {
				// Generate Notation element
				decl = new XsdNotationDeclNode(this, name,publicId,systemId);
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				newChild = new XsdChildrenNode(decl);
				decl.setChildren(newChild);
				appendChild(decl);
				parseXSDDeclNode(in, newChild, parentSchema);
				break;
			}else if (in.peek("/>")) {
				// Generate Notation element
				decl = new XsdNotationDeclNode(this, name,publicId,systemId);
				if (decl == null)
					return false;
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				appendChild(decl);
				break;
			}else {
				if(in.peek("<" + prefix + "notation"))
					fatal("NEED_CHAR", in, ">");
				else
					return false;	// Not notation
				break;
			}
		}
		in.peekWhitespace();
		return true;
	}

	/**
	 * Parse the <DATA> (datatype declaration) child elements of schema
	 * @throws XSDException
	 * @return true if a datatype declaration was parsed
	 */
	protected boolean parseDataDecl(XReader in)
		throws XSDException {
		// Parses a non-schema <DATA tag carrying data type settings as name="value" pairs. A
		// backslash followed by > closes it with no body; a plain > is followed by text up to
		// </DATA>, stored as the value property after parseSpecialChar. The declaration is queued
		// in xsdDataTypeDecls and attached later by addDataTypeDeclOnEleAttr, using its element
		// and attr properties.
		if (!in.peek("<DATA"))
			return false;	// have no datatype declaration
		if (!in.peekWhitespace())
			fatal("INVALID_DATADECL", in);

		// Check data type
		Properties properties = new Properties();
		boolean hasEnded = false;
		while (!in.isEOF()) {

			// A backslash must be followed by >, otherwise NEED_CHAR is raised.
			if (in.isChar('\\')) {
				in.getc();
				if (in.isChar('>')) {
					in.getc();
					hasEnded = true;
					break;
				}
				else
					fatal("NEED_CHAR", in, ">");
			}
			if (in.isChar('>')) {
				in.getc();
				break;
			}
			// Each setting needs a name, an = and a quoted value; each missing part raises its own
			// error.
			String propertyname = in.peekXmlName();
			if (propertyname == null)
				fatal("INVALID_DATADECL", in);

			// '='
			in.peekWhitespace();
			if (!in.peekc('='))
				fatal("NEED_CHAR", in, "=");

			//"String"
			in.peekWhitespace();
			String propertyvalue = in.peekQuotedString();
			if (propertyvalue == null)
				fatal("NEED_CHAR", in, "\"");

			properties.append(propertyname, propertyvalue);
			in.peekWhitespace();
		}
		if (!hasEnded) {
			in.peekWhitespace();
			String s = in.readStringTo("</DATA" + ">", false);
			if (s == null)
				fatal("NEED_CHAR", in, "</DATA" + ">");
			properties.append("value", Properties.parseSpecialChar(s));
		}
		XsdDataTypeDecl dtDecl = new XsdDataTypeDecl(properties);
		String element = properties.getValue("element");
		String attr = properties.getValue("attr");
		dtDecl.setElement(element);
		dtDecl.setAttribute(attr);
		xsdDataTypeDecls.addElement(dtDecl);
		return true;
	}

	/**
	 * Attaches each queued DATA declaration: with an element and no attribute to the element, with
	 * both to that element's attribute, with only an attribute to the global attribute of that
	 * name. Targets that cannot be found are skipped. The queue is cleared at the end, so a second
	 * call attaches nothing again.
	 */
	private void addDataTypeDeclOnEleAttr() {
		int n = xsdDataTypeDecls.size();
		String ele = null;
		String attr = null;
		for (int i = 0; i < n; i++) {
			XsdDataTypeDecl datadecl = (XsdDataTypeDecl) xsdDataTypeDecls.elementAt(i);
			ele = datadecl.getElement();
			attr = datadecl.getAttribute();
			if (!ele.equals("")) {		// datadecl set to element
				// The element is found by name, so one from an external document can receive the
				// setting.
				XsdElementDeclNode elemdecl = (XsdElementDeclNode) this.getElementDecl(ele);
				if (elemdecl != null) {
					if (attr.equals("")) {
						elemdecl.setDataTypeDecl(datadecl);
					} else {	// datadecl set to attribute
						XsdAttDefNode attdecl = (XsdAttDefNode) elemdecl.getAttListDecl(attr);
						if (attdecl != null)
							attdecl.setDataTypeDecl(datadecl);
					}
				}
			} else if (!attr.equals("")) {	// set to global attribute
				XsdAttDefNode attdef = (XsdAttDefNode) globalAttrDecls.get(attr);
				if (attdef == null)
					continue;
				attdef.setDataTypeDecl(datadecl);
			}
		}
		xsdDataTypeDecls.clear();
	}


	/**
	 * Resolves urlid against this document's url. A full URL comes back in URL form; otherwise
	 * urlid is a file path, resolved against url when relative, for example types.xsd beside a
	 * base ending in schemas/main.xsd gives schemas/types.xsd, and made a file URL when absolute.
	 * Null urlid or null url returns urlid unchanged; an unusable value gives null.
	 */
	private String getAllPath(String urlid) {
		if(urlid == null || url == null)
			return urlid;

		//create full uri
		URL baseUri = null;
		if (url!= null) {
			try {
				baseUri = new URL(url);
			} catch (MalformedURLException ex) {}
		}
		URL uri = null;
		try {
			uri = new URL(urlid);
		} catch (MalformedURLException ex) {

			//treat urlid as file-path
			File file = new File(urlid);
			try {
				//create file uri
				if (!file.isAbsolute() && baseUri != null) {
					uri = new URL(baseUri, file.getPath());
				} else {
					uri = file.toURL();
				}
			} catch (MalformedURLException ex2) {
			}
		}

		if (uri != null) {
			return uri.toString();
		} else {
			return null;
		}

	}


	/**
	 * Two passes over all nodes. The first collects each element's attributes from the declaration
	 * its type points to, unless that is a built-in type, or else from its own nested
	 * declarations, adding them through addAttDefs. Data type settings are attached next, since
	 * attaching to an attribute needs the element's attributes in place. The second pass sets each
	 * element's content kind.
	 */
	@Override
	public void resolveAttrOnElement() {
            int n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = nodes.elementAt(i);
                // element declaration
                if (node.getNodeType() == XSD_ELEMENT_DECL) {
                    XsdElementDeclNode elenode = (XsdElementDeclNode) node;
                    XsdChildren child = null;
                    if(elenode.getTypeAttr() != null){
                        XsdTypeRef typeattr = elenode.getTypeAttr();
                        typeattr.getXsdDecl();
                        XsdDeclNode tmpdeclnode = typeattr.getDeclNode();
                        // Built-in types carry no attributes, so their declaration is not
                        // searched.
                        if ( tmpdeclnode.getNodeType() != XSD_BUILD_DATA) {
                            child = tmpdeclnode.getChildren();
                        }
                    }else{
                        if (elenode.hasChildren()){
                            child = elenode.getChildren();
                        }
                    }
                    if (child != null) {
                        Vector childList = child.getChildrenList();
                        Vector attList = new Vector();
                        ElementAddAttDef(childList,attList,null);
                        if(attList.size() > 0){
                            elenode.addAttDefs(attList);
                        }
                    }
                }
            }

            addDataTypeDeclOnEleAttr();
            n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = nodes.elementAt(i);
                if (node.getNodeType() == XSD_ELEMENT_DECL) {
                    XsdElementDeclNode elenode = (XsdElementDeclNode) node;
                    // The kind starts as MIXED and becomes CHILDREN when getChildNames is not
                    // empty. When the first nested declaration is a complexType, a mixed type
                    // gives MIXED, one without contents EMPTY, and one whose first child is an any
                    // model group ANY; otherwise the earlier value stays. An element with a
                    // complexType holding a sequence of named elements ends as CHILDREN.
                    int type = XsdElementDecl.MIXED;
                    Vector child = elenode.getChildNames();
                    if (child.size() > 0){
                        type = XsdElementDecl.CHILDREN;
                    }

                    if (!elenode.hasChildren()) {
                        elenode.setType(type);
                    } else{
                        XsdChildren child1 = elenode.getChildren();
                        Vector childList1 = child1.getChildrenList();
                        if (childList1.size() > 0){
                            XsdDeclNode node1 = (XsdDeclNode) childList1.elementAt(0);
                            // complex type
                            if (node1.getNodeType() == XSD_COMPLEXTYPE_DECL) {
                                ComplexTypeNode cmp = (ComplexTypeNode) node1;
                                if (cmp.getMixedBool()) {
                                    type = XsdElementDecl.MIXED;
                                }

                                if (!cmp.hasChildren()) {
                                    type = XsdElementDecl.EMPTY;
                                } else{
                                    XsdChildren child2 = cmp.getChildren();
                                    Vector ChildList2 = child2.getChildrenList();
                                    if (ChildList2.size() > 0){
                                        XsdDeclNode node2 = (XsdDeclNode) ChildList2.elementAt(0);
                                        // model group
                                        if (node2.getNodeType() == XSD_MGS_DECL) {
                                            MgsDeclNode mgs =  (MgsDeclNode) node2;
                                            if(mgs.getModel() == MgsDecl.ANY)
                                                type = XsdElementDecl.ANY;
                                        }
                                    }
                                }
                            }
                        }
                        elenode.setType(type);
                    }
                }
            }
	}

	/**
	 * Collects the attributes that apply to one element. Nested elements and model groups are
	 * skipped, so attributes of child elements are not pulled up; complexType and content-model
	 * nodes are descended into. Named local attributes are added as they are; a ref attribute adds
	 * the referenced global, or its contents when that has no name.
	 */
	private void ElementAddAttDef(Vector childList,Vector attList,XsdDeclNode attgrp){
            int n = childList.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = (XsdDeclNode) childList.elementAt(i);
                if (node.getNodeType() == XSD_ELEMENT_DECL
                   || node.getNodeType() == XSD_MGS_DECL) { // element and model group nodes hold no attributes
                } else if (node.getNodeType() == XSD_COMPLEXTYPE_DECL) {
                    XsdChildren childnode =
                    ((ComplexTypeNode) node).getChildren();
                    if (childnode != null){
                        ElementAddAttDef(childnode.getChildrenList(),
                                attList,attgrp);
                    }
                } else if (node.getNodeType() == XSD_CONTENTMODEL_DECL) {
                    XsdChildren childnode = ((ContentModelNode) node).getChildren();
                    if (childnode != null){
                        ElementAddAttDef(childnode.getChildrenList(),
                                attList,attgrp);
                    }
                } else if (node.getNodeType() == XSD_ATTDEF_DECL) {
                    XsdAttDefNode attrnode = (XsdAttDefNode)node;
                    if(attrnode.isRef()){
                        XsdTypeRef typeref = attrnode.getRef();
                        XsdDeclNode tmpdeclnode = typeref.getDeclNode();
                        if(tmpdeclnode != null){
                            XsdAttDefNode attrdef = (XsdAttDefNode)tmpdeclnode;
                            if (attrdef.getNodeName() != null)
                                attList.addElement(attrdef);
                            else{
                                XsdChildren childnode = attrdef.getChildren();
                                if (childnode != null){
                                    ElementAddAttDef(childnode.getChildrenList(),
                                            attList,attgrp);
                                }
                            }
                        }
                    }else{
                        if (attrnode.getNodeName() != null)
                            attList.addElement(attrnode);
                    }
                } else if (node.getNodeType() == XSD_ATTRGRP_DECL) {
                    // attgrp holds the attribute group being expanded; a group met inside it with
                    // the same name is skipped, which keeps a group that names itself from
                    // expanding without end. attgrp is cleared after each group, so the check
                    // spans one group at a time.
                    AttributeGroupNode attgrpnode = (AttributeGroupNode)node;
                    // skip an attribute group that refers to the one being expanded
                    if(attgrp != null){
                        if(attgrp.getNodeName().equals(attgrpnode.getNodeName())){
                            attgrp = null;
                            continue;
                        }
                    }else if(attgrp == null){
                        attgrp = attgrpnode;
                    }
                    // A ref group is expanded from the global definition it resolved to; an
                    // unresolved one adds nothing.
                    if(attgrpnode.isRef()){
                        XsdTypeRef typeref = attgrpnode.getRef();
                        XsdDeclNode tmpdeclnode = typeref.getDeclNode();
                        if(tmpdeclnode != null){
                            XsdChildren childnode = ((AttributeGroupNode)tmpdeclnode).getChildren();
                            if (childnode != null){
                                ElementAddAttDef(childnode.getChildrenList(),
                                        attList,attgrp);
                            }
                        }
                    }else{
                        XsdChildren childnode = ((AttributeGroupNode)node).getChildren();
                        if (childnode != null){
                            ElementAddAttDef(childnode.getChildrenList(),
                                    attList,attgrp);
                        }
                    }
                    attgrp = null;
                } else if (node.getNodeType() == XSD_DERIVATION_DECL) {
                    // A derivation without a base reference contributes only its own attributes.
                    // An extension of a complex base first adds the base type's attributes, then
                    // its own: extending AddressType with country gives AddressType's attributes
                    // followed by country. A restriction adds only its own, and a simple or
                    // built-in base contributes none.
                    DerivationNode derinode = (DerivationNode)node;
                    XsdTypeRef typeref = derinode.getBase();
                    if(typeref == null){
                        XsdChildren childnode = derinode.getChildren();
                        if (childnode != null){
                            ElementAddAttDef(childnode.getChildrenList(),
                                    attList,null);
                        }
                    }else{
                        // an extension also takes the attributes of its base type
                        if(derinode.getDerivationMode() == Derivation.EXTENSION){
                            XsdDeclNode tmpdeclnode = typeref.getDeclNode();
                            if(tmpdeclnode != null
                                && tmpdeclnode.getNodeType() == XSD_COMPLEXTYPE_DECL){
                                XsdChildren childnode = ((ComplexTypeNode) tmpdeclnode).getChildren();
                                if (childnode != null){
                                    ElementAddAttDef(childnode.getChildrenList(),
                                        attList,null);
                                }
                            }

                        }
                        XsdChildren childnode = derinode.getChildren();
                        if (childnode != null){
                            ElementAddAttDef(childnode.getChildrenList(),
                                    attList,null);
                        }
                    }
                } else if(node.getNodeType() == XSD_MODELGRP_DECL){
                }
            }
        }


	/**
	 * Chooses the root element: the first element directly under the schema node that has nested
	 * declarations or named children; failing that, the first element directly under the schema at
	 * all; with no such element the root is null. The chosen root's parents field is cleared.
	 */
	@Override
	public void resolveHierarchy() {

            XsdElementDeclNode first = null;
            XsdElementDeclNode simpleFirstElement = null;
            int n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = nodes.elementAt(i);
                if (node.getNodeType() == XSD_ELEMENT_DECL) {
                    // Only top-level elements of the document can be the root.
                    XsdDeclNode parentnode = node.getParentDecl();
                    // Only elements whose parent is the schema node are candidates; nested
                    // elements are never chosen.
                    if (parentnode.getNodeType() == XSD_SCHEMA) {
                        XsdElementDeclNode elenode = (XsdElementDeclNode) node;
                        if (elenode.hasChildren()){
                            first = (XsdElementDeclNode) node;
                            break;
                        } else{
                            Vector v = elenode.getChildNames();
                            if (v.size() > 0){
                                first = (XsdElementDeclNode) node;
                                break;
                            }
                            if (simpleFirstElement == null){
                                simpleFirstElement = (XsdElementDeclNode) node;
                            }
                        }
                    }
                }
            }

            // An element with content beats a bare one declared earlier: with a bare order
            // declared before an item that has content, item becomes the root.
            if (first != null){
                rootElement = first;
                rootElement.parents = null;
            }else{
                rootElement = null;
                if (simpleFirstElement != null){
                    rootElement = simpleFirstElement;
                    rootElement.parents = null;
                }
            }
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = nodes.elementAt(i);
                if (node.getNodeType() == XSD_ELEMENT_DECL) {
                    XsdDeclNode parent = node.getParentDecl();
                    if (parent.getNodeType() == XSD_SCHEMA && rootElement != node) {
                        return;
                    }
                }
            }
            return;
	}


	/**
	 * Returns the reader of the last load that did not finish.
	 *
	 *@return docReader
	 * @see com.belratia.common.io.XReader
	 */
	public XReader getErrorXReader() {
		// Non-null only after a load failed partway, since load clears docReader on success.
		return docReader;
	}

	/**
	 *  Loads the XSDDocument by the specified URL.
	 *
	 *@param  address  The URL of the XSDDocument you want to load.
	 *@param  parentSchema  The URL path of the XSDDocument you want to loading
	 *@return  bool value if load fail return false
	 *@exception  XSDException  if the schema is invalid.
	 */
	@Override
	public boolean load(String address,String parentSchema)
			throws XSDException, IOException {

		// Loads as a main document, so this document's url is taken from the reader.
		return load(address,false,parentSchema);
	}

	/**
	 *  Loads the XSDDocument by the specified URL.
	 *
	 *@param  address  The URL of the XSDDocument you want to load.
	 *@param isExternal is external schema
	 *@param  parentSchema  The URL path of the XSDDocument you want to loading
	 *@return  bool value if load fail return false
	 *@exception  XSDException  if the schema is invalid.
	 */
	public boolean load(String address, boolean isExternal, String parentSchema)
			throws XSDException, IOException {
		// Takes address as a URL when it parses as one, otherwise as a file path. A file that does
		// not exist is looked for under parentSchema, so types.xsd with parentSchema /schemas
		// gives /schemas/types.xsd, and parentSchema then becomes the file's directory so nested
		// includes resolve beside this file.
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException ex){}

		if(url == null){
			File file = new File(address);
			if(!file.exists())
				file = new File(parentSchema+"/"+address);
			url = file.toURL();
			address = url.toString();
			parentSchema = file.getParent();
		}
		/*
		 * The schema prefix is read from the first bytes of the file
		 * and kept in the properties for parseXSDDecl.
		 */
		String prefix = properties.getValue("schemaPrefix");
		// A prefix already in the properties is kept, so a caller can set it beforehand; otherwise
		// a separate reader scans for it and is closed even when the scan fails.
		if (prefix == null) {
			//add or change new prefix on schemaPrefix properties
			XReader tmpReader = XReader.createReader(url, false);
			try {
				prefix = getPrefixInputStream(tmpReader);
			} finally {
				tmpReader.close();
			}
			properties.repleace("schemaPrefix", prefix);
		}
		// A fresh reader is used for validation; an XSDException from it is raised again at this
		// reader's position with its message id kept, and the reader is closed in every case.
		XReader parseReader = XReader.createReader(url, false);
		try {
			if (!parseXMLSchema(parseReader, prefix)) {
				return false;
			}
		} catch (XSDException ex) {
			//report the error at the position of the reader
			fatal(ex.getException(),ex.getMessageID(), parseReader);
		} finally {
			parseReader.close();
		}
		//
		//read with the stored encoding if there is one
		//
		String encoding = properties.getValue("encoding");
		// With a stored encoding the stream is decoded with it; otherwise the reader works out the
		// encoding itself.
		if (encoding == null) {
			docReader = XReader.createReader(url, false);
		} else {
			docReader = XReader.createReader(url.openStream(), encoding);
		}
		try{
			// Only a main document takes its url from the reader; an external one keeps the
			// location it was built with.
			if (!isExternal) {
				this.url = docReader.getSystemId();
			}
			// The encoding the reader actually used replaces the stored one, so write and save put
			// it in the XML declaration.
			properties.repleace("encoding", docReader.getEncoding());
			parseXSDDecl(docReader, false, parentSchema);
			docReader.peekWhitespace();
			// Anything other than whitespace after the declarations raises INVALID_CHAR naming the
			// first extra character.
			if (!docReader.isEOF()) {
				fatal("INVALID_CHAR", docReader, String.valueOf(docReader.getc()));
			}
			docReader.close();
			// docReader is cleared only on success, so getErrorXReader returns the reader of a
			// failed load; on any exception it is closed but kept.
			docReader = null;
			return true;
		}finally{
			if (docReader != null) {
				try{
					docReader.close();
				}catch(Exception ex){}
			}
		}

	}

	/**
	 *  Save structure of the XSDDocument to optional file name.
	 *
	 *@param  address  Where you want to save the XSDDocument specify file name.
	 * @exception  IOException  if the file was wrong.
	 */
	@Override
	public void save(String address)
			throws IOException {
		// A file URL becomes its path, e.g. "file:/home/a.xsd" becomes "/home/a.xsd".
		if (address.startsWith("file:/")) {
			address = FileEx.urlToFile(address);
		}
		File file = new File(address);

		// The encoding property is in MIME form and is converted to the Java charset name before
		// use.
		String encoding = this.getEncoding();
		OutputStreamWriter writer = null;
		if(encoding!=null){
			encoding = MIME2Java.convert(encoding);
		}
		try{
			// Charset.forName throws IllegalArgumentException for an unknown or unsupported name,
			// which becomes an IOException below; the check runs before the file is opened.
			if(encoding!= null)Charset.forName(encoding).newEncoder();
			if (encoding == null){
				writer = new OutputStreamWriter(new FileOutputStream(file));
				// Without an encoding property the platform default is used and recorded, in MIME
				// form, before writing, so the XML declaration names the encoding actually used.
				putProperty("encoding", MIME2Java.reverse(writer.getEncoding()));
			}
			else
				writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
			write(writer);
			// After a successful write the document's url points at the saved file.
			url = file.toURL().toString();

			writer.close();
		}catch(IllegalArgumentException e){
			try{if (writer!= null)writer.close();}catch(Exception ex){}
			throw new IOException(e.getMessage());
		}catch(IOException e){
			try{if (writer!= null)writer.close();}catch(Exception ex){}
			throw e;
		}
	}

	/**
	 * Loads the XSDDocument by the specified URL, Schema description generates from
	 * the loaded XML document.
	 * It is same with the following description.
	 * <PRE>
	 *   XSDDocument xsd = new XSDDocument();
	 *   xsd.loadByXML(url);
	 * </PRE>
	 *  @param  address URL of the XSDDocument you want to load.
	 */
	@Override
	public void loadByXML(String address)
			throws XSDException, IOException {

		// Builds declarations from an XML instance instead of a schema. address is used as a file
		// when such a file exists, otherwise as a URL, which throws MalformedURLException when it
		// is neither.
		URL url = null;
		try {
			File file = new File(address);
			if (file.exists()) {
				url = file.toURL();
			}
		} catch (IOException ex) {
		}
		if (url == null) {
			url = new URL(address);
		}
		InputSource is;
		// A stored encoding decodes the stream; otherwise the input source is left to detect it.
		String encoding = properties.getValue("encoding");
		if (encoding == null) {
			is = XReader.createInputSource(url, false);
		} else {
			is = new InputSource(XReader.createReader(url.openStream(), encoding));
			is.setSystemId(url.toString());
		}

		// The detected encoding replaces the stored one only when the input source reports one;
		// the version is always set to 1.0.
		encoding = is.getEncoding();
		if (encoding != null) {
			properties.repleace("encoding", encoding);
		}
		properties.repleace("version", "1.0");
		IXmlParser parser;
		try {
			parser = XmlParser.getXmlParser();
			// Parse errors become XSDExceptions; a SAXParseException keeps its line and column,
			// other failures carry 0 for both.
			doc = parser.createXmlDocument(is, false);
		} catch (SAXParseException ex) {
			throw new XSDException(null, ex.getPublicId(), ex.getSystemId(),
					ex.getLineNumber(), ex.getColumnNumber(), ex);
		} catch (SAXException ex) {
			throw new XSDException(null, is.getPublicId(), is.getSystemId(), 0, 0, ex);
		} catch (ParserConfigurationException ex) {
			throw new XSDException(null, is.getPublicId(), is.getSystemId(), 0, 0, ex);
		}
		this.url = address;

		DocumentType dt = doc.getDoctype();

		// Both branches do the same, so a DOCTYPE makes no difference here.
		if (dt == null) {
			extractFromXML(doc);
		} else {
			extractFromXML(doc);
		}
	}

	/**
	 * Registers the extractor's element declarations directly in elementDecls and nodes, each
	 * followed by its attributes, without appendChild, so the global and path tables receive
	 * nothing from these declarations.
	 */
	void extractFromXML(Document document) throws XSDException {
		XSDExtractor eg = new XSDExtractor(document);
		XsdElementDecl[] decls = eg.getElementDecls(this);
		int n = decls.length;
		for (int i = 0; i < n; i++) {
			XsdElementDecl elem = decls[i];
			String s = elem.getNodeName();
			elementDecls.put(s, elem);
			nodes.addElement(elem);
			XsdDeclNodeList attlist = elem.getAttListDecls();
			int n1 = (attlist == null) ? 0 : attlist.size();
			for (int j = 0; j < n1; j++) {
				nodes.addElement(attlist.item(j));
			}
		}
	}

	/**
	 * Returns a <CODE>Vector</CODE> that contains the names of the elements
	 * from the root down to the parent of the node named <CODE>name</CODE>.
	 * The <CODE>Vector</CODE> is returned empty if this document has no name.
	 *
	 *@param  name element name, or attribute name starting with '@'.
	 *@return  Vector of the path-name strings from the root.
	 */
	public Vector getPathNamesStringToRoot(String name) {
		// Lists element names from the root down. For a plain name the walk starts at the
		// element's parent, so the element is left out: item inside order gives [order]. For @id
		// the first attribute named id in list order is taken and its element included: [order,
		// item]. Only element ancestors contribute; an unknown name gives an empty list.
		Vector v = new Vector();
		if (this.name == null) {
			return v;
		}

		XsdElementDecl decl = null;
		XsdDeclNode cur = null;
		if (name.startsWith("@")) {
			name = name.substring(1);
			int n = nodes.size();
			for (int i = 0; i < n; i++) {
				XsdDeclNode node = nodes.item(i);
				if (node.getNodeType() == XSD_ATTDEF_DECL) {
					if (name.equals(node.getNodeName())) {
						name = ((XsdAttDef) node).getElementName();
						decl = getElementDecl(name);
						break;
					}
				}
			}
		} else {
			XsdElementDeclNode parentDecl = (XsdElementDeclNode)
				getElementDecl(name);
			if (parentDecl != null) {
				cur = parentDecl.getParentDecl();
			}
		}
		if (decl != null) {
			cur = (XsdDeclNode) decl;
		}
		for (; cur != null; cur = cur.getParentDecl()) {
			if (cur.getNodeType() == XSD_ELEMENT_DECL) {
				v.insertElementAt(((XsdElementDecl) cur).getName(), 0);
			}
		}
		return v;
	}

	/**
	 * Converts an array of node names to a path string separated by the
	 * character <CODE>split</CODE>.
	 * An element that may occur more than once in its parent is followed by
	 * <CODE>[*]</CODE>. The path ends at the first name that is not declared,
	 * or after an attribute name starting with '@'.
	 *
	 *@param  names Array that contains the path list of the nodes.
	 *@param  split  The character to separate the path.
	 *@return Path string from the root.
	 */
	@Override
	public String getAbsolutePath(String[] names, char split) {
		// Walks the names from the root: the first is looked up by name, each later one by the
		// path built so far, with the root-dropping fallback of getElementDeclByName. A name that
		// occurs more than once in its parent gets [*]. For example order, item, @id with split /
		// gives /order/item[*]/@id when order holds several items and item declares id.
		int n = names.length;
		if (n < 1) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		XsdElementDecl parentDecl = null;
		for (int i = 0; i < n; i++) {
			String name = names[i];
			if (name.startsWith("@")) {
				if (parentDecl != null) {
					XsdAttDef att = parentDecl.getAttListDecl(name.substring(1));
					if (att != null) {
						sb.append(split).append(name);
					}
				}
				return sb.toString();
			}
			char c = 0;
			if (parentDecl != null) {
				int num = ((XsdElementDeclNode)parentDecl).getOccurrenceSubElement(name);
				if (num > 1) {
					c = '*';
				}
			}
			// sb2 holds the plain path used for lookups, while sb holds the output with the [*]
			// marks.
			sb2.append(split).append(name);
			if (parentDecl == null) {
				parentDecl = getElementDecl(name);
			} else {
				parentDecl = getElementDeclByName(sb2.toString());
			}
			if (parentDecl == null) {
				break;
			}
			sb.append(split).append(name);
			if (c != 0) {
				sb.append('[').append(c).append(']');
			}
		}
		return sb.toString();
	}

	/**
	 * Narrows the document to what is reachable from root: nodes and elementDecls are rebuilt with
	 * root first and the rest in depth-first order, root becomes the root element and its name the
	 * document name. The global, path and attribute tables are left as they were. An unknown root
	 * changes nothing.
	 */
	public void filterAndSort(String root) {
		XsdElementDeclNode elem = (XsdElementDeclNode) getElementDecl(root);
		if (elem == null) {
			return;
		}
		rootElement = elem;
		name = rootElement.getNodeName();

		XsdDeclNodeListImpl nodes1 = new XsdDeclNodeListImpl(nodes.size());
		Hashtable elementDecls1 = new Hashtable();
		filterAndSort(elem, nodes1, elementDecls1);
		nodes = nodes1;
		elementDecls = elementDecls1;
	}

	/**
	 * Adds the element, then its attribute definitions in Hashtable order, then each sub-element
	 * not yet seen by name; checking names before recursing keeps recursive content models from
	 * looping and lists each name once.
	 */
	private void filterAndSort(
			XsdElementDeclNode elem,
			XsdDeclNodeListImpl nodes1,
			Hashtable elementDecls1) {
		nodes1.addElement(elem);
		elementDecls1.put(elem.getNodeName(), elem);
		Hashtable attlist = elem.attributeDefs;
		if (attlist != null) {
			Enumeration en = attlist.elements();
			while (en.hasMoreElements()) {
				nodes1.addElement((XsdDeclNode) en.nextElement());
			}
		}
		XsdDeclNodeList list = elem.getSubElementDecls();
		int n = list.getLength();
		for (int i = 0; i < n; i++) {
			XsdElementDeclNode elem1  = (XsdElementDeclNode) list.item(i);
			if (!elementDecls1.containsKey(elem1.getNodeName())) {
				filterAndSort(elem1, nodes1, elementDecls1);
			}
		}
	}

	/**
	 * Never throws: any exception is kept in lastErr, and a cleared lastErr marks success. When
	 * the extractor finds nothing, an empty document is still returned with doc set; both DOCTYPE
	 * branches do the same.
	 */
	public static XSDDocument createXSDByXML(Document document) {
		XSDDocument xsd = new XSDDocument();
		try {
			DocumentType dt = document.getDoctype();
			if (dt == null) {
				XSDDocument extracted = extractFromXML0(document);
				if (extracted != null) {
					xsd = extracted;
				}
				xsd.doc = document;
			} else {
				XSDDocument extracted = extractFromXML0(document);
				if (extracted != null) {
					xsd = extracted;
				}
				xsd.doc = document;
			}
			xsd.lastErr = null;
		} catch (Exception ex) {
			xsd.lastErr = ex;
		}
		return xsd;
	}

	public Exception getLastErr() {
		return lastErr;
	}

	/**
	 * Returns null when the extractor holds no entries. The first name becomes the document name,
	 * and names with no contents are skipped.
	 */
	static XSDDocument extractFromXML0(Document document)
			throws XSDException {
		// Each declaration goes through appendChild, so it is indexed under its name and path, and
		// is marked global only if its parent is a schema node.
		XSDExtractor eg = new XSDExtractor(document);
		int max = eg.size();
		if (max <= 0) {
			return null;
		}
		XSDDocument xsd = new XSDDocument();
		for (int i = 0; i < max; i++) {
			String sn = eg.getElementName(i);
			if (i == 0) {
				xsd.name = sn;
			}
			String ec = eg.getElementContents(i);
			if (ec != null) {
				XsdDeclNode eleNode = xsd.createElementDecl(sn, ec);
				xsd.appendChild(eleNode);
			}
		}
		return xsd;
	}

	/**
	 * Replaces newlines, carriage returns and % * [ ] < > & by decimal character references, e.g.
	 * "a<b" becomes "a&#60;b". Text with none of them is returned as the same object.
	 */
	public static String serializied(String str) {
		// Scans once for the first special character; when none is found the same object is
		// returned. Otherwise the text before it is copied and the rest converted one character at
		// a time, so x]y becomes x&#93;y and a line feed becomes &#10;.
		if (str == null) {
			return null;
		}
		int n = str.length();
		int k = 0;
		char c = 0;
		for (; k < n; k++) {
			c = str.charAt(k);
			if (c == '\n'
					|| c == '\r'
					|| c == '%'
					|| c == '*'
					|| c == '['
					|| c == ']'
					|| c == '<'
					|| c == '>'
					|| c == '&') {
				break;
			}
		}
		if (k == n) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		if (k > 0) {
			sb.append(str.substring(0, k));
		}
		sb.append("&#").append((int) c).append(';');
		for (k++; k < n; k++) {
			c = str.charAt(k);
			if (c == '\n'
					|| c == '\r'
					|| c == '%'
					|| c == '*'
					|| c == '['
					|| c == ']'
					|| c == '<'
					|| c == '>'
					|| c == '&') {
				sb.append("&#").append((int) c).append(';');
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * Reverses serializied for decimal and hex references, e.g. "a&#60;b" and "a&#x3C;b" both give
	 * "a<b". A reference without ';' runs to the end of the string. Only the first '&' decides
	 * whether decoding starts: when it is not followed by '#', the string comes back unchanged.
	 */
	public static String unSerializied(String str) {
		// Decoding starts at the first &. A reference whose number does not parse, such as &#zz;,
		// is copied as it stands, semicolon included, and a later & not followed by # is kept as a
		// plain character. Without a semicolon the number runs to the end, so &#65 gives A.
		if (str == null) {
			return null;
		}
		int n = str.length();
		int k = 0;
		for (; k < n; k++) {
			if (str.charAt(k) == '&') {
				break;
			}
		}
		if (k > n - 1) {
			return str;
		}
		if (k + 1 >= n || str.charAt(k + 1) != '#') {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		if (k > 0) {
			sb.append(str.substring(0, k));
		}

		while (k < n) {
			char c = str.charAt(k);
			if (c == '&') {
				int k1 = k + 1;
				if (k1 < n && str.charAt(k1) == '#') {
					k1++;
					int base = 10;
					if (k1 < n
							&& (str.charAt(k1) == 'x' || str.charAt(k1) == 'X')) {
						k1++;
						base = 16;
					}
					int k2;
					for (k2 = k1; k2 < n; k2++) {
						if (str.charAt(k2) == ';') {
							break;
						}
					}
					if (k2 <= n && k2 > k1) {
						String strnum = str.substring(k1, k2);
						try {
							int num = Integer.parseInt(strnum, base);
							sb.append((char) num);
							k = k2 + 1;
						} catch (Exception ex) {
						}
					}
					// not a valid character reference: keep the text as it is
					if (k < k2) {
						sb.append(str.substring(k, k2));
						k = k2;
					}
					continue;
				}
			}
			sb.append(c);
			k++;
		}
		return sb.toString();
	}

	/**
	 * Manual check: loads a fixed local file, looks up one element and prints the whole document;
	 * an IOException is ignored and an XSDException printed.
	 */
	public static void main(String args[]) {
		try {
			XSDDocument xsd = new XSDDocument();
			xsd.load("c:/B2BProxy2/book.dtd", null);
			XsdElementDeclNode decl =
					(XsdElementDeclNode) xsd.getElementDecl("Item");
			System.out.println(xsd.toString());
		} catch (IOException e) {
		} catch (XSDException e) {
			System.out.println(e);
		}

	}

	/**
	 * The document belongs to no other node.
	 */
	@Override
	public XsdDeclNode getOwner(){
	    return null;
	}

	/**
	 * Wraps e with the locator's position and no message of its own.
	 */
	public static void fatal(Exception e, Locator locator) throws XSDException{
	    throw new XSDException(null, locator, e);
	}
	/**
	 * Looks up the text for msgID without parameters, keeps orgEx as cause and stores msgID on the
	 * exception so load can raise it again with the same id.
	 */
	public static void fatal(Exception orgEx, String msgID, Locator locator) throws XSDException{
	    String msg = msgCatalog.getMessage(msgID);
	    XSDException e = new XSDException(msg, locator, orgEx);
	    e.msgID = msgID;
	    throw e;
	}
	/**
	 * Shorthand for a message without parameters.
	 */
	public static void fatal(String msgID, Locator locator) throws XSDException{
	    fatal(msgID, locator, new Object[0]);
	}


    /**
     * Shorthand for one parameter, such as the missing character in NEED_CHAR or the location in
     * INVALID_URI.
     */
    public static void fatal(String msgID, Locator locator, String s) throws XSDException {
        fatal(msgID, locator, new Object[]{s});
    }

    /**
     * Always throws. The message comes from msgCatalog, which the static initializer loads.
     */
    public static void fatal(String msgID, Locator locator, Object[] parameters) throws XSDException {
        String msg = msgCatalog.getMessage(msgID, parameters);
        XSDException e = new XSDException(msg, locator);
        e.msgID = msgID;
        throw e;
    }

    /**
     * Places the message at the document's public and system ids with line and column 0, for
     * errors found outside a reader such as in appendChild.
     */
    public static void fatal(String msgID, XSDDocument xsd, Object[] parameters) throws XSDException {
        String msg = msgCatalog.getMessage(msgID, parameters);
        XSDException e = new XSDException(msg, xsd.publicId, xsd.systemId, 0, 0);
        e.msgID = msgID;
        throw e;
    }

    /**
     * Fixed type name for the document node.
     */
    @Override
    public String getNodeTypeName() {
        return "XSDDecl";
    }

    /**
     * XMLSchemaネームスペースのプレフィックスを取得します。
     */
    public String getXmlSchemaPrefix() {
        // Prefix bound to the XML Schema namespace in the schema node: an empty string for the
        // default namespace, null when it is not bound or no schema node exists.
        return getPrefixByNamespace("http://www.w3.org/2001/XMLSchema");
    }

    /**
     * デフォルトのデータ型付けを行います。
     */
    public void setDefaultDataTypeDecl() {
        // Gives each element typed with a built-in type a DataTypeDecl: the XData kind from the
        // mapping below, size 0, and the element's fixed value, else its default, else an empty
        // string. An element of type xs:short with default 5 gets XDATA_INT and 5. Built-in types
        // not listed, such as decimal or boolean, get kind 0.
        XsdDeclNode node = null;
        XsdDeclNode typedecl;
        int type = 0;
        int size = 0;
        String val = "";
        for (int i = 0; i < nodes.size(); i++) {
            node = nodes.elementAt(i);
            if (node.getNodeType() == XSD_ELEMENT_DECL) {
                XsdElementDeclNode ele = (XsdElementDeclNode) node;
                XsdTypeRef typeref = ele.getTypeAttr();
                if (typeref != null) {
                    typedecl = typeref.getDeclNode();
                    if (typedecl != null) {
                        if (typedecl.getNodeType() == XSD_BUILD_DATA) {
                            XsdDataTypeImpl dataimpl = (XsdDataTypeImpl) typedecl;
                            size = 0;
                            type = 0;
                            val = "";
                            if (ele.getDefault() != null && ele.getDefault() != "") {
                                val = ele.getDefault();
                            }
                            // fixed is checked after default, so it wins when both are set.
                            if (ele.getFixed() != null && ele.getFixed() != "") {
                                val = ele.getFixed();
                            }
                            // XSDのデータ型をDataTypeDeclの種別に対応付けます
                            switch (dataimpl.getDataType()) {
                                case XsdDataType.STRING:
                                case XsdDataType.NORMALIZED_STRING:
                                case XsdDataType.TOKEN:
                                    type = XData.XDATA_STRING;
                                    break;
                                case XsdDataType.INTEGER:
                                case XsdDataType.POSITIVE_INTEGER:
                                case XsdDataType.NEGATIVE_INTEGER:
                                case XsdDataType.NON_NEGATIVE_INTEGER:
                                case XsdDataType.NON_POSITIVE_INTEGER:
                                case XsdDataType.INT:
                                case XsdDataType.SHORT:
                                case XsdDataType.UNSIGNED_SHORT:
                                    type = XData.XDATA_INT;
                                    break;
                                case XsdDataType.UNSIGNED_INT:
                                case XsdDataType.LONG:
                                case XsdDataType.UNSIGNED_LONG:
                                    type = XData.XDATA_LONG;
                                    break;
                                case XsdDataType.FLOAT:
                                    type = XData.XDATA_FLOAT;
                                    break;
                                case XsdDataType.DOUBLE:
                                    type = XData.XDATA_DOUBLE;
                                    break;
                                default:
                                    break;
                            }
                            DataTypeDecl datadecl = new DataTypeDecl(type, size, val);
                            ele.setDataTypeDecl(datadecl);
                        }
                    }
                }
            }
        }
    }

    /**
     * xsd:string型のタイプ参照ノードを取得します。
     * @return	タイプ参照ノード
     */
    public XsdTypeRef getDefaultTypeReference() {
        //xsi:type="xsd:string"を宣言しているタイプ参照ノード
        String nsPrefix = getXmlSchemaPrefix();
        // Looks for string under the schema prefix in external documents only; with oneself false
        // no placeholder is made, so null means there is no schema node or no external document of
        // that namespace holds string.
        XsdTypeRef typeRedNode = findTypeReferenceProc(null, nsPrefix, "string", XSD_ELEMENT_DECL, XSD_TYPE, false);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // タイプノードがない場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param	name		XSのname
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    public XsdTypeRef findTypeReference(String name, int nodeType, int findType, boolean oneself) {
        //name="Disposition" type="disp:DispositionType"の場合、 disp:DispositionTypeを　'disp:'と'DispositionType'に区分します。
        MyPrefix mp = new MyPrefix(name);

        // The name is split at its first colon: disp:DispositionType gives prefix disp and type
        // DispositionType, and a name without a colon has no prefix and uses the default
        // namespace. A reference not resolved yet is queued in typeNoneDecls for the second pass
        // in parseXSDDecl.
        XsdTypeRef typeRedNode = findTypeReferenceProc(null, mp.getPrefix(), mp.getType(), nodeType, findType, oneself);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // 見つからなくノードに作った場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param	typeRefNode	再利用するタイプ参照ノード（null可）
     * @param      name		XSのname
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    public XsdTypeRef findTypeReference(XsdTypeRef typeRefNode, String name, int nodeType, int findType, boolean oneself) {
        //name="Disposition" type="disp:DispositionType"の場合、 disp:DispositionTypeを　'disp:'と'DispositionType'に区分します。
        MyPrefix mp = new MyPrefix(name);

        // Same as the form above, but the given reference object is filled in when the target is
        // found, so every holder of it sees the update.
        XsdTypeRef typeRedNode = findTypeReferenceProc(typeRefNode, mp.getPrefix(), mp.getType(), nodeType, findType, oneself);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // 見つからなくノードに作った場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param      typeRefNode	再利用するタイプ参照ノード（null可）
     * @param	nsPrefix	ネームスペースのプレフィックス
     * @param	type		タイプ名
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    protected XsdTypeRef findTypeReferenceProc(XsdTypeRef typeRefNode, String nsPrefix, String type, int nodeType, int findType, boolean oneself) {
        // Maps the prefix to a namespace through the schema node's xmlns table, with none standing
        // for the default namespace, then searches external documents of that namespace in order.
        // If nothing is found and oneself is set, this document is searched; if still nothing, an
        // unresolved reference keeping prefix and name is made. xs:int with xs bound to the XML
        // Schema namespace resolves in the built-in pseudo-document.
        XsdDeclNode node = getFirstChild();
        if (node == null || node.getNodeType() != XSD_SCHEMA)    // スキ-マノードがない場合は、終了
        {
            return null;
        }
        SchemaDeclNode schemaNode = (SchemaDeclNode) node;
        Hashtable xmlnsList = schemaNode.getXmlnsList();

        // プレフィックスがない場合は、"none"をキーとして既定のネームスペースを引きます。
        if (nsPrefix == null || nsPrefix == "") {
            nsPrefix = "none";
        }

        // An undeclared prefix yields a null namespace, which matches external documents that have
        // no namespace.
        String nameSpace = (String) xmlnsList.get(nsPrefix);

        XsdDeclNode findTypeNode = null;
        int n = xsds.size();
        boolean isFind = false;
        XSDDocument tmpxsd = null;
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            if (nameSpace == null ? tmpxsd.getNameSpace() == null : nameSpace.equals(tmpxsd.getNameSpace()))
            {
                findTypeNode = tmpxsd.getTypeXsdDeclNode(type, nodeType, findType);
                if (findTypeNode != null) {
                    isFind = true;
                    if (typeRefNode == null) {
                        // A new reference points at the document where the target was found; a
                        // reused one is pointed there and given the name.
                        typeRefNode = new XsdTypeRefNode(tmpxsd, type, nodeType, findType);
                    } else {
                        typeRefNode.setXsdDecl(tmpxsd);            //参照先のXSDを設定します。
                        typeRefNode.setNodeString(type);            //再利用のためTypeRefNodeのnodeString設定
                    }
                    break;
                }
            }
        }
        // ここまで探して無ければ/自XSDにも無ければ、なければ"none"
        if (!isFind && oneself) {
            findTypeNode = getTypeXsdDeclNode(type, nodeType, findType);
            if (findTypeNode != null) {
                if (typeRefNode == null) {
                    typeRefNode = new XsdTypeRefNode(this, type, nodeType, findType);
                } else {
                    typeRefNode.setXsdDecl(this);
                    typeRefNode.setNodeString(type);
                }
            } else {
                // The unresolved reference is a new object even when typeRefNode was passed, so
                // the passed one is left as it was and stays in the queue.
                typeRefNode = new XsdTypeRefNode(nsPrefix, type, nodeType, findType);
            }
        }
        return typeRefNode;
    }

    /**
     * typerefNameに対するプレフィクスを付けます。
     * 例）typeに”xx:Base”のように表現されるが、”yy:xx”を付けるときに利用
     * @param namespace ネームスペース
     * @param typerefName プレフィクスへの追加が必要なタイプ、子ノード
     * @return プレフィクスを追加した文字列
     */
    @Override
    public String getTyperefNameAdditionPrefix(String namespace, String typerefName) {
        // With yy bound to the given namespace, xx becomes yy:xx; an unbound namespace, a missing
        // schema node or the default namespace leave the name unchanged.
        String pre = getPrefixByNamespace(namespace);
        if (pre == null) return typerefName;
        if (pre == "") return typerefName;
        return pre + ":" + typerefName;
    }

    @Override
    public String getPrefixByNamespace(String namespace) {
        // Reverse lookup in the schema node's xmlns table: a null namespace gives an empty string,
        // an unbound namespace or missing schema node gives null, and the default namespace,
        // stored under none, gives an empty string. When several prefixes bind the same namespace,
        // the first in Hashtable order is returned.
        if (namespace == null) {
            return ("");
        }
        XsdDeclNode node = getFirstChild();
        if (node == null || node.getNodeType() != XSD_SCHEMA)    // スキ-マノードがない場合は、終了
        {
            return (null);
        }
        XsdTypeRef typeRefNode = null;
        SchemaDeclNode schemaNode = (SchemaDeclNode) node;
        Hashtable xmlnsList = schemaNode.getXmlnsList();
        if (!xmlnsList.contains(namespace)) {
            return (null);
        }

        Enumeration enumKey = xmlnsList.keys();
        String key = null;
        String nsPrefix = null;
        String tmpNSapce = null;
        while (enumKey.hasMoreElements()) {
            key = (String) enumKey.nextElement();
            tmpNSapce = (String) xmlnsList.get(key);
            if (tmpNSapce.equals(namespace)) {
                nsPrefix = key;
                break;
            }
        }
        if (key == "none") //既定のネームスペースはプレフィックスなし
        {
            nsPrefix = "";
        }
        return (nsPrefix);
    }


    /**
     * スキーマが依存している標準XSDデータ型（XMLSchema）の定義を取得します。
     * @param	vec	標準XSDデータ型のvector
     */
    public void getExternalBuiltinDataType(Vector vec) {
        // Adds every built-in type name, with the prefix bound to the XML Schema namespace and a
        // colon, for example xs:string, taken from the first external document of that namespace;
        // later ones are not visited, and nothing is added when none exists.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            if ("http://www.w3.org/2001/XMLSchema".equals(tmpxsd.getNameSpace())) {
                // データ型用テーブルを検索
                for (Enumeration enumKey = tmpxsd.dataTypeDecls.keys(); enumKey.hasMoreElements();) {
                    key = (String) enumKey.nextElement();
                    node = (XsdDeclNode) tmpxsd.dataTypeDecls.get(key);
                    vec.addElement(prefix + key);
                }
                return;
            }
        }
    }

    /**
     * スキーマが定義しているグローバル属性の要素名を取得します。
     * @param	vec	グローバル属性を格納するVector
     */
    public void getExternalGlobalAttribute(Vector vec) {
        // Adds the names of global attributes: this document's first, with the prefix of its own
        // namespace, then those of each external document with the prefix bound to that document's
        // namespace, for example tns:lang. An unbound namespace gives names without prefix, and
        // nested externals are not visited.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル属性テーブルを検索
        for (Enumeration enumKey = globalAttrDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalAttrDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル属性テーブルを検索
            for (Enumeration enumKey = tmpxsd.globalAttrDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalAttrDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }


    /**
     * スキーマが定義しているグローバル要素の要素名を取得します。
     * @param	vec	グローバル要素を格納するVector
     */
    public void getExternalGlobalElement(Vector vec) {
        // Same listing as getExternalGlobalAttribute, for global elements.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル要素テーブルを検索
        for (Enumeration enumKey = globalElementDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalElementDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル要素テーブルを検索
            for (Enumeration enumKey = tmpxsd.globalElementDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalElementDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルアトリビュートグループの要素名を取得します。
     * @param	vec	グローバルアトリビュートグループを格納するVector
     */
    public void getExternalGlobalAttributeGroup(Vector vec) {
        // Same listing as getExternalGlobalAttribute, for global attribute groups.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバルアトリビュートグループテーブルを検索
        for (Enumeration enumKey = globalAttrgrpDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalAttrgrpDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバルアトリビュートグループテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalAttrgrpDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalAttrgrpDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているGlobalComplexTypeDeclの要素名を取得します。
     * 要素名はprefix `:' GlobalComplexTypeネーム
     * @param	vec	グローバル複合タイプを格納するVector
     */
    public void getExternalGlobalComplexType(Vector vec) {
        // Same listing as getExternalGlobalAttribute, for global complex types.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル複合タイプテーブルを検索
        for (Enumeration enumKey = globalComplexDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalComplexDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル複合タイプテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalComplexDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalComplexDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルシンプルタイプの要素名を取得します。
     * @param	vec	グローバル単純タイプを格納するVector
     */
    public void getExternalGlobalSimpleType(Vector vec) {
        // Same listing as getExternalGlobalAttribute, for global simple types.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル単純タイプテーブルを検索
        for (Enumeration enumKey = globalSimpleDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalSimpleDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル単純タイプテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalSimpleDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalSimpleDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルグループの要素名を取得します。
     * @param	vec	グローバルグループを格納するVector
     */
    public void getExternalGlobalGroup(Vector vec) {
        // Same listing as getExternalGlobalAttribute, for global model groups.
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバルグループテーブルを検索
        for (Enumeration enumKey = globalModelgrpDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalModelgrpDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバルグループテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalModelgrpDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalModelgrpDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * Fills dataTypeDecls with the built-in type names, each mapped to an XsdDataTypeImpl of the
     * matching kind; getTypeXsdDeclNode checks this table first. An exception stops the filling
     * and is ignored, leaving the types added so far.
     */
    private void createDataType() {

        // データ型用テーブルの作成

        try {
            XsdDataTypeImpl decl = new XsdDataTypeImpl(XsdDataType.NORMALIZED_STRING, "normalizedString");
            dataTypeDecls.put("normalizedString", decl);

            decl = new XsdDataTypeImpl(XsdDataType.STRING, "string");
            dataTypeDecls.put("string", decl);

            decl = new XsdDataTypeImpl(XsdDataType.TOKEN, "token");
            dataTypeDecls.put("token", decl);

            decl = new XsdDataTypeImpl(XsdDataType.BYTE, "byte");
            dataTypeDecls.put("byte", decl);

            decl = new XsdDataTypeImpl(XsdDataType.UNSIGNED_BYTE, "unsignedByte");
            dataTypeDecls.put("unsignedByte", decl);

            decl = new XsdDataTypeImpl(XsdDataType.BASE64_BINARY, "base64Binary");
            dataTypeDecls.put("base64Binary", decl);

            decl = new XsdDataTypeImpl(XsdDataType.HEX_BINARY, "hexBinary");
            dataTypeDecls.put("hexBinary", decl);

            decl = new XsdDataTypeImpl(XsdDataType.INTEGER, "integer");
            dataTypeDecls.put("integer", decl);

            decl = new XsdDataTypeImpl(XsdDataType.POSITIVE_INTEGER, "positiveInteger");
            dataTypeDecls.put("positiveInteger", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NEGATIVE_INTEGER, "negativeInteger");
            dataTypeDecls.put("negativeInteger", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NON_NEGATIVE_INTEGER, "nonNegativeInteger");
            dataTypeDecls.put("nonNegativeInteger", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NON_POSITIVE_INTEGER, "nonPositiveInteger");
            dataTypeDecls.put("nonPositiveInteger", decl);

            decl = new XsdDataTypeImpl(XsdDataType.INT, "int");
            dataTypeDecls.put("int", decl);

            decl = new XsdDataTypeImpl(XsdDataType.UNSIGNED_INT, "unsignedInt");
            dataTypeDecls.put("unsignedInt", decl);

            decl = new XsdDataTypeImpl(XsdDataType.LONG, "long");
            dataTypeDecls.put("long", decl);

            decl = new XsdDataTypeImpl(XsdDataType.UNSIGNED_LONG, "unsignedLong");
            dataTypeDecls.put("unsignedLong", decl);

            decl = new XsdDataTypeImpl(XsdDataType.SHORT, "short");
            dataTypeDecls.put("short", decl);

            decl = new XsdDataTypeImpl(XsdDataType.UNSIGNED_SHORT, "unsignedShort");
            dataTypeDecls.put("unsignedShort", decl);

            decl = new XsdDataTypeImpl(XsdDataType.DECIMAL, "decimal");
            dataTypeDecls.put("decimal", decl);

            decl = new XsdDataTypeImpl(XsdDataType.FLOAT, "float");
            dataTypeDecls.put("float", decl);

            decl = new XsdDataTypeImpl(XsdDataType.DOUBLE, "double");
            dataTypeDecls.put("double", decl);

            decl = new XsdDataTypeImpl(XsdDataType.BOOLEAN, "boolean");
            dataTypeDecls.put("boolean", decl);

            decl = new XsdDataTypeImpl(XsdDataType.TIME, "time");
            dataTypeDecls.put("time", decl);

            decl = new XsdDataTypeImpl(XsdDataType.DATETIME, "dateTime");
            dataTypeDecls.put("dateTime", decl);

            decl = new XsdDataTypeImpl(XsdDataType.DURATION, "duration");
            dataTypeDecls.put("duration", decl);

            decl = new XsdDataTypeImpl(XsdDataType.DATE, "date");
            dataTypeDecls.put("date", decl);

            decl = new XsdDataTypeImpl(XsdDataType.G_MONTH, "gMonth");
            dataTypeDecls.put("gMonth", decl);

            decl = new XsdDataTypeImpl(XsdDataType.G_YEAR, "gYear");
            dataTypeDecls.put("gYear", decl);

            decl = new XsdDataTypeImpl(XsdDataType.G_YEAR_MONTH, "gYearMonth");
            dataTypeDecls.put("gYearMonth", decl);

            decl = new XsdDataTypeImpl(XsdDataType.G_DAY, "gDay");
            dataTypeDecls.put("gDay", decl);

            decl = new XsdDataTypeImpl(XsdDataType.G_MONTH_DAY, "gMonthDay");
            dataTypeDecls.put("gMonthDay", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NAME, "Name");
            dataTypeDecls.put("Name", decl);

            decl = new XsdDataTypeImpl(XsdDataType.QNAME, "QName");
            dataTypeDecls.put("QName", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NCNAME, "NCName");
            dataTypeDecls.put("NCName", decl);

            decl = new XsdDataTypeImpl(XsdDataType.ANYURI, "anyURI");
            dataTypeDecls.put("anyURI", decl);

            decl = new XsdDataTypeImpl(XsdDataType.LANGUAGE, "language");
            dataTypeDecls.put("language", decl);

            decl = new XsdDataTypeImpl(XsdDataType.ID, "ID");
            dataTypeDecls.put("ID", decl);

            decl = new XsdDataTypeImpl(XsdDataType.IDREF, "IDREF");
            dataTypeDecls.put("IDREF", decl);

            decl = new XsdDataTypeImpl(XsdDataType.IDREFS, "IDREFS");
            dataTypeDecls.put("IDREFS", decl);

            decl = new XsdDataTypeImpl(XsdDataType.ENTITY, "ENTITY");
            dataTypeDecls.put("ENTITY", decl);

            decl = new XsdDataTypeImpl(XsdDataType.ENTITIES, "ENTITIES");
            dataTypeDecls.put("ENTITIES", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NMTOKEN, "NMTOKEN");
            dataTypeDecls.put("NMTOKEN", decl);

            decl = new XsdDataTypeImpl(XsdDataType.NMTOKENS, "NMTOKENS");
            dataTypeDecls.put("NMTOKENS", decl);

            decl = new XsdDataTypeImpl(XsdDataType.ANYTYPE, "anyType");
            dataTypeDecls.put("anyType", decl);
        } catch (Exception e) {
        }
    }

    /**
     * "xx:yy"やどんな文字列でも、プレフィックスを切り捨ててyyなどの文字列（型）のみを取得する
     * @param value　型名
     * @return プレフィックスを除いた型名
     */
    public static String getValueOnly(String value) {
        // xs:string gives string, a name without a colon is returned unchanged, and null gives
        // null.
        MyPrefix mp = new MyPrefix(value);
        return mp.getType();
    }

    /**
     * Splits a qualified name at its first colon: a:b:c gives prefix a and type b:c, while a
     * leading colon, as in :x, is not taken as a prefix, so the whole text is the type.
     */
    static class MyPrefix {
        String myPrefix = null;
        String myType = null;
        String allStrings = null;

        MyPrefix() {
        }


        MyPrefix(String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }

        void setAllStrings(String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }



        void devideAllString() {

            if (allStrings == null) {
                myPrefix = null;
                myType = null;
                return;
            }

            // i > 0 rather than i >= 0, so an empty prefix is never produced.
            int i = allStrings.indexOf(":");
            if (i > 0) {
                myPrefix = allStrings.substring(0, i);
                myType = allStrings.substring(i + 1);

            } else {
                myPrefix = null;
                myType = allStrings;
            }
        }

        String getPrefix() {
            return myPrefix;
        }

        void setPrefix(String prefix) {
            myPrefix = prefix;
        }

        String getType() {
            return myType;
        }

        void setType(String type) {
            myType = type;
        }

        String getAllStrings() {
            return allStrings;
        }
    }
}
