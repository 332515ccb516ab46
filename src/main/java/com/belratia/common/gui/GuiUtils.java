/*
 * Static helpers build Swing menus, toolbars, panels and text views from tables of Actions, and
 * give text components a right-click edit menu, keyboard shortcuts and undo/redo. The menu and
 * toolbar builders look up each item name in the caller's Hashtable of Actions, skip names that
 * have no entry, and treat "-" as a separator. addPopmenu wires a text component's own editor-kit
 * actions into a popup menu and registers matching keystrokes. It can also attach an UndoHandler
 * to the component's document, and it installs a PopupMenuHandeler that refreshes item enabled
 * states each time the menu opens. Labels come from a per-language message catalog loaded with the
 * class, and icons come through ImageLoader.
 */
package com.belratia.common.gui;

import com.belratia.common.lang.MessageCatalog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This is a helper class for GUI Application
 */
public class GuiUtils {
    /**
     * 3D Border
     */
    public static final Border raisedBorder =
        new BevelBorder(BevelBorder.RAISED);
    /**
     * The white highlight and gray shadow fix the bevel colours instead of deriving them from the
     * component's background.
     */
    public static final Border lightLoweredBorder = new BevelBorder(
        BevelBorder.LOWERED, Color.white, Color.gray);
    /**
     * This one instance serves as the lowered border for every panel made by createHorizontalPanel
     * and createVerticalPanel.
     */
    public static final Border loweredBorder =
        new SoftBevelBorder(BevelBorder.LOWERED);

    /**
     * Font
     */
    public static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    public static final Font boldFont = new Font("Dialog", Font.BOLD, 12);
    public static final Font bigFont = new Font("Dialog", Font.PLAIN, 18);
    public static final Font bigBoldFont = new Font("Dialog", Font.BOLD, 18);
    public static final Font reallyBigFont = new Font("Dialog", Font.PLAIN, 24);
    public static final Font reallyBigBoldFont = new Font("Dialog", Font.BOLD,
            24);

    /** Default Look&Feel Class Name */
    public static final String lookAndFeelClassName =
        UIManager.getSystemLookAndFeelClassName();

    /**
     * The catalog is found the same way as in FindDialog: the simple class name is replaced by
     * MessageCatalog_ plus a language, English is the fallback, and the process exits when neither
     * loads.
     */
    static MessageCatalog msgCatalog;
    static {
        String lang = System.getProperty("user.msg.lang", null);
        if (lang == null) 
            lang = Locale.getDefault().getLanguage();
        String classbase = GuiUtils.class.getName();
        int k = classbase.lastIndexOf(".");
        if (k > 0) classbase = classbase.substring(0, k + 1);
        classbase += "MessageCatalog_";
        try {
            msgCatalog = (MessageCatalog)
                         Class.forName(classbase + lang).newInstance();
        } catch (Exception e) {
            try {
                msgCatalog = (MessageCatalog)
                    Class.forName(classbase + "en").newInstance();
            } catch (Exception e1) {
                System.out.println(e1);
                System.exit(1);
            }
        }
    }

    public static String getMessage(String MsgId) {
        return msgCatalog.getMessage(MsgId);
    }

    /**
     * The parameter values go to the catalog for messages that take arguments, and the catalog
     * decides how they are substituted.
     */
    public static String getMessage(String MsgId, String[] parameter) {
        return msgCatalog.getMessage(MsgId, parameter);
    }

    /**
     * Loads an image
     *
     * @param name the name of the image, without the ".gif" extension
     * @return an image loaded
     */
    public static ImageIcon loadImageIcon(String name) {
        // The name gets .gif appended for the file and is reused as the description, e.g. "undo"
        // loads images/undo.gif described as "undo".
        return ImageLoader.load(name + ".gif", name);
    }

    /**
     * Loads an image
     *
     * @param filename the file name of the image
     * @param desc the description of image
     * @return an image loaded
     */
    public static ImageIcon loadImageIcon(String filename, String desc) {
        // ImageLoader caches results by file name, so repeated calls return the same ImageIcon,
        // and it returns null when loading throws.
        return ImageLoader.load(filename, desc);
    }

