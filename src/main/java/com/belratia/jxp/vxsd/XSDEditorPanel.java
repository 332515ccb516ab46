/*
 * Shows an XML Schema document as a tree on the left of a split pane, with an editor panel for the
 * selected node on the right. setXSD turns the declarations of an XSDDecl into
 * DefaultMutableTreeNode objects that carry XDeclNodeData subclasses, using insertXSD and
 * schemaHierarchy. The addNew, copy, remove and move commands change only the tree and then call
 * changeContents. getXSD later rebuilds the XSDDecl from the tree through the static create
 * factories and xsdDeclNodeHierarchy, and caches the result in tmpxsd until the next change.
 * Selecting a node updates curentSelectedNode, swaps in the editor registered for the node's type
 * and recomputes the status bit mask, which the actions read lazily through setActionEnabled.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.FindDialog;
import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.jxp.xsd.AnyAttribute;
import com.belratia.jxp.xsd.AnyAttributeNode;
import com.belratia.jxp.xsd.AttributeGroup;
import com.belratia.jxp.xsd.AttributeGroupNode;
import com.belratia.jxp.xsd.ComplexType;
import com.belratia.jxp.xsd.ComplexTypeNode;
import com.belratia.jxp.xsd.ContentModel;
import com.belratia.jxp.xsd.ContentModelNode;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.DerivationNode;
import com.belratia.jxp.xsd.IdentityConstraint;
import com.belratia.jxp.xsd.IdentityConstraintNode;
import com.belratia.jxp.xsd.MgsDecl;
import com.belratia.jxp.xsd.MgsDeclNode;
import com.belratia.jxp.xsd.ModelGroup;
import com.belratia.jxp.xsd.ModelGroupNode;
import com.belratia.jxp.xsd.SchemaDecl;
import com.belratia.jxp.xsd.SchemaDeclNode;
import com.belratia.jxp.xsd.SelectorField;
import com.belratia.jxp.xsd.SelectorFieldNode;
import com.belratia.jxp.xsd.SimpleType;
import com.belratia.jxp.xsd.SimpleTypeNode;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XSDException;
import com.belratia.jxp.xsd.XsdAnnotationNode;
import com.belratia.jxp.xsd.XsdAppinfoDoc;
import com.belratia.jxp.xsd.XsdAppinfoDocNode;
import com.belratia.jxp.xsd.XsdAttDef;
import com.belratia.jxp.xsd.XsdAttDefNode;
import com.belratia.jxp.xsd.XsdChildren;
import com.belratia.jxp.xsd.XsdChildrenNode;
import com.belratia.jxp.xsd.XsdCommentDecl;
import com.belratia.jxp.xsd.XsdCommentDeclNode;
import com.belratia.jxp.xsd.XsdDeclNode;
import com.belratia.jxp.xsd.XsdDeclNodeList;
import com.belratia.jxp.xsd.XsdElementDecl;
import com.belratia.jxp.xsd.XsdElementDeclNode;
import com.belratia.jxp.xsd.XsdFacet;
import com.belratia.jxp.xsd.XsdFacetNode;
import com.belratia.jxp.xsd.XsdImport;
import com.belratia.jxp.xsd.XsdImportNode;
import com.belratia.jxp.xsd.XsdInclude;
import com.belratia.jxp.xsd.XsdIncludeNode;
import com.belratia.jxp.xsd.XsdList;
import com.belratia.jxp.xsd.XsdListNode;
import com.belratia.jxp.xsd.XsdNotationDecl;
import com.belratia.jxp.xsd.XsdNotationDeclNode;
import com.belratia.jxp.xsd.XsdPIDecl;
import com.belratia.jxp.xsd.XsdPIDeclNode;
import com.belratia.jxp.xsd.XsdTypeRef;
import com.belratia.jxp.xsd.XsdUnion;
import com.belratia.jxp.xsd.XsdUnionNode;
import com.belratia.map.SchemaEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XMLSchema Document Editor Class.
 */
