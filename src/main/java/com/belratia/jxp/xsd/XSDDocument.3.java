package com.belratia.jxp.xsd;
import com.belratia.common.io.XReader;
import java.io.IOException;

/**
 * Parses XSD declarations from an XReader into a node tree. Every parsed declaration is inserted
 * into the enclosing children container, which also gives it its parent. It is also appended to
 * the document's own list through appendChild.
 */
public class XSDDocument
		implements XSDDecl, XSDSchemaDecl {

	/**
	 * Parses one import tag at the reader's position. Returns false when no import tag starts
	 * here, when an unrecognised attribute is met, and also after consuming a closing import tag.
	 * Returns true once an opening tag has been read, even if input ends before the tag closes.
	 */
	protected boolean parseImportDecl(XReader in, XsdChildren childNode,
			String parentSchema)
			throws IOException, XSDException {
		// The prefix is joined directly to the local name, so it carries its own colon. For
		// "<xsd:import" it is "xsd:".
		String prefix = getSchemaPrefix(true);
		// Records whether whitespace followed the tag name. Without it, namespace and
		// schemaLocation are fatal, while id is not checked.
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
			// Repeated attributes are not rejected. Each occurrence overwrites the earlier one, so
			// the last value wins.
			String schemaLocation = null;
			for (;;) {
				// Each pass skips whitespace, then tries one attribute. Because peek matches
				// literal text, an attribute whose name begins with another's must be tested
				// before it, for example "namespace" before any "name".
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
						// The node is linked into both trees before its nested content is parsed,
						// so declarations read there can reach it through newChild. The external
						// schema is loaded only after that content has been read. A false result
						// is fatal and reports schemaLocation.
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
			// Trailing whitespace is skipped so the next parser starts at markup.
			in.peekWhitespace();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a processing instruction "<?name contents?>". A leading "?>" is consumed and yields
	 * false.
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
				// An unreadable target is fatal. The report names the character found after
				// skipping whitespace.
				fatal("INVALID_CHAR", in, String.valueOf(in.getc()));
			}
			if( !in.peekWhitespace()) {
				// At least one whitespace character must separate the target from its contents.
				fatal("NEED_SPACE_AFTER", in, "<?" + name);
			}
				
			String contents = in.readStringTo("?>", true);
			decl = new XsdPIDeclNode(this, name, contents);
			// Inside an enclosing declaration, the instruction only joins the tree. At top level
			// (childNode null), it is appended and parsing of the following top-level declarations
			// continues recursively from here.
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
	 * Parses an element declaration. Unlike the other tags, missing whitespace after the tag name
	 * is fatal at once, so an element tag with no attributes is rejected here.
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
					// ref, type and substitutionGroup are resolved to type references as soon as
					// they are read. These lookups therefore happen in attribute order, before the
					// declaration node exists.
					refModel = findTypeReference(ref, 50, 1, true);
				} else if (in.peek("type")) {
					in.peekWhitespace();
					in.peek("=");
					in.peekWhitespace();
					type = in.peekQuotedString();
					typeModel = findTypeReference(type, 50, 0, true);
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
					subref = findTypeReference(subtitutionGroup, 50, 1, true);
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
					// name wins over ref when both are present. With ref, the resolved reference
					// is used and any type attribute is dropped. Having neither is fatal.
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
					// Setters run only for attributes that were given, so the node keeps its own
					// values for the rest.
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
						// Passes the resolved reference, not the raw QName text.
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
					// The node is inserted and appended before its content is parsed recursively
					// into newChild, so nested declarations see it as their parent.
					newChild = new XsdChildrenNode(decl);
					decl.setChildren(newChild);
					appendChild(decl);
					parseXSDDeclNode(in, newChild, parentSchema);
					break;
				} else if (in.peek("/>")) {
					// Builds the same node as the '>' form but gives it no children container.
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
	 * Parses a complexType tag. On '>', a present name selects the named constructor. Attributes
	 * other than id require whitespace after the tag name.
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
					// These setters are called even for absent attributes, so they receive null
					// and must accept it.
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
	 * Parses a simpleType tag. Only name requires whitespace after the tag name; final and id are
	 * accepted without it.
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
					// Receives null when final is absent.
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
	 * Parses sequence, choice, any and all with one routine, told apart by model. Returns false
	 * after consuming a closing tag of any of the four kinds, without checking which kind is open.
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
		if (in.peek("<" + prefix + "sequence")) {
			model = 0;
		} else if (in.peek("<" + prefix + "choice")) {
			model = 1;
		} else if (in.peek("<" + prefix + "any")) {
			model = 2;
		} else if (in.peek("<" + prefix + "all")) {
			model = 3;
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
				// All four attributes are passed even when absent (null) and for every model kind.
				// This means namespace and processContents are also stored on sequence, choice and
				// all.
				decl.setMaxOccours(maxOcc);
				decl.setMinOccours(minOcc);
				decl.setNameSpace(namespace);
				decl.setProcessContents(processContents);
				if (childNode != null) {
					childNode.insertChild(decl);
					XsdDeclNode parentnode = childNode.getParentDecl();
					decl.setParentDecl(parentnode);
				}
				// Only the '>' form gets a children container and a recursive parse of its
				// content.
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

}
