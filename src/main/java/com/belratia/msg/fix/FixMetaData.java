/*
 * Describes one element of a fixed-length layout: either a record (NORMAL or REPEAT, with length,
 * condition, repeat count and skip) or a field (type, size, start offset, justification, fill
 * character, format) on top of DataTypeDecl. Instances come from the constructors or from parsed
 * Properties attributes. getXML writes them back as a DATA element, using the same attribute names
 * and fillchar/justified keywords that the Properties constructor reads. resize pads or cuts a
 * value to the field size.
 */
package com.belratia.msg.fix;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.util.Properties;
import com.belratia.msg.MessageException;

/**
 * Description of Field.
 *
 */
public class FixMetaData extends DataTypeDecl  {

	/**
	 * Any "justified" property other than exactly "right" becomes left.
	 */
	static public int JUSTIFIED_RIGHT = 1;	// Right justify
	static public int JUSTIFIED_LEFT  = 2;	// Left justify
	
	// DATA tag attribute value
	//
	public static final int NORMAL = 0;	// normal
	/**
	 * rec_type picks which record attributes getXML writes: condition for NORMAL, repeat and skip
	 * for REPEAT.
	 */
	public static final int REPEAT = 1;	// same structure records repeat

	int rec_type = NORMAL;
	/**
	 * Read from the "lrecl" property and written back under that name.
	 */
	public int reclength = 0;
	public String condition = null;
	public int repeat = 0;
	public String skip = null;
	public int start = 0;
	public int justified = JUSTIFIED_LEFT;
	public int allsize = 0;

	private Object formatPattern = null;

	/**
	 * constructor
	 */
	public FixMetaData() {
	}
	//
	// for Field
	public FixMetaData(int type, int size, int start, String field) {
		// Defaults to left justification, space fill and no format; the string argument goes first
		// in the general constructor.
		this(field, type, size, start, JUSTIFIED_LEFT, ' ', null);
	}
	//
	// for Record
	public FixMetaData(int rec_type, int reclength, String condition) {
		this.rec_type = rec_type;
		this.reclength = reclength;
		this.condition = condition;
	}
	//
	// for both
	public FixMetaData(String v, int type, int size, int start,
							int justified, char fillchar, String format) {
		super(type, size, fillchar, null, format, v);
		this.start = start;
		this.justified = justified;
	}

    /**
	 * constructor
	 * @param 	properties		DOM Properties
	 * @exception MessageException
     */
	public FixMetaData(Properties properties) throws MessageException {
		// The base class reads its own attributes first. Non-numeric lrecl, repeat or start values
		// make Integer.parseInt throw NumberFormatException, not MessageException.
		super(properties);
		String s = null;
		if ((s = properties.getValue("rec_type")) != null) {
			// An unrecognised rec_type falls back to NORMAL, just like a missing one does.
			if (s.equalsIgnoreCase("normal"))  rec_type = NORMAL;
			else if (s.equalsIgnoreCase("repeat")) rec_type = REPEAT;
			else  rec_type = NORMAL;
		}
		if ((s = properties.getValue("lrecl")) != null) 
			 reclength = Integer.parseInt(s);
		if ((s = properties.getValue("condition")) != null)
			 condition = s;
    	if ((s = properties.getValue("repeat")) != null)
			 repeat = Integer.parseInt(s);
		if ((s = properties.getValue("skip")) != null)
			 skip = s;

		if ((s = properties.getValue("start")) != null) 
			 start = Integer.parseInt(s);
		if ((s = properties.getValue("justified")) != null) {
			if (s.equals("right")) justified = JUSTIFIED_RIGHT; 
			else  justified = JUSTIFIED_LEFT; 
		}
		// Keywords map to '0', ' ', the ideographic space U+3000 and '*'; any other keyword keeps
		// whatever fillchar the base class set.
		if ((s = properties.getValue("fillchar")) != null) {
			if (s.equalsIgnoreCase("zero")) fillchar = '0';
			else if (s.equalsIgnoreCase("half-space")) fillchar = ' ';
			else if (s.equalsIgnoreCase("full-space")) fillchar = '\u3000';
			else if (s.equalsIgnoreCase("change-space")) fillchar = '*';
		}
    }

	/**
	 * clone this instance
	 * @return this clone object
	 */
    public Object clone() {
		// Only field attributes are copied; the clone's rec_type, reclength, condition, repeat and
		// skip keep their defaults.
		return 
			new FixMetaData(value, type, size, start, justified, fillchar, format);
	}