@SuppressWarnings("unchecked")
public class XSDEditorPanel extends JSplitPane {
    /**
     * The status: Can generate elements.
     */
    public static final int CAN_NEW_ELEMENT = 1;
    /**
     * The status: Can generate child elements.
     */
    public static final int CAN_NEW_SUBELEMENT = 1 << 1;
    /**
     * The status: Can generate attributes.
     */
    public static final int CAN_NEW_ATTDEF = 1 << 2;
    /**
     * The status: Can generate entities.
     */
    public static final int CAN_NEW_ENTITY = 1 << 3;
    /**
     * The status: Can generate notations.
     */
    public static final int CAN_NEW_NOTATION = 1 << 4;
    /**
     * The status: Can generate comments.
     */
    public static final int CAN_NEW_COMMENT = 1 << 5;
    /**
     * The status: Can generate parameter entities.
     */
    public static final int CAN_NEW_PEREF = 1 << 6;
    /**
     * The status: Can generate processing instructions.
     */
    public static final int CAN_NEW_PI = 1 << 7;
    /**
     * The status: Can generate namespaces.
     */
    public static final int CAN_NEW_NSDEF = 1 << 9;
    /**
     * The status: A node can copy.
     */
    public static final int CAN_NODECOPY = 1 << 10;
    /**
     * The status: A node can remove.
     */
    public static final int CAN_REMOVE = 1 << 11;
    /**
     * The status: A node can move to up.
     */
    public static final int CAN_TO_UP = 1 << 12;
    /**
     * The status: A node can move to down.
     */
    public static final int CAN_TO_DOWN = 1 << 13;
    /**
     * The status: Can find a node.
     */
    public static final int CAN_FINDNODE = 1 << 14;
    /**
     * The status: Can refind a node.
     */
    public static final int CAN_REFINDNODE = 1 << 15;
    /**
     * The status: Can generate complex types.
     */
    public static final int CAN_NEW_COMPLEXTYPE = 1 << 16;
    /**
     * The status: Can generate simple types.
     */
    public static final int CAN_NEW_SIMPLETYPE = 1 << 17;
    /**
     * The status: Can generate model groups.
     */
    public static final int CAN_NEW_MODEL_GROUP = 1 << 18;
    /**
     * The status: Can generate attribute groups.
     */
    public static final int CAN_NEW_ATT_GROUP = 1 << 19;
    /**
     * The status: Can generate include declarations.
     */
    public static final int CAN_NEW_INCLUDE = 1 << 20;
    /**
     * The status: Can generate import declarations.
     */
    public static final int CAN_NEW_IMPORT = 1 << 21;
    /**
     * The status: Can generate sequence/choice/all declarations.
     */
    public static final int CAN_NEW_MSG = 1 << 22;
    /**
     * The status: Can generate identity declarations.
     */
    public static final int CAN_NEW_IDENTITY = 1 << 23;
    /**
     * The status: Can generate facet declarations.
     */
    public static final int CAN_NEW_FACET = 1 << 24;
    /**
     * The status: Can generate any attribute declarations.
     */
    public static final int CAN_NEW_ANNYATTR = 1 << 25;
    /**
     * The status: Can generate XPath declarations.
     */
    public static final int CAN_NEW_XPATH = 1 << 26;
    /**
     * The status: Can generate annotation declarations.
     */
    public static final int CAN_NEW_ANNOTATION = 1 << 27;
    /**
     * The status: Can valid a schema.
     */
    public static final int CAN_VALID_SCHEMA = 1 << 28;
    /**
     * The message catalog.
     */
    static public MessageCatalog msgCatalog;
    /**
     * Etched border created in the static block and applied to both the split pane and the
     * contents panel; it must exist before any constructor runs.
     */
    static Border defaultBorder = null;
    /**
     * Preset masks that resetEditStatus copies into status according to the type of the selected
     * node, before it adds the move, find and validate flags; setActionEnabled then tests each
     * CAN_* bit of the result to enable or disable one action.
     */
    private static final int XSD_SELECT_STATUS = 32;
    private static final int SCHEMA_SELECT_STATUS = 138346581;
    private static final int CHILDREN_SELECT_STATUS = 134219779;
    private static final int ELEMENT_SELECT_STATUS = 142806763;
    private static final int BASE_STATUS = 134220960;
    /**
     * Given to import and include selections in place of BASE_STATUS.
     */
    private static final int BASE_STATUS_NO_COPY = 134219936;
    private static final int COMPLEX_SELECT_STATUS = 172756132;
    private static final int ATTRIBUTE_SELECT_STATUS = 134352032;
    /**
     * LIST_SELECT_STATUS and UNION_SELECT_STATUS hold the same value as ATTRIBUTE_SELECT_STATUS,
     * so these three selections enable the same set of commands.
     */
    private static final int LIST_SELECT_STATUS = 134352032;
    private static final int UNION_SELECT_STATUS = 134352032;
    private static final int SIMPLE_RESTRICTION_SELECT_STATUS = 151129248;
    /**
     * A restriction under a complex type and any extension get the same value as a complex type
     * that has no content-model child.
     */
    private static final int COMPLEX_RESTRICTION_SELECT_STATUS = 172756132;
    private static final int EXTENSION_SELECT_STATUS = 172756132;
    private static final int MGS_SELECT_STATUS = 138677409;
    private static final int MODEL_GROUP_SELECT_STATUS = 138415264;
    private static final int ATT_GROUP_SELECT_STATUS = 168299684;
    private static final int IDENTITY_SELECT_STATUS = 209718432;
    private static final int SELECTOR_FIELD_SELECT_STATUS = 201329824;
    /**
     * Annotation and appinfo/documentation selections get the same value as BASE_STATUS.
     */
    private static final int ANNTATION_SELECT_STATUS = 134220960;
    private static final int OTHER_SELECT_STATUS = 134221037;
    /**
     * The command: generate include declarations.
     */
    public static final String CMD_NEW_INCLUDE = "INCLUDE";
    /**
     * The command: generate import declarations.
     */
    public static final String CMD_NEW_IMPORT = "IMPORT";
    /**
     * The command: generate elements.
     */
    public static final String CMD_NEW_ELEMENT = "ELEMENT";
    /**
     * The command: generate complex types.
     */
    public static final String CMD_NEW_COMPLEX = "COMPLEX";
    /**
     * The command: generate simple types.
     */
    public static final String CMD_NEW_SIMPLE = "SIMPLE";
    /**
     * The command: generate model groups.
     */
    public static final String CMD_NEW_MODELGRP = "MODELGRP";
    /**
     * The command: generate attribute groups.
     */
    public static final String CMD_NEW_ATTGRP = "ATTGRP";
    /**
     * The command: generate sequence/choice/all declarations.
     */
    public static final String CMD_NEW_MSG = "MSG";
    /**
     * The command: generate identity declarations.
     */
    public static final String CMD_NEW_IDENTITY = "IDENTITY";
    /**
     * The command: generate facet declarations.
     */
    public static final String CMD_NEW_FACET = "FACET";
    /**
     * The command: generate any attribute declarations.
     */
    public static final String CMD_NEW_ANYATTR = "ANYATTR";
    /**
     * The command: generate XPath declarations.
     */
    public static final String CMD_NEW_XPATH = "XPATH";
    /**
     * The command: generate annotation declarations.
     */
    public static final String CMD_NEW_ANNOTATION = "ANNOTATION=";
    /**
     * The command: valid a schema.
     */
    public static final String CMD_VALID_SCHEMA = "VALID_SCHEMA";
    /**
     * The command: generate child elements.
     */
    public static final String CMD_NEW_SUBELEMENT = "SUBELEMENT";
    /**
     * The command: generate attributes.
     */
    public static final String CMD_NEW_ATTDEF = "ATTDEF";
    /**
     * The command: generate namespaces.
     */
    public static final String CMD_NEW_NSDEF = "NAMESPACE";
    /**
     * The command: generate entities.
     */
    public static final String CMD_NEW_ENTITY = "ENTITY";
    /**
     * The command: generate notations.
     */
    public static final String CMD_NEW_NOTATION = "NOTATION";
    /**
     * The command: generate comments.
     */
    public static final String CMD_NEW_COMMENT = "COMMENT";
    /**
     * The command: generate parameter entities.
     */
    public static final String CMD_NEW_PEREF = "PEREF";
    /**
     * The command: generate processing instructions.
     */
    public static final String CMD_NEW_PI = "PI";
    /**
     * The command: copy a node.
     */
    public static final String CMD_NODECOPY = "NODECOPY";
    /**
     * The command: remove a node.
     */
    public static final String CMD_REMOVE = "REMOVE";
    /**
     * The command: move a node to up.
     */
    public static final String CMD_TO_UP = "TOUP";
    /**
     * The command: move a node to down.
     */
    public static final String CMD_TO_DOWN = "TODOWN";
    /**
     * The command: find a node.
     */
    public static final String CMD_FINDNODE = "FINDNODE";
    /**
     * The command: refind a node.
     */
    public static final String CMD_REFINDNODE = "REFINDNODE";
    /**
     * Insertion points: TOP, BOTTOM and INSERT are read by newTreeNodeAddTreeModel to place a new
     * child, and UP and DOWN by newTreeNodeAddTreeModelInto to place a new sibling.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int INSERT = 2;
    private static final int UP = 3;
    private static final int DOWN = 4;
    static {
        // The catalog class is this package plus "XSDMessageCatalog_" plus a language code. The
        // code comes from the user.msg.lang system property, or from the default locale when that
        // is unset. Example: "fr" loads com.belratia.jxp.vxsd.XSDMessageCatalog_fr.
        String packName = getPackageName(XSDEditorPanel.class);
        String lang = System.getProperty("user.msg.lang", null);
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }
        String classbase = packName + ".XSDMessageCatalog_";
        try {
            // Class.newInstance needs a public no-argument constructor; any failure here (class
            // not found, instantiation error, wrong type in the cast) falls back to the English
            // catalog.
            Class msgClass = Class.forName(classbase + lang);
            msgCatalog = (MessageCatalog) msgClass.newInstance();
        } catch (Exception e) {
            try {
                // Every action, tooltip and dialog reads msgCatalog, so when even the English
                // catalog cannot be loaded the exception is printed and the JVM exits with status
                // 1.
                Class msgClass = Class.forName(classbase + "en");
                msgCatalog = (MessageCatalog) msgClass.newInstance();
            } catch (Exception ex) {
                System.out.println(ex);
                System.exit(1);
            }
        }
        // Both values are set once here so that constructors and the tree cell renderer can use
        // them; UIManager.getColor gives null when the current look and feel has no such key.
        defaultBorder = BorderFactory.createEtchedBorder();
        SelectedBackgroundColor = UIManager.getColor("Tree.selectionBackground");
    }
    /**
     * Returns the package name of the specified object.
     *
     * @param cls the class of the object
     * @return the package name
     */
    public static String getPackageName(Class cls) {
        // Example: "com.belratia.jxp.vxsd.XSDEditorPanel" gives "com.belratia.jxp.vxsd". A class with
        // no dot in its name is returned whole.
        String classbase = cls.getName();
        int dot = classbase.lastIndexOf(".");
        if (dot > 0) {
            classbase = classbase.substring(0, dot);
        }
        return classbase;
    }
    /**
     * Builds a notation declaration from the tree node's data. With SYSTEM type the public id is
     * passed as null, otherwise both the public and system ids are kept. Like the other static
     * create methods it is called by xsdDeclNodeHierarchy, and the user object must be of the
     * matching NodeData class, or the cast throws ClassCastException.
     */
    static XsdNotationDecl createNotationDecl(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdNotationDeclNodeData userobj = (XsdNotationDeclNodeData) treenode.getUserObject();
        int type = userobj.getType();
        if (type == XsdNotationDecl.SYSTEM) {
            return new XsdNotationDeclNode(xsd, userobj.getNodeName(),
                    null, userobj.getSystemId());
        } else {
            return new XsdNotationDeclNode(xsd, userobj.getNodeName(),
                    userobj.getPublicId(), userobj.getSystemId());
        }
    }
    /**
     * A referencing attribute (ref set) is built from the reference and keeps only its default
     * value; otherwise the name, type and default build a local or global declaration. The form
     * value is copied when one is set, and a data type declaration is attached only when present
     * and not the default one.
     */
    static XsdAttDef createAttdef(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdAttDefDeclNodeData userobj = (XsdAttDefDeclNodeData) treenode.getUserObject();
        XsdAttDefNode attdef = null;
        if (userobj.ref != null) {
            attdef = new XsdAttDefNode(xsd, userobj.ref);
            attdef.setAttDefault(userobj.attDefault);
        } else {
            attdef = new XsdAttDefNode(xsd, userobj.nodename, userobj.attType, userobj.attDefault);
            if (userobj.dtDecl != null && !userobj.dtDecl.isDefalut()) {
                attdef.setDataTypeDecl(userobj.dtDecl);
            }
        }
        if (userobj.form != null && userobj.form != "") {
            attdef.setForm(userobj.form);
        }
        if (userobj.dtDecl != null && !userobj.dtDecl.isDefalut()) {
            attdef.setDataTypeDecl(userobj.dtDecl);
        }
        return attdef;
    }
    /**
     * Copies target namespace, namespace table and the version and default attributes from the
     * SchemaDeclNodeData into a new SchemaDeclNode. When xsd is non-null it must be an
     * XSDDocument, because its own namespace is set to the same target namespace. Exceptions are
     * printed and the method returns whatever was built, which is null only if the constructor
     * itself failed.
     */
    static SchemaDecl createSchemaDecl(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        SchemaDeclNodeData userobj = (SchemaDeclNodeData) treenode.getUserObject();
        String targetNamespace = userobj.getTargetNamespace();
        Hashtable xmlnsList = userobj.getXmlnsList();
        String version = userobj.getVersion();
        String finalDefault = userobj.getFinalDefault();
        String blockDefault = userobj.getBlockDefault();
        String elementFormDefault = userobj.getElementFormDefault();
        String attributeFormDefault = userobj.getAttributeFormDefault();
        SchemaDeclNode scdecl = null;
        try {
            scdecl = new SchemaDeclNode(xsd, xmlnsList);
            scdecl.setTargetNamespace(targetNamespace);
            if (xsd != null) {
                ((XSDDocument) xsd).setNameSpace(targetNamespace);
            }
            scdecl.setVersion(version);
            scdecl.setFinalDefault(finalDefault);
            scdecl.setBlockDefault(blockDefault);
            scdecl.setElementFormDefault(elementFormDefault);
            scdecl.setAttributeFormDefault(attributeFormDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scdecl;
    }
    /**
     * Returns null when the constructor throws, since the exception is dropped.
     */
    static XsdInclude createInclude(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdIncludeNodeData userobj = (XsdIncludeNodeData) treenode.getUserObject();
        String nodename = userobj.getNodeName();
        XsdIncludeNode include = null;
        try {
            include = new XsdIncludeNode(xsd, nodename);
        } catch (Exception e) {
        }
        return include;
    }
    /**
     * Namespace and schemaLocation come from the data; a constructor failure is dropped and gives
     * null.
     */
    static XsdImport createImport(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdImportNodeData userobj = (XsdImportNodeData) treenode.getUserObject();
        String namespace = userobj.getNamespace();
        String schemaLocation = userobj.getSchemaLocation();
        XsdImportNode importnode = null;
        try {
            importnode = new XsdImportNode(xsd, namespace, schemaLocation);
        } catch (Exception e) {
        }
        return importnode;
    }
    /**
     * A null or empty name selects the nameless constructor, giving an anonymous type such as one
     * nested inside an element; the abstract, final, block and mixed strings are copied unchanged.
     * An exception leaves the result null or only partly set.
     */
    static ComplexType createComplexType(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        ComplexTypeNodeData userobj = (ComplexTypeNodeData) treenode.getUserObject();
        String nodename = userobj.getNodeName();
        String sAbstract = userobj.getAbstract();
        String sFinal = userobj.getFinal();
        String block = userobj.getBlock();
        String mixed = userobj.getMixed();
        ComplexTypeNode cmdecl = null;
        try {
            if (nodename != null && !nodename.equals("")) {
                cmdecl = new ComplexTypeNode(xsd, nodename);
            } else {
                cmdecl = new ComplexTypeNode(xsd);
            }
            cmdecl.setAbstract(sAbstract);
            cmdecl.setFinal(sFinal);
            cmdecl.setBlock(block);
            cmdecl.setMixed(mixed);
        } catch (Exception e) {
        }
        return cmdecl;
    }
    /**
     * The simple type code (RESTRICTION and the other SimpleType constants) is applied after
     * construction, together with the final attribute.
     */
    static SimpleType createSimpleType(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        SimpleTypeNodeData userobj = (SimpleTypeNodeData) treenode.getUserObject();
        String nodename = userobj.getNodeName();
        String sFinal = userobj.getFinal();
        int type = userobj.getType();
        SimpleTypeNode smdecl = null;
        try {
            smdecl = new SimpleTypeNode(xsd, nodename);
            smdecl.setFinal(sFinal);
            smdecl.setType(type);
        } catch (Exception e) {
        }
        return smdecl;
    }
    /**
     * A non-null ref builds a referencing element with constructor argument 2; otherwise a named
     * element gets its type attribute. Occurrence bounds, default, abstract, fixed, block, final,
     * nillable, substitution group and form are then copied in both cases, and the data type
     * declaration only when it is present and not the default one.
     */
    static XsdElementDecl createElementDecl(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdElementDeclNodeData userobj = (XsdElementDeclNodeData) treenode.getUserObject();
        String nodename = userobj.getNodeName();
        XsdTypeRef ref = userobj.getRef();
        XsdTypeRef typeattr = userobj.getTypeAttr();
        int type = userobj.getType();
        DataTypeDecl dt = userobj.getDataTypeDecl();
        XsdElementDeclNode elemdecl = null;
        if (ref != null) {
            try {
                elemdecl = new XsdElementDeclNode(xsd, ref, 2);
            } catch (Exception e) {
            }
        } else {
            try {
                elemdecl = new XsdElementDeclNode(xsd, nodename);
                elemdecl.setTypeAttr(typeattr);
            } catch (Exception e) {
            }
        }
        elemdecl.setMinOccurs(userobj.getMinOccurs());
        elemdecl.setMaxOccurs(userobj.getMaxOccurs());
        elemdecl.setDefault(userobj.getDefault());
        elemdecl.setAbstract(userobj.getAbstract());
        elemdecl.setFixed(userobj.getFixed());
        elemdecl.setBlock(userobj.getBlock());
        elemdecl.setFinal(userobj.getFinal());
        elemdecl.setNillable(userobj.getNillable());
        elemdecl.setSubtitutionGroup(userobj.getSubtitutionGroup());
        elemdecl.setForm(userobj.getForm());
        if (dt != null && elemdecl != null && !dt.isDefalut()) {
            elemdecl.setDataTypeDecl(dt);
        }
        return elemdecl;
    }
    /**
     * The model code selects the compositor (MgsDecl.SEQUENCE, ALL, ANY and the others), and
     * min/max occurrences, namespace and processContents are copied alongside it; the last two are
     * the attributes an any wildcard carries in XML Schema.
     */
    static MgsDecl createMgsDecl(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        MgsDeclNodeData userobj = (MgsDeclNodeData) treenode.getUserObject();
        int model = userobj.getModel();
        String minOcc = userobj.getMinOcc();
        String maxOcc = userobj.getMaxOcc();
        String namespace = userobj.getNamespace();
        String pc = userobj.getProcessContents();
        MgsDeclNode mgsdecl = null;
        try {
            mgsdecl = new MgsDeclNode(xsd, model);
            mgsdecl.setMinOccours(minOcc);
            mgsdecl.setMaxOccours(maxOcc);
            mgsdecl.setNameSpace(namespace);
            mgsdecl.setProcessContents(pc);
        } catch (Exception e) {
        }
        return mgsdecl;
    }
    /**
     * A set reference builds a group reference, otherwise a named group definition; occurrence
     * bounds apply to both. A constructor failure is dropped and gives null.
     */
    static ModelGroup createModelGroup(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        ModelGroupNodeData userobj = (ModelGroupNodeData) treenode.getUserObject();
        String name = userobj.getNodeName();
        XsdTypeRef ref = userobj.getRef();
        String minOcc = userobj.getMinOccours();
        String maxOcc = userobj.getMaxOccours();
        ModelGroupNode grpdecl = null;
        try {
            if (ref != null) {
                grpdecl = new ModelGroupNode(xsd, ref);
            } else {
                grpdecl = new ModelGroupNode(xsd, name);
            }
            grpdecl.setMinOccours(minOcc);
            grpdecl.setMaxOccours(maxOcc);
        } catch (Exception e) {
        }
        return grpdecl;
    }
    /**
     * Same choice between reference and named definition as createModelGroup, without occurrence
     * bounds.
     */
    static AttributeGroup createAttributeGroup(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        AttributeGroupNodeData userobj = (AttributeGroupNodeData) treenode.getUserObject();
        String name = userobj.getNodeName();
        XsdTypeRef ref = userobj.getRef();
        AttributeGroupNode grpdecl = null;
        try {
            if (ref != null) {
                grpdecl = new AttributeGroupNode(xsd, ref);
            } else {
                grpdecl = new AttributeGroupNode(xsd, name);
            }
        } catch (Exception e) {
        }
        return grpdecl;
    }
    /**
     * The base reference is read from the data's field directly; resetEditStatus treats derivation
     * type 0 as the restriction case and any other value as extension.
     */
    static Derivation createDerivation(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        DerivationNodeData userobj = (DerivationNodeData) treenode.getUserObject();
        int type = userobj.getType();
        return new DerivationNode(xsd, type, userobj.base);
    }
    /**
     * The mixed value is passed only when one is set; otherwise the two-argument constructor is
     * used.
     */
    static ContentModel createContentModel(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        ContentModelNodeData userobj = (ContentModelNodeData) treenode.getUserObject();
        int type = userobj.getType();
        ContentModelNode contentdecl = null;
        if (userobj.mixed != null && userobj.mixed != "") {
            contentdecl = new ContentModelNode(xsd, type, userobj.mixed);
        } else {
            contentdecl = new ContentModelNode(xsd, type);
        }
        return contentdecl;
    }
    /**
     * The facet kind, value and fixed flag come straight from the data; any constructor failure
     * gives null.
     */
    static XsdFacet createFacet(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XSDFacetNodeData userobj = (XSDFacetNodeData) treenode.getUserObject();
        int type = userobj.getType();
        String value = userobj.getValue();
        String fixed = userobj.getFixed();
        XsdFacetNode facetdecl = null;
        try {
            facetdecl = new XsdFacetNode(xsd, type, value, fixed);
        } catch (Exception e) {
        }
        return facetdecl;
    }
    /**
     * With no itemType the list is built without the attribute; addNewSimpleDeclNode allows a
     * nested simple type under a list only in that case.
     */
    static XsdList createList(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdListNodeData userobj = (XsdListNodeData) treenode.getUserObject();
        XsdTypeRef itemType = userobj.getItemType();
        XsdListNode listdecl = null;
        try {
            if (itemType != null) {
                listdecl = new XsdListNode(xsd, itemType);
            } else {
                listdecl = new XsdListNode(xsd);
            }
        } catch (Exception e) {
        }
        return listdecl;
    }
    /**
     * The member type vector is passed whole; without it the union is built empty and relies on
     * nested simple types.
     */
    static XsdUnion createUnion(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdUnionNodeData userobj = (XsdUnionNodeData) treenode.getUserObject();
        Vector memberType = userobj.getMemberTypeVector();
        XsdUnionNode uniondecl = null;
        try {
            if (memberType != null) {
                uniondecl = new XsdUnionNode(xsd, memberType);
            } else {
                uniondecl = new XsdUnionNode(xsd);
            }
        } catch (Exception e) {
        }
        return uniondecl;
    }
    /**
     * The refer attribute is copied only for KEYREF constraints; UNIQUE and KEY ignore it.
     */
    static IdentityConstraint createIdentity(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        IdentityConstraintNodeData userobj = (IdentityConstraintNodeData) treenode.getUserObject();
        String name = userobj.getNodeName();
        int type = userobj.getType();
        String refer = userobj.getRefer();
        IdentityConstraintNode icdecl = null;
        try {
            icdecl = new IdentityConstraintNode(xsd, name, type);
            if (type == IdentityConstraint.KEYREF) {
                icdecl.setRefer(refer);
            }
        } catch (Exception e) {
        }
        return icdecl;
    }
    /**
     * The xpath text is passed only when one is set, otherwise the selector or field is built
     * without it.
     */
    static SelectorField createSelectorField(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        SelectorFieldNodeData userobj = (SelectorFieldNodeData) treenode.getUserObject();
        int type = userobj.getType();
        SelectorFieldNode selectorField = null;
        if (userobj.xpath != null && userobj.xpath != "") {
            selectorField = new SelectorFieldNode(xsd, type, userobj.xpath);
        } else {
            selectorField = new SelectorFieldNode(xsd, type);
        }
        return selectorField;
    }
    /**
     * Namespace and processContents are passed as they are; a constructor failure gives null.
     */
    static AnyAttribute createAnyAttribute(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        AnyAttributeNodeData userobj = (AnyAttributeNodeData) treenode.getUserObject();
        String namespace = userobj.getNamespace();
        String processContents = userobj.getProcessContents();
        AnyAttributeNode anyattribute = null;
        try {
            anyattribute = new AnyAttributeNode(xsd, namespace, processContents);
        } catch (Exception e) {
        }
        return anyattribute;
    }
    /**
     * The lang attribute is set only on a DOCUMENTATION entry and only when present, while the
     * text is copied for both appinfo and documentation.
     */
    static XsdAppinfoDoc createAppinfoDoc(XSDDecl xsd, DefaultMutableTreeNode treenode) {
        XsdAppinfoDocNodeData userobj = (XsdAppinfoDocNodeData) treenode.getUserObject();
        int type = userobj.getType();
        String source = userobj.getSource();
        XsdAppinfoDocNode appinfodoc = null;
        appinfodoc = new XsdAppinfoDocNode(xsd, type, source);
        if (appinfodoc != null) {
            if (type == XsdAppinfoDoc.DOCUMENTATION &&
                    userobj.getLang() != null && userobj.getLang() != "") {
                appinfodoc.setLang(userobj.getLang());
            }
            appinfodoc.setText(userobj.getText());
        }
        return appinfodoc;
    }
    /**
     * Model behind the left tree. Methods that insert directly into a DefaultMutableTreeNode
     * instead of through this model must follow with nodeStructureChanged, or the JTree keeps
     * showing the old structure.
     */
    protected DefaultTreeModel treeModel = null;
    protected JTree tree;
    protected JScrollPane treeSp;
    protected JPanel contentsPanel;
    /**
     * Maps a node type (as Integer) to its editor: a class name registered by
     * registContentsEditorPanel, a Class, or a ready XsdContentsEditPanel instance.
     */
    protected Hashtable contentsEditPanel = new Hashtable(11);
    /**
     * Tree nodes whose names getNewDefaultNodeName must also avoid; setXSD empties it, and
     * removeDeclNode and treeNodeNameChanged prune entries by name.
     */
    protected Vector defaultNodes = new Vector();
    protected Font defaultFont = null;
    protected boolean extendEnabled = false;
    /**
     * Passed on by setXSD(XSDDecl) and replaced by the flag given to setXSD(XSDDecl, boolean).
     */
    protected boolean peRefEnabled = false;
    /**
     * Set by changeContents after each edit and cleared by clearChanged or by setXSD with a null
     * document; isChanged reports it.
     */
    protected boolean dtdChanged = false;
    protected boolean disableSelectChange = false;
    /**
     * Bit mask of CAN_* flags for the current selection, rebuilt by resetEditStatus and pushed
     * into the actions by setActionEnabled.
     */
    protected int status = 0;
    /**
     * Notified by treeNodeSelected after each selection change.
     */
    protected Vector myStatusChangedListener = new Vector(4);
    /**
     * The selection background color of the tree.
     */
    static public Color SelectedBackgroundColor;
    /**
     * Cached by getFrame after the first successful lookup and reused from then on.
     */
    protected Frame parentFrame = null;
    /**
     * Maps each CMD_* string to its Action; registAction fills it and setActionEnabled expects
     * every key to be present.
     */
    protected Hashtable actions = new Hashtable(20);
    /**
     * Directory part of the loaded document's URL, including the trailing separator; set by
     * setXSD.
     */
    private String refpath = null;
    /**
     * Written only by treeNodeSelected, so it follows the JTree selection events rather than being
     * set directly.
     */
    private DefaultMutableTreeNode curentSelectedNode = null;
    /**
     * The top-level tree node being rebuilt when getXSD failed, or null after a complete rebuild;
     * selectToErrorNode selects it.
     */
    protected DefaultMutableTreeNode lastErrorNode = null;
    /**
     * Search direction, text and case option kept between findNode and refindNode calls.
     */
    protected boolean isForward = true;
    protected String searchText = "";
    protected boolean ignoreCase = false;
    /**
     * Created on first use by findNode and reused afterwards.
     */
    FindDialog findDialog = null;
    protected Hashtable entityBuff = new Hashtable(23);
    /**
     * Result of the last successful getXSD; non-null means the tree has not changed since, and
     * changeContents or setXSD clear it.
     */
    protected XSDDecl tmpxsd = null;
    /**
     * Document being edited; getXSD empties and refills this same object rather than creating a
     * new one.
     */
    protected XSDDecl xsd = null;
    /**
     * Action whose enabled state is refreshed lazily: isEnabled pushes the current status into
     * every action when hasSetActionStatus is false, so resetEditStatus only has to reset that
     * flag. Subclasses created in registAction override actionPerformed.
     */
    class MyAction extends AbstractAction {
        /**
         * Starts disabled; the tooltip text is looked up in msgCatalog by message id.
         */
        MyAction(String name, String msgId, Icon icon) {
            super(name, icon);
            putValue(SHORT_DESCRIPTION, msgCatalog.getMessage(msgId));
            setEnabled(false);
        }
        /**
         * Variant with both a short and a long description, each looked up by message id.
         */
        MyAction(String name, String shortdes, String longdes, Icon icon) {
            super(name, icon);
            putValue(SHORT_DESCRIPTION, msgCatalog.getMessage(shortdes));
            putValue(LONG_DESCRIPTION, msgCatalog.getMessage(longdes));
            setEnabled(false);
        }
        public void actionPerformed(ActionEvent e) {
        }
        /**
         * this.enabled is the AbstractAction field that setEnabled writes when setActionEnabled
         * runs.
         */
        public boolean isEnabled() {
            if (!hasSetActionStatus) {
                setActionEnabled();
            }
            return this.enabled;
        }

    }
    /**
     * Registers class names, not instances: getContentsEditPanel later loads each one by
     * reflection, so every named class must exist in this package, implement XsdContentsEditPanel
     * and have a public no-argument constructor.
     */
    protected void registContentsEditorPanel() {
        String packName = getPackageName(XSDEditorPanel.class);
        String s = packName + ".";
        setContentsEditPanel(XDeclNodeData.XSD_SCHEMA_DECL, s + "SchemaDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_ELEMENT_DECL, s + "XsdElementDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_INCLUDE_DECL, s + "XsdIncludePanel");
        setContentsEditPanel(XDeclNodeData.XSD_IMPORT_DECL, s + "XsdImportPanel");
        setContentsEditPanel(XDeclNodeData.XSD_ATTDEF_DECL, s + "XsdAttDefDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_COMPLEXTYPE_DECL, s + "ComplexTypePanel");
        setContentsEditPanel(XDeclNodeData.XSD_SIMPLETYPE_DECL, s + "SimpleTypePanel");
        setContentsEditPanel(XDeclNodeData.XSD_MGS_DECL, s + "MgsDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_MODELGRP_DECL, s + "ModelGroupPanel");
        setContentsEditPanel(XDeclNodeData.XSD_ATTRGRP_DECL, s + "AttributeGroupPanel");
        setContentsEditPanel(XDeclNodeData.XSD_CONTENTMODEL_DECL, s + "ContentModelPanel");
        setContentsEditPanel(XDeclNodeData.XSD_IDENTITY_DECL, s + "IdentityConstraintPanel");
        setContentsEditPanel(XDeclNodeData.XSD_DERIVATION_DECL, s + "DerivationPanel");
        setContentsEditPanel(XDeclNodeData.XSD_FACET_DECL, s + "XsdFacetPanel");
        setContentsEditPanel(XDeclNodeData.XSD_LIST_DECL, s + "XsdListPanel");
        setContentsEditPanel(XDeclNodeData.XSD_UNION_DECL, s + "XsdUnionPanel");
        setContentsEditPanel(XDeclNodeData.XSD_SELECTOR_DECL, s + "SelectorFieldPanel");
        setContentsEditPanel(XDeclNodeData.XSD_ANYATTR_DECL, s + "AnyAttributePanel");
        setContentsEditPanel(XDeclNodeData.XSD_ANNOTATION_DECL, s + "XsdAnnotationPanel");
        setContentsEditPanel(XDeclNodeData.XSD_APPDOC_DECL, s + "XsdAppinfoDocPanel");
        setContentsEditPanel(XDeclNodeData.XSD_COMMENT, s + "XsdCommentDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_PROCESSING_INSTRUCTION, s + "XsdPIDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_DECL, s + "XSDDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_NOTATION_DECL, s + "XsdNotationDeclPanel");
        setContentsEditPanel(XDeclNodeData.XSD_DATATYPE_DECL, s + "XsdDataTypeDeclPanel");
    }
    /**
     * Creates one MyAction per command, each an anonymous subclass whose actionPerformed calls the
     * matching editor method, and stores it under its CMD_* key. The message id may differ from
     * the key, as for copy, find, refind and complex type, and icons are loaded by base name
     * through loadImage.
     */
    protected void registAction() {
        Action action = new MyAction(CMD_NEW_INCLUDE, "CMD_NEW_INCLUDE", loadImage("include_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewIncludeDeclNode();
            }

        };
        actions.put(CMD_NEW_INCLUDE, action);
        action = new MyAction(CMD_NEW_IMPORT, "CMD_NEW_IMPORT", loadImage("import_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewImportDeclNode();
            }

        };
        actions.put(CMD_NEW_IMPORT, action);
        action = new MyAction(CMD_NEW_ELEMENT, "CMD_NEW_ELEMENT", loadImage("element_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewElementDeclNode();
            }

        };
        actions.put(CMD_NEW_ELEMENT, action);
        action = new MyAction(CMD_NEW_ATTDEF, "CMD_NEW_ATTDEF", loadImage("attr_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewAttDefDeclNode();
            }

        };
        actions.put(CMD_NEW_ATTDEF, action);
        action = new MyAction(CMD_NEW_COMPLEX, "CMD_NEW_COMPLEXTYPE", loadImage("complex_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewComplexDeclNode();
            }

        };
        actions.put(CMD_NEW_COMPLEX, action);
        action = new MyAction(CMD_NEW_SIMPLE, "CMD_NEW_SIMPLE", loadImage("simple_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewSimpleDeclNode();
            }

        };
        actions.put(CMD_NEW_SIMPLE, action);
        action = new MyAction(CMD_NEW_MODELGRP, "CMD_NEW_MODELGRP", loadImage("group_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewModelGroupNode();
            }

        };
        actions.put(CMD_NEW_MODELGRP, action);
        action = new MyAction(CMD_NEW_ATTGRP, "CMD_NEW_ATTGRP", loadImage("attgrp_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewAttributeGroupNode();
            }

        };
        actions.put(CMD_NEW_ATTGRP, action);
        action = new MyAction(CMD_NEW_MSG, "CMD_NEW_MSG", loadImage("empty_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewMgsDeclNode();
            }

        };
        actions.put(CMD_NEW_MSG, action);
        action = new MyAction(CMD_NEW_IDENTITY, "CMD_NEW_IDENTITY", loadImage("empty_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewIdentityConstraintNode();
            }

        };
        actions.put(CMD_NEW_IDENTITY, action);
        action = new MyAction(CMD_NEW_FACET, "CMD_NEW_FACET", loadImage("facet_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewFacetNode();
            }

        };
        actions.put(CMD_NEW_FACET, action);
        action = new MyAction(CMD_NEW_ANYATTR, "CMD_NEW_ANYATTR", loadImage("anyattr_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewAnyAttributeNode();
            }

        };
        actions.put(CMD_NEW_ANYATTR, action);
        action = new MyAction(CMD_NEW_XPATH, "CMD_NEW_XPATH", loadImage("selectorField_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewSelectorFieldNode();
            }

        };
        actions.put(CMD_NEW_XPATH, action);
        action = new MyAction(CMD_NEW_ANNOTATION, "CMD_NEW_ANNOTATION", loadImage("annotation_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewAnnotationNode();
            }

        };
        actions.put(CMD_NEW_ANNOTATION, action);
        // Validation rebuilds the document and parses it again; see validSchema.
        action = new MyAction(CMD_VALID_SCHEMA, "CMD_VALID_SCHEMA", loadImage("valid_s")) {

            public void actionPerformed(ActionEvent e) {
                validSchema();
            }

        };
        actions.put(CMD_VALID_SCHEMA, action);
        action = new MyAction(CMD_NEW_NOTATION, "CMD_NEW_NOTATION", loadImage("notation_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewNotationDeclNode();
            }

        };
        actions.put(CMD_NEW_NOTATION, action);
        action = new MyAction(CMD_NEW_COMMENT, "CMD_NEW_COMMENT", loadImage("comment_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewCommentDeclNode();
            }

        };
        actions.put(CMD_NEW_COMMENT, action);
        action = new MyAction(CMD_NEW_PI, "CMD_NEW_PI", loadImage("pi_s")) {

            public void actionPerformed(ActionEvent e) {
                addNewPIDeclNode();
            }

        };
        actions.put(CMD_NEW_PI, action);
        // The copy action uses the message id CMD_COPY while being stored under CMD_NODECOPY.
        action = new MyAction(CMD_NODECOPY, "CMD_COPY", loadImage("copy_s")) {

            public void actionPerformed(ActionEvent e) {
                copyDeclNode();
            }

        };
        actions.put(CMD_NODECOPY, action);
        action = new MyAction(CMD_REMOVE, "CMD_REMOVE", loadImage("delete_s")) {

            public void actionPerformed(ActionEvent e) {
                removeDeclNode();
            }

        };
        actions.put(CMD_REMOVE, action);
        action = new MyAction(CMD_TO_UP, "CMD_TO_UP", loadImage("toup_s")) {

            public void actionPerformed(ActionEvent e) {
                toUp();
            }

        };
        actions.put(CMD_TO_UP, action);
        action = new MyAction(CMD_TO_DOWN, "CMD_TO_DOWN", loadImage("todown_s")) {

            public void actionPerformed(ActionEvent e) {
                toDown();
            }

        };
        actions.put(CMD_TO_DOWN, action);
        action = new MyAction(CMD_FINDNODE, "CMD_FIND", loadImage("find_s")) {

            public void actionPerformed(ActionEvent e) {
                findNode();
            }

        };
        actions.put(CMD_FINDNODE, action);
        action = new MyAction(CMD_REFINDNODE, "CMD_REFIND", loadImage("empty_s")) {

            public void actionPerformed(ActionEvent e) {
                refindNode();
            }

        };
        actions.put(CMD_REFINDNODE, action);
    }
    /**
     * Appends ".gif" to the base name and passes the base name as the second argument; the icon is
     * resolved by ImageLoader.
     */
    protected ImageIcon loadImage(String name) {
        return ImageLoader.load(name + ".gif", name);
    }
    /**
     * Pushes status into all actions first when it has changed since the last push, then returns
     * the action or null for an unknown command.
     */
    public Action getAction(String command) {
        if (!hasSetActionStatus) {
            setActionEnabled();
        }
        return (Action) actions.get(command);
    }
    /**
     * A null root data becomes a root named "DEFAULT-ROOT" in the main constructor.
     */
    public XSDEditorPanel() {
        this((XSDDeclNodeData) null, false);
    }
    public XSDEditorPanel(boolean extendEnabled) {
        this((XSDDeclNodeData) null, extendEnabled);
    }
    /**
     * Goes through the String constructor, so the root is first named rootName; setXSD then
     * replaces the root's data with one built from a non-null xsd.
     */
    public XSDEditorPanel(XSDDecl xsd, String rootName) {
        this(rootName);
        setXSD(xsd);
    }
    /**
     * Same as the constructor with extendEnabled false, with the document loaded at once.
     */
    public XSDEditorPanel(XSDDecl xsd) {
        this((XSDDeclNodeData) null, false, false);
        setXSD(xsd);
    }
    public XSDEditorPanel(XSDDecl xsd, boolean extendEnabled) {
        this((XSDDeclNodeData) null, extendEnabled, false);
        setXSD(xsd);
    }
    /**
     * Root named rootName, then replaced by the document's own root data when xsd is non-null.
     */
    public XSDEditorPanel(XSDDecl xsd, String rootName, boolean extendEnabled) {
        this(new XSDDeclNodeData(rootName), extendEnabled, false);
        setXSD(xsd);
    }
    public XSDEditorPanel(String rootName) {
        this(new XSDDeclNodeData(rootName), false, false);
    }
    public XSDEditorPanel(String rootName, boolean extendEnabled) {
        this(new XSDDeclNodeData(rootName), extendEnabled, false);
    }
    public XSDEditorPanel(XSDDeclNodeData rootdata, boolean extendEnabled) {
        this(rootdata, extendEnabled, false);
    }
    /**
     * The editor registry and actions are set up before the tree exists, and the expansion and
     * selection listeners are added last, after contentsPanel is built, so no selection event
     * reaches toContentsDeclPanel before that panel exists.
     */
    public XSDEditorPanel(XSDDeclNodeData rootdata, boolean extendEnabled, boolean peRefEnabled) {
        super(JSplitPane.HORIZONTAL_SPLIT, false);
        setDividerSize(2);
        dividerInitialed = false;
        this.peRefEnabled = peRefEnabled;
        this.extendEnabled = extendEnabled;
        setBorder(defaultBorder);
        try {
            defaultFont = new Font("Dialog", Font.PLAIN, 12);
        } catch (Exception e) {
        }
        // Must run before any node is selected, since getContentsEditPanel looks up the names
        // stored here.
        registContentsEditorPanel();
        registAction();
        if (rootdata == null) {
            rootdata = new XSDDeclNodeData("DEFAULT-ROOT");
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootdata);
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        tree.setCellRenderer(new MyTreeCellRenderer());
        // A plain left-button press selects the row closest to the pointer, even when the press
        // falls beside the row's text; presses with another button or with a modifier key pressed
        // leave the selection alone, because getModifiers must equal BUTTON1_MASK exactly.
        tree.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                JTree source = (JTree) e.getSource();
                int x = e.getX();
                int y = e.getY();
                TreePath path = source.getClosestPathForLocation(x, y);
                if (path == null || e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                source.setSelectionPath(path);
            }

        });
        // The look and feel is applied to the tree alone, before it is placed in the scroll pane.
        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, tree);
        treeSp = new JScrollPane();
        treeSp.getViewport().add(tree);
        setLeftComponent(treeSp);
        contentsPanel = new JPanel();
        contentsPanel.setLayout(new BorderLayout());
        contentsPanel.setBorder(defaultBorder);
        JScrollPane sp = new JScrollPane(contentsPanel);
        setRightComponent(sp);
        // Only expansion matters: for some node types treeNodeExpanded also expands every
        // descendant.
        tree.addTreeExpansionListener(new TreeExpansionListener() {

            public void treeExpanded(TreeExpansionEvent event) {
                treeNodeExpanded(event.getPath());
            }

            public void treeCollapsed(TreeExpansionEvent event) {
            }

        });
        // Routes every selection change to treeNodeSelected, the only place where
        // curentSelectedNode changes.
        tree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                treeNodeSelected(e);
            }

        });
    }
    /**
     * Set once the divider has been placed proportionally, so later resizes keep the user's
     * divider position.
     */
    private boolean dividerInitialed = false;
    /**
     * Places the divider at 40 percent of the width the first time the pane is larger than 100 by
     * 100 pixels; a proportional location is computed from the current size, so earlier calls at
     * tiny sizes skip it. Example: a first real width of 800 puts the divider near 320.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (dividerInitialed ||
                w <= 100 ||
                h <= 100) {
            return;
        }
        dividerInitialed = true;
        setDividerLocation(0.4);
        getDividerLocation();
    }
    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) treeModel.getRoot();
    }
    /**
     * The root's user object must be an XSDDeclNodeData; the constructors and setXSD only ever
     * store one there.
     */
    public XSDDeclNodeData getRootData() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        return (XSDDeclNodeData) root.getUserObject();
    }
    /**
     * nodeChanged makes the JTree repaint the root label with the new data.
     */
    public void setRootData(XSDDeclNodeData data) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        root.setUserObject(data);
        treeModel.nodeChanged(root);
    }
    public boolean getStructViewVisible() {
        return treeSp.isVisible();
    }
    /**
     * changeView is called only when the visibility really changes.
     */
    public void setStructViewVisible(boolean visible) {
        if (treeSp.isVisible() != visible) {
            treeSp.setVisible(visible);
            changeView();
        }
    }
    /**
     * contentsPanel sits in a JScrollPane viewport, so its grandparent is the scroll pane that the
     * split pane actually holds, and visibility is read from that pane.
     */
    public boolean getContentsViewVisible() {
        Container c = contentsPanel.getParent().getParent();
        if (c instanceof JScrollPane) {
            return c.isVisible();
        } else {
            return contentsPanel.isVisible();
        }
    }
    /**
     * Hides or shows the scroll pane around contentsPanel rather than the panel itself, for the
     * same reason as getContentsViewVisible.
     */
    public void setContentsViewVisible(boolean visible) {
        Container cPanel = contentsPanel;
        Container c = contentsPanel.getParent().getParent();
        if (c instanceof JScrollPane) {
            cPanel = c;
        }
        if (cPanel.isVisible() != visible) {
            cPanel.setVisible(visible);
            changeView();
        }
    }
    /**
     * Rebuilds the split pane's children from whichever views are visible: removeAll, then the
     * tree pane and the contents pane are added in that order, and JSplitPane fills its empty left
     * side before its right side.
     */
    void changeView() {
        Component contents = contentsPanel;
        Container c = contentsPanel.getParent().getParent();
        if (c instanceof JScrollPane) {
            contents = c;
        }
        removeAll();
        if (treeSp.isVisible()) {
            add(treeSp);
        }
        if (contents.isVisible()) {
            add(contents);
        }
        revalidate();
        repaint();
    }
    public void addStatusChangedListener(StatusChangedListener e) {
        myStatusChangedListener.addElement(e);
    }
    public void removeStatusChangedListener(StatusChangedListener l) {
        myStatusChangedListener.removeElement(l);
    }
    public void addTreeExpansionListener(TreeExpansionListener e) {
        tree.addTreeExpansionListener(e);
    }
    /**
     * The panel argument may be a class name, a Class or an XsdContentsEditPanel; see
     * getContentsEditPanel for how each kind is turned into an editor.
     */
    public void setContentsEditPanel(int type, Object panel) {
        contentsEditPanel.put(new Integer(type), panel);
    }
    /**
     * An instance stored directly is shared; a Class or class name yields a new panel, on which
     * init(this) is called, on every lookup, because the result is not stored back into the table.
     * Reflection or cast failures are printed to standard error and give null. For a type with no
     * entry, obj is null and obj.toString() throws inside the try, so the result is null as well.
     */
    public XsdContentsEditPanel getContentsEditPanel(int type) {
        Object obj = contentsEditPanel.get(new Integer(type));
        if (obj instanceof XsdContentsEditPanel) {
            return (XsdContentsEditPanel) obj;
        } else {
            try {
                if (obj instanceof Class) {
                    XsdContentsEditPanel ce = (XsdContentsEditPanel) ((Class) obj).newInstance();
                    ce.init(this);
                    return ce;
                } else {
                    XsdContentsEditPanel ce = (XsdContentsEditPanel)
                            Class.forName(obj.toString()).newInstance();
                    ce.init(this);
                    return ce;
                }
            } catch (Exception e) {
                // Callers such as toContentsDeclPanel treat null as no editor for the type.
                System.err.println(e);
                return null;
            }
        }
    }
    public Font getDefaultFont() {
        return this.defaultFont;
    }
    public void setDefaultFont(Font defaultFont) {
        this.defaultFont = defaultFont;
    }
    public boolean getExtendEnabled() {
        return this.extendEnabled;
    }
    public void setExtendEnabled(boolean extendEnabled) {
        // Nothing is rebuilt when the value does not change.
        if (this.extendEnabled == extendEnabled) {
            return;
        }
        this.extendEnabled = extendEnabled;
        // The element editor (type 50) is initialized again, and the displayed editor is rebuilt.
        XsdContentsEditPanel ep = getContentsEditPanel(XDeclNodeData.XSD_ELEMENT_DECL);
        ep.init(this);
        toContentsDeclPanel();
    }
    /**
     * Runs the action directly, without checking its enabled state; an unknown command is ignored.
     */
    public void execCommand(String cmd) {
        Action a = (Action) actions.get(cmd);
        if (a != null) {
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
            a.actionPerformed(ae);
        }
    }
    /**
     * Moves the selected node one place earlier among its siblings. The root and a first child
     * stay put; otherwise the node data's canMoveToUp decides, and a refusal shows the CANT_MOVE
     * message. Example: a node at index 3 is reinserted at index 2.
     */
    public void toUp() {
        DefaultMutableTreeNode node = getSelectedTreeNode();
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        if (parent == null) {
            return;
        }
        int index = treeModel.getIndexOfChild(parent, node);
        if (index < 1) {
            return;
        }
        if (!((XDeclNodeData) node.getUserObject()).canMoveToUp(parent, node)) {
            JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("CANT_MOVE"));
            return;
        }
        --index;
        // Removal clears the node's selection and fires a selection event; the flag stops
        // treeNodeSelected from reacting until the node is back in the tree.
        disableSelectChange = true;
        treeModel.removeNodeFromParent(node);
        treeModel.insertNodeInto(node, parent, index);
        disableSelectChange = false;
        // Selecting the moved node fires a fresh selection event, so the editor panel and the
        // status follow the node to its new place.
        tree.setSelectionPath(new TreePath(node.getPath()));
        changeContents();
    }
    /**
     * Mirror of toUp: a node that is already last (index equal to the child count minus one) stays
     * put, e.g. with four children index 3 returns at once.
     */
    public void toDown() {
        DefaultMutableTreeNode node = getSelectedTreeNode();
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        if (parent == null) {
            return;
        }
        int index = treeModel.getIndexOfChild(parent, node);
        if (index >= parent.getChildCount() - 1) {
            return;
        }
        if (!((XDeclNodeData) node.getUserObject()).canMoveToDown(parent, node)) {
            JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("CANT_MOVE"));
            return;
        }
        ++index;
        disableSelectChange = true;
        treeModel.removeNodeFromParent(node);
        treeModel.insertNodeInto(node, parent, index);
        disableSelectChange = false;
        tree.setSelectionPath(new TreePath(node.getPath()));
        changeContents();
    }
    /**
     * Shown whenever a structural rule refuses an insertion.
     */
    private void showAdditionalError() {
        JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("NOT_ADD"));
    }
    /**
     * Only a selected schema node accepts an include; it is placed at TOP, after any leading
     * annotations, so includes come before the other declarations. Any other selection does
     * nothing.
     */
    public void addNewIncludeDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_INCLUDE_DECL);
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            XsdIncludeNodeData icnode = new XsdIncludeNodeData(name);
            node = newTreeNodeAddTreeModel(selNode, icnode, TOP, 0);
            addToDefaultNode(node);
            // newTreeNodeAddTreeModel inserted directly into selNode, so the model is told here
            // that the structure below it changed.
            treeModel.nodeStructureChanged(selNode);
            // Selecting the new node fires the selection event that swaps in its editor and
            // recomputes the status.
            setSelectedTreeNode(node);
            // Marks the editor changed and drops the cached getXSD result.
            changeContents();
        }
    }
    /**
     * Same rules as addNewIncludeDeclNode: only under a schema node, placed after the leading
     * annotations.
     */
    public void addNewImportDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_IMPORT_DECL);
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            XsdImportNodeData imnode = new XsdImportNodeData(name);
            node = newTreeNodeAddTreeModel(selNode, imnode, TOP, 0);
            addToDefaultNode(node);
            treeModel.nodeStructureChanged(selNode);
            setSelectedTreeNode(node);
            changeContents();
        }
    }
    /**
     * New elements get the schema's string type as their type attribute when findTypeReference
     * finds one. Under the schema or a compositor the element is appended, except that an any
     * compositor refuses; with an element selected the new one becomes its next sibling; any other
     * selection does nothing.
     */
    public void addNewElementDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL);
        XsdElementDeclNodeData elenode = null;
        elenode = new XsdElementDeclNodeData(name);
        // xsd must already be set by setXSD or getXSD, since the schema prefix and type lookup are
        // read from it.
        String defaultTypeName = xsd.getSchemaPrefix(true) + "string";
        XsdTypeRef deftype = ((XSDDocument) xsd).findTypeReference(defaultTypeName,
                XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
        if (deftype != null) {
            elenode.setTypeAttr(deftype);
        }
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            node = newTreeNodeAddTreeModel(selNode, elenode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_MGS_DECL) {
            // An any wildcard cannot hold element children, so the NOT_ADD message is shown
            // instead.
            if (((MgsDeclNodeData) select).getModel() == MgsDecl.ANY) {
                showAdditionalError();
                return;
            }
            node = newTreeNodeAddTreeModel(selNode, elenode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
            // Inserted through treeModel as the next sibling of the selected element.
            node = newTreeNodeAddTreeModelInto(selNode, elenode, DOWN);
        } else {
            return;
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Under the schema a named complex type is appended. Under an element it becomes the anonymous
     * inline type, allowed only when the element has no type attribute and no complex or simple
     * type child yet, and placed first after any annotations. Either way the new type is seeded
     * with a sequence that holds one default-named string element.
     */
    public void addNewComplexDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_COMPLEXTYPE_DECL);
        ComplexTypeNodeData cmnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            cmnode = new ComplexTypeNodeData(name);
            node = newTreeNodeAddTreeModel(selNode, cmnode, BOTTOM, 0);
            addToDefaultNode(node);
        } else if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
            // getChildNodeInvalid returns true when such a child already exists, so an element
            // gets at most one inline type of either kind.
            if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_COMPLEXTYPE_DECL) ||
                    getChildNodeInvalid(selNode, XDeclNodeData.XSD_SIMPLETYPE_DECL)) {
                showAdditionalError();
                return;
            }
            XsdTypeRef eltype = ((XsdElementDeclNodeData) select).getTypeAttr();
            if (eltype != null) {
                showAdditionalError();
                return;
            }
            cmnode = new ComplexTypeNodeData();
            // TOP keeps the inline type ahead of identity constraints and other later children,
            // after any annotations.
            node = newTreeNodeAddTreeModel(selNode, cmnode, TOP, 0);
            addToDefaultNode(node);
        } else {
            return;
        }
        if (node == null) {
            return;
        }
        MgsDeclNodeData mgsNode = new MgsDeclNodeData("sequence");
        DefaultMutableTreeNode mgsTreeNode = newTreeNodeAddTreeModel(node, mgsNode, BOTTOM, 0);
        if (mgsTreeNode != null) {
            // The seed element's name is generated after the new type is in the tree, so it is
            // checked against the names already present.
            XsdElementDeclNodeData eleNode = new XsdElementDeclNodeData(getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL));
            String defaultTypeName = xsd.getSchemaPrefix(true) + "string";
            XsdTypeRef deftype = ((XSDDocument) xsd).findTypeReference(defaultTypeName,
                    XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
            if (deftype != null) {
                eleNode.setTypeAttr(deftype);
            }
            newTreeNodeAddTreeModel(mgsTreeNode, eleNode, BOTTOM, 0);
        }
        // One nodeStructureChanged on selNode covers the whole new subtree, since all its parts
        // were inserted directly.
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Under the schema a named restriction type is appended. Elsewhere an anonymous restriction
     * type is added after a guard that depends on the parent's kind; parent kinds with no guard
     * pass unchecked. Every new simple type is seeded with a restriction child whose base is the
     * schema's string type when found.
     */
    public void addNewSimpleDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_SIMPLETYPE_DECL);
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        SimpleTypeNodeData smnode = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            smnode = new SimpleTypeNodeData(name);
            smnode.setType(SimpleType.RESTRICTION);
        } else {
            boolean canAdd = true;
            // A derivation may take an inline base type only when it has no base reference and no
            // simple type, compositor or model group child yet.
            if (type == XDeclNodeData.XSD_DERIVATION_DECL) {
                if (((DerivationNodeData) select).getBase() != null) {
                    canAdd = false;
                }
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_SIMPLETYPE_DECL) ||
                        getChildNodeInvalid(selNode, XDeclNodeData.XSD_MGS_DECL) ||
                        getChildNodeInvalid(selNode, XDeclNodeData.XSD_MODELGRP_DECL)) {
                    canAdd = false;
                }
            } else if (type == XDeclNodeData.XSD_LIST_DECL) {
                // A list may take an inline item type only when it has no itemType reference and
                // no simple type child.
                if (((XsdListNodeData) select).getItemType() != null) {
                    canAdd = false;
                }
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_SIMPLETYPE_DECL)) {
                    canAdd = false;
                }
            } else if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
                // An element may take an inline simple type only when it has no type attribute and
                // no simple or complex type child.
                if (((XsdElementDeclNodeData) select).getTypeAttr() != null) {
                    canAdd = false;
                }
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_SIMPLETYPE_DECL) ||
                        getChildNodeInvalid(selNode, XDeclNodeData.XSD_COMPLEXTYPE_DECL)) {
                    canAdd = false;
                }
            } else if (type == XDeclNodeData.XSD_ATTDEF_DECL) {
                // An attribute may take an inline simple type only when it has no type reference
                // and no simple type child.
                if (((XsdAttDefDeclNodeData) select).getAttType() != null) {
                    canAdd = false;
                }
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_SIMPLETYPE_DECL)) {
                    canAdd = false;
                }
            }
            if (!canAdd) {
                showAdditionalError();
                return;
            }
            smnode = new SimpleTypeNodeData(SimpleType.RESTRICTION);
        }
        if (smnode != null) {
            // Under a derivation inside a simple type the new type goes first, after annotations;
            // under a derivation inside a complex type it is placed before the first
            // attribute-like child, so particles stay ahead of attributes. The selected derivation
            // must have a parent.
            if (type == XDeclNodeData.XSD_DERIVATION_DECL) {
                DefaultMutableTreeNode parent =
                        (DefaultMutableTreeNode) selNode.getParent();
                XDeclNodeData padata = (XDeclNodeData) parent.getUserObject();
                if (padata.getNodeType() == XDeclNodeData.XSD_SIMPLETYPE_DECL) {
                    node = newTreeNodeAddTreeModel(selNode, smnode, TOP, 0);
                } else {
                    node = getValidPointNodeBeforeAttribute(selNode, smnode);
                }
            } else if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
                // An element's inline type goes first, after annotations, as in
                // addNewComplexDeclNode.
                node = newTreeNodeAddTreeModel(selNode, smnode, TOP, 0);
            } else {
                node = newTreeNodeAddTreeModel(selNode, smnode, BOTTOM, 0);
            }
            addToDefaultNode(node);
            // The base is looked up with the XSD_BASE kind, where element types use XSD_TYPE.
            DerivationNodeData deriNode =
                    new DerivationNodeData(Derivation.RESTRICTION, "restriction");
            String defaultTypeName = xsd.getSchemaPrefix(true) + "string";
            XsdTypeRef basetype = ((XSDDocument) xsd).findTypeReference(defaultTypeName,
                    XDeclNodeData.XSD_SIMPLETYPE_DECL, XSDDecl.XSD_BASE, true);
            if (basetype != null) {
                deriNode.setBase(basetype);
            }
            newTreeNodeAddTreeModel(node, deriNode, BOTTOM, 0);
            treeModel.nodeStructureChanged(selNode);
            setSelectedTreeNode(node);
            changeContents();
        }
    }
    /**
     * With an annotation or an appinfo/documentation entry selected, only a new appinfo is added:
     * as the last child of the annotation, or right after the selected entry. Otherwise a new
     * annotation is put first under the selected node and seeded with one appinfo child.
     */
    public void addNewAnnotationNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        XDeclNodeData annode = null;
        if (type == XDeclNodeData.XSD_ANNOTATION_DECL || type == XDeclNodeData.XSD_APPDOC_DECL) {
        } else {
            // The schema may hold several annotations; any other node is refused when it already
            // has one.
            if (type == XDeclNodeData.XSD_SCHEMA_DECL ||
                    !getChildNodeInvalid(selNode, XDeclNodeData.XSD_ANNOTATION_DECL)) {
                annode = new XsdAnnotationNodeData(XDeclNodeData.XSD_ANNOTATION_DECL, "annotation", "");
                if (annode != null) {
                    node = newTreeNodeAddTreeModel(selNode, annode, TOP, 0);
                    addToDefaultNode(node);
                }
            } else {
                showAdditionalError();
                return;
            }
        }
        // The new entry always starts as appinfo.
        XsdAppinfoDocNodeData appNode =
                new XsdAppinfoDocNodeData(XsdAppinfoDoc.APPINFO, "appinfo");
        DefaultMutableTreeNode appTreeNode = null;
        // Directly inserted appinfo nodes are covered by the nodeStructureChanged below; the
        // sibling case went through treeModel.
        if (node != null) {
            appTreeNode = newTreeNodeAddTreeModel(node, appNode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_ANNOTATION_DECL) {
            appTreeNode = newTreeNodeAddTreeModel(selNode, appNode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_APPDOC_DECL) {
            appTreeNode = newTreeNodeAddTreeModelInto(selNode, appNode, DOWN);
        }
        treeModel.nodeStructureChanged(selNode);
        // Selects the new annotation, or the new appinfo when only that was added.
        if (node != null) {
            setSelectedTreeNode(node);
        } else {
            setSelectedTreeNode(appTreeNode);
        }
        changeContents();
    }
    /**
     * Under the schema a named attribute-group definition is appended. Under a complex type, a
     * derivation or a non-referencing attribute group, a reference to an existing global group is
     * added instead and placed before any anyAttribute child, so the wildcard stays last. When no
     * group exists getDefaultRefAttGroup shows a message and nothing is added.
     */
    public void addNewAttributeGroupNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_ATTRGRP_DECL);
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        AttributeGroupNodeData agnode = null;
        int point = BOTTOM;
        int index = 0;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            agnode = new AttributeGroupNodeData(name);
        } else if (type == XDeclNodeData.XSD_COMPLEXTYPE_DECL ||
                type == XDeclNodeData.XSD_DERIVATION_DECL ||
                type == XDeclNodeData.XSD_ATTRGRP_DECL) {
            // A referencing attribute group has no content of its own, so nothing may be added
            // below it.
            if (type == XDeclNodeData.XSD_ATTRGRP_DECL && ((AttributeGroupNodeData) select).getRef() != null) {
                showAdditionalError();
                return;
            }
            agnode = getDefaultRefAttGroup();
            if (agnode == null) {
                return;
            }
            node = getValidPointNodeBeforeAnnyAttribute(selNode, agnode);
        } else {
            return;
        }
        // Only the schema case reaches this with node still null; it appends at BOTTOM.
        if (node == null) {
            node = newTreeNodeAddTreeModel(selNode, agnode, point, index);
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Takes the first name reported by getExternalGlobalAttributeGroup and resolves it as a
     * reference with the XSD_REF lookup kind. With an empty list the NOT_EXIST_REF message is
     * shown, with a fixed label as its argument, and null is returned.
     */
    private AttributeGroupNodeData getDefaultRefAttGroup() {
        Vector groups = new Vector();
        ((XSDDocument) xsd).getExternalGlobalAttributeGroup(groups);
        if (groups.isEmpty()) {
            JOptionPane.showMessageDialog(getFrame(),
                    msgCatalog.getMessage("NOT_EXIST_REF", new Object[]{"属性グループ"}));
            return null;
        }
        String name = (String) groups.firstElement();
        AttributeGroupNodeData data = new AttributeGroupNodeData(name);
        XsdTypeRef ref = ((XSDDocument) xsd).findTypeReference(name,
                XDeclNodeData.XSD_ATTRGRP_DECL, XSDDecl.XSD_REF, true);
        data.setRef(ref);
        return data;
    }
    /**
     * Under the schema a named group is appended with a seeded sequence and one default string
     * element. Elsewhere a reference to the first existing global group is built first, and null
     * from that lookup stops here. A sequence or choice appends the reference, while all and any
     * compositors refuse it; a complex type or derivation accepts it only when no group or
     * compositor child exists, and places it before the first attribute-like child.
     */
    public void addNewModelGroupNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }

        String name = getNewDefaultNodeName(XDeclNodeData.XSD_MODELGRP_DECL);

        ModelGroupNodeData mgnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            mgnode = new ModelGroupNodeData(name);
            node = newTreeNodeAddTreeModel(selNode, mgnode, BOTTOM, 0);
            addToDefaultNode(node);

            // The sequence tree node is attached with node.add and its element through
            // newTreeNodeAddTreeModel; neither notifies the model, so the nodeStructureChanged at
            // the end covers both.
            MgsDeclNodeData mgsNode = new MgsDeclNodeData("sequence");
            DefaultMutableTreeNode mgsTreeNode = new DefaultMutableTreeNode(mgsNode);
            if (mgsTreeNode != null) {
                node.add(mgsTreeNode);

                XsdElementDeclNodeData eleNode = new XsdElementDeclNodeData(getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL));
                String defaultTypeName = xsd.getSchemaPrefix(true) + "string";
                XsdTypeRef deftype = ((XSDDocument) xsd).findTypeReference(defaultTypeName,
                        XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
                if (deftype != null) {
                    eleNode.setTypeAttr(deftype);
                }
                newTreeNodeAddTreeModel(mgsTreeNode, eleNode, BOTTOM, 0);
            }
        } else {
            mgnode = getDefaultRefModelGroup();
            if (mgnode == null) {
                return;
            }

            if (type == XDeclNodeData.XSD_MGS_DECL) {
                int model = ((MgsDeclNodeData) select).getModel();
                // An all compositor and an any wildcard cannot contain a group reference, so the
                // NOT_ADD message is shown.
                if (model == MgsDecl.ALL || model == MgsDecl.ANY) {
                    showAdditionalError();
                    return;
                }
                node = newTreeNodeAddTreeModel(selNode, mgnode, BOTTOM, 0);
            } else if (type == XDeclNodeData.XSD_COMPLEXTYPE_DECL || type == XDeclNodeData.XSD_DERIVATION_DECL) {
                // A complex type or derivation may hold one particle, so any existing group or
                // compositor child refuses the new one.
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_MODELGRP_DECL) ||
                        getChildNodeInvalid(selNode, XDeclNodeData.XSD_MGS_DECL)) {
                    showAdditionalError();
                    return;
                }
                if (type == XDeclNodeData.XSD_COMPLEXTYPE_DECL) {
                    int n = selNode.getChildCount();
                    for (int i = 0; i < n; ++i) {
                        DefaultMutableTreeNode subnode =
                                (DefaultMutableTreeNode) selNode.getChildAt(i);
                        XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
                        if (subData.getNodeType() == XDeclNodeData.XSD_MGS_DECL &&
                                ((MgsDeclNodeData) subData).getModel() == MgsDecl.SEQUENCE) {
                            showAdditionalError();
                            return;
                        }
                    }
                }
                // Placed before the first attribute, attribute group or anyAttribute child, or
                // appended when there is none.
                node = getValidPointNodeBeforeAttribute(selNode, mgnode);
            } else {
                return;
            }
            addToDefaultNode(node);
        }
        // Both branches inserted without notifying the model, so the structure change is reported
        // here.
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Same as getDefaultRefAttGroup but for model groups: the first name from
     * getExternalGlobalGroup becomes the reference, and an empty list shows NOT_EXIST_REF and
     * returns null.
     */
    private ModelGroupNodeData getDefaultRefModelGroup() {
        Vector groups = new Vector();
        ((XSDDocument) xsd).getExternalGlobalGroup(groups);
        if (groups.isEmpty()) {
            JOptionPane.showMessageDialog(getFrame(),
                    msgCatalog.getMessage("NOT_EXIST_REF", new Object[]{"グループ"}));
            return null;
        }
        String name = (String) groups.firstElement();
        ModelGroupNodeData data = new ModelGroupNodeData(name);
        XsdTypeRef ref = ((XSDDocument) xsd).findTypeReference(name,
                XDeclNodeData.XSD_MODELGRP_DECL, XSDDecl.XSD_REF, true);
        data.setRef(ref);
        return data;
    }
    /**
     * Always creates a sequence compositor. Inside a sequence or choice it is appended as a nested
     * compositor, while all and any refuse. Under a complex type, model group or derivation it is
     * allowed only when no compositor or group child exists and the model group is not a
     * reference, and it is placed before the first attribute-like child.
     */
    public void addNewMgsDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        MgsDeclNodeData mgnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_MGS_DECL) {
            int model = ((MgsDeclNodeData) select).getModel();
            if (model == MgsDecl.ALL || model == MgsDecl.ANY) {
                showAdditionalError();
                return;
            }
            mgnode = new MgsDeclNodeData("sequence");
        } else if (type == XDeclNodeData.XSD_COMPLEXTYPE_DECL ||
                type == XDeclNodeData.XSD_MODELGRP_DECL ||
                type == XDeclNodeData.XSD_DERIVATION_DECL) {
            if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_MGS_DECL) ||
                    getChildNodeInvalid(selNode, XDeclNodeData.XSD_MODELGRP_DECL)) {
                showAdditionalError();
                return;
            }
            // A referencing model group takes its content from the referenced group, so nothing
            // may be added below it.
            if (type == XDeclNodeData.XSD_MODELGRP_DECL &&
                    ((ModelGroupNodeData) select).getRef() != null) {
                showAdditionalError();
                return;
            }
            mgnode = new MgsDeclNodeData("sequence");
            node = getValidPointNodeBeforeAttribute(selNode, mgnode);
        } else {
            return;
        }
        // Only the nested-compositor case reaches this with node still null, and it appends at
        // BOTTOM.
        if (node == null) {
            node = newTreeNodeAddTreeModel(selNode, mgnode, BOTTOM, 0);
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Inserts directly into targetNode, not through treeModel, so the caller must fire
     * nodeStructureChanged afterwards; every addNew method does so once at its end. Returns the
     * new tree node, or null when declNode is null.
     */
    private DefaultMutableTreeNode newTreeNodeAddTreeModel(DefaultMutableTreeNode
            targetNode, XDeclNodeData declNode, int point, int index) {
        if (declNode == null) {
            return null;
        }
        DefaultMutableTreeNode addnode = new DefaultMutableTreeNode(declNode);
        if (addnode == null) {
            return null;
        }
        // TOP places the node after the leading run of annotation children. Example: children
        // [annotation, annotation, element] give index 2; an empty list gives 0 and an
        // all-annotation list gives the end.
        if (point == TOP) {
            int indexPoint = 0;
            for (int i = 0; i < targetNode.getChildCount(); ++i) {
                DefaultMutableTreeNode subnode =
                        (DefaultMutableTreeNode) targetNode.getChildAt(i);
                XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
                if (subData.getNodeType() == XDeclNodeData.XSD_ANNOTATION_DECL) {
                    indexPoint = i + 1;
                } else {
                    indexPoint = i;
                    break;
                }
            }
            targetNode.insert(addnode, indexPoint);
        } else if (point == BOTTOM) {
            // BOTTOM appends; any other point, such as INSERT, uses the index argument as given.
            targetNode.add(addnode);
        } else {
            targetNode.insert(addnode, index);
        }
        return addnode;
    }
    /**
     * Inserts a sibling of selNode through treeModel, so the tree is notified here. DOWN gives the
     * index after selNode (selNode at 2 gives 3), UP gives selNode's index minus one (2 gives 1),
     * and any other point inserts at selNode's own index, just before it. selNode must have a
     * parent.
     */
    private DefaultMutableTreeNode newTreeNodeAddTreeModelInto(
            DefaultMutableTreeNode selNode, XDeclNodeData declNode, int point) {
        if (declNode == null) {
            return null;
        }
        DefaultMutableTreeNode addnode = new DefaultMutableTreeNode(declNode);
        if (addnode == null) {
            return null;
        }
        DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
        int index = pa.getIndex(selNode);
        if (point == UP) {
            --index;
        } else if (point == DOWN) {
            ++index;
        }
        treeModel.insertNodeInto(addnode, pa, index);
        return addnode;
    }
    /**
     * Allowed under any selected node that has no anyAttribute child yet, except a referencing
     * attribute group; the new wildcard is appended last. Which node types offer this command is
     * decided by the status masks.
     */
    public void addNewAnyAttributeNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        AnyAttributeNodeData aanode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_ATTRGRP_DECL && ((AttributeGroupNodeData) select).getRef() != null) {
            showAdditionalError();
            return;
        }
        // Only one anyAttribute may sit under the same parent.
        if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_ANYATTR_DECL)) {
            showAdditionalError();
            return;
        }
        aanode = new AnyAttributeNodeData();
        node = newTreeNodeAddTreeModel(selNode, aanode, BOTTOM, 0);
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Inserts before the first attribute, attribute group or anyAttribute child, so particles stay
     * ahead of attribute declarations; with none of these it appends. Example: children
     * [annotation, attribute, anyAttribute] give index 1.
     */
    private DefaultMutableTreeNode getValidPointNodeBeforeAttribute(
            DefaultMutableTreeNode selectedNode, XDeclNodeData nodeData) {
        int point = BOTTOM;
        int index = 0;
        for (int i = 0; i < selectedNode.getChildCount(); ++i) {
            DefaultMutableTreeNode subnode = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
            XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
            int childType = subData.getNodeType();
            if (childType == XDeclNodeData.XSD_ATTDEF_DECL ||
                    childType == XDeclNodeData.XSD_ATTRGRP_DECL ||
                    childType == XDeclNodeData.XSD_ANYATTR_DECL) {
                point = INSERT;
                index = i;
                break;
            }
        }
        return newTreeNodeAddTreeModel(selectedNode, nodeData, point, index);
    }
    /**
     * Inserts before the first anyAttribute child, or appends when there is none, keeping the
     * wildcard last.
     */
    private DefaultMutableTreeNode getValidPointNodeBeforeAnnyAttribute(
            DefaultMutableTreeNode selectedNode, XDeclNodeData nodeData) {
        return getValidPointNodeBofore(selectedNode, nodeData, XDeclNodeData.XSD_ANYATTR_DECL);
    }
    /**
     * Generic form: finds the first direct child of the given node type and inserts the new data
     * at that index with INSERT; appends when no child matches.
     */
    private DefaultMutableTreeNode getValidPointNodeBofore(DefaultMutableTreeNode
            selectedNode, XDeclNodeData nodeData, int targetNode) {
        int point = BOTTOM;
        int index = 0;
        for (int i = 0; i < selectedNode.getChildCount(); ++i) {
            DefaultMutableTreeNode subnode = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
            XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
            int childType = subData.getNodeType();
            if (childType == targetNode) {
                point = INSERT;
                index = i;
                break;
            }
        }
        return newTreeNodeAddTreeModel(selectedNode, nodeData, point, index);
    }
    /**
     * A new UNIQUE constraint is appended under a selected element, or inserted right after a
     * selected constraint. It is seeded with a selector child whose xpath is a generated default
     * name.
     */
    public void addNewIdentityConstraintNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_IDENTITY_DECL);
        IdentityConstraintNodeData icnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
            icnode = new IdentityConstraintNodeData(IdentityConstraint.UNIQUE, name);
            node = newTreeNodeAddTreeModel(selNode, icnode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_IDENTITY_DECL) {
            icnode = new IdentityConstraintNodeData(IdentityConstraint.UNIQUE, name);
            node = newTreeNodeAddTreeModelInto(selNode, icnode, DOWN);
        } else {
            return;
        }
        addToDefaultNode(node);
        if (node != null) {
            // The selector's xpath text is generated with the same naming scheme as other default
            // names.
            String xpath = getNewDefaultNodeName(XDeclNodeData.XSD_SELECTOR_DECL);
            SelectorFieldNodeData sfNode = new SelectorFieldNodeData(SelectorField.SELECTOR, "selector", xpath);
            newTreeNodeAddTreeModel(node, sfNode, BOTTOM, 0);
        }
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Under an identity constraint the first addition is a selector placed first, after
     * annotations; once a selector child exists every further addition is a field appended last.
     * With a selector or field selected, a field is inserted right after it.
     */
    public void addNewSelectorFieldNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String xpath = getNewDefaultNodeName(XDeclNodeData.XSD_SELECTOR_DECL);
        SelectorFieldNodeData sfnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_IDENTITY_DECL) {
            int addtype = SelectorField.SELECTOR;
            String addname = "selector";
            int point = TOP;
            // Only the presence of a SELECTOR child decides; fields alone do not switch the kind.
            for (int i = 0; i < selNode.getChildCount(); ++i) {
                DefaultMutableTreeNode subnode = (DefaultMutableTreeNode) selNode.getChildAt(i);
                XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
                if (subData.getNodeType() == XDeclNodeData.XSD_SELECTOR_DECL) {
                    int sftype = ((SelectorFieldNodeData) subData).getType();
                    if (sftype == SelectorField.SELECTOR) {
                        addtype = SelectorField.FIELD;
                        addname = "field";
                        point = BOTTOM;
                        break;
                    }
                }
            }
            sfnode = new SelectorFieldNodeData(addtype, addname, xpath);
            node = newTreeNodeAddTreeModel(selNode, sfnode, point, 0);
        } else if (type == XDeclNodeData.XSD_SELECTOR_DECL) {
            sfnode = new SelectorFieldNodeData(SelectorField.FIELD, "field", xpath);
            node = newTreeNodeAddTreeModelInto(selNode, sfnode, DOWN);
        } else {
            return;
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Every new facet starts as a length facet: appended under a derivation, or inserted right
     * after a selected facet. Other selections do nothing.
     */
    public void addNewFacetNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        XSDFacetNodeData fcnode = null;
        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_DERIVATION_DECL) {
            fcnode = new XSDFacetNodeData(XsdFacet.LENGTH, "length");
            node = newTreeNodeAddTreeModel(selNode, fcnode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_FACET_DECL) {
            fcnode = new XSDFacetNodeData(XsdFacet.LENGTH, "length");
            node = newTreeNodeAddTreeModelInto(selNode, fcnode, DOWN);
        } else {
            return;
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Returns true when a direct child of node has the given type; grandchildren are not checked,
     * and a null node gives false.
     */
    public boolean getChildNodeInvalid(DefaultMutableTreeNode node, int nodeType) {
        if (node == null) {
            return false;
        }
        int n = node.getChildCount();
        for (int i = 0; i < n; ++i) {
            DefaultMutableTreeNode subnode = (DefaultMutableTreeNode) node.getChildAt(i);
            XDeclNodeData subData = (XDeclNodeData) subnode.getUserObject();
            if (subData.getNodeType() == nodeType) {
                return true;
            }
        }
        return false;
    }
    /**
     * Adds attribute-definition data, named with the element naming pattern and the prefix from
     * searchPrefix, which returns null here so the name has no prefix. Schema and attribute-group
     * selections append the node and notify the model; an attribute selection inserts the new node
     * right after it through treeModel. Other selections only mark the editor changed.
     */
    public void addNewSubElementDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String prefix = searchPrefix(selNode);
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL, prefix);
        DefaultMutableTreeNode node = null;
        int type = select.getNodeType();
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            node = new DefaultMutableTreeNode(new XsdAttDefDeclNodeData(name));
            addToDefaultNode(node);
            selNode.add(node);
            treeModel.nodeStructureChanged(selNode);
            setSelectedTreeNode(node);
            changeContents();
            return;
        } else if (type == XDeclNodeData.XSD_ATTRGRP_DECL) {
            node = new DefaultMutableTreeNode(new XsdAttDefDeclNodeData(name));
            addToDefaultNode(node);
            selNode.add(node);
            treeModel.nodeStructureChanged(selNode);
            setSelectedTreeNode(node);
            changeContents();
            return;
        } else if (type == XDeclNodeData.XSD_ATTDEF_DECL) {
            // Inserted through treeModel, so no nodeStructureChanged is needed in this branch.
            DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
            int index = pa.getIndex(selNode);
            node = new DefaultMutableTreeNode(new XsdAttDefDeclNodeData(name));
            treeModel.insertNodeInto(node, pa, index + 1);
            addToDefaultNode(node);
            setSelectedTreeNode(node);
            changeContents();
            return;
        }
        if (node != null) {
            addToDefaultNode(node);
            addRelationNode(node);
            setSelectedTreeNode(node);
        }
        changeContents();
    }
    void addRelationNode(DefaultMutableTreeNode node) {
        XDeclNodeData data = (XDeclNodeData) node.getUserObject();
        String entity = data.getNodeName();
    }
    /**
     * Every new attribute takes the document's default type reference. Under the schema it is
     * appended; with an attribute selected it becomes the next sibling; under a complex type, a
     * derivation or a non-referencing attribute group it goes before any anyAttribute child.
     */
    public void addNewAttDefDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_ATTDEF_DECL);

        XSDDocument xsddoc = (XSDDocument) xsd;
        // xsd must be an XSDDocument, since the default type is read from it.
        XsdTypeRef defaultTypeRef = xsddoc.getDefaultTypeReference();

        int type = select.getNodeType();
        DefaultMutableTreeNode node = null;
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            XsdAttDefDeclNodeData attnode = new XsdAttDefDeclNodeData(name, defaultTypeRef);
            node = newTreeNodeAddTreeModel(selNode, attnode, BOTTOM, 0);
        } else if (type == XDeclNodeData.XSD_ATTDEF_DECL) {
            XsdAttDefDeclNodeData attnode = new XsdAttDefDeclNodeData(name, defaultTypeRef);
            node = newTreeNodeAddTreeModelInto(selNode, attnode, DOWN);
        } else if (type == XDeclNodeData.XSD_ATTRGRP_DECL || type == XDeclNodeData.XSD_COMPLEXTYPE_DECL ||
                type == XDeclNodeData.XSD_DERIVATION_DECL) {
            if (type == XDeclNodeData.XSD_ATTRGRP_DECL &&
                    ((AttributeGroupNodeData) select).getRef() != null) {
                showAdditionalError();
                return;
            }
            XsdAttDefDeclNodeData attnode = new XsdAttDefDeclNodeData(name, defaultTypeRef);
            node = getValidPointNodeBeforeAnnyAttribute(selNode, attnode);
        } else {
            return;
        }
        addToDefaultNode(node);
        treeModel.nodeStructureChanged(selNode);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Only a selected schema node receives the new notation, appended through treeModel. The first
     * check lets through the root and its direct children, and a non-schema selection among them
     * then adds nothing.
     */
    public void addNewNotationDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        if (selNode == root || selNode.getParent() == root) {
        } else {
            return;
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_NOTATION_DECL);
        int type = select.getNodeType();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new XsdNotationDeclNodeData(name));
        addToDefaultNode(node);
        if (type == XDeclNodeData.XSD_SCHEMA_DECL) {
            treeModel.insertNodeInto(node, selNode, selNode.getChildCount());
            setSelectedTreeNode(node);
            changeContents();
            return;
        }

    }
    /**
     * Inserts a comment just before the selected node among its siblings (at the selected node's
     * own index). The document root and the schema node refuse; the new node carries the name
     * "COMMENT" and the value "Comment".
     */
    public void addNewCommentDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        int type = select.getNodeType();
        if (type == XDeclNodeData.XSD_DECL || type == XDeclNodeData.XSD_SCHEMA_DECL) {
            return;
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new XDeclNodeData(XDeclNodeData.XSD_COMMENT, "COMMENT", "Comment"));
        addToDefaultNode(node);
        // Inserted through treeModel, so the tree is notified without nodeStructureChanged.
        DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
        int index = pa.getIndex(selNode);
        treeModel.insertNodeInto(node, pa, index);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Same placement and refusals as addNewCommentDeclNode; the name is generated and the value is
     * a fixed placeholder text.
     */
    void addNewPIDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        int type = select.getNodeType();
        if (type == XDeclNodeData.XSD_DECL || type == XDeclNodeData.XSD_SCHEMA_DECL) {
            return;
        }
        String name = getNewDefaultNodeName(XDeclNodeData.XSD_PROCESSING_INSTRUCTION);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new XDeclNodeData(XDeclNodeData.XSD_PROCESSING_INSTRUCTION, name, "Processing Instruction"));
        addToDefaultNode(node);
        DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
        int index = pa.getIndex(selNode);
        treeModel.insertNodeInto(node, pa, index);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Deep-copies the selected subtree with cloneNode, gives only the copy's top node a fresh
     * default name of its type, and inserts the copy right after the original through treeModel.
     * The root cannot be copied; children keep the names of the originals.
     */
    public void copyDeclNode() {
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        if (selNode == treeModel.getRoot()) {
            return;
        }
        DefaultMutableTreeNode node = cloneNode(selNode);
        XDeclNodeData data = (XDeclNodeData) node.getUserObject();
        // For a comment node getNewDefaultNodeName returns the fixed name "COMMENT".
        String name = getNewDefaultNodeName(data.getNodeType());
        data.setNodeName(name);
        addToDefaultNode(node);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selNode.getParent();
        int pos = treeModel.getIndexOfChild(parent, selNode);
        treeModel.insertNodeInto(node, parent, pos + 1);
        setSelectedTreeNode(node);
        changeContents();
    }
    /**
     * Recursive copy of the subtree; each user object is copied through its clone method, so how
     * deep the data copy goes is up to XDeclNodeData.
     */
    DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode node) {
        XDeclNodeData data = (XDeclNodeData) node.getUserObject();
        XDeclNodeData data1 = (XDeclNodeData) data.clone();
        DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(data1);
        int n = node.getChildCount();
        for (int i = 0; i < n; ++i) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            node1.add(cloneNode(child));
        }
        return node1;
    }
    /**
     * Removes every selected node in turn, then restores a selection near the first removed row.
     */
    public void removeDeclNode() {
        TreePath[] sels = tree.getSelectionPaths();
        if (sels == null) {
            return;
        }
        // The smallest selected row, remembered before removal so a nearby row can be selected
        // afterwards.
        int row = tree.getMinSelectionRow();
        boolean questDialog = true;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        for (int i = 0; i < sels.length; ++i) {
            DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) sels[i].getLastPathComponent();
            // Skips the root and nodes already cut off: a selected child whose ancestor was
            // removed earlier in this loop no longer shares the root, so isNodeRelated fails for
            // it.
            if (!root.isNodeRelated(selNode) ||
                    (selNode == root) ||
                    selNode.getParent() == null) {
                continue;
            }
            int rs = removeDeclNode(selNode, questDialog);
            // Result 2 (refused, cancelled or dialog closed) stops the loop. Result 1 comes from
            // the delete-all button, or from a node removed without a prompt while prompting was
            // on; either way later nodes are removed without asking.
            if (rs == 2) {
                break;
            } else if (rs == 1) {
                questDialog = false;
            }
        }
        TreePath sel = null;
        try {
            sel = tree.getPathForRow(row);
        } catch (Exception e) {
        }
        // If the tree got shorter and the old row no longer exists, the row above it is tried;
        // getPathForRow returns null for a row out of range.
        if (row > 0 && sel == null) {
            try {
                sel = tree.getPathForRow(--row);
            } catch (Exception e) {
            }
        }
        if (sel != null) {
            tree.setSelectionPath(sel);
        }
    }
    /**
     * Returns 2 to stop the caller's loop (still referenced, cancelled or dialog closed), 1 when
     * later prompts should be skipped, or 0. The node must have a parent.
     */
    int removeDeclNode(DefaultMutableTreeNode selNode, boolean questDialog) {
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        String name = select.getNodeName();
        boolean disQuest = defaultNodes.contains(name);
        String location = null;
        // An import or include is refused while any declaration in the schema uses a type
        // reference into that external document; any other node is refused while a schema
        // declaration refers to it by name.
        if (select.getNodeType() == XDeclNodeData.XSD_IMPORT_DECL ||
                select.getNodeType() == XDeclNodeData.XSD_INCLUDE_DECL) {
            if (checkAlreadyUseExternalXsd(selNode)) {
                String errmsg = msgCatalog.getMessage("STILL_REF", new Object[]{name});
                JOptionPane.showMessageDialog(getFrame(), errmsg);
                return 2;
            }
            if (select.getNodeType() == XDeclNodeData.XSD_INCLUDE_DECL) {
                location = ((XsdIncludeNodeData) select).getSchemaLocation();
            } else if (select.getNodeType() == XDeclNodeData.XSD_IMPORT_DECL) {
                location = ((XsdImportNodeData) select).getSchemaLocation();
            }
        } else {
            if (checkAlreadyUseDecl(selNode)) {
                String errmsg = msgCatalog.getMessage("STILL_REF", new Object[]{name});
                JOptionPane.showMessageDialog(getFrame(), errmsg);
                return 2;
            }
        }
        // Without a dialog the result is 1 when prompting was on, which makes the caller stop
        // prompting for the remaining nodes.
        int rs = questDialog ? 1 : 0;
        if (!disQuest && questDialog && select.getNodeName() != null) {
            String s = msgCatalog.getMessage("QST_DEL_NODE",
                    new Object[]{select.getNodeTypeNameDes(), select.getNodeName()});
            String param[] = {
                msgCatalog.getMessage("BUTTON_OK"),
                        msgCatalog.getMessage("BUTTON_DELALL"),
                        msgCatalog.getMessage("BUTTON_CANCEL")};
            // The option dialog returns the index of the button pressed (0 OK, 1 delete all, 2
            // cancel) or CLOSED_OPTION, with cancel as the initial choice.
            rs = JOptionPane.showOptionDialog(getFrame(), s, msgCatalog.getMessage("DLG_NODEDEL"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null,
                    param, msgCatalog.getMessage("BUTTON_CANCEL"));
            if (rs == JOptionPane.CLOSED_OPTION) {
                return 2;
            }
            if (rs == 2) {
                return rs;
            }
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selNode.getParent();
        int index = treeModel.getIndexOfChild(parent, selNode);
        XDeclNodeData userdata = (XDeclNodeData) selNode.getUserObject();
        // Removal goes through treeModel, so the JTree drops the node and its selection at once.
        treeModel.removeNodeFromParent(selNode);
        defaultNodes.removeElement(selNode);
        int type = select.getNodeType();

        // Walks backwards so removeElementAt does not shift entries still to be visited; every
        // entry with the removed name is dropped.
        int last = defaultNodes.size() - 1;
        for (int i = last; i >= 0; --i) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) defaultNodes.elementAt(i);
            XDeclNodeData data1 = (XDeclNodeData) node.getUserObject();
            if (name.equals(data1.getNodeName())) {
                defaultNodes.removeElementAt(i);
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            }
        }
        // For an import or include, the matching external document is also dropped from the
        // document's external schema list.
        if (location != null) {
            checkExternalXsd(location, true);
        }
        XDeclNodeData parentData = (XDeclNodeData) parent.getUserObject();
        selNode = null;
        changeContents();
        return rs;
    }
    /**
     * Prefills the dialog with the selected node's name, or with the last search text when the
     * selection has no non-empty name. A cancelled dialog changes nothing; on OK the case option,
     * direction and trimmed text are stored, and an empty text ends before searching.
     */
    public void findNode() {
        if (findDialog == null) {
            // The top-level ancestor must be a Frame, since it is cast for the dialog owner.
            Frame f = (Frame) SwingUtilities.getRoot(this);
            findDialog = new FindDialog(f);
        }
        XDeclNodeData data = getSelectedTreeNodeData();
        String nodeName = null;
        if (data != null) {
            nodeName = data.getNodeName();
            if (nodeName != null && nodeName.length() == 0) {
                nodeName = null;
            }
        }
        if (nodeName != null) {
            findDialog.setText(nodeName);
        } else {
            findDialog.setText(searchText);
        }
        findDialog.setForward(isForward);
        findDialog.setIgnoreCase(ignoreCase);
        findDialog.setVisible(true);
        if (!findDialog.isOK()) {
            return;
        }
        ignoreCase = findDialog.ignoreCase();
        isForward = findDialog.isForward();
        searchText = findDialog.getText().trim();
        if (searchText.equals("")) {
            return;
        }
        refindNode();
    }
    /**
     * Searches from the selected node, or from the root when nothing is selected, without testing
     * the start node itself: forward in preorder with getNextNode, backward with getPreviousNode.
     * The first node whose name contains searchText is selected; reaching either end without a
     * match leaves the selection unchanged. Example: "addr" finds "shipAddress" only with
     * ignoreCase set, because both sides are then upper-cased.
     */
    public void refindNode() {
        if (searchText.equals("")) {
            return;
        }
        DefaultMutableTreeNode node = getSelectedTreeNode();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        if (node == null) {
            node = root;
        }
        if (isForward) {
            while ((node = node.getNextNode()) != null) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                String s = data.getNodeName();
                // Nodes without a name are skipped.
                if (s == null) {
                    continue;
                }
                if (ignoreCase) {
                    String word = searchText.toUpperCase();
                    s = s.toUpperCase();
                    if (s.indexOf(word) >= 0) {
                        setSelectedTreeNode(node);
                        return;
                    }
                } else {
                    if (s.indexOf(searchText) >= 0) {
                        setSelectedTreeNode(node);
                        return;
                    }
                }
            }
        } else {
            while ((node = node.getPreviousNode()) != null) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                String s = data.getNodeName();
                if (s == null) {
                    continue;
                }
                if (ignoreCase) {
                    String word = searchText.toUpperCase();
                    s = s.toUpperCase();
                    if (s.indexOf(word) >= 0) {
                        setSelectedTreeNode(node);
                        return;
                    }
                } else {
                    if (s.indexOf(searchText) >= 0) {
                        setSelectedTreeNode(node);
                        return;
                    }
                }
            }
        }
    }
    public int getEditorStatus() {
        return this.status;
    }
    /**
     * Keeps the current peRefEnabled setting.
     */
    public void setXSD(XSDDecl xsd) {
        setXSD(xsd, peRefEnabled);
    }
    /**
     * Replaces the whole tree with the declarations of xsd. A null xsd keeps the previous document
     * in this.xsd, empties the tree and clears the changed flag. Otherwise insertXSD builds the
     * tree, the first two rows are expanded, the root row is selected, both views are shown and
     * the status is recomputed; insertXSD ends with changeContents, so isChanged reports true
     * after loading until clearChanged is called.
     */
    public void setXSD(XSDDecl xsd, boolean enableExternalDTD) {
        this.tmpxsd = null;
        this.peRefEnabled = enableExternalDTD;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        String rootName = null;
        SchemaDeclNodeData schemanode = null;
        int nodeCount = 0;
        // Cleared first so a document without a URL, or a URL without a separator, leaves it null.
        this.refpath = null;
        if (xsd != null) {
            this.xsd = xsd;
            String url = xsd.getURL();
            XsdDeclNodeList nodes = xsd.getAllDeclNode();
            nodeCount = nodes.size();
            // Keeps the URL up to and including its last '/', or its last backslash when there is
            // no '/'. Example: "a/b/c.xsd" gives "a/b/".
            if (url != null) {
                int sep = url.lastIndexOf("/");
                if (sep < 0) {
                    sep = url.lastIndexOf("\\");
                }
                if (sep >= 0) {
                    this.refpath = url.substring(0, sep + 1);
                }
            }
            XSDDeclNodeData rootdata = new XSDDeclNodeData(xsd);
            root.setUserObject(rootdata);
            // A document with no declarations first gets a new schema declaration built from
            // default data, and createXmlSchemaDocument is called with the XML Schema namespace
            // URI; an XSDException there is dropped.
            if (nodeCount == 0) {
                root.removeAllChildren();
                defaultNodes.removeAllElements();
                schemanode = new SchemaDeclNodeData(xsd);
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(schemanode);
                XsdDeclNode schemaDeclNode = createSchemaDecl(xsd, treeNode);
                try {
                    xsd.appendChild(schemaDeclNode);
                    String nameSpace = "http://www.w3.org/2001/XMLSchema";
                    xsd.createXmlSchemaDocument(nameSpace);
                } catch (XSDException e) {
                }
            }
        }
        // Cleared on every load, whatever the document.
        entityBuff.clear();
        // The tree and defaultNodes are cleared here, or in the empty-document case just above.
        if (schemanode == null) {
            root.removeAllChildren();
            defaultNodes.removeAllElements();
        }
        if (xsd == null) {
            treeModel.nodeStructureChanged(root);
            tree.expandRow(0);
            tree.setSelectionRow(0);
            dtdChanged = false;
            return;
        }
        // load all declarations
        insertXSD(xsd, -1, false);
        // Reports the rebuilt structure below the root, then opens the root and its first child
        // row.
        treeModel.nodeStructureChanged(root);
        tree.expandRow(0);
        tree.expandRow(1);
        tree.setSelectionRow(0);
        setStructViewVisible(true);
        setContentsViewVisible(true);
        resetEditStatus();
    }
    /**
     * Appends tree nodes for the top-level declarations of xsd under the root; the index argument
     * is not read. Top-level comments met before the first schema declaration become comment
     * nodes, and the first schema declaration becomes a schema node whose subtree schemaHierarchy
     * builds; the loop ends there. With check set, top-level element nodes are first collected by
     * name into a table.
     */
    protected void insertXSD(XSDDecl xsd, int index, boolean check) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        Hashtable checkTab = null;
        if (check) {
            checkTab = new Hashtable();
            DefaultMutableTreeNode child = null;
            try {
                // getFirstChild throws NoSuchElementException when the root has no children; the
                // catch leaves child null and the loop is skipped.
                child = (DefaultMutableTreeNode) root.getFirstChild();
            } catch (Exception e) {
            }
            for (; child != null; child = child.getNextSibling()) {
                XDeclNodeData userobj = (XDeclNodeData) child.getUserObject();
                int nodetype = userobj.getNodeType();
                String name = userobj.getNodeName();
                if (nodetype == XDeclNodeData.XSD_ELEMENT_DECL) {
                    checkTab.put(name, child);
                }
            }
        }
        Hashtable namespaceTable = new Hashtable();
        XsdDeclNodeList nodes = xsd.getAllDeclNode();
        int n = nodes.size();
        for (int i = 0; i < n; ++i) {
            XsdDeclNode node = nodes.elementAt(i);
            if (node.getNodeType() == XsdDeclNode.XSD_SCHEMA) {
                SchemaDeclNode scnode = (SchemaDeclNode) node;
                XDeclNodeData userdata = new SchemaDeclNodeData((SchemaDecl) node);
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(userdata);
                XsdChildren children = scnode.getChildren();
                // The schema node goes in through treeModel before its children are built, so
                // schemaHierarchy attaches them to a node already in the tree.
                treeModel.insertNodeInto(treeNode, root, root.getChildCount());
                schemaHierarchy(children, treeNode);
                break;
            } else if (node.getNodeType() == XsdDeclNode.XSD_COMMENT) {
                // A comment with no text gets an empty string, so the node's value is never null.
                String s = ((XsdCommentDecl) node).getComment();
                if (s == null) {
                    s = "";
                }
                XDeclNodeData userdata = new XDeclNodeData(XDeclNodeData.XSD_COMMENT, "COMMENT", s);
                DefaultMutableTreeNode comTreeNode = new DefaultMutableTreeNode(userdata);
                if (comTreeNode != null) {
                    treeModel.insertNodeInto(comTreeNode, root, root.getChildCount());
                }
            }
        }
        // Marks the editor changed and drops any cached getXSD result.
        changeContents();
    }
    /**
     * Mirrors an XsdChildren list into tree nodes recursively, in list order, wrapping each
     * declaration in the NodeData class for its type. Declarations of an unrecognised type are
     * skipped together with their subtrees. A null list does nothing, and the method returns true
     * in every case.
     */
    private boolean schemaHierarchy(XsdChildren childrenParent,
                                    DefaultMutableTreeNode treeNodeParent) {
        if (childrenParent == null) {
            return true;
        }
        Vector child = childrenParent.getChildrenList();
        int n = child.size();
        for (int i = 0; i < n; ++i) {
            XsdDeclNode node = (XsdDeclNode) child.elementAt(i);
            int nodetype = node.getNodeType();
            XDeclNodeData userdata = null;
            DefaultMutableTreeNode treeNode = null;
            String nodename = node.getNodeName();
            XsdChildren children = null;
            switch (nodetype) {
                case XsdDeclNode.XSD_COMMENT:{
                    String s = ((XsdCommentDecl) node).getComment();
                    if (s == null) {
                        s = "";
                    }
                    userdata = new XDeclNodeData(XDeclNodeData.XSD_COMMENT, "COMMENT", s);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_PROCESSING_INSTRUCTION:{
                    String s = ((XsdPIDecl) node).getContents();
                    if (s == null) {
                        s = "";
                    }
                    userdata = new XDeclNodeData(XDeclNodeData.XSD_PROCESSING_INSTRUCTION, node.getNodeName(), s);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_SCHEMA:{
                    userdata = new SchemaDeclNodeData((SchemaDecl) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_COMPLEXTYPE_DECL:{
                    userdata = new ComplexTypeNodeData((ComplexType) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_SIMPLETYPE_DECL:{
                    userdata = new SimpleTypeNodeData((SimpleType) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_ELEMENT_DECL:{
                    userdata = new XsdElementDeclNodeData((XsdElementDecl) node);
                    // Element and attribute data also take the declaration's data type
                    // declaration, which the create methods later write back when it is not the
                    // default one.
                    DataTypeDecl dtDecl = node.getDataTypeDecl();
                    userdata.setDataTypeDecl(dtDecl);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_IDENTITY_DECL:{
                    userdata = new IdentityConstraintNodeData((IdentityConstraint) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_MODELGRP_DECL:{
                    userdata = new ModelGroupNodeData((ModelGroup) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_ATTRGRP_DECL:{
                    userdata = new AttributeGroupNodeData((AttributeGroup) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                // An annotation keeps only its name; its content lives in its appinfo and
                // documentation children.
                case XsdDeclNode.XSD_ANNOTATION_DECL:{
                    String s = "";
                    userdata = new XsdAnnotationNodeData(XDeclNodeData.XSD_ANNOTATION_DECL, node.getNodeName(), s);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_MGS_DECL:{
                    userdata = new MgsDeclNodeData((MgsDecl) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_ATTDEF_DECL:{
                    userdata = new XsdAttDefDeclNodeData((XsdAttDef) node);
                    DataTypeDecl dtDecl = node.getDataTypeDecl();
                    userdata.setDataTypeDecl(dtDecl);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_NOTATION_DECL:{
                    userdata = new XsdNotationDeclNodeData((XsdNotationDecl) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_DERIVATION_DECL:{
                    userdata = new DerivationNodeData((Derivation) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_CONTENTMODEL_DECL:{
                    userdata = new ContentModelNodeData((ContentModel) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_FACET_DECL:{
                    userdata = new XSDFacetNodeData((XsdFacet) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_LIST_DECL:{
                    userdata = new XsdListNodeData((XsdList) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_UNION_DECL:{
                    userdata = new XsdUnionNodeData((XsdUnion) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_SELECTOR_DECL:{
                    userdata = new SelectorFieldNodeData((SelectorField) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_APPDOC_DECL:{
                    userdata = new XsdAppinfoDocNodeData((XsdAppinfoDoc) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_INCLUDE_DECL:{
                    userdata = new XsdIncludeNodeData((XsdInclude) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_IMPORT_DECL:{
                    userdata = new XsdImportNodeData((XsdImport) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                case XsdDeclNode.XSD_ANYATTR_DECL:{
                    userdata = new AnyAttributeNodeData((AnyAttribute) node);
                    treeNode = new DefaultMutableTreeNode(userdata);
                    break;
                }
                default:
                    break;
            }
            // Inserted through treeModel before recursing, so each level attaches to a node
            // already in the tree.
            if (treeNode != null) {
                treeModel.insertNodeInto(treeNode, treeNodeParent, treeNodeParent.getChildCount());
                children = node.getChildren();
                if (children != null) {
                    schemaHierarchy(children, treeNode);
                }
            }
        }
        return true;
    }
    /**
     * Selects the node recorded by the last failed getXSD, if any.
     */
    void selectToErrorNode() {
        if (lastErrorNode != null) {
            setSelectedTreeNode(lastErrorNode);
        }
    }
    /**
     * Rebuilds the document from the tree. While tmpxsd is set (no change since the last build)
     * the cached object is returned without work. Otherwise an existing xsd is emptied with
     * removeDecls and refilled, so callers that hold it see the new content; a missing xsd is
     * created from the root's name.
     */
    public XSDDecl getXSD() throws SAXException {
        if (tmpxsd != null) {
            return tmpxsd;
        }
        lastErrorNode = null;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        XSDDeclNodeData rootdata = (XSDDeclNodeData) root.getUserObject();
        if (xsd == null) {
            if (extendEnabled) {
                xsd = new XSDDocument(rootdata.getNodeName());
            } else {
                xsd = new XSDDocument(rootdata.getNodeName());
            }
        } else {
            xsd.removeDecls();
        }
        // The root data's properties are copied onto the document before its declarations are
        // rebuilt.
        xsd.setProperties(rootdata.getProperties());
        DefaultMutableTreeNode currentNode = null;
        try {
            // A root with no children makes getFirstChild throw; the catch leaves currentNode null
            // and nothing is added.
            currentNode = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        try {
            while (currentNode != null) {
                XDeclNodeData userobj = (XDeclNodeData) currentNode.getUserObject();
                int nodetype = userobj.getNodeType();
                XsdDeclNode declnode = null;
                XsdChildren children = null;
                // Only schema and comment nodes are rebuilt at the top level; other node kinds
                // there are passed over.
                if (nodetype == XDeclNodeData.XSD_SCHEMA_DECL) {
                    declnode = createSchemaDecl(xsd, currentNode);
                    // A children container is made only when the schema node has children,
                    // matching xsdDeclNodeHierarchy's rule for nested nodes.
                    if (currentNode.getChildCount() == 0) {
                        xsd.appendChild(declnode);
                    } else {
                        children = new XsdChildrenNode(declnode);
                        declnode.setChildren(children);
                        xsd.appendChild(declnode);
                        xsdDeclNodeHierarchy(xsd, children, currentNode);
                    }
                } else if (nodetype == XDeclNodeData.XSD_COMMENT) {
                    declnode = new XsdCommentDeclNode(xsd, (String) userobj.getNodeValue());
                    xsd.appendChild(declnode);
                }
                currentNode = currentNode.getNextSibling();
            }
        } catch (Exception e) {
            // Any failure, including the RuntimeException thrown by xsdDeclNodeHierarchy, becomes
            // a SAXException, and tmpxsd stays null so the next call rebuilds again.
            throw new SAXException(e);
        } finally {
            // After a normal pass currentNode is null, so lastErrorNode is cleared. If an
            // exception stops the loop, lastErrorNode holds the top-level node being built, and
            // selectToErrorNode can select it. Failures deeper down are passed on by
            // xsdDeclNodeHierarchy and stop the loop too.
            lastErrorNode = currentNode;
        }
        // Cached until changeContents or setXSD clears it.
        tmpxsd = xsd;
        return xsd;
    }
    private boolean xsdDeclNodeHierarchy(XSDDecl xsd, XsdChildren children,
                                         DefaultMutableTreeNode currentTreeNode) throws XSDException {
        // Each child declaration is added twice: once to its parent's XsdChildren, with the parent
        // link set, and once to the flat declaration list of xsd through appendChild. A children
        // container is created only when the tree node has children, and the method then recurses
        // with it. An exception stops the build and is passed on to the caller.
        try {
            XDeclNodeData userobj;
            int nodetype;
            XsdDeclNode declnode;
            XsdChildren newChild = null;
            DefaultMutableTreeNode childTreeNode;
            int n = currentTreeNode.getChildCount();
            for (int i = 0; i < n; ++i) {
                childTreeNode = (DefaultMutableTreeNode) currentTreeNode.getChildAt(i);
                userobj = (XDeclNodeData) childTreeNode.getUserObject();
                nodetype = userobj.getNodeType();
                declnode = null;
                newChild = null;
                // The cases differ only in the factory used. Comment, processing-instruction and
                // notation nodes never recurse; every other kind recurses when its tree node has
                // children.
                switch (nodetype) {
                    case XDeclNodeData.XSD_COMMENT:{
                        // A comment's text is held as the node value and must be a String.
                        declnode = new XsdCommentDeclNode(xsd, (String) userobj.getNodeValue());
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        break;
                    }
                    case XDeclNodeData.XSD_PROCESSING_INSTRUCTION:{
                        // A processing instruction keeps its target as the node name and its
                        // content as the node value.
                        declnode = new XsdPIDeclNode(xsd, userobj.getNodeName(), (String) userobj.getNodeValue());
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        break;
                    }
                    case XDeclNodeData.XSD_NOTATION_DECL:{
                        declnode = createNotationDecl(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        break;
                    }
                    case XDeclNodeData.XSD_SCHEMA_DECL:{
                        declnode = createSchemaDecl(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_COMPLEXTYPE_DECL:{
                        declnode = createComplexType(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_SIMPLETYPE_DECL:{
                        declnode = createSimpleType(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ELEMENT_DECL:{
                        declnode = createElementDecl(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_INCLUDE_DECL:{
                        declnode = createInclude(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_IMPORT_DECL:{
                        declnode = createImport(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    // The annotation element itself carries no data here; its content is rebuilt
                    // from its appinfo and documentation children.
                    case XDeclNodeData.XSD_ANNOTATION_DECL:{
                        declnode = new XsdAnnotationNode(xsd);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ANYATTR_DECL:{
                        declnode = createAnyAttribute(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_MGS_DECL:{
                        declnode = createMgsDecl(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_MODELGRP_DECL:{
                        declnode = createModelGroup(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ATTRGRP_DECL:{
                        declnode = createAttributeGroup(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_CONTENTMODEL_DECL:{
                        declnode = createContentModel(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_IDENTITY_DECL:{
                        declnode = createIdentity(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_DERIVATION_DECL:{
                        declnode = createDerivation(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_LIST_DECL:{
                        declnode = createList(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_UNION_DECL:{
                        declnode = createUnion(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_FACET_DECL:{
                        declnode = createFacet(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_SELECTOR_DECL:{
                        declnode = createSelectorField(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_APPDOC_DECL:{
                        declnode = createAppinfoDoc(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ATTDEF_DECL:{
                        declnode = createAttdef(xsd, childTreeNode);
                        if (children != null) {
                            children.insertChild(declnode);
                            XsdDeclNode parentnode = children.getParentDecl();
                            declnode.setParentDecl(parentnode);
                        }
                        xsd.appendChild(declnode);
                        if (childTreeNode.getChildCount() > 0) {
                            newChild = new XsdChildrenNode(declnode);
                            declnode.setChildren(newChild);
                            xsdDeclNodeHierarchy(xsd, newChild, childTreeNode);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Wrapped again at each level of recursion; getXSD turns the outermost one into a
            // SAXException.
            throw new RuntimeException(e);
        }
        return true;
    }
    /**
     * Compares location with the URL of each loaded external document, skipping the one in the XML
     * Schema namespace. On the first match it returns true, and with remove set it also drops that
     * document from the getXsds vector.
     */
    public boolean checkExternalXsd(String location, boolean remove) {
        // Strips a leading "file:/" and then one more leading "/", and turns backslashes into
        // slashes. Example: "file:/C:\s\a.xsd" gives "C:/s/a.xsd".
        if (location.startsWith("file:/")) {
            location = location.substring("file:/".length());
            if (location.startsWith("/")) {
                location = location.substring(1);
            }
        }
        location = location.replace('\\', '/');

        Vector xsds = ((XSDDocument) xsd).getXsds();
        int n = xsds.size();
        XSDDocument externalxsd = null;
        XsdDeclNode decl = null;
        boolean rtn = false;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        XSDDeclNodeData rootdata = (XSDDeclNodeData) root.getUserObject();

        DefaultMutableTreeNode currentNode = null;
        for (int i = 0; i < n; ++i) {
            externalxsd = (XSDDocument) xsds.get(i);
            String ns = externalxsd.getNameSpace();
            if (ns != null && ns.equals("http://www.w3.org/2001/XMLSchema")) {
                continue;
            }
            String uri = externalxsd.getURL();
            // The external URL gets the same prefix stripping, but its backslashes are not
            // converted.
            if (uri.startsWith("file:/")) {
                uri = uri.substring("file:/".length());
                if (uri.startsWith("/")) {
                    uri = uri.substring(1);
                }
            }
            if (location.equals(uri)) {
                if (remove) {
                    xsds.removeElementAt(i);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * For an include or import node, finds the loaded external document whose stripped URL equals
     * the node's normalised schemaLocation (same rules as checkExternalXsd), then searches the
     * first schema node's subtree for a type reference into that document. The node data must be
     * an include or import, and schemaLocation must be non-null.
     */
    public boolean checkAlreadyUseExternalXsd(DefaultMutableTreeNode node) {
        if (node == null) {
            return false;
        }
        String location = null;
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        Object data = node.getUserObject();
        if (data instanceof XsdIncludeNodeData) {
            XsdIncludeNodeData inc = (XsdIncludeNodeData) data;
            location = inc.getSchemaLocation();
        } else {
            XsdImportNodeData imp = (XsdImportNodeData) data;
            location = imp.getSchemaLocation();
        }
        if (location.startsWith("file:/")) {
            location = location.substring("file:/".length());
            if (location.startsWith("/")) {
                location = location.substring(1);
            }
        }
        location = location.replace('\\', '/');
        Vector xsds = ((XSDDocument) xsd).getXsds();
        int n = xsds.size();
        XSDDocument externalxsd = null;
        XsdDeclNode decl = null;
        boolean rtn = false;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        XSDDeclNodeData rootdata = (XSDDeclNodeData) root.getUserObject();

        DefaultMutableTreeNode currentNode = null;
        for (int i = 0; i < n; ++i) {
            externalxsd = (XSDDocument) xsds.get(i);
            String ns = externalxsd.getNameSpace();
            if (ns != null && ns.equals("http://www.w3.org/2001/XMLSchema")) {
                continue;
            }
            String uri = externalxsd.getURL();
            if (uri.startsWith("file:/")) {
                uri = uri.substring("file:/".length());
                if (uri.startsWith("/")) {
                    uri = uri.substring(1);
                }
            }
            // Only the external document matching this location is searched for uses.
            if (!location.equals(uri)) {
                continue;
            }
            try {
                currentNode = (DefaultMutableTreeNode) root.getFirstChild();
            } catch (Exception e) {
            }
            // Only the first schema node among the root's children is searched.
            while (currentNode != null) {
                XDeclNodeData userobj = (XDeclNodeData) currentNode.getUserObject();
                if (userobj.getNodeType() == XDeclNodeData.XSD_SCHEMA_DECL) {
                    if (currentNode.getChildCount() > 0) {
                        rtn = checkUseXsdHierarchy(currentNode, externalxsd);
                    }
                    break;
                }
                currentNode = currentNode.getNextSibling();
            }
            if (rtn) {
                return rtn;
            }
        }
        return rtn;
    }
    /**
     * Depth-first over all descendants. An element's type and ref, an attribute's type and ref,
     * group and attribute-group refs, a derivation's base, each union member and a list's itemType
     * count as a use when their reference belongs to exXsd; the first use found returns true.
     */
    private boolean checkUseXsdHierarchy(
            DefaultMutableTreeNode currentTreeNode, XSDDocument exXsd) {
        XDeclNodeData userobj;
        int nodetype;
        XsdDeclNode declnode;
        DefaultMutableTreeNode childTreeNode;
        int n = currentTreeNode.getChildCount();
        for (int i = 0; i < n; ++i) {
            childTreeNode = (DefaultMutableTreeNode) currentTreeNode.getChildAt(i);
            userobj = (XDeclNodeData) childTreeNode.getUserObject();
            nodetype = userobj.getNodeType();
            declnode = null;
            switch (nodetype) {
                case XDeclNodeData.XSD_ELEMENT_DECL:{
                    XsdElementDeclNodeData decl = (XsdElementDeclNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, decl.getTypeAttr())) {
                        return true;
                    }
                    if (compareTypeRefXsd(exXsd, decl.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_ATTDEF_DECL:{
                    XsdAttDefDeclNodeData attr = (XsdAttDefDeclNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, attr.getAttType())) {
                        return true;
                    }
                    if (compareTypeRefXsd(exXsd, attr.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_MODELGRP_DECL:{
                    ModelGroupNodeData model = (ModelGroupNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, model.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_ATTRGRP_DECL:{
                    AttributeGroupNodeData attgrp = (AttributeGroupNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, attgrp.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_DERIVATION_DECL:{
                    DerivationNodeData deri = (DerivationNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, deri.getBase())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_UNION_DECL:{
                    XsdUnionNodeData uni = (XsdUnionNodeData) userobj;
                    Vector vec = uni.getMemberTypeVector();
                    if (vec != null) {
                        for (int j = 0; j < vec.size(); ++j) {
                            if (compareTypeRefXsd(exXsd, (XsdTypeRef) vec.elementAt(j))) {
                                return true;
                            }
                        }
                    }
                    break;
                }
                case XDeclNodeData.XSD_LIST_DECL:{
                    XsdListNodeData list = (XsdListNodeData) userobj;
                    if (compareTypeRefXsd(exXsd, list.getItemType())) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            if (childTreeNode.getChildCount() > 0) {
                if (checkUseXsdHierarchy(childTreeNode, exXsd)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Only direct children of a schema node are checked; nested declarations and data of other
     * classes give false at once. The first schema node under the root is then searched with
     * checkUseDeclHierarchy for references that name this declaration. The node must have a
     * parent.
     */
    public boolean checkAlreadyUseDecl(DefaultMutableTreeNode node) {
        if (node == null) {
            return false;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        Object parentdata = parent.getUserObject();
        if (!(parentdata instanceof SchemaDeclNodeData)) {
            return false;
        }
        Object data = node.getUserObject();
        if (!(data instanceof XDeclNodeData)) {
            return false;
        }
        XDeclNodeData declnode = (XDeclNodeData) data;
        boolean rtn = false;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        XSDDeclNodeData rootdata = (XSDDeclNodeData) root.getUserObject();

        DefaultMutableTreeNode currentNode = null;
        try {
            currentNode = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (currentNode != null) {
            XDeclNodeData userobj = (XDeclNodeData) currentNode.getUserObject();
            if (userobj.getNodeType() == XDeclNodeData.XSD_SCHEMA_DECL) {
                if (currentNode.getChildCount() > 0) {
                    rtn = checkUseDeclHierarchy(currentNode, declnode);
                }
                break;
            }
            currentNode = currentNode.getNextSibling();
        }
        return rtn;
    }
    /**
     * A reference matches when it belongs to this editor's own document (the same xsd object), its
     * string equals the node's name exactly, and the declaration it resolves to has the same node
     * type. Example: a ref whose string is "Address" matches an element node named "Address" in
     * this document only if the reference resolves to an element.
     */
    private boolean compareTypeRef(XDeclNodeData node, XsdTypeRef targetRef) {
        if (node == null || targetRef == null) {
            return false;
        }
        String targetString = targetRef.getNodeString();
        String nodeString = node.getNodeName();
        if (targetString == null) {
            return false;
        }
        if (targetRef.getXsdDecl() == xsd && targetString.equals(nodeString)) {
            XsdDeclNode targetRefnode = targetRef.getDeclNode();
            if (targetRefnode != null && targetRefnode.getNodeType() == node.getNodeType()) {
                return true;
            }
        }
        return false;
    }
    /**
     * True only when the reference belongs to exactly this external document object; both
     * arguments must be non-null.
     */
    private boolean compareTypeRefXsd(XSDDocument exXsd, XsdTypeRef targetRef) {
        if (exXsd == null || targetRef == null) {
            return false;
        }
        if (exXsd == (XSDDocument) targetRef.getXsdDecl()) {
            return true;
        }
        return false;
    }
    /**
     * Same walk and reference kinds as checkUseXsdHierarchy, but a reference counts as a use when
     * compareTypeRef matches it to node by name and type.
     */
    private boolean checkUseDeclHierarchy(
            DefaultMutableTreeNode currentTreeNode, XDeclNodeData node) {
        XDeclNodeData userobj;
        int nodetype;
        XsdDeclNode declnode;
        DefaultMutableTreeNode childTreeNode;
        int n = currentTreeNode.getChildCount();
        for (int i = 0; i < n; ++i) {
            childTreeNode = (DefaultMutableTreeNode) currentTreeNode.getChildAt(i);
            userobj = (XDeclNodeData) childTreeNode.getUserObject();
            nodetype = userobj.getNodeType();
            declnode = null;
            switch (nodetype) {
                case XDeclNodeData.XSD_ELEMENT_DECL:{
                    XsdElementDeclNodeData decl = (XsdElementDeclNodeData) userobj;
                    if (compareTypeRef(node, decl.getTypeAttr())) {
                        return true;
                    }
                    if (compareTypeRef(node, decl.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_ATTDEF_DECL:{
                    XsdAttDefDeclNodeData attr = (XsdAttDefDeclNodeData) userobj;
                    if (compareTypeRef(node, attr.getAttType())) {
                        return true;
                    }
                    if (compareTypeRef(node, attr.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_MODELGRP_DECL:{
                    ModelGroupNodeData model = (ModelGroupNodeData) userobj;
                    if (compareTypeRef(node, model.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_ATTRGRP_DECL:{
                    AttributeGroupNodeData attgrp = (AttributeGroupNodeData) userobj;
                    if (compareTypeRef(node, attgrp.getRef())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_DERIVATION_DECL:{
                    DerivationNodeData deri = (DerivationNodeData) userobj;
                    if (compareTypeRef(node, deri.getBase())) {
                        return true;
                    }
                    break;
                }
                case XDeclNodeData.XSD_UNION_DECL:{
                    XsdUnionNodeData uni = (XsdUnionNodeData) userobj;
                    Vector vec = uni.getMemberTypeVector();
                    if (vec != null) {
                        for (int j = 0; j < vec.size(); ++j) {
                            if (compareTypeRef(node, (XsdTypeRef) vec.elementAt(j))) {
                                return true;
                            }
                        }
                    }
                    break;
                }
                case XDeclNodeData.XSD_LIST_DECL:{
                    XsdListNodeData list = (XsdListNodeData) userobj;
                    if (compareTypeRef(node, list.getItemType())) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            if (childTreeNode.getChildCount() > 0) {
                if (checkUseDeclHierarchy(childTreeNode, node)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Called after each edit: marks the editor changed and drops the cached getXSD result, so the
     * next getXSD rebuilds from the tree.
     */
    public void changeContents() {
        dtdChanged = true;
        tmpxsd = null;
    }
    public void clearChanged() {
        dtdChanged = false;
    }
    public boolean isChanged() {
        return dtdChanged;
    }
    /**
     * Renames a node and notifies the model. When the old name, without any prefix before its
     * first colon, starts with "New_", every defaultNodes entry with the same full old name is
     * renamed too and removed from that list. Example: "tns:New_element_3" strips to
     * "New_element_3", so its matching entries are updated.
     */
    public void treeNodeNameChanged(DefaultMutableTreeNode node, String newName) {
        XDeclNodeData data = (XDeclNodeData) node.getUserObject();
        String oldName = data.getNodeName();
        if (oldName.equals(newName)) {
            return;
        }
        String s = oldName;
        int idx = s.indexOf(':');
        if (idx > 0) {
            s = s.substring(idx + 1);
        }

        // The "New_" prefix is the one getNewDefaultNodeName gives generated names.
        if (s.startsWith("New_")) {
            for (idx = defaultNodes.size() - 1; idx >= 0; --idx) {
                DefaultMutableTreeNode defaultNode = (DefaultMutableTreeNode) defaultNodes.elementAt(idx);
                XDeclNodeData defaultData = (XDeclNodeData) defaultNode.getUserObject();
                if (defaultData.getNodeName().equals(oldName)) {
                    defaultData.setNodeName(newName);
                    treeModel.nodeChanged(defaultNode);
                    defaultNodes.removeElementAt(idx);
                }
            }
        }
        // The edited node itself is renamed in every case, whether or not it had a generated name.
        data.setNodeName(newName);
        idx = data.getNodeType();
        treeModel.nodeChanged(node);
        changeContents();
    }
    /**
     * Walks up the container chain to the first Frame and caches it. Returns null while the panel
     * is not inside a Frame, and that null is not cached, so a later call tries again.
     */
    public Frame getFrame() {
        if (parentFrame != null) {
            return parentFrame;
        }
        Container parent = getParent();
        while (true) {
            if (parent == null || parent instanceof Frame) {
                break;
            }
            parent = parent.getParent();
        }
        if (parent != null) {
            parentFrame = (Frame) parent;
            return parentFrame;
        }
        return null;
    }
    public JTree getStructTree() {
        return tree;
    }
    String getFirstParameterEntity() {
        return null;
    }
    public Vector getAllElementsBefore(DefaultMutableTreeNode node) {
        // Only direct children of the schema node (the root's first child) that come before the
        // node's ancestor among them are scanned. Elements that are references are left out.
        node = getSchemaChildNode(node);
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode cursor = null;

        Vector vet = new Vector();
        try {
            // root.getFirstChild is taken as the schema node; when the root or that node has no
            // children, NoSuchElementException leaves cursor null and the list empty.
            cursor = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) root.getFirstChild()).getFirstChild();
        } catch (Exception e) {
        }
        // When node has no ancestor at the schema's child level, getSchemaChildNode returns the
        // root, which never equals a cursor, so every element child of the schema is listed.
        while (cursor != null && cursor != node) {
            XDeclNodeData cursorData = (XDeclNodeData) cursor.getUserObject();
            int type = cursorData.getNodeType();
            if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
                XsdElementDeclNodeData elenode = (XsdElementDeclNodeData) cursorData;
                if (elenode.getRef() == null) {
                    vet.addElement(cursorData.getNodeName());
                }
            }
            cursor = cursor.getNextSibling();
        }
        return vet;
    }
    public Vector getAllNotationsBefore(DefaultMutableTreeNode node) {
        return getAllDeclNodesBefore(XDeclNodeData.XSD_NOTATION_DECL, node);
    }
    /**
     * Lists names of direct schema children of the given type that come before the node's
     * schema-level ancestor. Elements, attributes and both kinds of group are left out when they
     * are references; other types are always listed. The root must have a child, since its first
     * child is read before the guarded block.
     */
    public Vector getAllDeclNodesBefore(int type, DefaultMutableTreeNode node) {
        node = getSchemaChildNode(node);
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode schemaNode = (DefaultMutableTreeNode) root.getFirstChild();
        DefaultMutableTreeNode cursor = null;
        Vector vet = new Vector();
        try {
            cursor = (DefaultMutableTreeNode) schemaNode.getFirstChild();
        } catch (Exception e) {
        }
        while (cursor != null && cursor != node) {
            XDeclNodeData cursorData = (XDeclNodeData) cursor.getUserObject();
            int nodetype = cursorData.getNodeType();
            if (nodetype == type) {
                switch (nodetype) {
                    case XDeclNodeData.XSD_ELEMENT_DECL:{
                        XsdElementDeclNodeData ele = (XsdElementDeclNodeData) cursorData;
                        if (ele.getRef() == null) {
                            vet.addElement(cursorData.getNodeName());
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ATTDEF_DECL:{
                        XsdAttDefDeclNodeData att = (XsdAttDefDeclNodeData) cursorData;
                        if (att.getRef() == null) {
                            vet.addElement(cursorData.getNodeName());
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_MODELGRP_DECL:{
                        ModelGroupNodeData grp = (ModelGroupNodeData) cursorData;
                        if (grp.getRef() == null) {
                            vet.addElement(cursorData.getNodeName());
                        }
                        break;
                    }
                    case XDeclNodeData.XSD_ATTRGRP_DECL:{
                        AttributeGroupNodeData attg = (AttributeGroupNodeData) cursorData;
                        if (attg.getRef() == null) {
                            vet.addElement(cursorData.getNodeName());
                        }
                        break;
                    }
                    default:
                        vet.addElement(cursorData.getNodeName());
                        break;
                }
            }
            cursor = cursor.getNextSibling();
        }
        return vet;
    }
    /**
     * Walks the root's children up to the node's top-level ancestor without collecting any names,
     * so the returned vector is empty.
     */
    public Vector getAllValueEntitysBefore(DefaultMutableTreeNode node) {
        node = getValidDeclNode(node);
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode cursor = null;
        Vector vet = new Vector();
        try {
            cursor = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (cursor != null && cursor != node) {
            XDeclNodeData cursorData = (XDeclNodeData) cursor.getUserObject();
            int type = cursorData.getNodeType();
            cursor = cursor.getNextSibling();
        }
        return vet;
    }
    /**
     * Same walk as getAllValueEntitysBefore and likewise returns an empty vector.
     */
    public Vector getAllPerefEntitysBefore(DefaultMutableTreeNode node) {
        node = getValidDeclNode(node);
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode cursor = null;
        Vector vet = new Vector();
        try {
            cursor = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (cursor != null && cursor != node) {
            XDeclNodeData cursorData = (XDeclNodeData) cursor.getUserObject();
            int type = cursorData.getNodeType();
            cursor = cursor.getNextSibling();
        }
        return vet;
    }
    /*
    * Return the node located in TopLavel-DOMBranch
    */
    DefaultMutableTreeNode getValidDeclNode(DefaultMutableTreeNode node) {
        // Climbs until the parent is the root. Example: root > schema > element > sequence gives
        // the schema node; the root or null is returned unchanged.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        if (node == null || node == root) {
            return node;
        }
        while (node.getParent() != root) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        return node;
    }
    /**
     * Climbs until the node's grandparent is the root, giving the ancestor that is a child of the
     * schema node; e.g. root > schema > element > complexType gives the element. A node at schema
     * level or above has no such ancestor: the loop climbs until there is no parent and returns
     * the root.
     */
    private DefaultMutableTreeNode getSchemaChildNode(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode root = getRoot();
        while (node != null && node.getParent() != null && node.getParent().getParent() != root) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        return node;
    }
    /**
     * Comments always get the fixed name "COMMENT"; other types get "New_", the type name, "_" and
     * a counter.
     */
    protected String getNewDefaultNodeName(int type) {
        if (type == XDeclNodeData.XSD_COMMENT) {
            return "COMMENT";
        }
        String baseName = "New_" + XDeclNodeData.getNodeTypeName(type) + "_";
        return getNewDefaultNodeName(baseName);
    }
    /**
     * A non-null prefix is joined to the generated name with a colon.
     */
    protected String getNewDefaultNodeName(int type, String prefix) {
        String baseName;
        if (prefix == null) {
            baseName = "New_" + XDeclNodeData.getNodeTypeName(type) + "_";
        } else {
            baseName = prefix + ":New_" + XDeclNodeData.getNodeTypeName(type) + "_";
        }
        return getNewDefaultNodeName(baseName);
    }
    /**
     * Starts the counter at 1 and raises it until no node below the root has exactly that name
     * (the walk from root.getNextNode skips the root itself), then raises it further while an
     * entry in defaultNodes has it. Example: with New_element_1 and New_element_2 in the tree the
     * result is New_element_3. Every node name must be non-null, since equals is called on it.
     */
    protected String getNewDefaultNodeName(String baseName) {
        int index = 1;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        int n = root.getChildCount();
        String name = baseName + String.valueOf(index);
        while (true) {
            boolean flag = true;
            for (DefaultMutableTreeNode node = root.getNextNode(); flag && node != null; node = node.getNextNode()) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                if (data.getNodeName().equals(name)) {
                    flag = false;
                }
            }
            if (!flag) {
                ++index;
            } else {
                break;
            }
            name = baseName + String.valueOf(index);
        }
        // The second loop checks only defaultNodes, not the tree.
        n = defaultNodes.size();
        while (true) {
            boolean flag = false;
            for (int i = 0; !flag && i < n; ++i) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) defaultNodes.elementAt(i);
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                if (data.getNodeName().equals(name)) {
                    flag = true;
                }
            }
            if (!flag) {
                break;
            }
            ++index;
            name = baseName + String.valueOf(index);
        }
        return name;
    }
    protected void addToDefaultNode(DefaultMutableTreeNode node) {
        XDeclNodeData data = (XDeclNodeData) node.getUserObject();
        int type = data.getNodeType();
    }
    /**
     * Walks backwards so removeElementAt does not shift entries still to be visited; every entry
     * with the name is removed.
     */
    protected void removeFromDefaultNode(String name) {
        int n = defaultNodes.size() - 1;
        for (int i = n; i >= 0; --i) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) defaultNodes.elementAt(i);
            XDeclNodeData data = (XDeclNodeData) node.getUserObject();
            if (data.getNodeName().equals(name)) {
                defaultNodes.removeElementAt(i);
            }
        }
    }
    /**
     * Expanding an element, complex type, attribute, simple type, derivation, content model or
     * compositor also expands all its descendants; other node types expand one level as JTree
     * normally does.
     */
    void treeNodeExpanded(TreePath path) {
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) {
            return;
        }
        XDeclNodeData userdata = (XDeclNodeData) node.getUserObject();
        int type = userdata.getNodeType();
        if (XDeclNodeData.XSD_ELEMENT_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_COMPLEXTYPE_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_ATTDEF_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_SIMPLETYPE_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_DERIVATION_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_CONTENTMODEL_DECL == type) {
            expandedAllChildren(node);
        } else if (XDeclNodeData.XSD_MGS_DECL == type) {
            expandedAllChildren(node);
        }
    }
    /**
     * Each expandPath on a non-leaf fires the expansion listener again, so nested nodes of the
     * listed types start this walk once more.
     */
    protected void expandedAllChildren(DefaultMutableTreeNode node) {
        int n = node.getChildCount();
        for (int i = 0; i < n; ++i) {
            DefaultMutableTreeNode sub = (DefaultMutableTreeNode) node.getChildAt(i);
            tree.expandPath(new TreePath(sub.getPath()));
            int subCount = sub.getChildCount();
            if (subCount > 0) {
                expandedAllChildren(sub);
            }
        }
    }
    /**
     * Returns the node recorded by treeNodeSelected, which stays unchanged while
     * disableSelectChange mutes selection events.
     */
    protected DefaultMutableTreeNode getSelectedTreeNode() {
        return curentSelectedNode;
    }
    protected XDeclNodeData getSelectedTreeNodeData() {
        if (curentSelectedNode == null) {
            return null;
        }
        return (XDeclNodeData) curentSelectedNode.getUserObject();
    }
    /**
     * Changes the JTree selection and scrolls to it; the resulting selection event, not this
     * method, updates curentSelectedNode, the editor panel and the status. The node must be in the
     * tree.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }
    /**
     * Label renderer that paints its own background before the label: the selection color from the
     * static block when selected, else the container's background. With both an icon and text the
     * fill starts after the icon and gap, so only the text area is highlighted.
     */
    class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
        protected boolean selected;
        public Component getTreeCellRendererComponent(JTree tree, Object
                value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
            String stringValue = tree.convertValueToText(value, selected,
                    expanded, leaf, row, hasFocus);
            setText(stringValue);
            setToolTipText(stringValue);
            // The icon comes from the node data; a node with other data keeps whatever icon this
            // shared label showed last.
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof XDeclNodeData) {
                setIcon(((XDeclNodeData) userObject).getImageIcon());
            }
            setFont(defaultFont);
            this.selected = selected;
            return this;
        }
        public void paint(Graphics g) {
            Icon currentI = getIcon();
            Color bColor;
            if (selected) {
                bColor = SelectedBackgroundColor;
            } else if (getParent() != null) {
                bColor = getParent().getBackground();
            } else {
                bColor = getBackground();
            }
            g.setColor(bColor);
            // Example: a 16-pixel icon and a 4-pixel gap start the fill at x = 20.
            if (currentI != null && getText() != null) {
                int offset = (currentI.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset,
                        getHeight() - 1);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
            super.paint(g);
        }
    }
    /**
     * The only writer of curentSelectedNode. Swaps in the editor panel, recomputes status, then
     * notifies each StatusChangedListener with code 2 and this panel as the event source. Ignored
     * while disableSelectChange is set.
     */
    private void treeNodeSelected(TreeSelectionEvent e) {
        if (disableSelectChange) {
            return;
        }
        TreePath sel = tree.getSelectionPath();
        if (sel == null) {
            curentSelectedNode = null;
        } else {
            curentSelectedNode = (DefaultMutableTreeNode) sel.getLastPathComponent();
        }
        toContentsDeclPanel();
        resetEditStatus();
        for (int i = 0; i < myStatusChangedListener.size(); ++i) {
            StatusChangedListener sl = (StatusChangedListener) myStatusChangedListener.elementAt(i);
            sl.statusChanged(2, new EventObject(this));
        }
    }
    /**
     * False after status changes; the next getAction or MyAction.isEnabled call pushes status into
     * every action and sets it back to true.
     */
    protected boolean hasSetActionStatus = false;

    /**
     * Chooses a preset mask by the selected node's type and then adds the move, find, refind and
     * validate flags. With no selection, or with the contents view hidden, status stays 0, so
     * every action ends disabled at the next refresh.
     */
    public void resetEditStatus() {
        if (status != 0) {
            status = 0;
            hasSetActionStatus = false;
        }
        DefaultMutableTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) {
            return;
        }
        if (!getContentsViewVisible()) {
            return; // no action to be done.
        }
        XDeclNodeData select = (XDeclNodeData) selNode.getUserObject();
        if (select == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selNode.getParent();
        int type = select.getNodeType();
        switch (type) {
            case XDeclNodeData.XSD_SCHEMA_DECL:{
                status = SCHEMA_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_COMPLEXTYPE_DECL:{
                // A complex type that already holds a content model child gets the smaller
                // BASE_STATUS mask instead of COMPLEX_SELECT_STATUS.
                if (getChildNodeInvalid(selNode, XDeclNodeData.XSD_CONTENTMODEL_DECL)) {
                    status = BASE_STATUS;
                } else {
                    status = COMPLEX_SELECT_STATUS;
                }
                break;
            }
            case XDeclNodeData.XSD_ELEMENT_DECL:{
                status = ELEMENT_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_SIMPLETYPE_DECL:{
                status = BASE_STATUS;
                break;
            }
            case XDeclNodeData.XSD_UNION_DECL:{
                status = UNION_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_LIST_DECL:{
                status = LIST_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_ATTDEF_DECL:{
                status = ATTRIBUTE_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_CONTENTMODEL_DECL:{
                status = BASE_STATUS;
                break;
            }
            case XDeclNodeData.XSD_NOTATION_DECL:{
                status = BASE_STATUS;
                break;
            }
            case XDeclNodeData.XSD_MGS_DECL:{
                status = MGS_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_MODELGRP_DECL:{
                status = MODEL_GROUP_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_ATTRGRP_DECL:{
                status = ATT_GROUP_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_SELECTOR_DECL:{
                status = SELECTOR_FIELD_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_IDENTITY_DECL:{
                status = IDENTITY_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_DERIVATION_DECL:{
                int i = ((DerivationNodeData) select).getType();
                // Derivation type 0 is the restriction case; its mask then depends on whether the
                // parent is a simple type. Any other type gets the extension mask.
                if (i != 0) {
                    status = EXTENSION_SELECT_STATUS;
                } else {
                    XDeclNodeData padata = (XDeclNodeData) parent.getUserObject();
                    if (padata.getNodeType() == XDeclNodeData.XSD_SIMPLETYPE_DECL) {
                        status = SIMPLE_RESTRICTION_SELECT_STATUS;
                    } else {
                        status = COMPLEX_RESTRICTION_SELECT_STATUS;
                    }
                }
                break;
            }
            case XDeclNodeData.XSD_APPDOC_DECL:{
                status = ANNTATION_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_ANNOTATION_DECL:{
                status = ANNTATION_SELECT_STATUS;
                break;
            }
            case XDeclNodeData.XSD_ANYATTR_DECL:{
                status = BASE_STATUS;
                break;
            }
            case XDeclNodeData.XSD_IMPORT_DECL:{
                status = BASE_STATUS_NO_COPY;
                break;
            }
            case XDeclNodeData.XSD_INCLUDE_DECL:{
                status = BASE_STATUS_NO_COPY;
                break;
            }
            case XDeclNodeData.XSD_DECL:{
                status = 0;
                break;
            }
            default:{
                status = BASE_STATUS;
                break;
            }
        }
        if (parent != null) {
            if (parent.getFirstChild() != selNode &&
                    select.canMoveToUp(parent, selNode)) {
                status |= CAN_TO_UP;
            }
            if (parent.getLastChild() != selNode &&
                    select.canMoveToDown(parent, selNode)) {
                status |= CAN_TO_DOWN;
            }
        }
        // Find is always available; refind only once a search text has been stored.
        status |= CAN_FINDNODE;
        if (!searchText.equals("")) {
            status |= CAN_REFINDNODE;
        } else {
            status &= ~CAN_REFINDNODE;
        }
        status |= CAN_VALID_SCHEMA;
        // Reset so the actions pick up the new mask on their next isEnabled or getAction call.
        hasSetActionStatus = false;
    }
    /**
     * Shows the editor for the selected node's type in the center of contentsPanel and hands it
     * the node. Because getContentsEditPanel builds a new panel for a type registered by class
     * name, the identity check below finds a different panel and replaces the old one. With no
     * selection or no editor the area is cleared.
     */
    void toContentsDeclPanel() {
        XsdContentsEditPanel conPanel = null;
        if (curentSelectedNode != null) {
            Object userdata = curentSelectedNode.getUserObject();
            if (userdata instanceof XDeclNodeData) {
                int type = ((XDeclNodeData) userdata).getNodeType();
                conPanel = getContentsEditPanel(type);
                if (conPanel != null) {
                    conPanel.setTreeNode(curentSelectedNode);
                }
            }
        }
        if (contentsPanel.getComponentCount() == 0) {
            if (conPanel != null) {
                contentsPanel.add(conPanel, "Center", 0);
                contentsPanel.revalidate();
                contentsPanel.repaint();
            }
        } else {
            // The first component is cast to JPanel, so every editor placed here must be a JPanel.
            JPanel currentPanel = (JPanel) contentsPanel.getComponent(0);
            if (conPanel != currentPanel) {
                contentsPanel.removeAll();
                if (conPanel != null) {
                    contentsPanel.add(conPanel, "Center", 0);
                    contentsPanel.revalidate();
                }
                contentsPanel.repaint();
            }
        }
    }
    /**
     * Shows the data type editor for the selected node in place of its usual editor. Nothing
     * happens when there is no selection or the editor cannot be made.
     */
    public void toDataTypeDeclPanel() {
        XsdContentsEditPanel conPanel = getContentsEditPanel(XDeclNodeData.XSD_DATATYPE_DECL);
        if (conPanel == null) {
            return;
        }
        DefaultMutableTreeNode select = getSelectedTreeNode();
        if (select == null) {
            return;
        }
        conPanel.setTreeNode(select);
        contentsPanel.removeAll();
        contentsPanel.repaint();
        contentsPanel.add(conPanel, "Center", 0);
        contentsPanel.revalidate();

    }
    /**
     * Lets other classes of the package fire model events after they change a node's data.
     */
    void nodeChanged(DefaultMutableTreeNode treenode) {
        treeModel.nodeChanged(treenode);
    }
    void nodeStructureChanged(DefaultMutableTreeNode treenode) {
        treeModel.nodeStructureChanged(treenode);
    }
    /**
     * Checks only the direct children of the root, skipping the selected node, for one with the
     * same type and exactly the same name.
     */
    public boolean hasNameWithoutSelect(int type, String name) {
        DefaultMutableTreeNode select = getSelectedTreeNode();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (node != null) {
            if (select != node) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                if (data.getNodeType() == type && data.getNodeName().equals(name)) {
                    return true;
                }
            }
            node = node.getNextSibling();
        }
        return false;
    }
    /**
     * Same check among the selected node's siblings; a node must be selected, since its parent is
     * read at once.
     */
    public boolean hasNameWithoutSelectSameParent(int type, String name) {
        DefaultMutableTreeNode select = getSelectedTreeNode();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) select.getParent();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) parent.getFirstChild();
        } catch (Exception e) {
        }
        while (node != null) {
            if (select != node) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                if (data.getNodeType() == type && data.getNodeName().equals(name)) {
                    return true;
                }
            }
            node = node.getNextSibling();
        }
        return false;
    }
    /**
     * Like the typed form but matches the name in any node type, again among the root's direct
     * children.
     */
    public boolean hasNameWithoutSelect(String name) {
        DefaultMutableTreeNode select = getSelectedTreeNode();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (node != null) {
            if (select != node) {
                XDeclNodeData data = (XDeclNodeData) node.getUserObject();
                if (data.getNodeName().equals(name)) {
                    return true;
                }
            }
            node = node.getNextSibling();
        }
        return false;
    }
    /**
     * Checks the root's direct children, including the selected node.
     */
    protected boolean hasName(String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (node != null) {
            XDeclNodeData data = (XDeclNodeData) node.getUserObject();
            if (data.getNodeName().equals(name)) {
                return true;
            }
            node = node.getNextSibling();
        }
        return false;
    }
    /**
     * Returns the first direct child of the root with the given type and name, or null.
     */
    DefaultMutableTreeNode getTreeNodeByName(int type, String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) root.getFirstChild();
        } catch (Exception e) {
        }
        while (node != null) {
            XDeclNodeData data = (XDeclNodeData) node.getUserObject();
            if (data.getNodeType() == type && data.getNodeName().equals(name)) {
                return node;
            }
            node = node.getNextSibling();
        }
        return null;
    }
    /**
     * Copies each CAN_* bit of status into the enabled flag of its action; every CMD_* key must be
     * present in actions, which registAction guarantees. AbstractAction.setEnabled fires property
     * change events, so buttons built from these actions follow. Then marks the status as applied.
     */
    protected void setActionEnabled() {
        ((Action) actions.get(CMD_NEW_ELEMENT)).setEnabled((status & CAN_NEW_ELEMENT) != 0);
        ((Action) actions.get(CMD_NEW_COMPLEX)).setEnabled((status & CAN_NEW_COMPLEXTYPE) != 0);
        ((Action) actions.get(CMD_NEW_SIMPLE)).setEnabled((status & CAN_NEW_SIMPLETYPE) != 0);
        ((Action) actions.get(CMD_NEW_MODELGRP)).setEnabled((status & CAN_NEW_MODEL_GROUP) != 0);
        ((Action) actions.get(CMD_NEW_ATTGRP)).setEnabled((status & CAN_NEW_ATT_GROUP) != 0);
        ((Action) actions.get(CMD_NEW_INCLUDE)).setEnabled((status & CAN_NEW_INCLUDE) != 0);
        ((Action) actions.get(CMD_NEW_IMPORT)).setEnabled((status & CAN_NEW_IMPORT) != 0);
        ((Action) actions.get(CMD_NEW_MSG)).setEnabled((status & CAN_NEW_MSG) != 0);
        ((Action) actions.get(CMD_NEW_IDENTITY)).setEnabled((status & CAN_NEW_IDENTITY) != 0);
        ((Action) actions.get(CMD_NEW_FACET)).setEnabled((status & CAN_NEW_FACET) != 0);
        ((Action) actions.get(CMD_NEW_ANYATTR)).setEnabled((status & CAN_NEW_ANNYATTR) != 0);
        ((Action) actions.get(CMD_NEW_XPATH)).setEnabled((status & CAN_NEW_XPATH) != 0);
        ((Action) actions.get(CMD_NEW_ANNOTATION)).setEnabled((status & CAN_NEW_ANNOTATION) != 0);
        ((Action) actions.get(CMD_VALID_SCHEMA)).setEnabled((status & CAN_VALID_SCHEMA) != 0);
        ((Action) actions.get(CMD_NEW_ATTDEF)).setEnabled((status & CAN_NEW_ATTDEF) != 0);
        ((Action) actions.get(CMD_NEW_NOTATION)).setEnabled((status & CAN_NEW_NOTATION) != 0);
        ((Action) actions.get(CMD_NEW_COMMENT)).setEnabled((status & CAN_NEW_COMMENT) != 0);
        ((Action) actions.get(CMD_NEW_PI)).setEnabled((status & CAN_NEW_PI) != 0);
        ((Action) actions.get(CMD_NODECOPY)).setEnabled((status & CAN_NODECOPY) != 0);
        ((Action) actions.get(CMD_REMOVE)).setEnabled((status & CAN_REMOVE) != 0);
        ((Action) actions.get(CMD_TO_UP)).setEnabled((status & CAN_TO_UP) != 0);
        ((Action) actions.get(CMD_TO_DOWN)).setEnabled((status & CAN_TO_DOWN) != 0);
        ((Action) actions.get(CMD_FINDNODE)).setEnabled((status & CAN_FINDNODE) != 0);
        ((Action) actions.get(CMD_REFINDNODE)).setEnabled((status & CAN_REFINDNODE) != 0);
        hasSetActionStatus = true;
    }
    /**
     * Returns no prefix, so addNewSubElementDeclNode builds unprefixed names.
     */
    protected String searchPrefix(DefaultMutableTreeNode node) {
        return null;
    }
    protected String searchPrefix(String element) {
        return null;
    }
    protected void nameSpaceChanged(String prefix, String prefix1) {
    }
    protected void changeNsElement(String oldelem, String newelem) {
    }
    /**
     * Refreshes xsd from the tree through getXSD. A failure is dropped: xsd then holds the
     * declarations rebuilt before the error, and lastErrorNode marks where it stopped.
     */
    void updateXsd() {
        try {
            getXSD();
        } catch (Exception e) {
        }
    }
    /**
     * Rebuilds the document, serializes it with toString and parses that text again with
     * parseXMLSchema and the schema prefix from getSchemaPrefix(false). The result shows
     * VALID_SCHEMA or INVALID_SCHEMA. xsd must be non-null.
     */
    void validSchema() {
        updateXsd();
        String buf = xsd.toString();
        char val[] = buf.toCharArray();
        XReader in = XReader.createReader(val, null);
        // The message area of an enclosing SchemaEditorPanel is cleared first, so only this run's
        // errors remain in it.
        clearMessageWindow();
        try {
            if (((XSDDocument) xsd).parseXMLSchema(in, xsd.getSchemaPrefix(false))) {
                JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("VALID_SCHEMA"));
            } else {
                JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("INVALID_SCHEMA"));
            }
        } catch (XSDException ex) {
            // Only a wrapped SAXParseException has a position to print; the INVALID_SCHEMA dialog
            // follows in every failure case.
            Exception e = ex.getException();
            if (e != null && e instanceof SAXParseException) {
                printlnToMessageWindow(getParseErrorMsg((SAXParseException) e));
            }
            JOptionPane.showMessageDialog(getFrame(), msgCatalog.getMessage("INVALID_SCHEMA"));
        }
    }
    protected String getParseErrorMsg(SAXParseException ex) {
        Object[] args = {Integer.toString(ex.getLineNumber()),
                Integer.toString(ex.getColumnNumber()),
                ex.getMessage()};
        return MessageFormat.format("[parse error]<{0},{1}> {2}", args);
    }
    /**
     * Does nothing when no SchemaEditorPanel encloses this panel.
     */
    protected void printlnToMessageWindow(String msg) {
        SchemaEditorPanel sep = getSchemaEditorPanelFromAncestor();
        if (sep != null) {
            sep.printlnMessage(msg);
        }
    }
    protected void clearMessageWindow() {
        SchemaEditorPanel sep = getSchemaEditorPanelFromAncestor();
        if (sep != null) {
            sep.clearMessageArea();
        }
    }
    /**
     * Stops at the first Frame, so a SchemaEditorPanel is found only between this panel and its
     * window.
     */
    protected SchemaEditorPanel getSchemaEditorPanelFromAncestor() {
        Container parent = getParent();
        while (true) {
            if (parent == null || parent instanceof Frame) {
                break;
            }
            if (parent instanceof SchemaEditorPanel) {
                return (SchemaEditorPanel) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
