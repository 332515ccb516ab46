/*
 * XData is the abstract base for script variable values, identified by integer type codes whose
 * low byte names the element kind and whose 0x100 bit marks a set (for example 6 is String and 262
 * is String[]). Static tables turn these codes into type names and wrapper classes. The default
 * value accessors and setters raise XDataException through error(), so a subclass overrides only
 * the conversions it supports, and castToType, cloneData and the comparisons are built on those
 * accessors. registObject declares script members that all route to invoke with a numeric id
 * string. The static initializer loads the message catalog that every error() call uses, and
 * convertToXData wraps plain Java objects in the matching subclass.
 */
package com.belratia.common.lang;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 変数の元となる抽象データクラス<br>
 * このクラスは変数データのための基底クラスとなります。
 */
public abstract class XData implements Serializable, XDataViewer {
	/** 不明のデータ型:[255] */
	public static final int XDATA_UNKNOWN = 255;
	/** NULL型:[0] */
	public static final int XDATA_NULL = 0;
	/** int型:[1] */
	public static final int XDATA_INT = 1;
	/** long型:[2] */
	public static final int XDATA_LONG = 2;
	/** float型:[3] */
	public static final int XDATA_FLOAT = 3;
	/** double型:[4] */
	public static final int XDATA_DOUBLE = 4;
	/** boolean型:[5] */
	public static final int XDATA_BOOLEAN = 5;
	/** String型:[6] */
	public static final int XDATA_STRING = 6;
	/** Date型:[7] */
	public static final int XDATA_DATE = 7;
	/** void型:[16] */
	public static final int XDATA_VOID = 16;
	/** Object型:[17] */
	public static final int XDATA_OBJECT = 17;
	/** DOMノード型:[18] */
	public static final int XDATA_NODE = 18;
	/** バイト型:[19] */
	public static final int XDATA_BYTES = 19;

	/** int型集合:[257] */
	public static final int XDATA_INT_SET = (XDATA_INT + 0x100);
	/** long型集合:[258] */
	public static final int XDATA_LONG_SET = (XDATA_LONG + 0x100);
	/** float型集合:[259] */
	public static final int XDATA_FLOAT_SET = (XDATA_FLOAT + 0x100);
	/** double型集合:[260] */
	public static final int XDATA_DOUBLE_SET = (XDATA_DOUBLE + 0x100);
	/** boolean型集合:[261] */
	public static final int XDATA_BOOLEAN_SET = (XDATA_BOOLEAN + 0x100);
	/** String型集合:[262] */
	public static final int XDATA_STRING_SET = (XDATA_STRING + 0x100);
	/** Date型集合:[263] */
	public static final int XDATA_DATE_SET = (XDATA_DATE + 0x100);
	/** Object型集合:[273] */
	public static final int XDATA_OBJECT_SET = (XDATA_OBJECT + 0x100);
	/** DOMノード型集合:[274] */
	public static final int XDATA_NODE_SET = (XDATA_NODE + 0x100);

	/** 基本型名のテーブル */
	private static final String[] TYPENAME = {
		"null", "int", "long", "float", "double", "boolean", "String", "Date",
		"null", "null", "null", "null", "null", "null", "null", "null", "void", "Object",
		"Node", "Bytes"
	};
	/** 配列型名のテーブル */
	private static final String[] ARRAYTYPENAME = {
		"null", "int[]", "long[]", "float[]", "double[]", "boolean[]",
		"String[]", "Date[]", "null", "null", "null", "null", "null", "null",
		"null", "null", "null", "Object[]", "Node[]", "null"
	};
	/** 基本型クラスのテーブル */
	private static final Class[] TYPECLASS = {
		XNull.class, XInteger.class, XLong.class, XFloat.class, XDouble.class,
		XBoolean.class, XString.class, XDate.class,
		null, null, null, null, null, null, null, null, XVoid.class,
		XObject.class, XNode.class, XBytes.class
	};
	/** 配列型クラスのテーブル */
	private static final Class[] ARRAYTYPECLASS = {
		null, XIntegerSet.class, XLongSet.class, XFloatSet.class,
		XDoubleSet.class, XBooleanSet.class,
		XStringSet.class, XDateSet.class, null, null, null, null, null, null, null, null, null,
		XObjectSet.class, XNodeSet.class, null
	};

	/** typeName メソッドコード */
	public static final int METHOD_TYPENAME = 1;
	/** dataTypeName メソッドコード */
	public static final int METHOD_DATATYPENAME = 2;
	/** isArray メソッドコード */
	public static final int METHOD_ISARRAY = 3;
	/** length プロパティ */
	public static final int PROPERTY_LENGTH = 4;

