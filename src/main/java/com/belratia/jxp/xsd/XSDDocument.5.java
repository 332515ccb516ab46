package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.XsdDataTypeDecl;
import com.belratia.common.util.Properties;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XSD document node.
 *
 */
public class XSDDocument implements XSDDecl, XSDSchemaDecl {

	/**
	 * Keyed by attribute name; addDataTypeDeclOnEleAttr looks global attributes up here by name.
	 */
	protected Hashtable globalAttrDecls = new Hashtable(11);		// Global Attribute nodes
	/**
	 * Pending <DATA> declarations, added by parseDataDecl and emptied once
	 * addDataTypeDeclOnEleAttr has bound them.
	 */
	protected Vector xsdDataTypeDecls = new Vector(10);	// Datatype declaration

	protected String name = null;				// file full name
	protected String publicId = null;			// PUBLIC identifier name
	protected String systemId = null;			// SYSTEM identifier name

	/**
	 * Parse the Union
	 * @throws IOException, XSDException
	 * @return true if a union element was parsed
	 */
	protected boolean parseUnionDecl(XReader in, XsdChildren childNode, String parentSchema)
		throws IOException, XSDException {
		boolean space = true;
		String prefix = getSchemaPrefix(true);	// for namespace

		// A closing tag is consumed here, including its '>', and reported as false, so the nested
		// parse of this element's content can end on it.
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
			// At end of input the loop stops without creating a node, yet the method still returns
			// true.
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
				int idx = memberTypeArr.length;
				
				for(int i = 0; i < idx; i++) {
					memberTypeObj = findTypeReference(memberTypeArr[i], 63, 0, true );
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
				// Children must be attached before parsing the content, so nested declarations
				// land under this node.
				decl.setChildren(newChild);
				appendChild(decl);
				// Parses the element's content until the matching closing tag, which the branch at
				// the top of this method consumes.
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
				// Another opening tag of the same kind where an attribute or '>' was expected is
				// fatal; any other token makes the method return false.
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
			type = 0;
		else if (in.peek("<" + prefix + "keyref"))
			type = 2;
		else if (in.peek("<" + prefix + "key"))
			type = 1;
		else
			return false;	// not Identity constraint

		// Parse the identity constraint element
		if (!in.peekWhitespace())
			space = false;

		// parse attributes
		IdentityConstraint decl = null;
		XsdChildren newChild = null;
		// This local shadows the document's name field; the document's own name is left unchanged.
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
				// refer is only set when the attribute was present, so unique and key constraints
				// keep the node's default.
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
			type = 0;
		else if (in.peek("<" + prefix + "field"))
			type = 1;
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

			// id is read for syntax only; its value is discarded.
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
				if (in.peek("<" + prefix + "annotaion"))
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
			type = 0;
		else if (in.peek("<" + prefix + "documentation"))
			type = 1;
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
				
			// The source attribute is passed to the node for both appinfo and documentation.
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
				// Content is kept as raw text up to the closing tag and is not parsed as
				// declarations, so markup inside appinfo or documentation creates no child nodes.
				if(type == 0) {
					s = in.readStringTo("</" + prefix + "appinfo",false);
					in.peekWhitespace();
					in.peek(">");
				}else if(type == 1) {
					s = in.readStringTo("</" + prefix + "documentation",false);
					in.peekWhitespace();
					in.peek(">");
				}
				// generate the appinfo or documentation element
				decl = new XsdAppinfoDocNode(this,type,source);
				if (decl != null) {
					// xml:lang is applied only to documentation; on appinfo it is read and
					// ignored.
					if(type == 1 && lang != null)	// documentation has lang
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
				// A self-closed appinfo or documentation element gets no text.
				if (decl != null) {
					if(type == 1 && lang != null)	// documentation has lang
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
			// Every branch that does not continue leaves the loop here after one element.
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
		boolean space = true;

		// A stray comment terminator is consumed and reported as false.
		if (in.peek("-->")) {
			// have no comment start tag
			in.peekWhitespace();
			return false;
		}
		if (!in.peek("<!--"))
			return false;	// have no comment
		String s = null;
		
		// Reads up to and including "-->"; a null result means the terminator was never found,
		// which is fatal.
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
		// These locals shadow the document's systemId and publicId fields, so a notation's
		// identifiers never change the document's own.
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
		if (!in.peek("<DATA"))
			return false;	// have no datatype declaration
		// The tag name must be followed by whitespace before its attributes, so "<DATAx" is fatal.
		if (!in.peekWhitespace())
			fatal("INVALID_DATADECL", in);

		// Check data type
		Properties properties = new Properties();
		boolean hasEnded = false;
		while (!in.isEOF()) {

			// A backslash directly followed by '>' ends the tag with no body. A backslash followed
			// by anything else is fatal.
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
			// A plain '>' ends the attributes, and a text body up to "</DATA>" follows.
			if (in.isChar('>')) {
				in.getc();
				break;
			}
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

			// Each attribute must have the form name = "value". A missing name, '=' or quoted
			// value is fatal.
			properties.append(propertyname, propertyvalue);
			in.peekWhitespace();
		}
		if (!hasEnded) {
			in.peekWhitespace();
			// The body text, after special-character conversion, is stored under the key "value"
			// beside the attributes.
			String s = in.readStringTo("</DATA" + ">", false);
			properties.append("value", Properties.parseSpecialChar(s));
		}
		XsdDataTypeDecl dtDecl = new XsdDataTypeDecl(properties);
		// The element and attr properties name the target that addDataTypeDeclOnEleAttr later
		// binds this declaration to.
		String element = properties.getValue("element");
		String attr = properties.getValue("attr");
		dtDecl.setElement(element);
		dtDecl.setAttribute(attr);
		xsdDataTypeDecls.addElement(dtDecl);
		return true;
	}

	/**
	 * Binds each pending <DATA> declaration to its target by name, so it must run after element
	 * declarations and global attributes exist. A non-empty element with an empty attr binds to
	 * the element; with a non-empty attr it binds to that attribute of the element. An empty
	 * element with a non-empty attr binds to a global attribute. getElement() and getAttribute()
	 * must return "" rather than null when unset, since equals() is called on them.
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
		// Declarations whose target was not found are dropped here without error, so each <DATA>
		// declaration is applied at most once.
		xsdDataTypeDecls.clear();
	}
}
