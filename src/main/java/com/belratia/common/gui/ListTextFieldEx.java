/*
 * A JavaBeans PropertyEditor for a list of strings, laid out as a list, a row of add and remove
 * buttons and a text field in one GridBagLayout column. Add inserts the trimmed field text above
 * the selected row, or at the end, unless it is empty or already present. Remove deletes the
 * selected row and puts its text back into the field. Both pass through the overridable
 * maybeInsert/maybeRemove checks and the valueChanged hook, and fire a property change with old
 * and new arrays once a property name is set. getAsText and setAsText use "|" as the item
 * separator.
 */
package com.belratia.common.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * List＋TextFieldからなるPropertyEditor
 *
 */
public class ListTextFieldEx extends JPanel implements PropertyEditor, ActionListener {

	boolean ishandel = false;
	boolean enabledEvent = false;

	private JList	accessList;
	private JTextField	accessField;
	private JButton		addAccess, delAccess;
	String propertyName = null;
	
	public ListTextFieldEx() {
		this(new String[0]	);
	}

	public void setPropertyName(String s) {
		propertyName = s;
	}
	
	public ListTextFieldEx(String[] items) {

		super();

		GridBagConstraints c = new GridBagConstraints();
	
		// All rows share column 0 and fill both ways; weightx 1 lets each take the full width.
		c.gridy=0;
		c.gridx=0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(2,2,2,2);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		
		setLayout( new GridBagLayout());

		accessList = new JList( new DefaultListModel());
	
		add(new JScrollPane(accessList), c);

		// The same constraints object is reused with only gridy advanced, which works because
		// GridBagLayout copies constraints when a component is added.
		c.gridy++;

		JPanel button_p = new JPanel();
		button_p.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
		button_p.add(addAccess = new JButton(ImageLoader.load("toup.gif", "add") ));
		button_p.add(delAccess = new JButton(ImageLoader.load("todown.gif", "del") ));
	
		addAccess.setBorder(null);
		addAccess.setMargin(new Insets(0, 0, 0, 0));
		addAccess.addActionListener(this);
		delAccess.setBorder(null);
		delAccess.setMargin(new Insets(0, 0,  0, 0));
		delAccess.addActionListener(this);
	
		add(button_p, c);
	
		c.gridy++;
		add(accessField = new JTextField(""), c);
		GuiUtils.addWindowsEditorHotKey(accessField); ///ホットキー追加

		// Items fill a new DefaultListModel that replaces the empty one created above.
		setList(items);
	}

	public void setEnabledEvent(boolean b) {
		enabledEvent = b;
	}

	public void setList(Vector vector) {

		// Both setList variants build a new model and swap it in, clearing the text field; no
		// property change or valueChanged call is made.
		this.ishandel = true;
		DefaultListModel v = new DefaultListModel();
		for (int i=0; i<vector.size(); i++) {
			v.addElement(vector.elementAt(i));
		}
		accessList.setModel(v);
		accessField.setText("");
		this.ishandel = false;
	}

	public void setList(String[] ss) {
		this.ishandel = true;
		DefaultListModel v = new DefaultListModel();
		for (int i=0; i<ss.length; i++) {
			v.addElement(ss[i]);
		}
		accessList.setModel(v);
		accessField.setText("");
		this.ishandel = false;
	}
	
