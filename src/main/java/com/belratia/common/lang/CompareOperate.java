/*
 * Evaluates a binary comparison or boolean operation on two operands and yields an XBoolean.
 * getData fetches both operand values and rejects missing or multi-dimensional ones by reporting
 * an error and returning false. It then uses the DATATYPE bit mask for the opcode to pick the
 * boolean, integer, double or string path. Each path compares two scalars directly, or walks two
 * arrays pair by pair and returns false at the first pair that fails. The string path orders by
 * char value and folds case per character when ignoreCase is set.
 */
package com.belratia.common.lang;

/**
 * 比較演算を実装するクラス.
 */
public final class CompareOperate extends Operate {

	/**
	 * Applies only to the string path; the three-argument constructor leaves it false, so string
	 * equality and ordering are case-sensitive by default.
	 */
	boolean ignoreCase = false;
	// 大文字小文字を無視するか否か

	/**
	 * コンストラクタ.
	 * @param optCode ：演算コード(一覧はOperateクラス参照)
	 * @param left ：比較対象オペランド
	 * @param right ：基準オペランド
	 */
	public CompareOperate(int optCode, Operand left, Operand right) {
		super(optCode, left, right);
	}

	/**
	 * コンストラクタ.
	 * @param optCode ：演算コード(一覧はOperateクラス参照)
	 * @param left ：比較対象オペランド
	 * @param right ：基準オペランド
	 * @param ignoreCase ：大文字小文字を無視するか否か
	 */
	public CompareOperate(int optCode, Operand left, Operand right, boolean ignoreCase) {
		super(optCode, left, right);
		this.ignoreCase = ignoreCase;
	}

	/**
	 * 比較演算
	 * @return :XBoolean
	 * @throws XDataException XDataの取得に失敗した場合、発生
	 */
	public XData getData() throws XDataException {

		// Left is evaluated before right, and an XDataException from either escapes before the
		// null and dimension checks run.
		XData leftData = left.getData();
		XData rightData = right.getData();

		// 引数の評価
		if (leftData == null) {
			XData.error("FIRST_INVALID", OPT[optCode]);
			return new XBoolean(false);
		}
		if (rightData == null) {
			XData.error("SECOND_INVALID", OPT[optCode]);
			return new XBoolean(false);
		}
		// Only scalars and one-dimensional arrays are compared; deeper data is reported and
		// answered with false rather than thrown.
		if (leftData.getDimension() > 1) {
			XData.error("FIRST_OVER_DIM1", OPT[optCode]);
			return new XBoolean(false);
		}
		if (rightData.getDimension() > 1) {
			XData.error("SECOND_OVER_DIM1", OPT[optCode]);
			return new XBoolean(false);
		}

		// Boolean型演算の処理被呼び出し
		int dt = DATATYPE[optCode];
		// The paths are tried in a fixed order: boolean, then integer, then double, then string.
		// Boolean wins as soon as either side is boolean and the opcode allows it. If the opcode
		// allows both integer and double, numbers are compared as longs because the integer test
		// comes first.
		if ((dt & 8) != 0 &&
			(leftData.isBoolean() || rightData.isBoolean()) )
			return booleanOperate(leftData, rightData);

		// Integer型演算の処理被呼び出し
		if ((dt & 4) != 0 &&
		 	leftData.isNumber() && rightData.isNumber() ) 
			return intOperate(leftData, rightData);

		// Double型演算の処理被呼び出し
		if ((dt & 2) != 0 &&
			leftData.isNumber() && rightData.isNumber() ){
			// 演算コード6～10は整数として処理する
			if (optCode == AND ||
					optCode == OR ||
					optCode == XOR ||
					optCode == SHL ||
					optCode == SHR )
				return intOperate(leftData, rightData);
			else
				return floatOperate(leftData, rightData);
		}

		// String型演算の処理被呼び出し
		if ((dt & 1) != 0)
			return strOperate(leftData, rightData);
	
		// 上記型以外の物ならnullを返却
		return null;
	}

