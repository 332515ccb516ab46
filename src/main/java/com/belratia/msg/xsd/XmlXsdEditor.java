/*
 * Edits an XML Schema declaration tree in a Swing panel built on XSDEditorPanel and offers it to
 * callers through SchemaEditor, with a toolbar, an Edit menu and a pop-up target. Actions stored
 * in the shared actions table drive both toolbar buttons and menu items, and each component's
 * enabled state is copied from the action of the same name. load keeps the message-set table in
 * ps, copies it into the schema's own properties and shows the schema; getProperties and getSchema
 * read back through getXSD. Import runs two dialogs and reloads the tree, export writes a .xsd
 * file, and a nested panel edits the top declaration node.
 */
package com.belratia.msg.xsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.common.util.Properties;
import com.belratia.jxp.vxsd.XDeclNodeData;
import com.belratia.jxp.vxsd.XSDDeclNodeData;
import com.belratia.jxp.vxsd.XSDDeclPanel;
import com.belratia.jxp.vxsd.XSDEditorPanel;
import com.belratia.jxp.vxsd.XsdContentsEditPanel;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XSDException;
import com.belratia.map.MappingException;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.SAXParseException;

/** XML Schema Editor Panel class
 */
public class XmlXsdEditor extends XSDEditorPanel implements SchemaEditor
{
    /** Logical Name for Import Menu*/
    final static String CMD_IMPORT_XSD = "CMD_IMPORT";
    /** Logical Name for Export Menu*/
    final static String CMD_EXPORT_XSD = "CMD_EXPORT";

    /** ToolBar Names */
    static String[] toolBarNames =
    {
        "ELEMENT","ATTDEF","COMPLEX","SIMPLE","MODELGRP",
        "ATTGRP","INCLUDE","IMPORT",
        "COMMENT","PI","-","NODECOPY","REMOVE","FINDNODE","TOUP","TODOWN",
        "-","VALID_SCHEMA"
    };

    /** Menu Names */
    static String[][] editMenus =
    {
        {"ELEMENT","E",null,null},{"ATTDEF","A",null,null},
        {"COMPLEX",null,null,null},
        {"SIMPLE",null,null,null},{"MSG",null,null,null},
        {"MODELGRP",null,null,null},{"ATTGRP",null,null,null},
        {"IDENTITY",null,null,null},{"FACET",null,null,null},
        {"ANYATTR",null,null,null},{"XPATH",null,null,null},
        {"INCLUDE","I",null,null},{"IMPORT","M",null,null},
        {"ANNOTATION=",null,null,null},
        {"NOTATION",null,null,null},
        {"COMMENT","M",null,null},{"PI","P",null,null},
        {"NODECOPY","C",null,"2:155"},
        {"REMOVE","D",null,String.valueOf(KeyEvent.VK_DELETE)},
        {"FINDNODE","F",null,"2:70"},
        {"REFINDNODE","R",null,String.valueOf(KeyEvent.VK_F3)},
        {"TOUP","U",null,null},{"TODOWN","W",null,null},
        {"-",null,null,null},
        {"CMD_IMPORT",null,null,null},{"CMD_EXPORT",null,null,null}
    };

    /**
     * Toolbar and menu stay null until getToolBar or getMenu first builds them; resetEditStatus
     * checks for null so it can run before either exists.
     */
    private JToolBar toolBar = null;
    private JMenu menu = null;
    /**
     * Set only by load, so getMsgType, getMsgName and importXSD's fallback path must run after at
     * least one load, or ps.getValue is called on null.
     */
    private Properties ps;
    /**
     * With no listener, msgNameChanged approves every rename.
     */
    private SchemaEditor.NameChangedListener nameChangedListener = null;
    private SchemaEditor.ExceptionListener exceptionListener = null;
    private String defaultFilePath = null;

    /**
     * Constructor
     */
    public XmlXsdEditor()
    {
        // registActionEx runs after the base constructor, so the import, export and NAMESPACE
        // actions are in actions before any toolbar or menu is built from their keys.
        super( (XSDDecl)null, true );

        // Regist Action for ToolBar
        registActionEx();
    }

    /**
     * Initialize Contents Edit Panel
     */
    protected void registContentsEditorPanel()
    {
        super.registContentsEditorPanel();
        // Registered after the base registration under XSD_DECL; init gets this editor, which the
        // panel later casts back to XmlXsdEditor when a rename needs approval.
        XsdContentsEditPanel ep = new ExDTDDeclPanel();
        ep.init( this );
        setContentsEditPanel( XDeclNodeData.XSD_DECL, ep );
    }

    /**
     * Get Message Format
     * @return String  Message type
     */
    public String getMsgType()
    {
        // Reads the "type" entry of the table last passed to load.
        return ps.getValue( "type" );
    }

    /**
     * Get Message Name
     * @return String Message set name
     */
    public String getMsgName()
    {
        return ps.getValue( "name" );
    }


    /** Close XSD Editor */
    public void close()
    {
        // Only the listeners are dropped; once they are gone, msgNameChanged approves any rename
        // and no exception listener is held.
        nameChangedListener = null;
        exceptionListener = null;
    }

    /** Set edit status
     */
    public void resetEditStatus()
    {
        // The base class updates action states first; the toolbar and menu then copy them, each
        // only if it has already been built.
        super.resetEditStatus();

        if( toolBar != null )
        {
            setToolbarStatus();
        }
        if( menu != null )
        {
            setMenuStatus();
        }
    }

    /** Set ToolBar status
     */
    void setToolbarStatus()
    {
        // Buttons were named after their action keys in createToolbar, so the name finds the
        // action again; a component with no name, or a name with no action, keeps its current
        // state.
        int n = toolBar.getComponentCount();
        for( int i=0; i<n; i++ )
        {
            Component c = toolBar.getComponent(i);
            String name = c.getName();
            if( name != null )
            {
                Action action =
                    (Action) actions.get( name);
                if( action != null )
                    c.setEnabled( action.isEnabled() );
            }
        }
    }

