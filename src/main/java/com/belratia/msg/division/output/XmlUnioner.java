/*
 * Joins split XML files by parsing them one after another in sorted name order with a SAX parser.
 * Each file gets its own XmlUnionSAXHandler, which is told whether it is the first or last file.
 * The handlers write straight into the output file, so a failure in a later file leaves the
 * earlier output in place. Every exception is rethrown as a BizTranException.
 */
package com.belratia.msg.division.output;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * XML形式結合クラス
 */
public class XmlUnioner {

    /** XML形式結合の設定クラス */
    private XmlUnionProperties xmlUniProp;

    /** 分割キー */
    private String[] divKeys = null;

    /** エンコーディング */
    private String encoding = null;

    /**
     * コンストラクタ
     * @param xmlUniProp XML形式結合の設定クラス
     * @param divKeys    分割キー
     * @param encoding   エンコーディング
     */
    public XmlUnioner(XmlUnionProperties xmlUniProp, String[] divKeys, String encoding) {
        this.xmlUniProp = xmlUniProp;
        this.divKeys = divKeys;
        this.encoding = encoding;
    }

    /**
     * 結合処理
     * @param  outputFileName   結合ファイル名
     * @param  inputFolder      分割フォルダ
     * @param  indentFlag       インデントフラグ
     * @throws BizTranException 業務例外
     */
    public void union(String outputFileName, File inputFolder, boolean indentFlag) throws BizTranException {
        File[] divInputFiles = inputFolder.listFiles();
        Arrays.sort(divInputFiles);
        try {
            for (int i=0; i<divInputFiles.length; i++) {
                boolean isFirst = false;
                // A folder with a single file makes it both first and last, so it supplies both
                // header and footer. An empty folder writes nothing.
                if (i == 0) isFirst = true;
                boolean isLast = false;
                if (i == divInputFiles.length-1) isLast = true;

                SAXParserFactory spfactory = SAXParserFactory.newInstance();
                // 外部エンティティを解決しない
                spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = spfactory.newSAXParser();
                parser.parse(divInputFiles[i], new XmlUnionSAXHandler(
                        outputFileName, xmlUniProp, divKeys, isFirst, isLast, indentFlag, encoding));
            }
        } catch (Exception e) {
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_UNION_FAIL, e);
        }
    }
}
