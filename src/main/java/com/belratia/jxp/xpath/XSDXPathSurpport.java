/*
 * Extends DefaultXPathSurpport so that XPath steps which find no node can create the missing
 * elements and attributes from an XSD declaration. supplementElements builds the root element with
 * its namespace and schema-location attributes, or adds children under an existing element
 * according to the parent's content type. addRelationNode then fills each new element with its
 * text default, its required child content and every attribute whose use is not prohibited.
 * Optional, choice and repeatable parts of a content model are not built at once:
 * addRelationChildFromContents leaves a "{{n}}" comment in their place and records the declaration
 * in pendingDecls. supplementByPendingDecl expands those comments when a matching name is later
 * requested, and terminateDocument strips the ones still left.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.NodeListImpl;
import com.belratia.jxp.xsd.MgsDecl;
import com.belratia.jxp.xsd.MgsDeclNode;
import com.belratia.jxp.xsd.ModelGroupNode;
import com.belratia.jxp.xsd.SchemaDeclNode;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XsdAttDef;
import com.belratia.jxp.xsd.XsdAttDefNode;
import com.belratia.jxp.xsd.XsdAttDefault;
import com.belratia.jxp.xsd.XsdChildren;
import com.belratia.jxp.xsd.XsdDeclNode;
import com.belratia.jxp.xsd.XsdDeclNodeList;
import com.belratia.jxp.xsd.XsdElementDecl;
import com.belratia.jxp.xsd.XsdElementDeclNode;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * pendingDecls and serialNumber live as long as the instance and are shared by every supplement
 * call, so placeholders made while building one element can be expanded by a later request.
 */
public class XSDXPathSurpport extends DefaultXPathSurpport {

    private XSDDecl xsd;
    /**
     * Maps each placeholder comment text, such as "{{3}}", to the declaration it stands for;
     * supplementByPendingDecl handles ModelGroupNode, MgsDeclNode and XsdElementDeclNode entries,
     * and an entry is removed together with its comment.
     */
    private Hashtable pendingDecls = new Hashtable();
    /**
     * Counter for placeholder keys. It starts at 1 and is incremented after each placeholder, so
     * the first key is "{{1}}" and keys stay distinct within this instance.
     */
    private int serialNumber = 1;
    private int mgsType = 0;

    /**
     * The schema given here is the main schema: its namespace, instance prefix and withxsd flag
     * decide naming for every node this instance creates.
     */
    public XSDXPathSurpport(XSDDecl xsd, Document doc) {
        super(doc);
        this.xsd = xsd;
    }

    /**
     * Adds one missing attribute by name to an element whose tag is declared in the schema. The
     * value is the declared default or fixed value; failing that, unless use is prohibited, the
     * data type's formatted value; failing that, an empty string. A prohibited attribute with no
     * default value is still written, with an empty value. The document node, non-element nodes
     * and undeclared elements or attributes get nothing.
     */
    protected void supplementAttr(Node parent, String name) throws SAXException {

        if (parent == doc)
            return;

        int type = parent.getNodeType();
        if (type != Node.ELEMENT_NODE) {
            return;
        }

        Element element = (Element)parent;
        String tag = parent.getLocalName();
        // A node built without namespace support has no local name, so the type part after any
        // prefix in its node name is used instead; "ns:order" gives "order".
        if (tag == null) {
            tag = new MyPrefix(parent.getNodeName()).getType();
        }
        XsdElementDecl eledecl = xsd.getElementDecl(tag);
        if (eledecl == null) {
            return;
        }

        XsdAttDef attdef = eledecl.getAttListDecl(name);
        if (attdef == null) {
            return;
        }
        
        XsdAttDefault defaultdecl = attdef.getAttDefault();

        String value = null;
        if (defaultdecl != null) {
            value = defaultdecl.getValue();
            if (value == null) {
                if (defaultdecl.getUseType() != XsdAttDefault.PROHIBITED) {
                    DataTypeDecl dt = attdef.getDataTypeDecl();
                    if (dt != null) {
                        value = dt.formatValue();
                    }
                }
            }

        } else {
            DataTypeDecl dt = attdef.getDataTypeDecl();
            if (dt != null) {
                value = dt.formatValue();
            }
        }
        if (value == null) {
            value = "";
        }

        // The attribute goes in the namespace of its own declaring schema, under the name
        // getPrefixAttributeName works out.
        element.setAttributeNS(getAttributeNamespace((XsdAttDefNode)attdef),
                               getPrefixAttributeName((XsdAttDefNode)attdef,
                                                      attdef.getAttributeName()), value);
    }


