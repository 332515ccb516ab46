/*
 * Shows a DTD as a Swing tree of element and attribute declarations, lets the user select and drag
 * or drop onto its nodes, and reports the selection as names, a declaration or a slash-separated
 * path. setDTD resolves the DTDDecl's parameter references, entities and hierarchy, then builds
 * top-level DynamicTreeNode entries whose children load lazily through addSubNodesTo when Swing
 * first counts them. addSubNodesTo reads element declarations from the dtd field, so element nodes
 * only get children after setDTD has stored a DTD. expandAllSubNode then opens the tree, tracking
 * visited element names so recursive content models stop. Every node carries a DeclNodeData user
 * object, which the selection, drop and rendering code cast to and read.
 */
package com.belratia.msg.xml;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.jxp.vdtd.AttDefDeclNodeData;
import com.belratia.jxp.vdtd.DTDDeclNodeData;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.ElementDeclNodeData;
import com.belratia.msg.SchemaViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.xml.sax.SAXException;

/**
 * Acts as the SchemaViewer for XML messages, handing itself back as both the viewer and the drag
 * component.
 */
public class XmlDtdViewer extends JTree implements SchemaViewer {

    // select bg color
    public static Color SelectedBackgroundColor =
        UIManager.getColor("Tree.selectionBackground");

    // default label font
    private Font defaultFont;

    // local data
    private DTDDecl dtd = null;
    /**
     * setDTD can swap in a new model rooted at the DTD's root element, so getRoot, getRootData and
     * setRootData read whichever model is current.
     */
    private DefaultTreeModel treeModel = null;
    boolean selectChanged = false;
    /**
     * Prefix of getAbsolutePathOfSelect's result; set only by load, from the "name" property.
     */
    String msgname;

    // Constructor
    public XmlDtdViewer(DTDDecl dtd) {
        // this() runs first so a placeholder root model exists for setDTD to read from getModel().
        this();
        setDTD(dtd);
    }

    // Constructor
    public XmlDtdViewer() {
        super();

        try {
            defaultFont = new Font("Dialog", Font.PLAIN, 12);
        } 
        catch (Exception e) {
            // Falls back to the tree's own font if the fixed Dialog font cannot be created.
            defaultFont = getFont();
        }

        // tree model
        DTDDeclNodeData rootdata = new DTDDeclNodeData("DEFAULT-ROOT");
        // Placeholder root; setDTD(dtd, true) compares the root object's text with "DEFAULT-ROOT"
        // to decide whether to relabel it as "DTD".
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootdata);
        treeModel = new DefaultTreeModel(root);
        setModel(treeModel);

        // set cell render
        setCellRenderer(new MyTreeCellRenderer());

