package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.util.Properties;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XSDDocument implements XSDDecl, XSDSchemaDecl {

    /** external xsd documents */
    protected Vector xsds = new Vector(1);

    /** all declaration nodes */
    protected XsdDeclNodeListImpl nodes = new XsdDeclNodeListImpl(40);

    /** element */
    protected Hashtable elementDecls = new Hashtable(11); // key = name
    /** element name including the path */
    protected Hashtable elementDeclsPath = new Hashtable(11); // key = name path
    /** entity */
    protected Hashtable entityDecls = new Hashtable(11);
    /** attribute */
    protected Hashtable attrDecls = new Hashtable(11); // key = name

    /** global element */
    protected Hashtable globalElementDecls = new Hashtable(11); // key = name
    /** global attribute */
    protected Hashtable globalAttrDecls = new Hashtable(11); // key = name
    /** global complextype */
    protected Hashtable globalComplexDecls = new Hashtable(11); // key = name
    /** global simpletype */
    protected Hashtable globalSimpleDecls = new Hashtable(11); // key = name
    /** global elementgroup */
    protected Hashtable globalModelgrpDecls = new Hashtable(11); // key = name
    /** global attributegroup */
    protected Hashtable globalAttrgrpDecls = new Hashtable(11); // key = name

    /** second data type decl vector */
    protected Vector xsdDataTypeDecls = new Vector(10);
    /** first data type decl table */
    protected Hashtable dataTypeDecls = new Hashtable();

    /** type none data*/
    protected Vector typeNoneDecls = new Vector(11);

    protected Document doc = null;
    /** name */
    protected String name = null;
    /** public id */
    protected String publicId = null;
    /** system id */
    protected String systemId = null;
    /** url */
    protected String url = null;
    /** namespace */
    protected String nameSpace = null;
    /** the exception object last */
    protected Exception lastErr = null;
    /** properties: all option's value */
    protected Properties properties = new Properties();

    /** the end of each declaration on the xsd */
    protected static String eol;
    private XReader docReader = null;
    /** message catalog for error messages */
    static MessageCatalog msgCatalog;

    /**
     * Returns the error message of the passed message id.
     */
    public static String getErrorMessage(String msgId, Object[] paraments) {
        // Relies on the catalog loaded by the static initializer.
        return msgCatalog.getMessage(msgId, paraments);
    }

    /** root element */
    private XsdElementDeclNode rootElement = null;

    static {
        String temp;
        try {
            // Falls back to "\n" when reading the system property is not permitted.
            temp = System.getProperty("line.separator", "\n");
        } catch (SecurityException e) {
            temp = "\n";
        }
        eol = temp;
        // message catalog of the user language, English as the fallback
        String lang = System.getProperty("user.msg.lang", null);
        if( lang == null ){
            lang = Locale.getDefault().getLanguage();
        }
        // The catalog class name is this prefix plus a language code. For example, "ja" gives
        // XSDMessageCatalog_ja.
        String classbase = "com.belratia.jxp.xsd.XSDMessageCatalog_";
        try {
            msgCatalog = (MessageCatalog)Class.forName(classbase + lang).newInstance();
        } catch (Exception e) {
            try {
                msgCatalog = (MessageCatalog)Class.forName(classbase + "en").newInstance();
            } catch (Exception e1) {
                // With neither catalog available the whole process ends with status 1, so
                // getErrorMessage never runs without a catalog.
                System.out.println(e1);
                System.exit(1);
            }
        }
    }

    /**
     * the emtpy constructer.
     */
    public XSDDocument() {
        // Name and url both stay null. getNodeName then falls back to the properties or to the
        // first element declaration.
        this(null, null);
    }

    public XSDDocument(String name) {
        this(name, null);
    }
    public XSDDocument(String name, String url) {
        this.name = name;
        this.url = url;
    }
    // for schema data type
    public XSDDocument(String nameSpace, String url, boolean isDataType) {
        this.nameSpace = nameSpace;
        this.url = url;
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
        int k = 0;
        // The index stays 0 because each removal shifts the remaining nodes down. The loop ends
        // when the list is empty.
        while( k < nodes.size() ){
            nodes.removeElementAt(k);
        }
        elementDecls.clear();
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

    public static XsdElementDecl createElementDecl(XSDDocument xsd, String eleName, String contentspec) 
                                                    throws XSDException {
        XsdElementDecl decl = new XsdElementDeclNode(xsd, eleName, contentspec.toCharArray());
        return decl;
    }
    public static XsdCommentDecl createCommentDecl(XSDDocument xsd, String text) 
                                                    throws XSDException {
        XsdCommentDecl decl = new XsdCommentDeclNode(xsd, text);
        return decl;
    }
    @Override
    public XsdElementDecl createElementDecl(String eleName, String contentspec) 
                                                    throws XSDException {
        XsdElementDecl decl = new XsdElementDeclNode(this, eleName, contentspec.toCharArray());
        return decl;
    }
    public XsdCommentDecl createCommentDecl(String text) 
                                                    throws XSDException {
        XsdCommentDecl decl = new XsdCommentDeclNode(this, text);
        return decl;
    }

    /**
     * This method appends a node to the end of the list of children of this node. 
     * @param newChild  The node to add.
     */
    @Override
    public void appendChild(XsdDeclNode newChild) throws XSDException {
        int type = newChild.getNodeType();
        boolean isGlobalNode = false;
        // A node without a parent declaration is never treated as global. Only direct children of
        // the type-71 node go into the global tables. Nested declarations go only into nodes and,
        // for elements and attributes, into the by-name tables.
        XsdDeclNode parent = newChild.getParentDecl();
        if( parent != null ){
            if( parent.getNodeType() == 71 ){
                // xs:schema 直下の宣言はグローバルと見なす
                isGlobalNode = true;
            }
        }
        
        if( type == 50 ){
            // element node
            String s = newChild.getNodeName();
            if( s != null ){
        	    // A redeclared element name takes over the attribute definitions of the earlier
        	    // declaration with that name before replacing it. This keeps the attributes
        	    // already collected under the old node. elementDecls keeps only the last
        	    // declaration per bare name, while elementDeclsPath below keeps one per path.
        	    XsdElementDeclNode elemdecl = (XsdElementDeclNode)
                                                    elementDecls.get(s);
                if( elemdecl != null ){
                    ((XsdElementDeclNode)newChild).attributeDefs =
                                                    elemdecl.attributeDefs;
                }
        	    elementDecls.put(s, newChild);

                // The path holds element names only, so two elements with the same name under
                // different parents, such as "/order/item" and "/invoice/item", stay distinct in
                // this table.
                String path = getNamePath(newChild);
                elementDeclsPath.put(path, newChild);
                
                if( isGlobalNode ){
                    globalElementDecls.put(s, newChild);
                }
            }
            nodes.addElement(newChild);
            
        } else if( type == 52 ){
            // complextype node
            String s = newChild.getNodeName();
            if( s != null && isGlobalNode ){
                globalComplexDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == 53 ){
            // simpletype node
            String s = newChild.getNodeName();
            if( s != null && isGlobalNode ){
                globalSimpleDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == 56 ){
            // modelgroup node
            String s = newChild.getNodeName();
            if( s != null && isGlobalNode ){
                globalModelgrpDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
         
        } else if( type == 57 ){
            // attributegroup node
            String s = newChild.getNodeName();
            if( s != null && isGlobalNode ){
                globalAttrgrpDecls.put(s, newChild);
            }
            nodes.addElement(newChild);
            
        } else if( type == 55 ){
            // attribute node
        	XsdAttDef attdef = (XsdAttDef)newChild;
            String attname = attdef.getAttributeName();
        	String refname = attdef.getRefName();
        	// An attribute needs either a name or a ref. The message id and the node name are
        	// passed to fatal.
        	if( attname == null && refname == null ){
        		fatal("ATTR_NEED_ELEM", (XSDDocument)this,
        				new Object[]{attdef.getNodeName()});
        	}
            // Attributes given by ref are kept only in nodes, so attrDecls, getAttDef and the
            // global attribute table never return them. A ref is resolved through
            // getGlobalAttrDecls instead.
            if( refname == null ){
                attrDecls.put(attname, newChild);
                if( isGlobalNode ){
                    globalAttrDecls.put(attname, newChild);
                }
            }
            nodes.addElement(newChild);
            
        } else {
        	nodes.addElement(newChild);
        }
    }
    /**
     * Builds the key for elementDeclsPath from the parent chain. Every type-50 node on the chain
     * adds "/" and its name, and other node types add nothing. Example: element "item" inside a
     * complextype inside element "order" under the schema gives "/order/item".
     */
    private String getNamePath(XsdDeclNode node){
        StringBuffer sb = new StringBuffer();
        XsdDeclNode parent = node.getParentDecl();
        if( parent != null ){
            sb.append(getNamePath(parent));
        }
        if( node.getNodeType() == 50 ){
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
        if( nodes.size() <= 0 ){
            return null;
        }
        XsdDeclNode node = null;
        // Returns the first type-71 node, not simply the first entry, and skips any declarations
        // before it. Null when there is no such node.
        for( int i=0; i<nodes.size(); i++){
            node = nodes.elementAt(i);
            if( node.getNodeType() == 71 ){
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
        // Unlike getFirstChild, this returns the last entry whatever its type.
        return nodes.elementAt(nodes.size()-1);
    }
    /**
     * Gets the name of the this doctype.
     * Same as name attribute.
     * @return The name this doctype
     */
    @Override
    public String getNodeName() {
        // Name precedence is the "name" property, then the name given to the constructor, then the
        // name of the first element declaration in nodes. Null if none of these exist.
        String s = properties.getValue("name");
        if( s != null ){
            return s;
        }
        if( this.name != null ){
            return this.name;
        }
        int n = nodes.size();
        for( int i=0; i<n; i++ ){
            XsdDeclNode node = (XsdDeclNode)nodes.elementAt(i);
            if( node.getNodeType() == 50 ){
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
        return this.rootElement;
    }
    /**
     * Gets the type of the this document node.
     * @return The node type.
     */
    @Override
    public int getNodeType() {
        // 72 marks this document. Within this class, 71 marks xs:schema, 50 element, 52
        // complextype, 53 simpletype, 55 attribute, 56 model group and 57 attribute group.
        return 72;
    }
    /**
     * Gets the value of instance available type.
     * @return The xsd available type.
     */
    public int getXSDType() {
        return 0;
    }
    @Override
    public Properties getProperties() {
        return this.properties;
    }
    @Override
    public void setProperties(Properties ps) {
        this.properties = ps;
    }
    @Override
    public String getPublicId() {
        return this.publicId;
    }
    @Override
    public String getSystemId() {
        return this.systemId;
    }
	@Override
	public void putProperty(String name, String value) {
		properties.repleace(name, value);
	}
	
    /**
     * Returns the version of XML Schema
     */
    @Override
    public String getVersion() {
        return properties.getValue("version");
    }
	
    /**
     * Returns the character encoding of XML Schema.
     */
    @Override
    public String getEncoding() {
        return properties.getValue("encoding");
    }
    /**
     * Returns a prefix of schema (xs,xsd...)
     */
    @Override
    public String getSchemaPrefix(boolean sep) {
        // A missing property gives "". With sep, a non-empty prefix gets a colon, so "xs" becomes
        // "xs:" while "" stays "" and no lone ":" is produced.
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
        // Same rule as getSchemaPrefix: a missing property gives "", and a colon is added only to
        // a non-empty prefix.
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
        String location = properties.getValue("schemaLocation");
        // A missing location is returned as "", never null.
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
        String location = properties.getValue("pluralSchemaLocation");
        // A missing location is returned as "", never null.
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
        String location = properties.getValue("pluralSchemaLocationURL");
        // A missing location is returned as "", never null.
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
    	// Only the exact, case-sensitive value "YES" counts. "yes" or a missing property gives
    	// false.
    	String with = properties.getValue("withxsd");
    	if( with == null) return false;
    	if( with.equals("YES") ) return true;
    	return false;
    }

    @Override
    public Document getOwnerDocument() { return doc; }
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
        return (nodes.size() > 0);
    }
	
    /**
     * This is  method for easy printing.
     */
    @Override
    public String toString(){
    	// An IOException from write is dropped, and the text written up to that point is returned.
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
    	// The position is found with indexOf, which compares by equals. A node not in the list
    	// gives null, and so does the first node.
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
    	// Null for a node not in the list and for the last node.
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
        return nodes;
    }
    /**
     * @result The Vector of all node name
     */
    @Override
    public Vector getAllDeclName(){
        // One entry per node in list order, null for nameless nodes, so indexes line up with
        // getAllDeclNode.
        int n = nodes.size(); XsdDeclNode decl;
        Vector names = new Vector(n);
        for(int i=0; i<n; i++){
            decl = (XsdDeclNode)nodes.elementAt(i);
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
        String s = properties.getValue("version");
        String s1 = properties.getValue("encoding");

        // <?xml ?>
        if( xmlPI ){
            // The XML declaration is written only when version or encoding is set. The space
            // between them is written only when both are set. Example: version "1.0" and encoding
            // "UTF-8" give <?xml version="1.0" encoding="UTF-8"?>.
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
        // Nodes are written in list order up to and including the first type-71 node, and then the
        // loop stops. Nodes before it are written with no separator, and nodes after it are not
        // written by this loop. Without a type-71 node every node is written.
        for(int i=0; i<n; i++){
            XsdDeclNode node = (XsdDeclNode)nodes.elementAt(i);
            if( node.getNodeType() == 71) {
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
        // Only type-7 nodes, the pi declarations, are written, each on its own line, in list
        // order.
        for(int i=0; i<n; i++){
            XsdDeclNode node = (XsdDeclNode)nodes.elementAt(i);
            if( node.getNodeType() == 7){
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
        // Same output as write(out, xmlPI), followed by a line break and then a validation
        // section.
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
            XsdDeclNode node = (XsdDeclNode)nodes.elementAt(i);
            if( node.getNodeType() == 71) {
                out.write(node.toString());
                out.write(XSDDocument.eol);
                break;
            }
            out.write(node.toString());
        }
        out.write(XSDDocument.eol);
        // validation
        n = nodes.size();
        // The validation section writes one line per element (50) or attribute (55) that has a
        // data type declaration. getXML receives the owner names as attribute text, for example
        // element="price" for an element or element="item" attr="id" for an attribute. A null
        // result writes nothing.
        for(int i=0; i<n; i++){
            XsdDeclNode node = (XsdDeclNode)nodes.elementAt(i);
            int type = node.getNodeType();
            if( type == 50 ){
                // element node
                DataTypeDecl dt = node.getDataTypeDecl();
                if( dt != null ){
                    XsdElementDecl element = (XsdElementDecl)node;
                    String attr = "element=\"" + element.getNodeName() + "\"";
                    s = dt.getXML(attr);
                    if( s != null ){
                        out.write(dt.getXML(attr));
                        out.write(XSDDocument.eol);
                    }
                }
            } else if( type == 55 ){
                // attribute node
                DataTypeDecl dt = node.getDataTypeDecl();
                if( dt != null ){
                    XsdAttDef attdef = (XsdAttDef)node;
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
        XsdDeclNode declnode = null;
        // findType 0 resolves a type name: the data types in dataTypeDecls first, then the global
        // types. Only elements (50) may resolve to a complextype, while kinds 55, 63 and 64 look
        // at simpletypes only. Any other node type yields null.
        switch( findType ){
            case 0:
                // search by the type
                switch( nodeType ){
                    case 50:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalComplexDecls(datatype);
                        }
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case 55:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case 63:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    case 64:
                        declnode = (XsdDeclNode)dataTypeDecls.get(datatype);
                        if( declnode == null ){
                            declnode = getGlobalSimpleDecls(datatype);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // findType 1 resolves a ref against the single global table matching the node kind,
            // with no fallback to other kinds.
            case 1:
                // search by the ref name
                switch( nodeType ){
                    case 50:
                        declnode = getGlobalElementDecls(datatype);
                        break;
                    case 55:
                        declnode = getGlobalAttrDecls(datatype);
                        break;
                    case 56:
                        declnode = getGlobalModelgrpDecls(datatype);
                        break;
                    case 57:
                        declnode = getGlobalAttrgrpDecls(datatype);
                        break;
                    default:
                        break;
                }
                break;
            // For 2 and 62 the simpletype is tried before the complextype, the reverse of the
            // element case above. A name defined as both therefore resolves to the simpletype
            // here.
            case 2:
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
        // The local table wins. Otherwise the external documents are searched in order, each one
        // recursively through its own external documents, and the first hit is returned. Null when
        // nothing matches. The other getGlobal*Decls methods use the same order.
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
        XsdElementDeclNode elemdecl = (XsdElementDeclNode)
        											getElementDecl(element);
        // Null when the element is unknown both locally and in the external documents, since
        // getElementDecl searches both.
        if( elemdecl == null ){
        	return null;
        }
        return elemdecl.getAttListDecls();
    }
    public XsdAttDef getAttDef(String attribute){
    	// Searches only this document's attrDecls, not external documents. A stored node of
    	// another type gives null.
    	XsdDeclNode decl = (XsdDeclNode)this.attrDecls.get(attribute);
        if( decl != null && decl.getNodeType() == 55 ) {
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
    	// The bare-name table is tried before the external documents. With duplicate names, the
    	// last declaration appended locally is returned.
    	XsdDeclNode decl = (XsdDeclNode)this.elementDecls.get(element);
        if( decl != null && decl.getNodeType() == 50 ) {
            return (XsdElementDecl)decl;
        } 
        // search external xsd file
        decl = this.getExternalElementDecls(xsds, element);
        if( decl != null && decl.getNodeType() == 50 ) {
            return (XsdElementDecl)decl;
        } 
        return null;
    }
    /**
     * Depth-first search over the given documents in list order. A document's own xsds are
     * searched only when it has no entry for the name at all. If it has an entry of another node
     * type, this method neither returns that entry nor looks into that document's nested xsds. The
     * parameter shadows the field, so the caller chooses the starting list.
     */
    public XsdDeclNode getExternalElementDecls(Vector xsds, String element){
        int n = xsds.size();
        XSDDocument externalxsd = null;
        XsdDeclNode decl = null;
        for( int i=0; i<n; i++){
            externalxsd = (XSDDocument)xsds.get(i);
            decl = (XsdDeclNode)externalxsd.elementDecls.get(element);
            if( decl != null) {
                if( decl.getNodeType() == 50 ){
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
    	// The DOM node is turned into a path and matched against elementDeclsPath, whose keys come
    	// from getNamePath.
    	String name = getNodeNamePath(node);
        return getElementDeclByName(name);
    }
    /**
     * Resolution order for a path: the local elementDeclsPath, then the external documents, then
     * the same pair again for each shorter path that deleteRootNodeName returns, stopping when it
     * returns null. The first type-50 hit wins, so a declaration at a fuller path shadows one at a
     * shorter path. Null when nothing matches.
     */
    private XsdElementDecl getElementDeclByName(String name){
        XsdDeclNode decl = (XsdDeclNode)this.elementDeclsPath.get(name);
        
        if( decl != null && decl.getNodeType() == 50 ) {
            return (XsdElementDecl)decl;
        } 
        // search external xsd file
        decl = this.getExternalElementDeclsPath(xsds, name);
        if( decl != null && decl.getNodeType() == 50 ) {
            return (XsdElementDecl)decl;
        } 
        // search of parent element
        String path = this.deleteRootNodeName(name);
        while( path != null) {
            decl = (XsdDeclNode)this.elementDeclsPath.get(path);
            if( decl != null && decl.getNodeType() == 50 ) {
                return (XsdElementDecl)decl;
            } 
            // search external xsd file
            decl = this.getExternalElementDeclsPath(xsds, path);
            if( decl != null && decl.getNodeType() == 50 ) {
                return (XsdElementDecl)decl;
            } 
            path = this.deleteRootNodeName(path);
        }
        return null;
    }
}
