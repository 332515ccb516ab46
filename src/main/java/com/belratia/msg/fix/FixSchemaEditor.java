/*
 * Provides a tree editor for FIX message schemas on top of DTDEditorPanel. load() turns a
 * FixSchema into a tree of message root, records, fields and comments through the recursive
 * addSubRecord, and getSchema() walks the tree back into a new FixSchema through the recursive
 * createDeclNode. Each selection change runs resetEditStatus, which computes a status bit set and
 * enables actions; the toolbar and menu copy those states by matching component names. The add and
 * copy commands insert nodes with generated unique names. Both conversions log warnings through
 * Debug rather than throwing, and checkSize reads the shared fields last_field and
 * hasRepeatRecord, so its result depends on what the recursion set before it ran.
 */
package com.belratia.msg.fix;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.Debug;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.CommentDecl;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <code>FixSchemaEditor</code> は、FIX 形式のスキーマを
 * ツリーで編集するエディタパネルを提供する。
 */
public class FixSchemaEditor extends DTDEditorPanel implements SchemaEditor {

	/**
	 * Each command string is the key of its Action in actions and is also set as the name of its
	 * toolbar button and menu item, which is how setToolbarStatus and setMenuStatus find the
	 * action behind a component.
	 */
	public static final String	CMD_NEW_RECORD		= "RECORD";
	public static final String	CMD_NEW_SUBRECORD	= "SUB_RECORD";
	public static final String	CMD_NEW_FIELD		= "FIELD";
	static final String		CMD_IMPORT_SCHEMA	= "CMD_IMPORT";

	/**
	 * Bits that resetEditStatus tests in status to enable the three new-node actions.
	 */
	public static final int	CAN_NEW_RECORD		=  512;
	public static final int	CAN_NEW_SUBRECORD	=  128;
	public static final int	CAN_NEW_FIELD		=  256;
	// 選択ノードごとに有効となる編集操作のビット集合
	private static final int
	MSG_SELECT_STATUS	= 544;
	/**
	 * Chosen by resetEditStatus for a record whose rec_type is NORMAL.
	 */
	private static final int
	RECORD_SELECT_STATUS	= 3488;
	/**
	 * Chosen for fields, for REPEAT records and for any node type not matched otherwise, so all of
	 * these share one set of enabled actions.
	 */
	private static final int
	FIELD_SELECT_STATUS	= 3360;

	/**
	 * Button order for createToolbar: "-" becomes a separator, and a name with no registered
	 * action is skipped.
	 */
	static String[] toolBarNames = {
		CMD_NEW_RECORD,
		CMD_NEW_SUBRECORD,
		CMD_NEW_FIELD,
		"COMMENT",
		"-",
		"NODECOPY",
		"REMOVE",
		"TOUP",
		"TODOWN"};

	/**
	 * Each row holds name, mnemonic, check flag and accelerator. A non-null third entry makes a
	 * check box item, selected when it equals "Y". The fourth entry is either a key code alone or
	 * a modifier mask and a key code separated by a colon, as parsed by creatMenu.
	 */
	static String[][]       editMenus = {
		{CMD_NEW_RECORD, "E", null, null},
		{CMD_NEW_SUBRECORD, "G", null, null},
		{CMD_NEW_FIELD, "F", null, null},
		{"COMMENT", "M", null, null},
		{"-", null, null, null},
		{"NODECOPY", "C", null, "2:155"},
		{"REMOVE", "D", null, String.valueOf(KeyEvent.VK_DELETE)},
		{"-", null, null, null},
		{"FINDNODE", "F", null, "2:70"},
		{"REFINDNODE", "R", null, String.valueOf(KeyEvent.VK_F3)},
		{"-", null, null, null},
		{"TOUP", "U", null, null},
		{"TODOWN", "W", null, null},
		{"-", null, null, null}};

	/**
	 * Built on first request by getToolBar and getMenu; resetEditStatus refreshes them only once
	 * they exist.
	 */
	private JToolBar		toolBar = null;
	private JMenu			menu = null;

	/**
	 * Copy of the properties passed to load; getMsgName reads from it, so that method needs load
	 * to have run first.
	 */
	private Properties		ps;
	/**
	 * Set by load to the schema being shown, and replaced by a fresh FixSchema on every getSchema
	 * call.
	 */
	private FixSchema		schema;
	private Hashtable		fieldData = new Hashtable(20);

	/**
	 * Both listeners are dropped by close.
	 */
	private SchemaEditor.NameChangedListener	nameChangedListener = null;
	private SchemaEditor.ExceptionListener		exceptionListener = null;

	private String							defaultFilePath = null;
	/**
	 * The most recent record and field met while building or reading the tree; checkSize reads
	 * last_field, so it must be set before checkSize runs.
	 */
	private RecordDeclNodeData				last_record = null;
	private FixFieldDeclNodeData			last_field = null;
	/**
	 * Set when a REPEAT record is met among a record's children; checkSize uses it to decide
	 * whether a preceding repeat block counts toward the expected size.
	 */
	private boolean							hasRepeatRecord = false;
	private boolean							hasField = false;

	/**
	 * DTD(XML)エディタクラスのデフォルトコンストラクタ
	 */
	public FixSchemaEditor() {
		// Registers the record and field actions right after the base constructor, so they are in
		// actions before any toolbar or menu is built from the name tables.
		super(null, true,false);
		registActionEx();
	}

	/**
	 * 編集するデータ(スキーマ)の形式を返す。
	 *
	 * @return	データ(スキーマ)の形式
	 */
	public String getMsgType() {
		return "FIX";
	}

	/**
	 * メッセージ名を返す。
	 *
	 * @return	メッセージ名
	 */
	public String getMsgName() {
		// Reads the copy made in load; before load, ps is unset.
		return (ps.getValue("name"));
	}

	/**
	 * 編集終了を通知する。
	 */
	public void close() {
		// With no listener left, msgNameChanged accepts every rename by returning true.
		nameChangedListener = null;
		exceptionListener = null;
	}