	/**
	 * For scalars the opcode's boolean meaning is applied directly, and any other opcode leaves
	 * result false. For arrays every pair must pass, so NE is true only when every pair differs:
	 * [true,false] vs [false,true] gives true, while [true,true] vs [true,false] gives false at
	 * index 0.
	 */
	XData booleanOperate(XData left, XData right)
		throws XDataException {

		// Boolean(単一型)の処理
		if (!left.isArray() && !right.isArray()) {
			boolean result = false;
			switch (optCode) {
				case EQ :		// '=='
					result = left.booleanValue() == right.booleanValue();
					break;
				case NE :		// '!='
					result = left.booleanValue() != right.booleanValue();
					break;
				// Additional Operate 2 Boolean
				case ANDAND :		// AND
					result = left.booleanValue() && right.booleanValue();
					break;
				case OROR :		// OR
					result = left.booleanValue() || right.booleanValue();
					break;
			}
			return new XBoolean(result);
		}

		// 配列の場合の処理
		int len1 = left.size();
		int len2 = right.size();
		// The loops run to the longer size, so what the indexed getters return past the end of the
		// shorter array decides the result.
		int len = len1 > len2 ? len1 : len2;
		switch (optCode) {
			case EQ :		// '=='
				for (int i = 0; i < len; i++) {
					if (left.booleanValue(i) != right.booleanValue(i))
						return new XBoolean(false);
				}
				return new XBoolean(true);
			case NE :		// '!='
				for (int i = 0; i < len; i++) {
					if (left.booleanValue(i) == right.booleanValue(i))
						return new XBoolean(false);
				}
				return new XBoolean(true);
			// Additional Operate 2 Array
			case ANDAND :		// AND
				for (int i = 0; i < len; i++) {
					if (!left.booleanValue(i) || !right.booleanValue(i))
						return new XBoolean(false);
				}
				return new XBoolean(true);
			case OROR :		// OR
				for (int i = 0; i < len; i++) {
					if (!left.booleanValue(i) && !right.booleanValue(i))
						return new XBoolean(false);
				}
				return new XBoolean(true);
		}
		// Opcodes other than EQ, NE, ANDAND and OROR fall through to false.
		return new XBoolean(false);

	}

	/**
	 * Integer型演算の処理.
	 * @param left ：比較対象オペランド
	 * @param right ：基準オペランド
	 * @return :XBoolean
	 * @throws XDataException XDataの取得に失敗した場合、発生
	 */
	public XData intOperate(XData left, XData right)
		throws XDataException {

		// 単一型の処理
		if (!left.isArray() && !right.isArray()) {
			// Both scalars are compared through their longValue, so the comparison sees whatever
			// that conversion yields for non-integral numbers.
			boolean result = compareOperate(left.longValue(), right.longValue());
			return new XBoolean(result);
		}

		// 配列の場合の処理
		int len1 = left.size();
		int len2 = right.size();
		int len = len1 > len2 ? len1 : len2;
		// Two empty arrays skip the loop and yield true, as they do in the other array paths.
		for (int i = 0; i < len; i++) {
			boolean result =
				compareOperate(left.longValue(i), right.longValue(i));
			if (!result)
				return new XBoolean(false);
		}
		return new XBoolean(true);
	}

	/**
	 * Double型演算の処理.
	 * @param left ：比較対象オペランド
	 * @param right ：基準オペランド
	 * @return :XBoolean
	 * @throws XDataException XDataの取得に失敗した場合、発生
	 */
	XData floatOperate(XData left, XData right)
		throws XDataException {

		// 単一型の処理
		if (!left.isArray() && !right.isArray()) {
			// A NaN on either side makes every opcode except NE false, because Java relational and
			// equality tests with NaN are false.
			boolean result =
				compareOperate(left.doubleValue(), right.doubleValue());
			return new XBoolean(result);
		}

		// 配列の場合の処理
		int len1 = left.size();
		int len2 = right.size();
		int len = len1 > len2 ? len1 : len2;
		for (int i = 0; i < len; i++) {
			boolean result =
				compareOperate(left.doubleValue(i), right.doubleValue(i));
			if (!result)
				return new XBoolean(false);
		}
		return new XBoolean(true);
	}

	/**
	 * String型演算の処理.
	 * @param left ：比較対象オペランド
	 * @param right ：基準オペランド
	 * @return :XBoolean
	 * @throws XDataException XDataの取得に失敗した場合、発生
	 */
	private XData strOperate(XData left, XData right)
		throws XDataException {

		// 単一型の処理
		if (!left.isArray() && !right.isArray()) {
			// stringValue is used for any data type that reaches here; ignoreCase is honoured
			// inside compareOperate(String, String).
			boolean result =
				compareOperate(left.stringValue(), right.stringValue());
			return new XBoolean(result);
		}

		// 配列の場合の処理
		int len1 = left.size();
		int len2 = right.size();
		int len = len1 > len2 ? len1 : len2;
		for (int i = 0; i < len; i++) {
			boolean result =
				compareOperate(left.stringValue(i), right.stringValue(i));
			if (!result)
				return new XBoolean(false);
		}
		return new XBoolean(true);
	}

