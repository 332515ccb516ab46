/*
 * Holds the tree-node data for a restriction or extension derivation: an int mode and an optional
 * base type reference. The node name follows the mode when setType receives one of those two
 * modes. The data can be built from a mode and name, from a mode, base and name, or from a
 * Derivation declaration's mode, name and base.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DerivationNodeData extends XDeclNodeData {
  protected int type;
  protected XsdTypeRef base = null;

  public DerivationNodeData( int type,
			     String name ) {
    super(XSD_DERIVATION_DECL, name);
    this.type = type;
  }

  public DerivationNodeData( Derivation decl ) {
    super(XSD_DERIVATION_DECL, decl.getName());
    this.type = decl.getDerivationMode();
    base = decl.getBase();
  }

  public DerivationNodeData( int type, XsdTypeRef base, String name ) {
    super(XSD_DERIVATION_DECL, name);
    this.type = type;
    this.base = base;
  }

  /**
   * The copy is named "restriction" only for RESTRICTION; every other mode, unknown ones included,
   * gets "extension". The copy holds the same XsdTypeRef object as this node.
   */
  protected Object clone() {
    DerivationNodeData dr = null;
    if (type == Derivation.RESTRICTION) {
      dr = new DerivationNodeData(type, "restriction");
    } else {
      dr = new DerivationNodeData(type, "extension");
    }
    dr.type = getType();
    dr.base = getBase();
    return dr;
  }

  /**
   * A mode other than RESTRICTION or EXTENSION is stored but leaves the node name unchanged.
   */
  public void setType(int type) {
    this.type = type;
    if (this.type == Derivation.RESTRICTION)
      setNodeName("restriction");
    else if (this.type == Derivation.EXTENSION)
      setNodeName("extension");
  }
  public int getType() { return type; }

  public XsdTypeRef getBase()	 { return base; }
  public void setBase(XsdTypeRef base) {
    this.base = base;
  }

  public ImageIcon getImageIcon() {
    return ImageLoader.load("derivation.gif", "SM");
  }

  /**
   * Moving is refused only when getUpNodeType reports an annotation declaration for this parent
   * and selection.
   */
  protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode) {
    int upNodeType = getUpNodeType(parentNode, selectedNode);
    return (upNodeType != XSD_ANNOTATION_DECL);
  }
}
