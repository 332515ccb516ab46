/*
 * Edits a message schema held as a DTD declaration tree and serves it through SchemaEditor. load
 * copies the message properties into the DTDDecl and shows it, while getSchema and getProperties
 * read it back through getDTD. The constructor adds import, namespace and export actions to the
 * superclass's actions map. The tool bar and Edit menu are built lazily from toolBarNames and
 * editMenus, look actions up by name, and copy each action's enabled flag onto the component of
 * the same name. Import splices or replaces declarations from a DTD file, export writes getDTD to
 * a file, and namespace commands rename elements by prefix.
 */
package com.belratia.msg.xml;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DTDException;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.jxp.vdtd.AttDefDeclNodeData;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDDeclNodeData;
import com.belratia.jxp.vdtd.DTDDeclPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.NSDeclNodeData;
import com.belratia.map.MappingException;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
*   メッセージスキーマ(XML-DTD)編集用クラス
*   このクラスは、スレッドセーフではありません。
*/
public class XmlDtdEditor extends DTDEditorPanel implements SchemaEditor {

    /** Action command "CMD_IMPORT" */
    static final String CMD_IMPORT_DTD = "CMD_IMPORT";

    /** Action command "CMD_EXPORT" */
    static final String CMD_EXPORT_DTD = "CMD_EXPORT";

        /** ツールバー定義 */
    static String[] toolBarNames = {
        "ELEMENT",  "SUBELEMENT", "ATTDEF",
        "COMMENT",  "PI",
        "-",
        "NODECOPY", "REMOVE"      ,
        "TOUP", "TODOWN"
    };

    /** 拡張メニュー定義 ******/
        static String[][] editMenus = {
        {"ELEMENT",    "E", null, null},
        {"SUBELEMENT", "S", null, null},
        {"ATTDEF",     "A", null, null},
        {"COMMENT",    "M", null, null},
        {"PI",         "P", null, null},
        {"NAMESPACE",  "N", null, null},
        {"-",         null, null, null},
        {"NODECOPY",   "C", null, "2:155"},
        {"REMOVE",     "D", null, String.valueOf(KeyEvent.VK_DELETE)},
        {"-",         null, null, null},
        {"FINDNODE",   "F", null, "2:70"},
        {"REFINDNODE", "R", null, String.valueOf(KeyEvent.VK_F3)},
        {"-",         null, null},
        {"TOUP",       "U", null, null},
        {"TODOWN",     "W", null, null},
        {"-",         null, null, null},
        {CMD_IMPORT_DTD,      null, null, null},
        {CMD_EXPORT_DTD,      null, null, null},
    };

    /**
     * Both stay null until getToolBar or getMenu first builds them. resetEditStatus checks for
     * null, so status changes before then only update the actions.
     */
    private JToolBar toolBar = null;
    private JMenu menu  = null;
    /**
     * Message properties handed to load. getMsgType, getMsgName and the fallback in importDTD read
     * this field, which is assigned only in load, so those calls need load to have run first.
     */
    private Properties ps;

    /**
     * Set by the SchemaEditor setters and cleared by close. nameChangedListener is consulted by
     * msgNameChanged; exceptionListener is only stored and cleared here.
     */
    private SchemaEditor.NameChangedListener nameChangedListener = null;
    private SchemaEditor.ExceptionListener exceptionListener = null;

    /**
     * Starting directory for the export file chooser, also passed to ImportDTDDialog; it may stay
     * null, and getSaveFileName then falls back to user.dir.
     */
    private String defaultFilePath = null;
    /**
    *   コンストラクター
    */
    public XmlDtdEditor() {
        // Starts with no DTD; the tree gets its content when load calls setDTD. registActionEx
        // then adds the extra actions, which createToolbar and creatMenu later look up by name.
        super((DTDDecl)null, true);
        registActionEx();
    }

    /**
     * Runs the superclass registration first, then sets an ExDTDDeclPanel for DTD_DECL nodes.
     * init(this) gives the panel its parentPanel, which the panel's nameChanged casts back to
     * XmlDtdEditor to ask msgNameChanged.
     */
    protected void registContentsEditorPanel() {
        super.registContentsEditorPanel();
                ContentsEditPanel ep = new ExDTDDeclPanel();
        ep.init(this);
        setContentsEditPanel(DeclNodeData.DTD_DECL, ep);
    }

    /**
    *   インターフェースメソッドの実装
    */
    public String getMsgType() { return ps.getValue("type"); }

    /**
    *   インターフェースメソッドの実装
    */
    public String getMsgName() { return ps.getValue("name"); }

    /**
    *   インターフェースメソッドの実装
    */
    public void close() {
        // After this, msgNameChanged finds no listener and allows every rename.
        nameChangedListener = null;
        exceptionListener   = null;
    }


    /**
     * Re-syncs the tool bar and menu with the action states the superclass has just reset. Each is
     * skipped while it has not been created yet.
     */
    protected void resetEditStatus() {
        super.resetEditStatus();
        if(toolBar != null)
            setToolbarStatus();
        if(menu != null)
            setMenuStatus();
    }


    /**
     * Matches each tool bar button to its action through the name createToolbar gave it and copies
     * isEnabled. Separators have no name and are skipped, as are names with no action.
     */
    void setToolbarStatus() {
        int n = toolBar.getComponentCount();
        for(int i = 0; i < n; i++) {
            Component c = toolBar.getComponent(i);
            String name = c.getName();
            if(name != null) {
                Action a = (Action)actions.get(name);
                if(a != null)
                    c.setEnabled(a.isEnabled());
            }
        }
    }