    /**
     * Returns the name to use for an element declared by ele. With withxsd off or no namespace on
     * the main schema the bare name comes back. Otherwise the prefix is the one bound to the
     * namespace of the declaration reached through ele's schema. A global element is always given
     * that prefix; a local one only when its schema or its own form calls for qualification.
     */
    protected String getPrefixName(XsdElementDeclNode ele, String name) {

        String prefixName = name;

        if (!xsd.getWithxsd())
            return name;
        String prefix = "";
        XSDDecl tmpxsd = ele.getXsd();

        if (xsd.getNameSpace() == null ||
             xsd.getNameSpace() == "") {
            return name;
        } else {
           // The namespace comes from the declaration found through ele's own schema, so imported
           // elements get their own prefix. Without such a declaration, ele's own schema is used.
           String nameSpace = tmpxsd.getElementDecl(name) != null
               ? tmpxsd.getElementDecl(name).getXsd().getNameSpace() : tmpxsd.getNameSpace();
           prefix = xsd.getPrefixByNamespace(nameSpace);

           // A non-empty prefix gets a colon; an empty one leaves the name bare once the two are
           // joined.
           if (prefix != null && prefix != "") {
               prefix += ":";
           }

           // The first child of the element's schema is taken as its schema node. Its
           // elementFormDefault wins when set to anything but "unqualified"; otherwise the
           // element's own form must be "qualified". With prefix "po:", elementFormDefault
           // "qualified" gives "po:item", while "unqualified" with no form gives "item".
           if (ele.isLocal()) {
               XsdDeclNode node = tmpxsd.getFirstChild();
               SchemaDeclNode schema = (SchemaDeclNode)node;
               String eleFormDef = schema.getElementFormDefault();
               if (eleFormDef != null &&
                   (eleFormDef != null && !eleFormDef.equals("unqualified"))) {
                   prefixName = prefix + prefixName;
               } else {
                   String eleForm = ele.getForm();
                   if (eleForm != null && eleForm.equals("qualified")) {
                       prefixName = prefix + prefixName;
                   }
               }

           } else {
               prefixName = prefix + prefixName;
           }
           return prefixName;
        }
    }

    /**
     * Works like getPrefixName, but for attributes, using attributeFormDefault and the attribute's
     * form; only the source of the prefix differs.
     */
    protected String getPrefixAttributeName(XsdAttDefNode att, String name) {

        String prefixName = name;

        if (!xsd.getWithxsd())
            return name;
        String prefix = "";
        
        XSDDecl tmpxsd = att.getXsd();
        if (xsd.getNameSpace() == null ||
             xsd.getNameSpace() == "") {
            return name;
        }

        // An attribute from the main schema takes getInstancePrefix(true) as is, with no colon
        // added here; one from another schema takes the prefix bound to that schema's namespace
        // plus a colon.
        if (tmpxsd == xsd) {
             prefix = xsd.getInstancePrefix(true);

        } else {
            String ns = tmpxsd.getNameSpace();
            prefix = xsd.getPrefixByNamespace(ns);
            if (prefix != null && prefix != "") {
                prefix += ":";
            }
        }
        // Same qualification rule as for local elements: a schema attributeFormDefault other than
        // "unqualified" prefixes the name, else only a form of "qualified" does.
        if (att.isLocal()) {
            XsdDeclNode node = tmpxsd.getFirstChild();
            SchemaDeclNode schema = (SchemaDeclNode)node;
            String attFormDef = schema.getAttributeFormDefault();
            if (attFormDef != null &&
                (attFormDef != null && !attFormDef.equals("unqualified"))) {
                prefixName = prefix + prefixName;
            } else {
                String attForm = att.getForm();
                if (attForm != null && attForm.equals("qualified")) {
                    prefixName = prefix + prefixName;
                }
            }

        } else {
            prefixName = prefix + prefixName;
        }
        return prefixName;
    }

    /**
     * Namespace for a new element: that of the schema owning the declaration. It is null when
     * withxsd is off or the declaration or its schema is missing, and createElementNS reads null
     * as no namespace.
     */
    protected String getElementNamespace(XsdElementDeclNode ele) {
        if (!xsd.getWithxsd())
            return null;

        if (ele == null) {
            return null;
        }
        XSDDecl tmpxsd = ele.getXsd();
        if (tmpxsd == null) {
            return null;
        }

        return tmpxsd.getNameSpace();
    }

    /**
     * Same rule as getElementNamespace, applied to attribute declarations.
     */
    protected String getAttributeNamespace(XsdAttDefNode attr) {
        if (!xsd.getWithxsd())
            return null;

        if (attr == null) {
            return null;
        }
        XSDDecl tmpxsd = attr.getXsd();
        if (tmpxsd == null) {
            return null;
        }
        return tmpxsd.getNameSpace();
    }

