/*
 * A Swing tree that lists the tables declared in a relational schema, with each table's columns as
 * child nodes, and serves as both source and target for the SchemaViewer drag-and-drop calls. The
 * connection fields must be set before setSchema runs. setSchema uses them to open one
 * RdbConnector, query column metadata for every table declaration, close the connector, then
 * expand all nodes and select the first row. A selected node becomes drag text of the form
 * "msgname/table/field[*]", and only column nodes accept a drag or a drop. The inner renderer
 * picks an icon by node kind and fills the selection colour behind the text only.
 */
package com.belratia.msg.rdb;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.Debug;
import com.belratia.common.util.Properties;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.xml.sax.SAXException;

public class RdbSchemaViewer extends JTree
	implements SchemaViewer {

	/**
	 * Read from the look and feel once, when the class is initialized, and shared by every
	 * renderer instance.
	 */
	public static Color SelectedBackgroundColor =
		UIManager.getColor("Tree.selectionBackground");


	private Font defaultFont;
	private DefaultTreeModel treeModel = null;
	/**
	 * Null until a schema is set; while null, getSelectedText yields null.
	 */
	private RdbSchema schema = null;
	/**
	 * Recreated on each setSchema call and closed before that call returns.
	 */
	private RdbConnector rdbConnector = null;

	/**
	 * Assigned only in load; it prefixes every path built by getAbsolutePathOfSelect.
	 */
	private String msgname;
	/**
	 * These connection fields are read by setSchema, so they must be assigned before it runs.
	 */
	private String connect = "";
	private String  user = "";
	private String  password = "";


	/**
	 * Constructs a new RdbSchemaViewer instance.
	 */
	public RdbSchemaViewer(RdbSchema schema) {
		// Builds the empty model and the renderer first, so setSchema has a root to fill.
		this();
		// The connection fields come from the message properties the schema was read with.
		if (schema != null && schema.ps != null) {
			connect = schema.ps.getValue("connect");
			user = schema.ps.getValue("user");
			password = schema.ps.getValue("pwd");
		}
		setSchema( schema );
	}

	/**
	 * Constructs a new RdbSchemaViewer instance.
	 *
	 */
	public RdbSchemaViewer() {

		try {
			// If building the font throws, the component's own font is used instead.
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		} catch (Exception e) {
			defaultFont = getFont();
		}

		//Create the root node
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("");

		// The root holds a plain String rather than DeclNodeData, so the renderer gives it a
		// folder icon and empty text.
		treeModel = new DefaultTreeModel(root);
		setModel( treeModel );

		//Allow one selection at a time.
		setCellRenderer( new MyTreeCellRenderer() );
		// With single selection, getSelectionPath names at most one node, which is the one turned
		// into drag text.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		//Set Look&Feel to this panel
    	GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
	}

	/*
	 * ＜コメント＞
	 * メッセージ名を取得する
	 */
	public String getMsgName() {
		return msgname;
	}

	/*
	 * ＜コメント＞
	 * Schemaの型を取得する
	 */
	public String getMsgType() {
		return "RDB";
	}

	/**
	 * 設定ファイル読込時のメッセージ処理
	 *
	 * ＜引数＞
	 * ps: メッセージのプロパティ
	 * schema: SchemaParser()から取得した設定ファイルの情報
	 *
	 */
	public void load(Properties ps, Object schema) throws SAXException {

		// The name is set here, before setSchema, so that paths built later carry it.
		msgname = ps.getValue("name");
		connect = ps.getValue("connect");		// RDB接続先URL
		user = ps.getValue("user");				// RDB接続ユーザ名
		password = ps.getValue("pwd");			// RDB接続パスワード

		// Passing an object that is not an RdbSchema throws ClassCastException.
		setSchema((RdbSchema)schema);
	}

	/*
	 * スキーマ情報を設定する
	 *
	 */
	private void setSchema(RdbSchema schema) {

		this.schema = schema;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		// Existing children are cleared so that a reload replaces the tree instead of appending to
		// it.
		root.removeAllChildren();

		/*
		 * ツリーを書き換え
		 */
		if (schema != null) {
			try {
				// If a metadata query throws, the tree keeps the tables added so far. For example,
				// a failure on the third table leaves tables one and two with their columns, plus
				// the third table with no columns.
				rdbConnector = new RdbConnector(connect, user, password);

				try {
				TableDecl[] tableDecl = schema.getTableDecls();
				for (int i = 0; i < tableDecl.length; i++ ) {
					DefaultMutableTreeNode tableNode
							= new DefaultMutableTreeNode(
								new DeclNodeData(tableDecl[i].name, DeclNodeData.TABLE));
					root.add(tableNode);
					FieldMataData[] fms = rdbConnector.getTableMataData(
								tableDecl[i].repleaceParameters());

					for (int j = 0; j < fms.length; j++) {
						tableNode.add(new DefaultMutableTreeNode(
								new DeclNodeData(fms[j].name, DeclNodeData.FIELD)));
					}
				}
				} finally {
					// The finally block closes the connection even when a metadata query fails
					// partway through the loop.
					rdbConnector.close();
				}
			} catch( MessageException e) {
				// Connection errors are only logged, and the tree is still refreshed below.
				Debug.println(e.getMessage());
			}

			// Nodes were changed directly rather than through model insert methods, so the model
			// has to be told to notify the tree.
			treeModel.nodeStructureChanged(root);
			expandAllSubNode( root );
			// Row 0 is the root node.
			setSelectionRow(0);
		} else {
			treeModel.nodeStructureChanged(root);
			setSelectionRow(0);
		}
	}


	/**
	 * 全てのNodeを展開表記する．
	 */
 	private void expandAllSubNode(DefaultMutableTreeNode node) {
 	 	expandPath(new TreePath(node.getPath()));

		int n = node.getChildCount();
		for( int i=0; i<n; i++ ) {
			DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getChildAt(i);
			expandAllSubNode(sub);
		}
	}


	/**
	 * テーブル定義情報からSQLを生成する
	 */
	private String makeSql(TableDecl tableDecl) {
		// SELECT declarations carry their own SQL. Otherwise the query is built from the field
		// list, so fields {"ID","NAME"} with rdbTable "EMP" give "SELECT ID,NAME FROM EMP", and an
		// empty field list gives "".
		if (tableDecl.getType() == TableDecl.SELECT) {
			return tableDecl.getSQL();
        }
		String[] fieldName = tableDecl.getFields();
		if (fieldName.length == 0) {
			return "";				// フィールドなし(error)
		}
		String sql = "SELECT " + fieldName[0];

		for(int i=1; i < fieldName.length; i++) {
			sql = sql + "," + fieldName[i];
		}
		sql = sql + " FROM " + tableDecl.rdbTable;
		return sql;
	}



	/* ***************************************************************************
	 * ドラッグ＆ドロップ（DnD）実装
	 */
	public Component getViewer() {
		return this;
	}

	public Component getDragComponent() {
		return this;
	}

	/**
	 *	選択したノードのパスを返す。
	 */
	public String getSelectedText() {
		return getAbsolutePathOfSelect();
	}

	public boolean dragStart(Component source, int x, int y) {
		// The closest row is used, so a point below the last row still resolves to that row.
		TreePath path = getClosestPathForLocation(x, y);
		if (path ==null) {
			return false;
		}
		setSelectionPath(path);
		return canDragAndDrop(path);
	}
	public boolean dragOver(Component source, int x, int y, String dragText) {
		// A drag that starts in this viewer is never accepted back into it.
		if (source == this) {
			return false;
		}
		TreePath path = getClosestPathForLocation(x, y);
		if (path ==null) {
			return false;
		}
		setSelectionPath(path);
		return canDragAndDrop(path);
	}
	public boolean drop(Component source, int x, int y, String dragText) {
		if (source == this) {
			return false;
		}
		TreePath path = getClosestPathForLocation(x, y);
		if (path ==null) {
			return false;
		}
		setSelectionPath(path);
		return canDragAndDrop(path);
	}

	private boolean canDragAndDrop(TreePath path) {
		DefaultMutableTreeNode currentNode =
				(DefaultMutableTreeNode)path.getLastPathComponent();
		// The root's user object is a String, so it falls through to false.
		if (currentNode.getUserObject() instanceof DeclNodeData) {
			DeclNodeData nodeData = (DeclNodeData)currentNode.getUserObject();
			if( nodeData.getType() == DeclNodeData.FIELD) {
				return true;		// フィールドのみドラッグ＆ドロップ可能
			}
		}
		return false;
	}

	// 選択したノードのフルパスを返す
	private String getAbsolutePathOfSelect() {
		if (schema == null) {
			return null;
		}
		TreePath sel = getSelectionPath();
        if (sel == null) {
			return null;
        }
		// For example, with msgname "M", column "ID" under table "EMP" gives "M/EMP/ID[*]", table
		// "EMP" gives "M/EMP", and the root gives null.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)sel.getLastPathComponent();
		if (selectedNode.getUserObject() instanceof DeclNodeData) {
			DeclNodeData nodeData = (DeclNodeData)selectedNode.getUserObject();
			if( nodeData.getType() == DeclNodeData.FIELD) {

				DefaultMutableTreeNode tableNode =
						(DefaultMutableTreeNode)selectedNode.getParent();
				// Column nodes are only ever added under table nodes, so the parent's user object
				// is DeclNodeData.
				DeclNodeData tableData = (DeclNodeData)tableNode.getUserObject();
				return (msgname + "/" + tableData.getName() + "/" +
													nodeData.getName() + "[*]");
			} else if( nodeData.getType() == DeclNodeData.TABLE) {

				return (msgname + "/" + nodeData.getName());
			}
		}
		return null;
	}


	/* ***************************************************************************
	 * NodeData class.
	 *
	 */
	class DeclNodeData {
		private String name;
		private int type;

		/**
		 * The two values only tell the two node kinds apart.
		 */
		static public final int TABLE = 45;
		static public final int FIELD = 43;

		public DeclNodeData (String name, int type) {
			this.name = name;
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public int getType() {
			return type;
		}
	}


	/* ***************************************************************************
	 * TreeCell Renderer
	 */
// ノードに表示するフィールド要素
	class MyTreeCellRenderer extends JLabel
		implements TreeCellRenderer {

		protected boolean selected;

		// TreeでJLabelを使って描画する.
		public Component getTreeCellRendererComponent (
				JTree		tree,
				Object 		value,
				boolean 	selected,
				boolean 	expanded,
				boolean 	leaf,
				int 		row,
				boolean 	hasFocus) {

			// Every node in the model is a DefaultMutableTreeNode, so the cast holds.
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();

			if (userObject instanceof DeclNodeData) {
				DeclNodeData declNodeData = (DeclNodeData) userObject;

				setText(declNodeData.getName());
				setToolTipText(declNodeData.getName());

				if (declNodeData.getType() == DeclNodeData.TABLE) {
					setIcon(ImageLoader.load("table.gif",""));
				} else {
					setIcon(ImageLoader.load("field.gif",""));
				}
			} else {
				setText("");
				setToolTipText("");
				setIcon(ImageLoader.load("folder.gif",""));
			}

			setFont(defaultFont);
			// The selection flag is kept so that paint can choose the background.
			this.selected = selected;
			return  this;
		}

		// Fills the background behind the text before painting the label.
		public void paint(Graphics g) {

			Icon currentI = getIcon();
			Color bColor;
			if (selected) {
				bColor = SelectedBackgroundColor;		// 選択色
			} else {
				if( getParent() != null )
					bColor = getParent().getBackground();
				else
					bColor = getBackground();
			}
			g.setColor(bColor);

	        if(currentI != null && getText() != null) {
				// The fill starts after the icon and the gap, so with a 16-pixel icon and a
				// 4-pixel gap it begins at x = 20 and the icon stays on the normal background.
				int offset = (currentI.getIconWidth() + getIconTextGap());
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
				g.fillRect(0, 0, getWidth()-1, getHeight()-1);
			}

			// The label itself then draws the icon and text over the filled area.
			super.paint(g);
		}
	}


}
