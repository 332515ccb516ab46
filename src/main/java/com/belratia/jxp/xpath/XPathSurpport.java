package com.belratia.jxp.xpath;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *  XPath処理を支援するサポート用インタフェース
 */
public interface XPathSurpport {

	public static final int MAX_CHILDREN = 10000000;


	/**
	 *  指定された変数名が存在するかどうかを示す
	 *  @return 存在する場合に<code>true</code>
	 */
	public boolean isVariable(String varname);


	/**
	 *  指定された変数名から変数を取り出す
	 *  @return 変数
	 */
	public XData getVariableData(String varname);


	/**
	 *  ドキュメントを取得する
	 *  @return ドキュメント
	 */
	public Document getDocument();


	/**
	 *  ドキュメントをセットする
	 *  @param doc ドキュメント
	 */
	public void setDocument(Document doc);


	/**
	 *  ElementOrDocumentノードから子ノードを取得する
	 *	@param node ノード
	 *	@param name ノード名
	 *	@param nodetype ノードタイプ
	 *	@param number 最大階層チェック数
	 *	@param list 結果を格納するリスト
	 *	@param descendant 子孫まで取得する場合<tt>true</tt>
	 */
	public void getElementNodeList(Node node, String name, int nodetype, int number, NodeListImpl list, boolean descendant) throws SAXException;

	/**
	 * Overload without the depth limit and descendant flag. Like the other lookups, results go
	 * into the caller's list and failures surface as SAXException rather than as a return value.
	 */
	public void getElementNodeList(Node node, String name, int nodetype, NodeListImpl list) throws SAXException;

	/**
	 * Attribute counterpart of getElementNodeList; matches are added to the given list.
	 */
	public void getAttrNode(Node node, String name, NodeListImpl list) throws SAXException;


	/**
	 *  ユーザ拡張チェック処理
	 *	@param appname アプリ名
	 *	@param funcname 関数名
	 *	@param mode モード
	 *	@return 実行可能な場合<tt>true</tt>
	 */
	public boolean check(String appname, String funcname, int mode);


	/**
	 *  型宣言取得
	 *	@param namespace ネームスペース名
	 *	@param localname ローカル名
	 *	@return 型宣言
	 */
	public DataTypeDecl getTypeDecl(String namespace, String localname);


	/**
	 *	実行時の数値計算スケール取得
	 *	@return 数値計算スケール
	 */
	public int getDefaultNumber();


	/**
	 *	実行時の数値計算スケールセット
	 *	@param scale 数値計算スケール
	 */
	public void setDefaultNumber(int scale);


	/**
	 *	ユーザ拡張式のチェック
	 *	@return 実行可能な場合<tt>true</tt>
	 */
	public boolean isExtendable();
	/**
	 * Setter paired with isExtendable.
	 */
	public void setExtendable(boolean extendable);


	/**
	 *  変数参照のための変数リファレンスセット
	 *  @param xref 変数リファレンス
	 */
	public void setVariableReference(VariableReference xref);


	/**
	 *  変数参照のための変数リファレンスを返す
	 *  @return 変数リファレンス
	 */
	public VariableReference getVariableReference();
}