    /**
     * Same sync as setToolbarStatus for menu items, named by creatMenu. It also runs each time the
     * menu opens, through the MenuListener added in getMenu.
     */
    void setMenuStatus() {
        int n = menu.getMenuComponentCount();
        for(int i = 0; i < n; i++) {
            Component c = menu.getMenuComponent(i);
            String name = c.getName();
            if(name != null) {
                Action a = (Action)actions.get(name);
                if(a != null)
                    c.setEnabled(a.isEnabled());
            }
        }
    }


    /**
     * Builds a file: URL from the absolute path. For example, C:\data\a.dtd on Windows becomes
     * file:/C:/data/a.dtd. A directory /tmp becomes file:/tmp/, with a trailing slash added only
     * when the path is a directory.
     */
    String getUrlString(File file) {
        String path = file.getAbsolutePath();
        if(File.separatorChar != '/')
            path = path.replace(File.separatorChar, '/');
        if(!path.startsWith("/"))
            path = "/" + path;
        if(!path.endsWith("/") && file.isDirectory())
            path = path + "/";
        return "file:" + path;
    }


    /**
     * Walks up the AWT parent chain until it reaches a Frame. It returns null when this panel is
     * not inside one, for example before it is added to a window.
     */
    protected Frame getOwnerFrame() {
        Container parent = this;
        while(parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        if(parent != null)
            return(Frame)parent;
        return null;
    }

    /**
    *   Defalut File Pathのセットメソッド
    *   @param path
    */
    public void setDefaultFilePath( String path ) {
        defaultFilePath = path;
    }


    /**
     * Returns the ancestor of the selection that sits directly under the root, i.e. the top-level
     * declaration that holds it. For root > ELEMENT a > CP b, selecting b gives a. It returns null
     * when nothing or the root is selected.
     */
    protected DefaultMutableTreeNode getSelectDeclNode() {
        DefaultMutableTreeNode node = getSelectedTreeNode();
        if(node == null)
            return null;
        DefaultMutableTreeNode root = getRoot();
        if(root == null || root == node)
            return null;
        while(node.getParent() != root)
            node = (DefaultMutableTreeNode)node.getParent();
        return node;
    }

    /**
    *  DTDのインポート
    *   <PRE>
    *   @event CMD_IMPORT アクション実行時
    *   </PRE>
    */
    void importDTD() {
        // The dialogs need an owner frame; without one the import does nothing.
        Frame f = getOwnerFrame();
        if(f == null)
            return;

        ImportDTDDialog in = new ImportDTDDialog(f,
            MessageException.getMessage(CMD_IMPORT_DTD), defaultFilePath);
        // Centres the dialog on the frame. For a frame at (100,100) sized 800x600 and a dialog
        // sized 400x200, it moves to (100+200, 100+200) = (300,300).
        Point p = f.getLocation();
        p.translate((f.getWidth() - in.getWidth()) / 2,
            (f.getHeight() - in.getHeight()) / 2);
        in.setLocation(p);
        Properties ps;
        // getProperties throws MessageException when getDTD fails; the properties last given to
        // load are used instead, so the dialog still gets an encoding.
        try {
            ps = getProperties();
        }
        catch (Exception e) {
            ps = this.ps;
        }
        in.setEncoding(ps.getValue("encoding"));
        // The chosen DTD is read only after setVisible returns. A null result means nothing was
        // loaded, and the method returns without calling changeContents.
        in.setVisible(true);
        String errMsg = null;
        try {
            DTDDocument dtd = in.getDTD();
            if(dtd == null)
                return;

            // The second dialog asks for the root tag, namespace and rewrite options. It is
            // centred the same way as the first, and a cancel (isOk false) abandons the import.
            ImportOptionDialog optdlg =
                new ImportOptionDialog(f,
                MessageException.getMessage("CMD_IMPORT_OPTION"));
            p = f.getLocation();
            p.translate((f.getWidth() - optdlg.getWidth()) / 2,
                    (f.getHeight() - optdlg.getHeight()) / 2);
            optdlg.setLocation(p);
            optdlg.setDTD(dtd);
            optdlg.setVisible(true);
            if(!optdlg.isOk())
                return;

            // With a root tag, the DTD is narrowed and ordered from that element by filterAndSort.
            // Without one, all declarations are kept but the entity declarations are removed.
            String rootname = optdlg.getRootTag();
            if(rootname != null)
                dtd.filterAndSort(rootname);
            else
                dtd.removeAllEntityDecl();

            // The prefix and URI from the dialog are added to the imported DTD before it reaches
            // the tree.
            if(optdlg.isNameSpaceEnabled()) {
                String prefix = optdlg.getPrefix();
                String nsuri = optdlg.getNameSpace();
                dtd.addPrefix(prefix, nsuri);
            }
            // Rewrite mode replaces the whole schema through load. Otherwise the declarations are
            // inserted into the current tree.
            if(optdlg.isRewrite()) {
                DefaultMutableTreeNode root = getRoot();
                // Confirmation is asked only when the tree already has top-level declarations;
                // anything but OK keeps the current schema.
                if(root.getChildCount() > 0) {
                    String s = MappingException.getMessage("QST_CHANGE_SCHEMA");
                    int rs = JOptionPane.showConfirmDialog(this, s,
                            MappingException.getMessage("DLG_CONFIRM"),
                            JOptionPane.OK_CANCEL_OPTION);
                    if(rs != JOptionPane.OK_OPTION)
                        return;
                }
                // encoding
                String encoding = in.getEncoding();
                if(encoding != null) {
                    ps.repleace("encoding", encoding);
                }
                // load receives ps, which now carries the dialog's encoding when one was given.
                // load then copies ps into the imported DTD's properties before showing it.
                load(null, ps, dtd);
            }
            else {
                DefaultMutableTreeNode root = getRoot();
                DefaultMutableTreeNode node = getSelectDeclNode();
                int index = -1;
                // With no selected declaration, the imported declarations are appended after the
                // last top-level node.
                if(node == null || node == root) {
                    index = root.getChildCount();
                    insertDTD(dtd, index, true);
                }
                else {
                    // Otherwise they go right after the selected top-level declaration. For
                    // example, if that node is at index 2, insertion starts at index 3.
                    index =root.getIndex(node) + 1;
                    insertDTD(dtd, index, true);
                    ElementDecl rdecl = dtd.getRootElement();
                    if(rdecl != null) {
                        // The selected declaration and the imported root element's name are passed
                        // to appendCpNodeToElement, tying the insert to the declaration the user
                        // had chosen.
                        appendCpNodeToElement(node, rdecl.getNodeName());
                    }
                }
            }
        }
        catch (DTDException e) {
            // Parse errors are shown as systemId<line,column> :message. For example, a.dtd<12,5>
            // :message, or <12,5> :message when there is no system id.
            String systemId = e.getSystemId();
            if(systemId != null) {
                errMsg = systemId + "<"
                + e.getLineNumber() + "," + e.getColumnNumber()
                + "> :" + e.getMessage();
            }
            else {
                errMsg =  "<"
                + e.getLineNumber() + "," + e.getColumnNumber()
                + "> :" + e.getMessage();
            }
        }
        catch (Exception e) {
            errMsg = e.getMessage();
        }
        // Runs after a finished import or a caught exception, but not after the early returns
        // inside the try block.
        changeContents();
        if(errMsg != null)
            JOptionPane.showMessageDialog(this, errMsg);
    }


    /**
    *  DTDのエクスポート
    *   <PRE>
    *   @event CMD_EXPORT アクション実行時
    *   </PRE>
    */
    void exportDTD() {
        // The filter limits the chooser to files with the dtd extension; the chosen file is still
        // checked below.
        FileFilterEx filter = new FileFilterEx(new String[] {"dtd"}, "DTD Files");
        File file = getSaveFileName(filter);
        if(file == null)
            return;
        String s = file.getName();
        // A name with no dot gets .dtd added in the same directory. For example, schema becomes
        // schema.dtd, while schema.v1 is left as it is.
        if(s != null && s.indexOf(".") < 0) {
            s += ".dtd";
            String parent = file.getParent();
            if(parent != null)
                file = new File(parent, s);
            else
                file = new File(s);
        }
        // A path that names an existing directory cannot be written, so the save stops after a
        // message.
        if(file.isDirectory()) {
            JOptionPane.showMessageDialog(this,
                    MappingException.getMessage("INVALID_FILE", file.getPath()));
            return;
        }
        if(file.exists()) {
            s = MappingException.getMessage("QST_SAVEOVER", file.getPath());
            int rs = JOptionPane.showConfirmDialog(this, s,
                    MappingException.getMessage("DLG_CONFIRM"),
                    JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes goes on and overwrites the file. Any other answer, including
            // closing the dialog, stops the save.
            if(rs != JOptionPane.YES_OPTION)
                return;
        }

        String errMsg = null;
        // Building the DTD from the tree can fail. The error is shown in the same
        // systemId<line,column> format as import, and nothing is written.
        DTDDecl dtd = null;
        try {
            dtd = getDTD();
        }
        catch (DTDException e) {
            String systemId = e.getSystemId();
            if(systemId != null) {
                errMsg = systemId + "<"
                + e.getLineNumber() + "," + e.getColumnNumber()
                + "> :" + e.getMessage();
            }
            else {
                errMsg =  "<"
                + e.getLineNumber() + "," + e.getColumnNumber()
                + "> :" + e.getMessage();
            }
        }
        catch (Exception e) {
            errMsg = e.getMessage();
        }
        if(errMsg != null) {
            JOptionPane.showMessageDialog(this, errMsg);
            return;
        }
        // save to DTD
        try {
            // Reaching this point requires errMsg to be null, so dtd holds the result of getDTD.
            // Write failures are only reported in a message dialog.
            dtd.save(file.toString());
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }


    /**
     * Enables the NAMESPACE action only when the status bits include CAN_NEW_NSDEF, then lets the
     * superclass set its own actions.
     */
    protected void setActionEnabled() {
        ((Action)actions.get("NAMESPACE")).setEnabled((status & CAN_NEW_NSDEF) != 0);
        super.setActionEnabled();
    }


    /**
    *   インターフェースメソッドの実装
    */
    public void setNameChangedListener(SchemaEditor.NameChangedListener listener) {
        nameChangedListener = listener;
    }


    /**
    *   インターフェースメソッドの実装
    */
    public void setExceptionListener(SchemaEditor.ExceptionListener listener) {
        exceptionListener = listener;
    }


    protected void registActionEx() {
        // The import and export actions carry a description but no icon, so creatMenu shows them
        // as text only. They do not appear in toolBarNames, so they get no tool bar buttons.
        String s = MessageException.getMessage(CMD_IMPORT_DTD);
        Action a = new AbstractAction(CMD_IMPORT_DTD) {
            public void actionPerformed(ActionEvent e) { importDTD(); }
        };
        a.putValue(Action.SHORT_DESCRIPTION, s);
        actions.put(CMD_IMPORT_DTD, a);

        s = msgCatalog.getMessage("CMD_NEW_NSDEF");
        // The NAMESPACE action takes its description from msgCatalog and its icon from
        // namespace.gif. Both the tool bar and the menu read the icon through the SmallIcon value.
        a = new AbstractAction("NAMESPACE",
                ImageLoader.load("namespace.gif", "NS")) {
            public void actionPerformed(ActionEvent e) { addNewNsDeclNode(); }
        };
        a.putValue(Action.SHORT_DESCRIPTION, s);
        actions.put("NAMESPACE", a);

        s = MessageException.getMessage(CMD_EXPORT_DTD);
        a = new AbstractAction(CMD_EXPORT_DTD) {
            public void actionPerformed(ActionEvent e) { exportDTD(); }
        };
        a.putValue(Action.SHORT_DESCRIPTION, s);
        actions.put(CMD_EXPORT_DTD, a);
    }


    /**
    *   インターフェースメソッドの実装
    */
    public Component getEditorPanel() {
        return this;
    }


    /**
    *   インターフェースメソッドの実装
    */
    public JToolBar getToolBar() {
        // Built on first call and reused afterwards, then synced once so buttons start with the
        // actions' current enabled state.
        if(toolBar == null) {
            toolBar = createToolbar(toolBarNames);
            setToolbarStatus();
        }
        return toolBar;
    }


    /**
    *   インターフェースメソッドの実装
    */
    public JMenu getMenu()    {
        if(menu == null) {
            // Built once. The listener re-syncs the items every time the menu is opened, so they
            // reflect the selection made since the last resetEditStatus.
            menu = creatMenu(editMenus);
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) { setMenuStatus(); }
                public void menuDeselected(MenuEvent e) { }
                public void menuCanceled(MenuEvent e) { }
            });
            setMenuStatus();
        }
        return menu;
    }


