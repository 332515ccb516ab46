/*
 * Edit panel for a DTD declaration node, with a name field, version and encoding combo fields, and
 * a result panel that shows the XML declaration built from those properties. setTreeNode fills the
 * fields from the node data while change events are switched off. User edits then call nameChanged
 * or propertyChanged, which update the node data, refresh the display and call contentsChanged.
 * init must run before setTreeNode, because init creates the fields.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.util.Properties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * DTDDecl オブジェクトを編集するためのクラスです。
 * 
 */
public class DTDDeclPanel extends ContentsEditPanel {

    /** DTD 名 */
    protected TextFieldEx nameField;

    /** バージョン */
    protected ComboTextFieldEx versionField;

    /** encoding 値 */
    protected ComboTextFieldEx encodingField;

    /** DTD宣言部の文字列表示 */
    protected ResultPanel result;

    /** プロパティ用パネル */
    protected JPanel propertyPanel;

    /** 値が定義されていない */
    static String NON = getMessage("UNDEF_MARK");
    /** バージョン一覧 */
    static String[] VERSIONS = {NON, "1.0"};
    /** エンコーディング一覧 */
    static String[] ENCODINGS;
    static {
        // Index 0 holds the undefined mark, so a property with no value can be shown and selected;
        // the standard encodings follow from index 1.
        String[] codes = MIME2Java.getAllStandardEncoding();
        ENCODINGS = new String[codes.length+1];
        ENCODINGS[0] = NON;
        System.arraycopy(codes, 0, ENCODINGS, 1, codes.length);
    }


    /**
     * 初期化を行います。
     */
    public void init(DTDEditorPanel parentPanel) {

        // Two constraint objects are used: gc stacks the three sections down this panel, and c
        // places each label and field pair inside a section.
        this.parentPanel = parentPanel;
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets    = new Insets(2, 2, 2, 2);
        c.fill      = GridBagConstraints.BOTH;

        JPanel tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque(true);
        tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DTD")));

        JLabel label = new JLabel(getMessage("LAB_NAME"));
        tp.add(label, c);
        c.gridx++;
        c.weightx = 1.0;

        nameField = new TextFieldEx(10) {

            public boolean valueChanged(Object source, String value) {

                // The value is trimmed first, so surrounding spaces never reach the name check or
                // the node.
                nameChanged(value.trim());
                return true;
            }
        };
        tp.add(nameField, c);
        add(tp, gc);

        gc.gridy++;
        propertyPanel = new JPanel();
        propertyPanel.setLayout(new GridBagLayout());
        propertyPanel.setOpaque(true);
        propertyPanel.setBorder(
                           BorderFactory.createTitledBorder(getMessage("TL_PROPERTY")));

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_VERSION"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1.0;

        versionField = new ComboTextFieldEx(false) {

            public boolean valueChanged(Object source, String value) {

                propertyChanged("version", value);
                return true;
            }
        };
        // Events are off while the list is filled, so filling it does not call propertyChanged.
        versionField.setEnabledEvent(false);
        versionField.setList(VERSIONS);
        versionField.setEnabledEvent(true);
        propertyPanel.add(versionField, c);
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_ENCODING"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1.0;

        encodingField = new ComboTextFieldEx(false) {

            public boolean valueChanged(Object source, String value) {

                propertyChanged("encoding", value);
                return true;
            }
        };
        encodingField.setEnabledEvent(false);
        encodingField.setList(ENCODINGS);
        encodingField.setEnabledEvent(true);
        propertyPanel.add(encodingField, c);
        add(propertyPanel, gc);

        gc.gridy++;
        // The result panel takes the remaining space and all vertical weight, so it grows with the
        // panel while the two sections above keep their height.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;

        result = new ResultPanel(parentPanel);
        add(result, gc);
    }


