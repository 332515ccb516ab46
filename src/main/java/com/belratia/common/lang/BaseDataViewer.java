package com.belratia.common.lang;

/**
 * XDataViewer の基本的な実装。
 * 表示用のタイプ、名称、値を保持します。
 * 子 XDataViewer を保持する場合は、子を保持する XDataViewer を指定してください。
 *
 */
public class BaseDataViewer implements XDataViewer {

    String type;
    String name;
    Object value;
    XDataViewer viewer;

    public BaseDataViewer(String type, String name, Object value) {
        this.type = type;
        this.name  = name;
        this.value = value;
        this.viewer = null;
    }

    public BaseDataViewer(String name, XDataViewer viewer) {
        // A null name falls back to the wrapped viewer's name. The viewer itself must not be null,
        // because both this line and the next call it.
        this.name = (name!=null)?(name):(viewer.getEvalName());
        this.type = viewer.getEvalType();
        this.value = "";
        this.viewer = viewer;
    }

    /**
     * この Viewer の子 Viewer を保持しているかどうか。
     * @return 保持していれば true
     */
    @Override
    public boolean hasChildenDataViewer() {
         // A viewer built with the three-argument constructor never reports children.
         return (viewer==null)?(false):(viewer.hasChildenDataViewer());
    }

    /**
     * 子 Viewer を取得します。
     * 子を保持する Viewer が指定されていない場合は null を返します。
     * @return 子 Viewer
     */
    @Override
    public XDataViewer[] getChildren() {
        return (viewer==null)?(null):(viewer.getChildren());
    }

    /**
     * 表示するオブジェクトの型を表す文字列を返します。
     * @return String 型を表す文字列
     */
    @Override
    public String getEvalType() {
        return (type);
    }

    /**
     * 識別用の名称を返します。
     * @return 識別用の名称
     */
    @Override
    public String getEvalName() {
        return (name);
    }

    /**
     * 表示する値を返します。
     * @return 表示して良い値
     */
    @Override
    public Object getEvalValue() {
        return (value);
    }

}//end of class BaseDataViewer
