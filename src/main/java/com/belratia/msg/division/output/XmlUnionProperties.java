package com.belratia.msg.division.output;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * XML形式結合の設定クラス
 */
public class XmlUnionProperties {

    /** 分割設定Propertiesクラス */
    private PropertiesConfiguration propConf = null;

    /**
     * コンストラクタ
     * @param propConf 分割設定Propertiesクラス
     */
    public XmlUnionProperties(PropertiesConfiguration propConf) {
        this.propConf = propConf;
    }

    /**
     * 処理対象の結合キーの取得
     * @param  divKeys        分割キー配列
     * @param  tagName        タグ名
     * @param  parentTagName  親タグ名
     * @return 結合キー
     */
    public String getTargetUnionKey(String[] divKeys, String tagName, String parentTagName) {
        // Returns the first divKey whose configured tag name and parent path both equal the
        // arguments, or null if none match. A missing property never matches.
        for (String key : divKeys) {
            if (tagName.equals(propConf.getString("output.xml.tag.name." + key)) &&
                    parentTagName.equals(propConf.getString("output.xml.tag.parent.name." + key))) {
                return key;
            }
        }
        return null;
    }
}