	/** typeTo メソッドコード */
	public static final int METHOD_TYPETO = 5;
	/** equals メソッドコード */
	public static final int METHOD_EQUALS = 6;
	/** toString メソッドコード */
	public static final int METHOD_TOSTRING = 7;
	/** clone メソッドコード */
	public static final int METHOD_CLONE = 8;
	/** sum メソッドコード */
	public static final int METHOD_SUM = 9;
	/** average メソッドコード */
	public static final int METHOD_AVERAGE = 10;
	/** sort メソッドコード */
	public static final int METHOD_SORT = 11;
	/** sort1 メソッドコード */
	public static final int METHOD_SORT1 = 12;
	/** isEmpty メソッドコード */
	public static final int METHOD_ISEMPTY = 13;
	/** join メソッドコード */
	public static final int METHOD_JOIN = 14;
	/** join1 メソッドコード */
	public static final int METHOD_JOIN1 = 15;
	/** reverse メソッドコード */
	public static final int METHOD_REVERSE = 16;

	/** NULL データ */
	public static final XNull XNULL = new XNull();
	/** void データ */
	public static final XVoid XVOID = new XVoid();

	/** メッセージカタログ */
	public static MessageCatalog msgCatalog;
	static {
		// The system property user.msg.lang, when set, takes priority over the JVM's default
		// locale language.
		String lang = System.getProperty("user.msg.lang", null);
		if (lang == null) {
			// Java VM のロケール(言語)より言語を取得
			lang = Locale.getDefault().getLanguage();
		}
		// The catalog class name is built from this class's package, e.g.
		// "com.belratia.common.lang." + "MessageCatalog_" + "ja" gives
		// com.belratia.common.lang.MessageCatalog_ja.
		String classbase = XData.class.getName();
		// When the class name contains a dot, everything after the last dot is dropped, so the
		// package prefix keeps its trailing dot and joins directly with the catalog class name.
		int lastDot = classbase.lastIndexOf(".");
		if (lastDot > 0)
			classbase = classbase.substring(0, lastDot + 1);
		classbase += "MessageCatalog_";
		// The catalog class is loaded reflectively for the chosen language, and any failure
		// (missing class, wrong type or failed instantiation) falls back to the English catalog.
		try {
			msgCatalog = (MessageCatalog) Class.forName(classbase + lang).newInstance();
		} catch (Exception ex) {
			try {
				msgCatalog = (MessageCatalog) Class.forName(classbase + "en").newInstance();
			} catch (Exception ex2) {
				// If the English catalog also fails, the JVM exits with status 1, because every
				// error() overload depends on msgCatalog to build its message.
				System.err.println(ex2);
				System.exit(1);
			}
		}
	}

	/**
	 * Compares the raw code with no masking, so a set code such as XDATA_INT_SET (257) returns
	 * false, unlike the instance method isNumber().
	 */
	public static boolean isNumber(int type) {
		return (type == XDATA_INT) ||
			(type == XDATA_LONG) ||
			(type == XDATA_FLOAT) ||
			(type == XDATA_DOUBLE);
	}

	/**
	 * Raw comparison as well, so XDATA_BOOLEAN_SET (261) gives false.
	 */
	public static boolean isBoolean(int type) {
		return (type == XDATA_BOOLEAN);
	}

	/** 本クラスで実行可能なメソッドを登録する */
	public static void registObject() {
		// ObjectManager.isRegisted stops the declaration from being created more than once.
		final Class cls = XData.class;
		if (ObjectManager.isRegisted(cls))
			return;
		ObjectDeclaration declaration = ObjectManager.createObjectDeclaration(cls, "Data");
		java.lang.reflect.Method method = null;
		try {
			// Every script member shares one reflective handle to invoke(String, XData[]); the id
			// string given with each declaration picks the switch branch. If the lookup fails, the
			// method returns after the declaration exists but before any member is added to it.
			method = cls.getMethod("invoke", new Class[] {String.class, XData[].class});
		} catch (Exception exme) {
			return;
		}
		declaration.addMethodDeclaration(
			"typeName", method, String.valueOf(METHOD_TYPENAME), XString.class);
		declaration.addMethodDeclaration(
			"dataTypeName", method, String.valueOf(METHOD_DATATYPENAME), XString.class);
		declaration.addMethodDeclaration(
			"isArray", method, String.valueOf(METHOD_ISARRAY), XBoolean.class);
		declaration.addPropertyDeclaration(
			"length", method, String.valueOf(PROPERTY_LENGTH), XInteger.class, false);
		declaration.addMethodDeclaration(
			"typeTo", method, String.valueOf(METHOD_TYPETO), XData.class, 1);
		declaration.addMethodDeclaration(
			"equals", method, String.valueOf(METHOD_EQUALS), XBoolean.class, 1);
		declaration.addMethodDeclaration(
			"toString", method, String.valueOf(METHOD_TOSTRING), XString.class);
		declaration.addMethodDeclaration(
			"clone", method, String.valueOf(METHOD_CLONE), XData.class);
		declaration.addMethodDeclaration(
			"sum", method, String.valueOf(METHOD_SUM), XDouble.class);
		declaration.addMethodDeclaration(
			"average", method, String.valueOf(METHOD_AVERAGE), XDouble.class);
		declaration.addMethodDeclaration(
			"sort", method, String.valueOf(METHOD_SORT), XData.class);
		// sort and join are each declared twice, with and without the trailing 1, under separate
		// ids (METHOD_SORT/METHOD_SORT1, METHOD_JOIN/METHOD_JOIN1), so invoke can tell which form
		// was called.
		declaration.addMethodDeclaration(
			"sort", method, String.valueOf(METHOD_SORT1), XData.class, 1);
		declaration.addMethodDeclaration(
			"isEmpty", method, String.valueOf(METHOD_ISEMPTY), XBoolean.class);
		declaration.addMethodDeclaration(
			"join", method, String.valueOf(METHOD_JOIN), XString.class);
		declaration.addMethodDeclaration(
			"join", method, String.valueOf(METHOD_JOIN1), XString.class, 1);
		declaration.addMethodDeclaration(
			"reverse", method, String.valueOf(METHOD_REVERSE), XVoid.class);
	}

