/*
 * Edits a relational-database message schema as a tree: a root node holding the connection and
 * direction properties, with table declarations and comments as its children and, under each
 * table, field nodes read from the live database. load copies the message properties and turns an
 * RdbSchema into tree nodes, then opens a connection through connectToRdb and fills every table
 * with its column metadata; getSchema walks the root's children back into a new RdbSchema. The
 * nested panels edit the root, table and field nodes, and they reach back into the editor's
 * properties, connection and cached table list. resetEditStatus turns the selected node into CAN_
 * bits on the shared status, enables the actions from them, and copies that state onto the lazily
 * built toolbar and menu by component name. load must run before the name, properties or
 * connection are read, and close or invalidConnect drops the single connection the editor holds.
 */
package com.belratia.msg.rdb;

import com.belratia.common.gui.CheckBoxList;
import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.PasswordFieldEx;
import com.belratia.common.gui.TextAreaEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.Debug;
import com.belratia.common.io.XReader;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.CommentDecl;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.ResultPanel;
import com.belratia.map.MappingException;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;
import com.belratia.msg.csv.CsvSchemaEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Swing panel and SchemaEditor for one RDB message. Besides the inherited tree machinery it owns
 * at most one open RdbConnector and a cached list of database tables, and both are shared with the
 * nested edit panels.
 */
public class RdbSchemaEditor extends DTDEditorPanel implements SchemaEditor {

  /**
   * Key of the new-table action in the actions map; it is also the component name of its toolbar
   * button and menu item.
   */
  public static final String CMD_NEW_TABLE = "TABLE";
  /**
   * Status bit for the new-table action; resetEditStatus ORs it with the inherited CAN_ bits in
   * status, so it needs a bit of its own.
   */
  public static final int CAN_NEW_TABLE = 0x0100;

  /**
   * One shared etched border for the two column-list scroll panes of TableDeclPanel.
   */
  public static final Border defBorder = BorderFactory.createEtchedBorder();

  /**
   * Action keys for the toolbar, in display order; "-" becomes a separator, and createToolbar
   * skips any key with no registered action.
   */
  static String[] toolBarNames = {
    CMD_NEW_TABLE, "COMMENT", "-",
          "NODECOPY", "REMOVE", "TOUP", "TODOWN"
  };
  /**
   * Each row is {action key, mnemonic, checkbox state, accelerator}; the accelerator is
   * "mask:keycode" or a bare key code. The separator rows have only three entries, which is safe
   * because creatMenu tests for "-" before reading any other column.
   */
  static String[][] editMenus = {
    {CMD_NEW_TABLE,     "T", null,   null},
    {"COMMENT",         "M", null,   null},
    {"-",                   null,   null},
    {"NODECOPY",        "C", null, "2:155"},
    {"REMOVE",          "D", null, String.valueOf(KeyEvent.VK_DELETE)},
    {"-",                   null,   null},
    {"FINDNODE",        "F", null, "2:70"},
    {"REFINDNODE",      "R", null, String.valueOf(KeyEvent.VK_F3)},
    {"-",                   null,   null},
    {"TOUP",            "U", null,   null},
    {"TODOWN",          "W", null,   null}
  };
    

  /**
   * Both are built on first request by getToolBar and getMenu; until then they stay null and
   * resetEditStatus skips syncing them.
   */
  private JToolBar toolBar = null;
  private JMenu menu = null;
 
  /**
   * Message properties copied by load; name, connect, user, pwd and direction are read from it
   * here and by TableDeclPanel.
   */
  private Properties ps;
  /**
   * Parameters of the loaded schema, or null; passed to getDeclMode so a table declaration can
   * have its parameters substituted.
   */
  Properties params;
  /**
   * The last loaded or built schema; getSchema hands it back unchanged while the tree has not been
   * edited.
   */
  private RdbSchema rdbSchema;

  private SchemaEditor.NameChangedListener nameChangedListener = null;
  private SchemaEditor.ExceptionListener exceptionListener = null;

  /**
   * The single open database connection, or null; connectToRdb sets it, and close and
   * invalidConnect close it and null it.
   */
  private RdbConnector connect = null;

  private String defaultFilePath = null;

  /**
   * Cached rows of String[3] {schema, table, type} filled by refreshTables; null before the first
   * successful listing or after a failure.
   */
  private Vector tables = null;

  //////////////////////////////////////////////////////////////////
  //
  //        implements SchemaEditor Method
  //
  //////////////////////////////////////////////////////////////////
  /**
   *  Get the Message type.
   *
   *  @return String
   */
  public String getMsgType() {
    return "RDB";
  }


  /**
   *  Get the Message name.
   *
   *  @return String
   */
  public String getMsgName() {
    // Reads the name from the copy of the properties that load stores, so it needs load to have
    // run first.
    return ps.getValue("name");
  }


  /**
   *  Dispose the SchemaEditor.
   */
  public void close() {
    // Listeners are dropped first, so nothing is reported while the connection closes or
    // afterwards.
    nameChangedListener = null;
    exceptionListener = null;
    if (connect != null) {
      connect.close();
      // Nulling the field makes a later getRdbConnector or getTables behave as if no connection
      // had been made.
      connect = null;
    }
  }

  //////////////////////////////////////////////////////////////////
  //                                    //
  //        Constructor & Initial Methods            //
  //                                    //
  //////////////////////////////////////////////////////////////////
  /**
   *  Constructs a RdbSchemaEditor
   */
  public RdbSchemaEditor() {
    // registActionEx runs after the superclass constructor so the new-table action is in the
    // actions map before createToolbar or creatMenu look it up by key.
    super(null, true, false);
    registActionEx();
  }


  /**
   *  Regist ContentsEditPanel to HashTable
   */
  protected void registContentsEditorPanel() {
    // Maps each node type to the panel that edits it. The root, table and field panels are built
    // and initialised here, while comment and data-type nodes get panels named by class in
    // DTDEditorPanel's own package.
    ContentsEditPanel panel;

    // RDB declaration (root)
    panel = new RdbDeclPanel();
    panel.init(this);
    setContentsEditPanel(RdbSchema.RDB_DECL, panel);

    // table declaration
    panel = new TableDeclPanel();
    panel.init(this);
    setContentsEditPanel(RdbSchema.TABLE_DECL, panel);

    // field declaration
    panel = new TableFieldDeclPanel();
    panel.init(this);
    setContentsEditPanel(RdbSchema.FIELD_DECL, panel);

    // Builds a class-name prefix from the package of DTDEditorPanel, so the comment panel is named
    // as that package plus ".CommentDeclPanel".
    String s = getPackageName(DTDEditorPanel.class) + ".";
    setContentsEditPanel(DeclNodeData.COMMENT, s + "CommentDeclPanel");
    setContentsEditPanel(DeclNodeData.DATATYPE_DECL, s + "DataTypeDeclPanel");
  }


  /**
   *  Reset edit status of the Documter.
   */
  protected void resetEditStatus() {
    DefaultMutableTreeNode selNode;
    DeclNodeData select;
    DefaultMutableTreeNode parent;
    int type;
  
    // reset setting action status.
    if (status != 0) {
      status = 0;
      hasSetActionStatus = false;
    }
    selNode = getSelectedTreeNode();
    if (selNode == null) return;
  
    if (!getContentsViewVisible()) return;
  
    select = (DeclNodeData)selNode.getUserObject();
    if (select == null) return;
    parent = (DefaultMutableTreeNode)selNode.getParent();

    type = select.getNodeType();
    // Every node type except a field can start a new table or comment; a field node gets none of
    // the creation bits.
    if (type != RdbSchema.FIELD_DECL) {
      // Can Comment, New_Table
      status = CAN_NEW_COMMENT | CAN_NEW_TABLE;
    }
    // Only tables and comments can be copied or removed, so the root and field nodes never enable
    // NODECOPY or REMOVE.
    if (type == RdbSchema.TABLE_DECL || type == DeclNodeData.COMMENT) {
      // Can Copy, Delete
      status = status | CAN_NODECOPY | CAN_REMOVE;
    }
    // Moving needs a parent: the first child cannot move up and the last cannot move down. For a
    // root with three tables, the middle one gets both bits, and a sole child gets neither.
    if (parent != null && type != RdbSchema.FIELD_DECL) {
      if (parent.getFirstChild() != selNode) {
        // Can UP
        status |= CAN_TO_UP;
      }
      if (parent.getLastChild() != selNode) {
        // Can DOWN
        status |= CAN_TO_DOWN;
      }
    }
    // Can find
    status |= CAN_FINDNODE;
    // Find is always allowed, but find-again only once a search text has been entered.
    if (!searchText.equals("")) {
      status |= CAN_REFINDNODE;
    }  else {
      status &= ~CAN_REFINDNODE;
    }

    // Set setting action status.
    ((Action)actions.get(CMD_NEW_TABLE)).setEnabled((status & CAN_NEW_TABLE) != 0);
    ((Action)actions.get("COMMENT")).setEnabled((status & CAN_NEW_COMMENT) != 0);
    ((Action)actions.get("NODECOPY")).setEnabled((status & CAN_NODECOPY) != 0);
    ((Action)actions.get("REMOVE")).setEnabled((status & CAN_REMOVE) != 0);
    ((Action)actions.get("TOUP")).setEnabled((status & CAN_TO_UP) != 0);
    ((Action)actions.get("TODOWN")).setEnabled((status & CAN_TO_DOWN) != 0);
    ((Action)actions.get("FINDNODE")).setEnabled((status & CAN_FINDNODE) != 0);
    ((Action)actions.get("REFINDNODE")).setEnabled((status & CAN_REFINDNODE) != 0);

    hasSetActionStatus = true;

    if (toolBar != null)
      setToolbarStatus();
    if (menu != null)
      setMenuStatus();

    return;
  }
  

