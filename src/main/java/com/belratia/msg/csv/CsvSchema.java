/*
 * Parses a CSV schema from an XReader: comment entries, <!FIELD ...> declarations and <DATA ...>
 * data-type entries. Every declaration is kept in order in nodes, and field declarations are also
 * kept in fieldDecls by name. parseSchemaDecl skips whitespace and tries each entry parser in
 * turn. A <DATA> entry looks up its target field by name, so that field must already have been
 * declared. write later emits the ordered declarations, then each field's data type as XML.
 */
package com.belratia.msg.csv;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.DeclNodeListImpl;
import com.belratia.jxp.dtd.SchemaDecl;
import com.belratia.msg.MessageException;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * A Schema Declaration Class for a CSV Message.
 * 
 */

public class CsvSchema implements DeclNode, SchemaDecl {
	public static final int CSV_DECL = 42;
	public static final int FIELD_DECL = 43;
	public static final String FIELD_STRING = "field";
	/**
	 * Line separator used by write between declarations; set once by the static block below.
	 */
	protected static String eol;
	protected DeclNodeListImpl nodes;
	/**
	 * Maps field name to FieldDecl. It is used for the duplicate-name check and for the field
	 * lookup by DATA entries; the same objects also sit in nodes.
	 */
	protected Hashtable fieldDecls;
	protected String name;
	
	static {
		String temp;
        // If a security manager denies reading the property, the separator falls back to "\n".
        try {
            temp = System.getProperty("line.separator", "\n");
        }
        catch (SecurityException e) {
            temp = "\n";
        }
		eol = temp;
	}

	public CsvSchema(){
		this(null);
	}
		
	public CsvSchema(String name){
		nodes = new DeclNodeListImpl(20);
		fieldDecls = new Hashtable(11);
		this.name = name;
	}

	public int getNodeType(){
		return CSV_DECL;
	}

	public String getNodeName(){
		return name;
	}

	public DataTypeDecl getDataTypeDecl(){
		// The schema itself carries no data type; only field declarations get one, through
		// parseDataDecl.
		return null;
	}

	public DeclNode getParentDecl(){
		return null;
	}

	public DeclNode getOwner(){
		return null;
	}

	public DeclNodeList getAllDeclNode(){
		return nodes;
	}

	/**
	 * The loop ends at EOF, at ']', or at any text none of the parsers accept; that last case
	 * stops without raising an error. The result is true whenever no exception is thrown, and IO
	 * failures are wrapped in MessageException.
	 */
	public boolean parseSchemaDecl(XReader in) throws MessageException {

        try {
            while (true) {
            	in.peekWhitespace();
            	if (in.isEOF())
            		break;
                if (parseComment(in))
                    continue;
                if (parseFieldDecl(in))
                    continue;
                if (parseDataDecl(in))
                    continue;
                if (in.isChar(']'))
                    break;
                // Error
                break;
            }
        }
        catch (IOException e) {
            throw new MessageException(null, in, e);
        }
 		return true;
 	}

 	/**
 	 * Comment ::= "<!--" CommentText "-->"
 	 *
 	 * @exception MessageException error on the syntax.
 	 * @exception IOException error on a IO
 	 * @return true if it is a comment declaration entry.
 	 */
 	protected boolean parseComment (XReader in) throws IOException, MessageException {
 		if (!in.peek("<!--")) return false;
		// A null result means the "-->" terminator was not found, which is reported as NEED_CHAR.
		String s1 = in.readStringTo("-->", false);
		if (s1 != null) {
			DeclNode decl = new CommentDeclNode(this, s1);
			nodes.addElement(decl);
	   	} else
			MessageException.error("NEED_CHAR", "-->", in);
 		return true;
 	} // parseComment

 	/**
 	 * FieldDecl ::= "<!FIELD" S? FieldInfoElement+ S?  ">"
 	 *
 	 * @exception MessageException error on the syntax.
 	 * @exception IOException error on a IO
 	 * @return true if it is a field declaration entry.
 	 */
 	protected boolean parseFieldDecl (XReader in) throws IOException, MessageException {
 		if (!in.peek("<!FIELD")) return false;

		// The keyword must be followed by whitespace, so text such as "<!FIELDX" is reported as
		// INVAILD_CHAR.
		if (!in.peekWhitespace())
			MessageException.error("INVAILD_CHAR", String.valueOf(in.getc()), in);

	// Field Info
		FieldDecl decl = new FieldDecl(this, in);

		in.peekWhitespace();
		if (!in.peekc('>'))
			MessageException.error("NEED_CHAR", ">", in);

		String s = decl.getNodeName();
		// The duplicate is reported through MessageException.error before the put, which would
		// otherwise replace the earlier entry in the map.
		if (fieldDecls.containsKey(s))
			MessageException.error("DOUBLE_NAME", s, in);
		fieldDecls.put(s, decl);
		
		nodes.addElement(decl);
 		
 		return true;
 	} // parseFieldDecl

 	public void appendChild(DeclNode newChild){
 		 int type = newChild.getNodeType();
 		 // Unlike parseFieldDecl, this path does no duplicate check: a repeated name replaces the
 		 // map entry, while both nodes stay in nodes.
 		 if (type == FIELD_DECL) {
 		 	fieldDecls.put(newChild.getNodeName(), newChild);
 		 	nodes.addElement(newChild);
		 } else
 		 	nodes.addElement(newChild);
 	} // appendChild

