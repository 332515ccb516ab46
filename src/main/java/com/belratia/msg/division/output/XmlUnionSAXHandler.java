/*
 * Handles one split XML file during a join, sorting its events into header, body and footer text
 * by their position relative to the configured body elements. Only the first file writes its
 * header, with the append flag off, and only the last file writes its footer. The result is one
 * XML document holding the bodies of all files in order. Body text is written at each body element
 * end and whenever it reaches 5 MiB, which bounds memory. isFirst and isLast are fixed per file,
 * so XmlUnioner creates one instance per file.
 */
package com.belratia.msg.division.output;

import com.belratia.msg.division.XPathCreateor;
import com.belratia.msg.division.input.XmlDivisionSAXHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML形式結合のためのSAX解析ハンドラクラス
 */
public class XmlUnionSAXHandler extends DefaultHandler {
    /** 処理位置(Body前) */
    private final int STATE_BEFORE_BODY = 1;

    /** 処理位置(Body中) */
    private final int STATE_IN_BODY = 2;

    /** 処理位置(Body後) */
    private final int STATE_AFTER_BODY = 3;

    /** 最初ファイルフラグ */
    private boolean isFirst = false;

    /** 最終ファイルフラグ */
    private boolean isLast = false;

    /** 分割設定Propertiesクラス */
    private XmlUnionProperties propConf = null;

    /** 分割キー */
    private String[] divKeys = null;

    /** エンコーディング */
    private String encoding = null;

    /** インデントフラグ */
    private boolean indentFlag;

    /** 直前に文字データが出現したかのフラグ */
    private boolean charactersExistFlag;

    /** ヘッダ出力済みフラグ */
    private boolean headerOutputFlag;

    /** ボディ存在フラグ */
    private boolean bodyExistFlag;

    /** ヘッダバッファ */
    private StringBuffer headerBuffer;

    /** ボディバッファ */
    private StringBuffer bodyBuffer;

    /** フッタバッファ */
    private StringBuffer footerBuffer;

    /** 処理位置 */
    private int state;

    /** XPath生成 */
    private XPathCreateor xPath;

    /** XML形式結合のための書き込みクラス */
    private XmlUnionFileWriter fw;

    /**
     * コンストラクタ
     * @param outputFileName 出力ファイル名(フルパス)
     * @param propConf       XML形式のための設定クラス
     * @param divKeys        分割キー
     * @param isFirst        最初ファイルフラグ
     * @param isLast         最終ファイルフラグ
     * @param indentFlag     インデントフラグ
     * @param encoding       エンコーディング
     */
    public XmlUnionSAXHandler(String outputFileName, XmlUnionProperties propConf,
        String[] divKeys, boolean isFirst, boolean isLast, boolean indentFlag, String encoding) {
        super();
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.propConf = propConf;
        this.divKeys = divKeys;
        this.indentFlag = indentFlag;
        this.encoding = encoding;
        xPath = new XPathCreateor();
        charactersExistFlag = false;
        headerOutputFlag = false;
        bodyExistFlag = false;
        fw = new XmlUnionFileWriter(outputFileName, encoding);
    }

    /**
     * ドキュメント開始時処理
     * @throws SAXException SAX関連例外
     */
    public void startDocument() throws SAXException {
        // Header部作成
        String enc;
        if (encoding != null) {
            enc = encoding;
        } else {
            enc = System.getProperty("file.encoding");
        }
        headerBuffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"" + enc + "\"?>");
        // Body部
        bodyBuffer = new StringBuffer();
        // Footer部
        footerBuffer = new StringBuffer();

        state = STATE_BEFORE_BODY;

