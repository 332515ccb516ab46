package com.belratia.msg.fix;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.DeclNodeListImpl;
import com.belratia.msg.MessageException;
import com.belratia.msg.csv.FieldDecl;

import java.io.IOException;
import java.util.Vector;

/**
 * Message <i>Record</i> Declaration Node.
 * This node represents a record and the following things are 
 * under a <i>&lt;Record&gt;</i> node:
 * <ul>
 * <li>Record</li>
 * <li>Field</li>
 * <li>Record Property</li>
 * </ul>
 */
public class RecordDecl implements DeclNode {
	public static final String PROPERTY_RECTYPE = "rec_type";
	public static final String PROPERTY_OCCURRENCE = "occurrence";
	public static final String PROPERTY_LENGTH = "lrecl";
	public static final String PROPERTY_CONDITION = "condition";
	public static final String PROPERTY_REPEAT = "repeat";
	public static final String PROPERTY_SKIP = "skip";

    String		name;		// nodename
    int			rec_type = FixMetaData.NORMAL;
    char		occurrence;
    int			reclength;
    String		condition = null;
    int			repeat = 0;
    String		skip = null;
    DeclNode	owner = null;
    Vector		childrenNames = new Vector();
    Vector		children = new Vector();
    String		decl[] = new String[2];
    Properties	ps;
	DeclNode 	parent = null;
	DataTypeDecl dtData = null;

    private XReader in = null;


 	/** Construct a Record Declaration Object */
    public RecordDecl(DeclNode owner, String name, Vector children) {
        this.owner = owner;
        this.name = name;
        this.children = children;

        // Each child is a String[2] of {name, occurrence}; childrenNames keeps each distinct name
        // once, in first-seen order.
        int n = children.size();
        for (int i=0; i<n; i++) {
            String s[] = new String[2];
            s = (String[]) children.elementAt(i);

            if (!childrenNames.contains(s[0])) {
                childrenNames.addElement(s[0]);
            }
        }
    }


 	/** Construct a Record Declaration Object */
    protected RecordDecl(DeclNode owner, String name, char[] contentspec)
		throws MessageException {

        this.owner = owner;
		this.name = name;

        in = XReader.createReader(contentspec, null);

        // Content that does not start with '(' leaves the record without children and raises no
        // error.
        parseDeclContent();
        in = null;
    }


 	/** Construct a Record Declaration Object */
    protected RecordDecl(
		DeclNode owner, XReader in) throws IOException, MessageException {

        this.owner = owner;
        this.in = in;

        // Leading whitespace is skipped, and the name must be followed by whitespace before the
        // content model.
        in.peekWhitespace();
        name = in.peekXmlName();

        if (name != null) {
            if (!in.peekWhitespace())
                MessageException.error("NEED_CHAR", ">", in);
            parseDeclContent();
        }
        else
            MessageException.error("NEED_NAME_AFTER", "<!RECORD ", in);

        this.in = null;
    }


	/** Gets record properties */
    public Properties getProperties() {
        ps = new Properties();
        String s = String.valueOf(rec_type);
        ps.append(PROPERTY_RECTYPE, s);
        s = String.valueOf(occurrence);
        ps.append(PROPERTY_OCCURRENCE, s);
		s = String.valueOf(reclength);
		ps.append(PROPERTY_LENGTH, s);
        ps.append(PROPERTY_CONDITION, condition);
        s = String.valueOf(repeat);
        ps.append(PROPERTY_REPEAT, s);
        ps.append(PROPERTY_SKIP, skip);

        return ps;
    }


	/**
	 * gets record name
	 * @return	record name
	 */
    public String getName() {
        return name;
    }


    public char getOccurrence() {
        return occurrence;
    }


    public void setOccurrence(char occurrence) {
        this.occurrence = occurrence;
    }


    /** gets node type */
    public int getNodeType() {
    	// Must match the type code that RecordDeclNodeData passes to its superclass.
    	return FixSchema.RECORD_DECL;
    }


	/** gets string of node type */
	public String getNodeTypeName() {
		return "Record";
	}


    /** gets node name */
	public String getNodeName() {
		return name;
	}


    /**
     * gets data type of this element
     * @return	XML Data Type Declaration
     */
	public DataTypeDecl getDataTypeDecl() {
		return dtData;
	}


	/**
	 * gets it's parent record declaration node<br>
	 * In case it has no parent ,returns Null
	 * @return	it's parent record declaration node
	 */
	public DeclNode getParentDecl() {
		if (parent == null) {
			return null;
		}
		else {
			return parent;
		}
	}


