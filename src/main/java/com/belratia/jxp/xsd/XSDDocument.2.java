package com.belratia.jxp.xsd;

import com.belratia.common.io.Debug;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class XSDDocument implements XSDDecl, XSDSchemaDecl {

	/**
	 * Documents loaded for includes, plus the built-in schema document added when the XML Schema
	 * namespace is declared.
	 */
	protected Vector xsds = new Vector(1); // <XSDDocument>.

	protected Hashtable elementDeclsPath = new Hashtable(11);
	protected Hashtable entityDecls = new Hashtable(11);

	/**
	 * Type references not yet resolved when they were parsed; emptied of resolved entries at the
	 * end of parseXSDDecl.
	 */
	protected Vector typeNoneDecls = new Vector(11); // <XsdTypeRef>.
	protected String nameSpace = null;


	protected Properties properties = new Properties();


	/**
	 * Joins the local names of the element ancestors and the node itself; other node types add
	 * nothing. An element c inside b inside a gives "/a/b/c".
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
	 * Drops the first step of a path: "/a/b/c" gives "/b/c". A one-step path such as "/a", or an
	 * empty one, gives null.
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
	 * Searches the given documents in order. A document's own nested list is searched only when it
	 * has no entry for the path; an entry whose node type is not 50 is neither returned nor
	 * followed into that document's nested list.
	 */
	public XsdDeclNode getExternalElementDeclsPath(Vector xsds, String element){
		int n = xsds.size();
		XSDDocument externalxsd = null;
		XsdDeclNode decl = null;
		for(int i=0 ; i < n;  i++){
	    	externalxsd = (XSDDocument)xsds.get(i);
			decl = (XsdDeclNode)externalxsd.elementDeclsPath.get(element);
			if(decl != null){
				if(decl.getNodeType() == 50){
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


	public Enumeration getAllEntityDecls(){

		return entityDecls.elements();
	}

	public Vector getXsds(){
		return xsds;
	}

	/**
	 * The document is the root of the tree: these node accessors return null and the setters
	 * ignore their argument.
	 */
	public DataTypeDecl getDataTypeDecl(){
		return null;
	}

	public XsdDeclNode getParentDecl(){
		return null;
	}

	public XsdChildren getChildren(){
		return null;
	}

	public void setChildren(XsdChildren children){
	}
	public void setParentDecl(XsdDeclNode node){
	}


	public void createXmlSchemaDocument(String xmlns){

		XSDDocument xsd = new XSDDocument(xmlns, null, true);
		xsds.addElement(xsd);
	}

	/**
	 * The new document is added to xsds only after it has loaded and resolved its attributes; on
	 * any exception it is left out and false is returned.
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
	 * Returns the prefix bound to the XML Schema namespace: "" when it is the default namespace,
	 * null when no such declaration appears before the end of input. An xmlns not followed by "="
	 * is skipped.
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
	 * Validates the schema text with a validating, namespace-aware SAX parser that has schema
	 * validation switched on. False means the parser could not be configured or created, or no
	 * schema text was produced; parse errors go through fatal.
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
	 * Rebuilds the schema start tag from the attributes read, adds an xsi:schemaLocation that maps
	 * the XML Schema namespace to the bundled valid/XMLSchema.xsd, and appends the remaining text.
	 * A prefix "xs" becomes "xs:", giving the tag "<xs:schema".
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

		// An attribute not listed here ends the loop, and it is left out of the rebuilt tag.
		while (true) {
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
			break;
		}

		Enumeration enumKey = xmlnsList.keys();
		String key = null;
		String nsPrefix = null;
		String tmpNSapce = null;
		// Namespace declarations come out in hash table order, which need not match the source
		// order.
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

		URL url = com.belratia.jxp.xsd.XSDDocument.class.getResource("valid/XMLSchema.xsd");

	 	String urlbuf = url.toString();

		sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");

		sb.append(" xsi:schemaLocation=\"http://www.w3.org/2001/XMLSchema " +
		 	urlbuf+"\">");

		in.peekWhitespace();

		// The rest of the text is read up to and including the first "schema>".
		xmlsch = in.readStringTo("schema>", false);
		sb.append(xmlsch + "schema>");

		int len = sb.length();
		char[] retval = new char[len];
		sb.getChars(0, len, retval, 0);
		return retval;
	}

	/**
	 * When isParse is set, the whole text is first validated against the bundled schema and then
	 * rewound with top(), so the declaration parse below starts again from the first character.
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
				in.top();
			}
		}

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

		// Type references that could not be resolved when first met are retried here, after every
		// declaration in the file is known, so a reference may name a type declared later.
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
		while(iterator.hasNext()){
		   XsdTypeRef typenode = (XsdTypeRef)iterator.next();
		   if(typenode.isTypeNode()){
		     iterator.remove();
		   }
		}

		// Any reference still unresolved after the retry is reported as INVALID_REF.
		if(typeNoneDecls.size() > 0){
			fatal("INVALID_REF", in);
		}

	  return true;
	}

	private boolean parseXSDDeclNode(XReader in, XsdChildren childNode, String parentSchema) throws XSDException{
		try{
			while (true) {
			    in.peekWhitespace();
			    if(in.isEOF())
				return true;

				// Each recognizer returns true only when it consumed a construct, and the first
				// match wins, so their order matters. A closing tag is consumed by its recognizer,
				// which returns false, and the loop ends when no recognizer matches; this is how a
				// nested call returns to its caller.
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
			fatal(e, in);
		}
		return true;
	}

	/**
	 * redefine is not supported: its start tag is always reported as INVALID_REDEFINE.
	 */
	protected boolean parseRedifine (XReader in, XsdChildren childNode) throws IOException, XSDException{
		String prefix = getSchemaPrefix(true);

		if(!in.peek("<" + prefix + "redefine")){
		    return false;
		}
		fatal("INVALID_REDEFINE", in);

		return false;
	}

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
				// Declaring the XML Schema namespace adds a built-in schema document to xsds.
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
			    // The schema node is built only when at least one xmlns attribute was read;
			    // without one the tag is consumed but false is returned.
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

				if(childNode != null){
				    childNode.insertChild(decl);
					childNode.getParentDecl();
				}

				newChild = new XsdChildrenNode(decl);

				decl.setChildren(newChild);
				appendChild(decl);

				// The field is set before the nested content is parsed, so include documents
				// created during that parse receive this target namespace, or null when none is
				// given.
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
				// A second schema start tag before the first is closed means ">" is missing.
				fatal("NEED_CHAR", in, ">");
			}else{
				return false;
			}
			break;
		}
		in.peekWhitespace();

	  return true;
	}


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
			    // The include node is created even when no schemaLocation attribute was read.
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
				// A second include start tag before the first is closed means ">" is missing.
				fatal("NEED_CHAR", in, ">");
			}else{
				return false;
			}
			break;
		}

		in.peekWhitespace();

	  return true;
	}

}
