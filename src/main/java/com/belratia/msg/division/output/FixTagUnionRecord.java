package com.belratia.msg.division.output;

/**
 * FIX_TAG形式連結レコードクラス
 */
public class FixTagUnionRecord {

    /** キー値 */
    private String[] key = new String[0];

    /** レコード */
    private byte[] record = new byte[0];

    /** コンストラクタ */
    public FixTagUnionRecord() {}

    /**  {@link #key} を設定する */
    public void setKey(String[] key) {
        // Stored as given. The fields start as empty arrays, so the getters return non-null until
        // null is set.
        this.key = key;
    }

    /**  {@link #record} を設定する */
    public void setRecord(byte[] record) {
        this.record = record;
    }

    /** {@link #key} を返す */
    public String[] getKey() {
        return key;
    }

    /** {@link #record} を返す */
    public byte[] getRecord() {
        return record;
    }
}