	/**
	 * メソッドを実行する<br>
	 * @param id メソッドの識別子
	 * @param parameter 実パラメーター
	 * @return 実行結果
	 */
	public XData invoke(String id, XData[] parameter)
		throws XDataException, NoSuchMethodException {
		XData retXData;
		// The id is parsed as a decimal number; a non-numeric id keeps -1, matches no case and
		// ends in NoSuchMethodException.
		int methodid = -1;
		try {
			methodid = Integer.parseInt(id);
		} catch (Exception exi) {
		}
		switch (methodid) {
			case METHOD_TYPENAME: // .typeName()
				retXData = new XString (getTypeName());
				break;
			case METHOD_DATATYPENAME: // .dataTypeName()
				retXData = new XString (getPrimitiveTypeName());
				break;
			case METHOD_ISARRAY: // .isArray() : XBoolean
				retXData = new XBoolean (isArray());
				break;
			case PROPERTY_LENGTH: // .length : XInteger
				retXData = new XInteger (size());
				break;
			case METHOD_TYPETO: { // .typeTo(typeName) : XData
				// The argument's string value is matched against TYPENAME starting at index 1. For
				// example "long" gives 2, and castToType then builds an XLong from longValue(). An
				// unknown name or an array name such as "int[]" leaves 0, and "null" stops at a
				// placeholder slot; in each of these cases castToType's default branch raises
				// CANT_TO_TYPE.
				String s = parameter[0].stringValue();
				int typeid = 0;
				for (int i = 1; i < TYPENAME.length; i++) {
					if (TYPENAME[i].equals(s)) {
						typeid = i;
						break;
					}
				}
				retXData = castToType (typeid);
				} break;
			case METHOD_EQUALS: // .equals(xdata) : XBoolean
				retXData = new XBoolean (equals(parameter[0]));
				break;
			case METHOD_TOSTRING: // .toString() : XString
				retXData = new XString (stringValue());
				break;
			case METHOD_CLONE: // .clone() : XData
				retXData = cloneData();
				break;
			// In this base class sum, average and both sort forms hand back the receiver itself
			// instead of building a new value.
			case METHOD_SUM: // .sum() : XDouble
				retXData = this;
				break;
			case METHOD_AVERAGE: // .average() : XDouble
				retXData = this;
				break;
			case METHOD_SORT: // .sort() : XData
				retXData = this;
				break;
			case METHOD_SORT1:
				retXData = this;
				break;
			case METHOD_ISEMPTY: // .isEmpty() : XBoolean
				retXData = new XBoolean (isEmpty());
				break;
			// Both join forms return the string value; the argument of the one-parameter form is
			// not read here.
			case METHOD_JOIN:
				retXData = new XString (stringValue());
				break;
			case METHOD_JOIN1:
				retXData = new XString (stringValue());
				break;
			// reverse changes nothing here and returns the shared XVOID instance.
			case METHOD_REVERSE: // .reverse() : XVoid
				retXData = XVOID;
				break;
			default:
				throw new NoSuchMethodException();
		}
		return retXData;
	}

	/**
	 * 配列・集合データが空かどうかをチェックする : No.13<br>
	 */
	public boolean isEmpty() {
		// A single value never counts as empty.
		return false;
	}

	/**
	 * 値のデータ型名(String)を取得
	 */
	public static String getTypeName(int type) {
		// Codes of 256 and above index the array table with 256 subtracted; for example
		// XDATA_DATE_SET 263 maps to slot 7, "Date[]". Valid inputs are 0..19 and 256..275, and
		// anything else raises ArrayIndexOutOfBoundsException.
		return (type >= 256 ? ARRAYTYPENAME [type - 256] : TYPENAME [type]);
	}

	/**
	 * データ型名からデータ型を取得
	 */
	public static int getType(String typeName) {
		// Names ending in "[]" are searched in the array table and get 256 added back, so "Node[]"
		// matches slot 18 and returns 274. The first match wins, so "null" returns 0, and a name
		// with no match also returns XDATA_NULL.
		String[] typenames = typeName.endsWith("[]") ? ARRAYTYPENAME : TYPENAME;
		for (int i = 0; i < typenames.length; i++) {
			if (typenames[i].equals(typeName)) {
				return (typenames == ARRAYTYPENAME ? (i + 256) : i);
			}
		}
		return XDATA_NULL;
	}

