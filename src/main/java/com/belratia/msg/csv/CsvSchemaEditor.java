/*
 * Provides a Swing editor for a CSV message schema, built on the DTD editor panel. The schema is
 * shown as a tree: the root holds the schema's properties (name, encoding, direction, url, header
 * flag, separator, quote), and its children are field and comment declarations. load turns a
 * CsvSchema into that tree, the two nested panels edit the selected root or field node in place,
 * and getSchema rebuilds a CsvSchema from the root's children whenever the content has changed.
 * Commands live in the inherited actions map, keyed by name. Tool bar buttons and menu items carry
 * the same names, so the enabled state of each action can be copied onto them. Importing runs a
 * dialog whose schema is fed back through load.
 */
package com.belratia.msg.csv;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XData;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.CommentDecl;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DTDException;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.ResultPanel;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
  * CsvSchemaEditor
  * This class is the class to make CSV message schema.
  */
public class CsvSchemaEditor 
			extends DTDEditorPanel 
			implements SchemaEditor {

	/** command to select a new field declaration
	 */
	public static final String CMD_NEW_FIELD 	= "FIELD";
	/** status flag: a new field declaration can be added
	 */
	public static final int CAN_NEW_FIELD 		= 0x100;

    /** import a schema with the import dialog
	 */
	static final String CMD_IMPORT_SCHEMA = "CMD_IMPORT";

	/**
	 * Buttons are created in this order; "-" adds a separator, and a name with no registered
	 * action is skipped by createToolbar.
	 */
	static String[] toolBarNames = {
		CMD_NEW_FIELD, 		"COMMENT", "-",
		"NODECOPY",		"REMOVE", 	"TOUP",		"TODOWN",
	};

	/**
	 * Every non-separator name must have an action in the actions map, since creatMenu reads its
	 * description without a null check. In an accelerator with a colon, the part before it is a
	 * modifier mask, so "2:" plus VK_F gives Ctrl+F (2 is InputEvent.CTRL_MASK); a bare number
	 * means the key with no modifier.
	 */
	static String[][] editMenus = {
	/* name, mnemonic (null: none), check state (null: plain item, Y, N), accelerator ("mask:key" or key) */
		{CMD_NEW_FIELD, 	"F", null, null}, {"COMMENT", "M", null, null}, {"-",null,null,null},
		{"NODECOPY", 	"C", null, "2:" + KeyEvent.VK_INSERT},
		{"REMOVE", 		"D", null, String.valueOf(KeyEvent.VK_DELETE)},{"-",null,null,null},
		{"FINDNODE", 			"F", null, "2:" + KeyEvent.VK_F},
		{"REFINDNODE", 	"R", null, String.valueOf(KeyEvent.VK_F3)},{"-",null,null,null},
		{"TOUP", 	"U", null, null}, {"TODOWN", 		"W", null, null}, {"-",null,null,null},
		{CMD_IMPORT_SCHEMA,	null,null,null},
	};

	/**
	 * Created lazily by getToolBar and getMenu and null until then, which is why resetEditStatus
	 * checks them before syncing components.
	 */
	private JToolBar toolBar = null;
	private JMenu menu = null;

	/**
	 * Properties from the last load call, kept as returned by cloneProperties; getMsgName reads
	 * its "name" entry, and importSchema falls back to it when the tree root cannot supply
	 * properties.
	 */
	private Properties ps;	//properties for CSV schema
	/**
	 * Schema from the last load or getSchema call; getSchema hands it back unchanged while the
	 * editor reports no change.
	 */
	private CsvSchema csvSchema;

	/**
	 * Both listeners are optional; close clears them, after which msgNameChanged accepts every
	 * rename.
	 */
	private SchemaEditor.NameChangedListener nameChangedListener = null;
	private SchemaEditor.ExceptionListener exceptionListener = null;

	// To import schema
	private String defaultFilePath = null;

	/**
	 * Default constructor 
	 */
	public CsvSchemaEditor() {
		super(null, true, false);
        // Runs after the superclass constructor, so the field and import actions join the
        // inherited actions map before any tool bar or menu is built from it.
        registActionEx();
	}


	public String getMsgType() {
		return "CSV";
	}

	public String getMsgName() {
		// Needs a prior load call, since before it ps is still null.
		return ps.getValue("name");
	}

	public void close() {
		// Only the listeners are dropped; the tree and the cached schema stay as they are.
		nameChangedListener = null;
		exceptionListener = null;
	}

	/**
	 * register the panels to edit each kind of node
	 */
	protected void registContentsEditorPanel() {
		// Each CSV panel is initialized against this editor before it is registered, which builds
		// its widgets. Comment and data-type panels are registered by class name, taken from the
		// package of DTDEditorPanel.
		ContentsEditPanel panel = new CsvDeclPanel();
		panel.init(this);
		setContentsEditPanel( CsvSchema.CSV_DECL, panel);	//CSV declaration

		panel = new FieldDeclPanel();
		panel.init(this);
		setContentsEditPanel( CsvSchema.FIELD_DECL, panel);	//field declaration

		String s = getPackageName(DTDEditorPanel.class) + ".";
		setContentsEditPanel(DeclNodeData.COMMENT, s + "CommentDeclPanel");
		setContentsEditPanel(DeclNodeData.DATATYPE_DECL, s + "DataTypeDeclPanel");
	}


	protected void resetEditStatus() {
		// Status starts from zero on every call, so an early return below leaves every CAN_ bit
		// off.
		if( status != 0 ) {
			status = 0;
			hasSetActionStatus = false;
		}
				
		DefaultMutableTreeNode selNode = getSelectedTreeNode();

		if( selNode == null) {
			return;
		}
		if ( ! getContentsViewVisible()) { //struct tree panel is active
			return;
		}

		DeclNodeData select = (DeclNodeData)selNode.getUserObject();
		if (select == null) {				//neither
			return;
		}

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();		
		
		//new field and comment declaration
		status = CAN_NEW_FIELD | CAN_NEW_COMMENT;
		// Adding a field or comment is allowed for any selection, but the root CSV declaration can
		// be neither copied nor removed.
		if( select.getNodeType() != CsvSchema.CSV_DECL ) {
			status |= CAN_NODECOPY | CAN_REMOVE;		//copy, delete
		}
		// Moving is allowed only away from the parent's ends: with three fields under the root,
		// the first can move only down, the middle both ways and the last only up. The root has no
		// parent and so never moves.
		if( parent != null) {
			if( parent.getFirstChild() != selNode ) {
				status |= CAN_TO_UP;		//to up
			}
			if( parent.getLastChild() != selNode ) {
				status |= CAN_TO_DOWN;		//to down
			}
		}
		status |= CAN_FINDNODE;		//find
		// Find-again needs an earlier search text; searchText must not be null here.
		if( ! searchText.equals("")) {
			status |= CAN_REFINDNODE;	//find again
		} else {
			status &= ~CAN_REFINDNODE;
		}

		((Action)actions.get( CMD_NEW_FIELD)).setEnabled((status & CAN_NEW_FIELD) != 0);
		((Action)actions.get( "COMMENT")).setEnabled((status & CAN_NEW_COMMENT) != 0);

		((Action)actions.get( "NODECOPY")).setEnabled((status & CAN_NODECOPY) != 0);
		((Action)actions.get( "REMOVE")).setEnabled((status & CAN_REMOVE) != 0);

		((Action)actions.get( "TOUP")).setEnabled((status & CAN_TO_UP) != 0);
		((Action)actions.get( "TODOWN")).setEnabled((status & CAN_TO_DOWN) != 0);

		((Action)actions.get( "FINDNODE")).setEnabled((status & CAN_FINDNODE) != 0);
		((Action)actions.get( "REFINDNODE")).setEnabled((status & CAN_REFINDNODE) != 0);

		// Each action's enabled flag above mirrors one bit of status. The import action is not
		// touched here and keeps the state set in registActionEx.
		hasSetActionStatus = true;

		if( toolBar != null ) {
			setToolbarStatus();
		}
		if( menu != null ) {
			setMenuStatus();
		}
	}


	/**
	 * Matches components to actions by component name, which createToolbar sets to the command
	 * name; separators and unnamed components are skipped.
	 */
	void setToolbarStatus() {
		int n = toolBar.getComponentCount();
		for (int i=0; i<n; i++) {
			Component component = toolBar.getComponent(i);
			String name = component.getName();
			if (name != null) {
				Action action = (Action)actions.get( name );
				if( action != null ) {
					component.setEnabled(action.isEnabled());
				}
			}
		}
	}

	/**
	 * Same matching for the edit menu, whose items get their names in creatMenu.
	 */
	void setMenuStatus() {
		int n = menu.getMenuComponentCount();
		for (int i=0; i<n; i++) {
			Component component = menu.getMenuComponent(i);
			String name = component.getName();
			if (name != null) {
				Action action = (Action)actions.get( name );
				if( action != null ) {
					component.setEnabled(action.isEnabled());
				}
			}
		}
	}

	public void setNameChangedListener(SchemaEditor.NameChangedListener listener) {
		nameChangedListener = listener;
	}

	public void setExceptionListener(SchemaEditor.ExceptionListener listener) {
		exceptionListener = listener;
	}	

	public void setDefaultFilePath(String path) {
		defaultFilePath = path;
	}	


	void importSchema() {

		Frame f = getOwnerFrame();
    	// Without an owning frame the dialog has no parent, so the import is skipped without a
    	// message.
    	if(f == null) {
    		return;
    	}
		ImportCSVDialog dialog = new ImportCSVDialog(f,
										MessageException.getMessage(CMD_IMPORT_SCHEMA),
										defaultFilePath);

		//set location of this dialog
		Point p = f.getLocation();
		// Centers the dialog over the frame: an 800-pixel frame and a 400-pixel dialog give an
		// offset of (800 - 400) / 2 = 200 from the frame's left edge.
		p.translate( (f.getWidth() -dialog.getWidth())/2, (f.getHeight()-dialog.getHeight())/2);
		dialog.setLocation(p);

		// This local ps shadows the field. Properties come from the tree root when possible, so
		// edits made to the root carry into the reload; otherwise the last loaded set is used.
		Properties ps = null;
		try {
			ps = this.getProperties();
		} catch(Exception e) { //can't get this object
			ps = this.ps;
		}
		// The current encoding property preselects the dialog's encoding.
		dialog.setEncoding( ps.getValue("encoding"));	//default encoding

		dialog.setVisible(true);

		String errMsg = null;

		try {
			// Results are read only after setVisible returns.
			CsvSchema schema = dialog.getCsvSchema();
			// A null schema returns before changeContents, so the editor is not flagged as
			// changed.
			if( schema == null ) {	// The dialog has already message
				return;
			}
			String encoding = dialog.getEncoding();
			if( encoding != null ) {
				ps.repleace("encoding", encoding);
			}
			// Reloading replaces the whole tree with the imported declarations while keeping the
			// current root properties, with only the encoding updated.
			this.load( null, ps, schema);
		} catch( DTDException e) {
			String systemId = e.getSystemId();
			if( systemId != null ) {
				errMsg = systemId +
							"<" + e.getLineNumber() +"," +
							e.getColumnNumber() + "> :" + e.getMessage();
			} else {
				errMsg = "<" + e.getLineNumber() +"," +
							e.getColumnNumber() + "> :" + e.getMessage();
			}
		} catch( Exception e ) {
			errMsg = e.getMessage();
		}
		// Reached after success and after a caught failure alike, so the contents are flagged as
		// changed even when load threw.
		changeContents();
		if( errMsg != null ) {
			JOptionPane.showMessageDialog(this, errMsg );
		}

	}


	/**
	 * get the parent frame of this control
	 *@return: remainder=parent frame
	 */
	protected Frame getOwnerFrame() {
		// Walks up the container chain until a Frame is found and returns null when the panel is
		// not inside any frame.
		Container parent = this;
		while( (parent != null) && (! (parent instanceof Frame))) {
			parent = parent.getParent();
		}
		if(parent != null) {
			return (Frame)parent;
		}
		return null;
	}

	/**
	 * add a new field declration node
	 */
	public void addNewFieldDeclNode() {
		// The new node's place depends on the selection. With the root selected it is appended
		// after the last child; with the root's child at index 2 selected it is inserted at index
		// 3. A selection whose parent is not the root puts nothing into the tree.
		DefaultMutableTreeNode selNode = getSelectedTreeNode();
		if( selNode == null ) {
			return;
		}

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DeclNodeData select = (DeclNodeData)selNode.getUserObject();
		if (select == null) {
			return;
		}
		// The name comes from the inherited getNewDefaultNodeName with the "New_Field_" base; how
		// the suffix is chosen is left to that method.
		String name = getNewDefaultNodeName( "New_Field_" );

		int type = select.getNodeType();

		/* create a new tree-node */
		DefaultMutableTreeNode node;
		node = new DefaultMutableTreeNode(new FieldDeclNodeData(name));
		addToDefaultNode(node);

		if( type == CsvSchema.CSV_DECL ) {	//CSV declaration is selected
			root.add(node);
			// root.add bypasses the model, so nodeStructureChanged is needed for the tree to show
			// the child; the other branch uses insertNodeInto, which notifies the model's
			// listeners itself.
			treeModel.nodeStructureChanged(root);
		} else {
			if( selNode.getParent() != root ) {
				return;
			}
			int pos = treeModel.getIndexOfChild(root, selNode);
			treeModel.insertNodeInto(node, root, pos+1);
		}
		// Selecting the new node brings it into the field panel, and changeContents then flags the
		// schema as modified.
		setSelectedTreeNode(node);

		changeContents();
	}


	/**
	 * create a new default node name
	 * @param type: node type to create
	 * @return: remainder=a new node name 
	 */
	protected String getNewDefaultNodeName(int type) {
		// Only field declarations get the "New_Field_" base; every other type keeps the inherited
		// naming.
		if( type == CsvSchema.FIELD_DECL ) {	//field declaration
			String basename = "New_Field_";
			return getNewDefaultNodeName( basename);
		}
		return super.getNewDefaultNodeName(type);
	}


	/**
	 * set action data
	 * 
	 */
	protected void registActionEx() {
		// The field action is stored under the "FIELD" key used by the tool bar and menu tables,
		// while its tooltip text is looked up under "CMD_NEW_FIELD".
		Action a = new AbstractAction(CMD_NEW_FIELD,
					ImageLoader.load("field.gif", CMD_NEW_FIELD )) {
				public void actionPerformed(ActionEvent e) {
					addNewFieldDeclNode();
				}				
			};
		String v = MessageException.getMessage( "CMD_NEW_FIELD" );
		a.putValue( Action.SHORT_DESCRIPTION, v);
		actions.put( CMD_NEW_FIELD, a);

		// import command
		v = MessageException.getMessage(CMD_IMPORT_SCHEMA);
		// The import action has no icon and appears only in editMenus.
		a = new AbstractAction(CMD_IMPORT_SCHEMA) {
				public void actionPerformed(ActionEvent e) {
					importSchema();
				}				
			};
		// resetEditStatus never changes this action, so import stays available whatever node is
		// selected.
		a.setEnabled(true);
		a.putValue( Action.SHORT_DESCRIPTION, v);
		actions.put( CMD_IMPORT_SCHEMA, a);
	}

	/**
	 * get edit panel to edit the contents of this object
	 */
	public Component getEditorPanel() {
		return this;
	}

	/**
	 * get tool bar to edit the contents of this object
	 */
	public JToolBar getToolBar() {
		if( toolBar == null ) {
			// Synced right after creation, so the new buttons start with the actions' current
			// enabled state.
			toolBar = createToolbar(toolBarNames);
			setToolbarStatus();
		}		
		return toolBar;
	}

	/**
	 * get menu of command to edit the contents of this object
	 *  this item is for Edit Menu of menu bar
	 */
	public JMenu getMenu() {
		if( menu == null ) {

			menu = creatMenu(editMenus);
			// Enabled states are refreshed each time the menu opens, so items match the current
			// selection even if resetEditStatus ran before the menu existed.
			menu.addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e){	//enable status will be changed when menu will be viewed
					setMenuStatus();
			}
				public void menuDeselected(MenuEvent e){}
				public void menuCanceled(MenuEvent e){}
			});
			
			setMenuStatus();
		}		
		return menu;
	}

	/**
	 * get component to view pop menu
	 */
	public Component getPopMenuComponent() {
		return tree;
	}

	public Properties getProperties() throws MessageException{
		try {
			// The root's user object must be a CsvDeclNodeData; any failure here, such as a failed
			// cast, is wrapped in a MessageException carrying the message name.
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
			CsvDeclNodeData rootdata = (CsvDeclNodeData)root.getUserObject();
			return rootdata.getProperties();
		} catch( Exception e) {
			throw new MessageException(null, this.getMsgName(),
										getMsgName(), 0, 0, e);
		}
	}

	/**
	 * Set the schema to edit
	 * @param params: name & properties
	 * @param ps: properties of the schema
	 * @param schema: object of schema
	 *@exception MessageException
	 */
	public void load(Properties params, Properties ps, Object schema)
													throws MessageException{
		//clone properties data
		this.ps = ps.cloneProperties();
		csvSchema = (CsvSchema)schema;

		// The root node is built over the kept properties, and CsvDeclPanel edits the Properties
		// returned by the root's getProperties.
		CsvDeclNodeData rootdata = new CsvDeclNodeData(this.ps);
		DefaultMutableTreeNode root =  new DefaultMutableTreeNode(rootdata); //new root copy of declaration

		// A fresh model is created on every load, and the default-node list is emptied so nodes
		// from the earlier schema do not stay in it.
		treeModel = new DefaultTreeModel(root);
		defaultNodes.removeAllElements();

		// With no schema the tree holds only the root, expanded and selected, and the editor
		// starts unchanged.
		if( csvSchema == null ) {
			tree.setModel(treeModel);
			treeModel.nodeStructureChanged(root);
			tree.expandRow(0);				//Expand root Tree-item
			tree.setSelectionRow(0);
																			   
			dtdChanged = false;
			return;
		}

		// Declarations are added under the root in schema order. Comments become comment nodes,
		// with null text turned into an empty string; fields keep their data type; every other
		// declaration type is dropped.
		DeclNodeList nodes = csvSchema.getAllDeclNode();
		// build the tree nodes from the declarations
		int n = nodes.size();
	    for (int i = 0; i < n; i ++) {
			DeclNode node = nodes.elementAt(i);
			int nodetype = node.getNodeType();
			DefaultMutableTreeNode treeNode = null;
			DeclNodeData userdata;
			switch (nodetype) {
				case DeclNode.COMMENT:		//#comment
					String s = ((CommentDecl) node).getComment();
					if (s == null) {
						s = "";
					}
					userdata = new DeclNodeData(DeclNodeData.COMMENT, "COMMENT", s);
					treeNode = new DefaultMutableTreeNode(userdata);
					break;
				case CsvSchema.FIELD_DECL:		//field
					userdata = new FieldDeclNodeData((FieldDecl)node);
					userdata.setDataTypeDecl( node.getDataTypeDecl());
					treeNode = new DefaultMutableTreeNode(userdata);
					break;
				default:
					break;
			}
			if( treeNode != null) {
				root.add(treeNode);
			}
		}

		// The model is installed only after all children are added, so the tree shows the finished
		// structure at once.
		tree.setModel(treeModel);
		tree.expandRow(0);
		tree.setSelectionRow(0);
		setStructViewVisible(true);
		setContentsViewVisible(true);
																		   
		// The load itself does not count as a change; resetEditStatus then enables the commands
		// for the selected root.
		dtdChanged = false;
		
		resetEditStatus();
	}

	/**
	 * Get schema that is edited by this editor
	 * @return Object schema (for example, it is DTD object of XML DTD)
	 * @exception MessageException
	 */
	public Object getSchema() throws MessageException {
		// While nothing has changed since the load, the loaded schema object is returned as is, so
		// repeated calls share one object.
		if ( (csvSchema != null) && ! this.isChanged()) {
			return csvSchema;
		}

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		CsvDeclNodeData rootdata = (CsvDeclNodeData)root.getUserObject();

		// Otherwise a new schema is built from the root's children in tree order and cached in
		// csvSchema.
		csvSchema = new CsvSchema();

		DefaultMutableTreeNode currentNode = null;
		// getFirstChild throws for a root with no children; the empty catch leaves currentNode
		// null, giving an empty schema.
		try {
			currentNode = (DefaultMutableTreeNode)root.getFirstChild();
		} catch(Exception e) {
		}

		try {
			while (currentNode != null ) {
				DeclNodeData userobj = (DeclNodeData)currentNode.getUserObject();
				int nodetype = userobj.getNodeType();

				DeclNode declnode = null;
				switch (nodetype ) {
					case DeclNodeData.COMMENT:		//#comment
						declnode = new CommentDeclNode(csvSchema,
												(String)userobj.getNodeValue());
						break;
					case CsvSchema.FIELD_DECL:	//field
						declnode = new FieldDecl(csvSchema, userobj.getNodeName());
						((FieldDecl)declnode).setDataTypeDecl(userobj.getDataTypeDecl());
						break;
					default:
						break;
				}

				if( declnode != null) {
					csvSchema.appendChild(declnode);
				} else {
					// A node of any type other than comment or field is reported through
					// MessageException.error, with its type description and name.
					MessageException.error("INVALID_DECL",
										new Object[] {
											userobj.getNodeTypeNameDes(),
											userobj.getNodeName() }, null);
				}
				currentNode = currentNode.getNextSibling();
			}
		} finally {
			// After a complete walk currentNode is null, so lastErrorNode is cleared; if an
			// exception ends the loop early, it keeps the node being processed.
			lastErrorNode = currentNode;		//node where an error occurred
		}

		return csvSchema;
	}

	
	/**
	 * To change message name
	 * @param oldName: old name
	 * @param newName: new name
	 * @return
	 */
	boolean msgNameChanged( String oldName, String newName ) {
		// The listener can veto a rename by returning false; with no listener, every rename is
		// accepted.
		if( nameChangedListener != null ) {
			return nameChangedListener.nameChanged(oldName, newName);
		}
		return true;
	}

	
	/**
	 * create tool bar
	 */
	private JToolBar createToolbar( String[] names ) {
		JToolBar toolbar = new JToolBar();
		toolbar.setMargin(new Insets(0, 0, 0, 0));
		// The bar cannot be dragged off. Each button uses its action as listener, so a click runs
		// the action, and its name is the command name that setToolbarStatus looks up.
		toolbar.setFloatable(false);

		int n = names.length;
		for( int i = 0; i < n; i ++ ) {
			if ( names[i].equals("-") ) {
				toolbar.addSeparator();
			} else {			
				Action act = (Action)actions.get( names[i] );
				if( act != null ) {
					// Buttons show only the action's icon, while the action's description becomes
					// the tooltip.
					ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
					JButton bt = new JButton(icon) {
										//center the button vertically in the tool bar
										public float getAlignmentY() {
											return 0.5f;
										}
									};
					// Buttons do not take focus on click, so keyboard focus stays in the tree or
					// edit panel.
					bt.setRequestFocusEnabled(false);
					bt.setMargin(new Insets(1, 1, 1, 1));
					bt.setName( names[i]);
					bt.setToolTipText((String)act.getValue(Action.SHORT_DESCRIPTION));
					bt.addActionListener( act );
					toolbar.add(bt);
				}
			}
		}
		return toolbar;
	}

	private JMenu creatMenu( String[][] items ) {
		String s = MessageException.msgCatalog.getMessage("MENU_EDIT");
		// The Edit title gets "(E)" appended when the catalog text has no capital E, so the 'E'
		// mnemonic has a visible letter.
		if( s.indexOf("E") < 0 ) {
			s = s + "(E)";
		}
		JMenu menu = new JMenu( s );
		menu.setMnemonic('E');
		Font font1 = menu.getFont();
		// Every item uses a plain 12-point font from the menu's font family.
		Font font = new Font(font1.getName(), Font.PLAIN, 12);
		menu.setFont(font);		

		for( int i = 0; i < items.length; i ++ ) {
			String itemname = items[i][0];
			if ( itemname.equals("-")) {
				menu.addSeparator();
			} else {
				Action act = (Action)actions.get(itemname);
				String dec = (String)act.getValue(Action.SHORT_DESCRIPTION);
				// The mnemonic letter is appended in parentheses only when the description lacks
				// it, case-sensitively; a description without "D" becomes "...(D)".
				if( (items[i][1] != null) && (dec.indexOf(items[i][1]) < 0 )) {
					dec = dec + "(" + items[i][1] + ")";
				}
				// A non-null check-state column makes a check-box item, selected when the column
				// is "Y"; no entry in editMenus uses this.
				JMenuItem menuItem = (items[i][2] == null )
						? new JMenuItem(dec)
						: new JCheckBoxMenuItem(dec);
				menuItem.setName( itemname );
				menu.add( menuItem );

				ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
				if( icon != null ) {
					menuItem.setIcon( icon );
					menuItem.setHorizontalTextPosition(AbstractButton.RIGHT);
				}
				menuItem.addActionListener( act );

			 	if(items[i][1] != null) {
					menuItem.setMnemonic( items[i][1].charAt(0));
				}
				if( items[i][2] != null ) {
					menuItem.setSelected( items[i][2].equals("Y"));
				}
				menuItem.setFont(font);
				// A malformed accelerator fails in Integer.parseInt, and the catch leaves the item
				// without an accelerator.
				if( items[i][3] != null ) {
					try {
						String sk = items[i][3];
						int k = sk.indexOf(":");
						if( k >= 0 ) {
							int mask = Integer.parseInt(sk.substring(0,k));
							int keyid = Integer.parseInt(sk.substring(k+1));
							menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, mask));
						} else {
							int keyid = Integer.parseInt(sk);
							menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, 0));
						}
					} catch(Exception e) {}
				}
			}
		}
		return menu;
	}


	/**
	 * class CsvDeclNodeData
	 * This is user-data class of top-node of JTree
	 */
	public static class CsvDeclNodeData
							extends DeclNodeData {

		CsvDeclNodeData( Properties ps) {
			// The node name comes from the "name" property at construction;
			// CsvDeclPanel.nameChanged later updates both together.
			super(CsvSchema.CSV_DECL, ps.getValue("name"), ps );
		}

		Properties getProperties() { return (Properties)getNodeValue(); }
	}

	/**
	 * class FieldDeclNodeData
	 * This is user-data class of field-node of JTree
	 */
	public static class FieldDeclNodeData
							extends DeclNodeData {

		public FieldDeclNodeData( String name) {
			// Starts without a data type; the value stays null until a panel edit stores one.
			super(CsvSchema.FIELD_DECL, name );
		}
		public FieldDeclNodeData( String name, DataTypeDecl dt) {
			super(CsvSchema.FIELD_DECL, name );
			nodevalue = dt;
		}
		public FieldDeclNodeData( FieldDecl decl) {
			super(CsvSchema.FIELD_DECL, decl.getNodeName() );
			nodevalue = decl.getDataTypeDecl();
		}

		/**
		 * make a new FieldDecl
		 * @param owner: owner of this object
		 */
		public FieldDecl getDeclMode( DeclNode owner) {
			// A data type whose isDefalut is true is dropped, so the new declaration carries no
			// data type at all rather than a default one.
			FieldDecl fd = new FieldDecl( owner, getNodeName());
			DataTypeDecl dt = (DataTypeDecl)nodevalue;
			if( dt != null ){
				if (dt.isDefalut()) {
					dt = null;			//no specify
				}
			}
			fd.setDataTypeDecl(dt);
			return fd;
		}

		protected Object clone() {
			// The copy gets the same name and its own clone of the data type, so the two nodes do
			// not share one DataTypeDecl object.
			FieldDeclNodeData data = new FieldDeclNodeData( nodename);
			if( nodevalue != null ) {
				data.nodevalue = ((DataTypeDecl)nodevalue).clone();
			}
			return data;
		}

		public String getNodeTypeNameDes(){
			return MessageException.getMessage("FIELD_DECL");
		}

		public String getNodeTypeName(){
			return "Field";
		}

		public DataTypeDecl getDataTypeDecl() {
			// The data type lives in nodevalue; getSchema and FieldDeclPanel read it back through
			// this method.
			return (DataTypeDecl)nodevalue;
		}
		public void setDataTypeDecl(DataTypeDecl dtDecl) {
			nodevalue = dtDecl;
		}

		public ImageIcon getImageIcon() {
			return ImageLoader.load("field.gif", "Field");
		}
	}

	/**
	 * class CsvDeclPanel
	 * This class is panel for property of this CSV schema of myself
	 */
	public static class CsvDeclPanel
							extends ContentsEditPanel {
			
		ComboTextFieldEx dirField;
		JCheckBox withdtd;
		TextFieldEx urlField;
		
		ComboTextFieldEx splitField;
		ComboTextFieldEx quoteField;

		protected TextFieldEx nameField;
		protected ComboTextFieldEx encodingField;
		protected ResultPanel result;

		/**	Property Panel
		 */
		protected JPanel propertyPanel;

		/**
		 * NON is the catalog's undefined marker. It is the first entry of each list, and
		 * propertyChanged maps it back to null.
		 */
		static String NON = DTDEditorPanel.msgCatalog.getMessage("UNDEF_MARK");
		static String[] ENCODINGS;
		static {
			// ENCODINGS puts NON at index 0, so every real encoding sits one place later than in
			// the MIME2Java list.
			String[] codes = MIME2Java.getAllStandardEncoding();
			ENCODINGS = new String[codes.length +1];
			ENCODINGS[0] = NON;
			System.arraycopy(codes, 0,ENCODINGS, 1,codes.length);
		}

		/**
		 * SPLITS index 1 stands for whitespace separation and is stored as a quoted space;
		 * setTreeNode maps a stored space back to index 1.
		 */
		String[] SPLITS = {NON,"Space&Tab", ";", ":", ",", "|"};
		String[] QUOTES = {NON, "\"", "'"};

		/**
		 * Default constructor 
		 */
		public CsvDeclPanel() {
			super();
		}

		/**
		 * initializaed this panel
		 *@param: parentPanel owner of this panel
		 */
		public void init( DTDEditorPanel parentPanel ) {
			// The layout stacks three blocks: the name, the property grid and a result view that
			// takes the remaining height.
			this.parentPanel = parentPanel;
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridy = 0;
			gc.gridx = 0;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1;
			gc.insets = new Insets(2, 2, 2, 2);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.fill = GridBagConstraints.BOTH;

			JPanel tp = new JPanel();
			tp.setLayout(new GridBagLayout());
			tp.setOpaque(true);
			tp.setBorder(BorderFactory.createTitledBorder(MessageException.getMessage("CSV_DECL")));

			JLabel label = new JLabel(MessageException.getMessage("LAB_NAME"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			nameField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								// Whitespace around the typed name is trimmed before it is
								// checked.
								nameChanged(value.trim());
								return true;
							}
						};
			tp.add(nameField, c);

			add(tp, gc);
			gc.gridy ++;

			//property
			propertyPanel = new JPanel();
			propertyPanel.setLayout(new GridBagLayout());
			propertyPanel.setOpaque(true);
			propertyPanel.setBorder(BorderFactory.createTitledBorder(
										ContentsEditPanel.getMessage("TL_PROPERTY")));

			//encoding
			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 0.0;
			label = new JLabel( getMessage("LAB_ENCODING"));
			propertyPanel.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			encodingField = new ComboTextFieldEx (false) {
							public boolean valueChanged( Object source, String value) {
								propertyChanged("encoding",value);
								return true;
							}
						};
			// The list is filled with events off, the same pattern setTreeNode uses around its
			// programmatic selections.
			encodingField.setEnabledEvent(false);
			encodingField.setList(ENCODINGS);
			encodingField.setEnabledEvent(true);
			propertyPanel.add(encodingField, c);

			//direction
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel(MessageException.getMessage("LAB_DIRECTION"));
			propertyPanel.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			dirField = new ComboTextFieldEx (false) {
							public boolean valueChanged( Object source, String value) {
								propertyChanged("direction",value);
								return true;
							}
						};
			// Direction values are fixed strings written as they are into the "direction"
			// property.
			dirField.addItem("INPUT");
			dirField.addItem("OUTPUT");
			dirField.addItem("APPEND");
			propertyPanel.add(dirField, c);

			//url
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel(MessageException.getMessage("LAB_DOC_URL"));
			propertyPanel.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			urlField = new TextFieldEx () {
							public boolean valueChanged( Object source, String value) {
								propertyChanged("url",value);
								return true;
							}
						};
			propertyPanel.add(urlField, c);

			//with head
			c.gridx = 1;
			c.gridy ++;
			c.weightx = 1.0;
			withdtd = new JCheckBox(MessageException.getMessage("LAB_WITHHEAD"));
			withdtd.setFont( getDefaultFont() );
			withdtd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The box writes "YES" or "NO"; setTreeNode shows a missing value as unchecked
					// and "yes" in any case as checked.
					String value = (CsvDeclPanel.this.withdtd.isSelected())
												? "YES" : "NO";
					propertyChanged( "withhead",value);
				}});
			
			propertyPanel.add(withdtd, c);
			add(propertyPanel, gc);
			gc.gridy ++;

			// split
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel(MessageException.getMessage("LAB_SPLIT"));
			propertyPanel.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			splitField = new ComboTextFieldEx (false) {
							public boolean valueChanged( Object source, String value) {
								// The whitespace choice is stored as a quoted single space, which
								// setTreeNode strips back to a space when the node is shown again.
								if( value.equals("Space&Tab")) {
									value = "\" \"";
								}
								propertyChanged("split",value);
								return true;
							}
						};
			splitField.setEnabledEvent(false);
			splitField.setList(SPLITS);
			splitField.setEnabledEvent(true);
			propertyPanel.add(splitField, c);

			// quote
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel(MessageException.getMessage("LAB_QUOTE"));
			propertyPanel.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			quoteField = new ComboTextFieldEx (false) {
							public boolean valueChanged( Object source, String value) {
								propertyChanged("quote",value);
								return true;
							}
						};
			quoteField.setEnabledEvent(false);
			quoteField.setList(QUOTES);
			quoteField.setEnabledEvent(true);
			propertyPanel.add(quoteField, c);


			//result view
			gc.gridwidth = 0;
			gc.gridheight = 0;
			gc.weighty = 1.0;
			gc.weightx = 1.0;
			result = new ResultPanel(parentPanel);
			add(result, gc);
		}

		protected void nameChanged( String value ) {
			CsvDeclNodeData data = (CsvDeclNodeData)node.getUserObject();
			String s = data.getNodeName();
			// Unchanged text returns at once, so leaving the field without an edit neither
			// validates nor notifies.
			if( s.equals(value) ) {
				return;
			}
			boolean b = isName(value);
			// The listener is asked only for a valid name, since the first test short-circuits. If
			// the listener returns false, the field shows the stored name again.
			if( ! b || ((CsvSchemaEditor)parentPanel).msgNameChanged(s, value) ) {
				if( ! b ) {
					JOptionPane.showMessageDialog(
										parentPanel,
										getMessage("INVALID_NAME", value));
					nameField.setText( s );
					return;
				}

				// On acceptance the node name and the "name" property change together. The tree is
				// refreshed and the root row reselected, so this panel stays bound to the root.
				data.setNodeName(value);
				Properties ps = data.getProperties();
				ps.repleace("name", value);

				JTree tree = parentPanel.getStructTree();		
				DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();

				nodeStructureChanged();

				tree.setSelectionRow( 0);
				contentsChanged();
			} else {
				nameField.setText( s );
			}
		}

		/**
		  * change property value
		  *@param: field name
		  *@param: value
		  */
		protected void propertyChanged( String field, String value) {
			CsvDeclNodeData data = (CsvDeclNodeData)node.getUserObject();
			Properties ps = data.getProperties();

			// Empty text and the NON marker both become null before being stored, so choosing
			// "undefined" passes null to repleace.
			if( (value != null) && (value.length() == 0)) {
				value = null;
			} else if ( NON.equals(value) ) {
				value = null;
			}
			ps.repleace( field, value);
		
			// The result view lists every property, one per line, after each change.
			result.setText(ps.toString("\n", false));

			contentsChanged();
		}


		/**
		  * set user data of declaration
		  *@param: tree-node
		  */
		public void setTreeNode( DefaultMutableTreeNode node ) {
			// super.setTreeNode stores node, which nameChanged and propertyChanged later read.
			super.setTreeNode(node);
			Object obj = node.getUserObject();
 			CsvDeclNodeData data = (CsvDeclNodeData)obj;
			nameField.setText(data.getNodeName());

			Properties ps = data.getProperties();
			if( ps == null ) {
				return;
			}

			String value = ps.getValue("encoding");
			encodingField.setEnabledEvent(false);
			// An empty or missing encoding selects NON. The match ignores case, so "utf-8" selects
			// a listed "UTF-8", and a name not in the list is shown as typed text.
			if( (value == null) || (value.length() == 0) ) {
				encodingField.setSelectedIndex(0);	//NON
			} else {
				int n = ENCODINGS.length;
				int selectedIndex = -1;
				for( int i = 0; i < n; i ++ ) {	//case insensitive
					if( value.equalsIgnoreCase(ENCODINGS[i]) ) {
						encodingField.setSelectedIndex( i);
						selectedIndex = i;
						break;
					}
				}
				if( selectedIndex < 0 ) { //this name is not in the list
					encodingField.setSelectedItem(value);
				}
			}
			encodingField.setEnabledEvent(true);

			value = ps.getValue("direction");
			dirField.setEnabledEvent(false);
			// An empty direction selects the first item; any other value is selected by its exact
			// text.
			if( (value == null) || (value.length() == 0) ) {
				dirField.setSelectedIndex(0);
			} else {
				dirField.setSelectedItem(value);
			}
			dirField.setEnabledEvent(true);

			value = ps.getValue("url");
			if (value == null) {
				urlField.setText("");
			} else {
				urlField.setText(value);
			}

			value = ps.getValue("withhead");
			if( value == null ) {
				withdtd.setSelected(false);
			} else {
				withdtd.setSelected(value.equalsIgnoreCase("YES"));
			}

			//split
			value = ps.getValue("split");
			splitField.setEnabledEvent(false);
			if( (value == null) || (value.length() == 0) ) {
				splitField.setSelectedIndex(0);		//NON
			} else {
				// A value wrapped in double quotes is unwrapped first, so the stored quoted space
				// becomes " " and selects index 1. Other values are searched from index 2: ";"
				// selects index 2, while an unlisted separator such as "#" leaves k at 0 and shows
				// NON.
				if( value.startsWith("\"") && value.endsWith("\"") && (value.length() > 1) ) {
					int len = value.length();
					value = value.substring(1, len -1);
				}
				if( ! value.equals(" ") ) {
					int k = 0;
					for( int i = 2; i < SPLITS.length; i ++ ) {
						if( value.equals(SPLITS[i])) {
							k = i;
							break;
						}
					}
					splitField.setSelectedIndex(k);
				} else {
					splitField.setSelectedIndex(1);
				}
			}
			splitField.setEnabledEvent(true);

			//quote
			value = ps.getValue("quote");
			quoteField.setEnabledEvent(false);
			if( (value == null) || (value.length() == 0) ) {
				quoteField.setSelectedIndex(0);		//NON
			} else {
				// Only the first character decides: a leading double quote selects index 1, a
				// single quote index 2, anything else NON.
				switch( value.charAt(0) ) {
					case '"' :
						quoteField.setSelectedIndex(1);
						break;
					case '\'' :
						quoteField.setSelectedIndex(2);
						break;
					default:
						quoteField.setSelectedIndex(0);		//NON
				}
			}
			quoteField.setEnabledEvent(true);

			result.setText(ps.toString("\n", false));
		}
		
		/**
		 * A name must start with a letter and continue with letters, digits or underscores:
		 * "Msg_1" passes, "1Msg" and "Msg-1" fail, as do null and empty text.
		 */
		boolean isName( String s ) {
			if( s == null ) {
				return false;
			}
			int n = s.length();
			if( n < 1 ) {
				return false;
			}
			char c = s.charAt(0);
			if( ! Character.isLetter(c) ) {
				return false;
			}
			for( int i = 1; i < n; i ++ ) {
				c = s.charAt(i);
				if((!Character.isLetterOrDigit(c)) && c != '_' ) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * class FieldDeclPanel
	 * This class is panel for Field property of this CSV schema
	 */
	public static class FieldDeclPanel
							extends ContentsEditPanel {
			
		protected TextFieldEx nameField;
		protected ResultPanel result;

		protected ComboTextFieldEx typeOption;
		protected TextFieldEx sizeField;
		protected TextFieldEx fillField;
		protected TextFieldEx formatField;
		protected TextFieldEx valueField;

		/**
		 * The data type being edited. setTreeNode takes it from the node or creates a fresh one,
		 * and each change handler changes it before setDataTypeDecl stores it on the node.
		 */
		protected DataTypeDecl dtDecl;

		/**
		 * initializaed this panel
		 *@param: parentPanel owner of this panel
		 */
		public void init( DTDEditorPanel parentPanel ) {
			super.init(parentPanel);
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridy = 0;
			gc.gridx = 0;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1;
			gc.insets = new Insets(2, 2, 2, 2);

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.fill = GridBagConstraints.BOTH;

			JPanel tp = new JPanel();
			tp.setLayout(new GridBagLayout());
			tp.setOpaque(true);
			tp.setBorder(BorderFactory.createTitledBorder(MessageException.getMessage("FIELD_DECL")));

			//field name
			JLabel label = new JLabel( getMessage("LAB_NAME"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			nameField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								// Each text field trims its value before handing it to the
								// matching change handler.
								nameChanged(value.trim());
								return true;
							}
						};
			tp.add(nameField, c);

			add(tp, gc);
			gc.gridy ++;

			//data type panel
			tp = createDataTypePanel();
			add(tp, gc);
			gc.gridy ++;

			//result view
			gc.gridwidth = 0;
			gc.gridheight = 0;
			gc.weighty = 1.0;
			gc.weightx = 1.0;
			result = new ResultPanel(parentPanel);
			add(result, gc);
		}

		/**
		  * make data stype panel
		  */
		JPanel createDataTypePanel() {

			JPanel tp = new JPanel();
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.fill = GridBagConstraints.BOTH;

			tp.setLayout(new GridBagLayout());
			tp.setOpaque(true);
			tp.setBorder(BorderFactory.createTitledBorder(
									getMessage("TL_DATATYPE")));

			//Data type
			JLabel label = new JLabel( getMessage("LAB_DATATYPE"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			// type ids 1..7, list index = type id - 1
			String[] typenames = new String[7];
			typenames[0] = XData.getTypeName(XData.XDATA_INT);
			typenames[1] = XData.getTypeName(XData.XDATA_LONG);
			typenames[2] = XData.getTypeName(XData.XDATA_FLOAT);
			typenames[3] = XData.getTypeName(XData.XDATA_DOUBLE);
			typenames[4] = XData.getTypeName(XData.XDATA_BOOLEAN);
			typenames[5] = XData.getTypeName(XData.XDATA_STRING);
			typenames[6] = XData.getTypeName(XData.XDATA_DATE);
			typeOption = new ComboTextFieldEx (false) {
							public boolean valueChanged( Object source, String value) {
								typeOptionChanged();
								return true;
							}
						};
			typeOption.setEnabledEvent(false);
			typeOption.setList(typenames);
			typeOption.setEnabledEvent(true);
			tp.add(typeOption, c);

			//Data size
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel( getMessage("LAB_DATASIZE"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			sizeField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								sizeChanged(value.trim());
								return true;
							}
						};
			tp.add(sizeField, c);

			//Fill
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel( getMessage("LAB_DATAFILL"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			fillField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								fillChanged(value.trim());
								return true;
							}
						};
			tp.add(fillField, c);

			//Format
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel( getMessage("LAB_DATAFORMAT"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			formatField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								formatChanged(value.trim());
								return true;
							}
						};
			tp.add(formatField, c);

			//Value (Default value)
			c.gridx = 0;
			c.gridy ++;
			c.weightx = 0.0;
			label = new JLabel( getMessage("LAB_DATAVALUE"));
			tp.add(label, c);
 				
			c.gridx ++;
			c.weightx = 1.0;
			valueField = new TextFieldEx (10) {
							public boolean valueChanged( Object source, String value) {
								defaultChanged(value.trim());
								return true;
							}
						};
			tp.add(valueField, c);

			return tp;
		}

		/**
		 * set data-type from the selected list item
		*/
		void typeOptionChanged() {
			// The list index plus one is the type, so selecting list index 3 stores type 4.
			dtDecl.type = typeOption.getSelectedIndex() +1;
			setDataTypeDecl();
		}

		void sizeChanged( String value ) {
			// -1 marks a failed parse. Empty text gives size 0 and "12" gives 12, while "abc"
			// leaves -1, so the dialog appears and the old size is restored; typing "-1" itself is
			// handled the same way.
			int size = -1;
			if( value.length() == 0 ) {
				size = 0;
			} else {
				try {
					size = Integer.parseInt(value);
				} catch(Exception e) {}
			}
			if( size == -1 ) {
				JOptionPane.showMessageDialog(
									parentPanel,
									getMessage("INVALID_SIZE"));
				sizeField.setText( String.valueOf(dtDecl.size));
				return;
			}

			// Storing only on a real change keeps the schema unmodified when focus leaves an
			// unedited field.
			if( size != dtDecl.size) {
				dtDecl.size = size;
				setDataTypeDecl();
			}
		}

		/**
		 * get data filll
		 *@param value
		*/
		void fillChanged( String value) {
			char fill;
			// Empty text means no fill character, stored as '\0', which setTreeNode shows as empty
			// text again.
			if( value.length() == 0 ) {
				fill = '\0';
			} else {
				// Escapes in the text are resolved by parseSpecialChar, and only the first
				// character of the result is kept.
				value = Properties.parseSpecialChar(value);
				fill = value.charAt(0);
			}
			if( fill != dtDecl.fillchar ) {
				dtDecl.fillchar  = fill;
				setDataTypeDecl();
			}
		}

		/**
		 * get data format
		 *@param value
		*/
		void formatChanged( String value ) {
			if( value != null ) {
				value = Properties.parseSpecialChar(value);
				// The literal text "null" is treated like empty text, so both clear the format.
				if( (value.length() == 0 ) || value.equals("null")) {
					value = null;
				}
			}
			// The comparison holds when either side is null, and only a real change is stored.
			if( value == null ? dtDecl.format != null : !value.equals(dtDecl.format) ) {
				dtDecl.format = value;
				setDataTypeDecl();
			}
		}

		/**
		 * get default value
		 *@param value
		*/
		void defaultChanged( String value ) {
			// Unlike formatChanged, empty text is not turned into null here, so a cleared field
			// stores whatever parseSpecialChar returns for empty text.
			if( value != null ) {
				value = Properties.parseSpecialChar(value);
			}
			if( value == null ? dtDecl.value != null : !value.equals(dtDecl.value) ) {
				dtDecl.value = value;
				setDataTypeDecl();
			}
		}

		/**
		 * store the data type in the node data
		*/
		void setDataTypeDecl() {
			// The same dtDecl object is stored on the node, so a field loaded without a data type
			// gets one on its first edit; the preview is redrawn afterwards.
			DeclNodeData data = (DeclNodeData)node.getUserObject();
			data.setDataTypeDecl(dtDecl);
			contentsChanged();
			viewResult();
		}

		/**
		  * change name of field
		  *@param: new name
		  */
		void nameChanged( String value ) {
			FieldDeclNodeData data = (FieldDeclNodeData)node.getUserObject();
			String s = data.getNodeName();
			if( ! s.equals(value) ) {
				// Checks run in order, syntax first and then uniqueness through
				// hasNameWithoutSelect; either failure restores the old name in the text field.
				if( ! isName(value) ) {
					JOptionPane.showMessageDialog(
										parentPanel,
										getMessage("INVALID_NAME", value));
					nameField.setText( s );
					return;
				}
				if( parentPanel.hasNameWithoutSelect(value) ) {
					JOptionPane.showMessageDialog(
									parentPanel,
									ContentsEditPanel.getMessage("DOUBLE_NAME", new Object[]{value}));
					nameField.setText( s );
					return;
				}

				nameChangedTo(value);
				viewResult();
			}
		}

		/**
		  * view the declaration code
		  */
		void viewResult() {
			FieldDeclNodeData data = (FieldDeclNodeData)node.getUserObject();

			// The preview shows the field declaration's text, then a dashed line and the data
			// type's XML with a field attribute; for a field named Price the attribute is
			// field="Price".
			FieldDecl declnode = new FieldDecl(null, data.getNodeName());
			String rs = (declnode == null) ? "" : declnode.toString();
			String att = "field=\"" + data.getNodeName() + "\"";
			String rs1 = (dtDecl == null) ? "" : dtDecl.getXML(att);
			// When getXML returns null, only the declaration text is shown.
			if( rs1 != null ) {
				rs += "\n---------\n" + rs1;
			}
			result.setText(rs);
		}

		/**
		  * set user data of declaration
		  *@param: tree-node
		  */
		public void setTreeNode( DefaultMutableTreeNode node ) {
  			// The node is stored directly here. A missing data type is replaced by a fresh
  			// DataTypeDecl that reaches the node only after the first edit.
  			this.node = node;
			FieldDeclNodeData data = (FieldDeclNodeData)node.getUserObject();
			nameField.setText(data.getNodeName());
			dtDecl = data.getDataTypeDecl();
			if( dtDecl == null ) {
				dtDecl = new DataTypeDecl();
			}
			
			typeOption.setEnabledEvent(false);
			// The list index is the type minus one, the reverse of typeOptionChanged.
			typeOption.setSelectedIndex(dtDecl.type -1);
			typeOption.setEnabledEvent(true);
			sizeField.setText( String.valueOf(dtDecl.size));
			// Fill, format and value are shown through makeSpecialChar, the display counterpart of
			// the parseSpecialChar calls in the change handlers.
			if( dtDecl.fillchar == '\0' ) {
				fillField.setText("");
			} else {
				String value = String.valueOf(dtDecl.fillchar); 
				fillField.setText(Properties.makeSpecialChar(value));
			}
			if( dtDecl.format == null ) {
				formatField.setText("");
			} else {
				formatField.setText(Properties.makeSpecialChar(dtDecl.format));
			}
			if( dtDecl.value == null ) {
				valueField.setText("");
			} else {
				valueField.setText(Properties.makeSpecialChar(dtDecl.value));
			}

			viewResult();
		}
		
		/**
		 * Same naming rule as CsvDeclPanel.isName: a leading letter, then letters, digits or
		 * underscores.
		 */
		static boolean isName( String s ) {
			if( s == null ) {
				return false;
			}
			int n = s.length();
			if( n < 1 ) {
				return false;
			}
			char c = s.charAt(0);
			if( ! Character.isLetter(c) ) {
				return false;
			}
			for( int i = 1; i < n; i ++ ) {
				c = s.charAt(i);
				if((!Character.isLetterOrDigit(c)) && c != '_' ) {
					return false;
				}
			}
			return true;
		}
	}
}
