/*
 * Contract for an editor workspace: load a MapDocument, review it in the editor, write changes
 * back with saveBack, and expose its menu, toolbar, name and message-line navigation.
 */
package com.belratia.map;

import com.belratia.common.gui.EditStatus;

import javax.swing.JMenu;
import javax.swing.JToolBar;

import org.xml.sax.SAXException;

public interface WorkSpace extends EditStatus {

    void load(MapDocument mapDoc) throws SAXException;
    void saveBack() throws SAXException;
    void review() throws SAXException;
    JMenu getMenu();
    JToolBar getToolBar();
    String getWorkSpaceName();
    void messageItemSelected(String id, int line);
    
}
