/*
 * Wraps a fixed XData value as an operand so that operations can treat literals like any other
 * operand. The value comes from a Java scalar, an existing XData, or a Vector of XData items
 * converted into a typed set; the no-argument form holds XNull. The setters do nothing, so the
 * value never changes after construction, and getData returns the same instance on every call.
 */
package com.belratia.common.lang;

import java.util.Vector;

/**
 * 定数クラス.<p>
 * Operateクラスでの演算で用いる際の定数を定義するクラス.
 */
public final class Constant implements Operand {

	/**
	 * Assigned only in constructors; setData, setDataType and setReference ignore their arguments.
	 */
	XData data = null;

	public Constant() {
		data = new XNull();
	}

	public Class getDataType() {
		// Derived from the held value's type code on each call, which is why setDataType can be
		// empty.
		return XData.getTypeClass(data.getType());
	}

	public void setDataType(Class datatype) {
	}

	/**
	* constructors
	*/
	public Constant(boolean data) {
		this.data = new XBoolean(data);
	}

	public Constant(String data) {
		this.data = new XString(data);
	}

	public Constant(double data) {
		this.data = new XDouble(data);
	}

	/**
	 * 任意XDataから定数クラスを作成する.
	 * @param data :XData
	 */
	public Constant(XData data) {
		// The value is stored as given; if it is null, getDataType and getReference throw
		// NullPointerException when they dereference it.
		this.data = data;
	}

	/**
	 * 配列データから定数クラスを作成する.
	 * @param data ：Vector に保存された配列データ
	 * @param type ：配列の型
	 */
	public Constant(Vector data, int type) {
		// Every element must be an XData and is converted with the accessor that matches type. Any
		// type code other than the five handled here builds a string set from stringValue. An
		// empty Vector produces an empty set of the requested type.
		int n = data.size();
		try {
			if (type == XData.XDATA_INT) {
				int[] dataset = new int[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.intValue();
				}
				this.data = new XIntegerSet(dataset);
			} else if (type == XData.XDATA_LONG) {
				long[] dataset = new long[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.longValue();
				}
				this.data = new XLongSet(dataset);
			} else if (type == XData.XDATA_FLOAT) {
				float[] dataset = new float[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.floatValue();
				}
				this.data = new XFloatSet(dataset);
			} else if (type == XData.XDATA_DOUBLE) {
				double[] dataset = new double[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.doubleValue();
				}
				this.data = new XDoubleSet(dataset);
			} else if (type == XData.XDATA_BOOLEAN) {
				boolean[] dataset = new boolean[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.booleanValue();
				}
				this.data = new XBooleanSet(dataset);
			} else {
				String[] dataset = new String[n];
				for (int i = 0; i < n; i++) {
					XData item = (XData) data.elementAt(i);
					dataset[i] = item.stringValue();
				}
				this.data = new XStringSet(dataset);
			}
		} catch (Exception e) {
			// Any exception during conversion, such as a ClassCastException from a non-XData
			// element, turns the whole constant into XNull instead of propagating.
			this.data = new XNull();
		}
	}

	/**
	 * Operandの種別を取得する.
	 * @return :int 定数種別(Operate参照)
	 */
	public int getType() {
		return CONSTANT;
	}

	/**
	 * XDataを取得する.
	 * @return :XData
	 */
	public XData getData() {
		return data;
	}

	/**
	 * XDataを設定する.
	 */
	public void setData(XData data) {
	}

	/**
	 * Referenceを取得する.
	 * @return :String (int, integer, boolean 等保持しているデータの型を表す文字列)
	 */
	public String getReference() {
		// Returns the held value's type name, not a variable reference, so two constants of the
		// same type report the same string.
		return data.getTypeName();
	}

	/**
	 * Referenceを設定する.
	 */
	public void setReference(String reference) {
	}

	public String getEncoding() {
		return null;
	}

}