    /**
     * Set look&feel 
     *
     * @param lf Class name of look&feel
     * @param c root component
     */
    public static void setLookAndFeel(String lf, Component c) {
        try {
            // The current global look and feel is saved and put back afterwards, so only the tree
            // under c is restyled and components created later keep the old look.
            LookAndFeel bak = UIManager.getLookAndFeel();
            UIManager.setLookAndFeel(lf);
            SwingUtilities.updateComponentTreeUI(c);
            UIManager.setLookAndFeel(bak);
        } catch (UnsupportedLookAndFeelException exc) {
            // If the requested look is unsupported, the cross-platform look is installed globally
            // and is not restored, unlike the normal path.
            try {
                UIManager.setLookAndFeel(UIManager
                    .getCrossPlatformLookAndFeelClassName());
                SwingUtilities.updateComponentTreeUI(c);
            } catch (Exception exc2) {
                System.err.println("Could not load LookAndFeel: " +
                    exc2);
            }
        } catch (Exception exc) {
            // Other failures, such as an unknown class name, are only logged, and if setting lf
            // itself threw, nothing has changed.
            System.err.println("Could not load LookAndFeel: " + exc);
        }
    }

    /**
     * Creates menu
     *
     * @param menuName menu name
     * @param items menu items
     */
    public static JMenu createMenu(String menuName, String[][] items,
            Hashtable actions) {
        JMenu menu = new JMenu(menuName);
        Font oldFont = menu.getFont();
        // The menu and its items use a plain 12-point font in the menu's current font family.
        Font font = new Font(oldFont.getName(), Font.PLAIN, 12);
        menu.setFont(font);
        // Each row holds: [0] the action key, or "-" for a separator; [1] a mnemonic string or
        // null; [2] null for a plain item, or else a check box item that is selected only when [2]
        // is "Y"; [3] an accelerator or null. Rows whose action is found must have at least four
        // entries, because [1] to [3] are all read.
        for (int i = 0; i < items.length; i++) {
            String itemname = items[i][0];
            if (itemname.equals("-")) {
                menu.addSeparator();
                continue;
            }
            Action act = null;
            // A name with no entry yields null and creates no item, and a failed lookup, including
            // one on a null table, is treated the same way.
            try { act = (Action) actions.get(itemname); } catch (Exception e) {}
            if (act != null) {
                String dec = (String) act.getValue(Action.SHORT_DESCRIPTION);
                // The mnemonic is appended in parentheses only when the description does not
                // already contain it, and the match is case-sensitive. For example, "Open" with
                // "P" becomes "Open(P)", while "Save" with "S" stays as it is.
                if (items[i][1] != null && dec.indexOf(items[i][1]) < 0) {
                    dec += "(" + items[i][1] + ")";
                }
                JMenuItem menuItem = (items[i][2] == null) ?
                    new JMenuItem(dec) : new JCheckBoxMenuItem(dec);
                menuItem.setName(itemname);
                menu.add(menuItem);
                // The icon goes to the left of the text, and items whose action has no SMALL_ICON
                // stay text-only.
                ImageIcon icon = (ImageIcon) act
                    .getValue(Action.SMALL_ICON);
                if (icon != null) {
                    menuItem.setIcon(icon);
                    menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
                }
                // The action is added only as a listener, so the item's label, enabled state and
                // icon do not follow later changes to the action.
                menuItem.addActionListener(act);
                if (items[i][1] != null) {
                    // Only the first character of [1] is used, e.g. "F" and "File" both give
                    // mnemonic F.
                    menuItem.setMnemonic(items[i][1].charAt(0));
                }
                if (items[i][2] != null) {
                    menuItem.setSelected(items[i][2].equals("Y"));
                }
                if (items[i][3] != null) {
                    try {
                        String s = items[i][3];
                        // The format is "modifiers:keycode" or just "keycode", as decimal ints
                        // passed to KeyStroke.getKeyStroke, e.g. "2:83" gives getKeyStroke(83, 2).
                        // A malformed string is ignored, leaving the item with no accelerator.
                        int k = s.indexOf(":");
                        if (k >= 0) {
                            int mask = Integer.parseInt(s.substring(0, k));
                            int keyid = Integer.parseInt(s.substring(k + 1));
                            menuItem.setAccelerator(
                                KeyStroke.getKeyStroke(keyid, mask));
                        } else {
                            int keyid = Integer.parseInt(s);
                            menuItem.setAccelerator(
                                KeyStroke.getKeyStroke(keyid, 0));
                        }
                    } catch (Exception e) {}
                }
                menuItem.setFont(font);
            }
        }
        return menu;
    }