  /**
   *  Set the status of the toolBar.
   */
  void setToolbarStatus() {
    // Matches each toolbar component to an action through the component name that createToolbar
    // gave it; separators have no name and are skipped.
    Component c;
    Action a;
    String name;
    int n = toolBar.getComponentCount();

    for (int i = 0; i < n; i++) {
      c = toolBar.getComponent(i);
      if ((name = c.getName()) != null) {
        a = (Action)actions.get(name);
        if (a != null) {
          c.setEnabled(a.isEnabled());
        }
      }
    }
  }


  /**
   *  Set the status of the Menu.
   */
  void setMenuStatus() {
    // Same matching as setToolbarStatus for menu items; the listener added in getMenu also runs it
    // each time the menu opens.
    Component c;
    Action a;
    String name;
    int n = menu.getMenuComponentCount();

    for (int i = 0; i < n; i++) {
      c = menu.getMenuComponent(i);
      if ((name = c.getName()) != null) {
        a = (Action)actions.get(name);
        if (a != null) {
          c.setEnabled(a.isEnabled());
        }
      }
    }
  }


  /**
   *  Stores the NameChangedListener of the editor.
   *
   *  @param l NameChangedListener
   */
  public void setNameChangedListener(SchemaEditor.NameChangedListener l) {
    nameChangedListener = l;
  }


  /**
   *  Stores the Exception Listener of the editor.
   *
   *  @param l ExceptionListener
   */
  public void setExceptionListener(SchemaEditor.ExceptionListener l) {
    exceptionListener = l;
  }


  /**
   *  Sets default path of find the file.
   *
   *  @param path default file path.
   */
  public void setDefaultFilePath(String path) {
    defaultFilePath = path;
  }


  //////////////////////////////////////////////////////////////////
  //    Methods Concerned with add DeclNode                //
  //////////////////////////////////////////////////////////////////
  /**
   *  Add new TableDecl under the 'Active' node.
   */
  public void addNewTableDeclNode() {
    // Places a new table next to the selection. With the root selected the table is appended as
    // the last child; with a direct child of the root selected it goes right after that child, so
    // selecting index 1 inserts at 2. With a field node selected the method returns before
    // inserting.
    DefaultMutableTreeNode selNode = getSelectedTreeNode();
    if (selNode == null) return;

    DefaultMutableTreeNode root;
    root = (DefaultMutableTreeNode)treeModel.getRoot();

    DeclNodeData select = (DeclNodeData)selNode.getUserObject();
    if (select == null) return;

    // Uses the inherited string overload with the same base that getNewDefaultNodeName(int) uses
    // for tables.
    String name = getNewDefaultNodeName("New_Table_");
    int type = select.getNodeType();

    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TableDeclNodeData(name));
    addToDefaultNode(node);

    if (type == RdbSchema.RDB_DECL) {
      root.add(node);
      // Appending with add is not reported to the model on its own, so the whole root is marked as
      // changed.
      treeModel.nodeStructureChanged(root);
    } else if (selNode.getParent() != root) {
      return;
    } else {
      int pos = treeModel.getIndexOfChild(root, selNode);
      treeModel.insertNodeInto(node, root, pos + 1);
    }
    // The new node becomes the selection before changeContents runs.
    setSelectedTreeNode(node);

