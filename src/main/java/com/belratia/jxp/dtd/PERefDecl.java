package com.belratia.jxp.dtd;

/**
 * Parameter entity reference node.
 */
public interface PERefDecl extends DeclNode
{
  /**
   * Returns the copy typed as a parameter entity reference.
   */
  public PERefDecl cloneNode( boolean deep );

  /**
   * Returns EntityDecl object
   */
  public EntityDecl getEntityDecl();
}
