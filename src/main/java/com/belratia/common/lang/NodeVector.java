package com.belratia.common.lang;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  DOM Nodeを管理するVector
 */
public class NodeVector
{
	/**
	 * 	Array in which to store the nodes.
	 */
	protected Node nodeBuff[];
	/**
	 * Number of slots added each time the buffer grows.
	 */
	private int blocksize = 8;
	/**
	 * Number of slots in use. Slots from count up to the buffer length are unused.
	 */
	private int count = 0;
	
	/**
	 * Ensures that the capacity of buffer is at least the
	 * specified minimum.  If the current capacity is less than the
	 * argument, then a new array is allocated with greater capacity and
	 * the contents of the current array are copied to the new array.
	 *
	 * @param minCapacity the minimum desired capacity.
	 */
	public void ensureCapacity(int minCapacity)
	{
		int oldCapacity = nodeBuff.length;
		if (minCapacity > oldCapacity) {
			Node oldData[] = nodeBuff;
			// Grows to at least the old capacity plus blocksize. From 8 with blocksize 8, a
			// minimum of 10 gives 16 and a minimum of 20 gives 20.
			int newCapacity = oldCapacity + blocksize;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			nodeBuff = new Node[newCapacity];
			System.arraycopy(oldData, 0, nodeBuff, 0, count);
		}
	}
	
	/**
	 * Construct an empty vector, with an array size of 8.
	 */
	public NodeVector()
	{
		super();
		blocksize = 8;
		nodeBuff = new Node[blocksize];
	}
	
	/**
	 * Construct an empty vector with the given array size
	 * and a block size of 8.
	 */
	public NodeVector(int minCapacity)
	{
		super();
		blocksize = 8;
		// A capacity of 0 is allowed. The first addElement then grows the buffer to blocksize.
		nodeBuff = new Node[minCapacity];
	}
	
	
	/**
	 * Construct an empty vector, using the given block size.
	 */
	public NodeVector(int blocksize, int minCapacity)
	{
		super();
		this.blocksize = blocksize;
		nodeBuff = new Node[minCapacity];
	}
	
	/**
	 * Get the length of the list.
	 *
	 * @return The number of nodes in the list
	 */
	public final int size() {
	  return count;
	}
	
	/**
	 * Append the specified node to the end of array.
	 *
	 * @param value Node to add to the list
	 */
	public final void addElement(Node value) {
		if (count >= nodeBuff.length) {
			// Grows by blocksize when full, e.g. from 8 to 16 with the default.
			int newSize = nodeBuff.length + blocksize;
			Node[] newMap = new Node[newSize];
			System.arraycopy(nodeBuff, 0, newMap, 0, count);
			nodeBuff = newMap;
		}
		nodeBuff[count++] = value;
	}
	
	
	/**
	 * Inserts the specified node in this vector at the specified index.
	 * Each component in this vector with an index greater or equal to
	 * the specified index is shifted upward to have an index one greater
	 * than the value it had previously.
	 *
	 * @param value Node to insert
	 * @param at Position where to insert
	 */
	public final void insertElementAt(Node value, int at)
	{
		if (count >= nodeBuff.length) {
			int newSize = nodeBuff.length + blocksize;
			Node[] newMap = new Node[newSize];
			System.arraycopy(nodeBuff, 0, newMap, 0, count);
			nodeBuff = newMap;
		}
		// at must lie between 0 and count. When at equals count, the node is appended without
		// shifting anything.
		if ( at <= (count - 1) ) {
			System.arraycopy(nodeBuff, at, nodeBuff, at + 1, count - at);
		}
		nodeBuff[at] = value;
		count++;
	}
	
	/**
	 * Append the nodes to the list.
	 * @param nodes NodeVector whose nodes you wish to add to the list.
	 **/
	public void appendNodes(NodeVector nodes) {
		int nNodes = nodes.size();
		// Reallocates even when the nodes would fit exactly. The new size is nNodes + old length +
		// blocksize, so length 8, count 5 and 3 nodes give 19.
		if ((count + nNodes) >= nodeBuff.length) {
			int newSize = nNodes + nodeBuff.length + blocksize;
			Node[] newMap = new Node[newSize];
			System.arraycopy(nodeBuff, 0, newMap, 0, count);
			nodeBuff = newMap;
		}
		System.arraycopy(nodes.nodeBuff, 0, nodeBuff, count, nNodes);
		count += nNodes;
	}
	