    /**
     * Creates the elements a path step asked for but did not find. Under the document node it
     * builds one root element whatever count is; under an element, what it makes depends on the
     * parent's content type. first is the child index where the placeholder search starts for
     * element-only content.
     */
    protected void supplementElements(Node parent, String name,
            int count, int first) throws SAXException {

        // doc may still be unset; it is taken from the parent, or is the parent itself when that
        // is the document, before any node is created.
        if (doc == null) {
            if (parent.getNodeType() == Node.DOCUMENT_NODE)   {
                doc = (Document)parent;
            } else {
                doc = parent.getOwnerDocument();
            }           
        }
        if (parent == doc) {
            // The root tag must be declared in the main schema; otherwise an XPathException with
            // message ID INVALID_ELEM is thrown.
            XsdElementDeclNode elem = (XsdElementDeclNode)xsd.getElementDecl(name);

            if (elem == null) {
                String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", new Object[] {parent.getNodeName(), name});
                XPathException e = new XPathException(s, "", "", 0, 0);
                e.msgID = "INVALID_ELEM";
                throw e;
            }

            Element node = doc.createElementNS(xsd.getNameSpace(), getPrefixName(elem, name));
            parent.appendChild(node);
            // With withxsd on, the root carries the xsi declaration, then either the namespace
            // declarations and xsi:schemaLocation or, with no target namespace,
            // xsi:noNamespaceSchemaLocation.
            if (xsd.getWithxsd()) {
                node.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                String ns = xsd.getNameSpace();
                if (ns != null && ns != "") {
                    // getInstancePrefix(false) gives the prefix for the target namespace; an empty
                    // one makes it the default namespace, declared as plain xmlns.
                    String prefix = xsd.getInstancePrefix(false);
                    if (prefix != "") {
                        prefix = ":" + prefix;
                    }
                    node.setAttribute("xmlns" + prefix, xsd.getNameSpace());
                    XsdDeclNode firstnode = xsd.getFirstChild();
                    SchemaDeclNode schema = (SchemaDeclNode)firstnode;
                    // Every other namespace the schema declares is copied onto the root, except
                    // the target namespace and the XML Schema namespace. A key of "none" is
                    // declared as the default namespace; any other key becomes xmlns:key.
                    Hashtable xmlnsList = schema.getXmlnsList();
                    Enumeration enumKey = xmlnsList.keys();
                    String key = null;
                    String tmpNSapce = null;
                    while (enumKey.hasMoreElements()) {
                        key = (String)enumKey.nextElement();
                        tmpNSapce = (String)xmlnsList.get(key);
                        if (tmpNSapce.equals(xsd.getNameSpace())||
                            tmpNSapce.equals("http://www.w3.org/2001/XMLSchema")) {
                            continue;
                        }
                        if (key.equals("none")) {
                            prefix = "";
                        } else {
                            prefix = ":" + key;
                        }
                        node.setAttribute("xmlns" + prefix, tmpNSapce);
                    }
                    String pluralSchemaLocation    = xsd.getPluralSchemaLocation();
                    String pluralSchemaLocationURL = xsd.getPluralSchemaLocationURL();
                    // If either list is empty, one pair of namespace and location is written.
                    // Otherwise the comma-separated lists are paired token by token and the
                    // surplus of the longer list is dropped: "urnA,urnB" with "a.xsd,b.xsd" gives
                    // "urnA a.xsd urnB b.xsd".
                    if("".equals(pluralSchemaLocation) ||
                            "".equals(pluralSchemaLocationURL)) {
                        node.setAttribute("xsi:schemaLocation", xsd.getNameSpace()+" "+xsd.getSchemaLocation());
                    } else {
                        StringBuffer sb = new StringBuffer();
                        StringTokenizer pslTokenizer    = new StringTokenizer(pluralSchemaLocation, ",");
                        StringTokenizer pslURLTokenizer = new StringTokenizer(pluralSchemaLocationURL, ",");
                        while(pslTokenizer.hasMoreTokens() && pslURLTokenizer.hasMoreTokens()) {
                            sb.append(pslTokenizer.nextToken().trim());
                            sb.append(" ");
                            sb.append(pslURLTokenizer.nextToken().trim());
                            sb.append(" ");
                        }
                        node.setAttribute("xsi:schemaLocation", sb.toString().trim());
                    }
                } else {
                    node.setAttribute("xsi:noNamespaceSchemaLocation", xsd.getSchemaLocation());
                }
            }
            // Fills the new root with its required content, its attributes and the placeholders
            // for its optional parts.
            addRelationNode(node);

        } else {

            // Only elements can take child elements; any other node type is rejected with
            // INVALID_ELEM.
            if (parent.getNodeType() != Node.ELEMENT_NODE) {
                String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", new Object[] {parent.getNodeName(), name});
                XPathException e = new XPathException(s, "", "", 0, 0);
                e.msgID = "INVALID_ELEM";
                throw e;
            }

            // The parent's declaration is looked up from the node itself; an undeclared parent is
            // reported through XPathException.fatal.
            XsdElementDecl parentDecl = xsd.getElementDecl(parent);
            if (parentDecl == null) {
                XPathException.fatal("INVALID_ELEM", new Object[] {parent.getNodeName(), name}, null);
            }
            int type = parentDecl.getType();
            // Any content accepts count new elements of the requested name. Their namespace and
            // prefix are worked out from the parent's declaration, since no declaration exists for
            // the child.
            if (type == XsdElementDecl.ANY) {
                for (int i = 0; i < count; i++) {
                    Element node = doc.createElementNS(getElementNamespace((XsdElementDeclNode)parentDecl), getPrefixName((XsdElementDeclNode)parentDecl, name));
                    parent.appendChild(node);
                    addRelationNode(node);
                }

            } else if (type == XsdElementDecl.MIXED) {
                // Mixed content accepts only names listed among its children; each of the count
                // new elements is then filled by addRelationNode.
                Vector v = parentDecl.getChildNames();

                if (!v.contains(name)) {
                    String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", new Object[] {parent.getNodeName(), name});
                    XPathException e = new XPathException(s, "", "", 0, 0);
                    e.msgID = "INVALID_ELEM";
                    throw e;
                }
                for (int i = 0; i < count; i++) {
                    Element node = doc.createElementNS(getElementNamespace((XsdElementDeclNode)parentDecl), getPrefixName((XsdElementDeclNode)parentDecl, name));
                    parent.appendChild(node);
                    addRelationNode(node);
                }

            } else if (type == XsdElementDecl.CHILDREN) {
                // Element-only content is met here only by expanding the placeholders left when
                // the parent was built; empty content and other types create nothing.
                supplementByPendingDecl((Element)parent, name, count, first);
            }

        }
    }

