package com.belratia.msg.csv;

import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataSet;
import com.belratia.msg.FieldNode;
import com.belratia.msg.TableDocument;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * com.belratia.msg.csv.TableColDataSet の XDataSet 実装クラス。
 *
 */
public class TableColDataList extends TableColDataSet {

  /**
   * Row indices in match order. Only the first count entries are valid, and the same row may
   * appear more than once.
   */
  int[] rows;

  /**
   * Growth step: a full array grows to the needed size plus 8, so capacity rises linearly.
   */
  static int BASESIZE = 8;

  /**
   * TableColDataList クラスの新しいインスタンスを初期化します。<br>
   *
   * @param document CSV ドキュメント
   * @param col カラムインデックス
   * @param row 1つ目の行インデックス
   */
  public TableColDataList(TableDocument document, int col, int row) {
    super(document, col);
    // The row is not checked against the table size here, unlike in appendRow.
    rows = new int[1];
    rows[0] = row;
    count = 1;
  }

  /**
   * TableColDataList クラスの新しいインスタンスを初期化します。<br>
   *
   * @param document CSV ドキュメント
   * @param col カラムインデックス
   */
  public TableColDataList(TableDocument document, int col) {
    super(document, col);
    rows = new int[BASESIZE];
    this.col = col;
    count = 0;
  }

  /**
   * 値を加える。<br>
   * 
   * @param row 行インデックス
   */
  public void appendRow(int row) {
    // Rows at or past the table's row count are silently dropped.
    if(row >= document.getRows()) {
      return;
    }
    // A full array grows by BASESIZE, e.g. 8 entries become 16.
    if(count >= rows.length) {
      int tmp[] = rows;
      rows = new int[count+ BASESIZE];
      System.arraycopy(tmp, 0, rows, 0, count);
    }
    rows[count++] = row;
  }

  /**
   * 値を加える。<br>
   *
   * @param row1 開始行インデックス
   * @param row2 最終行インデックス
   */
  public void appendRow(int row1, int row2) {
    // If the last row is past the end, the whole range is dropped, not clipped. row1 greater than
    // row2 adds nothing.
    if(row2 >= document.getRows()) {
      return;
    }
    int n = row2-row1+1;
    int newsize = count + n;
    // Grows even when the range fits exactly: count 5 plus 3 rows with capacity 8 gives capacity
    // 16.
    if(newsize >= rows.length) {
      int tmp[] = rows;
      rows = new int[newsize+ BASESIZE];
      System.arraycopy(tmp, 0, rows, 0, count);
    }
    for(int i=row1; i<=row2; i++) {
      rows[count++] = i;
    }
  }

  /**
   * このノードが属するドキュメントを取得する。<br>
   *
   * @return 所有ドキュメント
   */
  public TableDocument getOwnerDocument() {
    return document;
  }

  /**
   * データリストの項目数を返す。<br>
   * 
   * @return データリストの項目数
   */
  public int size() {
    return count;
  }

  /**
   * 行インデックスを返す。<br>
   *
   * @param index リストインデックス
   * @return マッチした行のインデックス
   */
  public int getRow(int index) {
    return rows[index];
  }

  /**
   * XDataSet implement メゾット。<br>
   * 
   * @param minCapacity 容量の最小値を指定。
   */
  public void expendsCapacity(int minCapacity) {
    // ignore
  }
  
  /**
   * XDataSet implement メゾット。<br>
   *
   * @param length エレメント数
   * @return 常に null
   */
  public XDataSet extendDataSet(int length) {
    return null;
  }

  /**
   * このリストに含まれるデータの型を動的に識別します。<br>
   *
   * @return データ型定数値
   */
  public int getPrimitiveType() {
    // One type for every entry, taken from the column.
    return document.getColType(col);
  }

