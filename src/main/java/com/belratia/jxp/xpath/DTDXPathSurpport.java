/*
 * Fills in DOM content that an XPath step asks for but the document lacks, shaping each new
 * element and attribute from the DTD. A new element receives its declared text default, its
 * REQUIRED and FIXED attributes and the child elements its content model makes certain. Optional,
 * repeatable and choice parts are marked by comment placeholders whose keys map to declarations in
 * pendingDecls. supplementByPendingDecl later turns a placeholder into real elements when a
 * matching name is requested, and terminateDocument strips the placeholders still in the pool.
 * check, getTypeDecl and getOccurrence answer DTD queries without touching the DOM.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.AttDefault;
import com.belratia.jxp.dtd.Children;
import com.belratia.jxp.dtd.ContentParticle;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.jxp.dtd.ElementDeclNode;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DTD解析エレメントを支援するクラス
 *
 * @see XPathSurpport
 * @see DefaultXPathSurpport
 */
public class DTDXPathSurpport extends DefaultXPathSurpport {
    /** DTD解析エレメント */
    private DTDDecl dtd = null;
    /** 保留中の記述モデルのプール（コメントノードのキーで参照） */
    private Hashtable pendingDecls = new Hashtable();
    /** シリアル番号 */
    private int serialNumber = 1;

    /**
     * DTD解析エレメントによる<code>XPathSurpport</code>の構築
     */
    public DTDXPathSurpport(DTDDecl dtd, Document doc) {
        super(doc);
        this.dtd = dtd;
    }

    /**
     * 属性の補充
     */
    protected void supplementAttr(Node parent, String name)
        throws SAXException {

        // Attributes are supplemented only on elements. The document node, other node types and
        // names the DTD does not declare for this tag all return without change.
        if (parent == doc) return;
        if (parent.getNodeType() != Node.ELEMENT_NODE) return;

        Element element = (Element) parent;
        String tag = parent.getNodeName();
        AttDef attdef = dtd.getAttListDecl(tag, name);
        if (attdef == null) return;

        attdef.getAttType();
        AttDefault defaultdecl = attdef.getAttDefault();
        String value = null;
        int valuetype = defaultdecl.getType();
        // Default type 2, and type 3 without a declared default, take a formatted value from the
        // attribute's data type. All others take the declared default. A null value becomes "", so
        // the attribute is always set.
        if (valuetype == AttDefault.IMPLIED
                || (valuetype == AttDefault.REQUIRED && defaultdecl.getValue() == null)) {
            DataTypeDecl dt = attdef.getDataTypeDecl();
            if (dt != null) value = dt.formatValue();
        } else {
            value = defaultdecl.getValue();
        }
        if (value == null) value = "";
        element.setAttribute(name, value);
    }

