package com.belratia.msg.division.input;

import com.belratia.common.log.BizTranException;
import com.belratia.msg.division.DivisionProperties;

/**
 * 入力メッセージ分割クラス。
 * 
 */
public class InputMessageDivisioner {
    // 分割設定
    private DivisionProperties divProp = null;
    // 分割キー
    private String[] divKeys = null;

    /**
     * InputMessageDivisioner constructor.
     * 
     * @param divProp
     *          分割設定
     * @param divKeys
     *          分割キー
     */
    public InputMessageDivisioner(DivisionProperties divProp, String[] divKeys) {
        // 分割設定
        this.divProp = divProp;
        // 分割キー
        this.divKeys = divKeys;
    }

    /**
     * 入力メッセージを分割する。
     * 
     * @param inputFileName
     *              対象ファイル
     * @param outputFolderName
     *              出力先フォルダ
     * @exception BizTranException
     */
    public void divide(String inputFileName, 
    		                        String outputFolderName)
    		                                 throws BizTranException {
    	// 入力タイプを取得
        String inputMsgType = divProp.getInputMsgType();

        // XMLの場合
        if ("XML".equalsIgnoreCase(inputMsgType)) {
        	// XML分割設定
            XmlDivisioner xmlDiv = new XmlDivisioner(
                    divProp.getXmlDivisionProperties(), 
                    divKeys, 
                    divProp.getInputEncoding());
            // 入力メッセージを分割する。
            xmlDiv.divide(inputFileName, outputFolderName);
        // FIXフラットの場合
        } else if ("FIX_FLAT".equalsIgnoreCase(inputMsgType)) {
        	// FIXフラット分割設定  
            FixFlatDivisioner fixFlatDiv = new FixFlatDivisioner(
                    divProp.getFixFlatDivisionProperties(divKeys), 
                    divKeys, 
                    divProp.getInputEncoding());
            // 入力メッセージを分割する。
            fixFlatDiv.divide(inputFileName, outputFolderName);      
        // FIXタグの場合
        } else if ("FIX_TAG".equalsIgnoreCase(inputMsgType)) {
        	// FIXタグ分割設定  
            FixTagDivisioner fixTagDiv = new FixTagDivisioner(
                  divProp.getFixTagDivisionProperties(divKeys),
                    divKeys, 
                    divProp.getInputEncoding());
            // 入力メッセージを分割する。
            fixTagDiv.divide(inputFileName, outputFolderName);    
        // CSVの場合
        } else if ("CSV".equalsIgnoreCase(inputMsgType)) {
            // CSV分割設定
            CsvDivisioner csvDiv = new CsvDivisioner(
                    divProp.getCsvDivisionProperties(divKeys), 
                    divKeys, 
                    divProp.getInputEncoding());
            // 入力メッセージを分割する。
            csvDiv.divide(inputFileName, outputFolderName);       
        }
    }
}
