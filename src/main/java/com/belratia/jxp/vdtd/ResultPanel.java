/*
 * A read-only, wrapping text area inside a titled scroll pane that shows generated declaration
 * text. setText shows the text as given. viewResult also appends the entity-expanded form from the
 * editor panel when the text contains a '%' followed later by ';'.
 */
package com.belratia.jxp.vdtd;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Result view Scroll Panel
 */
public class ResultPanel extends JScrollPane {

    JTextArea textArea;
    DTDEditorPanel editPanel;


    /**
     * Constructor
     *
     * @param editPanel Panel window
     */
    public ResultPanel(DTDEditorPanel editPanel) {

        this.editPanel = editPanel;
        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        // Takes the scroll pane's background, so the read-only area matches the surrounding panel.
        textArea.setBackground(getBackground());
        setPreferredSize(new Dimension(100, 100));
        setBorder(BorderFactory.createTitledBorder(
                      ContentsEditPanel.getMessage("TL_RESULT")));
        getViewport().setView(textArea);
        textArea.setAutoscrolls(true);
    }

    public void setText(String text) {

        textArea.setText(text);
        textArea.select(0, 0);
    }

    /**
     * View result
     *
     * @param rs Result string
     */
    public void viewResult(String rs) {

        int pos1 = rs.indexOf("%");
        if (pos1 >= 0) {
            // For "%a;", pos1 is 0 and pos2 is 2, so the expansion is appended after a dashed
            // separator. "a;%" has no ';' after its '%', so it is shown unchanged.
            int pos2 = rs.indexOf(";", pos1 + 1);
            if (pos2 > 0) {
                String rs1 = editPanel.repleaceEntity(rs);
                rs += "\n--------------------\n" + rs1;
            }
        }
        textArea.setText(rs);
        textArea.select(0, 0);
    }

}
