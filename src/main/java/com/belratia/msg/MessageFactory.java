package com.belratia.msg;

import com.belratia.map.MappingEditor;
import com.belratia.msg.csv.CsvMsg;
import com.belratia.msg.fix.FixMsg;
import com.belratia.msg.rdb.RdbMsg;
import com.belratia.msg.xml.XmlMsg;
import com.belratia.msg.xsd.XsdMsg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MessageFactory is a class for BaseMessage.
 */
public class MessageFactory {
    private static final MessageFactory instance = new MessageFactory();
    public static final String XSD_TYPE = "XSD";
    public static final String XML_TYPE = "XML";
    public static final String CSV_TYPE = "CSV";
    public static final String RDB_TYPE = "RDB";
    public static final String FIX_TYPE = "FIX";

    /**
     * Keys are upper-case type names. Values are classes that extend BaseMessage.
     */
    private static Hashtable MESSAGE_CLASSES = new Hashtable(11);

    private static Hashtable MESSAGE_ENABLES = new Hashtable(11);


    static {
        MESSAGE_CLASSES.put(XSD_TYPE, XsdMsg.class);
        MESSAGE_CLASSES.put(XML_TYPE, XmlMsg.class);
        MESSAGE_CLASSES.put(CSV_TYPE, CsvMsg.class);
        MESSAGE_CLASSES.put(RDB_TYPE, RdbMsg.class);
        MESSAGE_CLASSES.put(FIX_TYPE, FixMsg.class);

        // FIX_TYPE gets no entry, so isEnabled reports it as disabled until setEnabled adds one.
        MESSAGE_ENABLES.put(XSD_TYPE, Boolean.TRUE);
        MESSAGE_ENABLES.put(XML_TYPE, Boolean.TRUE);
        MESSAGE_ENABLES.put(CSV_TYPE, Boolean.TRUE);
        MESSAGE_ENABLES.put(RDB_TYPE, Boolean.TRUE);
    }

    /**
     * Get instance of the MessageFactory.
     * @return MessageFactory instance of the MessageFactory.
     */
    public static MessageFactory getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private MessageFactory() {
    }
    
    public void setEnabled(Object owner, String type, boolean ena) {
        // Only a MappingEditor owner can change a flag. Calls from other owners, or with a null
        // owner, are ignored.
        if(owner != null && owner instanceof MappingEditor) {
            MESSAGE_ENABLES.put(type, new Boolean(ena));
        }
    }

    public boolean isEnabled(String type) {
        Boolean bool = (Boolean)MESSAGE_ENABLES.get(type);
        // A type with no entry counts as disabled.
        return bool == null ? false : bool.booleanValue();
    }

    /**
     * Test if the specified type of the message is registed.
     * @param type   Message type.
     * @return boolean  true: the type of the message is registed. 
     *                  false: the type of the message is NOT registed. 
     */
    public boolean contains(String type) {
        return MESSAGE_CLASSES.containsKey(type);
    }

    /**
     * Regist the specified type of the message.
     * @param MsgType   Message type.
     * @param className Class for analyze.
     * @exception MessageException
     */
    public void registMessage(String MsgType, String className)
            throws MessageException {

        // Type names are compared in upper case, so "csv" clashes with CSV. error throws, so an
        // existing entry is never replaced.
        if (MESSAGE_CLASSES.containsKey(MsgType.toUpperCase())) {
            MessageException.error("DOUBLE_MSG_TYPE", MsgType, null);
        }

        try {
            Class cls = Class.forName(className);
            Class nextcls = cls.getSuperclass();
            boolean inherited = false;
            // Walks the superclass chain only. Passing BaseMessage itself leaves inherited false.
            while (nextcls != null) {
                inherited = nextcls.equals(BaseMessage.class);
                if (inherited) {
                    break;
                }
                nextcls = nextcls.getSuperclass();
            }

            if (!inherited) {
                MessageException.error("CANT_CAST_MSG", MsgType, null);
            }
            MESSAGE_CLASSES.put(MsgType.toUpperCase(), cls);
        } catch (Exception e) {
            // Failures in the try block, including a class that cannot be found and the
            // inheritance check above, are reported as CANT_REG_MSG with the cause's text.
            MessageException.error("CANT_REG_MSG",
                    new Object[] { MsgType, e.getMessage() }, null);
        }
    }

    /**
     * Create a message for the specified type of the message.
     * @param msgType   Message type.
     * @return BaseMessage  message object for the specified type of the message.
     * @exception MessageException
     */
    public BaseMessage createMessage(String msgType) throws MessageException {

        // The lookup uses upper case, so type names match regardless of case.
        Class cls = (Class) MESSAGE_CLASSES.get(msgType.toUpperCase());
        if (cls == null) {
            MessageException.error("UNDEFINE_MSG", msgType, null);
        }

        try {
            // Each call creates a new instance. This requires a public no-argument constructor.
            return (BaseMessage) cls.newInstance();
        } catch (Exception e) {
            MessageException.error(null, null, e, null);
            return null;
        }
    }


    /**
     * Get registed message types.
     * @return String[]  message types which are regist.
     */
    public String[] getMessageTypes() {
        // The order follows the Hashtable's enumeration and is not fixed.
        String[] types = new String[MESSAGE_CLASSES.size()];
        Enumeration keys = MESSAGE_CLASSES.keys();
        int k = 0;
        while (keys.hasMoreElements()) {
            types[k++] = (String) keys.nextElement();
        }
        return types;
    }

    /**
     * Get registed message types.
     * @return String[]  message types which are regist and enabled.
     */
    public String[] getEnabledMessageTypes() {
        String[] types = new String[MESSAGE_CLASSES.size()];
        Enumeration keys = MESSAGE_CLASSES.keys();
        int k = 0;
        while (keys.hasMoreElements()) {
            String s = (String) keys.nextElement();
            if(isEnabled(s)) {
                types[k++] = s;
            }
        }
        // Trims the array to the enabled count. For example, with five types registered and four
        // enabled, it returns an array of four.
        if(k < types.length) {
            String[] tmp = new String[k];
            System.arraycopy(types, 0, tmp, 0, k);
            return tmp;
        } else {
        return types;
        }
    }
}
