/*
 * Wraps a possibly null java.util.Date as a script-visible data value and dispatches all of its
 * script methods through one entry point. registObject declares each script-facing name and
 * argument count against the single reflective handle for invoke(String, XData[]), tagging each
 * declaration with a numeric id string. invoke parses that id and switches on it, handing unknown
 * ids to super.invoke. The script side uses calendar years and months 1 to 12, while Date stores
 * year minus 1900 and 0-based months, so invoke converts in both directions. The set* methods
 * change m_val in place, while the add* methods return a new XDate and leave the receiver as it
 * was.
 */
package com.belratia.common.lang;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Node;

/**
 * Argo21 Collabo Platform の BIE内で使われるデータ型のJava表現です。
 *
 * @see com.belratia.common.lang.XData
 * @see com.belratia.common.lang.XDataSet
 */
public final class XDate extends XData {

	/**
	 * The wrapped value, where null means empty. The constructor and setValue(Date) store the
	 * caller's reference, so the set* cases in invoke also change that caller's Date object.
	 */
	Date m_val;

	/** コンストラクタのメソッドID */
	public final static int METHOD_NEWDATA0		= 257;
	/** コンストラクタのメソッドID */
	public final static int METHOD_NEWDATA1		= 258;
	/** コンストラクタのメソッドID */
	public final static int METHOD_NEWDATA2		= 259;
	/** コンストラクタのメソッドID */
	public final static int METHOD_NEWDATA3		= 260;
	/** コンストラクタのメソッドID */
	public final static int METHOD_NEWDATA6		= 261;
	/** XDataのメソッドID */
	public final static int METHOD_EQUALS		= 262;
	/** XDataのメソッドID */
	public final static int METHOD_COMPARETO	= 263;
	/** XDataのメソッドID */
	public final static int METHOD_TOSTRING0	= 264;
	/** XDataのメソッドID */
	public final static int METHOD_TOSTRING1	= 265;
	/** XDateのメソッドID */
	public final static int METHOD_PARSE1		= 266;
	/** XDateのメソッドID */
	public final static int METHOD_PARSE2		= 267;
	/** XDateのメソッドID */
	public final static int METHOD_GETDATE		= 268;
	/** XDateのメソッドID */
	public final static int METHOD_GETDAY		= 269;
	/** XDateのメソッドID */
	public final static int METHOD_GETHOURS		= 270;
	/** XDateのメソッドID */
	public final static int METHOD_GETMINUTES	= 271;
	/** XDateのメソッドID */
	public final static int METHOD_GETMONTH		= 272;
	/** XDateのメソッドID */
	public final static int METHOD_GETSECONDS	= 273;
	/** XDateのメソッドID */
	public final static int METHOD_GETTIME		= 274;
	/** XDateのメソッドID */
	public final static int METHOD_GETTIMEZONEOFFSET	= 275;
	/** XDateのメソッドID */
	public final static int METHOD_GETYEAR		= 276;
	/** XDateのメソッドID */
	public final static int METHOD_SETDATE		= 277;
	/** XDateのメソッドID */
	public final static int METHOD_SETHOURS		= 278;
	/** XDateのメソッドID */
	public final static int METHOD_SETMINUTES	= 279;
	/** XDateのメソッドID */
	public final static int METHOD_SETMONTH		= 280;
	/** XDateのメソッドID */
	public final static int METHOD_SETSECONDS	= 281;
	/** XDateのメソッドID */
	public final static int METHOD_SETTIME		= 282;
	/** XDateのメソッドID */
	public final static int METHOD_SETYEAR		= 283;
	/** XDateのメソッドID */
	public final static int METHOD_TOGMTSTRING	= 284;
	/** XDateのメソッドID */
	public final static int METHOD_TOLOCALSTRING = 285;
	/** XDateのメソッドID */
	public final static int METHOD_ADDYEAR		= 286;
	/** XDateのメソッドID */
	public final static int METHOD_ADDMONTH		= 287;
	/** XDateのメソッドID */
	public final static int METHOD_ADDDAY		= 288;
	/** XDateのメソッドID */
	public final static int METHOD_ADDHOURS		= 289;
	/** XDateのメソッドID */
	public final static int METHOD_ADDMINUTS	= 290;
	/** XDateのメソッドID */
	public final static int METHOD_ADDSECOND	= 291;
	
