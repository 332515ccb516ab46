/*
 * Read-only indexed view of declaration nodes, with both DOM-style and vector-style accessors.
 */
package com.belratia.jxp.dtd;

public interface DeclNodeList
{
    public int getLength(); // for DOM
    public int size();
    public DeclNode item(int index);
    public DeclNode elementAt(int index);
} // DeclNodeList
