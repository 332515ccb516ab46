/*
 * Builds the property form for an appinfo or documentation tree node: two radio buttons for its
 * kind, URI and language fields, a text area for the annotation text, and a preview panel.
 * setTreeNode loads the node's XsdAppinfoDocNodeData into the controls. Each edit handler writes
 * one property back into that same user object, calls nodeChanged, and then calls viewResult,
 * which rebuilds the declaration from the node and shows its text. init must run before
 * setTreeNode, since it creates every control. Each handler also needs the node that setTreeNode
 * sets.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.jxp.xsd.XsdAppinfoDoc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * <code>XsdAppinfoDocPanel</code> shows appinfo/documentation element node
 * as property of appinfo/documentation.
 *
 */
class XsdAppinfoDocPanel extends XsdContentsEditPanel 
{
  /**
   * Labels for the radio buttons, looked up once when the class loads; index 0 is appinfo and
   * index 1 is documentation, matching appDocBtn and the checks in typeChanged.
   */
  private static String APPDOC_INFO_NAMES[] = {
		getMessage("LAB_APPINFO"),getMessage("LAB_DOCUMENT")
	};
	
  private JPanel typePanel;
  private JRadioButton appDocBtn[] = new JRadioButton[2];
	
	private JPanel textPanel;
	private TextFieldEx uriField;
	private TextFieldEx langField;
	
	private JPanel textAnoPanel;
	private JTextArea valueField;
	
	private XSDResultPanel result;

