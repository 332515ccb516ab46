/*
 * Callback set for a map editor's lifecycle: start, window closing, and file creation, opening,
 * saving and closing by name.
 */
package com.belratia.map;

/**
 * マップエディタ処理のイベントリスナーインタフェースクラスです。
 * 
 *
 */
public interface MappingEditorListener {
    public void windowClosing();
    public void started();
    public void fileCreated();
    public void fileOpen(String name);
    public void fileSaved(String name);
    public void fileClosed(String name);
}
