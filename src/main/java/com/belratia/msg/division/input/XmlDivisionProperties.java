package com.belratia.msg.division.input;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * XML 分割設定取得クラス。
 * 
 */
public class XmlDivisionProperties {

    private PropertiesConfiguration propConf = null;

    private long fileSize;

    /**
    * XmlDivisionProperties constructor.
    * 
    * @param propConf 設定
    * @param fileSize 出力ファイルの最大割りサイズ
    */
    public XmlDivisionProperties(PropertiesConfiguration propConf, long fileSize) {
        this.propConf = propConf;
        this.fileSize = fileSize;
    }

    /**
    * 分割キーを含めるタグについて、該当分割キーを取得する。
    * 
    * @param divKeys  分割キー
    * @param tagName  タグ名
    * @param parentTagName 親タグ名
    * @return String 分割キー
    */
    public String getTargetDivisonKey(String[] divKeys, String tagName,
            String parentTagName) {
        // The first key in array order wins. Both the tag name and the full parent path must equal
        // the configured values. A key with no configured name never matches.
        for (String key : divKeys) {
            if (tagName.equals(propConf.getString("input.xml.tag.name." + key))
                    && parentTagName.equals(propConf
                            .getString("input.xml.tag.parent.name." + key))) {
                return key;
            }
        }
        // Null means the tag is not a division element.
        return null;
    }

    /**
     * @return 出力ファイルの最大サイズを戻す。
     */
    public long getFileSize() {
        return fileSize;
    }
}