    /** 
     * Creates tool bar
     * 
     * @param names tool bar item names
     * @param actions table of Actions
     */
    public static JToolBar createToolbar(String[] names, Hashtable actions) {
        // Zero margins and a non-floatable bar keep the toolbar fixed in place and tight around
        // its buttons.
        JToolBar toolbar = new JToolBar();
        toolbar.setMargin(new Insets(0,0,0,0));
        toolbar.setFloatable(false);
        int n = names.length;
        for (int i = 0; i < n; i++) {
            if (names[i].equals("-")) {
                toolbar.addSeparator();
                continue;
            }
            // Unlike createMenu, this lookup is not guarded, so actions must be non-null, though
            // names without an entry are still skipped.
            Action act = (Action)actions.get(names[i]);
            if (act != null) {
                ImageIcon icon = (ImageIcon) act
                    .getValue(Action.SMALL_ICON);
                // Returning 0.5 centres each button vertically in the toolbar's horizontal layout,
                // whatever its height.
                JButton bt = new JButton(icon) {
                    public float getAlignmentY() {
                        return 0.5f;
                    }
                };
                // Clicking a button does not pull focus from the component being edited.
                bt.setRequestFocusEnabled(false);
                bt.setMargin(new Insets(1, 1, 1, 1));
                bt.setName(names[i]);
                // Only the icon is shown, and the action's SHORT_DESCRIPTION becomes the tooltip.
                bt.setToolTipText((String) act
                    .getValue(Action.SHORT_DESCRIPTION));
                bt.addActionListener(act);
                toolbar.add(bt);
            }
        }
        return toolbar;
    }

