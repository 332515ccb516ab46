/*
 * Keeps a table in memory as a Vector of Object[] rows whose columns are typed by a FieldMataData
 * array. Rows come from a JDBC ResultSet through the typed getters, from string arrays, or as rows
 * filled with column defaults. setValue, appendRow and defaults all pass through toColType, so a
 * cell holds the Java class of its column's XData type. The typed getters convert back, and they
 * parse through FieldMataData only when the stored object is not already a Number, Boolean or
 * Date. The table also poses as a DOM Document and Node with no children: queries return null,
 * false or an empty list, and most mutators throw NOT_SUPPORTED_ERR.
 */
package com.belratia.msg;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XNode;
import com.belratia.msg.rdb.TableSetDocument;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * A table of rows held in memory: the document of a CSV message and of each table of an RDB
 * message. Every column is typed by its FieldMataData, and each cell holds a value of that type
 * (Integer, Long, Float, Double, Boolean, String or Date; other column types keep the object as
 * given). Text put into a cell is parsed with the column's declaration, and read back either raw
 * (stringValue) or formatted (formatValue).<p>
 * As a DOM node the table has the type TableDocument.TABLE_NODE and no children; its cells are
 * reached as FieldNodes through TableColDataSet.
 */
public class CacheTable implements TableDocument {

    static {
        // Runs once when the class loads, before any instance exists, pairing TABLE_NODE with the
        // name "table" through XNode.
        XNode.registNodeType(TABLE_NODE, "table");
    }

    /** Column declarations. */
    protected FieldMataData[] fields;

    /** Rows, each an Object[] of getCols() cells. */
    protected Vector rows;

    /** The table set holding this table, or null. */
    protected TableSetDocument owner;

    /**
     * @param fields   column declarations
     * @param capacity initial number of rows to reserve
     */
    public CacheTable(FieldMataData[] fields, int capacity) {
        // Same as the three-argument form with a null owner.
        this(fields, capacity, null);
    }

    /**
     * @param fields   column declarations
     * @param capacity initial number of rows to reserve
     * @param owner    the table set holding this table
     */
    public CacheTable(FieldMataData[] fields, int capacity, TableSetDocument owner) {
        // A null array becomes an empty one, so getCols() is 0, rows are zero-length arrays, and
        // no other method has to check fields for null.
        this.fields = (fields == null) ? new FieldMataData[0] : fields;
        // Vector rejects a negative capacity, so zero or less is raised to 1; the capacity only
        // reserves space and adds no rows.
        this.rows = new Vector(capacity > 0 ? capacity : 1);
        this.owner = owner;
    }

    /**
     * Appends every row of the result set, reading each column as its declared type. A SQL NULL
     * becomes null.
     */
    public void copyFromResultSet(ResultSet rs) throws SQLException, XDataException {
        // The column count comes from the declarations, not from the result set's metadata, so the
        // result set must carry at least these columns, in the same order.
        int cols = fields.length;
        while (rs.next()) {
            Object[] row = new Object[cols];
            for (int j = 0; j < cols; j++) {
                // JDBC columns are numbered from 1 while cells are numbered from 0.
                int k = j + 1;
                Object v;
                switch (fields[j].type) {
                case XData.XDATA_INT:
                    // getInt and the other primitive getters return 0 or false for SQL NULL; the
                    // wasNull check below tells such a null apart from a real 0.
                    v = Integer.valueOf(rs.getInt(k));
                    break;
                case XData.XDATA_LONG:
                    v = Long.valueOf(rs.getLong(k));
                    break;
                case XData.XDATA_FLOAT:
                    v = Float.valueOf(rs.getFloat(k));
                    break;
                case XData.XDATA_DOUBLE:
                    v = Double.valueOf(rs.getDouble(k));
                    break;
                case XData.XDATA_BOOLEAN:
                    v = Boolean.valueOf(rs.getBoolean(k));
                    break;
                case XData.XDATA_STRING:
                    v = rs.getString(k);
                    break;
                case XData.XDATA_DATE:
                    // The declared SQL type picks the getter: DATE gives java.sql.Date, TIME gives
                    // java.sql.Time, and any other type gives a Timestamp. All three extend
                    // java.util.Date, so dateValue and doubleValue accept them as dates.
                    if (fields[j].sqlType == Types.DATE) {
                        v = rs.getDate(k);
                    } else if (fields[j].sqlType == Types.TIME) {
                        v = rs.getTime(k);
                    } else {
                        v = rs.getTimestamp(k);
                    }
                    break;
                default:
                    // Columns of other types keep whatever object the driver returns.
                    v = rs.getObject(k);
                    break;
                }
                // wasNull refers to the last getter call, so it must follow the read of column k
                // directly. For example, a NULL INTEGER column is read as 0, wasNull is true, and
                // the cell stores null.
                row[j] = rs.wasNull() ? null : v;
            }
            // Rows are added after any rows already held; call reset first to replace the
            // contents.
            rows.addElement(row);
        }
    }

