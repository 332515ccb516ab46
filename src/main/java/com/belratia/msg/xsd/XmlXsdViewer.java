/*
 * Shows a parsed XML Schema as a Swing tree of element and attribute declarations and serves it as
 * a drag-and-drop schema viewer. setXSD resolves the schema, wraps its root element in a
 * DynamicTreeNode, and expands the result. Each DynamicTreeNode fills in its children through
 * addSubNodesTo the first time its child count is asked for, so expansion and rendering build the
 * tree on demand. Drag calls select the row nearest the pointer and ask canDrop whether it
 * accepts. The selection-based getters turn the single selected path into names or a schema path
 * prefixed with msgname.
 */
package com.belratia.msg.xsd;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.util.Properties;
import com.belratia.jxp.vxsd.XDeclNodeData;
import com.belratia.jxp.vxsd.XSDDeclNodeData;
import com.belratia.jxp.vxsd.XsdAttDefDeclNodeData;
import com.belratia.jxp.vxsd.XsdElementDeclNodeData;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdAttDef;
import com.belratia.jxp.xsd.XsdDeclNode;
import com.belratia.jxp.xsd.XsdDeclNodeList;
import com.belratia.jxp.xsd.XsdElementDecl;
import com.belratia.jxp.xsd.XsdTypeRef;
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
 * 
 * XmlXsdViewer displays XML Schema components in a tree structure.
 * 
 */
public class XmlXsdViewer extends JTree implements SchemaViewer {
		
	/**
	 * Highlight colour read from the look and feel once, when the class loads; it is static, so
	 * all viewers share it and the renderer's paint uses it.
	 */
	public static Color SelectedBackgroundColor = 
		UIManager.getColor("Tree.selectionBackground");
		
	private Font defaultFont;
	
	private XSDDecl xsd = null;
	
	private DefaultTreeModel treeModel = null;
	
	/**
	 * Set to true by treeNodeSelected on each selection event.
	 */
	boolean selectChanged = false;
	
	/**
	 * Message name taken from the "name" property in load; getAbsolutePathOfSelect puts it in
	 * front of every path it returns.
	 */
	String msgname;
	
	/**
	 * Constructs the specified XSD component.
	 */
	public XmlXsdViewer(XSDDecl xsd) {
		this();
		setXSD(xsd);
	}
	
	/**
	 * Constructs an empty viewer with a default root node.
	 */
	public XmlXsdViewer() {

		// Falls back to the component's own font if building the Dialog font fails.
		try {
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		} catch (Exception ex) {
			defaultFont = getFont();
		}

		// Placeholder root so the tree has a model before any schema is set; setXSD(XSDDecl,
		// boolean) checks for this placeholder to relabel it "XSD".
		XSDDeclNodeData rootdata = new XSDDeclNodeData("DEFAULT-ROOT");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootdata);
		treeModel = new DefaultTreeModel(root);
		setModel(treeModel);
		setCellRenderer(new MyTreeCellRenderer());

		GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
		
