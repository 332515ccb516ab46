package com.belratia.msg;

import com.belratia.common.gui.EditStatus;
import com.belratia.common.util.Properties;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JToolBar;

/**
 * SchemaEditor
 */
public interface SchemaEditor extends EditStatus {

    /**
     * NameChangedListener
     */
    public interface NameChangedListener {
        /**
         * Called with the new name and the editor's message type. The implementation's boolean
         * result is returned to the editor.
         */
        boolean nameChanged(String name, String msgType);
    }

    /**
     * ExceptionListener
     */
    public interface ExceptionListener {
        /**
         * Receives exceptions that an editor reports to its registered listener rather than
         * throwing them to the caller.
         */
        void exceptionHappened(Exception e);
    }


    /**
     * Returns editor panel.
     * @return Component panel.
     */
    Component getEditorPanel();


    /**
     * Returns popup menu.
     * @return Component menu.
     */
    Component getPopMenuComponent();


    /**
     * Returns Tool Bar.
     * @return JToolBar tool bar.
     */
    JToolBar getToolBar();
    

    /**
     * Returns menu items.
     * @return JMenu menu items.
     */
    JMenu getMenu();


    /**
     * Return properties of schema.
     * @return Properties properties 
     * @exception MessageException 
     */
    Properties getProperties() throws MessageException;


    /**
     * Load properties of schema.
     * @param props  schema property
     * @param arg    additional properties
     * @param schema schema document object
     * @exception MessageException 
     */
    void load(Properties props, Properties arg, Object schema) throws MessageException;


    /**
     * Get Schema document object.
     * @return Object schema document/object
     * @exception MessageException 
     */
    Object getSchema() throws MessageException;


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
     * Close request 
     */
    void close();


    /**
     * Set default file directory for save
     * @param  dir: file path
     */
    void setDefaultFilePath(String dir);


    /**
     * Set Name Changed Hander
     * @param nameChangedListener: Name Changed Hander
     */
    void setNameChangedListener(NameChangedListener nameChangedListener);


    /**
     * Set exceptionHandler
     * @param exceptionHandler exceptionHandler
     */
    void setExceptionListener(ExceptionListener exceptionHandler);
}
