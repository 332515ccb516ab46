/*
 * Abstract base for operator nodes in a script expression tree. It holds an operator code and up
 * to two operand nodes, and subclasses compute the result in getData. The code is an index into
 * the parallel tables OPT, DATATYPE and PRIORITY, and the static predicates group codes by numeric
 * range. Data type comes from the operands, while setData, setDataType and setReference do nothing
 * here.
 */
package com.belratia.common.lang;

/**
 * Base class of operator expressions.
 */

public abstract class Operate implements Operand {

  int optCode;
  Operand left, right;

  public final static int NON = 0;
  public final static int ADD = 1; // +
  public final static int SUB = 2; // -
  public final static int MUL = 3; // *
  public final static int DIV = 4; // /
  public final static int MOD = 5; // %
  public final static int AND = 6; // &
  public final static int OR = 7;  // |
  public final static int XOR = 8; // ^
  public final static int SHL = 9; // <<
  public final static int SHR = 10;  // >>
  public final static int SHRT = 11;  // >>>
  public final static int NOT = 12;  // !
  public final static int NEG = 13;  // ~
  public final static int EQ = 14; // ==
  public final static int NE = 15; // !=
  public final static int LT = 16; // <
  public final static int LE = 17; // <=
  public final static int GT = 18; // >
  public final static int GE = 19; // >=
  public final static int ANDAND = 20; // &&
  public final static int OROR = 21; // ||
  public final static int INC = 22; // ++
  public final static int DEC = 23; // --
  public final static int INDEX = 24; // []
  public final static int IIF = 25; // ?
  public final static int IIFF = 26; // :
  public final static int NEW = 27; // new
  public final static int IN = 28; // in
  public final static int TYPEOF = 29; // typeof
  public final static int EXT = 30; // ext
  /**
   * Every table holds 31 entries, one for each code from NON (0) to EXT (30). INDEX is looked up
   * by the string "[", not "[]".
   */
  public final static String[] OPT = { "NON", "+", "-", "*", "/", "%", "&", "|", "^", "<<", ">>", ">>>", "!", "~", "==", "!=", "<", "<=", ">", ">=", "&&", "||", "++", "--", "[", "?", ":", "new", "in", "typeof", "ext" };

  /**
   * The value at DATATYPE[optCode] belongs to that operator, for example 6 for ADD and 15 for EQ.
   */
  public final static int[] DATATYPE = {
    0, 6, 6, 6, 6, 6, 12, 12, 12,
    6, 6, 6, 12, 12, 15, 15, 15, 15, 15, 15,
    8, 8, 4, 4, 16, 8, 8, 32, 15, 255, 15
     };
  /**
   * Values run from 0 to MAXPRIORITY, for example 11 for ADD, 12 for MUL and 14 for INDEX.
   */
  public final static int[] PRIORITY = { 
    0, 11, 11, 12, 12, 12, 7, 5, 6,
    10, 10, 10, 13, 13, 8, 8, 9, 9, 9, 9, 
    4, 3, 13, 13, 14, 2, 2, 13, 13, 13, 13 
     };

  public final static int MAXPRIORITY = 14;

  /**
   * return OPT number<br>
   *<br>
   * @param key operator string
   * @return opt code
   */
  public static int getOPT(String key) {
    // The search starts at 1, so an unknown string and "NON" both give 0.
    for (int i=1; i<OPT.length; i++) {
      if (OPT[i].equals(key)) {
        return i;
      }
    }
    return 0;
  }

  public static boolean isArithmeticOperate(int opt) {
    return opt >= ADD && opt <= MOD;
  }

  public static boolean isBitOperate(int opt) {
    return opt >= AND && opt <= XOR;
  }

  public static boolean isShiftOperate(int opt) {
    return opt >= SHL && opt <= SHRT;
  }

  public static boolean isCompareOperate(int opt) {
    // This covers EQ through OROR, so && and || count as compare operators.
    return opt >= EQ && opt <= OROR;
  }

  public static boolean isReverseOperate(int opt) {
    // SUB is included along with NOT and NEG.
    return opt == NOT || opt == NEG || opt == SUB;
  }

  public static boolean isIncOrDecOperate(int opt) {
    return opt == INC || opt == DEC;
  }

  public static boolean canAssignOperate(int opt) {
    // True for codes 0 to 11, which are NON plus the arithmetic, bit and shift operators.
    return opt <= SHRT;
  }

  public Class getDataType() {
    // Prefers the left operand's type, so "a + b" takes a's type; with no operands it falls back
    // to XData.class.
    if (left != null) {
      return left.getDataType();
    } else if (right != null) {
      return right.getDataType();
    } else {
      return XData.class;
    }
  }

  public void setDataType(Class datatype) {
  }

  public final static int findCode(String strOpt) {
    int n = OPT.length;
    for (int i = 0; i < n; i++) {
      if (strOpt.equals(OPT[i])) {
        return i;
      }
    }
    return 0;
  }

  Operate(int optCode, Operand left, Operand right) {
    this.optCode = optCode;
    this.left = left;
    this.right = right;
  }

  public int getType() {
    return OPERATE;
  }

  public abstract XData getData() throws XDataException;

  public void setData(XData obj) throws XDataException {
  }

  protected boolean check() {
    return true;
  }

  public String getReference() {
    return "Object";
  }

  public void setReference(String reference) {
  }

}