		// Single selection keeps the path-based getters below working on exactly one path.
		getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
	}
	
	/**
	 * @see com.belratia.msg.SchemaViewer#getViewer()
	 */	
	public Component getViewer() {
		return this;
	}
	
	/**
	 * @see com.belratia.msg.SchemaViewer#getDragComponent()
	 */
	public Component getDragComponent() {
		return this;
	}
	
 	/**
 	 * @see com.belratia.msg.SchemaViewer#getSelectedText()
	 */
	public String getSelectedText() {
		return getAbsolutePathOfSelect();
	}
	
 	/**
 	 * @see com.belratia.msg.SchemaViewer#dragStart(Component, int, int)
	 */
	public boolean dragStart(Component source, int x, int y) {
		// JTree returns null here only when there are no visible rows, so any drag over a
		// non-empty tree selects some row.
		TreePath path = getClosestPathForLocation(x, y);
		if ( path == null ) return false;
		setSelectionPath(path);
		return true;
	}
	
 	/**
 	 * @see com.belratia.msg.SchemaViewer#dragOver(Component, int, int, String)
	 */
	public boolean dragOver(Component source, int x, int y, String dragText) {
		// Refuses drops of data dragged out of this same tree.
		if ( source == this ) return false;  // not from this viewer
		
		TreePath path = getClosestPathForLocation(x, y);
		if ( path == null ) return false;
		setSelectionPath(path);
		return canDrop(path);
	}
	
 	/**
 	 * @see com.belratia.msg.SchemaViewer#drop(Component, int, int, String)
	 */
	public boolean drop(Component source, int x, int y, String dragText) {
		// Like dragOver, this only selects the target row and reports whether it accepts; dragText
		// is not used here.
		if ( source == this ) return false;  // not from this viewer
		
		TreePath path = getClosestPathForLocation(x, y);
		if ( path == null ) return false;
		setSelectionPath(path);
		return	canDrop(path);
	}
 	
 	/**
 	 *  check if the selected path can be a dropped position.
 	 */
 	boolean canDrop(TreePath path) {
		// Nodes that are not element declarations (attributes, the root placeholder) always accept
		// a drop; an element accepts only when its declared type is MIXED.
		DefaultMutableTreeNode currentNode =
			(DefaultMutableTreeNode) path.getLastPathComponent();
		XDeclNodeData userobj = (XDeclNodeData)currentNode.getUserObject();
		int nodetype = userobj.getNodeType();
		
		if ( userobj.getNodeType() == XDeclNodeData.XSD_ELEMENT_DECL ) {
			XsdElementDeclNodeData decl = (XsdElementDeclNodeData)userobj;
			return decl.getType() == XsdElementDecl.MIXED;
		}
		
		return true;		
 	}
 	
	/**
	 * @see com.belratia.msg.SchemaViewer#getMsgName()
	 */ 	
	public String getMsgName() { return msgname; }

	/**
	 * @see com.belratia.msg.SchemaViewer#getMsgType()
	 */	
	public String getMsgType() { return "XSD"; }
	
	/**
	 * @see com.belratia.msg.SchemaViewer#load(Properties, Object)
	 */	
	public void load(Properties properties, Object obj) throws SAXException {
		// msgname must be set before setXSD so paths built after loading carry the right prefix.
		msgname = properties.getValue("name");
		setXSD((XSDDecl)obj);
	}
	
	/**
	 * @return the absolute path of selected entry's schema.
	 */
	public String getAbsolutePathOfSelect() {
		if ( xsd == null ) return null;

		TreePath sel = getSelectionPath();
		if ( sel == null ) {
			return null;
		}
		
		// Builds one name per node from the root down, marking attributes with "@"; for example,
		// root element "order" with attribute "id" selected gives {"order", "@id"}.
		int n = sel.getPathCount();
		String[] names = new String[n];
		for ( int i = 0; i < n; i++ ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)sel.getPathComponent(i);
			XDeclNodeData userobj = (XDeclNodeData)node.getUserObject();
			if ( userobj.getNodeType() == XDeclNodeData.XSD_ATTDEF_DECL ) {
				names[i] = "@" + userobj.getNodeName();
			} else {
				names[i] = userobj.getNodeName();
			}
		}
		
		// The schema joins the names with '/', and msgname is put directly in front, with no
		// separator added here.
		return msgname + xsd.getAbsolutePath(names, '/');
	}
	
	/**
	 * just store a flag to know selection is changed or not.
	 */
	public void treeNodeSelected(TreeSelectionEvent e) {
		selectChanged = true;
	}
	
	/**
	 * @return the current selected path.
	 */
	public TreePath getSelectedPath() {
		return getSelectionPath();
	}
	
	/**
	 * @return the current selected path names.
	 */
	public String[] getSelectedPathNames() {
		// Same name building as getAbsolutePathOfSelect, but an empty array rather than null when
		// nothing is selected, and it works without a schema set.
		TreePath sel = getSelectionPath();
		if ( sel == null ) {
			return new String[0];
		}
		
		int n = sel.getPathCount();
		String[] names = new String[n];
		for ( int i = 0; i < n; i++ ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)sel.getPathComponent(i);
			XDeclNodeData userobj = (XDeclNodeData)node.getUserObject();
			if ( userobj.getNodeType() == XDeclNodeData.XSD_ATTDEF_DECL ) {
				names[i] = "@" + userobj.getNodeName();
			} else {
				names[i] = userobj.getNodeName();
			}
		}
		
		return names;
	}

	/**
	 * @return the current selectd XsdDeclNode.
	 */	
	public XsdDeclNode getSelectedNodeDecl() {
		TreePath sel = getSelectionPath();
		if ( sel == null ) {
			return null;
		}
		
		DefaultMutableTreeNode currentNode =
			(DefaultMutableTreeNode) sel.getLastPathComponent();
		XDeclNodeData userobj =
			(XDeclNodeData)currentNode.getUserObject();
		int nodetype = userobj.getNodeType();
		String name = userobj.getNodeName();	
		
		XsdDeclNode declnode = null;
		
		// Only element declarations are looked up, by name, in the schema; every other node type
		// gives null.
		switch ( nodetype ) {
			case XDeclNodeData.XSD_ELEMENT_DECL:
				return xsd.getElementDecl(name);	
		}
		
		return null;

	
	}

	
	/**
	 * set the specified XSD component.
	 * @param xsd	the XSD component.
	 */
	public void setXSD(XSDDecl xsd) {
		// Replaces the tree in place: children of the current root are removed first so nodes of
		// an earlier schema never remain.
		this.xsd = xsd;

		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)getModel().getRoot();
		String rootName = null;
		
		root.removeAllChildren();
		
		if ( xsd != null ) {
			// Hierarchy and attributes must be resolved before nodes are built, because
			// addSubNodesTo reads sub-elements and attribute lists from the declarations.
			xsd.resolveHierarchy();
			xsd.resolveAttrOnElement();
			
			XsdElementDecl elem = xsd.getRootElement();
			if ( elem != null ) {
				XDeclNodeData rootdata =
					new XsdElementDeclNodeData(elem);
				DynamicTreeNode treeNode = new DynamicTreeNode(rootdata);
				
				// With a root element the whole model is swapped, so the element itself becomes
				// the tree root; without one the emptied current root stays.
				treeModel = new DefaultTreeModel(treeNode);
				setModel(treeModel);
				root = (DefaultMutableTreeNode)treeModel.getRoot();
				treeModel.nodeChanged(root);
				invalidate();
			}
			
			treeModel.nodeStructureChanged(root);
			Hashtable elemTab =new Hashtable();
			// Full-depth expansion; expandAllSubNode limits how deep it goes.
			expandAllSubNode(root,elemTab, true);
			setSelectionRow(0);
			
			return;
		}
		
		treeModel.nodeStructureChanged(root);
		setSelectionRow(0);
	}
	
	/**
	 * set the specified XSD component.
	 * @param xsd	the XSD component.
	 */
	public void setXSD(XSDDecl xsd, boolean all) {
		// all == false keeps the single-root layout of setXSD(XSDDecl); otherwise the existing
		// root is kept and the schema's root element is hung under it.
		if ( all == false ) {
			setXSD(xsd);
			return;
		}
		this.xsd = xsd;
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)getModel().getRoot();

		String rootName = null;
		if ( xsd != null ) {
			rootName = xsd.getNodeName();
		}
		
		// Relabels only the constructor's placeholder root; a root already carrying other data
		// keeps it.
		if ( root.getUserObject().toString().equals("DEFAULT-ROOT") ) {
			XSDDeclNodeData rootdata = new XSDDeclNodeData("XSD");
			root.setUserObject(rootdata);
		}

		if ( xsd != null ) {
			xsd.resolveHierarchy();
			xsd.resolveAttrOnElement();
		}
		
		root.removeAllChildren();

		// With no schema only the empty root remains, expanded and selected.
		if ( xsd == null ) {
			treeModel.nodeStructureChanged(root);
			expandRow(0);
			setSelectionRow(0);
			return;
		}
		
		DefaultMutableTreeNode rootnode = null;

		XsdElementDecl elem = xsd.getRootElement();
		if ( elem != null ) {
			XDeclNodeData rootdata = new XsdElementDeclNodeData(elem);
			DynamicTreeNode treeNode = new DynamicTreeNode(rootdata);
			if ( treeNode != null ) {
				root.add(treeNode);
				rootnode = treeNode;
			}
		}

		Hashtable store = new Hashtable();

		treeModel.nodeStructureChanged(root);
		store.clear();
			
		if ( rootnode != null ) {
			// Asking for the child count here triggers the lazy load; deep expansion runs only
			// when the root element has at most one attribute or sub-element, otherwise only the
			// root element's own row is opened.
			expandAllSubNode(
					rootnode, store, rootnode.getChildCount() < 2);
			setSelectionRow(0);
		}
		
	}
	
	/**
	 * expand all nodes which is a folder and located under the specified node.
	 * @param node	the reference node.
	 * @param elemTab	element paths already expanded, to stop recursion.
	 * @param deep  whether to expand sub element node or not.
	 */
	private void expandAllSubNode(DefaultMutableTreeNode node, 
									Hashtable elemTab,
									boolean deep) {
		// The node is always expanded before the deep check, so deep == false opens just this one
		// level.
		TreePath tp = new TreePath(node.getPath());
		expandPath(tp);
		
		if ( deep == false ) return;
		
		XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		if ( data.getNodeType() == XDeclNodeData.XSD_ELEMENT_DECL ) {
			// The key is the path's string form, so the same element declared at two different
			// paths is expanded once at each.
			String name = tp.toString(); 
			int pathCount = tp.getPathCount();
			
			// each element path is expanded once, and only up to a fixed depth
			if ( elemTab.containsKey(name) == false && pathCount < 10 ) {
				// Element nodes are DynamicTreeNodes that never report leaf, so a schema whose
				// element contains itself would be followed forever without this check; with the
				// limit of 10, an element at path count 10 is still expanded but its children are
				// not visited.
				elemTab.put(name, data);
				int n = node.getChildCount();
				for ( int i = 0; i < n; i++ ) {
					DefaultMutableTreeNode sub =
						(DefaultMutableTreeNode)node.getChildAt(i);
					expandAllSubNode(sub, elemTab, deep);
				}
			}
		} else {
			// Non-element nodes are walked without the depth check; attribute nodes are added as
			// plain leaves, so this usually stops at once.
			int n = node.getChildCount();
			for ( int i = 0; i < n; i++ ) {
				DefaultMutableTreeNode sub =
					(DefaultMutableTreeNode)node.getChildAt(i);
				expandAllSubNode(sub, elemTab, deep);
			}		
		}
	}
	
	/**
	 * @return the root node of this viewer's tree.
	 */
	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode)treeModel.getRoot();
	}

	/**
	 * @return the data of root node of this viewer's tree.
	 */
	public XSDDeclNodeData getRootData() {
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)treeModel.getRoot();
		return (XSDDeclNodeData)root.getUserObject();
	}
	
	/**
	 * set the specified data to the root node of this viewer's tree.
	 * @param data		data to be set.
	 */
	public void setRootData(XSDDeclNodeData data) {
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)treeModel.getRoot();
		root.setUserObject(data);
		treeModel.nodeChanged(root);
	}

	/**
	 * add the sub nodes to the specified node.
	 * @param parent	the parent node.
	 */
	void addSubNodesTo(DefaultMutableTreeNode parent) {
		// Called only from DynamicTreeNode.loadChildren, once per node; attributes are added first
		// as plain leaves, then sub-elements as DynamicTreeNodes, which load their own children
		// later.
		XDeclNodeData data = (XDeclNodeData)parent.getUserObject();
		int type = data.getNodeType();
		String name = data.getNodeName();
		int n = 0;
		
		if ( type == XDeclNodeData.XSD_ELEMENT_DECL ) {
			if ( name == null ) return;
			
			XsdElementDeclNodeData eledata = (XsdElementDeclNodeData)data;
			XsdElementDecl decl = null;
			
			// A referencing element takes its content from the referenced declaration; an
			// unresolved reference or one pointing at a non-element leaves the node with no
			// children.
			if ( eledata.getRef() != null ) {
				XsdTypeRef ref = eledata.getRef();
				XsdDeclNode node = ref.getDeclNode();
				if ( node == null ) return;
				if ( node.getNodeType() != XsdDeclNode.XSD_ELEMENT_DECL ) return;
				decl = (XsdElementDecl)node;
			} else {
				XsdElementDecl tmpEle = eledata.getElementDecl();
				// An element whose schema document is missing also gets no children.
				XSDDocument tmpxsd = (XSDDocument)tmpEle.getXsd();
				if ( tmpxsd == null ) return;
				decl = tmpEle;
			}
						
			XsdDeclNodeList list = decl.getAttListDecls();
			n = list.getLength();
			for ( int i = 0; i < n; i++ ) {
				XDeclNodeData attData =
					new XsdAttDefDeclNodeData((XsdAttDef)list.item(i));
				parent.add(new DefaultMutableTreeNode(attData));
			}
			
			XsdDeclNodeList elelist =  decl.getSubElementDecls();
			n = elelist.getLength();
			for ( int i = 0; i < n; i++ ) {
				XDeclNodeData subData =
					new XsdElementDeclNodeData((XsdElementDecl)elelist.item(i));
				parent.add(new DynamicTreeNode(subData));
			}
		} else {
			return ;
		}
	}

	/**
	 * @return the current selected tree node.
	 */
	DefaultMutableTreeNode getSelectedTreeNode() {
		TreePath path = getSelectionPath();
		if ( path == null ) return null;
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}
	
	/**
	 * set the specified node as selected node.
	 * @param node	the node to select.
	 */ 
	void setSelectedTreeNode(DefaultMutableTreeNode node) {
		// Also scrolls the tree so the newly selected node is visible.
		TreePath path = new TreePath(node.getPath());
		setSelectionPath(path);
		scrollPathToVisible(path);
	}
	
	/**
	 * this is the default renderer for nodes in this viewer.
	 */
	class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
        /**
         * Kept from getTreeCellRendererComponent so paint knows whether to use the selection
         * colour.
         */
        protected boolean selected;

        public Component getTreeCellRendererComponent(
				JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {

			// Text comes from JTree's conversion of the node and is reused as the tooltip, so long
			// names can still be read when clipped.
			String stringValue = tree.convertValueToText(value,
					selected, expanded, leaf, row, hasFocus);

			setText(stringValue);
			setToolTipText(stringValue);

			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			
			if (userObject instanceof XDeclNodeData) {
				setIcon(((XDeclNodeData)userObject).getImageIcon());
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

			// When an icon is shown the fill starts after the icon width plus the gap, so only the
			// text area gets the highlight.
			if ( currentI != null && getText() != null ) {
				int offset = currentI.getIconWidth() + getIconTextGap();
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
	       		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			
			// Background is filled first so the label's text and icon draw on top of it.
			super.paint(g);
        }
    }
	
	/**
	 * This is a treeNode to display a relationship of Elements. 
	 */	
	class DynamicTreeNode extends DefaultMutableTreeNode {
        protected boolean hasLoaded;

        public DynamicTreeNode(Object obj) {
			super(obj);
        }

        /**
         * Always reports non-leaf so an expand handle shows before children are loaded, even for
         * elements that turn out to have none.
         */
        public boolean isLeaf() {
			return false;
        }

        public int getChildCount() {
			if (!hasLoaded) {
				loadChildren();
			}
			return super.getChildCount();
        }

        protected void loadChildren() {
			// The flag is set before loading because DefaultMutableTreeNode.add itself calls
			// getChildCount; setting it afterwards would re-enter loadChildren on the first add.
			hasLoaded = true;
			addSubNodesTo(this);
        }
    }
}
