package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * the class which presents ChildrenNode of elementdecl.
 *
 * <p>
 * the class is used not only to represent the children of the elementdecl
 * but also use in the child element to make the hierarchy of elementdecl.
 * therefore, constructor of the class provide two style.
 * </p>
 *
 * <p>
 * in DTD file, the representation of the elementdecl like is as follows.
 * <pre>
 * &lt;!ELEMENT elementdecl (CHILDREN)&gt;
 * </pre>
 * </p>
 *
 * @see ChildrenNode#ChildrenNode(int, char, Vector)
 * @see ChildrenNode#ChildrenNode(ElementDecl,String)
 */
public class ChildrenNode implements Children {

    /**
     * Holds ContentParticleImpl entries in declaration order; setCplistParent and the edit methods
     * cast to that class. occurrence is '?', '+', '*' or '\0' for no suffix.
     */
    Vector cplist;
    int type;
    char occurrence;
    DeclNode parent = null;

    //
    // Constructors
    //

    /**
     * creates ChildrenNode object.
     *
     * <p>
     * type can be one of the following 
     * <ul>
     * <li>{@link ContentParticle#CHOICE}</li>
     * <li>{@link ContentParticle#SEQ}</li>
     * </ul>
     * </p>
     *
     * @param type the type of the ChildrenNode
     * @param ch the character which represents occurence frequency
     * @param v the vector object which contains the information of child nodes.
     * @see ContentParticle
     */
    public ChildrenNode(int type, char ch, Vector v) {
        // Builds a group from particles that are already parsed, as parseCp does for a nested
        // group. The vector is stored as given, and its particles get this node as parent.
        this.type = type;
        this.occurrence = ch;
        this.cplist = v;

        // set pointer if child has children.
        setCplistParent(this);
    }

    /**
     * creates ChildrenNode object.
     *
     * <p>
     * the style of is the content of elemntdecl as follows.
     * <pre>
     *	 &lt;!ELEMENT elementdecl CHILDREN &gt;
     * </pre>
     * </p>
     *
     * @param elem the elementdecl which is corresponding to the ChildrenNode
     * @param contentspec the string value which is the children part of elementdecl.
     * @exception DTDException if the children part does not meet the DTD rule.
     */
    public ChildrenNode(ElementDecl elem, String contentspec) throws DTDException {
        this(elem, contentspec.toCharArray());
    }

    /**
     * creates ChildrenNode object.
     *
     * <p>
     * the style of is the content of elemntdecl as follows.
     * <pre>
     *	 &lt;!ELEMENT elementdecl CHILDREN &gt;
     * </pre>
     * </p>
     *
     * <p>
     * when the owner of elem is a DTDDocument, its System Id, Public Id
     * and encoding are also set up to the XReader.
     * </p>
     * 
     * @param elem the element declaration which is corresponding to the ChildrenNode
     * @param c the string value which is the children part of elementdecl.
     * @exception DTDException if the children part does not meet the DTD rule.
     */
    ChildrenNode(ElementDecl elem, char[] c) throws DTDException {

        XReader reader = XReader.createReader(c, null);
        DTDDecl owner = (elem == null) ? null : (DTDDecl)elem.getOwner();
        // Only a DTDDocument owner supplies ids and encoding. DTDDocument.fatal is handed this
        // reader when parsing fails.
        if(owner != null && owner instanceof DTDDocument) {
            DTDDocument dtdDoc = (DTDDocument)owner;
            reader.setPublicId(dtdDoc.publicId);
            reader.setSystemId(dtdDoc.systemId);
            reader.setEncoding(dtdDoc.getEncoding());
        }

        // Parsing comes first because it fills cplist, type and occurrence, and the links set
        // below read them.
        parseChildren(reader);

        if(elem instanceof ElementDeclNode) {
            ((ElementDeclNode)elem).type = ElementDecl.CHILDREN;
            ((ElementDeclNode)elem).children = this;
        }

        // set pointer if child has children.
        setCplistParent(this);

        // remember the declaration which owns this children node.
        this.parent = elem;
    }