	/**
	 * Maps each node type to the panel that edits it, initialising each panel with this editor
	 * first. Comments use a panel given by class name in DTDEditorPanel's package, so it is loaded
	 * by name rather than built here.
	 */
	protected void registContentsEditorPanel() {
		ContentsEditPanel	panel;

		panel = new FixDeclPanel();
		panel.init(this);
		setContentsEditPanel(FixSchema.FIX_DECL, panel);

		panel = new RecordDeclPanel();
		panel.init(this);
		setContentsEditPanel(FixSchema.RECORD_DECL, panel);

		panel = new FixFieldDeclPanel();
		panel.init(this);
		setContentsEditPanel(CsvSchema.FIELD_DECL, panel);

		String	s =
			getPackageName(DTDEditorPanel.class) + "." ;
		setContentsEditPanel(DeclNodeData.COMMENT, s + "CommentDeclPanel");
	}

	/**
	 * Recomputes status from the selected node and pushes it to every action. When nothing is
	 * selected, the contents view is hidden or the node has no data, it only clears status and
	 * returns.
	 */
	protected void resetEditStatus() {

		// Clearing hasSetActionStatus marks the action states as stale until the end of this
		// method.
		if (status != 0) {
			status = 0;
			hasSetActionStatus = false;
		}

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if (selNode == null) {
			return;
		}
		if (getContentsViewVisible() == false) {
			return;
		}

		DeclNodeData	select = (DeclNodeData)selNode.getUserObject();
		if (select  == null) {
			return;
		}

		DefaultMutableTreeNode	parent
			= (DefaultMutableTreeNode)selNode.getParent();
		int	type = select.getNodeType();

		switch (type) {
		// A NORMAL record gets the record set and a REPEAT record the field set; any other
		// rec_type falls through to the field case.
		case FixSchema.RECORD_DECL:	// レコード
			{
				FixMetaData	fmDecl = (FixMetaData)select.getDataTypeDecl();
				if (fmDecl.rec_type == FixMetaData.NORMAL) {
					status = RECORD_SELECT_STATUS;
					break;
				}
				else if (fmDecl.rec_type == FixMetaData.REPEAT) {
					status = FIELD_SELECT_STATUS;
					break;
				}
			}
		case CsvSchema.FIELD_DECL:	// フィールド
			status = FIELD_SELECT_STATUS;
			break;
		// The message root gets its own set; it has no parent, so the move bits below are never
		// added for it.
		case FixSchema.FIX_DECL:	// メッセージ
			status = MSG_SELECT_STATUS;
			break;
		default:
			status = FIELD_SELECT_STATUS;
			break;
		}
		// Move up or down is added only when the node is not already the first or last of its
		// siblings; for example, the only child of a record gets neither.
		if (parent != null) {
			if (parent.getFirstChild() != selNode) {
				status |= CAN_TO_UP;
			}
			if (parent.getLastChild() != selNode) {
				status |= CAN_TO_DOWN;
			}
		}
		// Find is always allowed, while find-again depends on a previous search having left
		// searchText non-empty.
		status |= CAN_FINDNODE;
		if (searchText.equals("") == false) {
			status |= CAN_REFINDNODE;
		}
		else {
			status &= ~CAN_REFINDNODE;
		}

		((Action)actions.get(CMD_NEW_RECORD))
			.setEnabled((status & CAN_NEW_RECORD) != 0);
		((Action)actions.get(CMD_NEW_SUBRECORD))
			.setEnabled((status & CAN_NEW_SUBRECORD) != 0);
		((Action)actions.get(CMD_NEW_FIELD))
			.setEnabled((status & CAN_NEW_FIELD) != 0);
		((Action)actions.get("COMMENT"))
			.setEnabled((status & CAN_NEW_COMMENT) != 0);
		((Action)actions.get("NODECOPY"))
			.setEnabled((status & CAN_NODECOPY) != 0);
		((Action)actions.get("REMOVE"))
			.setEnabled((status & CAN_REMOVE) != 0);
		((Action)actions.get("TOUP"))
			.setEnabled((status & CAN_TO_UP) != 0);
		((Action)actions.get("TODOWN"))
			.setEnabled((status & CAN_TO_DOWN) != 0);
		((Action)actions.get("FINDNODE"))
			.setEnabled((status & CAN_FINDNODE) != 0);
		((Action)actions.get("REFINDNODE"))
			.setEnabled((status & CAN_REFINDNODE) != 0);

		// Each action above took its enabled state from one bit of status; this flag records that
		// the states now match status.
		hasSetActionStatus = true;

		// Only bars that have been built are refreshed; later builds copy the action states
		// themselves.
		if (toolBar != null) {
			setToolbarStatus();
		}
		if (menu != null) {
			setMenuStatus();
		}
	}

