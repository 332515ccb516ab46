package com.belratia.js;

import com.belratia.common.lang.Operand;

/**
 * do body while (condition); The body covers the statements from startPosition up to
 * endPosition.
 */
public class DoWhileStatement extends BaseStatement {

	Operand	condition;
	int startPosition;
	int endPosition;

	DoWhileStatement(int line) {
		super(line);
	}

	public int getType() {
		return DOWHILE;
	}
}