    /**
     * Used when a parameter entity's value replaces a particle. The particle then holds this group
     * and its name is cleared, so getName no longer reports an element name.
     */
    ChildrenNode(DeclNode parent, XReader reader) throws DTDException {
        parseChildren(reader);

        if(parent instanceof ElementDeclNode) {
            ((ElementDeclNode)parent).type = ElementDecl.CHILDREN;
            ((ElementDeclNode)parent).children = this;
        }
        else if(parent instanceof ContentParticleImpl) {
            ((ContentParticleImpl)parent).children = this;
            ((ContentParticleImpl)parent).name = null;
        }

        // set pointer if child has children.
        setCplistParent(this);

        // remember the declaration which owns this children node.
        this.parent = parent;
    }

    //
    // About Parent of ContentParticle
    //

    void setCplistParent(ChildrenNode child) {
        // Walks the whole tree. Each particle's parent becomes the group holding it, and each
        // nested group's parent becomes the enclosing group. getLastOccurrence climbs these links.
        Vector cplist = child.getCPList();
        if(cplist == null) return;
        int size = cplist.size();
        for(int i = 0; i < size; i++) {
            ContentParticleImpl cp = (ContentParticleImpl)cplist.elementAt(i);
            cp.parent = child;
            ChildrenNode child2 = (ChildrenNode)cp.getChildren();
            if(child2 != null) {
                setCplistParent(child2);
                child2.parent = child;
            }
        }
    }

    //
    // main routin start
    //

    private final boolean parseChildren(XReader reader) throws DTDException {
        reader.peekWhitespace();
        if((cplist = parseChoiceOrSeq(reader)) == null)
            return false;
		
        // The suffix after ')' belongs to the whole group, e.g. '*' in (a | b)*.
        occurrence = getFrequency(reader);
        return true;
    }

    /**
     * Reads '(' cp, then ('|' cp)* or (',' cp)*, then ')'. The separator after the first particle
     * decides the kind. A different separator later leaves no ')' where one is required, so (a, b
     * | c) fails. A single particle such as (a) counts as SEQ.
     */
    private final Vector parseChoiceOrSeq(XReader reader) throws DTDException {
        ContentParticle cp;

	if(! reader.peekc('(')) {
	    DTDDocument.fatal("NEED_CHAR", reader, "(");
        }
        reader.peekWhitespace();
        Vector cplist = new Vector();
        cp = parseCp(reader);
        cplist.addElement(cp);
        reader.peekWhitespace();
		
        boolean hasChoice = false;
        if(reader.isChar('|')){
            while(reader.peekc('|')){
                reader.peekWhitespace();
                cp = parseCp(reader);
                cplist.addElement(cp);
                reader.peekWhitespace();
            }
            type = ContentParticle.CHOICE;
        }else if(reader.isChar(',')){
            while(reader.peekc(',')){
                reader.peekWhitespace();
                cp = parseCp(reader);
                cplist.addElement(cp);
                reader.peekWhitespace();
            }
            type = ContentParticle.SEQ;
        }else{
            type = ContentParticle.SEQ;
        }
		
        if (! reader.peekc(')')) {
	    DTDDocument.fatal("NEED_CHAR", reader, ")");
        }
		
        return cplist;
    }

    private final ContentParticle parseCp(XReader reader) throws DTDException {
        ContentParticle cp;

        if (reader.isChar('(')){
            // parseChoiceOrSeq writes this.type for the inner group. That value is passed to the
            // new node, and then the outer value is restored.
            int svType = type;
            Vector cplist = parseChoiceOrSeq(reader);
            char temp = getFrequency(reader);
            Children newch = new ChildrenNode(type, temp, cplist);
            type = svType;
            cp = new ContentParticleImpl(temp, newch);
        }else if (reader.peekc('%')) {
            String name = reader.peekXmlName();
            if (name == null)
		DTDDocument.fatal("NEED_ENTITY_NAME", reader);
            if (! reader.peekc(';'))
		DTDDocument.fatal("INVALID_ENTITY_REF", reader, new Object[] {name, ";"});
            cp = new ContentParticleImpl(name);
        }else{
            String tag = reader.peekXmlName();
            if (tag == null) {
		DTDDocument.fatal("NEED_ELEM_NAME", reader);
            }
            char temp = getFrequency(reader);
            cp = new ContentParticleImpl(temp, tag);
        }
        return cp;
    }

