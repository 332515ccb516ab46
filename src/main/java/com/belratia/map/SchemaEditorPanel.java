/*
 * Lets the user edit one message declaration of a MapDocument in two ways: a visual editor from
 * VisualMessageFactory on tab 0, or, on tab 1, a vertical split with a property text editor above
 * a schema text editor. review() looks up the declaration named by msgName, gives its documents to
 * both text editors and rebuilds the visual editor. If loading fails, it shows the text tab and
 * selects the error line. stateChanged keeps the two views in step: leaving the visual tab writes
 * its properties and schema back to the declaration, and entering it reparses the text through
 * reloadVisual. focusPanel records which text editor last had focus, which picks the menu and
 * toolbar whose enabled states mirror that editor's actions.
 */
package com.belratia.map;

import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.gui.TextEditorPanel;
import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.util.Properties;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaEditor;
import com.belratia.msg.VisualMessageFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.xml.sax.SAXParseException;

public class SchemaEditorPanel
    extends JTabbedPane
    implements PopupMenuListener, MouseListener, ChangeListener, FocusListener,
	WorkSpace, SchemaEditor.NameChangedListener,
	SchemaEditor.ExceptionListener
{

    /**
     * Action names looked up in the editor; each button's component name is set to the same string
     * so setToolbarStatus can find its Action again.
     */
    static String[] toolBarNames = {
	"UNDO",
	"REDO",
	"CUT",
	"COPY",
	"PASTE",
	"DELETE",
	"FINDTEXT"
    };

    /**
     * Row layout: action name, mnemonic letter, a non-null third column that makes a
     * JCheckBoxMenuItem (selected when it is "Y"), and an accelerator written as "mask:keycode" or
     * as a bare key code; a "-" row becomes a separator. For example "2:90" becomes
     * KeyStroke.getKeyStroke(90, 2).
     */
    static String[][] editMenus = {
	{"UNDO", "U", null, "2:90"},
	{"REDO", "R", null, "2:89"},
	{"-", null, null, null},
	{"CUT", "T", null, "2:88"},
	{"COPY", "C", null, "2:155"},
	{"PASTE", "P", null, "1:155"},
	{"-", null, null, null},
	{"FINDTEXT", "F", null, "2:70"},
	{"REFINDTEXT", "A", null, String.valueOf(KeyEvent.VK_F3) },
	{"-", null, null, null},
	{"SELECTALL", "S", null, "2:65"},
	{"-", null, null, null},
	{"DELETE", "D", null, String.valueOf(KeyEvent.VK_DELETE) }
    };

    private TextEditorPanel propertyEditor = null; 
    private JMenu menu1 = null;
    private JToolBar toolBar1 = null;
    private TextEditorPanel schemaTextEditor = null;
    private JMenu menu2 = null;
    private JToolBar toolBar2 = null;
    private JSplitPane textEditorPanel = null;
    private Component visualEditorPanel = null;
    private SchemaEditor schema = null;
    private DropTargetListener mapFileDropListener = null;
    /**
     * Notified in insertion order by editorStatusChanged; addElement does not check for
     * duplicates, so a listener added twice is called twice.
     */
    private Vector myStatusChangedListener = new Vector<StatusChangedListener>(1);

    /**
     * Set by load; nameChanged, saveBack, review, stateChanged and reloadVisual dereference it, so
     * load must come first.
     */
    MapDocument mapDocument = null;
    /**
     * Package-visible and must already hold the declaration name when review runs, because review
     * dereferences the segment looked up by it; later it is refreshed from the segment's own name.
     */
    String msgName;
    /**
     * Stays 0 until a focus or tab event, and while it is 0 or 3 setMenuStatus and
     * setToolbarStatus change nothing.
     */
    private int focusPanel = 0;  // 1: property editor, 2: schema text editor, 3: visual editor
    
    // Suppresses stateChanged while the tab is switched programmatically
    private boolean disEnabledTabSelectHandel = false;

    /**
     * A null drop listener skips every DropTarget; otherwise both text editors and the tabbed pane
     * itself accept dropped map files.
     */
    public SchemaEditorPanel(DropTargetListener mapFileDropListener) {
	this.mapFileDropListener = mapFileDropListener;
	setTabPlacement(JTabbedPane.BOTTOM);

	// Placeholder only; review removes it and inserts the real visual editor panel at index 0.
	add("Visual Editor",
			visualEditorPanel = new JPanel());
	// Proportional divider locations only take effect once the pane has a size, so the 10% split
	// is applied the first time layout gives it bounds larger than 100x100, and never again; the
	// 0.5 set below runs before any layout.
	textEditorPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false) {
		private boolean dividerInitialed = false;
		public void setBounds(int x, int y, int w, int h) {
		    super.setBounds(x, y, w, h);
		    if (!dividerInitialed && w > 100 && h > 100) {
			dividerInitialed = true;
			setDividerLocation(0.1);
		    }
		}

	};
	textEditorPanel.setDividerLocation(.5);
	textEditorPanel.setDividerSize(2);
	textEditorPanel.setTopComponent(propertyEditor = new TextEditorPanel());
	propertyEditor.setBorder(MappingEditor.defaultBorder);
	// Focus and mouse listeners go on the drag component; focusGained walks up from it to work out
	// which editor it belongs to.
	Component c = propertyEditor.getDragComponent();
	// for MenuBar update
	c.addFocusListener(this);
	// for popMentu
	c.addMouseListener(this);
	propertyEditor.addStatusChangedListener(new StatusChangedListener() {
		public void statusChanged(int id, EventObject e) {
		    editorStatusChanged(id, e);
		}
	    });
	// For Mapping from file into message
	if (mapFileDropListener != null) {
	    new DropTarget(c, mapFileDropListener);
	}
	// toolBar1 and menu1 act on propertyEditor, while toolBar2 and menu2 act on schemaTextEditor;
	// getToolBar and getMenu choose between them by focusPanel.
	toolBar1 = createToolbar(toolBarNames, propertyEditor);
	// Create MenuBar
	menu1 =  createMenu(editMenus, propertyEditor);
	// One listener is shared by both menus; setMenuStatus itself uses focusPanel to decide which
	// menu to refresh.
	MenuListener ml = new MenuListener() {
		public void menuSelected(MenuEvent e) {
		    // Update MenuBar
		    setMenuStatus();
		}
		public void menuDeselected(MenuEvent e) {
		}
		public void menuCanceled(MenuEvent e) {
		}
	    };
	menu1.addMenuListener(ml);


	textEditorPanel.setBottomComponent(schemaTextEditor = new TextEditorPanel());
	schemaTextEditor.setBorder(MappingEditor.defaultBorder);
	c = schemaTextEditor.getDragComponent();
	c.addFocusListener(this);
	// for popMentu
	c.addMouseListener(this);
	schemaTextEditor.addStatusChangedListener(new StatusChangedListener() {
		public void statusChanged(int id, EventObject e) {
		    editorStatusChanged(id, e);
		}
	    });
	// For Mapping from file into message
	if (mapFileDropListener != null) {
	    new DropTarget(c, mapFileDropListener);
	}

	add("Text Editor", textEditorPanel);
	// Registered after both tabs are added, so the selection change caused by adding the first tab
	// does not reach stateChanged.
	addChangeListener(this);
	// For Mapping from file into message
	if (mapFileDropListener != null) {
	    new DropTarget(this, mapFileDropListener);
	}

	toolBar2 = createToolbar(toolBarNames, schemaTextEditor);
	// Create MenuBar
	menu2 =  createMenu(editMenus, schemaTextEditor);
	menu2.addMenuListener(ml);
    }

    /**
     * Walks the parent chain of the focused component to the editor that contains it, moves the
     * select border to that editor and records it in focusPanel; if neither editor is an ancestor,
     * focusPanel keeps its previous value.
     */
    public void focusGained(FocusEvent e) {
	Component c = e.getComponent();
	for (; c != null; c = c.getParent()) {
	    if (c == propertyEditor) {
		focusPanel = 1;
		schemaTextEditor.setBorder(MappingEditor.defaultBorder);
		propertyEditor.setBorder(MappingEditor.selectBorder);
		break;
	    } else if (c == schemaTextEditor) {
		focusPanel = 2;
		schemaTextEditor.setBorder(MappingEditor.selectBorder);
		propertyEditor.setBorder(MappingEditor.defaultBorder);
		break;
	    }
	}
	// Also fires when focusPanel still holds 1 or 2 from an earlier focus event.
	if (focusPanel == 1 || focusPanel == 2) {
	    editorStatusChanged(StatusChangedListener.SELECT_CHANGED, new EventObject(this));
	}
	setToolbarStatus();
    }
    
    public void focusLost(FocusEvent e) {
    }

    /**
     * Copies each Action's enabled state onto the menu item with the same component name;
     * separators and items with no matching Action keep their state.
     */
    void setMenuStatus() {
	if (focusPanel == 1) {
	    int n = menu1.getMenuComponentCount();
	    for (int i = 0; i < n; i++) {
		Component c = menu1.getMenuComponent(i);
		Action at = propertyEditor.getAction(c.getName());
		if (at != null) {
		    c.setEnabled(at.isEnabled());
		}
	    }
	} else if (focusPanel == 2) {
	    int n = menu2.getMenuComponentCount();
	    for (int i = 0; i < n; i++) {
		Component c = menu2.getMenuComponent(i);
		Action at = schemaTextEditor.getAction(c.getName());
		if (at != null) {
		    c.setEnabled(at.isEnabled());
		}
	    }
	}
    }
    

    /**
     * Same mapping as setMenuStatus, applied to the toolbar buttons, whose names were set in
     * createToolbar.
     */
    void setToolbarStatus() {
	if (focusPanel == 1) {
	    int n = toolBar1.getComponentCount();
	    for (int i = 0; i < n; i++) {
		Component c = toolBar1.getComponent(i);
		Action at = propertyEditor.getAction(c.getName());
		if (at != null) {
		    c.setEnabled(at.isEnabled());
		}
	    }
	} else if (focusPanel == 2) {
	    int n = toolBar2.getComponentCount();
	    for (int i = 0; i < n; i++) {
		Component c = toolBar2.getComponent(i);
		Action at = schemaTextEditor.getAction(c.getName());
		if (at != null) {
		    c.setEnabled(at.isEnabled());
		}
	    }
	}
    }

    /**
     * Refreshes the toolbar first, then forwards the same id and event to every registered
     * listener.
     */
    private void editorStatusChanged(int id, EventObject e) {
	setToolbarStatus();
	int n = myStatusChangedListener.size();
	for (int i = 0; i < n; ++i) {
	    StatusChangedListener l =
		(StatusChangedListener)myStatusChangedListener.elementAt(i);
	    l.statusChanged(id, e);
	}
    }

    /**
     * Rename requests from the visual editor go to MapDocument. On MessageException it beeps,
     * shows the message in a dialog parented to the enclosing window, or to a new JFrame when the
     * panel is not in one, and returns false.
     */
    public boolean nameChanged(String oldName, String newName) {
	try {
	    return mapDocument.reName(oldName, newName);
	} catch (MessageException e) {
	    getToolkit().beep();
	    Window window = SwingUtilities.windowForComponent(this);
	    if (window != null) {
		JOptionPane.showMessageDialog(window, e.getMessage());
	    } else {
		JOptionPane.showMessageDialog(new JFrame(), e.getMessage());
	    }
	}
	return false;
    }

    public void exceptionHappened(Exception e) {
	if (e instanceof SAXParseException) { 
	    SAXParseException e1 = (SAXParseException)e;
	    String s = e1.getSystemId();
	    if (s != null && s.length() > 0) {
		s = s + "<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">: " + e1.getMessage();
		Debug.println(s);
		return;
	    }
	}
	Debug.println(e.getMessage());
    }

    boolean isTextEditor() {
	return getSelectedComponent() == textEditorPanel;
    }

    boolean isVisualEditor() {
	return getSelectedComponent() == visualEditorPanel;
    }


    public void addStatusChangedListener(StatusChangedListener l) {
	myStatusChangedListener.addElement(l);
    }
    
    public void removeStatusChangedListener(StatusChangedListener l) {
	myStatusChangedListener.removeElement(l);
    }
    
    /**
     * Changes in the visual editor or the schema text editor count; propertyEditor's own change
     * flag is not consulted here.
     */
    public boolean isChanged() {
	if (schema != null && schema.isChanged()) {
	    return true;
	}
	return schemaTextEditor.isChanged();
    }

    public void clearChanged() {
	schemaTextEditor.clearChanged();
	if (schema != null) {
	    schema.clearChanged();
	}
    }

    public String getWorkSpaceName() {
	return msgName;
    }

    public void load(MapDocument mapDoc) throws MessageException {
	mapDocument = mapDoc;
    }

    /**
     * On the text tab only msgName is refreshed from the segment. On the visual tab, properties
     * and the schema model are written back only when the editor reports changes, and then its
     * flag is cleared; an unchanged or missing visual editor writes nothing.
     */
    public void saveBack() throws MessageException {
	if (isTextEditor()) {
	    String name = getMsgName();
	    MapDocument.DeclSegment msg = mapDocument.getDeclSegment(name);
	    if (msg != null) {
		msgName = msg.getMsgName();
	    }
	} else if (schema != null && schema.isChanged()) {
	    String name = getMsgName();
	    MapDocument.DeclSegment msg = mapDocument.getDeclSegment(name);
	    if (msg != null) {
		msg.setProperties(schema.getProperties());
		msg.setSchemaModel(schema.getSchema());
		msgName = msg.getMsgName();
		schema.clearChanged();
	    }
	}
    }

    public void review() throws MessageException {
	String name = getMsgName();
	MapDocument.DeclSegment msg = mapDocument.getDeclSegment(name);
	// The segment is dereferenced without a null check, so msgName must name an existing
	// declaration.
	schemaTextEditor.setDocument(msg.getSchemaDocument());
	propertyEditor.setDocument(msg.getPropertyDocument());

	// errMode is 1 for a property error and 2 for a schema error; errLine stays -1 when loading is
	// not attempted, becomes 0 for failures without a position, and only positive values select a
	// line.
	boolean canVisual = false;
	int errLine = -1;
	int errMode = 0;

	// Delete old
	VisualMessageFactory f = VisualMessageFactory.getInstance();
	// The old editor's popup component is unhooked before close so it no longer reaches
	// mousePressed.
	if (schema != null) {
	    Component c = schema.getPopMenuComponent();
	    c.removeMouseListener(this);
	    schema.close();
	    schema = null;
	}
	
	// Create Visual Editor
	try {
	    // If creation throws, schema stays null and the text tab is shown below.
	    schema = f.createSchemaEditor(msg.getMsgType());

	    // The default path is the map file's directory, for example "/maps/a.map" gives "/maps";
	    // MappingEditor.USER_DIR is used for an unnamed document, a path without a parent, or when
	    // FileEx throws.
	    String filename = mapDocument.getFileName();
	    if (filename != null && !filename.equals(MappingEditor.NO_NAMING_FILE)) {
		try {
		    File file = new FileEx(filename);
		    String parent = file.getParent();
		    if (parent != null) {
			filename = parent;
		    } else {
			filename = MappingEditor.USER_DIR;
		    }
		} catch (Exception ex) {
		    filename = MappingEditor.USER_DIR;
		}
	    } else {
		filename = MappingEditor.USER_DIR;
	    }
	    schema.setDefaultFilePath(filename);
	} catch (Exception e) {
	    Debug.println(e.getMessage());
	}
	if (visualEditorPanel != null) {
	    remove(visualEditorPanel);
	}
	if (schema != null && schema.getEditorPanel() != null) {
	    schema.setNameChangedListener(this);
	    schema.setExceptionListener(this);
	    visualEditorPanel = schema.getEditorPanel();
	    Component c = schema.getPopMenuComponent();
	    c.addMouseListener(this);
	    // For Mapping from file into message
	    if (mapFileDropListener != null) {
		new DropTarget(c, mapFileDropListener);
	    }

	    // Inserted at index 0 because stateChanged treats selected index 0 as the visual tab.
	    insertTab("Visual Editor",
		      null, visualEditorPanel, 
		      "Visual Editor", 0);

	    validate();
	    try { 
		// Load DOM model(schema) into GUI editor 
		schema.load(mapDocument.getParameters(),
			     msg.getProperties(), msg.getSchemaModel());
		canVisual = true;
	    } catch (SAXParseException e1) {
		String pid = e1.getPublicId();
		// A public id of "[Schema]" marks the schema text as the source; any other id is treated
		// as a property error.
		errMode = "[Schema]".equals(pid) ? 2 : 1;
		Debug.println(pid +"<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
		canVisual = false;
		errLine = e1.getLineNumber();
	    } catch (Exception e2) {
		errLine = 0;
		Debug.println(e2.getMessage());
		canVisual = false;
	    }
	}

	if (canVisual) {
	    setSelectedComponent(visualEditorPanel);
	} else {
	    // The flag keeps stateChanged from running reloadVisual or a write-back during this forced
	    // switch.
	    disEnabledTabSelectHandel = true;
	    setSelectedComponent(textEditorPanel);
	    disEnabledTabSelectHandel = false;
	    if (errLine > 0) {
		if (errMode == 1) {
		    propertyEditor.selectLine(errLine);
		} else {
		    schemaTextEditor.selectLine(errLine);
		}
	    }
	}
    }
    
    public String getMsgName() {
	return msgName;
    }

    // Implements MouseListener
    public void mousePressed(MouseEvent e) {
        // Requesting focus first lets focusGained update focusPanel before getMenu chooses menu1
        // or menu2.
        e.getComponent().requestFocus();
	// Show the popup menu for any button other than the left one
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) { 
	    JMenu menu = getMenu();
	    if (menu != null) {
		JPopupMenu popmenu = menu.getPopupMenu();
		// Added on every show and removed again in popupMenuWillBecomeInvisible, so listeners do
		// not pile up.
		popmenu.addPopupMenuListener(this);
		setMenuStatus();
		popmenu.show(e.getComponent(), e.getX(), e.getY());
	    }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    } 
    
    public void mouseExited(MouseEvent e) {
    }

    // PopupMenuListener
    public void	popupMenuWillBecomeVisible(PopupMenuEvent e) {

    }
    
    /**
     * Showing the popup made the clicked component its invoker; restoring the menu lets the same
     * popup open again from the menu bar.
     */
    public void	popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	JPopupMenu popmenu = (JPopupMenu)e.getSource();
	JMenu menu = getMenu();
	if (menu != null) {
	    // Give the popup back to its owning menu
	    popmenu.setInvoker(menu);
	}
	popmenu.removePopupMenuListener(this);

    }

    public void	popupMenuCanceled(PopupMenuEvent e) {

    }

    /**
     * Uses the same "[Schema]" id as review: it selects a line in the schema text, any other id
     * selects one in the property text, and a line of 0 or less is ignored.
     */
    public void messageItemSelected(String id, int line) {
	if (line > 0) {
	    if (id.equals("[Schema]")) {
		schemaTextEditor.selectLine(line);
	    } else { 
		propertyEditor.selectLine(line);
	    }
	}
    }

    public void stateChanged(ChangeEvent e) {

	// Ignore tab changes made programmatically
	if (disEnabledTabSelectHandel) {
	    return;
	}

	boolean sc = true;
	clearMessage();
	
	// Index 0 holds the visual editor, so this branch reloads it from the text; the else branch
	// leaves the visual tab.
	if (getSelectedIndex() == 0) {
	    // TextEditor -> GUI Editor
	    focusPanel = 3;
	    sc = reloadVisual();
	} else {
	    // Properties are written first; the schema model is written only if that succeeded, and
	    // the change flag is cleared only after both succeed, so a failed write-back is tried
	    // again on the next switch.
	    if (schema != null && schema.isChanged()) {
		// GUI Editor -> TextEditor
		String name = getMsgName();
		MapDocument.DeclSegment msg = mapDocument.getDeclSegment(name);
		if (msg != null) {
		    try {
			// Store DOM model
			msg.setProperties(schema.getProperties());
			msgName = msg.getMsgName();
		    } catch (SAXParseException e1) {
			Debug.println("[Property]<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
			sc = false;
		    } catch (Exception e2) {
			Debug.println("[Property]" + e2.getMessage());
			sc = false;
		    }
		} else {
		    // No declaration for msgName counts as a failure and sends the user back to the visual
		    // tab.
		    sc = false;
		}
		if (sc) {
		    try {
			// Store DOM model
			msg.setSchemaModel(schema.getSchema());
			schema.clearChanged();
		    } catch (SAXParseException e1) {
			Debug.println("[Schema]<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
			sc = false;
		    } catch (Exception e2) {
			Debug.println("[Schema]" + e2.getMessage());
			sc = false;
		    }
		}

	    }
	    propertyEditor.invalidate();
	    propertyEditor.repaint();
	    schemaTextEditor.invalidate();
	    schemaTextEditor.repaint();
	    schemaTextEditor.requestFocus();
	    propertyEditor.requestFocus();
	}
	// On failure the other tab is reselected with the handler suppressed: a failed entry into the
	// visual tab returns to tab 1, and a failed write-back returns to tab 0; listeners are
	// notified either way.
	if (!sc) {
	    disEnabledTabSelectHandel = true;
	    if (getSelectedIndex() == 0) {
		if (getTabCount() > 1) {
		    setSelectedIndex(1);
		}
	    } else {
		setSelectedIndex(0);
	    }
	    disEnabledTabSelectHandel = false;
	}
	editorStatusChanged(StatusChangedListener.SELECT_CHANGED, new EventObject(this));
    }

    /**
     * Returns true at once when neither text editor changed. Otherwise it parses the properties,
     * then the schema model, then loads both into the visual editor, returning false with a
     * [Property] or [Schema] log on the first failure; parse errors in the first two steps also
     * select the offending line. Change flags are cleared only after full success, and a missing
     * declaration or visual editor returns true without loading anything.
     */
    boolean reloadVisual() {

	if (!schemaTextEditor.isChanged() && !propertyEditor.isChanged()) {
	    return true;
	}

	MapDocument.DeclSegment msg =
	    mapDocument.getDeclSegment(getMsgName());

	if (msg == null) {
	    msg = mapDocument.getDeclSegment(getMsgName());
	}
	if (msg != null && schema != null) {
	    Properties ps = null;
	    Object smode = null;
	    
	    try {
		// Parse the properties
		ps = msg.getProperties();
		msgName = msg.getMsgName();
	    } catch (SAXParseException e1) {
		Debug.println("[Property]<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
		propertyEditor.selectLine(e1.getLineNumber());
		return false;
	    } catch (Exception e2) {
		Debug.println("[Property]" + e2.getMessage());
		return false;
	    }
	    
	    try {
		// Syntax/Wellformed Checking
		smode = msg.getSchemaModel();
	    } catch (SAXParseException e1) {
		Debug.println("[Schema]<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
		schemaTextEditor.selectLine(e1.getLineNumber());
		return false;
	    } catch (Exception e2) {
		Debug.println("[Schema]" + e2.getMessage());
		return false;
	    }

	    try {
		// Load DOM model(schema) into GUI editor 
		schema.load(mapDocument.getParameters(), ps, smode);
	    } catch (SAXParseException e1) {
		Debug.println("[Schema]<" + e1.getLineNumber() + "," + e1.getColumnNumber() + ">" + e1.getMessage());
		return false;
	    } catch (Exception e2) {
		Debug.println("[Schema]" + e2.getMessage());
		return false;
	    }
	    schemaTextEditor.clearChanged();
	    propertyEditor.clearChanged();
	}
	return true;
    }

    /**
     * On the text tab toolBar1 is returned only while focusPanel is 1, otherwise toolBar2; on the
     * visual tab the schema editor's own toolbar; null when there is no visual editor.
     */
    public JToolBar getToolBar() {
	if (isTextEditor()) {
	    return focusPanel == 1 ? toolBar1 : toolBar2;
	} else if (schema != null) {
	    return (schema.getToolBar());
	}
	return null;
    }
	
    /**
     * Chooses the menu by the same rules as getToolBar.
     */
    public JMenu getMenu() {
	if (isTextEditor()) {
	    return focusPanel == 1 ? menu1 : menu2;
	} else if (schema != null) {
	    return schema.getMenu();
	}
	return null;
    }


    /**
     * The parameter may be either text editor. Names without an Action are skipped, and each
     * button's name matches its action for setToolbarStatus.
     */
    private JToolBar createToolbar(String[] names, TextEditorPanel schemaTextEditor) {
	JToolBar toolbar = new JToolBar();
	toolbar.setMargin(MappingEditor.toolBarInsets);
	toolbar.setFloatable(false);

	int n = names.length;
	for (int i = 0; i < n; ++i) {
	    if (names[i].equals("-")) {
		toolbar.addSeparator();
		continue;
	    }
	    Action act = schemaTextEditor.getAction(names[i]);
	    if (act != null) {
		ImageIcon icon = 
		    (ImageIcon)act.getValue(Action.SMALL_ICON);
		JButton bt = new JButton(icon) {
			public float getAlignmentY() {
			    return 0.5f;
			}
		    };
		// Buttons take no focus, so clicking one keeps focus, and thus focusPanel, on the editor.
		bt.setRequestFocusEnabled(false);
		bt.setMargin(MappingEditor.toolBarImgButtonInsets);
		bt.setName(names[i]);
		bt.setToolTipText((String)act.getValue(Action.SHORT_DESCRIPTION));
		bt.addActionListener(act); 
		toolbar.add(bt);
		bt.setName(names[i]);
	    }
	}
	return toolbar;
    }

    /**
     * The title gets "(E)" appended when it lacks an E, so the E mnemonic has a visible letter.
     * Every non-separator row must have an Action in the editor, because act is dereferenced
     * without a check.
     */
    private JMenu createMenu(String[][] items, TextEditorPanel schemaTextEditor) {
	String s = MappingException.getMessage("MENU_EDIT");
	if (s.indexOf("E") < 0) {
	    s += "(E)";
	}
	JMenu menu =  new JMenu(s);
	menu.setMnemonic((int)'E');
	Font font = menu.getFont();
	font = new Font(font.getName(), Font.PLAIN, 12);
	menu.setFont(font);

	for (int i = 0; i < items.length; ++i) {
	    String itemname = items[i][0];
	    if (itemname.equals("-")) {
		menu.addSeparator();
		continue;
	    }
	    Action act = schemaTextEditor.getAction(itemname);
	    String dec = (String)act.getValue(Action.SHORT_DESCRIPTION);
	    // A mnemonic missing from the description is appended, for example "Copy" with "C" stays
	    // as it is while a label without the letter gets "(X)".
	    if (items[i][1] != null) {
		if (dec.indexOf(items[i][1]) < 0) {
		    dec += "(" + items[i][1] + ")";
		}
	    }
	    
	    JMenuItem menuItem =
		(items[i][2] == null ? new JMenuItem(dec) :
		 new JCheckBoxMenuItem(dec));
	    menuItem.setName(itemname);
	    menu.add(menuItem);
	    
	    ImageIcon icon = 
		(ImageIcon)act.getValue(Action.SMALL_ICON);
	    if (icon != null) {
		menuItem.setIcon(icon);
		// horizontal image-text
		menuItem.setHorizontalTextPosition(JButton.RIGHT); 
	    }
	    
	    menuItem.addActionListener(act); 
	    if (items[i][1] != null) {
		menuItem.setMnemonic((int)(items[i][1].charAt(0)));
	    }
	    if (items[i][2] != null) {
		menuItem.setSelected(items[i][2].equals("Y"));
	    }
	    // "2:90" gives key code 90 with mask 2, and a bare code such as
	    // String.valueOf(KeyEvent.VK_F3) gives no modifiers; a malformed value is ignored and the
	    // item has no accelerator.
	    if (items[i][3] != null) {
		try {
		    s = items[i][3];
		    int k = s.indexOf(":");
		    if (k >= 0) {
			int mask = Integer.parseInt(s.substring(0, k));
			int keyid = Integer.parseInt(s.substring(k+1));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(
				keyid, mask));
		    } else {
			int keyid = Integer.parseInt(s);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(
				keyid, 0));
		    }
		} catch (Exception e) {
		}
	    }
	    menuItem.setFont(font);
	}
	return menu;
    }



    void clearMessage() {
    }

    void printMessage(String msg) {
    }

    public void clearMessageArea() {
	clearMessage();
    }
    
    public void printlnMessage(String msg) {
	printMessage(msg);
    }
    
}
