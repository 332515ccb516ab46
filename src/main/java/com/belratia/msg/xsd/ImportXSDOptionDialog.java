/*
 * Builds its content in the constructor: a schema viewer, an exclusive append-or-overwrite pair, a
 * prefix field and an OK/Cancel row. The caller passes the schema with setXSD before showing the
 * dialog, then reads isOk, isRewrite and getPrefix after it hides. actionPerformed and the window
 * listener share is_OK. Only OK writes to the schema: the trimmed prefix goes into its properties
 * before the dialog hides.
 */
package com.belratia.msg.xsd;

import com.belratia.common.util.Properties;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.msg.MessageException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The options asked before an XSD import: the imported schema in a viewer, whether it is
 * appended to or overwrites the current schema, and the prefix bound to the XML Schema
 * namespace. OK writes the prefix back as the schema's "schemaPrefix" property.
 * Modal: setVisible(true) returns when OK, Cancel or the close box hides the dialog.
 */
public class ImportXSDOptionDialog extends JDialog implements ActionListener {
    /**
     * Every way of hiding the dialog sets this flag, so after each showing it reflects the most
     * recent close.
     */
    boolean is_OK = false;
    /**
     * Stays null until setXSD is called; with null, OK changes no properties.
     */
    XSDDocument xsd = null;
    XmlXsdViewer xsdviewer;
    JButton okButton, cancelButton;
    JRadioButton appendXSD, rewriteXSD;
    JTextField prefixField;

    public ImportXSDOptionDialog(Frame parent, String title) {
        // The true argument makes the dialog modal to its parent frame.
        super(parent, title, true);
        JPanel pane = new JPanel(new BorderLayout());
        setContentPane(pane);
        pane.add(createContentPanel(), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton = new JButton(MessageException.getMessage("BUTTON_OK")));
        buttonPanel.add(cancelButton = new JButton(MessageException.getMessage("BUTTON_CANCEL")));
        // Both buttons share this dialog as their listener; actionPerformed tells them apart by
        // event source.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pane.add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window counts as cancel
        addWindowListener(new WindowAdapter() {
            // Hides without disposing, so the caller can still read the choices after setVisible
            // returns.
            public void windowClosing(WindowEvent evt) {
                is_OK = false;
                setVisible(false);
            }
        });
        // A fixed size rather than pack(), so the viewer row takes whatever height the other rows
        // leave.
        setSize(480, 440);
    }

    private JPanel createContentPanel() {
        JPanel pt = new JPanel(new GridBagLayout());
        // getFont may be null before the dialog is shown, so the font name then falls back to
        // "Dialog"; the style is plain at size 12.
        Font deffont = new Font(getFont() == null ? "Dialog" : getFont().getName(), Font.PLAIN, 12);
        pt.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every row; each section moves gridy down by one and
        // keeps fill BOTH across the full width.
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0d;
        c.weighty = 1.0d;

        // XSD viewer
        xsdviewer = new XmlXsdViewer();
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(MessageException.getMessage("LAB_XSD_VIEW")));
        p.add(new JScrollPane(xsdviewer), BorderLayout.CENTER);
        pt.add(p, c);

        // Import: append or overwrite
        c.gridy++;
        // From here on weighty stays 0, so only the viewer row above grows when the dialog is
        // resized.
        c.weighty = 0.0d;
        p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setBorder(BorderFactory.createTitledBorder(MessageException.getMessage("LAB_IMPORT_FMT")));
        p.add(appendXSD = new JRadioButton(MessageException.getMessage("BUTTON_ADD")));
        p.add(rewriteXSD = new JRadioButton(MessageException.getMessage("BUTTON_WRITE")));
        appendXSD.setFont(deffont);
        rewriteXSD.setFont(deffont);
        // The group allows one choice at a time; overwrite is preselected, so isRewrite is true
        // unless the user picks append.
        ButtonGroup group = new ButtonGroup();
        group.add(appendXSD);
        group.add(rewriteXSD);
        rewriteXSD.setSelected(true);
        pt.add(p, c);

        // Schema prefix
        c.gridy++;
        p = new JPanel(new BorderLayout());
        JLabel label = new JLabel(MessageException.getMessage("LAB_XSD_PREFIX"));
        label.setFont(deffont);
        p.add(label, BorderLayout.WEST);
        // Starts empty; setXSD fills it from the schema's properties.
        p.add(prefixField = new JTextField(""), BorderLayout.CENTER);
        pt.add(p, c);
        return pt;
    }

    /**
     * Shows the schema to import and its current schema prefix.
     */
    public void setXSD(XSDDocument xsd) {
        this.xsd = xsd;
        xsdviewer.setXSD(xsd);
        String prefix = null;
        // A missing schema or missing properties leaves the field empty instead of failing.
        if (xsd != null && xsd.getProperties() != null) {
            prefix = xsd.getProperties().getValue("schemaPrefix");
        }
        prefixField.setText(prefix == null ? "" : prefix);
    }

    public boolean isOk() {
        return is_OK;
    }

    public boolean isRewrite() {
        return rewriteXSD.isSelected();
    }

    public String getPrefix() {
        // Trimmed, so "  xs " gives "xs" and an all-blank field gives "".
        return prefixField.getText().trim();
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == okButton) {
            if (xsd != null) {
                Properties ps = xsd.getProperties();
                // Written only on OK, and even when empty; Cancel and the close box leave the
                // schema's properties untouched.
                if (ps != null) ps.repleace("schemaPrefix", getPrefix());
            }
            is_OK = true;
            setVisible(false);
        } else if (source == cancelButton) {
            is_OK = false;
            setVisible(false);
        }
    }
}
