package com.belratia.msg.division.input;

import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.BizTranSAXException;
import com.belratia.msg.division.TempFileWriter;
import com.belratia.msg.division.XPathCreateor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 入力メッセージを分割して保存するクラス。
 * 
 */
public class XmlDivisionSAXHandler extends DefaultHandler {

	// ボディ開始前（ヘッダ取得）
	private final int STATE_BEFORE_BODY = 1;
	// ボディ内（分割対象タグ取得）
	private final int STATE_IN_BODY = 2;
	// フッタの取得
	private final int STATE_AFTER_BODY = 3;

    private String outputFolderName; // 出力先フォルダ
    private XmlDivisionProperties propConf = null; // 分割設定
    private String[] divKeys; // 分割キー
    private String encoding = null; // エンコード
    /**
     * Bytes of everything outside the division elements, computed by the first parse.
     */
    private long headerfooterSize; // ヘッダとフッタのサイズ
    private StringBuffer headerBuffer; // ヘッダ情報を保存するバッファ
    private StringBuffer bodyBufferTmp; // 該当ボディのバッファ
    private StringBuffer footerBuffer; // フッタ情報を保存するバッファ
    private int state; // 状態
    private boolean noBodyFlag; // ボディ情報が存在しないフラグ
    private XPathCreateor xPath; // XPathクリエイタ
    private XmlDivisionFileWriter writer = null; // ファイルライター
    private TempFileWriter tmpWriter = null; // 一時ファイルライター

    /**
     * XmlDivisionSAXHandler constructor
     * 
     * @param outputFolderName
     *             出力先フォルダ
     * @param propConf
     *             XML分割設定
     * @param divKeys
     *             分割キー
     * @param encoding
     *             エンコード
     * @param headerfooterSize
     *             ヘッダとフッタのサイズ
     */
    public XmlDivisionSAXHandler(String outputFolderName,
            XmlDivisionProperties propConf, String[] divKeys, String encoding,
            int headerfooterSize) {
        // 出力先フォルダ
        this.outputFolderName = outputFolderName;
        // XML分割設定
        this.propConf = propConf;
        // 分割キー
        this.divKeys = divKeys;
        // エンコード
        this.encoding = encoding;
        // ヘッダとフッタのサイズ
        this.headerfooterSize = headerfooterSize;
        // XPathクリエイタ
        xPath = new XPathCreateor();
        // ボディが存在しない状態
        noBodyFlag = true;
        // 一時ファイルライターの作成
        tmpWriter = new TempFileWriter(outputFolderName, "tmp", encoding);
    }

    /**
     * 入力メッセージのヘッダ開始を判定する。
     * 
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        String enc;
        if (encoding != null) {
            enc = encoding;
        } else {
            enc = System.getProperty("file.encoding");
        }

        // ヘッダのバッファを作成
        headerBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\""
                + enc + "\"?>");
        // フッタのバッファを作成
        footerBuffer = new StringBuffer();

        // Everything until the first division element is header.
        state = STATE_BEFORE_BODY;
    }

    /**
     * 入力メッセージのタグ開始を判定する。
     * 
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     * 
     * @param uri
     *            URI
     * @param localName
     *            ローカル名
     * @param qName
     *            修飾名
     * @param attributes
     *            Attributes
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // 分割キー
        String divKey = propConf.getTargetDivisonKey(divKeys, qName, xPath
                .toString());

        // Each division element starts a new body buffer. The writer is created at the first one,
        // when the header buffer is complete, and it copies the header text then.
        if (divKey != null) {
            // ボディ開始を遷移
            state = STATE_IN_BODY;
            noBodyFlag = false;
            if (writer == null)
                writer = new XmlDivisionFileWriter(headerBuffer.toString(),
                        outputFolderName, encoding);
            // 分割キーのバッファ
            bodyBufferTmp = new StringBuffer();
        }

        // The switch uses the state after the transition, so the division element's start tag goes
        // into the body buffer.
        switch (state) {
        // ボディを開始する前
        case STATE_BEFORE_BODY:
            // 開始タグ記録
            writeStartTag(headerBuffer, qName, attributes);
            break;
        // ボディ開始
        case STATE_IN_BODY:
            writeStartTag(bodyBufferTmp, qName, attributes);
            break;
        // ボディ終了、フッタ開始
        case STATE_AFTER_BODY:
            writeStartTag(footerBuffer, qName, attributes);
            break;
        default:
            break;
        }

        // タグ追加
        xPath.addLeaf(qName);
    }

    /**
     * 入力メッセージの文字を判定する。
     * 
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     * 
     * @param ch 文字
     * @param offset スタートポジション
     * @param length 長さ
     */
    public void characters(char[] ch, int offset, int length) {
        // 特殊文字の処理
        String value = escape(new String(ch, offset, length));
        // After the first body ends, state stays AFTER_BODY between bodies. Text between division
        // elements therefore goes to the footer, as the size pass also counts it.
        switch (state) {
        // ボディを開始する前
        case STATE_BEFORE_BODY:
            // 文字をバッファに記録
            headerBuffer.append(value);
            break;
        // 分割対象タグ内
        case STATE_IN_BODY:
            // 文字をバッファに記録
            bodyBufferTmp.append(value);
            break;
        // ボディ終了、フッタ開始
        case STATE_AFTER_BODY:
            // 文字をバッファに記録
            footerBuffer.append(value);
            break;
        default:
            break;
        }
    }

