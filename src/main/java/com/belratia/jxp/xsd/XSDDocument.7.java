package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.xml.sax.Locator;

public class XSDDocument implements XSDDecl, XSDSchemaDecl {

    /** 他スキーマの依存性 */
    protected Vector xsds = new Vector(1);

    /** ノードを格納するリスト */
    protected XsdDeclNodeListImpl nodes = new XsdDeclNodeListImpl(40);

    /** 各種のXSD定義 */
    protected Hashtable globalElementDecls = new Hashtable(11);    // グローバル・エレメント：要素（ElementDecl）
    protected Hashtable globalAttrDecls = new Hashtable(11);    // グローバル・アトリビュート：要素（AttributeDecl）
    protected Hashtable globalComplexDecls = new Hashtable(11);    // グローバル・コンプレックスタイプ：要素（ComplexTypeDecl）
    protected Hashtable globalSimpleDecls = new Hashtable(11);    // グローバル・シンプルタイプ：要素（SimpleTypeDecl）
    protected Hashtable globalModelgrpDecls = new Hashtable(11);    // グローバル・遷移グループ：要素（ModelGroupDecl）
    protected Hashtable globalAttrgrpDecls = new Hashtable(11);    // グローバル・アトリビュートグループ：要素（AttributeGroupDecl）
    protected Hashtable dataTypeDecls = new Hashtable();

    /** 参照しているタイプを未定義(*Decl/noneである)タイプ参照のvector型 */
    protected Vector typeNoneDecls = new Vector(11);

    /** PubricID */
    protected String publicId = null;

    /** SystemID */
    protected String systemId = null;

    /** 自身のネームスペース */
    protected String nameSpace = null;

    static MessageCatalog msgCatalog;

    public static void fatal(String msgID, Locator locator, String s) throws XSDException {
        fatal(msgID, locator, new Object[]{s});
    }

    /**
     * Always throws. Relies on msgCatalog having been assigned beforehand, because it is never set
     * in this class.
     */
    public static void fatal(String msgID, Locator locator, Object[] parameters) throws XSDException {
        String msg = msgCatalog.getMessage(msgID, parameters);
        XSDException e = new XSDException(msg, locator);
        e.msgID = msgID;
        throw e;
    }

    /**
     * Always throws. Used where no parser Locator is at hand, so the exception carries this
     * document's public and system IDs with line and column set to 0.
     */
    public static void fatal(String msgID, XSDDocument xsd, Object[] parameters) throws XSDException {
        String msg = msgCatalog.getMessage(msgID, parameters);
        XSDException e = new XSDException(msg, xsd.publicId, xsd.systemId, 0, 0);
        e.msgID = msgID;
        throw e;
    }

    @Override
    public String getNodeTypeName() {
        return "XSDDecl";
    }

    /**
     * XMLSchemaネームスペースのプレフィックスを取得します。
     */
    public String getXmlSchemaPrefix() {
        // Returns null when the XMLSchema namespace is not bound in the schema's xmlns list, and
        // "" when it is the default namespace.
        return getPrefixByNamespace("http://www.w3.org/2001/XMLSchema");
    }