	/**
	 * この型とそのメソッドをObjectManagerに登録します。
	 */
	public static void registObject() {
		// Makes registration idempotent: a second call returns before any declaration is created
		// again.
		if (ObjectManager.isRegisted(XDate.class)) return;
		ObjectDeclaration od;
		java.lang.reflect.Method md;
		od = ObjectManager.createObjectDeclaration(XDate.class,"Date");
		try {
			// Every declaration below shares this one handle; only the id string differs. If the
			// lookup throws, the method returns without adding any method declaration.
			md = XDate.class.getMethod("invoke",new Class[]{String.class,XData[].class});
		}
		catch (Exception e) {
			return;
		}
		// The five constructor overloads share the name "Date" and differ by argument count (0, 1,
		// 2, 3 or 6), each with its own id. The trailing true flag is set only on these and on the
		// two parse declarations.
		od.addMethodDeclaration("Date",md,String.valueOf(METHOD_NEWDATA0),XDate.class,0,true);
		od.addMethodDeclaration("Date",md,String.valueOf(METHOD_NEWDATA1),XDate.class,1,true);
		od.addMethodDeclaration("Date",md,String.valueOf(METHOD_NEWDATA2),XDate.class,2,true);
		od.addMethodDeclaration("Date",md,String.valueOf(METHOD_NEWDATA3),XDate.class,3,true);
		od.addMethodDeclaration("Date",md,String.valueOf(METHOD_NEWDATA6),XDate.class,6,true);
		od.addMethodDeclaration("equals",md,String.valueOf(METHOD_EQUALS),XBoolean.class,1);
		od.addMethodDeclaration("compareTo",md,String.valueOf(METHOD_COMPARETO),XInteger.class,1);
		od.addMethodDeclaration("toString",md,String.valueOf(METHOD_TOSTRING0),XString.class,0);
		od.addMethodDeclaration("toString",md,String.valueOf(METHOD_TOSTRING1),XString.class,1);
		od.addMethodDeclaration("parse",md,String.valueOf(METHOD_PARSE1),XDate.class,1,true);
		od.addMethodDeclaration("parse",md,String.valueOf(METHOD_PARSE2),XDate.class,2,true);
		// The getters and the two string conversions are declared without an argument count,
		// unlike the one-argument setters and add methods.
		od.addMethodDeclaration("getDate",md,String.valueOf(METHOD_GETDATE),XInteger.class);
		od.addMethodDeclaration("getDay",md,String.valueOf(METHOD_GETDAY),XInteger.class);
		od.addMethodDeclaration("getHours",md,String.valueOf(METHOD_GETHOURS),XInteger.class);
		od.addMethodDeclaration("getMinutes",md,String.valueOf(METHOD_GETMINUTES),XInteger.class);
		od.addMethodDeclaration("getMonth",md,String.valueOf(METHOD_GETMONTH),XInteger.class);
		od.addMethodDeclaration("getSeconds",md,String.valueOf(METHOD_GETSECONDS),XInteger.class);
		od.addMethodDeclaration("getTime",md,String.valueOf(METHOD_GETTIME),XLong.class);
		od.addMethodDeclaration("getTimezoneOffset",md,String.valueOf(METHOD_GETTIMEZONEOFFSET),XInteger.class);
		od.addMethodDeclaration("getYear",md,String.valueOf(METHOD_GETYEAR),XInteger.class);
		od.addMethodDeclaration("setDate",md,String.valueOf(METHOD_SETDATE),XVoid.class,1);
		od.addMethodDeclaration("setHours",md,String.valueOf(METHOD_SETHOURS),XVoid.class,1);
		od.addMethodDeclaration("setMinutes",md,String.valueOf(METHOD_SETMINUTES),XVoid.class,1);
		od.addMethodDeclaration("setMonth",md,String.valueOf(METHOD_SETMONTH),XVoid.class,1);
		od.addMethodDeclaration("setSeconds",md,String.valueOf(METHOD_SETSECONDS),XVoid.class,1);
		od.addMethodDeclaration("setTime",md,String.valueOf(METHOD_SETTIME),XVoid.class,1);
		od.addMethodDeclaration("setYear",md,String.valueOf(METHOD_SETYEAR),XVoid.class,1);
		od.addMethodDeclaration("toGMTString",md,String.valueOf(METHOD_TOGMTSTRING),XString.class);
		od.addMethodDeclaration("toLocalString",md,String.valueOf(METHOD_TOLOCALSTRING),XString.class);
		od.addMethodDeclaration("addYear",md,String.valueOf(METHOD_ADDYEAR),XDate.class,1);
		od.addMethodDeclaration("addMonth",md,String.valueOf(METHOD_ADDMONTH),XDate.class,1);
		od.addMethodDeclaration("addDay",md,String.valueOf(METHOD_ADDDAY),XDate.class,1);
		od.addMethodDeclaration("addHours",md,String.valueOf(METHOD_ADDHOURS),XDate.class,1);
		od.addMethodDeclaration("addMinutes",md,String.valueOf(METHOD_ADDMINUTS),XDate.class,1);
		od.addMethodDeclaration("addSeconds",md,String.valueOf(METHOD_ADDSECOND),XDate.class,1);
	}

