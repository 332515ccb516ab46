package com.belratia.js;

/**
 * break [label]; labelref is null without a label, otherwise the label name until resolveLabel
 * replaces it with the label's statement index.
 */
public class BreakStatement extends BaseStatement {

	String labelref;

	BreakStatement(int line, String labelref) {
		super(line);
		this.labelref = labelref;
	}

	public int getType() {
		return BREAK;
	}
}
