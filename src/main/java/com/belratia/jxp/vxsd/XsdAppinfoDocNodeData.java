package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdAppinfoDoc;

import javax.swing.ImageIcon;

/**
 *
 * The object is data of appinfo and documentation node.
 *
 * <code>XsdAppinfoDocNodeData</code> class implements
 * <code>XDeclNodeData</code> class of xml schema appinfo/documentation node.
 * The object is used for user object of the appinfo/documentation node .
 *
 */
public class XsdAppinfoDocNodeData extends XDeclNodeData
{
	/**
	 * 0 means appinfo and 1 means documentation. With any other value setType leaves the node name
	 * as it was, and clone passes a null name.
	 */
	protected int type;
	protected String source = null;
	protected String lang = null;
	protected String text = null;

  /** 
	 * Constructor for this class.
   * @param type a node type
   * @param nodename a node name
   */
	public XsdAppinfoDocNodeData(int type,String nodename)
	{
		// Both kinds share node type 67, so only the type field tells appinfo from documentation.
		super(XSD_APPDOC_DECL,nodename);
		this.type = type;
	}
	
  /** 
	 * Constructor for this class.
   * @param decl an appinfo or documentation declaration
   */
	public XsdAppinfoDocNodeData(XsdAppinfoDoc decl)
	{
		super(XSD_APPDOC_DECL,decl.getNodeName());
		type = decl.getType();
		source = decl.getSource();
		lang = decl.getLang();
		text = decl.getText();
	}
	
	protected Object clone()
	{
    String name = null;
		if(type==XsdAppinfoDoc.APPINFO)  name = "appinfo";
		else if(type==XsdAppinfoDoc.DOCUMENTATION)  name = "documentation";

		// The name is rebuilt from type rather than copied, so it stays in step with the type in
		// the copy.
		XsdAppinfoDocNodeData ad = 
			new XsdAppinfoDocNodeData(type,name);
		ad.source = getSource();
		ad.lang = getLang();
		ad.text = getText();
		return ad;
	}  
  
	public void setType(int type)
	{ 
		this.type = type; 
		// Keeps the node name in step with the type, for the two known values only.
		if(type==XsdAppinfoDoc.APPINFO)  setNodeName("appinfo");
		if(type==XsdAppinfoDoc.DOCUMENTATION)  setNodeName("documentation");
	}
	public int getType(){ return type; }

	public String getSource(){ return source; }
	public void setSource(String source) { this.source = source; }
	
	public String getLang(){ return lang; }
	public void setLang(String lang) { this.lang = lang; }
	
	public String getText(){ return text; }
	public void setText(String text) { this.text = text; }

  public ImageIcon getImageIcon() 
	{
	  return ImageLoader.load("appinfo.gif", "SM");
	}
}