    /**
     * Consumes one character only if it is '?', '+' or '*'; otherwise the character is pushed back
     * and '\0' means no suffix.
     */
    private char getFrequency(XReader reader) {
        char c = reader.getc();
        if (c == '?' || c == '+' || c == '*'){
            return c;
        } else {
            reader.ungetc();
            return '\0';
        }
    }
	
    //
    // accessor start
    //

    public String toString(){
        StringBuffer sb = new StringBuffer();
        makeChildren(sb);
        return sb.toString();
    }

    /**
     * Writes e.g. (a , b?)+ for a SEQ or (a | b)* for a CHOICE. Any other type writes nothing.
     */
    void makeChildren(StringBuffer sb) {
        String slipt;
        if (type == ContentParticle.CHOICE)
            slipt = " | ";
        else if(type == ContentParticle.SEQ)
            slipt = " , ";
        else
            return;

        if (cplist == null)
            return;
        int size = cplist.size();
        sb.append('(');
        for(int i = 0; i < size; i++) {
            try {
                ContentParticle cp = (ContentParticle)cplist.elementAt(i);
                makeCp(cp, sb);
                // The separator goes only between particles, never after the last.
                if(i < size-1)
                    sb.append(slipt);
            }catch (Exception e) {
            }
        }
        sb.append(')');
        if(occurrence != '\0'){
            sb.append(occurrence);
        }
    }