    /**
     * エレメントの補充
     */
    protected void supplementElements(Node parent, String name
                     , int count, int first) throws SAXException {

        // The document is taken lazily from the first parent seen: the parent itself when it is
        // the document node, otherwise its owner document.
        if (doc == null) {
            if (parent.getNodeType() == Node.DOCUMENT_NODE) {
                doc = (Document) parent;
            } else {
                doc = parent.getOwnerDocument();
            }
        }

        // ルート要素の場合はＤＴＤに宣言があるか検索する
        if (parent == doc) {
            // At document level, only a name the DTD declares may become the root, and exactly one
            // element is added whatever count says.
            ElementDeclNode elem = 
                        (ElementDeclNode) dtd.getElementDecl(name);
            if (elem == null) {
                String argarray[] = {parent.getNodeName(), name};
                String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", argarray);
                XPathException e = 
                       new XPathException(s, "", "", 0, 0);
                e.msgID = "INVALID_ELEM";
                throw e;
            }
            Element node = doc.createElement(name);
            parent.appendChild(node);
            // addRelationNode fills the new element with its declared text, child elements,
            // placeholders and attributes.
            addRelationNode(node);
            return;
        }
        
        // Children can only be added under an element that the DTD declares. Anything else is
        // rejected with INVALID_ELEM.
        // 親ノードの種別を取得する
        ElementDecl parentDecl = dtd.getElementDecl(parent.getNodeName());
        if (parent.getNodeType() != Node.ELEMENT_NODE || parentDecl == null) {
            String argarray[] = {parent.getNodeName(), name};
            String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", argarray);
            XPathException e = 
                   new XPathException(s, "", "", 0, 0);
            e.msgID = "INVALID_ELEM";
            throw e;
        }
        
        dtd.getElementDecl(name);
        int type = parentDecl.getType();
        
        // ANY accepts any name and appends count new elements. MIXED appends them only if the name
        // is in the declared child list. CHILDREN defers to the placeholders, and any other
        // declaration type adds nothing.
        if (type == ElementDecl.ANY) {  // ANYの場合（何でもあり）
            for (int i = 0; i < count; i++) {
                Element node = doc.createElement(name);
                parent.appendChild(node);
                addRelationNode(node);
            }
        } else if (type == ElementDecl.MIXED) { // 子要素名リストを持つ場合
            Vector v = parentDecl.getChildNames();
            if (!v.contains(name)) {
                String argarray[] = {parent.getNodeName(), name};
                String s = XPathParser.msgCatalog.getMessage("INVALID_ELEM", argarray);
                XPathException e = 
                       new XPathException(s, "", "", 0, 0);
                e.msgID = "INVALID_ELEM";
                throw e;
            }
            for (int i = 0; i < count; i++) {
                Element node = doc.createElement(name);
                parent.appendChild(node);
                addRelationNode(node);
            }
        } else if (type == ElementDecl.CHILDREN) {  // 記述モデルの場合
            // The parent is known to be an element here because the check above rejects every
            // other node type.
            supplementByPendingDecl((Element) parent, name, count, first);
        }
    }