    // ------------------------------------------------------------------
    // TableDocument
    // ------------------------------------------------------------------

    public FieldMataData[] getFieldMataData() {
        return fields;
    }

    /**
     * Only the rows are dropped; the column declarations stay.
     */
    public void reset() {
        rows.removeAllElements();
    }

    /**
     * The row is always appended. Missing trailing values take the column default; a value that
     * does not parse as its column type is left at the column default and reported after the row
     * is stored.
     */
    public void appendRow(String[] values) throws XDataException {
        int cols = fields.length;
        Object[] row = new Object[cols];
        // Created on the first failing column only, then each further failure is added to it, so a
        // clean row allocates nothing.
        XDataMultipleException exception = null;
        for (int j = 0; j < cols; j++) {
            try {
                // Values beyond the column count are ignored. For example, with three columns and
                // values {"1"}, column 0 is parsed from "1" and columns 1 and 2 take their
                // defaults.
                if (values != null && j < values.length) {
                    row[j] = toColType(j, values[j]);
                } else {
                    row[j] = defaultValue(j);
                }
            } catch (XDataException e) {
                // defaultValue returns null rather than throwing, so this fallback cannot raise a
                // second exception inside the catch.
                row[j] = defaultValue(j);
                if (exception == null) {
                    exception = new XDataMultipleException(e);
                } else {
                    exception.addException(e);
                }
            }
        }
        // Stored before the exception is thrown, so a caller that catches it still finds the row
        // at index getRows()-1 and row numbers stay in step with the input.
        rows.addElement(row);
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Extends the table to the given number of rows, filling new rows with column defaults. A
     * table already that long is left as it is.
     */
    public void extendRow(int n) throws XDataException {
        int cols = fields.length;
        // Does nothing when n is not above the current size, including for negative n.
        while (rows.size() < n) {
            Object[] row = new Object[cols];
            for (int j = 0; j < cols; j++) {
                // defaultValue parses the declared text again for every cell, so each new row gets
                // its own converted objects.
                row[j] = defaultValue(j);
            }
            rows.addElement(row);
        }
    }

    public int getCols() {
        return fields.length;
    }

    public int getRows() {
        return rows.size();
    }

    /**
     * Exact name first, then ignoring case (databases may report names in upper case). -1 when
     * no column has the name.
     */
    public int getColIndex(String colName) {
        // A null name matches nothing.
        if (colName == null) {
            return -1;
        }
        for (int i = 0; i < fields.length; i++) {
            if (colName.equals(fields[i].name)) {
                return i;
            }
        }
        // Runs only after no exact match is found, so an exact match wins even when it comes
        // later. For example, with columns "ID" and "id", the name "id" gives 1, not 0.
        for (int i = 0; i < fields.length; i++) {
            if (colName.equalsIgnoreCase(fields[i].name)) {
                return i;
            }
        }
        return -1;
    }

    public String getColName(int col) {
        // No range check; an index outside 0..getCols()-1 throws ArrayIndexOutOfBoundsException.
        return fields[col].name;
    }

    public int getColType(int col) {
        return fields[col].type;
    }

    /**
     * The cell formatted with its column declaration (format, size, fill character); null for an
     * empty cell.
     */
    public String formatValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        if (v == null) {
            return null;
        }
        FieldMataData fm = fields[col];
        // INT and LONG cells are formatted as long, and FLOAT and DOUBLE cells as double, so a
        // Float cell is widened through doubleValue before FieldMataData formats it.
        switch (fm.type) {
        case XData.XDATA_INT:
        case XData.XDATA_LONG:
            return fm.formatValue(longValue(row, col));
        case XData.XDATA_FLOAT:
        case XData.XDATA_DOUBLE:
            return fm.formatValue(doubleValue(row, col));
        case XData.XDATA_BOOLEAN:
            return fm.formatValue(booleanValue(row, col));
        case XData.XDATA_DATE:
            return fm.formatValue(dateValue(row, col));
        default:
            // Columns of any other type format the cell's raw text from stringValue.
            return fm.formatValue(stringValue(row, col));
        }
    }

