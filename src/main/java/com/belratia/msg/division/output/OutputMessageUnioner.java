/*
 * Chooses the joiner for the configured output message type, compared case-insensitively, and
 * hands it the output file name and split folder. XML uses indentFlag and ignores postscriptFlag,
 * while FIX_FLAT, FIX_TAG and CSV use postscriptFlag and ignore indentFlag. Any other type,
 * including null, returns without writing anything.
 */
package com.belratia.msg.division.output;

import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.DivisionProperties;

import java.io.File;

/**
 * 電文結合クラス
 */
public class OutputMessageUnioner {

    /** 分割プロパティクラス */
    private DivisionProperties divProp = null;

    /** 分割キー */
    private String[] divKeys = null;

    /**
     * コンストラクタ
     * @param divProp 分割プロパティクラス
     * @param divKeys 分割キー
     */
    public OutputMessageUnioner(DivisionProperties divProp, String[] divKeys) {
        this.divProp = divProp;
        this.divKeys = divKeys;
    }

    /**
     * 結合処理
     * @param  outputFileName   結合ファイル名
     * @param  inputFolder      分割フォルダ
     * @param  indentFlag       インデントフラグ
     * @param  postscriptFlag   追記フラグ
     * @throws BizTranException 業務例外
     */
    public void union(String outputFileName, File inputFolder, boolean indentFlag,
            boolean postscriptFlag)
    throws BizTranException {
        String outputMsgType = divProp.getOutputMsgType();

        // Putting the constant first in equalsIgnoreCase keeps a null type from throwing.
        if ("XML".equalsIgnoreCase(outputMsgType)) {
            //XML形式
            XmlUnioner xmlUnion = new XmlUnioner(
                    divProp.getXmlUnionProperties(), divKeys, divProp.getOutputEncoding());
            // The XML joiner writes with the configured output encoding, and the same name goes
            // into the written XML declaration.
            xmlUnion.union(outputFileName, inputFolder, indentFlag);

        } else if ("FIX_FLAT".equalsIgnoreCase(outputMsgType)) {
            //FIX（フラット）形式
            FixFlatUnioner ffUnion = new FixFlatUnioner();
            ffUnion.union(outputFileName, inputFolder, postscriptFlag);

        } else if ("FIX_TAG".equalsIgnoreCase(outputMsgType)) {
            //FIX（タグ）形式
            FixTagUnioner fixTagUni = new FixTagUnioner(divProp.getFixTagUnionProperties(divKeys),
                    divKeys, divProp.getOutputEncoding());
            fixTagUni.union(outputFileName, inputFolder, postscriptFlag);

        } else if ("CSV".equalsIgnoreCase(outputMsgType)) {
            //CSV形式
            CsvUnioner csvUnion = new CsvUnioner();
            // The CSV joiner waits for an exclusive lock on the output file, so this branch can
            // block for up to five minutes.
            csvUnion.union(outputFileName, inputFolder, postscriptFlag);
        }
    }
}
