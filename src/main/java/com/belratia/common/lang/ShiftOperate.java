package com.belratia.common.lang;

/**
 * This class is a implementation
 * of the shift operate idioms to XData.
 *
 */
public final class ShiftOperate extends Operate
{

    /**
     * Constructor
     *
     * @param optCode : The code of operater
     * @param             left : The left hand side operand
     * @param             right : The right hand side operand
     */
    public ShiftOperate(int optCode, Operand left, Operand right)
    {
        super(optCode, left, right);
    }

    /** 
     * Do shift operation by the following rule.
     * <pre>
     * 1) The left operand is shifted by the right operand according to the operater
     *     a) Shift Left
     *     b) Shift Right
     *     c) Shift Right(unsigned)
     *     d) Others, the result is 0
     * 2) An int left operand is shifted as int, others as long
     * </pre>
     */
    public XData getData() throws XDataException
    {
        // Both operands are evaluated before either is checked, so right runs even when left
        // yields null.
        XData nd1 = left.getData();
        XData nd2 = right.getData();
        if (nd1 == null) // no return value
        {
            XData.error("FIRST_INVALID", OPT[optCode]);
            return new XInteger(0);
        }
        if (nd2 == null) // no return value
        {
            XData.error("SECOND_INVALID", OPT[optCode]);
            return new XInteger(0);
        }

        if (nd1.getDimension() > 1) {
            XData.error("FIRST_OVER_DIM1", OPT[optCode]);
            return new XInteger(0);
        }
        if (nd2.getDimension() > 1) {
            XData.error("SECOND_OVER_DIM1", OPT[optCode]);
            return new XInteger(0);
        }

        int type1 = nd1.getPrimitiveType();

        // A single int is the shift count for every element; an array right operand is not applied
        // element-wise.
        int num = nd2.intValue();

        // Any non-int left operand, including float, double and boolean, is shifted as long and
        // gives a long result.
        if (type1 == XData.XDATA_INT) {
            // XData has integer value
            return intOperate(nd1, num);
        } else {
            // other values are shifted as long
            return longOperate(nd1, num);
        }
    }

    XData intOperate(XData nd1, int num) throws XDataException
    {
        int result;
        if (!nd1.isArray()) {
            switch (optCode) {
            case SHL : // <<
                // For int, Java keeps only the low 5 bits of the count: 1 << 33 gives 2, and a
                // count of -1 acts as 31.
                result = nd1.intValue() << num;
                break;
            case SHR : // >>
                result = nd1.intValue() >> num;
                break;
            case SHRT : // >>>
                result = nd1.intValue() >>> num;
                break;
            // Unknown operator codes give 0.
            default :
                result = 0;
                break;
            }
            return new XInteger(result);
        } else {
            int len = nd1.size();
            // A new array starts as zeros, so an unknown operator yields an all-zero set of the
            // same length.
            int[] value = new int[len];
            switch (optCode) {
            case SHL :
                for (int i = 0; i < len; i++) {
                    result = nd1.intValue(i);
                    value[i] = result << num;
                }
                break;
            case SHR :
                for (int i = 0; i < len; i++) {
                    result = nd1.intValue(i);
                    value[i] = result >> num;
                }
                break;
            case SHRT :
                for (int i = 0; i < len; i++) {
                    result = nd1.intValue(i);
                    value[i] = result >>> num;
                }
                break;
            default :
                break;
            }
            return new XIntegerSet(value);
        }
    }

    XData longOperate(XData nd1, int num) throws XDataException
    {
        long result;
        if (!nd1.isArray()) {
            switch (optCode) {
            case SHL : // <<
                // For long, the low 6 bits are kept: 1L << 33 gives 8589934592, while 1L << 65
                // gives 2.
                result = nd1.longValue() << num;
                break;
            case SHR : // >>
                result = nd1.longValue() >> num;
                break;
            case SHRT : // >>>
                result = nd1.longValue() >>> num;
                break;
            default :
                result = 0;
                break;
            }
            return new XLong(result);
        } else {
            int len = nd1.size();
            long[] value = new long[len];
            switch (optCode) {
            case SHL :
                for (int i = 0; i < len; i++) {
                    result = nd1.longValue(i);
                    value[i] = result << num;
                }
                break;
            case SHR :
                for (int i = 0; i < len; i++) {
                    result = nd1.longValue(i);
                    value[i] = result >> num;
                }
                break;
            case SHRT :
                for (int i = 0; i < len; i++) {
                    result = nd1.longValue(i);
                    value[i] = result >>> num;
                }
                break;
            default :
                break;
            }
            return new XLongSet(value);
        }
    }

    public String getEncoding()
    {
        return null;
    }
}
