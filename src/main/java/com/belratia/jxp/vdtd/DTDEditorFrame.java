package com.belratia.jxp.vdtd;

import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DTDException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * A frame that edits one external DTD file with a DTDEditorPanel: open, save, save as and close
 * in its File menu, the panel's node commands in its tool bar. Entity and parameter-entity
 * panels open the file an entity names in a further frame of this kind (a sub editor, which
 * closes alone).
 */
public class DTDEditorFrame extends JFrame {

    /** Node commands of the panel shown in the tool bar. */
    static final String[] TOOLBAR_COMMANDS = {
        DTDEditorPanel.CMD_NEW_ELEMENT, DTDEditorPanel.CMD_NEW_SUBELEMENT,
        DTDEditorPanel.CMD_NEW_ATTDEF, DTDEditorPanel.CMD_NEW_ENTITY,
        DTDEditorPanel.CMD_NEW_NOTATION, DTDEditorPanel.CMD_NEW_PEREF,
        DTDEditorPanel.CMD_NEW_PI, DTDEditorPanel.CMD_NEW_COMMENT, null,
        DTDEditorPanel.CMD_NODECOPY, DTDEditorPanel.CMD_REMOVE,
        DTDEditorPanel.CMD_TO_UP, DTDEditorPanel.CMD_TO_DOWN, null,
        DTDEditorPanel.CMD_FINDNODE
    };

    protected DTDEditorPanel editorPanel = null;
    /** The file being edited, as a file path; null while unnamed. */
    protected String fileName = null;
    protected JToolBar toolBar = null;

    /**
     * @param subEditor true for a frame opened from another editor frame; its subclass closes
     *                  it alone.
     */
    public DTDEditorFrame(boolean subEditor) {
        super();
    }

    static String getMessage(String id) {
        return DTDEditorPanel.msgCatalog.getMessage(id);
    }

    static String getMessage(String id, String param) {
        return DTDEditorPanel.msgCatalog.getMessage(id, new Object[] {param});
    }

