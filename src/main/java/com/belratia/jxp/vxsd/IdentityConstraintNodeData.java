/*
 * Holds the tree-node data for an identity constraint: an int kind and, for key references, the
 * name of the referred constraint. The data is built either from a kind and name or from an
 * IdentityConstraint declaration. The kind chooses the tree icon.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.IdentityConstraint;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class IdentityConstraintNodeData extends XDeclNodeData {
  protected int type;
  protected String refer = null;

  public IdentityConstraintNodeData( int type, String name ) {
    super(XSD_IDENTITY_DECL, name);
    this.type = type;
  }

  public IdentityConstraintNodeData( IdentityConstraint decl ) {
    super(XSD_IDENTITY_DECL, decl.getName());
    this.type = decl.getType();
    // refer is copied only for KEYREF; for every other kind it stays null.
    if (this.type == IdentityConstraint.KEYREF)
      refer = decl.getRefer();
  }

  protected Object clone() {
    IdentityConstraintNodeData ic = new IdentityConstraintNodeData(
	getType(), nodename);
    ic.refer = getRefer();
    return ic;
  }

  public void setType(int type) { this.type = type; }
  public int getType() { return type; }

  public String getRefer()	 { return refer; }
  public void setRefer(String refer) { this.refer = refer; }

  public ImageIcon getImageIcon() {
      // KEYREF and KEY each have their own icon; any other kind gets the unique icon.
      if (type == IdentityConstraint.KEYREF)
	  return ImageLoader.load("keyref.gif", "SM");
      else if (type == IdentityConstraint.KEY)
	  return ImageLoader.load("key.gif", "SM");
      else
	  return ImageLoader.load("unique.gif", "SM");
  }  

  /**
   * Moving is refused when getUpNodeType reports an annotation, simpleType or complexType
   * declaration.
   */
  protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode) {
    int upNodeType = getUpNodeType(parentNode, selectedNode);
    return (upNodeType != XSD_ANNOTATION_DECL &&
	    upNodeType != XSD_SIMPLETYPE_DECL &&
	    upNodeType != XSD_COMPLEXTYPE_DECL);
  }
}
