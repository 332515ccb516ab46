package com.belratia.common.gui;

import java.awt.Component;

/**
 * テキストのドラッグ＆ドロップ用公開メソッド定義
 *
 *
 */
public interface TextDragAndDrop {
	/**
	 * ドラッグ＆ドロップを処理するGUIオブジェクトを取得します
	 */
	public Component getDragComponent();

	/**
	 * 選択されたテキストを取得します
	 */
	public String getSelectedText();

	/**
	 * ドラッグの開始処理を行います
	 */
	public boolean dragStart(Component comp,int x,int y);

	/**
	 * ドラッグ中の処理を行います
	 */
	public boolean dragOver(Component comp,int x,int y,String text);

	/**
	 * ドロップ時の処理を行います
	 */
	public boolean drop(Component comp,int x,int y,String text);
}
