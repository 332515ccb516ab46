/*
 * Holds a growable list of strings as a data-set value, where count marks how many leading slots
 * of the backing array m_val are in use. registObject publishes a table of string method names,
 * each with an id, a result type and an argument count, and all of them point at the single
 * reflective invoke entry. invoke parses the id back into a number and applies the matching
 * operation to every element, pairing element i with element i of each parameter. Typed accessors
 * convert elements on demand and treat indexes past count as empty. Setters grow the array through
 * expendsCapacity before they write.
 */
package com.belratia.common.lang;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * XStringSet class
 * String型を格納するクラス
 */
public final class XStringSet extends XDataSet {
	/**
	 * Only the first count slots hold values; slots from count to the array length are spare
	 * capacity.
	 */
	String[] m_val = null;

	public static void registObject() {
		Class cls = XStringSet.class;
		// Registration runs once per class; a second call returns at once.
		if ( ObjectManager.isRegisted(cls) ) { return; }
		ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "String[]");
		java.lang.reflect.Method md = null;
		try {
			// Every declaration below shares this one Method, so if the lookup fails nothing is
			// declared at all.
			md = cls.getMethod("invoke", new Class[] { String.class, XData[].class });
		}
		catch(Exception e) { return; }
		// Each entry gives the script name, the shared invoke method, a numeric id passed as a
		// string that invoke parses back, the result class and the argument count; overloads such
		// as indexOf are told apart by argument count and carry distinct ids.
		od.addMethodDeclaration("charAt", md, String.valueOf(XString.METHOD_CHARAT), cls, 1);
		od.addMethodDeclaration("compareTo", md, String.valueOf(XString.METHOD_COMPARETO), XIntegerSet.class, 1);
		od.addMethodDeclaration("compareToIgnoreCase", md, String.valueOf(XString.METHOD_COMPARETOIGNORECASE), XIntegerSet.class, 1);
		od.addMethodDeclaration("concat", md, String.valueOf(XString.METHOD_CONCAT), cls, 1);
		od.addMethodDeclaration("equals", md, String.valueOf(XString.METHOD_EQUALS), XBoolean.class, 1);
		od.addMethodDeclaration("equalsIgnoreCase", md, String.valueOf(XString.METHOD_EQUALSIGNORECASE), XBoolean.class, 1);
		od.addMethodDeclaration("indexOf", md, String.valueOf(XString.METHOD_INDEXOF1), XIntegerSet.class, 1);
		od.addMethodDeclaration("indexOf", md, String.valueOf(XString.METHOD_INDEXOF2), XIntegerSet.class, 2);
		od.addMethodDeclaration("lastIndexOf", md, String.valueOf(XString.METHOD_LASTINDEXOF1), XIntegerSet.class, 1);
		od.addMethodDeclaration("lastIndexOf", md, String.valueOf(XString.METHOD_LASTINDEXOF2), XIntegerSet.class, 2);
		od.addMethodDeclaration("length", md, String.valueOf(XString.METHOD_LENGTH), XIntegerSet.class, 0);
		od.addMethodDeclaration("replace", md, String.valueOf(XString.METHOD_REPLACE), cls, 2);
		od.addMethodDeclaration("substr", md, String.valueOf(XString.METHOD_SUBSTR1), cls, 1);
		od.addMethodDeclaration("substr", md, String.valueOf(XString.METHOD_SUBSTR2), cls, 2);
		od.addMethodDeclaration("substring", md, String.valueOf(XString.METHOD_SUBSTRING1), cls, 1);
		od.addMethodDeclaration("substring", md, String.valueOf(XString.METHOD_SUBSTRING2), cls, 2);
		od.addMethodDeclaration("toLowerCase", md, String.valueOf(XString.METHOD_TOLOWERCASE), cls, 0);
		od.addMethodDeclaration("toUpperCase", md, String.valueOf(XString.METHOD_TOUPPERCASE), cls, 0);
		od.addMethodDeclaration("trim", md, String.valueOf(XString.METHOD_TRIM), cls, 0);

