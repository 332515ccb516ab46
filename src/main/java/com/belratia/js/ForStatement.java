package com.belratia.js;

import com.belratia.common.lang.Operand;

/**
 * for (init; condition; increment) body. The init part covers the statements from initPosition
 * up to incPosition, the increment those from incPosition up to startPosition, and the body those
 * from startPosition up to endPosition.
 */
public class ForStatement extends BaseStatement {

	Operand	condition;
	int initPosition;
	int incPosition;
	int startPosition;
	int endPosition;

	ForStatement(int line) {
		super(line);
	}

	public int getType() {
		return FOR;
	}
}