 	/**
 	 * DataDecl ::= "<DATA" S? DataInfoElement+ S? (("\\>") | (">" Value "</DATA>"))
 	 *
 	 * @exception MessageException error on the syntax.
 	 * @return true if it is a data type declaration entry.
 	 */
 	protected boolean parseDataDecl (XReader in) throws MessageException {
	 	Properties properties = new Properties();
 		if (!in.peek("<DATA")) return false;

		if (!in.peekWhitespace())
			MessageException.error("INVAILD_CHAR", String.valueOf(in.getc()), in);

		// Set only by the "\>" short form; when it stays false, the text up to "</DATA>" is read
		// as the value property.
		boolean hasEnded = false;
	// '>'
		while (!in.isEOF()) {
	// "\\>"
			if (in.isChar('\\')) {
				in.getc();		// read the '\'.
				// A backslash that is not followed by '>' is reported as NEED_CHAR.
				if (in.isChar('>')) {
					in.getc();	// read the '>'.
					hasEnded = true;
					break;
				}
				MessageException.error("NEED_CHAR", ">", in);
			}
	// "> chars </DATA>"
			if (in.isChar('>')) {
				in.getc();		// read the '>'.
				break;
			}
	// property ::= name = "value"
			String propertyname = in.peekName();
			if (propertyname == null)
				MessageException.error("INVAILD_CHAR", String.valueOf(in.getc()), in);
			in.peekWhitespace();
			if (!in.peekc('='))	{
				MessageException.error("NEED_CHAR", "=", in);
			}
			in.peekWhitespace();
			String propertyvalue = in.peekQuotedString();
			if (propertyvalue == null)
				MessageException.error("INVALID_PARAM", propertyname, in);
			properties.append(propertyname, propertyvalue);
			in.peekWhitespace();
		}
		
// value text up to </DATA>
		if (!hasEnded) {
			in.peekWhitespace();
			String s = in.readStringTo("</DATA>", false);
			if (s != null)
				properties.append("value", Properties.parseSpecialChar(s));
			else
				MessageException.error("NEED_CHAR", "</DATA>", in);
		}
		DataTypeDecl dtDecl = new DataTypeDecl(properties);
		// The "field" property names the target. For example, <DATA field="price" ...> attaches
		// its DataTypeDecl to the FieldDecl "price" if that field was declared earlier; a missing
		// or unknown name is reported as INVALID_PARAM.
		String element = properties.getValue(FIELD_STRING);
		if (element != null) {
 			FieldDecl fielddecl = getFieldDecl(element);
 			if (fielddecl != null)
 				fielddecl.setDataTypeDecl(dtDecl);
 			else
 				MessageException.error("INVALID_PARAM", new Object[] {FIELD_STRING, element}, in);
		} else
			MessageException.error("INVALID_PARAM", new Object[] {FIELD_STRING, ""}, in);

 		return true;
 	} // parseDataDecl

	//	get field declaration
	public FieldDecl[] getFieldDecls (){
        int n = nodes.size();
        // The array is first sized to all nodes and then trimmed. For example, nodes holding a
        // comment and two fields gives n=3 and k=2, so a length-2 copy is returned.
        FieldDecl[] res = new FieldDecl[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
        	Object obj = nodes.elementAt(i);
        	if (obj instanceof FieldDecl)
        		res[k++] = (FieldDecl) obj;
        }
        if (k < n) {
        	FieldDecl[] res1 = new FieldDecl[k];
        	System.arraycopy(res, 0, res1, 0, k);
        	return res1;
        }
		return res;
	}

	//	get field declaration
	public FieldDecl getFieldDecl (String name){
		Object decl = fieldDecls.get(name);
        if (decl != null)
        	return (FieldDecl) decl;
		return null;
	}

	/** writes the declarations, followed by the data type declarations of the fields */
	public void write (Writer out)throws java.io.IOException{
		// The first pass writes every node's toString, followed by a blank line. The second pass
		// writes, for each field with a data type, its XML with a field="name" attribute added.
		int n = nodes.size();

        for (int i = 0; i < n; i++) {
	       DeclNode node = nodes.elementAt(i);
		   out.write(node.toString());
		   out.write(eol);
        }
        out.write(eol);

        for (int i = 0; i < n; i++) {
	       DeclNode node = nodes.elementAt(i);
		   int type = node.getNodeType();
		   if (type == FIELD_DECL) {
		   	   DataTypeDecl dt = node.getDataTypeDecl();
		   	   if (dt != null) {
		   	   		FieldDecl element = (FieldDecl) node;
		   	   		String attr =  FIELD_STRING + "=\"" + element.getNodeName() + "\"";
		   	   		String s = dt.getXML(attr);
		   	   		// A field whose data type yields no XML is skipped, so no empty line is
		   	   		// written for it.
		   	   		if (null != s) {
					   out.write(dt.getXML(attr));
					   out.write(eol);
					}
				}
			}
        }
	}
	
    public static void main(String[] args) {
        try {
            // Test driver: parses the schema file map2.txt and prints the result of write.
            FileReader rd = new FileReader("map2.txt");
            XReader in = XReader.createReader(rd);
        	CsvSchema cs =new  CsvSchema("WWW");
            cs.parseSchemaDecl(in);
            StringWriter sw = new StringWriter();
            cs.write(sw);
            System.out.println(sw.toString());
            int i = 0;
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

	public String getNodeTypeName() {
		return "CsvSchema";
	}

}
