/*
 * Evaluates a bitwise AND, OR or XOR of two operands, chosen by the optCode inherited from
 * Operate. getData checks both operand results, picks int or long arithmetic from the wider
 * primitive type code, and hands off to intOperate or longOperate. Those two work on scalars, or
 * element by element when either side is an array.
 */
package com.belratia.common.lang;

public final class BitOperate extends Operate {

	public BitOperate(int optCode, Operand left, Operand right) {
		super(optCode, left, right);
	}

	@Override
	public XData getData() throws XDataException {
		XData leftData = left.getData();
		XData rightData = right.getData();
		// Each failed check reports through XData.error with the operator's text, then yields an
		// XInteger 0; data with more than one dimension is rejected.
		if (leftData == null) {
			XData.error("FIRST_INVALID", OPT[optCode]);
			return new XInteger(0);
		}
		if (rightData == null) {
			XData.error("SECOND_INVALID", OPT[optCode]);
			return new XInteger(0);
		}
		if (leftData.getDimension() > 1) {
			XData.error("FIRST_OVER_DIM1", OPT[optCode]);
			return new XInteger(0);
		}
		if (rightData.getDimension() > 1) {
			XData.error("SECOND_OVER_DIM1", OPT[optCode]);
			return new XInteger(0);
		}
		int type = leftData.getPrimitiveType();
		int type2 = rightData.getPrimitiveType();
		// The larger type code wins, so an int mixed with a wider type uses long arithmetic.
		if (type2 > type) type = type2;
		// type 1 is handled as int, any wider type as long
		if (type == XData.XDATA_INT) {
			return intOperate(leftData, rightData);
		}
		else
			return longOperate(leftData, rightData);
	}

	XData intOperate(XData left, XData right) throws XDataException {
		// If either side is an array, the result takes the larger size, e.g. sizes 3 and 5 give 5
		// elements, and both sides are read with intValue(i) at every index. An optCode other than
		// AND, OR or XOR leaves zeros.
		if (left.isArray() || right.isArray()) {
			int len1 = left.size();
			int len2 = right.size();
			int len = len1>len2? len1 : len2;
			int[] result = new int[len];
			switch (optCode) {
			case AND:
				for (int i=0; i<len; i++) {
					result[i] = left.intValue(i) & right.intValue(i);
				}
				break;
			case OR:
				for (int i=0; i<len; i++) {
					result[i] = left.intValue(i) | right.intValue(i);
				}
				break;
			case XOR:
				for (int i=0; i<len; i++) {
					result[i] = left.intValue(i) ^ right.intValue(i);
				}
				break;
			}
			return new XIntegerSet(result);
		}
		else {
			int result = 0;
			switch (optCode) {
			case AND:
				result = left.intValue() & right.intValue();
				break;
			case OR:
				result = left.intValue() | right.intValue();
				break;
			case XOR:
				result = left.intValue() ^ right.intValue();
				break;
			}
			return new XInteger(result);
		}
	}

	XData longOperate(XData left, XData right) throws XDataException {
		// Same shape as intOperate, but uses longValue and builds an XLongSet or XLong.
		if (left.isArray() || right.isArray()) {
			int len1 = left.size();
			int len2 = right.size();
			int len = len1>len2? len1 : len2;
			long[] result = new long[len];
			switch (optCode) {
			case AND:
				for (int i=0; i<len; i++) {
					result[i] = left.longValue(i) & right.longValue(i);
				}
				break;
			case OR:
				for (int i=0; i<len; i++) {
					result[i] = left.longValue(i) | right.longValue(i);
				}
				break;
			case XOR:
				for (int i=0; i<len; i++) {
					result[i] = left.longValue(i) ^ right.longValue(i);
				}
				break;
			}
			return new XLongSet(result);
		}
		else {
			long result = 0;
			switch (optCode) {
			case AND:
				result = left.longValue() & right.longValue();
				break;
			case OR:
				result = left.longValue() | right.longValue();
				break;
			case XOR:
				result = left.longValue() ^ right.longValue();
				break;
			}
			return new XLong(result);
		}
	}

	@Override
	public String getEncoding() {
		return null;
	}

}
