package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.jxp.xsd.AnyAttribute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel class for the anyAttribute node.
 * This class is used to display and edit the node in {@link XSDEditorPanel}.
 */
class AnyAttributePanel extends XsdContentsEditPanel {

    /** Namespace combo box */
    protected ComboTextFieldEx namespaceCombo;

    /** ProcessContents combo box */
    protected ComboTextFieldEx processContentsCombo;

    /** Panel for result */
    private XSDResultPanel result;

    /**
     * the text for namespace to be combo box items.
     */
    protected static final String[] nsValues =
        {"##any", "##other",
         "##targetNamespace", "##local",
         getMessage("LAB_NONE") };	// none value at the end

    /**
     * the text for processContents to be combo box items.
     */
    protected static final String[] pcValues =
        {"strict", "lax",
         "skip", getMessage("LAB_NONE") };	// none value at the end


    /**
     * Initialize the editor panel.
     * @param parentPanel an owner object
     */
    @Override
    public void init(XSDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);

        setLayout(new GridBagLayout());

        if(parentPanel.getExtendEnabled()) {            // if XSD editor
        }

        //  Attribute Panel for Attribute definition
        add(getAnyPanel(), gc);
        // The any panel stays on row 0 with weighty 0, so it keeps its preferred height.
        gc.gridy++;

        // Result Panel
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        // The result panel takes all remaining rows and columns, and weighty 1.0 gives it all the
        // extra vertical space.
        gc.weighty = 1.0;
        gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
        add(result, gc);
    }


    /** Get the AnyAttribute Panel
     * @return the panel for Attribute declaration
     */
    protected JPanel getAnyPanel() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.insets = new Insets( 2, 2, 2, 2 );
        c.fill = GridBagConstraints.BOTH;
		getDefaultFont();

        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ANY_ATTRIBUTE")));

        // Namespace combo box
        namespaceCombo = new ComboTextFieldEx(false) {
            /** Call when text is changed */
            @Override
            public boolean valueChanged(Object source, String value) {
                // A null value is ignored; true is returned either way.
                if ( value != null ) {
                    // Only whether a value arrived matters here; namespaceChanged reads the text
                    // back from the combo itself.
                    namespaceChanged(value.trim());
                }
                return true;
            }
        };
        addComonentToPanel( panel, c, "LAB_NAMESPACE", namespaceCombo );

        // ProcessContents combo box
        processContentsCombo = new ComboTextFieldEx(false) {
            /** Call when text is changed */
            @Override
            public boolean valueChanged(Object source, String value) {
                if ( value != null ) {
                    processContentsChanged(value.trim());
                }
                return true;
            }
        };
        addComonentToPanel( panel, c, "LAB_PROCESS_CONTENTS", processContentsCombo );

        return panel;
    }


    /**
     * Add a component to the panel
     * @param panel the panel the component is added to
     * @param c Panel layout
     * @param labelId text for label
     * @param combo the combo box
     */
    private void addComonentToPanel( JPanel panel, GridBagConstraints c, String labelId, ComboTextFieldEx combo ) {
        // Each call moves down one row before placing, so with c.gridy starting at 0 the first
        // label and combo land on row 1.
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        c.gridwidth = 1;
        panel.add(new JLabel(getMessage(labelId)), c);
        c.gridx++;
        // Label weight 1.0 against combo weight 2.0 splits extra width 1:2; with 300 extra pixels,
        // the label gets 100 and the combo 200.
        c.weightx = 2.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(combo, c);
    }

    /**
     * Call when the namespace is changed.
     * @param value new value
     */
    void namespaceChanged(String value) {
        // The node's user object must be an AnyAttributeNodeData; setTreeNode only loads the
        // combos for that type.
        AnyAttributeNodeData data = (AnyAttributeNodeData) node.getUserObject();
        data.setNamespace(getSelectedValue(namespaceCombo, data));
        // The node data is written before nodeChanged and viewResult, so both see the new value.
        revalidate();
        nodeChanged();
        viewResult();
    }

    /**
     * Call when the processContents is changed.
     * @param value new value
     */
    void processContentsChanged(String value) {
        AnyAttributeNodeData data = (AnyAttributeNodeData) node.getUserObject();
        data.setProcessContents(getSelectedValue(processContentsCombo, data));
        revalidate();
        nodeChanged();
        viewResult();
    }

    /**
     * Get the string value from the combo box.
     * @param combo the combo box to get value
     * @param data the node data for the value set
     * @return the string value in the combo box
     */
    private String getSelectedValue(ComboTextFieldEx combo, AnyAttributeNodeData data) {
        // The "none" label, the last entry in nsValues and pcValues, is stored as null; any other
        // text, including an empty one, is stored as typed.
        String selected = combo.getText();
        if (selected.equals(getMessage("LAB_NONE"))) {
            selected = null;
        }
        return selected;
    }

    /** View the XSD result */
    void viewResult() {
        AnyAttribute deriDecl = XSDEditorPanel.createAnyAttribute(null, node);
        // createAnyAttribute may return null, which shows an empty result instead of throwing.
        String rs = deriDecl == null ? "" : deriDecl.toString();
		result.viewResult( rs );
    }

    /**
     * Set the current editing node
     * @param node the node that set the data to the editor panel
     */
    @Override
    public void setTreeNode(DefaultMutableTreeNode node){
        this.node = node;
        Object data = node.getUserObject();
        if(data instanceof AnyAttributeNodeData) {
            // For any other user object the combos keep their previous contents and the result is
            // not refreshed.
            setDataToAnyCombos((AnyAttributeNodeData) data);
            viewResult();
        }
    }

    /**
     * Set the node data to the editor panel.
     * @param data the node data to set
     */
    protected void setDataToAnyCombos(AnyAttributeNodeData data) {
        // initCombo switches events back on when it finishes, so events are turned off only after
        // both lists are set.
        initCombo(namespaceCombo, nsValues);
        initCombo(processContentsCombo, pcValues);
        namespaceCombo.setEnabledEvent(false);
        processContentsCombo.setEnabledEvent(false);

        // With null data, the combos show their fresh lists and no stored values.
        if (data != null) {
            namespaceCombo.setText(getDispValue(data.getNamespace()));
            processContentsCombo.setText(getDispValue(data.getProcessContents()));
        }
        // Events are switched back on only after both texts are set, so loading a node is not
        // taken as a user edit.
        namespaceCombo.setEnabledEvent(true);
        processContentsCombo.setEnabledEvent(true);
    }

    /**
     * Initialize the combo box in the edittor panel.
     * Setup the string values and other atributes.
     * @param combo the cob box to initialize
     * @param values the list for combo box
     */
    protected void initCombo(ComboTextFieldEx combo, String[] values) {
        revalidate();
        // Replacing the list with events off keeps the change from reaching valueChanged.
        combo.setEnabledEvent(false);
        combo.setList(values);
        combo.setEnabledEvent(true);
    }

    /**
     * Get value to dispsplay in combo box
     * @param val value to get
     * @return the "none" label if val is null or "", otherwise val
     */
    protected String getDispValue(String val) {
        // Null and "" both show as "none"; after an edit through getSelectedValue, that is stored
        // as null, so "" does not come back.
        if( val == null || val.equals("")){
            val = getMessage("LAB_NONE");
        }
        return val;
    }
}
