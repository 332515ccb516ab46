/*
 * Edits the text of a comment node in a scrolling text area. setTreeNode copies the node value
 * into the area. When focus leaves the area or Enter is pressed, the trimmed text is written back
 * as the node value and contentsChanged is called. init must run first, because it creates the
 * text area.
 */
package com.belratia.jxp.vxsd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * <code>XsdCommentDeclPanel</code> shows comment node
 * as property of comment.
 *
 */
class XsdCommentDeclPanel extends XsdContentsEditPanel 
{
  private boolean ishandel = false;
	private JTextArea valueField;
  
  /** 
   * Creation of panel.
   * @param parentPanel a parent panel
   */
  public void init( XSDEditorPanel parentPanel ) 
	{
		this.parentPanel = parentPanel;

    valueField = new JTextArea();

    EnterListener enterListener = new EnterListener() {
      public void valueChanged(String value) 
			{ commentChanged(value.trim()); }
    };

    valueField.addFocusListener(enterListener);
    valueField.addKeyListener(enterListener);

		JScrollPane sp = new JScrollPane(valueField);
		sp.setPreferredSize(new Dimension( 100,100 ));

    setLayout(new BorderLayout());
		JPanel tp = new JPanel(new BorderLayout());
		String s = XSDEditorPanel.msgCatalog.getMessage("TL_COMMENT");
		tp.setBorder(BorderFactory.createTitledBorder(s));
		tp.add(sp,"Center");
  
    add(tp,"Center");
  }
  
  void commentChanged(String value)
  {
    // Stores the trimmed text, so a comment made only of blanks becomes an empty string.
    XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		data.setNodeValue( value );
    contentsChanged();
  }
  
  /** 
   * The components are redrawn after the method called.
   * @param node a selected tree node
   */
  public void setTreeNode(DefaultMutableTreeNode node)
  {
    Object data =  node.getUserObject();
    this.node = node;
    if( data instanceof XDeclNodeData ) {
			XDeclNodeData elem = (XDeclNodeData)data;
			// The node value must be a String or null, or the cast fails; if the user object is
			// not an XDeclNodeData, the area keeps its previous text. Unlike the appinfo panel,
			// this panel refreshes no preview.
			valueField.setText( (String)elem.getNodeValue() );
			try{ valueField.select( 0, 0 ); }catch(Exception e){}
    }
  }
  
  class EnterListener implements FocusListener, KeyListener 
	{
    /**
     * Keeps a nested focus or key event from being handled while valueChanged runs, and is cleared
     * after each event.
     */
    boolean ishandel = false;
    public void focusGained(FocusEvent e) {}
    public void focusLost(FocusEvent e) {
      if( !ishandel ) {
        ishandel = true;
        JTextComponent textField = (JTextComponent)e.getSource();
        valueChanged(textField.getText());
      }
      ishandel = false;
    }
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {
      if( !ishandel ) {
        if( e.getKeyCode()==KeyEvent.VK_ENTER ) {
          ishandel = true;
          JTextComponent textField = (JTextComponent)e.getSource();
          valueChanged(textField.getText());
        }
      }
      ishandel = false;
    }
    public void keyReleased(KeyEvent e) {}
    public void valueChanged(String value) {}
  }

}
