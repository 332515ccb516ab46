/*
 * Shows a FIX record schema as a Swing tree with single selection, and acts as a drag source and
 * drop target for other schema viewers. setSchema builds a root node from the schema's root
 * record. DynamicTreeNode fills in its children lazily through addSubNodesTo the first time its
 * child count is asked for, so expandAllSubNode, walking the tree, drives the whole load and
 * checks each record's sizes and condition, logging problems through Debug. addSubNodesTo leaves
 * last_field and hasRepeatRecord set as shared state that checkSize reads later, so what checkSize
 * sees depends on which nodes have loaded before it runs.
 */
package com.belratia.msg.fix;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.io.Debug;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.vdtd.DTDDeclNodeData;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaViewer;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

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
 * ツリービューのスキーマビューワ
 *
 */
public class FixSchemaViewer extends JTree implements SchemaViewer
{
    /**
     * Read by the cell renderer's paint for selected cells; taken from the look and feel once,
     * when the class is loaded.
     */
    public static Color	SelectedBackgroundColor =
				UIManager.getColor("Tree.selectionBackground");

    /**
     * Stays null until setSchema runs; getAbsolutePathOfSelect returns null while it is null.
     */
    private FixSchema		schema = null;

    private Font		defaultFont;
    /**
     * Replaced by setSchema when the schema has a root record; getRoot, getRootData and
     * setRootData always go through this field rather than getModel().
     */
    private DefaultTreeModel	treeModel = null;

    /** メッセージ名 */
    String		msgname;

    /**
     * コンストラクタ
     *
     */
    public FixSchemaViewer(FixSchema schema) throws SAXException
    {
	// The no-argument constructor runs first so the placeholder model, renderer and single
	// selection mode exist before setSchema replaces the model.
	this();
	setSchema(schema);
    }

    /**
     * コンストラクタ
     *
     */
    public FixSchemaViewer()
    {
	try
	{
	    // If the font cannot be created, the component's current font is used instead, so the
	    // renderer always has a font to apply.
	    defaultFont = new Font("Dialog", Font.PLAIN, 12);
	}
	catch(Exception e)
	{
	    defaultFont = this.getFont();
	}
	
	// デフォルトのルートノード
	FixDeclNodeData rootdata = new FixDeclNodeData("DEFAULT-ROOT");
	// Placeholder root so the tree has a model before any schema is set; setSchema empties it when
	// no root record replaces the model.
	DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootdata);
	treeModel = new DefaultTreeModel(root);
	this.setModel(treeModel);