	/**
	 * 値のデータ型によるクラスを取得する<br>
	 */
	public static Class getTypeClass(int type) {
		// Uses the same offset rule as getTypeName(int); placeholder slots such as 8..15 hold
		// null, so the result can be null.
		return (type >= 256 ? ARRAYTYPECLASS [type - 256] : TYPECLASS [type]);
	}

	/**
	 * Xデータ型の java.lang.Class を取得する<br>
	 */
	public static Class getTypeClass(XData data) {
		// For object-typed data this returns the class of whatever objectValue() gives back; for
		// every other type it returns the wrapper subclass itself.
		if (data.isObject()) {
			Object obj = data.objectValue();
			return obj.getClass();
		} else {
			return data.getClass();
		}
	}

	/**
	 * 値のデータ型を取得
	 * @return データ型（XDataクラスで定義されている型）
	 */
	public abstract int getType();
	/**
	 * 値のデータ型名(String)を取得
	 */
	public abstract String getTypeName();
	/**
	 * 基本(プリミティブ)データ型を取得
	 */
	public int getPrimitiveType() {
		// Masking clears the set bit, for example 262 & 0xFF = 6, so a String[] value reports
		// String as its primitive type.
		return getType() & 0x00FF;
	}
	/**
	 * 基本(プリミティブ)データ型名を取得
	 */
	public String getPrimitiveTypeName() {
		int type = getPrimitiveType();
		return (TYPENAME [type]);
	}

	/**
	 * 値がboolean型かどうかを返す
	 * @return <code>boolean</code>型ならtrue
	 */
	public boolean isBoolean() {
		// Because of the mask, a boolean set also counts as boolean; isNull and isVoid instead
		// compare the unmasked code.
		int type = getType() & 0x00FF;
		return (type == XDATA_BOOLEAN);
	}

	/**
	 * 値が整数値かどうかを返す
	 * @return int型、long型ならtrue
	 */
	public boolean isInteger() {
		// getPrimitiveType is already masked, so the extra mask changes nothing; sets of int or
		// long also count as integers.
		int type = getPrimitiveType() & 0x00FF;
		return ((type == XDATA_INT) || (type == XDATA_LONG));
	}

	/**
	 * 値が浮動小数かどうかを返す
	 * @return float型、double型ならtrue
	 */
	public boolean isFloat() {
		int type = getPrimitiveType() & 0x00FF;
		return ((type == XDATA_FLOAT) || (type == XDATA_DOUBLE));
	}

	/**
	 * 値が数値かどうかを返す
	 * @return 数値型ならtrue
	 */
	public boolean isNumber() {
		int type = getPrimitiveType() & 0x00FF;
		// The range 1..4 covers exactly int, long, float and double.
		return ((type >= XDATA_INT) && (type <= XDATA_DOUBLE));
	}

	/**
	 * NULLかどうかを返す
	 * @return NULLならtrue
	 */
	public boolean isNull() {
		// Exact comparison, so only code 0 counts as null.
		return (getType() == XDATA_NULL);
	}

	/**
	 * Voidかどうかを返す
	 * @return Voidならtrue
	 */
	public boolean isVoid() {
		return (getType() == XDATA_VOID);
	}

	/**
	 * 文字列かどうかを返す
	 * @return trueなら文字列
	 */
	public boolean isString() {
		int type = getPrimitiveType() & 0x00FF;
		return (type == XDATA_STRING);
	}

	/**
	 * ノードかどうかを返す
	 * @return trueならノード
	 */
	public boolean isNode() {
		int type = getType() & 0x00FF;
		return (type == XDATA_NODE);
	}

	/**
	 * 日時かどうかを返す
	 * @return trueなら日時
	 */
	public boolean isDate() {
		int type = getType() & 0x00FF;
		return (type == XDATA_DATE);
	}

	/**
	 * オブジェクトかどうかを返す
	 * @return trueならオブジェクト
	 */
	public boolean isObject() {
		int type = getType() & 0x00FF;
		return (type == XDATA_OBJECT);
	}

	/**
	 * 配列かどうかを返す
	 * @return trueなら配列
	 */
	public boolean isArray() {
		// Only the 0x100 bit is tested, so codes 257..274 are arrays while XDATA_UNKNOWN (255) is
		// not.
		int type = getType() & 0x0100;
		return (type > 0);
	}

	/**
	 * 要素の数を取得する(値が複数の場合/文字列の長さ)
	 */
	public int size() {
		// A single value always reports a size of one.
		return 1;
	}

