/*
 * Evaluates the mixed operations of the expression tree: extending a data set, testing whether a
 * value is in a set, reporting a value's type name, and choosing between two operands on a
 * condition. getData branches on the operation code set by the constructor, and the conditional
 * case uses the extra third operand.
 */
package com.belratia.common.lang;

/**
 *  各種の操作タイプ
 */
public final class MixOperate
	extends Operate 
{

	/**
	 * 条件検出操作の時、三番目のオペランド。
	 */
	Operand third;

	/**
	 * 条件検出操作を生成する。
	 * 
	 * @param	condition	条件オペランド
	 * @param	value1	条件が真の時のオペランド
	 * @param	value2	条件が偽の時のオペランド
	 */
	public MixOperate(Operand condition, Operand value1, Operand value2)
	{
		// The condition goes to left and the true branch to right, which is how getData reads them
		// for IIF.
		super(IIF, condition, value1);
		third = value2;
	}

	/**
	 * 混合型操作を生成する。
	 * 
	 * @param	optid	操作タイプＩＤ
	 * @param	value1	一番目のオペランド
	 * @param	value2	二番目のオペランド
	 */
	public MixOperate(int optid, Operand value1, Operand value2)
	{
		super(optid, value1, value2);
	}

	/**
	 * 混合型操作を行う。
	 */
	public XData getData()
		throws XDataException
	{
		if ( optCode == EXT ) {
			XData ld = left.getData();
			XData rd = right.getData();
			// The right operand's int value sets the count passed to extendDataSet on the left
			// data.
			int num = rd.intValue();
			return ld.extendDataSet(num);
		}
		else if ( optCode == IN ) {
			XData ld = left.getData();
			XData rd = right.getData();
			// The larger of the two type codes decides the comparison, so both sides are read as
			// long, double, boolean or object.
			int type = Math.max(ld.getPrimitiveType(),
							rd.getPrimitiveType());
			int n = rd.size();
			long l;
			double d;
			Object o;
			switch ( type ) {
			case XData.XDATA_INT :
			case XData.XDATA_LONG :
				l = ld.longValue();
				for( int i = 0; i < n; i++ ) {
					if ( rd.longValue(i) == l ) {
						return new XBoolean(true);
					}
				}
				break;
			case XData.XDATA_FLOAT :
			case XData.XDATA_DOUBLE :
				d = ld.doubleValue();
				for( int i = 0; i < n; i++ ) {
					if ( rd.doubleValue(i) == d ) {
						return new XBoolean(true);
					}
				}
				break;
			case XData.XDATA_BOOLEAN :
				boolean b = ld.booleanValue();
				for( int i = 0; i < n; i++ ) {
					if ( rd.booleanValue(i) == b ) {
						return new XBoolean(true);
					}
				}
				break;
			default :
				o = ld.objectValue();
				// A null left object never matches, so the result is false.
				if ( o != null ) {
					for( int i = 0; i < n; i++ ) {
						if ( o.equals(rd.objectValue(i)) ) {
							return new XBoolean(true);
						}
					}
				}
				break;
			}
			return new XBoolean(false);
		}
		else if ( optCode == TYPEOF ) {
			XData rd = right.getData();
			// Only the right operand is evaluated, and the result is its type name as a string.
			return new XString(rd.getPrimitiveTypeName());
		}
		else if ( optCode == IIF ) {
			XData ld = left.getData();
			// Only the chosen branch is evaluated.
			if ( ld.booleanValue() ) {
				return right.getData();
			}
			else {
				return third.getData();
			}
		}
		// Any other operation code yields XNull.
		return new XNull();
	}
	
	/**
	 * 常に<code>null</code>を返す。
	 */
	public String getEncoding()
	{
		return null;
	}
	
}
