package com.belratia.js;

/**
 * Base of every statement the parser appends to the engine. It holds the source line the
 * statement starts on and the debugger's breakpoint flag, which JsEngine.MyDebuger sets and clears.
 */
public abstract class BaseStatement implements Statement {

	/**
	 * Source line of the statement, as the reader reported it when parsing began.
	 */
	int line;
	/**
	 * True when a breakpoint is set on this statement.
	 */
	boolean breaker = false;

	BaseStatement(int line) {
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	public boolean isBreaker() {
		return breaker;
	}
}