	/**
	 * この日付型のメソッドを実行します。
	 * @param	id メソッドID
	 * @param	in_ 入力パラメータ
	 * @return	戻り値
	 * @throws	XDataException 実行時エラー
	 * @throws	NoSuchMethodException メソッドが存在しません
	 */
	public XData invoke(String id, XData in_[]) 
		throws XDataException, NoSuchMethodException {
		
		int method_id;
		SimpleDateFormat sdf;
		Date d;
		int y,M,d_;
		method_id = -1;
		try {
			// A non-numeric id leaves method_id at -1, which matches no case and goes to
			// super.invoke.
			method_id = Integer.parseInt(id);
		}
		catch (Exception e) { }
		switch (method_id) {
		case METHOD_TOLOCALSTRING:
			return new XString(m_val.toLocaleString());
		case METHOD_TOGMTSTRING:
			return new XString(m_val.toGMTString());
		// Takes a calendar year and stores it as an offset from 1900, e.g. 2024 is stored as 124;
		// years below 1900 are reported through error.
		case METHOD_SETYEAR:
			y = in_[0].intValue();
			if (y < 1900) error("INVAILD_YEAR",new Object[0]);
			m_val.setYear(y - 1900);
			return XVOID;
		case METHOD_SETTIME:
			m_val.setTime(in_[0].longValue());
			return XVOID;
		case METHOD_SETSECONDS:
			m_val.setSeconds(in_[0].intValue());
			return XVOID;
		case METHOD_SETMONTH:
			M = in_[0].intValue();
			// Takes a month from 1 to 12 and stores it 0-based, e.g. 3 (March) becomes 2.
			if (M < 1 || M > 12) error("INVAILD_MONTH",new Object[0]);
			m_val.setMonth(M - 1);
			return XVOID;
		case METHOD_SETMINUTES:
			m_val.setMinutes(in_[0].intValue());
			return XVOID;
		case METHOD_SETHOURS:
			m_val.setHours(in_[0].intValue());
			return XVOID;
		case METHOD_SETDATE:
			m_val.setDate(in_[0].intValue());
			return XVOID;
		case METHOD_GETYEAR:
			// Reverses the setYear conversion, e.g. a stored 124 returns 2024.
			return new XInteger(m_val.getYear() + 1900);
		case METHOD_GETTIMEZONEOFFSET:
			return new XInteger(m_val.getTimezoneOffset());
		case METHOD_GETTIME:
			return new XLong(m_val.getTime());
		case METHOD_GETSECONDS:
			return new XInteger(m_val.getSeconds());
		case METHOD_GETMONTH:
			// Returns months 1-based so that getMonth and setMonth round-trip.
			return new XInteger(m_val.getMonth() + 1);
		case METHOD_GETMINUTES:
			return new XInteger(m_val.getMinutes());
		case METHOD_GETHOURS:
			return new XInteger(m_val.getHours());
		case METHOD_GETDAY:
			// Returns the weekday from Date.getDay, 0 for Sunday through 6 for Saturday, not the
			// day of the month.
			return new XInteger(m_val.getDay());
		case METHOD_PARSE1:
			try {
				// Date.parse reads the legacy lenient text syntax and returns milliseconds since
				// the epoch, which become the new date.
				d = new Date(Date.parse(in_[0].stringValue()));
				return new XDate(d);
			}
			catch (Exception e) {
				error("VALUE_CANT_TO_TYPE",new Object[]{in_[0].stringValue(),"Date"},true);
			}
			// 失敗時は次の case へ続く
		case METHOD_PARSE2:
			try {
				// The pattern is the second argument and the text is the first; here a parse
				// failure throws and is reported as CANT_PARSE_FMT.
				sdf = new SimpleDateFormat(in_[1].stringValue());
				d = sdf.parse(in_[0].stringValue());
				return new XDate(d);
			}
			catch (Exception e) {
				error("CANT_PARSE_FMT",new Object[]{in_[0].stringValue(),in_[1].stringValue()},true);
			}
			// 失敗時は次の case へ続く
		case METHOD_GETDATE:
			// The day of the month, from 1 to 31.
			return new XInteger(m_val.getDate());
		case METHOD_NEWDATA6:
			// The arguments are year, month, day, hour, minute and second. Only year, month and
			// day are range-checked. The Date constructor normalises any overflow, so April 31
			// becomes May 1 and an hour of 25 rolls into the next day.
			y = in_[0].intValue();
			if (y < 1900) error("INVAILD_YEAR",new Object[0]);
			M = in_[1].intValue();
			if (M < 1 || M > 12) error("INVAILD_MONTH",new Object[0]);
			d_ = in_[2].intValue();
			if (d_ < 1 || d_ > 31) error("INVAILD_DAY",new Object[0]);
			d = new Date(y - 1900, M - 1, d_,in_[3].intValue(),
				in_[4].intValue(),in_[5].intValue());
			return new XDate(d);
		case METHOD_NEWDATA1:
			try {
				// Uses the legacy Date(String) parser, the same syntax as parse with one argument.
				d = new Date(in_[0].stringValue());
				return new XDate(d);
			}
			catch (Exception e) {
				error("VALUE_CANT_TO_TYPE",new Object[]{in_[0].stringValue(),"Date"},true);
			}
			// 失敗時は次の case へ続く
		case METHOD_NEWDATA2:
			try {
				sdf = new SimpleDateFormat(in_[1].stringValue());
				// Unlike parse with two arguments, this overload returns null instead of throwing
				// when nothing matches. Unparseable text therefore yields an empty XDate rather
				// than an error, and trailing text after a match is ignored.
				d = sdf.parse(in_[0].stringValue(),new ParsePosition(0));
				return new XDate(d);
			}
			catch (Exception e) {
				error("CANT_PARSE_FMT",new Object[]{in_[0].stringValue(),in_[1].stringValue()},true);
			}
			// 失敗時は次の case へ続く
		case METHOD_NEWDATA3:
			// Builds midnight of the given day with the same year, month and day checks as the
			// six-argument constructor.
			y = in_[0].intValue();
			if (y < 1900) error("INVAILD_YEAR",new Object[0]);
			M = in_[1].intValue();
			if (M < 1 || M > 12) error("INVAILD_MONTH",new Object[0]);
			d_ = in_[2].intValue();
			if (d_ < 1 || d_ > 31) error("INVAILD_DAY",new Object[0]);
			d = new Date(y - 1900, M - 1, d_);
			return new XDate(d);
		case METHOD_TOSTRING1:
			// Formats m_val with the caller's SimpleDateFormat pattern in the default time zone
			// and locale.
			sdf = new SimpleDateFormat(in_[0].stringValue());
			StringBuffer sb = new StringBuffer();
			sdf.format(m_val,sb,new FieldPosition(0));
			return new XString(sb.toString());
		case METHOD_TOSTRING0:
			return new XString(m_val.toString());
		case METHOD_COMPARETO:
			// Returns negative, zero or positive according to Date.compareTo against the
			// argument's dateValue.
			return new XInteger(m_val.compareTo(in_[0].dateValue()));
		case METHOD_EQUALS:
			return new XBoolean(m_val.equals(in_[0].dateValue()));
		case METHOD_NEWDATA0:
			return new XDate(new Date());
		case METHOD_ADDYEAR:
			// dataAdd builds a new Date, so the receiver is unchanged. Adding one month to January
			// 31 gives the last day of February, because Calendar.add clamps the day of the month.
			d = dataAdd(m_val,Calendar.YEAR,in_[0].intValue());
			return new XDate(d);
		case METHOD_ADDMONTH:
			d = dataAdd(m_val,Calendar.MONTH,in_[0].intValue());
			return new XDate(d);
		case METHOD_ADDDAY:
			d = dataAdd(m_val,Calendar.DATE,in_[0].intValue());
			return new XDate(d);
		case METHOD_ADDHOURS:
			d = dataAdd(m_val,Calendar.HOUR_OF_DAY,in_[0].intValue());
			return new XDate(d);
		case METHOD_ADDMINUTS:
			d = dataAdd(m_val,Calendar.MINUTE,in_[0].intValue());
			return new XDate(d);
		case METHOD_ADDSECOND:
			d = dataAdd(m_val,Calendar.SECOND,in_[0].intValue());
			return new XDate(d);
		}
		// Ids not handled above, including -1 from an unparseable id, are passed on to the base
		// class.
		return super.invoke(id,in_);
	}

