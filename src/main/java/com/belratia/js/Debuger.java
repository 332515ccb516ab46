package com.belratia.js;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.VariableReference;

import java.io.File;
import java.io.IOException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * A script engine run under debugger control (ScriptEngine.getDebugEngine). execute, step and
 * stepOver start the script on a thread of its own; it halts (status STATE_STOP) at a breakpoint
 * line or after a step, and continued, step, stepOver, debugstop and debugexit drive it from the
 * caller's thread. Commands not allowed in the current status throw a ScriptException.
 */
public interface Debuger {

	void addDebugStatusListener(DebugStatusListener listener);

	void removeDebugStatusListener(DebugStatusListener listener);

	void setCompileExceptionListener(CompileExceptionListener exceptionListner);

	void setErrorHandler(ErrorHandler handler);

	void loadScripts(File file) throws ScriptException, IOException;

	void loadScripts(XReader in) throws ScriptException;

	void reset();

	int getStatus();

	String getStatusMessage();

	VariableReference getVariableReference();

	/**
	 * The exception that ended the last run, or null.
	 */
	Exception getLastException();

	/**
	 * Source line of the statement the run is halted at, -1 past the end.
	 */
	int getCurrentLine();

	/**
	 * Sets a breakpoint on the first statement that starts on the line; false if none does.
	 */
	boolean addBreaker(int line) throws SAXException;

	boolean clearBreaker(int line) throws SAXException;

	void clearAllBreaker() throws SAXException;

	void execute() throws SAXException;

	void continued() throws SAXException;

	void step() throws SAXException;

	void stepOver() throws SAXException;

	void debugstop() throws SAXException;

	void debugexit() throws SAXException;
}