	// ツリーのアイコン
	this.setCellRenderer(new MyTreeCellRenderer());
	// ＵＩのlook and feel が変更されたことを反映させる
	GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
	// With single selection, getSelectionPath always names the one node that the path and
	// declaration lookups below work on.
	this.getSelectionModel().setSelectionMode
				(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    public Component getViewer()	{return this;}
    public Component getDragComponent()	{return this;}

    public String getSelectedText() {return getAbsolutePathOfSelect();}

    /**
     * Selects the row closest to the point; getClosestPathForLocation returns null only when the
     * tree shows no rows, and then the drag is refused.
     */
    public boolean dragStart(Component source, int x, int y) {
	TreePath path = this.getClosestPathForLocation(x,y);
	if (path == null) return false;
	this.setSelectionPath(path);
	return true;
    }
    /**
     * Drags that start in this tree are refused; otherwise the hovered row is selected and the
     * answer comes from canDrop.
     */
    public boolean dragOver(Component source, int x, int y,String dragText) {
	if (source == this) return false;
	TreePath path = this.getClosestPathForLocation(x,y);
	if (path == null) return false;
	this.setSelectionPath(path);
	return canDrop(path);
    }
    public boolean drop(Component source, int x, int y,String dragText) {
	if (source == this) return false;
	TreePath path = this.getClosestPathForLocation(x,y);
	if (path == null) return false;
	this.setSelectionPath(path);
	return canDrop(path);
    }
    /**
     * Returns false only for record nodes; field nodes and every other node type accept a drop.
     */
    boolean canDrop(TreePath path) {
	DefaultMutableTreeNode currentNode =
			(DefaultMutableTreeNode)path.getLastPathComponent();
	DeclNodeData userobj=(DeclNodeData)currentNode.getUserObject();
	userobj.getNodeType();
	// レコードにはドロップできない
	if (userobj.getNodeType() == FixSchema.RECORD_DECL) {
	    return false; 
	}
	else if (userobj.getNodeType() == CsvSchema.FIELD_DECL)
	{
	  FixFieldDeclNodeData decl = (FixFieldDeclNodeData) userobj;
	}
	return true;
    }

    public String getMsgName() {return msgname;}
    public String getMsgType() {return "FIX";}

    /**
     * Rebuilds the tree for a new schema. The local hasField becomes true only when the root
     * record's metadata has a non-zero reclength, and only then does the top-level expansion run
     * checkSize on the root record. For example, reclength 0 on the root skips that check.
     */
    public void setSchema(FixSchema schema)
    {
	boolean hasField = false;
	this.schema = schema; 

	DefaultMutableTreeNode root=(DefaultMutableTreeNode)getModel().getRoot();
	RecordDecl record = null;
	String rootName = null;

	// Clears the old tree's children so that, when no root record is found, the old contents are
	// not left on screen.
	root.removeAllChildren();
	if (schema != null)
	{
	    // Called before reading the root element, so the lookups that follow run after the
	    // schema's hierarchy has been resolved.
	    schema.resolveHierarchy();
	      record = (RecordDecl) schema.getRootElement();
	    if (record!= null)
	    {
		DeclNodeData rootdata = new RecordDeclNodeData(record);
		DynamicTreeNode treeNode = new DynamicTreeNode(rootdata);
		treeModel = new DefaultTreeModel(treeNode); 
		this.setModel(treeModel); 
		root = (DefaultMutableTreeNode)treeModel.getRoot();
		treeModel.nodeChanged(root); 
		invalidate();
		FixMetaData meta = (FixMetaData)rootdata.getDataTypeDecl();
		if(meta != null && meta.reclength != 0){hasField = true;}
	    }
	    if (record== null)
	    {
		DeclNodeList nodes = schema.getAllDeclNode();
		int n = nodes.size();
		for( int i=0; i<n; i++ )
		{
		}	
	    }
	    // Tells the tree that the structure under the root changed, so the rows are rebuilt before
	    // expansion starts.
	    treeModel.nodeStructureChanged(root); 
	    // Holds the names of the records on the current recursion path, so a record that contains
	    // itself is not expanded forever.
	    Hashtable elemTab = new Hashtable();
	    try {
		expandAllSubNode(root, elemTab, hasField);
	    } catch(MessageException me) {
		Debug.println(me.toString());
	    }
	    // Selects the root row, so a selection always exists after a schema is set.
	    this.setSelectionRow(0); 
	}
	else { treeModel.nodeStructureChanged(root); this.setSelectionRow(0); }
    }

    /**
     * Stores the message name, then, for INPUT definitions with declarations, only logs NEED_ID
     * when id1_start or id1_size is missing or empty; the schema is set either way. ps must hold a
     * direction whenever the schema has declarations, because equals is called on it.
     */
    public void load(Properties ps,Object schema) throws SAXException
    {
	msgname = ps.getValue("name");
	DeclNodeList nodes = ((FixSchema)schema).getAllDeclNode();

	if (nodes.size() > 0)
	{
	    // INPUTの場合、ID1_STARTとID1_SIZEをチェックする
	    String direction = ps.getValue("direction");
	    if (direction.equals("INPUT"))
	    {
		String ids = ps.getValue("id1_start");
		String ide = ps.getValue("id1_size");
		if (ids==null || ide==null || ids.equals("") || ide.equals("")
			|| ids.length()==0 || ide.length()==0)
		{
		    String s = MessageException.getMessage("NEED_ID");
		    Debug.println("<MSG名： " + msgname + ">" + s);
		}
	    }
	}
	setSchema((FixSchema)schema);
    }

    /**
     * Collects the node names from the root down to the selected node and lets the schema join
     * them with '/', then puts msgname in front. For example, a selection ROOT→REC→F passes
     * {"ROOT","REC","F"} to getAbsolutePath.
     */
    public String getAbsolutePathOfSelect() {
	if (schema == null) return null;
	TreePath sel = getSelectionPath();
	if (sel == null) return null;
	int	n = sel.getPathCount();
	String[]names = new String[n];
	for (int i=0; i < n; i++) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)sel.getPathComponent(i);
	    DeclNodeData userobj=(DeclNodeData)node.getUserObject();
	    names[i] = userobj.getNodeName();
	}
	return msgname + schema.getAbsolutePath(names,'/');
    }
    
    /**
     * ツリーのノードが選択されたイベントのハンドラ
     *
     */
    public void treeNodeSelected(TreeSelectionEvent e)
    {
	selectChanged = true;
    }
    boolean selectChanged = false;

    public TreePath getSelectedPath() { return getSelectionPath(); }

    /**
     * Unlike getAbsolutePathOfSelect, it returns an empty array instead of null when nothing is
     * selected.
     */
    public String[] getSelectedPathNames() {
	TreePath sel = getSelectionPath();
	if (sel == null) return new String[0];
	int	n = sel.getPathCount();
	String[]names = new String[n];
	for (int i=0; i < n; i++) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)sel.getPathComponent(i);
	    DeclNodeData userobj=(DeclNodeData)node.getUserObject();
	    names[i] = userobj.getNodeName();
	}
	return names;
    }
    /**
     * The parent record is looked up by name so that a field is resolved inside its own record;
     * the root has no parent, so parentnode stays null for it. Node types other than field and
     * record give null.
     */
    public DeclNode getSelectedNodeDecl() {
	TreePath sel = getSelectionPath();
	if (sel == null) return null;
	DefaultMutableTreeNode currentNode =
			(DefaultMutableTreeNode)sel.getLastPathComponent();
	DefaultMutableTreeNode parentNode =
			(DefaultMutableTreeNode)currentNode.getParent();
	
	DeclNode parentnode = null;
	if (parentNode != null) {
	    DeclNodeData parentData=(DeclNodeData)parentNode.getUserObject();
	    String parent_name = parentData.getNodeName();
	    parentnode = schema.getRecordDecl(parent_name);
	}

	DeclNodeData userobj=(DeclNodeData)currentNode.getUserObject();
	int nodetype = userobj.getNodeType();
	String name = userobj.getNodeName();
	DeclNode declnode = null;
	switch(nodetype) {
		case CsvSchema.FIELD_DECL: {
		    return schema.getFieldDecl(name, parentnode); }
		case FixSchema.RECORD_DECL: {
		    return schema.getRecordDecl(name); }
	}
	return null;
    }
    /**
     * Nested calls go through this overload, which passes true, so every nested record runs
     * checkSize; only the top call follows the root's hasField flag.
     */
    private void expandAllSubNode(DefaultMutableTreeNode node,Hashtable elemTab) throws MessageException {
	expandAllSubNode(node,elemTab,true);
    }
    private void expandAllSubNode(DefaultMutableTreeNode node,Hashtable elemTab,boolean Field) throws MessageException
    {
	// Expanding the path makes the tree ask for the node's children, which loads them through
	// DynamicTreeNode.
	expandPath(new TreePath(node.getPath()));
	// 自分自身について処理
	DeclNodeData data = (DeclNodeData)node.getUserObject();
	DataTypeDecl dtData = data.getDataTypeDecl();
	// A missing data type declaration is accepted silently only on the node without a parent, the
	// root; for any other node it is reported through MessageException.error.
	if (dtData == null)
	{
	    // Root用のチェック
	    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
	    if (parent == null) return;
	    MessageException.error(data.getNodeName() + "INVALID_DATADECL",new Object[]{},null);
	}
	// 再帰条件（レコードの場合のみ）
	int n;
	switch (data.getNodeType())
	{
	    case FixSchema.RECORD_DECL: {
		if (Field) {checkSize(node);}
		// 再帰的に処理する内容
		// 一度子孫を処理した要素はもう処理しない。
		String name = data.getNodeName();
		// Example: if record A contains A, the inner A finds its name in elemTab and its children
		// are not visited again. Removing the name afterwards lets a later sibling occurrence of A
		// still be visited.
		if (!elemTab.containsKey(name)) {
		    elemTab.put(name,data);
		    n = node.getChildCount();
		    for (int i=0; i < n; i++) {
			DefaultMutableTreeNode sub=(DefaultMutableTreeNode)node.getChildAt(i);
			expandAllSubNode(sub,elemTab);
		    }

		    elemTab.remove(name);
		}
		
		// Checked after the children: a NORMAL record with no condition text gets an
		// INVALID_CONDITION log line.
		FixMetaData metaData = (FixMetaData) dtData;
		String condition = metaData.condition;
		if (metaData.rec_type == FixMetaData.NORMAL 
		    && (condition == null || condition.equals("") || condition.length() == 0))
		{
		    // ログ出力
		    String s = MessageException.getMessage("INVALID_CONDITION");
		    Debug.println("<レコード名： " + data.getNodeName() + ">" + s);
		}
	    }
	}
    }

    /**
     * ルートノードを得る
     *
     */
    public DefaultMutableTreeNode getRoot()
    {
	return (DefaultMutableTreeNode)treeModel.getRoot();
    }
    /**
     * ルートノードの定義データを得る
     *
     */
    public FixDeclNodeData getRootData()
    {
	DefaultMutableTreeNode root=(DefaultMutableTreeNode)treeModel.getRoot();
	return (FixDeclNodeData)root.getUserObject();
    }
    /**
     * ルートノードの定義データを設定する
     *
     */
    public void setRootData(DTDDeclNodeData data)
    {
	DefaultMutableTreeNode root=(DefaultMutableTreeNode)treeModel.getRoot();
	root.setUserObject(data);
	treeModel.nodeChanged(root);
    }

    // サイズチェック
    protected void checkSize(DefaultMutableTreeNode node) throws MessageException
    {
	DataTypeDecl dtData = null;
	DeclNodeData data = (DeclNodeData)node.getUserObject();

	if (data.getNodeType() != FixSchema.RECORD_DECL)
	{
	    return;
	}

	dtData = data.getDataTypeDecl();
	if (dtData == null)
	{
	    MessageException.error("INVALID_DATADECL",new Object[]{},null);
	}
	
	FixMetaData last_field_data = null;
	// last_field is the field loaded most recently anywhere in the tree, not necessarily one
	// belonging to this record.
	if (last_field != null)
	{
	    last_field_data = (FixMetaData)last_field.getDataTypeDecl();
	}
	else
	{
	    return;
	}
	
	if (node.getChildCount() == 0)
	{
	    return;
	}
	DefaultMutableTreeNode lastChild = (DefaultMutableTreeNode) node.getLastChild();
	DefaultMutableTreeNode lastChild1 = lastChild.getPreviousSibling();
	DeclNodeData lastdata =	(DeclNodeData)lastChild.getUserObject();
	int last_type = lastdata.getNodeType();
	DeclNodeData lastdata1 = null;
	int last_type1 = 0;
	if (lastChild1 != null)
	{
	    lastdata1 =	(DeclNodeData)lastChild1.getUserObject();
	    last_type1 = lastdata1.getNodeType();
	}
	
	FixMetaData fix_dtData = (FixMetaData)dtData;
	int all_field = 0;
	// If the last child is a field, its allsize alone is the total.
	if (last_type == CsvSchema.FIELD_DECL)
	{
	    FixFieldDeclNodeData f_lastdata = (FixFieldDeclNodeData)lastdata;
	    FixMetaData meta = (FixMetaData)f_lastdata.getDataTypeDecl();
	    all_field = meta.allsize;
	}
	else if (last_type == FixSchema.RECORD_DECL)
	{
	    RecordDeclNodeData r_lastdata = (RecordDeclNodeData)lastdata;
	    FixMetaData fix_Data = (FixMetaData)r_lastdata.getDataTypeDecl();
	    if (fix_Data != null && last_field != null)
	    {
		// Repeat block as the last child: reclength × repeat plus the last field's allsize. For
		// example, 10 × 3 + 20 = 50, which against a reclength of 40 logs INVALID_FIELDSIZE.
		if (fix_Data.rec_type == FixMetaData.REPEAT)
		{
		    int recl = fix_Data.reclength;
		    int repeat = fix_Data.repeat;
		    all_field = recl*repeat + last_field_data.allsize;
		}
		else if (fix_Data.rec_type == FixMetaData.NORMAL)
		{
		    // For a NORMAL last record, the repeat formula is used only when some REPEAT record
		    // has been loaded and the child just before it is a REPEAT record; otherwise only the
		    // last field's allsize counts.
		    if (hasRepeatRecord && lastChild != null)
		    {
			if (last_type1 == FixSchema.RECORD_DECL)
			{
			    RecordDeclNodeData r_lastdata1 = (RecordDeclNodeData)lastdata1;
			    FixMetaData repeat_data = (FixMetaData)r_lastdata1.getDataTypeDecl();
			    if (repeat_data.rec_type == FixMetaData.REPEAT)
			    {
				int recl = repeat_data.reclength;
				int repeat = repeat_data.repeat;
				all_field = recl*repeat + last_field_data.allsize;
			    }
			    else
			    {
				all_field = last_field_data.allsize;
			    }
			}
			else
			{
			    all_field = last_field_data.allsize;
			}
		    }
		    else
		    {
			all_field = last_field_data.allsize;
		    }
		}
	    }
	}
	String name = data.getNodeName();
	if (all_field > fix_dtData.reclength)
	{
	    // ログ出力
	    String s = MessageException.getMessage("INVALID_FIELDSIZE");
	    Debug.println("<レコード名： " + name + ">" + s);
	}
	else
	{
	    if (all_field < fix_dtData.reclength)
	    {
		// ログ出力
		String s = MessageException.getMessage("INVALID_FIELDSIZE_S");
		Debug.println("<レコード名： " + name + ">" + s);
	    }
	}
    }
    
    /* サブツリーの再帰的パース処理にて使用 */
    private RecordDeclNodeData last_record = null;
    private FixFieldDeclNodeData last_field = null;
    private boolean hasRepeatRecord = false;
    private boolean hasField = false;
    /**
     * Runs once per node from loadChildren. For a record it looks up the declaration by name and
     * appends one DynamicTreeNode for each sub-element that is a record or a field, in declaration
     * order; other kinds of sub-element and non-record parents add nothing.
     */
    void addSubNodesTo(DefaultMutableTreeNode parent)
    {
	hasField = false;
	DeclNodeData data = (DeclNodeData)parent.getUserObject();
	DataTypeDecl dtData = data.getDataTypeDecl();
	int type = data.getNodeType();
	String name = data.getNodeName();

	DeclNodeData data1 = null;	
	// レコードの場合は子要素を展開
	if (type == FixSchema.RECORD_DECL)
	{
	    RecordDecl decl = schema.getRecordDecl(name);
	    if(name == null) {return;}

	    DeclNodeList list = decl.getSubElementDecls();
	    int n = list.getLength();
	    for (int i = 0; i < n; i++){
		DeclNode node = list.item(i);
		int type1 = node.getNodeType();
		if (type1 == FixSchema.RECORD_DECL)
		{
		    data1 = (DeclNodeData) new RecordDeclNodeData
					((RecordDecl)list.item(i));
		    parent.add(new DynamicTreeNode(data1));
		    last_record = (RecordDeclNodeData) data1;
		    FixMetaData dt = (FixMetaData) data1.getDataTypeDecl();
		    if (dt != null && dt.rec_type == FixMetaData.REPEAT)
		    {
			hasRepeatRecord = true;
		    }
		}
		else if (type1 == CsvSchema.FIELD_DECL)
		{
		    data1 = (DeclNodeData) new FixFieldDeclNodeData
					((FieldDecl)list.item(i));
		    parent.add(new DynamicTreeNode(data1));
		    last_field = (FixFieldDeclNodeData) data1;
		    dtData = data1.getDataTypeDecl();
		    hasField = true;
		}
	    }
	} 	
    }

    /**
     * 選択された（選択されている）ツリーノードを取得する
     *
     */
    DefaultMutableTreeNode getSelectedTreeNode()
    {
	TreePath path = getSelectionPath();
	if (path == null) return null;
	return (DefaultMutableTreeNode)path.getLastPathComponent();
    }
    
    /**
     * 選択する（選択状態にする）ツリーノードを設定する
     *
     */
    void setSelectedTreeNode(DefaultMutableTreeNode node)
    {
	// Builds the path from the tree root down to the node, then selects it and scrolls it into
	// view.
	TreePath path = new TreePath(node.getPath());
	setSelectionPath(path);
	scrollPathToVisible(path);
    }

    /**
     * ツリーのセルに表示するテキストとアイコンを設定するクラス
     *
     */
    class MyTreeCellRenderer extends JLabel implements TreeCellRenderer
    {
	protected boolean selected;

	public Component getTreeCellRendererComponent(JTree tree,
	    Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus)
	{
	    // The same text serves as the label and the tooltip, so a long name cut off in the row can
	    // still be read.
	    String stringValue = tree.convertValueToText(value,selected,
							expanded,leaf,row,hasFocus);
	    setText(stringValue);
	    setToolTipText(stringValue);
	    Object userObject =((DefaultMutableTreeNode)value).getUserObject();
	    if (userObject instanceof DeclNodeData) {
		setIcon(((DeclNodeData)userObject).getImageIcon());
	    }
	    setFont(defaultFont);

	    // Stored so that paint, which runs after this method returns, knows which background to
	    // fill.
	    this.selected = selected;
	    return this;
	}
	public void paint(Graphics g)
	{
	    Icon currentI = getIcon();
	    Color  bColor;

	    if (selected)
	    {
		bColor = FixSchemaViewer.SelectedBackgroundColor;
	    }
	    else if (getParent() != null)
	    {
		bColor = getParent().getBackground();
	    }
	    else
	    {
		bColor = getBackground();
	    }
	    g.setColor(bColor);
	    if (currentI != null && getText() != null)
	    {
		// With both an icon and text, the fill starts after the icon and the gap, so only the text
		// area is highlighted. For example, a 16-pixel icon and a 4-pixel gap start the fill at
		// x=20.
		int offset = (currentI.getIconWidth() + getIconTextGap());
		g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
	    }
	    else
	    {
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
	    }
	
	    super.paint(g);
	}
    }

    /**
     * 子ノードをロードしてから木を描画するためのツリーノードクラス
     *
     */
    class DynamicTreeNode extends DefaultMutableTreeNode
    {
        /**
         * False until the first getChildCount call, which triggers the load.
         */
        protected boolean hasLoaded;

	public DynamicTreeNode(Object obj){ super(obj); }
	
        /**
         * Every node reports itself as a non-leaf, so the tree does not have to load children to
         * decide whether to draw an expander.
         */
        public boolean isLeaf()	{ return false; }
	
	public int getChildCount()
	{
	    if (!hasLoaded)
	    {
		loadChildren();
	    }
	    return super.getChildCount();
	}
	protected void loadChildren()
	{
	    // Set before loading, because DefaultMutableTreeNode.add calls getChildCount, which would
	    // otherwise start the load again.
	    hasLoaded = true;
	    addSubNodesTo(this);
	}
    }
}