    /**
     * デフォルトのデータ型付けを行います。
     */
    public void setDefaultDataTypeDecl() {
        XsdDeclNode node = null;
        XsdDeclNode typedecl;
        int type = 0;
        int size = 0;
        String val = "";
        for (int i = 0; i < nodes.size(); i++) {
            node = nodes.elementAt(i);
            // The cast on the next line relies on this node type check.
            if (node.getNodeType() == 50) {
                XsdElementDeclNode ele = (XsdElementDeclNode) node;
                XsdTypeRef typeref = ele.getTypeAttr();
                if (typeref != null) {
                    typedecl = typeref.getDeclNode();
                    if (typedecl != null) {
                        // Only built-in data types registered by createDataType are handled here.
                        if (typedecl.getNodeType() == 73) {
                            XsdDataTypeImpl dataimpl = (XsdDataTypeImpl) typedecl;
                            size = 0;
                            val = "";
                            if (ele.getDefault() != null && ele.getDefault() != "") {
                                val = ele.getDefault();
                            }
                            // This check runs after the default check, so a non-empty fixed value
                            // replaces the default when both are set.
                            if (ele.getFixed() != null && ele.getFixed() != "") {
                                val = ele.getFixed();
                            }
                            // XSDのデータ型をDataTypeDeclの種別に対応付けます
                            switch (dataimpl.getDataType()) {
                                case 0:
                                case 1:
                                case 2:
                                    type = 6;
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 16:
                                case 17:
                                    type = 1;
                                    break;
                                case 13:
                                case 14:
                                case 15:
                                    type = 2;
                                    break;
                                case 19:
                                    type = 3;
                                    break;
                                case 20:
                                    type = 4;
                                    break;
                                default:
                                    break;
                            }
                            // The size is always 0. The value is the fixed value, else the
                            // default, else "".
                            DataTypeDecl datadecl = new DataTypeDecl(type, size, val);
                            ele.setDataTypeDecl(datadecl);
                        }
                    }
                }
            }
        }
    }