    /** Set Menu status
     */
    void setMenuStatus()
    {
        // Menu items carry their action key as name from creatMenu; entries without a matching
        // action, such as separators, are skipped.
        int n = menu.getMenuComponentCount();
        for( int i=0; i<n; i++ )
        {
            Component c = menu.getMenuComponent(i);
            String name = c.getName();
            if( name != null )
            {
                Action action =
                    (Action) actions.get( name);
                if( action != null )
                    c.setEnabled( action.isEnabled() );
            }
        }
    }

    /** Get URL string from file name
     * @param file  	file name
     * @return String 	URL String
     */
    String getUrlString( File file )
    {
        // Example on a system whose separator is a backslash: C:\dir\a.xsd becomes C:/dir/a.xsd,
        // then /C:/dir/a.xsd, giving file:/C:/dir/a.xsd; a directory also gets a trailing slash.
        String path = file.getAbsolutePath();
        if( File.separatorChar != '/' )
            path = path.replace( File.separatorChar, '/' );
        if( !path.startsWith("/") )
            path = "/" + path;
        if( !path.endsWith("/") && file.isDirectory() )
            path += "/";
        return "file:" + path;
    }

    /** Get parent Frame instance
     * @return Frame	Parent Frame instance
     */
    protected Frame getOwnerFrame()
    {
        // Climbs the container chain from this panel; null means the editor is not inside a Frame,
        // and importXSD then does nothing.
        for( Container parent = this; parent != null;
             parent = parent.getParent() )
        {
            if( parent instanceof Frame )
                return (Frame) parent;
        }
        return null;
    }

    /**
     * Set default file path
     * @param path  	default file path
     */
    public void setDefaultFilePath( String path )
    {
        defaultFilePath = path;
    }

    /**
     * Get the top-level declaration node that contains the selected node.
     * @return DefaultMutableTreeNode Node instance
     */
    protected DefaultMutableTreeNode getSelectDeclNode()
    {
        // Nothing selected, no root, or the root itself selected all give null.
        DefaultMutableTreeNode node = getSelectedTreeNode();
        if( node == null )
            return null;

        DefaultMutableTreeNode root = getRoot();
        if( root == null || root == node )
            return null;

        // Climbs until the parent is the root, so for root > A > B > C with C selected the result
        // is A; the selected node must lie under this tree's root.
        for( ;node.getParent() != root;
             node = (DefaultMutableTreeNode) node.getParent() );
        return node;
    }

    /** Import a XSD(XML Schema) file into XSD editor */
    void importXSD()
    {
        // Both dialogs are centred on this frame, so without one the import cannot start.
        Frame f = getOwnerFrame();
        if( f == null )
            return;

        // Base URL Dialog
        ImportXSDDialog importDialog =
            new ImportXSDDialog( f,
                MessageException.getMessage(CMD_IMPORT_XSD), defaultFilePath);
        // Offsets the frame's corner by half the size difference to centre the dialog over the
        // frame.
        Point p = f.getLocation();
        p.translate( (f.getWidth() - importDialog.getWidth())/2,
            ( f.getHeight() - importDialog.getHeight())/2 );
        importDialog.setLocation( p );
        // Prefers the current schema's resolved properties; if building them throws, the table
        // from the last load is used instead.
        Properties ps;
        try
        {
            ps = getProperties();
        }
        catch( Exception err )
        {
            ps = this.ps;
        }
        // Pre-fills the dialog's encoding from the chosen table.
        importDialog.setEncoding( ps.getValue("encoding"));

		// The result is read right after this call, so the dialog must have finished by the time
		// it returns.
		importDialog.setVisible( true );
        String errMsg = null;
        try
        {
            // A null schema means the user left the dialog without a result, and nothing changes.
            XSDDocument xsd = importDialog.getXSD();
            if( xsd == null ) // Abort
                return;

            // Option Dialog
            ImportXSDOptionDialog optionDialog =
                new ImportXSDOptionDialog( f,
                    MessageException.getMessage(CMD_IMPORT_XSD+"_OPTION"));
            p = f.getLocation();
            p.translate( (f.getWidth() - optionDialog.getWidth())/2,
                ( f.getHeight() - optionDialog.getHeight())/2 );
            optionDialog.setLocation( p );
            optionDialog.setXSD(xsd);
            optionDialog.setVisible( true );
            if( !optionDialog.isOk() ) // Abort
                return;

            // The imported schema's prefix is written into the chosen table before the rewrite
            // check, so that table carries the new prefix even when the tree is not replaced.
            Properties properties = xsd.getProperties();
            ps.repleace("schemaPrefix",
                            properties.getValue("schemaPrefix"));

            if( optionDialog.isRewrite() )
            {
                // Replacing a non-empty tree needs an OK in the confirm dialog; an empty tree is
                // replaced without asking.
                DefaultMutableTreeNode root = getRoot();
                if( root.getChildCount() > 0 )
                {
                    String s = MappingException.getMessage(
                        "QST_CHANGE_SCHEMA");
                    int answer = JOptionPane.showConfirmDialog(
                        this, s, MappingException.getMessage(
                        "DLG_CONFIRM"), JOptionPane.OK_CANCEL_OPTION );
                    if( answer != JOptionPane.OK_OPTION )
                        return;
                }
                // An encoding picked in the import dialog overrides the one taken from the table;
                // null keeps the old value.
                String encoding = importDialog.getEncoding();
                if( encoding != null )
                    ps.repleace("encoding",encoding);

                // Remove nodes and create a new node
                load( null, ps, xsd );
            }
        }
        catch( XSDException e )
        {
            // Parse errors get position details; any other failure shows only its message.
            errMsg = createParseErrorMsg(e);
        }
        catch( Exception e )
        {
            errMsg = e.getMessage();
        }
        // Runs after a finished import or a caught exception, but not after the early returns
        // where the user aborted or declined.
        changeContents();
        if( errMsg != null )
            JOptionPane.showMessageDialog( this, errMsg );
    }

