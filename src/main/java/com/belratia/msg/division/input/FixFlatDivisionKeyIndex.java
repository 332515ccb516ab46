package com.belratia.msg.division.input;

/**
 * One key field of a fixed-length record: its 1-based start byte and its length in bytes.
 *
 */
public class FixFlatDivisionKeyIndex {
	private int index;
	private int length;

	/**
	 * Constructor.
	 *
	 * @param index 1-based start byte of the key
	 * @param length length of the key in bytes
	 */
	public FixFlatDivisionKeyIndex(int index, int length) {
		this.index = index;
		this.length = length;
	}

	/**
	 * Returns the start of the key.
	 *
	 * @return 1-based start byte of the key
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Returns the length of the key.
	 *
	 * @return length of the key in bytes
	 */
	public int getLength() {
		return this.length;
	}
}
