package com.belratia.js;

import com.belratia.common.lang.Operand;

/**
 * if (condition) then-part [else else-part]. The then part covers the statements from
 * thenPosition up to elsePosition and the else part those from elsePosition up to endPosition.
 */
public class IfthenStatement extends BaseStatement {

	Operand	condition;
	int thenPosition;
	int elsePosition;
	int endPosition;

	IfthenStatement(int line, Operand condition) {
		super(line);
		this.condition = condition;
	}

	public int getType() {
		return IFTHEN;
	}
}
