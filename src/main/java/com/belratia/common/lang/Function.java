/*
 * Base for named function operands: addParameters gathers parameters in order and subclasses
 * compute getData from them. The reference is the name, and the setters do nothing.
 */
package com.belratia.common.lang;

public abstract class Function implements Operand {

	protected Operand[] parameters = new Operand[4];

	protected int count = 0;

	protected String name;

	public Function(String name) {
		this.name = name;
	}

	public void addParameters(Operand parameter) {
		// Starts with four slots and, once full, grows by exactly one slot per call; count is the
		// number in use.
		if (count >= parameters.length) {
			Operand[] tmp = new Operand[count+1];
			System.arraycopy(parameters, 0, tmp, 0, count);
			parameters = tmp;
		}
		parameters[count++] = parameter;
	}

	public int getType() {
		return FUNCTION;
	}

	public abstract XData getData() throws XDataException;

	public void setData(XData data) throws XDataException {
	}

	public Class getDataType() {
		return XData.class;
	}

	public void setDataType(Class datatype) {}

	public String getReference() {
		return name;
	}

	public void setReference(String name) {}
}
