package com.belratia.js;

import com.belratia.common.lang.Variable;
import com.belratia.common.lang.XData;

import java.util.Vector;

/**
 * function name(parameters) { body }. The body covers the statements from startPosition up to
 * endPosition. The parameters and the function's var declarations live in localVariables, which
 * the engine makes the local scope while the body is parsed and while a call runs.
 */
public class FunctionStatement extends BaseStatement {

	String name;
	int startPosition;
	int endPosition;
	VariableTable localVariables = new VariableTable();
	/**
	 * Parameter variables in declaration order. Compiled operands refer to these objects, so a
	 * call replaces their values, never the objects.
	 */
	private Vector parameters = new Vector();

	FunctionStatement(int line, String name) {
		super(line);
		this.name = name;
	}

	/**
	 * Adds a parameter; false when a parameter of that name already exists.
	 */
	boolean addParameters(Variable v) {
		if (localVariables.containsKey(v.name)) return false;
		localVariables.put(v.name, v);
		parameters.addElement(v);
		return true;
	}

	int getParameterNumber() {
		return parameters.size();
	}

	/**
	 * Gives the index-th parameter the value of a call's argument.
	 */
	void repleaceParameter(int index, XData data) {
		((Variable) parameters.elementAt(index)).setData(data);
	}

	public int getType() {
		return FUNCTION;
	}
}
