package com.belratia.js;

/**
 * goto label. The parser stores the label name, and resolveLabel replaces it with the label's
 * statement index as decimal text.
 */
public class GotoStatement extends BaseStatement {

	String labelref;

	GotoStatement(int line, String labelref) {
		super(line);
		this.labelref = labelref;
	}

	public int getType() {
		return GOTO;
	}
}
