/*
 * Describes how one value is typed, sized, padded and formatted, and converts between its text
 * form and typed values. A declaration is filled from constructors, from a Properties set, or from
 * a DOM element's attributes and text, and getXML writes the non-default fields back as a DATA
 * element. The numeric parsers trim the text and strip leading fill characters. Every parser uses
 * a DecimalFormat or SimpleDateFormat when format is set. Formatting goes the other way and ends
 * in resize, which truncates to size and pads with fillchar. Both directions share formatPattern,
 * a formatter built once from format on first use, so format has to be set before the first
 * conversion.
 */
package com.belratia.common.lang;

import com.belratia.common.util.Properties;
import com.belratia.jxp.parser.XmlParser;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * データ型宣言を表します。<br>
 * <ul>
 * <li>データ型(type=string,integer,long,float,double,boolean,date)
 * <li>桁幅(size=桁幅を指定)
 * <li>充填文字(fillchar=データを桁充填する文字を指定)
 * <li>範囲(range=最小値/最大値)
 * <li>書式(format=NumberFormat,DateFormatで定義された形式を指定)
 * <li>規定値(value=初期値)
 *</ul>
 *
 */
public class DataTypeDecl {

	/**
	 * Returns a declaration left at the field defaults: string type, size 0, no fill, range or
	 * format, and an empty value.
	 */
	public static DataTypeDecl getDefaultDataTypeDecl() {
		return new DataTypeDecl();
	}

	/**
	 * Picks a default value by the type code that XData.getType gives for the name. Every code
	 * from XDATA_INT through XDATA_DOUBLE gets "0", boolean gets "false", and string and date get
	 * "". Any other code returns null, so callers must handle null for names that map to none of
	 * these.
	 */
	public static DataTypeDecl getDefaultDataTypeDecl(String typeName) {
		int type = XData.getType(typeName);

		if (type >= XData.XDATA_INT && type <= XData.XDATA_DOUBLE) {
			return new DataTypeDecl(type, 0, "0");
		} else if (type == XData.XDATA_BOOLEAN) {
			return new DataTypeDecl(type, 0, "false");
		} else if (type == XData.XDATA_STRING || type == XData.XDATA_DATE) {
			return new DataTypeDecl(type, 0, "");
		}

		return null;
	}

	/** 規定値 */
	public String value = "";

	/** データ型 */
	public int type = XData.XDATA_STRING;

	/** 桁数 */
	public int size = 0;

	/** 数値の範囲 */
	public String range = null;

	/** 書式化、解析時に使用する充填文字 */
	public char fillchar = 0;

	/** 書式化、解析時に使用する書式 */
	public String format = null;

	/** 数値書式化、解析時に使用する書式情報 */
	private Object formatPattern = null;

