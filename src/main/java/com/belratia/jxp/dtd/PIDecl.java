package com.belratia.jxp.dtd;

/**
 * Processing Instruction( <?...?> ) Node
 * 
 */
public interface PIDecl extends DeclNode
{
  /**
   * Returns the instruction contents string
   */
  public String getContents();
}
