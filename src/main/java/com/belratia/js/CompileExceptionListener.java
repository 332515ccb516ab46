package com.belratia.js;

/**
 * Receives each syntax error found while a script loads. With a listener set, the parser reports
 * the error here and goes on at the next line instead of stopping.
 */
public interface CompileExceptionListener {

	void exceptionHappened(ScriptException e);
}
