/*
 * Shows line-wrapped message text in a scrollable, editable text area with a vertical "Message"
 * title border. A right-click popup offers clipboard, select-all and delete actions, which are
 * also bound to keys. A single left click selects the caret's line. A double click parses a line
 * of the form workspace:id<line,...> and asks the map's workspace to select that item, switching
 * workspace first when needed.
 */
package com.belratia.map;

import com.belratia.common.gui.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.MatteBorder;
import javax.swing.text.Document;

public class MessageWindow 
    extends JScrollPane implements MouseListener 
{
    MappingEditor map;
    JTextArea textArea;
    JPopupMenu menu;
    /**
     * Indexed like the popup's components: 0 cut, 1 copy, 2 paste, 4 select all, 6 delete; slots 3
     * and 5 match the separators and stay null.
     */
    Action[] actions1 = new Action[10];

    private DropTargetListener mapFileDropListener = null;

    MessageWindow(MappingEditor map) 
    {
	super();

	this.map = map;
	this.textArea = new JTextArea();

	textArea.setEditable(true);
	textArea.setMargin(new Insets(0, 6, 0, 0));
	textArea.setRequestFocusEnabled(true);
	textArea.setLineWrap(true);

	setBorder(new MessageWindowBorder("Message"));
	setViewportView(textArea);
	setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	textArea.addMouseListener(this);
	
	Action[] actions = textArea.getActions();

	// right-click menu
	menu = new JPopupMenu();

	JMenuItem item = menu.add(new JMenuItem(GuiUtils.getMessage("CMD_CUT"),
					       GuiUtils.loadImageIcon("cut.gif",  "CUT")));
	// Ctrl+X, Ctrl+Insert, Shift+Insert, Ctrl+A and Delete are registered on the text area while
	// it has focus; the menu shows an accelerator for every one except Delete.
	item.addActionListener(actions1[0] =  GuiUtils.findAction("cut-to-clipboard", actions));
	KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
	item.setAccelerator(key);
	textArea.registerKeyboardAction(actions1[0], key, JComponent.WHEN_FOCUSED);

	item = menu.add(new JMenuItem(GuiUtils.getMessage("CMD_COPY"), 
				      GuiUtils.loadImageIcon("copy.gif", "COPY")));
	item.addActionListener(actions1[1] =  GuiUtils.findAction("copy-to-clipboard", actions));
	key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK);
	item.setAccelerator(key);
	textArea.registerKeyboardAction(actions1[1], key, JComponent.WHEN_FOCUSED);

	item = menu.add(new JMenuItem(GuiUtils.getMessage("CMD_PASTE"), 
				      GuiUtils.loadImageIcon("paste.gif",  "PASTE")));
	item.addActionListener(actions1[2] =  GuiUtils.findAction("paste-from-clipboard", actions));
	key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK);
	item.setAccelerator(key);
	textArea.registerKeyboardAction(actions1[2], key, JComponent.WHEN_FOCUSED);

	menu.addSeparator();

	item = menu.add(new JMenuItem(GuiUtils.getMessage("CMD_SELECTALL")));
	item.addActionListener(actions1[4] =  GuiUtils.findAction("select-all", actions));
	key = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
	item.setAccelerator(key);
	textArea.registerKeyboardAction(actions1[4], key, JComponent.WHEN_FOCUSED);
	
	menu.addSeparator();

	item = menu.add(
	    new JMenuItem(GuiUtils.getMessage("CMD_DELETE"), 
			  GuiUtils.loadImageIcon("delete.gif", "DELETE")));
	item.addActionListener(actions1[6] =  GuiUtils.findAction("delete-next", actions));
	key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
	textArea.registerKeyboardAction(actions1[6], key, JComponent.WHEN_FOCUSED);
	
	if(mapFileDropListener != null)
	    new DropTarget(textArea, mapFileDropListener); 
    }

    public void clear() 
    {
	textArea.setText("");
    }

    /**
     * Appends text and then a newline at the end of the document; a failed insert is ignored.
     */
    public void println(String text) 
    {
	Document doc = textArea.getDocument();
	try {
	    int n = doc.getLength();
	    doc.insertString(n, text, null);
	    n = doc.getLength();
	    doc.insertString(n, "\n", null);
	}catch (Exception e) {}
	textArea.invalidate();
	textArea.repaint();
    }

    public Document getDocument() 
    {
	return textArea.getDocument();
    }

    public void mouseClicked(MouseEvent e) 
    {
	// Modifiers are compared with ==, so a click with Shift or Ctrl held matches no branch. A
	// middle or right click updates enablement and then opens the popup.
	int mod = e.getModifiers();
	if(mod == InputEvent.BUTTON2_MASK ||
	   mod == InputEvent.BUTTON3_MASK) {
	    setMenuItemEnabled();
	    menu.show(e.getComponent(), e.getX(), e.getY());
	}else if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
	    // A single click selects the whole line holding the selection start, with the caret left
	    // at the line end.
	    if(e.getClickCount() < 2) {
		// select row
		try {
		    int pos = textArea.getSelectionStart();
		    if(pos < 0) return;
		    int line = textArea.getLineOfOffset(pos);
		    if(line < 0) return;
		    
		    pos = textArea.getLineStartOffset(line);
		    textArea.setCaretPosition(textArea.getLineEndOffset(line));
		    textArea.moveCaretPosition(pos);
		}catch (Exception ee) {}

	    }else try {
		// link
		int pos = textArea.viewToModel(new Point(e.getX(), e.getY()));

		int line = textArea.getLineOfOffset(pos);
		int pos1 = textArea.getLineStartOffset(line);
		int pos2 = textArea.getLineEndOffset(line);
		textArea.setSelectionStart(pos1);
		textArea.setSelectionEnd(pos2);

		String s = textArea.getSelectedText();
		pos1 = s.indexOf("<");
		pos2 = s.indexOf(">");

		if(pos1 >= 0 && pos2 >= pos1) {
		    String s1 = s.substring(pos1 + 1, pos2);
		    s = s.substring(0, pos1);

		    int k = s1.indexOf(",");
		    if(k > 0) s1 = s1.substring(0, k);
		    
		    line = 0;
		    try{ line = Integer.parseInt(s1); }catch (Exception ee) {}

		    pos2 = s.lastIndexOf(":");
		    String id, wkname;
		    if(pos2 > 0) {
			id = s.substring(pos2 + 1);
			wkname = s.substring(0, pos2);
		    }else id = wkname = s;

		    WorkSpace ws = map.getWorkSpace();
		    // The selection list is changed only when getSelectWorkSpace finds the name; the
		    // workspace is then fetched again, so the item goes to whichever workspace is current
		    // after that.
		    if(!(wkname.equals(ws.getWorkSpaceName()))) {
			// change WorkSpace
			k = map.getSelectWorkSpace(wkname);
			if(k >= 0) map.paraList.setSelectedIndex(k);
		    }

		    ws = map.getWorkSpace();
		    ws.messageItemSelected(id, line);
		}
			    
	    }catch (Exception ee) {
		// Any failure while parsing or selecting ends the click silently.
		return;
	    }
	}	
    }

    private void setMenuItemEnabled() 
    {
	// Cut, copy and delete need a non-empty selection; paste and select all are always enabled.
	boolean b = (textArea.getSelectionEnd() != textArea.getSelectionStart());

	actions1[0].setEnabled(b);
	actions1[1].setEnabled(b);
	actions1[2].setEnabled(true);
	actions1[4].setEnabled(true);
	actions1[6].setEnabled(b);

	// for right-click menu
	int n = menu.getComponentCount();
	// Menu component i takes its state from actions1[i], which holds only while actions1 mirrors
	// the menu order; null slots skip the separators.
	for(int i = 0; i < n; i++) {
	    if(actions1[i] != null) {
		Component c = menu.getComponent(i);
		c.setEnabled(actions1[i].isEnabled());
	    }
	}
    }

    public void mousePressed(MouseEvent e) {}
	
    public void mouseReleased(MouseEvent e) {}
	
    public void mouseEntered(MouseEvent e) {}
	
    public void mouseExited(MouseEvent e) {}

    /**
     * Light-gray matte border, 2 pixels on top, bottom and right and 16 on the left, where a
     * dark-gray strip carries the title.
     */
    class MessageWindowBorder extends MatteBorder
    {
	String title;

	MessageWindowBorder(String title) {
	    super(2, 16, 2, 2, Color.lightGray);
	    this.title = title;
	}

	public void paintBorder(Component c, Graphics g, 
				int x, int y, int width, int height) 
	{
	    Insets insets = getBorderInsets(c);
	    Color oldColor = g.getColor();
		
	    g.translate(x, y);

	    g.setColor(color);
	    g.fillRect(0, 0, width - insets.right, insets.top);
	    g.fillRect(0, insets.top, insets.left, height - insets.top);
	    g.fillRect(insets.left, height - insets.bottom, width - insets.left, insets.bottom);
	    g.fillRect(width - insets.right, 0, insets.right, height - insets.bottom);
	    g.setColor(Color.darkGray);
	    // The strip starts 2 pixels in and fills the rest of the left inset below the top edge, 14
	    // pixels wide.
	    g.fillRect(2, insets.top, insets.left - 2, height - insets.top);
	    
	    g.translate(-x, -y);
		
	    if(title != null) {
		Font f = g.getFont();
		g.setFont(new Font(f.getName(), 0, 10));
		    
		// The title is written vertically, one character per row at x 6, in a 10-point plain font
		// of the current family. Each row is the font height minus 5 pixels, so "Message" takes
		// seven rows.
		int h = g.getFontMetrics().getHeight() - 5;
		g.setColor(Color.white);
		    
		int n = title.length();
		int hh = insets.top + h;
		for(int i = 0; i < n; i++) {
		    String s = title.substring(i, i + 1);
		    g.drawString(s, 6, hh);
		    hh += h;
		}
		g.setFont(f);
	    }
		
	    // Restores the colour; the font was restored above.
	    g.setColor(oldColor);
	}
    }
}
