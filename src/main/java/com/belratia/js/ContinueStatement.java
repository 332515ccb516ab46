package com.belratia.js;

/**
 * continue [label]; labelref is null without a label, otherwise the label name until
 * resolveLabel replaces it with the label's statement index.
 */
public class ContinueStatement extends BaseStatement {

	String labelref;

	ContinueStatement(int line, String labelref) {
		super(line);
		this.labelref = labelref;
	}

	public int getType() {
		return CONTINUE;
	}
}
