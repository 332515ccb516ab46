/*
 * Evaluates a binary arithmetic operation (add, subtract, multiply, divide or modulo) on the data
 * of two operands. getData evaluates both operands and rejects a null or multi-dimensional value
 * by reporting an error and yielding integer zero. It then takes the larger of the two primitive
 * type codes and hands off to the helper for that type. Each helper computes scalar pairs
 * directly, or works element by element when either side is an array. A zero divisor reports an
 * error and returns the first operand unchanged. String values are concatenated or stripped only
 * in text mode for ADD and SUB; otherwise they fall through to double arithmetic.
 */
package com.belratia.common.lang;

public final class ArithmeticOperate extends Operate {

    /**
     * Every constructor shown assigns this field: the three-argument constructors pass true, so
     * the false initializer only matters until the four-argument constructor runs.
     */
    boolean enText = false;

    public ArithmeticOperate(int optCode, Operand left, Operand right) {
        // Text mode defaults to on, so string-typed ADD and SUB are treated as concatenation and
        // removal rather than numeric arithmetic.
        this(optCode, left, right, true);
    }

    /**
     * enText optCode: 1 (+) または 2 (-) の場合、 文字列として演算されるかどうか。
     */
    public ArithmeticOperate(int optCode, Operand left, Operand right, boolean enText) {
        super(optCode, left, right);
        this.enText = enText;
    }

    public ArithmeticOperate(String strOpt, Operand left, Operand right) {
        // The operator symbol is turned into a code by findCode, and text mode is enabled through
        // the three-argument constructor.
        this(findCode(strOpt), left, right);
    }

    @Override
    public XData getData() throws XDataException {
        // Both operands are evaluated before any check, so the right operand's getData runs even
        // when the left one yields null.
        XData f = left.getData();
        XData s = right.getData();
        // The error is reported with the operator symbol taken from OPT at optCode; if XData.error
        // returns normally, the caller receives an integer zero instead of a result.
        if (f == null) {
            XData.error("FIRST_INVALID", OPT[optCode]);
            return (new XInteger(0));
        }
        if (s == null) {
            XData.error("SECOND_INVALID", OPT[optCode]);
            return (new XInteger(0));
        }
        // Only scalars and one-dimensional arrays are accepted; a dimension above 1 on either side
        // is refused in the same way as null.
        if (f.getDimension() > 1) {
            XData.error("FIRST_OVER_DIM1", OPT[optCode]);
            return (new XInteger(0));
        }
        if (s.getDimension() > 1) {
            XData.error("SECOND_OVER_DIM1", OPT[optCode]);
            return (new XInteger(0));
        }

        int type=f.getPrimitiveType();
        int sType=s.getPrimitiveType();
        // Keeps the larger type code, relying on the codes rising from int through long, float and
        // double to string; for example, 2 (int) plus 0.5 (double) selects doubleOperate and gives
        // XDouble 2.5.
        if(sType>type)type=sType;

        // primitive type: 1=int, 2=long, 3=float, 4=double, 6=string
        switch(type){
        case XData.XDATA_INT:
            return(intOperate(f,s));
        case XData.XDATA_LONG:
            return(longOperate(f,s));
        case XData.XDATA_FLOAT:
            return(floatOperate(f,s));
        case XData.XDATA_DOUBLE:
            return(doubleOperate(f,s));
        case XData.XDATA_STRING:
            // A string type is handled as text only in text mode and only for ADD or SUB; MUL, DIV
            // and MOD on strings break out and are computed on the operands' doubleValue.
            if (enText && (optCode == SUB || optCode == ADD)) {
                return (strOperate(f,s));
            }
            break;
        default:
            break;
        }
        // Reached for string types not handled as text and for any type code not listed in the
        // switch.
        return(doubleOperate(f,s));
    }