    changeContents();
  }


  /**
   *  get a New DefaultNode name of the structure.
   * @param type Type of the DeclNode
   *
   *  @return New Node Name
   */
  protected String getNewDefaultNodeName(int type) {
    // Table nodes take the "New_Table_" base name; every other type is left to the superclass.
    if (type == RdbSchema.TABLE_DECL) {
      String basename = "New_Table_";
      return getNewDefaultNodeName(basename);
    } else {
      return super.getNewDefaultNodeName(type);
    }
  }
  

  //////////////////////////////////////////////////////////////////
  //                                    //
  //          Accessor Methods                //
  //                                    //
  //////////////////////////////////////////////////////////////////
  public Component getEditorPanel() {
    // The editor is itself the component that hosts its tree and edit panels.
    return this;
  }

  
  /**
   *  Get the Tool Bar for the editor.
   *
   *  @return ToolBar for the editor.
   */
  public JToolBar getToolBar() {
    if (toolBar == null) {
      // Status is applied right away, since resetEditStatus may have run before the toolbar
      // existed and would have skipped it.
      toolBar = createToolbar(toolBarNames);
      setToolbarStatus();
    }
    return toolBar;
  }


  /**
   *  Get the Menu for the editor.
   *
   *  @return Menu for the editor.
   */
  public JMenu getMenu() {
    if (menu == null) {
      menu = creatMenu(editMenus);
      // Re-syncs item enablement each time the menu opens, on top of the sync resetEditStatus
      // does.
      menu.addMenuListener(new MenuListener() {
        public void menuSelected(MenuEvent e) {
          setMenuStatus();
        }
        public void menuDeselected(MenuEvent e) {}
        public void menuCanceled(MenuEvent e) {}
      });
      setMenuStatus();
    }
    return menu;
  }


  /**
   *  Get Component of the Pop Up Menu.
   *
   *  @return Component of the Pop Up Menu.
   */
  public Component getPopMenuComponent() {
    // Popup menus are attached to the structure tree.
    return tree;
  }


  //////////////////////////////////////////////////////////////////
  //                                    //
  //          load & getSchema & Reply Methods        //
  //                                    //
  //////////////////////////////////////////////////////////////////
  /**
   *  Get Properties from RDB Properties.
   *
   *  @return Properties 
   *
   *  @exception MessageException Non Properties find
   */
  public Properties getProperties() throws MessageException {
    // The properties come from the user object of the tree root, which load creates as an
    // RdbDeclNodeData.
    try {
      DefaultMutableTreeNode root;
      RdbDeclNodeData rootdata;

      root = (DefaultMutableTreeNode)tree.getModel().getRoot();
      rootdata = (RdbDeclNodeData)root.getUserObject();
      return rootdata.getProperties();
    } catch (Exception e) {
      // Any failure, such as a root of another data type, is wrapped in a MessageException
      // carrying the message name.
      throw new MessageException(null, getMsgName(), getMsgName(), 0, 0, e);
    }
  }


  /**
   *  load Message with its properties and schema.
   *
   *  @param params parameters
   *  @param ps     properties of the message
   *  @param schema RdbSchema
   */
  public void load(Properties params, Properties ps, Object schema) throws MessageException {
    // The old connection is closed without reviewing fields, because the tree is about to be
    // replaced.
    invalidConnect(false);

    // Works on the result of cloneProperties rather than on the caller's object; the root node,
    // RdbDeclPanel and connectToRdb all use this copy.
    this.ps = ps.cloneProperties();
    rdbSchema = (RdbSchema)schema;
    this.params = (rdbSchema != null) ? rdbSchema.getParameters() : null;

    DefaultMutableTreeNode root;
    DeclNodeList nodes;
    DeclNode declnode;
    DeclNodeData rootdata;
    DeclNodeData userdata;

    rootdata = new RdbDeclNodeData(this.ps);
    root = new DefaultMutableTreeNode(rootdata);
    treeModel = new DefaultTreeModel(root);

    // The inherited default-node list is cleared, because it refers to nodes of the previous tree.
    defaultNodes.removeAllElements();

    // With no schema the tree holds just the root, selected and unedited; no connection is opened
    // and the view-visibility and status calls below are skipped.
    if (rdbSchema == null) {
      tree.setModel(treeModel);
      treeModel.nodeStructureChanged(root);
      tree.expandRow(0);
      tree.setSelectionRow(0);
      dtdChanged = false;
      return;
    }

    // Each top-level declaration becomes one child of the root: comments become COMMENT data, with
    // a null comment stored as "", and tables become TableDeclNodeData. Other node types are left
    // out of the tree.
    nodes = rdbSchema.getAllDeclNode();
    int n = nodes.size();
    for (int i = 0; i < n; i++) {
      declnode = nodes.elementAt(i);

      int nodetype = declnode.getNodeType();
      DefaultMutableTreeNode tNode = null;

      switch (nodetype) {
      case DeclNode.COMMENT:
        String s = ((CommentDecl)declnode).getComment();
        if (s == null) {
          s = "";
        }
        userdata = new DeclNodeData(DeclNodeData.COMMENT, "COMMENT", s);
        tNode = new DefaultMutableTreeNode(userdata);
        break;
      case RdbSchema.TABLE_DECL:

        userdata = new TableDeclNodeData((TableDecl)declnode);
        tNode = new DefaultMutableTreeNode(userdata);
        break;
      }
      if (tNode != null) root.add(tNode);
    }
    // Set new model to the tree.
    tree.setModel(treeModel);

    tree.setSelectionRow(0);

    // Needs the new model in place: it opens a connection from the copied properties and fills the
    // field nodes under every table.
    reviewFields();

    setStructViewVisible(true);
    setContentsViewVisible(true);

    // Marks the freshly loaded tree as unedited, so getSchema can return the loaded schema as it
    // is.
    dtdChanged = false;

    resetEditStatus();
  }

  /**
   *  connect To Rdb
   */
  public void connectToRdb() {
    // Opens a connection from the connect, user and pwd properties. A missing or empty connect
    // string returns without touching the connect field. On failure any partly made connection is
    // closed and nulled and the error goes to the exception listener; with no listener it is
    // dropped.
    try {
      String con = ps.getValue("connect");
      String name = ps.getValue("user");
      String pwd = ps.getValue("pwd");
   
      if (con == null || con.length() == 0) return;
        
      connect = new RdbConnector(con, name, pwd);
      if (connect != null) {
        Debug.println(MessageException.getMessage("CONN_RDB_OK", con));
      }
    } catch (Exception e) {
      if (connect != null) {
        try {
          connect.close();
        } catch (Exception e2) {
        }
        connect = null;
      }

      if (exceptionListener != null)
        exceptionListener.exceptionHappened(e);
    }
  }


  /**
   * Obtain Database Connection.
   *
   *  @return RdbConnector
   */
  public RdbConnector getRdbConnector() {
    return connect;
  }


  /**
   * Obtain the Database Tables.
   *
   *  @return Array of the Database Tables.
   */
  public Vector getTables() {
    // Returns the cached list when there is one; otherwise it lists tables only while connected,
    // so without a connection the result is null.
    if (tables != null) return tables;

    if (connect != null) {
      refreshTables();
      return tables;
    }
    return null;
  }


  /**
   * Refresh the list of the Database Tables.
   */
  private void refreshTables() {
    if (connect == null) {
      tables = null;
      return;
    }
    ResultSet res = null;

    try {
      // With no direction property the editor treats the message as INPUT.
      String iotype = ps.getValue("direction", "INPUT");

      // INPUT asks for both tables and views; if that request throws, it is retried with tables
      // only. Other directions list tables only.
      if ("INPUT".equals(iotype)) {
        try {
          res = connect.getDatabaseTables(new String[] { "TABLE", "VIEW" });
        } catch (Exception e) {
          res = connect.getDatabaseTables(new String[] { "TABLE" });
        }
      } else {
        res = connect.getDatabaseTables(new String[] { "TABLE" });
      }

      tables = new Vector();

      // Columns 2, 3 and 4 of each row are kept as schema, table name and type, the order in which
      // TableDeclPanel reads ss[0], ss[1] and ss[2].
      while (res.next()) {
        String[] ss = new String[3];
        ss[0] = res.getString(2);
        ss[1] = res.getString(3);
        ss[2] = res.getString(4);

        tables.addElement(ss);
      }
      // A failure while closing the result is ignored once the rows have been read.
      try {
        res.close();
      } catch (Exception e2) {
      }
    } catch (Exception e) {
      if (res != null) {
        try {
          res.close();
        } catch (Exception e2) {
        }
       }
      
      if (exceptionListener != null)
        exceptionListener.exceptionHappened(e);

      // On any failure the cache is left null, so the next getTables call tries again while a
      // connection exists.
      tables = null;
    }
  }

  /**
   * Delete Connect.
   */
  public void invalidConnect(boolean review) {
    // Closes and forgets the connection. With review true, reviewFields opens a new one from the
    // current properties and rebuilds every table's field nodes, which is how the connect button
    // picks up edited settings.
    if (connect != null) {
      try {
        connect.close();
      } catch (Exception e2) {
      }
      connect = null;
    }

    if (review) reviewFields();
  }


  /** 
   *  Review data of the field declare.
   */
  private void reviewFields() {
    DefaultMutableTreeNode node;
    DeclNodeData userdata;
    TableDecl decl;
    DefaultMutableTreeNode subnode;
    CsvSchemaEditor.FieldDeclNodeData fd;

    // Only direct children of the root are visited; field nodes sit one level below the tables.
    DefaultMutableTreeNode rt = (DefaultMutableTreeNode)treeModel.getRoot();
    int n = rt.getChildCount();

    // Reconnects on each review, and connectToRdb reports its own failures.
    connectToRdb();
    RdbConnector con = getRdbConnector();

    for (int i = 0; i < n; i++) {
      node = (DefaultMutableTreeNode)rt.getChildAt(i);
      userdata = (DeclNodeData)node.getUserObject();
      if (userdata.getNodeType() == RdbSchema.TABLE_DECL) {
        // Field children are cleared even when there is no connection, so without a database the
        // tables show no fields.
        node.removeAllChildren();
       
        if (con != null) {
          // Builds the declaration with the schema parameters, then asks the connection for column
          // metadata of the declaration returned by repleaceParameters; each column becomes a CSV
          // field node named by the column.
          decl = (TableDecl)((TableDeclNodeData)userdata).getDeclMode(null, params);

          try {
            FieldMataData[] fds = con.getTableMataData(decl.repleaceParameters());

            int n1 = fds.length;
            for (int j = 0; j < n1; j++) {
              fd = new CsvSchemaEditor.FieldDeclNodeData(fds[j].name, fds[j]);
              subnode = new DefaultMutableTreeNode(fd);
              node.add(subnode);
            }
            tree.expandPath(new TreePath(node.getPath()));
          } catch (Exception e) {
            // A failure on one table is reported and the loop moves on to the next table.
            if (exceptionListener != null)
              exceptionListener.exceptionHappened(e);
          }
        }
        // Tells the tree that this table's children were replaced, so the view redraws them.
        if (treeModel != null)
          treeModel.nodeStructureChanged(node);
      }
    }
  }


  /**
   *  Get all File nodes under the TableDeclNode from database.
   *
   *  @param node TableDeclNode
   */
  public void viewFieldsNodeUnderTableNode(DefaultMutableTreeNode node) {
    // Same rebuild as reviewFields for a single table node, but it uses the existing connection
    // instead of reconnecting. With no connection the node is left without children.
    node.removeAllChildren();

    TableDeclNodeData userdata = (TableDeclNodeData)node.getUserObject();
    TableDecl decl = (TableDecl)userdata.getDeclMode(null, params);
    RdbConnector con = getRdbConnector();

    if (con != null) {
      try {
        FieldMataData[] fds = con.getTableMataData(decl.repleaceParameters());

        int n = fds.length;
   
        for (int i = 0; i < n; i++) {
          CsvSchemaEditor.FieldDeclNodeData fd;
          fd = new CsvSchemaEditor.FieldDeclNodeData(fds[i].name, fds[i]);
          DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(fd);
          node.add(subnode);
        }
        tree.expandPath(new TreePath(node.getPath()));
      } catch (Exception e) {
        if (exceptionListener != null)
          exceptionListener.exceptionHappened(e);
      }
    }
    if (treeModel != null)
      treeModel.nodeStructureChanged(node);
  }


  /** 
   *  Gets Schema data.
   */
  public Object getSchema() throws MessageException {
    // An unedited tree gives back the loaded schema object; otherwise a new RdbSchema is built
    // from the root's children in tree order.
    if (rdbSchema != null && isChanged() == false) {
      return rdbSchema;
    }
    DefaultMutableTreeNode root, currentNode;
    RdbDeclNodeData rootdata;

    root = (DefaultMutableTreeNode)tree.getModel().getRoot();
    rootdata = (RdbDeclNodeData)root.getUserObject();

    rdbSchema = new RdbSchema(null, params);

    try {
      // DefaultMutableTreeNode.getFirstChild throws when there are no children, so an empty tree
      // yields an empty schema.
      currentNode = (DefaultMutableTreeNode)root.getFirstChild();
    } catch (Exception e) {
      currentNode = null;
    }

    try {
      while (currentNode != null) {
        DeclNodeData userobj = (DeclNodeData)currentNode.getUserObject();

        int nodetype = userobj.getNodeType();
        DeclNode declnode = null;

        switch (nodetype) {
        case DeclNodeData.COMMENT:	// comment
          declnode = new CommentDeclNode(rdbSchema, (String)userobj.getNodeValue());
          break;

        case RdbSchema.TABLE_DECL:	// table
          declnode = ((TableDeclNodeData)userobj).getDeclMode(rdbSchema);
          break;
        }

        if (declnode != null) {
          rdbSchema.appendChild(declnode);
        } else {
          // A child that is neither a comment nor a table is reported with its type description
          // and name.
          MessageException.error("INVALID_DECL",
                 new Object[] {userobj.getNodeTypeNameDes(), userobj.getNodeName()},
                 null);
        }
        currentNode = currentNode.getNextSibling();
      }
    } finally {
      // After a full pass currentNode is null; if conversion throws, lastErrorNode keeps the node
      // that failed.
      lastErrorNode = currentNode;
    }

    return rdbSchema;
  }


  /**
   * Lets the listener accept or veto a rename of the message; with no listener every rename is
   * accepted.
   */
  boolean msgNameChanged(String oldName, String newName) {
    if (nameChangedListener != null)
      return nameChangedListener.nameChanged(oldName, newName);
    else return true;
  }


  //////////////////////////////////////////////////////////////////
  //                                    //
  //          Initial GUI Methods                //
  //                                    //
  //////////////////////////////////////////////////////////////////
  /**
   *  Create ToolBar with string array
   *
   * @param names array of the string
   *
   * @return created JToolBar 
   */
  private JToolBar createToolbar(String[] names) {
    // Builds icon-only buttons named after their action key, so setToolbarStatus can find each
    // button's action; keys with no action are skipped.
    JToolBar toolbar = new JToolBar();
    toolbar.setMargin(new Insets(0, 0, 0, 0));
    toolbar.setFloatable(false);

    int n = names.length;

    for (int i = 0; i < n; i++) {
      if (names[i].equals("-")) {
        toolbar.addSeparator();
      } else {
        Action act = (Action)actions.get(names[i]);
        if (act != null) {
          ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
          JButton bt = new JButton(icon) {
            // Centres each button vertically within the toolbar row.
            public float getAlignmentY() { return 0.5f; }
          };
          // Clicking a toolbar button does not pull keyboard focus away from the editor.
          bt.setRequestFocusEnabled(false);
          bt.setMargin(new Insets(1, 1, 1, 1));
          bt.setName(names[i]);
          bt.setToolTipText((String)act.getValue(Action.SHORT_DESCRIPTION));
          bt.addActionListener(act);
          toolbar.add(bt);
        }
      }
    }
    return toolbar;
  }


  /**
   *  Create Menu name with string array
   *
   * @param items array of the string
   *
   * @return created JMenu 
   */
  private JMenu creatMenu(String[][] items) {
    // The title gets "(E)" appended when the catalog text has no capital E, so the 'E' mnemonic is
    // visible; "edit" becomes "edit(E)".
    String s = MessageException.msgCatalog.getMessage("MENU_EDIT");
    if (s.indexOf("E") < 0) {
      s = s + "(E)";
    }
    JMenu menu = new JMenu(s);
    menu.setMnemonic('E');

    Font font1 = menu.getFont();
    // Menu and items use a plain 12-point version of the menu's font family.
    Font font = new Font(font1.getName(), Font.PLAIN, 12);

    menu.setFont(font);

    for (int i = 0; i < items.length; i++) {
      String itemname = items[i][0];
      if (itemname.equals("-")) {
        menu.addSeparator();
      } else {
        Action act = (Action)actions.get(itemname);
        String dec = (String)act.getValue(Action.SHORT_DESCRIPTION);
        // The mnemonic letter is appended when the description does not contain it; for example a
        // description "Remove" with mnemonic "D" becomes "Remove(D)".
        if (items[i][1] != null && dec.indexOf(items[i][1]) < 0) {
          dec = dec + "(" + items[i][1] + ")";
        }
        // A non-null third column makes a checkbox item, selected when that column is "Y"; every
        // row in editMenus has null there.
        JMenuItem menuItem = (items[i][2] == null ? new JMenuItem(dec) :
                                                    new JCheckBoxMenuItem(dec));
        menuItem.setName(itemname);
        menu.add(menuItem);
        ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
        if (icon != null) {
          menuItem.setIcon(icon);
          menuItem.setHorizontalTextPosition(JButton.RIGHT);
        }
        menuItem.addActionListener(act);
        if (items[i][1] != null)
          menuItem.setMnemonic(items[i][1].charAt(0));
        if (items[i][2] != null)
          menuItem.setSelected(items[i][2].equals("Y"));
        menuItem.setFont(font);
        // "2:70" gives mask 2 and key code 70, passed as getKeyStroke(70, 2). A value without a
        // colon, such as the VK_DELETE row, gets mask 0. A value that fails to parse leaves the
        // item with no accelerator.
        if (items[i][3] != null)
          try {
            // accelerator as "mask:keycode" or "keycode"
            String sk = items[i][3];
            int k = sk.indexOf(":");

            if (k >= 0) {
              int mask = Integer.parseInt(sk.substring(0, k));
              int keyid = Integer.parseInt(sk.substring(k + 1));
              menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, mask));
            } else {
              int keyid = Integer.parseInt(sk);
              menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, 0));
            }
          } catch (Exception e) { }
      }
    }
    return menu;
  }


  /** 
   *  Functions of the action that is regist in {@link #actions}.
   */
  protected void registActionEx() {
    // Adds the new-table action under CMD_NEW_TABLE with its icon and a catalog tooltip; the
    // toolbar and menu both find it by that key.
    Action a;
    String s;

    a = new AbstractAction(CMD_NEW_TABLE,
          ImageLoader.load("table.gif", "Table")) {
      public void actionPerformed(ActionEvent e) {
        addNewTableDeclNode();
      }
    };
    s = MessageException.getMessage("CMD_NEW_TABLE");
    a.putValue(Action.SHORT_DESCRIPTION, s);
    actions.put(CMD_NEW_TABLE, a);
  }


  //////////////////////////////////////////////////////////////////
  //        SubClass of RdbDeclNodeData            //
  //////////////////////////////////////////////////////////////////
  /**
   *  DeclNodeData for Rdb
   */
  static class RdbDeclNodeData extends DeclNodeData {

    /**
     * The node name is taken from the "name" property, and the properties object itself is stored
     * as the node value.
     */
    RdbDeclNodeData(Properties ps) {
      super(RdbSchema.RDB_DECL, ps.getValue("name"), ps);
    }


    Properties getProperties() {
      return (Properties)getNodeValue();
    }
  }

 
  /**
   *  DeclNodeData for TableDecl
   */
  static class TableDeclNodeData extends DeclNodeData {

    /**
     * SELECT declarations use sql; the other types use rdbTable, fields and ids, as getDeclMode
     * shows.
     */
    int type;

    String sql = null;
    String rdbTable = null;
    Vector fields = null;
    Vector ids = null;

    /**
     * A new table starts as an empty SELECT.
     */
    public TableDeclNodeData(String name) {
      super(RdbSchema.TABLE_DECL, name);
      type = TableDecl.SELECT;
      sql = "";
    }


    /**
     * Copies the declaration's values; the fields and ids vectors are shared by reference, not
     * duplicated.
     */
    public TableDeclNodeData(TableDecl decl) {
      super(RdbSchema.TABLE_DECL, decl.getNodeName());
      type = decl.type;
      sql = decl.sql;
      rdbTable = decl.rdbTable;
      fields = decl.fields;
      ids = decl.ids;
    }


    /**
     * The copy shares the same fields and ids vectors as this node.
     */
    protected Object clone() {
      TableDeclNodeData data = new TableDeclNodeData(nodename);
      data.type = type;
      data.sql = sql;
      data.rdbTable = rdbTable;
      data.fields = fields;
      data.ids = ids;
      return data;
    }

    /**
     *  Get {@link TableDecl}.
     *
     *  @return TableDecl
     */
    public DeclNode getDeclMode(DeclNode owner) {
      return getDeclMode(owner, null);
    }


    /**
     *  Get {@link TableDecl}.
     *
     *  @return TableDecl
     */
    public DeclNode getDeclMode(DeclNode owner, Properties params) {
      // The type picks the constructor: SELECT builds from the SQL text, and any other type builds
      // from table, field and key lists.
      if (type == TableDecl.SELECT) {
        return new TableDecl(owner, getNodeName(), sql, params);
      }
      return new TableDecl(owner, getNodeName(), type, rdbTable, fields, ids, params);
    }


    /**
     *  Get the Name of the DeclNode type.
     *
     *  @return The Name of the DeclNode type
     */
    public String getNodeTypeNameDes() {
      return MessageException.getMessage("TABLE_DECL");
    }

    /**
     *  Get the Name of the DeclNode type.
     *
     *  @return The Name of the DeclNode type
     */
    public String getNodeTypeName() {
      return "Table";
    }

    /**
     *  Get the icon of the table node.
     *
     *  @return ImageIcon
     */
    public ImageIcon getImageIcon() {
      return ImageLoader.load("table.gif", "Table");
    }
  }

  //////////////////////////////////////////////////////////////////
  //        SubClass of RdbDeclPanel            //
  //////////////////////////////////////////////////////////////////
  /**
   *  RdbDeclPanel
   */
  static class RdbDeclPanel extends ContentsEditPanel {

    /**
     * Editors for the root's properties; each writes its own property key through propertyChanged.
     */
    ComboTextFieldEx dirField;
    TextFieldEx connectField;
    TextFieldEx userField;
    JTextField pwdField;
    ComboTextFieldEx errField;

    protected TextFieldEx nameField;
    protected ResultPanel result;
    protected JPanel propertyPanel;

    /**
     * The catalog's undefined mark; propertyChanged stores it as null, like an empty value.
     */
    static String NON = DTDEditorPanel.msgCatalog.getMessage("UNDEF_MARK");

    public RdbDeclPanel() {
    }


    /**
     *  Initial Components.
     *
     *  @param parentPanel Parent DTDEditorPanel
     */
    public void init(DTDEditorPanel parentPanel) {
      // Lays out three stacked sections, a titled name box, a titled property grid with a connect
      // button, and a result panel that takes the remaining height.
      this.parentPanel = parentPanel;

      GridBagConstraints gc = new GridBagConstraints();
      gc.gridy = 0;  gc.gridx = 0;
      gc.fill = GridBagConstraints.BOTH;
      gc.weightx = 1.0;
      gc.insets = new Insets(2, 2, 2, 2);

      setLayout(new GridBagLayout());

      // Name Panel
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;  c.gridx = 0;
      c.gridheight = 1;  c.gridwidth  = 1;
      c.insets = new Insets(2, 2, 2, 2);
      c.fill = GridBagConstraints.BOTH;

      JPanel tp = new JPanel();
      tp.setLayout(new GridBagLayout());
      tp.setOpaque(true);
      tp.setBorder(BorderFactory.createTitledBorder((MessageException.getMessage("RDB_DECL"))));

      JLabel label = new JLabel(MessageException.getMessage("LAB_NAME"));
      tp.add(label, c);
      c.gridx++;
      c.weightx = 1.0;
      nameField = new TextFieldEx(10) {
        public boolean valueChanged(Object source, String value) {
          // The name is trimmed before validation, so surrounding blanks never reach isName.
          nameChanged(value.trim());
          return true; 
        }
      };
      tp.add(nameField, c);

      add(tp, gc);
      gc.gridy++;

      // Property Panel
      propertyPanel = new JPanel();
      propertyPanel.setLayout(new GridBagLayout());
      propertyPanel.setOpaque(true);
      propertyPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_PROPERTY")));

      c.gridx = 0; c.gridy++;
      c.weightx = 0; c.gridwidth = 1;
      label = new JLabel(MessageException.getMessage("LAB_DIRECTION"));
      propertyPanel.add(label, c);

      c.gridx++; c.weightx = 1.0; c.gridwidth = 2;
      // Direction choices; a missing direction is shown as the first item, INPUT, which matches
      // the default used by refreshTables and TableDeclPanel.
      dirField = new ComboTextFieldEx(false) {
          public boolean valueChanged(Object source, String value) {
            propertyChanged("direction", value);
            return true; 
          }
        };
      dirField.addItem("INPUT");
      dirField.addItem("OUTPUT");

      propertyPanel.add(dirField, c);

      c.gridx = 0; c.gridy++;
      c.weightx = 0; c.gridwidth = 1;
      label = new JLabel(MessageException.getMessage("LAB_CONNECT"));
      propertyPanel.add(label, c);

      c.gridx++; c.weightx = 1.0; c.gridwidth = 2;
      connectField = new TextFieldEx(10) {
        public boolean valueChanged(Object source, String value) {
          propertyChanged("connect", value);
          return true; 
        }
      };
      propertyPanel.add(connectField, c);

      c.gridx = 0; c.gridy++;
      c.weightx = 0; c.gridwidth = 1;
      label = new JLabel(MessageException.getMessage("LAB_DB_USER"));
      propertyPanel.add(label, c);

      c.gridx++; c.weightx = 1.0; c.gridwidth = 2;
      userField = new TextFieldEx(10) {
          public boolean valueChanged(Object source, String value) {
            propertyChanged("user", value);
            return true; 
          }
        };
      propertyPanel.add(userField, c);

      c.gridx = 0; c.gridy++;
      c.weightx = 0; c.gridwidth = 1;
      label = new JLabel(MessageException.getMessage("LAB_DB_PWD"));
      propertyPanel.add(label, c);

      c.gridx++; c.weightx = 1.0; c.gridwidth = 2;
      // The password field writes the "pwd" property, which connectToRdb passes to RdbConnector.
      pwdField = new PasswordFieldEx(10) {
          public boolean valueChanged(Object source, String value) {
            propertyChanged("pwd", value);
            return true; 
          }
        };

      propertyPanel.add(pwdField, c);

      c.gridx = 0; c.gridy++;
      c.weightx = 0; c.gridwidth = 1;
      label = new JLabel(MessageException.getMessage("LAB_DB_ERR"));
      propertyPanel.add(label, c);

      c.gridx++; c.weightx = 1.0; c.gridwidth = 2;
      // Error-handling choices for the "error" property; a missing value is shown as the first
      // item, rollback.
      errField = new ComboTextFieldEx(false) {
          public boolean valueChanged(Object source, String value) {
            propertyChanged("error", value);
            return true; 
          }
        };
      errField.addItem("rollback");
      errField.addItem("skip");
      errField.addItem("stop");

      propertyPanel.add(errField, c);

      c.gridy++;
      c.weightx = 0; c.gridwidth = 1;

      // Reconnects with the current properties, rebuilding field nodes and then refreshing the
      // table list.
      JButton connectButton = new JButton(MappingException.getMessage("CMD_CONNECT"));
      connectButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          connect();
        }
      });
      propertyPanel.add(connectButton, c);

      add(propertyPanel, gc);
      gc.gridy++;

      // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the result panel
      // ends its row and column and, with weighty 1, takes the spare height.
      gc.gridwidth = 0;  gc.gridheight = 0;
      gc.weighty = 1.0;  gc.weightx = 1.0;
      result = new ResultPanel(parentPanel);
      add(result, gc);
    }


    /**
     *  Called When Name mapping was changed.
     *
     *  @param value new value of the name
     */
    protected void nameChanged(String value) {
      // Nothing happens when the trimmed text equals the stored name.
      RdbDeclNodeData data = (RdbDeclNodeData)node.getUserObject();
      String s = data.getNodeName();
      if (s.equals(value)) return;

      // An invalid name short-circuits this test, so it is rejected without asking the listener. A
      // valid name is applied only when msgNameChanged accepts it, which is always the case when
      // no listener is set; otherwise the field shows the stored name again.
      if (isName(value) == false || ((RdbSchemaEditor)parentPanel).msgNameChanged(s, value)) {
        if (isName(value) == false) {
          JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_NAME", value));
          nameField.setText(s);
          return;
        }
        // A valid, accepted name is written both to the node and to the "name" property that
        // getMsgName reads.
        data.setNodeName(value);
        Properties ps = data.getProperties();
        ps.repleace("name", value);

        JTree tree = parentPanel.getStructTree();
        DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
        nodeStructureChanged();

        // The root row is reselected after the tree is told the node changed.
        tree.setSelectionRow(0);
  
        contentsChanged();
      } else {
        nameField.setText(s);
      }
    }


    /**
     *  Called When Property was changed.
     *
     *  @param field name of the property.
     *  @param value New value 
     */
    protected void propertyChanged(String field, String value) {
      // Empty text and the undefined mark are both turned into null before comparing.
      RdbDeclNodeData data = (RdbDeclNodeData)node.getUserObject();
      Properties ps = data.getProperties();

      if (value != null && value.length() == 0) {
        value = null;
      } else if (NON.equals(value)) {
        value = null;
      }
  
      String s = ps.getValue(field);

      // The identity test catches two nulls, and equals catches the same text, so an unchanged
      // value marks nothing as edited.
      if (s == value) return;
      if (value != null && value.equals(s)) return;

      ps.repleace(field, value);

      // The result panel shows the updated properties and the node is marked as changed.
      result.setText(ps.toString("\n", false, "pwd"));
      contentsChanged();
    }


    private void connect() {
      if (parentPanel instanceof RdbSchemaEditor) {
        ((RdbSchemaEditor)parentPanel).invalidConnect(true);
        ((RdbSchemaEditor)parentPanel).refreshTables();
      }
    }


    /**
     *  Set the Selected Node.
     *
     *  @param node DefaultMutableTreeNode
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
      // Fills each control from the root's properties, showing an empty text for a missing
      // connect, user or pwd value.
      super.setTreeNode(node);

      Object obj = node.getUserObject();
      RdbDeclNodeData data = (RdbDeclNodeData)obj;

      nameField.setText(data.getNodeName());

      Properties ps = data.getProperties();
      if (ps == null) return;

      String value = ps.getValue("direction");

      // Combo selections are made with setEnabledEvent switched off and then on again around them.
      dirField.setEnabledEvent(false);
      if (value == null || value.length() == 0) {
        dirField.setSelectedIndex(0);
      } else {
        dirField.setSelectedItem(value);
      }
      dirField.setEnabledEvent(true);


      value = ps.getValue("connect");
      if (value == null) {
        connectField.setText("");
      } else {
        connectField.setText(value);
      }

      value = ps.getValue("user");
      if (value == null) {
        value = "";
      }
      userField.setText(value);

      value = ps.getValue("pwd");
      if (value == null) {
        value = "";
      }
      pwdField.setText(value);

      result.setText(ps.toString("\n", false, "pwd"));

      value = ps.getValue("error");

      errField.setEnabledEvent(false);
      if (value == null || value.length() == 0) {
        errField.setSelectedIndex(0);
      } else {
        errField.setSelectedItem(value);
      }
      errField.setEnabledEvent(true);
    }


    /**
     * Accepts a letter followed by letters, digits or underscores: "a_1" passes, while "1a", "a-b"
     * and "" fail.
     */
    boolean isName(String s) {
      if (s == null) return false;
      int n = s.length();
      if (n < 1) return false;
      char c = s.charAt(0);
      if (Character.isLetter(c) == false) {
        return false;
      }
      for (int i = 1; i < n; i++) {
        c = s.charAt(i);
        if (Character.isLetterOrDigit(c) == false && c != '_') {
          return false;
        }
      }
      return true;
    }
  }


  //////////////////////////////////////////////////////////////////
  //        SubClass of TableDeclPanel            //
  //////////////////////////////////////////////////////////////////
  /**
   *  TableDeclPanel
   */
  static class TableDeclPanel extends ContentsEditPanel {

    /**
     * Controls for one table declaration: name, SQL text, command and table pickers, and the field
     * and key lists used to build SQL.
     */
    TextFieldEx nameField;
    TextAreaEx sqlField;
    ComboTextFieldEx commField;
    ComboTextFieldEx tabField;
    CheckBoxList fieldsList;
    CheckBoxList idsList;
    JButton makeButton;
    protected ResultPanel result;

    /**
     * The editor's table list as read in setTreeNode; the table combo model and tableChanged index
     * into it.
     */
    Vector tables;

    public TableDeclPanel() {
    }


    /**
     *  Initial Components.
     *
     *  @param parentPanel Parent DTDEditorPanel
     */
    public void init(DTDEditorPanel parentPanel) {
      super.init(parentPanel);
  
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridy = 0;  gc.gridx = 0;
      gc.fill = GridBagConstraints.BOTH;
      gc.weightx = 1.0;
      gc.insets = new Insets(2, 2, 2, 2);
  
      setLayout(new GridBagLayout());
  
      // Name Panel
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;  c.gridx = 0;
      c.gridheight = 1;  c.gridwidth  = 1;
      c.insets = new Insets(2, 2, 2, 2);
      c.fill = GridBagConstraints.BOTH;
  
      JPanel tp = new JPanel();
      tp.setLayout(new GridBagLayout());
      tp.setOpaque(true);
      tp.setBorder(BorderFactory.createTitledBorder((MessageException.getMessage("TABLE_DECL"))));
  
      JLabel label = new JLabel(getMessage("LAB_NAME"));
      tp.add(label, c);
      c.gridx++;
      c.weightx = 1.0;
      nameField = new TextFieldEx(10) {
        public boolean valueChanged(Object source, String value) {
          nameChanged(value.trim());
          return true; 
        }
      };
      tp.add(nameField, c);
  
      add(tp, gc);
      gc.gridy++;
  
      // SQL EDIT Panel
      gc.weighty = 1.0;
      tp = new JPanel();
      tp.setLayout(new GridBagLayout());
      tp.setOpaque(true);
      tp.setBorder(BorderFactory.createTitledBorder((MessageException.getMessage("SQL_DECL_MK"))));
  
      c.gridy = 0;  c.gridx = 0;
      c.gridwidth  = 2;  c.gridheight = 1;
      c.weightx = 1.0;
  
      label = new JLabel(MessageException.getMessage("LAB_SEL_COMM"));
      tp.add(label, c);
      c.gridy++;

  
      // Commands are filled by setTreeNode according to the direction; choosing one does nothing
      // until the make button is pressed.
      commField = new ComboTextFieldEx(false) {
          public boolean valueChanged(Object source, String value) {
            commandChanged(value);
            return true; 
          }
        };
  
      tp.add(commField, c);
      c.gridy++;
  
      label = new JLabel(MessageException.getMessage("LAB_SEL_TAB"));
      tp.add(label, c);
      c.gridy++;

      tabField = new ComboTextFieldEx(false) {
          public boolean valueChanged(Object source, String value) {
            tableChanged(value);
            return true; 
          }
        };
      // Shows each table row as "schema.table (type)", leaving out an empty schema or type;
      // {"APP", "ORDERS", "TABLE"} shows as "APP.ORDERS (TABLE)", and {"", "T1", null} as "T1".
      tabField.setModel(new DefaultComboBoxModel() {
          public Object getElementAt(int index) {
            if (tables == null || index < 0 || index >= tables.size()) {
              return null;
            }
            String[] ss = (String[])tables.elementAt(index);
            StringBuffer sb = new StringBuffer();
            String schema = ss[0];
            if (schema != null && schema.length() > 0) {
              sb.append(schema);
              sb.append('.');
            }
            String table = ss[1];
            sb.append(table);

            String type = ss[2];
            if (type != null && type.length() > 0) {
              sb.append(' ');
              sb.append('(');
              sb.append(type);
              sb.append(")");
            }
            return sb.toString();
          } 
 
          // With no table list the combo is empty.
          public int getSize() {
            if (tables != null) {
              return tables.size();
            }
            return 0;
          }
        });

      tp.add(tabField, c);
  
      c.gridx = 0;  c.gridy++;
      c.gridwidth  = 1;  c.gridheight = 1;
      label = new JLabel(MessageException.getMessage("LAB_SEL_FLD"));
      tp.add(label, c);
      c.gridx++;
      label = new JLabel(MessageException.getMessage("LAB_SEL_KEY"));
      tp.add(label, c);
  
      c.gridx = 0;  c.gridy++;
      // Column lists filled by tableChanged; the field list starts with a "*" entry that makeSQL
      // reads as every field.
      fieldsList = new CheckBoxList();
  
      JScrollPane sp = new JScrollPane(fieldsList);
      sp.setMinimumSize(new Dimension(fieldsList.getMinimumSize().width, 60));
      sp.setPreferredSize(new Dimension(80, 80));
      sp.setBorder(defBorder);
      tp.add(sp, c);
  
      c.gridx++;
      idsList = new CheckBoxList();
      sp = new JScrollPane(idsList);
      sp.setMinimumSize(new Dimension(idsList.getMinimumSize().width, 60));
      sp.setPreferredSize(new Dimension(80, 80));
      sp.setBorder(defBorder);
      tp.add(sp, c);
  
      c.gridx = 0;  c.gridy++;
      c.gridwidth  = 2;
  
      // Builds a declaration and its SQL text from the chosen command, table, fields and keys.
      makeButton = new JButton(ImageLoader.load("todown.gif", "Make"));
      makeButton.setMargin(new Insets(0, 0, 0, 0));
      makeButton.setBorder(null);
      c.fill = GridBagConstraints.NONE;
      tp.add(makeButton, c);
      makeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          makeSQL();
        }
      });
  
      add(tp, gc);
      gc.gridy++;
  
      c.gridx = 0;  c.gridy++;
      c.weightx = 1.0;
      c.gridwidth  = 2;
  
      // the SQL is applied by the execute button, not on each edit
      sqlField = new TextAreaEx() {
          public boolean valueChanged(Object source, String value) {
            return true;
          }
        };
      sqlField.setLineWrap(true);
      sp = new JScrollPane(sqlField);
      sp.setAutoscrolls(true);
  
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c1 = new GridBagConstraints();
      c1.gridy = 0;  c1.gridx = 0;
      c1.gridwidth  = 1;  c1.gridheight = 2;
      c1.insets = new Insets(2, 2, 2, 2);
      c1.fill = GridBagConstraints.BOTH;
  
      c1.weightx = 1.0;  c1.weighty = 1.0;
      panel.setPreferredSize(new Dimension(80, 80));
      panel.add(sp, c1);
  
      c1.gridheight = 1;
      c1.gridx++;  c1.weightx = 0;
      panel.add(new JPanel(), c1);
      c1.gridy++;  c1.weighty = 0.0;




      // Applies the edited SQL text to the node by parsing it in sqlChanged.
      JButton connectButton = new JButton(MappingException.getMessage("CMD_EXECUTE"));
      connectButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sqlChanged(sqlField.getText());
        }
      });


      panel.add(connectButton, c1);

      panel.setBorder(BorderFactory.createTitledBorder((MessageException.getMessage("SQL_DECL"))));
  
      add(panel, gc);
      gc.gridy++;
  
      gc.gridwidth = 0;  gc.gridheight = 0;
      gc.weighty = 1.0;  gc.weightx = 1.0;
      result = new ResultPanel(parentPanel);
      setPreferredSize(new Dimension(40, 40));
      add(result, gc);
    }


    /**
     *  Is Name
     *
     *  @param s  name
     *
     *  @return true if is Name
     */
    static boolean isName(String s) {
      // Same name rule as RdbDeclPanel.isName: a letter first, then letters, digits or
      // underscores.
      if (s == null) return false;
      int n = s.length();
      if (n < 1) return false;
      char c = s.charAt(0);
      if (Character.isLetter(c) == false) {
        return false;
      }
      for (int i = 1; i < n; i++) {
        c = s.charAt(i);
        if (Character.isLetterOrDigit(c) == false && c != '_') {
          return false;
        }
      }
      return true;
    }


    /**
     *  Called When Name mapping was changed.
     *
     *  @param value new value of the name
     */
    void nameChanged(String value) {
      // A new name must pass isName and must not be reported by hasNameWithoutSelect; either
      // failure shows a message and puts the old name back in the field.
      TableDeclNodeData data = (TableDeclNodeData)node.getUserObject();
      String s = data.getNodeName();
      if (s.equals(value) == false) {

        if (isName(value) == false) {
          JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_NAME", value));
          nameField.setText(s);
          return;
        }
        if (parentPanel.hasNameWithoutSelect(value)) {
          JOptionPane.showMessageDialog(parentPanel, getMessage("DOUBLE_NAME", new Object[] {value}));
          nameField.setText(s);
          return;
        }
        // The inherited nameChangedTo applies the name, then the result panel is redrawn.
        nameChangedTo(value);
        viewResult();
      }
    }


    /**
     *  Called When Command Name was changed.
     *
     *  @param value new value of the name
     */
    void commandChanged(String value) {
    }


    /**
     *  Called When Table Name was changed.
     *
     *  @param value new value of the name
     */
    void tableChanged(String value) {
      // Reads the chosen row by index rather than by the combo text, then loads that table's
      // columns from the database.
      int index = tabField.getSelectedIndex();

      if (index >= 0 && tables != null && index < tables.size()) {
        String[] ss = (String[])tables.elementAt(index);
        String schema = ss[0];
        String table = ss[1];

        RdbConnector con = ((RdbSchemaEditor)parentPanel).getRdbConnector();
        // With no connection this returns before the lists are cleared, so they keep their
        // previous columns.
        if (con == null) return;
        ResultSet res = null;

        fieldsList.removeAllItems();
        if (idsList.isVisible()) {
          idsList.removeAllItems();
        }

        try {
          // The field list gets "*" first and then the text of column 4 of each row; the key list
          // is filled only while it is visible.
          res = con.getDatabaseTableColumns(schema, table);
          if (res == null) return;
          fieldsList.addItem("*");
          while (res.next()) {
            String s = res.getString(4);
            fieldsList.addItem(s);
            if (idsList.isVisible()) {
              idsList.addItem(s);
            }
          }
        } catch (Exception e) {
          // Read errors are only logged, so the lists keep whatever columns were added before the
          // failure.
          Debug.println(e);
        }
        

        if (res != null) {
          try {
            res.close();
          } catch (Exception e2) {
          }
        }
      }
    }


    /**
     * Needs a command that TableDecl.getType maps to a positive type and a valid table row;
     * otherwise it returns without changes.
     */
    void makeSQL() {
      String comm = (String)commField.getSelectedItem();
      if (comm == null) return;
      int type = TableDecl.getType(comm);
      if (type <= 0) return;

      int index = tabField.getSelectedIndex();

      if (index >= 0 && tables != null && index < tables.size()) {
        String[] ss = (String[])tables.elementAt(index);
        String schema = ss[0];
        String table = ss[1];

        StringBuffer sb = new StringBuffer();
        if (schema != null && schema.length() > 0) {
          sb.append(schema);
          sb.append('.');
        }
        sb.append(table);

        // The table reference is "schema.table", or just "table" for an empty schema, with no type
        // suffix.
        String tab = new String(sb);
        Vector fds = new Vector();
        Object[] selects = fieldsList.getSelectedValues();

        if (selects != null) {
          // Fields are added in selection order until "*" is met, which empties the list and
          // stops; the selection ["ID", "*", "NAME"] yields an empty list.
          for (int i = 0; i < selects.length; i++) {
            // "*" selects all fields
            if (selects[i].equals("*")) {
              fds.removeAllElements();
              break;
            }
            fds.addElement(selects[i]);
          }
        }

        Vector ids = new Vector();
        selects = idsList.getSelectedValues();

        if (selects != null) {
          for (int i = 0; i < selects.length; i++) {
            ids.addElement(selects[i]);
          }
        }

        // The node's user object is replaced by a fresh TableDeclNodeData built from the new
        // declaration.
        TableDeclNodeData data = (TableDeclNodeData)node.getUserObject();
        TableDecl decl = new TableDecl(null, data.getNodeName(), type, tab, fds, ids);
        data = new TableDeclNodeData(decl);
        node.setUserObject(data);

        sb = new StringBuffer();
        // The generated SQL replaces the editor text, and the table's field nodes are reloaded
        // from the database.
        decl.getSQLString(sb);
        sqlField.setText(sb.toString());
        sqlField.select(0, 0);

        ((RdbSchemaEditor)parentPanel).viewFieldsNodeUnderTableNode(node);

        contentsChanged();
        viewResult();
      }
    }


    /**
     * Parses the SQL text into the table node. Empty text does nothing. The first word must be a
     * name followed by whitespace, and SELECT is allowed only for INPUT while INSERT, UPDATE and
     * OVERWRITE are allowed only for other directions. Parse errors are shown as "<line,column>
     * message" and leave the node's type, fields, table and ids unchanged.
     */
    void sqlChanged(String value) {
      if (value == null || value.length() == 0) {
        return;
      }

      try {
        value = value.trim();
        XReader in = XReader.createReader(value.toCharArray(), null);
   
        if (in.isEOF()) return;

        String cmd = RdbSchema.maybeGetName(in);


        if (cmd == null || !in.peekWhitespace()) {
          MessageException.error("INVAILD_CHAR", String.valueOf(in.lookupChar()), in);
        }

        TableDeclNodeData data = (TableDeclNodeData)node.getUserObject();
        Properties ps = ((RdbSchemaEditor)parentPanel).ps;
        String direction = ps.getValue("direction", "INPUT");

     
        if (cmd.equalsIgnoreCase("SELECT")) {
          if (!direction.equals("INPUT")) {
            MessageException.error("INV_SQL_OUT",
                    "INSERT,UPDATE,OVERWRITE", in);
          }

          // For SELECT the command word is written as "SELECT " and the rest of the input is
          // appended as read.
          StringBuffer sb = new StringBuffer("SELECT ");

          char c;
          int k = 0;

          while ((c = in.getc()) != 0) {
            sb.append(c);
          }

          data.type = TableDecl.SELECT;
          data.sql = sb.toString();

        } else {
          int type = 0;
          if (cmd.equalsIgnoreCase("INSERT")) {
            type = TableDecl.INSERT;
          } else if (cmd.equalsIgnoreCase("UPDATE")) {
            type = TableDecl.UPDATE;
          } else if (cmd.equalsIgnoreCase("OVERWRITE")) {
            type = TableDecl.OVERWRITE;
          } else {
            MessageException.error("INVAILD_CHAR", cmd, in);
          }

          if (direction.equals("INPUT")) {
            MessageException.error("INV_SQL_IN", "SELECT", in);
          }

          // Other commands follow the form: fields, TO, a table name or parameter with an optional
          // ".name" part, then for non-INSERT an optional BY key list.
          Vector fields = RdbSchema.parseFieldList(in);

          in.peekWhitespace();

          if (!in.peekIgnoreCase("TO")) {
            MessageException.error("NEED_CHAR", "TO", in);
          }

          if (!in.peekWhitespace()) {
            MessageException.error("INVAILD_CHAR", String.valueOf(in.lookupChar()), in);
          }

          String tableName = RdbSchema.maybeGetNameOrParameter(in);
          if (tableName == null) {
            MessageException.error("INVAILD_CHAR", String.valueOf(in.lookupChar()), in);
          }
          if (in.peekc('.')) {
            String tn = RdbSchema.maybeGetNameOrParameter(in);
            if (tn == null) {
              MessageException.error("INVAILD_CHAR", String.valueOf(in.lookupChar()), in);
            }
            tableName = tableName + "." + tn;
          }
          // Keys default to the node's current ids, so INSERT, or UPDATE without BY, keeps the
          // keys it had.
          Vector ids = data.ids;

          if (type != TableDecl.INSERT) {
            in.peekWhitespace();

            if (in.peekIgnoreCase("BY") && in.peekWhitespace()) {
              ids = RdbSchema.parseIDList(in);
            }
          }

          in.peekWhitespace();
          // Any text left after the grammar is an error naming the next word.
          if (!in.isEOF()) {
            MessageException.error("MUST_END", String.valueOf(in.lookupWord()), in);
          }
          // The node is updated only after the whole statement has parsed.
          data.type = type;
          data.fields = fields;
          data.rdbTable = tableName;
          data.ids = ids;
        }
      } catch (MessageException e) {
        String s = "<" + e.getLineNumber() + "," + e.getColumnNumber() + "> " + e.getMessage();
        JOptionPane.showMessageDialog(parentPanel, s);
        return;
      }

      ((RdbSchemaEditor)parentPanel).viewFieldsNodeUnderTableNode(node);

      contentsChanged();
      viewResult();
    }


    /**
     * Shows the declaration built with the schema parameters; when repleaceParameters returns a
     * different object, its text follows a dashed line.
     */
    void viewResult() {
      TableDeclNodeData data = (TableDeclNodeData)node.getUserObject();
      TableDecl decl = (TableDecl)data.getDeclMode(null, ((RdbSchemaEditor)parentPanel).params);

      if (decl == null) {
        result.setText("");
      } else {
        String s = decl.toString();
        TableDecl decl1 = decl.repleaceParameters();
        if (decl1 != decl) {
          s = s + "\n-------------------------------------------\n" + decl1.toString();
        }
        result.setText(s);
      }
    }


    /**
     *  Set the Selected Node.
     *
     *  @param node DefaultMutableTreeNode
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
      // The panel is hidden while it is refilled and shown again at the end.
      setVisible(false);
      this.node = node;
      TableDeclNodeData data = (TableDeclNodeData)node.getUserObject();
      nameField.setText(data.getNodeName());
      // The SQL text is regenerated from the node without parameters, so parameter references stay
      // as written.
      TableDecl decl = (TableDecl)data.getDeclMode(null);

      StringBuffer sb = new StringBuffer();
      decl.getSQLString(sb);
      sqlField.setText(sb.toString());
      sqlField.select(0, 0);


      Properties ps = ((RdbSchemaEditor)parentPanel).ps;
      String iotype = ps.getValue("direction", "INPUT");

      commField.setEnabledEvent(false);
      commField.removeAllItems();

      // INPUT offers only TableDecl.TYPES[1]; other directions offer TYPES[2] to TYPES[4]. No
      // command is preselected, so makeSQL does nothing until one is chosen.
      if (iotype.equals("INPUT")) {
        commField.addItem(TableDecl.TYPES[1]);
      } else {
        commField.addItem(TableDecl.TYPES[2]);
        commField.addItem(TableDecl.TYPES[3]);
        commField.addItem(TableDecl.TYPES[4]);
      }
      commField.setSelectedIndex(-1);
      commField.setEnabledEvent(true);

      tabField.setEnabledEvent(false);

      // The editor's cached list is used, which is listed from the database on first use when a
      // connection exists; the combo model is rebuilt over this list.
      tables = ((RdbSchemaEditor)parentPanel).getTables();
      tabField.setModel(new DefaultComboBoxModel() {
          public Object getElementAt(int index) {
            if (tables == null || index < 0 || index >= tables.size()) {
              return null;
            }
            String[] ss = (String[])tables.elementAt(index);
            StringBuffer sb = new StringBuffer();
            String schema = ss[0];
            if (schema != null && schema.length() > 0) {
              sb.append(schema);
              sb.append('.');
            }
            String table = ss[1];
            sb.append(table);

            String type = ss[2];
            if (type != null && type.length() > 0) {
              sb.append(' ');
              sb.append('(');
              sb.append(type);
              sb.append(")");
            }
            return sb.toString();
          }
 
          public int getSize() {
            if (tables != null) {
              return tables.size();
            }
            return 0;
          }
        });

      // With no table list the picker is disabled and the column lists are cleared.
      if (tables != null) {
        tabField.setEnabled(true);
      } else {
        tabField.setEnabled(false);

        fieldsList.removeAllItems();
        if (idsList.isVisible()) {
          idsList.removeAllItems();
        }
      }

      // No table is preselected, so makeSQL and tableChanged wait for a choice.
      tabField.setSelectedIndex(-1);
      tabField.setEnabledEvent(true);

      nameField.requestFocus();
      viewResult();
      setVisible(true);
    }
  }


  /**
   * Field nodes reuse the CSV field panel with its name, type, size, fill, format and value
   * controls and its result panel disabled, since their data comes from database column metadata.
   */
  static class TableFieldDeclPanel extends CsvSchemaEditor.FieldDeclPanel {

    public TableFieldDeclPanel() {
    }


    /**
     *  Initial Components.
     *
     *  @param parentPanel Parent DTDEditorPanel
     */
    public void init(DTDEditorPanel parentPanel) {
      super.init(parentPanel);

      nameField.setEnabled(false);
      typeOption.setEnabled(false);
      sizeField.setEnabled(false);
      fillField.setEnabled(false);
      formatField.setEnabled(false);

      valueField.setEnabled(false);
      result.setEnabled(false);
    }
  }
}
