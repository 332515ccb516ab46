package com.belratia.common.lang;

/**
 * This class is a implementation
 * of the reverse operate idioms to XData.
 *
 */
public final class ReverseOperate extends Operate
{

    /**
     * Constructor
     *
     * @param             optCode : The code of operater
     * @param             right : The right hand side operand
     */
    public ReverseOperate(int optCode, Operand right)
    {
        super(optCode, null, right);
    }

    /** 
     * Do arithmetic operation by the following rule.
     * <pre>
     * 1) In the case of number object operand.
     *     a) In the case of not(!), the result is 1 minus right
     *     b) In the case of reverse(~), the result is the reverse operation of right
     *     c) Others, the result is the minus operation of right
     *     Floating point operands are handled as integers except for minus(-).
     * 2) In the case of boolean object operand.
     *     a) In the case of not(!), the result is true when right equals false
     *     b) Others, the result is error
     * 3) Others, the result is error
     * </pre>
     */
    public XData getData() throws XDataException
    {

        // Codes per the rule above: 2 is minus, 12 is not(!), 13 is reverse(~).
        XData nd2 = right.getData();
        if (nd2 == null) {
            XData.error("FIRST_INVALID", OPT[optCode]);
            return new XInteger(0);
        }
        // Only scalars and one-dimensional arrays are accepted; deeper data is reported and gives
        // 0.
        if (nd2.getDimension() > 1) {
            XData.error("FIRST_OVER_DIM1", OPT[optCode]);
            return new XInteger(0);
        }
        int type2 = nd2.getPrimitiveType();
        switch (type2) {
        case XData.XDATA_INT : // int
            return intOperate(nd2);
        case XData.XDATA_LONG : // long
            return longOperate(nd2);
        // For not and reverse, a float is read through intValue and a double through longValue, so
        // the result is integral. Only minus keeps the floating type.
        case XData.XDATA_FLOAT : // float
            if (optCode != SUB) {
                return intOperate(nd2);
            } else {
                return floatOperate(nd2);
            }
        case XData.XDATA_DOUBLE : // double
            if (optCode != SUB) {
                return longOperate(nd2);
            } else {
                return doubleOperate(nd2);
            }

        // A boolean accepts only not; minus or reverse of a boolean is reported and gives false.
        case XData.XDATA_BOOLEAN : // boolean
            if (optCode == NOT) {
                return booleanOperate(nd2);
            } else {
                XData.error("INVAILD_OP_TYPE", new Object[]{nd2.getPrimitiveTypeName(), OPT[optCode]});
                return new XBoolean(false);
            }
        default :
            XData.error("INVAILD_OP_TYPE", new Object[]{nd2.getPrimitiveTypeName(), OPT[optCode]});
            return new XInteger(0);
        }
    }

    private XData booleanOperate(XData nd2) throws XDataException
    {
        boolean result;
        if (!nd2.isArray()) {
            result = nd2.booleanValue();
            return new XBoolean(!result);
        } else {
            int len = nd2.size();
            // 5 is the same type code XBoolean.getType returns, so the set holds Boolean elements.
            XObjectSet datalist = new XObjectSet(XData.XDATA_BOOLEAN, len);
            for (int i = 0; i < len; i++) {
                result = nd2.booleanValue(i);
                datalist.append(new Boolean(!result));
            }
            return datalist;
        }
    }

    private XData intOperate(XData nd2) throws XDataException
    {
        int result;
        if (!nd2.isArray()) {
            result = nd2.intValue();
            if (optCode == NOT) {
                // Numeric not is 1 - x, not a logical test: 0 gives 1 and 1 gives 0, but 5 gives
                // -4.
                return new XInteger(1 - result);
            } else if (optCode == NEG) {
                return new XInteger(~result);
            } else {
                // Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
                return new XInteger(-result);
            }
        } else {
            int len = nd2.size();
            // Array results keep the element type and length: an int array yields an int set of
            // the same size.
            XIntegerSet datalist = 
                new XIntegerSet(len);
            if (optCode == NOT) {
                for (int i = 0; i < len; i++) {
                    result = nd2.intValue(i);
                    datalist.append(1 - result);
                }
            } else if (optCode == NEG) {
                for (int i = 0; i < len; i++) {
                    result = nd2.intValue(i);
                    datalist.append(~result);
                }
            } else {
                for (int i = 0; i < len; i++) {
                    result = nd2.intValue(i);
                    datalist.append(-result);
                }
            }
            return datalist;
        }
    }

    private XData longOperate(XData nd2) throws XDataException
    {
        long result;
        if (!nd2.isArray()) {
            result = nd2.longValue();
            if (optCode == NOT) {
                return new XLong(1L - result);
            } else if (optCode == NEG) {
                return new XLong(~result);
            } else {
                // Negating Long.MIN_VALUE likewise wraps to itself.
                return new XLong(-result);
            }
        } else {
            int len = nd2.size();
            XLongSet datalist =
                new XLongSet(len);
            if (optCode == NOT) {
                for (int i = 0; i < len; i++) {
                    result = nd2.longValue(i);
                    datalist.append(1L - result);
                }
            } else if (optCode == NEG) {
                for (int i = 0; i < len; i++) {
                    result = nd2.longValue(i);
                    datalist.append(~result);
                }
            } else {
                for (int i = 0; i < len; i++) {
                    result = nd2.longValue(i);
                    datalist.append(-result);
                }
            }
            return datalist;
        }
    }

    private XData floatOperate(XData nd2) throws XDataException
    {
        float result;
        if (!nd2.isArray()) {
            result = nd2.floatValue();
            return new XFloat(-result);
        } else {
            int len = nd2.size();
            XFloatSet datalist =
                new XFloatSet(len);
            for (int i = 0; i < len; i++) {
                result = nd2.floatValue(i);
                datalist.append(-result);
            }
            return datalist;
        }
    }

    private XData doubleOperate(XData nd2) throws XDataException
    {
        double result;
        if (!nd2.isArray()) {
            result = nd2.doubleValue();
            return new XDouble(-result);
        } else {
            int len = nd2.size();
            XDoubleSet datalist =
                new XDoubleSet(len);
            for (int i = 0; i < len; i++) {
                result = nd2.doubleValue(i);
                datalist.append(-result);
            }
            return datalist;
        }
    }

    public String getEncoding()
    {
        return null;
    }

}
