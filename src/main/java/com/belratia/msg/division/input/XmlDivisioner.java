/*
 * Splits an XML input file by parsing it twice with the same SAX parser. The first parse, with
 * XmlDivisionGetSizeSAXHandler, measures the encoded byte size of the XML declaration plus every
 * tag and text outside the configured body elements. The second parse passes that size to
 * XmlDivisionSAXHandler, which writes the split output files.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * XML 入力メッセージ分割クラス。
 * 
 */
public class XmlDivisioner {

    // 分割プロパティ
    private XmlDivisionProperties xmlDivProp = null;

    // 文字セット
    private String encoding = null;

    // 分割キー
    private String[] divKeys = null;

    /**
     * XmlDivisioner constructor.
     * 
     * @param xmlDivProp 読み込んだ分割属性
     * @param divKeys 分割キー
     * @param encoding 読み込んだ文字セット
     */
    public XmlDivisioner(XmlDivisionProperties xmlDivProp, String[] divKeys,
            String encoding) {
        this.xmlDivProp = xmlDivProp;
        this.divKeys = divKeys;
        // May be null; both handlers then fall back to the platform default encoding.
        this.encoding = encoding;
    }

    /**
     * 入力メッセージを分割する。
     * 
     * @param inputFileName 読み込みファイル名
     * @param outputFolderName 出力先フォルダ
     * @exception com.belratia.common.log.BizTranException
     */
    public void divide(String inputFileName, String outputFolderName)
            throws BizTranException {

        // 目標ファイル
        File inputFile = new File(inputFileName);

        try {
            // SAXパーサを生成
            SAXParserFactory spfactory = SAXParserFactory.newInstance();
            // 外部エンティティを読み込まない
            spfactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            // Together with the line above, this makes the parser skip external general and
            // parameter entities in both passes.
            spfactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spfactory.newSAXParser();

            // ヘッダとフッタのサイズを算出
            XmlDivisionGetSizeSAXHandler handler = new XmlDivisionGetSizeSAXHandler(
                    xmlDivProp, divKeys, encoding);
            parser.parse(inputFile, handler);
            // This byte count stands for header plus footer in the second pass's size comparisons.
            int size = handler.getSize();

            // メッセージを分割する。
            parser.parse(inputFile, new XmlDivisionSAXHandler(outputFolderName,
                    xmlDivProp, divKeys, encoding, size));
        } catch (Exception e) {
            // Any failure, including parser setup and handler exceptions, is reported as one
            // BizTranException carrying only the cause's message.
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e
                    .getMessage());
        }
    }
}
