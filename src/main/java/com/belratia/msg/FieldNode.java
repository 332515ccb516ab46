/*
 * Presents one table cell as a DOM node, found by its row and column in a TableDocument. Reads go
 * to the table each time, through getColName and stringValue, and writes go through setValue.
 * Calls that would change the tree throw NOT_SUPPORTED_ERR from one shared factory. The node keeps
 * no state beyond its table and coordinates: cloneNode makes a node for the same cell, and
 * identity is the same table reference plus equal row and column.
 */
package com.belratia.msg;

import com.belratia.common.lang.XDataException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * One cell of a TableDocument (a field of a row) as a DOM node. Its name is the column name and
 * its value the cell's text; setting the value writes the cell. Like an attribute it has the
 * node type ATTRIBUTE_NODE, no parent and no children; its owner document is the table.
 */
public class FieldNode implements Node {

    /**
     * The table that holds this cell. isSameNode compares it by reference, so two nodes count as
     * the same only when they point at the same table object.
     */
    protected TableDocument document;

    /**
     * Neither row nor col is checked here; whatever range TableDocument accepts applies when a
     * getter or setter reaches it.
     */
    protected int row;

    protected int col;

    /**
     * Stores the coordinates without validating them, so a cell out of range shows up only on the
     * first read or write.
     */
    public FieldNode(TableDocument document, int row, int col) {
        this.document = document;
        this.row = row;
        this.col = col;
    }

    /**
     * A new exception is built for each unsupported call, all with NOT_SUPPORTED_ERR and the same
     * "table field" message.
     */
    private static DOMException notSupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "table field");
    }

    public String getNodeName() {
        return document.getColName(col);
    }

    public String getNodeValue() {
        // Read fresh on each call, so a value written through any node for this cell is seen at
        // once.
        return document.stringValue(row, col);
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        try {
            document.setValue(row, col, nodeValue);
        } catch (XDataException e) {
            // The table's XDataException becomes INVALID_MODIFICATION_ERR with the same message,
            // so callers that know only DOM can still catch the failure.
            throw new DOMException(DOMException.INVALID_MODIFICATION_ERR, e.getMessage());
        }
    }

    public short getNodeType() {
        return ATTRIBUTE_NODE;
    }

    public Node getParentNode() {
        return null;
    }

    public NodeList getChildNodes() {
        // A new empty list is made on each call; item returns null for every index and getLength
        // is always 0.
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
        // Null, as the DOM gives for non-element nodes.
        return null;
    }

    public Document getOwnerDocument() {
        return document;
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

    public Node cloneNode(boolean deep) {
        // The deep flag makes no difference because there are no children. The copy addresses the
        // same cell, so setting a value on the copy changes what the original reads.
        return new FieldNode(document, row, col);
    }

    /**
     * Nothing to merge, since the node has no text children.
     */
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
        // With no namespace, the local name is the column name itself.
        return getNodeName();
    }

    public boolean hasAttributes() {
        return false;
    }

    public String getBaseURI() {
        return null;
    }

    public short compareDocumentPosition(Node other) {
        // Throws rather than giving a position, since the node has no place in a tree.
        throw notSupported();
    }

    public String getTextContent() {
        // The text content is the cell value, so it reads the same way getNodeValue does.
        return getNodeValue();
    }

    public void setTextContent(String textContent) {
        // Goes through setNodeValue, so a rejected value raises the same INVALID_MODIFICATION_ERR.
        setNodeValue(textContent);
    }

    /** Two field nodes are the same when they stand for the same cell of the same table. */
    public boolean isSameNode(Node other) {
        // A node of any other class is never the same, even if it holds the same text.
        if (!(other instanceof FieldNode)) {
            return false;
        }
        FieldNode f = (FieldNode) other;
        return f.document == document && f.row == row && f.col == col;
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
        // Equality is identity here: two different cells that hold equal text, say "A" at (0,1)
        // and "A" at (2,1), are not equal.
        return isSameNode(arg);
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        // User data cannot be stored; getUserData below answers null for every key.
        throw notSupported();
    }

    public Object getUserData(String key) {
        return null;
    }
}