  /**
   * 指定したリストのインデックスのデータ値を、boolean として取得します。<br>
   *
   * @param i リストインデックス
   * @return リストインデックスのデータ値
   */
  public boolean booleanValue(int i) throws XDataException {
    // An index at or past count yields false, not an error; the other scalar getters likewise
    // yield 0, "" or null. A negative index still throws ArrayIndexOutOfBoundsException.
    return (count <= i ? false : document.booleanValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、int として取得します。<br>
   *
   * @param i リストインデックス
   * @return リストインデックスのデータ値
   */
  public int intValue(int i) throws XDataException {
    return (count <= i ? 0 : document.intValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、long として取得します。<br>
   *
   * @param i リストインデックス
   * @return リストインデックスのデータ値
   */
  public long longValue(int i) throws XDataException {
    return (count <= i ? 0 : document.longValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、float として取得します。<br>
   *
   * @param i リストのエレメントインデックス
   * @return リストインデックスのデータ値
   */
  public float floatValue(int i) throws XDataException {
    return (count <= i ? 0 : document.floatValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、double として取得します。<br>
   *
   * @param i リストインデックス
   * @return リストインデックスのデータ値
   */
  public double doubleValue(int i) throws XDataException {
    return (count <= i ? 0 : document.doubleValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、String として取得します。<br>
   *
   * @param i リストのエレメントインデックス
   * @return リストインデックスのデータ値
   */
  public String stringValue(int i) {
    return (count <= i ? "" : document.stringValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスのデータ値を、Date として取得します。<br>
   *
   * @param i リストインデックス
   * @return リストインデックスのデータ値。
   */
  public Date dateValue(int i) throws XDataException {
    return (count <= i ? null : document.dateValue(rows[i], col));
  }

  /**
   * 指定したリストのインデックスの、データのノード値を返します。<br>
   *
   * @param i リストのエレメントインデックス
   * @return フィールドを表す DOM ノード値
   */
  public Node nodeValue(int i) {
    return (count <= i ? null
                        : new FieldNode(document, rows[i], col));
  }

  /**
   * 指定したリストのインデックスの、データのオブジェクト値を返します。<br>
   *
   * @param i リストのエレメントインデックス
   * @return データのオブジェクト値
   */
  public Object objectValue(int i) {
    return (count <= i ? null : document.objectValue(rows[i], col));
  }

  /**
   * boolean 配列形式のリストを取得する。 <br>
   *
   * @return boolean の配列を表す値。
   */
  public boolean[] booleanValues() throws XDataException {
    // One entry per listed row, in list order, so a duplicated row is read twice.
    boolean[] result = new boolean[count];
    for(int i=0; i<count; i++) {
      result[i] = document.booleanValue(rows[i], col);
    }
    return result;
  }

  /**
   * int 配列形式のリストを取得する。 <br>
   *
   * @return int の配列を表す値。
   */
  public int[] intValues() throws XDataException {
    int[] result = new int[count];
    for(int i=0; i<count; i++) {
      result[i] = document.intValue(rows[i], col);
    }
    return result;
  }

  /**
   * long 配列形式のリストを取得する。 <br>
   *
   * @return long の配列を表す値。
   */
  public long[] longValues() throws XDataException {
    long[] result = new long[count];
    for(int i=0; i<count; i++) {
      result[i] = document.longValue(rows[i], col);
    }
    return result;
  }

  /**
   * float 配列形式のリストを取得する。 <br>
   *
   * @return float の配列を表す値。
   */
  public float[] floatValues() throws XDataException {
    float[] result = new float[count];
    for(int i=0; i<count; i++) {
      result[i] = document.floatValue(rows[i], col);
    }
    return result;
  }

  /**
   * double 配列形式のリストを取得する。 <br>
   *
   * @return double の配列を表す値。
   */
  public double[] doubleValues() throws XDataException {
    double[] result = new double[count];
    for(int i=0; i<count; i++) {
      result[i] = document.doubleValue(rows[i], col);
    }
    return result;
  }

  /**
   * String 配列形式のリストを取得する。<br>
   *
   * @return String の配列を表す値。
   */
  public String[] stringValues() throws XDataException {
    String[] result = new String[count];
    for(int i=0; i<count; i++) {
      result[i] = document.stringValue(rows[i], col);
    }
    return result;
  }

  /**
   * Date 配列形式のリストを取得する。<br>
   *
   * @return Date の配列を表す値。
   */
  public Date[] dateValues() throws XDataException {
    Date[] result = new Date[count];
    for(int i=0; i<count; i++) {
      result[i] = document.dateValue(rows[i], col);
    }
    return result;
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value int　値
   */
  public void setValue(int index, int value) throws XDataException {
    // An index at or past count is ignored. The write goes to the document cell, so every list
    // holding that row sees it.
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value long 値
   */
  public void setValue(int index, long value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value float 値
   */
  public void setValue(int index, float value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value double 値
   */
  public void setValue(int index, double value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value String 値
   */
  public void setValue(int index, String value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value boolean 値
   */
  public void setValue(int index, boolean value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * このリストインデックスにある XData に値をセットします。
   *
   * @param index リストインデックス。
   * @param value Date 値
   */
  public void setValue(int index, Date value) throws XDataException {
    if(index < count) {
      document.setValue(rows[index], col, value);
    }
  }

  /**
   * DOM シングルノード。<br>
   * 
   * @param index リストインデックス
   * @return 指定インデックスのフィールドノード
   */
  public Node item(int index) {
    // A new FieldNode is made on each call, as in nodeValue.
    return new FieldNode(document, rows[index], col);
  }

  /**
   * DOM シングルノード。<br>
   * 
   * @return ノード数
   */
  public int getLength() {
    // DOM-style count, the same as size().
    return size();
  }

}
