package com.belratia.msg.csv;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.msg.MessageException;

/**
 * Table Field(カラム名) の宣言。<br>
 *
 */
public class FieldDecl implements DeclNode {

  String name;
  DeclNode owner = null;
  /**
   * Stays null until setDataTypeDecl is called; neither constructor sets it.
   */
  DataTypeDecl dtDecl = null;
  /**
   * Kept apart from owner, and only setParentDecl sets it.
   */
  DeclNode parent = null;


  /**
   * FieldDecl クラスの新しいインスタンスを初期化します。<br>
   *
   * @param owner 宣言の所有者
   * @param fname 文字列値
   */
  public FieldDecl(DeclNode owner, String fname) {
    this.owner = owner;
    name = fname;
  }

  /**
   * FieldDecl クラスの新しいインスタンスを初期化します。<br>
   *
   * @param owner XML スキーマ文書オブジェクト
   * @param in XML スキーマ読み取りストリーム
   *
   * @exception MessageException XML スキーマの解析時
   */
  FieldDecl(DeclNode owner, XReader in) throws MessageException {
    // Reads the rest of a "<!FIELD name>" declaration: a name, then '>', with whitespace allowed
    // before each. For example, "単価>" gives the name 単価.
    this.owner = owner;
    in.peekWhitespace();
    this.name = in.peekName();
    if(name != null) {
      in.peekWhitespace();
      if(!in.isChar('>')) {
        MessageException.error("NEED_CHAR", ">", in);
      }
    }
    else {
      // Reported when no name follows the keyword; the '>' check is not made then.
      MessageException.error("NEED_NAME_AFTER", "<!FIELD ", in);
    }
  }

  /**
   * このフィールドデータ型宣言を返す。<br>
   *
   * @return データ型(型情報) オブジェクト
   */
  public DataTypeDecl getDataTypeDecl() {
    return dtDecl;
  }

  /**
   * 宣言名を取得する。<br>
   *
   * @return names。
   */
  public String getNodeName() {
    return name;
  }

  /**
   * 宣言の種類を識別するする定数値を返します。<br>
   *
   * @return 宣言の種類を識別するする定数値を
   *         表す int 値
   */
  public int getNodeType() {
    return CsvSchema.FIELD_DECL;
  }

  /**
   * フィールドデータ型宣言を設定する。<br>
   *
   * @param dtdecl フィールドデータ型情報
   */
  public void setDataTypeDecl(DataTypeDecl dtdecl) {
    dtDecl = dtdecl;
  }
  
  /**
   * CSV 形式の語彙を返す。<br>
   *
   * @return 識別語彙
   */
  public String toString() {
    // Same shape the reading constructor parses, e.g. name 単価 gives "<!FIELD 単価>".
    return "<!FIELD " + name + ">";
  }

  /**
   * 親の宣言を取得する。<br>
   *
   * @return 親の宣言
   */
  public DeclNode getParentDecl() {
    return parent;
  }

  /**
   * 親の宣言を設定する。<br>
   *
   * @param parent 親の宣言
   */
  public void setParentDecl(DeclNode parent) {
    this.parent = parent;
  }
  
  /**
   * この宣言オブジェクトの所有者を返す。<br>
   *
   * @return 宣言所有者
   */
  public DeclNode getOwner() {
    return owner;
  }

  /**
   * ノード型名を返す。<br>
   *
   * @return ノード型名
   */
  public String getNodeTypeName() {
    return "FieldDecl";
  }
}
