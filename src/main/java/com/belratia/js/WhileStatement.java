/*
 * Holds a while loop's condition and source line; startPosition and endPosition stay 0 until code
 * in this package sets them.
 */
package com.belratia.js;

import com.belratia.common.lang.Operand;

public class WhileStatement extends BaseStatement {

	Operand	condition;
	int startPosition;
	int endPosition;

	WhileStatement(int line, Operand condition) {
		super(line);
		this.condition = condition;
	}

	public int getType() {
		return WHILE;
	}

}