	/**
	 * 値が設定されていないかを返します。
	 * @return	値がnullならtrue
	 */
	public boolean isEmpty() {
		return m_val == null;
	}

	/**
	 * データのタイプを取得します。
	 * @return	タイプ
	 */
	public int getType() {
		return XDATA_DATE;
	}

	/**
	 * データのタイプ名を取得します。
	 * @return	タイプ名
	 */
	public String getTypeName(){
		return "Date";
	}

	/**
	 * java.lang.Boolan相当の値を取得します。
	 * @return	java.lang.Boolan相当の値
	 * @throws	XDataException 値としてBooleanに変換can't
	 */
	public boolean booleanValue() throws XDataException {
		// booleanValue and the numeric conversions below return fixed values that do not depend on
		// the date, and they throw nothing.
		return false;
	}

	/**
	 * java.lang.Integer相当の値を取得します。
	 * @return	java.lang.Integer相当の値
	 * @throws	XDataException 値としてintに変換can't
	 */
	public int intValue() throws XDataException {
		return 0;
	}

	/**
	 * java.lang.Long相当の値を取得します。
	 * @return	java.lang.Long相当の値
	 * @throws	XDataException 値としてlongに変換can't
	 */
	public long longValue() throws XDataException {
		return 0L;
	}

	/**
	 * java.lang.Float相当の値を取得します。
	 * @return	java.lang.Float相当の値
	 * @throws	XDataException 値としてfloatに変換can't
	 */
	public float floatValue() throws XDataException {
		return 0;
	}

