/*
 * Wraps a string as script data: registObject publishes the script method names on an
 * ObjectDeclaration, all bound to the one reflective invoke(String, XData[]) with each method's
 * numeric ID passed as a string, and invoke parses that ID back and dispatches through a switch.
 * IDs that match no case fall through to super.invoke. The conversion methods turn the held value
 * into numbers, booleans, dates or DOM text. The trim, zero, date-delimiter and decimal-point
 * operations are handed to XStringFormat.
 */
package com.belratia.common.lang;

import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class XString extends XData {

    /** 
     * Registers this object type and its script methods
     */
    static public void registObject() {

        // Registed check
        Class classType = XString.class;
        // Makes repeated calls a no-op, so registration happens once per class.
        if (ObjectManager.isRegisted(classType)) return;

        // Regist this object
        ObjectDeclaration od = ObjectManager.createObjectDeclaration(classType, "String");

        // Register Method
        java.lang.reflect.Method md = null;
        try {
            // Every script method shares this one Method, and the ID string passed with each
            // declaration is what tells invoke which operation to run; if the lookup fails,
            // registration stops with the declaration created but holding no methods.
            md = classType.getMethod("invoke", new Class[] { String.class, XData[].class });
        } catch (Exception e) {
            return;
        }
        // The trailing number matches how many entries of parameters invoke reads for that ID,
        // e.g. charAt reads parameters[0] only.
        od.addMethodDeclaration("charAt", md, String.valueOf(METHOD_CHARAT), classType, 1);
        od.addMethodDeclaration("compareTo", md, String.valueOf(METHOD_COMPARETO), XInteger.class, 1);
        od.addMethodDeclaration("compareToIgnoreCase", md, String.valueOf(METHOD_COMPARETOIGNORECASE), XInteger.class,
                1);
        od.addMethodDeclaration("concat", md, String.valueOf(METHOD_CONCAT), classType, 1);
        od.addMethodDeclaration("equals", md, String.valueOf(METHOD_EQUALS), XBoolean.class, 1);
        od.addMethodDeclaration("equalsIgnoreCase", md, String.valueOf(METHOD_EQUALSIGNORECASE), XBoolean.class, 1);
        // indexOf, lastIndexOf, split, substr and substring are each declared twice under one
        // name, with a different ID and parameter count.
        od.addMethodDeclaration("indexOf", md, String.valueOf(METHOD_INDEXOF1), XInteger.class, 1);
        od.addMethodDeclaration("indexOf", md, String.valueOf(METHOD_INDEXOF2), XInteger.class, 2);
        od.addMethodDeclaration("lastIndexOf", md, String.valueOf(METHOD_LASTINDEXOF1), XInteger.class, 1);
        od.addMethodDeclaration("lastIndexOf", md, String.valueOf(METHOD_LASTINDEXOF2), XInteger.class, 2);
        // length and the no-argument split pass no count, and invoke reads no parameters for them.
        od.addMethodDeclaration("length", md, String.valueOf(METHOD_LENGTH), XInteger.class);
        od.addMethodDeclaration("replace", md, String.valueOf(METHOD_REPLACE), classType, 2);
        od.addMethodDeclaration("split", md, String.valueOf(METHOD_SPLIT0), XStringSet.class);
        od.addMethodDeclaration("split", md, String.valueOf(METHOD_SPLIT1), XStringSet.class, 1);
        od.addMethodDeclaration("substr", md, String.valueOf(METHOD_SUBSTR1), classType, 1);
        od.addMethodDeclaration("substr", md, String.valueOf(METHOD_SUBSTR2), classType, 2);
        od.addMethodDeclaration("substring", md, String.valueOf(METHOD_SUBSTRING1), classType, 1);
        od.addMethodDeclaration("substring", md, String.valueOf(METHOD_SUBSTRING2), classType, 2);
        od.addMethodDeclaration("toLowerCase", md, String.valueOf(METHOD_TOLOWERCASE), classType, 0);
        od.addMethodDeclaration("toUpperCase", md, String.valueOf(METHOD_TOUPPERCASE), classType, 0);
        od.addMethodDeclaration("trim", md, String.valueOf(METHOD_TRIM), classType, 0);
        od.addMethodDeclaration("suppressZero", md, String.valueOf(METHOD_SUPPRESSZERO), classType, 0);
        od.addMethodDeclaration("paddingZero", md, String.valueOf(METHOD_PADDINGZERO), classType, 1);
        od.addMethodDeclaration("addDateDelimiter", md, String.valueOf(METHOD_ADDDATEDELIMITER), classType, 1);
        od.addMethodDeclaration("deleteDateDelimiter", md, String.valueOf(METHOD_DELETEDATEDELIMITER), classType, 1);
        od.addMethodDeclaration("addDecimalPoint", md, String.valueOf(METHOD_ADDDECIMALPOINT), classType, 1);
        od.addMethodDeclaration("deleteDecimalPoint", md, String.valueOf(METHOD_DELETEDECIMALPOINT), classType, 1);
    }

    /**
     * コンストラクタ<br>
     */
    public XString(String val) {
        m_val = val;
    }

    /** 空かどうか */
    public boolean isEmpty() {
        // Both null and "" count as empty.
        return m_val == null || m_val.length() == 0 ? true : false;
    }

    // タイプを取得する
    public int getType() {
        return XDATA_STRING;
    }

    public String getTypeName() {
        return "String";
    }

    public boolean booleanValue() throws XDataException {
        return m_val.length() > 0 ? true : false;
    }

    public int intValue() throws XDataException {
        try {
            // Surrounding blanks are trimmed first, so " 42 " gives 42; any failure, including
            // "4.5", an out-of-range value or a null value, is caught and gives 0.
            return Integer.parseInt(m_val.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public long longValue() throws XDataException {
        try {
            // Same rule as intValue but for long; unparseable or null input gives 0.
            return Long.parseLong(m_val.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public float floatValue() throws XDataException {
        try {
            // Unlike intValue, null or "" gives 0.0 but unparseable text gives NaN, e.g. "abc"
            // gives NaN while " 1.5 " gives 1.5.
            return m_val == null || m_val.length() == 0 ? 0.0f : Float.parseFloat(m_val.trim());
        } catch (NumberFormatException nfe) {
            return Float.NaN;
        }
    }

    public double doubleValue() throws XDataException {
        try {
            // Same split as floatValue: null or "" gives 0.0, unparseable text gives NaN.
            return m_val == null || m_val.length() == 0 ? 0.0 : Double.parseDouble(m_val.trim());
        } catch (NumberFormatException nfe) {
            return Double.NaN;
        }
    }

    public String stringValue() {
        // A null value is reported as "", which equals and rtree rely on.
        return null != m_val ? m_val : "";
    }

    /**
     * The index is ignored; a single string answers the same for every position.
     */
    public String stringValue(int index) {
        return null != m_val ? m_val : "";
    }

    public Date dateValue() throws XDataException {
        return new Date(m_val);
    }

    public Node nodeValue() throws XDataException {
        error("CANT_TO_NODE", new Object[] { getTypeName() });
        return null;
    }

    public Object objectValue() {
        // Returns the raw value, which can be null, unlike stringValue.
        return m_val;
    }

    /**
     * 文字列をdoubleに変換する(空文字列は0、変換できない場合はNaN)
     * @param s 変換する文字列
     */
    public static double castToNum(String s) {
        // Same rule as doubleValue applied to any string: null or "" gives 0, " 7 " gives 7.0, "x"
        // gives NaN.
        double result;

        if (s == null || s.length() == 0) {
            result = 0;
        } else {
            try {
                result = Double.valueOf(s.trim()).doubleValue();
            } catch (NumberFormatException nfe) {
                result = Double.NaN;
            }
        }
        return result;
    }

    public String toString() {
        // Returns the raw value, so this can be null where stringValue would give "".
        return m_val;
    }

    /**
     * DOMツリーを構築する
     * @param doc DOM Document
     * @return DocumentFragmentが返される
     */
    public DocumentFragment rtree(Document doc) {
        DocumentFragment df = doc.createDocumentFragment();
        // Goes through stringValue, so a null value produces an empty text node rather than a null
        // one.
        Text textNode = doc.createTextNode(stringValue());
        df.appendChild(textNode);
        return df;
    }

    /**
     * 同値かどうかを判定する<br>
     * @param obj2 比較対象
     * @return true:同様, false:異なる
     */
    public boolean equals(XData obj2) throws XDataException {
        // Node sets do their own comparison, so the call is handed to them with the operands
        // swapped.
        if (obj2.getType() == XDATA_NODE_SET) {
            return obj2.equals(this);
        }
        // Otherwise both sides are compared as text, so a null value here equals "".
        return this.stringValue().equals(obj2.stringValue());
    }

    /**
     * XDataSetの自身と数値引数で指定された長さの数に拡張する<br>
     * XDataSet派生のオブジェクトでXDataの派生クラスを補間するときに使用する
     * @param length 拡張する長さ
     * @return 拡張したXDataを返す
     */
    public XDataSet extendDataSet(int length) {
        // Every slot holds the same value; length 0 gives an empty set.
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = m_val;
        }
        return new XStringSet(result);
    }

    /**
     * ソートされた文字列セットからItemの文字列を検索する。
     * @param set 検索対象のソートされた文字列セット
     * @param item 検索する文字列
     * @return itemが見つかった場合はその添字、見つからない場合は-1を返す
     */
    public static int quickSearch(String[] set, String item) {
        // Precondition: set is sorted ascending by String.compareTo; with duplicates any matching
        // index may be returned, and an empty array skips the loop and gives -1.
        int n = set.length;
        int first = 0;
        int last = n - 1;
        int k = n / 2;
        // Binary search over a set sorted by String.compareTo. It narrows first/last around k and
        // stops when the range is empty.
        while (first <= last) {
            // Trace with {"a","c","e"} and "b": k=1, "b"<"c" so last=0, k=0, "b">"a" so first=1,
            // now first>last and the result is -1.
            int m = item.compareTo(set[k]);
            if (m == 0) return k; // 見つかった
            if (m > 0) {
                // item が set[k] より後ろのとき
                first = k + 1;
            } else {
                // item が set[k] より前のとき
                last = k - 1;
            }
            // Taking half the distance from first, rather than (first+last)/2, keeps the sum from
            // overflowing int.
            k = first + (last - first) / 2;
        }
        return -1;
    }

    public void setValue(String value) throws XDataException {
        m_val = value;
    }

    // 保持する文字列値
    private String m_val;

    // スクリプトから呼び出すメソッドのID
    public static final int METHOD_CHARAT = 257;
    /**
     * invoke switches on these values and registObject stores them as strings, so each must stay
     * distinct.
     */
    public static final int METHOD_COMPARETO = 258;
    public static final int METHOD_COMPARETOIGNORECASE = 259;
    public static final int METHOD_CONCAT = 260;
    public static final int METHOD_EQUALS = 261;
    public static final int METHOD_EQUALSIGNORECASE = 262;
    public static final int METHOD_INDEXOF1 = 263;
    public static final int METHOD_INDEXOF2 = 264;
    public static final int METHOD_LASTINDEXOF1 = 265;
    public static final int METHOD_LASTINDEXOF2 = 272;
    public static final int METHOD_LENGTH = 273;
    public static final int METHOD_REPLACE = 274;
    public static final int METHOD_SPLIT0 = 275;
    public static final int METHOD_SPLIT1 = 276;
    public static final int METHOD_SUBSTR1 = 277;
    public static final int METHOD_SUBSTR2 = 278;
    public static final int METHOD_SUBSTRING1 = 279;
    public static final int METHOD_SUBSTRING2 = 280;
    public static final int METHOD_TOLOWERCASE = 281;
    public static final int METHOD_TOUPPERCASE = 288;
    public static final int METHOD_TRIM = 289;
    public static final int METHOD_SUPPRESSZERO = 290;
    public static final int METHOD_PADDINGZERO = 291;
    public static final int METHOD_ADDDATEDELIMITER = 292;
    public static final int METHOD_DELETEDATEDELIMITER = 293;
    public static final int METHOD_ADDDECIMALPOINT = 294;
    public static final int METHOD_DELETEDECIMALPOINT = 295;

    /** メソッドIDに対応する文字列操作を実行する */
    public XData invoke(String id, XData[] parameters) throws XDataException, NoSuchMethodException {
        String tmpStr;
        int tmpInt;
        // A non-numeric id leaves -1, which matches no case and goes to super.invoke.
        int idd = -1;
        try {
            idd = Integer.parseInt(id);
        } catch (Exception e) {
        }
        switch (idd) {
        // 範囲外の添字では空文字列を返す
        case METHOD_CHARAT:
            tmpInt = parameters[0].intValue();
            // A negative index, or one at or past the end, gives "" instead of throwing.
            if (tmpInt < 0 || tmpInt >= m_val.length()) {
                return new XString("");
            }
            char c = m_val.charAt(tmpInt);
            return new XString(String.valueOf(c));
        case METHOD_COMPARETO:
            tmpStr = parameters[0].stringValue();
            // Returns String.compareTo's value as-is, e.g. "b" against "a" gives 1, not a clamped
            // sign.
            tmpInt = m_val.compareTo(tmpStr);
            return new XInteger(tmpInt);
        case METHOD_COMPARETOIGNORECASE:
            tmpStr = parameters[0].stringValue();
            tmpInt = m_val.compareToIgnoreCase(tmpStr);
            return new XInteger(tmpInt);
        case METHOD_CONCAT:
            tmpStr = parameters[0].stringValue();
            tmpStr = m_val.concat(tmpStr);
            return new XString(tmpStr);
        case METHOD_EQUALS:
            tmpStr = parameters[0].stringValue();
            return new XBoolean(m_val.equals(tmpStr));
        case METHOD_EQUALSIGNORECASE:
            tmpStr = parameters[0].stringValue();
            return new XBoolean(m_val.equalsIgnoreCase(tmpStr));
        case METHOD_INDEXOF1:
            tmpStr = parameters[0].stringValue();
            // Gives -1 when the text is not found.
            tmpInt = m_val.indexOf(tmpStr);
            return new XInteger(tmpInt);
        case METHOD_INDEXOF2:
            tmpStr = parameters[0].stringValue();
            tmpInt = parameters[1].intValue();
            // The second parameter is the start index; String.indexOf treats a negative start as 0
            // and a start past the end as no match.
            tmpInt = m_val.indexOf(tmpStr, tmpInt);
            return new XInteger(tmpInt);
        case METHOD_LASTINDEXOF1:
            tmpStr = parameters[0].stringValue();
            tmpInt = m_val.lastIndexOf(tmpStr);
            return new XInteger(tmpInt);
        case METHOD_LASTINDEXOF2:
            tmpStr = parameters[0].stringValue();
            tmpInt = parameters[1].intValue();
            // Searches backwards from the given index.
            tmpInt = m_val.lastIndexOf(tmpStr, tmpInt);
            return new XInteger(tmpInt);
        case METHOD_LENGTH:
            return new XInteger(m_val.length());
        // 一致する部分をすべて置換する
        case METHOD_REPLACE:
            String tmpStr2, res;
            tmpStr = parameters[0].stringValue();
            // An empty search text would match at every index, including the end, so the loop
            // below would never finish; this returns the value unchanged instead.
            if (tmpStr.length() == 0) {
                return new XString(m_val);
            }
            tmpStr2 = parameters[1].stringValue();
            res = m_val;
            // Each pass searches the current result after the text just inserted. For example, "aXbX"
            // with "X" to "-" gives "a-b-".
            for (tmpInt = res.indexOf(tmpStr); tmpInt >= 0; tmpInt = res.indexOf(tmpStr, tmpInt + tmpStr2.length())) {
                // Because the search resumes after the inserted text, a replacement containing the
                // search text is not replaced again: "a" with "a" to "aa" gives "aa" after one
                // pass.
                res = res.substring(0, tmpInt) + tmpStr2 + res.substring(tmpInt + tmpStr.length());
            }
            return new XString(res);
        case METHOD_SPLIT0: {
            // Splits on whitespace; runs of delimiters yield no empty tokens, so "a  b" gives two
            // entries.
            StringTokenizer st = new StringTokenizer(m_val);
            XStringSet list = new XStringSet(8);
            while (st.hasMoreElements()) {
                list.append(st.nextToken());
            }
            return list;
        }
        case METHOD_SPLIT1: {
            tmpStr = parameters[0].stringValue();
            // Each character of the parameter is a separate delimiter, not a sequence, so ",;"
            // splits on either character.
            StringTokenizer st = new StringTokenizer(m_val, tmpStr);
            XStringSet list = new XStringSet(8);
            while (st.hasMoreElements()) {
                list.append(st.nextToken());
            }
            return list;
        }
        case METHOD_SUBSTR1:
        case METHOD_SUBSTRING1:
            tmpInt = parameters[0].intValue();
            // A start at or past the end gives "", e.g. "abc" from 5; a negative start is passed
            // to String.substring unchanged.
            if (tmpInt >= m_val.length()) {
                tmpStr = "";
            } else {
                tmpStr = m_val.substring(tmpInt);
            }
            return new XString(tmpStr);
        // 開始位置と長さで切り出す
        case METHOD_SUBSTR2:
            int tmpInt2;
            tmpInt = parameters[0].intValue();
            tmpInt2 = parameters[1].intValue();
            // The second parameter is a length and is clipped to the end: "abcdef" with 2,3 gives
            // "cde", with 2,10 gives "cdef".
            if (tmpInt >= m_val.length()) {
                tmpStr = "";
            } else if (tmpInt2 >= m_val.length() - tmpInt) {
                tmpStr = m_val.substring(tmpInt);
            } else {
                tmpStr = m_val.substring(tmpInt, tmpInt + tmpInt2);
            }
            return new XString(tmpStr);
        // 開始位置と終了位置で切り出す
        case METHOD_SUBSTRING2:
            tmpInt = parameters[0].intValue();
            tmpInt2 = parameters[1].intValue();
            // The second parameter is an end index, exclusive: "abcdef" with 1,4 gives "bcd"; an
            // end at or past the length takes the rest.
            if (tmpInt >= m_val.length()) {
                tmpStr = "";
            } else if (tmpInt2 >= m_val.length()) {
                tmpStr = m_val.substring(tmpInt);
            } else {
                tmpStr = m_val.substring(tmpInt, tmpInt2);
            }
            return new XString(tmpStr);
        case METHOD_TOLOWERCASE:
            tmpStr = m_val.toLowerCase();
            return new XString(tmpStr);
        case METHOD_TOUPPERCASE:
            tmpStr = m_val.toUpperCase();
            return new XString(tmpStr);
        case METHOD_TRIM:
            // The delegated trim also strips full-width spaces, which String.trim leaves.
            return new XString(XStringFormat.trim(m_val));
        case METHOD_SUPPRESSZERO:
            return new XString(XStringFormat.suppressZero(m_val));
        case METHOD_PADDINGZERO:
            return new XString(XStringFormat.paddingZero(m_val, parameters[0].intValue()));
        case METHOD_ADDDATEDELIMITER:
            return new XString(XStringFormat.addDateDelimiter(m_val, parameters[0].stringValue()));
        case METHOD_DELETEDATEDELIMITER:
            return new XString(XStringFormat.deleteDateDelimiter(m_val, parameters[0].stringValue()));
        case METHOD_ADDDECIMALPOINT:
            return new XString(XStringFormat.addDecimalPoint(m_val, parameters[0].intValue()));
        case METHOD_DELETEDECIMALPOINT:
            return new XString(XStringFormat.deleteDecimalPoint(m_val, parameters[0].intValue()));
        }
        // Any ID not handled above, including -1, is passed to the parent class.
        return super.invoke(id, parameters);
    }

}
