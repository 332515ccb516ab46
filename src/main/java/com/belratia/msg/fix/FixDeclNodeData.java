/*
 * Holds the declaration node for a FIX message identifier. The identifier is the node name, and
 * the identifier's settings sit in a Properties object stored as the node value. getProperties
 * writes the node name back into that object under "name" on every call, so the name the
 * properties report matches the node.
 */
package com.belratia.msg.fix;

import com.belratia.common.util.Properties;
import com.belratia.common.util.Property;
import com.belratia.jxp.vdtd.DeclNodeData;

public class FixDeclNodeData extends DeclNodeData
{
	/**
	 * コンストラクタ
	 * @param name FIX電文識別子
	 */
	public FixDeclNodeData(String name) {
		super(FixSchema.FIX_DECL, name);
		// Starts with an empty list so that getProperties and clone can cast nodevalue without a
		// null check.
		nodevalue = new Properties();
	}

	/**
	 * コンストラクタ
	 * @param ps プロパティ
	 */
	public FixDeclNodeData(Properties ps) {
		super(FixSchema.FIX_DECL, ps.getValue("name"), ps);
		// Keeps the given object itself rather than a copy, so later edits made through this node
		// also change the caller's Properties.
		nodevalue = ps;
	}

	/**
	 * クローン
	 * @return クローン
	 */
	protected Object clone() {
		FixDeclNodeData fd = new FixDeclNodeData(nodename);
		Properties thd = (Properties)nodevalue;
		Properties fth = (Properties)(fd.nodevalue);
		int n = thd.getSize();
		for(int i = 0; i < n; i++){
			fth.append(new Property(thd.getName(i), thd.getValue(i)));
		}
		return fd;
	}

	/**
	 * プロパティ取得
	 * @return プロパティ
	 */
	Properties getProperties() {
		Properties ps = (Properties)nodevalue;
		ps.repleace("name", nodename);
		return (Properties)nodevalue;
	}

	/**
	 * プロパティ設定
	 * @param ps プロパティ
	 */
	void setProperties(Properties ps) {
		nodevalue = ps;
	}
}