	/**
	 * boolean型の値を取得する<br>
	 * - 値の型が boolean型以外の場合は例外が生成される<br>
	 * @return boolean型の値
	 */
	public boolean booleanValue() throws XDataException {
		// Every error() overload ends in a throw, so the return after it never runs; the other
		// default accessors and setters follow the same pattern.
		error("CANT_TO_BOOLEAN", getTypeName()); // boolean型に変換できません。 ({0}型)
		return false;
	}

	/**
	 * 指定位置のboolean型の値を取得する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * - 値の型が boolean[]型以外の場合は例外が生成される<br>
	 * @param index 値の位置
	 * @return boolean型の値
	 */
	public boolean booleanValue(int index) throws XDataException {
		// The index is ignored, so a single value acts like a one-element set and returns the same
		// result for any index.
		return booleanValue();
	}

	/**
	 * int型の値を取得する<br>
	 * - 値の型が int型または long型以外の場合は例外が生成される<br>
	 * @return int型の値
	 */
	public int intValue() throws XDataException {
		error("CANT_TO_INT", getTypeName()); // int型に変換できません。 ({0}型)
		return 0;
	}

	/**
	 * 指定位置のint型の値を取得する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * - 値の型が int[]型以外の場合は例外が生成される<br>
	 * @param index 値の位置
	 * @return int型の値
	 */
	public int intValue(int index) throws XDataException {
		return intValue();
	}

	/**
	 * long型の値を取得する<br>
	 * - 値の型が long型または int型以外の場合は例外が生成される<br>
	 * @return long型の値
	 */
	public long longValue() throws XDataException {
		error("CANT_TO_LONG", getTypeName()); // long型に変換できません。 ({0}型)
		return 0;
	}

	/**
	 * 指定位置のlong型の値を取得する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * - 値の型が long[]型以外の場合は例外が生成される<br>
	 * @param index 値の位置
	 * @return long型の値
	 */
	public long longValue(int index) throws XDataException {
		return longValue();
	}

	/**
	 * float型の値を取得する<br>
	 * - 値の型が float型または int型、long型以外の場合は例外が生成される<br>
	 * @return float型の値
	 */
	public float floatValue() throws XDataException {
		error("CANT_TO_FLOAT", getTypeName()); // float型に変換できません。 ({0}型)
		return 0;
	}

	/**
	 * 指定位置のfloat型の値を取得する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * - 値の型が float[]型以外の場合は例外が生成される<br>
	 * @param index 値の位置
	 * @return float型の値
	 */
	public float floatValue(int index) throws XDataException {
		return floatValue();
	}

	/**
	 * double型の値を取得する<br>
	 * - 値の型が double型または int型、long型、float型以外の場合は例外が生成される<br>
	 * @return double型の値
	 */
	public double doubleValue() throws XDataException {
		error("CANT_TO_DOUBLE", getTypeName()); // double型に変換できません。 ({0}型)
		return 0;
	}

	/**
	 * 指定位置のdouble型の値を取得する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * - 値の型が double[]型以外の場合は例外が生成される<br>
	 * @param index 値の位置
	 * @return double型の値
	 */
	public double doubleValue(int index) throws XDataException {
		return doubleValue();
	}

	/**
	 * String型の値を取得する<br>
	 * @return String型の値
	 */
	public String stringValue() {
		// super.toString() gives Object's class-name-and-hash text; calling it instead of
		// toString() avoids endless recursion, because toString() delegates back to stringValue().
		return super.toString();
	}

	/**
	 * String型の値を取得する<br>
	 * @return String型の値
	 */
	public String stringValue(int index) {
		return stringValue();
	}

	/**
	 * Date型の値を取得する<br>
	 * @return Date型の値
	 */
	public Date dateValue() throws XDataException {
		error("CANT_TO_DATE", getTypeName()); // Date型に変換できません。 ({0}型)
		return null;
	}

	/**
	 * Date型の値を取得する<br>
	 * @return Date型の値
	 */
	public Date dateValue(int index) throws XDataException {
		return dateValue();
	}

	/**
	 * Node型の値を取得する<br>
	 * @return Node型の値
	 */
	public Node nodeValue() throws XDataException {
		error("CANT_TO_NODE", getTypeName()); // DOMノードに変換できません。 ({0}型)
		return null;
	}

	/**
	 * Node型の値を取得する<br>
	 * @return Node型の値
	 */
	public Node nodeValue(int index) throws XDataException {
		return nodeValue();
	}

	/**
	 * Objectの値を取得する<br>
	 * @return Objectの値
	 */
	public Object objectValue() {
		// By default the wrapper itself is its object value, and equals(XData) compares these
		// results.
		return this;
	}

	/**
	 * Objectの値を取得する<br>
	 * @return Objectの値
	 */
	public Object objectValue(int index) throws XDataException {
		return objectValue();
	}

	/**
	 * int型の値を設定する<br>
	 * @param value int型の値
	 */
	public void setValue(int value) throws XDataException {
		error("CANT_FROM_INT", getTypeName()); // int型から変換できません。 ({0}型)
	}