    /**
    *   インターフェースメソッドの実装
    */
    public Component getPopMenuComponent() { return tree; }


    /**
    *   インターフェースメソッドの実装
    */
    public Properties getProperties() throws MessageException {
        try {
            // Any failure of getDTD or getProperties is wrapped in a MessageException that names
            // the message through getMsgName.
            return getDTD().getProperties();
        }
        catch(Exception e) {
            throw new MessageException(null,
                        getMsgName(), getMsgName(), 0, 0, e);
        }
    }


    /**
    *   インターフェースメソッドの実装
    */
    public void load(Properties params, Properties ps, Object schema)
        throws MessageException {
        // ps is stored before the schema is shown. schema must be a DTDDecl, since it is cast
        // without a check.
        this.ps = ps;
        DTDDecl dtd = (DTDDecl)schema;
        // When the DTD carries a different Properties object, its entries are cleared and replaced
        // one by one from ps. When it already holds ps itself, nothing is copied.
        if(dtd.getProperties() != ps) {
            dtd.getProperties().removeAll();
            String name = ps.getValue("name");
            int n = ps.getSize();

            for(int i = 0; i < n; i++)
                dtd.putProperty(ps.getName(i), ps.getValue(i));
        }
        // The DTD is handed to the superclass to display only after its properties are in place.
        setDTD(dtd);
    }


