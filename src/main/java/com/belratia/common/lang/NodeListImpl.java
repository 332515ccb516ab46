package com.belratia.common.lang;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A growable, ordered list of DOM nodes that is itself a <code>NodeList</code>.
 * The XPath code builds its results in it: nodes keep the order in which they were
 * added or inserted, and the same node may stand more than once.
 */
public class NodeListImpl implements NodeList {

    /** Number of slots added each time the buffer grows. */
    private static final int BLOCKSIZE = 8;

    /** The nodes; slots from count up to the buffer length are unused. */
    private Node[] nodeBuff;
    /** Number of nodes held. */
    private int count = 0;

    /**
     * Constructs an empty list.
     */
    public NodeListImpl() {
        nodeBuff = new Node[BLOCKSIZE];
    }

    /**
     * Constructs an empty list with room for the given number of nodes.
     * @param minCapacity the initial capacity
     */
    public NodeListImpl(int minCapacity) {
        nodeBuff = new Node[Math.max(minCapacity, 0)];
    }

    /**
     * Constructs a list holding one node.
     * @param node the node
     */
    public NodeListImpl(Node node) {
        this();
        addElement(node);
    }

    /**
     * Constructs a list holding a copy of the nodes of another list, in its order.
     * @param nodelist the nodes to copy
     */
    public NodeListImpl(NodeList nodelist) {
        this(nodelist.getLength());
        addNodes(nodelist);
    }

    /**
     * Ensures room for at least the given number of nodes; the length is not changed.
     * @param minCapacity the desired minimum capacity
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > nodeBuff.length) {
            int newCapacity = nodeBuff.length + BLOCKSIZE;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            Node[] newBuff = new Node[newCapacity];
            System.arraycopy(nodeBuff, 0, newBuff, 0, count);
            nodeBuff = newBuff;
        }
    }

    /**
     * Appends a node (null included) to the end of the list.
     * @param node the node
     */
    public void addElement(Node node) {
        ensureCapacity(count + 1);
        nodeBuff[count++] = node;
    }

    /**
     * Appends a node to the end of the list.
     * @param node the node
     */
    public void addNode(Node node) {
        addElement(node);
    }

    /**
     * Appends every node of a list, in its order.
     * @param nodelist the nodes to append
     */
    public void addNodes(NodeList nodelist) {
        int n = nodelist.getLength();
        ensureCapacity(count + n);
        for (int i = 0; i < n; i++) {
            nodeBuff[count++] = nodelist.item(i);
        }
    }

    /**
     * Inserts a node at the given position; the nodes from that position on move up by one.
     * @param node the node
     * @param pos the position, from 0 to the length
     */
    public void insertNode(Node node, int pos) {
        if (pos < 0 || pos > count) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        ensureCapacity(count + 1);
        System.arraycopy(nodeBuff, pos, nodeBuff, pos + 1, count - pos);
        nodeBuff[pos] = node;
        count++;
    }

    /**
     * Removes the node at the given position; the nodes after it move down by one.
     * @param index the position
     */
    public void removeElementAt(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        System.arraycopy(nodeBuff, index + 1, nodeBuff, index, count - index - 1);
        nodeBuff[--count] = null;
    }

    /**
     * Replaces the node at the given position.
     * @param node the new node
     * @param index the position, below the length
     */
    public void setElementAt(Node node, int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        nodeBuff[index] = node;
    }

    /**
     * Returns the node at the given position.
     * @param index the position, below the length
     * @return the node
     */
    public Node elementAt(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return nodeBuff[index];
    }

    /**
     * Returns the number of nodes.
     * @return the number of nodes
     */
    public int size() {
        return count;
    }

    /**
     * Returns the node at the given position, or null outside the list (as DOM asks).
     * @param index the position
     * @return the node, or null
     */
    public Node item(int index) {
        return (index < 0 || index >= count) ? null : nodeBuff[index];
    }

    /**
     * Returns the number of nodes.
     * @return the number of nodes
     */
    public int getLength() {
        return count;
    }
}