    /**
     * For a wrapped SAXParseException the position prefix is systemId<line,col> plus a line break,
     * e.g. a.xsd<12,5>; the message window gets that prefix with the SAX message, and the returned
     * text pairs it with the XSDException's own message or an empty string.
     */
    private String createParseErrorMsg(XSDException e) {
        Exception orgEx = e.getException();
        if (orgEx != null && orgEx instanceof SAXParseException)
        {
            SAXParseException ex = (SAXParseException)orgEx;
            StringBuffer buf = new StringBuffer();
            if (e.getSystemId() != null) {
                buf.append(e.getSystemId());
            }
            buf.append("<").append(ex.getLineNumber()).append(",");
            buf.append(ex.getColumnNumber()).append(">").append(System.getProperty("line.separator"));

            clearMessageWindow();
            String s = new StringBuffer(buf.toString()).append(ex.getMessage()).toString();
            printlnToMessageWindow(s);
            String m = "";
            if (e.getMessage() != null) m = e.getMessage();

            return new StringBuffer(buf.toString()).append(m).toString();
        }
        else {
            // Without a SAX cause the plain message is returned; if that is null, importXSD shows
            // no dialog.
            return e.getMessage();
        }
    }

    /**
     * Save XSD(XML Schema) to a file
     */
    void exportXSD()
    {
        // The filter both lists .xsd files and is preselected in the chooser.
        FileFilter filter =
            new FileFilterEx( new String[]{"xsd"}, "XSD Files" );
        File file = getSaveFileName( filter );
        if( file == null )
            return; // cancel
        String s = file.getName();
        // A suffix is added only when the name has no dot anywhere: schema becomes schema.xsd in
        // the same folder, while my.v1 is kept unchanged.
        if( s != null && s.indexOf( "." ) < 0 )
        {
            s = s + ".xsd";
            String parent = file.getParent();
            if(  parent != null )
                file = new File( parent, s );
            else
                file = new File( s );
        }
        // A directory is rejected. An existing file is overwritten only when the user answers
        // Yes; closing the dialog counts as No.
        if( file.isDirectory() )
        {
            JOptionPane.showMessageDialog(
                this, MappingException.getMessage("INVALID_FILE",file.getPath()) );
            return;
        }
        else if( file.exists() )
        {
            s = MappingException.getMessage("QST_SAVEOVER",file.getPath());
            int answer = JOptionPane.showConfirmDialog(
                this, s, MappingException.getMessage("DLG_CONFIRM"),
                JOptionPane.YES_NO_OPTION );
            if( answer != JOptionPane.YES_OPTION )
                return;
        }
        // The tree must build into a schema before anything is written; a build failure stops the
        // export with a message.
        String errMsg = null;
        XSDDecl xsd = null;
        try
        {
            xsd = getXSD();
        }
        catch( XSDException e )
        {
            String systemId = e.getSystemId();
            if( systemId != null )
            {
                // Same position layout as for import, e.g. a.xsd<12,5> :message, with the system
                // id left out when it is null.
                errMsg = systemId + "<" +
                    e.getLineNumber() + "," + e.getColumnNumber() + "> :" +
                    e.getMessage();
            }
            else
            {
                errMsg = "<" + e.getLineNumber() + "," +
                    e.getColumnNumber() + "> :" + e.getMessage();
            }
        }
        catch( Exception e )
        {
            errMsg = e.getMessage();
        }
        if( errMsg != null ) // Cannot save to file
        {
            JOptionPane.showMessageDialog( this, errMsg );
            return;
        }
        try
        {
            // The file is written only after the overwrite question and a successful build; write
            // failures are shown by their message.
            xsd.save( file.toString() );
        }
        catch( Exception e )
        {
            JOptionPane.showMessageDialog( this, e.getMessage() );
        }
    }

    /**
     * Set Action Enabled/Disabled
     */
    protected void setActionEnabled()
    {
        // EditMenu
        ((Action) actions.get("NAMESPACE")).
            setEnabled( (status & CAN_NEW_NSDEF)!=0);

        // The NAMESPACE action is switched from the CAN_NEW_NSDEF bit of status before the base
        // class sets the rest; it must already be in actions, because the cast result is used
        // without a null check.
        super.setActionEnabled();
    }

    /** Set Message Name Changed Listener
     * @param listener  Message Name Changed Listener instance
     */
    public void setNameChangedListener( SchemaEditor.NameChangedListener listener )
    {
        nameChangedListener = listener;
    }

    /** Set Exception Listener
     * @param listener  Exception Listener instance
     */
    public void setExceptionListener( SchemaEditor.ExceptionListener listener )
    {
        exceptionListener = listener;
    }

