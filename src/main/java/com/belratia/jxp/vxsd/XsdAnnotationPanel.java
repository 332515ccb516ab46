package com.belratia.jxp.vxsd;

import com.belratia.jxp.xsd.XsdAnnotation;
import com.belratia.jxp.xsd.XsdAnnotationNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * <code>XsdAnnotationPanel</code> shows annotation element node
 * as property of annotation.
 *
 */
class XsdAnnotationPanel extends XsdContentsEditPanel 
{
  
	/**
	 * Shows the string built in viewResult below the editing area.
	 */
	private XSDResultPanel result;

	/** 
   * Creation of panel.
   * @param parentPanel a parent panel
   */
  public void init( XSDEditorPanel parentPanel ) 
	{
		this.parentPanel = parentPanel;

    GridBagConstraints gc = new GridBagConstraints();
    
    gc.gridy = 0;
    gc.gridx = 0;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1.0;
    gc.insets = new Insets( 2, 2, 2 , 2);

    // Use a GridBagLayout
    setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.gridx = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.insets = new Insets( 2, 2, 2 , 2);
    c.fill= GridBagConstraints.BOTH;
		
    // Annotation
		JPanel tp = new JPanel();
    tp.setLayout( new GridBagLayout() );
    tp.setOpaque(true);
    tp.setBorder(BorderFactory.createTitledBorder(
		getMessage("TL_ANNOTATION")));

    // Result Panel
    gc.gridy++;
    // The result panel takes the rest of the grid and all extra vertical space (weighty 1.0), so
    // it grows with the panel.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.gridheight = GridBagConstraints.REMAINDER;
    gc.weighty = 1.0;
    gc.weightx = 1.0;
    result = new XSDResultPanel(parentPanel);
    add(result, gc);
  }
  
	void viewResult()
	{
    // The text shown is built from a new node made with a null argument, not from the selected
    // tree node, so editing that node does not change it.
    XsdAnnotation declnode = (XsdAnnotation)new XsdAnnotationNode(null);
		String rs = (declnode == null) ? "" : declnode.toString();
    result.viewResult(rs);
	}

  /** 
	 * The components are redrawn after the method called.
   * @param node a selected tree node
   */
  public void setTreeNode(DefaultMutableTreeNode node)
	{
    // The node is stored before viewResult runs. revalidate only queues a layout pass.
    this.node = node;
    revalidate();
		viewResult();
	}
}
