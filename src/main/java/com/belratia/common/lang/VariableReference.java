package com.belratia.common.lang;

import java.io.IOException;
import java.io.Writer;

/**
 * Store of named variables.
 */
public interface VariableReference
{
	/**
	 * definedVariable tests a name without fetching it.
	 */
	Variable getVariable(String name);

	/**
	 * This method overwrite over all variable with the same name.
	 */
	void setVariable(Variable var);

	/**
	 * This method check the same name data to over-write or not.
	 */
	void putVariable(Variable var);

	/**
	 * This method register variable that will not be overwrite.
	 */
	void putFixVariable(Variable var);

	/**
	 * This method check the variable registered as fix-variable.
	 */
	boolean isFixVariable(Variable var);

	XData getData(String name);

	/**
	 * This method overwrite over all variable with the same name.
	 */
	void setData(String name, XData data);

	/**
	 * This method check the same name data to over-write or not.
	 */
	void putData(String name, XData data);

	boolean definedVariable(String name);

	String[] names();

	/**
	 * This method get all variables in this stack.
	 */
	Variable[] getVariables();

	int getLength();

	/**
	 * Writes every stored variable to the writer; write failures surface as IOException.
	 */
	void dumpAllVaribles(Writer writer) throws IOException;
}
