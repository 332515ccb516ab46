/*
 * Edits a parameter entity reference node through an editable combo that lists the parameter
 * entities declared before the node. A result pane shows the reference and the declaration of the
 * entity it names. A button opens that entity's external file in a separate editor frame, and a
 * successful save in that frame calls back into this panel through SystemIdRefrash. setTreeNode
 * must run before the handlers, which all read the stored node.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.EntityDecl;
import com.belratia.jxp.dtd.PERefDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Parameter reference declaration panel
 */
class PERefDeclPanel extends ContentsEditPanel {

    ComboTextFieldEx entityField;
    JButton openButton;
    ResultPanel result;


    /**
     * Initialize
     */
    public void init(DTDEditorPanel parentPanel) {

        this.parentPanel = parentPanel;
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0; gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0; c.gridx = 0;
        c.gridheight = 1; c.gridwidth = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;

        JPanel tp;

        tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque(true);
        tp.setBorder(BorderFactory.createTitledBorder(
                         getMessage("TL_PARAM")));
        JLabel label = new JLabel(getMessage("LAB_NAME"));
        tp.add(label, c);
        c.gridx++;
        c.weightx = 1.0;
        entityField = new ComboTextFieldEx(false) {
                               public boolean valueChanged(
                                   Object source, String value) {
                                   PERefDeclPanel.this.entityNameChanged(value.trim());
                                   return (true);
                               }
                           };
        tp.add(entityField, c);

        c.gridx++; c.weightx = 0.0;
        // Icon button with zero margin, so it stays as small as its image beside the combo.
        openButton = new JButton(
            ImageLoader.load("opendtd.gif", "open"));
        openButton.setMargin(new Insets(0, 0, 0, 0));
        openButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PERefDeclPanel.this.openEditor();
                }
            });
        tp.add(openButton, c);

        add(tp, gc);
        gc.gridy++;

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;

        result = new ResultPanel(parentPanel);
        add(result, gc);
    }

    void entityChanged() {

        DeclNodeData data =
            (DeclNodeData)node.getUserObject();
        String s = (String)entityField.getSelectedItem();
        nameChangedTo(s);
    }

    void entityNameChanged(String value) {

        DeclNodeData data =
            (DeclNodeData)node.getUserObject();
        String s = data.getNodeName();
        // Names are not validated here. A different name is passed to nameChangedTo, and the
        // result pane is refreshed even when the name is unchanged.
        if (!value.equals(s)) {
            nameChangedTo(value);
        }
        viewResult();
    }

    /**
     * View result
     */
    void viewResult() {

        // The node must have a parent, because the parent's user object is read on the next line.
        DefaultMutableTreeNode parent =
            (DefaultMutableTreeNode)node.getParent();
        DeclNodeData nd = (DeclNodeData)parent.getUserObject();

        StringBuffer rs = new StringBuffer();
        PERefDecl declnode = DTDEditorPanel.createPERefDecl(null, node);
        if (declnode != null) {
            rs.append(declnode.toString());
        }
        // The text is the reference declaration, followed by a dashed separator line and the
        // entity declaration from getDeclMode when an entity with this name is found.
        nd = (DeclNodeData)node.getUserObject();
        String name = nd.getNodeName();
        EntityDeclNodeData etnode = parentPanel.findEntityDecl(name);
        if (etnode != null) {
            EntityDecl et = (EntityDecl)etnode.getDeclMode(null);
            rs.append("\n------------------\n");
            rs.append(et.toString());
        }

        result.setText(rs.toString());
    }

    public void setTreeNode(DefaultMutableTreeNode node) {

        this.node = node;
        // The choice list holds only the entities reported as declared before this node. Loading
        // the list and the text is bracketed by setEnabledEvent(false) and setEnabledEvent(true).
        Vector vet = parentPanel.getAllPerefEntitysBefore(node);
        entityField.setEnabledEvent(false);
        entityField.setList(vet);
        DeclNodeData data =
            (DeclNodeData)node.getUserObject();
        entityField.setText(data.getNodeName());
        entityField.setEnabledEvent(true);
        viewResult();
    }

    /**
     * SystemID Refresh
     */
    void SystemIdRefrash() {

        String s = entityField.getText();
        if (s == null)
            return;
        s = s.trim();
        if (s.equals(""))
            return;
        // Looks up the entity named in the field and writes its system ID back through
        // setSystemId. A null, blank or unknown name stops early.
        EntityDeclNodeData etnode = parentPanel.findEntityDecl(s);
        if (etnode == null)
            return;
        String filename = etnode.getSystemId();
        etnode.setSystemId(filename);
    }

    /**
     * Open parameter entity
     */
    void openEditor() {

        // Each missing piece (a null or blank name, an unknown entity, or a null or blank system
        // ID) ends the method without a dialog.
        String s = entityField.getText();
        if (s == null)
            return;
        s = s.trim();
        if (s.equals(""))
            return;
        EntityDeclNodeData etnode = parentPanel.findEntityDecl(s);
        if (etnode == null)
            return;
        String filename = etnode.getSystemId();
        if (filename == null)
            return;
        filename = filename.trim();
        if (filename.equals(""))
            return;
        DTDEditorFrame f =
            (DTDEditorFrame)SwingUtilities.getRoot(this);
        Point point = f.getLocation();

        String text = f.getAbsoluteFileName(filename);
        URL url = null;
        try {
            if (text.indexOf(":/") > 0)
                url = new URL(text);
            else {
                File file = new File(text);
                url = file.toURL();
            }
            // The new frame is placed 40 pixels right of and below this one. Any exception while
            // building the URL or loading shows the text and the exception message in a dialog.
            DTDEditorFrame frame = new NewDTDEditorFrame();
            frame.setLocation(point.x + 40, point.y + 40);
            frame.show();
            frame.loadDTD(url.toString(), false);
            frame.statusChanged();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(f,
                                          getMessage("INVALID_URL", text) + "\n" +
                                          e.getMessage());
        }
    }

    /**
     * Subframe
     */
    class NewDTDEditorFrame extends  DTDEditorFrame {

        /**
         * Constructed with true and started at once, so openEditor only has to position, show and
         * load it.
         */
        NewDTDEditorFrame() {
            super(true);
            start();
        }

        /**
         * Closing disposes this subframe and returns false to the caller.
         */
        public boolean closedWindow() {
            dispose();
            return(false);
        }

        public boolean saveFile(){

            // After a successful save, the owning panel runs SystemIdRefrash for the entity named
            // in its field.
            boolean b = super.saveFile();
            if (b)
                PERefDeclPanel.this.SystemIdRefrash();
            return(b);
        }
    }
}
