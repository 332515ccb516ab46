package com.belratia.msg.fix;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.msg.MessageException;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

import javax.swing.ImageIcon;

/**
 * FIXフィールドの宣言ノードデータクラス。
 */
public class FixFieldDeclNodeData extends DeclNodeData
{
	/**
	 * コンストラクター
	 * @param name フィールド名
	 */
	public FixFieldDeclNodeData(String name) {
		// Sets no node value itself; clone uses this constructor and then sets the value.
		super(CsvSchema.FIELD_DECL, name);
	}

	/**
	 * コンストラクター
	 * @param name  フィールド名
	 * @param dt 固定長データタイプ
	 */
	public FixFieldDeclNodeData(String name, FixMetaData dt) {
		super(CsvSchema.FIELD_DECL, name);
		if(dt == null) dt = new FixMetaData();
		nodevalue = dt;
	}

	/**
	 * コンストラクター
	 * @param decl フィールド宣言
	 */
	public FixFieldDeclNodeData(FieldDecl decl) {
		super(CsvSchema.FIELD_DECL, decl.getNodeName());
		nodevalue = (FixMetaData)(decl.getDataTypeDecl());
		if(nodevalue == null) nodevalue = new FixMetaData();
	}

	/**
	 * コピーを作成する
	 * @return コピー
	 */
	protected Object clone() {
		FixFieldDeclNodeData fd = new FixFieldDeclNodeData(nodename);
		if(nodevalue != null) fd.nodevalue = ((FixMetaData)nodevalue).clone();
		else fd.nodevalue = new FixMetaData();
		return fd;
	}

	/**
	 * このフィールドの型の説明を返す
	 * @return フィールドの型の説明
	 */
	public String getNodeTypeNameDes() {
		return MessageException.getMessage("FIELD_DECL");
	}

	/**
	 * フィールドの型を返す(FIXフィールド)
	 * @return フィールドの型
	 */
	public String getNodeTypeName() {
		return "Field";
	}

	/**
	 * フィールドデータタイプ宣言を返す
	 * @return データタイプ宣言
	 */
	public DataTypeDecl getDataTypeDecl(){
		return (DataTypeDecl)nodevalue;
	}

	/**
	 * フィールドデータタイプ宣言を設定する
	 */
	public void setDataTypeDecl(DataTypeDecl dtDecl){
		this.nodevalue = (FixMetaData)dtDecl;
	}

    /**
     * ノードに対応するアイコンを返す。
     * @return アイコン
     */
    public ImageIcon getImageIcon() {
		return ImageLoader.load("field.gif", "Field");
    }

	/**
	 * ノードの種類を返す。
	 * @return ノードの種類
	 */
	public int getNodeType(){
		// Returns the CSV field constant also passed to the superclass, so FIX and CSV fields
		// share one node type.
		return CsvSchema.FIELD_DECL;
	}
}
