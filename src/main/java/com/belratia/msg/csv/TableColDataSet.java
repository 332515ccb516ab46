/*
 * Presents one column of a TableDocument as both an XNodeSet and a DOM NodeList, so code that
 * walks nodes and code that reads typed values see the same cells. Nothing is copied: each getter
 * reads the document at (pos, col), and each node is a new FieldNode pointing at that cell. The
 * constructor caches the row count in count, and size() refreshes it; getLength and getChildren go
 * through size(). The bulk getters and the setters use whatever count holds at that moment, while
 * the single-value getters check the live row count on every call.
 */
package com.belratia.msg.csv;

import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataSet;
import com.belratia.common.lang.XDataViewer;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.FieldNode;
import com.belratia.msg.TableDocument;

import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableColDataSet extends XNodeSet implements NodeList {

	/**
	 * Shared with every FieldNode this set creates; reads and writes go directly to this document.
	 */
	TableDocument document;
	/**
	 * Passed unchanged to every document call, and used in getChildren to pick this column's
	 * FieldMataData.
	 */
	int col;

	public TableColDataSet(TableDocument document, int col) {
		super();
		this.document = document;
		this.col = col;
		// Snapshot of the row count; rows added to the document later are seen only after size()
		// refreshes it.
		this.count = document.getRows();
		// m_val starts as this set itself; mutableNodeset replaces it with a NodeListImpl on its
		// first call if it is not one already.
		m_val = this;
	}

	public TableDocument getOwnerDocument() {
		return document;
	}

	/*
	 * @see XDataSet.getRow
	 */
	public int getRow(int pos) {
		// Positions map one-to-one to rows: position 2 is row 2 of this column.
		return pos;
	}

	@Override
	public void expendsCapacity(int num) {

	}

	@Override
	public XDataSet extendDataSet(int num) {
		return null;
	}

	/*
	 * @see NodeList.getLength()
	*/
	@Override
	public int size() {
		// Re-reads the row count so that count follows the document; getLength and getChildren
		// rely on this refresh.
		this.count = document.getRows();
		return count;
	}

	/*
	 * @see XDataSet.mutableNodeset()
	*/
	@Override
	public NodeListImpl mutableNodeset() {
		NodeListImpl mnl;
		// The first call builds a NodeListImpl from this set and stores it in m_val; later calls
		// find it there and return the same object instead of rebuilding.
		if (m_val == null || !(m_val instanceof NodeListImpl)) {
			mnl = new NodeListImpl(this.nodeset());
			m_val = mnl;
		} else {
			mnl = (NodeListImpl) m_val;
		}
		return mnl;
	}

	@Override
	public NodeList nodeset() {
		return this;
	}

	//-------------------------------------------------------------------
	/**
	 * get a NodeList's item
	 * @see NodeList.item(int)
	 */
	@Override
	public Node item(int index) {
		// Creates a new FieldNode for (index, col) on every call, so two calls with the same index
		// give distinct objects over the same cell; unlike nodeValue, index is not compared with
		// the row count here.
		return new FieldNode(document, index, col);
	}

	/**
	 * get a NodeList's length value
	 * @see NodeList.getLength()
	 */
	@Override
	public int getLength() {
		return size();
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#getPrimitiveType()
	 */
	@Override
	public int getPrimitiveType() {
		// The type comes from the column definition, so every position in this set reports the
		// same type.
		return document.getColType(col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#booleanValue(int)
	 */
	@Override
	public boolean booleanValue(int pos) throws XDataException {
		// Positions at or past the live row count give false without reaching the document; with 3
		// rows, pos 3 returns false. The same guard gives 0, an empty string or null in the
		// getters below.
		return document.getRows() <= pos ? false : document.booleanValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#intValue(int)
	 */
	@Override
	public int intValue(int pos) throws XDataException {
		return document.getRows() <= pos ? 0 : document.intValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#longValue(int)
	 */
	@Override
	public long longValue(int pos) throws XDataException {
		return document.getRows() <= pos ? 0 : document.longValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#floatValue(int)
	 */
	@Override
	public float floatValue(int pos) throws XDataException {
		return document.getRows() <= pos ? 0 : document.floatValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#doubleValue(int)
	 */
	@Override
	public double doubleValue(int pos) throws XDataException {
		return document.getRows() <= pos ? 0 : document.doubleValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#stringValue(int)
	 */
	@Override
	public String stringValue(int pos) {
		return document.getRows() <= pos ? "" : document.stringValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#dateValue(int)
	 */
	@Override
	public Date dateValue(int pos) throws XDataException {
		return document.getRows() <= pos ? null : document.dateValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#objectValue(int)
	 */
	@Override
	public Object objectValue(int pos) {
		return document.getRows() <= pos ? null : document.objectValue(pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#nodeValue(int)
	 */
	@Override
	public Node nodeValue(int pos) {
		// Same guard as the typed getters, returning null out of range; getChildren builds its
		// nodes through this method.
		return document.getRows() <= pos ? null : new FieldNode(document, pos, col);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#booleanValues()
	 */
	@Override
	public boolean[] booleanValues() throws XDataException {
		// The array length is the cached count, not the live row count, so rows added since the
		// last size() call are left out; every position below count is read from the document with
		// no further check.
		boolean[] result = new boolean[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.booleanValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#intValues()
	 */
	@Override
	public int[] intValues() throws XDataException {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.intValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#longValues()
	 */
	@Override
	public long[] longValues() throws XDataException {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.longValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#floatValues()
	 */
	@Override
	public float[] floatValues() throws XDataException {
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.floatValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#doubleValues()
	 */
	@Override
	public double[] doubleValues() throws XDataException {
		double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.doubleValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#stringValues()
	 */
	@Override
	public String[] stringValues() throws XDataException {
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.stringValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#dateValues()
	 */
	@Override
	public Date[] dateValues() throws XDataException {
		Date[] result = new Date[count];
		for (int i = 0; i < count; i++) {
			result[i] = document.dateValue(i, col);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, int)
	 */
	@Override
	public void setValue(int pos, int value) throws XDataException {
		// Writes are dropped when pos is not below the cached count; with count 3, setValue(5, 1)
		// does nothing. Every setter below uses the same check.
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, long)
	 */
	@Override
	public void setValue(int pos, long value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, float)
	 */
	@Override
	public void setValue(int pos, float value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, double)
	 */
	@Override
	public void setValue(int pos, double value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, java.lang.String)
	 */
	@Override
	public void setValue(int pos, String value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, boolean)
	 */
	@Override
	public void setValue(int pos, boolean value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#setValue(int, java.util.Date)
	 */
	@Override
	public void setValue(int pos, Date value) throws XDataException {
		if (pos < count)
			document.setValue(pos, col, value);
	}

	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.belratia.common.lang.XDataSet#getChildren()
	 */
	@Override
	public XDataViewer[] getChildren() {

		// size() refreshes count before the array is sized, so the children match the document's
		// current rows.
		int n = size();
		XDataViewer[] res = new XDataViewer[n];
		FieldMataData[] fd = document.getFieldMataData();

		for (int i = 0; i < n; i++) {

			XNode node = new XNode(nodeValue(i));
			// Every child node gets this column's field metadata as its type declaration, so fd
			// must have an entry at col.
			node.setTypeDecl(fd[col]);
			res[i] = node;
		}
		return res;
	}
}
