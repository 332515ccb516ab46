/*
 * Holds the tree-node data for the schema root declaration: the target namespace, version, block,
 * final and form defaults, and a prefix-to-namespace table. Built from an XSDDecl, it gives
 * missing schema properties defaults, adds the schema prefix to the table and passes each value
 * back to the declaration's Properties. Built from a SchemaDecl, it copies that declaration's
 * fields. getProperties casts nodevalue to Properties and sets its schemaPrefix entry to the node
 * name on every call, so a Properties object must be stored through setProperties first.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.util.Properties;
import com.belratia.jxp.xsd.SchemaDecl;
import com.belratia.jxp.xsd.XSDDecl;

import java.util.Hashtable;

import javax.swing.ImageIcon;

public class SchemaDeclNodeData extends XDeclNodeData {

	//---------------------------------------------------------------------
	//
	//  SchemaDecl variable
	//
	//---------------------------------------------------------------------

    protected String targetNamespace = null;
    /**
     * Maps a namespace prefix to its namespace; the XSDDecl constructor adds the schema prefix as
     * the first entry.
     */
    protected Hashtable xmlnsList = new Hashtable( 1 );
    protected String version = null;
    protected String finalDefault = null;
    protected String blockDefault = null;
    protected String elementFormDefault = null;
    protected String attributeFormDefault = null;


    //---------------------------------------------------------------------
    //
    //  SchemaDecl constructors
    //
    //---------------------------------------------------------------------
    public SchemaDeclNodeData( XSDDecl xsd ) {
        super( XSD_SCHEMA_DECL, "schema" );
		
        // Each of the five properties is read once, and any null gets a default before the table
        // entry and the write-back below.
        String prefix = xsd.getProperties().getValue( "schemaPrefix" );
        String instancePrefix = xsd.getProperties().getValue( "instancePrefix" );
        String schemaLocation = xsd.getProperties().getValue( "schemaLocation" );
        String pluralSchemaLocation = xsd.getProperties().getValue( "pluralSchemaLocation" );
        String pluralSchemaLocationURL = xsd.getProperties().getValue( "pluralSchemaLocationURL" );
        String nameSpace = "http://www.w3.org/2001/XMLSchema";
		
        if ( prefix == null ) {
            // With no schemaPrefix property, the table entry becomes "xsd" mapped to the schema
            // namespace.
            prefix = "xsd";
        }
        if ( instancePrefix == null ) {
            instancePrefix = "n";
        }
        if ( schemaLocation == null ) {
            schemaLocation = "http://";
        }
        if ( pluralSchemaLocation == null ) {
            pluralSchemaLocation = "";
        }
		
        if ( pluralSchemaLocationURL == null ) {
            pluralSchemaLocationURL = "";
        }
        xmlnsList.put( prefix, nameSpace );
		
        // Each of the five values, defaulted or not, is passed to repleace on the declaration's
        // Properties.
        Properties ps = xsd.getProperties();
        ps.repleace( "schemaPrefix" , prefix );
        ps.repleace( "instancePrefix" , instancePrefix );
        ps.repleace( "schemaLocation" , schemaLocation );
        ps.repleace( "pluralSchemaLocation" , pluralSchemaLocation );
        ps.repleace( "pluralSchemaLocationURL" , pluralSchemaLocationURL );
    }

    /**
     * Leaves the node type and name to the superclass's no-argument constructor.
     */
    public SchemaDeclNodeData() {
        super();
    }

    /**
     * Private, so clone is the only caller; clone then copies the remaining fields.
     */
    private SchemaDeclNodeData( String name ) {
        super( XSD_SCHEMA_DECL, name );
    }

    /**
     * Every field is copied by assignment, so the clone shares the same xmlnsList table and
     * nodevalue object, and a change through one node shows in the other.
     */
    protected Object clone() {
        SchemaDeclNodeData sc = new SchemaDeclNodeData( nodename );
        sc.nodevalue = nodevalue;
        sc.version = getVersion();
        sc.targetNamespace = getTargetNamespace();
        sc.finalDefault = getFinalDefault();
        sc.xmlnsList = getXmlnsList();
        sc.blockDefault = getBlockDefault();
        sc.elementFormDefault = getElementFormDefault();
        sc.attributeFormDefault = getAttributeFormDefault();
        return sc;
    }
	
    public void setTargetNamespace( String targetNamespace ) {
        this.targetNamespace = targetNamespace;	
    }
    public String getTargetNamespace() {
        return targetNamespace;	
    }
    public void setVersion( String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }
    public void setFinalDefault( String finalDefault) {
        this.finalDefault = finalDefault;
    }
    public String getFinalDefault() {
        return finalDefault;
    }
    public void setBlockDefault( String blockDefault ) {
        this.blockDefault = blockDefault;
    }
    public String getBlockDefault() {
        return blockDefault;
    }
    public void setElementFormDefault( String elementFormDefault ) {
        this.elementFormDefault = elementFormDefault;
    }
    public String getElementFormDefault() {
        return elementFormDefault;
    }
    public void setAttributeFormDefault( String attributeFormDefault ) {
        this.attributeFormDefault = attributeFormDefault;
    }
    public String getAttributeFormDefault() {
        return attributeFormDefault;
    }
    public Hashtable getXmlnsList() {
        return xmlnsList;
    }
    public void setXmlnsList( Hashtable xmlnsList ) {
        this.xmlnsList = xmlnsList;
    }

    public SchemaDeclNodeData( SchemaDecl decl ) {
        // Copies each schema attribute from the parsed declaration; no defaults are applied and no
        // Properties are touched.
        super( XSD_SCHEMA_DECL, decl.getName() );
        version = decl.getVersion();
        targetNamespace = decl.getTargetNamespace();
        finalDefault = decl.getFinalDefault();
        xmlnsList = decl.getXmlnsList();
        blockDefault = decl.getBlockDefault();
        elementFormDefault = decl.getElementFormDefault();
        attributeFormDefault = decl.getAttributeFormDefault();
    }

    public ImageIcon getImageIcon() {
        // The icon is fixed and does not depend on any field.
        return ImageLoader.load( "elementr.gif", "EL" );
    }

	public Properties getProperties() {
		// The cast fails unless nodevalue already holds a Properties object, and each call
		// overwrites schemaPrefix with the node name before the object is returned.
		Properties ps = (Properties)nodevalue;
        ps.repleace( "schemaPrefix", nodename);
		return (Properties)nodevalue;
	}
	
	public void setProperties( Properties properties ){
		// Replaces nodevalue without copying, so later getProperties calls modify this same
		// object.
		nodevalue = properties;
	}

	
}
