/*
 * Modal dialog that collects DTD import options: the user picks a root element in a DTD tree,
 * chooses append or rewrite, and can turn on a namespace with a prefix and URI. The constructor
 * builds every control through createContentPanel, and the getters read those controls. OK, Cancel
 * and the window's close box set is_OK and hide the dialog. Because the dialog is modal, the
 * caller's setVisible(true) returns at that point, and the caller then reads isOk and the option
 * getters. Two nested classes give a panel whose border shows any component as its title, and the
 * border that reserves and clears room for it.
 */
package com.belratia.msg.xml;

import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.msg.MessageException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ImportOptionDialog extends JDialog
                                implements ActionListener,
                                           TreeSelectionListener {
	/**
	 * Result read by isOk: only OK with a passing prefix check sets it true; Cancel and closing
	 * the window set it false.
	 */
	boolean			is_OK = false;
	XmlDtdViewer 		dtdviewer;
	JButton			okButton, cancelButton;
	JLabel			selectRoot;
	JRadioButton 		appendDTD, rewriteDTD;
	JTextField		prefixField, nameSpaceField;
	JCheckBox		nsTitle;
	/**
	 * Localized prompt kept so valueChanged can rebuild the root label as this text plus the
	 * selected element name.
	 */
	String			selectRootText;

	ImportOptionDialog( Frame parent, String title ) {
		// The true argument makes the dialog modal, so showing it blocks the caller until a button
		// or the close box hides it.
		super( parent, title, true );
		JPanel pane = new JPanel( new BorderLayout() );
		setContentPane( pane );

		// Must be loaded before createContentPanel runs, since that method builds the root label
		// from it.
		selectRootText = MessageException.getMessage("LAB_IMPORT_ROOT");

		// Main Panel
		pane.add( createContentPanel(), BorderLayout.CENTER );

		// Button Panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout(FlowLayout.CENTER) );
		buttonPanel.add(okButton =
			new JButton(MessageException.getMessage("BUTTON_OK")));
		buttonPanel.add(cancelButton =
			new JButton(MessageException.getMessage("BUTTON_CANCEL")));
		okButton.addActionListener( this );
		cancelButton.addActionListener( this );
		pane.add(buttonPanel, BorderLayout.SOUTH);

		// Closing the window counts as cancel
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				is_OK = false;
				setVisible(false);
			}
		});

		// A fixed size is used instead of pack. The DTD tree row takes any extra height because
		// its grid cell is the only one with nonzero vertical weight.
		setSize( 480, 440 );
	}

	/**
	 * Runs on every tree selection change. The element name is appended only for element
	 * declarations, so selecting any other declaration, or nothing, resets the label to the bare
	 * prompt.
	 */
	public void valueChanged( TreeSelectionEvent e ) {
		DeclNode node = dtdviewer.getSelectedNodeDecl();
		if (node != null && node.getNodeType() == DeclNode.ELEMENT_DECL)
			selectRoot.setText( selectRootText + node.getNodeName() );
		else
			selectRoot.setText( selectRootText );
	}


	/**
	 * Stacks three rows in one GridBagLayout column, reusing one constraints object, so each row
	 * moves gridy and sets weights before it is added. The rows are the DTD viewer with its root
	 * label, the append/rewrite pair, and the namespace panel. It also assigns the viewer, label,
	 * radio buttons, checkbox and text fields that the getters rely on.
	 */
	private JPanel createContentPanel() {
		JPanel pt = new JPanel();
		Font font = getFont();
		// A 12-point plain font in the dialog's font family, applied to each panel and control
		// below.
		Font deffont = new Font( font.getName(),Font.PLAIN, 12 );
		pt.setFont( deffont );
		pt.setBorder( BorderFactory.createEtchedBorder() );

		// DTD-Viewer & Root Labels
		dtdviewer = new XmlDtdViewer();
		dtdviewer.setBorder( BorderFactory.createEtchedBorder() );
		// Lets valueChanged keep the root label in step with the selection.
		dtdviewer.addTreeSelectionListener( this );

		GridBagConstraints c = new GridBagConstraints();
		c.insets  = new Insets(1, 1, 1, 1);
		c.fill    = GridBagConstraints.BOTH;

		pt.setLayout( new GridBagLayout() );
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1.0d;
		// Weight 1 in both directions makes the DTD viewer row absorb all resizing.
		c.weighty = 1.0d;
		c.gridwidth = 1;
		c.gridheight = 1;

		JPanel dtdPane = new JPanel( new BorderLayout());
		dtdPane.setFont( deffont );
		String title = MessageException.getMessage( "LAB_DTD_VIEW" );
		dtdPane.setBorder(
			BorderFactory.createTitledBorder( title ));
		JScrollPane jsp = new JScrollPane( dtdviewer );
		dtdPane.add( jsp, BorderLayout.CENTER );
		dtdPane.add( selectRoot =
			new JLabel(selectRootText), BorderLayout.SOUTH );
		selectRoot.setFont( deffont );

		pt.add( dtdPane, c );

		// Options - 1
		ButtonGroup group = new ButtonGroup();
		// The variable is reused for a new panel; the previous one is already added to pt.
		dtdPane = new JPanel();
		dtdPane.setFont( deffont );
		dtdPane.setLayout( new FlowLayout(FlowLayout.LEFT) );
		title = MessageException.getMessage( "LAB_IMPORT_FMT" );
		dtdPane.setBorder(
			BorderFactory.createTitledBorder( title ));
		c.gridx = 0;
		c.gridy ++;
		c.gridwidth = 1;
		c.weightx = 1.0d;
		// Zero vertical weight keeps this row at its preferred height, and the value carries over
		// to the namespace row added next.
		c.weighty = 0.0d;
		pt.add( dtdPane, c );

		title = MessageException.getMessage("BUTTON_ADD");
		dtdPane.add( appendDTD = new JRadioButton( title) );
		appendDTD.setFont( deffont );
		appendDTD.setSelected( false );

		title = MessageException.getMessage("BUTTON_WRITE");
		dtdPane.add( rewriteDTD = new JRadioButton( title) );
		rewriteDTD.setFont( deffont );
		// Rewrite starts selected, and the ButtonGroup keeps one of the pair selected under user
		// clicks.
		rewriteDTD.setSelected( true );
		group.add( appendDTD );
		group.add( rewriteDTD );


		// Option - 2
		dtdPane = new JPanel();
		dtdPane.setFont( deffont );
		c.gridx = 0;
		c.gridy ++;
		title = MessageException.getMessage( "LAB_TITLE_NS" );
		dtdPane.setBorder(
			BorderFactory.createTitledBorder( title ));
		// The namespace panel has its own GridBagLayout. The shared constraints restart at row 0
		// for its children, which works because GridBagLayout copies constraints when a component
		// is added.
		dtdPane.setLayout( new GridBagLayout() );
		pt.add( dtdPane, c );

		c.gridx = 0;
		c.gridy = 0;
		// The checkbox spans both columns above the label and field pairs.
		c.gridwidth = 2;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		title = MessageException.getMessage( "LAB_USE_NS" );
		dtdPane.add( nsTitle = new JCheckBox( title ), c );
		nsTitle.setFont( deffont );
		// Enables both text fields only while the box is checked; they start disabled to match the
		// unchecked box.
		nsTitle.addItemListener( new ItemListener() {
										public void itemStateChanged( ItemEvent e ) {
											boolean sw =
												(e.getStateChange() == ItemEvent.SELECTED);
											prefixField.setEnabled( sw );
											nameSpaceField.setEnabled( sw );	
										}
								} );

		c.gridx = 0;
		c.gridy ++;
		c.gridwidth = 1;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		title = MessageException.getMessage( "LAB_NS_PREFIX" );
		JLabel label;
		dtdPane.add( label = new JLabel( title ), c );
		label.setFont( deffont );
		c.gridx ++;
		// The field column takes the horizontal stretch while the labels keep their width.
		c.weightx = 1.0d;
		prefixField = new JTextField("");
		prefixField.setEnabled( false );
		dtdPane.add(prefixField, c );

		c.gridx = 0;
		c.gridy ++;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		title = MessageException.getMessage( "LAB_NS_URI" );
		dtdPane.add( label = new JLabel( title ), c );
		label.setFont( deffont );
		c.gridx ++;
		c.weightx = 1.0d;
		nameSpaceField = new JTextField("");
		nameSpaceField.setEnabled( false );
		dtdPane.add(nameSpaceField, c );

		return pt;
	}

	/**
	 * Call this before showing the dialog so the tree has declarations to pick a root from.
	 */
	public void setDTD( DTDDocument document ) {
		dtdviewer.setDTD( document, true );
	}

	public boolean isOk() {
		return is_OK;
	}

	/**
	 * Returns null when nothing is selected or the selection is not an element declaration, so
	 * callers must handle a missing root.
	 */
	public String getRootTag() {
		DeclNode node = dtdviewer.getSelectedNodeDecl();
		if (node != null && node.getNodeType() == DeclNode.ELEMENT_DECL)
			return node.getNodeName();
		return null;
	}

	public boolean isAppendOption() {
		return appendDTD.isSelected();
	}

	public boolean isNameSpaceEnabled() {
		return nsTitle.isSelected();
	}

	public boolean isRewrite() {
		return rewriteDTD.isSelected();
	}

	/**
	 * Text is trimmed, so a field holding only spaces yields an empty string.
	 */
	public String getPrefix() {
		return prefixField.getText().trim();
	}

	public String getNameSpace() {
		return nameSpaceField.getText().trim();
	}


	/**
	 * OK checks the prefix only when namespaces are enabled. A failed check returns without
	 * hiding, so the dialog stays open with focus on the prefix field. Events from any other
	 * source are ignored.
	 */
	public void actionPerformed( ActionEvent evt ) {
		Object source = evt.getSource();
		if (source == okButton ) {
			if (isNameSpaceEnabled()) {
				if (! checkNsPrefix() ) return;
			 }
			is_OK = true;
			setVisible( false );

		} else if (source == cancelButton ) {
			is_OK = false;
			setVisible( false );
		}
	}

	boolean checkNsUri() {
		String ns = getPrefix();
		boolean ok = XmlNames.isUnqualifiedName( ns );
		if (! ok) {
			String msg = MessageException.getMessage( "ERR_NS_URI" );
			JOptionPane.showMessageDialog( this, msg );
			nameSpaceField.requestFocus();
		}
		return ok;
	}

	/**
	 * Accepts the trimmed prefix only when XmlNames.isUnqualifiedName approves it. Otherwise it
	 * shows the localized error, moves focus to the prefix field and returns false, which keeps
	 * the dialog open.
	 */
	boolean checkNsPrefix() {
		String ns = getPrefix();
		boolean ok = XmlNames.isUnqualifiedName( ns );
		if (! ok) {
			String msg = MessageException.getMessage( "ERR_NS_PREFIX" );
			JOptionPane.showMessageDialog( this, msg );
			prefixField.requestFocus();
		}
		return ok;
	}

	/**
	 * Panel whose border carries a component as its title. The title component and a content panel
	 * are both children, and with a null layout manager doLayout places them by hand.
	 */
	static class CompTitledPane extends JPanel	{
		protected CompTitledBorder	border;
		protected JComponent		component;
		protected JPanel			panel;


		public CompTitledPane() {
			// Defaults to a plain label as the title component.
			this( new JLabel("Title") );
		}

		public CompTitledPane( JComponent c ) {
			component = c;
			border = new CompTitledBorder( component );
			setBorder( border );
			panel =  new JPanel();
			setLayout( null );
			add( component );
			add( panel );
		}

		public JPanel getPanel() {
			return panel;
		}

		public JComponent getTitleComponent() {
			return component;
		}

		/**
		 * Swaps the child and updates the border so layout and painting both use the new
		 * component; nothing here revalidates or repaints.
		 */
		public void setTitleComponent( JComponent c ) {
			remove( component );
			add( c );
			border.setTitleComponent( c );
			component = c;
		}

		public JPanel getContentPane() {
			return panel;
		}

		/**
		 * Places the title component where the border computes it, relative to this panel (hence x
		 * and y reset to 0), and places the content panel inside the insets. For example, bounds
		 * 200x100 with insets top 20, left 5, right 5 and bottom 5 give the content panel
		 * 5,20,190,75.
		 */
		public void doLayout() {
			Insets insets = getInsets();

			Rectangle r = getBounds();
			r.x = 0;
			r.y = 0;
			Rectangle rc = border.getComponentRect(r, insets);
			component.setBounds( rc );

			r.x += insets.left;
			r.y += insets.top;
			r.width -= (insets.left+insets.right);
			r.height -= (insets.top+insets.bottom);
			panel.setBounds( r );
		}
	} // CompTitledPane


	/**
	 * TitledBorder with no title text whose insets are sized from a component's preferred height,
	 * so a control can sit in the title slot. The component itself is placed by
	 * CompTitledPane.doLayout; this border only reserves space for it and clears the background
	 * behind it.
	 */
	static class CompTitledBorder extends TitledBorder {
		protected JComponent	component;

		public CompTitledBorder( JComponent c ) {
			this( null, c, LEFT, TOP );
		}

		public CompTitledBorder( Border b ) {
			this( b, null, LEFT, TOP );
		}

		public CompTitledBorder( Border b, JComponent c ) {
			this( b, c, LEFT, TOP );
		}

		public CompTitledBorder( Border b, JComponent c,
								 int titleJustification,
								 int titlePosition ) {
			// Passing null title text means TitledBorder draws no text of its own.
			super( b, null, titleJustification,
				   titlePosition, null, null);
			component = c;
			if( b == null ) {
				// With no inner border given, takes the one TitledBorder supplies through
				// getBorder.
				border = super.getBorder(); // L&F dependent
			}
		}

		/**
		 * Draws the inner border 2 pixels in on each side, shifted so its top or bottom edge runs
		 * through the title area. It then fills the title component's rectangle with the
		 * background so the line does not show behind it, and asks the component to repaint on
		 * top.
		 */
		public void paintBorder( Component c, Graphics g,
								 int x, int y, int width, int height ) {
			Rectangle borderR = new Rectangle( x+2, y+2, width-4, height-4 );
			Insets borderInsets;

			if ( border != null ) {
				borderInsets = border.getBorderInsets( c );
			}
			else {
				borderInsets = new Insets(0, 0, 0, 0);
			}

			Rectangle rect = new Rectangle( x, y, width, height );
			Insets insets = getBorderInsets( c );
			Rectangle compR = getComponentRect( rect, insets );

			int diff;

			switch ( titlePosition ) {
				case ABOVE_TOP:
					diff = compR.height + TEXT_SPACING;
					borderR.y += diff;
					borderR.height -= diff;
					break;
				case DEFAULT_POSITION:
				case TOP:
					// For example, a top inset of 24, an inner inset of 2 and a TEXT_SPACING of 2
					// give diff = 12 - 2 - 2 = 8.
					diff = ((insets.top / 2) - borderInsets.top - TEXT_SPACING);
					borderR.y += diff;
					borderR.height -= diff;
					break;
				case BOTTOM:
					diff = ((insets.bottom / 2) - borderInsets.bottom - TEXT_SPACING);
					borderR.height -= diff;
					break;
				case BELOW_BOTTOM:
					diff = compR.height + TEXT_SPACING;
					borderR.height -= diff;
					break;
			}

			border.paintBorder( c, g, borderR.x, borderR.y,
								borderR.width, borderR.height );
			Color col = g.getColor();
			g.setColor( c.getBackground() );
			g.fillRect( compR.x, compR.y, compR.width, compR.height );
			g.setColor( col );
			component.repaint();
		}

		/**
		 * Starts from the inner border's insets plus EDGE_SPACING and TEXT_SPACING on every side,
		 * then grows the top or bottom for the title component. ABOVE and BELOW positions add the
		 * full preferred height plus spacing. TOP and BOTTOM add only the part of the height that
		 * exceeds the inner inset. With no target or no title component, only the padded insets
		 * are returned.
		 */
		public Insets getBorderInsets( Component c, Insets insets ) {
			Insets borderInsets;
			if ( border != null ) {
				borderInsets = border.getBorderInsets( c );
			}
			else {
				borderInsets = new Insets( 0, 0, 0, 0 );
			}

			insets.top = EDGE_SPACING + TEXT_SPACING + borderInsets.top;
			insets.right = EDGE_SPACING + TEXT_SPACING + borderInsets.right;
			insets.bottom = EDGE_SPACING + TEXT_SPACING + borderInsets.bottom;
			insets.left = EDGE_SPACING + TEXT_SPACING + borderInsets.left;

			if ( c == null || component == null ) {
				return insets;
			}

			int compHeight = 0;

			if ( component != null ) {
				compHeight = component.getPreferredSize().height;
			}

			switch ( titlePosition ) {
				case ABOVE_TOP:
					insets.top += compHeight + TEXT_SPACING;
					break;
				case DEFAULT_POSITION:
				case TOP:
					insets.top += Math.max(compHeight,
										   borderInsets.top) - borderInsets.top;
					break;
				case BELOW_TOP:
					insets.top += compHeight + TEXT_SPACING;
					break;
				case ABOVE_BOTTOM:
					insets.bottom += compHeight + TEXT_SPACING;
					break;
				case BOTTOM:
					insets.bottom += Math.max(compHeight,
											  borderInsets.bottom) - borderInsets.bottom;
					break;
				case BELOW_BOTTOM:
					insets.bottom += compHeight + TEXT_SPACING;
					break;
			}

			return insets;
		}

		public JComponent getTitleComponent() {
			return component;
		}

		public void setTitleComponent( JComponent c ) {
			component = c;
		}

		/**
		 * Returns the title component's preferred-size rectangle placed inside rect, with
		 * borderInsets expected from getBorderInsets; unlisted positions leave 0. The component
		 * must be non-null. Example for TOP and LEFT: top inset 24, left inset 9, height 16 and
		 * TEXT_SPACING 2 give y = 2 + (24-2-2-16)/2 = 4 and x = TEXT_INSET_H + 9.
		 */
		public Rectangle getComponentRect( Rectangle rect, Insets borderInsets ) {
			Dimension compD = component.getPreferredSize();
			Rectangle compR = new Rectangle( 0, 0, compD.width, compD.height );

			// Vertical position
			switch ( titlePosition ) {
				case ABOVE_TOP:
					compR.y = TEXT_SPACING;
					break;
				case DEFAULT_POSITION:
				case TOP:
					compR.y = TEXT_SPACING + (( borderInsets.top -
											  TEXT_SPACING - TEXT_SPACING -
											  compD.height) / 2);
					break;
				case BELOW_TOP:
					compR.y = borderInsets.top - compD.height - TEXT_SPACING;
					break;
				case ABOVE_BOTTOM:
					compR.y = rect.height - borderInsets.bottom + TEXT_SPACING;
					break;
				case BOTTOM:
					compR.y = (rect.height - borderInsets.bottom + TEXT_SPACING) +
						((borderInsets.bottom - TEXT_SPACING - TEXT_SPACING -
						  compD.height) / 2);
					break;
				case BELOW_BOTTOM:
					compR.y = rect.height - compD.height - TEXT_SPACING;
					break;
				default:
					break;
			}

			// Horizontal position
			switch ( titleJustification ) {
				case DEFAULT_JUSTIFICATION:
				case LEFT:
					compR.x = TEXT_INSET_H + borderInsets.left;
					break;
				case RIGHT:
					compR.x = (rect.width - borderInsets.right -
							   TEXT_INSET_H - compR.width);
					break;
				case CENTER:
					// Centering ignores the side insets.
					compR.x = ((rect.width - compR.width) / 2);
					break;
				default:
					break;
			}
			return compR;
		}
	} // CompTitledBorder
}