    /**
    *   インターフェースメソッドの実装
    */
    public Object getSchema() throws MessageException {
        try {
            // Returns the tree rebuilt through getDTD. Failures are wrapped the same way as in
            // getProperties.
            return getDTD();
        }
        catch(Exception e) {
            throw new MessageException(null,
                        getMsgName(), getMsgName(), 0, 0, e);
        }
    }


    /**
    *   メッセージスキーマ名が変更になった場合にコールされる
    */
    boolean msgNameChanged(String oldName, String newName) {
        // The listener can veto a rename by returning false. With no listener set, or after close,
        // every rename is allowed.
        if(nameChangedListener != null)
            return nameChangedListener.nameChanged(oldName, newName);
        return true;
    }


    File getSaveFileName(FileFilter filter) {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(MessageException.getMessage(CMD_EXPORT_DTD));
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);

        // With defaultFilePath null, the File constructor throws NullPointerException, which the
        // empty catch absorbs, so the chooser keeps its own default directory.
        try {
            //カレントパスの取得(defaultFilePathから取得する)
            File currentDirectory = new File( defaultFilePath );
            if( !currentDirectory.exists() ) {
                // A path that does not exist falls back to the working directory. The directory is
                // set only when one of the two exists.
                currentDirectory = new File( System.getProperty("user.dir"));
            }
            if ( currentDirectory.exists() ) {
                fileChooser.setCurrentDirectory( currentDirectory );
            }
        }
        catch (Exception ex) {}

        // Only single files can be chosen. Picking a directory name typed by hand is caught later
        // by exportDTD.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        fileChooser.setPreferredSize(new Dimension(500, 260));

