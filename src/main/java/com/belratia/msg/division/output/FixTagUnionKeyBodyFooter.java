package com.belratia.msg.division.output;

/**
 * FIX_TAG形式連結設定キーボディフッタクラス
 */
public class FixTagUnionKeyBodyFooter {

    /** ボディ開始キー */
    private String[] keyBodyStart = null;

    /** フッタ開始キー */
    private String[] keyFooterStart = null;

    /**
     * コンストラクタ
     * @param keyBodyStart   ボディ開始キー
     * @param keyFooterStart フッタ開始キー
     */
    public FixTagUnionKeyBodyFooter(String[] keyBodyStart, String[] keyFooterStart) {
        // Both arrays are stored as given, not copied. Either one is empty when its property is
        // absent.
        this.keyBodyStart = keyBodyStart;
        this.keyFooterStart = keyFooterStart;
    }

    /** {@link #keyBodyStart} を返す */
    public String[] getKeyBodyStart() {
        return keyBodyStart;
    }

    /** {@link #keyFooterStart} を返す */
    public String[] getKeyFooterStart() {
        return keyFooterStart;
    }

}
