/*
 * Loads delimited text rows into a TableDocument whose columns come from a CsvSchema, writes the
 * table back out as delimited text, and exposes XPath operands and a "map" lookup function over
 * it. setProperties sets the header flag, delimiter and quote characters, and readSchema or
 * setSchema supplies the columns. Changing either clears the initialized flag, so map and
 * parseOperand call init again before use. init builds or reuses the table and, for INPUT messages
 * that are not stream based, reads the document URL. read tokenizes each line with CSVTokenizer.
 * map caches rows by key in mapCode, and keyname is cleared whenever the table is replaced or
 * refilled.
 */
package com.belratia.msg.csv;

import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.ObjectDeclaration;
import com.belratia.common.lang.ObjectManager;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XString;
import com.belratia.common.lang.XStringSet;
import com.belratia.common.util.Properties;
import com.belratia.jxp.xpath.DefaultXPathSurpport;
import com.belratia.jxp.xpath.XPath;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.CacheTable;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

import org.xml.sax.SAXException;

public final class CsvMsg extends BaseMessage {

    ///////////////////////////
    // Constant
    ///////////////////////////
    public static  final       String MSGTYPE = "CSV";
    /**
     * Lower-case form of the message type, returned by getExtension.
     */
    private static final       String EXTTYPE = MSGTYPE.toLowerCase();

    /**
     * Property keys read by setProperties and written back by getProperties.
     */
    public static final String PROPERTY_WITHHEAD = "withhead";
    public static final String PROPERTY_SPLIT    = "split";
    public static final String PROPERTY_QUOTE    = "quote";

    private boolean  isChanged = false;

    ///////////////////////////
    // Member variables
    ///////////////////////////
    protected boolean      withhead  = false;
    /**
     * Column delimiter; it may be several characters or whitespace, and setProperties rejects an
     * empty one.
     */
    protected String       split     = ",";
    /**
     * Quote string made only of single or double quote characters; null means values are written
     * unquoted.
     */
    protected String       quote     = null;

    // Document Instance
    protected CsvSchema    schema         = null;

    /**
     * Current table; init replaces it when its column metadata no longer matches the schema.
     */
    protected TableDocument  document   = null;
    protected XPathParser   xpathParser = null;
    /**
     * Created by init; its extendable flag decides whether XPath writes may add rows.
     */
    protected XPathSurpport xpathSurpport;
    /**
     * Cleared by setProperties, setSchema and readSchema; map and parseOperand run init while it
     * is false.
     */
    private   boolean       initialized = false;

    /**
     * Time in milliseconds of the last load, reset or write through an operand.
     */
    private   long           lastModifies = 0;
    private   boolean        ready = false;

    ///////////////////////////
    // Static Method
    ///////////////////////////
    public static final int  METHOD_MAP = 256;

