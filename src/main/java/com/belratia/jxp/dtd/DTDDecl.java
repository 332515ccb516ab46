package com.belratia.jxp.dtd;

import com.belratia.common.util.Properties;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * the interface which presents a DTD file.
 */
public interface DTDDecl extends DeclNode {

    //
    // - Factory Method of Document
    //

    public ElementDecl createElementDecl(String name, String inContent)
	throws DTDException;

    public AttlistDecl createAttListDecl(String ename, String aname)
	throws DTDException;

    /**
     * isPEntity marks a parameter entity, the kind referenced as %name; in content models.
     */
    public EntityDecl createEntityDecl(String name, String inValue, boolean isPEntity)
	throws DTDException;

    public NotationDecl createNotationDecl(String name, String nExternalID)
	throws DTDException;

    //
    // - DOM Method of Document
    //
	
    public void appendChild(DeclNode newChild) throws DTDException;

    public String getURL();
    public void setURL(String url);

    /**
     * Gets the first child declaration under this declaration, if any. 
     *
     * @return first child node which is the first available node in the list of child nodes.
     */
    public DeclNode getFirstChild();

    /**
     * Gets the last child declaration under this declaration, if any. 
     *
     * @return last child node which is the last available node in the list of child nodes.
     */
    public DeclNode getLastChild();


    /**
     * Gets the declaration name of this declaration.
     *
     * @return The declaration name.
     */
    String getNodeName();

    /**
     * Gets the root element declaration of DTD file.
     * This method is the convenient way to get the root node.
     *
     * @return The root element of DTD file
     */
    ElementDecl getRootElement() ;

    /**
     * Gets the type of declaration. 
     *
     * @return The type of this declaration.
     */
    public int getNodeType();
	
    public Properties getProperties();
    public void putProperty(String key, String value);
	
    public String getVersion();

    /**
     * ChildrenNode copies a DTDDocument's encoding, together with its public and system id, into
     * every reader it parses with.
     */
    public String getEncoding();	

    public Document getOwnerDocument();

    /**
     * Gets the declaration immediately preceding this declaration.
     *
     * @return previous child node which is the child preceding this node.  
     */
    public DeclNode getPreviousSibling();

    /**
     * Gets the declaration immediately following this declaration to get 
     * in this list.
     *
     * @return next child node which is the child following this node.  
     */
    public DeclNode getNextSibling();


    public boolean hasChildNodes();

    /**
     * Inserts the node newChild immediately before the node refChild.
     *
     * @param newChild The declaration node to be inserted 
     * @param refChild The refchild declaration before which newChild is inserted.
     *
     */
    public void insertBefore(DeclNode newChild, DeclNode refChild) throws DTDException;

    /**
     * Inserts the node newChild into the specified position.
     *
     * @param newChild The declaration node to be inserted 
     * @param pos The position which the new Child is inserted.
     *
     */
    public void insertBefore(DeclNode newChild, int pos) throws DTDException;


    /**
     * Removes the child node indicated by child.
     *
     * @param child The declaration node to be removed 
     *
     */
    public void removeChild(DeclNode child);

    /**
     * Gets the declaration immediately preceding the given declaration.
     * @param child The declaration node 
     *
     */
    public DeclNode getPreviousChild(DeclNode child);

    /**
     * Gets the declaration immediately following the given declaration.
     * @param child The declaration node 
     *
     */
    public DeclNode getNextChild(DeclNode child);


    //
    // XPointer
    //
    public DeclNodeList getAllDeclNode();
    public Vector getAllDeclName();
    public boolean containsKey(String key);
    /**
     * Counterpart of containsKey: the key that containsKey accepts is the one used here.
     */
    public DeclNode getDeclNodeByKey(String key);
	

    //
    // Method for the family of AttlistDecl
    //
    public DeclNodeList getAttListDecls(String name);

    public AttDef getAttListDecl(String name, String attName);

    /**
     * Looked up by the element's declared name.
     */
    public ElementDecl getElementDecl(String name);
    /**
     * ContentParticleImpl.repleaceEntity casts the result to EntityDeclNode and reads its value,
     * so a referenced name is expected to be declared.
     */
    public EntityDecl getEntityDecl(String name);

    public Enumeration getAllEntityDecls();
    public Enumeration getAllElementDecls();

    /**
     * Takes the name of the parent element declaration.
     */
    public DeclNodeList getSubElementDecls(String name);

    //
    // Resolv Parameter Reference
    //
    public void resolveParameterRefrance();
	
    //
    // Resolv Entity Reference
    //
    public void resolveEntity();
	
    //
    // Resolv Hierarchy
    //
    public void resolveHierarchy();
	
    //
    // Save and Load
    //
    public boolean load(String filename) throws DTDException, IOException;
    public void save(String filename) throws IOException;
    public void loadByXML(String filename) throws DTDException, IOException;
    public void write(Writer writer) throws IOException;
    /**
     * isIndent selects indented output; write(Writer) takes no flag.
     */
    public void write(Writer writer, boolean isIndent) throws IOException;

    /**
     * ChildrenNode reads a DTDDocument's publicId and systemId fields directly, not through these
     * methods.
     */
    public String getPublicId();
    public String getSystemId();

    public String getAbsolutePath(String[] prev_det, char ch);

}
