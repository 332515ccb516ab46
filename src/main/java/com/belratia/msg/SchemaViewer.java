package com.belratia.msg;

import com.belratia.common.gui.TextDragAndDrop;
import com.belratia.common.util.Properties;

import java.awt.Component;

import org.xml.sax.SAXException;

/**
 * SchemaViewer
 */
public interface SchemaViewer extends TextDragAndDrop {

    /**
     * Returns current message name
     * @return messsage name
     */
    String getMsgName();
    

    /**
     * Returns message type
     * @return message type
     */
    String getMsgType();
    

    /**
     * Load schema object.
     * @param arg       viewer settings
     * @param schema    schema object
     * @exception SAXException 
     */
    void load(Properties arg, Object schema) throws SAXException;
    

    /**
     * Get message document viewer.
     * @return Component viewer
     */
    Component getViewer();
}
