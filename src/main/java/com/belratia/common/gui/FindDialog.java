/*
 * A modal search dialog collects a search string, a direction and a case option, and reports
 * whether the user confirmed. Callers preset fields with the setters, call setVisible(true), which
 * blocks because the dialog is modal, and then read isOK and the getters. The OK button sets the
 * confirmed flag and adds the entered text to the combo box's history. OK, Cancel and closing the
 * window all just hide the dialog. Labels come from a message catalog chosen once, when the class
 * loads.
 */
package com.belratia.common.gui;

import com.belratia.common.lang.MessageCatalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A dialog box for searching a character string in the document
 */
public class FindDialog extends JDialog implements ActionListener {
    /**
     * Only the OK handler sets this, and every setVisible(true) clears it, so it tells whether the
     * latest showing ended with OK.
     */
    boolean isok = false;
    JButton cancelButton;
    JButton okButton;
    ComboTextFieldEx textField;
    JRadioButton forwardButton;
    JRadioButton backwardButton;
    JCheckBox ignoreCaseBox;

    /**
     * One catalog is shared by all instances and loaded by the static block below, so getMessage
     * works before any dialog is built.
     */
    static MessageCatalog msgCatalog;
    static {
        // A user.msg.lang system property overrides the default locale's language code, e.g.
        // -Duser.msg.lang=fr selects the _fr catalog.
        String lang = System.getProperty("user.msg.lang", null);
        if (lang == null)
            lang = Locale.getDefault().getLanguage();
        String classbase = FindDialog.class.getName();
        int k = classbase.lastIndexOf(".");
        // For this class the catalog class becomes com.belratia.common.gui.MessageCatalog_ plus the
        // language, e.g. com.belratia.common.gui.MessageCatalog_en.
        if (k > 0) classbase = classbase.substring(0, k + 1);
        classbase += "MessageCatalog_";
        try {
            msgCatalog = (MessageCatalog)Class.forName(classbase + lang)
                              .newInstance();
        } catch (Exception e) {
            // Any failure to load or instantiate the requested language falls back to the English
            // catalog.
            try {
                msgCatalog = (MessageCatalog)Class.forName(classbase + "en")
                                  .newInstance();
            } catch (Exception e1) {
                // If neither catalog loads, the process exits, because msgCatalog would stay null
                // and every label lookup would fail.
                System.out.println(e1);
                System.exit(1);
            }
        }
    }

    static String getMessage(String MsgId) {
        return msgCatalog.getMessage(MsgId);
    }

    public FindDialog(Frame parent) {
        // Passing true makes the dialog modal, which is why setVisible(true) blocks until OK,
        // Cancel or close.
        super(parent, true);
        setTitle(getMessage("CMD_FIND"));

        JPanel tp = createVerticalPanel(true);
        tp.add(new JLabel(getMessage("DLG_FIND_CHAR")));
        tp.add(textField = new ComboTextFieldEx(true));
        // This caps the combo's height at its preferred height, so the vertical BoxLayout does not
        // stretch it, while its width can still grow.
        textField.setMaximumSize(
            new Dimension(textField.getMaximumSize().width,
                          textField.getPreferredSize().height));
        tp.add(forwardButton = new JRadioButton(
                                   getMessage("BUTTON_FINDNEXT"), true));
        tp.add(backwardButton = new JRadioButton(
                                    getMessage("BUTTON_FINDPREV")));
        // The group makes the two direction buttons exclusive, with forward selected at the start.
        ButtonGroup g = new ButtonGroup();
        g.add(forwardButton);
        g.add(backwardButton);
        tp.add(ignoreCaseBox = new JCheckBox(
                                   getMessage("DLG_INGCASE")));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tp, BorderLayout.CENTER);

        tp = new JPanel();
        tp.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        okButton = new JButton(getMessage("BUTTON_OK"));
        okButton.addActionListener(this);
        tp.add(okButton);
        cancelButton = new JButton(getMessage("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        tp.add(cancelButton);
        getContentPane().add(tp, BorderLayout.SOUTH);

        // The size must be set before centring, because the location is computed from getSize().
        setSize(405, 305);
        Rectangle rect = parent.getBounds();
        Dimension size = getSize();
        // This centres the dialog on the parent, e.g. parent bounds (100, 50, 805, 605) give (100
        // + 400/2, 50 + 300/2) = (300, 200).
        setLocation(rect.x + (rect.width - size.width) / 2,
                    rect.y + (rect.height - size.height) / 2);

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                // Closing the window acts like Cancel: the dialog hides and isok stays false.
                setVisible(false);
            }
        });
    }
    
    /**
     * Children stack top to bottom, and threeD adds a lowered soft bevel border.
     */
    public static JPanel createVerticalPanel(boolean threeD) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        if (threeD)
            p.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        return p;
    }

    public boolean isOK() {
        return isok;
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public String getText() {
        // Leading and trailing spaces are stripped here, but the history entry added in
        // actionPerformed stores the untrimmed value, e.g. " abc " returns "abc".
        return textField.getText().trim();
    }

    public boolean isForward() {
        return forwardButton.isSelected();
    }
    
    public void setForward(boolean forward) {
        // Both buttons are set, so the pair stays consistent whatever was selected before.
        forwardButton.setSelected(forward);
        backwardButton.setSelected(!forward);
    }

    public boolean ignoreCase() {
        return !ignoreCaseBox.isSelected();
    }

    public void setIgnoreCase(boolean ignoreCase) {
        ignoreCaseBox.setSelected(!ignoreCase);
    }

    public void setVisible(boolean visible) {
        // Clearing the flag on every show makes each showing start as cancelled, and only the OK
        // handler sets it back to true.
        if (visible)
            isok = false;
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e) {
        // Only OK marks success, while Cancel falls through to the hide at the end.
        if (e.getSource() == okButton) {
            isok = true;
            String text = textField.getText();
            // The text is added to the history only when no existing item equals it, so repeated
            // searches add no duplicates, and the match is exact and case-sensitive.
            if (text != null) {
                int n = textField.getItemCount();
                boolean has = false;
                for (int i=0; i<n; i++)
                    if (text.equals(textField.getItemAt(i))) {
                        has = true;
                        break;
                    }
                if (!has) textField.addItem(text);
            }
        }
        // Both buttons end here, and hiding the dialog returns control to the caller blocked in
        // setVisible(true).
        setVisible(false);
    }

}
