/*
 * Evaluates one XPath step that names a CSV field against a table. With a TableDocument context,
 * selectRows maps the field to a column and picks rows: no predicate gives row 0, an index
 * predicate gives the listed rows or ranges, and any other predicates filter the rows in turn,
 * each evaluated against a TableRow that wraps the table and a row index. With a TableRow context,
 * such as inside one of those predicates, the step yields that field's cell in that row. When the
 * support is extendable, the table gains rows so an index can address rows that do not exist yet.
 */
package com.belratia.msg.csv;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XObject;
import com.belratia.jxp.xpath.IndexExpr;
import com.belratia.jxp.xpath.StepExpr;
import com.belratia.jxp.xpath.XPathException;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.TableDocument;

import org.xml.sax.SAXException;

/**
 * XPath 構文名称部（ステップ） の実装クラス。
 *
 */
public class StepExprForTable extends StepExpr {

  /**
   * The column name, resolved to an index through getColIndex on every evaluation.
   */
  protected String field;

  /**
   * ステップ式クラスの新しいインスタンスを初期化します。<br>
   *
   * @param fieldName CSV フィールド名
   */
  public StepExprForTable(String fieldName) {
    // No axis is passed; toString prints "field::" whatever the axis.
    super(AXISOP_NULL, null);
    field = fieldName;
  }

  /**
   * 式の種類を識別するする定数値を返します。<br>
   *
   * @return 式の種類を識別するする定数値を表す int 値
   */
  public int getType() {
    return OP_PATHSTEP;
  }

  // eval
  public XData eval(XData context, XPathSurpport surpport)
          throws SAXException {
    Object contextObject = context.objectValue();
    if(contextObject instanceof TableDocument) {
      resultName = field;
      XData data = selectRows(context, (TableDocument)contextObject, surpport);
      if (data != null) {
        return data;
      }
    }
    else if(contextObject instanceof TableRow) {
      TableRow tr = (TableRow)contextObject;
      // Predicate context: a column index below zero falls through to the fatal error.
      TableDocument tb = tr.tb;
      int col = tb.getColIndex(field);
      if (col >= 0) {
        return new TableColDataList(tb, col, tr.row);
      }
    }
    // Reached for an unknown field or a context of any other type.
    XPathException.fatal("INVALID_NODE", field, null);
    return null; // dummy
  }

  TableColDataSet selectRows(XData context, TableDocument tb,
          XPathSurpport surpport)
          throws SAXException {
    int col = tb.getColIndex(field);
    if (col < 0) { // フィールドが存在しない
      return null;
    }
    // With no predicate the first row is chosen; in extendable mode an empty table first gets one
    // row so that row 0 exists.
    if (predicaties == null || predicaties.length == 0) {
      if(tb.getRows() < 1 && surpport.isExtendable()) {
        tb.extendRow(1);
      }
      return new TableColDataList(tb, col, 0);
    }
    int rows = tb.getRows();
    if (predicaties[0] instanceof IndexExpr) {
      IndexExpr expr = (IndexExpr)predicaties[0];
      int n = expr.getSize();
      // An index with no entries selects the whole column; in extendable mode the table first
      // grows to the default row count, unless that count reaches MAX_CHILDREN, in which case
      // extendRow gets the current row count.
      if (n == 0) {
        int defaultRows = surpport.getDefaultNumber();
        if (surpport.isExtendable() && defaultRows > rows) {
          // デフォルト値が極端に大きい場合は、現在の行数にとどめる
          if (defaultRows >= XPathSurpport.MAX_CHILDREN) {
            defaultRows = rows;
          }
          tb.extendRow(defaultRows);
        }
        return new TableColDataSet(tb, col);
      }
      TableColDataList results = new TableColDataList(tb, col);
      for(int i=0; i<n; i++) {
        int first = expr.getFirst(i, context, surpport);
        int last = expr.getLast(i, context, surpport);
        // A negative last means a single index; a reversed range is swapped, so 5..2 becomes 2..5.
        if (last < 0) {
          last = first;
        }
        else if (last < first) {
          int tmp = first;
          first = last;
          last = tmp;
        }
        extendAndSelectRow(tb, results, first, last, surpport);
      }
      return results;
    }
    // The first predicate tests every row, and each later one tests only the rows the previous one
    // kept, so all predicates must hold.
    TableColDataList results = new TableColDataList(tb, col);
    if (rows == 0) {
      return results;
    }
    for(int i=0; i<rows; i++) {
      TableRow tr = new TableRow(tb, i);
      XData value = predicaties[0].eval(new XObject(tr), surpport);
      if (value.booleanValue()) {
        results.appendRow(i);
      }
    }
    for(int i=1; i<predicaties.length; i++) {
      TableColDataList source = results;
      results = new TableColDataList(tb, col);
      int n = source.getLength();
      for(int j=0; j<n; j++) {
        int r = source.getRow(j);
        TableRow tr = new TableRow(tb, r);
        XData value = predicaties[i].eval(new XObject(tr), surpport);
        if(value.booleanValue()) {
          results.appendRow(r);
        }
      }
    }
    return results;
  }

  void extendAndSelectRow(TableDocument tb,
          TableColDataList results, int first, int last,
          XPathSurpport surpport)
          throws SAXException {
    // Growing to last+1 rows makes row index last exist; without it, appendRow drops any range
    // ending past the table, so with 3 rows the range 2..4 first grows the table to 5 rows.
    if(tb.getRows() <= last && surpport.isExtendable()) {
      tb.extendRow(last+1);
    }
    results.appendRow(first, last);
  }

  /**
   * クライアントショートカットパス名を取得する。<br>
   * 
   * @return ショートカットパス名
   */
  public String getShortPath() {
    return field;
  }

  /**
   * XPath 式の文字列を返す。<br>
   *
   * @return XPath 式の文字列
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("field");
    sb.append("::");
    sb.append(field);
    if(predicaties != null) {
      for(int i=0; i<predicaties.length; i++) {
        sb.append('[');
        sb.append(predicaties[i].toString());
        sb.append(']');
      }
    }
    return sb.toString();
  }
  
  /**
   * Pairs a table with one row index, used as the context object for predicates.
   */
  static class TableRow {
    TableDocument tb;
    int row;
    
    TableRow(TableDocument tb, int row) {
      this.tb = tb;
      this.row = row;
    }
    
  }

}
