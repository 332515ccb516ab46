/*
 * Supplies the shared base for panels that edit the contents of one schema tree node inside an
 * XSDEditorPanel. When the class loads, it picks a message catalog by language, and every subclass
 * reads its localized text through the static getMessage overloads. A panel is wired up by init,
 * which stores the owning editor, and by setTreeNode, which stores the node being edited.
 * Subclasses report edits through the protected callbacks, and each callback forwards the edited
 * node to the parent panel. For that reason init must run before any callback, and setTreeNode
 * must run before any callback that passes the node.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.lang.MessageCatalog;

import java.awt.Font;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class XsdContentsEditPanel extends JPanel {

	protected XSDEditorPanel parentPanel;
	protected DefaultMutableTreeNode node;

	/**
	 * Shared by every instance and subclass; the static block fills it once, before any getMessage
	 * call can run.
	 */
	static MessageCatalog msgCatalog;

	static {
		// The user.msg.lang system property takes priority, and the default locale's language is
		// used only when that property is absent.
		String lang = System.getProperty("user.msg.lang", null);
		if (lang == null) {
			lang = Locale.getDefault().getLanguage();
		}
		// For this class the result is com.belratia.jxp.vxsd.XSDMessageCatalog_ plus the language
		// code, such as "en".
		String classbase = XsdContentsEditPanel.class.getName();
		int k = classbase.lastIndexOf(".");
		// If the class had no package, lastIndexOf gives -1 and the suffix is appended to the bare
		// class name.
		if (k > 0) {
			classbase = classbase.substring(0, k+1);
		}
		classbase += "XSDMessageCatalog_";
		try {
			// Loads the catalog reflectively through its no-argument constructor; any failure,
			// such as a missing class or a class that is not a MessageCatalog, falls through to
			// the English catalog.
			msgCatalog = (MessageCatalog)Class.forName(classbase + lang).newInstance();
		} catch (Exception e) {
			try {
				// If the English catalog cannot be loaded either, the error is printed and the JVM
				// exits, so no panel ever runs without a catalog.
				msgCatalog = (MessageCatalog)Class.forName(classbase + "en").newInstance();
			} catch (Exception e1) {
				System.out.println(e1);
				System.exit(1);
			}
		}
	}

	public static String getMessage(String MsgId) {
		return msgCatalog.getMessage(MsgId);
	}

	public static String getMessage(String MsgId, String param) {
		// Puts the single parameter into a one-element array so the catalog receives the same form
		// that the array overload passes.
		Object fillobject[] = new Object[1];
		fillobject[0] = param;
		return msgCatalog.getMessage(MsgId, fillobject);
	} 

	public static String getMessage(String MsgId, Object[] param) {
		return msgCatalog.getMessage(MsgId, param);
	} 

	public void init(XSDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;
	}
	public void setTreeNode(DefaultMutableTreeNode node) {
		this.node = node;
	}

	/**
	 * callbacks to the parentPanel
	 */

	protected void contentsChanged() {
		parentPanel.changeContents();
	}
	
	/**
	 * The tree is told about the node first, and the contents are then marked as changed.
	 */
	protected void nodeChanged() {
		parentPanel.nodeChanged(node);
		parentPanel.changeContents();
	}

	protected void nodeStructureChanged() {
		parentPanel.nodeStructureChanged(node);
		parentPanel.changeContents();
	}

	protected void nameChangedTo(String value) {
		parentPanel.treeNodeNameChanged(node, value);
	}

	public Font getDefaultFont() {
		return parentPanel.getDefaultFont();
	}

	protected void updateXsd() {
		parentPanel.updateXsd();
		// After the schema is regenerated, every child under the edited node is expanded.
		parentPanel.expandedAllChildren(node);
	}

	/**
	 * Gets a valid child node.
	 *
	 * @param parent a parent node for searching the first child
	 * @return a first child node
	 */
	protected DefaultMutableTreeNode getValidFirstChild(
		DefaultMutableTreeNode parent) {
		// Returns the first child whose user object is an XDeclNodeData other than a comment,
		// processing instruction or annotation, and null when no child qualifies. For example,
		// with children [comment, annotation, element], the element is returned.
		for (int i=0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
			Object o = node.getUserObject();
			if (!(o instanceof XDeclNodeData))
				continue;
			XDeclNodeData data = (XDeclNodeData)o;
			int type = data.getNodeType();
			// node types 8, 7 and 66 are skipped
			if (type == XDeclNodeData.XSD_COMMENT ||
				 type == XDeclNodeData.XSD_PROCESSING_INSTRUCTION ||
				 type == XDeclNodeData.XSD_ANNOTATION_DECL)
				continue;
			return node;
		}
		return null;
	}
}