    /**
     * Flattens names depth-first and drops group kind and suffixes: (a, (b | c)*) gives "a,b,c".
     * An entity reference contributes its entity name.
     */
    public String getSubTags() {
        if (cplist == null)
            return null;

        int size = cplist.size();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < size; i++) {
            ContentParticle cp = (ContentParticle)cplist.elementAt(i);
            ChildrenNode c = (ChildrenNode)cp.getChildren();
            if (c != null)
                sb.append(c.getSubTags());
            else
                sb.append(cp.getName());

            if(i < size-1)
                sb.append(',');
        }
        return sb.toString();
    }

    /**
     * Same depth-first order as getSubTags(), with names added to v instead of joined.
     */
    public void getSubTags(Vector v) {
        if (cplist == null)
            return;

        int size = cplist.size();
        for(int i = 0; i < size; i++) {
            ContentParticle cp = (ContentParticle)cplist.elementAt(i);
            ChildrenNode c = (ChildrenNode)cp.getChildren();
            if (c != null)
                c.getSubTags(v);
            else
                v.addElement(cp.getName());
        }
    }

    /**
     * name must not be null. Nested groups are searched before later siblings, and entity
     * references match by their entity name.
     */
    public boolean containsTag(String name) {
        if (cplist == null)
            return false;

        int size = cplist.size();
        for(int i = 0; i < size; i++) {
            ContentParticle cp = (ContentParticle)cplist.elementAt(i);
            ChildrenNode c = (ChildrenNode)cp.getChildren();
            if (c != null) {
                if (c.containsTag(name)) 
                    return true;
            } else {
                if (name.equals(cp.getName())) 
                    return true;
            }
        }
        
        return false;
    }

    /**
     * Returns the first particle named name in depth-first order, which may sit inside a nested
     * group.
     */
    public ContentParticle getContentParticle(String name) {
        if (cplist == null)
            return null;

        int size = cplist.size();
        for(int i = 0; i < size; i++) {
            ContentParticle cp = (ContentParticle)cplist.elementAt(i);
            ChildrenNode c = (ChildrenNode)cp.getChildren();
            if (c != null) {
                cp = c.getContentParticle(name);
                if (cp != null)
                    return cp;
            } else {
                if (name.equals(cp.getName())) 
                    return cp;
            }
        }
        
        return null;
    }

    /**
     * A nested group writes itself with its own suffix. Entity references are written as %name;
     * without a suffix, and a particle with neither name nor children writes nothing.
     */
    private final void makeCp(ContentParticle cp, StringBuffer sb) {
        Children child = cp.getChildren();
        if ( child != null  ) {
            sb.append(child.toString());
        } else {
            String name = cp.getName();
            if(name != null){
                if ( cp.isEntityRef()) {
                    sb.append('%');
                    sb.append(name);
                    sb.append(';');
                } else {
                    sb.append(name);
                    char c = cp.getOccurrence();
                    if(c != '\0'){
                        sb.append(c);
                    }
                }
            }
        }
    }


    /**
     * returns the vector object which is the children list.
     *
     * @return the vector object which is the children list.
     */
    public Vector getCPList() {
        return cplist;
    }

    /**
     * returns the occurrence character.
     *
     * @return the occurrence character.
     */
    public int getOccurrence() {
        // Widened to int; 0 means the group has no suffix.
        return (int)occurrence;
    }

    public void setOccurrence(char occurrence) {
        this.occurrence = occurrence;
    }

    /**
     * returns the type of the ChildrenNode.
     *
     * @return the type of the ChildrenNode.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean insertChild(String tagname, String refname) {
        return insertChild(tagname, refname, true);
    }

    /**
     * Inserts tagname before the first particle named refname, searching depth-first. Nested
     * groups are called with append false so that only the top call appends when refname is
     * absent. For (a, b), inserting x before b gives (a, x, b).
     */
    public boolean insertChild(String tagname, String refname, boolean append) {
        ContentParticleImpl cp;
        int size;
        
        // With no list yet, refname is ignored and the list starts with tagname alone.
        if (cplist == null) {
            cplist = new Vector();
            cplist.addElement(new ContentParticleImpl('\0', tagname));
            return true;
        }

        // No reference point: tagname goes at the end of this level.
        if(refname == null) {
            cplist.addElement(new ContentParticleImpl('\0', tagname));
            return true;
        }


        size = cplist.size();
        for(int i = 0; i < size; i++) {
            cp = (ContentParticleImpl)cplist.elementAt(i);
            if(cp.hasChildren()) {
                ChildrenNode child = (ChildrenNode)cp.getChildren();
                if (child.insertChild(tagname, refname, false)) 
                    return true;
            } else {
                if(refname.equals(cp.getName())) {
                    cplist.insertElementAt(new ContentParticleImpl('\0', tagname), i);
                    return true;
                }
            }
        }

        if (append) {
            cplist.addElement(new ContentParticleImpl('\0', tagname));
            return true;
        }

        return false;
    }

    /**
     * Removes only the first particle named tagname, depth-first. A nested group emptied this way
     * stays in the list.
     */
    public boolean removeChild(String tagname) {
        ContentParticleImpl cp;
        int size;
        
        if (cplist == null) {
            return false;
        }

        size = cplist.size();
        for(int i = 0; i < size; i++) {
            cp = (ContentParticleImpl)cplist.elementAt(i);
            if(cp.hasChildren()) {
                ChildrenNode child = (ChildrenNode)cp.getChildren();
                if (child.removeChild(tagname)) 
                    return true;
            } else {
                if(tagname.equals(cp.getName())) {
                    cplist.removeElementAt(i);
                    return true;
                }
            }
        }

        return false;
    }


    // DeclNode Interface start
    
    public int getNodeType() {
        // ContentParticleImpl.getLastOccurrence uses 30 to recognise a ChildrenNode while climbing
        // parents.
        return CHILDREN_DECL;
    }

    public String getNodeName() { 
        return "";
    }

    public DataTypeDecl getDataTypeDecl() {
        return null;
    }
    
    public DeclNode getParentDecl() {
        return parent;  
    }

    public DeclNode getOwner() {
        return null;
    }

    public String getNodeTypeName() {
        return "Children";
    }


    public static void main(String[] args) {
        try {
            ChildrenNode test = new ChildrenNode(null, "(#PCDATA | %PresInCont;)*" );
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