	/**
	 * long型の値を設定する<br>
	 * @param value long型の値
	 */
	public void setValue(long value) throws XDataException {
		error("CANT_FROM_LONG", getTypeName()); // long型から変換できません。 ({0}型)
	}

	/**
	 * float型の値を設定する<br>
	 * @param value float型の値
	 */
	public void setValue(float value) throws XDataException {
		error("CANT_FROM_FLOAT", getTypeName()); // float型から変換できません。 ({0}型)
	}

	/**
	 * double型の値を設定する<br>
	 * @param value double型の値
	 */
	public void setValue(double value) throws XDataException {
		error("CANT_FROM_DOUBLE", getTypeName()); // double型から変換できません。 ({0}型)
	}

	/**
	 * String型の値を設定する<br>
	 * @param value String型の値
	 */
	public void setValue(String value) throws XDataException {
	}

	/**
	 * boolean型の値を設定する<br>
	 * @param value boolean型の値
	 */
	public void setValue(boolean value) throws XDataException {
		error("CANT_FROM_BOOLEAN", getTypeName()); // boolean型から変換できません。 ({0}型)
	}

	/**
	 * Date型の値を設定する<br>
	 * @param value Date型の値
	 */
	public void setValue(Date value) throws XDataException {
		error("CANT_FROM_DATE", getTypeName()); // Date型から変換できません。 ({0}型)
	}

	/**
	 * Node型の値を設定する<br>
	 * @param value Node型の値
	 */
	public void setValue(Node value) throws XDataException {
		error("CANT_FROM_NODE", getTypeName()); // DOMノード型から変換できません。 ({0}型)
	}

	/**
	 * Object型の値を設定する<br>
	 * @param value Object型の値
	 */
	public void setValue(Object value) throws XDataException {
		error("CANT_FROM_OBJECT", getTypeName()); // Object型から変換できません。 ({0}型)
	}

	/**
	 * XData型の値を設定する<br>
	 * @param value XData型の値
	 */
	public void setValue(XData value) throws XDataException {
	}

	/**
	 * 指定位置のint型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value int型の値
	 */
	public void setValue(int index, int value) throws XDataException {
		// The index-taking setters drop the index and forward to the single-value setter, so they
		// accept or reject values exactly as that setter does.
		setValue(value);
	}

