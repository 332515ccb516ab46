/*
 * Holds the editable fields of one entity declaration in the DTD tree: name and value from the
 * superclass, plus kind, parameter flag, public and system ids, and notation. getDeclMode turns
 * them into an EntityDeclNode for a given document. For a parameter entity that is not an internal
 * value, it loads the DTD named by the system id and caches it in exdtd until the system id
 * changes. It then answers name lists and parameter-entity values from that DTD.
 * getPerefEntityValue and repleaceEntity call each other to expand %name; references inside those
 * values.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.EntityDecl;
import com.belratia.jxp.dtd.EntityDeclNode;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**************************************************
 * <p><em>DTD Handling Classes Source File</em></p>
 * <p>Description : The <code>EntityDeclNodeData</code> Class 
 * handles entity reference declaration.</p>
 **************************************************/
public class EntityDeclNodeData extends DeclNodeData {

	/**
	 * Prefix for a relative system id when the referenced DTD is loaded.
	 */
	protected String refpath = null;

	protected String publicId = null;
	protected String systemId = null;
	protected String notationName = null;
	// 0: internal entity value
  protected int type = EntityDecl.ENTITYVALUE;

	/**
	 * True for a parameter entity; together with type, it decides whether the referenced DTD is
	 * consulted at all.
	 */
	protected boolean pedecl = false;

	/**
	 * Cache of the loaded external DTD; null means not loaded yet or the last load failed, and
	 * setSystemId clears it.
	 */
	protected DTDDocument exdtd = null;

	public EntityDeclNodeData(String entityName, 
	    	String entityValue, String refpath) {

		super(ENTITY_DECL, entityName, entityValue);
		this.type = EntityDecl.ENTITYVALUE;
		this.refpath = refpath;
	}
	
	public EntityDeclNodeData(EntityDecl decl, 
						String refpath) {
		super(ENTITY_DECL, decl.getNodeName(), decl.getEntityValue());	
		this.type = decl.getType();
		this.pedecl = decl.getPeDecl();
		this.publicId = decl.getPublicId();
		this.systemId = decl.getSystemId();
		this.notationName = decl.getNotationName();

		this.refpath = refpath;
	}

	/**
	 * Copies every field except the cached DTD, so a clone loads the external DTD again on first
	 * use.
	 */
	protected Object clone() {
		EntityDeclNodeData data = 
			new EntityDeclNodeData(nodename, (String)nodevalue, refpath);
		data.type = this.type;
		data.pedecl = this.pedecl;
		data.publicId = this.publicId;
		data.systemId = this.systemId;
		data.notationName = this.notationName;
		return data;
	}

