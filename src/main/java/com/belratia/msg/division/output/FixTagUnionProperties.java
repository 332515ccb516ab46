/*
 * Reads the fixed-position FIX_TAG layout from a PropertiesConfiguration: the 1-based byte
 * positions and lengths of the key fields, per-key record lengths, and the body-start and
 * footer-start key values for each split key. The constructor derives minLength, the number of
 * leading bytes a reader must take to see every key field. FixTagUnionReader combines minLength
 * with getKeyIndex, getKeyLength and getRecordLength to cut records out of a stream. isBodyStart
 * and isFooterStart classify a record by its key values.
 */
package com.belratia.msg.division.output;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * FIX_TAG形式連結設定クラス
 */
public class FixTagUnionProperties {

    /** 分割設定Propertiesクラス */
    private PropertiesConfiguration propConf = null;

    /** キーインデックス */
    private int[] keyIndex = null;

    /** キー長 */
    private int[] keyLength = null;

    /** ボディ開始キー及びフッタ開始キーマップ */
    private Map<String, FixTagUnionKeyBodyFooter> keyMap;

    /** 最小キー長 */
    private int minLength;

    /**
     * コンストラクタ
     * @param propConf FIX_TAG設定Propertiesクラス
     * @param divKeys  分割キー配列
     */
    public FixTagUnionProperties(PropertiesConfiguration propConf, String[] divKeys) {
        this.propConf = propConf;
        // キーインデックス
        keyIndex = getIntArray(propConf, "output.fixtag.key.index");
        // キー長
        keyLength = getIntArray(propConf, "output.fixtag.key.length");
        // ボディ開始キー及びフッタ開始キー
        keyMap = new HashMap<String, FixTagUnionKeyBodyFooter>();
        // One entry per split key; a split key listed twice just replaces its earlier entry.
        for (String divKey : divKeys) {
            keyMap.put(divKey, new FixTagUnionKeyBodyFooter(
                propConf.getStringArray("output.fixtag.key.bodystart." + divKey),
                propConf.getStringArray("output.fixtag.key.footerstart." + divKey)
            ));
        }
        // 最小キー長
        minLength = 0;
        // minLength is the largest end position index+length-1 over all key fields. For example,
        // index {1,5} and length {4,3} give 4 and 7, so minLength is 7. keyLength must have at
        // least as many entries as keyIndex.
        for (int i=0; i<keyIndex.length; i++) {
            int tmpLength = keyIndex[i] + keyLength[i] - 1;
            if (minLength < tmpLength) {
                minLength = tmpLength;
            }
        }
    }

    /**
     * Int配列を取得する
     * @param propConf Propertiesクラス
     * @param key      Propertiesのキー
     * @return キーの値に応じたInt配列
     */
    private int[] getIntArray(PropertiesConfiguration propConf, String key) {
        String[] values = propConf.getStringArray(key);
        int[] result = new int[values.length];
        for (int i=0; i<values.length; i++) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }

    /** {@link #keyIndex} を返す */
    public int[] getKeyIndex() {
        return keyIndex;
    }

    /** {@link #keyLength} を返す */
    public int[] getKeyLength() {
        return keyLength;
    }

    /** ボディ開始及びフッタ開始キーを返す。（分割キーで取得） */
    public FixTagUnionKeyBodyFooter getKeyBodyFooter(String divKey) {
        return keyMap.get(divKey);
    }

    /** {@link #minLength} を返す */
    public int getMinLength() {
        return minLength;
    }

    /**
     * レコード長を取得
     * @param keys キー値
     * @return レコード長
     */
    public int getRecordLength(String[] keys) {
        StringBuffer sb = new StringBuffer();
        for (String key : keys) {
            sb.append(".");
            sb.append(key);
        }
        // Key values are joined with dots into the property name, so keys {A, 01} read
        // output.fixtag.record.length.A.01. getInt is called without a default value.
        return propConf.getInt("output.fixtag.record.length" + sb.toString());
    }

    /**
     * ボディ開始判定
     * @param  divKeys 分割キー配列
     * @param  target  判定対象
     * @return ボディ開始ならtrueを返す
     */
    public boolean isBodyStart(String[] divKeys, FixTagUnionRecord target) {
        for (String key : divKeys) {
            String[] targetKeys = target.getKey();
            // Arrays.equals needs the same number of values in the same order. The configured list
            // is read again on every call rather than taken from keyMap.
            if (Arrays.equals(targetKeys, propConf.getStringArray("output.fixtag.key.bodystart." + key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * フッタ開始判定
     * @param  divKeys 分割キー配列
     * @param  target  判定対象
     * @return フッタ開始ならtrueを返す
     */
    public boolean isFooterStart(String[] divKeys, FixTagUnionRecord target) {
        for (String key : divKeys) {
            String[] targetKeys = target.getKey();
            if (Arrays.equals(targetKeys, propConf.getStringArray("output.fixtag.key.footerstart." + key))) {
                return true;
            }
        }
        return false;
    }
}
