/*
 * Represents one XSD attribute declaration and writes it as schema XML. A node is built either
 * from a name and type plus use, default and fixed strings, which parseAttDefault folds into one
 * XsdAttDefault, or from a reference. getXML then writes either the ref form or the name/type
 * form, adds the use and default attributes through makeDeclContent and makeAttDefault, and nests
 * any children. Reader-based helpers parse DTD-style attribute syntax from the in field, and
 * normalize collapses whitespace in attribute values.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XmlChars;

import java.util.Vector;

public class XsdAttDefNode implements XsdAttDef {
    String		name;	// Name of attribute
    XsdTypeRef		attType;	// Type of attribute
    XsdAttDefault	attDefault;	// Attribute's default value
    XsdTypeRef		ref;	// ref of attribute
    String		elementname;
    String		form;	// element form(qualified|unqualified)

    XsdChildren		children = null;
    XsdDeclNode		parent = null;
    XSDDecl		xsd = null;
    DataTypeDecl	dtDecl;

    boolean	isEntityRef = false; // Unexpanded param. entity ref
    private XReader in = null; 		//  --- parse decl

    //----- construction methods  ------
    // Attribute declared by name and type
    public XsdAttDefNode(XSDDecl xsd, String attributeName, XsdTypeRef attType,
			 String attUse, String attFixed, String attDefault){
	this.name = attributeName;
	this.isEntityRef = false;
	this.xsd = xsd;
	this.attType = attType;
	try {
	    // Failures while building the default are printed and swallowed, so the node is still
	    // created, with attDefault left null.
	    this.attDefault    = parseAttDefault(this.attType, attUse, attFixed, attDefault );
	} catch( XSDException e) {
	    e.printStackTrace();
	}
    }

    // Attribute declared by reference
    public XsdAttDefNode(XSDDecl xsd, XsdTypeRef ref) {
	// A reference node has no name, type or default of its own; getName and getXML use the
	// reference instead.
	this.ref = ref;
	this.isEntityRef = false;
	this.xsd = xsd;
	this.name = null;
	this.attType = null;
	this.attDefault = null;
    }

    // Create new attribute definition node 
    public XsdAttDefNode(String attributeName, XsdTypeRef attType, XsdAttDefault attDefault) {
	// Delegates with no schema, so getXML writes tags without a prefix and type names without
	// namespace rewriting.
	this(null, attributeName, attType, attDefault );
    }
    public XsdAttDefNode(XSDDecl xsd, String attributeName, XsdTypeRef attType, XsdAttDefault attDefault) {
	this.name = attributeName;
	this.attType = attType;
	this.attDefault = attDefault;
	this.isEntityRef = false;
	this.xsd = xsd;
    }
    // Keeps only the schema; the reader is not parsed
    XsdAttDefNode(XSDDecl xsd, XReader in) throws XSDException {
	this.xsd = xsd;
	this.in = in;
	this.in = null;
    }

    //-----  override methods  ------
    public String	getNodeTypeName() { return "AttList";} 
    public int    	getNodeType() { return XSD_ATTDEF_DECL; }
    public String    	getNodeName() { return getName(); }

    /**
     * A reference takes precedence over the name, so a node that has both reports the referenced
     * name.
     */
    public String    	getName() {
	if( ref != null ) return ref.toString();
	else return name; 
    }
    public String	getElementName() { return elementname; }
    public boolean	isEntityRef() { return isEntityRef; }
    public String	getEntityName() { return name; }
    public void	setEntityName(String name) {
	// Renaming applies only to parameter entity references; for ordinary attributes the call is
	// ignored.
	if( isEntityRef ) this.name = name;
    }

    //----------------------------------------------------------------------
    //  attribute default nodes
    private void parseAttDef() throws XSDException {
	// parse one attribute definition: a parameter entity
	// reference or a name followed by its default
	in.peekWhitespace();

	// A leading '%' marks a parameter entity reference written as %name;. The entity name then
	// replaces the type and default.
	if( in.peekc('%') ) {
	    String entityName;
	    if ((entityName = in.peekXmlName()) == null) {
		// not a valid reference
		XSDDocument.fatal( "NEED_ENTITY_REF", in, "%" );
	    }
	    if ( ! in.peekc(';') ) {
		// not a valid reference
		XSDDocument.fatal(
			"INVALID_ENTITY_REF", in,
			new Object[] { entityName, ";"} );
	    }
	    this.name = entityName;    // start new structure
	    this.attType  = null;
	    this.attDefault = null; 
	    this.isEntityRef  = true;
	} else {
	    // get the attribute name
	    this.name = in.peekXmlName();
	    if (this.name == null) {
		XSDDocument.fatal("NEED_ATTR_NAME", in);
	    }

	    // At least one whitespace character must separate the name from what follows; the later
	    // peekWhitespace skips any further spacing.
	    if( ! in.peekWhitespace() ) {
		XSDDocument.fatal("NEED_ATTR_NAME", in);
	    }
	    // got the name...parse the next section
	    in.peekWhitespace();
	    this.attDefault = parseAttDefault( this.attType );

	    this.isEntityRef = false;
	}
    } // parseAttDef

    private XsdAttDefault parseAttDefault( XsdTypeRef attType )  throws XSDException {
	// Only the use keyword is read, checked in the order required, optional, prohibited. When none
	// matches, the code stays -1, and the value and fixed text are always passed as null.
	int  typecode = -1;
	char quote = '\"';
	String attfixed = null;
	String attvalue = null;

	// get the use type
	if( this.in.peek("required") ) {
	    typecode = XsdAttDefault.REQUIRED;
	} else if( this.in.peek("optional") ) {
	    typecode = XsdAttDefault.OPTIONAL;
	} else if( this.in.peek("prohibited") ) {
	    typecode = XsdAttDefault.PROHIBITED;
	}
	return new XsdAttDefaultImpl(typecode, attvalue, attfixed);
    }

    //AttrValue ::= '"' ([^<&"] | Reference)* '"'
    private String parseAttValue() throws XSDException {
	char quote =  this.in.getc();

	// the value must start with a quote
	if (quote != '\'' && quote != '\"') {
	    XSDDocument.fatal( "NEED_QUOTE", in);
	}

	// get the attValue, reporting '<' characters in it
	// and keeping entity references as written
	char c;
	StringBuffer strTmp = new StringBuffer();

	// Reading stops at the matching quote or at end of input, so an unterminated value returns
	// whatever was read so far.
	while (!in.isEOF() && (c = in.getc()) != quote)  {
	    if (c == '&') {
		// Character references are decoded into characters, while named entity references are
		// copied back as &name; without expansion.
		if( in.peekc('#') ) {
		    int tmp = in.peekCharNumber();
		    if( tmp < 0 ) {
			XSDDocument.fatal( "NEED_NUM_AFTER", in, "&#");
		    }
		    // Example: &#x1F600; gives 0x1F600. Subtract 0x10000 to get 0xF600, then high =
		    // 0xD800|0x3D = 0xD83D and low = 0xDC00|0x200 = 0xDE00.
		    if (tmp > 0xffff) { // supplementary character
			if (tmp <= 0x10ffff) {
			    // Encode as a UTF-16 surrogate pair.
			    tmp -= 0x10000;
			    strTmp.append( (char)(0xd800 | (((tmp>>10)&0x3ff))) );
			    strTmp.append( (char)(0xdc00 | (tmp&0x3ff)) );
			}
			else {
			    String s = "&#x" + Integer.toHexString(tmp);
			    XSDDocument.fatal( "INVALID_CHAR",
					  	in, s);
			}
		    }
		    else {
			strTmp.append( (char)tmp );
		    }

		} else { // entity name
		    String entityName = this.in.peekXmlName();
		    if (entityName != null) {
			if ( ! this.in.peekc(';') ) {
			    XSDDocument.fatal( "INVALID_ENTITY_REF", 
					 	in,
						new Object[] { entityName, ";" } );
			}
			strTmp.append( '&' );
			strTmp.append( entityName );
			strTmp.append( ';' );
		    } else {
			XSDDocument.fatal( "NEED_ENTITY_REF",
			 		in, "&" );
		    }
		}

	    } else if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
		// Each whitespace character becomes one space and runs are not collapsed, so a value with
		// two tabs between a and b reads as a, two spaces, b.
		strTmp.append( ' ' );
	    } else if (c == '<') {
		// The '<' is reported through fatal and is then still appended to the value.
		XSDDocument.fatal(
			"INVALID_CHAR", in, "<");
		strTmp.append( c );
	    } else {
		strTmp.append( c );
	    }
	}
	return strTmp.toString();
    } // parseAttValue

    private XsdAttDefault parseAttDefault(XsdTypeRef attType, String attUse, String sDefault, String fixed)  throws XSDException {
	// The use type starts as NONE, and an unrecognised use string leaves it there unless the
	// default rule below changes it.
	int  useType = XsdAttDefault.NONE;
	char quote = '\"';
	String attvalue = null;

	// With no use, default or fixed string there is no default object at all; getXML checks
	// attDefault for null before writing it.
	if( attUse == null && sDefault == null && fixed == null ) {
	    return null;
	}

	// get the use type
	if( attUse != null ) {
	    if( attUse.equals("required") ) {
		useType = XsdAttDefault.REQUIRED;
	    } else if( attUse.equals("optional") ) {
		useType = XsdAttDefault.OPTIONAL;
	    } else if( attUse.equals("prohibited") ) {
		useType = XsdAttDefault.PROHIBITED;
	    }
	} 
	// When both a default and a fixed value are given, fixed is dropped. A default with no fixed
	// value forces the use to OPTIONAL whenever any use string was given. Example: use "required"
	// with default "5" and no fixed value yields use OPTIONAL, value "5", fixed null.
	if( sDefault != null ) {
	    if( fixed != null ) { 
		fixed = null;
	    } else {
		if( attUse != null  && !attUse.equals("optional") )
		    useType = XsdAttDefault.OPTIONAL;
	    }
	}

	return new XsdAttDefaultImpl(useType, sDefault, fixed);
    }


    // Append the use, default and fixed attributes
    static void makeAttDefault(StringBuffer sb, XsdAttDefault defaultDecl) {
	// The use attribute comes first, with no leading space. Default or fixed follows only when a
	// value is present and the type is DEFAULT or FIXED. For example, REQUIRED with a DEFAULT
	// value "5" gives use="required" default="5".
	int useType = defaultDecl.getUseType();
	if (useType == XsdAttDefault.REQUIRED ) {
	    sb.append("use=\"required\"");
	} else if (useType == XsdAttDefault.OPTIONAL) {
	    sb.append("use=\"optional\"");
	} else if (useType == XsdAttDefault.PROHIBITED) {
	    sb.append("use=\"prohibited\"");
	}
	int type = defaultDecl.getType();
	if (defaultDecl.getValue() != null) {
	    if (type == XsdAttDefault.DEFAULT) {
		sb.append(' ');
		sb.append("default=\""+defaultDecl.getValue()+"\"");
	    } else if (type == XsdAttDefault.FIXED) {
		sb.append(' ');
		sb.append("fixed=\""+defaultDecl.getValue()+"\"");
	    }
	}
    }

    //--------------------------------

    public void repleaceEntity() throws XSDException{
   }


    // Access methods
    public	XsdAttDefault  getAttDefault() { return attDefault; }
    public void	setAttDefault(XsdAttDefault attdef) { attDefault = attdef; } 
    public XsdTypeRef	getAttType()    { return attType; } 
    public XsdTypeRef	getRef()    	{ return ref; } 
    public boolean	isRef()	{ 
	if( ref != null)  return true; 
	else return false;
    }
    public boolean	isLocal(){ 
	// An attribute is local only when it has a parent that is not the schema node; a node with no
	// parent counts as global.
	if( parent == null ) {
	    return false;
	} 
	if( parent.getNodeType() == XSD_SCHEMA ) {
	    return false;
	}
	return true;
    }
    public DataTypeDecl	getDataTypeDecl() { return dtDecl; } 
    public void	setDataTypeDecl(DataTypeDecl dtDecl)
					 { this.dtDecl = dtDecl; } 
    public String	getAttributeName()  { return name; } 
    public String	getForm()  { return form; } 
    public void	setForm(String form) { this.form = form; }
    
    // Generate XML representation for target attribute
    public String	getXML() {
	String prefix = "";
	if(xsd != null) prefix = xsd.getSchemaPrefix(true);
	String typeRefName = "";
	StringBuffer sb = new StringBuffer();
	// A reference is written as ref= and a named attribute as name= with an optional type=; form
	// is written only in the named case.
	if( ref != null ) {
	    sb.append("<"+prefix+"attribute ref=\"");
	    typeRefName = ref.toString();
	    XSDDecl tmpxsd = ref.getXsdDecl();
	    // The referenced name gets a prefix for its namespace only when both the reference and
	    // this node know their schema; otherwise the plain name is used.
	    if( tmpxsd != null && xsd != null )
		typeRefName = xsd.getTyperefNameAdditionPrefix( tmpxsd.getNameSpace(), ref.toString() );
	    sb.append( typeRefName );
	    sb.append("\"");
	    if( attDefault != null )  sb.append(makeDeclContent());
	} else {
	    sb.append("<"+prefix+"attribute name=\"");
	    sb.append(name);
	    sb.append("\" ");
	    if( attType != null ) {
		sb.append(" type=\"");
		typeRefName = attType.toString();
		XSDDecl tmpxsd = attType.getXsdDecl();
		if( tmpxsd != null && xsd != null ) {
		    typeRefName = xsd.getTyperefNameAdditionPrefix( tmpxsd.getNameSpace(), attType.toString() );
		}
		sb.append( typeRefName );
		sb.append("\"");
	    }
	    if( attDefault != null )  sb.append(makeDeclContent());
	    if( form != null && !form.equals("") ) 
		sb.append(" form=\""+form+"\"");
	}

	// Children are written in list order through their toString, which for the node classes here
	// returns their XML; with no children the tag self-closes.
	if( hasChildren() ) {
	    sb.append(">\n");
	    Vector childList = children.getChildrenList();
	    int n = childList.size();
	    for(int i=0; i<n; i++){
		XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
		sb.append(node.toString());
	    }
	    sb.append("</"+prefix+"attribute>\n");
	} else {
	    sb.append("/>\n");
	}
	return sb.toString();
    }
    public String	toString() { return getXML(); }

    //-----  implement methods  ------
    String makeDeclContent() {
	// A parameter entity reference replaces the whole default section and is written as %name;.
	if( this.isEntityRef ) return "%"+this.name+";";
	StringBuffer sb = new StringBuffer();
	sb.append(' ');
	makeAttDefault( sb, attDefault );
	return sb.toString();
    }

    /**
     * The owner is the schema declaration given at construction, not the parent node.
     */
    public XsdDeclNode	getOwner()    { return xsd; }
    public String	getRefName() {
	if(ref != null) return ref.toString();
	else return null;
    }
    public XsdChildren	getChildren() { return children; }
    public void		setChildren(XsdChildren children) { this.children = children; }
    public boolean hasChildren() {
	if(children != null) {
	    Vector childList = children.getChildrenList();
	    if(childList.size() > 0) return true;
	    else return false;
	} else return false;
    }
    public XsdDeclNode	getParentDecl()   { return parent; }
    public XSDDecl	getXsd()   { return xsd; }
    public void		setParentDecl(XsdDeclNode node) { parent = node; }

    /**
     * Normalize whitespace in an attribute value.
     */
    static String normalize(String s, boolean invalidIfNeeded) {
	// to avoid creating new strings when there's no
	// real normalization to be done
	String s2 = s.trim();
        // String.trim returns the same object when there is nothing to trim, so the reference
        // comparison below detects trimming without comparing characters.
        boolean didStrip = false;

        // s -> s2 is trim()
	if (s != s2) {
	    s = s2;		// has no ignorable padding
	    s2 = null;
	    didStrip = true;
	}

	StringBuffer strTmp = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (XmlChars.isSpace(c)) {
		if (c != ' ') didStrip = true;
		strTmp.append( ' ' );
		// After writing one space, the inner loop skips the rest of the whitespace run, and the
		// decrement cancels the for loop's increment so the next character is not skipped.
		// Example: " a \t b" trims to "a \t b" and collapses to "a b", with didStrip set.
		i++;
		while (i < s.length() && XmlChars.isSpace(s.charAt(i))) {
		    i++;
		    didStrip = true;
		}
		i--;
	    } else {
		strTmp.append( c );
	    }
	}

	// When invalidIfNeeded is set, any change at all, whether trimming or collapsing, makes the
	// value invalid, and null is returned instead of the normalized text.
	if( invalidIfNeeded && ((s2 == null) || didStrip) ) {
	    return null;
	}

	if (didStrip) {
	    return strTmp.toString();
	} else {
	    return s;
	}
    }

};
