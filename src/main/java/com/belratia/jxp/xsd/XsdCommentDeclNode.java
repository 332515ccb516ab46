/*
 * Represents one comment in a parsed schema as a leaf-like declaration node holding only its text.
 * The node answers the shared node interface with a fixed type code, the name "#comment" and no
 * data type. It prints itself back as a comment, and it keeps parent, owner and children
 * references that are set by callers.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * XSD Comment Declaration.
 *
 */
public class XsdCommentDeclNode implements XsdCommentDecl {
	//
	// コメント
	//
	String text;
	//
	// Childrenリストへの参照
	//
	XsdChildren children = null;
	//
	// 親
	//
	XsdDeclNode parent = null;
	//
	// スキーマ全体
	//
	XSDDecl xsd = null;
	//
	// このノードがトップレベルであれば、トップレベルの親XsdDeclNodeへのリファレンス
	//
	XsdDeclNode owner;

	/**
	 * Constractor.
	 */
	public XsdCommentDeclNode(String comment) {
		// The one-argument form leaves owner null, so getOwner reports no top-level owner.
		this.text = comment;
		this.owner = null;
	}
	/**
	 * Constractor.
	 */
	public XsdCommentDeclNode(XsdDeclNode owner, String comment) {
		// The owner is stored as given and is never changed afterwards.
		this.text = comment;
		this.owner = owner;
	}

	public int getNodeType() {
		return XSD_COMMENT;
	}
	public DataTypeDecl getDataTypeDecl() { return null; }
	public String getNodeName() { return "#comment"; }
	public String getComment() { return text; }
	public String toString() {
		// The text is wrapped with one space on each side, e.g. "note" becomes "<!-- note -->"
		// plus a newline; a null text prints as "null" inside the markers.
		return "<!-- " + text + " -->\n";
	}
	public XsdDeclNode getParentDecl() {
		return parent;
	}
	public void setParentDecl(XsdDeclNode decl) {
		parent = decl;
	}
	public XsdDeclNode getOwner() {
		return owner;
	}
	public String getNodeTypeName() { return "Comment"; }

	public XsdChildren getChildren() {
		return children;
	}
	public void setChildren(XsdChildren children) {
		this.children = children;
	}
	//
	// Childrenの有無をチェックする
	//
	public boolean hasChildren() {
		// Returns true only when a children object is set, its list is non-null and the list holds
		// at least one entry.
		if (children != null) {
			Vector childList = children.getChildrenList();
			if (childList != null && childList.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