    /**
     * Builds the window: the editor panel, its tool bar and the File menu. The window is not
     * shown; callers place and show it.
     */
    public void start() {
        editorPanel = new DTDEditorPanel(true);
        editorPanel.setDTD(null, true);
        editorPanel.addStatusChangedListener(new StatusChangedListener() {
            public void statusChanged(int status, EventObject evt) {
                DTDEditorFrame.this.statusChanged();
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editorPanel, BorderLayout.CENTER);
        getContentPane().add(toolBar = createToolBar(), BorderLayout.NORTH);
        setJMenuBar(createMenuBar());

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closedWindow();
            }
        });
        setSize(760, 560);
        statusChanged();
    }

    private JToolBar createToolBar() {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        for (int i = 0; i < TOOLBAR_COMMANDS.length; i++) {
            if (TOOLBAR_COMMANDS[i] == null) {
                tb.addSeparator();
                continue;
            }
            Action act = editorPanel.getAction(TOOLBAR_COMMANDS[i]);
            if (act == null) continue;
            JButton bt = new JButton((javax.swing.Icon)act.getValue(Action.SMALL_ICON));
            bt.setName(TOOLBAR_COMMANDS[i]);
            bt.setToolTipText((String)act.getValue(Action.SHORT_DESCRIPTION));
            bt.setRequestFocusEnabled(false);
            bt.addActionListener(act);
            tb.add(bt);
        }
        return tb;
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu(getMessage("MENU_FILE"));
        menu.add(new AbstractAction(getMessage("CMD_OPEN_FILE")) {
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        menu.add(new AbstractAction(getMessage("CMD_SAVE_FILE")) {
            public void actionPerformed(ActionEvent e) {
                saveFile();
            }
        });
        menu.add(new AbstractAction(getMessage("CMD_SAVEAS_FILE")) {
            public void actionPerformed(ActionEvent e) {
                saveFileAs();
            }
        });
        menu.addSeparator();
        menu.add(new AbstractAction(getMessage("CMD_EXIT")) {
            public void actionPerformed(ActionEvent e) {
                closedWindow();
            }
        });
        bar.add(menu);
        return bar;
    }

    /**
     * Loads the DTD at the given URL or file path into the editor. isExternal is handed to
     * DTDDocument.load. A DTD that cannot be read is reported and leaves the editor as it was.
     */
    public boolean loadDTD(String url, boolean isExternal) {
        DTDDocument dtd = new DTDDocument();
        try {
            dtd.load(url, isExternal);
        } catch (DTDException e) {
            JOptionPane.showMessageDialog(this, "<" + e.getLineNumber() + ","
                + e.getColumnNumber() + "> " + e.getMessage());
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, url + "\n" + e.getMessage());
            return false;
        }
        if (dtd.getURL() == null) dtd.setURL(toURLString(url));
        editorPanel.setDTD(dtd, true);
        fileName = toFilePath(url);
        editorPanel.clearChanged();
        statusChanged();
        return true;
    }

    /**
     * Saves the DTD to its file, asking for a name when it has none. Returns true when saved.
     */
    public boolean saveFile() {
        if (fileName == null) return saveFileAs();
        return saveTo(fileName);
    }

    /**
     * Asks for a file name and saves the DTD there. Returns true when saved.
     */
    public boolean saveFileAs() {
        JFileChooser chooser = createChooser(fileName);
        chooser.setDialogTitle(getMessage("DLG_DTD_SAVE"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return false;
        File file = chooser.getSelectedFile();
        if (file.exists()) {
            int answer = JOptionPane.showConfirmDialog(this,
                getMessage("QST_SAVEOVER", file.getPath()), getMessage("DLG_CONFIRM"),
                JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) return false;
        }
        return saveTo(file.getPath());
    }

    private boolean saveTo(String path) {
        DTDDecl dtd;
        try {
            dtd = editorPanel.getDTD();
        } catch (Exception e) {
            editorPanel.selectToErrorNode();
            JOptionPane.showMessageDialog(this, e.getMessage());
            return false;
        }
        try {
            ((DTDDocument)dtd).save(path);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, path + "\n" + e.getMessage());
            return false;
        }
        fileName = path;
        editorPanel.clearChanged();
        statusChanged();
        return true;
    }

    void openFile() {
        if (!checkSave()) return;
        JFileChooser chooser = createChooser(fileName);
        chooser.setDialogTitle(getMessage("DLG_DTD_OPEN"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        loadDTD(chooser.getSelectedFile().getPath(), false);
    }

    /**
     * Asks whether to save a changed DTD. Returns false when the user cancels.
     */
    protected boolean checkSave() {
        if (editorPanel == null || !editorPanel.isChanged()) return true;
        String name = fileName == null ? getMessage("NO_NAMING_FILE") : fileName;
        int answer = JOptionPane.showConfirmDialog(this, getMessage("QST_SAVE", name),
            getMessage("DLG_CONFIRM"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) return saveFile();
        return answer == JOptionPane.NO_OPTION;
    }

    /**
     * Called when the window is closed: a changed DTD may be saved first, then the frame is
     * disposed. Returns false when the user cancelled and the frame stays open.
     */
    public boolean closedWindow() {
        if (!checkSave()) return false;
        dispose();
        return true;
    }

    /**
     * Refreshes the title (file name, '*' while changed) and the tool bar's enabled states.
     */
    public void statusChanged() {
        if (editorPanel == null) return;
        String name = fileName == null ? getMessage("NO_NAMING_FILE") : fileName;
        setTitle((editorPanel.isChanged() ? "*" : "") + name + " - DTD");
        if (toolBar != null) {
            for (int i = 0; i < toolBar.getComponentCount(); i++) {
                Component c = toolBar.getComponent(i);
                if (c.getName() == null) continue;
                Action act = editorPanel.getAction(c.getName());
                if (act != null) c.setEnabled(act.isEnabled());
            }
        }
    }

    /**
     * Resolves a file name given relative to the edited DTD's folder. A URL or an absolute path
     * comes back unchanged.
     */
    public String getAbsoluteFileName(String name) {
        if (name == null) return null;
        if (name.indexOf(":/") > 0) return name;
        File file = new File(name);
        if (file.isAbsolute() || fileName == null) return file.getPath();
        File dir = new File(fileName).getAbsoluteFile().getParentFile();
        return new File(dir, name).getPath();
    }

    /**
     * Lets the user choose a file, starting from the given name. The choice comes back relative
     * to the edited DTD's folder when it lies inside it, else as an absolute path; null when
     * cancelled.
     */
    public String searchFileName(String name) {
        JFileChooser chooser = createChooser(
            name == null || name.length() == 0 ? fileName : getAbsoluteFileName(name));
        chooser.setDialogTitle(getMessage("DLG_DTD_OPEN"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return null;
        File file = chooser.getSelectedFile().getAbsoluteFile();
        if (fileName != null) {
            String dir = new File(fileName).getAbsoluteFile().getParent() + File.separator;
            String path = file.getPath();
            if (path.startsWith(dir)) {
                return path.substring(dir.length()).replace(File.separatorChar, '/');
            }
        }
        return file.getPath();
    }

    private JFileChooser createChooser(String path) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileFilterEx(new String[] {"dtd", "ent", "mod"}, "DTD Files"));
        if (path != null && path.indexOf(":/") < 0) {
            File f = new File(path).getAbsoluteFile();
            if (f.isDirectory()) chooser.setCurrentDirectory(f);
            else {
                chooser.setCurrentDirectory(f.getParentFile());
                chooser.setSelectedFile(f);
            }
        }
        return chooser;
    }

    private static String toFilePath(String url) {
        try {
            URL u = new URL(url);
            if ("file".equals(u.getProtocol())) return new File(u.toURI()).getPath();
            return null;
        } catch (Exception e) {
            return new File(url).getPath();
        }
    }

    private static String toURLString(String url) {
        try {
            return new URL(url).toString();
        } catch (Exception e) {
            try {
                return new File(url).toURI().toURL().toString();
            } catch (Exception e1) {
                return url;
            }
        }
    }
}
