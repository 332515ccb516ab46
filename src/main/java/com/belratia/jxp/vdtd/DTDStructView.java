package com.belratia.jxp.vdtd;

import com.belratia.common.gui.FindDialog;
import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.ElementDecl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A DTDStructView is a panel showing the structure of a DTD as a tree,
 * with the details of the selected declaration below it.
 */
public class DTDStructView extends JPanel {

    public static final String CMD_FINDTREENODE = "FINDTREENODE";
    public static final String CMD_REFINDTREENODE = "REFINDTREENODE";

    String getMessage(String MsgId) {
        return DTDEditorPanel.msgCatalog.getMessage(MsgId);
    }

    static ImageIcon loadImage(String name) {
        return ImageLoader.load(name + ".gif", name);
    }

    private JTree tree;
    private JScrollPane treeSp;
    private DefaultTreeModel treeModel = null;
    /**
     * Read once when the class loads, so a later look-and-feel change does not reach it.
     */
    public static Color SelectedBackgroundColor = UIManager.getColor("Tree.selectionBackground");
    JTextPane result;     // result


    private DTDDecl dtd = null;
                        // The DTD being shown.
    Font defaultFont;   // A default font
	
    private boolean isForward = true;
                        // A flag for a search direction.
    private String searchText    = "";
                        // Search text.
    protected boolean ignoreCase = false;
                        // Case-insensitive search flag
    FindDialog findDialog = null;
                        // Dialog for the input of the search text.


    public DTDStructView () {
        this(null);
    }

    public DTDStructView (DTDDeclNodeData rootdata, DTDDecl dtd) {
        this(rootdata);
        setDTD(dtd);
    }

    public DTDStructView (DTDDeclNodeData rootdata) {
        try {
            defaultFont = new Font("Dialog", Font.PLAIN, 12);
        }
        catch (Exception ex) {
            // Do nothing.
        }

        // Use a default root when none is given
        if (rootdata == null) {
            rootdata = new DTDDeclNodeData("DEFAULT-ROOT");
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootdata);
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        tree.setCellRenderer(new MyTreeCellRenderer());
        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName,tree);

        treeSp = new JScrollPane();
        treeSp.getViewport().add(tree);