    /** gets whether it has any element declaration */
    public boolean hasSubElementDecl() {
        return true;
    }


    /**
     * gets whether it has some element declaration
     * @return		<code>true</code> if it has some
     */
    public boolean hasSubElementDecls() {
        int n = children.size();
        if (n > 0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * gets the special element declaration
     * @param	name		element type name
     * @return	node		special declaration node
     */
	public DeclNode getSubElementDecl(String name) {
		// Names can only be resolved through the schema, so a record without an owner has no sub
		// declarations.
		if (owner == null) {
			return null;
		}
        int n = children.size();
        for (int i=0; i<n; i++) {
			String child[] = (String[])children.get(i);
			// Names match case-insensitively, and a record declaration takes precedence over a
			// field of the same name.
			if (!child[0].equalsIgnoreCase(name)) {
				continue;
			}
			// The owner must be a FixSchema for this cast to succeed.
			RecordDecl rec = ((FixSchema)owner).getRecordDecl(child[0]);

			// In case of RecordDecl Object
			if (rec != null) {
				return rec;
			}

			// In case of FieldDecl Object
			FieldDecl field = ((FixSchema)owner).getFieldDecl(child[0], this);
			if (field != null) {
				return field;
			}
        }

		return null;
	}


    /**
     * gets sub element declarations
     * @return subElementDecls	list of element declarations
     */

	public DeclNodeList getSubElementDecls() {
        // One entry per distinct child name, in order; names that resolve to neither a record nor
        // a field are left out, so the list can be shorter than n.
        int n = childrenNames.size();
		DeclNodeListImpl list = new DeclNodeListImpl(n);
		if (owner == null) {
			return list;
		}

        for (int i=0; i<n; i++) {
			String child = (String)childrenNames.elementAt(i);
			RecordDecl rec = ((FixSchema)owner).getRecordDecl(child);

			// In case of Node Object
            if (rec != null) {
                list.addElement(rec);
            }
			// In case of FieldDecl Object
			else {
				FieldDecl field = ((FixSchema)owner).getFieldDecl(child, this);
	            if (field != null) {
	                list.addElement(field);
	            }
			}
        }

        return list;
	}


	/**
	 * gets the occurrence of sub element declaration
	 * @param	childname	name of the sub element
	 * @return		'*', '+', '?' or '\0' if none
	 */
    public char getSubElementOccurrence(String childname) {
        // The first case-insensitive match decides; any occurrence other than '*', '+' or '?'
        // gives '\0'.
        int n = children.size();
        for (int i=0; i<n; i++) {
            String decl[] = new String[2];
            decl = (String[])children.elementAt(i);
            if (decl[0].equalsIgnoreCase(childname)) {
                if (decl[1].equals("*") ) {
                    return '*';
                }
                else if (decl[1].equals("+") ) {
                    return '+';
                }
                else if (decl[1].equals("?") ) {
                    return '?';
                }
                else {
                    return '\0';
                }
            }
        }
        return '\0';
    }


	/**
	 * sets the parent record
	 * @param	rec	parent record of this
	 */
	public void addParentDecl(DeclNode rec) {
		parent = rec;
	}


    public boolean insertChild(String tagname, String refname) {
        return true;
    }


    public boolean removeChild(String tagname) {
        return true;
    }


    /**
     * Checks the direct child names first, then searches nested records depth-first; names match
     * case-insensitively.
     */
    public boolean containsTag(String name) {
        if (children == null) {
            return false;
        }
        else {
        int n = childrenNames.size();
		    for (int i=0; i<n; i++) {
                String rec = (String) childrenNames.elementAt(i);
                if (rec.equalsIgnoreCase(name)) {
                    return true;
                }

				DeclNode node = getSubElementDecl(rec);
				if (node instanceof RecordDecl) {
	                RecordDecl record = (RecordDecl)node;
					if (record.containsTag(name)) {
		                return true;
					}
				}
            }
            return false;
        }
    }


	/**
	 * gets the root declaration of the schema
	 * @return		schema root declaration
	 */
    public DeclNode getOwner() {
        return owner;
    }


    /**
     * sets XML Data Type Declaration
     * @param	dtDecl	XML Data Type Declaration
     */
    public void setDataTypeDecl(DataTypeDecl dtDecl) {
        dtData = dtDecl;
    }


    /**
     * Accepts "(a,b,c)" or "(a|b|c)" but not both separators in one group; a mixed separator stops
     * the loop and the closing-parenthesis check then returns false.
     */
    private boolean parseDeclContent() throws MessageException {
        if (!in.peekc('(')) {
            return false;
        }

        in.peekWhitespace();
        Vector v = new Vector();
		// first child name(1)
        v = parseCp(in);
        if (v == null || v.isEmpty()) {
            return false;
        }
        addSubElement(v);
        in.peekWhitespace();

        // A single child, as in "(field1)".
        if (in.isChar(')')) {
            in.skip(1);
            return true;
        }
        else if (in.isChar(',')) {
            while(in.peekc(',')) {
                in.peekWhitespace();
                v = new Vector();
                v = parseCp(in);
                if (v == null || v.isEmpty()) {
                    return false;
                }
                addSubElement(v);
                in.peekWhitespace();
            }
        }
        else if (in.isChar('|')) {
            while(in.peekc('|')) {
                in.peekWhitespace();
                v = new Vector();
                v = parseCp(in);
                if (v == null || v.isEmpty()) {
                    return false;
                }
                addSubElement(v);
                in.peekWhitespace();
            }
        }
        else {
            return false;
        }
        if (! in.peekc(')')) {
            return false;
        }

        return true;
    }


    protected Vector parseCp(XReader in) throws MessageException {
        Vector dec = new Vector(2);

        if(! in.isChar('(')) {
            String tag = in.peekXmlName();
            if (tag == null) {
                return null;
            }
            else {
                // A name repeated within one content model is reported as DOUBLE_NAME.
                if (childrenNames.contains(tag))
                    MessageException.error("DOUBLE_NAME", tag, in);
            }
            dec.addElement(tag);
            childrenNames.addElement(tag);

            // Stores the occurrence as a one-character string; for example "field2+" gives
            // {"field2", "+"}, and no suffix gives "\0".
            char temp = getFrequency(in);
            String occurrence = String.valueOf(temp);
            dec.addElement(occurrence);
        }
        return dec;
    }


    private char getFrequency(XReader in) {
        // Consumes one character and pushes it back when it is not an occurrence marker, so the
        // following separator is still read.
        char c = in.getc();
        if ((c == '?') || (c == '+') || (c == '*')) {
            return c;
        }
        else {
            in.ungetc();
            return '\0';
        }
    }


    private void addSubElement(Vector v) {
    	decl = new String[2];
        decl[0] = (String)v.get(0);
		if (v.get(1) != null) {
        	decl[1] = (String)v.get(1);
		}
        // Arrays compare by identity, so a freshly built decl is never found and every call
        // appends.
        if (!children.contains(decl)) {
            children.addElement(decl);
        }
        // parseCp has already added this name, so this check keeps childrenNames free of
        // duplicates.
        if(!childrenNames.contains(decl[0])) {
            childrenNames.addElement(decl[0]);
        }
    }


    /** gets current record declaration as a string */
    public String toString() {
        return getXML();
    }


    /**
     * For example, BBB with four children gives "<!RECORD BBB (field1,field2,field3,field4)>";
     * with no children it gives "<!RECORD BBB >".
     */
    public String getXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<!RECORD ");
        sb.append(name);
        sb.append(' ');
        makeDeclContent(sb);
        sb.append('>');

        return sb.toString();
    }


    protected void makeDeclContent(StringBuffer sb) {
        int n = children.size();
        if (n <= 0 )
            return;
        sb.append('(');
        for (int i=0; i<n; i++) {
            decl = (String[])children.elementAt(i);
            sb.append(decl[0]);
            // A '\0' occurrence is not written, and children are always joined with ',' even when
            // they were parsed with '|'.
            if (decl[1].equals("*") | decl[1].equals("+")
                | decl[1].equals("?") ){
                sb.append(decl[1]);
            }
            if (i < n - 1)
                sb.append(',');
        }
        sb.append(')');
    }


    /** gets children names */
    public Vector getChildNames() {
        // Returns the live vector, so changes made by callers affect this record.
        return childrenNames;
    }


	/**
	 * gets this record type
	 * @return	always <code>0</code>
	 */
	public int getType() {
		return 0;
	}


	/**
	 * test main method
	 */
    public static void main(String args[]) {
        try {
            String s = "(field1)";
            String s1 = "(field1,field2,field3,field4)";
            char c[] = s.toCharArray();
            char c1[] = s1.toCharArray();
            RecordDecl rec = new RecordDecl(null, "AAA", c);
            RecordDecl rec1 = new RecordDecl(null, "BBB", c1);
            System.out.println(rec.toString());
            System.out.println(rec1.toString());
        }
        catch (Exception e) {}
    }

}
