package com.belratia.jxp.xsd;

/**
 * XSD Node declaration List.
 * <p>
 *
 */
public class XsdDeclNodeListImpl implements XsdDeclNodeList {
	protected XsdDeclNode elements[] = null;
	private int elementCount;

	/**
	 * Grows by 4 slots, or straight to minCapacity if that is larger. For example, 4 becomes 8,
	 * and 0 with minCapacity 1 becomes 4. Only the first elementCount entries are copied.
	 */
	private final synchronized void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;

		if (minCapacity > oldCapacity) {
			XsdDeclNode oldData[] = elements;
			int newCapacity = oldCapacity + 4;
			if(newCapacity < minCapacity)
				newCapacity = minCapacity;

			elements = new XsdDeclNode[newCapacity];
			System.arraycopy(oldData, 0, elements, 0, elementCount);
		}
	}
	public XsdDeclNodeListImpl() {
		elements = new XsdDeclNode[4];
		elementCount = 0;
	}
	/**
	 * A capacity of 0 is allowed, and the first add then grows the array to 4. A negative value
	 * throws NegativeArraySizeException.
	 */
	public XsdDeclNodeListImpl(int minCapacity) {
		elements = new XsdDeclNode[minCapacity];
		elementCount = 0;
	}
	public void addElement(XsdDeclNode node) {
		ensureCapacity(elementCount + 1);
		elements[elementCount++] = node;
	}
	/*
	* XsdDeclNode を重複しないように追加する
	*/
	public void addOnlyElement(XsdDeclNode node) {
		// The node and its name must be non-null. The first entry with an equal name is replaced
		// in place, keeping its index and the count. Null slots are skipped.
		String name = node.getNodeName();
		for (int i=0; i < elementCount; i++) {	
			if (elements[i] != null) {
				if (name.equals(elements[i].getNodeName())) {
					// 同じ名前が存在した場合は、置き替える
					elements[i] = node;
					return;
				}
			}
		}
		ensureCapacity(elementCount + 1);
		elements[elementCount++] = node;
	}

	public int getLength() {
		return elementCount;
	}

	public XsdDeclNode item(int index) {
		// Negative indexes and indexes at or past the count return null instead of throwing.
		boolean b = (index >= 0) & (index < elementCount);
		if (b) {
			return elements[index];
		} else {
			return null;
		}
	}
	/**
	 * Insert the specified object as an element in this list at the
	 * specified <code>index</code>. Each component in this list with
	 * an <tt>index</tt> greater or equal to the specified
	 * <code>index</code> is shifted upward to have an index one greater
	 * than the value it had previously.
	 *
	 * <p>The index must be a value greater than or equal to 0 and less
	 * than or equal to the current size of the list.  (If the index
	 * is equal to the current size of the list, the new element
	 * is appended.)
	 */
	public final synchronized void insertElementAt(XsdDeclNode declNode, int index) {
		int newcount = elementCount + 1;
		// index may equal elementCount, which appends. A negative index is not checked here and
		// fails inside System.arraycopy.
		if (index >= newcount) {
		    throw new ArrayIndexOutOfBoundsException(index + " > " +
							     elementCount);
		}
		if (newcount > elements.length) {
		    ensureCapacity(newcount);
		}
		// arraycopy handles the overlapping source and target, shifting the tail up by one.
		System.arraycopy(elements, index, elements, index + 1, elementCount - index);
		elements[index] = declNode;
		elementCount++;
	}

	/**
	 * Searches for the first occurence of the given argument.
	 */
	public final int indexOf(XsdDeclNode declNode) {
		return indexOf(declNode, 0);
	}

	/**
	 * Searches for the first occurence of the given argument, beginning
	 * the search at <code>index</code>.
	 */
	public final synchronized int indexOf(XsdDeclNode declNode, int index) {
		for (int i = index ; i < elementCount ; i++) {
		    // Compares with the argument's equals, so a null argument throws NullPointerException.
		    if (declNode.equals(elements[i])) {
		        return i;
		    }
		}
		return -1;
	}

	public final int size() {
		return elementCount;
	}
	/**
	 * Returns the component at the specified index.
	 */
	public final synchronized XsdDeclNode elementAt(int index) {
		if (index >= elementCount) {
		    throw new ArrayIndexOutOfBoundsException(index + " >= " +
							     elementCount);
		}
		// Only negative indexes reach this catch, because the upper bound was checked above.
		try {
			return elements[index];
		}
		catch(java.lang.ArrayIndexOutOfBoundsException e) {
		    throw new ArrayIndexOutOfBoundsException(index + " < 0");
	        }
	}

	/**
	 * Removes the first (lowest-indexed) occurrence of the argument
	 * from this list. If the object is found in this list, each
	 * component in the list with an index greater or equal to the
	 * object's index is shifted downward to have an index one smaller
	 * than the value it had previously.
	 */
	public final synchronized boolean removeElement(XsdDeclNode declNode) {
		int i = indexOf(declNode);
		if (i >= 0) {
		    removeElementAt(i);
		    return true;
		}
		return false;
	}
    
	/**
	 * Deletes the component at the specified index. Each component in
	 * this list with an index greater or equal to the specified
	 * <code>index</code> is shifted downward to have an index one
	 * smaller than the value it had previously.
	 */
	public final synchronized void removeElementAt(int index) {
		if (index >= elementCount) {
		    throw new ArrayIndexOutOfBoundsException(index + " >= " +
							     elementCount);
		}
		else if (index < 0) {
		    throw new ArrayIndexOutOfBoundsException(index);
		}
		int j = elementCount - index - 1;
		if (j > 0) {
		    System.arraycopy(elements, index + 1, elements, index, j);
		}
		elementCount--;
		// Clearing the vacated slot drops the list's reference to the removed node.
		elements[elementCount] = null; /* to let gc do its work */
	}
	
}
