/*
 * Provides a split-pane editor for a DTD: the left side is a JTree whose root holds the DTD and
 * whose top-level children are its declarations in document order, and the right side shows an
 * edit panel chosen by the selected node's type. setDTD and insertDTD build the tree from a
 * DTDDecl, and the add, copy, remove and move commands edit it through the tree model. getDTD
 * turns the top-level nodes back into a DTDDocument, cached until changeContents clears it.
 * Selecting a node updates curentSelectedNode, swaps the edit panel and recomputes a bit mask of
 * allowed commands, which the Swing actions read lazily. Newly created nodes that still carry
 * generated names are tracked in defaultNodes, and entity declarations are indexed by name in
 * entityBuff for parameter-entity lookups.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.FindDialog;
import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.io.Debug;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.AttDefNode;
import com.belratia.jxp.dtd.Children;
import com.belratia.jxp.dtd.ChildrenNode;
import com.belratia.jxp.dtd.CommentDecl;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.ContentParticle;
import com.belratia.jxp.dtd.ContentParticleImpl;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.jxp.dtd.ElementDeclNode;
import com.belratia.jxp.dtd.EntityDecl;
import com.belratia.jxp.dtd.EntityDeclNode;
import com.belratia.jxp.dtd.NotationDecl;
import com.belratia.jxp.dtd.NotationDeclNode;
import com.belratia.jxp.dtd.PERefDecl;
import com.belratia.jxp.dtd.PERefDeclNode;
import com.belratia.jxp.dtd.PIDecl;
import com.belratia.jxp.dtd.PIDeclNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.xml.sax.SAXException;

/**
 * An element's content model hangs below its element node, either as a single particle node
 * directly or as a group node (ChildrenDeclNodeData) holding particles and nested groups;
 * attributes, entities and other declarations are separate top-level siblings.
 */
public class DTDEditorPanel extends JSplitPane {

	/**
	 * Each command flag is a distinct power of two, so the masks below can combine them with +
	 * exactly as | would, and setActionEnabled tests each one with &.
	 */
	public static final int CAN_NEW_ELEMENT		= 1;
	public static final int CAN_NEW_SUBELEMENT	= 2;
	public static final int CAN_NEW_ATTDEF		= 4;
	public static final int CAN_NEW_ENTITY		= 8;
	public static final int CAN_NEW_NOTATION	= 16;
	public static final int CAN_NEW_COMMENT		= 32;
	public static final int CAN_NEW_PEREF		= 64;
	public static final int CAN_NEW_PI			= 128;
	public static final int CAN_NEW_NSDEF		= 512;
	public static final int CAN_NODECOPY		= 1024;
	public static final int CAN_REMOVE			= 2048;
	public static final int CAN_TO_UP			= 4096;
	public static final int CAN_TO_DOWN			= 8192;
	public static final int CAN_FINDNODE		= 16384;
	public static final int CAN_REFINDNODE		= 32768;


	/**
	 * Loaded once by the static block; tooltips, dialog texts and error messages in this class are
	 * all looked up through it.
	 */
	public static MessageCatalog msgCatalog;
	static Border defaultBorder;

	/**
	 * Returns the class name up to its last dot, for example
	 * "com.belratia.jxp.vdtd.DTDEditorPanel" gives "com.belratia.jxp.vdtd"; a name with no dot (k
	 * is -1) or only a leading dot (k is 0) is returned whole.
	 */
	public static String getPackageName( Class cls )
	{
		String classbase = cls.getName();
		int k = classbase.lastIndexOf(".");
		if( k > 0 ) {
			classbase = classbase.substring(0,k);
		}
		return classbase;
	}

	static {

		// The catalog class name is the package plus ".MessageCatalog_" plus the language, for
		// example "com.belratia.jxp.vdtd.MessageCatalog_en". English is the fallback, and the JVM
		// exits if neither loads.
		String lang = System.getProperty("user.msg.lang", null );
		if( lang == null ) {
			lang = Locale.getDefault().getLanguage();
		}

		String classbase = getPackageName( DTDEditorPanel.class );
		classbase += ".MessageCatalog_";
		try {

            msgCatalog = (MessageCatalog)Class.forName( classbase + lang ).newInstance();

        } catch( Exception e ) {
            try {
                msgCatalog = (MessageCatalog)Class.forName( classbase + "en" ).newInstance();
            } catch( Exception e1 ) {
                System.out.println( e1 );
                System.exit( 1 );
            }
        }

		defaultBorder = BorderFactory.createEtchedBorder();


		// Read from the look and feel when the class loads; MyTreeCellRenderer paints the
		// background of selected labels with it.
		SelectedBackgroundColor = UIManager.getColor( "Tree.selectionBackground" );
	}




	/**
	 * Commands allowed with the DTD root selected: a new declaration of each kind, but no
	 * sub-element, copy, remove or namespace command; the sum is 1 + 4 + 8 + 16 + 64 + 128 + 32 =
	 * 253.
	 */
	private static final int DTD_SELECT_STATUS =
		CAN_NEW_ELEMENT + CAN_NEW_ATTDEF +	CAN_NEW_ENTITY + CAN_NEW_NOTATION + CAN_NEW_PEREF + CAN_NEW_PI + CAN_NEW_COMMENT;

	/**
	 * For a group node: a sibling element, a sub-particle or removal only; 1 + 2 + 2048 = 2051.
	 */
	private static final int CHILDREN_SELECT_STATUS =
		CAN_NEW_ELEMENT + CAN_NEW_SUBELEMENT + CAN_REMOVE;

	/**
	 * For an element: every creation command including the namespace flag, plus copy and remove,
	 * giving 3839.
	 */
	private static final int ELEMENT_SELECT_STATUS =
		CAN_NEW_ELEMENT + CAN_NEW_SUBELEMENT + CAN_NEW_ATTDEF +
		CAN_NEW_ENTITY + CAN_NEW_NOTATION + CAN_NEW_COMMENT + CAN_NEW_PEREF + CAN_NEW_PI + CAN_NEW_NSDEF +
		CAN_NODECOPY + CAN_REMOVE;

	/**
	 * For a content particle: 3079. resetEditStatus clears CAN_NEW_SUBELEMENT from it when the
	 * particle sits directly under an element whose type is not CHILDREN.
	 */
	private static final int CP_SELECT_STATUS =
		CAN_NEW_ELEMENT + CAN_NEW_SUBELEMENT + CAN_NEW_ATTDEF + CAN_NODECOPY + CAN_REMOVE;

	/**
	 * For any other node type (attribute, entity, notation, comment, PI, parameter-entity
	 * reference and so on): 3325, with no sub-element and no namespace flag.
	 */
	private static final int OTHER_SELECT_STATUS =
		CAN_NEW_ELEMENT + CAN_NEW_ATTDEF + CAN_NEW_ENTITY + CAN_NEW_NOTATION + CAN_NEW_COMMENT +
		CAN_NEW_PEREF + CAN_NEW_PI + CAN_NODECOPY + CAN_REMOVE;


	// Editor Command
	public static final String CMD_NEW_ELEMENT		= "ELEMENT";
	/**
	 * These command strings are each Action's NAME and also the keys of the actions table, so
	 * getAction and execCommand are called with these values.
	 */
	public static final String CMD_NEW_SUBELEMENT	= "SUBELEMENT";
	public static final String CMD_NEW_ATTDEF		= "ATTDEF";
	public static final String CMD_NEW_NSDEF		= "NAMESPACE";
	public static final String CMD_NEW_ENTITY		= "ENTITY";
	public static final String CMD_NEW_NOTATION		= "NOTATION";
	public static final String CMD_NEW_COMMENT		= "COMMENT";
	public static final String CMD_NEW_PEREF		= "PEREF";
	public static final String CMD_NEW_PI			= "PI";
	public static final String CMD_NODECOPY			= "NODECOPY";
	public static final String CMD_REMOVE			= "REMOVE";
	public static final String CMD_TO_UP			= "TOUP";
	public static final String CMD_TO_DOWN			= "TODOWN";
	public static final String CMD_FINDNODE			= "FINDNODE";
	public static final String CMD_REFINDNODE		= "REFINDNODE";


    protected JTree tree;
	protected JScrollPane treeSp;
	protected JPanel contentsPanel;
	protected DefaultTreeModel treeModel = null;
    /**
     * Maps an Integer node type to a panel class name (as registered by
     * registContentsEditorPanel), a Class, or a ready ContentsEditPanel instance;
     * getContentsEditPanel resolves whichever is stored.
     */
    protected Hashtable contentsEditPanel = new Hashtable(11);
	/**
	 * Nodes made by the add and copy commands (groups excluded) that still carry their generated
	 * name. New names avoid theirs, removing one skips the confirmation, and removing or renaming
	 * one also removes or renames tracked nodes with the same name, such as a particle and its
	 * top-level element.
	 */
	protected Vector defaultNodes = new Vector();
	protected Font defaultFont = null;
	/**
	 * When true, addNewPERefDeclNode does nothing; setExtendEnabled re-initialises the element and
	 * attribute panels whenever it changes.
	 */
	protected boolean extendEnabled = false;
	/**
	 * Stored by setDTD(dtd, flag) and reused by the one-argument setDTD.
	 */
	protected boolean peRefEnabled = false;
	/**
	 * Set by changeContents, cleared by setDTD and clearChanged, read by isChanged.
	 */
	protected boolean dtdChanged = false;
	protected boolean disableSelectChange = false;



	// Status
	protected int status = 0;
	/**
	 * status (above) holds the CAN_* bits for the current selection; this flag is false while that
	 * mask has not yet been pushed to the actions, and getAction and MyAction.isEnabled then call
	 * setActionEnabled first.
	 */
	protected boolean hasSetActionStatus = false;

	/**
	 * Each listener gets a statusChanged call, in registration order, whenever treeNodeSelected
	 * handles a selection change.
	 */
	protected Vector myStatusChangedListener = new Vector(4);


	public static Color SelectedBackgroundColor;

	/**
	 * Cache filled by getFrame with the first Frame ancestor found.
	 */
	protected Frame parentFrame = null;
	protected  Hashtable actions = new Hashtable(20);

	/**
	 * Directory part of the loaded DTD's URL including its trailing separator, or null; every
	 * EntityDeclNodeData created here receives it.
	 */
	private String refpath = null;

	/**
	 * Mirror of the tree's selection path, assigned only in treeNodeSelected; the add, copy, move
	 * and find commands act on it.
	 */
	private DefaultMutableTreeNode curentSelectedNode = null;
	/**
	 * Top-level node getDTD was converting when it stopped; null after a complete conversion.
	 * selectToErrorNode selects it.
	 */
	protected DefaultMutableTreeNode lastErrorNode = null;


	// search status
	protected boolean isForward = true;
	/**
	 * Last trimmed search text from findNode, kept with its direction and case option; a non-empty
	 * value enables the refind command.
	 */
	protected String searchText = "";
	protected boolean ignoreCase = false;
	FindDialog findDialog = null;

	///// buffer
	protected Hashtable entityBuff = new Hashtable(23);
	/**
	 * Result of the last getDTD, returned again until changeContents or setDTD sets it back to
	 * null. entityBuff (above) maps each entity declaration's name to its EntityDeclNodeData, and
	 * parameter-entity reference nodes are resolved through it.
	 */
	protected DTDDecl tmpdtd = null;
	///// buffer


	protected void registContentsEditorPanel()
	{
		// Registers class names rather than instances, so getContentsEditPanel creates each panel
		// by reflection; the names are resolved in this class's package.
		String s = getPackageName( DTDEditorPanel.class ) + ".";
		setContentsEditPanel( DeclNodeData.ELEMENT_DECL,	s + "ElementDeclPanel");
		setContentsEditPanel( DeclNodeData.CHILDREN_DECL,	s + "ChildrenDeclPanel");
		setContentsEditPanel( DeclNodeData.CP_DECL,	s + "CpDeclPanel");
		setContentsEditPanel( DeclNodeData.ATTDEF_DECL,	s + "AttDefDeclPanel");

		setContentsEditPanel( DeclNodeData.COMMENT, 	s + "CommentDeclPanel");
		setContentsEditPanel( DeclNodeData.NS_DECL,	s + "NSDeclPanel");

		setContentsEditPanel( DeclNodeData.PROCESSING_INSTRUCTION, 	s + "PIDeclPanel");
		setContentsEditPanel( DeclNodeData.DTD_DECL, 	s + "DTDDeclPanel");
		setContentsEditPanel( DeclNodeData.PEREF_DECL,	s + "PERefDeclPanel");

		setContentsEditPanel( DeclNodeData.ENTITY_DECL, 	s + "EntityDeclPanel");
		setContentsEditPanel( DeclNodeData.NOTATION_DECL, 	s + "NotationDeclPanel");
		setContentsEditPanel( DeclNodeData.DATATYPE_DECL, 	s + "DataTypeDeclPanel");
	}