	public void actionPerformed(ActionEvent e) {
	
		Object obj = e.getSource();
		// Read up front: add places the value above this row, remove deletes this row.
		int index = accessList.getSelectedIndex();
		
		if (obj==addAccess) {
			String value = accessField.getText().trim();
			if (value.length()==0) {
				return;
			}
			DefaultListModel dm = (DefaultListModel)accessList.getModel();
			// Duplicates are ignored silently and the field keeps its text.
			if (!dm.contains(value)) {
				if (!maybeInsert(this, value)) {
					return;
				}
				// Snapshot taken before the change becomes the old value of the property change;
				// res1 after it is the new value.
				String[] res = new String[dm.getSize()];
				dm.copyInto(res);
				if (index<0) {
					dm.addElement(value);
				}
				else {
					// With row 2 selected in [a,b,c,d], adding x gives [a,b,x,c,d].
					dm.insertElementAt(value, index);
				}
				String[] res1 = new String[dm.getSize()];
				dm.copyInto(res1);
				valueChanged(this, res1);
				accessField.setText("");
				if (propertyName!=null) {
					firePropertyChange(propertyName, res, res1);
				}
			}
		}
		else if (obj==delAccess) {
			if (index<0) {
				return;
			}
			DefaultListModel dm = (DefaultListModel)accessList.getModel();
			// Items are cast to String here and copied into String arrays below, so the model is
			// expected to hold only strings.
			String s = (String)dm.elementAt(index);
			if (!maybeRemove(this, s)) {
				return;
			}
			String[] res = new String[dm.getSize()];
			dm.copyInto(res);
			dm.removeElementAt(index);
			String[] res1 = new String[dm.getSize()];
			dm.copyInto(res1);
			valueChanged(this, res1);
			// The removed text returns to the field, so remove followed by add acts as an edit.
			accessField.setText(s);
			if (propertyName!=null) {
				firePropertyChange(propertyName, res, res1);
			}
		}
	}
	
	/**
	 * override this function to check the value
	 *
	 * @param value
	 * @return true
	 */
	public boolean maybeInsert(Object source, String value) {
		// Returning false from either check cancels the change before the model is touched.
		return true;
	}

	/**
	 * override this function to check the value
	 *
	 * @param value
	 * @return true
	 */
	public boolean maybeRemove(Object source, String value) {
		return true;
	}
	
	/**
	 * override this function to get the value
	 *
	 * @param value
	 */
	public void valueChanged(Object source, String[] value) {
	}

	/////[PropertyEditor]///////////////////////////////////////////////
	public Object getValue() {
		// Returns a new String[] snapshot in list order.
		DefaultListModel mo = (DefaultListModel)accessList.getModel();
		String[] res = new String[mo.size()];
		mo.copyInto(res);
		return res;
	}

	/**
	 * set the value for ListTextFieldEx
	 */
	public void setValue(Object value)  {
		if (value instanceof String[]) {
			setList((String[])value);
			return;
		}
		// Other arrays are cast to Object[] and each element becomes its String.valueOf text, so
		// null elements become "null".
		if (value.getClass().isArray()) {
			Object[] objs = (Object[])value;
			String[] res = new String[objs.length];
			for (int i=0; i<objs.length; i++) {
				res[i] = String.valueOf(objs[i]);
			}
			setList(res);
			return;
		}
		// Any other single value becomes a one-item list.
		String[] res = new String[]{String.valueOf(value)};
		setList(res);
	}

	public boolean isPaintable() {
		return false;
	}
	
	public void paintValue(Graphics gfx, Rectangle box)  { }
	
	public String getJavaInitializationString() {
		// Wraps the "|"-joined text from getAsText in double quotes.
		return "\"" + getAsText() + "\"";
	}
	
	public String getAsText() {
		StringBuffer sb = new StringBuffer();
		DefaultListModel dm = (DefaultListModel)accessList.getModel();
		int n = dm.getSize();
		// E.g. [a,b,c] gives "a|b|c"; an empty list gives "".
		for (int i=0; i<n; i++) {
			sb.append(dm.elementAt(i));
			if (i<n-1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}
	
	public void setAsText(String text) {
		// StringTokenizer skips empty tokens, so "a||b" yields [a, b] and "" clears the list.
		StringTokenizer sz = new StringTokenizer(text, "|");
		DefaultListModel dm = (DefaultListModel)accessList.getModel();
		// Unlike setList, this edits the current model in place; no property change or
		// valueChanged call is made.
		dm.clear();
		while (sz.hasMoreElements()) {
			dm.addElement(sz.nextElement());
		}
		accessField.setText("");
	}
	
	/**
	 * null means there is no fixed set of choices, so the custom editor is used instead.
	 */
	public String[] getTags() {
		return null;
	}
	
	public Component getCustomEditor() {
		return this;
	}
	public boolean supportsCustomEditor() {
		return true;
	}

}