	/**
	 * 指定位置のlong型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value long型の値
	 */
	public void setValue(int index, long value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のfloat型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value float型の値
	 */
	public void setValue(int index, float value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のdouble型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value double型の値
	 */
	public void setValue(int index, double value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のString型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value String型の値
	 */
	public void setValue(int index, String value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のboolean型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value boolean型の値
	 */
	public void setValue(int index, boolean value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のDate型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value Date型の値
	 */
	public void setValue(int index, Date value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のNode型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value Node型の値
	 */
	public void setValue(int index, Node value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のObject型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value Object型の値
	 */
	public void setValue(int index, Object value) throws XDataException {
		setValue(value);
	}

	/**
	 * 指定位置のXData型の値を設定する<br>
	 * 本クラスでは値を集合として保持します<BR>
	 * @param index 値を設定する位置
	 * @param value XData型の値
	 */
	public void setValue(int index, XData value) throws XDataException {
		setValue(value);
	}

	/**
	 * データを文字列化(String)して出力する
	 * @return 文字列化されたデータ
	 */
	public String toString() {
		return stringValue();
	}

	/**
	 * 繰り返しへの対応 : XDataSetの際にオーバーライド
	 */
	public XDataSet extendDataSet(int size) throws XDataException {
		// Without an override, this throws CANT_TO_ARRAY instead of extending.
		error("CANT_TO_ARRAY", getTypeName()); // 配列に変換できません。 ({0}型)
		return null;
	}

	/**
	 * 配置ノードリスト(NodeList)を取得する<br>
	 * - 配列および(要素の数が1、もしくはノード型)の時
	 * @return ノードリストの値
	 */
	public NodeList nodeset() throws XDataException {
		error("CANT_TO_NODELIST", getTypeName()); // DOMノードの集合に変換できません。 ({0}型)
		return null;
	}

	/**
	 * ネスト(集合内に集合がある場合)の次元を取得する<br>
	 */
	public int getDimension() {
		// Depth is counted by following objectValue() from each XDataSet while the result is still
		// an XData. For example, a set whose object value is another set holding a plain value
		// gives 2. A failing objectValue() ends the walk and keeps the depth counted so far.
		int dimension = 0;
		XData data = this;
		while (data instanceof XDataSet) {
			dimension ++;
			Object dataset = null;
			try {
				dataset = data.objectValue();
			} catch (Exception ex) {
			}
			if ((dataset == null) || (! (dataset instanceof XData)))
				break;
			data = (XData) dataset;
		}
		return dimension;
	}

	/**
	 * 自身と同じ内容の新しいXDataを生成します
	 */
	public XData cloneData() throws XDataException {
		// A clone is a fresh wrapper of the primitive type, built through the matching accessor;
		// codes with no case in castToType, such as null, void or bytes, raise CANT_TO_TYPE.
		return castToType(getPrimitiveType());
	}

	/**
	 * 変数の型を指定した型に変換して生成したデータを返します。
	 */
	public XData castToType(int type) throws XDataException {
		XData retdata;
		// Each case reads the value through the accessor for the target type, so an unsupported
		// conversion fails inside that accessor; for example, castToType(XDATA_DATE) on a type
		// without a dateValue override raises CANT_TO_DATE.
		switch (type) {
			case XDATA_INT:
				retdata = new XInteger (intValue());
				break;
			case XDATA_LONG:
				retdata = new XLong (longValue());
				break;
			case XDATA_FLOAT:
				retdata = new XFloat (floatValue());
				break;
			case XDATA_DOUBLE:
				retdata = new XDouble (doubleValue());
				break;
			case XDATA_BOOLEAN:
				retdata = new XBoolean (booleanValue());
				break;
			case XDATA_STRING:
				retdata = new XString (stringValue());
				break;
			case XDATA_DATE:
				retdata = new XDate (dateValue());
				break;
			case XDATA_OBJECT:
				retdata = new XObject (objectValue());
				break;
			case XDATA_NODE:
				retdata = new XNode (nodeValue());
				break;
			default:
				// The source and target type names fill the two message placeholders; the null
				// assignment below is never reached, because error() throws.
				error("CANT_TO_TYPE", new Object[] {getTypeName(), getTypeName(type)});
					// {0}型から{1}型に変換できません
				retdata = null;
				break;
		}
		return retdata;
	}

	/**
	 * 自身の値が指定データの値より小さいかを比較する<br>
	 */
	public boolean lessThan(XData data) throws XDataException {
		// A node set on the right is asked the mirrored question, since this < set holds exactly
		// when set > this, so the node set's own comparison logic decides.
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.greaterThan(this);
		} else {
			// Otherwise both sides are compared as doubles, so an operand without a doubleValue
			// override raises CANT_TO_DOUBLE, and long values above 2^53 may lose precision.
			return (doubleValue() < data.doubleValue());
		}
	}

	/**
	 * 自身の値が指定データの値以下かを比較する<br>
	 */
	public boolean lessThanOrEqual(XData data) throws XDataException {
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.greaterThanOrEqual(this);
		} else {
			return (doubleValue() <= data.doubleValue());
		}
	}

	/**
	 * 自身の値が指定データの値より大きいかを比較する<br>
	 */
	public boolean greaterThan(XData data) throws XDataException {
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.lessThan(this);
		} else {
			return (doubleValue() > data.doubleValue());
		}
	}

	/**
	 * 自身の値が指定データの値以上かを比較する<br>
	 */
	public boolean greaterThanOrEqual(XData data) throws XDataException {
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.lessThanOrEqual(this);
		} else {
			return (doubleValue() >= data.doubleValue());
		}
	}

	/**
	 * 両データの値(参照値)が等しいかを比較する<br>
	 */
	public boolean equals(XData data) throws XDataException {
		// Equality is symmetric, so a node set is asked with the operands swapped; otherwise the
		// two objectValue() results are compared with Java equals.
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.equals(this);
		} else {
			return this.objectValue().equals(data.objectValue());
		}
	}

	/**
	 * 両データの値(参照値)が等しくないかを比較する<br>
	 */
	public boolean notEquals(XData data) throws XDataException {
		if (data.getType() == XDATA_NODE_SET) { // 逆参照
			return data.notEquals(this);
		} else {
			// notEquals is simply the negation of equals(XData) for every case except the node-set
			// one.
			return (! equals(data));
		}
	}

	/**
	 * エラーを生成する : 処理停止しない
	 */
	public static void error(String key, String arg) throws XDataException {
		// The single-argument overloads wrap the argument into a one-element array that fills
		// placeholder {0}, and they pass false as the stop flag.
		error(key, new Object[] {arg}, false);
	}

	/**
	 * エラーを生成する
	 */
	public static void error(String key, String arg, boolean isStop) throws XDataException {
		error(key, new Object[] {arg}, isStop);
	}

	/**
	 * エラーを生成する
	 */
	public static void error(String key, Object[] args) throws XDataException {
		error(key, args, false);
	}

	/**
	 * エラーを生成する
	 */
	public static void error(Exception ex, boolean throwException) throws XDataException {
		// A foreign exception is wrapped with its own message and kept as the cause; msgID stays
		// unset because no catalog key is involved.
		String msg = ex.getMessage();
		XDataException xdex = new XDataException(msg, ex, throwException);
		throw xdex;
	}

	/**
	 * エラーを生成する
	 */
	public static void error(String key, Object[] args, boolean throwException) throws XDataException {
		// The catalog fills the key's message with args. Storing the key in msgID lets callers
		// identify the error through getMessageID(), and the stop flag is carried along for
		// isThrowException().
		String msg = msgCatalog.getMessage(key, args);
		XDataException ex = new XDataException(msg, throwException);
		ex.msgID = key;
		throw ex;
	}

	/** 
	 * オブジェクトを XData へ変換する
	 */
	public static XData convertToXData(Object objValue) {
		// null maps to the shared XNULL, and an existing XData is returned as the same instance
		// without wrapping.
		XData retValue = null;
		if (objValue == null) {
			retValue = XNULL;
		} else if (objValue instanceof XData) {
			retValue = (XData) objValue;
		} else {
			Class cls = objValue.getClass();
			// All eight primitive array kinds are handled by the branches before the final else,
			// so only arrays of reference types reach the Object[] cast, and that cast is always
			// valid for them.
			if (cls.isArray()) {
				if (objValue instanceof boolean[]) {
					retValue = new XBooleanSet ((boolean[])objValue);
				} else if (objValue instanceof int[]) {
					retValue = new XIntegerSet ((int[])objValue);
				} else if (objValue instanceof long[]) {
					retValue = new XLongSet ((long[])objValue);
				} else if (objValue instanceof float[]) {
					retValue = new XFloatSet ((float[])objValue);
				} else if (objValue instanceof double[]) {
					retValue = new XDoubleSet ((double[])objValue);
				} else if (objValue instanceof java.lang.String[]) {
					retValue = new XStringSet ((java.lang.String[])objValue);
				} else if (objValue instanceof java.util.Date[]) {
					retValue = new XDateSet ((java.util.Date[])objValue);
				} else if (objValue instanceof org.w3c.dom.Node[]) {
					retValue = new XNodeSet ((org.w3c.dom.Node[])objValue);
				} else if (objValue instanceof byte[]) {
					retValue = new XBytes ((byte[])objValue);
				} else if (objValue instanceof short[]) {
					// short elements are widened to int, so {-1, 300} becomes an XIntegerSet
					// holding {-1, 300}.
					short[] sv = (short[])objValue;
					int[] iv = new int[sv.length];
					for (int i = 0; i < sv.length; i++) {
						iv[i] = sv[i];
					}
					retValue = new XIntegerSet (iv);
				} else if (objValue instanceof char[]) {
					// Each char becomes a one-character string, so {'a','b'} becomes {"a","b"}.
					char[] cv = (char[])objValue;
					String[] sv = new String[cv.length];
					for (int i = 0; i < cv.length; i++) {
						sv[i] = String.valueOf(cv[i]);
					}
					retValue = new XStringSet (sv);
				} else {
					retValue = new XObjectSet ((Object[])objValue);
				}
			} else {
				// Short and Byte widen to XInteger, and Character becomes a one-character XString;
				// any other object, including other Number types, is wrapped as XObject.
				if (objValue instanceof Boolean) {
					retValue = new XBoolean (((Boolean)objValue).booleanValue());
				} else if ((objValue instanceof Integer) ||
					(objValue instanceof Short) ||
					(objValue instanceof Byte)) {
					retValue = new XInteger (((Number)objValue).intValue());
				} else if (objValue instanceof Long) {
					retValue = new XLong (((Number)objValue).longValue());
				} else if (objValue instanceof Float) {
					retValue = new XFloat (((Number)objValue).floatValue());
				} else if (objValue instanceof Double) {
					retValue = new XDouble (((Number)objValue).doubleValue());
				} else if ((objValue instanceof String) ||
					(objValue instanceof Character)) {
					retValue = new XString (objValue.toString());
				} else if (objValue instanceof Date) {
					retValue = new XDate ((Date) objValue);
				} else if (objValue instanceof Node) {
					retValue = new XNode ((Node) objValue);
				} else {
					retValue = new XObject (objValue);
				}
			}
		}
		return retValue;
	}

	/**
	 * データをダンプする
	 */
	public void dump(Writer out) throws IOException
	{
		// Values nested two or more levels deep, as counted by getDimension(), are refused with an
		// IOException before anything is written.
		if (getDimension() >= 2) // 2次元以上ならダンプしない
			throw new IOException("2次元以上の配列はダンプできません。");

		// Only string values are surrounded by double quotes; every other type writes its string
		// value as it is.
		if (isString()) {
			out.write('\"');
			out.write(stringValue());
			out.write('\"');
		} else {
			out.write(stringValue());
		}
	}

	/**
	 * 子供のDataViewerの有無
	 */
	public boolean hasChildenDataViewer() {
		// A single value is a leaf in the viewer tree, which matches getChildren() returning null.
		return false;
	}

	/**
	 * 子供のDataViewerを取得する
	 */
	public XDataViewer[] getChildren() {
		return null;
	}

	/**
	 * 変数の型を取得
	 */
	public String getEvalType() {
		return getTypeName();
	}

	/**
	 * 変数の名称を取得
	 */
	public String getEvalName() {
		// No variable name is known at this level, so null is returned.
		return null;
	}

	/**
	 * 変数の値を取得
	 */
	public Object getEvalValue() {
		// The viewer shows the string form of the value.
		return stringValue();
	}
}
