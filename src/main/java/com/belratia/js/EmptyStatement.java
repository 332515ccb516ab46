package com.belratia.js;

/**
 * A statement that does nothing, e.g. an empty init or increment part of a for loop.
 */
public class EmptyStatement extends BaseStatement {

	EmptyStatement(int line) {
		super(line);
	}

	public int getType() {
		return EMPTY;
	}
}