    /**
     * xsd:string型のタイプ参照ノードを取得します。
     * @return	タイプ参照ノード
     */
    public XsdTypeRef getDefaultTypeReference() {
        //xsi:type="xsd:string"を宣言しているタイプ参照ノード
        String nsPrefix = getXmlSchemaPrefix();
        // oneself is false, so only the dependent schemas are searched. The result is null when
        // none of them declares "string" in the namespace bound to the XMLSchema prefix.
        XsdTypeRef typeRedNode = findTypeReferenceProc(null, nsPrefix, "string", 50, 0, false);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // タイプノードがない場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param	name		XSのname
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    public XsdTypeRef findTypeReference(String name, int nodeType, int findType, boolean oneself) {
        //name="Disposition" type="disp:DispositionType"の場合、 disp:DispositionTypeを　'disp:'と'DispositionType'に区分します。
        MyPrefix mp = new MyPrefix(name);

        XsdTypeRef typeRedNode = findTypeReferenceProc(null, mp.getPrefix(), mp.getType(), nodeType, findType, oneself);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // 見つからなくノードに作った場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param	typeRefNode	再利用するタイプ参照ノード（null可）
     * @param      name		XSのname
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    public XsdTypeRef findTypeReference(XsdTypeRef typeRefNode, String name, int nodeType, int findType, boolean oneself) {
        //name="Disposition" type="disp:DispositionType"の場合、 disp:DispositionTypeを　'disp:'と'DispositionType'に区分します。
        MyPrefix mp = new MyPrefix(name);

        XsdTypeRef typeRedNode = findTypeReferenceProc(typeRefNode, mp.getPrefix(), mp.getType(), nodeType, findType, oneself);

        // 見つからない場合
        if (typeRedNode == null) {
            return null;
        }

        // 見つからなくノードに作った場合
        if (!typeRedNode.isTypeNode()) {
            // 見つからなくノードに作った場合、タイプ参照ノードを参照ノードvectorに加えます。
            typeNoneDecls.addElement(typeRedNode);
        }
        return typeRedNode;
    }

    /**
     * タイプ参照ノードを取得します。
     * name="Disposition" type="disp:DispositionType"の場合、　disp:DispositionTypeのタイプ参照ノード
     * @param      typeRefNode	再利用するタイプ参照ノード（null可）
     * @param	nsPrefix	ネームスペースのプレフィックス
     * @param	type		タイプ名
     * @param	nodeType	エレメントの場合、ELEMENT_DECL　から　ATTRIBUTE_DECLまで
     * @param	findType	ノードタイプの名前の宣言順
     * @return	タイプ参照ノード
     */
    protected XsdTypeRef findTypeReferenceProc(XsdTypeRef typeRefNode, String nsPrefix, String type, int nodeType, int findType, boolean oneself) {
        // Returns null unless the first child is the schema node, since the xmlns list lives
        // there.
        XsdDeclNode node = getFirstChild();
        if (node.getNodeType() != 71)    // スキ-マノードがない場合は、終了
        {
            return null;
        }
        SchemaDeclNode schemaNode = (SchemaDeclNode) node;
        Hashtable xmlnsList = schemaNode.getXmlnsList();

        // プレフィックスがない場合は、"none"をキーとして既定のネームスペースを引きます。
        if (nsPrefix == null || nsPrefix == "") {
            nsPrefix = "none";
        }

        // An unbound prefix yields null here, which then matches only a dependent schema whose own
        // namespace is null.
        String nameSpace = (String) xmlnsList.get(nsPrefix);

        XsdDeclNode findTypeNode = null;
        int n = xsds.size();
        boolean isFind = false;
        XSDDocument tmpxsd = null;
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            if (nameSpace == null ? tmpxsd.getNameSpace() == null : nameSpace.equals(tmpxsd.getNameSpace()))
            {
                findTypeNode = tmpxsd.getTypeXsdDeclNode(type, nodeType, findType);
                if (findTypeNode != null) {
                    isFind = true;
                    // A caller-supplied node is reused and repointed rather than replaced, so the
                    // caller keeps the same reference.
                    if (typeRefNode == null) {
                        typeRefNode = new XsdTypeRefNode(tmpxsd, type, nodeType, findType);
                    } else {
                        typeRefNode.setXsdDecl(tmpxsd);            //参照先のXSDを設定します。
                        typeRefNode.setNodeString(type);            //再利用のためTypeRefNodeのnodeString設定
                    }
                    break;
                }
            }
        }
        // ここまで探して無ければ/自XSDにも無ければ、なければ"none"
        if (!isFind && oneself) {
            findTypeNode = getTypeXsdDeclNode(type, nodeType, findType);
            if (findTypeNode != null) {
                if (typeRefNode == null) {
                    typeRefNode = new XsdTypeRefNode(this, type, nodeType, findType);
                } else {
                    typeRefNode.setXsdDecl(this);
                    typeRefNode.setNodeString(type);
                }
            } else {
                // If the type is not declared anywhere, a new node holding only the prefix and
                // name is returned even when typeRefNode was given. That node is not a type node,
                // so the public callers queue it in typeNoneDecls.
                typeRefNode = new XsdTypeRefNode(nsPrefix, type, nodeType, findType);
            }
        }
        return typeRefNode;
    }

    /**
     * typerefNameに対するプレフィクスを付けます。
     * 例）typeに”xx:Base”のように表現されるが、”yy:xx”を付けるときに利用
     * @param namespace ネームスペース
     * @param typerefName プレフィクスへの追加が必要なタイプ、子ノード
     * @return プレフィクスを追加した文字列
     */
    @Override
    public String getTyperefNameAdditionPrefix(String namespace, String typerefName) {
        String pre = getPrefixByNamespace(namespace);
        if (pre == null) return typerefName;
        if (pre == "") return typerefName;
        return pre + ":" + typerefName;
    }

    @Override
    public String getPrefixByNamespace(String namespace) {
        if (namespace == null) {
            return ("");
        }
        XsdDeclNode node = getFirstChild();
        if (node.getNodeType() != 71)    // スキ-マノードがない場合は、終了
        {
            return (null);
        }
        XsdTypeRef typeRefNode = null;
        SchemaDeclNode schemaNode = (SchemaDeclNode) node;
        Hashtable xmlnsList = schemaNode.getXmlnsList();
        // Hashtable.contains tests values, not keys, so this checks whether any prefix is bound to
        // the namespace.
        if (!xmlnsList.contains(namespace)) {
            return (null);
        }

        Enumeration enumKey = xmlnsList.keys();
        String key = null;
        String nsPrefix = null;
        String tmpNSapce = null;
        // Hashtable enumeration order is unspecified, so if several prefixes map to the same
        // namespace, which one is returned is not defined.
        while (enumKey.hasMoreElements()) {
            key = (String) enumKey.nextElement();
            tmpNSapce = (String) xmlnsList.get(key);
            if (tmpNSapce.equals(namespace)) {
                nsPrefix = key;
                break;
            }
        }
        // The default namespace is stored under the key "none", which must come out as no prefix.
        if (key == "none") //既定のネームスペースはプレフィックスなし
        {
            nsPrefix = "";
        }
        return (nsPrefix);
    }


    /**
     * スキーマが依存している標準XSDデータ型（XMLSchema）の定義を取得します。
     * @param	vec	標準XSDデータ型のvector
     */
    public void getExternalBuiltinDataType(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            // The prefix comes from this document's xmlns bindings, not from the dependency's.
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                // The colon is added only for a non-empty prefix, so the default namespace yields
                // bare names.
                if (prefix != "") prefix = prefix + ":";
            }

            if ("http://www.w3.org/2001/XMLSchema".equals(tmpxsd.getNameSpace())) {
                // データ型用テーブルを検索
                for (Enumeration enumKey = tmpxsd.dataTypeDecls.keys(); enumKey.hasMoreElements();) {
                    key = (String) enumKey.nextElement();
                    node = (XsdDeclNode) tmpxsd.dataTypeDecls.get(key);
                    vec.addElement(prefix + key);
                }
                return;
            }
        }
    }

    /**
     * スキーマが定義しているグローバル属性の要素名を取得します。
     * @param	vec	グローバル属性を格納するVector
     */
    public void getExternalGlobalAttribute(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル属性テーブルを検索
        for (Enumeration enumKey = globalAttrDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalAttrDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル属性テーブルを検索
            for (Enumeration enumKey = tmpxsd.globalAttrDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalAttrDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }


    /**
     * スキーマが定義しているグローバル要素の要素名を取得します。
     * @param	vec	グローバル要素を格納するVector
     */
    public void getExternalGlobalElement(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル要素テーブルを検索
        for (Enumeration enumKey = globalElementDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalElementDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル要素テーブルを検索
            for (Enumeration enumKey = tmpxsd.globalElementDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalElementDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルアトリビュートグループの要素名を取得します。
     * @param	vec	グローバルアトリビュートグループを格納するVector
     */
    public void getExternalGlobalAttributeGroup(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバルアトリビュートグループテーブルを検索
        for (Enumeration enumKey = globalAttrgrpDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalAttrgrpDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバルアトリビュートグループテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalAttrgrpDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalAttrgrpDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているGlobalComplexTypeDeclの要素名を取得します。
     * 要素名はprefix `:' GlobalComplexTypeネーム
     * @param	vec	グローバル複合タイプを格納するVector
     */
    public void getExternalGlobalComplexType(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル複合タイプテーブルを検索
        for (Enumeration enumKey = globalComplexDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalComplexDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル複合タイプテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalComplexDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalComplexDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルシンプルタイプの要素名を取得します。
     * @param	vec	グローバル単純タイプを格納するVector
     */
    public void getExternalGlobalSimpleType(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバル単純タイプテーブルを検索
        for (Enumeration enumKey = globalSimpleDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalSimpleDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバル単純タイプテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalSimpleDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalSimpleDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * スキーマが定義しているグローバルグループの要素名を取得します。
     * @param	vec	グローバルグループを格納するVector
     */
    public void getExternalGlobalGroup(Vector vec) {
        String prefix = null;
        String key = null;
        XsdDeclNode node = null;

        int n = xsds.size();
        XSDDocument tmpxsd = null;

        //自分自身を初めに
        prefix = getPrefixByNamespace(nameSpace);
        if (prefix == null) {
            prefix = "";
        } else {
            if (prefix != "") prefix = prefix + ":";
        }

        // グローバルグループテーブルを検索
        for (Enumeration enumKey = globalModelgrpDecls.keys(); enumKey.hasMoreElements();) {
            key = (String) enumKey.nextElement();
            node = (XsdDeclNode) globalModelgrpDecls.get(key);
            vec.addElement(prefix + key);
        }

        //他の依存XSD
        for (int i = 0; i < n; i++) {
            tmpxsd = (XSDDocument) xsds.get(i);
            prefix = getPrefixByNamespace(tmpxsd.nameSpace);
            if (prefix == null) {
                prefix = "";
            } else {
                if (prefix != "") prefix = prefix + ":";
            }

            // グローバルグループテーブルを検索
            for (Enumeration enumKey = tmpxsd.globalModelgrpDecls.keys(); enumKey.hasMoreElements();) {
                key = (String) enumKey.nextElement();
                node = (XsdDeclNode) tmpxsd.globalModelgrpDecls.get(key);
                vec.addElement(prefix + key);
            }
        }
    }

    /**
     * Fills dataTypeDecls with the built-in types, keyed by their local names without any prefix.
     * The numeric codes are what setDefaultDataTypeDecl switches on, so the two must stay in step.
     */
    private void createDataType() {

        // データ型用テーブルの作成

        try {
            XsdDataTypeImpl decl = new XsdDataTypeImpl(1, "normalizedString");
            dataTypeDecls.put("normalizedString", decl);

            decl = new XsdDataTypeImpl(0, "string");
            dataTypeDecls.put("string", decl);

            decl = new XsdDataTypeImpl(2, "token");
            dataTypeDecls.put("token", decl);

            decl = new XsdDataTypeImpl(3, "byte");
            dataTypeDecls.put("byte", decl);

            decl = new XsdDataTypeImpl(4, "unsignedByte");
            dataTypeDecls.put("unsignedByte", decl);

            decl = new XsdDataTypeImpl(5, "base64Binary");
            dataTypeDecls.put("base64Binary", decl);

            decl = new XsdDataTypeImpl(6, "hexBinary");
            dataTypeDecls.put("hexBinary", decl);

            decl = new XsdDataTypeImpl(7, "integer");
            dataTypeDecls.put("integer", decl);

            decl = new XsdDataTypeImpl(8, "positiveInteger");
            dataTypeDecls.put("positiveInteger", decl);

            decl = new XsdDataTypeImpl(9, "negativeInteger");
            dataTypeDecls.put("negativeInteger", decl);

            decl = new XsdDataTypeImpl(10, "nonNegativeInteger");
            dataTypeDecls.put("nonNegativeInteger", decl);

            decl = new XsdDataTypeImpl(11, "nonPositiveInteger");
            dataTypeDecls.put("nonPositiveInteger", decl);

            decl = new XsdDataTypeImpl(12, "int");
            dataTypeDecls.put("int", decl);

            decl = new XsdDataTypeImpl(13, "unsignedInt");
            dataTypeDecls.put("unsignedInt", decl);

            decl = new XsdDataTypeImpl(14, "long");
            dataTypeDecls.put("long", decl);

            decl = new XsdDataTypeImpl(15, "unsignedLong");
            dataTypeDecls.put("unsignedLong", decl);

            decl = new XsdDataTypeImpl(16, "short");
            dataTypeDecls.put("short", decl);

            decl = new XsdDataTypeImpl(17, "unsignedShort");
            dataTypeDecls.put("unsignedShort", decl);

            decl = new XsdDataTypeImpl(18, "decimal");
            dataTypeDecls.put("decimal", decl);

            decl = new XsdDataTypeImpl(19, "float");
            dataTypeDecls.put("float", decl);

            decl = new XsdDataTypeImpl(20, "double");
            dataTypeDecls.put("double", decl);

            decl = new XsdDataTypeImpl(21, "boolean");
            dataTypeDecls.put("boolean", decl);

            decl = new XsdDataTypeImpl(22, "time");
            dataTypeDecls.put("time", decl);

            decl = new XsdDataTypeImpl(23, "dateTime");
            dataTypeDecls.put("dateTime", decl);

            decl = new XsdDataTypeImpl(24, "duration");
            dataTypeDecls.put("duration", decl);

            decl = new XsdDataTypeImpl(25, "date");
            dataTypeDecls.put("date", decl);

            decl = new XsdDataTypeImpl(26, "gMonth");
            dataTypeDecls.put("gMonth", decl);

            decl = new XsdDataTypeImpl(27, "gYear");
            dataTypeDecls.put("gYear", decl);

            decl = new XsdDataTypeImpl(28, "gYearMonth");
            dataTypeDecls.put("gYearMonth", decl);

            decl = new XsdDataTypeImpl(29, "gDay");
            dataTypeDecls.put("gDay", decl);

            decl = new XsdDataTypeImpl(30, "gMonthDay");
            dataTypeDecls.put("gMonthDay", decl);

            decl = new XsdDataTypeImpl(31, "Name");
            dataTypeDecls.put("Name", decl);

            decl = new XsdDataTypeImpl(32, "QName");
            dataTypeDecls.put("QName", decl);

            decl = new XsdDataTypeImpl(33, "NCName");
            dataTypeDecls.put("NCName", decl);

            decl = new XsdDataTypeImpl(34, "anyURI");
            dataTypeDecls.put("anyURI", decl);

            decl = new XsdDataTypeImpl(35, "language");
            dataTypeDecls.put("language", decl);

            decl = new XsdDataTypeImpl(36, "ID");
            dataTypeDecls.put("ID", decl);

            decl = new XsdDataTypeImpl(37, "IDREF");
            dataTypeDecls.put("IDREF", decl);

            decl = new XsdDataTypeImpl(38, "IDREFS");
            dataTypeDecls.put("IDREFS", decl);

            decl = new XsdDataTypeImpl(39, "ENTITY");
            dataTypeDecls.put("ENTITY", decl);

            decl = new XsdDataTypeImpl(40, "ENTITIES");
            dataTypeDecls.put("ENTITIES", decl);

            decl = new XsdDataTypeImpl(41, "NMTOKEN");
            dataTypeDecls.put("NMTOKEN", decl);

            decl = new XsdDataTypeImpl(42, "NMTOKENS");
            dataTypeDecls.put("NMTOKENS", decl);

            decl = new XsdDataTypeImpl(45, "anyType");
            dataTypeDecls.put("anyType", decl);
        } catch (Exception e) {
        }
    }

    /**
     * "xx:yy"やどんな文字列でも、プレフィックスを切り捨ててyyなどの文字列（型）のみを取得する
     * @param value　型名
     * @return プレフィックスを除いた型名
     */
    public static String getValueOnly(String value) {
        // A null value gives null. A value without a colon is returned as is.
        MyPrefix mp = new MyPrefix(value);
        return mp.getType();
    }

    /**
     * Splits "prefix:type" at the first colon. For example, "disp:DispositionType" gives "disp"
     * and "DispositionType", and "a:b:c" gives "a" and "b:c".
     */
    static class MyPrefix {
        String myPrefix = null;
        String myType = null;
        String allStrings = null;

        MyPrefix() {
        }


        MyPrefix(String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }

        void setAllStrings(String allStrings) {
            this.allStrings = allStrings;
            devideAllString();
        }



        void devideAllString() {

            if (allStrings == null) {
                myPrefix = null;
                myType = null;
                return;
            }

            int i = allStrings.indexOf(":");
            // The index must be greater than 0, so a leading colon as in ":x" gives no prefix, and
            // the type stays ":x".
            if (i > 0) {
                myPrefix = allStrings.substring(0, i);
                myType = allStrings.substring(i + 1);

            } else {
                myPrefix = null;
                myType = allStrings;
            }
        }

        String getPrefix() {
            return myPrefix;
        }

        void setPrefix(String prefix) {
            myPrefix = prefix;
        }

        String getType() {
            return myType;
        }

        void setType(String type) {
            myType = type;
        }

        String getAllStrings() {
            return allStrings;
        }
    }
}