	/**
	 * Creates one MyAction per command and stores it under its command string; each starts
	 * disabled, and its real state comes from the status bits through setActionEnabled.
	 */
	protected void registAction()
	{
		Action a;

		a = new MyAction(CMD_NEW_ELEMENT,"CMD_NEW_ELEMENT",
			ImageLoader.load("element.gif", "EL")) {
			public void actionPerformed(ActionEvent e) {
				addNewElementDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);



		a = new MyAction(CMD_NEW_SUBELEMENT,"CMD_NEW_SUBELEMENT",loadImage("subelement")) {
			public void actionPerformed(ActionEvent e) {
				addNewSubElementDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_NEW_ATTDEF,"CMD_NEW_ATTDEF", ImageLoader.load("attr.gif", "AT")) {
			public void actionPerformed(ActionEvent e) {
				addNewAttDefDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_NEW_ENTITY,"CMD_NEW_ENTITY",
			 ImageLoader.load("entity.gif", "ENTITY")) {
			public void actionPerformed(ActionEvent e) {
				addNewEntityDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_NEW_NOTATION,"CMD_NEW_NOTATION",
			ImageLoader.load("notation.gif", "NOTATION")) {
			public void actionPerformed(ActionEvent e) {
				addNewNotationDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_NEW_COMMENT,"CMD_NEW_COMMENT", ImageLoader.load("comment.gif", "COMMENT")) {
			public void actionPerformed(ActionEvent e) {
				addNewCommentDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);


		a = new MyAction(CMD_NEW_PI,"CMD_NEW_PI", ImageLoader.load("pi.gif", "PI")) {
			public void actionPerformed(ActionEvent e) {
				addNewPIDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_NEW_PEREF,"CMD_NEW_PEREF",
			 ImageLoader.load("peref.gif", "PEREF")) {
			public void actionPerformed(ActionEvent e) {
				addNewPERefDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);


		a = new MyAction(CMD_NODECOPY,"CMD_COPY", loadImage("copy")) {
			public void actionPerformed(ActionEvent e) {
				copyDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);



		a = new MyAction(CMD_REMOVE,"CMD_REMOVE", loadImage("delete")) {
			public void actionPerformed(ActionEvent e) {
				removeDeclNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_TO_UP,"CMD_TO_UP", loadImage("toup")) {
			public void actionPerformed(ActionEvent e) {
				toUp();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_TO_DOWN,"CMD_TO_DOWN", loadImage("todown")) {
			public void actionPerformed(ActionEvent e) {
				toDown();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_FINDNODE,"CMD_FIND", loadImage("find")) {
			public void actionPerformed(ActionEvent e) {
				findNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);

		a = new MyAction(CMD_REFINDNODE,"CMD_REFIND", (ImageIcon)null) {
			public void actionPerformed(ActionEvent e) {
				refindNode();
			}
		};
		actions.put(a.getValue(Action.NAME), a);
	}


	/**
	 * Loads name + ".gif" and passes the bare name as the second argument, e.g. "copy" loads
	 * "copy.gif".
	 */
	protected ImageIcon loadImage( String name )
	{
		return ImageLoader.load(name + ".gif", name);
	}


	/**
	 * Action whose tooltip comes from msgCatalog and whose enabled state is refreshed lazily from
	 * the editor's status bits.
	 */
	class MyAction extends AbstractAction {

		MyAction( String name, String shortdes, Icon icon )
		{
			super( name, icon );
			putValue( SHORT_DESCRIPTION, msgCatalog.getMessage(shortdes) );
			setEnabled( false );
		}

		MyAction( String name, String shortdes, String longdes, Icon icon )
		{
			super( name, icon );
			putValue( SHORT_DESCRIPTION, msgCatalog.getMessage(shortdes) );
			putValue( LONG_DESCRIPTION, msgCatalog.getMessage(longdes) );
			setEnabled( false );
		}

		public void actionPerformed(ActionEvent e) {}

		/**
		 * Returns AbstractAction's enabled field after making sure setActionEnabled has applied
		 * the latest status, so any caller asking sees the commands allowed for the current
		 * selection.
		 */
		public boolean isEnabled()
		{
			if( ! hasSetActionStatus ) {
				setActionEnabled();
			}
			return enabled;
		}
	}


	/**
	 * Returns null for an unknown command; refreshes the enabled state of the actions first if the
	 * status has been recomputed since the last refresh.
	 */
	public Action getAction( String command )
	{
		if( ! hasSetActionStatus ) {
			setActionEnabled();
		}
		return (Action)actions.get( command );
	}

	/**
	 * Every constructor ends in the three-argument one; those taking a DTDDecl then call setDTD.
	 */
	public DTDEditorPanel()
	{
		this( (DTDDeclNodeData)null,false);
	}

	public DTDEditorPanel( boolean extendEnabled )
	{
		this( (DTDDeclNodeData)null,extendEnabled);
	}

    /**
     * The root first gets data named rootName; setDTD then replaces the root's data with one built
     * from dtd whenever dtd is not null.
     */
    public DTDEditorPanel( DTDDecl dtd, String rootName )
    {
        this(rootName);
        setDTD(dtd);
	}

    public DTDEditorPanel( DTDDecl dtd )
    {
        this((DTDDeclNodeData)null,false,false);
        setDTD(dtd);
	}

    public DTDEditorPanel( DTDDecl dtd, boolean extendEnabled )
    {
        this((DTDDeclNodeData)null,extendEnabled,false);
        setDTD(dtd);
	}

    public DTDEditorPanel( DTDDecl dtd, String rootName , boolean extendEnabled )
    {
        this( new DTDDeclNodeData(rootName), extendEnabled,false );
        setDTD(dtd);
    }


    public DTDEditorPanel( String rootName )
    {
		this( new DTDDeclNodeData( rootName), false,false );
	}

    public DTDEditorPanel( String rootName, boolean extendEnabled )
    {
		this( new DTDDeclNodeData( rootName), extendEnabled,false );
	}

    public DTDEditorPanel( DTDDeclNodeData rootdata, boolean extendEnabled )
    {
	 	this( rootdata, extendEnabled,false );
	}

	public DTDEditorPanel(
		DTDDeclNodeData rootdata,
		boolean extendEnabled,
		boolean peRefEnabled)
	{
		// Horizontal split without continuous layout; the divider position is set later, in
		// setBounds.
		super( JSplitPane.HORIZONTAL_SPLIT, false );
		setDividerSize(2);
		dividerInitialed = false;

		this.peRefEnabled = peRefEnabled;
		this.extendEnabled = extendEnabled;

		setBorder( defaultBorder );

		try {
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		} catch( Exception e1 ) {}
		// Panels and actions are registered before the tree exists, because the tree's selection
		// events lead to resetEditStatus and setActionEnabled, which look the actions up by
		// command.
		registContentsEditorPanel();
		registAction();

		if(rootdata == null) {
			// Without root data the tree gets a root named DEFAULT-ROOT.
			rootdata = new DTDDeclNodeData( "DEFAULT-ROOT" );
		}

		DefaultMutableTreeNode root = new DefaultMutableTreeNode( rootdata );
		treeModel = new DefaultTreeModel( root );


		tree = new JTree( treeModel );
	    tree.setCellRenderer( new MyTreeCellRenderer() );
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				JTree source = (JTree)e.getSource();
				int x        = e.getX();
				int y        = e.getY();
				TreePath path = source.getClosestPathForLocation(x, y);
				if( path != null ) {
					// Selects the row nearest the press only when the modifiers are exactly the
					// left button with no keys held; other presses are left to the JTree's own
					// handling.
					if( e.getModifiers() == MouseEvent.BUTTON1_MASK ) {
						source.setSelectionPath( path );
					}
				}
			}
		});

		GuiUtils.setLookAndFeel( GuiUtils.lookAndFeelClassName, tree );
		treeSp = new JScrollPane();
		treeSp.getViewport().add( tree );
		setLeftComponent( treeSp );

		contentsPanel = new JPanel();
		contentsPanel.setLayout(new BorderLayout());
		contentsPanel.setBorder( defaultBorder );
    	setRightComponent( contentsPanel );

		// Expanding an element node expands its whole content model, through treeNodeExpanded.
		tree.addTreeExpansionListener( new TreeExpansionListener() {
			public void treeExpanded( final TreeExpansionEvent event ) {
				treeNodeExpanded( event.getPath() );
			}
			public void treeCollapsed(TreeExpansionEvent event) {}
		});

		// Every selection change goes through treeNodeSelected, which also honours
		// disableSelectChange.
		tree.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged( final TreeSelectionEvent e ) {
				treeNodeSelected( e );
			}
		});
	}

	private boolean dividerInitialed = false;

	/**
	 * Places the divider at 40% of the width the first time the panel is laid out larger than 100
	 * by 100 pixels, so later resizes leave the divider where it is.
	 */
	public void setBounds( int x, int y, int w, int h ) {
		super.setBounds(x, y, w, h);
		if( dividerInitialed == false && w > 100 && h > 100) {
			dividerInitialed = true;
			setDividerLocation( 0.4 );
			getDividerLocation();
		}
	}

	public DefaultMutableTreeNode getRoot()
	{
		return (DefaultMutableTreeNode)treeModel.getRoot();
	}

	public DTDDeclNodeData getRootData()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		return (DTDDeclNodeData)root.getUserObject();
	}

	/**
	 * nodeChanged makes the tree repaint the root's label with the new data.
	 */
	public void setRootData( DTDDeclNodeData data)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		root.setUserObject( data );
		treeModel.nodeChanged( root );
	}


	public boolean getStructViewVisible()
	{
		return treeSp.isVisible();
	}

	/**
	 * Acts only on a real change; changeView then rebuilds the split pane from the views that
	 * remain visible.
	 */
	public void setStructViewVisible(boolean b)
	{
		if( treeSp.isVisible() != b ) {
			treeSp.setVisible( b );
			changeView();
		}
	}

	public boolean getContentsViewVisible()
	{
		return contentsPanel.isVisible();
	}

	public void setContentsViewVisible(boolean b)
	{
		if( contentsPanel.isVisible() != b ) {
			contentsPanel.setVisible( b );
			changeView();
		}
	}

	/**
	 * Re-adds the visible views in tree-then-contents order; JSplitPane fills its left slot first
	 * when components are added without constraints, so with both visible the tree stays on the
	 * left.
	 */
	void changeView()
	{

		removeAll();
		if( treeSp.isVisible() ) {
			add( treeSp );
		}
		if( contentsPanel.isVisible() ) {
			add( contentsPanel );
		}

		revalidate();
		repaint();
	}

	public void addStatusChangedListener(StatusChangedListener e)
	{
		myStatusChangedListener.addElement(e);
	}

	public void removeStatusChangedListener(StatusChangedListener l)
	{
		myStatusChangedListener.removeElement(l);
	}

	public void addTreeExpansionListener( TreeExpansionListener e )
	{
		tree.addTreeExpansionListener( e );
	}


	/**
	 * obj may be a class name, a Class or a ContentsEditPanel instance; a later call for the same
	 * type replaces the earlier entry.
	 */
	public void setContentsEditPanel(int type, Object obj )
	{
		contentsEditPanel.put(new Integer(type), obj);
	}

	/**
	 * A stored instance is returned as is, while a Class or a class name yields a new instance on
	 * each call, initialised with init(this). Any failure, including an unregistered type where
	 * obj is null and toString throws, prints the exception and returns null.
	 */
	public ContentsEditPanel getContentsEditPanel( int type )
	{
        Object obj = contentsEditPanel.get(new Integer(type));
        if( obj instanceof ContentsEditPanel ) {
        	return (ContentsEditPanel)obj;
        }

        try {
            if( obj instanceof Class ) {
				ContentsEditPanel ce = (ContentsEditPanel)(((Class)obj).newInstance());
				ce.init( this );
            	return ce;
            }
            ContentsEditPanel ce = (ContentsEditPanel)(Class.forName( obj.toString()).newInstance());
			ce.init( this );
            return ce;
        } catch( Exception e ) {
        	System.err.println( e );
        }
		return null;
	}

	public Font getDefaultFont()
	{
		return defaultFont;
	}

	public void setDefaultFont( Font f )
	{
		defaultFont = f;
	}

	public boolean getExtendEnabled()
	{
		return extendEnabled;
	}

	/**
	 * Runs init again on the element and attribute-definition panels so they are set up under the
	 * new setting; nothing happens when the value is unchanged.
	 */
	public void setExtendEnabled( boolean b )
	{
		if( extendEnabled == b ) return;
		extendEnabled = b;

		// element declaration panel
		ContentsEditPanel ep = getContentsEditPanel(DeclNodeData.ELEMENT_DECL);
		ep.init( this );

		// attribute definition panel
		ep = getContentsEditPanel(DeclNodeData.ATTDEF_DECL);
		ep.init( this );
	}




	/**
	 * Runs the command's action directly without checking its enabled state; an unknown command
	 * does nothing.
	 */
	public void execCommand( String cmd )
	{
		Action  a = (Action)actions.get( cmd );
		if( a == null ) return;


		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
		a.actionPerformed(ae);
	}

	/**
	 * Moves the selected node one place up among its siblings; a first child or the root stays
	 * where it is. Example: a node at index 3 is removed and reinserted at index 2.
	 */
	public void toUp()
	{
		DefaultMutableTreeNode node = getSelectedTreeNode();
		if( node == null ) return;

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if( parent == null ) return;

		int index = treeModel.getIndexOfChild( parent, node );
		if( index < 1 ) return;

		index--;
		disableSelectChange = true;
		treeModel.removeNodeFromParent( node );
		treeModel.insertNodeInto(node,parent,index);
		disableSelectChange = false;
		// Reselecting after the move fires treeNodeSelected normally, which recomputes the up and
		// down bits for the new position.
		tree.setSelectionPath( new TreePath( node.getPath()) );

		changeContents();
	}

	/**
	 * Moves the selected node one place down; with 5 siblings a node at index 4 is last and is not
	 * moved.
	 */
	public void toDown()
	{
		DefaultMutableTreeNode node = getSelectedTreeNode();
		if( node == null ) return;

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if( parent == null ) return;

		int index = treeModel.getIndexOfChild( parent, node );
		if( index >= parent.getChildCount() - 1 ) return;

		index++;
		disableSelectChange = true;
		treeModel.removeNodeFromParent( node );
		treeModel.insertNodeInto(node,parent,index);
		disableSelectChange = false;
		tree.setSelectionPath( new TreePath( node.getPath()) );

		changeContents();
	}

	public void addNewElementDeclNode()
	{
		DefaultMutableTreeNode selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if (select == null) return;


		String name = getNewDefaultNodeName( DeclNodeData.ELEMENT_DECL );
		int type = select.getNodeType();
		DefaultMutableTreeNode node = null;

		// 27: DTD root, 30: children group, 31: content particle
		if( type == DeclNodeData.DTD_DECL ) {

			// A root selection appends a new top-level element at the end and returns early,
			// skipping addRelationNode because there is no enclosing content model.
			node = new DefaultMutableTreeNode(new ElementDeclNodeData( name ));
			addToDefaultNode( node );
			selNode.add(node);
			treeModel.nodeStructureChanged( selNode );
			setSelectedTreeNode( node );
			changeContents();
			return;

        } else if( type == DeclNodeData.CHILDREN_DECL ) {

			// Inside a group the new particle is appended to it; the shared tail below then adds
			// the matching top-level element.
			node = new DefaultMutableTreeNode(new CpDeclNodeData( name ));
			selNode.add(node);
			nodeStructureChanged( selNode );

        } else if( type == DeclNodeData.CP_DECL ) {

			// A particle whose parent is not a group sits directly under its element, so the
			// request becomes a sub-element, which turns that particle into a group.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
			if( parent == null ) return;

			DeclNodeData pd = (DeclNodeData)parent.getUserObject();
			if( pd.getNodeType() != DeclNodeData.CHILDREN_DECL ) {
				addNewSubElementDeclNode();
				return;

			} else {
				node = new DefaultMutableTreeNode(new CpDeclNodeData( name ));
				DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
				int count = pa.getChildCount();
				int index = pa.getIndex( selNode );
				// Inserted right after the selected particle, e.g. at index 2 when the selection
				// is at index 1.
				treeModel.insertNodeInto( node, pa, index+1);
			}

		} else {

			// Any other node gets a sibling element only when it is top-level, right after it; for
			// a deeper node no node is added, but changeContents still runs.
			DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
			if( treeModel.getRoot() == pa ) {
				int index = pa.getIndex( selNode );
				node = new DefaultMutableTreeNode(new ElementDeclNodeData( name ));
				treeModel.insertNodeInto( node, pa, index+1);

				addToDefaultNode( node );
				setSelectedTreeNode( node );
				changeContents();
				return;
			}
		}

		// Shared tail for new particles: track the node, add a top-level element of the same name
		// and select the particle.
		if( node != null ) {
			addToDefaultNode( node );
			addRelationNode( node );
			setSelectedTreeNode( node );
		}
		changeContents();
	}


	public void addNewSubElementDeclNode()
	{
		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

		// searchPrefix returns null in this class, so the generated name has no prefix part.
		String prefix = searchPrefix( selNode );
		String name = getNewDefaultNodeName( DeclNodeData.ELEMENT_DECL, prefix );
		DefaultMutableTreeNode node = null;


 		int type = select.getNodeType();
		if( type == DeclNodeData.CHILDREN_DECL ){

			node = new DefaultMutableTreeNode(new CpDeclNodeData( name ));
			treeModel.insertNodeInto( node, selNode, selNode.getChildCount() );

 		} else if( type == DeclNodeData.CP_DECL ) {

			// A particle directly under an element whose type is not CHILDREN (such as mixed
			// content) cannot take sub-particles, so nothing changes.
			DefaultMutableTreeNode pa = (DefaultMutableTreeNode) selNode.getParent();
			DeclNodeData padata = (DeclNodeData)pa.getUserObject();

			if( padata.getNodeType() == DeclNodeData.ELEMENT_DECL &&
				((ElementDeclNodeData)padata).getType() != ElementDecl.CHILDREN ) {

				return;
			}

			// The selected particle becomes a group in place: its data moves to a new first child
			// node1, the selected node gets empty group data, and the new particle is appended
			// after node1. Example: particle a becomes group[a, New_..._1].
			node = new DefaultMutableTreeNode(new CpDeclNodeData( name ));
			DefaultMutableTreeNode node1 =  new DefaultMutableTreeNode( selNode.getUserObject());

			selNode.setUserObject( new ChildrenDeclNodeData(""));
			nodeChanged(selNode);

			treeModel.insertNodeInto( node1, selNode, selNode.getChildCount() );

			// If the old particle node was tracked as a default node, the tracking moves to node1,
			// which now carries the particle's name.
			int no = defaultNodes.indexOf(selNode);
			if( no >= 0 ) {
				defaultNodes.setElementAt( node1, no );
			}
			treeModel.insertNodeInto( node, selNode, selNode.getChildCount() );

 		} else if( type == DeclNodeData.ELEMENT_DECL ) {

			// For an element, appendCpNodeToElement decides where the particle goes and may change
			// the element's type.
			node = appendCpNodeToElement( selNode, name );
		}

		if( node != null ) {
			addToDefaultNode( node );
			addRelationNode( node );
			setSelectedTreeNode( node );
		}
		changeContents();
	}

	/**
	 * Adds particle subtag to an element's content model and returns its tree node, or null when
	 * parent is null or not an element. Mixed content takes it as a plain child; any other type is
	 * switched to CHILDREN first.
	 */
	protected DefaultMutableTreeNode appendCpNodeToElement(
		DefaultMutableTreeNode parent,
		String subtag)
	{
		if( parent == null ) return null;
		DeclNodeData select = (DeclNodeData) parent.getUserObject();
		if( select.getNodeType() != DeclNodeData.ELEMENT_DECL ) return null;

		DefaultMutableTreeNode node = new DefaultMutableTreeNode( new CpDeclNodeData( subtag ));
		ElementDeclNodeData data = (ElementDeclNodeData)select;
		if( data.getType() == ElementDecl.MIXED ) {
			treeModel.insertNodeInto( node, parent, parent.getChildCount() );
			return node;
		}
		if( data.getType() != ElementDecl.CHILDREN ) {
			data.setType( ElementDecl.CHILDREN );
		}

		// An empty content model takes the particle as its sole child.
		int n = parent.getChildCount();
		if( n == 0 ) {
			treeModel.insertNodeInto( node, parent, parent.getChildCount() );
			return node;
		}

		DefaultMutableTreeNode children;
		DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) parent.getLastChild();
		DeclNodeData data1 = (DeclNodeData)node1.getUserObject();
		int type1 = data1.getNodeType();

		// A single particle as last child is wrapped with the new one in a new group, so
		// element[a] becomes element[group[a, b]]; otherwise the last child is taken to be the
		// group and receives the particle.
		if( type1 == DeclNodeData.CP_DECL ) {
			children = new DefaultMutableTreeNode( new ChildrenDeclNodeData(" "));

			treeModel.removeNodeFromParent( node1 );
			treeModel.insertNodeInto(children, parent, parent.getChildCount() );

			treeModel.insertNodeInto( node1, children, children.getChildCount() );
		} else {
			children = node1;
		}
		treeModel.insertNodeInto( node, children, children.getChildCount() );

		return node;
	}


	/**
	 * Adds a tracked top-level element with the same name as the new particle node. It goes right
	 * after the top-level element named like the particle's previous sibling, or like its parent
	 * when the particle is first, and at the end when no such element exists.
	 */
	void addRelationNode( DefaultMutableTreeNode node )
	{
		String name = ((DeclNodeData)node.getUserObject()).getNodeName();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node2 =  new DefaultMutableTreeNode(new ElementDeclNodeData( name ));
		addToDefaultNode( node2 );


		DefaultMutableTreeNode refNode = node.getPreviousSibling();
		if( refNode == null ) {
			refNode = (DefaultMutableTreeNode)node.getParent();
		}

		if( refNode != null ) {

			String name1 = ((DeclNodeData)refNode.getUserObject()).getNodeName();
			int n = root.getChildCount();
			DeclNodeData data1;
			int pos = -1;
			// Only top-level element declarations are matched, in order, and the first one with
			// the name wins.
			for( int i = 0; i < n; i++ ) {
				refNode  = (DefaultMutableTreeNode) root.getChildAt( i );
				data1 = (DeclNodeData)refNode.getUserObject();
				if( name1.equals( data1.getNodeName()) &&
					data1.getNodeType() == DeclNodeData.ELEMENT_DECL ){

					pos = i;
					break;
				}
			}

			if( pos >= 0 ) {
				treeModel.insertNodeInto( node2, root, pos+1 );
				return;
			}
		}

		treeModel.insertNodeInto( node2, root, root.getChildCount());
	}



	/**
	 * Adds an attribute definition with a generated name, owned by an element chosen from the
	 * selection, and selects it.
	 */
	public void addNewAttDefDeclNode()
	{
		DefaultMutableTreeNode selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

 		int type = select.getNodeType();

		String elemName = null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		// A selected element owns the new attribute directly.
		if( type == DeclNodeData.ELEMENT_DECL ) {
			elemName = select.getNodeName();

		} else if( type != DeclNodeData.CP_DECL ) {

			// A node that is neither element nor particle gives the attribute to the first
			// top-level element; getFirstChild throws on an empty root, which leaves cur null.
			DefaultMutableTreeNode cur = null;
			try {
				cur = (DefaultMutableTreeNode) root.getFirstChild();
			} catch(Exception e) {}

			DeclNodeData data1;
			while( cur != null ) {
				data1 = (DeclNodeData)cur.getUserObject();
				if( data1.getNodeType() == DeclNodeData.ELEMENT_DECL ) {
					elemName = data1.getNodeName();
					break;
				}
				cur = cur.getNextSibling();
			}
		} else {
			// For a particle the attribute belongs to the element of the same name; selNode
			// becomes that top-level element, or null, and null sends the new node to the end.
			elemName = select.getNodeName();
			selNode = getTreeNodeByName( DeclNodeData.ELEMENT_DECL, elemName );
		}

        String prefix = null;
        if( elemName == null ) {
            // Without any element a placeholder owner name is used and the attribute name has no
            // prefix.
            elemName = "New_Element_1";
        } else {
            prefix = searchPrefix( elemName );
        }
		String name = getNewDefaultNodeName( DeclNodeData.ATTDEF_DECL, prefix );
		DefaultMutableTreeNode node =  new DefaultMutableTreeNode(new AttDefDeclNodeData( elemName, name ));

		addToDefaultNode( node );
		// Inserted right after the top-level ancestor of the selection; a root selection appends
		// at the end.
		if( selNode != null && type != DeclNodeData.DTD_DECL ) {

			for(;;) {
				if( selNode.getParent() == root ) break;
				selNode = (DefaultMutableTreeNode)selNode.getParent();
			}
			int pos = treeModel.getIndexOfChild( root,selNode );
			treeModel.insertNodeInto( node, root, pos+1 );
		} else {
			treeModel.insertNodeInto( node, root, root.getChildCount());
		}
		setSelectedTreeNode( node );
		changeContents();
	}

	/**
	 * Works only when the root or a top-level node is selected. The entity gets a generated name,
	 * the value Default_Value and refpath, and is put in entityBuff at once so parameter-entity
	 * lookups see it; it goes after the selection, or at the end for the root.
	 */
	public void addNewEntityDeclNode()
	{
		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		if( selNode != root &&
			selNode.getParent() != root ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

		String name = getNewDefaultNodeName( DeclNodeData.ENTITY_DECL );
		int type = select.getNodeType();

		EntityDeclNodeData userdata = new EntityDeclNodeData( name, "Default_Value", refpath );
		entityBuff.put( name, userdata);

		DefaultMutableTreeNode node =  new DefaultMutableTreeNode( userdata );

		addToDefaultNode( node );
		if( type == DeclNodeData.DTD_DECL ) {

			treeModel.insertNodeInto( node, root, root.getChildCount() );
		} else {
			int pos = treeModel.getIndexOfChild( root,selNode );
			treeModel.insertNodeInto( node, root, pos+1 );
		}
		setSelectedTreeNode( node );
		changeContents();
	}

	/**
	 * Same placement rules as entities: root or top-level selection only, inserted after it or
	 * appended for the root.
	 */
	public void addNewNotationDeclNode()
	{
		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		if( selNode != root &&
			selNode.getParent() != root ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

		String name = getNewDefaultNodeName( DeclNodeData.NOTATION_DECL );
		int type = select.getNodeType();

		DefaultMutableTreeNode node =  new DefaultMutableTreeNode( new NotationDeclNodeData( name ));
		addToDefaultNode( node );

		if( type == DeclNodeData.DTD_DECL ) {
			treeModel.insertNodeInto( node, root, root.getChildCount() );
		} else {
			int pos = treeModel.getIndexOfChild( root,selNode );
			treeModel.insertNodeInto( node, root, pos+1 );
		}
		setSelectedTreeNode( node );
		changeContents();
	}

	/**
	 * Every comment node is named COMMENT, matching getNewDefaultNodeName, and starts with the
	 * text "Comment" as its value.
	 */
	public void addNewCommentDeclNode()
	{
		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		if( selNode != root &&
			selNode.getParent() != root ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

		int type = select.getNodeType();
		DefaultMutableTreeNode node =  new DefaultMutableTreeNode( new DeclNodeData(
			DeclNodeData.COMMENT,
			"COMMENT",
			"Comment"
		));
		addToDefaultNode( node );

		if( type == DeclNodeData.DTD_DECL ) {
			treeModel.insertNodeInto( node, root, root.getChildCount() );
		} else {
			int pos = treeModel.getIndexOfChild( root,selNode );
			treeModel.insertNodeInto( node, root, pos+1 );
		}
		setSelectedTreeNode( node );
		changeContents();
	}

	/**
	 * Processing instructions get a generated name and a placeholder text value, with the same
	 * placement rules as comments.
	 */
	void addNewPIDeclNode()
	{
		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		if( selNode != root &&
			selNode.getParent() != root ) return;

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;


		int type = select.getNodeType();
		String name = getNewDefaultNodeName( DeclNodeData.PROCESSING_INSTRUCTION );
		DefaultMutableTreeNode node =  new DefaultMutableTreeNode(new DeclNodeData(
			DeclNodeData.PROCESSING_INSTRUCTION,
			name,
			"Processing Instruction"
		));
		addToDefaultNode( node );

		if( type == DeclNodeData.DTD_DECL ) {
			treeModel.insertNodeInto( node, root, root.getChildCount() );
		} else {
			int pos = treeModel.getIndexOfChild( root,selNode );
			treeModel.insertNodeInto( node, root, pos+1 );
		}
		setSelectedTreeNode( node );
		changeContents();
	}


	/**
	 * Returns at once when extendEnabled is true. Unlike the other declaration commands it inserts
	 * right after the selected node inside that node's own parent, or at the end for the root.
	 */
	void addNewPERefDeclNode()
	{
		if( getExtendEnabled() ) return;

		DefaultMutableTreeNode	selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
        if( select == null ) return;

		// getFirstParameterEntity returns null in this class, so a generated name is used.
		String name = getFirstParameterEntity();
		if( name == null) name = getNewDefaultNodeName( DeclNodeData.PEREF_DECL );
		int type = select.getNodeType();

		DefaultMutableTreeNode node =  new DefaultMutableTreeNode(new PERefDeclNodeData( name ));
		addToDefaultNode( node );

		if( type == DeclNodeData.DTD_DECL ) {
			treeModel.insertNodeInto( node, root, root.getChildCount() );
		} else {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
			int pos = treeModel.getIndexOfChild( parent, selNode );
			treeModel.insertNodeInto( node, parent, pos+1 );
		}
		setSelectedTreeNode( node );
		changeContents();
	}


	/**
	 * Copies the selected subtree right after itself under a fresh generated name for its type;
	 * the root cannot be copied. Only the copy's top node is renamed and tracked, so nested
	 * particles keep their cloned names.
	 */
	public void copyDeclNode()
	{
		DefaultMutableTreeNode selNode = getSelectedTreeNode();
		if( selNode == null ) return;

		if( selNode == treeModel.getRoot()) return;

		DefaultMutableTreeNode node = cloneNode( selNode );
		DeclNodeData data = (DeclNodeData)node.getUserObject();
		String name = getNewDefaultNodeName( data.getNodeType() );
		data.setNodeName( name );
		if( data.getNodeType() == DeclNodeData.ENTITY_DECL ) {
			entityBuff.put( name, data );
		}

		addToDefaultNode( node );
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
		int pos = treeModel.getIndexOfChild( parent, selNode );

		treeModel.insertNodeInto( node, parent, pos + 1 );
		setSelectedTreeNode( node );
		changeContents();
	}


	/**
	 * Deep copy: each user object is cloned through DeclNodeData.clone and children are copied
	 * recursively in order.
	 */
	DefaultMutableTreeNode cloneNode( DefaultMutableTreeNode node )
	{
		DeclNodeData data = (DeclNodeData)node.getUserObject();
		DeclNodeData data1 = (DeclNodeData)data.clone();

		DefaultMutableTreeNode node1 = new DefaultMutableTreeNode( data1 );
    	int n = node.getChildCount();
        for( int i = 0; i < n; i++ ) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			node1.add( cloneNode ( child ));
        }
		return node1;
	}



	/**
	 * Removes every selected node except the root, asking for confirmation per node until the user
	 * chooses to delete all or cancels, then selects a row near the first removed one.
	 */
	public void removeDeclNode()
	{
	    TreePath[] sels = tree.getSelectionPaths();
		if( sels == null ) return;

		// The smallest selected row is remembered before anything is removed.
		int row = tree.getMinSelectionRow();
		boolean questDialog = true;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		for( int i = 0; i < sels.length; i++ ) {
			DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)sels[i].getLastPathComponent();
			// Skips nodes that are no longer in this tree, e.g. removed as a side effect of an
			// earlier removal in this loop.
			if( ! root.isNodeRelated( selNode )) {
				continue;
			}

			if( selNode == root || selNode.getParent() == null ) continue;

			int rs = removeDeclNode( selNode, questDialog );
			// Cancel or closing the dialog stops the loop; nodes not yet reached stay in the tree.
			if( rs == JOptionPane.CANCEL_OPTION ) {
				break;
			} else if( rs == 1 ) {
				// "delete all" chosen: no more questions
				questDialog = false;
			}
		}

		TreePath sel = null;

		try {
			// getPathForRow returns null for a row that no longer exists; then the row above is
			// tried, e.g. after the last row was removed.
			sel = tree.getPathForRow( row );
		} catch( Exception e ) {}

		if( row > 0 && sel == null ) {
			try {
				sel = tree.getPathForRow( row - 1 );
			} catch( Exception e ) {}
		}

		if( sel != null ) {
			tree.setSelectionPath( sel );
		}
	}


	/**
	 * Removes one node after an optional confirmation. Returns CANCEL_OPTION when cancelled;
	 * otherwise the chosen button index or, without a dialog, 1 when questDialog is set and 0 when
	 * it is not.
	 */
	int removeDeclNode( DefaultMutableTreeNode selNode, boolean questDialog )
	{
		DeclNodeData select = (DeclNodeData) selNode.getUserObject();
		String name = select.getNodeName();
		// Tracked default nodes are removed without asking, and so are nodes whose name is null.
		boolean disQuest = defaultNodes.contains(selNode);
		int rs = questDialog ? 1 : 0;

		if( disQuest == false && questDialog ) {

			if( select.getNodeName() != null ) {

				String s = msgCatalog.getMessage(
					"QST_DEL_NODE",
					new Object[] {select.getNodeTypeNameDes(), select.getNodeName()});

				// Button order matters: index 0 deletes this node, index 1 is the delete-all
				// choice, and index 2 equals JOptionPane.CANCEL_OPTION.
				String[] param = {
					msgCatalog.getMessage( "BUTTON_OK" ),
					msgCatalog.getMessage( "BUTTON_DELALL" ),
					msgCatalog.getMessage( "BUTTON_CANCEL" )};

				rs = JOptionPane.showOptionDialog(
					getFrame(),s,
					msgCatalog.getMessage("DLG_NODEDEL"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, param,
					msgCatalog.getMessage( "BUTTON_CANCEL" ) );

				// Closing the dialog (CLOSED_OPTION, -1) counts as cancel.
				if( rs == JOptionPane.CLOSED_OPTION )
					return JOptionPane.CANCEL_OPTION;

				if( rs == JOptionPane.CANCEL_OPTION ) return rs;
			}
		}


		// Parent and index are read before the removal, which clears the node's parent link.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
		int index = treeModel.getIndexOfChild( parent, selNode );

		DeclNodeData userdata = (DeclNodeData)selNode.getUserObject();

		// Removing an entity also drops its entityBuff entry; removing an xmlns:p namespace
		// attribute calls nameSpaceChanged("p:", ""), which does nothing in this class.
		if( userdata.getNodeType() == DeclNodeData.ENTITY_DECL ) {
			entityBuff.remove( userdata.getNodeName() );

		} else if( userdata.getNodeType() == DeclNodeData.NS_DECL ) {

			String nodename = userdata.getNodeName();
			int k = nodename.indexOf(':');
			if( k >= 0 ) {
				nameSpaceChanged(nodename.substring( k+1 )+":","");
			}
		}

		treeModel.removeNodeFromParent( selNode );

		defaultNodes.removeElement(selNode);


		// Every tracked default node with the same name is removed too, scanning backwards so
		// removeElementAt does not shift entries still to be visited; this deletes a generated
		// particle together with its generated top-level element, in either direction.
		int type= select.getNodeType();
		int last = defaultNodes.size() - 1;
		DefaultMutableTreeNode parenttmp;

		for( int i = last; i >= 0; i-- ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) defaultNodes.elementAt(i);
			DeclNodeData data1 = (DeclNodeData) node.getUserObject();

			if( name.equals(data1.getNodeName()) ){
				defaultNodes.removeElementAt(i);
				parenttmp = (DefaultMutableTreeNode)node.getParent();

				if( parenttmp != null ) {
					treeModel.removeNodeFromParent( node );

					DeclNodeData parentData = (DeclNodeData)parenttmp.getUserObject();
					// A group emptied by that removal is removed itself; a group left with one
					// particle takes over that particle's data and drops its children, and a
					// tracking entry for the particle moves to the group node.
					if( parentData.getNodeType() == DeclNodeData.CHILDREN_DECL ) {

						int n = parenttmp.getChildCount();
						if( n == 0 ) {
							treeModel.removeNodeFromParent( parenttmp );

						} else if( n == 1 ) {
							DefaultMutableTreeNode no1 = (DefaultMutableTreeNode)parenttmp.getChildAt( 0 );
							parenttmp.removeAllChildren();
							parenttmp.setUserObject( no1.getUserObject() );

							int no = defaultNodes.indexOf(no1);
							if( no >= 0 ) {
								defaultNodes.setElementAt( parenttmp, no );
							}

							treeModel.nodeChanged( parenttmp );
							treeModel.nodeStructureChanged( parenttmp );
						}
					}
				}
			}
		}


		DeclNodeData parentData = (DeclNodeData)parent.getUserObject();

		selNode = null;
		if( parentData.getNodeType() != DeclNodeData.CHILDREN_DECL ){

			int n = parent.getChildCount();
			if( index >= n ) {
				index--;
			}

			if( index >= 0 ) {
				selNode = (DefaultMutableTreeNode) parent.getChildAt(index);
			} else {
				selNode = parent;
			}
		} else {

			// After a removal inside a group, an empty group is removed. A group with one particle
			// left is replaced by that particle at the group's place in the grandparent.
			int n = parent.getChildCount();

			if( n == 0 ) {
                DefaultMutableTreeNode node1 = parent;
				parent = (DefaultMutableTreeNode)node1.getParent();
				treeModel.removeNodeFromParent( node1 );
				selNode = parent;

            } else if( n == 1 ) {
				DefaultMutableTreeNode no1 = (DefaultMutableTreeNode) parent.getFirstChild();
				DeclNodeData data1 = (DeclNodeData) no1.getUserObject();

				DefaultMutableTreeNode group = parent;
				parent = (DefaultMutableTreeNode)parent.getParent();
				if( parent != null ) {

					// The group is swapped for its remaining particle node at the same index, so
					// the particle keeps its subtree and position; the model is then told the
					// grandparent's structure changed.
					int gi = parent.getIndex( group );
					parent.remove( gi );
					parent.insert( no1, gi );
				}

				treeModel.nodeChanged(parent);
				treeModel.nodeStructureChanged(parent);
				selNode = no1;

			} else {
				if( index >= n ) {
					index--;
				}

				if( index >= 0 ) {
					selNode = (DefaultMutableTreeNode) parent.getChildAt(index);
				} else {
					selNode = parent;
				}
			}
		}

		// Marks the DTD as changed and drops the cached getDTD result.
		changeContents();
		return rs;
	}


	/**
	 * Opens the find dialog prefilled with the selected node's name, or else the previous search
	 * text; on OK it stores the options and searches from the selection. Cancel or an empty
	 * trimmed text leaves the selection unchanged, and cancel also keeps the old options.
	 */
	public void findNode()
	{
		if( findDialog == null ) {
			// The dialog is built once, owned by the top-level window, which the cast requires to
			// be a Frame.
			Frame f = (Frame) SwingUtilities.getRoot(this);
			findDialog = new FindDialog(f);
		}

		DeclNodeData data = getSelectedTreeNodeData();
		String nodeName = null;

		if( data != null ) {
			nodeName = data.getNodeName();
			if( nodeName != null && nodeName.length() == 0) {
				nodeName = null;
			}
		}

		if( nodeName != null) {
			findDialog.setText( nodeName );
		} else {
			findDialog.setText( searchText );
		}

		findDialog.setForward( isForward );
		findDialog.setIgnoreCase( ignoreCase );

		findDialog.setVisible(true);
		if(!  findDialog.isOK()) return;
		ignoreCase = findDialog.ignoreCase();
		isForward = findDialog.isForward();

		searchText = findDialog.getText().trim();
		if( searchText.equals("") ) return;

		refindNode();
	}

	/**
	 * Searches node names for searchText as a substring, starting after the selection (or the
	 * root) and selecting the first match.
	 */
	public void refindNode()
	{
		DefaultMutableTreeNode node = getSelectedTreeNode();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		if( node == null ) node = root;

		if( isForward ) {

			// Forward search walks the preorder sequence with getNextNode and stops at the end of
			// the tree without wrapping, leaving the selection unchanged when nothing matches.
			while( node  != null ) {
				node = node.getNextNode();
				if( node  == null ) break;

				DeclNodeData data = (DeclNodeData) node.getUserObject();
				String s = data.getNodeName();
				// Nodes without a name are skipped.
				if( s == null ) continue;

				// Case-insensitive matching upper-cases both sides: text "item" matches "LineItem"
				// because "LINEITEM" contains "ITEM".
				if( ignoreCase ) {
					String word = searchText.toUpperCase();
					s = s.toUpperCase();
					if( s.indexOf(word) >= 0 ) {
						setSelectedTreeNode( node );
						return;
					}
				} else {
					if( s.indexOf(searchText) >= 0 ) {
						setSelectedTreeNode( node );
						return;
					}
				}
			}
		} else {
			// Backward search mirrors it with getPreviousNode and ends at the root.
			while( node  != null ) {
				node = node.getPreviousNode();
				if( node  == null ) break;

				DeclNodeData data = (DeclNodeData) node.getUserObject();
				String s = data.getNodeName();
				if( s == null ) continue;

				if( ignoreCase ) {
					String word = searchText.toUpperCase();
					s = s.toUpperCase();
					if( s.indexOf(word) >= 0 ) {
						setSelectedTreeNode( node );
						return;
					}
				} else {
					if( s.indexOf(searchText) >= 0 ) {
						setSelectedTreeNode( node );
						return;
					}
				}
			}
		}
	}


	/**
	 * The CAN_* bit mask for the current selection, as last computed by resetEditStatus.
	 */
	public int getEditorStatus()
	{
		return status;
	}


	public void setDTD( DTDDecl dtd )
	{
		setDTD(dtd,peRefEnabled);
	}

	/**
	 * Replaces the whole tree with the declarations of dtd, or empties it when dtd is null, then
	 * selects the root and marks the result as unchanged.
	 */
	public void setDTD( DTDDecl dtd, boolean enableExternalDTD )
	{
		tmpdtd = null;
		peRefEnabled = enableExternalDTD;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		String rootName = null;

		refpath = null;
		if( dtd != null ) {
			// refpath keeps the URL up to and including its last separator, e.g. "file:/a/b/x.dtd"
			// gives "file:/a/b/"; a backslash is tried only when there is no slash, and a URL with
			// neither leaves refpath null.
			String url = dtd.getURL();
			if( url != null ) {
				int k = url.lastIndexOf("/");
				if( k < 0 ) k = url.lastIndexOf( "\\" );
				if( k >= 0 ) {
					refpath = url.substring( 0, k + 1 );
				}
			}

			// The root's data is replaced only for a non-null dtd; with null the old root data
			// stays.
			DeclNodeData rootdata = new DTDDeclNodeData( dtd );
			root.setUserObject(rootdata);
		}

		// The entity index, children and tracked nodes are cleared together so no lookup points at
		// a removed node.
		entityBuff.clear();
		root.removeAllChildren();
		defaultNodes.removeAllElements();

		if( dtd == null ) {
			treeModel.nodeStructureChanged( root );
            tree.expandRow(0);
            tree.setSelectionRow(0);
			dtdChanged = false;
			return;
		}

		// Appends every declaration with no duplicate check; insertDTD calls changeContents, which
		// is why dtdChanged is reset to false afterwards.
		insertDTD( dtd, -1, false );

		treeModel.nodeStructureChanged( root );
		tree.expandRow(0);
		// Selecting the root fires treeNodeSelected, which shows the DTD panel and recomputes the
		// status.
		tree.setSelectionRow(0);
		setStructViewVisible( true );
		setContentsViewVisible( true );
		dtdChanged = false;
		resetEditStatus();
	}

	/**
	 * Adds the declarations of dtd as top-level nodes at index (appending when it is negative),
	 * then builds the content model of each element; with check on, names already present are
	 * skipped.
	 */
	protected void insertDTD( DTDDecl dtd, int index, boolean check )
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		DefaultMutableTreeNode treeNode;
		DefaultMutableTreeNode child;
		Hashtable checkTab = null;


		// The check table is built from the current top-level nodes only.
		if( check ) {

			checkTab = new Hashtable();
			child = null;
			try {
				child = (DefaultMutableTreeNode) root.getFirstChild();
			} catch( Exception e ) {}

			while( child != null ) {
				DeclNodeData userobj = (DeclNodeData)child.getUserObject();
				int nodetype = userobj.getNodeType();
				String name = userobj.getNodeName();

				if( nodetype == DeclNodeData.ELEMENT_DECL ) {
					checkTab.put(name, child );

				} else if( nodetype == DeclNodeData.ATTDEF_DECL ||
					nodetype == DeclNodeData.NS_DECL) {
					// Attribute and namespace entries use the key element/attribute, e.g.
					// "book/id", so the same attribute name on different elements does not clash;
					// elements and entities share one plain-name key space.
					checkTab.put( ((AttDefDeclNodeData)userobj).getElementName() + "/" + name, child );

				} else if( nodetype == DeclNodeData.ENTITY_DECL ) {
					checkTab.put(name, child );
				}
				child = child.getNextSibling();
			}
		}

		Hashtable store = new Hashtable();
		DeclNode node;
		ElementDecl elem;
		EntityDecl entity;
		String elemname;
		int nodetype;

		// First pass: one top-level node per declaration, in document order.
		DeclNodeList nodes = dtd.getAllDeclNode();
		int n = nodes.size();

		for( int i = 0; i < n; i++ ) {
			node = nodes.elementAt(i);
			nodetype = node.getNodeType();
			DeclNodeData userdata;

			treeNode = null;
			String name = node.getNodeName();

			switch( nodetype ) {
			case DeclNode.ENTITY_DECL:
				// With check on, a name already present is logged as DOUBLE_NAME and the
				// declaration is skipped.
				if( check && checkTab.containsKey( name )) {
					Debug.println(
						DTDDocument.getErrorMessage(
						"DOUBLE_NAME", new Object[] { name } ));
					continue;
				}
				entity = (EntityDecl) node;
				userdata = new EntityDeclNodeData( entity, refpath );
				treeNode = new DefaultMutableTreeNode( userdata );
				// Each inserted entity is indexed by name for later parameter-entity lookups.
				entityBuff.put( userdata.getNodeName(), userdata );
				break;

			case DeclNode.ELEMENT_DECL:
				if( check && checkTab.containsKey( name )) {
					Debug.println(
						DTDDocument.getErrorMessage(
						"DOUBLE_NAME", new Object[] { name } ));
					continue;
				}
				elem = (ElementDecl) node;
				userdata  = new ElementDeclNodeData( elem );
                userdata.setDataTypeDecl( node.getDataTypeDecl());
				treeNode = new DefaultMutableTreeNode( userdata );
				// Element nodes are remembered by name so the second pass can attach their content
				// models once every top-level node exists.
				store.put( userdata.getNodeName(), treeNode );
				break;

			case DeclNode.ATTDEF_DECL:
				if( check ) {
					String namekey =
						((AttDef) node).getElementName() + "/" + name;
					if( checkTab.containsKey( namekey )) {
						Debug.println(DTDDocument.getErrorMessage(
							"DOUBLE_NAME", new Object[] { namekey } ));
						continue;
					}
				}

				// Attributes named xmlns or xmlns:* become namespace declaration nodes.
				if( name.equals( "xmlns" ) || name.startsWith( "xmlns:" )) {
					userdata = new NSDeclNodeData( (AttDef) node );
				} else {
					userdata = new AttDefDeclNodeData( (AttDef) node );
				}
                userdata.setDataTypeDecl( node.getDataTypeDecl() );
				treeNode = new DefaultMutableTreeNode( userdata );
				break;

			case DeclNode.PEREF_DECL:
				userdata = new PERefDeclNodeData( node.getNodeName() );
				treeNode = new DefaultMutableTreeNode( userdata );
				break;

			case DeclNode.NOTATION_DECL:
				userdata =
					new NotationDeclNodeData((NotationDecl) node );
				treeNode = new DefaultMutableTreeNode( userdata );
				break;

			case DeclNode.PROCESSING_INSTRUCTION:
				String s = ((PIDecl) node).getContents();
				if (s == null) s = "";

				userdata = new DeclNodeData(DeclNodeData.PROCESSING_INSTRUCTION,
					node.getNodeName(), s );
				treeNode = new DefaultMutableTreeNode( userdata );
				break;

			case DeclNode.COMMENT:
				s = ((CommentDecl) node).getComment();
				if ( s == null ) s = "";

				userdata = new DeclNodeData(
					DeclNodeData.COMMENT,
					"COMMENT",
					s );
				treeNode = new DefaultMutableTreeNode( userdata );
				break;
			// Other declaration types produce no node and are left out.
			default:
				break;
			}

			if( treeNode != null ) {

            	// Nodes go in consecutively from index, e.g. index 2 with three declarations fills
            	// positions 2, 3 and 4.
            	if( index < 0 ) {
					treeModel.insertNodeInto( treeNode,root,root.getChildCount());
                } else {
					treeModel.insertNodeInto( treeNode,root,index);
                    index++;
                }
            }
		}


		// Second pass: only elements that were inserted (found in store) get child nodes.
		for( int i = 0; i < n ; i++ ) {
			node = nodes.elementAt(i);
			nodetype = node.getNodeType();

			if (nodetype != DeclNode.ELEMENT_DECL ) {
				continue;
			}

			elem = (ElementDecl) node;
			elemname = node.getNodeName();
			treeNode = (DefaultMutableTreeNode) store.get(elemname);

			if (treeNode == null) {
				continue;
			}

			if( elem.getType() == ElementDecl.MIXED ) {
				Vector names = elem.getChildNames();
				if( names == null ) {
					continue;
				}
				boolean b;
				for( int j = 0; j < names.size(); j++ ) {
					String s1 = (String)names.elementAt(j);
					// A mixed-content name of the form %name; is a parameter-entity reference:
					// "%inline;" becomes particle "inline" with its entity flag set.
					b = s1.startsWith("%") & s1.endsWith(";");
					if( b ) {
						s1 = s1.substring( 1, s1.length()-1 );
					}

					DeclNodeData userdata = new CpDeclNodeData( s1, b );
						treeNode.add( new DefaultMutableTreeNode( userdata ));
						nodeStructureChanged(treeNode);
	         	 }

			} else if( elem.getType() == ElementDecl.CHILDREN ) {
				Children childen = elem.getChildren();
				if( childen == null ) {
					continue;
				}
				addElementChilden( treeNode, childen );
			}
		}
		changeContents();
	}


	/**
	 * Builds a reference declaration from the node's name alone.
	 */
	static PERefDecl createPERefDecl( DTDDecl dtd, DefaultMutableTreeNode treenode )
	{
		DeclNodeData userobj = (DeclNodeData)treenode.getUserObject();
		String nodename = userobj.getNodeName();
		return new PERefDeclNode( dtd, nodename );
	}

	/**
	 * Builds the entity from the edited data; the parameter-entity flag is passed in every case,
	 * and the notation name for the external forms.
	 */
	static EntityDecl createEntityDecl( DTDDecl dtd, DefaultMutableTreeNode treenode )
	{
		EntityDeclNodeData userobj = (EntityDeclNodeData)treenode.getUserObject();
		int type = userobj.getType();

		// 0: internal value, 1: system id only, otherwise public id
		if( type == EntityDecl.ENTITYVALUE ) {
			return new EntityDeclNode( dtd, userobj.getNodeName(), userobj.getPeDecl(),
				(String)userobj.getNodeValue() );
		}
		if( type == EntityDecl.SYSTEM ) {
			return new EntityDeclNode( dtd, userobj.getNodeName(), userobj.getPeDecl(),
				null, userobj.getSystemId(), userobj.getNotationName() );
		}
		return new EntityDeclNode( dtd, userobj.getNodeName(), userobj.getPeDecl(),
			userobj.getPublicId(), userobj.getSystemId(), userobj.getNotationName() );
	}

	/**
	 * A SYSTEM notation is built with a null public id; any other type with both ids.
	 */
	static NotationDecl createNotationDecl( DTDDecl dtd, DefaultMutableTreeNode treenode )
	{
		NotationDeclNodeData userobj = (NotationDeclNodeData)treenode.getUserObject();
		int type = userobj.getType();

		if( type == NotationDecl.SYSTEM ) {
			return new NotationDeclNode( dtd, userobj.getNodeName(), null, userobj.getSystemId() );
		}
		return new NotationDeclNode( dtd, userobj.getNodeName(), userobj.getPublicId(), userobj.getSystemId() );
	}

	/**
	 * An attribute that is an entity reference is rebuilt from element and name only; otherwise
	 * type and default are passed, and a data type is attached only when it is not the default
	 * one.
	 */
	static AttDef createAttdef( DTDDecl dtd, DefaultMutableTreeNode treenode )
	{
		AttDefDeclNodeData userobj = (AttDefDeclNodeData)treenode.getUserObject();
		if( userobj.isEntityRef ) {
			return new AttDefNode( dtd, userobj.elementname, userobj.nodename );
		}

		AttDefNode attdef = new AttDefNode( dtd, userobj.elementname, userobj.nodename,
			userobj.attType, userobj.attDefault );
		if( userobj.dtDecl != null && ! userobj.dtDecl.isDefalut() ) {
			attdef.setDataTypeDecl( userobj.dtDecl );
		}
		return attdef;
	}

	/**
	 * Returns null when the content model cannot be built: a missing entity name, no child node
	 * for CHILDREN content, a group that yields no Children, or a constructor that throws (its
	 * exception is swallowed). getDTD reports a null as INVALID_DECL.
	 */
	static ElementDecl createElementDecl( DTDDecl dtd, DefaultMutableTreeNode treenode )
	{
		ElementDeclNodeData userobj = (ElementDeclNodeData)treenode.getUserObject();
		String nodename = userobj.getNodeName();
		int type = userobj.getType();
		ElementDeclNode elemdecl = null;

		if( userobj.isEntityRef() ) {
			String entityname = userobj.getEntityName();
			if( entityname != null ) {
				try {
					elemdecl = new ElementDeclNode( dtd, nodename, entityname );
				} catch( Exception e ) {}
			}

		} else if( type == ElementDecl.EMPTY || type == ElementDecl.ANY ) {
			try {
				elemdecl = new ElementDeclNode( dtd, nodename, type );
			} catch( Exception e ) {}

		} else if( type == ElementDecl.MIXED ) {
			// Mixed content is rebuilt from the child particles in order, writing entity particles
			// back as %name;, the inverse of insertDTD.
			int n = treenode.getChildCount();
			Vector v = new Vector();
			for( int i = 0; i < n; i++ ) {
				DefaultMutableTreeNode subnode = (DefaultMutableTreeNode)treenode.getChildAt(i);
				DeclNodeData userobj1 = (DeclNodeData)subnode.getUserObject();
				String s = userobj1.getNodeName();
				if( userobj1 instanceof CpDeclNodeData && ((CpDeclNodeData)userobj1).isEntity() ) {
					s = "%" + s + ";";
				}
				v.addElement( s );
			}
			try {
				elemdecl = new ElementDeclNode( dtd, nodename, v );
				DataTypeDecl dt = userobj.getDataTypeDecl();
				if( dt != null && elemdecl != null && ! dt.isDefalut() ) {
					elemdecl.setDataTypeDecl( dt );
				}
			} catch( Exception e ) {}

		} else if( type == ElementDecl.CHILDREN ) {
			DefaultMutableTreeNode subnode = null;
			try {
				subnode = (DefaultMutableTreeNode)treenode.getFirstChild();
			} catch( Exception e ) {}
			if( subnode == null ) return null;

			Object subuserobj = subnode.getUserObject();
			// A lone particle is wrapped in a CHOICE group with no occurrence mark ('\0'), e.g.
			// particle a yields the model (a).
			if( subuserobj instanceof CpDeclNodeData ) {
				CpDeclNodeData obj1 = (CpDeclNodeData)subuserobj;
				ContentParticle cp;
				if( obj1.isEntity() ) {
					cp = new ContentParticleImpl( obj1.getNodeName() );
				} else {
					cp = new ContentParticleImpl( (char)obj1.getOccurrence(), obj1.getNodeName() );
				}
				Vector v = new Vector();
				v.addElement( cp );
				Children children = new ChildrenNode( Children.CHOICE, '\0', v );
				try {
					elemdecl = new ElementDeclNode( dtd, nodename, children );
				} catch( Exception e ) {}

			} else if( subuserobj instanceof ChildrenDeclNodeData ) {
				Children children = createChildrenDecl( subnode );
				if( children == null ) return null;
				try {
					elemdecl = new ElementDeclNode( dtd, nodename, children );
				} catch( Exception e ) {}
			}
		}
		return elemdecl;
	}

	/**
	 * Converts a group node recursively: particles keep their occurrence character, entity
	 * particles carry only the name, and a nested group becomes a particle with no occurrence mark
	 * wrapping its own Children. The group's type and occurrence come from its
	 * ChildrenDeclNodeData.
	 */
	static Children createChildrenDecl( DefaultMutableTreeNode treenode )
	{
		ChildrenDeclNodeData declnode = (ChildrenDeclNodeData)treenode.getUserObject();
		Children children = null;
		int n = treenode.getChildCount();
		Vector v = new Vector();

		for( int i = 0; i < n; i++ ) {
			DefaultMutableTreeNode subnode = (DefaultMutableTreeNode)treenode.getChildAt(i);
			DeclNodeData userobj = (DeclNodeData)subnode.getUserObject();
			if( userobj instanceof CpDeclNodeData ) {
				CpDeclNodeData obj1 = (CpDeclNodeData)userobj;
				ContentParticle cp;
				if( obj1.isEntity() ) {
					cp = new ContentParticleImpl( obj1.getNodeName() );
				} else {
					cp = new ContentParticleImpl( (char)obj1.getOccurrence(), obj1.getNodeName() );
				}
				v.addElement( cp );
			} else if( userobj instanceof ChildrenDeclNodeData ) {
				Children ch = createChildrenDecl( subnode );
				ContentParticle cp = new ContentParticleImpl( '\0', ch );
				v.addElement( cp );
			}
		}
		children = new ChildrenNode( declnode.getType(), (char)declnode.getOccurrence(), v );
		return children;
	}

	/**
	 * Inverse of createChildrenDecl: a model of one plain particle is added as that particle
	 * directly, otherwise as a group node whose particles and nested groups are added recursively.
	 * Example: (a, (b|c)) gives group[a, group[b, c]] under the element; an empty list adds
	 * nothing.
	 */
	static void addElementChilden(DefaultMutableTreeNode treeNode, Children childen)
	{
		Vector v = childen.getCPList();
		DefaultMutableTreeNode childTreeNode;
		ContentParticle cp;
		DeclNodeData userdata;
		int n = v.size();
		if( n <= 0 ) return;

		if( n == 1 ) {
			cp = (ContentParticle)v.elementAt(0);
			if( ! cp.hasChildren() ) {
				userdata = new CpDeclNodeData( cp );
				treeNode.add( new DefaultMutableTreeNode( userdata ));
				return;
			}
		}

		childTreeNode = new DefaultMutableTreeNode( new ChildrenDeclNodeData( childen ));
		treeNode.add( childTreeNode );

		for( int i = 0; i < n; i++ ) {
			cp = (ContentParticle)v.elementAt(i);
			if( cp.hasChildren() ) {
				addElementChilden( childTreeNode, cp.getChildren() );
			} else {
				userdata = new CpDeclNodeData( cp );
				childTreeNode.add( new DefaultMutableTreeNode( userdata ));
			}
		}
	}



	void selectToErrorNode()
	{
		if( lastErrorNode != null ) {
			setSelectedTreeNode( lastErrorNode );
		}
	}

	/**
	 * Builds a DTDDocument from the top-level nodes in order, or returns the cached one. Throws
	 * SAXException naming the first declaration that cannot be converted.
	 */
	public DTDDecl getDTD() throws SAXException
	{
		if( tmpdtd != null ) {
			return tmpdtd;

		} else {
			lastErrorNode = null;
			DTDDocument dtd;
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			DTDDeclNodeData rootdata = (DTDDeclNodeData) root.getUserObject();
			if (extendEnabled) {
				dtd = new DTDDocument( rootdata.getNodeName() );

			} else {
				dtd = new DTDDocument( rootdata.getNodeName() );
			}

			// The root's properties are copied onto the new document before any declaration is
			// appended.
			dtd.setProperties( rootdata.getProperties() );
			DefaultMutableTreeNode currentNode = null;


			try {
				currentNode = (DefaultMutableTreeNode) root.getFirstChild();
			} catch( Exception e ) {}


			DeclNode declnode;
			DeclNodeData userobj;
			int nodetype;

			try {
				while( currentNode != null ) {
					userobj = (DeclNodeData) currentNode.getUserObject();
					nodetype = userobj.getNodeType();
					declnode = null;

					switch( nodetype ) {
					case DeclNodeData.ATTDEF_DECL:
					case DeclNodeData.NS_DECL:
						declnode = createAttdef( dtd, currentNode );
						break;
					case DeclNodeData.COMMENT:
						declnode = new CommentDeclNode( dtd,
							(String) userobj.getNodeValue() );
						break;
					case DeclNodeData.ELEMENT_DECL:
						declnode = createElementDecl( dtd, currentNode );
						break;
					case DeclNodeData.NOTATION_DECL:
						declnode = createNotationDecl( dtd, currentNode );
						break;

					case DeclNodeData.ENTITY_DECL:
						declnode = createEntityDecl( dtd, currentNode );
						break;

					case DeclNodeData.PEREF_DECL:
						declnode = createPERefDecl( dtd, currentNode );
						break;

					case DeclNodeData.PROCESSING_INSTRUCTION:
						declnode = new PIDeclNode(
								userobj.getNodeName(), (String) userobj.getNodeValue()
						);
						break;

					default:
						break;
					}


					// Any node whose conversion yields null, including a type without a case,
					// aborts the build.
					if( declnode == null ) {


						String msg =msgCatalog.getMessage(
								"INVALID_DECL",
								new Object[] {
									userobj.getNodeTypeNameDes(),userobj.getNodeName()
								});
						throw new SAXException(msg);
					}

					dtd.appendChild(declnode);
					currentNode = currentNode.getNextSibling();
				}
			} finally {
				// Runs on success too, where the loop has ended with currentNode null, so
				// lastErrorNode is null after a complete build and the failing node after an
				// exception.
				lastErrorNode = currentNode;
			}

			// Cached until the next changeContents or setDTD.
			tmpdtd = dtd;
			return dtd;
		}
	}


	/**
	 * Edits call this: it marks the DTD changed and drops the cached getDTD result so the next
	 * call rebuilds it.
	 */
	public void changeContents()
	{
		dtdChanged = true;
		tmpdtd = null;
	}

	public void clearChanged()
	{
		dtdChanged = false;
	}

	public boolean isChanged()
	{
		return dtdChanged;
	}


	/**
	 * Renames a node and keeps related state in step; an unchanged name does nothing.
	 */
	public void treeNodeNameChanged( DefaultMutableTreeNode node, String newName )
	{
		DeclNodeData data = (DeclNodeData)node.getUserObject();
		String oldName = data.getNodeName();
		if( oldName.equals(newName) ) return;

		// Only the local part after a colon at position 1 or later is tested, e.g.
		// "pre:New_<type>_2" is tested as "New_<type>_2".
		String s = oldName;
		int k = s.indexOf(':');
		if( k > 0 ) {
			s = s.substring(k+1);
		}

		if( s.startsWith("New_") ) {
    		// For a generated name, every tracked node with the old name is renamed as well and
    		// stops being tracked, so a particle and its top-level element keep matching names.
    		for( k = defaultNodes.size() - 1; k >= 0; k-- ) {
    			DefaultMutableTreeNode node1 =
        			(DefaultMutableTreeNode) defaultNodes.elementAt(k);
        		DeclNodeData data1 =
					(DeclNodeData) node1.getUserObject();
                if( data1.getNodeName().equals(oldName) ) {
                    data1.setNodeName( newName );
					treeModel.nodeChanged( node1 );
                    defaultNodes.removeElementAt(k);
                }
            }
        }


		data.setNodeName(newName);
		k = data.getNodeType();
		// An entity is re-keyed in entityBuff; an element rename calls changeNsElement, which does
		// nothing in this class.
		if( k == DeclNodeData.ENTITY_DECL ) {
			entityBuff.remove( oldName );
			entityBuff.put( newName, data );

		} else if( k == DeclNodeData.ELEMENT_DECL ) {

			changeNsElement( oldName, newName);
		}
		treeModel.nodeChanged( node );

		changeContents();
	}

	/**
	 * Returns the first Frame among the ancestors, cached after the first find, or null when there
	 * is none.
	 */
	public Frame getFrame()
	{
		if( parentFrame != null ) {
	    	return parentFrame;
		}

		Container parent = getParent();
		while( parent != null ) {
	    	if( parent instanceof Frame ) {
				break;
			}
			parent = parent.getParent();
		}

		if( parent != null ) {
	    	parentFrame = (Frame)parent;
	    	return parentFrame;
		}
		return null;
	}

	public JTree getStructTree()
	{
		return tree;
	}


	/**
	 * Returns null in this class, so addNewPERefDeclNode falls back to a generated name.
	 */
	String getFirstParameterEntity()
	{
		return null;
	}

	/**
	 * Returns the named entity only if it is a parameter entity; general entities and unknown
	 * names give null.
	 */
	public EntityDeclNodeData findEntityDecl( String name )
	{
		EntityDeclNodeData data1 = (EntityDeclNodeData)entityBuff.get( name );
		if( data1 != null && data1.getPeDecl() ) {
			return data1;
		}
		return null;
	}

	/**
	 * Collects the names of element declarations that come before node's top-level ancestor, in
	 * order. A parameter-entity reference contributes the elements its entity declares, through
	 * the entityBuff entry of the same name.
	 */
	public Vector getAllElementsBefore(DefaultMutableTreeNode node)
	{
		node = getValidDeclNode( node );

		DefaultMutableTreeNode root = getRoot();

		DefaultMutableTreeNode node1 = null;
		Vector vet = new Vector();
		try {
			node1 = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		DeclNodeData data1;
		EntityDeclNodeData data2;
		int type;

		// The scan stops at that ancestor; for a null node or the root it never matches, so every
		// top-level node is scanned.
		while( node1 != null && node1 != node ) {

            data1 = (DeclNodeData)node1.getUserObject();
			type = data1.getNodeType();

			if( type == DeclNodeData.ELEMENT_DECL ) {

				vet.addElement(data1.getNodeName());

			} else if( type == DeclNodeData.PEREF_DECL ) {

				data2 = (EntityDeclNodeData) entityBuff.get( data1.getNodeName() );
				if( data2 != null ) {
					data2.addAllElements( vet );
				}
			}
            node1 = node1.getNextSibling();
		}
		return vet;
	}

	public Vector getAllNotationsBefore(DefaultMutableTreeNode node)
	{
		return getAllDeclNodesBefore( DeclNodeData.NOTATION_DECL, node );
	}

	/**
	 * Same scan as getAllElementsBefore for any node type, with references contributing their
	 * declarations of that type.
	 */
	public Vector getAllDeclNodesBefore(int type, DefaultMutableTreeNode node)
	{
		node = getValidDeclNode( node );

		DefaultMutableTreeNode root = getRoot();
		DefaultMutableTreeNode node1 = null;
		Vector vet = new Vector();

		try {
			node1 = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		DeclNodeData data1;
		EntityDeclNodeData data2;
		int nodetype;

		while( node1 != null && node1 != node ) {

            data1 = (DeclNodeData)node1.getUserObject();
			nodetype = data1.getNodeType();

			if( nodetype == type ) {

				vet.addElement(data1.getNodeName());

			} else if( nodetype == DeclNodeData.PEREF_DECL ) {

				data2 = (EntityDeclNodeData) entityBuff.get( data1.getNodeName() );
				if( data2 != null ) {
					data2.addAllDeclNodes( type, vet );
				}
			}
            node1 = node1.getNextSibling();
		}
		return vet;
	}

	/**
	 * Collects the names of parameter entities with an internal value declared before node,
	 * including those reached through references.
	 */
	public Vector getAllValueEntitysBefore(DefaultMutableTreeNode node)
	{
		node = getValidDeclNode( node );

		DefaultMutableTreeNode root = getRoot();
		DefaultMutableTreeNode node1 = null;
		Vector vet = new Vector();

		try {
			node1 = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		DeclNodeData data1;
		EntityDeclNodeData data2;
		int type;

		while( node1 != null && node1 != node ) {

			data1 = (DeclNodeData)node1.getUserObject();
			type = data1.getNodeType();

			if( type == DeclNodeData.ENTITY_DECL ) {

				data2 = (EntityDeclNodeData)data1;
				if( data2.getPeDecl() && data2.getType() == EntityDecl.ENTITYVALUE ) {
					vet.addElement(data1.getNodeName());
				}

			} else if( type == DeclNodeData.PEREF_DECL ) {

				data2 = (EntityDeclNodeData) entityBuff.get( data1.getNodeName() );
				if( data2 != null ) {
					data2.addAllValueEntitys( vet );
				}
			}
            node1 = node1.getNextSibling();
		}
		return vet;
	}

	/**
	 * Collects the names of external parameter entities (type other than ENTITYVALUE) declared
	 * before node, including those reached through references.
	 */
	public Vector getAllPerefEntitysBefore(DefaultMutableTreeNode node)
	{
		node = getValidDeclNode( node );

		DefaultMutableTreeNode root = getRoot();
		DefaultMutableTreeNode node1 = null;
		Vector vet = new Vector();

		try {
			node1 = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		DeclNodeData data1;
		EntityDeclNodeData data2;
		int type;

		while( node1 != null && node1 != node ) {

			data1 = (DeclNodeData)node1.getUserObject();
			type = data1.getNodeType();

			if( type == DeclNodeData.ENTITY_DECL ) {

				data2 = (EntityDeclNodeData)data1;
				if( data2.getPeDecl() && data2.getType() != EntityDecl.ENTITYVALUE ) {

					vet.addElement(data1.getNodeName());
				}

			} else if( type == DeclNodeData.PEREF_DECL ) {

				data2 = (EntityDeclNodeData) entityBuff.get( data1.getNodeName() );
				if( data2 != null ) {
					data2.addAllPerefEntitys( vet );
				}
			}
			node1 = node1.getNextSibling();
		}
		return vet;
	}

	/**
	 * Looks up entityName in entityBuff first, whatever the entity's kind or position; otherwise
	 * asks each parameter-entity reference above node's top-level ancestor and returns the first
	 * value found, or null. node must lie below the root.
	 */
	public String getEntityValueBefore(
		DefaultMutableTreeNode node,
		String entityName)
	{
		DeclNodeData userdata;

		userdata = (DeclNodeData)entityBuff.get(entityName);
		if( userdata != null ) {
			return (String)userdata.getNodeValue();
		}

		DefaultMutableTreeNode root = getRoot();
		while( node.getParent() != root ) {
			node = (DefaultMutableTreeNode)node.getParent();
		}

		DefaultMutableTreeNode node1 = null;
		try {
			node1 = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		DeclNodeData data1;
		EntityDeclNodeData data2;
		int type;
		String entityValue = null;

		while( node1 != null && node1 != node ) {
            data1 = (DeclNodeData)node1.getUserObject();
			type = data1.getNodeType();
			if( type == DeclNodeData.PEREF_DECL ) {
				data2 = (EntityDeclNodeData) entityBuff.get( data1.getNodeName() );
				if( data2 != null ) {
					entityValue = data2.getPerefEntityValue( entityName );
					if( entityValue != null ) {
						return entityValue;
					}
				}
			}
            node1 = node1.getNextSibling();
		}
		return null;
	}

	/**
	 * Resolves references relative to the current selection.
	 */
	public String repleaceEntity( String entityValue )
	{
		return repleaceEntity( entityValue, curentSelectedNode );
	}

	/**
	 * Returns the top-level ancestor of node; null and the root come back unchanged.
	 */
	DefaultMutableTreeNode getValidDeclNode( DefaultMutableTreeNode node )
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		if( node == null || node == root ) return node;

		while( node.getParent() != root ) {
			node = (DefaultMutableTreeNode)node.getParent();
		}
		return node;
	}

	/**
	 * Replaces each %name; in entityValue with its value, expanded recursively. Example: "a%x;b"
	 * with x = "1" gives "a1b". An unknown name stays as %name;, an empty "%;" is dropped ("a%;b"
	 * gives "ab"), and a % with no later ; is kept with the rest of the text.
	 */
	public String repleaceEntity(
		String entityValue,
		DefaultMutableTreeNode node )
	{
		node = getValidDeclNode(node);

		int pos1 = entityValue.indexOf("%");
		if( pos1 < 0 ) return entityValue;

		StringBuffer sb = new StringBuffer();
		int pos  = 0;
		String entity;
		String value;

		while( pos1 >= 0 ) {
			sb.append( entityValue.substring( pos,pos1 ));
			pos = pos1 + 1;

			pos1 = entityValue.indexOf( ";", pos );
			// A name of at least one character lies between the % and the next ;.
			if( pos1 > pos ) {

				entity = entityValue.substring( pos,pos1 );
				value = getEntityValueBefore( node,entity );

				if( value != null ) {
					value = repleaceEntity( value,node );
					sb.append( value );
				} else {
					sb.append('%').append( entity ).append(';');
				}
				pos = pos1 + 1;

			} else if( pos1 == pos ) {
				pos++;
			} else {
				// no terminating ';': the rest is appended below
				sb.append('%');
				break;
			}

			pos1 = entityValue.indexOf("%", pos);
		}
		sb.append( entityValue.substring(pos));
		return sb.toString();
	}


	/**
	 * Comments are all named COMMENT; namespace declarations get "xmlns:prefix" plus a number;
	 * other types get "New_" + type name + "_" + number.
	 */
	protected String getNewDefaultNodeName( int type )
	{
		if( type == DeclNodeData.COMMENT ) {
			return "COMMENT";
		}


		if( type == DeclNodeData.NS_DECL ) {
			String basename = "xmlns:prefix";
			return getNewDefaultNodeName( basename );
		}

		String basename = "New_" + DeclNodeData.getNodeTypeName(type) + "_";
		return getNewDefaultNodeName( basename );
	}

	/**
	 * With a prefix the pattern becomes prefix:New_<type>_N.
	 */
	protected String getNewDefaultNodeName( int type,String prefix )
	{
		String basename;
		if( prefix == null ) {
			basename = "New_" + DeclNodeData.getNodeTypeName(type) + "_";
		} else {
			basename = prefix + ":New_" + DeclNodeData.getNodeTypeName(type) + "_";
		}
		return getNewDefaultNodeName( basename );
	}


	/**
	 * Finds the smallest index from 1 whose name no top-level node uses, then, if a tracked
	 * default node holds that name, moves to higher indexes until the name is unused among tracked
	 * nodes. Example: with New_X_1 at top level the result is New_X_2. Every node's name must be
	 * non-null.
	 */
	protected String getNewDefaultNodeName( String basename )
	{
		int index = 1;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		String name;
		boolean has;

		int n = root.getChildCount();
		DeclNodeData data;
		DefaultMutableTreeNode node;

		for(;;) {

			name = basename + String.valueOf(index);
			has = false;

			for( int i = 0; i < n; i++ ) {
					node = (DefaultMutableTreeNode) root.getChildAt( i );
					data = (DeclNodeData) node.getUserObject();

				if( data.getNodeName().equals(name) ) {
					has = true;
					break;
				}
			}

			if( has == false ) {

				boolean has1;
				n = defaultNodes.size();

				for(;;) {

					has1 = false;

					for( int i = 0; i < n; i++ ) {
						node = (DefaultMutableTreeNode) defaultNodes.elementAt(i);
						data = (DeclNodeData) node.getUserObject();

						if( data.getNodeName().equals(name) ) {
							has1 = true;
							break;
						}
					}

					if( has1 == false ) {
						return name;
					}

					name = basename + String.valueOf(index);
					index++;
				}
			}
			index++;
		}
	}

	/**
	 * Tracks every node passed in except groups, which have no meaningful name.
	 */
	protected void addToDefaultNode( DefaultMutableTreeNode node )
	{


		DeclNodeData data = (DeclNodeData) node.getUserObject();
		int type = data.getNodeType();
		if( type != DeclNodeData.CHILDREN_DECL ) {
	    	defaultNodes.addElement( node );
		}
	}

	/**
	 * Untracks every node with the name, scanning backwards so removals do not skip entries.
	 */
	protected void removeFromDefaultNode( String name )
	{
		DefaultMutableTreeNode node;
		DeclNodeData data;
		int n = defaultNodes.size() - 1;

		for( int i = n; i >= 0; i-- ) {
			node = (DefaultMutableTreeNode) defaultNodes.elementAt( i );
			data = (DeclNodeData) node.getUserObject();

			if( data.getNodeName().equals(name) ) {
				defaultNodes.removeElementAt(i);
			}
		}
	}

	/**
	 * Only element nodes trigger the full expansion of their subtree.
	 */
	void treeNodeExpanded( TreePath path )
	{
		if( path == null ) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if( node == null ) return;
        DeclNodeData userdata = (DeclNodeData) node.getUserObject();
        int type = userdata.getNodeType();

		if( DeclNodeData.ELEMENT_DECL == type ) {
			expandedAllChildren( node );
		}
	}

	/**
	 * Expands each descendant depth-first, so nested groups of the content model open together
	 * with their element.
	 */
	protected void expandedAllChildren( DefaultMutableTreeNode node )
	{
        int n = node.getChildCount();
        for (int i = 0; i < n; i++) {
			DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getChildAt(i);
			tree.expandPath( new TreePath( sub.getPath()));
            int n1 = sub.getChildCount();
            if( n1 > 0 ) {
				expandedAllChildren( sub );
            }
        }
	}


	protected DefaultMutableTreeNode getSelectedTreeNode()
	{
		return curentSelectedNode;
	}

	protected DeclNodeData getSelectedTreeNodeData()
	{
		if( curentSelectedNode == null ) return null;
		return (DeclNodeData)curentSelectedNode.getUserObject();
	}

	/**
	 * Selecting fires treeNodeSelected (unless disabled), which updates curentSelectedNode; the
	 * path is also scrolled into view. node must not be null.
	 */
	public void setSelectedTreeNode( DefaultMutableTreeNode node )
	{
		TreePath path = new TreePath( node.getPath());

		tree.setSelectionPath( path );
		tree.scrollPathToVisible( path );
	}


	/**
	 * Keeps curentSelectedNode in step with the tree, shows the matching edit panel, recomputes
	 * the status bits and then notifies the status listeners.
	 */
	private void treeNodeSelected( TreeSelectionEvent e )
	{
		if( disableSelectChange ) return;

		TreePath sel = tree.getSelectionPath();
		if( sel == null ) {
			curentSelectedNode = null;
		} else {
			curentSelectedNode = (DefaultMutableTreeNode) sel.getLastPathComponent();
		}

		toContentsDeclPanel();
		resetEditStatus();

        for (int i = 0; i < myStatusChangedListener.size(); i++) {
			StatusChangedListener sl =
            (StatusChangedListener)myStatusChangedListener.elementAt(i);
			sl.statusChanged(2, new EventObject(this));
        }
	}

	/**
	 * Recomputes status from the selection and marks the actions stale. Example: a top-level
	 * comment in the middle of the list gives 3325 | 4096 | 8192 | 16384 = 31997, plus 32768 when
	 * a search text exists.
	 */
	protected void resetEditStatus()
	{
		if( status != 0 ) {
			status = 0;
			hasSetActionStatus = false;
		}

		DefaultMutableTreeNode selNode = getSelectedTreeNode();
		// No selection or a hidden contents view leaves status at 0, which disables every command.
		if( selNode == null ) {
			return;
		}

		if( getContentsViewVisible() == false ) {
			return;
		}

		DeclNodeData select = (DeclNodeData)selNode.getUserObject();
        if( select == null ) {
			return;
		}

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
		int type = select.getNodeType();

		switch( type ) {
		case DeclNodeData.DTD_DECL:
			status = DTD_SELECT_STATUS;
			break;

		case DeclNodeData.ELEMENT_DECL:
			status = ELEMENT_SELECT_STATUS;
			break;

		case DeclNodeData.CHILDREN_DECL:
			status = CHILDREN_SELECT_STATUS;
			break;

		case DeclNodeData.CP_DECL:
			status = CP_SELECT_STATUS;
			DeclNodeData padata = (DeclNodeData)parent.getUserObject();
			if( padata.getNodeType() == DeclNodeData.ELEMENT_DECL &&
				((ElementDeclNodeData)padata).getType() != ElementDecl.CHILDREN ){
				// The XOR clears CAN_NEW_SUBELEMENT because CP_SELECT_STATUS always contains it:
				// 3079 becomes 3077.
				status = status ^ CAN_NEW_SUBELEMENT ;
			}
			break;

		default:
			status = OTHER_SELECT_STATUS;
			break;
		}

		// Move up is allowed unless the node is the first child, move down unless it is the last;
		// the root has no parent and gets neither.
		if( parent != null ) {

			if( parent.getFirstChild() != selNode ) {
				status = status | CAN_TO_UP;
			}

			if( parent.getLastChild() != selNode ) {
				status = status | CAN_TO_DOWN;
			}
		}

		// Find is always allowed once a node is selected; refind needs a previous search text.
		status = status | CAN_FINDNODE;

        if( searchText.equals("") == false ) {
			status = status | CAN_REFINDNODE;
		} else {
    		status = status & ~CAN_REFINDNODE;
		}

		hasSetActionStatus = false;
	}

	/**
	 * Shows the edit panel registered for the selected node's type, bound to that node. The right
	 * side is replaced only when the panel differs from the one shown, and cleared when the type
	 * has no panel.
	 */
	void toContentsDeclPanel()
	{
    	ContentsEditPanel conPanel = null;

		if( curentSelectedNode != null ) {
        	Object userdata = curentSelectedNode.getUserObject();
        	if( userdata instanceof DeclNodeData ) {
				int type = ((DeclNodeData)userdata).getNodeType();
				conPanel = getContentsEditPanel( type );
				if( conPanel != null ) {
					conPanel.setTreeNode( curentSelectedNode );
				}
            }
        }

		JPanel conPanel1;
        if( contentsPanel.getComponentCount() == 0 ) {
            if( conPanel == null ) return;

			contentsPanel.add(conPanel, BorderLayout.CENTER, 0);
			contentsPanel.revalidate();
            contentsPanel.repaint();

		} else {
        	conPanel1 = (JPanel) contentsPanel.getComponent(0);
			if( conPanel != conPanel1 ) {

				contentsPanel.removeAll();
				if( conPanel != null ) {
					contentsPanel.add(conPanel, BorderLayout.CENTER, 0);
					contentsPanel.revalidate();
				}
            	contentsPanel.repaint();
			}
		}
    }

	/**
	 * Shows the data-type panel for the selected node, replacing whatever was on the right;
	 * nothing happens without a panel or a selection.
	 */
	public void toDataTypeDeclPanel()
	{
    	ContentsEditPanel conPanel = getContentsEditPanel(DeclNodeData.DATATYPE_DECL);
    	if( conPanel == null ) return;

		DefaultMutableTreeNode select = getSelectedTreeNode();
		if( select == null ) return;

		conPanel.setTreeNode( select );

		contentsPanel.removeAll();
        contentsPanel.repaint();
		contentsPanel.add(conPanel, BorderLayout.CENTER, 0);
		contentsPanel.revalidate();
    }

	void nodeChanged( DefaultMutableTreeNode treenode )
	{
		treeModel.nodeChanged(treenode);
	}

	void nodeStructureChanged( DefaultMutableTreeNode treenode )
	{
		treeModel.nodeStructureChanged( treenode );
	}

	/**
	 * True when a top-level node other than the selected one has this type and name.
	 */
	public boolean hasNameWithoutSelect( int type, String name )
	{
		DefaultMutableTreeNode select = getSelectedTreeNode();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node = null;
		DeclNodeData data;

		try {
			node = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		while( node != null ) {
			if( select != node ) {

				data = (DeclNodeData) node.getUserObject();
				if( data.getNodeType() == type && data.getNodeName().equals(name)) {
					return true;
				}
			}
			node  = node.getNextSibling();
		}
		return false;
	}

	/**
	 * Same check as above without regard to the node type.
	 */
	public boolean hasNameWithoutSelect( String name )
	{
		DefaultMutableTreeNode select = getSelectedTreeNode();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node = null;
		DeclNodeData data;

		try {
			node = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		while( node != null ) {
			if( select != node ) {

				data = (DeclNodeData) node.getUserObject();
				if( data.getNodeName().equals(name)) {
					return true;
				}
			}
			node  = node.getNextSibling();
		}
		return false;
	}

	/**
	 * True when any top-level node, the selected one included, has this name.
	 */
	protected boolean hasName( String name )
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node = null;
		DeclNodeData data;

		try {
			node = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		while( node != null ) {

			data = (DeclNodeData) node.getUserObject();
			if( data.getNodeName().equals(name)) {
				return true;
			}
			node  = node.getNextSibling();
		}
		return false;
	}


	/**
	 * Returns the first top-level node with this type and name, or null.
	 */
	DefaultMutableTreeNode getTreeNodeByName( int type, String name )
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		DefaultMutableTreeNode node = null;
		DeclNodeData data;

		try {
			node = (DefaultMutableTreeNode) root.getFirstChild();
		} catch( Exception e ) {}

		while( node != null ) {

			data = (DeclNodeData) node.getUserObject();
			if( data.getNodeType() == type && data.getNodeName().equals(name)) {
				return node;
			}
			node  = node.getNextSibling();
		}
		return null;
	}

	/**
	 * Copies each CAN_* bit of status onto its action's enabled state and marks the actions as up
	 * to date.
	 */
	protected void setActionEnabled()
	{
		((Action)actions.get(CMD_NEW_ELEMENT)).setEnabled( (status & CAN_NEW_ELEMENT) != 0 );
		((Action)actions.get(CMD_NEW_SUBELEMENT)).setEnabled((status & CAN_NEW_SUBELEMENT) != 0);
		((Action)actions.get(CMD_NEW_ATTDEF)).setEnabled( (status & CAN_NEW_ATTDEF) != 0 );
		((Action)actions.get(CMD_NEW_ENTITY)).setEnabled( (status & CAN_NEW_ENTITY) != 0 );
		((Action)actions.get(CMD_NEW_NOTATION)).setEnabled( (status & CAN_NEW_NOTATION) != 0 );
		((Action)actions.get(CMD_NEW_PEREF)).setEnabled( (status & CAN_NEW_PEREF)  != 0);
		((Action)actions.get(CMD_NEW_COMMENT)).setEnabled( (status & CAN_NEW_COMMENT)  != 0);
		((Action)actions.get(CMD_NEW_PI)).setEnabled( (status & CAN_NEW_PI) != 0 );

		((Action)actions.get(CMD_NODECOPY)).setEnabled((status & CAN_NODECOPY) != 0);
		((Action)actions.get(CMD_REMOVE)).setEnabled((status & CAN_REMOVE) != 0);

		((Action)actions.get(CMD_TO_UP)).setEnabled( (status & CAN_TO_UP) != 0 );
		((Action)actions.get(CMD_TO_DOWN)).setEnabled( (status & CAN_TO_DOWN) != 0 );

		((Action)actions.get(CMD_FINDNODE)).setEnabled((status & CAN_FINDNODE) != 0);
		((Action)actions.get(CMD_REFINDNODE)).setEnabled((status & CAN_REFINDNODE) != 0);

		hasSetActionStatus = true;
	}

	/**
	 * Returns null in this class, so generated sub-element names carry no prefix.
	 */
	protected String searchPrefix( DefaultMutableTreeNode node )
	{
		return null;
	}

	/**
	 * Returns null in this class, so generated attribute names carry no prefix.
	 */
	protected String searchPrefix( String element )
	{
		return null;
	}

	/**
	 * Called when a namespace declaration is removed; does nothing in this class.
	 */
	protected void nameSpaceChanged( String prefix, String prefix1 )
	{
	}

	/**
	 * Called when an element is renamed; does nothing in this class.
	 */
	protected void changeNsElement( String oldelem, String newelem )
	{
	}

	/**
	 * Renders each node as a label with its text, a tooltip of the same text, the icon from its
	 * DeclNodeData and the panel's default font, remembering the selection flag for paint.
	 */
	class MyTreeCellRenderer extends JLabel  implements TreeCellRenderer
	{
		protected boolean selected;

		public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus)
        {
			String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

            setText(stringValue);
			setToolTipText(stringValue);

        	Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
        	if( userObject instanceof DeclNodeData ) {
				setIcon(((DeclNodeData)userObject).getImageIcon());
        	}
			setFont( defaultFont );
			this.selected = selected;
			return this;
		}

		/**
		 * Fills the background only behind the text, starting after the icon width plus the
		 * icon-text gap, so the icon sits on the parent's background; e.g. a 16-pixel icon with a
		 * gap of 4 starts the fill at x = 20.
		 */
		public void paint(Graphics g)
		{
			Icon currentI = getIcon();
			Color bColor;
			if( selected ) {
				bColor = SelectedBackgroundColor;
			} else if( getParent() != null )  {
				bColor = getParent().getBackground();
			} else {
				bColor = getBackground();
			}

			g.setColor(bColor);
			if( currentI != null && getText() != null) {
            	int offset = (currentI.getIconWidth() + getIconTextGap());
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			super.paint(g);
		}
	}
}
