package com.belratia.jxp.xsd;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.util.Properties;
import com.belratia.jxp.parser.IXmlParser;
import com.belratia.jxp.parser.XmlParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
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
 */
public class XSDDocument  implements XSDDecl, XSDSchemaDecl {

	protected   XsdDeclNodeListImpl nodes = new XsdDeclNodeListImpl(40);

	/** To store the XsdElementDecl categorized by the element node names. */
	protected   Hashtable elementDecls = new Hashtable(11);

	/** DOM document loaded by loadByXML or passed to createXSDByXML */
	protected   Document doc = null;

	/** XSDDocument name created from loading by the <CODE>XML</CODE> document */
	protected   String name = null;

	/** url to load XSDDocument */
	protected   String url = null;

	/** Last Error Exception When you want to ignore error at loading */
	protected   Exception lastErr = null;

	/** Properties of this document, such as the encoding and the schema prefix. */
	protected   Properties properties = new Properties();

	/**
	 * uses internally when attempting to load by XML Schema description.
	 *  @see #load(java.lang.String,java.lang.String)
	 */
	private XReader docReader = null;

	static  MessageCatalog  msgCatalog;

	private XsdElementDeclNode rootElement = null;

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
	 * Runs in two passes. The first copies attribute definitions onto each element, taken from its
	 * type when it has a type attribute and otherwise from its inline children. The second sets a
	 * type code on each element.
	 */
	@Override
	public void resolveAttrOnElement() {
            int n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = nodes.elementAt(i);
                // element declaration
                if (node.getNodeType() == 50) {
                    XsdElementDeclNode elenode = (XsdElementDeclNode) node;
                    XsdChildren child = null;
                    if(elenode.getTypeAttr() != null){
                        XsdTypeRef typeattr = elenode.getTypeAttr();
                        typeattr.getXsdDecl();
                        XsdDeclNode tmpdeclnode = typeattr.getDeclNode();
                        // A type node of type 73 gives no children here, so no attributes are
                        // copied from it.
                        if ( tmpdeclnode.getNodeType() != 73) {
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
            // The size is read again so the second pass covers the list as it stands after
            // addDataTypeDeclOnEleAttr.
            n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = (XsdDeclNode) nodes.elementAt(i);
                if (node.getNodeType() == 50) {
                    XsdElementDeclNode elenode = (XsdElementDeclNode) node;
                    // Code rules: 5 by default, 8 when the element has child names. Under inline
                    // children only the first child is looked at; a complex type that is mixed
                    // gives 5, one with no children gives 7, which wins over mixed, and one whose
                    // first child is a model group with model 2 gives 6.
                    int type = 5;
                    Vector child = elenode.getChildNames();
                    if (child.size() > 0){
                        type = 8;
                    }

                    if (!elenode.hasChildren()) {
                        elenode.setType(type);
                    } else{
                        XsdChildren child1 = elenode.getChildren();
                        Vector childList1 = child1.getChildrenList();
                        if (childList1.size() > 0){
                            XsdDeclNode node1 = (XsdDeclNode) childList1.elementAt(0);
                            // complex type
                            if (node1.getNodeType() == 52) {
                                ComplexTypeNode cmp = (ComplexTypeNode) node1;
                                if (cmp.getMixedBool()) {
                                    type = 5;
                                }

                                if (!cmp.hasChildren()) {
                                    type = 7;
                                } else{
                                    XsdChildren child2 = cmp.getChildren();
                                    Vector ChildList2 = child2.getChildrenList();
                                    if (ChildList2.size() > 0){
                                        XsdDeclNode node2 = (XsdDeclNode) ChildList2.elementAt(0);
                                        // model group
                                        if (node2.getNodeType() == 54) {
                                            MgsDeclNode mgs =  (MgsDeclNode) node2;
                                            if(mgs.getModel() == 2)
                                                type = 6;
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
	 * Walks a children list depth first and appends every named attribute definition it finds to
	 * attList. Elements and model groups are not entered, so attributes of nested elements stay
	 * with those elements. attgrp is the attribute group being expanded; a group with the same
	 * name met inside it is skipped, which keeps a group that names itself from recursing without
	 * end.
	 */
	private void ElementAddAttDef(Vector childList,Vector attList,XsdDeclNode attgrp){
            int n = childList.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = (XsdDeclNode) childList.elementAt(i);
                if (node.getNodeType() == 50
                   || node.getNodeType() == 54) { // element and model group nodes hold no attributes
                } else if (node.getNodeType() == 52) {
                    XsdChildren childnode =
                    ((ComplexTypeNode) node).getChildren();
                    if (childnode != null){
                        ElementAddAttDef(childnode.getChildrenList(),
                                attList,attgrp);
                    }
                } else if (node.getNodeType() == 58) {
                    XsdChildren childnode = ((ContentModelNode) node).getChildren();
                    if (childnode != null){
                        ElementAddAttDef(childnode.getChildrenList(),
                                attList,attgrp);
                    }
                } else if (node.getNodeType() == 55) {
                    XsdAttDefNode attrnode = (XsdAttDefNode)node;
                    if(attrnode.isRef()){
                        XsdTypeRef typeref = attrnode.getRef();
                        XsdDeclNode tmpdeclnode = typeref.getDeclNode();
                        if(tmpdeclnode != null){
                            XsdAttDefNode attrdef = (XsdAttDefNode)tmpdeclnode;
                            // A referenced attribute with a name is added as declared; one without
                            // a name is expanded through its children.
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
                        // Local attributes without a name are not added.
                        if (attrnode.getNodeName() != null)
                            attList.addElement(attrnode);
                    }
                } else if (node.getNodeType() == 57) {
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
                    // Cleared after each group so the next sibling group starts its own guard.
                    attgrp = null;
                } else if (node.getNodeType() == 62) {
                    DerivationNode derinode = (DerivationNode)node;
                    XsdTypeRef typeref = derinode.getBase();
                    // Derivations pass null as attgrp, so the group guard does not reach below
                    // them.
                    if(typeref == null){
                        XsdChildren childnode = derinode.getChildren();
                        if (childnode != null){
                            ElementAddAttDef(childnode.getChildrenList(),
                                    attList,null);
                        }
                    }else{
                        // an extension also takes the attributes of its base type
                        if(derinode.getDerivationMode() == 1){
                            XsdDeclNode tmpdeclnode = typeref.getDeclNode();
                            if(tmpdeclnode != null
                                && tmpdeclnode.getNodeType() == 52){
                                XsdChildren childnode = ((ComplexTypeNode) tmpdeclnode).getChildren();
                                if (childnode != null){
                                    ElementAddAttDef(childnode.getChildrenList(),
                                        attList,null);
                                }
                            }

                        }
                        // The derivation's own children are walked after the base type, so for an
                        // extension the base attributes come first in attList.
                        XsdChildren childnode = derinode.getChildren();
                        if (childnode != null){
                            ElementAddAttDef(childnode.getChildrenList(),
                                    attList,null);
                        }
                    }
                } else if(node.getNodeType() == 56){
                }
            }
        }


	/**
	 * Picks the root element: the first top-level element that has children or child names,
	 * otherwise the first top-level element at all. rootElement stays null when there is no
	 * top-level element. The chosen root gets no parents.
	 */
	@Override
	public void resolveHierarchy() {

            XsdElementDeclNode first = null;
            XsdElementDeclNode simpleFirstElement = null;
            int n = nodes.size();
            for(int i=0 ; i<n ; i++){
                XsdDeclNode node = (XsdDeclNode) nodes.elementAt(i);
                if (node.getNodeType() == 50) {
                    // Only top-level elements of the document can be the root.
                    XsdDeclNode parentnode = node.getParentDecl();
                    if (parentnode.getNodeType() == 71) {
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
                if (node.getNodeType() == 50) {
                    XsdDeclNode parent = node.getParentDecl();
                    if (parent.getNodeType() == 71 && rootElement != node) {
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
		// A valid URL is used as is; otherwise a local file, and when that file does not exist,
		// the same name under parentSchema. For a file, parentSchema becomes the file's directory
		// and is passed on to parseXSDDecl.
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
		// The prefix is read only when none is stored yet; later loads into the same document
		// reuse the first prefix without reading their own file. Each step opens its own reader
		// because reading consumes the stream.
		if (prefix == null) {
			//add or change new prefix on schemaPrefix properties
			XReader tmpReader = XReader.createReader(url, false);
			prefix = getPrefixInputStream(tmpReader);
			properties.repleace("schemaPrefix", prefix);
		}
		XReader parseReader = XReader.createReader(url, false);
		try {
			if (!parseXMLSchema(parseReader, prefix)) {
				return false;
			}
		} catch (XSDException ex) {
			//report the error at the position of the reader
			fatal(ex.getException(),ex.getMessageID(), parseReader);
		}
		//
		//read with the stored encoding if there is one
		//
		String encoding = properties.getValue("encoding");
		// A stored encoding overrides detection; after the parse the encoding the reader actually
		// used is stored back.
		if (encoding == null) {
			docReader = XReader.createReader(url, false);
		} else {
			docReader = XReader.createReader(url.openStream(), encoding);
		}
		try{
			// An external schema leaves the url of this document unchanged.
			if (!isExternal) {
				this.url = docReader.getSystemId();
			}
			properties.repleace("encoding", docReader.getEncoding());
			parseXSDDecl(docReader, false, parentSchema);
			docReader.peekWhitespace();
			// Anything but whitespace after the schema is rejected with INVALID_CHAR at the first
			// such character.
			if (!docReader.isEOF()) {
				fatal("INVALID_CHAR", docReader, String.valueOf(docReader.getc()));
			}
			docReader.close();
			// docReader is cleared only on success, so getErrorXReader returns the reader of a
			// failed load; on XSDException it is closed but kept.
			docReader = null;
			return true;
		}catch(XSDException e){
			try{
				docReader.close();
			}catch(Exception ex){}
			throw e;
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
		// Strips a file URL prefix, e.g. "file:/C:/a.xsd" becomes "C:/a.xsd".
		if (address.startsWith("file:/")) {
			address = address.substring(6);
			if (address.startsWith("/")) {
				address = address.substring(1);
			}
		}
		File file = new File(address);

		String encoding = this.getEncoding();
		OutputStreamWriter writer = null;
		if(encoding!=null){
			encoding = MIME2Java.convert(encoding);
		}
		try{
			// Charset.forName throws IllegalArgumentException for an unknown or illegal name,
			// which is rethrown below as IOException before the file is opened.
			if(encoding!= null)Charset.forName(encoding).newEncoder();
			if (encoding == null){
				writer = new OutputStreamWriter(new FileOutputStream(file));
				// With no encoding the platform default is used and its name is recorded in the
				// properties before writing.
				putProperty("encoding", MIME2Java.reverse(writer.getEncoding()));
			}
			else
				writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
			write(writer);
			// url points to the saved file after a successful write.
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

		URL url = null;
		try {
			File file = new File(address);
			// A local file of that name takes precedence over reading address as a URL; a
			// MalformedURLException from toURL is an IOException and falls through to new URL.
			if (file.exists()) {
				url = file.toURL();
			}
		} catch (IOException ex) {
		}
		if (url == null) {
			url = new URL(address);
		}
		InputSource is;
		String encoding = properties.getValue("encoding");
		if (encoding == null) {
			is = XReader.createInputSource(url, false);
		} else {
			is = new InputSource(XReader.createReader(url.openStream(), encoding));
			is.setSystemId(url.toString());
		}

		encoding = is.getEncoding();
		if (encoding != null) {
			properties.repleace("encoding", encoding);
		}
		properties.repleace("version", "1.0");
		IXmlParser parser;
		try {
			parser = XmlParser.getXmlParser();
			doc = parser.createXmlDocument(is, false);
		} catch (SAXParseException ex) {
			// Parse errors keep their line and column; other failures are reported at 0, 0.
			throw new XSDException(null, ex.getPublicId(), ex.getSystemId(),
					ex.getLineNumber(), ex.getColumnNumber(), ex);
		} catch (SAXException ex) {
			throw new XSDException(null, is.getPublicId(), is.getSystemId(), 0, 0, ex);
		} catch (ParserConfigurationException ex) {
			throw new XSDException(null, is.getPublicId(), is.getSystemId(), 0, 0, ex);
		}
		// address is kept as given, not the resolved URL.
		this.url = address;

		DocumentType dt = doc.getDoctype();

		if (dt == null) {
			extractFromXML(doc);
		} else {
			extractFromXML(doc);
		}
	}

	/**
	 * Registers each extracted element by name and appends it to nodes followed by its attribute
	 * definitions. A second element with the same name replaces the first in elementDecls, while
	 * nodes keeps both.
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
		// The path runs root first and excludes the named element itself. For "@x" the first
		// attribute named x in nodes decides the owning element, which is included; an unknown
		// attribute gives an empty Vector.
		Vector v = new Vector();
		if (this.name == null) {
			return v;
		}

		XsdElementDecl decl = null;
		if (name.startsWith("@")) {
			name = name.substring(1);
			int n = nodes.size();
			for (int i = 0; i < n; i++) {
				XsdDeclNode node = nodes.item(i);
				if (node.getNodeType() == 55) {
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
			decl = (XsdElementDeclNode)parentDecl.getParentDecl();
		}
		for (; decl != null; decl = (XsdElementDeclNode)decl.getParentDecl()) {
			v.insertElementAt(decl.getName(), 0);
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
		// Example with split '/': {"a","b","@c"} gives "/a/b[*]/@c" when b can occur more than
		// once in a and c is declared on b. The first name is found by name alone, later ones by
		// the path so far, such as "/a/b"; sb2 keeps this lookup path free of "[*]".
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
	 * Keeps only the elements reachable from root, in depth-first order with each element followed
	 * by its attributes, and makes root the document's name. An unknown root leaves everything
	 * unchanged.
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
			// Elements already taken are not entered again, which also stops recursion on elements
			// that contain themselves.
			if (!elementDecls1.containsKey(elem1.getNodeName())) {
				filterAndSort(elem1, nodes1, elementDecls1);
			}
		}
	}

	/**
	 * Exceptions from the extraction are stored in lastErr of the returned document; success
	 * clears it.
	 */
	public static XSDDocument createXSDByXML(Document document) {
		XSDDocument xsd = new XSDDocument();
		try {
			DocumentType dt = document.getDoctype();
			if (dt == null) {
				xsd = extractFromXML0(document);
				xsd.doc = document;
			} else {
				xsd = extractFromXML0(document);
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
	 * Returns null when the extractor holds fewer than two entries. The last entry is never turned
	 * into a declaration, the first name becomes the document name, and names with no contents are
	 * skipped.
	 */
	static XSDDocument extractFromXML0(Document document)
			throws XSDException {
		XSDExtractor eg = new XSDExtractor(document);
		int max = eg.size() - 1;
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
	 * The document is the top of the declaration tree and has no owner.
	 */
	@Override
	public XsdDeclNode getOwner(){
	    return null;
	}

	public static void fatal(Exception e, Locator locator) throws XSDException{
	    throw new XSDException(null, locator, e);
	}
	/**
	 * Looks up the message for msgID, keeps msgID on the exception and always throws.
	 */
	public static void fatal(Exception orgEx, String msgID, Locator locator) throws XSDException{
	    String msg = msgCatalog.getMessage(msgID);
	    XSDException e = new XSDException(msg, locator, orgEx);
	    e.msgID = msgID;
	    throw e;
	}
	public static void fatal(String msgID, Locator locator) throws XSDException{
	    fatal(msgID, locator, new Object[0]);
	}

}