	/**
	 * Enables each toolbar component like the action whose key equals the component's name;
	 * separators have no name and are skipped.
	 */
	void setToolbarStatus() {

		int	n = toolBar.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component	component = toolBar.getComponent(i);
			String		name = component.getName();
			if (name != null) {
				Action	action = (Action)actions.get(name);
				if (action != null) {
					component.setEnabled(action.isEnabled());
				}
			}
		}
	}

	/**
	 * Same matching as setToolbarStatus, over the menu's items.
	 */
	void setMenuStatus() {

		int	n = menu.getMenuComponentCount();
		for (int i = 0; i < n; i++) {
			Component	component = menu.getMenuComponent(i);

			String	name = component.getName();
			if (name != null) {
				Action	action = (Action)actions.get(name);
				if (action != null) {
					component.setEnabled(action.isEnabled());
				}
			}
		}
	}

	public void setNameChangedListener(
		SchemaEditor.NameChangedListener listener) {
		nameChangedListener = listener;
	}

	public void setExceptionListener(
		SchemaEditor.ExceptionListener listener) {
		exceptionListener = listener;
	}

	public void setDefaultFilePath(String path) {
		defaultFilePath = path;
	}

	/**
	 * Walks up the container chain from this panel and returns the first Frame, or null when the
	 * panel sits in none.
	 */
	protected Frame getOwnerFrame() {
		Container	parent;

		for (parent = this; parent != null; parent = parent.getParent()) {
			if (parent instanceof Frame) {
				break;
			}
		}

		if (parent != null) {
			return (Frame)parent;
		}
		return (null);
	}

	/**
	 * Fields are copied here together with their nested fields and given a new unique name.
	 * Records and the root are not copied, and other types such as comments go to the base
	 * implementation.
	 */
	public void copyDeclNode() {

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if (selNode == null) {
			return;
		}

		if (selNode == (DefaultMutableTreeNode)treeModel.getRoot()) {
			return;
		}

		DeclNodeData	selData = (DeclNodeData)selNode.getUserObject();
		DefaultMutableTreeNode	node = null;

		if (selData.getNodeType() == FixSchema.RECORD_DECL) {
			return;
		}
		else if (selData.getNodeType() == CsvSchema.FIELD_DECL) {
			// cloneFieldNode gives a deep copy, so the new node shares no tree node with the
			// source.
			node = cloneFieldNode(selNode);
			if (node == null) {
				return;
			}
			String	basename;
			if(selData.getNodeType() == FixSchema.RECORD_DECL) {
				basename = selData.getNodeName()+"_New_Field_";
			}
			else {
				// The name base comes from the parent record; copying a field under record ORDER
				// gives ORDER_New_Field_1, or ORDER_New_Field_2 if the first is taken.
				DefaultMutableTreeNode	parentnode
					= (DefaultMutableTreeNode)selNode.getParent();
				DeclNodeData	parent_select
					= (DeclNodeData)parentnode.getUserObject();
				if (parent_select.getNodeType()
					== FixSchema.RECORD_DECL) {
					basename = parent_select.getNodeName()+"_New_Field_";
				}
				else {
					basename = "New_Field_";
				}
			}
			// Raises index until no node in defaultNodes has the name; unlike
			// getNewDefaultNodeName, this search covers only defaultNodes, not the whole tree.
			int		index = 1;
			int		n = defaultNodes.size();
			String	name = null;
			while (true) {
				name = basename + String.valueOf(index);
				boolean	has = false;
				for (int i = 0; i < n; i++) {
					DefaultMutableTreeNode	node1 =
						(DefaultMutableTreeNode)defaultNodes.elementAt(i);
					DeclNodeData	data1 = (DeclNodeData)node1.getUserObject();
					if (data1.getNodeName().equals(name)) {
						has = true;
						break;
					}
				}
				if (has == false) {
					break;
				}
				index++;
			}
			DeclNodeData	f_data = (DeclNodeData)node.getUserObject();
			f_data.setNodeName(name);
			// The copy is registered in defaultNodes, then inserted directly after the source
			// node, so it shows as its next sibling and becomes the selection.
			addToDefaultNode(node);
			DefaultMutableTreeNode	parent
				= (DefaultMutableTreeNode)selNode.getParent();
			int		pos = treeModel.getIndexOfChild(parent, selNode);
			treeModel.insertNodeInto(node, parent, pos + 1);
			setSelectedTreeNode(node);

			changeContents();
			return;
		}

		super.copyDeclNode();
	}

	/**
	 * Returns null for a non-field node. Otherwise it clones the field's data and recursively
	 * clones only those children that are fields; children of other types are left out of the
	 * copy.
	 */
	DefaultMutableTreeNode cloneFieldNode(
		DefaultMutableTreeNode node) {
		DeclNodeData	data = (DeclNodeData)node.getUserObject();
		if (data.getNodeType() != CsvSchema.FIELD_DECL) {
			return null;
		}
		FixFieldDeclNodeData
			f_data = (FixFieldDeclNodeData)data;
		FixFieldDeclNodeData
			f_data1 = (FixFieldDeclNodeData)f_data.clone();
		DefaultMutableTreeNode	node1
			= new DefaultMutableTreeNode(f_data1);

		int	n = node.getChildCount();
		for (int i = 0; i < n; i++) {
			DefaultMutableTreeNode	child
				= (DefaultMutableTreeNode)node.getChildAt(i);
			DeclNodeData	c_data = (DeclNodeData)child.getUserObject();
			if (c_data.getNodeType() == CsvSchema.FIELD_DECL) {
				node1.add(cloneFieldNode(child));
			}
		}
		return node1;
	}

	/**
	 * Adds a record only when the message root is selected and has no record child yet, so this
	 * command keeps at most one top-level record; in every other case it only calls
	 * changeContents.
	 */
	public void addNewRecordDeclNode() {

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if (selNode == null) {
			return;
		}

		DeclNodeData	select = (DeclNodeData)selNode.getUserObject();
		if (select  == null) {
			return;
		}

		int	type = select.getNodeType();
		DefaultMutableTreeNode	node = null;

		if (type == FixSchema.FIX_DECL) {
			boolean	hasRootRecord = false;
			for (int i = 0; i < selNode.getChildCount(); i++) {
				DefaultMutableTreeNode	childNode =
					(DefaultMutableTreeNode)selNode.getChildAt(i);
				DeclNodeData	childData =
					(DeclNodeData)childNode.getUserObject();
				if (childData.getNodeType() ==
					FixSchema.RECORD_DECL) {
					hasRootRecord = true;
					break;
				}
			}
			if (hasRootRecord == false) {
				String	basename = "New_Record_";
				String	name = getNewDefaultNodeName(basename);

				node = new DefaultMutableTreeNode(
						new RecordDeclNodeData(name));
				addToDefaultNode(node);
				// Appended with add followed by nodeStructureChanged instead of insertNodeInto, so
				// the whole subtree under the root is redrawn.
				selNode.add(node);
				treeModel.nodeStructureChanged(selNode);
				setSelectedTreeNode(node);

				changeContents();
				return;
			}
		}

		if (node != null) {
			addToDefaultNode(node);
			setSelectedTreeNode(node);
		}

		changeContents();
	}

	/**
	 * Adds a child record under the selected record and refuses when the selected node's metadata
	 * is REPEAT. The name is generated from the whole tree before the node type is checked.
	 */
	public void addNewSubRecordDeclNode() {

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if (selNode == null) {
			return;
		}

		DeclNodeData	select = (DeclNodeData)selNode.getUserObject();
		if (select  == null) {
			return;
		}
		FixMetaData	fmDecl = (FixMetaData)select.getDataTypeDecl();
		if (fmDecl.rec_type == FixMetaData.REPEAT) {
			return;
		}

		String	basename = "New_Record_";
		String	name = getNewDefaultNodeName(basename);

		int	type = select.getNodeType();
		DefaultMutableTreeNode	node = null;

		if (type == FixSchema.RECORD_DECL) {
			int	k = selNode.getChildCount();
			node = new DefaultMutableTreeNode(new RecordDeclNodeData(name));

			// In both branches the new record lands after the selected record's current last
			// child.
			if (k == 0) {
				treeModel.insertNodeInto(
					node, selNode, selNode.getChildCount());
			} else {
				DefaultMutableTreeNode	node1 =
					(DefaultMutableTreeNode)selNode.getLastChild();
				int	pos = treeModel.getIndexOfChild(selNode, node1);
				treeModel.insertNodeInto(node, selNode, pos + 1);
			}
		}

		if (node != null) {
			addToDefaultNode(node);
			setSelectedTreeNode(node);
		}

		changeContents();
	}

	/**
	 * With a record selected, the field is appended as its last child and named after it. With any
	 * other node selected, the field goes right after that node under the same parent, named after
	 * the parent when the parent is a record and New_Field_N otherwise.
	 */
	public void addNewFieldDeclNode(){

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if (selNode == null) {
			return;
		}

		DeclNodeData	select = (DeclNodeData)selNode.getUserObject();
		if (select  == null) {
			return;
		}

		String	basename;
		DefaultMutableTreeNode	root
			=(DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode	parentnode = null;

		if (select.getNodeType() == FixSchema.RECORD_DECL) {
			basename = select.getNodeName()+"_New_Field_";
			parentnode = selNode;
		}
		else {
			parentnode = (DefaultMutableTreeNode)selNode.getParent();
			DeclNodeData	parent_select
				= (DeclNodeData)parentnode.getUserObject();
			if (parent_select.getNodeType()
				== FixSchema.RECORD_DECL) {
				basename = parent_select.getNodeName()+"_New_Field_";
			}
			else {
				basename = "New_Field_";
			}
		}
		// For example, selecting record HDR while HDR_New_Field_1 exists gives HDR_New_Field_2.
		String	name = getNewDefaultNodeName(basename);

		int	type = select.getNodeType();
		DefaultMutableTreeNode	node = null;
		FixMetaData	dt = new FixMetaData();
		node = new DefaultMutableTreeNode(
			new FixFieldDeclNodeData(name, dt));
		// Registered in defaultNodes before insertion, so copyDeclNode's name search sees it.
		addToDefaultNode(node);

		if (type == FixSchema.RECORD_DECL) {
			treeModel.insertNodeInto(
				node, selNode, selNode.getChildCount());
		} else {
			DefaultMutableTreeNode	parent
				= (DefaultMutableTreeNode)selNode.getParent();
			int		pos = treeModel.getIndexOfChild(parent, selNode);
			treeModel.insertNodeInto(node, parent, pos + 1);
		}

		setSelectedTreeNode(node);
		changeContents();
	}

	// New で作成するノードの新名称を決定する
	protected String getNewDefaultNodeName(String basename) {
		// Tries suffixes 1, 2, 3 and so on, rescanning the whole tree for each candidate and
		// comparing only record and field names, so comment and root names never block one. With
		// New_Record_1 and New_Record_2 present, the result is New_Record_3.
		int	index = 1;
		while (true) {
			boolean	has = false;
			String	name = basename + String.valueOf(index);
			DefaultMutableTreeNode	root = getRoot();
			Enumeration	nodes = root.preorderEnumeration();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode	node =
					(DefaultMutableTreeNode)nodes.nextElement();
				DeclNodeData	data =
					(DeclNodeData)node.getUserObject();
				int		type = data.getNodeType();
				if ((type == FixSchema.RECORD_DECL) ||
					(type == CsvSchema.FIELD_DECL)) {
					if (data.getNodeName().equals(name)) {
						has = true;
						break;
					}
				}
			}
			if (has == false) {
				return (name);
			}
			index++;
		}
	}

	/**
	 * The selected node is included in the scan, so its own current name counts as found.
	 */
	public boolean hasNameWithoutSelect(String name) {

		DefaultMutableTreeNode	root = getRoot();

		// ツリーの全ノードを捜し、
		// 指定された名前のレコードまたはフィールドノードが存在するか否かを返す。
		Enumeration	nodes = root.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode	node =
				(DefaultMutableTreeNode)nodes.nextElement();
			DeclNodeData	data =
				(DeclNodeData)node.getUserObject();
			int		type = data.getNodeType();
			if ((type == FixSchema.RECORD_DECL) ||
				(type == CsvSchema.FIELD_DECL)) {
				if (data.getNodeName().equals(name)) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * Creates the three new-node actions, each with an icon and a tooltip taken from the message
	 * catalog, keyed by the command constant's name. Each is stored under the command string that
	 * the toolbar and menu tables use.
	 */
	protected void registActionEx() {

		Action	action = new AbstractAction(CMD_NEW_RECORD,
			ImageLoader.load("record.gif", "RECORD")) {

			public void actionPerformed(ActionEvent e) {
				addNewRecordDeclNode();
			}
		};
		String	s = MessageException.getMessage("CMD_NEW_RECORD");
		action.putValue(Action.SHORT_DESCRIPTION, s);
		actions.put(CMD_NEW_RECORD, action);

		action = new AbstractAction(CMD_NEW_SUBRECORD,
			ImageLoader.load("subrecord.gif", "SUB_RECORD")) {

			public void actionPerformed(ActionEvent e) {
				addNewSubRecordDeclNode();
			}
		};
		s = MessageException.getMessage("CMD_NEW_SUBRECORD");
		action.putValue(Action.SHORT_DESCRIPTION, s);
		actions.put(CMD_NEW_SUBRECORD, action);

		action = new AbstractAction(CMD_NEW_FIELD,
			ImageLoader.load("field.gif", "FIELD")) {

			public void actionPerformed(ActionEvent e) {
				addNewFieldDeclNode();
			}
		};
		s = MessageException.getMessage("CMD_NEW_FIELD");
		action.putValue(Action.SHORT_DESCRIPTION, s);
		actions.put(CMD_NEW_FIELD, action);
	}

	/**
	 * The editor is itself the panel that callers embed.
	 */
	public Component getEditorPanel() {
		return (this);
	}

	/**
	 * Built once; the action states current at that moment are copied to the new buttons.
	 */
	public JToolBar getToolBar() {

		if (toolBar == null) {
			toolBar = createToolbar(toolBarNames);
			setToolbarStatus();
		}
		return (toolBar);
	}

	/**
	 * Built once; the listener re-reads the action states each time the menu opens, so items
	 * reflect the latest selection.
	 */
	public JMenu getMenu() {

		if (menu == null) {
			menu = creatMenu(editMenus);

			menu.addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e) {
					setMenuStatus();
				}

				public void menuDeselected(MenuEvent e) {}

				public void menuCanceled(MenuEvent e) {}
			});
			setMenuStatus();
		}
		return (menu);
	}

	/**
	 * Popup menus attach to the tree.
	 */
	public Component getPopMenuComponent() {
		return (tree);
	}

	/**
	 * Returns the properties held by the root's FixDeclNodeData. Any exception, including a cast
	 * failure when the root holds other data, is wrapped in a MessageException that names the
	 * message.
	 */
	public Properties getProperties() throws MessageException {

		try {
			DefaultMutableTreeNode	root
				=(DefaultMutableTreeNode)tree.getModel().getRoot();
			FixDeclNodeData	rootdata
				= (FixDeclNodeData)root.getUserObject();
			return rootdata.getProperties();
		}
		catch (Exception e) {
			throw new MessageException(
				null, getMsgName(), getMsgName(), 0, 0, e);
		}
	}

	/**
	 * Builds the tree below treeNode from a record's child names. A name that resolves to a
	 * RecordDecl becomes a record node, expanded only after all siblings are added; any other name
	 * is looked up as a field of the parent record, and a name found as neither is skipped.
	 */
	private void addSubRecord(
		DefaultMutableTreeNode treeNode, Vector child, FixSchema schema)
	throws MessageException {

		int	i, m;
		DeclNodeData	data = null;
		DefaultMutableTreeNode	childTreeNode = null;
		// Reset on entry, so each recursion level starts with its own flags.
		hasField = false;
		hasRepeatRecord = false;

		if ((treeNode == null) && (schema == null)) {
			return;
		}

		Vector	recorddecl = new Vector();
		DeclNodeData	parent_data = (DeclNodeData)treeNode.getUserObject();
		String	parent_name = parent_data.getNodeName();

		int	n = child.size();
		if (n < 0) {
			return;
		}

		for (i = 0; i < n; i++) {
			String	name = (String)child.elementAt(i);
			// Record names take precedence: a name is tried as a field only when no record has it.
			RecordDecl	record = schema.getRecordDecl(name);
			if (record != null)	{
				data = new RecordDeclNodeData(record);
				last_record = (RecordDeclNodeData)data;
				FixMetaData	dt
					= (FixMetaData)record.getDataTypeDecl();
				if (dt == null) {
					dt = new FixMetaData();
				}
				((RecordDeclNodeData)data).setDataTypeDecl(dt);
				((RecordDeclNodeData)data).setOccurrence(
					record.getOccurrence());

				childTreeNode=new DefaultMutableTreeNode(data);
				treeNode.add(childTreeNode);
				if (dt.rec_type == FixMetaData.REPEAT) {
					hasRepeatRecord = true;
				}
				// Pairs the node with the record's child names so that recursion can wait until
				// after checkSize for this level; each nested call resets hasField and
				// hasRepeatRecord.
				Vector	v = new Vector();
				v.addElement(childTreeNode);
				v.addElement(record.childrenNames);
				recorddecl.addElement(v);
			}
			else {
				DeclNode	parent = schema.getRecordDecl(parent_name);
				FieldDecl	field = schema.getFieldDecl(name, parent);
				if (field != null) {
					data = new FixFieldDeclNodeData(field);
					last_field = (FixFieldDeclNodeData)data;
					FixMetaData	dt
						= (FixMetaData)field.getDataTypeDecl();
					if (dt == null) {
						dt = new FixMetaData();
						fieldData.put(name, dt);
					}
					((FixFieldDeclNodeData)data).setDataTypeDecl(dt);

					childTreeNode=new DefaultMutableTreeNode(data);
					treeNode.add(childTreeNode);
					hasField = true;
				}
			}
		}
		// last_field here is the last field added at this level, because no nested call has run
		// yet.
		if (hasField) {
			checkSize(treeNode);
		}
		// rec_type が 0 のレコードで条件文字列が空なら警告を出力する
		DeclNodeData	data1 = (DeclNodeData)treeNode.getUserObject();
		DataTypeDecl	dtData = data1.getDataTypeDecl();
		FixMetaData		metaData = (FixMetaData)dtData;
		String	condition = metaData.condition;

		// Only NORMAL records are checked; a null or empty condition is logged through Debug
		// rather than thrown, so loading continues.
		if (metaData.rec_type == FixMetaData.NORMAL){
			if  ((condition == null) || (condition.equals("")) ||
				 (condition.length() == 0)) {
				String	s =
					MessageException.getMessage("INVALID_CONDITION");
				Debug.println("<レコード名： " + parent_name + ">" + s);
			}
		}
		// Expands the deferred records in the order they were added.
		m = recorddecl.size();
		for (i = 0; i < m; i ++) {
			Vector	v1 = new Vector();
			v1 = (Vector)recorddecl.elementAt(i);
			addSubRecord((DefaultMutableTreeNode)v1.elementAt(0),
				(Vector)v1.elementAt(1), schema);
		}
		// The whole tree and the contents view are refreshed after every call, including each
		// nested one.
		DefaultMutableTreeNode	root
			= (DefaultMutableTreeNode)tree.getModel().getRoot();
		treeModel.nodeStructureChanged(root);
		changeContents();

		hasField = false;
	}

	/**
	 * Replaces the tree with the content of the given schema and stores a copy of ps. The ID check
	 * runs only when the schema has declarations and direction is INPUT: a null or empty id1_start
	 * or id1_size logs NEED_ID and loading goes on.
	 */
	public void load(Properties params, Properties ps, Object fixschema)
		throws MessageException {

		int		i, n;
		DeclNode	node;
		DeclNodeList	nodes;
		DefaultMutableTreeNode	treeNode = null;
		DefaultMutableTreeNode	root;
		String	name, direction, ids, ide, s;
		RecordDecl	rootElement;

		schema = (FixSchema)fixschema;
		this.ps = ps.cloneProperties();
		nodes = (schema != null) ? schema.getAllDeclNode() : null;
		if ((nodes != null) && (nodes.size() != 0)){
			name = ps.getValue("name");
			direction = ps.getValue("direction");
			if (direction.equals("INPUT")) {
				ids = ps.getValue("id1_start");
				ide = ps.getValue("id1_size");
				if ((ids == null) || (ide == null) ||
					(ids.equals("")) || (ide.equals("")) ||
					(ids.length() == 0) || (ide.length() == 0)) {
					s = MessageException.getMessage("NEED_ID");
					Debug.println("<MSG名： " + name + ">" + s);
				}
			}
		}

		// All branches and the defaultNodes list are cleared first, whether or not a schema was
		// given.
		root=(DefaultMutableTreeNode)tree.getModel().getRoot();
		String	rootName = null;

		// 木の枝を全て削除する。
		root.removeAllChildren();
		defaultNodes.removeAllElements();

		if (schema != null) {
			// The root's data is rebuilt from the properties, and the hierarchy is resolved before
			// record parents are read below.
			DeclNodeData	rootdata = new FixDeclNodeData(ps);
			root.setUserObject(rootdata);
			schema.resolveHierarchy();
			rootElement = (RecordDecl)schema.getRootElement();
			n = nodes.size();
			for (i = 0; i < n; i++) {

				node = nodes.elementAt(i);
				int	nodetype = node.getNodeType();

				switch (nodetype) {
					// A top-level comment becomes a COMMENT node, with empty text when the comment
					// is null.
					case DeclNode.COMMENT:	// コメント
					{
						s = ((CommentDecl)node).getComment();
						if (s == null) {
							s = "";
						}
						DeclNodeData	userdata = new DeclNodeData(
							DeclNodeData.COMMENT, "COMMENT", s);
						treeNode=new DefaultMutableTreeNode(userdata);
						if (treeNode != null) {
							root.add(treeNode);
						}
						break;
					}
					case FixSchema.RECORD_DECL:	// レコード
					{
						RecordDecl	record = (RecordDecl)node;
						DeclNode	parent = record.getParentDecl();
						// Only records with no parent declaration are placed under the root;
						// nested records are reached through addSubRecord from their parent's
						// childrenNames.
						if (parent == null) {
							DeclNodeData	userdata
								= new RecordDeclNodeData(record);
							DataTypeDecl	dt
								= record.getDataTypeDecl();
							if (dt == null) {
								FixMetaData	meta = new FixMetaData();
								dt = meta;
							}
							((RecordDeclNodeData)userdata).setDataTypeDecl(dt);
							((RecordDeclNodeData)userdata).setOccurrence(
								record.getOccurrence());
							treeNode=new DefaultMutableTreeNode(userdata);
							if (treeNode != null) {
								root.add(treeNode);
							}
							addSubRecord(
								treeNode, record.childrenNames, schema);
						}
						break;
					}
					default:
					break;
				}
					treeModel.nodeStructureChanged(root);
			}

			// 変更通知
			tree.setModel(treeModel);
			tree.expandRow(0);
			tree.setSelectionRow(0);
			setStructViewVisible(true);
			setContentsViewVisible(true);
			dtdChanged = false;

			resetEditStatus();
		}
		else {
			// Without a schema, only the emptied root remains; its user object and the view
			// visibility are left unchanged.
			treeModel.nodeStructureChanged(root);
			tree.expandRow(0);
			tree.setSelectionRow(0);
			dtdChanged = false;
		}
	}

	/**
	 * Builds a new FixSchema from the tree: properties from the root data, each top-level comment
	 * as a CommentDeclNode, and only the first top-level record, converted recursively by
	 * createDeclNode. Later top-level records are not converted.
	 */
	public Object getSchema() throws MessageException {

		DefaultMutableTreeNode	root
			=(DefaultMutableTreeNode)tree.getModel().getRoot();
		FixDeclNodeData	rootdata = (FixDeclNodeData)root.getUserObject();

		schema = new FixSchema();

		Properties		ps = rootdata.getProperties();

		// Same NEED_ID check as in load, applied when the root has any child.
		int	i = root.getChildCount();
		if (i > 0) {
			String	name = ps.getValue("name");
			String	direction = ps.getValue("direction");
			if (direction.equals("INPUT")) {
				String	ids = ps.getValue("id1_start");
				String	ide = ps.getValue("id1_size");
				if ((ids == null) || (ide == null) ||
					(ids.equals("")) || (ide.equals("")) ||
					(ids.length() == 0) || (ide.length() == 0)) {
					String	s = MessageException.getMessage("NEED_ID");
					Debug.println("<MSG名： " + name + ">" + s);
				}
			}
		}

		schema.setProperties(ps);

		DefaultMutableTreeNode	currentNode;
		DeclNodeData			userobj;
		DefaultMutableTreeNode	rootNode = null;
		int	nodetype;
		int	count=root.getChildCount();

		for (i = 0; i < count; i++) {
			currentNode=(DefaultMutableTreeNode)root.getChildAt(i);
			userobj=(DeclNodeData)currentNode.getUserObject();
			nodetype = userobj.getNodeType();
			DeclNode	declnode;

			switch (nodetype) {
			case DeclNodeData.COMMENT :	// コメント
				declnode = new CommentDeclNode(schema,
					(String)userobj.getNodeValue());
				schema.appendChild(declnode);
				break;
			case FixSchema.RECORD_DECL:	// レコード
				if (rootNode == null) {
					rootNode = currentNode;
					createDeclNode(schema, rootNode);
				}
				break;
			default :
				break;
			}
		}
		return (schema);
	}

	/**
	 * Makes two passes over the children. The first collects a name and occurrence pair per child
	 * to construct the RecordDecl, which is appended before any of its children. The second
	 * appends comments, fields and nested records in tree order, so the schema receives the
	 * records in pre-order.
	 */
	private void createDeclNode(FixSchema schema, DefaultMutableTreeNode treenode)
		throws MessageException {

		int		n;
		boolean hasField1 = false;
		DeclNode	declnode;
		FixFieldDeclNodeData	last_field1 = null;
		DefaultMutableTreeNode	currentNode;
		DeclNodeData    		userobj1;
		hasRepeatRecord = false;
		hasField  = false;

		DeclNodeData	userobj=(DeclNodeData)treenode.getUserObject();
		n = treenode.getChildCount();
		String	nodename = userobj.getNodeName();

		currentNode = null;
		userobj1 = null;
		declnode = null;
		Vector	v = new Vector();
		Vector	subRecord = new Vector();
		int	i;
		for (i = 0; i < n; i ++) {
			currentNode=(DefaultMutableTreeNode)treenode.getChildAt(i);
			userobj1=(DeclNodeData)currentNode.getUserObject();
			int	type = userobj1.getNodeType();
			// A field's pair is its name and the character '\0'; a record's pair holds its
			// occurrence cast to one character. A comment child keeps both entries null.
			String	ps[] = new String[2];
			switch (type) {
			case CsvSchema.FIELD_DECL:	// フィールド
			{
				FixFieldDeclNodeData	f_data
					= (FixFieldDeclNodeData)userobj1;
				ps[0] = f_data.getNodeName();
				ps[1] = String.valueOf('\0');
				break;
			}
			case FixSchema.RECORD_DECL:	// レコード
			{
				RecordDeclNodeData	r_data
					= (RecordDeclNodeData)userobj1;
				ps[0] = r_data.getNodeName();
				ps[1] = String.valueOf((char)r_data.getOccurrence());
				break;
			}
			default:
				break;
			}
			// Every child adds an entry, so v has one element per tree child.
			v.addElement(ps);
		}

		RecordDecl	rootRec = new RecordDecl(schema, nodename, v);
		RecordDeclNodeData	recordobj = (RecordDeclNodeData)userobj;
		FixMetaData		dtData = (FixMetaData)recordobj.getDataTypeDecl();
		rootRec.setDataTypeDecl(dtData);
		rootRec.setOccurrence((char)recordobj.getOccurrence());
		schema.appendChild(rootRec);

		// NORMAL records with a null or empty condition are logged, just as in addSubRecord.
		if (dtData != null) {
			String	condition = dtData.condition;
			if ((dtData.rec_type == FixMetaData.NORMAL) &&
					 ((condition == null) || (condition.equals("")) ||
			 		 (condition.length() == 0))) {
				String	s =
					MessageException.getMessage("INVALID_CONDITION");
				Debug.println("<レコード名： " + nodename + ">" + s);
			}
		}

		for (i = 0; i < n; i ++) {
			currentNode=(DefaultMutableTreeNode)treenode.getChildAt(i);
			userobj1=(DeclNodeData)currentNode.getUserObject();
			int		type = userobj1.getNodeType();
			String		ps[] = new String[2];
			FixMetaData	metadata = null;

			switch (type) {
			case DeclNodeData.COMMENT :	// コメント
				declnode = new CommentDeclNode(schema,
					(String)userobj1.getNodeValue());
				schema.appendChild(declnode);
				break;
			case CsvSchema.FIELD_DECL:	// フィールド
				FixFieldDeclNodeData	f_data
					= (FixFieldDeclNodeData)userobj1;
				last_field = f_data;
				last_field1 = f_data;

				declnode = new FieldDecl(schema, f_data.getNodeName());
				metadata = (FixMetaData)f_data.getDataTypeDecl();
				if (dtData == null) {
					metadata = new FixMetaData();
				}
				((FieldDecl)declnode).setDataTypeDecl(metadata);
				schema.appendChild(declnode);
				// The start position is computed for each field as soon as it is appended, before
				// later siblings exist in the schema.
				schema.calculateStartPosition((FieldDecl)declnode, rootRec);
				hasField = true;
				hasField1 = true;
				break;
			case FixSchema.RECORD_DECL:	// レコード
				RecordDeclNodeData	r_data
					= (RecordDeclNodeData)userobj1;
				last_record = r_data;
				ps[0] = r_data.getNodeName();
				ps[1] = String.valueOf((char)r_data.getOccurrence());

				metadata = (FixMetaData)r_data.getDataTypeDecl();
				if (metadata == null) {
					metadata = new FixMetaData();
				}

				// The nested call resets hasRepeatRecord, so this level's value is saved and
				// restored around it, then set when the nested record is REPEAT.
				boolean	hasRepeatRecord1 = hasRepeatRecord;
				createDeclNode(schema, currentNode);
				hasRepeatRecord = hasRepeatRecord1;
				if  (metadata.rec_type == FixMetaData.REPEAT) {
					hasRepeatRecord = true;
				}
				break;
			default :
				break;
			}
		}
		// Nested calls overwrote last_field and hasField; restoring this level's values makes
		// checkSize examine this record's own last field.
		last_field = last_field1;
		hasField = hasField1;
		if (hasField) {
			checkSize(treenode);
		}
	}

	/**
	 * Derives an expected size from the record's last child, compares it with the record's
	 * reclength, and logs INVALID_FIELDSIZE when larger or INVALID_FIELDSIZE_S when smaller; a
	 * mismatch is never thrown.
	 */
	protected void checkSize(DefaultMutableTreeNode node)
	throws MessageException {

		FixMetaData		last_field_data;
		DataTypeDecl	dtData = null;
		DeclNodeData	data = (DeclNodeData)node.getUserObject();
		if (data.getNodeType() != FixSchema.RECORD_DECL) {
			return;
		}

		dtData = data.getDataTypeDecl();
		if (dtData == null) {
			return;
		}

		// Callers run this only after setting hasField, so last_field has been set at that point.
		last_field_data = (FixMetaData)last_field.getDataTypeDecl();
		if (last_field_data == null) {
			return;
		}
		DefaultMutableTreeNode	lastChild = (DefaultMutableTreeNode)node.getLastChild();
		DefaultMutableTreeNode	lastChild1
			= lastChild.getPreviousSibling();
		DeclNodeData	lastdata = (DeclNodeData)lastChild.getUserObject();
		int		last_type = lastdata.getNodeType();
		DeclNodeData	lastdata1 = null;
		int		last_type1 = 0;

		if (lastChild1 != null) {
			lastdata1 = (DeclNodeData)lastChild1.getUserObject();
			last_type1 = lastdata1.getNodeType();
		}

		FixMetaData	fix_dtData = (FixMetaData)dtData;
		int		all_field = 0;
		// When the last child is a field, the expected size is its allsize; allsize 40 against
		// reclength 50 logs INVALID_FIELDSIZE_S.
		if (last_type == CsvSchema.FIELD_DECL) {
			FixFieldDeclNodeData	f_lastdata
				= (FixFieldDeclNodeData)lastdata;
			FixMetaData	meta = (FixMetaData)f_lastdata.getDataTypeDecl();
			if (meta != null) {
				all_field = meta.allsize;
			}
		}
		else if (last_type == FixSchema.RECORD_DECL) {
			RecordDeclNodeData	r_lastdata
				= (RecordDeclNodeData)lastdata;
			FixMetaData	fix_Data = (FixMetaData)r_lastdata.getDataTypeDecl();
			if (fix_Data != null) {
				if (last_field != null) {
					// A REPEAT last child counts its whole block plus last_field: reclength 10,
					// repeat 3 and allsize 20 give 50, which matches a record reclength of 50 with
					// no warning.
					if (fix_Data.rec_type == FixMetaData.REPEAT) {
						int	recl = fix_Data.reclength;
						int	repeat = fix_Data.repeat;
						all_field = recl * repeat + last_field_data.allsize;
					}
					else if (fix_Data.rec_type == FixMetaData.NORMAL) {
						// For a NORMAL last child, a repeat block is added only when
						// hasRepeatRecord is set and the previous sibling is a REPEAT record;
						// otherwise only last_field's allsize counts.
						if (hasRepeatRecord == true) {
							if (lastChild != null) {
								if (last_type1 == FixSchema.RECORD_DECL){
									RecordDeclNodeData	r_lastdata1
										= (RecordDeclNodeData)lastdata1;
									FixMetaData	repeat_data
										= (FixMetaData)r_lastdata1.getDataTypeDecl();
									if (repeat_data.rec_type
										== FixMetaData.REPEAT) {
										int	recl = repeat_data.reclength;
										int	repeat = repeat_data.repeat;
										all_field = recl * repeat + last_field_data.allsize;
									}
									else {
										all_field = last_field_data.allsize;
									}
								}
								else {
									all_field = last_field_data.allsize;
								}
							}
							else {
								all_field = last_field_data.allsize;
							}
						}
						else {
							all_field = last_field_data.allsize;
						}
					}
				}
			}
		}

		// A comment as the last child leaves all_field at 0, so any positive reclength logs
		// INVALID_FIELDSIZE_S.
		if (all_field > fix_dtData.reclength) {
			String	name = data.getNodeName();
			String	s =
				MessageException.getMessage("INVALID_FIELDSIZE");
			Debug.println("<レコード名： " + name + ">" + s);
		}
		else if (all_field < fix_dtData.reclength) {
			String	name = data.getNodeName();
			String	s =
				MessageException.getMessage("INVALID_FIELDSIZE_S");
			Debug.println("<レコード名： " + name + ">" + s);
		}
	}


	/**
	 * The listener decides whether the rename is accepted; without one, every rename is accepted.
	 */
	boolean msgNameChanged(String oldName, String newName) {
		if (nameChangedListener != null) {
			return (nameChangedListener.nameChanged(oldName, newName));
		}
		return (true);
	}

	/**
	 * Each button shares its action as listener and is named after the command so setToolbarStatus
	 * can find it; clicking does not take focus from the tree.
	 */
	private JToolBar createToolbar(String[] names) {
		JToolBar	toolbar = new JToolBar();

		toolbar.setMargin(new Insets(0, 0, 0, 0));
		toolbar.setFloatable(false);

		int	n = names.length;
		for (int i = 0; i < n; i = i + 1) {
			if (names[i].equals("-")) {
				toolbar.addSeparator();
			} else {
				Action	act = (Action)actions.get(names[i]);
				if (act != null) {
					ImageIcon	icon =
						(ImageIcon)act.getValue(Action.SMALL_ICON);
					JButton	bt = new JButton(icon) {
						// Centers each button vertically in the bar.
						public float getAlignmentY() {
							return (0.5f);
						}
					};
					bt.setRequestFocusEnabled(false);
					bt.setMargin(new Insets(1, 1, 1, 1));
					bt.setName(names[i]);
					bt.setToolTipText(
						(String)act.getValue(Action.SHORT_DESCRIPTION));
					bt.addActionListener(act);
					toolbar.add(bt);
				}
			}
		}
		return (toolbar);
	}

	private JMenu creatMenu(String[][] items) {
		// The title gets "(E)" appended when the catalog text lacks an E, matching the mnemonic
		// set below; items use a plain 12-point font.
		String	s = MessageException.msgCatalog.getMessage("MENU_EDIT");
		if (s.indexOf("E") < 0) {
			s = s + "(E)";
		}
		JMenu	menu = new JMenu(s);
		menu.setMnemonic('E');
		Font	font1 = menu.getFont();
		Font	font = new Font(font1.getName(), Font.PLAIN, 12);
		menu.setFont(font);
		for (int i = 0; i < items.length; i = i + 1) {
			String	itemname = items[i][0];
			if (itemname.equals("-")) {
				menu.addSeparator();
			} else {
				// Every non-separator name in the table needs a registered action here. When the
				// mnemonic letter is missing from the description, it is appended: "Remove" with
				// "D" becomes "Remove(D)", and the check is case-sensitive.
				Action	act = (Action)actions.get(itemname);
				String	dec = (String)act.getValue(Action.SHORT_DESCRIPTION);
				if (items[i][1] != null) {
					if (dec.indexOf(items[i][1]) < 0) {
						dec = dec + "(" + items[i][1] + ")";
					}
				}
				JMenuItem	menuItem;
				if (items[i][2] == null) {
					menuItem = new JMenuItem(dec);
				} else {
					menuItem = new JCheckBoxMenuItem(dec);
				}
				menuItem.setName(itemname);

				menu.add(menuItem);
				ImageIcon	icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
				if (icon != null) {
					menuItem.setIcon(icon);
					menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
				}
				menuItem.addActionListener(act);
				if (items[i][1] != null) {
					menuItem.setMnemonic(items[i][1].charAt(0));
				}
				if (items[i][2] != null) {
					menuItem.setSelected(items[i][2].equals("Y"));
				}
				menuItem.setFont(font);

				// "2:155" passes mask 2 and key code 155 to getKeyStroke, while a value without a
				// colon becomes a key with no modifiers. A value that does not parse leaves the
				// item without an accelerator.
				if (items[i][3] != null) {
					try {
						String	sk = items[i][3];
						int		k = sk.indexOf(":");
						if (k >= 0) {
							int	mask = Integer.parseInt(sk.substring(0,k));
							int	keyid = Integer.parseInt(sk.substring(k + 1));
							menuItem.setAccelerator(
								KeyStroke.getKeyStroke(keyid, mask));
						}
						else {
							int	keyid = Integer.parseInt(sk);
							menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, 0));
						}
					}
					catch (Exception e) {
					}
				}
			}
		}
		return (menu);
	}
}
