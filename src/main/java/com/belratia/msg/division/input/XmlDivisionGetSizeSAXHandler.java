package com.belratia.msg.division.input;

import com.belratia.msg.division.XPathCreateor;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ヘッダとフッタについてのデータを作成するクラス。
 * ヘッダとフッタのサイズを取得のみ
 * 
 */
public class XmlDivisionGetSizeSAXHandler extends DefaultHandler {
	// XML分割設定
	private XmlDivisionProperties propConf = null;
    // 分割キー
	private String[] divKeys;
    // エンコード
	private String encoding = null;
    // XPathクリエイタ
	private XPathCreateor xPath;
	// バッファ
	private StringBuffer sb;
	// ボディ内判定
	private boolean isBody;
  
    /**
     * XmlDivisionGetSizeSAXHandler constructor．
     * 
     * @param propConf  XML分割設定
     * @param divKeys        分割キー
     * @param encoding  エンコード
     */
	public XmlDivisionGetSizeSAXHandler(XmlDivisionProperties propConf,
			                         String[] divKeys,
			                         String encoding) {
		// XML分割設定
		this.propConf = propConf;
		// 分割キー
		this.divKeys = divKeys;
		// エンコード
		this.encoding = encoding;
	}

	/**
     * 入力メッセージのヘッダ開始を判定する。
     * @see org.xml.sax.ContentHandler#startDocument()
     */
	public void startDocument() throws SAXException {

		// A fresh path tracker for each parse. The parent path is what is matched against the
		// configured parent names.
		xPath = new XPathCreateor();

		// 文字セット
		if (encoding == null) {
			// The declaration and the byte count in getSize both use this resolved charset.
			this.encoding = System.getProperty("file.encoding");
		}
		// バッファに記録
		sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"" + encoding
				+ "\"?>");
	
		isBody = false;
	}

	/**
	 * 入力メッセージのタグ開始を判定する。
	 * 
	 * -# @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *     java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 * -# @param uri                  URI 
	 * -# @param localName            ローカル名
	 * -# @param qName                修飾名
	 * -# @param attributes           Attributes
	 */
	public void startElement(
			String uri, 
			String localName, 
			String qName, 
			Attributes attributes
			) throws SAXException {
		
		// ボディタグになったらtrue
		if (propConf.getTargetDivisonKey(divKeys, qName, xPath
				.toString()) != null) {
			// Division elements and everything inside them are left out of the buffer. The buffer
			// then holds header, footer and any content between bodies.
			isBody = true;
		}
		
		if (!isBody) {
			// 開始タグ記録
			writeStartTag(sb, qName, attributes);
		}
		
		// タグ追加
		xPath.addLeaf(qName);
	}

	/**
	 * 入力メッセージの文字を判定する。
	 * 
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 * -# @param ch       文字
	 * -# @param offset    スタートポジション
	 * -# @param length    長さ
	 */
	public void characters(char[] ch, int offset, int length) {
		
		// The same escape as XmlDivisionSAXHandler, so the computed size equals what it writes.
		// 特殊文字の処理
		String value = XmlDivisionSAXHandler.escape(new String(ch, offset, length));
		if (!isBody) {
			// 文字をバッファに記録
			sb.append(value);
		}
	}

	/**
	 * 入力メッセージのエンドエレメントを判定する。
	 * 
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *     java.lang.String, java.lang.String)
	 * -# @param uri         URI
	 * -# @param localName   ローカル名
	 * -# @param qName       修飾名
	 */
	public void endElement(
			String uri, 
			String localName, 
			String qName
			) throws SAXException {		
		// isBody is still true here, so a division element's own end tag is also excluded.
		if (!isBody) {
			// 終了タグ記録
			writeEndTag(sb, qName);
		}
		// タグ削除
		xPath.removeLeaf();

		// ボディタグが終わったらfalse
		if (propConf.getTargetDivisonKey(divKeys, qName, xPath
				.toString()) != null) {
			// The leaf is removed first, so the check uses the same parent path as startElement
			// did.
			isBody = false;
		} 
	}


	public void endDocument() throws SAXException {
	}

	/**
     * 開始タグをバッファに記録する。
     *
     * @param buf      StringBuffer
     * @param tagName  タグ名
     * @param attributes    Attributes
     * @pre 引数が null でないこと
     */
	private void writeStartTag(StringBuffer buf, String tagName,
			Attributes attributes) {
		buf.append("<");
		buf.append(tagName);
		if (attributes != null) {
			if (attributes.getLength() > 0) {
				for (int i = 0; i < attributes.getLength(); i++) {
					buf.append(" ");
					buf.append(attributes.getQName(i));
					buf.append("=\"");
					buf.append(XmlDivisionSAXHandler.escape(attributes.getValue(i)));
					buf.append("\"");
				}
			}
		}
		buf.append(">");
	}

   /**
     * 終了タグをバッファに記録する。
     *
     * @param buf      StringBuffer
     * @param tagName  タグ名
     * @pre 引数が null でないこと
     */
	private void writeEndTag(StringBuffer buf, String tagName) {

		buf.append("</");
		buf.append(tagName);
		buf.append(">");

	}

	/**
	 * ヘッダとフッタのバイトサイズを取得する。
	 * @return ヘッダとフッタのバイトサイズ
	 */
	public int getSize() throws SAXException {
		try {
			// The size is in bytes of the output charset, because the file size limit is compared
			// in bytes.
			return sb.toString().getBytes(encoding).length;
		} catch (UnsupportedEncodingException e) {
			throw new SAXException(e);
		} 
	}
	
}
