/*
 * Swing tree that shows a DOM Document through the DocumentViewer interface. setDocument and
 * reView wrap the document in a DOMTreeModel, install it and expand rows up to a limit, and the
 * renderer picks an icon by DOM node type. The current document and message name are the state
 * read back by the interface getters. Selection is single-row, and a press with only the left
 * mouse button selects the row nearest the pointer.
 */
package com.belratia.msg.xml;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *   @see DocumentViewer
 */
public class XmlDocumentViewer extends JTree
							   implements DocumentViewer {
	/**
	 * Shared by all instances, read from the look and feel when the class loads, and used by the
	 * renderer's paint for selected rows.
	 */
	public static Color SelectedBackgroundColor = UIManager.getColor("Tree.selectionBackground");
	private Font defaultFont;
	private ImageIcon elementIcon, attrIcon, commentIcon;
	private TreeModel treeModel;
	private Document doc;
	private String msgname;


	/**
	* コンストラクタ
	*/
	public XmlDocumentViewer() {
		defaultFont = null;
		elementIcon = null;
		attrIcon = null;
		commentIcon = null;
		doc = null;
		msgname = null;

		elementIcon = ImageLoader.load( "element.gif", "Element");
		attrIcon = ImageLoader.load( "attr.gif", "Attribute");
		commentIcon = ImageLoader.load( "comment.gif", "Comment");

		// Falls back to the tree's own font if creating the Dialog font throws.
		try {
			defaultFont = new Font( "Dialog", Font.PLAIN, 12 );
		} catch ( Exception e ) {
			defaultFont = getFont();
		}

	    addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				JTree source = (JTree)e.getSource();
				int x = e.getX();
				int y = e.getY();
				TreePath path = source.getClosestPathForLocation( x, y );

				// Equality on the modifiers means a left press with Shift, Ctrl or another
				// modifier does not select here. The closest-path lookup picks the nearest row
				// even when the press lands below the last row.
				if ((path != null) && (e.getModifiers() == InputEvent.BUTTON1_MASK)) {
					source.setSelectionPath( path );
				}
			}
		});

		GuiUtils.setLookAndFeel( GuiUtils.lookAndFeelClassName, this );
		setCellRenderer( new MyTreeCellRenderer() );
		getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
	}


	/**
	* @see com.belratia.msg.DocumentViewer#reView()
	*/
	public void reView() {
		// Rebuilding the model from the current doc drops the previous expansion state, so rows
		// are expanded again afterwards.
		treeModel = new DOMTreeModel( doc );
		setModel( treeModel );
		expand( 10000 );
	}

	/**
	* @param document The parsed document to view
	* @see com.belratia.msg.DocumentViewer#setDocument()
	* @see org.w3c.dom.Document
	*/
	public void setDocument( Object document )
									throws SAXException {
		// Null clears the view with an empty model.
		if (document == null) {
			doc = null;
			treeModel = new DOMTreeModel( null );
			setModel( treeModel );
			return;
		}
		if ( document instanceof Document ) {
			// Passing the same Document again rebuilds the model instead of being ignored, so
			// changes made to it in place become visible.
			if ( doc == document ) {
				reView();
				return;
			}
			doc = (Document)document;
			treeModel = new DOMTreeModel( doc );
			setModel( treeModel );
			expand( 10000 );
		} else {
			// Any other type clears doc and is reported with its class name and the XML type; the
			// installed model is left unchanged.
			doc = null;
			Object[] args = new Object[] {
				document.getClass().getName(),
				getMsgType()
			};
			MessageException.error( "CANT_VIEW_DOC", args, null );
		}
	}

	/**
	* @see com.belratia.msg.DocumentViewer#getMsgType()
	* @return "XML"
	*/
	public String getMsgType() {
		return "XML";
	}

	/**
	* @see com.belratia.msg.DocumentViewer#getMsgName()
	* @return The Message Name
	*/
	public String getMsgName() {
		return msgname;
	}

	/**
	* @see com.belratia.msg.DocumentViewer#getMsgName()
	* @param msgname The Message Name
	*/
	public void setMsgName( String msgname ) {
		this.msgname = msgname;
	}

	/**
	* @see com.belratia.msg.DocumentViewer#getDocument()
	*/
	public Object getDocument() {
		return this.doc;
	}

	/**
	* @see com.belratia.msg.DocumentViewer#getViewer()
	* @return This Object
	*/
	public Component getViewer() {
		return this;
	}


	/**
	 * @see javax.swing.tree.TreeCellRenderer
	 */

	class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
       /**
        * Set on each render call and read by paint, which draws the selection background itself.
        */
       protected boolean selected;

		public Component getTreeCellRendererComponent( JTree tree, Object value,
										boolean selected, boolean expanded,
										boolean leaf, int row,
										boolean hasFocus )
		{
			String stringValue = tree.convertValueToText(value, selected,
											expanded, leaf, row, hasFocus);
			this.setText( stringValue );
			this.setToolTipText( stringValue );
			try {
				// The cast throws for values that are not DOMTreeEntryFactory; the catch then
				// skips setting the icon and font.
				DOMTreeEntryFactory entry = (DOMTreeEntryFactory)value;
				int type = entry.getType();
				if ( type == org.w3c.dom.Node.ELEMENT_NODE ) {
					this.setIcon( elementIcon );
				} else if ( type == org.w3c.dom.Node.ATTRIBUTE_NODE ) {
					this.setIcon( attrIcon );
				} else if ( type == org.w3c.dom.Node.COMMENT_NODE ) {
					this.setIcon( commentIcon );
				} else {
					this.setIcon( null );
				}
				this.setFont( defaultFont );
			} catch ( Exception e ) {
			}
			/*
			 * Return the default JLabel that renders the cell.
			 */
			this.selected = selected;
		    return this;
		}

		/**
		 * Paints the background before the label: the selection color when selected, otherwise the
		 * parent's background. With both an icon and text, the fill starts after the icon and gap,
		 * so a 16-pixel icon with a 4-pixel gap starts at x 20 and the icon area stays
		 * unhighlighted.
		 */
		public void paint( Graphics g ) {
			Color bColor;
			Icon currentI = this.getIcon();

			if ( selected ) {
				bColor = SelectedBackgroundColor;
			}
			else if ( this.getParent() != null ){
				bColor = this.getParent().getBackground();
			}
			else {
				bColor = this.getBackground();
			}
			g.setColor(bColor);
			if ( (currentI != null) && (getText() != null) ) {
				int offset = (currentI.getIconWidth() + this.getIconTextGap());
				g.fillRect( offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			super.paint( g );
		}
	} // MyTreeCellRenderer


	/**
	* Expand all TreeNode's on this JTree.
	*/
	public void expandAll() {
		// Expanding a row can add rows below it. After each pass the row count is read again, and
		// the loop ends when a pass reveals no new rows.
		int index = 0;
		int rowCount = this.getRowCount();

		while( true ) {
			while( index < rowCount ){
				this.expandRow( index++ );
			}
			rowCount = this.getRowCount();
			if( index >= rowCount ) break;
		}
	}


	/**
	* Expand TreeNode's to indicated number on this JTree.
	* @param limit The Number to Expand TreeNode's
	*/
	public void expand( int limit ) {
		// Works like expandAll but stops once limit rows are expanded. For example, limit 3 on a
		// tree showing two rows expands both, reads the count again, then expands the third row if
		// one appeared.
		int index = 0;
		int rowCount = this.getRowCount();

		while( index < limit ){
			while( index < rowCount) {
				this.expandRow( index++ );
				if( index >= limit ) break;
			}
			rowCount = this.getRowCount();
			if( index >= rowCount ) break;
		}
	}

}
