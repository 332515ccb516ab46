/*
 * Maps each message type to the GUI classes that edit its schema, view its schema and view its
 * documents. Keys are the type name plus a role suffix: "[SE]" for schema editor, "[SV]" for
 * schema viewer and "[DV]" for document viewer, all in one static table shared by the single
 * instance. The regist methods add or replace entries, and the create methods look a key up and
 * build the object reflectively through its no-argument constructor.
 */
package com.belratia.msg;

import com.belratia.msg.csv.CsvDocumentViewer;
import com.belratia.msg.csv.CsvSchemaEditor;
import com.belratia.msg.csv.CsvSchemaViewer;
import com.belratia.msg.fix.FixDocumentViewer;
import com.belratia.msg.fix.FixSchemaEditor;
import com.belratia.msg.fix.FixSchemaViewer;
import com.belratia.msg.rdb.RdbDocumentViewer;
import com.belratia.msg.rdb.RdbSchemaEditor;
import com.belratia.msg.rdb.RdbSchemaViewer;
import com.belratia.msg.xml.XmlDocumentViewer;
import com.belratia.msg.xml.XmlDtdEditor;
import com.belratia.msg.xml.XmlDtdViewer;
import com.belratia.msg.xsd.XmlXsdEditor;
import com.belratia.msg.xsd.XmlXsdViewer;
import com.belratia.msg.xsd.XsdDocumentViewer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * VisualMessageFactory
 */
public class VisualMessageFactory {
    private static final VisualMessageFactory instance = new VisualMessageFactory();

    /**
     * Values are either Class objects or any other object whose toString() is taken as a class
     * name when an instance is created. Keys are not upper-cased here, unlike in MessageFactory,
     * so lookups are case-sensitive.
     */
    private static Hashtable MESSAGE_CLASSES = new Hashtable(17);

    static {
        // Five types times three roles gives fifteen built-in entries.
        MESSAGE_CLASSES.put(MessageFactory.XML_TYPE + "[SE]", XmlDtdEditor.class);
        MESSAGE_CLASSES.put(MessageFactory.XML_TYPE + "[SV]", XmlDtdViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.XML_TYPE + "[DV]", XmlDocumentViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.CSV_TYPE + "[SE]", CsvSchemaEditor.class);
        MESSAGE_CLASSES.put(MessageFactory.CSV_TYPE + "[SV]", CsvSchemaViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.CSV_TYPE + "[DV]", CsvDocumentViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.RDB_TYPE + "[SE]", RdbSchemaEditor.class);
        MESSAGE_CLASSES.put(MessageFactory.RDB_TYPE + "[SV]", RdbSchemaViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.RDB_TYPE + "[DV]", RdbDocumentViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.FIX_TYPE + "[SE]", FixSchemaEditor.class);
        MESSAGE_CLASSES.put(MessageFactory.FIX_TYPE + "[SV]", FixSchemaViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.FIX_TYPE + "[DV]", FixDocumentViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.XSD_TYPE + "[SE]", XmlXsdEditor.class);
        MESSAGE_CLASSES.put(MessageFactory.XSD_TYPE + "[SV]", XmlXsdViewer.class);
        MESSAGE_CLASSES.put(MessageFactory.XSD_TYPE + "[DV]", XsdDocumentViewer.class);
    }

    /**
     * Get instance of the VisualMessageFactory.
     * @return VisualMessageFactory instance of the VisualMessageFactory.
     */
    public static VisualMessageFactory getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private VisualMessageFactory() {
    }

    /**
     * Regist a schema editor for the message type.
     * @param msgType message type
     * @param cls     editor class or class name
     */
    public void registSchemaEditor(String msgType, Object cls) {
        // A put with an existing key replaces the entry, so this can override a built-in editor.
        // The class is not checked here; a value that is not a SchemaEditor fails only when
        // createSchemaEditor casts it, and that failure is rethrown as a MessageException.
        MESSAGE_CLASSES.put(msgType + "[SE]", cls);
    }


    /**
     * Regist a schema viewer for the message type.
     * @param msgType message type
     * @param cls     viewer class or class name
     */
    public void registSchemaViewer(String msgType, Object cls) {
        MESSAGE_CLASSES.put(msgType + "[SV]", cls);
    }


    /**
     * Regist a document viewer for the message type.
     * @param msgType message type
     * @param cls     viewer class or class name
     */
    public void registDocumentViewer(String msgType, Object cls) {
        MESSAGE_CLASSES.put(msgType + "[DV]", cls);
    }


    /**
     * Get registed message types.
     * @return String[]  message types which are regist.
     */
    public String[] getMessageTypes() {
        Vector v = new Vector();
        Enumeration keys = MESSAGE_CLASSES.keys();
        while (keys.hasMoreElements()) {
            String s = (String) keys.nextElement();
            // Every key in the table is stored with a bracket suffix, so k is never negative; for
            // example, "CSV[DV]" gives "CSV".
            int k = s.indexOf("[");
            s = s.substring(0, k);
            // Each type appears under up to three role keys, so duplicates are dropped. The order
            // follows the Hashtable enumeration and is not fixed.
            if (!v.contains(s)) {
                v.addElement(s);
            }
        }
        String[] types = new String[v.size()];
        v.copyInto(types);
        return types;
    }


    public SchemaEditor createSchemaEditor(String msgType) throws SAXException {
        Object cls = MESSAGE_CLASSES.get(msgType + "[SE]");
        // A missing editor yields null rather than an exception, unlike createDocumentViewer.
        if (cls == null) {
            return null;
        }

        try {
            if (cls instanceof Class) {
                return (SchemaEditor) ((Class) cls).newInstance();
            } else {
                // A name given at registration is loaded only now, so a bad name fails at creation
                // time, not at registration.
                return (SchemaEditor) Class.forName(cls.toString()).newInstance();
            }
        } catch (Exception e) {
            // With an exception argument, error always throws a MessageException that wraps e with
            // empty ids and zero line and column. The return below only satisfies the compiler.
            MessageException.error(null, null, e, null);
            return null;
        }
    }


    public SchemaViewer createSchemaViewer(String msgType) throws SAXException {
        Object cls = MESSAGE_CLASSES.get(msgType + "[SV]");
        if (cls == null) {
            return null;
        }

        try {
            if (cls instanceof Class) {
                return (SchemaViewer) ((Class) cls).newInstance();
            } else {
                return (SchemaViewer) Class.forName(cls.toString()).newInstance();
            }
        } catch (Exception e) {
            MessageException.error(null, null, e, null);
            return null;
        }
    }


    public DocumentViewer createDocumentViewer(String msgType) throws SAXException {
        Object cls = MESSAGE_CLASSES.get(msgType + "[DV]");
        if (cls == null) {
            // error throws here, so the code below never sees a null cls.
            MessageException.error("UNDEFINE_MSG", msgType, null);
        }

        try {
            if (cls instanceof Class) {
                return (DocumentViewer) ((Class) cls).newInstance();
            } else {
                return (DocumentViewer) Class.forName(cls.toString()).newInstance();
            }
        } catch (Exception e) {
            MessageException.error(null, null, e, null);
            return null;
        }
    }
}