        // Without indentation the declaration ends with CRLF. With indentation, the root start
        // tag's own indent supplies the line break.
        if (! indentFlag) headerBuffer.append("\r\n");
    }

    /**
     * 要素の開始時処理
     * @param uri        XML名前空間中のタグ先頭のURI
     * @param localName  XML名前空間中のタグ部分
     * @param qName      タグ名称
     * @param attributes 属性リスト
     * @throws SAXException SAX関連例外
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
        // xPath still holds the parent path here because addLeaf comes later. A tag is a body
        // element only when its name and its parent path match a configured pair.
        String divKey = propConf.getTargetUnionKey(divKeys, qName, xPath.toString());
        if (divKey != null) {
            state = STATE_IN_BODY;
            bodyExistFlag = true;
            // The header is written once, at the first body element of the first file, with append
            // off so the output starts from this header. Later files never write their header.
            if (isFirst && ! headerOutputFlag) {
                fw.write(headerBuffer.toString(), false);
                headerOutputFlag = true;
                headerBuffer = new StringBuffer();
            }
        }
        // After one body element closes, state stays AFTER_BODY until another body element opens,
        // so anything between two body elements goes to the footer buffer.
        switch (state) {
        case STATE_BEFORE_BODY:
            writeStartTag(headerBuffer, qName, attributes);
            break;
        case STATE_IN_BODY:
            writeStartTag(bodyBuffer, qName, attributes);
            break;
        case STATE_AFTER_BODY:
            writeStartTag(footerBuffer, qName, attributes);
            break;
        }
        // Depth grows only after the start tag is written, so writeIndent used the parent depth
        // for this tag.
        xPath.addLeaf(qName);

        // 文字データの出現有無を初期化する
        charactersExistFlag = false;
    }

    /**
     * 文字データ出現時処理
     * @param ch     文字列
     * @param offset オフセット位置
     * @param length 文字列の長さ
     */
    public void characters(char[] ch, int offset, int length) {
        String value = new String(ch, offset, length);

        // Markup characters are escaped as the division writes them.
        value = XmlDivisionSAXHandler.escape(value);

        switch (state) {
        case STATE_BEFORE_BODY:
            headerBuffer.append(value);
            break;
        case STATE_IN_BODY:
            bodyBuffer.append(value);
            break;
        case STATE_AFTER_BODY:
            footerBuffer.append(value);
            break;
        }
        charactersExistFlag = true;
    }

    /**
     * 要素の終了時処理
     * @param uri       XML名前空間中のタグ先頭のURI
     * @param localName XML名前空間中のタグ部分
     * @param qName     タグ名称
     * @throws SAXException SAX関連例外
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Removing the leaf first restores the parent path, giving the end tag the same indent
        // depth and the same path lookup as in startElement.
        xPath.removeLeaf();

        switch (state) {
        case STATE_BEFORE_BODY:
            writeEndTag(headerBuffer, qName);
            break;
        case STATE_IN_BODY:
            writeEndTag(bodyBuffer, qName);
            // 5 * 1024 * 1024 is 5,242,880 characters. The size is checked only after end tags, so
            // a long text run can exceed it before the flush.
            if (bodyBuffer.length() >= (5 * 1024 * 1024)) {
                fw.write(bodyBuffer.toString(), true);
                bodyBuffer = new StringBuffer();
            }
            break;
        case STATE_AFTER_BODY:
            writeEndTag(footerBuffer, qName);
            break;
        }

        String divKey = propConf.getTargetUnionKey(divKeys, qName, xPath.toString());
        if (divKey != null) {
            state = STATE_AFTER_BODY;
            // At the end of each body element its remaining text is appended, so body output
            // follows the order of body elements and files.
            if (bodyBuffer.length() > 0) {
                fw.write(bodyBuffer.toString(), true);
            }
            bodyBuffer = new StringBuffer();
        }

        // 文字データの出現有無を初期化する
        charactersExistFlag = false;
    }

    /**
     * ドキュメント終了時処理
     * @throws SAXException SAX関連例外
     */
    public void endDocument() throws SAXException {
        // A file without any body element put everything into the header buffer. The first file
        // still writes that buffer so the output is not left without content.
        if (! bodyExistFlag && isFirst && ! headerOutputFlag) {
            fw.write(headerBuffer.toString(), false);
            headerOutputFlag = true;
        }
        // Only the last file's footer is written; the footers of earlier files are dropped with
        // their handlers.
        if (isLast) {
            fw.write(footerBuffer.toString(), true);
            if (indentFlag) fw.write(System.getProperty("line.separator"), true);
        }
        footerBuffer = new StringBuffer();
    }

    /**
     * タグ開始文字列を生成する。
     * @param buf        バッファ
     * @param tagName    タグ名称
     * @param attributes 属性リスト
     */
    private void writeStartTag(StringBuffer buf, String tagName, Attributes attributes) {
        if (indentFlag) writeIndent(buf);

        buf.append("<");
        buf.append(tagName);
        if (attributes != null && attributes.getLength() > 0) {
            for (int i=0; i<attributes.getLength(); i++) {
                buf.append(" ");
                buf.append(attributes.getQName(i));
                buf.append("=\"");
                // SAX delivers attribute values unescaped, so they are escaped again before being
                // placed inside quotes.
                buf.append(XmlDivisionSAXHandler.escape(attributes.getValue(i)));
                buf.append("\"");
            }
        }
        buf.append(">");
    }

    /**
     * タグ終了文字列を生成する。
     * @param buf     バッファ
     * @param tagName タグ名称
     */
    private void writeEndTag(StringBuffer buf, String tagName) {
        // An end tag directly after text stays on the text's line, as in <a>x</a>. An end tag
        // after a child tag goes on its own indented line.
        if (indentFlag && ! charactersExistFlag) writeIndent(buf);

        buf.append("</");
        buf.append(tagName);
        buf.append(">");
    }

    /**
     * インデント文字列をバッファに追加する。
     * @param buf バッファ
     */
    private void writeIndent(StringBuffer buf) {
        buf.append(System.getProperty("line.separator"));
        // Four spaces per level of xPath depth, so an element with two ancestors gets a line break
        // and eight spaces.
        int length = xPath.getLength();
        for (int i=0; i<length; i++) {
            buf.append("    ");
        }
    }
}
