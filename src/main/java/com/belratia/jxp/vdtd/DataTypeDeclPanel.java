/*
 * Edits the data type declaration attached to one declaration tree node and shows its generated
 * XML. init builds the controls once: a header button that returns to the contents declaration
 * view, a titled grid with a type list and size, fill, format and default fields, and a preview
 * panel below. setTreeNode must run before any edit, because it sets node and dtDecl and loads
 * them into the controls. Each field handler parses its text and changes dtDecl in place only when
 * the value differs. setDataTypeDecl then stores the declaration on the node, signals the change
 * and refreshes the preview.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XData;
import com.belratia.common.util.Properties;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

public class DataTypeDeclPanel extends ContentsEditPanel {

    /**
     * The declaration being edited, changed field by field in place; after setTreeNode it may be a
     * new object that reaches the node data only on the first edit, through setDataTypeDecl.
     */
    DataTypeDecl    dtDecl;
    ComboTextFieldEx typeOption;
    TextFieldEx     sizeField;
    TextFieldEx     fillField;
    TextFieldEx     formatField;
    TextFieldEx     valueField;
    /**
     * Header button whose text setTreeNode picks from the node type; clicking it hands control
     * back to the parent panel's contents declaration view.
     */
    JButton         button;
    /**
     * Preview area that viewResult fills with the declaration's XML or a no-declaration message.
     */
    ResultPanel     result;

    DataTypeDeclPanel()
    {
    }

    /**
     * Must run once before setTreeNode; it keeps parentPanel and stacks three rows in one column:
     * header button, field grid and preview.
     */
    public void init(DTDEditorPanel parentPanel)
    {
        this.parentPanel = parentPanel;

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.gridx = 0 ;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.insets = new Insets(2,2,2,2);
        setLayout(new GridBagLayout());

        // Margin, border and focus painting are removed and caption colours applied, giving a flat
        // title-style bar.
        button = new JButton("");
        button.setMargin(new Insets(0,0,0,0));
        button.setBorder(null);
        button.setBackground(SystemColor.activeCaption);
        button.setForeground(Color.white);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setFocusPainted(false);
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toContentsDeclPanel();
                }
        });
        add(button,gc);
        gc.gridy++;


        // Separate constraints for the two-column label and field grid inside tp, while gc keeps
        // tracking the outer rows.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy  = 0;
        c.gridx  = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,2,2);
        c.fill = GridBagConstraints.BOTH;

        JPanel tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque(true);
        tp.setBorder(
            BorderFactory.createTitledBorder(getMessage("TL_DATATYPE")));

        JLabel label = new JLabel(getMessage("LAB_DATATYPE"));
        tp.add(label,c);

        // Only the field column takes extra width; each new row resets the label's weight to 0.
        c.gridx++;
        c.weightx = 1.0;
        // list index i corresponds to data type code i + 1
        String[] typenames = {
            XData.getTypeName(XData.XDATA_INT),
            XData.getTypeName(XData.XDATA_LONG),
            XData.getTypeName(XData.XDATA_FLOAT),
            XData.getTypeName(XData.XDATA_DOUBLE),
            XData.getTypeName(XData.XDATA_BOOLEAN),
            XData.getTypeName(XData.XDATA_STRING),
            XData.getTypeName(XData.XDATA_DATE)
        };
        typeOption = new ComboTextFieldEx(false) {
            public boolean valueChanged(Object source, String value) {
                typeOptionChanged();
                return true;
            }
        };
        // Events are off while the list is filled, so no change callback reaches
        // typeOptionChanged, which needs dtDecl and that is set only by setTreeNode.
        typeOption.setEnabledEvent(false);
        typeOption.setList(typenames);
        typeOption.setEnabledEvent(true);
        tp.add(typeOption,c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_DATASIZE"));
        tp.add(label,c);
        c.gridx++;
        c.weightx = 1.0;
        // Each field passes its trimmed text to the matching handler below.
        sizeField = new TextFieldEx(10) {
            public boolean valueChanged(Object source, String value) {
                sizeChanged(value.trim());
                return true;
            }
        };
        tp.add(sizeField,c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_DATAFILL"));
        tp.add(label,c);
        c.gridx++;
        c.weightx = 1.0;
        fillField = new TextFieldEx(10) {
            public boolean valueChanged(Object source, String value) {
                fillChanged(value.trim());
                return true;
            }
        };
        tp.add(fillField,c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_DATAFORMAT"));
        tp.add(label,c);
        c.gridx++;
        c.weightx = 1.0;
        formatField = new TextFieldEx(10) {
            public boolean valueChanged(Object source, String value) {
                formatChanged(value.trim());
                return true;
            }
        };
        tp.add(formatField,c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        label = new JLabel(getMessage("LAB_DATAVALUE"));
        tp.add(label,c);
        c.gridx++;
        c.weightx = 1.0;
        valueField = new TextFieldEx(10) {
            public boolean valueChanged(Object source, String value) {
                defaultChanged(value.trim());
                return true;
            }
        };
        tp.add(valueField,c);

        add(tp, gc);
        gc.gridy++;

        // The preview takes the remaining rows and, with weighty 1, all extra height, while the
        // two rows above keep weighty 0.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new ResultPanel(parentPanel);
        add(result,gc);
    }

    void typeOptionChanged()
    {
        // Combo index 2 (FLOAT) becomes type code 3; setTreeNode applies the reverse, code minus
        // one.
        dtDecl.type = typeOption.getSelectedIndex() + 1;
        setDataTypeDecl();
    }

    void sizeChanged(String value)
    {
        // -1 marks a failed parse, so a typed "-1" is rejected too; an empty field means size 0,
        // and other numbers, negatives included, are taken as typed.
        int size = -1;
        if (value.length() == 0)
            size = 0;
        else {
            try {
                size = Integer.parseInt(value);
            } catch (Exception e) { }
        }
        // On a bad value the dialog is shown and the field is reset to the stored size, leaving
        // dtDecl untouched.
        if (size == -1) {
            JOptionPane.showMessageDialog(parentPanel,
                getMessage("INVALID_SIZE") );
            sizeField.setText(String.valueOf(dtDecl.size));
            return;
        }

        // Only a real change is stored, so retyping the same number neither signals a contents
        // change nor rebuilds the preview.
        if (size != dtDecl.size) {
            dtDecl.size = size;
            setDataTypeDecl();
        }
    }

    void fillChanged(String value)
    {
        // An empty field means no fill, stored as '\0', which setTreeNode turns back into an empty
        // field.
        char fill;
        if (value.length() == 0)
            fill = '\0';
        else {
            // The text is decoded with parseSpecialChar, since setTreeNode shows it through
            // makeSpecialChar, and only the first character is kept: "ab" stores 'a'.
            value = Properties.parseSpecialChar(value);
            fill = value.charAt(0);
        }

        if (fill != dtDecl.fillchar) {
            dtDecl.fillchar = fill;
            setDataTypeDecl();
        }
    }

    void formatChanged(String value)
    {
        if (value != null) {
            value = Properties.parseSpecialChar(value);
            // After decoding, an empty text or the literal word null both clear the format to
            // null.
            if (value.length() == 0 || value.equals("null"))
                value = null;
        }

        // Null-safe inequality: the format is stored only when it differs, including a change from
        // or to null.
        if (value == null ? dtDecl.format != null : !value.equals(dtDecl.format)) {
            dtDecl.format = value;
            setDataTypeDecl();
        }
    }

    void defaultChanged(String value)
    {
        if (value != null) {
            value = Properties.parseSpecialChar(value);
        }

        // Same null-safe change test as formatChanged; unlike there, an empty field is stored as
        // an empty string, not null.
        if (value == null ? dtDecl.value != null : !value.equals(dtDecl.value)) {
            dtDecl.value = value;
            setDataTypeDecl();
        }
    }

    /**
     * Common tail of every edit: writes dtDecl back to the node's data (needed when setTreeNode
     * created it), calls contentsChanged, then redraws the preview.
     */
    void setDataTypeDecl()
    {
        DeclNodeData data = (DeclNodeData)node.getUserObject();
        data.setDataTypeDecl(dtDecl);
        contentsChanged();
        viewResult();
    }

    /**
     * Loads a node into the panel; its user object must be a DeclNodeData.
     */
    public void setTreeNode(DefaultMutableTreeNode node)
    {
        this.node = node;
        DeclNodeData data = (DeclNodeData)node.getUserObject();

        int type = data.getNodeType();
        if (type == DeclNodeData.ELEMENT_DECL)
            button.setText(getMessage("TO_ELEM_DECL"));
        else if (type == DeclNodeData.ATTDEF_DECL)
            button.setText(getMessage("TO_ATTR_DECL"));
        else
            button.setText(getMessage("TO_NODE_DECL"));

        // Base DeclNodeData returns null here, so a fresh DataTypeDecl is edited and is stored
        // only by the first change.
        this.dtDecl = data.getDataTypeDecl();
        if (dtDecl == null)
            dtDecl = new DataTypeDecl();

        // Events are off while the stored type is selected, so loading does not run
        // typeOptionChanged and write the node back.
        typeOption.setEnabledEvent(false);
        typeOption.setSelectedIndex(dtDecl.type - 1);
        typeOption.setEnabledEvent(true);

        sizeField.setText(String.valueOf(dtDecl.size));

        // '\0' is the no-fill value and shows as an empty field; other characters and the format
        // and default texts are shown through makeSpecialChar, while the handlers read edits back
        // through parseSpecialChar.
        if (dtDecl.fillchar == '\0')
            fillField.setText("");
        else {
            String value = String.valueOf(dtDecl.fillchar);
            fillField.setText(Properties.makeSpecialChar(value));
        }

        if (dtDecl.format == null)
            formatField.setText("");
        else
            formatField.setText(Properties.makeSpecialChar(dtDecl.format));

        if (dtDecl.value == null)
            valueField.setText("");
        else
            valueField.setText(Properties.makeSpecialChar(dtDecl.value));

        viewResult();
    }

    /**
     * Builds the attribute text for getXML from the node type: an element named price gives
     * element="price", attribute id of element item gives element="item" attr="id", and any other
     * type gives an empty string.
     */
    void viewResult()
    {
        DeclNodeData data = (DeclNodeData)node.getUserObject();

        String att;
        int type = data.getNodeType();
        if (type == DeclNodeData.ELEMENT_DECL)
            att = "element=\"" + data.getNodeName() + "\"";
        else if (type == DeclNodeData.ATTDEF_DECL) {
            // ATTDEF_DECL nodes are cast to AttDefDeclNodeData to get the owning element's name.
            att = "element="
                + "\"" + ((AttDefDeclNodeData)data).getElementName() + "\""
                + " attr=\"" + data.getNodeName() + "\"";
        }
        else
            att = "";

        // A null dtDecl gives an empty preview; a null from getXML shows the NO_DT_DECL message
        // instead.
        String rs =  (dtDecl==null) ? "" : dtDecl.getXML(att);
        if (rs == null)
            rs = getMessage("NO_DT_DECL");
        result.setText(rs);
    }

    void toContentsDeclPanel()
    {
        parentPanel.toContentsDeclPanel();
    }

}