	/**
	 * Get the DOM elements of this instance
	 * @param   attr common attributes 
	 * @return  a DOM string
	 */
	 public String getXML(String attr) { 
	
		StringBuffer sb = new StringBuffer();
	
		// for attributes
		attr = attr.trim(); 
		// The prefix of attr chooses the attribute set: "record=\"BBB\"" gives record attributes,
		// "field=\"AAA\"" gives field attributes, and anything else gives none.
		if (attr.startsWith("r")) {					//  Record attributes 
			sb.append("rec_type=\"");
			if (rec_type ==  NORMAL)	sb.append("normal");
			else if (rec_type ==  REPEAT)	sb.append("repeat");
			sb.append("\" ");
			sb.append("lrecl=\"");	sb.append(reclength); 	sb.append("\" ");
			if (rec_type ==  NORMAL) {
				// The reader takes the value up to the same quote unescaped, so a condition holding
				// '"' is quoted with '\''.
				char q = (condition != null && condition.indexOf('"') >= 0) ? '\'' : '"';
				sb.append("condition=" + q);	
				if (condition == null) sb.append("");
				else sb.append(condition);
				sb.append(q + " ");
			} else if (rec_type ==  REPEAT) {
				sb.append("repeat=\"");	sb.append(String.valueOf(repeat)); 	sb.append("\" ");
				sb.append("skip=\"");	
				if (skip != null) sb.append(skip);
				sb.append("\" ");
			}
	    }
		if (attr.startsWith("f")) {					// Field attributs
			sb.append("type=\"");	sb.append(XData.getTypeName(type));	sb.append("\" ");
			sb.append("size=\"");	sb.append(size);	sb.append("\" ");
			sb.append("start=\"");	sb.append(start);	sb.append("\" ");
			sb.append("justified=\"");	
			if (justified == JUSTIFIED_RIGHT) sb.append("right");
			else sb.append("left");
			sb.append("\" ");
			sb.append("fillchar=\"");	
			if (fillchar == '0') sb.append("zero");
			else if (fillchar == ' ') sb.append("half-space");
			else if (fillchar == '\u3000') sb.append("full-space");
			else if (fillchar == '*') sb.append("change-space");
			else { fillchar=' '; sb.append("half-space"); } // as default value
			sb.append("\" ");
			if (format != null) { 
				sb.append("format=\"");	sb.append(format);	sb.append("\" ");
			}
		}
	
		// enclose with ELEMENT tag 
		int n = sb.length();
		// Each attribute ends in a space, so the last one is turned into '>' before the start tag
		// is put in front. With nothing appended, there is no start tag and only the value plus
		// "</DATA>" comes back.
		if (n > 0) {
			sb.setCharAt(n-1, '>');
			sb.insert(0, "<DATA " + attr + " "); 
		}

		// the contents of this field
		if (value != null) sb.append(value);
	
		// end tag
		sb.append("</DATA>"); 
	
		return sb.toString();
	}

	/**
	 * del fill-char of field
	 */
	private String delFillChar(String value, boolean flist) {
		int n = value.length();
        if (flist) {
			int i = 0;
			if (i < n && value.charAt(i) == fillchar) i++;
			return value.substring(i);
		} else {
			int i = n -1;
			if (i >= 0 && value.charAt(i) == fillchar) i --;
			return value.substring(i);
		} 
    }	

	/**
	 * Cuts data to size, then pads it to size. For example, size 10, right-justified, fill '0' and
	 * "125.55" gives filnum 4 and "0000125.55". With size 0 there is no cut, and the negative
	 * filnum adds no fill.
	 */
	protected String resize(String data) {
		StringBuffer sb = new StringBuffer();
		if (size > 0 && data.length() > size) {
			// cut
			sb.append(data.substring(0, size));
		} else sb.append(data);
		int filnum = size - sb.length();
        if (justified == JUSTIFIED_RIGHT) {
			for (int i=0; i < filnum; i++)  sb.insert(i, fillchar);
		} else {
			// All inserted characters are the same fill char, so the shifting index still yields
			// data followed by filnum fills.
			for (int i=0; i < filnum; i++)  sb.insert(sb.length()-i, fillchar);
		}
		return sb.toString();
	}

	/** test */
	static public void main(String[] args) throws XDataException {
		FixMetaData fix;
		String s;
		char c = 0x30; // '0'
		fix = new FixMetaData("000.00", XData.XDATA_FLOAT, 10, 0, JUSTIFIED_RIGHT,
								c, "##.##");
		s = fix.formatValue("125.55");
		System.out.println('"' + s + '"');
		String t = fix.getXML("field=\"AAA\""); 
		System.out.println(t);

		fix = new FixMetaData(FixMetaData.NORMAL, 128, "id1=12");
		fix.rec_type = FixMetaData.NORMAL; 
		t = fix.getXML("record=\"BBB\""); 
		System.out.println(t);

		// Setting fields directly on an empty instance exercises the REPEAT branch, which writes
		// repeat="3" and skip="allspaces".
		fix = new FixMetaData();
		fix.rec_type = FixMetaData.REPEAT; 
		fix.reclength = 128; 
		fix.repeat = 3; 
		fix.skip = "allspaces"; 
		t = fix.getXML("record=\"CCC\""); 
		System.out.println(t);
	}

}