	/** 
   * Creation of panel.
   * @param parentPanel a parent panel
   */
  public void init( XSDEditorPanel parentPanel ) 
	{
		this.parentPanel = parentPanel;

    // gc places this panel's sections one per row, and each section advances gc.gridy; c, below,
    // places the controls inside the section sub-panels.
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
		
    // Type Button
    typePanel = new JPanel();
    add( typePanel, gc);
    gc.gridy++;
    typePanel.setLayout(new GridBagLayout());
    typePanel.setOpaque(true);
		typePanel.setBorder(BorderFactory.createTitledBorder(
			getMessage("TL_ANNOTATIONDATA")));

    // Grouping the buttons makes the two kinds mutually exclusive, so at most one of them is
    // selected.
    ButtonGroup pargroup = new ButtonGroup();
		c.gridx = 1;
		c.weightx = 0;
	  c.gridy = 0;
    appDocBtn[0] = new JRadioButton(APPDOC_INFO_NAMES[0]);
    typePanel.add(appDocBtn[0],c);
		c.gridy++;
		c.weightx = 1;
    appDocBtn[1] = new JRadioButton(APPDOC_INFO_NAMES[1]);
    typePanel.add(appDocBtn[1],c);

    // One listener serves both buttons; typeChanged tells them apart by comparing the event source
    // with appDocBtn[0].
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        typeChanged((JRadioButton)e.getSource());
      }
    };
    for ( int i = 0; i < appDocBtn.length; i++ ) {
      appDocBtn[i].addActionListener(actionListener);
      pargroup.add(appDocBtn[i]);
      appDocBtn[i].setFont( getDefaultFont() );
    }

		add( typePanel, gc);

		// Data Uri
		gc.gridy++;
		textPanel = new JPanel();
		textPanel.setLayout(new GridBagLayout());
		textPanel.setBorder(BorderFactory.createTitledBorder(
			getMessage("TL_ANNOTATIONINFO")));
		
    // c.gridy carries on from the button rows, so it goes from 1 to 2 here and to 3 for the
    // language row; labels sit in column 0 with no extra width, and fields run from column 1 to
    // the end of the row and take all spare width.
    c.gridx = 0;
    c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
    textPanel.add( new JLabel( getMessage("LAB_DATAURI") ), c );
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		uriField = new TextFieldEx() {
			public boolean valueChanged(Object Source, String value) {
				uriChanged(value.trim());
				return true;
			}
		};
    textPanel.add( uriField, c);

		// Language
    c.gridx = 0;
		c.gridy++;
    textPanel.add( new JLabel( getMessage("LAB_LANG") ), c );
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		langField = new TextFieldEx() {
			public boolean valueChanged(Object Source, String value) {
				langChanged(value.trim());
				return true;
			}
		};
    textPanel.add( langField, c);
		
		add( textPanel, gc);

		// Text
		gc.gridy++;
		textAnoPanel = new JPanel(new BorderLayout());
		textAnoPanel.setBorder(BorderFactory.createTitledBorder(
			getMessage("TL_ANNOTATIONTEXT")));
		valueField = new JTextArea();
    // Edits in the text area are committed only when focus leaves it or Enter is pressed, not on
    // every keystroke, and the text is trimmed before it is stored.
    EnterListener enterListener = new EnterListener() {
      public void valueChanged(String value) { annoTextChanged(value.trim()); }
    };
    valueField.addFocusListener(enterListener);
    valueField.addKeyListener(enterListener);
		JScrollPane sp = new JScrollPane(valueField);
		sp.setPreferredSize(new Dimension( 100,100 ));
		textAnoPanel.add(sp,"Center");
		add( textAnoPanel, gc);
		
    // Result Panel
    gc.gridy++;
    // The preview takes every remaining row and column and all spare vertical space, so it grows
    // when the panel is resized.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.gridheight = GridBagConstraints.REMAINDER;
    gc.weighty = 1.0;
    gc.weightx = 1.0;
    result = new XSDResultPanel(parentPanel);
    add(result, gc);
  }
  
	void viewResult()
	{
    // Builds a declaration from the current node; if the result is null, the preview shows an
    // empty string.
    XsdAppinfoDoc declnode = 
			XSDEditorPanel.createAppinfoDoc( null, node );

		String rs = (declnode == null) ? "" : declnode.toString();
    result.viewResult(rs);
	}

	// Annotation type (0: appinfo, 1: documentation)
  void typeChanged(JRadioButton appDocOpt) 
	{
    // Only the button that is selected after the click goes on to change the data.
    if( !appDocOpt.isSelected() )  return;

    XsdAppinfoDocNodeData data = (XsdAppinfoDocNodeData)node.getUserObject();
		// Appinfo carries no language, so switching to it erases the stored language and blanks
		// and disables the field; switching to documentation only re-enables the field and leaves
		// its text as it is.
		if( appDocOpt == appDocBtn[0] ) {
			data.setType( XsdAppinfoDoc.APPINFO );
			data.setLang( null );
			langField.setText("");
			langField.setEnabled( false );
		} else {
      data.setType( XsdAppinfoDoc.DOCUMENTATION );
			langField.setEnabled( true );
		}
    // The data is written first so that viewResult, which reads the node, shows the new kind.
    nodeChanged();
    viewResult();
  }

	// Uri
  boolean uriChanged(String value)
	{
    XsdAppinfoDocNodeData data = (XsdAppinfoDocNodeData)node.getUserObject();
    data.getSource();
    // The trimmed URI is stored as given, so a blank field stores an empty string rather than
    // null.
    data.setSource( value );
    nodeChanged();
    viewResult();
    return true;
	}

	// Language
  boolean langChanged(String value)
	{
    XsdAppinfoDocNodeData data = (XsdAppinfoDocNodeData)node.getUserObject();
    data.getLang();
    data.setLang( value );
    nodeChanged();
    viewResult();
    return true;
	}	

	// Annotation text
  void annoTextChanged(String value)
	{
    XsdAppinfoDocNodeData data = (XsdAppinfoDocNodeData)node.getUserObject();
    data.setText( value );
    nodeChanged();
    viewResult();
	}

	/** 
	 * The components are redrawn after the method called.
   * @param node a selected tree node
   */
  public void setTreeNode(DefaultMutableTreeNode node)
	{
		this.node = node;

    Object data = node.getUserObject();
    // The controls are loaded only for an XsdAppinfoDocNodeData user object; for any other object
    // they keep their previous contents, but the preview is still refreshed.
    if( data instanceof XsdAppinfoDocNodeData ) {
			XsdAppinfoDocNodeData appdata = (XsdAppinfoDocNodeData)data;
		  if( appdata.getType()==XsdAppinfoDoc.APPINFO ){
				appDocBtn[0].setSelected(true);
				langField.setEnabled( false );
				langField.setText("");
			} else	if( appdata.getType()==XsdAppinfoDoc.DOCUMENTATION ){	
				appDocBtn[1].setSelected(true);
				langField.setEnabled( true );
				langField.setText( appdata.getLang() );
			} else {
				appDocBtn[0].setSelected(true);
				langField.setEnabled( false ); 
				langField.setText("");
				appdata.setType( XsdAppinfoDoc.APPINFO );
			}
			
			uriField.setText( appdata.getSource() );
			valueField.setText( appdata.getText() );
			// Moves the caret to the start so the area opens at the top; any exception from select
			// is ignored.
			try{ valueField.select( 0, 0 ); }catch(Exception e){}
    }

		revalidate();
		viewResult();
	}

  class EnterListener implements FocusListener, KeyListener 
	{
    /**
     * Set while valueChanged runs, so a focus or key event that reaches this listener during that
     * call is not handled a second time; it is cleared again after every event.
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
        // Only Enter commits the text; other keys are left to the text area.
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