        // Cancel or close returns null, which exportDTD treats as doing nothing.
        int result = fileChooser.showSaveDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        return fileChooser.getSelectedFile();
    }


    private JToolBar createToolbar(String[] names) {
        JToolBar toolbar = new JToolBar();
        toolbar.setMargin(new Insets(0, 0, 0, 0));
        toolbar.setFloatable(false);

        // A "-" entry becomes a separator. Other entries become icon buttons for the action of
        // that name.
        int n = names.length;
        for( int i = 0; i < n; i++ ){
            if(names[i].equals("-")) {
                toolbar.addSeparator();
                continue;
            }
            Action act = (Action)actions.get(names[i]);
            // Names with no registered action are skipped without a placeholder.
            if(act == null)
                continue;
            ImageIcon icon = (ImageIcon)act.getValue("SmallIcon");
            // Returning 0.5 for the vertical alignment centres each button along the tool bar's
            // line.
            JButton bt = new JButton(icon) {
                public float getAlignmentY() { return 0.5f; }
            };
            bt.setRequestFocusEnabled(false);
            bt.setMargin(new Insets(1, 1, 1, 1));
            // The button name is the action key that setToolbarStatus uses to find the action
            // again.
            bt.setName(names[i]);
            bt.setToolTipText((String)act.getValue("ShortDescription"));
            bt.addActionListener(act);
            toolbar.add(bt);
        }
        return toolbar;
    }


    private JMenu creatMenu(String[][] items) {
        // The menu title gets "(E)" appended when its text lacks the letter E, so the mnemonic set
        // below has a visible letter.
        String s = MessageException.msgCatalog.getMessage("MENU_EDIT");
        if(s.indexOf("E") < 0)
            s += "(E)";
        JMenu menu = new JMenu(s);

        menu.setMnemonic('E');

        Font font1 = menu.getFont();
        // The menu and every item use a plain 12-point font in the family of the menu's default
        // font.
        Font font = new Font(font1.getName(), Font.PLAIN, 12);
        menu.setFont(font);


        for(int i = 0; i < items.length; i++) {
            // Each row is {action name, mnemonic letter, check box state, accelerator}. For
            // example, {"FINDNODE","F",null,"2:70"} gives a plain item with mnemonic F and an
            // accelerator parsed as mask 2 and key code 70.
            String itemname = items[i][0];
            if(itemname.equals("-")) {
                menu.addSeparator();
                continue;
            }

            Action act= (Action)actions.get(itemname);
            String dec = (String)act.getValue(Action.SHORT_DESCRIPTION);
            // The mnemonic letter is appended in parentheses only when the description does not
            // already contain it. For example, description Copy with C stays as it is, while
            // Remove with D becomes Remove(D).
            if(items[i][1] != null && dec.indexOf(items[i][1]) < 0)
                dec += "(" + items[i][1] + ")";

            // A non-null third column makes a check box item, selected only when the value is "Y".
            JMenuItem menuItem = (items[i][2] == null)
                ? new JMenuItem(dec)
                : new JCheckBoxMenuItem(dec);

            menuItem.setName(itemname);
            menu.add(menuItem);
            ImageIcon icon= (ImageIcon)act.getValue("SmallIcon");
            if(icon != null) {
                menuItem.setIcon(icon);
                menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
            }
            menuItem.addActionListener(act);

            if(items[i][1] != null)
                menuItem.setMnemonic(items[i][1].charAt(0));

            if(items[i][2] != null) { // CheckBoxの対応
                menuItem.setSelected(items[i][2].equals("Y"));
            }

            // "mask:key" is split at the colon and both sides are parsed as integers. A value with
            // no colon is a key code with no modifiers. A value that does not parse is ignored and
            // leaves the item without an accelerator.
            if(items[i][3] != null) {
                try {
                    s = items[i][3];
                    int k = s.indexOf(":");
                    if(k >= 0) { // mask:key
                        int mask = Integer.parseInt(s.substring(0, k));
                        int keyid = Integer.parseInt(s.substring(k + 1));
                        menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, mask));
                    }
                    else { // key only
                        int keyid = Integer.parseInt(s);
                        menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, 0));
                    }
                }
                catch(Exception e) {}
            }
            menuItem.setFont(font);
        }
        return menu;
    }


    /**
    *   新しい名前空間項目を選択ツリーノードの直後に加える。
    */
    public void addNewNsDeclNode() {
        // Needs a selected node whose user object is a DeclNodeData. Only an ELEMENT_DECL
        // selection leads to any change.
        DefaultMutableTreeNode selNode = getSelectedTreeNode(); // 選択中のノードを取得
        if(selNode == null)
            return;

        DeclNodeData select = (DeclNodeData)selNode.getUserObject(); // 選択中の要素を取得
        if(select == null)
            return;
        int type = select.getNodeType();
        if(type == DeclNodeData.ELEMENT_DECL) {
            // The default name starts with "xmlns:". For example, "xmlns:prefix" yields the prefix
            // "prefix" taken below by cutting off that start.
            String name = getNewDefaultNodeName("xmlns:prefix");
            String elemName = select.getNodeName();
            NSDeclNodeData ndata = new NSDeclNodeData(elemName, name);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(ndata);

            addToDefaultNode(node);

            // 選択ノードをルート直下まで遡る
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
            // Climbs from the selection to its top-level ancestor, so the new declaration goes
            // right after that declaration among the root's children.
            while(selNode.getParent() != root)
                selNode = (DefaultMutableTreeNode)selNode.getParent();

            int pos = treeModel.getIndexOfChild(root, selNode);

            treeModel.insertNodeInto(node, root, pos + 1);
            String prefix = name.substring("xmlns:".length());

            // The set of element names to prefix starts with the selected element only.
            // addPrefixToTree widens the renaming to the elements named in its content model.
            Hashtable sbset = new Hashtable();
            sbset.put(elemName, Boolean.TRUE);
            addPrefixToTree(sbset, prefix);
            // The name is read again after prefixing, which may have renamed the element through
            // treeNodeNameChanged, so the declaration points at the element's current name.
            ndata.setElementName(select.getNodeName());

            // 編集ノードに設定
            setSelectedTreeNode(node);
            changeContents();

        }
    }


    /**
     * Walks the top-level nodes once. Elements named in sbset are prefixed with their attribute
     * lists and content model, and ATTDEF nodes whose element is in sbset get prefix:element as
     * their element name.
     */
    private void addPrefixToTree(Hashtable sbset, String prefix) {
        // ルートを取得
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode node = null;
        try {
            // A root with no children makes getFirstChild throw; node then stays null and the loop
            // is skipped.
            node = (DefaultMutableTreeNode)root.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        // root直下の要素ノードからパースを開始
        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            int nodetype = data.getNodeType();
            String name = data.getNodeName();

            if(nodetype == DeclNodeData.ELEMENT_DECL) {
                if(sbset.containsKey(name))
                    addPrefixToElement(node, prefix);
            }
            else if(nodetype == DeclNodeData.ATTDEF_DECL) {
                String elem = ((AttDefDeclNodeData)data).getElementName();
                if(sbset.containsKey(elem)) {
                    ((AttDefDeclNodeData)data).setElementName(prefix + ":" +elem);
                }
            }
            node = node.getNextSibling();
        }
    }


    /**
     * addPrefixToAttr runs before the element itself is renamed, so it matches attribute lists by
     * the element's old, unprefixed name.
     */
    private void addPrefixToElement(DefaultMutableTreeNode node, String prefix) {
        Hashtable sbset = new Hashtable();
        addPrefixToAttr(node, prefix);
        addPrefixToChildren(node, prefix, sbset);
        // Content-model names that were just prefixed are passed back to addPrefixToTree, which
        // prefixes their element declarations in turn. For example, order containing item makes
        // p:order and p:item, then prefixes the item declaration. Names already holding ':' are
        // not collected, which limits the recursion.
        if(! sbset.isEmpty()) {
            addPrefixToTree(sbset, prefix);
        }

        DeclNodeData data = (DeclNodeData)node.getUserObject();
        String name = data.getNodeName();

        // 現在の名前にプリフィックスが含まれていなければ,先頭にプリフィックスをつける
        if(name.indexOf((int)':') < 0) {
            treeNodeNameChanged(node, prefix + ":" + name);
        }
    }


    /**
     * Prefixes the names of the ATTDEF nodes whose element name equals this element's name,
     * leaving names that already contain ':'.
     */
    private void addPrefixToAttr(DefaultMutableTreeNode parent, String prefix) {
        DeclNodeData data = (DeclNodeData)parent.getUserObject();
        String elementName = data.getNodeName();

        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode)root.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        // root直下の属性ノードからパースを開始
        while(node != null) {
            data = (DeclNodeData)node.getUserObject();
            int nodetype = data.getNodeType();
            String name = data.getNodeName();

            if(nodetype == DeclNodeData.ATTDEF_DECL) {
                String elem = ((AttDefDeclNodeData)data).getElementName();
                // name space name changed
                if (elementName.equals(elem)) {
                    if(name.indexOf((int)':') < 0) {
                        treeNodeNameChanged(node, prefix + ":" + name);
                    }
                }
            }
            node = node.getNextSibling();
        }
    }


    /**
     * Recurses through CP and CHILDREN nodes. A CP name without ':' is renamed and recorded in
     * sbset, and nested particles below any CP are still visited.
     */
    private void addPrefixToChildren(DefaultMutableTreeNode parent,
                                        String prefix, Hashtable sbset) {
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode)parent.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }
        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            int type = data.getNodeType();
            if(type == DeclNodeData.CP_DECL) {
                String name = data.getNodeName();
                // 現在の名前にプリフィックがふくまれていなければ,先頭にプリフィックをつけて要素を変更
                if(name.indexOf((int)':') < 0) {
                    sbset.put(name, Boolean.TRUE);
                    treeNodeNameChanged(node, prefix + ":" + name);
                }
                addPrefixToChildren(node, prefix, sbset);
            }
            else if(type == DeclNodeData.CHILDREN_DECL) {
                addPrefixToChildren(node, prefix, sbset);
            }
            node = node.getNextSibling();
        }
    }


    /**
    *   接頭辞/URI等の変更
    *   @param prefix 変更前値
    *   @param prefix1 変更後値
    */
    protected void nameSpaceChanged(String prefix, String prefix1) {
        // Renames by replacing a leading string. For example, prefix "a:" and prefix1 "b:" turn
        // a:item into b:item. Top-level element names, their content models, attribute names and
        // attribute target element names are all handled.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode)root.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        // root直下の要素ノードからパースを開始
        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            int type = data.getNodeType();
            if(type == DeclNodeData.ELEMENT_DECL) {
                // 要素名 name space name changed
                String name = data.getNodeName();
                if(name.startsWith(prefix)) {
                    treeNodeNameChanged(node, prefix1 + name.substring(prefix.length()));
                }
                nameSpaceChanged(node, prefix, prefix1);
            }
            else if(type == DeclNodeData.ATTDEF_DECL) {
                // 属性名 name space name changed
                String name = data.getNodeName();
                if(name.startsWith(prefix)) {
                    treeNodeNameChanged(node, prefix1 + name.substring(prefix.length()));
                }
                // target name space name changed
                name = ((AttDefDeclNodeData)data).getElementName();
                // The target element name is set directly on the data, so nodeChanged is called to
                // make the tree redraw that node.
                if(name.startsWith(prefix)) {
                   ((AttDefDeclNodeData)data).setElementName(
                        prefix1 + name.substring(prefix.length()));
                   treeModel.nodeChanged(node);
                }
            }

            node = node.getNextSibling();
        }
    }


    /**
     * Recursive part for content models. It applies the same leading-string replacement to CP
     * names at any depth below CP or CHILDREN nodes.
     */
    private void nameSpaceChanged(DefaultMutableTreeNode parent,
                                String prefix, String prefix1) {
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode)parent.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            int type = data.getNodeType();
            if(type == DeclNodeData.CP_DECL) {
                // name space name changed
                String name = data.getNodeName();
                if(name.startsWith(prefix)) {
                    treeNodeNameChanged(node, prefix1 + name.substring(prefix.length()));
                }
                nameSpaceChanged(node, prefix, prefix1);
            }
            else if(type == DeclNodeData.CHILDREN_DECL) {
                nameSpaceChanged(node, prefix, prefix1);
            }
            node = node.getNextSibling();
        }
    }


    /**
    *   名前空間エレメントの変更
    *   @param oldelem 変更前値
    *   @param newelem 変更後値
    */
    protected void changeNsElement(String oldelem, String newelem) {
        // Points every top-level namespace declaration bound to oldelem at newelem, so
        // searchPrefix(String) still finds it after an element rename.
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode node = null;

        try {
            node = (DefaultMutableTreeNode)root.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        // root直下の名前空間ノードからパースを開始
        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            if(data.getNodeType() == DeclNodeData.NS_DECL) {
                NSDeclNodeData da = (NSDeclNodeData)data;
                if(oldelem.equals(da.getElementName())) {
                    da.setElementName(newelem);
                }
            }
            node = node.getNextSibling();
        }
    }


    /**
    *   名前空間の接頭辞を取得
    *   @param node 現在編集中のノード
    */
    protected String searchPrefix(DefaultMutableTreeNode node) {
        // search element name
        String elem = null;
        // Climbs from the given node to the nearest ELEMENT_DECL ancestor, or the node itself, to
        // find the element being edited. If none is found, there is no prefix.
        while(node != null) {
            DeclNodeData select = (DeclNodeData)node.getUserObject();
            if(select.getNodeType() == DeclNodeData.ELEMENT_DECL) {
                elem = select.getNodeName();
                break;
            }
            node = (DefaultMutableTreeNode)node.getParent();
        }

        if(elem == null) {
            return null;
        }
        // A prefix taken from the element's own name, when XmlNames.getPrefix gives a non-null
        // one, takes precedence over a namespace declaration.
        String prefix = XmlNames.getPrefix(elem);
        if(prefix != null) {
            return prefix;
        }
        return searchPrefix(elem);	// namespace prefix
    }


    /**
    *   名前空間の接頭辞を取得
    *   @param element 要素名
    *   @return 接頭辞
    */
    protected String searchPrefix(String element) {
        // Returns the prefix of the first top-level namespace declaration bound to the element, or
        // null when none is.
        DefaultMutableTreeNode root = getRoot();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode)root.getFirstChild();
        }
        catch(Exception ex) { // NoSuchElementException 
        }

        // root直下の名前空間ノードからパースを開始
        while(node != null) {
            DeclNodeData data = (DeclNodeData)node.getUserObject();
            int nodetype = data.getNodeType();
            if(nodetype == DeclNodeData.NS_DECL) {
                NSDeclNodeData da = (NSDeclNodeData)data;
                if(element.equals(da.getElementName())) {
                    return da.getPrefix();
                }
            }
            node = node.getNextSibling();
        }
        // No namespace found for the element
        return  null;
    }


    //--------------------------------------
    //*    編集用 Panel　定義
    //
    //--------------------------------------

    static class ExDTDDeclPanel extends DTDDeclPanel {

        /**
         * Edit fields for the DTD_DECL node's properties. Each one writes a single key through
         * propertyChanged: direction, url, SYSTEM, withexdtd, withdtd, validate and indent.
         */
        ComboTextFieldEx dirField = null;
        JCheckBox withexdtd;

        JCheckBox withdtd;
        JCheckBox checkField;
        JCheckBox checkIndent;
        JCheckBox checkEmptyTag;

        TextFieldEx urlField;
        TextFieldEx dtdurlField;

        public void init(DTDEditorPanel parentPanel) {

            // The superclass builds its part of the panel first. The rows below start at gridy 2
            // and each block moves down one row.
            super.init(parentPanel);

            //--------------------------------------
            //*    Direction
            //
            //--------------------------------------

            GridBagConstraints c = new GridBagConstraints();

            // line 2
            c.gridx      = 0;
            c.gridy      = 2;
            c.gridheight = 1;
            c.gridwidth  = 1;
            c.insets     = new Insets(2, 2, 2, 2);
            c.fill       = GridBagConstraints.BOTH;
            c.weightx    = 0;

            JLabel label = new JLabel(MessageException.getMessage("LAB_DIRECTION"));
            propertyPanel.add(label, c);

            // line 2
            c.gridx      = c.gridx + 1;
            c.weightx    = 1.0;

            // Direction offers INPUT and OUTPUT. Every change is written to the direction
            // property.
            dirField = new ComboTextFieldEx(false) {
                public boolean valueChanged(Object source, String value) {
                    propertyChanged("direction", value);
                    return true;
                }
            };
            dirField.addItem("INPUT");
            dirField.addItem("OUTPUT");

            propertyPanel.add(dirField, c);

            //--------------------------------------
            //*    URL
            //
            //--------------------------------------

            c.gridx      = 0;
            c.gridy      = c.gridy + 1;
            c.weightx    = 0.0;

            label = new JLabel(MessageException.getMessage("LAB_DOC_URL"));
            propertyPanel.add(label, c);

            c.gridx      = c.gridx + 1;
            c.weightx    = 1.0;

            // The document URL field stores its text under url; the field below stores the DTD
            // system URL under SYSTEM.
            urlField = new TextFieldEx() {
                public boolean valueChanged(Object Source, String value) {
                    propertyChanged("url", value);
                    return true;
                }
            };
            propertyPanel.add(urlField, c);

            //--------------------------------------
            //*    DTD URL
            //
            //--------------------------------------

            c.gridx      = 0;
            c.gridy      = c.gridy + 1;
            c.weightx    = 0.0;

            label = new JLabel(MessageException.getMessage("LAB_SYS_URL"));
            propertyPanel.add(label, c);

            c.gridx      = c.gridx + 1;
            c.weightx    = 1.0;

            dtdurlField = new TextFieldEx() {
                public boolean valueChanged(Object Source, String value) {
                    propertyChanged("SYSTEM", value);
                    return true;
                }
            };
            propertyPanel.add(dtdurlField, c);

            //--------------------------------------
            //*    With External DTD
            //
            //--------------------------------------

            c.gridx      = 1;
            // The check boxes sit in column 1 with no label beside them; their own text labels
            // them.
            c.gridy      = c.gridy + 1;
            c.weightx    = 1.0;

            withexdtd = new JCheckBox(MessageException.getMessage("LAB_WITHEXDTD"));
            withexdtd.setFont(getDefaultFont());
            withexdtd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Check box states are stored as "YES" or "NO"; setTreeNode reads them back
                    // case-insensitively.
                    String value = (withexdtd.isSelected())? "YES": "NO";
                    propertyChanged("withexdtd", value);
                }
            });
            propertyPanel.add(withexdtd, c);

            //--------------------------------------
            //*    With Internal DTD
            //
            //--------------------------------------

            c.gridx      = 1;
            c.gridy      = c.gridy + 1;
            c.weightx    = 1.0;

            withdtd = new JCheckBox(MessageException.getMessage("LAB_WITHDTD"));
            withdtd.setFont(getDefaultFont());
            withdtd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String value = (withdtd.isSelected())? "YES": "NO";
                    propertyChanged("withdtd", value);
                }
            });
            propertyPanel.add(withdtd, c);

            //--------------------------------------
            //*    Validate check
            //
            //--------------------------------------

            c.gridx      = 1;
            c.gridy      = c.gridy + 1;
            c.weightx    = 1.0;

            checkField = new JCheckBox(MessageException.getMessage("LAB_DTDCHECK"));
            checkField.setFont(getDefaultFont());
            checkField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String value = (checkField.isSelected())? "YES": "NO";
                    propertyChanged("validate", value);
                }
            });
            propertyPanel.add(checkField, c);

            //--------------------------------------
            //*    Indent mode
            //
            //--------------------------------------

            c.gridx      = 1;
            c.gridy      = c.gridy + 1;
            c.weightx    = 1.0;

            checkIndent = new JCheckBox(MessageException.getMessage("LAB_INDENT"));
            checkIndent.setFont(getDefaultFont());
            checkIndent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Indent is stored as "true" or "false", unlike the YES/NO flags.
                    String value = (checkIndent.isSelected())? "true": "false";
                    propertyChanged("indent", value);
                }
            });
            propertyPanel.add(checkIndent, c);
        }


        protected void nameChanged(String value) {
            DTDDeclNodeData data = (DTDDeclNodeData)node.getUserObject();
            String s = data.getNodeName();
            if(s.equals(value))
                return;
            // Renaming to the same name does nothing. An invalid name goes to the superclass
            // without asking the listener. A valid one is applied only if msgNameChanged allows
            // it; otherwise the field shows the stored name again.
            if(! isName(value)) {
                super.nameChanged(value);
                return;
            }
            // 名前変更の確認メッセージ
            if(((XmlDtdEditor)parentPanel).msgNameChanged(s, value)) { // 変更許可の場合
                super.nameChanged(value);
            } else {
                nameField.setText(s);
            }
        }


        /**
         * Stores the change, then keeps the internal and external DTD options exclusive. The
         * partner option is cleared with super.propertyChanged, so this override's rules do not
         * run again. setSelected fires no ActionEvent, so the partner's listener stays quiet.
         */
        protected void propertyChanged(String field, String value) {
            super.propertyChanged(field, value);
            if(field.equals("withexdtd") && withexdtd.isSelected()) {
                if(withdtd.isSelected()) {
                    super.propertyChanged("withdtd", "NO");
                    withdtd.setSelected(false);
                }
                String dtdurl = dtdurlField.getText();
                if(dtdurl.equals("")) {
                    dtdurlField.setText("http://");
                    super.propertyChanged("SYSTEM", "http://");
                }
            }
            else if(field.equals("withdtd") && withdtd.isSelected() && withexdtd.isSelected()) {
                // Selecting the internal DTD while the external one is on clears the external
                // option.
                super.propertyChanged("withexdtd", "NO");
                withexdtd.setSelected(false);
            }
        }


        /**
         * Fills the fields from the node's properties. With no properties, only the name is shown
         * and the other fields keep their previous values.
         */
        public void setTreeNode(DefaultMutableTreeNode node) {
            super.setTreeNode(node);

            Object obj = node.getUserObject();
            DTDDeclNodeData data = (DTDDeclNodeData)obj;
            nameField.setText(data.getNodeName());
            Properties ps = data.getProperties();
            if(ps == null)
                return;

            String value = ps.getValue("direction");
            // The combo's events are off while the stored value is shown. An empty or missing
            // direction selects index 0, INPUT.
            dirField.setEnabledEvent(false);
            if(value == null || value.length() == 0) {
                dirField.setSelectedIndex(0);
            }
            else {
                dirField.setSelectedItem(value);
            }
            dirField.setEnabledEvent(true);

            value = ps.getValue("url");
            if(value == null)
                urlField.setText("");
            else
                urlField.setText(value);

            value = ps.getValue("SYSTEM");
            if(value == null)
                dtdurlField.setText("");
            else
                dtdurlField.setText(value);

            // Missing flags leave their check boxes clear. setSelected fires no ActionEvent, so
            // showing them writes nothing back.
            value = ps.getValue("withexdtd");
            if(value == null)
                withexdtd.setSelected(false);
            else
                withexdtd.setSelected(value.equalsIgnoreCase("YES"));

            value = ps.getValue("withdtd");
            if(value == null)
                withdtd.setSelected(false);
            else
                withdtd.setSelected(value.equalsIgnoreCase("YES"));

            value = ps.getValue("validate");
            if(value == null)
                checkField.setSelected(false);
            else
                checkField.setSelected(value.equalsIgnoreCase("YES"));

            // Unlike the other flags, a missing indent value shows the box as checked.
            value = ps.getValue("indent");
            if(value == null)
                checkIndent.setSelected(true);
            else
                checkIndent.setSelected(value.equalsIgnoreCase("true"));
            // The summary text is the superclass text plus all properties, as built by
            // stringProperties.
            result.setText(stringProperties(ps));
        }

        /**
         * Returns only the properties, one per line, when the superclass gives nothing. Otherwise
         * the superclass text, a dashed separator line and the property lines follow one another.
         */
        protected String stringProperties(Properties properties) {
            String s = super.stringProperties(properties);
            if(s == null || s.length() == 0) {
                return properties.toString("\n", false);
            }
            else {
                return s + "\n-------------------\n" + properties.toString("\n", false);
            }
        }
    }

}
