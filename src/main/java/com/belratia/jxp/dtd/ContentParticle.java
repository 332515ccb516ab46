package com.belratia.jxp.dtd;

/**
 * the interface which provides the information of content particle.
 *
 * @see Children
 */
public interface ContentParticle extends DeclNode {

    /**
     * the constant which implies that the type of 
     * content particles in the ChildrenNode is `CHOICE´.
     */
    public final static int CHOICE = 0;

    /**
     * the constant which implies that the type of 
     * content particles in the ChildrenNode is `SEQ´.
     */
    public final static int SEQ = 1;

    /** 
     * the constant which implies that 
     * content particle has name value and does not have occurence.
     */
    public final static int NAME = 2;

    
    /**
     * returns occurence value.
     * @return occurence value.
     * @see com.belratia.jxp.dtd.Children
     */
    public char getOccurrence();

    /**
     * returns name value.
     * @return the name value.
     */
    public String getName();

    /**
     * returns whether the type of the ContentParticle 
     * is an isEntityRef or not.
     * @return whether the type of the ContentParticle 
     * is an isEntityRef or not.
     */
    public boolean isEntityRef();

    /**
     * returns children of the ContentParticle.
     * @return children of the ContentParticle.
     */
    public Children getChildren();

    /**
     * the method which determines whether the ContentParticle has children nodes.
     *
     * <p>
     * If this node does not have children, children means the element name in the
     * parenthesis which belong this node exaluated.
     * As an example, if this node is <code>&lt;!ELEMENT catalog (chapter) &gt;</code>,
     * chapter is the children of the node of catalog..
     * </p>
     *
     * @return boolean value which determines whether the ContentParticle has
     * children nodes.
     */
    public boolean hasChildren();
}