    /**
     * このノード名を変更します。
     */
    protected void nameChanged(String value) {

        DTDDeclNodeData data = (DTDDeclNodeData)node.getUserObject();
        String s = data.getNodeName();
        // Nothing happens when the name is unchanged. An invalid name shows a message and puts the
        // old name back in the field, leaving the node data untouched.
        if (!s.equals(value)) {
            if (!isName(value)) {
                JOptionPane.showMessageDialog(parentPanel,
                                getMessage("INVALID_NAME", value));
                nameField.setText(s);
                return;
            }
            data.setNodeName(value);
            Properties ps = data.getProperties();
            if (ps != null) {
                ps.repleace("name", value);
            }
            JTree tree = parentPanel.getStructTree();
            DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
            // After a rename the tree structure is refreshed and the first row is selected.
            nodeStructureChanged();
            tree.setSelectionRow(0);
            contentsChanged();
        }
    }


    /**
     * プロパティ値を変更します。
     */
    protected void propertyChanged(String field, String value) {

        DTDDeclNodeData data = (DTDDeclNodeData)node.getUserObject();
        Properties ps = data.getProperties();
        // An empty string and the undefined mark both become null, so repleace gets null instead
        // of the mark text.
        if (value != null && value.length() == 0) {
            value = null;
        } else if (NON.equals(value)) {
            value = null;
        }
        ps.repleace(field, value);
        result.setText(stringProperties(ps));
        contentsChanged();
    }


    /**
     * このノードオブジェクトを設定します。
     */
    public void setTreeNode(DefaultMutableTreeNode node) {

        Object obj = node.getUserObject();
        DTDDeclNodeData data = (DTDDeclNodeData)obj;
        this.node = node;
        nameField.setText(data.getNodeName());
        Properties ps = data.getProperties();
        if (ps == null) {
            return;
        }
        // A missing version or encoding shows as the undefined mark.
        String value = ps.getValue("version", NON);
        versionField.setEnabledEvent(false);
        versionField.setText(value);
        versionField.setEnabledEvent(true);
        value = ps.getValue("encoding", NON);
        encodingField.setEnabledEvent(false);
        // The encoding is matched ignoring case, so a stored value that differs only in case
        // selects the list entry. A value not in the list is set as the selected item as it is.
        int selectedIndex = -1;
        int n = ENCODINGS.length;
        for (int i=0; i<n; i++) {
            if (value.equalsIgnoreCase(ENCODINGS[i])) {
                encodingField.setSelectedIndex(i);
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex < 0) {
            encodingField.setSelectedItem(value);
        }
        encodingField.setEnabledEvent(true);
        result.setText(stringProperties(ps));
    }


    /**
     * プロパティ値を表す文字列を返します。
     * 
     * 引数：
     * properties - プロパティ値を保持するProperties オブジェクト
     * 
     * 返り値：
     *   プロパティ値を表す文字列
     */
    protected String stringProperties(Properties properties) {

        String s = properties.getValue("version");
        String s1 = properties.getValue("encoding");
        StringBuffer sb = new StringBuffer();
        // The declaration is built only when at least one value is set. With version "1.0" and no
        // encoding the result is <?xml version="1.0"?>, and with neither value it is the empty
        // string.
        if (s != null || s1 != null) {
            sb.append("<?xml ");
            if (s != null) {
                sb.append("version=\"");
                sb.append(s);
                sb.append("\"");
                if (s1 != null) {
                    sb.append(" ");
                }
            }
            if (s1 != null) {
                sb.append("encoding=\"");
                sb.append(s1);
                sb.append("\"");
            }
            sb.append("?>");
        }
        return sb.toString();
    }


    /**
     * 有効な名前か判定します。
     * 
     * 引数：
     * s - 判定対象の名前文字列
     * 
     * 返り値：
     * s が有効な名前である場合 true を返します。
     */
    public static boolean isName(String s) {

        // A valid name starts with a letter and continues with letters, digits or underscores:
        // "a_1" passes, while "1a", "a-b" and the empty string fail.
        if (s == null) {
            return false;
        }
        int n = s.length();
        if (n < 1) {
            return false;
        }
        char c = s.charAt(0);
        if (!Character.isLetter(c)) {
            return false;
        }
        for (int i=1; i<n; i++) {
            c = s.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                if (c != '_') {
                    return false;
                }
            }
        }
        return true;
    }

}
