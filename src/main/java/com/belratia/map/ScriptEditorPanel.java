/*
 * Shows the input and output message schemas of a MapDocument in a horizontal split pane and links
 * them to a script text editor, so that mapping lines can be written by dragging items between the
 * panes. load stores the document and reload sorts its DeclSegments by direction into two
 * MessagePanels. review reloads them when the structure has changed or a segment is newer than the
 * last load. Mouse events from each viewer and from the editor all come back to this panel's
 * listener methods. A left press in a viewer starts a drag, each drag step reports dragOver and
 * updates the cursor and tooltip, and the release drops the text and inserts an assignment line
 * into the editor. The toolbar and menu are built lazily and are enabled according to which of the
 * three areas last got focus.
 */
package com.belratia.map;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.gui.TextEditorPanel;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaViewer;
import com.belratia.msg.VisualMessageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ScriptEditorPanel extends JSplitPane implements MouseMotionListener, MouseListener,
		PopupMenuListener, FocusListener,
		WorkSpace, MapDocument.MapDocListener {

	/**
	 * These names are used as action names and as the component names of toolbar buttons and menu
	 * items, so setToolbarStatus and setMenuStatus find run and compile by matching them.
	 */
	public static final String CMD_RUN = "run";
    public static final String CMD_BREAK = "break";

    public static final String CMD_COMPILE = "compile";

    /**
     * These cursors are shared by all instances and set on the drag source during a drag;
     * mouseDragged compares them by reference so it only calls setCursor when the cursor really
     * changes.
     */
    private static Cursor enDropCursor = DragSource.DefaultCopyDrop;
    private static Cursor disDropCursor = DragSource.DefaultCopyNoDrop;
    private static Cursor defaultCursor = Cursor.getPredefinedCursor(
                                                    Cursor.DEFAULT_CURSOR);

    // ツールバーの構成
    static String[] toolBarNames = { "UNDO", "REDO", "CUT", "COPY", "PASTE",
                              "DELETE", "FINDTEXT", "-",
                              CMD_RUN, CMD_BREAK };

    // メニューの構成
    static String[][] editMenus = {
       { "UNDO", "U", null, "2:90" }, { "REDO", "R", null, "2:89" },
       { "-", null, null, null },
       { "CUT", "T", null, "2:88" }, { "COPY", "C", null,  "2:155" },
       { "PASTE", "P", null, "1:155" }, { "-", null, null, null },
       { "FINDTEXT", "F", null, "2:70" }, { "REFINDTEXT", "A", null, String.valueOf(KeyEvent.VK_F3) }, { "-", null, null, null },
       { "SELECTALL", "S", null, "2:65" }, { "-", null, null, null },
       { "DELETE", "D", null, String.valueOf(KeyEvent.VK_DELETE) },  { "-", null, null, null },
       { CMD_RUN, "R", null, String.valueOf(KeyEvent.VK_F5) },
       { CMD_COMPILE, "P", null, String.valueOf(KeyEvent.VK_F6) },
       { CMD_BREAK, "B", null, String.valueOf(KeyEvent.VK_F9) }
        };

    /**
     * Looks the id up in MappingEditor.msgCatalog; creatMenu uses it for the menu title.
     */
    public String getMessage(String msgID) {
    	return MappingEditor.msgCatalog.getMessage(msgID);
    }
    
	/**
	 * Both stay null until getToolBar or getMenu is called. focusGained checks for null, but
	 * editorStatusChanged and mousePressed use them directly, so they expect both to be built by
	 * then.
	 */
	private JToolBar toolBar = null;
	private JMenu menu = null;

	/**
	 * The input panel sits on the left of the split and the output panel on the right.
	 */
	private MessagePanel inputMsgPanel = null;
	private MessagePanel outputMsgPanel = null;

	private TextEditorPanel scriptEditor = null;
	/**
	 * Set by review the first time the pane has a usable height, so the divider is centred once
	 * and later user moves are kept.
	 */
	private boolean resized = false;

	/**
	 * Called in the order they were added by editorStatusChanged. A listener added twice gets two
	 * calls, and removeElement drops only the first copy.
	 */
	private Vector myStatusChangedListener = new Vector(1);
	/**
	 * When non-null, each message panel and each viewer or text component built later gets a
	 * DropTarget with this listener.
	 */
	private DropTargetListener mapFileDropListener = null;

	private ToolTipWindow tipwindow = null;
	private boolean activeDrag = false;
	/**
	 * Drag state: dragSource is the viewer component where a left press began, dropTarget is the
	 * listened component under the pointer, and dragText is the viewer selection taken at the
	 * press. dragX and dragY hold the last position acted on, with -1 meaning none yet.
	 */
	private Component dragSource = null;
	private Component dropTarget = null;
	private String dragText = null;
	private int dragX = -1, dragY = -1;

	MapDocument mapDocument = null;
	private int focusPanel = 0;				// 1=入力メッセージ, 2=出力メッセージ, 3=スクリプト
	/**
	 * The document time at the last reload; review compares each segment's own time with it.
	 */
	private long lastModifie = 0;
	/**
	 * Set by the rename, insert and remove callbacks and cleared by reload.
	 */
	private boolean msgStructChanged = false;

	/**
	 * The script editor is only stored here; its listeners are attached later by
	 * pleaceScriptEditor.
	 */
	public ScriptEditorPanel(TextEditorPanel scriptEditor, DropTargetListener mapFileDropListener) {
		super(JSplitPane.HORIZONTAL_SPLIT, false);

		setDividerSize(2);
		setBorder(MappingEditor.defaultBorder);

		this.mapFileDropListener = mapFileDropListener;
		inputMsgPanel = new MessagePanel();
		setLeftComponent(inputMsgPanel);

		outputMsgPanel = new MessagePanel();
		setRightComponent(outputMsgPanel);

        this.scriptEditor = scriptEditor;

        if(mapFileDropListener != null){
            new DropTarget(inputMsgPanel, mapFileDropListener);
            new DropTarget(outputMsgPanel, mapFileDropListener);
        }
	}

	/**
	 * Makes this panel the mouse, motion and focus listener of the editor's drag component, so
	 * focus in the editor sets focusPanel to 3 and drags can end over the editor. Editor status
	 * changes are passed to editorStatusChanged. removeScriptEditor undoes this.
	 */
	void pleaceScriptEditor() {
		scriptEditor.requestDefaultFocus();
		scriptEditor.addStatusChangedListener(new StatusChangedListener(){
				public void statusChanged(int id, EventObject e){
					editorStatusChanged(id, e);
				}});
		Component c = scriptEditor.getDragComponent();
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		c.addFocusListener(this);
		scriptEditor.setEditable(true);
	}

	void removeScriptEditor() {
		// This clears every status listener of the editor, not only the one added in
		// pleaceScriptEditor.
		scriptEditor.clearStatusChangedListener();
		Component c = scriptEditor.getDragComponent();
		c.removeFocusListener(this);
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
	}

	/**
	 * Walks up the parent chain from the focused component to the first of the three areas, marks
	 * it with the select border and records it in focusPanel. If no area is found, focusPanel and
	 * the borders stay as they were, but the toolbar and menu are still refreshed.
	 */
	public void focusGained(FocusEvent e){
    	Component c = e.getComponent();
    	while(c != null){
    		if(c == scriptEditor){
    			focusPanel = 3;
    			inputMsgPanel.setBorder(MappingEditor.defaultBorder);
    			outputMsgPanel.setBorder(MappingEditor.defaultBorder);
    			scriptEditor.setBorder(MappingEditor.selectBorder);
    			break;
    		}else if(c == inputMsgPanel){
    			focusPanel = 1;
    			inputMsgPanel.setBorder(MappingEditor.selectBorder);
    			outputMsgPanel.setBorder(MappingEditor.defaultBorder);
    			scriptEditor.setBorder(MappingEditor.defaultBorder);
    			break;
    		}else if(c == outputMsgPanel){
    			focusPanel = 2;
    			inputMsgPanel.setBorder(MappingEditor.defaultBorder);
    			outputMsgPanel.setBorder(MappingEditor.selectBorder);
    			scriptEditor.setBorder(MappingEditor.defaultBorder);
    			break;
    		}else{
    			c = c.getParent();
    		}
    	}
		if(toolBar != null)	setToolbarStatus();
		if(menu != null)	setMenuStatus();
	}

	public void focusLost(FocusEvent e){
	}

	public void resetDivider(java.awt.Dimension size) {
		// Uses half the given height in pixels, so a height of 400 puts the divider at 200.
		setDividerLocation((int)(0.5 * size.height));
		validate();
	}

	public void resetDivider() {
	    // A proportional location only works once the pane has a real size, which is why review
	    // waits for a height over 20.
	    setDividerLocation(0.5);
	    validate();
	}

	private void editorStatusChanged(int id, EventObject e){
		// The toolbar and menu are refreshed before the parent listeners hear of the change.
		setToolbarStatus();
        setMenuStatus();
		// 親オブジェクトへの通知
		int n = myStatusChangedListener.size();
		for(int i = 0; i < n; i++){
			StatusChangedListener l = (StatusChangedListener)myStatusChangedListener.elementAt(i);
			l.statusChanged(id, e);
		}
	}

	/**
	 * Outside the script area, including focusPanel 0 before any focus, only the run button stays
	 * enabled. In the script area each button follows the enabled state of the editor action with
	 * its name, and a name the editor does not resolve leaves the button enabled.
	 */
	void setToolbarStatus() {
		if(toolBar.isVisible()){
			int n = toolBar.getComponentCount();
			if(focusPanel != 3){
				for(int i = 0; i < n; i++){
					Component c = toolBar.getComponent(i);
					c.setEnabled(CMD_RUN.equals(c.getName()));
				}
			}else{
				for(int i = 0; i < n; i++){
					Component c = toolBar.getComponent(i);
					Action action = scriptEditor.getAction(c.getName());
					if(action != null){
						c.setEnabled(action.isEnabled());
					}else{
						c.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Same rule as setToolbarStatus, but outside the script area both run and compile stay
	 * enabled.
	 */
	void setMenuStatus() {
		if(menu.isVisible()){
			int n = menu.getMenuComponentCount();
			if(focusPanel != 3){
				for(int i = 0; i < n; i++){
					Component c = menu.getMenuComponent(i);
					c.setEnabled(CMD_RUN.equals(c.getName())
					             || CMD_COMPILE.equals(c.getName()));
				}
			}else{
				for(int i = 0; i < n; i++){
					Component c = menu.getMenuComponent(i);
					Action action = scriptEditor.getAction(c.getName());
					if(action != null){
						c.setEnabled(action.isEnabled());
					}else{
						c.setEnabled(true);
					}
				}
			}
		}
    }

	public void addStatusChangedListener(StatusChangedListener l){
		myStatusChangedListener.addElement(l);
	}

	public void removeStatusChangedListener(StatusChangedListener l){
		myStatusChangedListener.removeElement(l);
	}

	/**
	 * Only the script editor is tracked for changes; the message panels are read-only views.
	 */
	public boolean isChanged() {
		return scriptEditor.isChanged();
	}

	public void clearChanged() {
		scriptEditor.clearChanged();
	}
	// ---------------------------------------------------------------------
	//
	// (ワークスペース実装)
	//
	// ---------------------------------------------------------------------
	public String getWorkSpaceName() {
		return MappingEditor.WKS_SCRIPT;
	}

	public void load(MapDocument mapDoc) throws MessageException {
		// Detaching from the previous document first stops its callbacks from marking this panel
		// once another document is shown.
		if(mapDocument != null)	mapDocument.removeMapDocumentListener(this);

		mapDocument = mapDoc;

		reload();

		mapDocument.addMapDocumentListener(this);
	}

	void close() {
		if(mapDocument != null) mapDocument.removeMapDocumentListener(this);
		removeScriptEditor();
		if(tipwindow != null){ tipwindow.dispose(); tipwindow = null; }
	}

	/**
	 * Segments with a null direction count as INPUT, and any other value that is not exactly
	 * "INPUT" goes to the output panel. For example, directions null, "OUTPUT" and "INPUT" put the
	 * first and third on the left and the second on the right.
	 */
	private void reload() throws MessageException {

		MapDocument.DeclSegment[] msglist = mapDocument.getDeclSegments();
		Vector inputMsgs = new Vector(),
		       outputMsgs = new Vector();

		for(int i = 0; i < msglist.length; i++){
			String dir = msglist[i].getDirection();            // フィールドの方向

			if(dir == null) dir = "INPUT";

			if(dir.equals("INPUT")){
	 			inputMsgs.addElement(msglist[i]);
			}else{
				outputMsgs.addElement(msglist[i]);
			}
		}
		inputMsgPanel.load(inputMsgs);
		outputMsgPanel.load(outputMsgs);

		msgStructChanged = false;
		lastModifie = mapDocument.getLastModifie();
	}

	public void saveBack() throws MessageException {
	}

	public void review() throws MessageException {
		// The check for a height over 20 keeps the first divider centring from running before the
		// pane has been laid out.
		if( !resized && getHeight() > 20){
			resized = true;
			resetDivider();
		}

		boolean changed = msgStructChanged;
		if(!changed){
			MapDocument.DeclSegment[] msglist = mapDocument.getDeclSegments();
			for(int i = 0; i < msglist.length; i++){
				// The test is strictly greater, so a segment stamped with the same time as the
				// last reload does not cause a reload.
				if(msglist[i].getLastModifie() > lastModifie){
					changed = true;
					break;
				}
			}
		}
		if(changed){
			reload();
		}

		scriptEditor.requestFocus();
	}

	public void messageItemSelected(String id, int line){
		// A line number of zero or less is ignored.
		if(line > 0){
			scriptEditor.selectLine(line);
		}
	}

	/**
	 * Returns null when no Frame is found among the ancestors; showToolTipWindow then shows
	 * nothing.
	 */
	private java.awt.Frame getFrame() {
		java.awt.Container parent = this;
		while(parent != null && (parent instanceof java.awt.Frame) == false){
			parent = parent.getParent();
		}
		return (parent != null) ? (java.awt.Frame) parent : null;
	}

	/**
	 * Blank text shows nothing. The window is created once with the first text, and later calls
	 * only move it, so the text stays fixed until the window is disposed. It is placed 20 px right
	 * of and 20 px above the pointer in screen terms: pointer (100,50) on a component at screen
	 * (300,200) gives (420,230).
	 */
	private void showToolTipWindow(Component comp, int x, int y, String text) {
		if(text == null || text.trim().length() == 0) return;
		if(tipwindow == null){
			Frame f = getFrame();	// 親のフレームを取得
			if(f == null) return;
			tipwindow = new ToolTipWindow(f, text);
			Point pos = comp.getLocationOnScreen();
			x += 20; y -= 20;
			tipwindow.setLocation(x + pos.x, y + pos.y);
			tipwindow.setVisible(true);
	    }else{
			Point pos = comp.getLocationOnScreen();
			x += 20; y -= 20;
			tipwindow.setLocation(x + pos.x, y + pos.y);
	    }
	}

	private void hideToolTipWindow() {
		// Only hides the window; mouseReleased and close dispose of it.
		if(tipwindow != null) tipwindow.setVisible(false);
	}

	/**
	 * Converts a point from ref's coordinates to comp's through screen coordinates, changing and
	 * returning the given Point. With ref at screen (100,100) and comp at (400,100), point
	 * (450,20) becomes (550,120) on screen and then (150,20) in comp. Both must be showing,
	 * because getLocationOnScreen throws otherwise.
	 */
	private static Point refLacation(Component comp, Component ref, Point point){
		if(comp != ref){
			Point refScreen = ref.getLocationOnScreen();
			point.translate(refScreen.x, refScreen.y);
			Point compScreen = comp.getLocationOnScreen();
			point.translate(-compScreen.x, -compScreen.y);
		}
		return point;
	}

	// ---------------------------------------------------------------------
	// インタフェースMouseMotionListenerの実装
	// ---------------------------------------------------------------------
	public void mouseDragged(MouseEvent e) {
		// Drag events come from the component where the press happened, so the coordinates are in
		// dragSource's space and are converted to dropTarget's.
		int x = e.getX(),
		    y = e.getY();
		// Small moves are ignored: from a last point of (100,50), a move to (105,52) is skipped
		// and a move to (105,55) is handled.
		if( Math.abs(x - dragX) < 8 && Math.abs(y - dragY) < 4 ) return;
		dragX = x;
		dragY = y;

		SchemaViewer inputViewer = inputMsgPanel.getViewer();
		SchemaViewer outputViewer = outputMsgPanel.getViewer();

		// This only acts when a viewer press set dragSource and the pointer is over a listened
		// component.
		if(dragSource != null && dropTarget != null){
			boolean accepted = false;
			Point pos = refLacation(dropTarget, dragSource, e.getPoint());
			if(inputViewer != null
			   && dropTarget == inputViewer.getDragComponent()){
				accepted = inputViewer.dragOver(dragSource, pos.x, pos.y, dragText);
			}else if(outputViewer != null
			   && dropTarget == outputViewer.getDragComponent()){
				accepted = outputViewer.dragOver(dragSource, pos.x, pos.y, dragText);
			}else if(dropTarget == scriptEditor.getDragComponent()){
				accepted = scriptEditor.dragOver(dragSource, pos.x, pos.y, dragText);
			}
	
			if(accepted){
				if(dragSource.getCursor() != enDropCursor){
					dragSource.setCursor(enDropCursor);
				}
			}else{
				if(dragSource.getCursor() != disDropCursor){
					dragSource.setCursor(disDropCursor);
				}
			}

			showToolTipWindow(dragSource, x, y, dragText);
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	// ---------------------------------------------------------------------
	// インタフェースMouseListener の実装
	// ---------------------------------------------------------------------
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * A press without the left button opens the edit menu's popup at the pointer over any listened
	 * component, after refreshing which items are enabled. This panel is added as a popup listener
	 * so that the menu's invoker can be restored when the popup closes.
	 */
	public void mousePressed(MouseEvent e){
		if((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0){
			if(e.getComponent() == scriptEditor.getDragComponent()){
				JPopupMenu popmenu = getMenu().getPopupMenu();
				popmenu.addPopupMenuListener(this);
				setMenuStatus();
				popmenu.show(e.getComponent(), e.getX(), e.getY());
			}else{
				JPopupMenu popmenu = getMenu().getPopupMenu();
				popmenu.addPopupMenuListener(this);
				setMenuStatus();
				popmenu.show(e.getComponent(), e.getX(), e.getY());
			}
			activeDrag = false;
			return ;
		}

		// A left press clears earlier drag state. Only a press in a viewer's drag component starts
		// a new drag, so presses in the script editor or the text fallback leave dragSource null.
		activeDrag = false;
		dragSource = null;
		dropTarget = null;

		SchemaViewer inputViewer = inputMsgPanel.getViewer();
		SchemaViewer outputViewer = outputMsgPanel.getViewer();

		int x = e.getX(),
		    y = e.getY();
		Component c = e.getComponent();
		if(inputViewer != null && c == inputViewer.getDragComponent()){
			dragSource = c;
			dropTarget = c;	
			activeDrag = inputViewer.dragStart(dragSource, x, y);
			// The selection is read after dragStart so that it reflects what the press selected.
			dragText = inputViewer.getSelectedText();
		}else if(outputViewer != null && c == outputViewer.getDragComponent()){
			dragSource = c;
			dropTarget = c;	
			activeDrag = outputViewer.dragStart(dragSource, x, y);
			dragText = outputViewer.getSelectedText();
		}
		dragY = dragX = -1;
	}

	/**
	 * When the drop is on a viewer and it accepts, the line inserted puts the output item on the
	 * left. Dragging input item A onto output item B inserts "B\t=\tA;\n", and dragging B onto A
	 * gives the same line. A drop on the editor inserts the dragged text as it is. Afterwards the
	 * tooltip is disposed, the cursor is reset and the drag state is cleared.
	 */
	public void mouseReleased(MouseEvent e){
		SchemaViewer inputViewer = inputMsgPanel.getViewer();
		SchemaViewer outputViewer = outputMsgPanel.getViewer();

		if(dragSource != null){
			if(dropTarget != null){
				String s;
				Point pos = refLacation(dropTarget, dragSource, e.getPoint());
				if(inputViewer != null
				   && dropTarget == inputViewer.getDragComponent()){	
					boolean dropped = inputViewer.drop(dragSource, pos.x, pos.y, dragText);
					if(dropped){
						s = inputViewer.getSelectedText();
						s = dragText + "\t=\t" + s + ";\n";
						// The editor is given the release point converted to its own coordinates,
						// even though the drop landed on a viewer.
						pos = refLacation(scriptEditor, dragSource, e.getPoint());
						scriptEditor.drop(dragSource, pos.x, pos.y, s);
					}
				}else if(outputViewer != null
				   && dropTarget == outputViewer.getDragComponent()){	
					boolean dropped = outputViewer.drop(dragSource, pos.x, pos.y, dragText);
					if(dropped){		
						s = outputViewer.getSelectedText();
						s = s + "\t=\t" + dragText + ";\n";
						pos = refLacation(scriptEditor, dragSource, e.getPoint());
						scriptEditor.drop(dragSource, pos.x, pos.y, s);
					}
				}else if(dropTarget == scriptEditor.getDragComponent()){
					scriptEditor.drop(dragSource, pos.x, pos.y, dragText);
				}
			}
			if(tipwindow != null){ tipwindow.dispose(); tipwindow = null; }
			if(dragSource.getCursor() != defaultCursor){
				dragSource.setCursor(defaultCursor);
			}
		}
		activeDrag = false;
		dropTarget = null;
		dragSource = null;
		dragY = dragX = -1;
	}

	public void mouseEntered(MouseEvent e){
		// During a drag, the listened component the pointer enters becomes the drop target.
		if(dragSource != null){
			dropTarget = e.getComponent();
		}
	}

	public void mouseExited(MouseEvent e){
		if(dragSource != null){
			dragSource.setCursor(defaultCursor);
		}
		// Clearing the target means a release outside any listened component drops nothing.
		dropTarget = null;
	}

	// ---------------------------------------------------------------------
	// ポップアップメニューインターフェースの実装
	// ---------------------------------------------------------------------
	public void popupMenuWillBecomeVisible(PopupMenuEvent e){
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
		// Restoring the menu as invoker lets the same popup work again as the JMenu's dropdown.
		// Removing the listener keeps repeated right-clicks from piling up registrations.
		JPopupMenu  popmenu = (JPopupMenu)e.getSource();
		popmenu.setInvoker(menu);
		popmenu.removePopupMenuListener(this);
	}

	public void popupMenuCanceled(PopupMenuEvent e){
	}

	public JToolBar getToolBar() {
        if(toolBar == null){
     		// Built from scriptEditor's actions, so the editor must be set before the first call.
     		toolBar = createToolbar(toolBarNames);
		}
        return toolBar;
	}

	public JMenu getMenu() {
		if(menu == null){
			menu = creatMenu(editMenus);
		}
		return menu;
	}

    void cmd_compile() {
	}

	void cmd_run() {
	}
	//
	// インタフェースMapDocListenerの実装
	//
	public void renamed(String oldName, String newName) {
		// These callbacks only set a flag; the reload waits until the next review.
		msgStructChanged = true;
	}

	public void inserted(String newName, int index) {
		msgStructChanged = true;
	}

	public void removed(String msgName) {
		msgStructChanged = true;
	}

	// ---------------------------------------------------------------------
	//
	// コマンドソースの作成
	//
	// ---------------------------------------------------------------------
	private JToolBar createToolbar(String[] names) {
		// "-" entries become separators. Break reuses the editor's MARKLINE action, renaming it
		// and giving it an icon and tooltip on that shared action object. Run gets a new action
		// that calls cmd_run, and other names use the editor's actions, with no button made when
		// the action is null.
		JToolBar toolbar = new JToolBar();
		toolbar.setMargin(MappingEditor.toolBarInsets);
		toolbar.setFloatable(false);

		int n = names.length;
		for(int i = 0; i < n; i++){
			if(names[i].equals("-")){
				// セパレータ
				toolbar.addSeparator();

			}else{
				Action act;
				// トレースポイントの切り替え
				if( names[i].equals(CMD_BREAK) ){
					act = scriptEditor.getAction("MARKLINE");
					act.putValue(Action.NAME, CMD_BREAK);
					act.putValue( Action.SMALL_ICON,
								  ImageLoader.load("break.gif", CMD_BREAK) );
					act.putValue( Action.SHORT_DESCRIPTION,
								  MappingEditor.getMessage("CMD_BREAK") );
					act.setEnabled(true);

				// 実行
				}else if( names[i].equals(CMD_RUN) ) {
					act = new AbstractAction(CMD_RUN){
                                        public void actionPerformed(ActionEvent e){
											cmd_run();
										}
							};
					act.putValue( Action.SMALL_ICON, ImageLoader.load("run.gif", CMD_RUN) );
					act.putValue( Action.SHORT_DESCRIPTION,
								  MappingEditor.getMessage("CMD_RUN") );
					act.setEnabled(true);
				}else{
					// EditorKit に定義された別の操作
					act = scriptEditor.getAction(names[i]);
				}

				if(act != null){
					ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
					// Returning 0.5 centres the button vertically in the toolbar row.
					JButton bt = new JButton( icon ) {
									public float getAlignmentY(){ return 0.5f; }
								};
					// A click on a button does not take focus away, so the editor actions still
					// act on the focused script editor.
					bt.setRequestFocusEnabled(false);
					bt.setMargin(MappingEditor.toolBarImgButtonInsets);
					// The name lets setToolbarStatus pair the button with its action.
					bt.setName(names[i]);
					bt.setToolTipText((String)act.getValue(Action.SHORT_DESCRIPTION));
					bt.addActionListener(act);

					toolbar.add(bt);
					bt.setName(names[i]);
				}
			} // if-2
		} // for
		return toolbar;
	}

	/**
	 * Each row holds a name, a mnemonic, a check flag and an accelerator; "-" makes a separator.
	 * The title gets "(E)" added when it lacks an E, so a title without that letter still shows
	 * the mnemonic.
	 */
	private JMenu creatMenu(String[][] items) {

		String s;
        s = getMessage("MENU_EDIT");
		if(s.indexOf("E") < 0) s += "(E)";
		JMenu menu = new JMenu(s);
		menu.setMnemonic('E');
		Font font1 = menu.getFont();
		// A plain 12-point font is applied to the menu and to each item.
		Font font = new Font(font1.getName(), Font.PLAIN, 12);
		menu.setFont(font);

		for(int i = 0; i < items.length; i++){
			String itemname = items[i][0];

			if(itemname.equals("-")){
				menu.addSeparator();
			}else{
				Action act;
				// トレースポイントの切り替え
				if( itemname.equals(CMD_BREAK) ){
					act = scriptEditor.getAction("MARKLINE");
					act.putValue(Action.NAME, CMD_BREAK);
					act.putValue( Action.SMALL_ICON, ImageLoader.load("break.gif", CMD_BREAK) );
					act.putValue( Action.SHORT_DESCRIPTION,
								  MappingEditor.getMessage("CMD_BREAK") );
					act.setEnabled(true);

				// 実行
				}else if( itemname.equals(CMD_RUN) ){
					act = new AbstractAction(CMD_RUN){
                                        public void actionPerformed(ActionEvent e){
											cmd_run();
										}
							};
					act.putValue(Action.SMALL_ICON, ImageLoader.load("run.gif", CMD_RUN));
					act.putValue( Action.SHORT_DESCRIPTION,
								   MappingEditor.getMessage("CMD_RUN") );
					act.setEnabled(true);
				// コンパイル
				}else if( itemname.equals(CMD_COMPILE) ){
					act = new AbstractAction(CMD_COMPILE){
                                        public void actionPerformed(ActionEvent e){
											cmd_compile();
										}
							};
					act.putValue( Action.SHORT_DESCRIPTION,
								  MappingEditor.getMessage("CMD_COMPILE") );
					act.setEnabled(true);
				}else{
					act = scriptEditor.getAction(itemname);
				}
				if(act != null){
					// ShortDescriptionにメニュー説明を定義
					s = (String)act.getValue(Action.SHORT_DESCRIPTION);
					if(items[i][1] != null
					   && s.indexOf(items[i][1]) < 0)  s = s + "(" + items[i][1] + ")";
					// A non-null third element makes a check box item, selected only when it is
					// "Y".
					JMenuItem menuItem = (items[i][2] == null) ? new JMenuItem(s)
					                                           : new JCheckBoxMenuItem(s);
					menuItem.setName(itemname);
					menu.add(menuItem);

					ImageIcon icon = (ImageIcon) act.getValue(Action.SMALL_ICON);
					if(icon == null) icon = ImageLoader.load("empty.gif", "");
					menuItem.setIcon(icon);
					menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
					menuItem.addActionListener(act);

					// ShotcutenKey
					if(items[i][1] != null){
						menuItem.setMnemonic(items[i][1].charAt(0));
					}
					if(items[i][2] != null){
						menuItem.setSelected(items[i][2].equals("Y"));
					}
					// The text "mask:key" is split at the colon, so "2:90" gives getKeyStroke(90,
					// 2). Text without a colon is a key code with no modifiers. Text that cannot
					// be parsed is ignored and leaves the item with no accelerator.
					if(items[i][3] != null){
						try{
							s = items[i][3];
							int colon = s.indexOf(":");
							if( colon >= 0 ){
								int mask  = Integer.parseInt( s.substring(0, colon) );
								int keyid = Integer.parseInt( s.substring(colon + 1) );
								menuItem.setAccelerator( KeyStroke.getKeyStroke(keyid, mask) );
							}else{
								int keyid = Integer.parseInt(s);
								menuItem.setAccelerator( KeyStroke.getKeyStroke(keyid, 0) );
							}
						}catch(Exception ex){
						}
					}
					menuItem.setFont(font);
				}
			}
		}
		return menu;
	}
	/////////////////////////////////////////////////////////////////////////
	/**
	 * メッセージパネル
	 */
	/////////////////////////////////////////////////////////////////////////
    class MessagePanel extends JPanel {
		/**
		 * The combo lists the segments in the same order as msgs, so a combo index picks its
		 * segment. view is the current schema viewer, or null when the text fallback is shown at
		 * component index 1.
		 */
		ComboTextFieldEx msgList;
		Vector msgs;
		SchemaViewer view;

		public MessagePanel(){
			setBackground(Color.white);
			setLayout(new BorderLayout());
			setBorder(MappingEditor.defaultBorder);

			msgList = new ComboTextFieldEx(false){
							// Any change of value shows the segment at the combo's selected index.
							public boolean valueChanged(Object source, String value){
								selectMessage(getSelectedIndex());
								return true;
							}
						};
			add(msgList, BorderLayout.NORTH);
		}

		public void load(Vector msgs) {
			// Events are off while the combo is refilled, so clearing and adding items does not
			// call selectMessage on the old vector.
			msgList.setEnabledEvent(false);
			msgList.removeAllItems();

			if(getComponentCount() > 1)   remove(1);
			view = null;

			int n = msgs.size();
			for(int i = 0; i < n; i++){
				MapDocument.DeclSegment msg =
						(MapDocument.DeclSegment)msgs.elementAt(i);
				String dir = msg.getDirection();
				if(dir == null) dir = "INPUT";
				// A segment named Order of type XML with a null direction is listed as "Order[XML
				// -- INPUT]".
				String s = msg.getMsgName() + "["
				             + msg.getMsgType() + " -- " + dir + "]";
				msgList.addItem(s);
			}

			this.msgs = msgs;
			// The first segment is shown at once; selectedMessage turns combo events back on.
			if(msgList.getItemCount() > 0){
				selectMessage(0);
				msgList.setEnabledEvent(true);
			}else{
				revalidate();
				repaint();
			}
		}

		public SchemaViewer getViewer() {
			return view;
		}

		/**
		 * Uses a schema viewer when one can be built and loaded; otherwise it falls back to a
		 * read-only text view of the segment's schema document.
		 */
		private void selectMessage(int index){
			if(msgs == null || index < 0 || index > msgs.size()) return ;
			MapDocument.DeclSegment msg = (MapDocument.DeclSegment)msgs.elementAt(index);

			msgList.setEnabledEvent(false);

			view = createViewer(msg);
			Component comp;
			if(view != null){
				comp = createViewerComponent(view);
			}else{
				comp = createTextComponent(msg);
			}
			Component viewComp = comp;
			selectedMessage(viewComp);
		}

		private SchemaViewer createViewer(MapDocument.DeclSegment msg) {
			SchemaViewer view = null;
			// Any exception while getting the factory or loading the viewer yields null, which
			// picks the text fallback.
			try{
				VisualMessageFactory factory = VisualMessageFactory.getInstance();
				view = factory.createSchemaViewer(msg.getMsgType());
				view.load(msg.getProperties(), msg.getSchemaModel());
			}catch(Exception e){
				view = null;
			}
			return view;
		}

		private Component createViewerComponent(SchemaViewer view) {
			Component comp,
			          viewer = view.getViewer();
			// A scroll pane, tabbed pane or panel is used as it is; any other viewer is wrapped in
			// a new scroll pane.
			if((viewer instanceof JScrollPane) ||
			   (viewer instanceof JTabbedPane) ||
			   (viewer instanceof JPanel) ){
				comp = viewer;
			}else{
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.getViewport().add(viewer);
				scrollPane.invalidate();
				scrollPane.repaint();
				comp = scrollPane;
			}

			// Hooking the drag component routes presses, drags and focus in this viewer to the
			// outer panel's handlers.
			Component c = view.getDragComponent();
			c.addMouseListener(ScriptEditorPanel.this);
			c.addMouseMotionListener(ScriptEditorPanel.this);
			c.addFocusListener(ScriptEditorPanel.this);

			if(mapFileDropListener != null) {
				new DropTarget(c, mapFileDropListener);
			}
			return comp;
		}

		private Component createTextComponent(MapDocument.DeclSegment msg) {
			// The text fallback gets mouse and focus listeners only; a press here opens the popup
			// or clears drag state but never starts a drag.
			TextEditorPanel te = new TextEditorPanel();
			te.setEditable(false);
			Component c = te.getDragComponent();
			c.addMouseListener(ScriptEditorPanel.this);
			c.addFocusListener(ScriptEditorPanel.this);

			if(mapFileDropListener != null) {
				new DropTarget(c, mapFileDropListener);
			}

			te.setDocument(msg.getSchemaDocument());
			return te;
		}

		private void selectedMessage(Component comp) {
			// The old centre component is removed along with this panel's listeners on it before
			// the new one is added.
			if(getComponentCount() > 1){
				Component c = getComponent(1);
				c.removeMouseListener(ScriptEditorPanel.this);
				c.removeMouseMotionListener(ScriptEditorPanel.this);
				c.removeFocusListener(ScriptEditorPanel.this);
				remove(1);
			}
			add(comp, BorderLayout.CENTER);
			revalidate();
			repaint();
			msgList.setEnabledEvent(true);
		}
	}
	// ---------------------------------------------------------------------
	// ツールチップを表示するウィンドウ
	// ---------------------------------------------------------------------
	static class ToolTipWindow extends JWindow implements WindowListener {
		/**
		 * The label shows the text given to the constructor, and the window is packed to fit it.
		 */
		JLabel  label;
		String text = "";

		ToolTipWindow(java.awt.Frame frame, String text){
			super(frame);
			label = new JLabel();

			JPanel tipPanel = new JPanel();
			tipPanel.setBorder(BorderFactory.createEtchedBorder());
			tipPanel.setBackground(Color.yellow);
			tipPanel.setLayout(new BorderLayout());
			tipPanel.add(label, BorderLayout.CENTER);

			setContentPane(tipPanel);
			label.setText(text);
			pack();
			toFront();
		}

		public void windowOpened(WindowEvent e){}
		public void windowClosing(WindowEvent e){}
		public void windowClosed(WindowEvent e){}
		public void windowIconified(WindowEvent e){}

		/**
		 * When this event reaches the window, it hides itself.
		 */
		public void windowDeiconified(WindowEvent e){
			setVisible(false);
		}
		public void windowActivated(WindowEvent e){}
		/**
		 * Losing activation also hides the window.
		 */
		public void windowDeactivated(WindowEvent e){
			setVisible(false);
		}
	}
}
