package com.belratia.common.lang;

/**
 * Script-visible byte array (type code 19, "Bytes"). It is what a Java method returning
 * <code>byte[]</code> gives a script (see {@link XData#convertToXData(Object)}), and it hands
 * the same array back through {@link #objectValue()}.
 */
public final class XBytes extends XData {

    /**
     * Registers this object type for scripts. Its script methods and the length property
     * are those declared by XData, which reach it through its superclass.
     */
    public static void registObject() {
        Class classType = XBytes.class;
        // Registration runs once per class.
        if (ObjectManager.isRegisted(classType)) return;
        ObjectManager.createObjectDeclaration(classType, "Bytes");
    }

    /** The bytes held. */
    private byte[] m_val;

    /**
     * Constructs an XBytes holding the given array (not copied).
     * @param val the bytes
     */
    public XBytes(byte[] val) {
        m_val = val;
    }

    /**
     * Returns the data type code of bytes.
     * @return the data type code of bytes
     */
    public int getType() {
        return XDATA_BYTES;
    }

    /**
     * Returns the data type name, "Bytes".
     * @return the data type name, "Bytes"
     */
    public String getTypeName() {
        return "Bytes";
    }

    /**
     * Tells whether no byte is held.
     * @return true for a null or empty array
     */
    public boolean isEmpty() {
        return m_val == null || m_val.length == 0;
    }

    /**
     * Returns the number of bytes (the script's length property).
     * @return the number of bytes
     */
    public int size() {
        return m_val == null ? 0 : m_val.length;
    }

    /**
     * Returns the bytes decoded with the platform's default encoding.
     * @return the text of the bytes, "" for none
     */
    public String stringValue() {
        return m_val == null ? "" : new String(m_val);
    }

    /**
     * Returns the byte array itself.
     * @return the bytes
     */
    public Object objectValue() {
        return m_val;
    }
}
