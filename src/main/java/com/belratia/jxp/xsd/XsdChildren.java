/*
 * Declares a choice or sequence group of child declarations, with an occurrence marker and ways to
 * query and add members.
 */
package com.belratia.jxp.xsd;

import java.util.Vector;

public interface XsdChildren extends XsdDeclNode {
    public static final int CHOICE     = 0;
    public static final int SEQ      = 1;

    public Vector	getChildrenList();
    public int		getOccurrence();
    public int 		getType();
    public boolean	containsTag(String tagname);
    public String	getSubTags();
    public boolean	insertChild(XsdDeclNode xsddecl);
}