    /**
     * Walks parent's children from index first, looking for placeholder comments whose declaration
     * can yield name. It expands them before the comment until count copies of name are made or
     * the children run out. The child list is live, so inserting before a placeholder pushes it to
     * a higher index. Where index is not advanced, the loop revisits the new nodes, skips them as
     * non-comments and comes back to the same placeholder for another expansion. A placeholder and
     * its map entry go once maxOccurs is reached or when only one occurrence is allowed.
     */
    protected void supplementByPendingDecl(Element parent, String name,
            int count, int first) throws SAXException {

        NodeList nl = parent.getChildNodes();
        // countAll keeps the requested total, so countAll - count is the number of copies of name
        // made so far.
        int countAll = count;

        for (int index = first; index < nl.getLength() && count != 0; ) {

            Node node = nl.item(index);
            if (node.getNodeType() != Node.COMMENT_NODE) {
                index++;
                continue;
            }

            // A comment that is not a known placeholder, such as one already in the document, is
            // passed over.
            String ref = node.getNodeValue();
            Object obj = pendingDecls.get(ref);
            if (obj == null) {
                index++;
                continue;
            }

            // A model group reference is expanded only if its referenced group contains name; a
            // group with minOccurs 0 also moves index on by one first.
            if (obj instanceof ModelGroupNode) {
                ModelGroupNode gr = (ModelGroupNode)obj;
                int gnode_mgs = 0;
                int minocc = gr.getMinOccours();
                int maxocc = gr.getMaxOccours();
                XsdTypeRef grpRef = gr.getRef();
                if (grpRef != null) {
                    XsdDeclNode gnode = grpRef.getDeclNode();
                    if (!((ModelGroupNode)gnode).containsTag(name)) {
                        index++;
                        continue;
                    }
                    if (minocc == 0) {
                        index++;
                    }

                    XsdChildren gchild = gnode.getChildren();
                    if (gchild != null) {
                        Vector grlist = new Vector();
                        ((ModelGroupNode)gnode).getChildElement(grlist, gchild);
                        // gnode_mgs records the referenced group's content model and selects which
                        // limit rule applies below.
                        gnode_mgs = ((ModelGroupNode)gnode).getChildMgs();
                        int n = grlist.size();
                        for (int i = 0; i < n; i++) {
                            XsdDeclNode declnode = (XsdDeclNode)grlist.elementAt(i);
                            // Only nested groups and element declarations are handled here;
                            // entries of the MGS type in the flattened list are passed over.
                            if (declnode.getNodeType() != XsdDeclNode.XSD_MGS_DECL) {
                                if (declnode.getNodeType() == XsdDeclNode.XSD_MODELGRP_DECL) {
                                    ModelGroupNode g = (ModelGroupNode)declnode;
                                    addRelationChildFromContents(parent, g, node);
                                    if (g.containsTag(name)) {
                                        count--;
                                    }

                                } else if (declnode.getNodeType() == XsdDeclNode.XSD_ELEMENT_DECL) {
                                    XsdElementDeclNode cp = (XsdElementDeclNode)declnode;
                                    String name1 = cp.getName();

                                    // Inside a choice only the branch named by the request is
                                    // built; the other alternatives are skipped.
                                    if (cp.getParentDecl().getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
                                        MgsDeclNode p_mgs = (MgsDeclNode)cp.getParentDecl();
                                        if (p_mgs.getModel() == MgsDecl.CHOICE) {
                                            if (!name.equals(name1))
                                                continue;
                                        }
                                    }
                                    Element elem = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, name1));
                                    parent.insertBefore(elem, node);
                                    addRelationNode(elem);
                                    if (name.equals(name1)) {
                                        count--;
                                    }
                                }
                            }
                        }
                    }
                }

                // A choice group had no copy built when its placeholder was made, so the limit is
                // reached when the copies made equal maxocc. For other required groups
                // addRelationChildFromContents already built one copy, hence the +1: with maxocc 3
                // and a request for 2, the first pass makes 1 (3 != 2) and the second makes 2 (3
                // == 3), three in all, and the placeholder is removed.
                if (gnode_mgs == MgsDecl.CHOICE) {
                    if ((maxocc > 1) && maxocc == (countAll-count)) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                        break;
                    }
                } else {
                    if ((maxocc > 1) && maxocc == (countAll-count+1)) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                        break;
                    }
                }

                // A group allowed once is used up by one expansion; continue without moving index
                // so the loop finds whatever node now sits there.
                if (maxocc == 1) {
                    parent.removeChild(node);
                    pendingDecls.remove(ref);
                }
                continue;

            } else if (obj instanceof MgsDeclNode) {
                // A sequence, or a group with a single child, is expanded whole; a choice builds
                // only the first alternative that contains name.
                MgsDeclNode ch = (MgsDeclNode)obj;
                if (!ch.containsTag(name)) {
                    index++;
                    continue;
                }
                int minocc = ch.getMinOccours();
                int maxocc = ch.getMaxOccours();
                XsdChildren mgschild = ch.getChildren();
                Vector list = new Vector();
                ch.getChildElement(list, mgschild);
                int n = list.size();
                if (n == 1 || ch.getModel() == MgsDecl.SEQUENCE) {
                    // An optional sequence placeholder is passed over and left in place.
                    if (minocc == 0) {
                        index++;
                        continue;
                    }
                    for (int i = 0; i < n; i++) {
                        XsdDeclNode declnode = (XsdDeclNode)list.elementAt(i);
                        if (declnode.getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
                            MgsDeclNode m = (MgsDeclNode)declnode;
                            addRelationChildFromContents(parent, m, node);
                            if (m.containsTag(name)) {
                                // A nested choice is only left as a placeholder by
                                // addRelationChildFromContents, so it does not count toward the
                                // request yet; a later pass of the loop may reach and expand it.
                                if (m.getModel() != MgsDecl.CHOICE) {
                                    count--;
                                }
                            }

                        } else if (declnode.getNodeType() == XsdDeclNode.XSD_MODELGRP_DECL) {
                            ModelGroupNode g = (ModelGroupNode)declnode;
                            addRelationChildFromContents(parent, g, node);
                            if (g.containsTag(name)) {
                                // A referenced group counts only when its content model is not a
                                // choice, because a group holding a choice is only pended when
                                // built.
                                if (g.getRef() != null) {
                                    XsdDeclNode gnode = g.getRef().getDeclNode();
                                    if (((ModelGroupNode)gnode).getChildMgs() != MgsDecl.CHOICE) {
                                        count--;
                                    }
                                }
                            }
                        } else if (declnode.getNodeType() == XsdDeclNode.XSD_ELEMENT_DECL) {
                            XsdElementDeclNode cp = (XsdElementDeclNode)declnode;
                            String name1 = cp.getName();
                            Element elem = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, name1));
                            parent.insertBefore(elem, node);
                            addRelationNode(elem);
                            if (name.equals(name1)) {
                                count--;
                            }
                        }
                    }
                    // Same limits as for sequence groups: one copy was built along with the
                    // parent, hence the +1, and a placeholder allowed once is removed.
                    if ((maxocc > 1) && maxocc == (countAll-count+1)) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                        break;
                    }
                    if (maxocc == 1) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                    }
                } else if (ch.getModel() == MgsDecl.CHOICE) {
                    // found marks that an alternative was built; the first alternative containing
                    // name wins and later ones are not tried.
                    boolean found = false;
                    for (int i = 0; i < n; i++) {
                        XsdDeclNode declnode = (XsdDeclNode)list.elementAt(i);
                        if (declnode.getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
                            MgsDeclNode m = (MgsDeclNode)declnode;
                            if (m.containsTag(name)) {
                                addRelationChildFromContents(parent, m, node);
                                if (m.getModel() != MgsDecl.CHOICE) {
                                    count--;
                                }
                                found=true;
                                break;
                            }                            
                        }
                        if (declnode.getNodeType() == XsdDeclNode.XSD_MODELGRP_DECL) {
                            ModelGroupNode g = (ModelGroupNode)declnode;
                            if (g.containsTag(name)) {
                                addRelationChildFromContents(parent, g, node);
                                if (g.getRef() != null) {
                                    XsdDeclNode gnode = g.getRef().getDeclNode();
                                    if (((ModelGroupNode)gnode).getChildMgs() != MgsDecl.CHOICE) {
                                        count--;
                                    }
                                }
                                found = true;
                                break;
                            }

                        } else if (declnode.getNodeType() == XsdDeclNode.XSD_ELEMENT_DECL) {
                            XsdElementDeclNode cp = (XsdElementDeclNode)declnode;
                            String name1 = cp.getName();
                            if (name.equals(name1)) {
                                Element elem = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, name1));
                                addRelationNode(elem);
                                parent.insertBefore(elem, node);
                                count--;
                                found = true;
                                break;
                            }
                        }
                    }
                    // A choice is only pended when first met, so all maxocc copies come from here
                    // and no +1 applies. An optional choice, or one allowed once, is removed after
                    // a single use.
                    if ((maxocc > 1) && maxocc == (countAll-count)) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                        break;
                    }

                    if (minocc == 0 || maxocc == 1) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                    }
                    // When nothing was built the loop moves past this placeholder; otherwise it
                    // looks again at the same position.
                    if (!found)
                       index++;
                }
                continue;

            } else if (obj instanceof XsdElementDeclNode) {
                // A single element declaration matches only its own name.
                XsdElementDeclNode cp = (XsdElementDeclNode)obj;
                if (!name.equals(cp.getName())) {
                    index++;
                    continue;
                }
                int minocc = cp.getMinOccurs();
                int maxocc = cp.getMaxOccurs();
                // A repeatable element creates up to count copies. Its placeholder is removed when
                // i+1 reaches maxocc-1, or maxocc when minocc is 0. Example: maxocc 3 with minocc 1
                // removes it after the second copy. The outer loop ends either way, even if count
                // asked for more.
                if (maxocc > 1) {
                    for (int i = 0; i < count; i++) {
                        Element elem = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, name));
                        parent.insertBefore(elem, node);
                        addRelationNode(elem);
                        if ((minocc == 0 ? maxocc : maxocc-1) == i+1) {
                            parent.removeChild(node);
                            pendingDecls.remove(ref);
                            break;
                        }
                    }
                    break;
                } else {
                    // An element allowed once replaces its placeholder outright, so it takes the
                    // placeholder's place in the child order.
                    Element elem = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, name));
                    parent.replaceChild(elem, node);
                    pendingDecls.remove(ref);
                    addRelationNode(elem);
                    count--;
                    index++;
                }
            }
        }
    }

    /**
     * Fills a newly created element from its declaration; an undeclared element is left as it is.
     * Mixed content gets one text child, element-only content gets its required children and
     * placeholders through addRelationChildFromContents, and then every declared attribute whose
     * use is not prohibited is written.
     */
    private void addRelationNode(Element element) {
        XsdElementDecl elemdecl = xsd.getElementDecl(element);
        if (elemdecl == null)
            return;
        int type = elemdecl.getType();
        if (type == XsdElementDecl.MIXED) {
            // The text is the default value if non-empty, else the fixed value if non-empty, else
            // the data type's formatted value; an exception from formatValue leaves an empty
            // string.
            String defValue = "";
            String def = elemdecl.getDefault();
            String fix = elemdecl.getFixed();
            if (def != null && !def.equals("")) {
                defValue = def;
            } else if (fix != null && !fix.equals("")) {
                defValue = fix;
            } else {
                DataTypeDecl dt = elemdecl.getDataTypeDecl();
                if (dt != null) {
                    try {
                        defValue = dt.formatValue();
                    } catch (Exception e) {}
                }
            }
            element.appendChild(doc.createTextNode(defValue));

        } else if (type == XsdElementDecl.CHILDREN) {
            // Content from a type extension comes first, then the element's own content; both are
            // appended, as no reference node is passed.
            XsdDeclNode exMgs = ((XsdElementDeclNode)elemdecl).getExtensionMgsDecl();
            if (exMgs != null) {
                addRelationChildFromContents(element, exMgs, null);
            }

            XsdDeclNode mgs = ((XsdElementDeclNode)elemdecl).getSubMgsDecl();
            if (mgs != null) {
                addRelationChildFromContents(element, mgs, null);
            }
        }

        XsdDeclNodeList attlists = elemdecl.getAttListDecls();
        int n = attlists.getLength();
        String value = null;
        for (int i = 0; i < n; i++) {
            XsdAttDef attdef = (XsdAttDef)attlists.item(i);

            // An attribute reference is swapped for the declaration it points to, so name, default
            // and type come from there.
            if (attdef.getRef() != null) {
                XsdTypeRef attref = attdef.getRef();
                if (attref.getDeclNode() != null) {
                    XsdDeclNode node = attref.getDeclNode();
                    attdef = (XsdAttDef)node;
                }
            }

            XsdAttDefault adf = attdef.getAttDefault();
            // With no default declaration the value is the type's formatted value, or empty when
            // there is none or formatting fails.
            if (adf == null) {
                value = null;
                DataTypeDecl dt = attdef.getDataTypeDecl();
                if (dt != null) {
                    try {
                        value = dt.formatValue();
                    } catch (Exception e) {}
                }
                if (value == null) {
                    value = "";
                }
                
                element.setAttributeNS(getAttributeNamespace((XsdAttDefNode)attdef),getPrefixAttributeName((XsdAttDefNode)attdef, attdef.getAttributeName()), value);
                
            } else {
                int valuetype = adf.getUseType();
                int deftype = adf.getType();
                // Required and optional attributes take the default or fixed value first, then the
                // formatted type value, then an empty string.
                if (valuetype == XsdAttDefault.REQUIRED) {
                    value = null;
                    if (deftype == XsdAttDefault.DEFAULT) {
                        value = adf.getValue();
                    } else if (deftype == XsdAttDefault.FIXED) {
                        value = adf.getValue();
                    }
                   
                    if (value == null) {
                        DataTypeDecl dt = attdef.getDataTypeDecl();
                        if (dt != null) {
                            try {
                                value = dt.formatValue();
                            } catch (Exception e) {}
                        }
                        if (value == null) {
                            value = "";
                        }
                    }
                    
                    element.setAttributeNS(getAttributeNamespace((XsdAttDefNode)attdef),getPrefixAttributeName((XsdAttDefNode)attdef, attdef.getAttributeName()), value);

                } else if (valuetype == XsdAttDefault.OPTIONAL) {
                    value = null;

                    if (deftype == XsdAttDefault.DEFAULT) {
                        value = adf.getValue();
                    } else if (deftype == XsdAttDefault.FIXED) {
                        value = adf.getValue();
                    }
                    if (value == null) {
                        DataTypeDecl dt = attdef.getDataTypeDecl();
                        if (dt != null) {
                            try {
                                value = dt.formatValue();
                            } catch (Exception e) {}
                        }
                    }
                    
                    if (value == null) {
                        value = "";
                    }
                    
                    element.setAttributeNS(getAttributeNamespace((XsdAttDefNode)attdef),getPrefixAttributeName((XsdAttDefNode)attdef, attdef.getAttributeName()), value);

                } else if(valuetype != XsdAttDefault.PROHIBITED){
                    element.setAttributeNS(getAttributeNamespace((XsdAttDefNode)attdef),getPrefixAttributeName((XsdAttDefNode)attdef, attdef.getAttributeName()), "");
                }
            }
        }
    }

    // Inserts a "{{n}}" comment as a placeholder for a declaration that is expanded later.
    private void pending(Element element, Object decl, Node ref) {
        String key = "{{" + serialNumber + "}}";
        Comment cm = doc.createComment(key);
        // With ref the placeholder goes just before it, so it keeps its place among content
        // already built; with null it is appended.
        if (ref != null) {
            element.insertBefore(cm, ref);
        } else {
            element.appendChild(cm);
        }
        // The key is the comment's text, which is how supplementByPendingDecl finds the
        // declaration again.
        pendingDecls.put(key, decl);
        serialNumber++;
    }

    /**
     * Builds the required part of a content model inside element, before ref or at the end when
     * ref is null, and leaves placeholders for the rest. A choice, an optional group, or a group
     * whose referenced content holds a choice is pended whole with nothing built. Otherwise its
     * flattened children are walked once: required elements are created and filled, optional ones
     * are pended, repeatable ones get one copy plus a placeholder, and nested groups recurse. A
     * repeatable group also gets a placeholder after its first copy.
     */
    private void addRelationChildFromContents(Element element,
                                              XsdDeclNode mgs, Node ref) {

        int minocc = 0;
        int maxocc = 0;
        XsdChildren mgschild = null;
        Vector s1 = new Vector();

        if (mgs.getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
            MgsDeclNode mgsdecl = (MgsDeclNode)mgs;
            if (mgsdecl.getModel() == MgsDecl.CHOICE) {

                pending(element, mgsdecl, ref);
                return;
            }
            minocc = mgsdecl.getMinOccours();
            maxocc = mgsdecl.getMaxOccours();
            if (minocc == 0) {
                pending(element, mgsdecl, ref);
                return;
            }
            mgschild = mgsdecl.getChildren();
            mgsdecl.getChildElement(s1, mgschild);

        } else if (mgs.getNodeType() == XsdDeclNode.XSD_MODELGRP_DECL) {

            ModelGroupNode grpdecl = (ModelGroupNode)mgs;
            minocc = grpdecl.getMinOccours();
            maxocc = grpdecl.getMaxOccours();
            if (minocc == 0) {
                pending(element, grpdecl, ref);
                return;
            }
            XsdTypeRef grpRef = grpdecl.getRef();
            // A group without a reference leaves s1 empty and builds nothing, though it is still
            // pended below when maxocc is above 1.
            if (grpRef != null) {
                XsdDeclNode gnode = grpRef.getDeclNode();
                mgschild = gnode.getChildren();
                Vector childlist = mgschild.getChildrenList();
                // Only the referenced group's direct children are checked; one choice among them
                // pends the whole group.
                for (int i = 0; i < childlist.size(); i++ ) {
                    XsdDeclNode cp = (XsdDeclNode)childlist.elementAt(i);
                    if (cp.getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
                        MgsDeclNode mg = (MgsDeclNode)cp;
                        if (mg.getModel() == MgsDecl.CHOICE) {
                            pending(element, grpdecl, ref);
                            return;
                        }
                    }
                }
                ((ModelGroupNode)gnode).getChildElement(s1, mgschild);
            }
        }

        // Example: a sequence with minOccurs 1 and maxOccurs 3 holding a (1..1) and b (0..2)
        // yields <a/>, a placeholder for b and then one for the sequence, in that order.
        for (int i = 0; i < s1.size(); i++) {
            XsdDeclNode declnode = (XsdDeclNode)s1.elementAt(i);
            if (declnode.getNodeType() == XsdDeclNode.XSD_ELEMENT_DECL) {
                XsdElementDeclNode cp = (XsdElementDeclNode)declnode;
                int minocc1 = cp.getMinOccurs();
                int maxocc1 = cp.getMaxOccurs();
                if (minocc1 == 0)
                    pending(element, cp, ref);
                else {
                    String name1 = cp.getName();
                    Element node = doc.createElementNS(getElementNamespace(cp), getPrefixName(cp, cp.getName()));
                    // insertBefore with a null ref appends, as DOM defines; addRelationNode then
                    // recurses into the new element's own content.
                    element.insertBefore(node, ref);
                    addRelationNode(node);
                    // A repeatable element gets one copy now and a placeholder for the rest, which
                    // is why supplementByPendingDecl stops at maxOccurs - 1 further copies when
                    // minOccurs is above 0.
                    if (maxocc1 > 1)
                        pending(element, cp, ref);
                }
            } else if (declnode.getNodeType() == XsdDeclNode.XSD_MGS_DECL) {
                MgsDeclNode m = (MgsDeclNode)declnode;
                addRelationChildFromContents(element, m, ref);
            } else if (declnode.getNodeType() == XsdDeclNode.XSD_MODELGRP_DECL) {
                ModelGroupNode g = (ModelGroupNode)declnode;
                addRelationChildFromContents(element, g, ref);
            }
        }
        if (maxocc > 1)
            pending(element, mgs, ref);
    }

    /**
     * A parent that is not an Element adds nothing. The plain name is tried, then the target
     * namespace. If both miss and the document is extendable, the attribute is supplemented and
     * looked up again. results is unchanged if it is still missing.
     */
    public void getAttrNode(Node parent, String name, NodeListImpl results)
            throws SAXException {
        String pname = null;
        if (parent.getLocalName() == null) {
            pname = parent.getNodeName(); 
        } else {
            pname = parent.getLocalName();
        }

        if (parent.getNodeType() != Node.ELEMENT_NODE)
            return;
        Attr attr = ((Element)parent).getAttributeNode(name);
        if(attr == null) {
            attr = ((Element)parent).getAttributeNodeNS(xsd.getNameSpace(), name);
        }
        if (attr != null) {
            results.addElement(attr);
        } else if (isExtendable()) {
            // supplementAttr writes the attribute in its declaring schema's namespace, possibly
            // under a prefixed name, so both lookups are repeated afterwards.
            supplementAttr(parent, name);
            attr = ((Element)parent).getAttributeNode(name);
            if(attr == null) {
                attr = ((Element)parent).getAttributeNodeNS(xsd.getNameSpace(), name);
            }
            if (attr != null) {
                results.addElement(attr);
            }
        }
    }

    public boolean check(String parent, String name, int index)  {
        XsdElementDecl elem = null;
        MyPrefix mp = new MyPrefix(parent);
        elem = xsd.getElementDecl(mp.getType());

        if (elem == null) {
            return false;
        }
        
        if (name.startsWith("@")) {
            name = name.substring(1);
            return elem.getAttListDecl(name) != null;
        } else {
                int type = elem.getType();
            int num = getOccurrence(elem, name);
            return (num >= index);
        }
    }
    
   
    public DataTypeDecl getTypeDecl(String parent, String name)  {
        
        if (name.startsWith("@")) {
            name = name.substring(1);
            XsdElementDecl elem = xsd.getElementDecl(parent);
            if (elem == null) {
                return null;
            }
            XsdAttDef att = elem.getAttListDecl(name);
            
            if (att == null) {
                return null;
            }
            DataTypeDecl decl = att.getDataTypeDecl();
            if (decl == null) {
                decl = DataTypeDecl.getDefaultDataTypeDecl();
            }
            return decl;
            
        } else {
            XsdElementDecl elem = xsd.getElementDecl(name);
            if(elem == null)
            	return null;
            if (elem.getType() == XsdElementDecl.MIXED) {
                DataTypeDecl decl = elem.getDataTypeDecl();
                if (decl == null) {
                    decl = DataTypeDecl.getDefaultDataTypeDecl();
                }
                return decl;
            }
            return null;
        }
    }

    /**
     * Strips every placeholder comment under the root element, so nothing can be expanded by
     * supplementByPendingDecl afterwards; it belongs at the end of building.
     */
    public void terminateDocument() {
        Element elem = doc.getDocumentElement();
        if (elem != null) {
            removePendingRef(elem);
        }
    };

    /**
     * Any comment whose text starts with "{{" is removed, including a comment of that shape
     * written by anyone else. After a removal the live list shifts left, so k stays put and n
     * shrinks; child elements are searched recursively.
     */
    private void removePendingRef(Element elem) {
        NodeList nl = elem.getChildNodes();
        int n = nl.getLength();
        for (int k = 0; k < n; ) {
            Node item = nl.item(k);
            int type = item.getNodeType();
            if (type == Node.COMMENT_NODE) {
                String key = item.getNodeValue();
                if (key.startsWith("{{")) {
                    elem.removeChild(item);
                    n--;
                    continue;
                }
            } else if (type == Node.ELEMENT_NODE) {
                removePendingRef((Element)item);
            }
            k++;
        }
    }

    /**
     * Gives the most children named tagname the declaration allows: MAX_CHILDREN for any content
     * and for mixed content listing the name, 0 for empty content, for mixed content with no child
     * names and for unknown types. Element-only content, and mixed content that does not list the
     * name, ask the declaration for its sub-element count.
     */
    protected int getOccurrence(XsdElementDecl elemdecl, String tagname) {

        int occr = 0;

        switch (elemdecl.getType()) {
        case XsdElementDecl.MIXED:
            Vector v = elemdecl.getChildNames();

            if (v.isEmpty()) {
                return 0;
            }

            if (v.contains(tagname)) {
                return MAX_CHILDREN;
            }
            break;

        case XsdElementDecl.ANY:
            return MAX_CHILDREN;

        case XsdElementDecl.EMPTY:
            return 0;

        case XsdElementDecl.CHILDREN:
            break;

        default:
            return 0;
        }

        occr = getOccurrenceChild(elemdecl, tagname);
        return occr;
    }    

    /**
     * Assumes the declaration is an XsdElementDeclNode; the count comes from its sub-element
     * search.
     */
    protected int getOccurrenceChild(XsdElementDecl elenode, String tagname) {
        return ((XsdElementDeclNode)elenode).getOccurrenceSubElement(tagname);
    }


    /**
     * Splits a qualified name at its first colon into prefix and type: "po:item" gives "po" and
     * "item". No colon, or a colon at position 0, gives a null prefix and the whole string as
     * type, so ":item" stays ":item"; null gives both null.
     */
    static class MyPrefix {
        String myPrefix = null;
        String myType = null;
        String allStrings = null;

        MyPrefix () {
        };
        MyPrefix (String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }

        void setAllStrings (String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }

        void devideAllString () {
            if (allStrings == null) {
                myPrefix = null;
                myType = null;
                return;
            }
            int i = allStrings.indexOf(":");
            if (i > 0) {
                myPrefix = allStrings.substring(0,i);
                myType = allStrings.substring(i+1);
            }
            else {
                myPrefix = null;
                myType = allStrings;
            }
        }

        String getPrefix() {
            return myPrefix;
        }
        /**
         * Changes only the split part; allStrings keeps the old text until setAllStrings is
         * called.
         */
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
    };
}
