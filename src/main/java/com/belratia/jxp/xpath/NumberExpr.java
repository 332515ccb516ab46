package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDouble;

import org.xml.sax.SAXException;

/**
 * Literal number. eval ignores the context and always returns the same value as a double.
 * toString writes a whole number without a fraction, so "[2]" prints as "2".
 */
public class NumberExpr implements Expr {
	double value;

	NumberExpr(double value) {
		this.value = value;
	}
	public XData eval(XData context, XPathSurpport surpport) throws SAXException {
		return new XDouble(value);
	}
	public String toString() {
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
			return String.valueOf((long) value);
		return String.valueOf(value);
	}
	public int getType() {
		return Expr.OP_NUMBER;
	}
}