    /**
     * ＤＴＤの情報からエレメントを補充する
     *
     * @exception SAXException 指定されたエレメントが無い場合
     */
    protected void supplementByPendingDecl(Element parent, String name
                                   , int count, int first)
    throws SAXException {
        // Walks the parent's children from index first, looking for comments whose text is a key
        // in pendingDecls, until count reaches zero or the children run out. Other nodes, and
        // comments that are not keys, are stepped over.
        NodeList nl = parent.getChildNodes();
        int index = first;
        while (index < nl.getLength() && count != 0) {
            Node node = nl.item(index);
            if (node.getNodeType() != Node.COMMENT_NODE) {
                index++;
                continue;
            }
            
            String ref = node.getNodeValue();
            Object obj = pendingDecls.get(ref);
            if (obj == null) {
                index++;
                continue;
            } 
            // A group placeholder applies only if the requested name appears somewhere in its
            // particles.
            if (obj instanceof Children) {  // 複数指定の場合
                Children ch = (Children) obj;
                if (!ch.containsTag(name)) {
                    index++;
                    continue;
                }

                int occ = ch.getOccurrence();
                Vector list = ch.getCPList();
                int n = list.size();
                boolean found = false;
                // A group with more than one particle that is not a sequence is handled as a
                // choice. The first particle yielding the name is taken: either a nested group
                // expanded in front of the placeholder, or a single element inserted there.
                if (n != 1 && ch.getType() != Children.SEQ) {
                    // |指定で複数エレメントがある場合
                    for (int i = 0; i < n; i++) {
                        ContentParticle cp = (ContentParticle) list.elementAt(i);
                        Children subCh = cp.getChildren();
                        if (subCh != null) {
                            if (subCh.containsTag(name)) {
                                addRelationChildFromContents(parent, subCh, node);
                                found = true;
                                break;
                            }
                        } else {
                            String particleName = cp.getName();
                            if (name.equals(particleName)) {
                                Element elem = doc.createElement(particleName);
                                addRelationNode(elem);
                                // Inserting before the placeholder moves it one position right.
                                // When index is left unchanged, the next pass steps over the new
                                // element and reaches the same placeholder again.
                                parent.insertBefore(elem, node);
                                count--;
                                found = true;
                                break;
                            }
                        }
                    }
                    // For occurrence 0 or 63, the placeholder and its key are dropped after one
                    // pick. Other occurrences keep the placeholder for further picks.
                    if (occ == 0 || 
                           occ == 63) {
                        parent.removeChild(node);
                        pendingDecls.remove(ref);
                    }
                    if (!found) index++;
                } else {
                    // |指定以外
                    if (occ == 0) {
                        // 次に回す
                        index++;
                        continue; 
                    } else {
                        // The whole group is expanded in front of the placeholder. Nested groups
                        // recurse, plain particles become elements, and count drops only for
                        // particles with the requested name. Example: group a, b asked for b with
                        // count 2 yields a and b and leaves count 1; a remaining placeholder is
                        // then reached again and another pair is added.
                        for (int i = 0; i < n; i++) {
                            ContentParticle cp = (ContentParticle) list.elementAt(i);
                            Children subCh = cp.getChildren();
                            if (subCh != null) {
                                addRelationChildFromContents(parent, subCh, node);
                            } else {
                                String particleName = cp.getName();
                                Element elem = doc.createElement(particleName);
                                parent.insertBefore(elem, node);
                                addRelationNode(elem);
                                if (name.equals(particleName)) count--;
                            }
                        }
                        // Occurrence 63 allows one copy, so the placeholder goes. Other
                        // occurrences keep it for more copies.
                        if (occ == 63) {
                            parent.removeChild(node);
                            pendingDecls.remove(ref);
                        }
                    }
                }
            } else {  // 複数指定以外
                // A single-particle placeholder applies only when its name is the requested one.
                ContentParticle cp = (ContentParticle) obj;
                if (!name.equals(cp.getName())) { 
                    index++;
                    continue;
                }
                
                int occ = cp.getOccurrence();
                // Occurrences 42 and 43 let the particle repeat. All count elements go in front of
                // the placeholder, which stays for later requests, and the method ends at once.
                if (occ == 42 || occ == 43) {
                    for (int i = 0; i < count; i++) {
                        Element elem = doc.createElement(name);
                        parent.insertBefore(elem, node);
                        addRelationNode(elem);
                    }
                    return;
                } else {
                    // Any other occurrence allows one element, so the element replaces the
                    // placeholder and its key leaves the pool.
                    Element elem = doc.createElement(name);
                    parent.replaceChild(elem, node);
                    pendingDecls.remove(ref);
                    addRelationNode(elem);
                    count--;    // カウント減らす
                    index++;    // とりあえず次へ
                }
            }           
        }
    }
    
    
    /**
     * エレメントからそのエレメントと関連性のあるエレメント・属性を補充する
     *
     * @param element 追加先のエレメント
     */
    private void addRelationNode(Element element) {
        ElementDecl elemdecl = dtd.getElementDecl(element.getNodeName());
        if (elemdecl == null) {
            return;    // とりあえずここで終わる。
        }
        int type = elemdecl.getType();
        // MIXED content gets one text node holding the data type's formatted value. The text is
        // empty when there is no data type or when formatting throws.
        if (type == ElementDecl.MIXED) {
            // データ型指定の場合
            DataTypeDecl dt = elemdecl.getDataTypeDecl();
            String defValue = "";
            if (dt != null) {
                try {
                    defValue = dt.formatValue();
                } catch (Exception e) { }  // 例外発生時も何もしない
            }
            element.appendChild(doc.createTextNode(defValue));
        } else if (type == ElementDecl.CHILDREN) {
            // 記述モデルの場合は再帰的にＤＯＭノードを生成する
            // （確定できない部分はCommentノードで代行）
            Children children = elemdecl.getChildren();
            if (children != null) {
                addRelationChildFromContents(element, children, null);
            }
        }

        // Only REQUIRED and FIXED attributes are set. A REQUIRED attribute uses its declared
        // value, else its data type's formatted value, else an empty string. A FIXED attribute
        // uses its declared value or an empty string.
        DeclNodeList attlists = elemdecl.getAttListDecls();
        int n = attlists.getLength();
        for (int i = 0; i < n; i++) {
            AttDef attdef = (AttDef) attlists.item(i);
            AttDefault adf = attdef.getAttDefault();
            int valuetype = adf.getType();
            if (valuetype == AttDefault.REQUIRED) {
                String value = adf.getValue();
                if (value == null) {
                    DataTypeDecl dt = attdef.getDataTypeDecl();
                    if (dt != null) {
                        try {
                            value = dt.formatValue();
                        } catch (Exception e) { }
                    }
                    if (value == null) value = "";
                }
                element.setAttribute(attdef.getAttributeName(), value);
            } else if (valuetype == AttDefault.FIXED) {
                String value = adf.getValue();
                if (value == null) value = "";
                element.setAttribute(attdef.getAttributeName(), value);
            }
        }
    }

