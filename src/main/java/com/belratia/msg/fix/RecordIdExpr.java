/*
 * Holds a numbered record identifier condition with an expected value; evaluate matches a record's
 * value against it exactly.
 */
package com.belratia.msg.fix;

/**
* レコード識別子条件を表すクラスです．
*
*/
public class RecordIdExpr {

	private int		idNumber;
	private String	idValue;

	 private RecordIdExpr() {
	 }

	public RecordIdExpr(int num) {
		idNumber = num;
		idValue = "";
	}

	public RecordIdExpr(int num, String value) {
		idNumber = num;
		idValue = value;
	}

	/**
	 * The match is exact and case-sensitive; an expression built with only a number expects "".
	 */
	public boolean evaluate(String recordValue) {
		return (idValue.equals(recordValue));
	}

	public int getNumber() {
		return idNumber;
	}
	public void setNumber(int num) {
		idNumber = num;
	}

	public String getValue() {
		return idValue;
	}
	public void setValue(String value) {
		idValue = value;
	}
}
