package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/**
 * 全子ノードを表す<code>NodeTest</code>の実装クラス
 *
 * @see NodeTest
 */
public class AllChildTest implements NodeTest {
    AllChildTest() {
    }

    public boolean isAllNode() {
        return true;
    }

    /**
     * 常にtrueを返す
     *
     * @param context 評価対象となるノード
     * @return 常にtrueを返す
     */
    public boolean test(Node context) {
        // Matches every node type, including attributes and text, whereas AttributeTest matches
        // attributes only.
        return true;
    }

    public String toString() {
        return "*";
    }
}