	/**
	 * 引数のオブジェクトとの同等性を判定する。
	 * @param obj    比較対象のオブジェクト
	 */
	public boolean equals(Object obj) {
		// Compares type, size and fillchar directly, then format, value and range so that two
		// nulls match and null never matches a non-null string; the cached formatPattern is not
		// compared.
		if (obj == this) return true;
		if (obj instanceof DataTypeDecl) {
			DataTypeDecl dt = (DataTypeDecl)obj;
			if (dt.type != type)   return false;
			if (dt.size != size)   return false;
			if (dt.fillchar != fillchar) return false;
			if (format != null) {
				if (!format.equals(dt.format)) return false;
			} else {
				if (dt.format != null && !dt.format.equals(format)) return false;
			}
			if (value != null) {
				if (!value.equals(dt.value)) return false;
			} else {
				if (dt.value != null && !dt.value.equals(value)) return false;
			}
			if (range != null) {
				if (!range.equals(dt.range)) return false;
			} else {
				if (dt.range != null && !dt.range.equals(range)) return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 初期状態のデータタイプ宣言を作成する。
	 */
	public DataTypeDecl() {
	}

	/**
	 * データタイプ宣言を作成する。
	 * @param type    XDataのデータタイプ
	 * @param size    桁数
	 * @param value   初期値
	 */
	public DataTypeDecl(int type, int size, String value) {
		// Leaves fillchar at 0 and range and format at null, so resize never pads and the parsers
		// work without a formatter.
		this.type = type;
		this.size = size;
		this.value = value;
	}

	/**
	 * データタイプ宣言を作成する。
	 * @param type      XDataのデータタイプ
	 * @param size      桁数
	 * @param fillchar  桁数規定以下を整形する文字（例　'0','',' '）
	 * @param range     数値の最小値/最大値の指定（例 0/1000）
	 * @param value     初期値
	 */
	public DataTypeDecl(int type, int size, char fillchar, String range, String value) {
		this.type      = type;
		this.size      = size;
		this.fillchar  = fillchar;
		this.range     = range;
		this.value     = value;
	}

	/**
	 * データタイプ宣言を作成する。
	 * @param type      XDataのデータタイプ
	 * @param size      桁数
	 * @param fillchar  桁数規定以下を整形する文字（例　'0','',' '）
	 * @param range     数値の最小値/最大値の指定（例 0/1000）
	 * @param format    書式
	 * @param value     初期値
	 */
	public DataTypeDecl(int type, int size, char fillchar, String range, String format, String value) {
		this.type      = type;
		this.size      = size;
		this.fillchar  = fillchar;
		this.range     = range;
		this.value     = value;
		this.format    = format;
	}

	/**
	 * クローン操作。
	 */
	public Object clone() {
		// Builds the copy from the six public fields; formatPattern is not carried over, so the
		// copy builds its own formatter on first use.
		return new DataTypeDecl(type, size, fillchar, range, format, value);
	}

	/**
	 * プロパティ値からタイプ宣言を生成する。
	 */
	public DataTypeDecl(Properties p) {
		String s;

		// Each key is applied only when present, so absent keys keep the field defaults; a size
		// that fails to parse becomes 0 and an empty fillchar is ignored.
		if ((s=p.getValue("type")) != null)     type = XData.getType(s);
		if ((s=p.getValue("size")) != null)  {
			try {
				size = Integer.parseInt(s);
			} catch (Exception ex) {
				size = 0;
			}
		}
		if ((s=p.getValue("fillchar")) != null && s.length() > 0) fillchar = s.charAt(0);
		if ((s=p.getValue("range")) != null)  range = s;
		if ((s=p.getValue("value")) != null)  value = s;

		// format is read even when absent, and an empty string is turned into null, so an empty
		// entry never reaches DecimalFormat or SimpleDateFormat as a pattern.
		format = p.getValue("format");
		if (format != null && format.length() == 0) format = null;
	}

	/**
	 * ノードの属性値からタイプ宣言を生成する。
	 *
	 * @param element 要素
	 */
	public DataTypeDecl(Element element) {
		// Attribute names are upper-cased before matching, so size and SIZE both count. Unknown
		// attributes are skipped, and a SIZE that fails to parse leaves size unchanged. Unlike the
		// Properties constructor, an empty FORMAT stays an empty string.
		NamedNodeMap attrs    = element.getAttributes();
		int n                 = attrs.getLength();

		for (int i=0; i < n; i++) {
			Node node = attrs.item(i);
			String name = node.getNodeName().toUpperCase();
			String s = node.getNodeValue();

			if (name.equals("TYPE")) {
				type = XData.getType(s);
			} else if (name.equals("SIZE")) {
				try {
					size = Integer.parseInt(s);
				} catch (NumberFormatException ex) {
				}
			} else if (name.equals("FILLCHAR")) {
				if (s.length() > 0) fillchar = s.charAt(0);
			} else if (name.equals("RANGE")) {
				range = s;
			} else if (name.equals("FORMAT")) {
				format = s;
			}
		}
		// The default value is the element's trimmed text, or "" when that text is null.
		value = getNodeText(element);
		if (value == null) value = "";
	}

	/**
	 * デフォルト状態を判定する。
	 */
	public boolean isDefalut() {

		// True only when every field matches what the no-arg constructor sets; here an empty range
		// or format counts as unset, and a null value counts like an empty one.
		if (type != XData.XDATA_STRING) {
			return false;
		} else if (size != 0) {
			return false;
		} else if (fillchar != 0) {
			return false;
		} else if (range != null && range.length() != 0) {
			return false;
		} else if (format != null && format.length() != 0) {
			return false;
		} else {
			if (value == null) {
				return true;
			} else {
				return value.length() == 0;
			}
		}
	}

	/**
	 * XML形式文字列を取得する。
	 * @return XML形式文字列
	 */
	public String getXML(String attr) {
		// Builds the attribute list first, each attribute followed by a space; the last space is
		// then overwritten with '>' and the opening tag is put in front. For size 5, value "ab"
		// and attr name="x", the list size="5" plus a space becomes <DATA name="x"
		// size="5">ab</DATA>. Range and format are written whenever non-null, even if empty.
		StringBuffer sb = new StringBuffer();

		if (type != XData.XDATA_STRING) {
			sb.append("type=\"");
			sb.append(XData.getTypeName(type));
			sb.append("\" ");
		}
		if (size != 0) {
			sb.append("size=\"");
			sb.append(size);
			sb.append("\" ");
		}
		if (fillchar != 0) {
			sb.append("fillchar=\"");
			sb.append(fillchar);
			sb.append("\" ");
		}
		if (range != null) {
			sb.append("range=\"");
			sb.append(range);
			sb.append("\" ");
		}
		if (format != null) {
			sb.append("format=\"");
			sb.append(format);
			sb.append("\" ");
		}
		// With no attributes, a null or empty value leaves nothing worth writing, so null is
		// returned instead of an empty element.
		int n = sb.length();
		if (n > 0) {
			sb.setCharAt(n - 1, '>');
			sb.insert(0, "<DATA " + attr + " ");
		} else {
			if (value == null) {
				return null;
			} else if (value.length() == 0) {
				return null;
			}  else {
				sb.append("<DATA " + attr + ">");
			}
		}
		if (value != null && value.length() != 0) sb.append(value);
		sb.append("</DATA>");

		return sb.toString();
	}

	/**
	 * Element nodes give their text through XmlParser.getElementText, trimmed; any other node
	 * gives its raw node value.
	 */
	private String getNodeText(Node node) {
		if (node.getNodeType()==Node.ELEMENT_NODE) {
			return (XmlParser.getElementText(node)).trim();
		} else {
			return node.getNodeValue();
		}
	}

	/**
	 * 規定値をint型の値に変換する。
	 * @return 規定値int値
	 */
	public int intValue() throws XDataException {
		// A null default value converts to 0 without parsing.
		if (value == null)
			return 0;
		else
			return intValue(value);
	}

	/**
	 * 規定値をint型の値に変換する。
	 * @param srcStr    変換する文字列
	 * @return     規定値int値
	 */
	public int intValue(String srcStr) throws XDataException {
		int iValue;

		// The empty check runs before trim, so blank text such as "  " still goes on to parsing.
		if (srcStr.length() == 0) return 0;
		srcStr = srcStr.trim();
		// This strips the leading fill characters, which matches the left padding that resize
		// applies to numbers. With fillchar '0', "00042" becomes "42".
		srcStr = delFillChar(srcStr, true);

		// With a format, the text is parsed by the cached DecimalFormat. NumberFormat.parse reads
		// from the start and may stop early, so "12abc" gives 12, and num.intValue truncates, so
		// "12.9" gives 12. A parse failure is reported and yields 0.
		if (format != null) {
			try {
				NumberFormat form = getNumberFormat();
				Number num = form.parse(srcStr);
				iValue = num.intValue();
			} catch (Exception ex) {
				XData.error("CANT_PARSE_FMT", new Object[]{srcStr, format});
				iValue = 0;
			}
		} else {
			try {
				iValue = Integer.parseInt(srcStr);
			} catch (Exception ex) {
				XData.error("VALUE_CANT_TO_TYPE", new Object[]{srcStr, "int"});
				// Text such as "12.7" is reported and then reparsed as a double and truncated
				// toward zero, giving 12.
				iValue = (int)doubleValue(srcStr);
			}
		}

		return iValue;
	}

	/**
	 * 規定値をlong型の値に変換する。
	 * @return 規定値long値
	 */
	public long longValue() throws XDataException {
		if (value == null)
			return 0L;
		else
			return longValue(value);
	}

	/**
	 * 規定値をlong型の値に変換する。
	 * @return 規定値long値
	 */
	public long longValue(String srcStr) throws XDataException {
		long lValue;

		if (srcStr.length() == 0) return 0L;
		srcStr = srcStr.trim();
		srcStr = delFillChar(srcStr, true);

		if (format != null) {
			try {
				NumberFormat form = getNumberFormat();
				Number num = form.parse(srcStr);
				lValue = num.longValue();
			} catch (Exception ex) {
				XData.error("CANT_PARSE_FMT", new Object[]{srcStr, format});
				lValue = 0L;
			}
		} else {
			// Works like intValue(String) but with Long.parseLong; on failure the text is reported
			// and reparsed as a double, then truncated toward zero.
			try {
				lValue = Long.parseLong(srcStr);
			} catch (Exception ex) {
				XData.error("VALUE_CANT_TO_TYPE", new Object[]{srcStr, "long"});
				lValue = (long)doubleValue(srcStr);
			}
		}

		return lValue;
	}

	/**
	 * 規定値をfloat型の値に変換する。
	 * @return 規定値float値
	 */
	public float floatValue() throws XDataException {
		if (value == null)
			return 0.0f;
		else
			return floatValue(value);
	}

	/**
	 * 規定値をfloat型の値に変換する。
	 * @return 規定値float値
	 */
	public float floatValue(String srcStr) throws XDataException {
		float fValue;

		if (srcStr.length() == 0) return 0.0f;
		srcStr = srcStr.trim();
		srcStr = delFillChar(srcStr, true);

		if (format != null) {
			try {
				NumberFormat form = getNumberFormat();
				Number num = form.parse(srcStr);
				fValue = num.floatValue();
			} catch (Exception ex) {
				XData.error("CANT_PARSE_FMT", new Object[]{srcStr, format});
				fValue = 0.0f;
			}
		} else {
			try {
				fValue = Float.parseFloat(srcStr);
			} catch (Exception ex) {
				// Unlike the int and long versions, a failed plain parse has no fallback and
				// yields 0.0f.
				XData.error("VALUE_CANT_TO_TYPE", new Object[]{srcStr, "float"});
				fValue = 0.0f;
			}
		}

		return fValue;
	}

	/**
	 * 規定値をdouble型の値に変換する。
	 * @return 規定値double値
	 */
	public double doubleValue() throws XDataException {
		if (value == null) 
			return 0.0;
		else
			return doubleValue(value);
	}

	/**
	 * 規定値をdouble型の値に変換する。
	 * @return 規定値double値
	 */
	public double doubleValue(String srcStr) throws XDataException {
		double dValue;

		if (srcStr.length() == 0) return 0.0;
		srcStr = srcStr.trim();
		srcStr = delFillChar(srcStr, true);

		if (format != null) {
			try {
				NumberFormat form = getNumberFormat();
				Number num= form.parse(srcStr);
				dValue  = num.doubleValue();
			} catch (Exception ex) {
				XData.error("CANT_PARSE_FMT", new Object[]{srcStr, format});
				dValue = 0.0;
			}
		} else {
			try {
				dValue = Double.parseDouble(srcStr);
			} catch (Exception ex) {
				// The error names the declaration's own type rather than double, since intValue
				// and longValue also call this method as their fallback.
				XData.error("VALUE_CANT_TO_TYPE", new Object[]{srcStr, XData.getTypeName(type)});
				dValue = 0.0;
			}
		}
		return dValue;
	}

	/**
	 * 規定値をboolean型の値に変換する。
	 * @return 規定値boolean値
	 */
	public boolean booleanValue() throws XDataException {
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, including
		// "yes" or "1", gives false.
		String _value = value.trim();
		return Boolean.valueOf(_value).booleanValue();
	}

	/**
	 * 規定値をboolean型の値に変換する。
	 * @return 規定値boolean値
	 */
	public boolean booleanValue(String srcStr) throws XDataException {
		srcStr = srcStr.trim();
		return Boolean.valueOf(srcStr).booleanValue();
	}

	/**
	 * 規定値をStringの値に返す。
	 * @return 規定値文字列値
	 */
	public String stringValue() {
		if (value == null)
			return null;
		else
			return stringValue(value);
	}

	/**
	 * 文字列末尾の充填文字を削除する。
	 * @param srcStr
	 * @return　充填文字を削除した文字列
	 */
	public String stringValue(String srcStr) {
		// Strips trailing fill characters, which undoes the right padding resize gives non-number
		// types; with fill '*', "ab***" becomes "ab".
		return delFillChar(srcStr, false);
	}

	/**
	 * NumberFormatオブジェクトを取得する。
	 * @return NumberFormatオブジェクト
	 */
	private NumberFormat getNumberFormat() {
		// Builds the DecimalFormat from format on the first call and caches it in formatPattern.
		// That cache is shared with getDateFormat, so one declaration works with one kind of
		// conversion only. format is not re-read once the cache is filled.
		if (formatPattern == null)
			formatPattern = new DecimalFormat(format);
		return (NumberFormat)formatPattern;
	}

	/**
	 * DateFormatオブジェクトを取得する。
	 * @return DateFormatオブジェクト
	 */
	private DateFormat getDateFormat() {
		if (formatPattern == null)
			formatPattern = new SimpleDateFormat(format);
		return (DateFormat)formatPattern;
	}

	/**
	 * 規定値をdateの値に変換する。
	 * @return 規定値のdate値
	 */
	public Date dateValue() throws XDataException {
		if (value == null)
			return null;
		else
			return dateValue(value);
	}

	/**
	 * 規定値文字列をdateの値に返す。
	 * @return 規定値文字列のdate値
	 */
	public Date dateValue(String srcStr) throws XDataException {
		Date dateValue;

		// Null or empty text gives a null date.
		if (srcStr == null || srcStr.length() == 0) return null;
		// This strips trailing fill characters rather than leading ones, because resize pads
		// non-number types on the right.
		srcStr = delFillChar(srcStr, false);
		if (format != null) {
			try {
				DateFormat form = getDateFormat();
				dateValue = form.parse(srcStr);
			} catch (Exception ex) {
				XData.error("CANT_PARSE_FMT", new Object[]{srcStr, format});
				dateValue = null;
			}
		} else {
			try {
				// Without a format, the deprecated Date(String) constructor parses the text; a
				// failure is reported and the result is null.
				dateValue = new Date(srcStr);
			} catch (Exception ex) {
				dateValue = null;
				XData.error("VALUE_CANT_TO_TYPE", new Object[]{srcStr, "Date"});
			}
		}
		
		return dateValue;
	}

	/**
	 * 文字列のデータから桁数規定を行う。
	 * @param srcStr    string
	 * @return          XData
	 */
	public XData parseValue(String srcStr) throws XDataException {
		// Chooses the converter by type code; an unknown code keeps the raw text as an XString
		// without stripping fill characters.
		if (type == XData.XDATA_STRING) {
			return new XString(stringValue(srcStr));

		} else if (type == XData.XDATA_INT) {
			return new XInteger(intValue(srcStr));

		} else if (type == XData.XDATA_LONG) {
			return new XLong(longValue(srcStr));

		} else if (type == XData.XDATA_FLOAT) {
			return new XFloat(floatValue(srcStr));

		} else if (type == XData.XDATA_DOUBLE) {
			return new XDouble(doubleValue(srcStr));

		} else if (type == XData.XDATA_DATE) {
			return new XDate(dateValue(srcStr));

		} else if (type == XData.XDATA_BOOLEAN) {
			return new XBoolean(Boolean.valueOf(srcStr).booleanValue());

		} else {
			return new XString(srcStr);
		}
	}

	/**
	 * 与えられた数値を現在の書式設定で文字列として取得する。
	 * @param   value
	 * @return  文字列
	 */
	public String formatValue(long value) throws XDataException {
		String s;

		// Formats first and resizes after; with no format, size 5 and fill '0', the value 42 gives
		// "42" and then "00042".
		if (format != null) {
			NumberFormat form = getNumberFormat();
			s = resize(form.format(value));
		} else {
			s = resize(String.valueOf(value));
		}
		return s;
	}

	/**
	 * 与えられた数値を現在の書式設定で文字列として取得する。
	 * @param   value
	 * @return  文字列
	 */
	public String formatValue(double value) throws XDataException {
		String s;
		if (format != null) {
			NumberFormat form = getNumberFormat();
			s = resize(form.format(value));
		} else {
			// Without a format, String.valueOf is used, so 1.5 gives "1.5" and large values come
			// out in exponent form such as "1.0E10".
			s = resize(String.valueOf(value));
		}
		return s;
	}

	/**
	 * 与えられた真偽値を現在の書式設定で文字列として取得する。
	 * @param   value
	 * @return  文字列
	 */
	public String formatValue(boolean value) throws XDataException {
		// The text "true" or "false" goes through resize; boolean is not a number type, so any
		// padding goes on the right.
		return resize(new Boolean(value).toString());
	}

	/**
	 * 与えられた日付を現在の書式設定で文字列として取得する。
	 * @param   value
	 * @return  文字列
	 */
	public String formatValue(Date value) throws XDataException {
		DateFormat form;

		// Without a format, the default locale's date-time style is used, built anew on each call.
		// A null date returns "" without padding.
		if (format != null) {
			form = getDateFormat();
		} else {
			form = DateFormat.getDateTimeInstance();
		}
		return value==null ? "" : resize(form.format(value));
	}

	/**
	 * 規定値を現在の設定情報に従ってフォーマットし、文字列として取得する。
	 * @return  文字列
	 */
	public String formatValue() throws XDataException {
		// Formats the stored default value through the String overload.
		return formatValue(value);
	}

	/**
	 * 与えられたデータを現在の設定情報に従ってフォーマットし、文字列として取得する。
	 * @param   data
	 * @return  文字列
	 */
	public String formatValue(String data) throws XDataException {
		String value;
		String ret;

		// A null input is treated as "". The numeric and date branches parse the text before
		// formatting it, so empty text gives "0", "0.0" or, for a date, "".
		if (data == null) data = "";
		value = data;
		try {
			if (isReal()) {
				double v = 0.0d;
				if (value.length() > 0) v = Double.parseDouble(value);
				ret = formatValue(v);

			} else if (isInteger()) {
				long l = 0L;
				if (value.length() > 0) l = Long.parseLong(value);
				ret = formatValue(l);

			} else if (type == XData.XDATA_DATE) {
				Date d = null;
				if (value.length() > 0) d = new Date(value);
				ret = formatValue(d);

			} else if (type == XData.XDATA_BOOLEAN) {
				Boolean b = Boolean.valueOf(value);
				ret = resize(b.toString());

			} else {
				ret = resize(value);
			}
		} catch (Exception ex) {
			// Any parse or format failure is reported, and if XData.error returns, the raw text is
			// resized as is; for an integer type with size 5 and fill '0', "abc" becomes "00abc".
			XData.error("VALUE_CANT_TO_TYPE", new Object[]{data, XData.getTypeName(type)});
			ret = resize(value);
		}
		return ret;
	}

	/**
	 * 与えられたデータを現在の書式設定で文字列として取得する。
	 * @param   data
	 * @return  文字列
	 */
	public String formatValue(XData data, int index) throws XDataException {
		// Uses the cached formatter only when format is set. Numbers and dates without a format,
		// failures and all other types fall through to the element's string form. Booleans are
		// always rebuilt as "true" or "false".
		String value = null;

		try {
			if (isReal()) {
				if (format != null) {
					NumberFormat form = getNumberFormat();
					value = form.format(data.doubleValue(index));
					return resize(value);
				}
			} else if (isInteger()) {
				if (format != null) {
					NumberFormat form = getNumberFormat();
					value = form.format(data.longValue(index));
					return resize(value);
				}
			} else if (type == XData.XDATA_DATE) {
				if (format != null) {
					DateFormat form = getDateFormat();
					Date date = data.dateValue(index);
					// A null date gives "" rather than a padded value.
					if (date == null) return "";
					value = form.format(date);
					return resize(value);
				}
			} else if (type == XData.XDATA_BOOLEAN) {
				Boolean b = new Boolean(data.booleanValue(index));
				value = b.toString();
				return resize(value);
			}
		} catch (Exception ex) {
			XData.error("VALUE_CANT_TO_TYPE", new Object[]{data.stringValue(index), XData.getTypeName(type)});
		}

		value = data.stringValue(index);
		// A null string element becomes the literal text "null", unpadded.
		return (value == null) ? "null" : resize(value);
	}

	/**
	 * 文字列の先頭または末尾にある充填文字を削除する。
	 * @param value    文字列
	 * @param before   trueの場合は先頭、falseの場合は末尾
	 * @return         文字列
	 */
	private String delFillChar(String value, boolean before) {
		// With neither size nor fillchar set, the input is returned as is. With size 5 and fill '
		// ', before=false turns "ab   " into "ab". Leading fill stops before the last character,
		// so "00000" with fill '0' keeps "0".
		if (size == 0 && fillchar == 0) return value;

		int first, last;
		int n = value.length();

		if (before) {
			first = 0;
			while (first < n - 1 && value.charAt(first) == fillchar) first++;
			return value.substring(first);

		} else {
			// Trailing stripping has no floor, so a string made only of fill characters becomes
			// empty.
			last = n-1;
			while (last >= 0 && value.charAt(last) == fillchar) last--;
			return value.substring(0, last+1);
		}
	}


	/**
	 * 文字列を指定の桁数に再構成する。
	 * @param value    文字列
	 * @return         文字列
	 */
	private String resize(String value) {
		// Returns the text unchanged when neither size nor fillchar is set.
		if (size == 0 && fillchar == 0) return value;

		StringBuffer sb = new StringBuffer();
		// Text longer than size keeps its leftmost size characters, numbers included: size 3 turns
		// "12345" into "123".
		if (size > 0 && value.length() > size) {
			sb.append(value.substring(0, size));
		} else {
			sb.append(value);
		}
		// Pads only with a fill character; with size 0 or text already at size, fillnum is zero or
		// less and nothing is added. Numbers are padded on the left and other types on the right,
		// so size 5, fill ' ' and "ab" give "ab   ".
		if (fillchar != 0) {
			int fillnum = size - sb.length();
			if (isNumber()) {
				for (int i=0; i<fillnum; i++) {
					sb.insert(0, fillchar);
				}
			} else {
				for (int i=0; i<fillnum; i++) {
					sb.append(fillchar);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * データタイプを取得する。
	 * @return データタイプ
	 */
	public int getType() {
		return type;
	}

	/**
	 * 実数型かどうかの判定
	 * @return 実数型の場合はtrue
	 */
	public boolean isReal() {
		// The non-short-circuit | gives the same result as || here, since both sides are plain
		// comparisons.
		return (type == XData.XDATA_DOUBLE | type == XData.XDATA_FLOAT);
	}

	/**
	 * 整数型かどうかの判定
	 * @return 整数型の場合はtrue
	 */
	public boolean isInteger() {
		return (type == XData.XDATA_INT | type == XData.XDATA_LONG);
	}

	/**
	 * 数値型かどうかの判定
	 * @return 数値型の場合はtrue
	 */
	public boolean isNumber() {
		return (isReal() | isInteger());
	}

	/**
	 * 文字列型かどうかの判定
	 * @return 文字列型の場合はtrue
	 */
	public boolean isString() {
		return type == XData.XDATA_STRING;
	}
}
