package com.belratia.msg.fix;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.vdtd.DeclNodeData;

import javax.swing.ImageIcon;

/**
 * is node data class which has a record declaration  object
 */
public class RecordDeclNodeData extends DeclNodeData {

	/**
	 * Holds the char code taken from RecordDecl ('*', '+' or '?'), with 0 meaning none.
	 */
	int occurrence = 0;
	protected FixMetaData dtDecl = null;


	public RecordDeclNodeData(String name) {
		super(FixSchema.RECORD_DECL, name);
		this.occurrence = 0;
		if (this.dtDecl == null) {
			this.dtDecl = new FixMetaData();
		}
		this.nodevalue = this.dtDecl;
	}


	public RecordDeclNodeData(RecordDecl record) {
		super(FixSchema.RECORD_DECL, record.getName());
		this.occurrence = record.getOccurrence();
		// A null DataTypeDecl passes through unchanged.
		this.dtDecl = (FixMetaData)record.getDataTypeDecl();
		this.nodevalue = this.dtDecl;
	}


    /*
	 * clone method
	 */
    protected Object clone() {
        RecordDeclNodeData rec = new RecordDeclNodeData(nodename);
        rec.occurrence = this.occurrence;
        if (nodevalue != null) {
            rec.nodevalue = ((DataTypeDecl)nodevalue).clone();
        }
        return rec;
    }


    /**
     * gets data type of this element
     * @return	XML Data Type Declaration
     */
	public DataTypeDecl getDataTypeDecl() {
        return (DataTypeDecl)nodevalue;
	}


    /**
     * sets XML Data Type Declaration
     * @param	dtDecl	XML Data Type Declaration
     */
    public void setDataTypeDecl(DataTypeDecl dtDecl) {
		// The dtDecl field is not updated here.
		nodevalue = dtDecl;
    }


	public ImageIcon getImageIcon() {
		return ImageLoader.load("record.gif", "RE");
	}


	public int getOccurrence() {
		return occurrence;
	}


	public void setOccurrence(int occurrence) {
		this.occurrence = occurrence;
	}


	public String toString() {
		if (occurrence != 0) {
			// For example, name "Rec" with occurrence '+' gives "Rec[+]".
			return nodename+"["+String.valueOf((char)occurrence)+"]";
		} else {
			return nodename;
		}
	}


    public int getNodeType() {
    	return FixSchema.RECORD_DECL;
    }

}