	/**
	* Append the nodes in a DOM Nodelist to the list.
	* @param nodes NodeList whose nodes you wish to add to the list.
	**/
	public void appendNodes(NodeList nodes) {
		int nNodes = nodes.getLength();
		if ((count + nNodes) >= nodeBuff.length) {
			int newSize = nNodes + nodeBuff.length + blocksize;
			Node[] newMap = new Node[newSize];
			System.arraycopy(nodeBuff, 0, newMap, 0, count);
			nodeBuff = newMap;
		}
		// Nodes are read from the NodeList one by one by index.
		for ( int i = 0; i < nNodes; i++ ) {
			nodeBuff[count++] = nodes.item(i);
		}
	}
	
	/**
	 *  List内容のクリア
	 */
	public final void removeAllElements() 
	{
		// Slots are set to null so removed nodes are not held. The buffer keeps its capacity.
		for ( int i = 0; i < count; i++ ) {
			nodeBuff[i] = null;
		}
		count = 0;
	}

	/**
	 *  指定のノードリストはノードの名前は同じであるかどうではない
	 *  同じなら、その名前を返す。
	 */
	public final String getSameName()
	{
		// An empty list has no common name and returns null. A single node returns its own name.
		if ( count == 0 ) {
			return null;
		}
		String name = nodeBuff[0].getNodeName();
		for ( int i = 0; i < count; i++ ) {
			if ( !nodeBuff[i].getNodeName().equals(name) ) {
				return null;
			}
		}
		return name;
	}
	
	/**
	 *  Find the first occurrence of the given node in the vector,
	 *  remove it, and shift succeeding nodes down.
	 *
	 * @param target Node to be removed from vector
	 * @return true if the node was found and removed,
	 * false if it wasn't in the list
	 */
	public final boolean removeElement(Node target)
	{
		for (int i = 0; i < count; i++)	{
			Node node = nodeBuff[i];
			// Null slots are skipped, so a null target is never found. Matching uses equals, not
			// identity.
			if (null != node && node.equals(target)) {
				if (i < count - 1)	{
					System.arraycopy(nodeBuff, i + 1, nodeBuff, i,
									count - i - 1);
				}
				// The vacated last slot is cleared so the buffer holds no stale reference.
				nodeBuff[count - 1] = null;
				count--;
				return true;
			}
		}
		return false;
	}

	/**
	 * Clear the node at the specified index of the list.
	 * @param i Position of node to be cleared
	 */
	public final void removeElementAt(int i)
	{
		if (i > count)	{
			System.arraycopy(nodeBuff, i + 1, nodeBuff, i - 1, count - i);
		}
		else {
			nodeBuff[i] = null;
		}
	}
	
	/**
	 * Sets the component at the specified index of this
	 * vector to be the specified object. The previous component at that
	 * position is discarded.
	 * The index must be a value greater than or equal to 0
	 * and less than the current size of the vector.
	 *
	 * @param node Node to insert in array
	 * @param index Position where to set the node
	 */
	public final void setElementAt(Node node, int index)
	{
		nodeBuff[index] = node;
	}
	
	/**
	 * Get the specified item from the list.
	 *
	 * @param i Index whose node we wish to retrieve.
	 * @return The node at the specified index in the list.
	 */
	public final Node elementAt(int i) 
	{
		return nodeBuff[i];
	}
	
	/**
	 * Tell if the table contains the given node.
	 *
	 * @param target Node to look for in table
	 * @return True if the given node is in the list, false otherwise
	 */
	public final boolean contains(Node target)
	{
		for ( int i = 0; i < count; i++ ) {
			Node node = nodeBuff[i];
			if ( null != node && node.equals(target) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches for the first occurence of the given argument,
	 * testing for equality using the equals method.
	 *
	 * @param	elem	an object.
	 * @param	index	the non-negative index to start searching from.
	 * @return	the index of the first occurrence of the object argument in
	 *          this vector at position index or later in the vector; returns
	 *          -1 if the object is not found.
	 * @see     Object#equals(Object)
	 */
	public final int indexOf(Node elem, int index)
	{
		// The search starts at index. Positions at or past count are never examined.
		for ( int i = index; i < count; i++ ) {
			Node node = nodeBuff[i];
			if ( null != node && node.equals(elem) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Searches for the first occurence of the given argument,
	 * testing for equality using the equals method.
	 *
	 * @param	elem	an object.
	 * @return  the index of the first occurrence of the argument in this
	 *          vector; returns -1 if the object is not found.
	 * @see     Object#equals(Object)
	 */
	public final int indexOf(Node elem)
	{
		for ( int i = 0; i < count; i++ ) {
			Node node = nodeBuff[i];
			if ( null != node && node.equals(elem) ) {
				return i;
			}
		}
		return -1;
	}

}