	/**
	 * java.lang.Double相当の値を取得します。
	 * @return	java.lang.Double相当の値
	 * @throws	XDataException 値としてdoubleに変換can't
	 */
	public double doubleValue() throws XDataException {
		// Float.NaN widens to a double NaN.
		return Float.NaN;
	}

	/**
	 * java.lang.String相当の値を取得します。
	 * @return	java.lang.String相当の値
	 */
	public String stringValue() {
		// Uses the default locale's date-time format, with a new formatter on each call; an empty
		// value gives "".
		return (m_val != null ? DateFormat.getDateTimeInstance().format(m_val) : "");
	}

	/**
	 * java.lang.String相当の値を取得します。
	 * 引数は使用しません。
	 * @param	base_ 使用しない
	 * @return	java.lang.String相当の値
	 */
	public String stringValue(int base_) {
		// base_ is ignored, so the result matches stringValue().
		return (m_val != null ? DateFormat.getDateTimeInstance().format(m_val) : "");
	}

	/**
	 * java.util.Date相当の値を取得します。
	 * @return	java.util.Date相当の値
	 * @throws	XDataException 値としてDateに変換can't
	 */
	public Date dateValue() throws XDataException {
		return m_val;
	}

	/**
	 * org.w3c.dom.Node相当の値を取得します。
	 * @return	org.w3c.dom.Node 相当の値
	 * @throws	XDataException 値としてNodeに変換can't
	 */
	public Node nodeValue() throws XDataException {
		// Dates cannot become DOM nodes; the null return is reached only if error returns instead
		// of throwing.
		error("CANT_TO_NODE", new Object[] {getTypeName()});
		return null;
	}

