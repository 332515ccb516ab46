package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

/**
 * the class which provides the information of content particles.
 *
 * @see com.belratia.jxp.dtd.Children
 */
public class ContentParticleImpl implements ContentParticle {

    /**
     * name is an element name or, when isEntityRef is set, a parameter entity name. It is null for
     * a particle that holds a nested group.
     */
    String name = null;
    boolean isEntityRef = false;
    char occurrence = '\0';
    Children children = null;
    DeclNode parent = null;

    /**
     * constructs the class ContentParticle.
     *
     * @param occurrence the value which represents the number of occurence
     * @param name the name corresponding to the ContentParticle.
     */
    public ContentParticleImpl(char occurrence, String name) {
        super();
        this.occurrence = occurrence;
        this.name = name;
        this.isEntityRef = false;
    }

    /**
     * constructs ContentParticle by a parameter entityname.
     *
     * @param entityname the name of the entity
     */
    public ContentParticleImpl(String entityname) {
        super();
        this.name = entityname;
        this.isEntityRef = true;
    }

    /**
     * Group particle: name stays null, so makeCp and the lookups use the children instead.
     */
    public ContentParticleImpl(char occurrence, Children children) {
        super();
        this.occurrence = occurrence;
        this.children = children;
    }

    //
    // accessor start
    //

    // *? +? ´
    public char getOccurrence() {
        return occurrence;
    }

    /**
     * return last ocurrence of the content particle which is
     * not `*´ or `+´
     * <pre>
     * <!ELEMENT elem3 (#PCDATA | child1+ | (a, b+)* | (a?, b*))
     * <!ELEMENT child1 (#PCDATA | a?| b)*>
     * <!ELEMENT a (#PCDATA)>
     * <!ELEMENT b (#PCDATA)>
     * </pre>
     * In following case, getOcurrence returns following values.
     * <li>
     *   <ul> elem3 = '\0'</ul>
     *   <ul> child1 = '*'</ul>
     *   <ul> a = '\0'</ul>
     *   <ul> b = '+'</ul>
     * </li>
     */
    public char getLastOccurrence() {

        // An own '*' or '+' wins at once. Otherwise the first non-'\0' suffix found on the way up
        // is returned. For a? inside (a?, b)* the result is '*'; with no suffix above, it is '?'.
        char option = occurrence;
        if(option == '*' || option == '+') return option;

        option = occurrence;
        DeclNode p = parent;
        while( p != null ) {

            // 30 marks a ChildrenNode and 31 a ContentParticleImpl. Any other parent type ends the
            // climb, and the particle's own suffix is returned.
            if(p.getNodeType() == CHILDREN_DECL) {
                char occ = (char)((ChildrenNode)p).getOccurrence();
                if(occ != '\0')
                    return occ;
                p = p.getParentDecl();
            }
            else if(p.getNodeType() == CP_DECL) {
                char occ = ((ContentParticleImpl)p).getOccurrence();
                if(occ != '\0') 
                    return occ;
                p = p.getParentDecl();
            }
            else
                p = null;
        }

        return option;
    }

    void setOccurrence(char value) {
        this.occurrence = value;
    }

    public String getName() {
        return name;
    }

    public boolean isEntityRef() {
        return isEntityRef;
    }

    public Children getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null;
    }

    // DeclNode Interface start
    
    public int getNodeType() {
        return CP_DECL;
    }

    public String getNodeName() {
        return this.name;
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
        return "CPDecl";
    }


    //
    // Replace the parameter eneitries
    //

    void repleaceEntity(DTDDecl parent) throws DTDException {

        // Only entity references change. A value starting with '(' is parsed as a group. A value
        // with ',' or '|' after its first character is wrapped, so "a | b" is read as "(a | b)".
        // Anything else is read as a name with an optional suffix.
        if(isEntityRef) {

            EntityDeclNode decl 
                = (EntityDeclNode)parent.getEntityDecl(name);
            String value = decl.getEntityValue();
            if(value != null) {

                if(value.startsWith("(")) { // Children value
                    XReader reader = XReader.createReader(value.toCharArray(), null);
                    ChildrenNode children = new ChildrenNode(this, reader);
                    // Cleared so makeCp writes the new group instead of %name;, and a second call
                    // does nothing.
                    this.isEntityRef = false;
                    this.name = null;
                }
                else if(value.indexOf(",") > 0 || value.indexOf("|") > 0) {

                    StringBuffer sb = new StringBuffer();
                    sb.append('(');
                    sb.append(value);
                    sb.append(')');

                    XReader reader = XReader.createReader(sb.toString().toCharArray(), null);
                    ChildrenNode children = new ChildrenNode(this, reader);
                    this.isEntityRef = false;
                    this.name = null;
                }
                else { // Name Start
                    XReader reader = XReader.createReader(value.toCharArray(), null);
                    name = reader.peekXmlName();
                    // Only the first suffix character after the name is read; without one,
                    // occurrence is reset to '\0'.
                    if(reader.peekc('+')) occurrence = '+';
                    else if(reader.peekc('*')) occurrence = '*';
                    else if(reader.peekc('?')) occurrence = '?';
                    else occurrence = '\0';
                    this.isEntityRef = false;
                }
            }
        }
    }

}