		// These entries are carried out by XStringFormat rather than by String.
		od.addMethodDeclaration("suppressZero", md, String.valueOf(XString.METHOD_SUPPRESSZERO), cls, 0);
		od.addMethodDeclaration("paddingZero", md, String.valueOf(XString.METHOD_PADDINGZERO), cls, 1);
		od.addMethodDeclaration("addDateDelimiter", md, String.valueOf(XString.METHOD_ADDDATEDELIMITER), cls, 1);
		od.addMethodDeclaration("deleteDateDelimiter", md, String.valueOf(XString.METHOD_DELETEDATEDELIMITER), cls, 1);
		od.addMethodDeclaration("addDecimalPoint", md, String.valueOf(XString.METHOD_ADDDECIMALPOINT), cls, 1);
		od.addMethodDeclaration("deleteDecimalPoint", md, String.valueOf(XString.METHOD_DELETEDECIMALPOINT), cls, 1);
	}

	public XData invoke(String id, XData[] parameters)
	throws XDataException, NoSuchMethodException {
		String[] result_S = null;
		int[] result_I = null;

		int methodId = -1;
		// A non-numeric id leaves -1, which matches no case and so reaches super.invoke.
		try { methodId = Integer.parseInt(id); }
		catch(Exception e) {}
		switch (methodId) {
		// From here through toUpperCase, each loop runs over count and reads the parameter at the
		// same index i, so element i is paired with parameter element i.
		case XString.METHOD_CHARAT:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				// A negative index, or one at or past the end, gives "" instead of an exception.
				int tmpInt = parameters[0].intValue(i);
				if ( tmpInt < 0 || tmpInt >= m_val[i].length() ) { result_S[i] = ""; }
				else {
					char c = m_val[i].charAt(tmpInt);
					result_S[i] = String.valueOf(c);
				}
			}
			return new XStringSet(result_S);
		case XString.METHOD_COMPARETO:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				result_I[i] = m_val[i].compareTo(tmpStr);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_COMPARETOIGNORECASE:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				result_I[i] = m_val[i].compareToIgnoreCase(tmpStr);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_CONCAT:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				result_S[i] = m_val[i].concat(tmpStr);
			}
			return new XStringSet(result_S);
		case XString.METHOD_EQUALS:
			// Produces a single XBoolean for the whole set: the first mismatch gives false, and an
			// empty set gives true because the loop never runs.
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				if ( !m_val[i].equals(tmpStr) ) { return new XBoolean(false); }
			}
			return new XBoolean(true);
		case XString.METHOD_EQUALSIGNORECASE:
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				if ( !m_val[i].equalsIgnoreCase(tmpStr) ) { return new XBoolean(false); }
			}
			return new XBoolean(true);
		case XString.METHOD_INDEXOF1:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				result_I[i] = m_val[i].indexOf(tmpStr);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_INDEXOF2:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				int tmpInt = parameters[1].intValue(i);
				result_I[i] = m_val[i].indexOf(tmpStr, tmpInt);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_LASTINDEXOF1:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				result_I[i] = m_val[i].lastIndexOf(tmpStr);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_LASTINDEXOF2:
			result_I = new int[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				int tmpInt = parameters[1].intValue(i);
				result_I[i] = m_val[i].lastIndexOf(tmpStr, tmpInt);
			}
			return new XIntegerSet(result_I);
		case XString.METHOD_LENGTH:
			result_I = new int[count];
			for (int i = 0; i < count; i++) { result_I[i] = m_val[i].length(); }
			return new XIntegerSet(result_I);
		case XString.METHOD_REPLACE:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				String tmpStr = parameters[0].stringValue(i);
				// An empty search string leaves the value unchanged instead of matching at every
				// position.
				if ( tmpStr.length() == 0 ) { result_S[i] = m_val[i]; }
				else {
					String s = parameters[1].stringValue(i);
					String res = m_val[i];
					// continue searching after the inserted replacement
					for (int tmpInt = res.indexOf(tmpStr); tmpInt >= 0; tmpInt = res.indexOf(tmpStr, tmpInt+s.length())) {
						// Worked case: "aaa" with "a" replaced by "aa" matches at 0, 2 and 4 and
						// gives "aaaaaa", because each new search starts past the text just
						// inserted.
						res = res.substring(0, tmpInt) + s + res.substring(tmpInt+tmpStr.length());
					}
					result_S[i] = res;
				}
			}
			return new XStringSet(result_S);
		case XString.METHOD_SPLIT0:
		case XString.METHOD_SPLIT1:
			// split is reported as an invalid method for the String[] type.
			XData.error("TYPE_INVALID_METHOD", new Object[] { getTypeName(), "split" }, true);
		case XString.METHOD_SUBSTR1:
		case XString.METHOD_SUBSTRING1:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				int tmpInt = parameters[0].intValue(i);
				// A start at or past the length gives "" instead of an exception.
				if ( tmpInt >= m_val[i].length() ) { result_S[i] = ""; }
				else { result_S[i] = m_val[i].substring(tmpInt); }
			}
			return new XStringSet(result_S);
		case XString.METHOD_SUBSTR2:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				int tmpInt = parameters[0].intValue(i);
				// Here the second parameter is a length: for "abcdef", substr(2,3) gives "cde",
				// while substr(4,5) reaches 9, which is at or past 6, so it returns the rest,
				// "ef".
				int tmpInt2 = parameters[1].intValue(i);
				if ( tmpInt >= m_val[i].length() ) { result_S[i] = ""; }
				else if ( tmpInt+tmpInt2 >= m_val[i].length() ) { result_S[i] = m_val[i].substring(tmpInt); }
				else { result_S[i] = m_val[i].substring(tmpInt, tmpInt+tmpInt2); }
			}
			return new XStringSet(result_S);
		case XString.METHOD_SUBSTRING2:
			result_S = new String[count];
			for (int i = 0; i < count; i++) {
				int tmpInt = parameters[0].intValue(i);
				// Here the second parameter is an end index: for "abcdef", substring(2,4) gives
				// "cd", while substring(2,10) is clamped to the rest, "cdef".
				int tmpInt2 = parameters[1].intValue(i);
				if ( tmpInt >= m_val[i].length() ) { result_S[i] = ""; }
				else if ( tmpInt2 >= m_val[i].length() ) { result_S[i] = m_val[i].substring(tmpInt); }
				else { result_S[i] = m_val[i].substring(tmpInt, tmpInt2); }
			}
			return new XStringSet(result_S);
		case XString.METHOD_TOLOWERCASE:
			result_S = new String[count];
			for (int i = 0; i < count; i++) { result_S[i] = m_val[i].toLowerCase(); }
			return new XStringSet(result_S);
		case XString.METHOD_TOUPPERCASE:
			result_S = new String[count];
			for (int i = 0; i < count; i++) { result_S[i] = m_val[i].toUpperCase(); }
			return new XStringSet(result_S);
		case XString.METHOD_TRIM:
			// The formatting cases loop over size() rather than count and hand each element to
			// XStringFormat.
			String[] results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.trim(m_val[i]);
			}
			return new XStringSet(results);
		case XString.METHOD_SUPPRESSZERO:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.suppressZero(m_val[i]);
			}
			return new XStringSet(results);
		case XString.METHOD_PADDINGZERO:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				// The parameter is read without an index, so one value is used for every element,
				// unlike the per-element pairing above.
				results[i] = XStringFormat.paddingZero(m_val[i], parameters[0].intValue());
			}
			return new XStringSet(results);
		case XString.METHOD_ADDDATEDELIMITER:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.addDateDelimiter(m_val[i], parameters[0].stringValue());
			}
			return new XStringSet(results);
		case XString.METHOD_DELETEDATEDELIMITER:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.deleteDateDelimiter(m_val[i], parameters[0].stringValue());
			}
			return new XStringSet(results);
		case XString.METHOD_ADDDECIMALPOINT:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.addDecimalPoint(m_val[i], parameters[0].intValue());
			}
			return new XStringSet(results);
		case XString.METHOD_DELETEDECIMALPOINT:
			results = new String[size()];
			for (int i = 0; i < size(); i++) {
				results[i] = XStringFormat.deleteDecimalPoint(m_val[i], parameters[0].intValue());
			}
			return new XStringSet(results);
		}
		// Ids not handled here, including -1, go to XDataSet.invoke.
		return super.invoke(id, parameters);
	}

	/**
	 * 要素がないことを判断
	 * @return boolean
	 */
	public boolean isEmpty() { return ( m_val == null || count == 0 ); }

	/**
	 * コンストラクタ
	 * @param capacity 内部配列の大きさ
	 */
	public XStringSet(int capacity) {
		// Creates an empty set with room for capacity values; count is not touched here.
		m_val = new String[capacity];
	}
	public XStringSet(String[] val) {
		// The given array itself is kept as the backing store, so later writes through either
		// reference are seen by both.
		m_val = val;
		count = val.length;
	}

	/**
	 * 型を取得
	 * @return 型(262)
	 */
	public int getType() { return XDATA_STRING_SET; }

	/**
	 * 型名を取得
	 * @return 型名("String[]")
	 */
	public String getTypeName() { return "String[]"; }

	/**
	 * boolean型の値を返す
	 * @return boolean型の値
	 */
	public boolean booleanValue() throws XDataException {
		return booleanValue(0);
	}

	/**
	 * index行目のboolean値を返す
	 * @return boolean値
	 */
	public boolean booleanValue(int index) throws XDataException {
		// Indexes past count, null and "" give false; any other text gives true, so even "false"
		// gives true.
		return ( count <= index )
			? false
			: (m_val[index] == null || m_val[index].length() <= 0) ? false : true;
	}

	/**
	 * double型の値を返す
	 * @return double型の値
	 */
	public double doubleValue() throws XDataException {
		return doubleValue(0);
	}

	/**
	 * index行目のdouble値を返す
	 * @return double値
	 */
	public double doubleValue(int index) throws XDataException {
		// Past count, null or "" gives 0; other text is trimmed and parsed, so " 1.5 " gives 1.5,
		// while text that does not parse, such as "abc", gives NaN.
		if ( count <= index ) { return 0; }
		try {
			return ( m_val[index] == null || m_val[index].length() == 0 )
				? 0 : Double.parseDouble( m_val[index].trim() );
		}
        catch (NumberFormatException nfe) { return Double.NaN; }
	}

	/**
	 * float型の値を返す
	 * @return float型の値
	 */
	public float floatValue() throws XDataException {
		return (float)doubleValue(0);
	}

	/**
	 * index行目のfloat値を返す
	 * @return float値
	 */
	public float floatValue(int index) throws XDataException {
		return (float)doubleValue(index);
	}
	
	/**
	 * int型の値を返す
	 * @return int型の値
	 */
	public int intValue() throws XDataException {
		// The long is narrowed by a cast, so "4294967297" (2^32+1) becomes 1.
		return (int)longValue(0);
	}

	/**
	 * index行目のint値を返す
	 * @return int値
	 */
	public int intValue(int index) throws XDataException {
		return (int)longValue(index);
	}

	/**
	 * long型の値を返す
	 * @return long型の値
	 */
	public long longValue() throws XDataException {
		return longValue(0);
	}

	/**
	 * index行目のlong値を返す
	 * @return long値
	 */
	public long longValue(int index) throws XDataException {
		// Unlike doubleValue, unparseable text gives 0 rather than NaN, and so does "1.5", because
		// Long.parseLong accepts only whole numbers.
		if ( count <= index ) { return 0; }
		try {
			return ( m_val[index] == null || m_val[index].length() == 0 )
				? 0 : Long.parseLong( m_val[index].trim() );
		}
        catch (NumberFormatException nfe) { return 0; }
	}

	/**
	 * Object型の値を返す
	 * @return Object型の値
	 */
	public Object objectValue() {
		// The backing array is first trimmed to count, so it holds only the values.
		if ( m_val.length != count ) { m_val = Arrays.copyOf(m_val, count); }
		return m_val;
	}

	/**
	 * index行目のObject型の値を返す
	 * @return Object型の値
	 */
	public Object objectValue(int index) {
		// The element is returned as stored, so a null element stays null, whereas stringValue
		// maps it to "".
		return ( count <= index ) ? "" : m_val[index];
	}

	/**
	 * String型の値を返す
	 * @return String型の値
	 */
	public String stringValue() {
		return stringValue(0);
	}

	/**
	 * index行目のString値を返す
	 * @return String値
	 */
	public String stringValue(int index) {
		if ( count <= index ) { return ""; }
		return ( m_val[index] == null ) ? "" : m_val[index];
	}

	/**
	 * String値配列を返す
	 * @return String値を格納した配列
	 */
	public String[] stringValues() throws XDataException { 
		// When the array is exactly full, the backing array itself is returned, and changes to it
		// alter this set; otherwise the caller gets a copy of the first count values.
		if ( m_val.length == count ) { return m_val; }
		String[] result = new String[count];
		System.arraycopy(m_val, 0, result, 0, count);
		return result;
	}

	/**
	 * 要素をXStringSetの終端に追加する
	 * 内部配列の容量が不足すると内部配列は増大する.
	 * @param val 追加する要素
	 */
	public void append(String val) {
		// The array grows only when every slot is used, and null is stored as "".
		if (count >= m_val.length) { expendsCapacity(count + 1); }
		if ( val == null ) { val = ""; }
		m_val[count++] = val;
	}

	/**
	 * 値を合計する
	 * @return 合計した値を持つXStringオブジェクト
	 */
	public XData sum() throws XDataException {
		// Concatenates the elements in order; a null element adds the text null, as
		// StringBuffer.append does.
		int n = size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) { sb.append(m_val[i]); }
		return new XString(sb.toString());
	}

	/**
	 * 値をソートする
	 * @param rise 昇順の時 true
	 */
	public void sort(boolean rise) throws XDataException {
		// Only the first count slots are sorted, so spare capacity stays at the end; false sorts
		// in descending order.
		if ( rise ) { Arrays.sort(m_val, 0, count); }
		else { Arrays.sort(m_val, 0, count, Collections.reverseOrder()); }
	}

	/**
	 * 値を逆に並べる
	 */
	public void reverse() throws XDataException {
		// Swaps elements from both ends inward: for count 4 it swaps (0,3) and (1,2), and for
		// count 0 or 1 nothing is swapped.
		int end = count - 1;
		for (int start = 0; start < end; start++, end--) {
			String tmp = m_val[start];
			m_val[start] = m_val[end];
			m_val[end] = tmp;
		}
	}

	/**
	 * XStringSetの指定位置に要素を設定する
	 * 内部配列の容量が不足すると内部配列は増大する.
	 * @param index 設定位置
	 * @param val 設定する要素
	 */
	public void set(int index, String val) {
		// Writing past the end grows the array and moves count to index+1, so the skipped slots
		// stay null; for example, set(5,"x") on two values gives count 6 with slots 2 to 4 null.
		if ( index >= count ) {
			expendsCapacity(index + 1);
			count = index + 1;
		}
		if ( val == null ) { val = ""; }
		m_val[index] = val;
	}

	/**
	 * 内部配列の大きさを指定した値以上に補正する
	 * @param minCapacity 変更後の内部配列の最小の大きさ
	 */
	public synchronized void expendsCapacity(int minCapacity) {
		// Grows only when minCapacity is larger than the current array; expectCapacity picks the
		// new size.
		int oldCapacity = m_val.length;
		if (minCapacity > oldCapacity) {
			String[] oldData = m_val;
			int newCapacity = expectCapacity(oldCapacity, minCapacity);
			m_val = new String[newCapacity];
			// Only the first count values are copied, so anything written past count is dropped.
			System.arraycopy(oldData, 0, m_val, 0, count);
		}
	}

	/**
	 * 指定されたインデックス位置に指定されたint値を設定する
	 * @param index 設定位置
	 * @param value int値
	 */
	public void setValue(int index, int value) throws XDataException {
		// The numeric, boolean, Date, Node and XData overloads all turn the value into text and
		// write it through the String overload.
		setValue(index, String.valueOf(value));
	}

	/**
	 * 指定されたインデックス位置に指定されたlong値を設定する
	 * @param index 設定位置
	 * @param value long値
	 */
	public void setValue(int index, long value) throws XDataException {
		setValue(index, String.valueOf(value));
	}

	/**
	 * 指定されたインデックス位置に指定されたfloat値を設定する
	 * @param index 設定位置
	 * @param value float値
	 */
	public void setValue(int index, float value) throws XDataException {
		setValue(index, String.valueOf(value));
	}

	/**
	 * 指定されたインデックス位置に指定されたdouble値を設定する
	 * @param index 設定位置
	 * @param value double値
	 */
	public void setValue(int index, double value) throws XDataException {
		setValue(index, String.valueOf(value));
	}

	/**
	 * 指定されたインデックス位置に指定されたString値を設定する
	 * @param index 設定位置
	 * @param value String値
	 */
	public void setValue(int index, String value) throws XDataException {
		// Works like set: writing past count grows the array, and null is stored as "".
		if ( index >= count ) {
			expendsCapacity(index + 1);
			count = index + 1;
		}
		if ( value == null ) { value = ""; }
		m_val[index] = value;
	}

	/**
	 * 指定されたインデックス位置に指定されたboolean値を設定する
	 * @param index 設定位置
	 * @param value boolean値
	 */
	public void setValue(int index, boolean value) throws XDataException {
		setValue(index, String.valueOf(value));
	}

	/**
	 * 指定されたインデックス位置に指定されたDate値を設定する
	 * @param index 設定位置
	 * @param value Date値
	 */
	public void setValue(int index, Date value) throws XDataException {
		// Stores the Date in its toString form, not in a date-formatted style.
		setValue(index, value.toString());
	}

	/**
	 * 指定されたインデックス位置に指定されたNode値を設定する
	 * @param index 設定位置
	 * @param value Node値
	 */
	public void setValue(int index, Node value) throws XDataException {
		// The node's text comes from wrapping it in XNode and reading its stringValue.
		XNode xn = new XNode(value);
		setValue(index, xn.stringValue());
	}

	/**
	 * 指定されたインデックス位置に指定されたXData値を設定する
	 * @param index 設定位置
	 * @param value XData値
	 */
	public void setValue(int index, XData value) throws XDataException {
		setValue(index, value.stringValue());
	}

	/**
	 * 要素の値の全てが他と等しいかを比較する
	 * @param other 他の要素
	 * @return 等しければtrue
	 */
	public boolean equals(XData other) throws XDataException {
		// An empty set is never equal to anything, not even to another empty set.
		if ( count <= 0 ) { return false; }
		// A node on the other side makes the comparison, with this set as its argument.
		if ( other.isNode() ) { return other.equals(this); }
		// Sets of different sizes are not equal.
		if ( other instanceof XDataSet && other.size() != count ) { return false; }
		for (int i = 0; i < count; i++) {
			// Each element is compared with other.stringValue(i); an other that is not a set skips
			// the size check and is read by index all the same.
			if ( !other.stringValue(i).equals(m_val[i]) ) { return false; }
		}
		return true;
	}

	/**
	 * 格納しているデータを繰り返して指定の長さに拡張したデータセットを作成する
	 * @param length 拡張データの長さ
	 * @return XDataSet データセット
	 */
	public XDataSet extendDataSet(int length) {
		// Repeats the values cyclically: with "a","b","c" and length 7, it copies 3 values at 0, 3
		// at 3 and 1 at 6, giving a,b,c,a,b,c,a; with count 0 every slot stays null.
		String[] result = new String[length];
		if ( count > 0 ) {
			int size = 0;
			for (int k = 0; k < length; k += size) {
				size = ( length - k < count ) ? length - k : count;
				System.arraycopy(m_val, 0, result, k, size);
			}
		}
		return new XStringSet(result);
	}

}
