/*
 * Growable array of declaration nodes, backing DeclNodeList. Slots from 0 to elementCount - 1 hold
 * the live entries. The add, insert and remove methods shift or enlarge the array to keep those
 * entries contiguous. item returns null for a bad index, while elementAt and removeElementAt
 * throw.
 */
package com.belratia.jxp.dtd;

public class DeclNodeListImpl implements DeclNodeList
{
    /**
     * Backing storage. Only the first elementCount slots are meaningful, and the rest are null or
     * unused capacity.
     */
    protected DeclNode[] elements = null;

    private int elementCount;

    /**
     * Grows by a fixed 4 slots rather than doubling, unless more is requested. For example,
     * capacity 4 and minCapacity 5 gives 8, while capacity 4 and minCapacity 10 gives 10. Only the
     * live prefix is copied.
     */
    private final synchronized void ensureCapacity(final int minCapacity) {
        final int oldCapacity = elements.length;
        if ( minCapacity > oldCapacity ) {
            final DeclNode[] oldData = elements;
            int newCapacity = (oldCapacity + 4);
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = new DeclNode[newCapacity];
            System.arraycopy(oldData, 0, elements, 0, elementCount);
        }
    }


    /**
     * Constructs a vector capable of storing 4 elements.
     */
    public DeclNodeListImpl() {
        elements = new DeclNode[4];
        elementCount = 0;
    }

    /**
     * A capacity of 0 is allowed and grows to 4 on the first add. A negative capacity throws
     * NegativeArraySizeException.
     */
    public DeclNodeListImpl( int minCapacity ) {
        elements = new DeclNode[minCapacity];
        elementCount = 0;
    }

    public void addElement(DeclNode node) {
        ensureCapacity(elementCount + 1);
        elements[elementCount++] = node;
    } // addElement


    /**
     * 既にノードがあれば上書き、無ければ追加
     * @param node DeclNode
     */
    public void addOnlyElement(final DeclNode node) {
        final String name = node.getNodeName();
        for ( int i = 0; i < elementCount; i++ ) {
            // Null entries are skipped, so they never match a name.
            if ( elements[i] != null ) {
                if ( name.equals( elements[i].getNodeName() ) ) {
                    elements[i] = node;
                    return;
                }
            }
        }
        ensureCapacity(elementCount + 1);
        elements[elementCount++] = node;
    }


    // implements
    @Override
    public int getLength() {
        return elementCount;
    } // getLength

    @Override
    public DeclNode item(int index) {
        // An out-of-range index yields null instead of an exception. This differs from elementAt.
        if ( index >= 0 & index < elementCount ) {
            return elements[index];
        }
        else {
            return null;
        }
    } // item




    public final synchronized void insertElementAt(DeclNode decl, int index) {
        int newcount = elementCount + 1;
        // index == elementCount is accepted and appends at the end. Any larger index throws.
        if ( index >= newcount ) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
        }
        if ( newcount > elements.length ) {
            ensureCapacity(newcount);
        }
        // Shifts the tail one slot right to open position index. For example, with count 3 and
        // index 1, entries 1 and 2 move to 2 and 3.
        System.arraycopy(elements, index, elements, index + 1, elementCount - index);
        elements[index] = decl;
        elementCount++;
    }

    public final int indexOf(DeclNode decl) {
        return indexOf(decl, 0);
    }

    public final synchronized int indexOf(DeclNode decl, int index) {
        for ( int i = index; i < elementCount; i++ ) {
            // Equality is decided by decl.equals, so a null decl throws NullPointerException. The
            // scan starts at the given index.
            if ( decl.equals(elements[i]) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int size() { return elementCount; }

    @Override
    public final synchronized DeclNode elementAt( int index ) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        // A negative index passes the upper-bound check and fails on the array access. It is
        // rethrown with a "< 0" message.
        try {
            return elements[index];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index + " < 0");
        }
    } // elementAt

    public final synchronized boolean removeElement(DeclNode node) {
        int i = indexOf(node);
        if ( i >= 0 ) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    public final synchronized void removeElementAt(int index) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        else if ( index < 0 ) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // j is the number of entries after the removed one that must shift left. For example, with
        // count 5 and index 1, j = 3, and entries 2 to 4 move to 1 to 3.
        int j = elementCount - index - 1;
        if ( j > 0 ) {
            System.arraycopy(elements, index + 1, elements, index, j);
        }
        elementCount--;
        // Clearing the vacated last slot drops the list's reference to the shifted-out node.
        elements[elementCount] = null;
    }

} // DeclNodeListImpl