	/**
	 * もっとも適切な型のJavaオブジェクトを返します。
	 * @return	オブジェクト
	 */
	public Object objectValue() {
		return m_val;
	}

	/**
	 * 日付の値からこのオブジェクトを生成します。
	 * @param	val 値
	 */
	public XDate(Date val){
		m_val = val;
	}

	/**
	 * 文字列の値をこのオブジェクトに設定します。
	 * @param	str 値
	 */
	public void setValue(String str) throws XDataException {
		// A null or zero-length string clears the value to empty instead of failing.
		if (str == null || str.length() == 0){
			m_val = null;
		}
		else {
			try {
				// Legacy Date(String) parsing; a failure is reported as VALUE_CANT_TO_TYPE.
				m_val = new Date(str);
			}
			catch (Exception e) {
				error("VALUE_CANT_TO_TYPE",new Object[]{str,"Date"});
			}
		}
	}

	/**
	 * 日付の値をこのオブジェクトに設定します。
	 * @param	date 値
	 */
	public void setValue(Date date) throws XDataException {
		m_val = date;
	}

	/**
	 * NODEの値をこのオブジェクトに設定します。
	 * @param	node 値
	 */
	public void setValue(Node node) throws XDataException {
		// Takes the node's text through the string path, so empty node text clears the value.
		setValue(XNode.getStringFromNode(node));
	}

	/**
	 * Javaオブジェクトの文字列表現をこのオブジェクトに設定します。
	 * @param	obj 値
	 */
	public void setValue(Object obj) throws XDataException {
		// Uses the object's toString text, so it accepts only what Date(String) can parse.
		setValue(obj.toString());
	}

	/**
	 * XDataの値をこのオブジェクトに設定します。
	 * @param	xd XData
	 */
	public void setValue(XData xd) throws XDataException {
		// Takes the argument's dateValue directly; for an XDate argument both objects then share
		// one Date, and a later set* on either changes both.
		m_val = xd.dateValue();
	}
	
	/**
	 * 相手が日付型なら日付の値で比較し、それ以外は文字列に変換して比較します。
	 */
	public boolean equals(XData obj2) throws XDataException {
		// Two date values compare by millisecond value, and two empty dates are equal. Any other
		// type is compared by stringValue, so an empty XDate ("") equals a value whose string form
		// is "".
		if (obj2.getType() == XDATA_DATE) {
			Date other = obj2.dateValue();
			return (m_val == null ? other == null : m_val.equals(other));
		}
		return (stringValue().equals(obj2.stringValue()));
	}
	
	/**
	 * 拡張データセットは持たないため null を返します。
	 * @param	size_ サイズ
	 */
	public XDataSet extendDataSet(int size_) {
		return null;
	}

	/**
	 * 日付の指定フィールドに値を加算した日付を返します。
	 */
	public static Date dataAdd(Date date, int fieldI, int val) throws XDataException {
		// The calendar uses the default time zone and locale. add carries overflow into higher
		// fields, e.g. 23:30 plus 1 hour gives 00:30 the next day.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(fieldI,val);
		return cal.getTime();
	}

	/**
	 * Prints one fixed date in several formats, then parses each string form back through
	 * Date(String) to show which forms round-trip.
	 */
	public static void main(String[] args) {
		Date d = new Date("1955/8/12");
		DateFormat df = DateFormat.getDateTimeInstance();
		df.setTimeZone(TimeZone.getDefault());
		System.out.println(df.format(d));
		System.out.println(d.toGMTString());
		System.out.println(d.toLocaleString());
		System.out.println(d.toString());
		System.out.println(new Date(d.toGMTString()));
		System.out.println(new Date(d.toLocaleString()));
		System.out.println(new Date(d.toString()));
	}
}