	/**
	 * al_XDataKind : integer
	 * 比較演算
	 */
	private boolean compareOperate(long left, long right)
		throws XDataException {

		// Only the six relational opcodes are recognised; any other code returns false, which
		// makes the array caller stop at the first element.
		switch (optCode) {
			case EQ :		// '=='
				return left == right;
			case NE :		// '!='
				return left != right;
			case LT :		//  '<'
				return left < right;
			case LE :		// '<='
				return left <= right;
			case GT :		// '>'
				return left > right;
			case GE :		// '>='
				return left >= right;
			default :
				return false;
		}

	}

	//
	// XDataKind : Double型
	//
	private boolean compareOperate(double left, double right) {
		switch (optCode) {
			case EQ :		// '=='
				return left == right;
			case NE :		// '!='
				return left != right;
			case LT :		//  '<'
				return left < right;
			case LE :		// '<='
				return left <= right;
			case GT :		// '>'
				return left > right;
			case GE :		// '>='
				return left >= right;
			default :
				return false;
		}
	}

	//
	// XDataKind : String型
	//
	private boolean compareOperate(String left, String right)
		throws XDataException {
		// LE and GE are built as the negation of GT and LT, so equal strings give true for both
		// and false for LT and GT.
		switch (optCode) {
			case EQ : // '=='
				if (ignoreCase)
					return left.equalsIgnoreCase(right);
				else
					return left.equals(right);
			case NE : // '!='
				if (ignoreCase)
					return !left.equalsIgnoreCase(right);
				else
					return !left.equals(right);
			case LT : // '<'
				if (ignoreCase)
					return ltStringIgnoreCase(left, right);
				else
					return ltString(left, right);
			case LE : // '<='
				if (ignoreCase)
					return !gtStringIgnoreCase(left, right);
				else
					return !gtString(left, right);
			case GT : // '>'
				if (ignoreCase)
					return gtStringIgnoreCase(left, right);
				else
					return gtString(left, right);
			case GE : // '>='
				if (ignoreCase)
					return !ltStringIgnoreCase(left, right);
				else
					return !ltString(left, right);
			default :
				return false;
		}
	}

	/**
	 * Compares UTF-16 char values from the left, not locale collation. After a common prefix the
	 * shorter string is less: "ab" < "abc" is true, and "B" < "a" is true because 'B' (66) is
	 * below 'a' (97).
	 */
	private boolean ltString(String operand1, String operand2) {
        int l1 = operand1.length();
		int l2 = operand2.length();
		int l = l1 < l2 ? l1 : l2;

		for (int i = 0; i < l; i++) {
			char c1 = operand1.charAt(i);
			char c2 = operand2.charAt(i);
			if (c1 != c2)
				return c1 < c2;
		}
		return l1 < l2;
	}

	/**
	 * Each char is lowercased before the comparison, so "B" vs "a" compares 'b' with 'a' and gives
	 * false. Length still decides after a common prefix.
	 */
	private boolean ltStringIgnoreCase(String operand1, String operand2)
		throws XDataException {
			int l1 = operand1.length();
			int l2 = operand2.length();
			int l = l1 < l2 ? l1 : l2;

			for (int i = 0; i < l; i++) {
				char c1 = Character.toLowerCase(operand1.charAt(i));
				char c2 = Character.toLowerCase(operand2.charAt(i));
				if (c1 != c2)
					return c1 < c2;
			}
			return l1 < l2;
		}

	/**
	 * Mirror of ltString with the comparisons reversed; a longer string with the same prefix is
	 * greater.
	 */
	private boolean gtString(String operand1, String operand2)
		throws XDataException {
			int l1 = operand1.length();
			int l2 = operand2.length();
			int l = l1 < l2 ? l1 : l2;

			for (int i = 0; i < l; i++) {
				char c1 = operand1.charAt(i);
				char c2 = operand2.charAt(i);
				if (c1 != c2)
					return c1 > c2;
			}
			return l1 > l2;
		}

	/**
	 * Case-folded mirror of ltStringIgnoreCase: "a" vs "B" compares 'a' with 'b' and gives false.
	 */
	private boolean gtStringIgnoreCase(String operand1, String operand2)
		throws XDataException {
			int l1 = operand1.length();
			int l2 = operand2.length();
			int l = l1 < l2 ? l1 : l2;

			for (int i = 0; i < l; i++) {
				char c1 = Character.toLowerCase(operand1.charAt(i));
				char c2 = Character.toLowerCase(operand2.charAt(i));
				if (c1 != c2)
					return c1 > c2;
			}
			return l1 > l2;
		}

	public String getEncoding() {
		return null;
	}

}
