/*
 * Holds a return statement's source line and the operand given as its result.
 */
package com.belratia.js;

import com.belratia.common.lang.Operand;

public class ReturnStatement extends BaseStatement {

	Operand	result;

	ReturnStatement(int line, Operand result) {
		super(line);
		this.result = result;
	}

	public int getType() {
		return RETURN;
	}

}
