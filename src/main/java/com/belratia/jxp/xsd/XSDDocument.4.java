package com.belratia.jxp.xsd;
import com.belratia.common.io.XReader;
import java.io.IOException;

/**
 * Holds the schema parse methods. Each method consumes one element of its kind from the reader and
 * adds a node for it both to the tree under the given children container and to this document.
 */
public class XSDDocument implements XSDDecl, XSDSchemaDecl {

    /**
     * Parses one attribute declaration, open or self-closing, and links it under childNode when
     * one is given. A single call handles either the opening or the closing tag, never both.
     */
    protected boolean parseAttributeDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        // Every tag below is matched as this prefix followed by the local name, so tags must be
        // written with exactly this prefix.
        String prefix = getSchemaPrefix(true);
        // The closing tag is consumed together with its ">" and reported as false, so the caller
        // can tell that an enclosing element has ended. An opening tag returns true once its
        // declaration is built. Any other input returns false without reading anything.
        if (in.peek("</" + prefix + "attribute")) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "attribute")) {
            XsdAttDefNode decl = null;
            XsdChildren newChild = null;
            // Whitespace after the tag name is mandatory here, so a bare "<attribute>" with no
            // attributes is rejected. The derivation, content, facet and list parsers only flag
            // its absence.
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
                // At end of input the loop stops without building a node, and the method still
                // reports true.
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
                    refModel = findTypeReference(ref, 55, 1, true);
                }
                else if(in.peek("type")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    type =  in.peekQuotedString();
                    typeModel = findTypeReference(type, 55, 0, true);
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
                    // When both name and ref are given, name wins and refModel is dropped. A ref
                    // declaration keeps only the resolved model and the form: use, default, fixed
                    // and type are ignored.
                    if (attrname != null) {
                        decl = new XsdAttDefNode(this, attrname, typeModel, use, sDefault, fixed);
                    } else if (ref != null) {
                        decl = new XsdAttDefNode(this, refModel);
                    } else {
                        fatal("INVALID_ATTLIST", in);
                    }
                    decl.setForm(form);
                    // Without a parent container the declaration is not linked into any tree and
                    // has no parent declaration. It is still appended to the document.
                    if (childNode != null) {
                        childNode.insertChild(decl);
                        XsdDeclNode parentnode = childNode.getParentDecl();
                        decl.setParentDecl(parentnode);
                    }
                    newChild = new XsdChildrenNode(decl);
                    decl.setChildren(newChild);
                    // Every declaration is also appended to this document, nested or not. The
                    // document therefore holds all declarations in parse order, next to the tree
                    // built through insertChild.
                    appendChild(decl);
                    // Nested content is parsed only after decl has its children container, because
                    // the container passed down wraps decl and receives every declaration found
                    // inside this element. The "/>" branch below builds no container and does not
                    // recurse.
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
                    // A second opening attribute tag before this one is closed is reported as a
                    // missing ">", and the method still returns true. Any other unexpected text
                    // returns false after the opening tag and its attributes have already been
                    // read.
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
     * Parses one group declaration, defined by name or referenced by ref, with optional minOccurs
     * and maxOccurs.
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
                    refModel = findTypeReference(ref, 56, 1, true);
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
                    // name takes priority over ref when both are present.
                    if (name != null) {
                        decl = new ModelGroupNode(this, name);
                    } else if (ref != null) {
                        decl = new ModelGroupNode(this, refModel);
                    } else {
                        fatal("INVALID_GROUP", in);
                    }
                    // Occurrence bounds are passed on as raw strings and set only when the
                    // attribute is present, so absent bounds keep whatever ModelGroupNode starts
                    // with.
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
                    // A second opening group tag before this one is closed is reported as a
                    // missing ">". Any other unexpected text returns false after the opening tag
                    // was consumed.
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
     * Parses one attributeGroup declaration, defined by name or referenced by ref.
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
                    refModel = findTypeReference(ref, 57, 1, true);
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    // name takes priority over ref when both are present.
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
                    // A second opening attributeGroup tag before this one is closed is reported as
                    // a missing ">". Any other unexpected text returns false.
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
     * Parses a restriction or an extension element with its base type into a DerivationNode.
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
            // restriction is mode 0 and extension is mode 1; DerivationNode receives this value.
            derivationMode = 0;
            // Without whitespace after the tag name, "<restriction>" or "<extension>" with no
            // attributes is still accepted. Only a base attribute glued to the tag name is
            // rejected below.
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "extension")) {
            derivationMode = 1;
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
                basenode = findTypeReference(basename, 62, 2, true);
            }
            else if(in.peek("id")) {
                in.peekWhitespace();
                in.peek("=");
                in.peekWhitespace();
                in.peekQuotedString();
            }
            else if(in.peek(">")) {
                // If the base name was given but not resolved, the node keeps the raw name. If no
                // base was given, basename is null as well.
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
                // Either closing tag is accepted here, regardless of which opening tag started
                // this element.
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
     * Parses a complexContent or simpleContent element, with its optional mixed attribute, into a
     * ContentModelNode.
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
            // complexContent is 0 and simpleContent is 1; ContentModelNode receives this value.
            type = 0;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "simpleContent")) {
            type = 1;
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
                // mixed is passed on as the raw attribute text, and only when the attribute was
                // present.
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
     * Parses one of the twelve facet elements into an XsdFacetNode carrying the facet code, the
     * value and the optional fixed flag.
     */
    protected boolean parseFacetDecl(XReader in, XsdChildren childNode, String parentSchema)
                throws IOException, XSDException {
        boolean result = false;
        String prefix = getSchemaPrefix(true);
        int type;
        boolean space = true;
        // The closing tags of all twelve facets are accepted, whichever facet was opened.
        if (in.peek("</" + prefix + "length") || in.peek("</" + prefix + "minLength") || in.peek("</" + prefix + "maxLength")
            || in.peek("</" + prefix + "pattern") || in.peek("</" + prefix + "enumeration") || in.peek("</" + prefix + "whiteSpace")
            || in.peek("</" + prefix + "maxInclusive") || in.peek("</" + prefix + "maxExclusive")
            || in.peek("</" + prefix + "minInclusive") || in.peek("</" + prefix + "minExclusive")
            || in.peek("</" + prefix + "totalDigits") || in.peek("</" + prefix + "fractionDigits") ) {
            in.peekWhitespace();
            in.peek(">");
            return false;
        } else if (in.peek("<" + prefix + "length")) {
            // Facet codes follow the order of the tests below, from length = 0 to fractionDigits =
            // 11. For example "<pattern" gives 3 and "<minExclusive" gives 9.
            type = 0;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minLength")) {
            type = 1;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxLength")) {
            type = 2;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "pattern")) {
            type = 3;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "enumeration")) {
            type = 4;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "whiteSpace")) {
            type = 5;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxInclusive")) {
            type = 6;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "maxExclusive")) {
            type = 7;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minInclusive")) {
            type = 8;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "minExclusive")) {
            type = 9;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "totalDigits")) {
            type = 10;
            if (!in.peekWhitespace()) {
                space = false;
            }
        } else if (in.peek("<" + prefix + "fractionDigits")) {
            type = 11;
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
     * Parses a list element, with an item type taken from the itemType attribute or left for
     * nested content.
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
            // A bare "<list>" is allowed; the item type is then expected from nested content.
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
                    itemType = findTypeReference(itemTypeName, 64, 0, true);
                }
                else if(in.peek("id")) {
                    in.peekWhitespace();
                    in.peek("=");
                    in.peekWhitespace();
                    in.peekQuotedString();
                }
                else if(in.peek(">")) {
                    // An itemType that was given but could not be resolved is dropped, and the
                    // list node is built as if no itemType were present.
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

}
