package com.belratia.js;

import com.belratia.common.lang.Variable;
import com.belratia.common.lang.XNull;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A scope of the engine: variables by name. A fixed variable (a map parameter or a message put
 * with putFixVariable) is not overwritten by put or set and keeps its value through
 * releaseVariables.
 */
public class VariableTable {

	private Hashtable table = new Hashtable(11);
	private Hashtable fixed = new Hashtable(11);

	boolean containsKey(String name) {
		return table.containsKey(name);
	}

	Variable get(String name) {
		return (Variable) table.get(name);
	}

	Enumeration keys() {
		return table.keys();
	}

	int size() {
		return table.size();
	}

	boolean isfix(String name) {
		return fixed.containsKey(name);
	}

	/**
	 * Adds or replaces a variable, unless the name is held by a fixed variable.
	 */
	void put(String name, Variable v) {
		if (!isfix(name)) table.put(name, v);
	}

	/**
	 * Adds or replaces a variable and marks it fixed.
	 */
	void putfix(String name, Variable v) {
		table.put(name, v);
		fixed.put(name, name);
	}

	/**
	 * Replaces a variable that this table holds; false when the name is not here or is fixed.
	 */
	boolean set(String name, Variable v) {
		if (!table.containsKey(name) || isfix(name)) return false;
		table.put(name, v);
		return true;
	}

	/**
	 * Clears the values of all variables but the fixed ones. The variables stay, because compiled
	 * statements refer to them.
	 */
	void releaseVariables() {
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (!isfix(name)) get(name).writeData(new XNull());
		}
	}
}
