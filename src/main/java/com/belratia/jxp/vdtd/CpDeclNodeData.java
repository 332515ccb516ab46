/*
 * Tree-node data for one content particle, which is either an element name or a parameter-entity
 * reference, plus an occurrence code that is 0 or a character such as '+', '?' or '*'. The
 * name-and-occurrence constructor recognises the "%name;" form, strips it to the bare name and
 * sets the entity flag. toString adds the bracketed occurrence only for element references, and
 * getImageIcon picks the icon by the entity flag.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.ContentParticle;

import javax.swing.ImageIcon;

/**
 * CpDeclNodeData
 *
 */
public class CpDeclNodeData extends DeclNodeData
{
    int occurrence = 0;
    // is entiti flag
    boolean isEntity = false;

    /**
     * Consructor
     */
    public CpDeclNodeData(String name) {
        // Delegates so that a "%name;" string is also recognised here.
        this(name, 0);
    }

    /**
     * Consructor
     */
    public CpDeclNodeData(String name, boolean isEntity) {
        super(CP_DECL, name);
        this.isEntity = isEntity;
    }

    /**
     * Consructor
     */
    public CpDeclNodeData(String name, int occurrence) {
        super(CP_DECL, name);
        // For example, "%inline;" becomes the node name "inline" with isEntity true; "para" is
        // kept as it is.
        if (name.startsWith("%") && name.endsWith(";")) {
            nodename = name.substring(1, name.length() - 1);
            isEntity = true;
        }
        else {
            isEntity = false;
        }
        this.occurrence = occurrence;
    }

    /**
     * Consructor
     */
    public CpDeclNodeData(ContentParticle cp) {
        super(CP_DECL, cp.getName());
        if (cp.isEntityRef()) {
            // Entity references keep occurrence 0; only element particles take the particle's
            // occurrence.
            isEntity = true;
        }
        else {
            occurrence = cp.getOccurrence();
        }
    }

    protected Object clone() {
        // The copy goes through the name constructor, then takes this node's entity flag and
        // occurrence, overriding whatever that constructor derived.
        CpDeclNodeData cp = new CpDeclNodeData(nodename);
        cp.isEntity = isEntity;
        cp.occurrence = occurrence;
        return cp;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public String toString() {
        // For example, "para" with '*' gives "para[*]". An entity reference shows only its name,
        // even if an occurrence was set.
        if (occurrence != 0 && isEntity == false) {
            return nodename + "[" + String.valueOf((char)occurrence) + "]";
        }
        return nodename;
    }

    public boolean isEntity() {
        return isEntity;
    }

    public void setIsEntity(boolean b) {
        isEntity = b;
    }

    public void setEntityName(String name) {
        // Stores the bare name and sets the entity flag; the occurrence is left unchanged.
        nodename = name; 
        isEntity = true;
    }

    public ImageIcon getImageIcon() {
        if (isEntity) {
            return ImageLoader.load("peref.gif", "PEREF");
        }
        else {
            return ImageLoader.load("element.gif", "EL");
        }
    }
}