    XData intOperate(XData f,XData s) throws XDataException {
        // The scalar path needs both sides to be non-arrays; if only one side is an array, the
        // element-wise path calls intValue(i) on both operands.
        if ( !f.isArray()  && ! s.isArray()) {
            // If optCode matches none of the five cases, n stays 0 and the result is XInteger 0.
            int n = 0;
            switch (optCode) {
                case ADD :
                    // Java int arithmetic wraps on overflow, so Integer.MAX_VALUE + 1 yields
                    // Integer.MIN_VALUE here.
                    n = f.intValue() + s.intValue();
                    break;
                case SUB :
                    n = f.intValue() - s.intValue();
                    break;
                case MUL :
                    n = f.intValue() * s.intValue();
                    break;
                case DIV :
                    int t = s.intValue();
                    if (t != 0) {
                        n = f.intValue() / t;
                    }
                    else {
                        // The zero divisor is reported with the third argument true, and the first
                        // operand object itself is returned rather than a new value.
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                case MOD :
                    t = s.intValue();
                    if (t != 0) {
                        n = f.intValue() % t;
                    }
                    else {
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
            }
            return(new XInteger(n));
        }
        else {
            int a = f.size();
            int b = s.size();
            // The result takes the longer of the two sizes; for sizes 3 and 5 it has 5 elements,
            // and indices 3 and 4 are read from the shorter side through intValue(i).
            int c = (a > b)?a:b;
            int[] r = new int[c];
            switch (optCode) {
                case ADD :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.intValue(i) + s.intValue(i);
                    }
                    break;
                case SUB :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.intValue(i) - s.intValue(i);
                    }
                    break;
                case MUL :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.intValue(i) * s.intValue(i);
                    }
                    break;
                case DIV :
                    for (int i = 0; i < c; i++) {
                        int t = s.intValue(i);
                        if (t != 0) {
                            r[i] = f.intValue(i) / t;
                        }
                        else {
                            // A single zero divisor anywhere in the array ends the whole
                            // operation: elements already computed are discarded and f is
                            // returned.
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
                case MOD :
                    for (int i = 0; i < c; i++) {
                        int t = s.intValue(i);
                        if (t != 0) {
                            r[i] = f.intValue(i) % t;
                        }
                        else {
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
            }
            // For an unlisted optCode no loop runs, so the returned set holds c zeros.
            return(new XIntegerSet(r));
        }
    }

    /**
     * Mirrors intOperate with long values; it is chosen when the wider operand is long, and an int
     * operand is read through longValue.
     */
    XData longOperate(XData f,XData s) throws XDataException {
        if ( !f.isArray()  && ! s.isArray()) {
            long n=0;
            switch(optCode){
                case ADD:
                    n = f.longValue()+ s.longValue();
                    break;
                case SUB:
                    n = f.longValue()- s.longValue();
                    break;
                case MUL:
                    n = f.longValue()* s.longValue();
                    break;
                case DIV:
                    long t= s.longValue();
                        // The same zero check as in the int case applies; a zero divisor reports
                        // the error and returns f instead of a long result.
                        if(t!=0)
                            n=f.longValue()/t;
                        else{
                           XData.error("CANT_DIV_ZERO", new Object[0], true);
                           return(f);
                        }
                        break;
                case MOD:
                    t= s.longValue();
                    if(t!=0)
                        n=f.longValue()%t;
                    else{
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                }
            return(new XLong(n));
        }
        else {
            int a = f.size();
            int b = s.size();
            int c = (a > b)?a:b;
            long[] r = new long[c];
            switch (optCode) {
                case ADD :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.longValue(i) + s.longValue(i);
                    }
                    break;
                case SUB :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.longValue(i) - s.longValue(i);
                    }
                    break;
                case MUL :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.longValue(i) * s.longValue(i);
                    }
                    break;
                case DIV :
                    for (int i = 0; i < c; i++) {
                        long t= s.longValue(i);
                        if (t != 0) {
                            r[i] = f.longValue(i) / t;
                        }
                        else {
                           XData.error("CANT_DIV_ZERO", new Object[0], true);
                           return(f);
                        }
                    }
                    break;
                case MOD:
                    for (int i = 0; i < c; i++) {
                        long t= s.longValue(i);
                        if(t!= 0)
                            r[i] = f.longValue(i)%t;
                        else{
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
            }

            return(new XLongSet(r));
        }
    }

    /**
     * Mirrors intOperate with float values, used when the wider operand type is float.
     */
    XData floatOperate(XData f,XData s) throws XDataException {
        if ( !f.isArray()  && ! s.isArray()) {
            float n=0f;
            switch(optCode){
                case ADD:
                    n = f.floatValue() + s.floatValue();
                    break;
                case SUB:
                    n = f.floatValue() - s.floatValue();
                    break;
                case MUL:
                    n = f.floatValue() * s.floatValue();
                    break;
                case DIV:
                    float t= s.floatValue();
                    // The comparison treats -0.0f as zero too, since -0.0f != 0f is false; a NaN
                    // divisor is not equal to zero, so division proceeds and yields NaN.
                    if(t!=0f)
                        n = f.floatValue()/t;
                    else {
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                case MOD:
                    t= s.floatValue();
                    if(t!=0f)
                        n = f.floatValue()%t;
                    else {
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                }
            return(new XFloat(n));
        }
        else {
            int a = f.size();
            int b = s.size();
            int c = (a > b)?a:b;
            // Element-wise float results use the same length rule as the int path: the longer
            // operand's size.
            float[] r = new float[c];

            switch (optCode) {
                case ADD :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.floatValue(i) + s.floatValue(i);
                    }
                    break;
                case SUB :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.floatValue(i) - s.floatValue(i);
                    }
                    break;
                case MUL :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.floatValue(i) * s.floatValue(i);
                    }
                    break;
                case DIV :
                    for (int i = 0; i < c; i++) {
                        float t = s.floatValue(i);
                        if (t != 0f) {
                            r[i] = f.floatValue(i) / t;
                        }
                        else {
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
                case MOD :
                    for (int i = 0; i < c; i++) {
                        float t = s.floatValue(i);
                        if (t != 0f) {
                            r[i] = f.floatValue(i) % t;
                        }
                        else {
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
            }

            return(new XFloatSet(r));
        }
    }

    /**
     * Besides handling the double type, this method is the fallback in getData for strings not
     * handled as text and for unlisted type codes.
     */
    XData doubleOperate(XData f,XData s) throws XDataException {
        if ( !f.isArray()  && ! s.isArray()) {
            // The float literal widens to 0.0; it is returned as XDouble 0.0 only when optCode
            // matches no case.
            double n=0f;
            switch(optCode){
                case ADD:
                    n = f.doubleValue() + s.doubleValue();
                    break;
                case SUB:
                    n = f.doubleValue() - s.doubleValue();
                    break;
                case MUL:
                    n = f.doubleValue() * s.doubleValue();
                    break;
                case DIV:
                    double t= s.doubleValue();
                    // 0f widens to 0.0 in this comparison, so both 0.0 and -0.0 count as a zero
                    // divisor.
                    if(t!=0f)
                        n = f.doubleValue() / t;
                    else {
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                case MOD:
                    t= s.doubleValue();
                    if(t!=0f)
                        n = f.doubleValue()%t;
                    else {
                        XData.error("CANT_DIV_ZERO", new Object[0], true);
                        return(f);
                    }
                    break;
                }
            return(new XDouble(n));
        }
        else {
            int a = f.size();
            int b = s.size();
            int c = (a > b)?a:b;
            double[] r = new double[c];

            switch (optCode) {
                case ADD :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.doubleValue(i) + s.doubleValue(i);
                    }
                    break;
                case SUB :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.doubleValue(i) - s.doubleValue(i);
                    }
                    break;
                case MUL :
                    for (int i = 0; i < c; i++) {
                        r[i] = f.doubleValue(i) * s.doubleValue(i);
                    }
                    break;
                case DIV :
                    for (int i = 0; i < c; i++) {
                        double t = s.doubleValue(i);
                        if (t != 0f) {
                            r[i] = f.doubleValue(i) / t;
                        }
                        else {
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
                case MOD :
                    for (int i = 0; i < c; i++) {
                        double t= s.doubleValue(i);
                        if (t != 0f) {
                            r[i] = f.doubleValue(i) % t;
                        }
                        else {
                            XData.error("CANT_DIV_ZERO", new Object[0], true);
                            return(f);
                        }
                    }
                    break;
            }

            return(new XDoubleSet(r));
        }
    }

    /**
     * getData reaches this only in text mode with ADD or SUB; the scalar path applies only when
     * neither side is an array.
     */
    private XData strOperate(XData f,XData s) throws XDataException {
        if ( !f.isArray()  && ! s.isArray()) {
            String n = "";
            if (optCode == ADD) {
                // Plain concatenation of the two string forms; for example, "ab" + "12" gives
                // "ab12".
                n = f.stringValue() + s.stringValue();
            }
            else if (optCode == SUB) {
                // remove every occurrence of the second string from the first
                String rep = f.stringValue();
                String src = s.stringValue();
                int len = src.length();
                // An empty pattern returns the first string unchanged; without this guard
                // indexOf("") would return 0 forever and the loop below would never end.
                if (len == 0) {
                    return(new XString(rep));
                }
                int pos = rep.indexOf(src);
                // Each pass rescans from the start, so occurrences formed by joining the remaining
                // pieces are removed as well: "aabb" minus "ab" becomes "ab" and then "".
                while (pos >= 0) {
                    rep = rep.substring(0, pos) + rep.substring(pos+len);
                    pos = rep.indexOf(src);
                }
                n = rep;
            }
            // For an operator other than ADD or SUB, n stays empty and an empty XString is
            // returned.
            return(new XString(n));
        }
        else {
            int a = f.size();
            int b = s.size();
            int c = (a > b)?a:b;
            String[] r = new String[c];

            if (optCode == ADD) {
                for (int i = 0; i < c; i++) {
                    // Pairs elements by index; for example, ["a","b"] plus ["x","y"] gives
                    // ["ax","by"].
                    r[i] = f.stringValue(i) + s.stringValue(i);
                }
            }
            else if (optCode == SUB) {
                for (int i = 0; i < c; i++) {
                    String tmp = f.stringValue(i);
                    String src = s.stringValue(i);
                    int len = src.length();
                    // An empty pattern is skipped per element for the same loop reason, and that
                    // element keeps its first-operand text.
                    if (len != 0) {
                        int pos = tmp.indexOf(src);
                        while (pos >= 0) {
                            tmp = tmp.substring(0, pos) + tmp.substring(pos+len);
                            pos = tmp.indexOf(src);
                        }
                    }
                    r[i] = tmp;
                }
            }
            else {
                // Any other operator yields an array of empty strings of the longer length rather
                // than nulls.
                for (int i = 0; i < c; i++) {
                    r[i] = "";
                }
            }

            return(new XStringSet(r));
        }
    }

    @Override
    public String getEncoding() {
        return(null);
    }

}//end of class ArithmeticOperate
