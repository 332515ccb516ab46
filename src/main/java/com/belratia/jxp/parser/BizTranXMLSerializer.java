/*
 * Extends the Xerces XMLSerializer: while indenting, after default serialization of a node, a
 * whitespace-only text node that is its parent's only child is written again through characters().
 */
package com.belratia.jxp.parser;

import java.io.IOException;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Node;

/**
 * BizTranXMLSerializer Class (Parser associated class)
 */
public class BizTranXMLSerializer extends XMLSerializer {

    public BizTranXMLSerializer(Writer writer, OutputFormat format) {
        super(writer, format);
    }

    protected void serializeNode(Node node) throws IOException {
        super.serializeNode(node);

        // ノードのタイプがテキストの場合に処理(拡張ホワイト・スペース文字対応)
        if (node.getNodeType() == Node.TEXT_NODE && this._indenting) {
            // 親要素の唯一の子であるホワイト・スペースのみのテキストをそのまま出力する
            String text = node.getNodeValue();
            if (text != null && text.length() != 0 && text.trim().length() == 0 ) {
                // The count includes every child node type, so whitespace beside a comment or
                // element does not qualify.
                int childNo = node.getParentNode().getChildNodes().getLength();
                if (childNo == 1) {
                    characters(text);
                }
            }
        }
     }
}