    /**
     * 入力メッセージのエンドエレメントを判定する。
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     * 
     * @param uri
     *            URI
     * @param localName
     *            ローカル名
     * @param qName
     *            修飾名
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        try {
            // In body, the end tag is recorded before the division check, so the element's closing
            // tag stays in its body. A body buffer of 5,242,880 chars or more is flushed to the
            // temp file early to bound memory.
            switch (state) {
            // ボディ開始の前
            case STATE_BEFORE_BODY:
                // 終了タグ記録
                writeEndTag(headerBuffer, qName);
                break;
            // ボディ開始
            case STATE_IN_BODY:
                // 終了タグ記録
                writeEndTag(bodyBufferTmp, qName);
                // BodyBufferのサイズが5M以上の場合
                if (bodyBufferTmp.length() >= 5 * 1024 * 1024) {
                	// 一時ファイルに出力
                	tmpWriter.write(bodyBufferTmp.toString());
                	// ボディバッファを作成
                	bodyBufferTmp = new StringBuffer();
                }
                break;
            // ボディ終了、フッタ開始
            case STATE_AFTER_BODY:
                // 終了タグ記録
                writeEndTag(footerBuffer, qName);
                break;
            default:
                break;
            }

            // タグ削除
            xPath.removeLeaf();

            // 分割タグ判定
            String divKey = propConf.getTargetDivisonKey(divKeys, qName, xPath
                    .toString());

            // 分割タグでなければ次へ
            if (divKey == null)
                return;

            // ボディ終了、フッタ開始を遷移
            state = STATE_AFTER_BODY;
            
            // 一時ファイルに出力
            tmpWriter.write(bodyBufferTmp.toString());
            // The closed element is now placed using the same rule as FixTagDivisioner. It is
            // appended while header/footer + body + temp stays strictly below the limit. Otherwise
            // it opens a new file. A new file whose single element alone reaches the limit gets
            // the key in its name and is closed. Elements are never split.
            bodyBufferTmp = new StringBuffer();

            // 出力ファイルのボディサイズを取得
            long bodySize = writer.getBodySize();

            // tmpのボディサイズを取得
            long tmpBodySize = tmpWriter.getTmpSize();

            // ヘッダフッタ + ボディ + tmpのボディサイズ < 最大サイズの場合
            if (headerfooterSize + bodySize + tmpBodySize <
            		propConf.getFileSize()) {
            	// ボディを書き込み
            	writer.writeBody(tmpWriter.getTmpFileName());
            // ボディサイズ > 0の場合
            } else if (bodySize > 0) {
                // 次ファイルに切り替え（次ファイルが必ず存在しない）
            	writer.nextFile();
                // ボディを書き込み
            	writer.writeBody(tmpWriter.getTmpFileName());
                // ヘッダフッタ + tmpボディサイズ >= 最大サイズの場合
                if (headerfooterSize + tmpBodySize >= 
                	           propConf.getFileSize()) {
                	// 該当ファイルに分割キーを付加
                	writer.setDivKey(divKey);
                	// 次ファイルに切り替え
                	writer.nextFile();
                }
            // ボディサイズ = 0の場合
            } else {
            	// ボディを書き込み
            	writer.writeBody(tmpWriter.getTmpFileName());
            	// 該当ファイルに分割キーを付加
            	writer.setDivKey(divKey);
            	// 次ファイルに切り替え
            	writer.nextFile();
            }
            
            // 一時ファイルを削除
            tmpWriter.deleteTmpFile();
            
        } catch (BizTranException e) {
            // Wrapped so the SAX parse stops with the original cause attached.
            throw new BizTranSAXException("入力ファイルの分割に失敗しました。", e);
        }
    }

    /**
     * 入力メッセージのエンドドキュメントを判定する。
     * 
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException {

        // No division element was seen, so the writer was never created. The whole document is in
        // the header buffer, and the footer buffer is empty.
        if (noBodyFlag) {
            writer = new XmlDivisionFileWriter(headerBuffer.toString(),
                    outputFolderName, encoding);
            writer.writeBody(null);
        }
        // フッタを書き込み
        writer.writeFooter(footerBuffer.toString());
    }

    /**
     * タグ開始をバッファに記録する。
     * 
     * @pre 引数が null でないこと
     * 
     * @param buf
     *            StringBuffer
     * @param tagName
     *            タグ名
     * @param attributes
     *            Attributes
     */
    private void writeStartTag(StringBuffer buf, String tagName,
            Attributes attributes) {
        // This must build the same text as XmlDivisionGetSizeSAXHandler.writeStartTag, or the size
        // estimate drifts. Values are escaped by escape and appended inside double quotes.
        buf.append("<");
        buf.append(tagName);
        if (attributes != null) {
            if (attributes.getLength() > 0) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    buf.append(" ");
                    buf.append(attributes.getQName(i));
                    buf.append("=\"");
                    buf.append(escape(attributes.getValue(i)));
                    buf.append("\"");
                }
            }
        }
        buf.append(">");
    }

    /**
     * タグ終了をバッファに記録する。
     * 
     * @pre 引数が null でないこと
     * 
     * @param buf
     *            StringBuffer
     * @param tagName
     *            タグ名
     */
    private void writeEndTag(StringBuffer buf, String tagName) {
        buf.append("</");
        buf.append(tagName);
        buf.append(">");
    }

    /**
     * XMLの特殊文字を実体参照に置き換える。XmlDivisionGetSizeSAXHandler も同じ置換で数え、
     * XmlUnionSAXHandler も同じ置換で書く。
     *
     * @param value 文字列
     * @return 置換後の文字列
     */
    public static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
