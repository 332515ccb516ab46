/*
 * Returns message text for an id from a flat array of alternating id/text entries, searched from
 * the start by getMessage; texts carry numbered placeholders such as {1} and {2}.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.MessageCatalog;

/**
 * Message Catalog
 */
public final class MessageCatalog_ja extends MessageCatalog {

  /**
   * Each id must be directly followed by its text; inserting an entry without its partner shifts
   * every later pair and mismatches ids and texts.
   */
  private static String msg[] = {
     // Messages for SyntaxError
     "NEED_CHAR",    "文字 {1} が必要",
     "INVALID_CHAR", "無効な文字 {1}",
     "INVALID_TYPETEST", "無効なタイプテスト指定、文字 {1} が必要",
     "INVALID_PREDICATE", "[ ]の中に無効な条件式又はインデックス式が指定される",
     "INVALID_MIN", "[ ]の中のインデックスの下限値の指定が無効です",
     "INVALID_MAX", "[ ]の中のインデックスの上限値の指定が無効です",
     "INVALID_LOP", "{1} 演算符の左の式の定義が無効です",
     "INVALID_ROP", "{1} 演算符の右の式の定義が無効です",
     "INVALID_VAR", "無効な変数指定,$の後変数名が必要",
     "INVALID_PARAM", "関数 {1} の {2} 番目の引数の定義は無効です",
     "NEED_PARAM", "関数 {1} の {2} 個の引数が必要です",
     "INVALID_PARAM_TYPE", "関数 {1} の {2} 番目の引数の類型指定は無効です",
     "INVALID_ELEM", "ノード {1} の下に エレメント {2} は定義していません",
     "INVALID_ATTR", "エレメント {1} の下に アトリビュート {2} は定義していません",
     "INVALID_NODE", "ノード {1} は定義していません",
     "NO_OWNERDOC", "コンテンツはドキュメントノード を持っていません",
     "UNDEF_VAR", "変数 {1} は値がなし"
  };


  /**
  * get massage text
  */
  public String getMessage(String id) {
     int n = msg.length;
     // The loop checks only even indexes; e.g. "NEED_PARAM" at index 20 returns index 21, and a
     // duplicate id later in the array is never reached.
     for (int i = 0; i < n; i += 2) {
        if (id.equals(msg[i])) return msg[i+1];
     }
     // Ids absent from the array yield null rather than an exception.
     return null;
  }
}