    /**
     *	Resister this message object.
     *
     */
    public static void registObject() {
	// Registration happens once per class; a second call returns at once.
	Class cls = CsvMsg.class;
	if (ObjectManager.isRegisted(cls)) {
	    return;
	}
	ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "CsvMsg");
	Method md = null;
	try {
	    // If the reflective lookup fails, the declaration stays without a "map" method.
	    md = cls.getMethod("invoke", new Class[] { String.class, XData[].class });
	} catch(Exception e) {
	    return;
	}
	// The id is the text "256", which invoke parses back into METHOD_MAP; the trailing 3 is the
	// parameter count.
	od.addMethodDeclaration("map",
							md,
							String.valueOf(METHOD_MAP),
							XData.class,
							3);
    }

    /**
     *	Method invocation
     *
     *  @param	id		method id
     *  @param	parameters	parameters  (array of XData)
     *  @return	a value of the XData subtype
     *  @exception XDataException			Invalid parameter or data error
     *  @exception NoSuchMethodException			No method exception
     */
    public XData invoke(String id, XData[] parameters) throws XDataException, NoSuchMethodException {
	int idd = -1;
	try {
	    // A non-numeric id is treated as an unknown method.
	    idd = Integer.parseInt(id);
	} catch(Exception e) {
	    throw new NoSuchMethodException();
	}
	switch(idd) {
	case METHOD_MAP:
	    {
		// Parameter 0 is the source value, 1 the key column name, 2 the result column name.
		int     type1 = parameters[0].getType();
		int     type2 = parameters[1].getType();
		int     type3 = parameters[2].getType();
		// Reports the first bad parameter among 2 and 3; if the error call returns, the break
		// leads to NoSuchMethodException.
		if(type2 != XData.XDATA_STRING || type3 != XData.XDATA_STRING) {
			if (type2!= XData.XDATA_STRING) {
				XData.error("INVALID_PARAMETER", new Object[]{"map","2"}, true);
			} else {
				XData.error("INVALID_PARAMETER", new Object[]{"map","3"}, true);
			}
			break;
		}
		if (type1 != XData.XDATA_STRING_SET && type1 != XData.XDATA_NODE_SET && type1 != XData.XDATA_STRING) {
			XData.error("INVALID_PARAMETER", new Object[]{"map","1"}, true);
			break;
		}
		// These casts rely on the type checks above.
		String f1 = ((XString)parameters[1]).stringValue();
		String f2 = ((XString)parameters[2]).stringValue();
		// main map processing
		return map(parameters[0], f1, f2);
	    }
	}
	throw new NoSuchMethodException();
    }

	// Mapping by keyfield
    private String	keyname	= null;
    /**
     * Looks up each source value in the key column and returns the matching row's result column,
     * passing unmatched values through; e.g. rows (A,Apple),(B,Banana) with map("B","CODE","NAME")
     * give "Banana", and "C" gives "C".
     */
    private XData map(XData src,String field1,String field2) throws XDataException, NoSuchMethodException{
		// initialize
		try {
			// Lazy initialization, so the table exists before columns are resolved.
			if (!initialized && !init()) {
				String s = MessageException.msgCatalog.getMessage("CANT_INIT_MSG", new Object[]{name});
				Debug.println(s);
				throw new NoSuchMethodException();
			}
			// field check between field and cols
			int index1 = document.getColIndex(field1);
			int index2 = document.getColIndex(field2);
			// Names the first unknown column in the message, checking field1 before field2.
			if (index1 == -1 || index2 == -1) {
				String errField = null;
				if (index1 == -1)  errField = field1;
				else               errField = field2;
				String s = MessageException.msgCatalog.getMessage("INVALID_FIELDNAME", new Object[]{"<"+errField+">"});
				Debug.println(s);
				throw new NoSuchMethodException();
			}
			int cols = document.getCols();
			int rows = document.getRows();
			// The cache is reused while the key column is the same, ignoring case, so "code" after
			// "CODE" skips the rebuild.
			if (!field1.equalsIgnoreCase(keyname)) {
				mapCode.clear();
				keyname = field1;
				for (int i = 0; i < rows; i++) {
					String value1 = document.stringValue(i, index1);
					// A repeated key value is reported, and the later row is not stored, so the
					// first row wins.
					if (mapCode.containsKey(value1)) {
						XData.error("DOUBLE_FIELD", new String[]{field1, value1});
					} else {
						String[] values = new String[cols];
						for (int j = 0; j < cols; j++) {
							values[j] = document.stringValue(i, j);
						}
						// Rows whose key value is null are left out of the cache.
						if (value1 != null && values != null) {
							mapCode.put(value1, values);
						}
						if (value1 != null && values == null) {
							mapCode.put(value1, new String[cols]);
						}
					}
				}
			}
			DataTypeDecl   dtDecl1 = null;
			DataTypeDecl   dtDecl2 = null;
			FieldMataData[] fieldMataData = new FieldMataData[2];
			// Builds metadata for the key and result columns: from the table's own metadata when
			// present, otherwise from the schema declarations, falling back to a new DataTypeDecl.
			if (schema != null) {
				FieldMataData []fieldMataData1 = document.getFieldMataData();
				if (fieldMataData1 != null) {
					int length = fieldMataData1.length;
					FieldMataData fmd1;
					FieldMataData fmd2;
					for(int j = 0; j < length; j++ ) {
						// Names match ignoring case, and each match gets a cloned type
						// declaration.
						if (field1.equalsIgnoreCase(fieldMataData1[j].name)) {
							fmd1 = new FieldMataData(field1, (DataTypeDecl)fieldMataData1[j].clone());
							fieldMataData[0] = fmd1;
						}
						if (field2.equalsIgnoreCase(fieldMataData1[j].name)) {
							fmd2 = new FieldMataData(field2, (DataTypeDecl)fieldMataData1[j].clone());
							fieldMataData[1] = fmd2;
						}
					}
				} else {
					FieldDecl decls1 = schema.getFieldDecl(field1);
					FieldDecl decls2 = schema.getFieldDecl(field2);
					if (decls1 != null) dtDecl1 = decls1.getDataTypeDecl();
					if (decls2 != null) dtDecl2 = decls2.getDataTypeDecl();
					if (dtDecl1 == null || decls1 == null) dtDecl1 = new DataTypeDecl();
					if (dtDecl2 == null || decls2 == null) dtDecl2 = new DataTypeDecl();
					FieldMataData metaData1 = new FieldMataData(field1, dtDecl1);
					FieldMataData metaData2 = new FieldMataData(field2, dtDecl2);
					fieldMataData[0] = metaData1;
					fieldMataData[1] = metaData2;
				}
			}
			// start mapping
			int type = src.getType();
			// For a node set, the results go into a new one-column CacheTable typed like the
			// result column, returned as column 0 wrapped in an XNodeSet.
			if (type == XData.XDATA_NODE_SET) {
				XNodeSet code = (XNodeSet)src;
				String codename = code.getNodeName();
				DataTypeDecl dtDecl = null;
				// When the source is a column of another table, its declared type must equal the
				// key column's type, or INVALID_DATATYPE is raised.
				if (src instanceof TableColDataSet) {
					TableColDataSet dataset = (TableColDataSet)src;
					TableDocument doc = dataset.getOwnerDocument();
					int index = doc.getColIndex(codename);
					if (index != -1) {
						FieldMataData []mata = doc.getFieldMataData();
						dtDecl = (DataTypeDecl) mata[index].clone();
					}
				}
				// type validation
				if (dtDecl != null && dtDecl.type != fieldMataData[0].type) {
					String s = MessageException.msgCatalog.getMessage("INVALID_DATATYPE", new Object[]{"<"+codename+">", "<"+field1+">"});
					Debug.println(s);
					throw new NoSuchMethodException();
				}
				String      codeSt = null;
				int         size  = code.size();
				FieldMataData []fms = new FieldMataData[1];
				FieldMataData fmd = new FieldMataData(null, (DataTypeDecl)fieldMataData[1].clone());
				fms[0] = fmd;
				TableDocument tableDocument = new CacheTable(fms ,1);
				for(int i=0; i<size; i++) {
					codeSt = code.stringValue(i);
					String []data = new String[1];
					// Matched codes take the cached row's result column; unmatched codes are
					// appended as they are.
					if (mapCode.containsKey(codeSt)) {
						String[] d = new String[cols];
						d = (String[])mapCode.get(codeSt);
						data[0] = d[index2];
						tableDocument.appendRow(data);
					} else {
						data[0] = codeSt;
						tableDocument.appendRow(data);
					}
				}
				TableColDataSet  tableSet = new TableColDataSet(tableDocument, 0);
				XNodeSet nodeset = new XNodeSet(tableSet);
				nodeset.setTypeDecl(fms[0]);
				return nodeset;
			} else if( type == XData.XDATA_STRING_SET ) {
				XStringSet code = (XStringSet)src;
				String     codeSt = null;
				int        size = code.size();
				XStringSet stringset = new XStringSet(size);
				for(int i=0; i<size; i++) {
					String data = null;
					codeSt = code.stringValue(i);
					if (mapCode.containsKey(codeSt)) {
						String[] d = new String[cols];
						d = (String[])mapCode.get(codeSt);
						stringset.append(d[index2]);
					} else {
						data = codeSt;
						stringset.append(data);
					}
				}
				return stringset;
			} else if( type == XData.XDATA_STRING ) {
				XString code = (XString)src;
				String data = code.stringValue();
				String data1 = null;
				if (mapCode.containsKey(data)) {
					String[] d = new String[cols];
					d = (String[])mapCode.get(data);
					data1 = d[index2];
				} else {
					data1 = data;
				}
				return new XString(data1);
			}
		} catch (Exception e) {
			throw new NoSuchMethodException();
		}
		// Reached for source types with no branch above.
		throw new NoSuchMethodException();
	}
    /**
     * Key column value mapped to the full row as a String array.
     */
    protected Hashtable  mapCode  = new Hashtable(10);


    ///////////////////////////
    // Method
    ///////////////////////////
    public String getMsgType() {
	return MSGTYPE;
    }


    /**
     *	Get the status of the document.
     *
     *	@return		status
     */
    public boolean isReady() {
	return ready;
    }

    /**
     *	Get the date and time of the changed message object.
     *
     *	@return	date and time
     */
    public long getLastModifies() {
	return lastModifies;
    }


    // CSVドキュメント用のファイルフィルタを返します。
    public FileFilter getDocumentFileFilter() {
	// Accepts files with the "csv" and "text" extensions.
	return new FileFilterEx(new String[]{"csv", "text"}, "CSV  Files");
    }

    public Properties getProperties() {
	Properties ps = super.getProperties();
	String s = (withhead) ? "YES" : "NO";
	ps.append(PROPERTY_WITHHEAD, s);
	// A delimiter made only of whitespace, such as a tab, is written inside double quotes so it
	// survives as a property value; setProperties strips them again.
	if (split.length() > 0 &&  split.trim().length() == 0) {
		ps.append(PROPERTY_SPLIT, "\"" + split + "\"");
	} else {
		ps.append(PROPERTY_SPLIT, split);
	}
	if (quote != null) {
	    ps.append(PROPERTY_QUOTE, quote);
	}
	return ps;
    }

    public void setProperties(Properties properties) throws MessageException {
    	super.setProperties(properties);
	// Only YES or NO, in any case, are accepted; the default is NO.
	String s = properties.getValue(PROPERTY_WITHHEAD, "NO");
	if(s.equalsIgnoreCase("YES")) {
	    withhead = true;
	} else if(s.equalsIgnoreCase("NO")) {
	    withhead = false;
	} else {
	    MessageException.error("INVALID_PARAM", new Object[]{PROPERTY_WITHHEAD, s}, null);
	}

	s = properties.getValue(PROPERTY_SPLIT, ",");
	// Strips one pair of enclosing double quotes, so a quoted space becomes a space; a lone double
	// quote, of length 1, is kept as the delimiter.
	if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1) {
		int len = s.length();
		s = s.substring(1, len - 1);
	}
	// An empty delimiter, for example from a quoted empty string, is reported.
	if (s.length() == 0) {
	    MessageException.error("INVALID_PARAM", new Object[]{PROPERTY_SPLIT, s}, null);
	}
	split = s;

	s = properties.getValue(PROPERTY_QUOTE, null);
	if (s == null || s.length() == 0) {
	    quote = null;
	} else {
            // Each character must be a single or double quote; a double quote passes, while "*" is
            // reported.
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\"'  && c != '\'') {
                    MessageException.error("INVALID_PARAM", new Object[]{PROPERTY_QUOTE, s}, null);
                }
            }
	    quote = s;
	}

	// Forces the next map or parseOperand to rebuild with the new settings.
	initialized = false;
    }

    public Object getSchema() {
	return schema;
    }

    public void setSchema(Object schema) throws MessageException {
	if( schema instanceof CsvSchema ) {
	    this.schema = (CsvSchema)schema;
	    initialized = false;
	} else {
	    this.schema = null;
	    // A null schema is reported with a null class name.
	    MessageException.error("CANT_CAST_SCHEMA", new Object[]{schema == null ? null : schema.getClass().getName(), getMsgType()}, null);
	}
    }

    public void readSchema(Reader in) throws MessageException {
	try {
	    XReader reader;
	    if (in instanceof XReader) {
		reader = (XReader)in;
	    } else {
		reader = XReader.createReader(in);
	    }

	    // The schema is parsed completely before being stored; any failure leaves schema null.
	    CsvSchema schema = new CsvSchema(getMsgName());
	    schema.parseSchemaDecl(reader);
	    this.schema = schema;
	    initialized = false;
		
	} catch(Exception e) {
	    this.schema = null;
	    MessageException.error(null, new Object[0], e, null);
	}
    }

    public void writeSchema(Writer out) throws MessageException {
	try {
	    // A null schema fails here and is reported through MessageException.error.
	    schema.write(out);
	} catch(Exception e) {
	    MessageException.error(null, new Object[0], e, null);
	}
    }


    public Object getDocument() {
	return document;
    }

    public void setDocument(Object document) throws SAXException {
	if(document instanceof TableDocument) {
	    this.document = (TableDocument)document;
	    // The map cache belongs to the previous table, so it is dropped.
	    keyname = null;
	    ready = true;
	    lastModifies = System.currentTimeMillis();

	} else {
	    this.document = null;
	    ready = false;
	    error("CANT_CAST_DOM", new Object[]{document.getClass().getName(), getMsgType()});
	}
    }

    public void read(InputStream in) throws SAXException {
	Reader rd = null;
	try {
	    // Uses the message encoding when set; otherwise tries the JISAutoDetect charset and falls
	    // back to the platform default.
	    String encoding = getMsgEncoding();
	    if( encoding != null ) {
		rd = XReader.createReader(in, encoding);
	    } else {
		try {
		    rd = new InputStreamReader(in, "JISAutoDetect");
		} catch(UnsupportedEncodingException ex) {
		    rd = new InputStreamReader(in);
		}
	    }
	} catch(Exception e) {
	    // On failure the table is cleared and ready dropped before the error is reported.
	    if (document != null) document.reset();
	    ready = false;
	    error(e);
	}

	read(rd);
    }

    /**
     * Replaces the table contents with the parsed lines, marking the message ready and clearing
     * the map cache.
     */
    public void read(Reader in) throws SAXException {
	boolean headdealed = false;
	XReader reader = null;
	try{
	    if (in instanceof XReader) {
		reader = (XReader)in;
	    } else {
		reader = XReader.createReader(in);
	    }
	    // The first read builds the table from the schema; later reads reset the existing table
	    // and keep its columns.
	    if (document == null) {
		FieldDecl[] decls = schema.getFieldDecls();
		document = new CacheTable(covertFieldMataData(decls), 32);
	    } else {
		document.reset();
	    }
	    keyname = null;
	    ready = true;
	    lastModifies = System.currentTimeMillis();
			
	    int cols = document.getCols();
			
	    // skip WS
	    reader.peekWhitespace();
			
	    // One buffer of cols entries is filled for each line.
	    String[] buf = new String[cols];
	    while(!reader.isEOF()) {
		String lineString = reader.readToEol();

		int k = 0;
		CSVTokenizer sz = new CSVTokenizer(lineString, quote, split);
		// Tokens beyond the column count are dropped after the warning.
		while(k < cols && sz.hasMoreTokens()) {
		    buf[k++] = sz.nextToken();
		}

		if (sz.hasMoreTokens()) {
		    warning("NOMATTH_FIELD_NUM", new Object[0]);
		}

		// Missing fields get type defaults; e.g. with columns int, boolean, string, the line "5"
		// becomes ["5","false",""].
		if(k < cols) {
		    warning("NOMATTH_FIELD_NUM", new Object[0]);
		    while(k < cols) {
			int type = document.getColType(k);
			if(XData.isBoolean(type)) {
			    buf[k++] = "false";
			} else if(XData.isNumber(type)) {
			    buf[k++] = "0";
			} else {
			    buf[k++] = "";
			}
		    }
		}

		try {
		    // With a header, the first line is only compared to the column names and not stored;
		    // without one, it is an ordinary row.
		    if (!headdealed) {
			if(withhead) {
			    checkHeader(buf);
			    headdealed = true;
			} else {
			    document.appendRow(buf);
			}
			headdealed = true;
		    } else {
			document.appendRow(buf);
		    }
		} catch(XDataException e) {
		    fatal(e);
		}

		// skip WS
		reader.peekWhitespace();
	    }
			
	    lastModifies = System.currentTimeMillis();
				
	} catch(SAXException e) {
	    // SAX errors are rethrown as they are, and other exceptions go to error; both clear the
	    // table first.
	    if (document != null) document.reset();
	    ready = false;
	    throw e;
	} catch(Exception e) {
	    if (document != null) document.reset();
	    ready = false;
	    error(e);
	}
    }

    /**
     * Compares the header positionally and case-sensitively; mismatches are only warnings, and
     * data still loads in schema column order.
     */
    private void checkHeader(String[] fields) throws SAXException {
		int cols = document.getCols();
		for(int i=0; i < cols && i < fields.length; i++) {
			String name = document.getColName(i);
			if (!name.equals(fields[i])) {
				warning("NOMATTH_FIELD", new Object[]{"<"+name+">", "<"+fields[i]+">"});
			}
		}
    }

    public void submit() throws SAXException {
        // if INPUT then doesn't write
		if (direction.equals("INPUT")) return;

		// Only output messages that are not stream based write to their document URL.
		if (!isStreamIO()) {
			URL documentURL = getDocumentURL();
			write(documentURL, false);
		}
    }

    public void write(OutputStream out) throws SAXException {
	OutputStreamWriter writer = null;
	// With no encoding set, uses the platform default and records its MIME name in encoding.
	if( encoding == null ) {
	    writer = new OutputStreamWriter(out);
	    // correct a encoding format from java to mime
	    String en = writer.getEncoding();
	    encoding = MIME2Java.reverse(en);
	} else {
	    String s = MIME2Java.convert(encoding);
	    try {
		writer = new OutputStreamWriter(out, s);
	    } catch (UnsupportedEncodingException e) {
		error("INVALID_ENCODING", encoding);
	    }
	}
	write(writer);
    }

    public void write(Writer out) throws SAXException {
	// Nothing is written when no table is loaded.
	if (document == null) return;
	
	boolean headdealed = false;
	try {
	    BufferedWriter bw = new BufferedWriter(out);
	    
	    int cols = document.getCols();
	    int rows = document.getRows();
	    
	    // Header names are wrapped in quote when set, without escaping, and joined by the
	    // delimiter.
	    if (withhead) {
		for (int col = 0; col < cols; col++) {
		    if (quote != null) bw.write(quote);
		    bw.write(document.getColName(col));
		    if (quote != null) bw.write(quote);
		    if (col < cols - 1) bw.write(split);
		}
		bw.write(eol);
	    }

	    for(int row = 0; row < rows; row++) {
		for(int col = 0; col < cols; col++) {
		    
		    // Only string columns are quoted and escaped; other types are written as formatted.
		    if(document.getColType(col) == XData.XDATA_STRING) {
			
			// string type is surrounded by quote
			// and escape quotation character
			String s = null;
			try {
			    s = document.formatValue(row, col);
			} catch(XDataException e) {
			    fatal(e);
			}
			// A null value is written as the text null.
			if(s == null) {
			    bw.write("null");
			} else if(quote != null) {
			    bw.write(quote);
			    int st = 0;
			    // Doubles each quote inside the value; with quote " the value a"b is written as
			    // "a""b".
			    while ((st = s.indexOf(quote)) >= 0 ) {
				bw.write(s.substring(0, st));
				bw.write(quote);
				bw.write(quote);
				// A quote at the very end empties the rest, so ab" becomes "ab""".
				if (s.length() <= st + quote.length()) {
				    s = "";
				    break;
				}
				s = s.substring(st + quote.length());
			    }
			    bw.write(s);
			    bw.write(quote);
			} else {
			    bw.write(s);
			}
			
		    } else {
			// except for type STRING, output data as it is.
			String s = null;
			try {
			    s = document.formatValue(row, col);
			} catch(XDataException e) {
			    fatal(e);
			}
			
			if(s == null)
			    bw.write("null");
			else
			    bw.write(s);
		    }
		    
		    // The delimiter goes between columns, never after the last.
		    if(col < cols - 1)
			bw.write(split);
		}

		bw.write(eol);
	    }
	    // Flushes the buffer but leaves the underlying writer open.
	    bw.flush();
	} catch( SAXException e) {
	    throw e;
	} catch(Exception e) {
	    error(e);
	}
    }

    public void close() throws MessageException {
	// The schema is kept; only the table and ready state are dropped.
	document = null;
	ready    = false;
    }

    public void clearDocument() {
	// Only output messages are emptied; input tables keep their loaded rows.
	if (!"INPUT".equals(direction) && document != null) {
		document.reset();
		keyname = null;
	    lastModifies = System.currentTimeMillis();
	}
    }

    public boolean init() throws SAXException {
	// A missing schema is reported as CANT_INIT_MSG.
	if (schema == null)
		MessageException.error("CANT_INIT_MSG", new Object[0], null);

	// For input, an existing table is kept when its metadata equals the schema's; otherwise a new
	// one is built and marked not ready.
	if ("INPUT".equals(direction)) {
	    FieldDecl[] decls = schema.getFieldDecls();
	    if (document == null) {
		document = new CacheTable(covertFieldMataData(decls), 64);
		ready = false;
	    } else {
		FieldMataData[] fdt1 = covertFieldMataData(decls);
		if (!compareFieldMataData(fdt1, document.getFieldMataData())) {
		    document = new CacheTable(fdt1, 64);
		    ready = false;
		}
	    }
	    
	    // Non-stream input is loaded from its document URL right away.
	    if (!isStreamIO()) {
		document.reset();
		URL documentURL = getDocumentURL();
		read(documentURL);
	    }

	    xpathSurpport = new DefaultXPathSurpport();
	    // Input XPath evaluation may not add rows.
	    xpathSurpport.setExtendable(false);

	} else {
	    // Output always starts from an empty, ready table that XPath writes may extend.
	    FieldDecl[] decls = schema.getFieldDecls();
	    document = new CacheTable(covertFieldMataData(decls), 64);
	    ready    = true;

	    xpathSurpport = new DefaultXPathSurpport();
	    xpathSurpport.setExtendable(true);
		isChanged = true;
	    lastModifies = System.currentTimeMillis();
	}

	keyname = null;
	initialized = true;

	return true;
    }

    /**
     * Builds one metadata entry per field in schema order, using the default type when none is
     * declared.
     */
    public static FieldMataData[] covertFieldMataData(FieldDecl[] fieldDecls) {
	DataTypeDecl   dt;
	int cols = fieldDecls.length;
	FieldMataData[] fieldMataData = new FieldMataData[cols];
	for (int i = 0; i < cols; i++) {
	    dt = fieldDecls[i].getDataTypeDecl();
	    if (dt == null) dt = DataTypeDecl.getDefaultDataTypeDecl();
	    fieldMataData[i] = new FieldMataData(fieldDecls[i].getNodeName(), dt);
	}
	return fieldMataData;
    }

    // compare fieldDecls1 and fieldDecls2
    public static boolean compareFieldMataData(FieldMataData[] fieldDecls1, FieldMataData[] fieldDecls2) {
	if (fieldDecls1.length != fieldDecls2.length) return false;
	int cols1 = fieldDecls1.length;
	for (int i = 0; i < cols1; i++) {
	    if (! fieldDecls1[i].equals(fieldDecls2[i])) return false;
	}
	return true;
    }

    /**
     * Initializes lazily, binds the caller's variables, reuses one parser and builds an operand
     * whose reference is the orient reference plus "/" plus the node path.
     */
    public ExtOperand parseOperand(Operand orient, VariableReference variables, XReader in) throws SAXException {
	if (!initialized && !init()) {
		error("CANT_INIT_MSG",name);
		}
	if(xpathSurpport.getVariableReference() != variables) {
	    xpathSurpport.setVariableReference(variables);
	}

	if (xpathParser == null) xpathParser = new XPathForCsvParser();

	XPath xpath = xpathParser.parse(in);
	XPathOperand op = new XPathOperand(orient, xpath);

	String s = orient.getReference();
	s = s + "/" + xpath.getNodePathString();
	op.setReference(s);
	return op;
    }

    // inner class for xpath
    class XPathOperand extends ExtOperand {
	XPathOperand(Operand orient, Object expression) {
	    super(orient, expression);
	}

	public String getEncoding() { return encoding; }

	private XData selectData(XData ref) throws XDataException {
	    XPath xpath = (XPath)expression;
	    try {
		// A column dataset is evaluated directly; an object holding a CsvMsg is evaluated against
		// that message's table; anything else is CANT_TO_TYPE.
		if (ref instanceof TableColDataSet) {
		    return xpath.eval(ref, xpathSurpport);
		}
				
		if(ref.isObject()) {
		    Object obj = ref.objectValue();
		    if(obj instanceof CsvMsg) {
			TableDocument doc = ((CsvMsg)obj).document;
			return xpath.eval(new XObject(doc),xpathSurpport);
		    } else {
			if(obj instanceof XData) {
			    Object[] param = new Object[] {((XData)obj).getPrimitiveTypeName(),
							   TableDocument.class.getName()};
			    XData.error("CANT_TO_TYPE", param, true);
			} else {
			    Object[] param = new Object[] {obj.getClass().getName(),
							   TableDocument.class.getName()};
			    XData.error("CANT_TO_TYPE", param, true);
			}
		    }
		} else {
		    Object[] param = new Object[] {ref.getPrimitiveTypeName(),
						   TableDocument.class.getName()};
		    XData.error("CANT_TO_TYPE", param, true);
		}
	    } catch (XDataException e) {
		throw e;
	    } catch (Exception e) {
		// Other exceptions are wrapped by XData.error; the null return follows only if it returns.
		XData.error(e, true);
	    }
	    return null;
	}

	protected XData getData(XData ref) throws XDataException {
	    // Reads never extend the table.
	    xpathSurpport.setExtendable(false);
	    return selectData(ref);
	}

	protected void setData(XData ref, XData data) throws XDataException {
	    // The default row count is the larger of the table rows and data size; 3 rows and 5 values
	    // give 5.
	    int maxrow = Math.max( document.getRows(), data.size());
	    xpathSurpport.setDefaultNumber(maxrow);
	    // Output messages may grow the table to hold the data.
	    xpathSurpport.setExtendable(!"INPUT".equals(getDirection()));

	    XData target = selectData(ref);

	    // The data's primitive type picks the typed accessor, and the target size sets how many
	    // elements are written.
	    int type = data.getPrimitiveType();
	    int n = target.size();
	    
	    // Element failures are collected, and the combined exception is thrown only after every
	    // element is tried and lastModifies is set.
	    XDataMultipleException exception = null;
	    switch (type) {
	    case XData.XDATA_INT:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.intValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    case XData.XDATA_LONG:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.longValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    case XData.XDATA_FLOAT:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.floatValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    case XData.XDATA_DOUBLE:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.doubleValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    case XData.XDATA_BOOLEAN:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.booleanValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    case XData.XDATA_DATE:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.dateValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;

	    default:
		for (int i=0; i<n; i++ ) {
		    try {
			target.setValue(i, data.stringValue(i));
		    } catch(XDataException e) {
			if (exception != null) {
			    exception.addException(e);
			} else {
			    exception = new XDataMultipleException(e);
			}
		    }
		}
		break;
	    }
	    
	    lastModifies = System.currentTimeMillis();
	    if (exception != null)
		throw exception;
	}
    }

    /**
     *	Return a string expression. Show message object information.
     *
     *  @return	string expression
     */
    public String toString() {
	// Lists the message properties separated by commas.
	Properties ps = getProperties();
	return ps.toString(",");
    }


    /**
     *	Object Test
     */
    public static void main(String[] args) {
	// Test run: reads a schema file, sets up an input message with header, quote and encoding,
	// loads its document and prints it to standard output.
	try {
	    FileReader rd = new FileReader("map2.txt");
	    XReader in = XReader.createReader(rd);

	    Properties ps = new Properties();

	    ps.append("name", "MSG2");
	    ps.append("type", "CSV");
	    ps.append("direction", "INPUT");
	    ps.append("url", "samples\\map\\book-order-csv\\document.csv");
	    ps.append(PROPERTY_WITHHEAD, "YES");
	    ps.append(PROPERTY_QUOTE, "\"");
	    ps.append("encoding", "SHIFT_JIS");


	    CsvMsg msg = new CsvMsg();
	    msg.setProperties(ps);
	    msg.readSchema(in);
	    msg.read(msg.getDocumentURL());

	    Writer wr = new OutputStreamWriter(System.out);
	    msg.write(wr);
	    boolean b = false;
	    wr.flush();

	    rd.close();
	} catch(Exception e) {
	    System.out.println(e);
	}
    }

    public String getExtension() {
		return EXTTYPE;
    }
}