        // Selection event
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                treeNodeSelected(e);
            }
        });

        // Layout
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);
        setLayout(new GridBagLayout());
        add(treeSp, gc);

        result = new JTextPane();
        result.setFont(defaultFont);
        result.setEditable(false);
        JScrollPane sp = new JScrollPane(result);
        // With weighty 0 this pane keeps its preferred height, and the tree takes the extra space.
        sp.setPreferredSize(new Dimension(100,70));
        sp.setBorder(BorderFactory.createEtchedBorder());
        gc.gridy++;
        gc.fill = GridBagConstraints.BOTH;
        gc.weighty = 0.0;
        add(sp, gc);
    }

    /**
     * Show the properties of the node selected.
     */
    public void treeNodeSelected(TreeSelectionEvent e) {
        DeclNode decl = getSelectedNodeDecl();
        // Null when nothing is selected or the node has no declaration.
        if (decl == null) {
            result.setText("");
            return;
        }

        String s = decl.getNodeName();
        s = dtd.getAbsolutePath(getSelectedPathNames(), '/');
        s += "\n\n" + decl.toString();
        result.setText(s);
    }

    /**
     * Return a selected path.
     * @return A selected path
     * @see javax.swing.JTree#getSelectionPath
     */
    public TreePath getSelectedPath() {
        return tree.getSelectionPath();
    }

    /**
     * Return a selected path which is names.
     *
     * @return A selected path
     */
    public String[] getSelectedPathNames() {
        TreePath sel = tree.getSelectionPath();
        if (sel == null) return new String[0];

        int n = sel.getPathCount();
        // The root is left out, so names has one slot fewer than the path. Example: root/A/@b has
        // a path count of 3 and gives ["A", "@b"].
        String[] names = new String[n-1];
                        // Add names from the next node of a root node

        for (int i = 1; i < n; i++) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)sel.getPathComponent(i);
            DeclNodeData userobj =
                (DeclNodeData)node.getUserObject();
            // Type-22 names get an "@" prefix in the path passed to getAbsolutePath.
            if (userobj.getNodeType() == DeclNodeData.ATTDEF_DECL) {
                names[i-1] = "@" + userobj.getNodeName();
            }
            else names[i-1] = userobj.getNodeName();
        }
        return names;
    }

    /**
     * Return a DTD declaration node.
     *
     * @return A selected declaration node
     */
    public DeclNode getSelectedNodeDecl () {
        TreePath sel = tree.getSelectionPath();
        if (sel == null) return null;

        DefaultMutableTreeNode currentNode =
             (DefaultMutableTreeNode)sel.getLastPathComponent();
        DeclNodeData userobj =
             (DeclNodeData)currentNode.getUserObject();
        int nodetype = userobj.getNodeType();
        String name  = userobj.getNodeName();

        DeclNode declnode = null;
        // Only types 20 and 22 map to a declaration. The root and any other type give null, which
        // clears the detail pane.
        switch(nodetype) {
            case DeclNodeData.ELEMENT_DECL:
                return (DeclNode)dtd.getElementDecl(name);
            case DeclNodeData.ATTDEF_DECL:
                String elem = 
                    ((AttDefDeclNodeData)userobj).getElementName();
                return (DeclNode)dtd.getAttListDecl(elem,name);
        }
        return null;
    }

    /**
     * Set a DTD.
     *
     * @param dtd A DTD
     */
    public void setDTD(DTDDecl dtd) {
        // A new DTD enables Find and disables Re-find, so Re-find waits until a search has run on
        // this tree.
        findAction.setEnabled(true);
        refindAction.setEnabled(false);

        // Assigned before any selection is set below, because selection events call
        // treeNodeSelected, which reads this field.
        this.dtd = dtd;

        // Change a name of a root node
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        String rootName = null;
        if (dtd != null) {
            rootName = dtd.getNodeName();
        }
        // The root gets the DTD's name only while it still holds the placeholder from the
        // constructor; a root passed in by the caller keeps its own data.
        if (root.getUserObject().toString().equals("DEFAULT-ROOT") && rootName != null) {
            DTDDeclNodeData rootdata = new DTDDeclNodeData(rootName);
            root.setUserObject(rootdata);
        }

        // References, entities and hierarchy are resolved before the tree is built, since the
        // children come from this DTD's declarations.
        if (dtd != null)  {
            dtd.resolveParameterRefrance();
            dtd.resolveEntity();
            dtd.resolveHierarchy();
        }
        root.removeAllChildren();

        // With no DTD only the root stays, and selecting it refreshes the detail pane.
        if (dtd == null) {
            treeModel.nodeStructureChanged(root);
            tree.expandRow(0);
            tree.setSelectionRow(0);
            return;
        }

        // Add the element declarations of the kinds that can have content
        Hashtable store = new Hashtable();
        DeclNodeList nodes = dtd.getAllDeclNode();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DeclNode node = nodes.elementAt(i);
            int nodetype = node.getNodeType();
            if (nodetype == DeclNode.ELEMENT_DECL) {
                ElementDecl decl = (ElementDecl)node;
                int type = decl.getType();
                // Only type-20 declarations whose getType() is neither 2 nor 0 become top-level
                // nodes.
                if (type != ElementDecl.MIXED && type != ElementDecl.EMPTY) {
                    DeclNodeData userdata = new ElementDeclNodeData(decl);
                    DefaultMutableTreeNode treeNode = new DynamicTreeNode(userdata);
                    root.add(treeNode);
                }
            }
        }

        // Fall back to the root element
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
        // Full expansion happens only when the root has 0 or 1 children; with 2 or more, only the
        // root is expanded.
        this.expandAllSubNode(root, store, root.getChildCount() < 2);
        tree.setSelectionRow(0);
    }

    // Expand a tree view from specified node.
    private void expandAllSubNode(DefaultMutableTreeNode node, Hashtable elemTab, boolean deep) {
        tree.expandPath(new TreePath(node.getPath()));
        if (deep == false) return;

        // Each expansion of a DynamicTreeNode loads its children. elemTab records type-20 names
        // already walked, so an element that contains itself is expanded once rather than
        // endlessly. Other node types are not recorded.
        DeclNodeData data = (DeclNodeData)node.getUserObject();
        int type = data.getNodeType();
        if (type == DeclNodeData.ELEMENT_DECL) {
            String name = data.getNodeName();
            if (elemTab.containsKey(name) == true) return;
            elemTab.put(name, data);
            int n = node.getChildCount();
            for (int i = 0; i < n; i++) {
                DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getChildAt(i);
                expandAllSubNode(sub, elemTab, deep);
            }
        }
        else {
            int n = node.getChildCount();
            for (int i = 0; i < n; i++) {
                DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getChildAt(i);
                expandAllSubNode(sub, elemTab, deep);
            }
        }
    }

    /**
     * Get an action for buttons and menu items.
     *
     * @param command The command name
     *        @see CMD_FINDTREENODE and CMD_REFINDTREENODE
     * @return An action
     */
    public Action getAction(String command) {
        // Any other command gives null.
        if (command.equals(DTDStructView.CMD_FINDTREENODE)) {
            return findAction;
        }
        if (command.equals(DTDStructView.CMD_REFINDTREENODE)) {
            return refindAction;
        }
        return null;
    }


    /**
     * Get the root node of the tree.
     *
     * @return A root node
     */
    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode)treeModel.getRoot();
    }

    /**
     * Get a data root of a tree.
     *
     * @return A data of the root node
     */
    public DTDDeclNodeData getRootData() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
        return (DTDDeclNodeData)root.getUserObject();
    }

    /**
     * Set data to the root of a tree.
     *
     * @param data A data
     */
    public void setRootData(DTDDeclNodeData data) {
        // Change a name of a root node
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
        root.setUserObject(data);
        // Only the root row is refreshed; its children stay as they were.
        treeModel.nodeChanged(root);
    }

    /**
     * Add a data of child nodes to a specified parent node.
     *
     * @param parent A parent node
     */
    void addSubNodesTo(DefaultMutableTreeNode parent) {
        DeclNodeData data = (DeclNodeData)parent.getUserObject();
        int type = data.getNodeType();
        String name = data.getNodeName();

        // Attribute children are added first, then sub-elements, which fixes their order in the
        // tree.
        if (type == DeclNodeData.ELEMENT_DECL) {
            ElementDecl decl = dtd.getElementDecl(name);
            if (name == null) return;
            DeclNodeList list = decl.getAttListDecls();
            int n = list.getLength();

            for (int i = 0; i < n; i++) {
                DeclNodeData attData = new AttDefDeclNodeData((AttDef)list.item(i));
                parent.add(new DefaultMutableTreeNode(attData));
            }
            list = decl.getSubElementDecls();
            n = list.getLength();

            for (int i = 0; i < n; i++) {
                DeclNodeData subData = new ElementDeclNodeData((ElementDecl)list.item(i));
                parent.add(new DynamicTreeNode(subData));
            }
        }
    }

    /**
     * Called when a path node is expanded; does nothing.
     *
     * @param path A path
     */
    void treeNodeExpanded(TreePath path) {
    }

    /**
     * Expand all children of a path node.
     *
     * @param node A node
     */
    protected void expandedAllChildren(DefaultMutableTreeNode node) {
        // For a DynamicTreeNode, getChildCount loads the children, so each level is loaded as it
        // is expanded.
        int n = node.getChildCount();

        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getChildAt(i);
            tree.expandPath(new TreePath(sub.getPath()));
            int childCount = sub.getChildCount();
            if (childCount > 0) {
                expandedAllChildren(sub);
            }
        }
    }

    /**
     * Search a node.
     */
    public void findNode() {
        if (findDialog == null) {
            // The top-level ancestor of this panel must be a Frame for this cast.
            Frame f = (Frame)SwingUtilities.getRoot(this);
            findDialog = new FindDialog(f);
        }

        findDialog.setText(searchText);
        findDialog.setForward(isForward);

        // Check node selection
        DefaultMutableTreeNode node = getSelectedTreeNode();
        DeclNodeData data =
            node == null ? null : (DeclNodeData)node.getUserObject();
        String nodeName = null;
        if (data != null) {
            nodeName = data.getNodeName();
            if (nodeName != null && nodeName.length() == 0) {
                nodeName = null;
            }
        }

        // Node selected
        if (nodeName != null) {
            // The selected node's name, when non-empty, replaces the previous search text as the
            // suggestion.
            findDialog.setText(nodeName);
        }
        else {
            findDialog.setText(searchText);
        }
        
        // Dialog
        findDialog.setVisible(true);
        // On cancel, the direction, text and case settings stay as they were.
        if (findDialog.isOK() == false) return;

        // Get a search direction
        isForward = findDialog.isForward();

        // Get a search text
        searchText = findDialog.getText().trim();
	
        // Case-insensitive search
        ignoreCase = findDialog.ignoreCase();
        // An empty search text disables Re-find and runs no search.
        if (searchText.equals("")) {
            refindAction.setEnabled(false);
            return;
        }
        refindNode();
        refindAction.setEnabled(true);
    }
	
    /**
     * Re-Search a node from a current position.
     * A search direction should be specified in the findNode method.
     */
    public void refindNode() {
        // The search starts after the current selection, so repeated calls move on from each
        // match. With nothing selected it does nothing.
        DefaultMutableTreeNode node = getSelectedTreeNode();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

        if (node == null) return;

        // Forward search
        if (isForward) { 
            // Preorder walk. Visiting a DynamicTreeNode counts its children and so loads them,
            // except for an element already open among its ancestors, which is not descended
            // into. The walk stops at the end of the tree and does not wrap.
            while (node != null) {
				
				// Get the next node.
                node = nextSearchNode(node);
                if (node != null) {
                    DeclNodeData data = (DeclNodeData)node.getUserObject();
                    String s = data.getNodeName();
                    // Nodes without a name are skipped.
                    if (s == null) {
                        continue;
                    }

                    // Case is ignored by upper-casing both the search text and the name, then
                    // matching substrings.
                    if (ignoreCase) {
                        String word = searchText.toUpperCase();
                        s = s.toUpperCase();
                        if (s.indexOf(word) >= 0) {
                            setSelectedTreeNode(node);
                            return;
                        }
                    }
                    else {
                        if (s.indexOf(searchText) >= 0) {
                            setSelectedTreeNode(node);
                            return;
                        }
                    }
                }
            }
        }

        // Backward search
        else { 
            while (node != null) {
				
				// Get a previous node
                try {
                    // At the root getPreviousNode returns null, and any exception ends the search
                    // quietly.
                    node = node.getPreviousNode();
                }
                catch(Exception e) {
                    return;
                }
                if (node != null) {
                    DeclNodeData data = (DeclNodeData)node.getUserObject();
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
                    }
                    else {
                        if (s.indexOf(searchText) >= 0) {
                            setSelectedTreeNode(node);
                            return;
                        }
                    }
                }
            }
        }
    }

    // Get the next node in preorder, not descending into an element whose name an ancestor has.
    private DefaultMutableTreeNode nextSearchNode(DefaultMutableTreeNode node) {
        boolean repeated = false;
        DeclNodeData data = (DeclNodeData)node.getUserObject();
        String name = data.getNodeName();
        if (data.getNodeType() == DeclNodeData.ELEMENT_DECL && name != null) {
            for (DefaultMutableTreeNode p = (DefaultMutableTreeNode)node.getParent();
                 p != null && !repeated; p = (DefaultMutableTreeNode)p.getParent()) {
                Object o = p.getUserObject();
                repeated = o instanceof DeclNodeData
                    && ((DeclNodeData)o).getNodeType() == DeclNodeData.ELEMENT_DECL
                    && name.equals(((DeclNodeData)o).getNodeName());
            }
        }
        if (!repeated && node.getChildCount() > 0) {
            return (DefaultMutableTreeNode)node.getChildAt(0);
        }
        while (node != null) {
            DefaultMutableTreeNode next = node.getNextSibling();
            if (next != null) return next;
            node = (DefaultMutableTreeNode)node.getParent();
        }
        return null;
    }

    // Get the current selected node.
    DefaultMutableTreeNode getSelectedTreeNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) return null;
        return (DefaultMutableTreeNode)path.getLastPathComponent();
    }

    // Set a node to be  selected.
    void setSelectedTreeNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    // An inner class to set actions for menu items and buttons.
    class MyAction extends AbstractAction {
        /**
         * Actions start disabled; setDTD and findNode change that.
         */
        MyAction (String name, String description, Icon icon) {
            // Set a icon in the constructor of AbstractAction
            super(name, icon);
            putValue("ShortDescription", description);
            setEnabled(false);
        }

        MyAction (String name, String shortdes, String longdes, Icon icon) {
            // Set a icon in the constructor of AbstractAction
            super(name, icon);
            putValue("ShortDescription",  shortdes);
            putValue("LongDescription",  longdes);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {}

        /**
         * Determine whether or not this action is enabled.
         *
         * @return      true if this action is enabled
         * @see         javax.swing.Action#isEnabled()
         */
        public boolean isEnabled() {
            // Returns the enabled field that setEnabled updates.
            return enabled;
        }
    }

    // A renderer drawing tree nodes with their icons.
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
                        
            String stringValue = tree.convertValueToText(value, selected, 
                        expanded, leaf, row, hasFocus);
            setText(stringValue);
            setToolTipText(stringValue);
            Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
            if (userObject instanceof DeclNodeData) {
                setIcon(((DeclNodeData)userObject).getImageIcon());
            }
		
            setFont(defaultFont);
            // Stored because paint runs after this call and needs to know the selection state.
            this.selected = selected;
            return this;
        }
        public void paint(Graphics g) {
		
            Icon currentI = getIcon();
            Color bColor;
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
		
            // With an icon, the fill starts after the icon and gap, so only the text area is
            // highlighted. Example: a 16px icon with a 4px gap fills from x = 20.
            if (currentI != null && getText() != null) {
                int offset = (currentI.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            }
            else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
		
            super.paint(g);
        }
    }

    // A tree node loading its children when they are first asked for.
    class DynamicTreeNode extends DefaultMutableTreeNode {
        protected boolean hasLoaded;
        public DynamicTreeNode(Object obj) {
            super(obj);
        }
        /**
         * Always false, so the expand handle shows before the children have been loaded.
         */
        public boolean isLeaf() {
            return false;
        }
        public int getChildCount() {
            // Children are loaded lazily on the first count. hasLoaded is set before
            // addSubNodesTo, because DefaultMutableTreeNode.add calls getChildCount; without the
            // flag the loading would recurse.
            if (!hasLoaded) {
                loadChildren();
            }
            return super.getChildCount();
        }
        protected void loadChildren() {
            hasLoaded = true;
            addSubNodesTo(this);
        }
    }

    // A search action.
    private MyAction findAction   = new MyAction("FINDTREENODE",
                                        getMessage("CMD_FIND"), 
                                        loadImage("find")) {
        public void actionPerformed(ActionEvent e) {
            findNode();
        }
    };

    // A re-search action.
    private MyAction refindAction  = new MyAction("REFINDTREENODE",
                                        getMessage("CMD_REFIND"), 
                                        (ImageIcon)null) {
        public void actionPerformed(ActionEvent e) {
            refindNode();
        }
    };
}
