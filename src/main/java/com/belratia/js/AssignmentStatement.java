package com.belratia.js;

import com.belratia.common.lang.Operand;

/**
 * Evaluates source and, when target is not null, stores the value into target. A null target
 * makes the statement an expression evaluated for its effect (a call, ++, --, new).
 */
public class AssignmentStatement extends BaseStatement {

	Operand	source;
	Operand	target;

	AssignmentStatement(int line, Operand source, Operand target) {
		super(line);
		this.source = source;
		this.target = target;
	}

	public int getType() {
		return ASSIGN;
	}
}
