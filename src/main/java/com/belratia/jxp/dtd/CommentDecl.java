package com.belratia.jxp.dtd;

/**  
 * the interface which presents comment.
 */
public interface CommentDecl extends DeclNode {

    /**
     * return comment.
     * @return comment
     */
    public String getComment();

}