    /**
     * コメントノードとエレメント宣言のハッシュテーブルを生成する
     */
    private void pending(Element element, Object decl, Node ref) {
        // Keys run {{1}}, {{2}} and so on from serialNumber, so each placeholder in this instance
        // has its own key. The comment goes before ref, or at the end when ref is null.
        String key = "{{" + serialNumber + "}}";
        Comment cm = doc.createComment(key);
        if (ref != null) 
            element.insertBefore(cm, ref);
        else 
            element.appendChild(cm);
        pendingDecls.put(key, decl);
        serialNumber++;
    }

    /**
     * エレメント配下に記述モデルに従ってエレメントを生成する
     */
    private void addRelationChildFromContents(Element element, Children c, Node ref) {
        // A choice of more than one particle, or a whole group with occurrence 42 or 63, cannot be
        // settled yet, so the whole group becomes one placeholder.
        if (c.getCPList().size() > 1 && 
            c.getType() == Children.CHOICE) { 
            pending(element, c, ref);
            return;
        }
        int occ = c.getOccurrence();
        if (occ == 42 || 
            occ == 63) {
            pending(element, c, ref);
            return;
        }
        Vector cpList = c.getCPList();
        // Each particle is laid out in order in front of ref. A plain particle with occurrence 42
        // or 63 becomes a placeholder. Any other plain particle becomes an element that is filled
        // recursively, followed by a placeholder when its occurrence is 43. Nested groups recurse
        // with the same ref.
        for (int i = 0; i < cpList.size(); i++) {
            ContentParticle cp = (ContentParticle) cpList.elementAt(i);
            Children subCh = cp.getChildren();
            if (subCh == null) {
                int particleOcc = cp.getOccurrence();
                if (particleOcc == 42 || 
                    particleOcc == 63) {
                    pending(element, cp, ref);
                } else {
                    String sname = cp.getName();
                    Element node = doc.createElement(sname);
                    element.insertBefore(node, ref);
                    addRelationNode(node);
                    if (particleOcc == 43) {
                        pending(element, cp, ref);
                    }
                }
            } else {
                addRelationChildFromContents(element, subCh, ref);
            }
        }
        // A group with occurrence 43 gets a trailing placeholder after its first expanded copy,
        // marking room for more copies.
        if (occ == 43) {
            pending(element, c, ref);
        }
    }

    /**
     * ＤＴＤ解析エレメントより存在チェック
     *
     * @param parent 親エレメント名
     * @param name   子エレメント名
     * @param index  最小出現回数
     * @return 存在する場合 ... true
     *         その他       ... false
     */
    public boolean check(String parent, String name, int index) {
        // An undeclared parent fails every check.
        ElementDecl elem = dtd.getElementDecl(parent);
        if (elem == null) return false;
        // A leading @ asks whether the parent declares that attribute. Otherwise the child must be
        // allowed at least index times. Example: a child declared once in a plain sequence gives
        // 1, so index 2 returns false.
        if (name.startsWith("@")) {
            name = name.substring(1);
            // 属性検索の場合
            return (elem.getAttListDecl(name) != null);
        } else {
            // エレメント検索の場合
            elem.getType();
            int num = getOccurrence(elem, name);
            return (num >= index);
        }
    }

    /**
     * エレメント、属性の型指定を取得する
     *
     * @param parent 親エレメント名
     * @param name   型情報を取得する子エレメント/属性名
     *               （属性の場合は"@属性名"とする）
     * @return 型情報
     */
    public DataTypeDecl getTypeDecl(String parent, String name) {
        DataTypeDecl decl;
        if (name.startsWith("@")) {  // 属性の場合
            name = name.substring(1);
            // Attribute types fall back to the default data type declaration when none is
            // declared.
            AttDef att = dtd.getAttListDecl(parent, name);
            decl = att.getDataTypeDecl();
            if (decl == null) {
                decl = DataTypeDecl.getDefaultDataTypeDecl();
            }
        } else {   // エレメントの場合
            // The element branch looks up the child name alone. Only MIXED elements have a data
            // type; other kinds return null.
            ElementDecl elem = dtd.getElementDecl(name);
            if (elem == null) return null;
            int type = elem.getType();
            if (type == ElementDecl.MIXED) {
                decl = elem.getDataTypeDecl();
                if (decl == null) {
                    decl = DataTypeDecl.getDefaultDataTypeDecl();
                }
            } else {
                decl = null;  // テキストなどエレメントが参照された場合
            }
        }
        return decl;
    }