    /**
     * Regist Action
     */
    protected void registActionEx()
    {
        // Each action's catalog text becomes SHORT_DESCRIPTION, which createToolbar uses as a
        // tooltip and creatMenu as the item label.
        String s = MessageException.getMessage( CMD_IMPORT_XSD );
        Action action = new AbstractAction(
            CMD_IMPORT_XSD )
        {
            public void actionPerformed( ActionEvent e )
            {
                importXSD();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, s );
        actions.put(CMD_IMPORT_XSD,action);

        // New Namespace Menu
        s = msgCatalog.getMessage("CMD_NEW_NSDEF" );
        // The NAMESPACE action is the only one registered here with an icon; it calls
        // addNewNsDeclNode.
        action = new AbstractAction("NAMESPACE",
            ImageLoader.load("namespace.gif","NS") )
        {
            public void actionPerformed( ActionEvent e )
            {
                addNewNsDeclNode();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, s );
        actions.put("NAMESPACE", action);

        // Regist Action for Export
        s = MessageException.getMessage( CMD_EXPORT_XSD );
        action = new AbstractAction(
            CMD_EXPORT_XSD )
        {
            public void actionPerformed( ActionEvent e )
            {
                exportXSD();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, s );
        actions.put(CMD_EXPORT_XSD,action);

    }

    /**
     * Get Editor Panel
     * @return Component Editor Panel instance
     */
    public Component getEditorPanel()
    {
        // The editor is its own display component.
        return this;
    }

    /**
     * Get Tool bar
     * @return JToolBar Tool bar instance
     */
    public JToolBar getToolBar()
    {
        // Built once from toolBarNames; later calls return the same instance, whose states
        // resetEditStatus keeps in step.
        if( toolBar == null )
        {
            toolBar = createToolbar(toolBarNames);
            setToolbarStatus();
        }
        return toolBar;
    }

    /**
     * Get Menu instance
     * @return JMenu Menu instance
     */
    public JMenu getMenu()
    {
        if( menu == null )
        {
            // Built once from editMenus; the listener copies action states again each time the
            // menu opens, so it reflects the current selection.
            menu = creatMenu(editMenus);
            menu.addMenuListener(
                new MenuListener()
                {
                    public void menuSelected( MenuEvent e )
                    {
                        setMenuStatus();
                    }
                    public void menuDeselected( MenuEvent e ){}
                    public void menuCanceled( MenuEvent e ){}
                }
            );
            setMenuStatus();
        }
        return menu;
    }

    /**
     * Get Pop-up menu target component
     * @return Component Pop-up menu target component
     */
    public Component getPopMenuComponent()
    {
        // The tree field comes from the base panel.
        return tree;
    }

    /**
     * Get message set definition
     * @return Properties Message set definition property table
     */
    public Properties
        getProperties() throws MessageException
    {
        // Hierarchy and attribute resolution run on the current schema before its properties are
        // returned, so each call changes the schema it reads.
        try
        {
            XSDDecl xsd = getXSD();
            xsd.resolveHierarchy();
            xsd.resolveAttrOnElement();
            return xsd.getProperties();
        }
        catch( Exception e )
        {
            // Any failure, even one without position data, is wrapped with the message name as
            // both identifiers and zero line and column.
            throw new MessageException( null,
                        getMsgName(), getMsgName(), 0, 0, e );
        }
    }

    /**
     * Load message set definition into Editor panel
     * @param  params  	Start-up parameters
     * @param  ps  		Message set definition that use to create Editor panel or Contents panel
     * @param  schema   Message schema tree model
     */
    public void load( Properties params,
        Properties ps, Object schema )
        throws MessageException
    {
        // The schema must be an XSDDecl, since it is cast without a check.
        this.ps = ps;
        XSDDecl xsd =
            (XSDDecl) schema;
        // When the schema has a table of its own, that table is cleared and refilled pair by pair,
        // so {name=A, type=B} leaves exactly those two entries; passing the schema's own table
        // skips the copy.
        if( xsd.getProperties() != ps )
        {
            xsd.getProperties().removeAll();
            ps.getValue("name");
            int n = ps.getSize();
            for( int i=0; i<n; i++ )
                xsd.putProperty( ps.getName(i), ps.getValue(i) );
        }
        // The schema is shown only after its properties match the table.
        setXSD( xsd );
    }

    /**
     * Get Schema instance
     */
    public Object getSchema() throws MessageException
    {
        try
        {
            return getXSD();
        }
        catch( Exception e )
        {
            throw new MessageException( null,
                        getMsgName(), getMsgName(), 0, 0, e );
        }
    }

    /**
     * Invoke Message Name Changed Listener
     * @param oldName   Old message name
     * @param newName   New message name
     * @return boolean  true:Change Name / false:Don't change name
     */
    boolean msgNameChanged( String oldName, String newName )
    {
        // The listener's answer decides whether ExDTDDeclPanel keeps a valid new name.
        if( nameChangedListener != null )
        {
            return nameChangedListener.nameChanged( oldName, newName );
        }
        return true;
    }

    /** Show a save dialog and get the selected file
     * @param filter    File filter
     * @return File     Selected file, or null if cancelled
     */
    File getSaveFileName( FileFilter filter )
    {
        // Single selection of files only, with a fixed preferred size and the export title.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled( false );
        fileChooser.setDialogTitle( MessageException.getMessage( CMD_EXPORT_XSD ) );
        fileChooser.addChoosableFileFilter( filter );
        fileChooser.setFileFilter( filter );
        try
        {
            // Starts in defaultFilePath if it exists, else in the working directory; a null path
            // makes the File constructor throw, and the empty catch then keeps the chooser's own
            // starting folder.
            File currentDirectory = new File( defaultFilePath );
            if( !currentDirectory.exists() )
                currentDirectory = new File( System.getProperty("user.dir") );
            if( currentDirectory.exists() )
                fileChooser.setCurrentDirectory( currentDirectory );
        }
        catch( Exception e ){}
        fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        fileChooser.setMultiSelectionEnabled( false );
        fileChooser.setPreferredSize( new Dimension( 500, 260 ) );
        int result = fileChooser.showSaveDialog( this );
        // Anything but Approve, such as Cancel or closing the window, gives null.
        if( result != JFileChooser.APPROVE_OPTION )
            return null;
        return fileChooser.getSelectedFile();
    }

    /** Create JToolBar instance
     * @param names toolbar names that constitute Pane buttons
     * @return JToolBar Menu tool bar instance
     */
    private JToolBar createToolbar( String[] names )
    {
        // Fixed toolbar with no margins.
        JToolBar toolbar = new JToolBar();
        toolbar.setMargin( new Insets(0,0,0,0) );
        toolbar.setFloatable( false );

        int n = names.length;
        for(int i=0; i<n; i++)
        {
            // A "-" entry becomes a separator; a name with no registered action is skipped
            // silently.
            if( names[i].equals("-") )
            {
                toolbar.addSeparator();
                continue;
            }
            Action act =
                (Action) actions.get( names[i] );
            if( act != null)
            {
                ImageIcon icon = (ImageIcon)
                    act.getValue(Action.SMALL_ICON);
                // Overriding getAlignmentY to 0.5 keeps buttons vertically centred in the bar.
                JButton button =
                    new JButton( icon ) {

                        public float getAlignmentY(){ return 0.5f; }
                    };
                button.setRequestFocusEnabled( false );
                button.setMargin( new Insets(1,1,1,1) );
                // Using the action key as the name lets setToolbarStatus match the button to its
                // action later.
                button.setName( names[i] );
                button.setToolTipText(
                    (String) act.getValue(
                        Action.SHORT_DESCRIPTION ) );
                button.addActionListener( act );
                toolbar.add(button);
            }
        }
        return toolbar;
    }

    /** Create JMenu Menu instance
     * @param items tooltip that constitute Menu
     * @return JMenu Menu instance
     * <pre>
     *   Menu definition:
     *      1st param: Menu name
     *      2nd param: Mnemonic character
     *      3rd param: "Y":checked "N":unchecked null:none
     *      4th param: Accelerator key:
     *         "[modifiers [value]]" or "value"
     *             modifiers:
     *               SHIFT = 1
     *               CONTROL = 2
     *               META = 4
     *               ALT = 8
     *             value:
     *                integer
     * </pre>
     */
    private JMenu creatMenu( String[][] items )
    {
        // The title gets "(E)" only if it lacks a capital E: Edit stays as it is, while Bearbeiten
        // becomes Bearbeiten(E).
        String s = MessageException.msgCatalog.getMessage( "MENU_EDIT" );

        if( s.indexOf("E") < 0 )
            s += "(E)";
        JMenu menu = new JMenu(s);
        menu.setMnemonic('E');

        // Change font size
        Font fontBase = menu.getFont();
        // The same plain 12-point font goes on the menu and on every item.
        Font font = new Font(fontBase.getName(), Font.PLAIN, 12);
        menu.setFont(font);

        for( int i=0; i<items.length; i++)
        {
            String itemname = items[i][0];
            if( itemname.equals("-") )
            {
                menu.addSeparator();
                continue;
            }
            // Each non-separator name must be registered, because getValue is called on the result
            // without a null check.
            Action act =
                (Action) actions.get( itemname );
            String description = (String) act.getValue(
                Action.SHORT_DESCRIPTION );
            // The mnemonic letter is added to the label when missing, e.g. Remove with D becomes
            // Remove(D).
            if( items[i][1] != null && description.indexOf( items[i][1] ) < 0 )
                description += "(" + items[i][1] + ")";

            JMenuItem menuItem;
            // The third column picks a plain item when null and a check box otherwise; every row
            // in editMenus has null there.
            if( items[i][2] == null )
                menuItem = new JMenuItem( description );
            else
                menuItem = new JCheckBoxMenuItem( description );

            // The action key as item name is how setMenuStatus finds the action again.
            menuItem.setName( itemname );
            menu.add( menuItem );

            ImageIcon icon = (ImageIcon)
                act.getValue(Action.SMALL_ICON);
            if( icon != null )
            {
                menuItem.setIcon(icon);
                menuItem.setHorizontalTextPosition(
                    javax.swing.SwingConstants.RIGHT);
            }
            menuItem.addActionListener( act );

            if( items[i][1] != null )
                menuItem.setMnemonic( items[i][1].charAt(0) );
            if( items[i][2] != null )
                menuItem.setSelected(items[i][2].equals("Y"));
            // An accelerator is either mask:key, so 2:155 gives mask 2 and key code 155, or a bare
            // key code with no modifiers, as for the Delete and F3 codes; text that fails to parse
            // leaves the item without one.
            if( items[i][3] != null )
            {
                try
                {
                    s = items[i][3];
                    int colon = s.indexOf(":");
                    if( colon >= 0 )
                    {
                        int mask = Integer.parseInt(s.substring(0,colon));
                        int keyid = Integer.parseInt(s.substring(colon+1));
                        menuItem.setAccelerator(
                            KeyStroke.getKeyStroke( keyid, mask ) );
                    }
                    else
                    {
                        int keyid = Integer.parseInt(s);
                        menuItem.setAccelerator(
                            KeyStroke.getKeyStroke( keyid, 0 ) );
                    }
                }
                catch( Exception e ){}
            }

            // Change font size
            menuItem.setFont(font);
        }
        return menu;
    }

    /**
     * Add a new namespace declaration node
     */
    public void addNewNsDeclNode()
    {
    }


    /**
     * Add name space prefix to the tree
     * @param sbset     Set of none name space prefix on element
     * @param prefix    Name space prefix
     */
    private void addPrefixToTree( Hashtable sbset, String prefix )
    {
    }

    /** Add NS prefix to a segment
     * @param node      Target node
     * @param prefix    Prefix string
     */
    private void addPrefixToElement( DefaultMutableTreeNode node,
        String prefix )
    {
        // The attribute and child passes fill sbset, which is passed to addPrefixToTree only when
        // it is not empty.
        Hashtable sbset = new Hashtable();
        addPrefixToAttr( node, prefix );
        addPrefixToChildren( node, prefix, sbset );

        // Tree
        if( !sbset.isEmpty() )
        {
            addPrefixToTree( sbset, prefix );
        }

        // Node Name
        XDeclNodeData data = (XDeclNodeData)node.getUserObject();
        // Only an unprefixed name is renamed: order with prefix ns becomes ns:order, while x:order
        // stays as it is.
        String name = data.getNodeName();
        if( name.indexOf( ':' ) < 0 )
        {
            treeNodeNameChanged( node, prefix + ":" + name );
        }
    }

    /**
     * Add NS prefix to Attribute segment
     * @param parent    Parent node of next node
     * @param prefix    Prefix string
     */
    private void addPrefixToAttr(
        DefaultMutableTreeNode parent, String prefix )
    {
    }

    /**
     * Add NS prefix to Children segment
     * @param parent    Parent node of next node
     * @param prefix    Prefix string
     * @param sbset     Set of segment those are added NS prefix
     */
    private void addPrefixToChildren( DefaultMutableTreeNode parent,
        String prefix, Hashtable sbset )
    {
    }

    protected void nameSpaceChanged( String prefix, String nspace )
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.treeModel.getRoot();
        DefaultMutableTreeNode node = null;
        try
        {
            // getFirstChild throws when the root has no children; the empty catch then leaves node
            // null.
            node = (DefaultMutableTreeNode)root.getFirstChild();

        }catch( Exception e ){}
    }

    private void nameSpaceChanged( DefaultMutableTreeNode parent, String prefix, String nspace )
    {
		DefaultMutableTreeNode node = null;
        try
        {
            // A parent with no children leaves node null, so the loop below does not run.
            node = (DefaultMutableTreeNode)parent.getFirstChild();

        }catch( Exception e ){}
		for( ; node != null; node = node.getNextSibling() )
        {
			XDeclNodeData data = (XDeclNodeData)node.getUserObject();
            data.getNodeType();
        }
    }

    protected void changeNsElement( String oldelem, String newelem )
    {
        DefaultMutableTreeNode root = this.getRoot();
        DefaultMutableTreeNode node = null;
        try
        {
            // An empty tree leaves node null, and the loop does not run.
            node = (DefaultMutableTreeNode)root.getFirstChild();

        }catch( Exception e ){}
        for( ; node != null; node = node.getNextSibling() )
        {
            XDeclNodeData data = (XDeclNodeData)node.getUserObject();
        }
    }

    /** Search prefix declared at parent node
     * @param parent    Parent node of next node
     */
    protected String searchPrefix( DefaultMutableTreeNode parent )
    {
        String elem = null;
        // The search starts at the given node itself and climbs to the nearest XSD_ELEMENT_DECL
        // ancestor, whose name is used.
        for( ; parent != null; parent = (DefaultMutableTreeNode) parent.getParent() )
        {
			XDeclNodeData data = (XDeclNodeData)parent.getUserObject();
            if( data.getNodeType() == XDeclNodeData.XSD_ELEMENT_DECL )
            {
                elem = data.getNodeName();
                break;
            }
        }
        // Null when no element declaration lies on the path up to the root.
        if( elem == null )
            return null;
        // A name that already carries a prefix returns it; an unprefixed name is passed to the
        // string overload.
        String prefix = XmlNames.getPrefix( elem );
        if( prefix != null )
            return prefix;
        else
            return searchPrefix( elem );
    }

    /** Search prefix declared at parent node
     * @param element   element string
     */
    protected String searchPrefix( String element )
    {
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode node = null;
        try
        {
            // An empty tree leaves node null.
            node = (DefaultMutableTreeNode)root.getFirstChild();

        }catch( Exception e ){}

    	return null;
    }

    /** Contents panel class for the XSD declaration node
     */
    static class ExDTDDeclPanel  extends XSDDeclPanel
    {
        /**
         * Controls are built once in init and refilled from the node's properties in setTreeNode;
         * each edit writes one property back through propertyChanged.
         */
        ComboTextFieldEx dirField;
        JCheckBox withxsd;
        JCheckBox checkField;
        JCheckBox checkIndent;
        JCheckBox checkEmptyTag;
        TextFieldEx prefixField;
        TextFieldEx urlField;
        TextFieldEx insPrefixField;
        JPanel schemaPanel;
        JPanel schemaDefPanel;
        TextFieldEx schemaNameSpaceField;
        TextFieldEx schemaUrlField;
        JButton addButton;
        JButton delButton;
        JList schemaList;
        JScrollPane schemaListScroll;

        public void init( XSDEditorPanel parentPanel )
        {
            // The base init runs first so that propertyPanel exists; rows here start at gridy 2,
            // with labels in column 0 and fields stretching in column 1.
            super.init( parentPanel );

            GridBagConstraints c = new GridBagConstraints();

            c.gridx  = 0;
            c.gridy = 2;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.insets = new Insets(2,2,2,2);
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 0;

            JLabel label = new JLabel( MessageException.getMessage("LAB_DIRECTION" ) );
            propertyPanel.add( label, c );

            c.gridx++;
            c.weightx = 1;
            // Direction is limited to INPUT or OUTPUT, and every change is written to the
            // direction property.
            dirField = new ComboTextFieldEx( false )
            {
                public boolean valueChanged(Object source, String value)
                {
                    propertyChanged( "direction", value );
                    return true;
                }
            };
            dirField.addItem("INPUT");
            dirField.addItem("OUTPUT");
            propertyPanel.add( dirField, c );

            // XSD Prefix
            c.gridx = 0;
            c.gridy++;
            c.weightx = 0;
            label = new JLabel( MessageException.getMessage("LAB_XSD_PREFIX" ) );
            propertyPanel.add( label, c );

            c.gridx++;
            c.weightx = 1;
            // Edits are written to schemaPrefix, but setTreeNode disables this field, so it only
            // shows the value.
            prefixField = new TextFieldEx()
            {
                public boolean valueChanged(Object source, String value)
                {
                    propertyChanged( "schemaPrefix", value );
                    return true;
                }
            };
            propertyPanel.add( prefixField, c );

            // Document Root URL
            c.gridx = 0;
            c.gridy++;
            c.weightx = 0;
            label = new JLabel( MessageException.getMessage("LAB_DOC_URL" ) );
            propertyPanel.add( label, c );

            c.gridx++;
            c.weightx = 1;
            // Edits are written to the url property.
            urlField = new TextFieldEx()
            {
                public boolean valueChanged(Object source, String value)
                {
                    propertyChanged( "url", value );
                    return true;
                }
            };
            propertyPanel.add( urlField, c );

            // Instance Prefix
            c.gridx = 0;
            c.gridy++;
            c.weightx = 0;
            label = new JLabel( MessageException.getMessage("LAB_INS_PREFIX" ) );
            propertyPanel.add( label, c );

            c.gridx++;
            c.weightx = 1;
            // Edits are written to the instancePrefix property.
            insPrefixField = new TextFieldEx()
            {
                public boolean valueChanged(Object source, String value)
                {
                    propertyChanged( "instancePrefix", value );
                    return true;
                }
            };
            propertyPanel.add( insPrefixField, c );

            // Schema location panel
            c.gridx = 0;
            c.gridy++;
            c.weightx = 0;
            // c is reused for children of schemaPanel, so gridy keeps counting up across both
            // panels; within schemaPanel only the order of rows matters.
            schemaPanel = new JPanel();
            schemaPanel.setLayout( new GridBagLayout() );
            schemaPanel.setOpaque( true );
            schemaPanel.setBorder( BorderFactory.createTitledBorder("SchemaLocation") );

            //  Namespace  :
            //  SchemaLocation :
            c.gridx = 0;
            c.gridy++;
			c.weightx = 1;
            c.gridwidth = 1;

            // Two rows, each a label and a field, hold the namespace and location being entered.
            JPanel locationPanel = new JPanel();
            locationPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.BOTH;
            locationPanel.add(new JLabel(getMessage("LAB_NAMESPACE")), gc);
            gc.gridx = 1;
            gc.gridy = 0;
            schemaNameSpaceField = new TextFieldEx(35);
            locationPanel.add(schemaNameSpaceField, gc);
            gc.gridx = 0;
            gc.gridy = 1;
            locationPanel.add(new JLabel(getMessage("LAB_SCHEMALOCATION")), gc);
            gc.gridx = 1;
            gc.gridy = 1;
            schemaUrlField = new TextFieldEx(35);
            locationPanel.add(schemaUrlField, gc);
			schemaPanel.add(locationPanel, c );

            // Add / delete buttons
            c.gridx = 0;
            c.gridy++;
            ImageIcon downIcon = ImageLoader.load("todown.gif", "Down");
            ImageIcon upIcon = ImageLoader.load("toup.gif", "Up");
            schemaDefPanel = new JPanel();
            schemaDefPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
            // The down-arrow button adds the typed pair to the list and the up-arrow button
            // removes the selected entry.
            schemaDefPanel.add(addButton = new JButton(downIcon));
            addButton.setMargin(new Insets(0,0,0,0));
            addButton.setBorder(null);
            schemaDefPanel.add(delButton = new JButton(upIcon));
            delButton.setMargin(new Insets(0,0,0,0));
            delButton.setBorder(null);
            c.insets = new Insets(0,2,0,2);
            schemaPanel.add( schemaDefPanel, c );

            // SchemaLocation Contents
            c.gridx = 0;
            c.gridy++;
            c.insets = new Insets(2,2,2,2);
            addButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(
                        ActionEvent e ){
						// Both texts are trimmed before the pair is added.
						addSchemaLocation(schemaNameSpaceField.getText().trim(),
						schemaUrlField.getText().trim());
					}
                });
            delButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(
                        ActionEvent e ){
						deleteSchemaLocation();
					}
                });
            c.gridx = 0;
            c.gridx = 0;
            c.weightx = 1;
            c.gridheight = 1;
            // Each entry is a string of the form <namespace>location, which the helpers below
            // split at the first ">".
            schemaList = new JList(new DefaultListModel());
            schemaList.setFont(new Font(schemaList.getFont().getName(), Font.PLAIN, 11));
			schemaList.setBackground(Color.white);
			// Choosing an entry copies it back into the two fields for editing.
			schemaList.addListSelectionListener(
			    new ListSelectionListener() {
			        public void valueChanged(ListSelectionEvent e){
						selectSchemaLocation();
			        }
			    });
            schemaListScroll = new JScrollPane(schemaList);
            schemaListScroll.setPreferredSize(new Dimension(100, 60));
			schemaPanel.add(schemaListScroll, c );
			// The schema panel spans both property columns; gridwidth goes back to 1 for the rows
			// after it.
			c.gridwidth  = 2;
			propertyPanel.add( schemaPanel, c );
			c.gridwidth  = 1;

