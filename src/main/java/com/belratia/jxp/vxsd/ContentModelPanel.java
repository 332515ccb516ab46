/*
 * Shows and edits a content-model tree node. init builds a fixed form once. setTreeNode loads a
 * node's ContentModelNodeData into the form, and the mixed radio buttons write changes back into
 * that data. The content kind (complex or simple) is only displayed, and only complex content
 * enables the mixed choice. After each load or mixed change, viewResult rebuilds a ContentModel
 * from the node and prints its text in the result panel. init must run before setTreeNode, because
 * the button arrays are filled only there.
 */
package com.belratia.jxp.vxsd;

import com.belratia.jxp.xsd.ContentModel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class ContentModelPanel extends XsdContentsEditPanel {
  /**
   * Index 0 is the complex-content label and index 1 the simple-content label; setTreeNode relies
   * on this order when it selects a button, and the array length sizes ModelInfoBtn.
   */
  private static String[] MODELINFO_NAME = {
    getMessage("LAB_COMPLEXCONT"),
    getMessage("LAB_SIMPLECONT")
  };

  private JRadioButton[] ModelInfoBtn = new JRadioButton[MODELINFO_NAME.length];
  /**
   * Index 0 stands for mixed "true" and index 1 for mixed "false"; mixchanged maps the clicked
   * button back to that string.
   */
  private JRadioButton[] mixedbtn = new JRadioButton[2];
  private XSDResultPanel result;

  public void init(XSDEditorPanel parentPanel) {
    this.parentPanel = parentPanel;
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1;
    gc.insets = new Insets(2,2,2,2);
    // The outer grid stacks three rows in column 0: the model info box, the mixed box and the
    // result panel, which alone gets vertical weight and so absorbs extra height.
    setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridy=0;
    c.gridx=0;
    c.gridheight=1;
    c.gridwidth=1;
    c.insets = new Insets(2,2,2,2);
    c.fill = GridBagConstraints.BOTH;
    Font defaultFont = getDefaultFont();

    JPanel ModelInfoPanel = new JPanel();
    ModelInfoPanel.setLayout(new GridBagLayout()); 
    ModelInfoPanel.setOpaque(true);
    ModelInfoPanel.setBorder(
	BorderFactory.createTitledBorder(getMessage("TL_MODELINFO")));
    c.gridy = 0;
    c.gridx=0;
    c.weightx=1.0d;
    c.gridwidth=1;
    ButtonGroup modelinfogroup = new ButtonGroup();
    ModelInfoBtn[0] = new JRadioButton(MODELINFO_NAME[0]);
    ModelInfoPanel.add(ModelInfoBtn[0], c);
    c.gridy++; 
    ModelInfoBtn[1] = new JRadioButton(MODELINFO_NAME[1]);
    ModelInfoPanel.add(ModelInfoBtn[1], c);
    for (int i = 0; i < ModelInfoBtn.length; i++) {
	modelinfogroup.add(ModelInfoBtn[i]);
	ModelInfoBtn[i].setFont(defaultFont);
    }
    add(ModelInfoPanel, gc);

    gc.gridy++;
    JPanel ComplexElemPanel = new JPanel();
    ComplexElemPanel.setLayout(new GridBagLayout()); 
    ComplexElemPanel.setBorder(
	BorderFactory.createTitledBorder(getMessage("TL_COMPLEXELEM")));
    c.gridy = 0;
    c.gridx=0;
    c.weightx=0.0d;
    c.gridwidth=1;
    ComplexElemPanel.add(new JLabel("mixed  :  "), c);
    c.gridx++;
    c.weightx=1.0d;
    c.gridwidth=2;

    c.gridwidth=GridBagConstraints.REMAINDER;
    JPanel mixedPanel = new JPanel();
    // A one-row GridLayout puts the true and false buttons side by side in equal halves in add
    // order; GridLayout does not use the GridBag constraints passed with them.
    mixedPanel.setLayout(new GridLayout(1, 2));
    ButtonGroup mixedGroup = new ButtonGroup();
    mixedbtn[0] = new JRadioButton("true");
    mixedPanel.add(mixedbtn[0], c);
    mixedbtn[1] = new JRadioButton("false");
    mixedPanel.add(mixedbtn[1], c);
    ActionListener mixListener = new ActionListener() {
	  public void actionPerformed( ActionEvent e ) {
	      mixchanged(e);
	  }
    };
    for (int i = 0; i < mixedbtn.length; i++) {
	mixedbtn[i].addActionListener(mixListener);
	mixedGroup.add(mixedbtn[i]);
	mixedbtn[i].setFont(defaultFont);
    }
    ComplexElemPanel.add(mixedPanel, c);
    add(ComplexElemPanel, gc);

    gc.gridy++;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=GridBagConstraints.REMAINDER;
    gc.weighty = 1.0d;
    gc.weightx = 1.0d;
    result = new XSDResultPanel(parentPanel);
    add(result, gc);
  }

  /**
   * Runs for clicks on either mixed button; AbstractButton.setSelected fires no ActionEvent, so
   * the selections made in setTreeNode never reach here. Only a button that is now selected stores
   * its string on the node data, then the tree is told the node changed and the preview is
   * rebuilt.
   */
  void mixchanged(ActionEvent e) {
    JRadioButton rb = (JRadioButton)e.getSource();
    if (rb.isSelected()) {
	ContentModelNodeData data = 
	    (ContentModelNodeData)node.getUserObject();
	if (rb == mixedbtn[0])
	    data.setMixed("true");
	else if (rb == mixedbtn[1])
	    data.setMixed("false");
	nodeChanged();
	viewResult();
    }
  }

  /**
   * createContentModel gets a null first argument and the current node; a null result shows an
   * empty preview instead of calling toString on null.
   */
  void viewResult() {
    ContentModel cm = 
	XSDEditorPanel.createContentModel(null, node);
    String rs = (cm == null)? "" : cm.toString();
    result.viewResult(rs);
  }

  /**
   * Only a ContentModelNodeData refreshes the form; any other user object just replaces the stored
   * node. For simple content the mixed buttons are disabled but keep whatever selection the
   * previous node left.
   */
  public void setTreeNode(DefaultMutableTreeNode node) {
    this.node = node;

    Object data = node.getUserObject();
    if (data instanceof ContentModelNodeData) {
	ContentModelNodeData cmdata = 
	    (ContentModelNodeData)data;
	if (cmdata.getType() == ContentModel.COMPLEX_CONTENT) {
	    ModelInfoBtn[0].setSelected(true);
	    MixedbtnEnabler(true);
	    // A null mixed value is shown as "false". A value other than "true", "false", "1" or "0"
	    // changes neither mixed button.
	    if (null == cmdata.getMixed() || 
		cmdata.getMixed().equals("false") || cmdata.getMixed().equals("0"))
		mixedbtn[1].setSelected(true);
	    else if (cmdata.getMixed().equals("true") || cmdata.getMixed().equals("1"))
		mixedbtn[0].setSelected(true);
	} else if (cmdata.getType() == ContentModel.SIMPLE_CONTENT) {
	    ModelInfoBtn[1].setSelected(true);
	    MixedbtnEnabler(false);

	}

	// Both kind buttons are disabled after the stored kind is shown, so the kind cannot be
	// switched from this panel.
	ModelInfoBtn[0].setEnabled(false);
	ModelInfoBtn[1].setEnabled(false);
	viewResult();
    }
  }

  void MixedbtnEnabler(boolean tf) {
	  mixedbtn[0].setEnabled(tf);
	  mixedbtn[1].setEnabled(tf);
  }
}
