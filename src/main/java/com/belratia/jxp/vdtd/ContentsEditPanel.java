package com.belratia.jxp.vdtd;

import com.belratia.common.lang.MessageCatalog;

import java.awt.Font;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ContentsEditPanel : edit panel class
 */
public class ContentsEditPanel extends JPanel {
    
    // MessageCatalog
    static MessageCatalog msgCatalog;
    
    static {
        // create MessageCatalog
        String lang = System.getProperty("user.msg.lang", null); 
        // The user.msg.lang system property overrides the default locale's language.
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }
        String classbase = ContentsEditPanel.class.getName();
        // Keeps the package prefix with its trailing dot, e.g. "com.belratia.jxp.vdtd.", so the
        // catalog class is looked up in this package as MessageCatalog_ plus the language.
        int k = classbase.lastIndexOf(".");
        if (k > 0) {
            classbase = classbase.substring(0, k + 1);
        }
        classbase += "MessageCatalog_";
        
        try {
            msgCatalog = (MessageCatalog) Class.forName(classbase + lang).newInstance();
        }
        catch (Exception e) {
            // A language without its own catalog falls back to English; if that also fails the
            // process exits, because every getMessage call needs msgCatalog.
            try {
                msgCatalog = (MessageCatalog) Class.forName(classbase + "en").newInstance();
            }
            catch (Exception e2) {
                System.out.println(e2);
                System.exit(1);
            }
        }
    }
    
    // tree node
    protected DefaultMutableTreeNode node;

    // parent panel
    protected DTDEditorPanel parentPanel;

    /**
     * get message
     * @param MsgId message id
     * @return message string
     */
    public static String getMessage(String MsgId) {
        return msgCatalog.getMessage(MsgId);
    }
    
    /**
     * get message
     * @param MsgId message id
     * @param param parameter
     * @return message string
     */
    public static String getMessage(String MsgId, String param) {
        return msgCatalog.getMessage(MsgId, new Object[]{param});
    }
    
    /**
     * get message
     * @param MsgId message id
     * @param param parameter
     * @return message string
     */
    public static String getMessage(String MsgId, Object[] param) {
        return msgCatalog.getMessage(MsgId, param);
    }
    
    /**
     * initialize edit panel
     * @param parentPanel Parent component
     */
    public void init(DTDEditorPanel parentPanel) {
        // Subclasses override this to build their components and must set parentPanel themselves.
        this.parentPanel = parentPanel;
    }

    public void setTreeNode(DefaultMutableTreeNode node) {
        this.node = node;
    }

    /**
     * called when contents changed
     */
    protected void contentsChanged() {
        // Marks the document modified without refreshing the tree node.
        parentPanel.changeContents();
    }

    /**
     * called when node changed
     */
    protected void nodeChanged() {
        // The tree is refreshed before the document is marked modified.
        parentPanel.nodeChanged(node);
        parentPanel.changeContents();
    }

    /**
     * called when node structure changed
     */
    protected void nodeStructureChanged() {
        parentPanel.nodeStructureChanged(node);
        parentPanel.changeContents();
    }

    /**
     * called when name changed
     */
    protected void nameChangedTo(String value) {
        // Unlike the other notifiers, this does not call changeContents itself.
        parentPanel.treeNodeNameChanged(node, value);
    }

    public Font getDefaultFont() {
        // init must have set parentPanel before this is called.
        return parentPanel.getDefaultFont();
    }
}