    /**
     * ＤＯＭの終端処理
     * Commentのダミーノードを削除する
     */
    public void terminateDocument() {
        // ルート要素を取得する
        Element elem = doc.getDocumentElement();
        // Without a root element there are no placeholders to strip.
        if (elem != null) removePendingRef(elem);
    }

    /**
     * Commentのダミーノードを削除する（内部処理）
     * 再帰的に処理する
     */
    private void removePendingRef(Element elem) {
        NodeList nl = elem.getChildNodes();
        int n = nl.getLength();
        int k = 0;
        // Removing a child shrinks the live NodeList, so the loop lowers n and keeps k, which then
        // points at the next sibling. Only comments whose text is a key in the pool are removed,
        // and child elements are cleaned recursively.
        while (k < n) {
            Node item = nl.item(k);
            int type = item.getNodeType();
            if (type == Node.COMMENT_NODE) {
                String key = item.getNodeValue();
                if (pendingDecls.containsKey(key)) {
                    elem.removeChild(item);
                    n--;
                    continue;
                }
            } else if (type == Node.ELEMENT_NODE) {
                removePendingRef((Element) item);
            }
            k++;
        }
    }

    /**
     * エレメントの出現回数を取得する
     *
     * @param elemdecl 親エレメントの宣言
     * @param tagname  子エレメント名
     * @return エレメントの出現回数
     */
    protected int getOccurrence(ElementDecl elemdecl, String tagname) {
        // EMPTY allows no children and ANY allows MAX_CHILDREN. A MIXED declaration gives 0 for an
        // empty name list and MAX_CHILDREN for a listed name. An unlisted name continues into the
        // CHILDREN case and is looked up in the content model.
        switch (elemdecl.getType()) {
        case ElementDecl.EMPTY:
            return 0;
        case ElementDecl.ANY:
            return MAX_CHILDREN;
        case ElementDecl.MIXED:
            Vector v = elemdecl.getChildNames();
            if (v.isEmpty()) return 0;
            if (v.contains(tagname)) return MAX_CHILDREN;
        case ElementDecl.CHILDREN:
            Children c = elemdecl.getChildren();
            if (c != null) return getOccurrence(c, tagname);
            break;
        }
        return 0;
    }

    protected int getOccurrence(Children c, String tagname) {
        // Searches the particles in order and returns at the first one containing tagname. A
        // direct match gives MAX_CHILDREN when the particle or this group has occurrence 42 or 43,
        // else 1. A match in a nested group gives MAX_CHILDREN under the same group rule, else the
        // nested result. Example: a group of a and b with occurrence 43, asked for b, gives
        // MAX_CHILDREN; with no group occurrence it gives 1. No match gives 0.
        int occurrence = c.getOccurrence();
        Vector cpList = c.getCPList();
        for (int i = 0; i < cpList.size(); i++) {
            ContentParticle cp = (ContentParticle)
                                    cpList.elementAt(i);
            Children subCh = cp.getChildren();
            if (subCh == null) {
                if (tagname.equals(cp.getName())) {
                    int tagoccurrence = cp.getOccurrence();
                    if (tagoccurrence == 43 || 
                        occurrence == 43) {
                        return MAX_CHILDREN; // とりあえずここにした。おおすぎ？
                    } else if (tagoccurrence == 42 || 
                                   occurrence == 42) {
                        return MAX_CHILDREN; // とりあえずここにした。おおすぎ？
                    } else {
                        return 1;
                    }
                }
            } else {
                int childOccurrence = getOccurrence(subCh, tagname);
                if (childOccurrence != 0) {
                    if (occurrence == 43 || 
                        occurrence == 42) {
                        return MAX_CHILDREN; // とりあえずここにした。おおすぎ？
                    } else {
                        return childOccurrence;
                    }
                }
            }
        }
        return 0;
    }
}
