/*
 * Edits one entity declaration held in a tree node's EntityDeclNodeData: a name, a
 * parameter-entity flag, a kind (literal value, SYSTEM or PUBLIC), a public id, a value or system
 * id, and a notation. Each field's change handler checks the input, writes it into the node data
 * and calls viewResult, which rebuilds the declaration text for the ResultPanel. setTreeNode must
 * run before any handler, because every handler reads the node's user object. The nested
 * NewDTDEditorFrame opens the referenced file in its own editor and, after a successful save,
 * calls back into this panel.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.EntityDecl;

import java.awt.Font;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

class EntityDeclPanel extends ContentsEditPanel {
	//----------------------------------------------------------------

	static String NON = getMessage("UNDEF_MARK");

	//----------------------------------------------------------------
	TextFieldEx nameField;
	/**
	 * Indexed in the order literal value, SYSTEM, PUBLIC; setTreeNode also indexes this array
	 * directly by the stored type constant.
	 */
	JRadioButton[] typeOption = new JRadioButton[3];
	JCheckBox peField;
	TextFieldEx publicField, valueField;
	JButton searchButton, openButton;
	ComboTextFieldEx notationField;

	JLabel publicLabel, valueLabel, notationLabel;
	JPanel valuePanel;

	ResultPanel result;

	//----------------------------------------------------------------
	@Override
	public void init(DTDEditorPanel parentPanel) {
		// Builds the panel as a column of sections placed with gc, one per row, while c lays out
		// the controls inside each section; c is reset at the start of each section because it is
		// reused.
		this.parentPanel = parentPanel;
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill   = gc.BOTH;
		gc.weightx = 1;
		gc.insets = new Insets(2, 2, 2, 2);
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth =  1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill =  c.BOTH;

		// name
		JPanel tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ENTTITY")));

		JLabel label = new JLabel(getMessage("LAB_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1;
		// Edits are trimmed before nameChanged compares them with the stored name, so surrounding
		// spaces alone never count as a rename.
		nameField = new TextFieldEx(10) {
			@Override
			public boolean valueChanged(Object source, String value) {
				nameChanged(value.trim());
				return true;
			}
		};
		tp.add(nameField, c);
		add(tp, gc);
		gc.gridy++;


		// option
		tp = new JPanel();
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ENTITY_TYPE")));
		tp.setLayout(new GridBagLayout());

		ButtonGroup group = new ButtonGroup();

		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth =  1;
		c.weightx = 1;
		// The check box is a group of its own, outside the radio ButtonGroup, so it can be toggled
		// together with any entity kind.
		tp.add(peField = new JCheckBox(getMessage("LAB_PARAM")), c);
		c.gridy++;
		peField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				peChanged();
				contentsChanged();
			}} );

		Font defaultFont = getDefaultFont();
		peField.setFont(defaultFont);
		tp.add(typeOption[0] = new JRadioButton(getMessage("LAB_VALUE_REF")), c);
		c.gridy++;
		tp.add(typeOption[1] = new JRadioButton(getMessage("LAB_SYSTEM")), c);
		c.gridy++;
		tp.add(typeOption[2] = new JRadioButton(getMessage("LAB_PUBLIC")), c);

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				typeChanged(e);
			}};
		for (int i = 0; i < 3 ; i++) {
			group.add(typeOption[i]);
			typeOption[i].setFont(defaultFont);
			typeOption[i].addActionListener(al);
		}

		add(tp, gc);
		gc.gridy++;

		// contents
		valuePanel = new JPanel();
		valuePanel.setLayout(new GridBagLayout());
		valuePanel.setOpaque(true);
		valuePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_CONTENTS")));

		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth =  1;
		c.weightx = 0;
		publicLabel = new JLabel(getMessage("LAB_PUBLIC"));
		valuePanel.add(publicLabel , c);
		c.gridx++;
		c.weightx = 1;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the public id field takes the rest
		// of its row while the value row below still has room for the two buttons.
		c.gridwidth = 0;
		publicField = new TextFieldEx(16) {
			@Override
			public boolean valueChanged(Object source, String value) {
				publicChanged(value.trim());
				return true;
			}
		};
		valuePanel.add(publicField, c);


		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		valueLabel = new JLabel(getMessage("LAB_REF_VALUE"));
		valuePanel.add(valueLabel , c);
		c.gridx++;
		c.weightx = 1;

		// value
		valueField = new TextFieldEx(16) {
			@Override
			public boolean valueChanged(Object source, String value) {
				refChanged(value.trim());
				return true;
			}
		};
		valuePanel.add(valueField, c);
		c.gridx++;
		c.weightx = 0;

		// find
		searchButton = new JButton(ImageLoader.load("finddtd.gif", "find"));
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { findFileName(); }
		});
		valuePanel.add(searchButton, c);

		// view
		c.gridx++;
		openButton = new JButton(ImageLoader.load("opendtd.gif", "open"));
		openButton.setMargin(new Insets(0, 0, 0, 0));
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { openEditor(); }
		});
		valuePanel.add(openButton, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		notationLabel = new JLabel(getMessage("LAB_NOTATION"));
		valuePanel.add(notationLabel , c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 0;
		notationField = new ComboTextFieldEx() {
			@Override
			public boolean valueChanged(Object source, String value) {
				notationChanged(value.trim());
				return true;
			}
		};
		valuePanel.add(notationField, c);
		add(valuePanel, gc);
		gc.gridy++;

		// REMAINDER in both directions plus weighty 1 makes the result panel the last cell and
		// gives it all spare vertical space.
		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1;
		gc.weightx = 1;
		result = new ResultPanel(parentPanel);
		add(result, gc);
	}

	//----------------------------------------------------------------
	void nameChanged(String value) {
		// Returns early when the name is unchanged; an invalid or duplicate name shows a dialog
		// and puts the old name back in the field, so the node data only ever gets names that pass
		// both checks.
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		String s = data.getNodeName();
		if (s.equals(value))
			return;

		if (!XmlNames.isName(value)) {
			JOptionPane.showMessageDialog(parentPanel,
				getMessage("INVALID_NAME", value));
			nameField.setText(s);
			return;
		}

		// The duplicate check runs only on valid names and looks only among entity declarations.
		if (parentPanel.hasNameWithoutSelect(DeclNodeData.ENTITY_DECL, value)) {
			JOptionPane.showMessageDialog(parentPanel,
				getMessage("DOUBLE_NAME", value));
			nameField.setText(s);
			return;
		}
		nameChangedTo(value);
		viewResult();
	}

	//----------------------------------------------------------------
	void typeChanged(ActionEvent e) {
		// Selecting one radio button deselects another, so only the button that became selected
		// sets the type; contentsChanged runs in every case.
		JRadioButton opt = (JRadioButton)e.getSource();
		if (opt.isSelected()) {
			if (opt == typeOption[0]) {
				typeChanged(EntityDecl.ENTITYVALUE);
			}
			else if (opt == typeOption[1]) {
				typeChanged(EntityDecl.SYSTEM);
			}
			else {
				typeChanged(EntityDecl.PUBLIC);
			}
		}
		contentsChanged();
	}

	//----------------------------------------------------------------
	// 0: value, 1: system, 2: public
	void typeChanged(int type) {
		// Switches the editor between a literal value and an external reference: the public id row
		// and the file buttons are shown or hidden, and the shared value field is reloaded from
		// whichever stored property the new kind uses.
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();

		if (type == EntityDecl.ENTITYVALUE) {
			publicLabel.setVisible(false);
			publicField.setVisible(false);

			valueLabel.setText(getMessage("LAB_REF_VALUE"));
			openButton.setVisible(false);
			searchButton.setVisible(false);
			valueField.setText(data.getEntityValue());
			data.setType(EntityDecl.ENTITYVALUE);
		}
		else if (type == EntityDecl.SYSTEM) {
			publicLabel.setVisible(false);
			publicField.setVisible(false);
			valueLabel.setText(getMessage("LAB_REF_URL"));
			openButton.setVisible(true);
			searchButton.setVisible(true);
			// SYSTEM and PUBLIC both edit the same system id, so switching between them keeps the
			// entered path.
			valueField.setText(data.getSystemId());
			data.setType(EntityDecl.SYSTEM);
		}
		else {
			publicLabel.setVisible(true);
			publicField.setVisible(true);
			valueLabel.setText(getMessage("LAB_REF_URL"));
			openButton.setVisible(true);
			searchButton.setVisible(true);
			valueField.setText(data.getSystemId());
			data.setType(EntityDecl.PUBLIC);
		}
		// Visibility changes alter the layout, so the panel must be laid out again to show or
		// close the gaps.
		valuePanel.revalidate();
		viewResult();
	}

	//----------------------------------------------------------------
	void peChanged() {
		// Notations are offered only for general entities, so checking the box hides the notation
		// row.
		boolean b = peField.isSelected();
		notationLabel.setVisible(!b);
		notationField.setVisible(!b);
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		data.setPeDecl(b);
		if (!b) {
			// notation
			Vector vet = parentPanel.getAllNotationsBefore(node);
			vet.insertElementAt(NON, 0);

			// Events stay off while the list and selection are loaded, so filling the combo does
			// not pass through notationChanged.
			notationField.setEnabledEvent(false);
			notationField.setList(vet);

			String notation =  data.getNotationName();
			// An empty stored name is treated like null, so either one selects the placeholder at
			// index 0.
			if (notation != null && notation.equals(""))
				notation = null;
			if (notation == null) {
				notationField.setSelectedIndex(0);
			}
			else {
				notationField.setText(notation);
			}
			notationField.setEnabledEvent(true);

		}
		valuePanel.revalidate();
		viewResult();
	}

	//----------------------------------------------------------------
	void notationChanged(String value) {
		// Both an empty entry and the placeholder store null as the notation.
		if (value.equals("") || value.equals(NON))
			value = null;
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		data.setNotationName(value);
		contentsChanged();
		viewResult();
	}

	//----------------------------------------------------------------
	void refChanged(String value) {
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		// The text is stored as a literal value or as a system id, depending on the current type.
		if (data.getType() == EntityDecl.ENTITYVALUE) {
			data.setEntityValue(value);
		}
		else {
			// If setSystemId throws, a dialog shows the exception message and the method returns
			// before contentsChanged and viewResult, so the preview is not refreshed.
			try {
				data.setSystemId(value);
			}
			catch(Exception e) {
				String s = getMessage("INVALID_URL", value) +
					"\n" + e.getMessage();
				JOptionPane.showMessageDialog(parentPanel, s);
				return;
			}
		}
		contentsChanged();
		viewResult();
	}

	//----------------------------------------------------------------
	void publicChanged(String  value) {
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		// Values that fail isPublicId are never stored; the field keeps the rejected text.
		if (!isPublicId(value)) {
			JOptionPane.showMessageDialog(parentPanel,
				getMessage("INVALID_PUBLICID"));
			return;
		}

		data.setPublicId(value);
		contentsChanged();
		viewResult();
	}

	//----------------------------------------------------------------
	void viewResult() {
		// Shows an empty preview when no declaration can be built from the node. For a parameter
		// entity (text containing "% ") whose remainder still holds a '%', it appends a separator
		// and a second copy: the part up to and including "% ", joined with that remainder after
		// parentPanel.repleaceEntity has processed it.
		EntityDecl declnode =
			DTDEditorPanel.createEntityDecl(null, node);

		if (declnode == null) {
			result.setText("");
			return;
		}

		String rs = declnode.toString();
		int k = rs.indexOf("% ");
		if (k >= 0) {
			String s = rs.substring(0, k+2); // up to and including "% "
			String s1 = rs.substring(k+2);
			k = s1.indexOf("%");
			if(k >= 0) {
				s1 = parentPanel.repleaceEntity(s1);
				rs = rs + "\n------------------\n"+ s + s1;
			}
		}

		result.setText(rs);
	}

	//----------------------------------------------------------------
	@Override
	public void setTreeNode(DefaultMutableTreeNode node) {
		// Node is set before peChanged and typeChanged, which both read it. The check box and
		// radio buttons are set directly, and setSelected fires no ActionEvent, so the handlers
		// are called explicitly afterwards.
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		this.node = node;
		nameField.setText(data.getNodeName());
		peField.setSelected(data.getPeDecl());
		publicField.setText(data.getPublicId());
		peChanged();

		int type = data.getType();
		if (type == EntityDecl.ENTITYVALUE){
			typeOption[0].setSelected(true);
		}
		else if (type == EntityDecl.SYSTEM){
			typeOption[1].setSelected(true);
		}
		else {
			typeOption[2].setSelected(true);
		}
		// Indexing by the type relies on the constants being 0, 1 and 2, in the order noted above
		// typeChanged(int).
		typeOption[type].setSelected(true);

		typeChanged(type);
		viewResult();
	}

	//----------------------------------------------------------------
	boolean isPublicId(String s) {
		// Accepts text of at least 7 characters that begins with '+' or '-' followed by "//", with
		// two more "//" groups after that. Example: "+//A//B//C" finds "//" at 4 and then at 7 and
		// passes, while "+//A//B" finds no second group and fails.
		if (s.length() < 7) {
			return false;
		}
		if (s.charAt(0) != '+' && s.charAt(0) !=  '-') {
			return false;
		}
		if (s.charAt(1) != '/' || s.charAt(2) != '/') {
			return false;
		}
		int k = s.indexOf("//", 3);
		if (k < 0) {
			return false;
		}
		k = s.indexOf("//", k+2);
		if (k <= 0)  {
			return false;
		}
		return true;
	}

	//----------------------------------------------------------------
	void findFileName() {
		String s = valueField.getText();
		// The current text, trimmed, is passed as the starting point for the search; a null result
		// leaves the field and the data unchanged.
		if (s == null) {
			s = "";
		}
		else {
			s = s.trim();
		}

		// The cast requires this panel to sit inside a DTDEditorFrame window.
		DTDEditorFrame f = (DTDEditorFrame)SwingUtilities.getRoot(this);
		String newfile = f.searchFileName(s);
		if (newfile != null) {
			valueField.setText(newfile);
			// Called directly so that the chosen path is validated, stored and previewed in the
			// same way as a typed one.
			refChanged(newfile);
		}
	}

	//----------------------------------------------------------------
	void openEditor() {
		String s = valueField.getText();
		if (s == null)
			return;
		DTDEditorFrame f = (DTDEditorFrame)SwingUtilities.getRoot(this);

		Point point = f.getLocation();
		// The field text is resolved against the frame first; text with ":/" after its first
		// character, such as "file:/a.dtd", is opened as a URL, and anything else as a local file.
		String text = f.getAbsoluteFileName(s);
		URL url = null;

		try {
			if (text.indexOf(":/") > 0) {
				url = new URL(text);
			} else {
				File file = new File(text);
				url = file.toURL();
			}
			DTDEditorFrame frame = new NewDTDEditorFrame();
			// The new editor opens 40 pixels right of and below the current frame; any failure
			// while opening or loading ends in an error dialog.
			frame.setLocation(point.x+40, point.y+40);
			frame.show();
			frame.loadDTD(url.toString(), false);
			frame.statusChanged();
		}
		catch(Exception e1) {
			JOptionPane.showMessageDialog(f,
				getMessage("INVALID_URL", text) + "\n" + e1.getMessage());
			return;
		}
	}


	//----------------------------------------------------------------
	void SystemIdRefrash() {
		EntityDeclNodeData data = (EntityDeclNodeData)node.getUserObject();
		// Stores the current system id again through setSystemId; NewDTDEditorFrame calls this
		// after the referenced file has been saved.
		data.setSystemId(data.getSystemId());
	}

	//----------------------------------------------------------------
	// DTD EDITOR FRAME
	//----------------------------------------------------------------
	class NewDTDEditorFrame extends DTDEditorFrame {
		/**
		 * Editor window for the referenced file, constructed with super(true) and started at once.
		 */
		NewDTDEditorFrame() {
			super(true);
			start();
		}

		@Override
		public boolean closedWindow() {
			// Closing disposes of only this nested frame.
			dispose();
			return false;
		}

		@Override
		public boolean saveFile() {
			boolean b = super.saveFile();
			// Refreshes the owning panel's system id only after a save that reports success.
			if (b) {
			   SystemIdRefrash();
			}
			return b;
		}
	}
}