    /**
     * Children are laid out left to right, and threeD adds the shared lowered border.
     */
    public static JPanel createHorizontalPanel(boolean threeD) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        if (threeD) p.setBorder(loweredBorder);
        return p;
    }

    public static JPanel createVerticalPanel(boolean threeD) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        if (threeD) p.setBorder(loweredBorder);
        return p;
    }

    /**
     * The text area is read-only, and lineWrap breaks long lines at the view width.
     */
    public static JTextArea createTextView(boolean lineWrap) {
        JTextArea text = new JTextArea();
        text.setLineWrap(lineWrap);
        text.setEditable(false);
        return text;
    }

    public static Frame getFrame(Component c) {
        Component parent = c;

        // The loop walks up the parent chain to the first Frame, and the method returns null when
        // c is null or has no Frame ancestor.
        while (parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }

        if (parent != null)
            return (Frame) parent;

        return null;
    }

    /**
     * This adds Ctrl+Insert copy, Shift+Insert paste and Delete delete-next-char to the component,
     * active while it has focus. Each action is found by NAME among the component's own actions
     * and then enabled.
     */
    public static void addWindowsEditorHotKey(JTextComponent textComponent) {
        Action[] actions = textComponent.getActions();

        Action act = findAction(DefaultEditorKit.copyAction, actions);
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                KeyEvent.CTRL_MASK);
        textComponent.registerKeyboardAction(act, key, JComponent.WHEN_FOCUSED);
        act.setEnabled(true);

        act = findAction(DefaultEditorKit.pasteAction, actions);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                  KeyEvent.SHIFT_MASK);
        textComponent.registerKeyboardAction(act, key, JComponent.WHEN_FOCUSED);
        act.setEnabled(true);

        act = findAction(DefaultEditorKit.deleteNextCharAction, actions);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        textComponent.registerKeyboardAction(act, key, JComponent.WHEN_FOCUSED);
        act.setEnabled(true);
    }

    public static void addPopmenu(JTextComponent textComponent) {
        addPopmenu(textComponent, true, true);
    }

    public static void addPopmenu(JTextComponent textComponent,
                    boolean surpportUndo, boolean surpportHotKey) {
        JPopupMenu menu  = new JPopupMenu();
        Action[] actions = textComponent.getActions();
        // Each slot matches the popup's child index, separators included: cut 0, copy 1, paste 2,
        // separator 3, select all 4, separator 5, delete 6, undo 7, redo 8. PopupMenuHandeler
        // reads actions[i] by component index, so slots 3, 5 and 9 stay null, and the menu.add
        // order cannot change without renumbering.
        Action[] menuActions = new Action[10];

        // This calls the two-argument loader, so "cut.gif" is the literal file name and no extra
        // extension is added.
        JMenuItem item = menu.add(
                             new JMenuItem(getMessage("CMD_CUT"),
                                 loadImageIcon("cut.gif", "CUT")));
        item.addActionListener(menuActions[0] =
            findAction(DefaultEditorKit.cutAction, actions));
        item.setName(DefaultEditorKit.cutAction);
        if (surpportHotKey) {
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                KeyEvent.CTRL_MASK);
            item.setAccelerator(key);
            // The item's accelerator shows the shortcut in the menu, and registering the key on
            // the component also makes it work whenever the component has focus.
            textComponent.registerKeyboardAction(menuActions[0],
                          key, JComponent.WHEN_FOCUSED);
        }
        item = menu.add(
                   new JMenuItem(getMessage("CMD_COPY"),
                       loadImageIcon("copy.gif", "COPY")));
        item.addActionListener(menuActions[1] =
            findAction(DefaultEditorKit.copyAction, actions));
        item.setName(DefaultEditorKit.copyAction);
        if (surpportHotKey) {
            // Copy uses Ctrl+Insert rather than Ctrl+C, as addWindowsEditorHotKey does, and paste
            // below likewise uses Shift+Insert.
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                KeyEvent.CTRL_MASK);
            item.setAccelerator(key);
            textComponent.registerKeyboardAction(menuActions[1],
                          key, JComponent.WHEN_FOCUSED);
        }
        item = menu.add(
                   new JMenuItem(getMessage("CMD_PASTE"),
                       loadImageIcon("paste.gif", "PASTE")));
        item.addActionListener(menuActions[2] =
            findAction(DefaultEditorKit.pasteAction, actions));
        item.setName(DefaultEditorKit.pasteAction);
        if (surpportHotKey) {
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                KeyEvent.SHIFT_MASK);
            item.setAccelerator(key);
            textComponent.registerKeyboardAction(menuActions[2],
                          key, JComponent.WHEN_FOCUSED);
        }
        menu.addSeparator();
        item = menu.add(
                   new JMenuItem(getMessage("CMD_SELECTALL")));
        item.addActionListener(menuActions[4] =
            findAction(DefaultEditorKit.selectAllAction, actions));
        item.setName(DefaultEditorKit.selectAllAction);
        if (surpportHotKey) {
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_A,
                                KeyEvent.CTRL_MASK);
            item.setAccelerator(key);
            textComponent.registerKeyboardAction(menuActions[4],
                          key, JComponent.WHEN_FOCUSED);
        }
        menu.addSeparator();
        item = menu.add(
                    new JMenuItem(getMessage("CMD_DELETE"),
                        loadImageIcon("delete.gif", "DELETE")));
        item.addActionListener(menuActions[6] =
            findAction(DefaultEditorKit.deleteNextCharAction, actions));
        item.setName(DefaultEditorKit.deleteNextCharAction);
        if (surpportHotKey) {
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
            item.setAccelerator(key);
            textComponent.registerKeyboardAction(menuActions[6],
                          key, JComponent.WHEN_FOCUSED);
        }
        // Each call creates its own UndoHandler, so every text component keeps a separate undo
        // history.
        UndoHandler undoHandler = null;
        if (surpportUndo) {
            undoHandler = new UndoHandler();
            item = menu.add(
                       new JMenuItem(getMessage("CMD_UNDO"),
                         loadImageIcon("undo.gif", "UNDO")));
            item.addActionListener(menuActions[7] = undoHandler.getUndoAction());
            item.setName("undo");
            if (surpportHotKey) {
                KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                    KeyEvent.CTRL_MASK);
                item.setAccelerator(key);
                textComponent.registerKeyboardAction(menuActions[7],
                              key, JComponent.WHEN_FOCUSED);
            }
            item = menu.add(
                       new JMenuItem(getMessage("CMD_REDO"),
                           loadImageIcon("redo.gif", "REDO")));
            item.addActionListener(menuActions[8] = undoHandler.getRedoAction());
            item.setName("redo");
            if (surpportHotKey) {
                // Redo is Ctrl+Shift+Z, and adding the two masks works because they are distinct
                // bits.
                KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                    InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK);
                item.setAccelerator(key);
                textComponent.registerKeyboardAction(menuActions[8],
                              key, JComponent.WHEN_FOCUSED);
            }
            // The listener is bound to the current document, so if the component is later given a
            // new document, undo stays attached to the old one.
            Document doc = textComponent.getDocument();
            // From here on, each undoable edit in the document goes to the handler's UndoManager,
            // which refreshes both the undo and redo items.
            doc.addUndoableEditListener(undoHandler);
            undoHandler.discardAllEdits();
            undoHandler.die();
        }
        // Passing menuActions lets the undo and redo items take their enabled state from their
        // actions each time the menu opens.
        PopupMenuHandeler handler = new PopupMenuHandeler(
                                        textComponent, menu, menuActions);
        textComponent.addMouseListener(handler);
    }

    /**
     * This is a linear match on each action's NAME that returns the first hit, or null when none
     * matches.
     */
    public static Action findAction(String name, Action[] actions) {
        for (int i = 0; i < actions.length; i++) {
            if (name.equals(actions[i].getValue(Action.NAME))) {
                return actions[i];
            }
        }
        return null;
    }

    /**
     * With no actions array, only the cut, copy, delete, paste and select-all items, found by
     * component name, get their enabled state refreshed, and other items keep theirs.
     */
    public static MouseListener getPopupMenuHandeler(
            JTextComponent textComponent, JPopupMenu menu) {
        return new PopupMenuHandeler(textComponent, menu, null);
    }

    /**
     * The cursor is set on c and then recursively on every descendant, overriding any cursor a
     * child had set for itself.
     */
    public static void setCursorToComponent(Component c, Cursor cursor) {
        c.setCursor(cursor);
        if (c instanceof Container) {
            Container cont = (Container) c;
            int count = cont.getComponentCount();
            for (int i = 0; i < count; i++) {
                setCursorToComponent(cont.getComponent(i), cursor);
            }
        }
    }

    /**
     * Shows the popup on a mouse press and refreshes item enabled states just before each showing.
     */
    static class PopupMenuHandeler implements MouseListener {
        JPopupMenu menu;
        Action[] actions;
        JTextComponent textComponent;

        public PopupMenuHandeler(JTextComponent textComponent, JPopupMenu menu,
                Action[] actions) {
            this.textComponent = textComponent;
            this.menu = menu;
            this.actions = actions;
        }

        public void mouseClicked(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {
            int mod = e.getModifiers();
            // The modifiers must equal a button mask exactly, so a right or middle press while
            // Shift, Ctrl or another button is held opens no menu.
            if (mod == MouseEvent.BUTTON3_MASK ||
                mod == MouseEvent.BUTTON2_MASK) {
                setMenuItemEnabled();
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}
        
        /**
         * Cut, copy and delete need a non-empty selection, so a selection starting and ending at 4
         * disables them, while paste and select all are always enabled. Any other item follows the
         * action at its own index, which relies on the slot layout built in addPopmenu.
         */
        private void setMenuItemEnabled() {
            boolean b = textComponent.getSelectionEnd() != 
                        textComponent.getSelectionStart();
            int n = menu.getComponentCount();
            for (int i=0; i<n; i++) {
                Component c = menu.getComponent(i);
                String name = c.getName();
                if (DefaultEditorKit.cutAction.equals(name) ||
                    DefaultEditorKit.copyAction.equals(name) ||
                    DefaultEditorKit.deleteNextCharAction.equals(name)) {
                    c.setEnabled(b);
                } else if (DefaultEditorKit.pasteAction.equals(name) ||
                           DefaultEditorKit.selectAllAction.equals(name)) {
                    c.setEnabled(true);
                } else if (actions != null && actions[i] != null) {
                    c.setEnabled(actions[i].isEnabled());
                }
            }
        }

    }

    /**
     * Shares an UndoManager with a RedoAction, and both refresh after each undo, because undoing
     * makes a redo available.
     */
    public static class UndoAction extends AbstractAction {
        private UndoManager undo;
        private RedoAction redoAction;
    
        public UndoAction(UndoManager undo) {
            super("undo");
            this.undo = undo;
            setEnabled(false);
        }
    
        public void actionPerformed(ActionEvent e) {
            // A failed undo is ignored, and update() below still brings the enabled state and
            // label back in line with the manager.
            try {
                undo.undo();
            } catch (CannotUndoException e1) {
            }
            update();
            if (redoAction != null) {
                redoAction.update();
            }
        }
    
        public void setRedoAction(RedoAction redoAction) {
            this.redoAction = redoAction;
        }
    
        /**
         * While something can be undone, the action is enabled and its NAME is the manager's undo
         * presentation name; otherwise it is disabled and reset to "undo".
         */
        protected void update() {
            if (undo.canUndo()) {
                setEnabled(true);
                putValue(Action.NAME, undo.getUndoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "undo");
            }
        }
    }
    
    /**
     * Mirrors UndoAction for redo, and both actions refresh after each redo.
     */
    public static class RedoAction extends AbstractAction {
        private UndoManager undo;
        private UndoAction undoAction;
    
        public RedoAction(UndoManager undo) {
            super("redo");
            this.undo = undo;

            setEnabled(false);
        }
    
        public void actionPerformed(ActionEvent e) {
            try {
                undo.redo();
            } catch (CannotRedoException e1) {
            }
            update();
            if (undoAction != null) {
                undoAction.update();
            }
        }
    
        public void setUndoAction(UndoAction undoAction) {
            this.undoAction = undoAction;
        }
    
        protected void update() {
            if (undo.canRedo()) {
                setEnabled(true);
                putValue(Action.NAME, undo.getRedoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "redo");
            }
        }
    }
    
    public static class UndoHandler implements UndoableEditListener {
        /**
         * Field initialisers run in textual order, so undo exists before the two actions that wrap
         * it are built.
         */
        private UndoManager undo    = new UndoManager();
        private UndoAction undoAction = new UndoAction(undo);
        private RedoAction redoAction = new RedoAction(undo);
    
        /**
         * The actions are cross-linked, so each can refresh the other after it runs.
         */
        public UndoHandler() {
            undoAction.setRedoAction(redoAction);
            redoAction.setUndoAction(undoAction);
        }

        public UndoManager getUndoManager() {
            return undo;
        }
    
        public Action getUndoAction() {
            return undoAction;
        }
    
        public Action getRedoAction() {
            return redoAction;
        }

        public void discardAllEdits() {
            undo.discardAllEdits();
        }
       
        public void die() {
            undo.die();
        }

        /**
         * Each document edit is queued in the manager and both actions refresh, and a new edit
         * drops any pending redo in UndoManager, which disables redo here.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            undo.addEdit(e.getEdit());
            undoAction.update();
            redoAction.update();
        }
    }

}
