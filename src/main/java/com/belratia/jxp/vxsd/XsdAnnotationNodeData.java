package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * The object is data of annotation node.
 *
 * <code>XsdAnnotationNodeData</code> class implements
 * <code>XDeclNodeData</code> class of xml schema annotation node.
 * The object is used for user object of the annotation node .
 *
 */
public class XsdAnnotationNodeData extends XDeclNodeData
{
	/** 
	 * Constructor for this class.
	 * @param nodename a node name
	 */
	public XsdAnnotationNodeData(String nodename)
	{
		// The node type is always 66, one of the neighbour types the move checks below accept, so
		// one annotation node may sit next to another.
		super(XSD_ANNOTATION_DECL,nodename);
	}
  /** 
   * Constructor for this class.
   * @param nodetype a node type
   * @param nodename a node name
   * @param nodevalue a node value
   */
  public XsdAnnotationNodeData(int nodetype,String nodename,Object nodevalue)
  {
    super( nodetype, nodename, nodevalue );
  }

  /** 
   * It creates new instance and it returns the object.
   * @return a new <code>XsdAnnotationNodeData</code> object
   */
	protected Object clone()
	{
		// The copy keeps only the node name, so its type falls back to 66 and no node value is
		// carried over, whatever the three-argument constructor set.
		return new XsdAnnotationNodeData(nodename);
	}
  
  /** 
   * An icon of annotation node.
   * @return a icon
   */
  public ImageIcon getImageIcon() 
  {
    return ImageLoader.load("annotation_s.gif", "AT");
  }

  /** 
   * Determination whether the node may move before.
   * @param parentNode a parent node
   * @param selectedNode a target node
   * @return a result
   */
	protected boolean canMoveToBefore
		( DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode )
	{
    XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
    int parentType = parent.getNodeType();
    // A move is allowed only under a parent of type 71, and only when getUpNodeType gives 69, 68
    // or 66. Under any other parent the node never moves up.
    if( parentType == XSD_SCHEMA_DECL ){
      int upNodeType = getUpNodeType(parentNode,selectedNode);
      return ( upNodeType == XSD_INCLUDE_DECL ||
               upNodeType == XSD_IMPORT_DECL ||
               upNodeType == XSD_ANNOTATION_DECL );
    }
    return false;
	}
  
  /** 
   * Determination whether the node may move after.
   * @param parentNode a parent node
   * @param selectedNode a target node
   * @return a result
   */
  protected boolean canMoveToAfter
    ( DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode )
  {
    XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
    int parentType = parent.getNodeType();
    // Same rule as canMoveToBefore, but it checks the type given by getDownNodeType.
    if( parentType == XSD_SCHEMA_DECL ){
      int downNodeType = getDownNodeType(parentNode,selectedNode);
      return ( downNodeType == XSD_INCLUDE_DECL ||
               downNodeType == XSD_IMPORT_DECL ||
               downNodeType == XSD_ANNOTATION_DECL );
    }
    return false;
  }

}