		// set look & feel
        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);

        // set select mode
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    public Component getViewer() {
        return this;
    }

    public Component getDragComponent() {
        return this;
    }

    public String getSelectedText() {
        return getAbsolutePathOfSelect();
    }

    public boolean dragStart(Component source, int x, int y) {
        // The closest row is taken, so a point below the last row still hits it; null comes back
        // only when there are no rows.
        TreePath path = getClosestPathForLocation(x, y);
        if (path == null) {
            return false;
        }
        // Selecting the row under the pointer gives the user feedback on where the drag or drop
        // lands.
        setSelectionPath(path);
        return true;
    }

    public boolean dragOver(
        Component source,
        int x,
        int y,
        String dragText) {
        // Drags that start in this same tree are refused.
        if (source == this) {
            return false;
        }
        TreePath path = getClosestPathForLocation(x, y);
        if (path == null) {
            return false;
        }
        setSelectionPath(path);
        return canDrop(path);
    }

    public boolean drop(Component source, int x, int y, String dragText) {
        if (source == this) {
            return false;
        }
        TreePath path = getClosestPathForLocation(x, y);
        if (path == null) {
            return false;
        }
        setSelectionPath(path);
        return canDrop(path);
    }

    boolean canDrop(TreePath path) {
        // Every node built here holds a DeclNodeData, so the cast holds for paths from this tree.
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        DeclNodeData userobj = (DeclNodeData) currentNode.getUserObject();
        int nodetype = userobj.getNodeType();

        // element nodes accept a drop only when their type is 2
        if (userobj.getNodeType() == DeclNodeData.ELEMENT_DECL) {
            ElementDeclNodeData decl = (ElementDeclNodeData) userobj;
            return (decl.getType() == ElementDecl.MIXED);
        }
        // Attribute nodes and the DTD root always accept a drop.
        return true;
    }

    public String getMsgName() {
        return msgname;
    }
    public String getMsgType() {
        return "XML";
    }

    public void load(Properties ps, Object dtd) throws SAXException {
        msgname = ps.getValue("name");
        setDTD((DTDDecl) dtd);
    }

    // get select jpath
    public String getAbsolutePathOfSelect() {
        if (dtd == null) {
            return null;
        }
        TreePath sel = getSelectionPath();
        if (sel == null) {
            return null;
        }

        // The count includes the root, so the root's name becomes the first entry.
        int n = sel.getPathCount();
        String[] names = new String[n];

        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) sel.getPathComponent(i);
            DeclNodeData userobj = (DeclNodeData) node.getUserObject();
            if (userobj.getNodeType() == DeclNodeData.ATTDEF_DECL) {
                // Attribute names get an "@" prefix, so selecting attribute id under element item
                // under root order yields {"order", "item", "@id"} for getAbsolutePath to join
                // with '/'.
                names[i] = "@" + userobj.getNodeName();
            }
            else {
                names[i] = userobj.getNodeName();
            }
        }
        // msgname is concatenated directly in front of the joined path with no separator added.
        return msgname + dtd.getAbsolutePath(names, '/');
    }

    public void treeNodeSelected(TreeSelectionEvent e) {
        selectChanged = true;
    }

    // getSelectionPath
    public TreePath getSelectedPath() {
        return getSelectionPath();
    }

    // getSelectedPathNames
    public String[] getSelectedPathNames() {
        TreePath sel = getSelectionPath();
        if (sel == null) {
            // An empty array, not null, when nothing is selected, so callers can loop over the
            // result unchecked.
            return new String[0];
        }
        int n = sel.getPathCount();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) sel.getPathComponent(i);
            DeclNodeData userobj = (DeclNodeData) node.getUserObject();
            if (userobj.getNodeType() == DeclNodeData.ATTDEF_DECL) {
                names[i] = "@" + userobj.getNodeName();
            }
            else {
                names[i] = userobj.getNodeName();
            }
        }
        return names;
    }

    // get declaration of the selected node
    public DeclNode getSelectedNodeDecl() {
        TreePath sel = getSelectionPath();
        if (sel == null) {
            return null;
        }
        DefaultMutableTreeNode currentNode =
            (DefaultMutableTreeNode) sel.getLastPathComponent();
        DeclNodeData userobj = (DeclNodeData) currentNode.getUserObject();
        int nodetype = userobj.getNodeType();
        String name = userobj.getNodeName();

        DeclNode declnode = null;

        // Elements are looked up by name alone; an attribute needs its owning element's name as
        // well, since the same attribute name can appear on several elements; other node kinds
        // give null.
        switch (nodetype) {
            case DeclNodeData.ELEMENT_DECL :
                return dtd.getElementDecl(name);
            case DeclNodeData.ATTDEF_DECL :
                String elem = ((AttDefDeclNodeData) userobj).getElementName();
                return dtd.getAttListDecl(elem, name);
            default :
                return null;
        }
    }

    // set DTD
    public void setDTD(DTDDecl dtd) {
        // set parse data
        this.dtd = dtd;
        // Reads the current root first, so without a root element the old root is kept and only
        // emptied.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        String rootName = null;

        root.removeAllChildren();
        if (dtd != null) {

            // resolve Parameter Entity
            dtd.resolveParameterRefrance();
            dtd.resolveEntity();
            dtd.resolveHierarchy();

            // set nodename root name
            ElementDecl elem = dtd.getRootElement();
            if (elem != null) {
                DeclNodeData rootdata = new ElementDeclNodeData(elem);
                DynamicTreeNode treeNode = new DynamicTreeNode(rootdata);
                treeModel = new DefaultTreeModel(treeNode);
                setModel(treeModel);
                root = (DefaultMutableTreeNode) treeModel.getRoot();
                treeModel.nodeChanged(root);
                invalidate();
            }

            // Notifies the view of the new structure before expansion, so the tree re-queries
            // child counts and the lazy nodes load.
            treeModel.nodeStructureChanged(root);
            Hashtable elemTab = new Hashtable();
            // Deep expansion from the root with a fresh name table, each element name opened at
            // most once.
            expandAllSubNode(root, elemTab, true);
            setSelectionRow(0);
        }
        else {
            treeModel.nodeStructureChanged(root);
            setSelectionRow(0);
        }
    }

    // set DTD
    public void setDTD(DTDDecl dtd, boolean all) {
        // false falls back to the single-root view built by setDTD(dtd).
        if (all == false) {
            setDTD(dtd);
            return;
        }

        // set parse data
        this.dtd = dtd;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        String rootName = null;
        if (dtd != null) {
            rootName = dtd.getNodeName();
        }

        // set nodename root name
        if (root.getUserObject().toString().equals("DEFAULT-ROOT")) {
            DTDDeclNodeData rootdata = new DTDDeclNodeData("DTD");
            root.setUserObject(rootdata);
        }

        // resolve Parameter Entity
        if (dtd != null) {
            dtd.resolveParameterRefrance();
            dtd.resolveEntity();
            dtd.resolveHierarchy();
        }
        // Old children go only after entity and hierarchy resolution, so a failure there leaves
        // the old tree in place.
        root.removeAllChildren();
        if (dtd == null) {
            treeModel.nodeStructureChanged(root);
            expandRow(0);
            setSelectionRow(0);
            return;
        }

        Hashtable store = new Hashtable();
        DeclNodeList nodes = dtd.getAllDeclNode();
        int n = nodes.size();

        // Every element declaration becomes a top-level child except MIXED and EMPTY ones.
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            int nodetype = node.getNodeType();

            if (nodetype == DeclNode.ELEMENT_DECL) {
                ElementDecl decl = (ElementDecl) node;
                int type = decl.getType();
                if (type == ElementDecl.MIXED || type == ElementDecl.EMPTY) {
                    continue; // skip element types 2 and 0
                }

                DeclNodeData userdata = new ElementDeclNodeData(decl);
                DefaultMutableTreeNode treeNode = new DynamicTreeNode(userdata);
                root.add(treeNode);
            }
        }
        // If filtering removed every element, the DTD's root element is shown instead so the tree
        // is not left empty.
        if (root.getChildCount() == 0) {
            ElementDecl decl = dtd.getRootElement();
            if (decl != null) {
                ElementDeclNodeData userdata = new ElementDeclNodeData(decl);
                DynamicTreeNode treeNode = new DynamicTreeNode(userdata);
                if (treeNode != null) {
                    root.add(treeNode);
                }
            }
        }
        treeModel.nodeStructureChanged(root);
        store.clear();
        // Deep expansion only with zero or one top-level child; with, say, three elements only the
        // root is opened, showing three closed entries.
        expandAllSubNode(root, store, root.getChildCount() < 2);
        setSelectionRow(0);
    }


    private void expandAllSubNode(
        DefaultMutableTreeNode node,
        Hashtable elemTab,
        boolean deep) {
        // Expands this node first; for a DynamicTreeNode the getChildCount calls below also
        // trigger its lazy load, so the children exist before recursing.
        expandPath(new TreePath(node.getPath()));
        if (deep == false) {
            return;
        }

        DeclNodeData data = (DeclNodeData) node.getUserObject();
        int nodetype = data.getNodeType();
        if (data.getNodeType() == DeclNodeData.ELEMENT_DECL) {
            // expand each element name only once to stop on recursive definitions
            String name = data.getNodeName();
            // Needed because DynamicTreeNode never reports itself a leaf and always loads
            // sub-elements; for a content model a → b → a the second a is expanded but not
            // descended into.
            if (elemTab.containsKey(name) == false) {
                elemTab.put(name, data);
                int n = node.getChildCount();
                for (int i = 0; i < n; i++) {
                    DefaultMutableTreeNode sub =
                        (DefaultMutableTreeNode) node.getChildAt(i);
                    expandAllSubNode(sub, elemTab, deep);
                }
            }
        }
        else {
            // Non-element nodes such as the DTD root are walked through; attribute nodes have no
            // children, so they end here.
            int n = node.getChildCount();
            for (int i = 0; i < n; i++) {
                DefaultMutableTreeNode sub =
                    (DefaultMutableTreeNode) node.getChildAt(i);
                expandAllSubNode(sub, elemTab, deep);
            }
        }
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) treeModel.getRoot();
    }
    public DTDDeclNodeData getRootData() {
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode) treeModel.getRoot();
        // The cast assumes the root holds DTDDeclNodeData, as the placeholder root does.
        return (DTDDeclNodeData) root.getUserObject();
    }

    public void setRootData(DTDDeclNodeData data) {
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode) treeModel.getRoot();
        root.setUserObject(data);
        // nodeChanged makes the tree repaint the root's label with the new data.
        treeModel.nodeChanged(root);
    }

    /**
     * Called once per DynamicTreeNode; attributes are added first, then sub-elements, so
     * attributes list above child elements.
     */
    void addSubNodesTo(DefaultMutableTreeNode parent) {
        DeclNodeData data = (DeclNodeData) parent.getUserObject();

        int type = data.getNodeType();
        String name = data.getNodeName();
        if (type == DeclNodeData.ELEMENT_DECL) {

            // The declaration is looked up in the DTD by name; if none is found the node stays
            // expandable but empty.
            ElementDecl decl = dtd.getElementDecl(name);

            if (decl == null) {
                return;
            }

            // get element name, attribute, element

            // attribute
            DeclNodeList list = decl.getAttListDecls();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                AttDef att = (AttDef) list.item(i);
                DeclNodeData data1 = new AttDefDeclNodeData(att);
                // Attribute nodes are plain nodes, so they show as leaves.
                parent.add(new DefaultMutableTreeNode(data1));
            }

            // sub elem
            list = decl.getSubElementDecls();
            n = list.getLength();
            for (int i = 0; i < n; i++) {
                ElementDecl elem = (ElementDecl) list.item(i);
                DeclNodeData data1 = new ElementDeclNodeData(elem);
                // Sub-elements are lazy nodes, which fill in only when opened, so deep or
                // recursive DTDs are not built in full up front.
                parent.add(new DynamicTreeNode(data1));
            }
        }
    }

    DefaultMutableTreeNode getSelectedTreeNode() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        // null when nothing is selected.
        return (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    void setSelectedTreeNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        // The node must belong to the current model for the path to select and scroll to it.
        setSelectionPath(path);
        scrollPathToVisible(path);
    }



    /**
     * One label is reused for every cell, so each call must reset text, icon, font and selected
     * state.
     */
    class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
        protected boolean selected;

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

            // The text comes from the tree's conversion of the node, which for these nodes is
            // their user object's text.
            String stringValue =
                tree.convertValueToText(
                    value,
                    selected,
                    expanded,
                    leaf,
                    row,
                    hasFocus);
            setText(stringValue);
            setToolTipText(stringValue);

            Object userObject =
                ((DefaultMutableTreeNode) value).getUserObject();

            if (userObject instanceof DeclNodeData) {
                // Nodes whose data is not DeclNodeData keep the icon from the previous cell drawn.
                setIcon(((DeclNodeData) userObject).getImageIcon());
            }
            setFont(defaultFont);
            // Stored for paint, which runs after this method returns.
            this.selected = selected;
            return this;
        }

        public void paint(Graphics g) {

            Color bColor;
            Icon currentI = getIcon();

            if (selected) {
                bColor = SelectedBackgroundColor;
            }
            else if (getParent() != null) {
                bColor = getParent().getBackground();
            }
            else {
                bColor = getBackground();
            }

            g.setColor(bColor);

            // The fill starts after the icon and gap, so only the text is highlighted; a 16-pixel
            // icon with a 4-pixel gap is filled from x = 20.
            if (currentI != null && getText() != null) {
                int offset =
                    currentI.getIconWidth() + getIconTextGap();
                g.fillRect(
                    offset,
                    0,
                    getWidth() - 1 - offset,
                    getHeight() - 1);
            }
            else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            // The label draws icon and text on top of the fill.
            super.paint(g);
        }

    }

    /**
     *  ElementNode
     */
    class DynamicTreeNode extends DefaultMutableTreeNode {
        /**
         * false until loadChildren runs, so sub-nodes are built on first demand.
         */
        protected boolean hasLoaded;

        public DynamicTreeNode(Object obj) {
            super(obj);
        }

        /**
         * Always false, so every element shows an expand handle; checking for children here would
         * force a load.
         */
        public boolean isLeaf() {
            return false;
        }

        public int getChildCount() {

            // If this node has not loaded it's children yet, do it now.
            if (!hasLoaded) {
                loadChildren();
            }
            return super.getChildCount();
        }

        protected void loadChildren() {
            // The flag is set before addSubNodesTo because add itself calls getChildCount, which
            // would otherwise start loading again without end.
            hasLoaded = true;
            addSubNodesTo(this);
        }
    }

}
