/*
 * Implements ++ and --: whichever of left (postfix) or right (prefix) is set is read, and the
 * changed value is written back through that same operand. The result is the old value for postfix
 * and the new one for prefix. Scalars are written with setData, while arrays are cast to XDataSet
 * and changed element by element with setValue. An XDATA_INT primitive type uses int arithmetic,
 * and any other type goes through the long path.
 */
package com.belratia.common.lang;

/**
 * 変数の前または後に付加して、変数値に1加算(++)、または減算(--)を実行します。
 *
 * @see Operate
 */
public final class IncOrDecOperate extends Operate {

	/**
	 * 引数をもとに、インスタンスを構築します。<br>
	 *
	 *  @param optCode  演算コード
	 *  @param left     後置の場合の対象
	 *  @param right    前置の場合の対象
	 */
	public IncOrDecOperate(int optCode, Operand left, Operand right) {
		super(optCode, left, right);
	}

	/**
	 * 対象の変数値を1加算または減算し、結果のXDataオブジェクトを返します。<br>
	 * 後置の場合は変更前の値、前置の場合は変更後の値を返します。
	 * @return 評価結果のXDataオブジェクト
	 */
	public XData getData() throws XDataException
	{
		// left is checked first, so if both operands are set only left is changed; with neither,
		// XNull is returned.
		if (left != null) {
			XData xdata = left.getData();
			if (xdata.getPrimitiveType() == XData.XDATA_INT) {
				return leftIntOperate(xdata);
			} else {
				// Any non-int type, whatever its kind, is read with longValue and written back as
				// an XLong.
				return leftLongOperate(xdata);
			}

		} else if (right != null) {
			XData xdata = right.getData();
			if (xdata.getPrimitiveType() == XData.XDATA_INT) {
				return rightIntOperate(xdata);
			} else {
				return rightLongOperate(xdata);
			}

		} else {
			return new XNull();
		}
	}

	private XData leftIntOperate(XData leftData) throws XDataException
	{
		if (! leftData.isArray()) {
			int result = leftData.intValue();
			// Any code other than INC decrements. Overflow wraps as in Java, so Integer.MAX_VALUE
			// incremented becomes Integer.MIN_VALUE.
			int tmp = (optCode == INC) ? result + 1 : result - 1;
			left.setData(new XInteger(tmp));
			return new XInteger(result);

		} else {
			// The set is changed in place and the returned XIntegerSet is a new array of the
			// values before the change; for [1, 2] with INC the set becomes [2, 3] and [1, 2] is
			// returned.
			XDataSet leftSet = (XDataSet)leftData;
			int len = leftData.size();
			int[] result = new int[len];
			int tmp;

			if (optCode == INC) {
				for (int i=0; i<len; i++) {
					result[i] = leftSet.intValue(i);
					tmp = result[i] + 1;
					leftSet.setValue(i, tmp);
				}
			} else {
				for (int i=0; i<len; i++) {
					result[i] = leftSet.intValue(i);
					tmp = result[i] - 1;
					leftSet.setValue(i, tmp);
				}
			}
			return new XIntegerSet(result);
		}
	}

	private XData rightIntOperate(XData rightData) throws XDataException
	{
		if (! rightData.isArray()) {
			int result = rightData.intValue();
			// Prefix form: the result is the changed value, so 5 with a decrement writes and
			// returns 4.
			int tmp = (optCode == INC) ? ++result : --result;
			result = tmp;
			right.setData(new XInteger(tmp));
			return new XInteger(result);

		} else {
			XDataSet rightSet = (XDataSet)rightData;
			int len = rightData.size();
			int[] result = new int[len];

			if (optCode == INC) {
				for (int i=0, tmp; i<len; i++) {
					tmp = rightSet.intValue(i);
					// Here the returned set holds the changed values, the same ones written back.
					result[i] = ++tmp;
					rightSet.setValue(i, tmp);
				}
			} else {
				for (int i=0, tmp; i<len; i++) {
					tmp = rightSet.intValue(i);
					result[i] = --tmp;
					rightSet.setValue(i, tmp);
				}
			}
			return new XIntegerSet(result);
		}
	}

	/**
	 * Same steps as the int version, but with longValue, XLong and XLongSet.
	 */
	private XData leftLongOperate(XData leftData) throws XDataException
	{
		if (! leftData.isArray()) {
			long result = leftData.longValue();
			long tmp = (optCode == INC) ? result + 1L : result - 1L;
			left.setData(new XLong(tmp));
			return new XLong(result);

		} else {
			XDataSet leftSet = (XDataSet)leftData;
			int len = leftData.size();
			long[] result = new long[len];
			long tmp;

			if (optCode == INC) {
				for (int i=0; i<len; i++) {
					result[i] = leftSet.longValue(i);
					tmp = result[i] + 1L;
					leftSet.setValue(i, tmp);
				}
			} else {
				for (int i=0; i<len; i++) {
					result[i] = leftSet.longValue(i);
					tmp = result[i] - 1L;
					leftSet.setValue(i, tmp);
				}
			}
			return new XLongSet(result);
		}
	}

	private XData rightLongOperate(XData rightData) throws XDataException
	{
		if (! rightData.isArray()) {
			long result = rightData.longValue();
			long tmp = (optCode == INC) ? ++result : --result;
			result = tmp;
			right.setData(new XLong(tmp));
			return new XLong(result);

		} else {
			XDataSet rightSet = (XDataSet)rightData;
			int len = rightData.size();
			long[] result = new long[len];

			if (optCode == INC) {
				for (int i=0; i<len; i++) {
					long tmp = rightSet.longValue(i);
					result[i] = ++tmp;
					rightSet.setValue(i, tmp);
				}
			} else {
				for (int i=0; i<len; i++) {
					long tmp = rightSet.longValue(i);
					result[i] = --tmp;
					rightSet.setValue(i, tmp);
				}
			}
			return new XLongSet(result);
		}
	}

	/**
	 * このインタフェースが利用する文字エンコードを取得する。
	 * @return     文字エンコーディング
	 */
	public String getEncoding() {
		// Returns null; this operator defines no encoding.
		return null;
	}
}
