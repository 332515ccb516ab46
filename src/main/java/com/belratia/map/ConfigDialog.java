/*
 * A modal Swing dialog for editing a JDBC driver text, a mapping description and a list of
 * name=value parameters, shown on two tabs above OK and Cancel buttons. Both constructors call
 * init, which builds the tabs through createBaseInfoPanel and createMapInfoPanel, so every field
 * exists before any getter or setter runs. Callers fill the dialog with the setters, show it, and
 * once it hides read isOK and the getters. actionPerformed closes the dialog for OK or Cancel and
 * edits the parameter list, and getParameters later parses the list entries back into a
 * Properties.
 */
package com.belratia.map;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.util.Properties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*
 * 初期の設定値などを編集するための画面
 */
public class ConfigDialog extends JDialog
implements ActionListener {
    /**
     * Set to true by OK and to false by Cancel; closing the window any other way leaves it at its
     * previous value, which starts as false.
     */
    boolean isOK = false;
    JTabbedPane tabbedPane;
    // Button
    JButton okButton;
    JButton cancelButton;
    // jdbcdriver
    JTextArea jdbcDriverField;
    // mapping document parameter setting
    // 1.maping description
    // 2.parameter
    JList paramList;
    JButton paramAddButton;
    JButton paramDelButton;
    JTextField paramfield;
    // 3.description
    JTextArea descriptionField;

    public ConfigDialog(Frame frame) {
        super(frame, true);
        // The second argument makes the dialog modal, so showing it blocks the caller until OK or
        // Cancel hides it.
        init(frame);
    }

    public ConfigDialog(Dialog dialog) {
        super(dialog, true);
        init(dialog);
    }

    private void init(Component frame) {
        // 1.dialog
        setTitle(MappingException.getMessage("CMD_VIEW_CONFIG"));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // 2.Tabbed Pane
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(MappingException.getMessage("LB_BASE_INFO"),
            createBaseInfoPanel());
        tabbedPane.addTab(MappingException.getMessage("LB_MAP_INFO"),
            createMapInfoPanel());
        contentPane.add(tabbedPane, BorderLayout.CENTER);

        // 3.Button
        JPanel tp = new JPanel();
        tp.setLayout(new FlowLayout(
            FlowLayout.CENTER, 10, 10));
        // OK
        okButton = new JButton(
            MappingException.getMessage("BUTTON_OK"));
        okButton.addActionListener(this);
        tp.add(okButton);
        // Cancel
        cancelButton = new JButton(
            MappingException.getMessage("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        tp.add(cancelButton);
        contentPane.add(tp, BorderLayout.SOUTH);

        // 4.Size and center over the owner
        setSize(460, 380);
        // The size must be set before this step, because getWidth and getHeight feed the offset:
        // for an owner at (100,100) sized 800x600, the point moves by (800-460)/2=170 and
        // (600-380)/2=110, to (270,210).
        Point p = frame.getLocation();
        p.translate(
            (frame.getWidth() - getWidth()) / 2,
            (frame.getHeight() - getHeight()) / 2);
        setLocation(p);
    }

    /**
     * Assigns jdbcDriverField, which the JDBC driver getter and setters use, so it must run before
     * them.
     */
    JPanel createBaseInfoPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.setLayout(new BorderLayout());

        jdbcDriverField = new JTextArea("");
        jdbcDriverField.setBorder(
            BorderFactory.createEmptyBorder());
        jdbcDriverField.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(jdbcDriverField);
        scrollPane.setPreferredSize(new Dimension(60, 100));
        // for Windows edit hot key
        GuiUtils.addWindowsEditorHotKey(jdbcDriverField);

        String s = MappingException.getMessage("LB_JDBCDRIVER");
        scrollPane.setBorder(BorderFactory.createTitledBorder(s));
        panel.add(scrollPane, BorderLayout.NORTH);
        // The blank label takes the CENTER space, so the driver area stays at the top with its
        // preferred 100-pixel height instead of stretching.
        panel.add(new JLabel(" "), BorderLayout.CENTER);

        return panel;
    }

    /**
     * Assigns descriptionField, paramList, paramAddButton, paramDelButton and paramfield; the list
     * is placed above a row holding the two buttons and then the text field.
     */
    JPanel createMapInfoPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.setLayout(new BorderLayout());

        descriptionField = new JTextArea("");
        descriptionField.setBorder(
            BorderFactory.createEtchedBorder());
        JScrollPane scrollPane = new JScrollPane(descriptionField);
        String s = MappingException.getMessage("LB_MAP_DECP");
        scrollPane.setBorder(BorderFactory.createTitledBorder(s));
        scrollPane.setPreferredSize(new Dimension(400, 60));
        panel.add(scrollPane, BorderLayout.NORTH);

        JPanel tp = new JPanel();
        s = MappingException.getMessage("LB_MAP_PARAM");
        tp.setBorder(BorderFactory.createTitledBorder(s));
        tp.setLayout(new BorderLayout());
        paramList = new JList();
        // The other methods cast the list model to DefaultListModel, so swapping in another model
        // type would make them throw ClassCastException.
        DefaultListModel dm = new DefaultListModel();
        paramList.setModel(dm);
        scrollPane = new JScrollPane(paramList);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        tp.add(scrollPane, BorderLayout.CENTER);

        JPanel tp1 = new JPanel();
        tp1.setLayout(new FlowLayout(
            FlowLayout.CENTER, 0, 0));
        paramAddButton = new JButton(
            ImageLoader.load("toup.gif", "Add"));
        paramAddButton.addActionListener(this);
        paramAddButton.setBorder(null);
        paramAddButton.setMargin(new Insets(0, 0, 0, 0));
        tp1.add(paramAddButton);
        paramDelButton = new JButton(
            ImageLoader.load("todown.gif", "Del"));
        paramDelButton.addActionListener(this);
        paramDelButton.setBorder(null);
        paramDelButton.setMargin(new Insets(0, 0, 0, 0));
        tp1.add(paramDelButton);
        JPanel tp2 = new JPanel(new BorderLayout());
        tp2.add(tp1, BorderLayout.NORTH);
        paramfield = new JTextField("");
        // for Windows edit hot key
        GuiUtils.addWindowsEditorHotKey(paramfield);
        paramfield.setBorder(BorderFactory.createEtchedBorder());
        tp2.add(paramfield, BorderLayout.CENTER);
        tp.add(tp2, BorderLayout.SOUTH);

        panel.add(tp, BorderLayout.CENTER);

        return panel;
    }

    // for JDBC Driver
    public String getJdbcDriver() {
        return jdbcDriverField.getText();
    }
    /**
     * Replaces the whole text; the editable flag is set separately through setJdbcDriverEditable.
     */
    public void setJdbcDriver(String value) {
        jdbcDriverField.setText(value);
    }
    public void setJdbcDriverEditable(boolean b) {
        jdbcDriverField.setEditable(b);
    }

    // for description
    public String getDescription() {
        return descriptionField.getText();
    }
    public void setDescription(String value) {
        descriptionField.setText(value);
    }
    public void setDescriptionEditable(boolean b) {
        descriptionField.setEditable(b);
    }

    // for Parameters
    public Properties getParameters() {
        // Each entry is split at its first '=', so "a=b=c" gives name "a" and value "b=c". Entries
        // with no '=' or starting with '=' (k is 0) are skipped.
        Properties ps = new Properties();
        DefaultListModel dm =
            (DefaultListModel) paramList.getModel();
        int n = dm.getSize();
        for (int i = 0; i < n; i++) {
            String s = (String) dm.elementAt(i);
            int k = s.indexOf("=");
            if (k > 0) {
                ps.append(s.substring(0, k), s.substring(k + 1));
            }
        }
        return ps;
    }
    /**
     * Adds entries to whatever the list already holds; it neither clears the list first nor checks
     * for duplicate names, so calling it twice repeats every entry.
     */
    public void setParameters(Properties params) {
        DefaultListModel dm =
            (DefaultListModel) paramList.getModel();
        int n = params.getSize();
        for (int i = 0; i < n; i++) {
            dm.addElement(params.getName(i) + "=" + params.getValue(i));
        }
    }
    /**
     * Only the two buttons are disabled; the list and text field stay usable, but without the
     * buttons the list contents cannot change.
     */
    public void setParametersEditable(boolean b) {
        paramAddButton.setEnabled(b);
        paramDelButton.setEnabled(b);
    }

    // for Button Handling
    @Override
    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by object identity with the fields assigned in init and
        // createMapInfoPanel.
        Object source = e.getSource();

        if (source == cancelButton) {
            isOK = false;
            setVisible(false);

        } else if (source == okButton) {
            isOK = true;
            setVisible(false);

        } else if (source == paramAddButton) {
            // An empty or all-blank entry is ignored without a message.
            String s = paramfield.getText().trim();
            if(s.equals("")) {
                return;
            }
            // Input with no '=' is rejected with a message naming the expected Name and Value
            // parts, and the field text is kept so it can be corrected.
            int k = s.indexOf("=");
            if(k < 0) {
                String msg =
                    MappingException.msgCatalog.getMessage(
                        "INVALID_PARAM", 
                        new Object[] {"Name", "Value"});
                JOptionPane.showMessageDialog(this, msg);
                return;
            }
            // Both parts are trimmed, so " a = 1 " becomes name "a" and value "1", stored as
            // "a=1"; any later '=' stays in the value.
            String name = s.substring(0, k).trim();
            String value = s.substring(k + 1).trim();
            if(!MapDocument.isName(name)) {
                JOptionPane.showMessageDialog(
                    this, MappingException.getMessage(
                        "INVALID_NAME", name));
                return;
            }
            // Names must be unique in the list; a repeated name shows a message and nothing is
            // added.
            if(hasParameter(name)) {
                JOptionPane.showMessageDialog(
                    this, MappingException.getMessage(
                        "DOUBLE_NAME", name));
                return;
            }
            DefaultListModel dm =
                (DefaultListModel) paramList.getModel();
            dm.addElement(name + "=" + value);
            // The field is cleared only after a successful add, so rejected input stays for
            // editing.
            paramfield.setText("");

        } else if (source == paramDelButton) {
            // With no selection, delete does nothing.
            int index = paramList.getSelectedIndex();
            if(index < 0) {
                return;
            }
            // The removed entry is copied into the text field first, so it can be edited and added
            // again.
            paramfield.setText(
                (String) paramList.getSelectedValue());
            DefaultListModel dm =
                (DefaultListModel) paramList.getModel();
            dm.removeElementAt(index);
        }
    }

    /**
     * Compares the trimmed text before the first '=' with the given name using exact,
     * case-sensitive equality; entries without a name before '=' never match.
     */
    boolean hasParameter(String name) {
        DefaultListModel dm =
            (DefaultListModel) paramList.getModel();
        int n = dm.getSize();
        for (int i = 0; i < n; i++) {
            String s = (String) dm.elementAt(i);
            int k = s.indexOf("=");
            if(k > 0) {
                if(s.substring(0, k).trim().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
