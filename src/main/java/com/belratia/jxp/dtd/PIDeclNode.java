package com.belratia.jxp.dtd;

import com.belratia.common.lang.DataTypeDecl;

/**
 * Processing Instruction( <?...?> ) Node
 * 
 */
public class PIDeclNode implements PIDecl
{
  String text;
  DTDDecl dtd = null;
  String name;

  /**
   * Create instance
   *
   * @param name	name of instruction name
   * @param text	instruction contents
   */
  public PIDeclNode( String name, String text )
  {
    // A node built without a dtd returns null from getOwner.
    this.text = text;
    this.dtd = null;
    this.name = name;
  }

  /**
   * Create instance
   *
   * @param dtd  Parent DTD document
   * @param name name of instruction name
   * @param text instruction contents
   */
  public PIDeclNode( DTDDecl dtd, String name, String text )
  {
    this.text = text;
    this.dtd = dtd;
    this.name = name;
  }

  /**
   * Processing-instruction node type code.
   */
  public int getNodeType() { return PROCESSING_INSTRUCTION; }

  public DataTypeDecl getDataTypeDecl() { return null; }

  public String getNodeName() { return name; }

  /**
   * Returns the instruction contents string
   */
  public String getContents() { return text; }

  /**
   * Returns tag string
   */
  public String toString()
  {
    // A single space always separates name and text, so an empty text still leaves a trailing
    // space.
    return "<?" + name + " " + text + "?>";
  }

  /**
   * Link to Parent Node
   */
  public DeclNode getParentDecl() { return null; }

  public String getNodeTypeName() { return "PIDecl"; }

  /**
   * Link to Parent Schema Node
   */
  public DeclNode getOwner()
  {
    return dtd;
  }

}
