/*
 * Matches DOM attribute nodes by name, where the name "*" matches any attribute.
 */
package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/**
 * 属性を表す<code>NodeTest</code>の実装クラス
 *
 * @see NodeTest
 */
public class AttributeTest implements NodeTest {
    String name = null;

    AttributeTest(String name) {
        this.name = name;
    }

    public boolean isAllNode() {
        return name.equals("*");
    }

    /**
     * 評価ノードが自身の表す属性ノードかどうかを判定する
     *
     * @param context 評価対象となるノード
     * @return 属性ノードで名前が一致する場合（"*"なら全属性） -- true
     *         その他 -- false
     */
    public boolean test(Node context) {
        // The node type check comes first, so an element with the same name never matches. name
        // must be non-null for isAllNode.
        return context.getNodeType() == Node.ATTRIBUTE_NODE && 
               (isAllNode() || 
               context.getNodeName().equals(name));
    }

    public String toString() {
        return name;
    }
}