    public boolean booleanValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        // An empty cell reads as false. A number is true when non-zero, so 0.5 gives true. Any
        // other object is parsed from its text by the column declaration.
        if (v == null) {
            return false;
        } else if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        } else if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return fields[col].booleanValue(v.toString());
    }

    public int intValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        // Number.intValue narrows: a Double 3.9 gives 3, and a Long beyond the int range keeps
        // only its low 32 bits.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        // toLong maps null to 0, a Boolean to 1 or 0, a Date to epoch milliseconds, and other
        // objects to the column's parse of their text; the result is then cast down to int.
        return (int) toLong(col, v);
    }

    public long longValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return toLong(col, v);
    }

    public float floatValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        } else if (v instanceof String) {
            return fields[col].floatValue((String) v);
        }
        return (float) doubleValue(row, col);
    }

    public double doubleValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        if (v == null) {
            return 0.0;
        } else if (v instanceof Number) {
            return ((Number) v).doubleValue();
        } else if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        } else if (v instanceof Date) {
            // A date reads as its epoch milliseconds.
            return ((Date) v).getTime();
        }
        return fields[col].doubleValue(v.toString());
    }

    /**
     * The cell as text without formatting; null for an empty cell. A date is shown with the
     * column format when one is declared.
     */
    public String stringValue(int row, int col) {
        Object v = get(row, col);
        if (v == null) {
            return null;
        }
        // A date is formatted only when the column declares a format. If formatting fails, the
        // empty catch falls through to Date.toString().
        if (v instanceof Date && fields[col].format != null) {
            try {
                return fields[col].formatValue((Date) v);
            } catch (XDataException e) {
            }
        }
        return v.toString();
    }

    public Date dateValue(int row, int col) throws XDataException {
        Object v = get(row, col);
        if (v == null) {
            return null;
        } else if (v instanceof Date) {
            return (Date) v;
        } else if (v instanceof Number) {
            // A number is taken as epoch milliseconds.
            return new Date(((Number) v).longValue());
        }
        return fields[col].dateValue(v.toString());
    }

    public Object objectValue(int row, int col) {
        // Returns the stored object itself, so changing a Date obtained here changes the cell.
        return get(row, col);
    }

    /**
     * Each setValue overload boxes its argument and hands it to set, which converts it to the
     * column's type, so the stored class follows the column, not the overload.
     */
    public void setValue(int row, int col, boolean value) throws XDataException {
        set(row, col, Boolean.valueOf(value));
    }

    public void setValue(int row, int col, int value) throws XDataException {
        set(row, col, Integer.valueOf(value));
    }

    public void setValue(int row, int col, long value) throws XDataException {
        set(row, col, Long.valueOf(value));
    }

    public void setValue(int row, int col, float value) throws XDataException {
        set(row, col, Float.valueOf(value));
    }

    public void setValue(int row, int col, double value) throws XDataException {
        set(row, col, Double.valueOf(value));
    }

    /**
     * Text is parsed for typed columns; for example, "12" on an INT column is stored as Integer 12
     * through toLong and the column's long parser.
     */
    public void setValue(int row, int col, String value) throws XDataException {
        set(row, col, value);
    }

    public void setValue(int row, int col, Date value) throws XDataException {
        set(row, col, value);
    }

    // ------------------------------------------------------------------
    // cells
    // ------------------------------------------------------------------

    private Object get(int row, int col) {
        // No bounds checks: a bad row index makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException, and a bad column index fails on the array access.
        return ((Object[]) rows.elementAt(row))[col];
    }

    private void set(int row, int col, Object value) throws XDataException {
        Object[] r = (Object[]) rows.elementAt(row);
        // The value is converted before it is assigned, so when toColType throws, the cell keeps
        // its old value. For example, setValue(r, c, 3.9) on an INT column stores Integer 3.
        r[col] = toColType(col, value);
    }

    /**
     * Shared by intValue, longValue and toColType for values that are not Numbers.
     */
    private long toLong(int col, Object v) throws XDataException {
        if (v == null) {
            return 0L;
        } else if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1L : 0L;
        } else if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return fields[col].longValue(v.toString());
    }

    /** The column's declared value, or null when it has none or it does not parse. */
    private Object defaultValue(int col) {
        String s = fields[col].value;
        if (s == null) {
            return null;
        }
        try {
            return toColType(col, s);
        } catch (XDataException e) {
            return null;
        }
    }

    /** Converts a value to the Java type that holds the column's XData type. */
    private Object toColType(int col, Object v) throws XDataException {
        if (v == null) {
            return null;
        }
        FieldMataData fm = fields[col];
        // s is set only for String input, so FLOAT and DOUBLE columns parse text with their own
        // float and double parsers. Boolean and Date input goes through toLong instead; for
        // example, Boolean true stored in a FLOAT column becomes 1.0f.
        String s = (v instanceof String) ? (String) v : null;
        switch (fm.type) {
        case XData.XDATA_INT:
            if (v instanceof Number) {
                return Integer.valueOf(((Number) v).intValue());
            }
            // Text such as "42" reaches the column's long parser through toLong and is then cast
            // down to int.
            return Integer.valueOf((int) toLong(col, v));
        case XData.XDATA_LONG:
            if (v instanceof Number) {
                return Long.valueOf(((Number) v).longValue());
            }
            return Long.valueOf(toLong(col, v));
        case XData.XDATA_FLOAT:
            if (v instanceof Number) {
                return Float.valueOf(((Number) v).floatValue());
            }
            return Float.valueOf(s != null ? fm.floatValue(s) : (float) toLong(col, v));
        case XData.XDATA_DOUBLE:
            if (v instanceof Number) {
                return Double.valueOf(((Number) v).doubleValue());
            }
            return Double.valueOf(s != null ? fm.doubleValue(s) : (double) toLong(col, v));
        case XData.XDATA_BOOLEAN:
            if (v instanceof Boolean) {
                return v;
            } else if (v instanceof Number) {
                return Boolean.valueOf(((Number) v).doubleValue() != 0);
            }
            return Boolean.valueOf(fm.booleanValue(v.toString()));
        case XData.XDATA_STRING:
            // A date put into a STRING column is stored as text, formatted by the column when it
            // declares a format, so later reads no longer see a Date.
            if (v instanceof Date) {
                return (fm.format != null) ? fm.formatValue((Date) v) : v.toString();
            }
            return v.toString();
        case XData.XDATA_DATE:
            if (v instanceof Date) {
                return v;
            } else if (v instanceof Number) {
                return new Date(((Number) v).longValue());
            }
            // Text is parsed by the column's date parser; a parse failure propagates to the
            // caller.
            return fm.dateValue(v.toString());
        default:
            // For column types not listed, the object is stored as given, with no conversion.
            return v;
        }
    }

    // ------------------------------------------------------------------
    // Node
    // ------------------------------------------------------------------

    private static DOMException notSupported() {
        // A new exception is built for each call, with one fixed message for every unsupported
        // operation.
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "table document");
    }

    public String getNodeName() {
        return "#table";
    }

    public String getNodeValue() {
        return null;
    }

    /**
     * Ignored, as the DOM specifies for a node whose value is null.
     */
    public void setNodeValue(String nodeValue) {
    }

    public short getNodeType() {
        return TABLE_NODE;
    }

    public Node getParentNode() {
        return null;
    }

    public NodeList getChildNodes() {
        // A fresh empty list on each call. getElementsByTagName and getElementsByTagNameNS return
        // it too, so element searches always find nothing.
        return new NodeList() {
            public Node item(int index) {
                return null;
            }

            public int getLength() {
                return 0;
            }
        };
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node getPreviousSibling() {
        return null;
    }

    public Node getNextSibling() {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    /**
     * The table is its own document, so it has no owner document.
     */
    public Document getOwnerDocument() {
        return null;
    }

    public Node insertBefore(Node newChild, Node refChild) {
        throw notSupported();
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        throw notSupported();
    }

    public Node removeChild(Node oldChild) {
        throw notSupported();
    }

    public Node appendChild(Node newChild) {
        throw notSupported();
    }

    public boolean hasChildNodes() {
        return false;
    }

    /**
     * Copying a table is not supported through the DOM.
     */
    public Node cloneNode(boolean deep) {
        throw notSupported();
    }

    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) {
        throw notSupported();
    }

    public String getLocalName() {
        return null;
    }

    public boolean hasAttributes() {
        return false;
    }

    public String getBaseURI() {
        return null;
    }

    public short compareDocumentPosition(Node other) {
        throw notSupported();
    }

    public String getTextContent() {
        return null;
    }

    public void setTextContent(String textContent) {
        throw notSupported();
    }

    public boolean isSameNode(Node other) {
        // Node identity is reference identity.
        return this == other;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public boolean isEqualNode(Node arg) {
        // Equality is also by reference, so two tables holding the same cells are not equal nodes.
        return this == arg;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw notSupported();
    }

    public Object getUserData(String key) {
        // setUserData always throws, so there is never user data to return.
        return null;
    }

    // ------------------------------------------------------------------
    // Document
    // ------------------------------------------------------------------

    public DocumentType getDoctype() {
        // The Document methods below follow the same pattern: read-only queries report nothing,
        // and factory or mutating calls throw NOT_SUPPORTED_ERR.
        return null;
    }

    public DOMImplementation getImplementation() {
        return null;
    }

    /**
     * A table has no element tree, so there is no document element.
     */
    public Element getDocumentElement() {
        return null;
    }

    public Element createElement(String tagName) {
        throw notSupported();
    }

    public DocumentFragment createDocumentFragment() {
        throw notSupported();
    }

    public Text createTextNode(String data) {
        throw notSupported();
    }

    public Comment createComment(String data) {
        throw notSupported();
    }

    public CDATASection createCDATASection(String data) {
        throw notSupported();
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) {
        throw notSupported();
    }

    public Attr createAttribute(String name) {
        throw notSupported();
    }

    public EntityReference createEntityReference(String name) {
        throw notSupported();
    }

    public NodeList getElementsByTagName(String tagname) {
        return getChildNodes();
    }

    public Node importNode(Node importedNode, boolean deep) {
        throw notSupported();
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) {
        throw notSupported();
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) {
        throw notSupported();
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return getChildNodes();
    }

    public Element getElementById(String elementId) {
        return null;
    }

    public String getInputEncoding() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    public void setXmlStandalone(boolean xmlStandalone) {
        throw notSupported();
    }

    public String getXmlVersion() {
        return null;
    }

    public void setXmlVersion(String xmlVersion) {
        throw notSupported();
    }

    public boolean getStrictErrorChecking() {
        return false;
    }

    /**
     * The flag is ignored, so getStrictErrorChecking keeps returning false.
     */
    public void setStrictErrorChecking(boolean strictErrorChecking) {
    }

    public String getDocumentURI() {
        return null;
    }

    /**
     * The URI is discarded, and getDocumentURI keeps returning null.
     */
    public void setDocumentURI(String documentURI) {
    }

    public Node adoptNode(Node source) {
        throw notSupported();
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    /**
     * Nothing to normalize, since the table has no child nodes.
     */
    public void normalizeDocument() {
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) {
        throw notSupported();
    }
}
