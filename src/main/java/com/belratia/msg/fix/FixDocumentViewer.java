/*
 * Shows a DOM Document as a JTree and serves as the DocumentViewer for the FIX message type.
 * setDocument builds a DOMTreeModel from the document and expands up to 10000 rows. A null
 * document gives an empty model, and any object that is not a Document is reported through
 * MessageException.error. The inner renderer picks an icon by DOM node type and paints its own
 * selection background. A left-button press selects the nearest row, and only one path can be
 * selected at a time.
 */
package com.belratia.msg.fix;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageException;
import com.belratia.msg.xml.DOMTreeEntryFactory;
import com.belratia.msg.xml.DOMTreeModel;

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

public class FixDocumentViewer extends JTree
	implements DocumentViewer
{
    /**
     * Read once when the class loads, so a later look-and-feel change does not update this color.
     */
    public static Color SelectedBackgroundColor =
		UIManager.getColor("Tree.selectionBackground");
    // デフォルトフォント
	private Font defaultFont = null;
    // レコードアイコン
    private ImageIcon recordIcon = null;
    // フィールドアイコン
    private ImageIcon fieldIcon = null;
    // コメントアイコン
    private ImageIcon commentIcon = null;
    // 表示ドキュメント
    private Document doc = null;
    // 表示メッセージ名
    private String msgname = null;
    // Tree Model
    private TreeModel treeModel;
    // スキーマ
    private FixSchema schema = null;

	/**
	 * コンストラクタ
	 */
	public FixDocumentViewer ()
	{
        recordIcon = ImageLoader.load("record.gif", "Record");
        fieldIcon = ImageLoader.load("field.gif", "Field");
        commentIcon = ImageLoader.load("comment.gif", "Comment");

        // If creating the Dialog font throws, the tree's own font is used instead.
        try {
	    	defaultFont = new Font("Dialog", Font.PLAIN, 12);
		} catch(Exception ex) {
			defaultFont = this.getFont();
		}

		addMouseListener(
			new MouseAdapter(){
            	public void mousePressed(MouseEvent e){
					JTree tree = (JTree)(e.getSource());
					int x = e.getX();
					int y = e.getY();
					TreePath path =	tree.getClosestPathForLocation(x, y);
					// getModifiers must equal BUTTON1_MASK exactly, so a left press with Shift or
					// Ctrl held, or a right press, does not set the selection here.
					if(path != null && e.getModifiers() == InputEvent.BUTTON1_MASK)
	            		tree.setSelectionPath(path);
            	}
			}
		);

        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
		setCellRenderer(new MyTreeCellRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * 表示を更新する。
	 */
	public void reView()
	{
		// Builds a new model even for the same document, so the tree reflects the document's
		// current content.
		treeModel = new DOMTreeModel(doc);
		setModel(treeModel);
		// すべて表示
		expand(10000);
    }

	/**
	 * 表示ドキュメント設定。
	 * @param document 表示ドキュメント
	 */
	public void setDocument(Object document)
		throws SAXException
	{
		if(document == null) {
			this.doc = null;
			treeModel = new DOMTreeModel(null);
			setModel(treeModel);
		} else if(document instanceof Document) {
			// Passing the document already shown only rebuilds the view through reView.
			if(this.doc == document) {
				reView();
			} else {
				this.doc = (Document)document;
				treeModel = new DOMTreeModel(this.doc);
				setModel(treeModel);

				// すべて表示
				expand(10000);
			}
		} else {
			// doc is cleared before reporting the error, so getDocument returns null afterwards.
			this.doc = null;
			MessageException.error("CANT_VIEW_DOC",
				new Object[] {document.getClass().getName(), getMsgType()}, null);
		}
    }

	/**
	 * 電文タイプを返す
	 * @return 電文タイプ
	 */
	public String getMsgType()
	{
		return "FIX";
	}

	/**
	 * 電文名を返す
	 * @return 電文名
	 */
	public String getMsgName()
	{
		return msgname;
	}

	/**
	 * 電文名設定
	 * @param msgname 電文名
	 */
	public void setMsgName(String msgname)
	{
		this.msgname = msgname;
	}

	/**
	 * 表示ドキュメント取得
	 * @return 表示ドキュメント
	 */
    public Object getDocument() {	
		return this.doc;
    }

	/**
	 * ドキュメントのViewer(Component)を返す
	 * @return 表示Component
	 */
	public Component getViewer()
	{
		return this;
	}

	/**
	 * すべて表示
	 */
	public void expandAll()
	{
		// Expanding a row adds its children as rows below it, so when row reaches n the count is
		// read again; the loop ends only when a fresh count shows no unvisited rows, which opens
		// the whole tree.
		int row = 0;
		int n = getRowCount();
		while(true){
			if(row < n) expandRow(row++);
			else {
				n = getRowCount();
				if(row < n){
				} else {
					break;
				}
			}
		}
	}

	/**
	 * 多すぎると動作が遅くなるので、ある程度にする
	 * @param sz 行数
	 */
	public void expand(int sz)
	{
		// Same scan as expandAll, but it stops once sz rows are expanded; with sz 3 only rows 0 to
		// 2 are expanded even if more rows appear, and sz 0 or less expands nothing.
		int row = 0;
		int n = getRowCount();
		while(true){
			if(row < sz){
			} else {
				break;
			}
			if(row < n) {
				expandRow(row++);
				if(row >= sz){
					break;
				}
			}
			else {
				n = getRowCount();
				if(row < n){
				} else {
					break;
				}
			}
		}
	}

    /**
	 * JTreeのセルレンダラー
	 */
	class MyTreeCellRenderer extends JLabel implements TreeCellRenderer
	{
		protected boolean selected;

		public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{
			// The text comes from the tree's usual value-to-text conversion and also serves as the
			// tooltip.
			String stringValue = tree.convertValueToText(value, selected,
				expanded, leaf, row, hasFocus);
			setText(stringValue);
			setToolTipText(stringValue);
			try{
				// A value that is not a DOMTreeEntryFactory makes this cast throw; the catch keeps
				// the new text but leaves the icon and font from the previous cell.
				DOMTreeEntryFactory entry = (DOMTreeEntryFactory)value;
				int type = entry.getType();
				if(type == org.w3c.dom.Node.ELEMENT_NODE){
					setIcon(fieldIcon);
				} else if(type == org.w3c.dom.Node.COMMENT_NODE) {
					setIcon(commentIcon);
				} else {
					setIcon(null);
				}
				setFont(defaultFont);
			} catch(Exception ex){
			}
			// Stored for paint, which decides the background color from it.
			this.selected = selected;
			return this;
		}

		public void paint(Graphics g)
		{
			Icon currentIcon = getIcon();
			Color bColor;
			if(selected) bColor = SelectedBackgroundColor;
			else if(getParent() != null) bColor = getParent().getBackground();
			else bColor = getBackground();
			g.setColor(bColor);

			// With an icon and text, only the area right of the icon is filled; for example, a
			// 16-pixel icon with a 4-pixel gap starts the fill at x = 20, leaving the icon on the
			// tree background.
			if(currentIcon != null && getText() != null) {
				int offset = currentIcon.getIconWidth() + getIconTextGap();
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			super.paint(g);
		}
	}
}
