/*
 * Infers a DTD from the element structure of one DOM document. The constructor walks the tree from
 * the root and stores one ElementEntity per distinct element name in this vector, in order of
 * first sight, with elementTable for lookup by name. Each entity's contents list records child
 * elements, non-blank text as #PCDATA, and attributes. getXML then renders these entries as DTD
 * text, and getElementDecls builds ElementDecl objects from the same entries.
 */
package com.belratia.jxp.dtd;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTDExtractor extends Vector {

  /**
   * Maps each element name to the same ElementEntity held in the vector, so a name is stored once
   * however often it appears.
   */
  Hashtable elementTable = new Hashtable();

  
  class ElementEntity {
     String elemname;
	 Vector contents;
	 /**
	  * Counts visits by extractNodeToDTD; an element never visited, such as <b/> with no children
	  * or attributes, keeps zero.
	  */
	 int occ = 0;
	 public ElementEntity(String name) {
	   elemname = name;	
	   contents = new Vector();
	 }
  }

  /**
   * Names are unique within one contents list, so a child element and an attribute with the same
   * name share a single entry.
   */
  class ContentsEntity {  
    protected String elemname;
    protected int elemtype;// single occurrence (0), repeated occurrence (1), attribute (2)
	ContentsEntity(String name) {
	  elemname = name;
	  elemtype = 0;
	}
  }


  public DTDExtractor(Document doc){
    Node root = doc.getDocumentElement();
	extractNodeToDTD(root);
	
	
  }


  private int findElementEntity( String name ) {
	int n = this.size();
	for(int i = 0; i < n; i++) {
	  if(name.equals(((ElementEntity)elementData[i]).elemname)) return i;
	}
	return -1;
  }


  /**
   * Returns the index of the entry with this name in a contents list, or -1 if there is none.
   */
  private int findSubName( Vector v, String name ){
    int n;
	n = v.size();
	for(int i = 0; i < v.size(); i++){
	  if(name.equals(((ContentsEntity)v.elementAt(i)).elemname)) return i;
	}
	return -1;
  }



  /**
   * Only element nodes are processed; other nodes pass through, and the result is always true.
   */
  private boolean extractNodeToDTD( Node node )
  {
    if(node.getNodeType() == Node.ELEMENT_NODE) {
	  String nname = node.getNodeName();

	  boolean multi = false;

      //1.1 Get the Element Entity object
	  ElementEntity pe = (ElementEntity)elementTable.get(nname);
	  
	  if(pe == null) {
	    pe = new ElementEntity(nname);
	    this.addElement(pe);
	    elementTable.put(nname, pe);
	  }

	  pe.occ++;
	
      //1.2 Scan sub nodes and Get sub element struct
	  NodeList children = node.getChildNodes();

      int nChildren = children.getLength();
	  Vector v = pe.contents;
	  String name;
	  for(int i = 0; i< nChildren; i++){ 
	    Node child = children.item(i);
		ContentsEntity se = null;
		int k;

		if(child.getNodeType() == Node.ELEMENT_NODE) {
		  name = child.getNodeName();
		  // Registers the child now so it is listed even if it is never recursed into.
		  if(elementTable.get(name) == null) {
	        ElementEntity spe = new ElementEntity(name);
	        this.addElement(spe);
	        elementTable.put(name, spe);
		  }
	      k = findSubName(v,name);
		  if( k < 0 ) {
		    se = new ContentsEntity(name);
		  }
		}else{
		  if(child.getNodeType() == Node.TEXT_NODE) {
		    String s = child.getNodeValue();
			// Whitespace-only text, such as indentation, is skipped so it never makes a parent
			// mixed.
			if(s == null||s.trim().equals("")) continue;

	        k = findSubName(v,"#PCDATA");
		    if( k < 0 ) {
		      se = new ContentsEntity("#PCDATA");
		    }

		  }else k = -1;
		}
	
	    
	    // Comments and other node types arrive here with k -1 and se null, so nothing is recorded
	    // for them.
	    if(k >= 0) {
		  se = (ContentsEntity)v.elementAt(k);

		  // Repeats are marked only during the parent's first visit: in <a><b/><b/></a> the second
		  // b finds index 0 while a.occ is 1, so b becomes repeated.
		  if(pe.occ < 2) se.elemtype = 1;
	    }else if(se != null) {
		  v.addElement(se);
	    }
	
	  }

	  //1.4 Scan Attributes
	  NamedNodeMap attrs = node.getAttributes();
	  // An attribute whose name already has an entry, either a child or an earlier attribute, adds
	  // nothing.
	  int n = attrs.getLength();
	  for(int i=0; i < n; i++){
	    Node child = attrs.item(i);
		int k = findSubName(v,child.getNodeName());
		if( k < 0 ) {
		  ContentsEntity se = new ContentsEntity(child.getNodeName());
		  se.elemtype = 2;
		  v.addElement(se);
		}
	  }
	  
      //2 Scan the sub node recursively
      for(int i=0;i<nChildren;i++){ 
	    Node child = children.item(i);
		// Text nodes and empty elements are not visited; their entries were created above.
		if(child.hasChildNodes() || child.hasAttributes()){
	      extractNodeToDTD(child);
		}
      }
	
    }
   return true;
  }


  /**
   * Writes every <!ELEMENT> line before any <!ATTLIST> line, both in first-sight order, and skips
   * entries whose getter returns null.
   */
  public String  getXML() {
    int max = this.size();
	StringBuffer buf = new StringBuffer();
	for(int i = 0; i < max; i++) {
	  String sn = getElementName(i);
	  String ec = getElementContents(i); 
	  if(ec != null) {
	    buf.append("<!ELEMENT ");
		buf.append(sn);
		buf.append(" ");
		buf.append(ec);
		buf.append(">\n");
	  }
	}
	
	for(int i = 0; i < max; i++) {
	  String sn = getElementName(i);
	  String ac = getAttributeContents(i); 
	  if(ac != null) {
	    buf.append("<!ATTLIST ");
		buf.append(sn);
		buf.append(" ");
		buf.append(ac);
		buf.append(">\n");
	  }
	}

	return buf.toString();
  }

  public ElementDecl[] getElementDecls(DTDDecl dtd)  {
    int n = this.size();
	ElementDecl[] res = new ElementDecl[n];
	for(int i = 0; i < n; i++){
      ElementEntity pe = (ElementEntity)elementAt(i);
      res[i] = getElementDecl(pe, dtd);
	}
    return res;
  }

  /**
   * Precedence: any #PCDATA gives mixed content with the child names, otherwise any child element
   * gives a sequence, otherwise EMPTY; attributes are then added to whichever node was built.
   */
  private ElementDecl getElementDecl(ElementEntity pe, DTDDecl dtd)  {
    String name = pe.elemname;
	Vector v = pe.contents;
	int i, n = v.size();
	boolean hasPCData = false;
	boolean hasElement = false;
	boolean hasAttr = false;


	Vector elem_names = new Vector();
	for(i = 0; i< n; i++){
	  ContentsEntity se = (ContentsEntity)v.elementAt(i);
	  if(se.elemname.equals("#PCDATA")) hasPCData=true;
	  else if(se.elemtype != 2){
	    elem_names.addElement(se.elemname);
		hasElement=true;
	  }else hasAttr=true;

	}


    ElementDeclNode elem = null;

	if(hasPCData){
      elem = new ElementDeclNode(dtd, name, elem_names);
	}else if(hasElement){
      Vector cplist = new Vector();

	  for(i = 0; i< n; i++){
	    ContentsEntity se = (ContentsEntity)v.elementAt(i);

		if(se.elemtype < 2) { 
		  // Single children get no marker and repeated ones get '*', so entries b (0) and c (1)
		  // become particles b and c*.
		  char occ = (se.elemtype == 0)?'\0':'*';
		  ContentParticleImpl cp = new ContentParticleImpl( occ, se.elemname);
	      cplist.addElement(cp);
		}
	  }

	  char occ = '\0';
      ChildrenNode ch = new ChildrenNode(Children.SEQ,occ,cplist);
      elem = new ElementDeclNode(dtd, name, ch);
	   
	  
	  
	}else{ // EMPTY	
      elem = new ElementDeclNode(dtd, name);
	}

	if(hasAttr){
	  for(i = 0; i< n; i++){
	    ContentsEntity se = (ContentsEntity)v.elementAt(i);
		
		if(se.elemtype == 2) { 
		  // Each attribute is typed CDATA with a REQUIRED default, and no value lists are
		  // inferred.
		  AttType atype =  new AttTypeImpl(AttType.CDATA, (Vector)null);
		  AttDefNode att = new AttDefNode(dtd, name,
		       se.elemname, atype, new AttDefaultImpl(AttDefault.REQUIRED)); //Attribute
	      elem.addAttDef(att);
		}
	  }
	}

	return elem;
	
  }


  public String  getElementName(int index) {
    int max = this.size() - 1; 

	if(index > max || index < 0) return null;

	ElementEntity pe = (ElementEntity)elementAt(index);

	return pe.elemname;
  }


  /**
   * Returns null when the entity has no entries or has only attributes.
   */
  public String  getElementContents(int index) {
    int max = this.size() - 1; 

	if(index > max || index < 0) return null;

	ElementEntity pe = (ElementEntity)elementAt(index);
	Vector v = pe.contents;
	int max1 = v.size()-1;
	if(max1 < 0) return null; //EMPTY
	boolean hasElement = false;
	StringBuffer buf = new StringBuffer("(");
	boolean hasPCData = false;
	// Builds a comma sequence and stops at the first #PCDATA, because mixed content is rebuilt
	// from scratch below.
	for(int i = 0; i <= max1; i++){
	  ContentsEntity se = (ContentsEntity)v.elementAt(i);
	  if(se.elemname.equals("#PCDATA")) {
	    hasPCData=true;
		break;
	  }

	  if(se.elemtype == 0){
	    if(hasElement) buf.append(",");
		hasElement = true;

	    buf.append(se.elemname);
	  }else if(se.elemtype == 1){
	    if(hasElement) buf.append(",");
		hasElement = true;

	    buf.append(se.elemname);
		buf.append("*");
	  }
	}
	if(hasPCData) {
      buf = new StringBuffer("(");
	  hasElement = false;
	  // A single entry here must be #PCDATA, which gives (#PCDATA), or (#PCDATA)* if it was marked
	  // repeated; otherwise the result is (#PCDATA|b|c)* without attributes.
	  if(max1 == 0){
        ContentsEntity se = (ContentsEntity)v.elementAt(0);
        buf.append(se.elemname);
	    hasElement = true;
		buf.append(')');
		if(se.elemtype == 1) buf.append('*');
	  }else{
	    buf.append("#PCDATA");
	    hasElement = true;
	    for(int i = 0; i <= max1; i++){
	      ContentsEntity se = (ContentsEntity)v.elementAt(i);
	      if(se.elemtype == 2 || se.elemname.equals("#PCDATA")) continue;
	      buf.append("|");
	      buf.append(se.elemname);
	    }
		buf.append(")*");
	  }
	}else{
	  buf.append(")");
	}

	if(hasElement) return buf.toString();
	return null;
  }

  /**
   * Joins one "name CDATA  #IMPLIED" line per attribute entry with newlines, in recorded order.
   */
  public String  getAttributeContents(int index) {
    int max = this.size() - 1; 

	if(index > max || index < 0) return null;

	ElementEntity pe = (ElementEntity)elementAt(index);
	Vector v = pe.contents;
	int max1 = v.size()-1;
	if(max1 < 0) return null;

	boolean hasElement = false;
	StringBuffer buf = new StringBuffer();

	for(int i = 0; i <= max1; i++){
	  ContentsEntity se = (ContentsEntity)v.elementAt(i);

	  if(se.elemtype == 2){
        if(hasElement) buf.append("\n");
		hasElement = true;
	    buf.append(se.elemname);
		
		buf.append(" CDATA  #IMPLIED");
	  }
	} 

	if(hasElement) return buf.toString();
	return null;
  }

 
}