            c.gridx = 1;
            c.gridy++;
            c.weightx = 1;
            // Saved as YES or NO under withxsd, the words setTreeNode reads back.
            withxsd = new JCheckBox( MessageException.getMessage(
                "LAB_WITHXSD") );
            withxsd.setFont( this.getDefaultFont() );
            withxsd.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e)
                {
                    String value = withxsd.isSelected() ?  "YES" : "NO";
                    propertyChanged( "withxsd", value );
                }
            });
            propertyPanel.add( withxsd, c );

            c.gridx = 1;
            c.gridy++;
            c.weightx = 1;
            // Saved as YES or NO under validate.
            checkField = new JCheckBox( MessageException.getMessage(
                "LAB_DTDCHECK") );
            checkField.setFont( this.getDefaultFont() );
            checkField.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e)
                {
                    String value = checkField.isSelected() ?  "YES" : "NO";
                    propertyChanged( "validate", value );
                }
            });
            propertyPanel.add( checkField, c );

            c.gridx = 1;
            c.gridy++;
            c.weightx = 1;
            // Saved as true or false under indent, not YES or NO, matching how setTreeNode reads
            // it.
            checkIndent = new JCheckBox( MessageException.getMessage(
                "LAB_INDENT") );
            checkIndent.setFont( this.getDefaultFont() );
            checkIndent.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e)
                    {
                        String value = checkIndent.isSelected()
                            ?  "true" : "false";
                        propertyChanged( "indent", value );
                    }
                });
            propertyPanel.add( checkIndent, c );
        }

		private void addSchemaLocation(String nameSpace, String url)
		{
			// A blank namespace or location is ignored, and an exact duplicate entry changes
			// nothing and leaves the fields as typed.
			if (nameSpace.equals("") || url.equals("")) return;
			String schemaLocation = "<" + nameSpace + ">" + url;
			DefaultListModel model = (DefaultListModel)schemaList.getModel();
			if (!model.contains(schemaLocation))
			{
			    boolean replace = false;
			    // An entry with the same namespace is replaced in place: with <urn:a>a.xsd listed,
			    // adding urn:a and b.xsd gives <urn:a>b.xsd instead of a second entry.
			    for (int i = 0; i < model.size(); i++)
			    {
			        String entry = (String)model.getElementAt(i);
			        int colon = entry.indexOf(">");
			        String entryNameSpace = entry.substring(1, colon);
			        if (nameSpace.equals(entryNameSpace))
			        {
			            model.setElementAt(schemaLocation, i);
			            replace = true;
					}
				}
			    if (!replace) model.addElement(schemaLocation);
				// After a change the fields are cleared and both list properties are rewritten
				// from the whole list.
				schemaNameSpaceField.setText("");
			    schemaUrlField.setText("");
			    schemaLocationPropertyChanged(model);
			}
		}

		private void deleteSchemaLocation()
		{

		    // Without a selection the index is -1 and nothing happens.
		    int index = schemaList.getSelectedIndex();
			if (index >= 0)
			{
			    DefaultListModel model = (DefaultListModel)schemaList.getModel();
			    model.remove(index);
			    schemaLocationPropertyChanged(model);
			}
		}

		private void schemaLocationPropertyChanged(DefaultListModel model)
		{
		    // The list becomes two comma lists in the same order: <urn:a>a.xsd and <urn:b>b.xsd
		    // give urn:a,urn:b and a.xsd,b.xsd; an empty list gives two empty strings.
		    StringBuffer sbNameSpace = new StringBuffer();
		    StringBuffer sbURL = new StringBuffer();
		    for (int i = 0; i < model.size(); i++)
		    {
		        String entry = (String)model.getElementAt(i);
		        int colon = entry.indexOf(">");
		        sbNameSpace.append(entry.substring(1, colon));
		        sbNameSpace.append(",");
		        sbURL.append(entry.substring(colon + 1));
		        sbURL.append(",");
			}
		    // Drops the trailing comma left by the loop.
		    if (sbNameSpace.length() > 0)
		        sbNameSpace.deleteCharAt(sbNameSpace.length() - 1);
		    if (sbURL.length() > 0)
		        sbURL.deleteCharAt(sbURL.length() - 1);

		    super.propertyChanged("pluralSchemaLocation",
								  sbNameSpace.toString());
		    super.propertyChanged("pluralSchemaLocationURL",
								  sbURL.toString());
		}

        private void selectSchemaLocation()
        {
            // Null when the selection is cleared, in which case the fields keep their text.
            String schemaLocation = (String)schemaList.getSelectedValue();
            if (schemaLocation != null)
            {
                int colon = schemaLocation.indexOf(">");
                schemaNameSpaceField.setText(schemaLocation.substring(1, colon));
                schemaUrlField.setText(schemaLocation.substring(colon + 1));
            }
		}

        /**
         * An unchanged name is ignored. A name that fails isName goes straight to the base class
         * without asking the listener. A valid new name is applied only if msgNameChanged approves
         * it; otherwise the field shows the stored name again.
         */
        protected void nameChanged( String value )
        {
            // node is the tree node set by the base panel in setTreeNode.
            XSDDeclNodeData data = (XSDDeclNodeData)node.getUserObject();
            String oldName = data.getNodeName();
            if( oldName.equals( value ) )
                return;

            if( !isName(value) )
            {
                super.nameChanged( value );
                return;
            }
            if( ((XmlXsdEditor)parentPanel).msgNameChanged( oldName, value ) )
            {
                super.nameChanged( value );
            }
            else
            {
                nameField.setText( oldName );
            }
        }

        protected void propertyChanged( String field, String value )
        {
            super.propertyChanged( field, value );
        }

        public void setTreeNode(
            DefaultMutableTreeNode node )
        {
            // The base class shows the node first; this method then fills the controls added in
            // init.
            super.setTreeNode( node );
            Object obj = node.getUserObject();
            XSDDeclNodeData data = (XSDDeclNodeData)obj;
            nameField.setText(data.getNodeName());
            Properties ps = data.getProperties();
            // A node without properties leaves every control below with the previous node's
            // values.
            if( ps == null  )
                return;
            String value = ps.getValue("direction");
            // Events are switched off while the value is set from code, so loading does not write
            // direction back; a missing or empty value selects the first item, INPUT.
            dirField.setEnabledEvent( false );
            if( value == null || value.length() == 0 )
                dirField.setSelectedIndex( 0 );
            else
                dirField.setSelectedItem( value );
            dirField.setEnabledEvent( true );

            value = ps.getValue("url");
            if( value == null )
            {
                value = "";
            }
            urlField.setText( value );

            value = ps.getValue("schemaPrefix");
            if( value == null )
            {
                value = "";
            }
            prefixField.setText( value );
            prefixField.setEnabled( false );

			// The list is rebuilt from two parallel comma lists, pairing tokens by position and
			// ignoring extras in the longer one; urn:a,urn:b with only a.xsd gives the single
			// entry <urn:a>a.xsd.
			String nameSpaces = ps.getValue("pluralSchemaLocation");
			String urls = ps.getValue("pluralSchemaLocationURL");
			((DefaultListModel)schemaList.getModel()).clear();
			if (nameSpaces != null && urls != null)
			{
			    StringTokenizer pslTokenizer =
					new StringTokenizer(nameSpaces, ",");
				StringTokenizer pslURLTokenizer =
				    new StringTokenizer(urls, ",");
			    while (pslTokenizer.hasMoreTokens() && pslURLTokenizer.hasMoreTokens())
			    {
			        // Each add goes through addSchemaLocation, which rewrites both properties from
			        // the rebuilt list and clears the entry fields, so showing a node can change
			        // its stored lists.
			        addSchemaLocation(pslTokenizer.nextToken().trim(), pslURLTokenizer.nextToken().trim());
				}
			}


            value = ps.getValue("instancePrefix");
            if( value == null )
            {
                value = "";
            }
            insPrefixField.setText( value );

            value = ps.getValue("withxsd");
            value = ps.getValue("withxsd");
            // withxsd and validate default to unchecked when absent and are checked only for YES
            // in any case.
            if( value == null )
                withxsd.setSelected( false );
            else
                withxsd.setSelected( value.equalsIgnoreCase("YES") );

            value = ps.getValue("validate");
            if( value == null )
                checkField.setSelected( false );
            else
                checkField.setSelected( value.equalsIgnoreCase("YES") );

            value = ps.getValue("indent");
            // Indent defaults to checked when the property is absent.
            if( value == null )
                checkIndent.setSelected( true );
            else
                checkIndent.setSelected( value.equalsIgnoreCase("true") );

            // Shows the base text and the full property list in the result area.
            result.setText( stringProperties( ps ) );
        }

        protected String stringProperties( Properties properties )
        {
            // The base text comes first, then a dashed line, then all properties joined by line
            // breaks; if the base text is null or empty, only the properties are shown.
            String s = super.stringProperties( properties );
            if( s != null && s.length() != 0 )
                return s + "\n-------------------\n" +
                    properties.toString( "\n", false );
            else
                return properties.toString( "\n", false );
        }
    }
}
