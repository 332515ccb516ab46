/*
 * Holds a DTD declaration as tree node data, with a node name and a Properties object as the node
 * value. The constructors choose the name, clone rebuilds the properties entry by entry, and
 * getProperties writes the current node name under "name" on every call, so that key always
 * follows the node name.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.util.Properties;
import com.belratia.common.util.Property;
import com.belratia.jxp.dtd.DTDDecl;

/**
 * DTDデータを保持するノードデータクラスです。
 * 
 */
public class DTDDeclNodeData extends DeclNodeData {

    /**
     * DTDDeclNodeData オブジェクトを構築します。
     * 
     * 引数：
     * name - ノード名
     */
    public DTDDeclNodeData(String name) {

        super(DTD_DECL, name);
        nodevalue = new Properties();
    }


    /**
     * DTDDeclNodeData オブジェクトを構築します。
     * 
     * 引数：
     * dtd - DTDDecl オブジェクト
     */
    public DTDDeclNodeData(DTDDecl dtd) {

        this(null, dtd);
    }


    /**
     * DTDDeclNodeData オブジェクトを構築します。
     * 
     * 引数：
     * name - ノード名
     * dtd - DTDDecl オブジェクト
     */
    public DTDDeclNodeData(String name, DTDDecl dtd) {

        super(DTD_DECL, name);
        // The name falls back in order: the "name" property, then the DTD's node name, then the
        // file part of its URL without extension, then "DTD" if there is no URL. For
        // "dir/sample.dtd" the slash cut gives "sample.dtd" and the dot cut gives "sample".
        if (name == null) {
            name = dtd.getProperties().getValue("name");
        }
        if (name == null) {
            name = dtd.getNodeName();
        }
        if (name == null) {
            name = dtd.getURL();
            if (name == null) {
                name = "DTD";
            } else {
                int k = name.lastIndexOf("/");
                if (k < 0) {
                    // A backslash is tried only when the name has no forward slash.
                    k = name.lastIndexOf("\\");
                }
                if (k >= 0) {
                    name = name.substring(k+1);
                }
                k = name.lastIndexOf(".");
                // The check k > 0 keeps a name whose only dot is its first character, such as
                // ".dtd", whole.
                if (k > 0) {
                    name = name.substring(0, k);
                }
            }
        }
        nodename = name;
        // Edits made through getProperties act on the object this assigns.
        nodevalue = dtd.getProperties();
    }


    /**
     * このノードデータの複製を返します。
     */
    protected Object clone() {

        DTDDeclNodeData dtd = new DTDDeclNodeData(nodename);
        Properties ps = (Properties)nodevalue;
        Properties ps1 = (Properties)dtd.nodevalue;
        // Each entry is appended as a new Property, so the clone's list holds none of this node's
        // Property objects.
        int n = ps.getSize();
        for (int i=0; i<n; i++) {
            ps1.append(new Property(ps.getName(i), ps.getValue(i)));
        }
        return dtd;
    }


    /**
     * このノードのプロパティ値を取得します。
     */
    public Properties getProperties() {

        Properties ps = (Properties)nodevalue;
        ps.repleace("name", nodename);
        return (Properties)nodevalue;
    }


    /**
     * このノードのプロパティ値を設定します。
     */
    public void setProperties(Properties properties) {

        nodevalue = properties;
    }

}