	public String getEntityName() {
		return nodename;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getNotationName() {
		return notationName;
	}

	public int getType() {
		return type;
	}

	public boolean getPeDecl() {
		return pedecl;
	}

	public String getEntityValue() {
		return (String) nodevalue;
	}

	/**
	 * Picks the constructor by kind. An internal entity passes its value, SYSTEM passes no public
	 * id, and any other kind passes both ids; the external forms also pass the notation name.
	 */
	public DeclNode getDeclMode(DTDDocument dtd) {
		int type = getType();
		if (type == EntityDecl.ENTITYVALUE) {
			return new EntityDeclNode(dtd, nodename, getPeDecl(), (String)nodevalue);
		} else if (type == EntityDecl.SYSTEM) {
			return new EntityDeclNode(dtd, nodename, getPeDecl(), null, getSystemId(), getNotationName());
		} else {
			return new EntityDeclNode(dtd, nodename, getPeDecl(), getPublicId(), getSystemId(), getNotationName());
		}
	}

	public void setEntityName(String entityname) {
		nodename = entityname;
	}

	public void setPublicId(String pulicId) {
		this.publicId = pulicId;
	}

	public void setSystemId(String systemId) {
		exdtd = null;
		this.systemId = systemId;
	}

	public void setNotationName(String notationName) {
		this.notationName = notationName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPeDecl(boolean pedecl) {
		this.pedecl = pedecl;
	}

	public void setEntityValue(String entityvalue) {
		this.nodevalue = entityvalue;
	}

	/*************************************************************
	 * Gets the Icon which is hold in this node
	 ************************************************************/
	public ImageIcon getImageIcon() {
		return ImageLoader.load("entity.gif", "ENTITY");
	}

	// 外部参照DTDを読み出す
	public DTDDocument loadRefrenceDeclNode() {
		if (exdtd != null) {
			return exdtd;
		}
		if (systemId == null) return null;
		// サーバる場合、httpからとってくるルーチンも必要
		int k = systemId.indexOf(":");
		String address;
		if (refpath != null && k <= 0) {
			address = refpath + systemId;
		} else {
			address = systemId;
		}
		exdtd = new DTDDocument();
		// Any exception during loading resets the cache to null. A failed load therefore returns
		// null now and is tried again on the next call.
		try {
			exdtd.load(address);
		} catch (IOException e) {
			exdtd = null;
			return null;
		} catch (Exception e) {
			exdtd = null;
			return null;
		}
		// Parameter references in the loaded document are resolved before it is returned.
		exdtd.resolveParameterRefrance();
		return exdtd;
	}

	/*************************************************************
	 * vector にTreeNodeで定義された, <br>
	 * すべてのTokenNameを追加する (個別のTree用).
	 * @param type Declaration Type
	 * @param vector contains all token names
	 ************************************************************/
	public void addAllDeclNodes(int type, Vector vector) {
		// Appends the names of every declaration of the given node type in the external DTD,
		// without clearing the vector. Internal entities, general entities and failed loads add
		// nothing.
		if (!pedecl || this.type == EntityDecl.ENTITYVALUE) return;
		if (loadRefrenceDeclNode() == null) return;
		DeclNodeList nodes = exdtd.getAllDeclNode();
		int n = nodes.size();
		for(int i = 0; i < n; i++) {
			DeclNode node = nodes.item(i);
			if (node.getNodeType() == type) {
				vector.addElement(node.getNodeName());
			}
		}
	}

	/*************************************************************
	 * vector にTreeNodeで定義された, <br>
	 * すべてのTokenNameを追加する (個別のTree用).
	 * @param vector contains all token names
	 ************************************************************/
	public void addAllElements(Vector vector) {
		if (!pedecl || type == EntityDecl.ENTITYVALUE) return;
		if (loadRefrenceDeclNode() == null) return;
		Enumeration em = exdtd.getAllElementDecls();
		while (em.hasMoreElements()) {
			DeclNode node = (DeclNode)em.nextElement();
			vector.addElement(node.getNodeName());
		}
	}

	/*************************************************************
	 * vector にTreeNodeで定義された, <br>
	 * すべてのTokenNameを追加する (個別のTree用).
	 * @param vector contains all token names
	 ************************************************************/
	public void addAllValueEntitys(Vector vector) {
		if (!pedecl || type == EntityDecl.ENTITYVALUE) return;
		if (loadRefrenceDeclNode() == null) return;
		Enumeration em = exdtd.getAllEntityDecls();
		while (em.hasMoreElements()) {
			EntityDecl node = (EntityDecl)em.nextElement();
			// Lists only internal parameter entities of the external DTD; addAllPerefEntitys lists
			// the remaining parameter entities.
			if (node.getPeDecl() && node.getType() == EntityDecl.ENTITYVALUE) {
				vector.addElement(node.getNodeName());
			}
		}
	}

	/*************************************************************
	 * vector にTreeNodeで定義された, <br>
	 * すべてのTokenNameを追加する (個別のTree用).
	 * @param vector contains all token names
	 ************************************************************/
	public void addAllPerefEntitys(Vector vector) {
		if (!pedecl || type == EntityDecl.ENTITYVALUE) return;
		if (loadRefrenceDeclNode() == null) return;
		Enumeration em = exdtd.getAllEntityDecls();
		while (em.hasMoreElements()) {
			EntityDecl node = (EntityDecl)em.nextElement();
			if (node.getPeDecl() && node.getType() != EntityDecl.ENTITYVALUE) {
				vector.addElement(node.getNodeName());
			}
		}
	}

	// get perameter entity value
	/*************************************************************
	 * Find Perameter with specified name in including 
	 * DTD documents.
	 * @param entityName Perameter name.
	 * @return value
	 ************************************************************/
	public String getPerefEntityValue(String entityName) {
		// Returns null unless this is an external parameter entity, its DTD loads, and the name
		// there belongs to an internal parameter entity. The value found is returned with its own
		// references expanded.
		if (!pedecl || type == EntityDecl.ENTITYVALUE) return null;
		if (loadRefrenceDeclNode() == null) return null;
		EntityDecl data = exdtd.getEntityDecl(entityName);
		if (data == null) return null;
		if (data.getPeDecl() && data.getType() == EntityDecl.ENTITYVALUE) {
			String value = data.getEntityValue();
			value = repleaceEntity(value);
			return value;
		}
		return null;
	}

	/*************************************************************
	 * Perameter参照を置き換える
	 * @param entityValue
	 * @return repreaced
	 ************************************************************/
	String repleaceEntity(String entityValue) {
		// Copies the text up to each %, then takes the name up to the next ; and replaces %name;
		// with its expanded value. When no value is found, %name; is kept as written. For example,
		// with x valued 1, a%x;b gives a1b, and an empty reference %; is copied as is.
		int pos1 = entityValue.indexOf("%");
		if (pos1 < 0) return entityValue;
		int pos = 0;
		StringBuffer sb = new StringBuffer();
		while (pos1 >= 0) {
			sb.append(entityValue.substring(pos, pos1));
			pos = pos1 + 1;
			pos1 = entityValue.indexOf(";", pos);
			if (pos1 > pos) {
				String entity = entityValue.substring(pos, pos1);
				String value = getPerefEntityValue(entity);
				if (value != null) {
					value = repleaceEntity(value);
				}
				if (value != null) {
					sb.append(value);
				} else {
					sb.append('%');
					sb.append(entity);
					sb.append(';');
				}
				pos = pos1 + 1;
			} else if (pos1 == pos) {
				sb.append("%;");
				pos++;
			} else {
				// no terminating ';': keep the rest, including '%', unchanged
				pos--;
				break;
			}
			pos1 = entityValue.indexOf("%", pos);
		}
		sb.append(entityValue.substring(pos));
		return sb.toString();
	}
}
