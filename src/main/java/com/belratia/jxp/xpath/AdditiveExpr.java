/*
 * Evaluates an XPath addition, subtraction or unary minus node whose operator code is held in op.
 * Both operands are reduced to doubles, and eval always returns an XDouble.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDouble;

import org.xml.sax.SAXException;

/**
 * 加減算を表す<code>Expr</code>の実装クラス
 *
 * @see Expr
 */
public class AdditiveExpr implements Expr {
    /** 左項 */
    Expr l_expr;
    /** 右項 */
    Expr r_expr;
    /** 演算子 */
    int op;

    AdditiveExpr(int op, Expr l_expr, Expr r_expr) {
        this.op = op;
        this.l_expr = l_expr;
        this.r_expr = r_expr;
    }

    /**
     * <code>Expr</code>を表す定数を取得する
     *
     * @return <code>Expr</code>を表す定数
     */
    public int getType() {
        // The operator code itself serves as the expression type.
        return op;
    }

    /**
     * 加減算の計算をする
     * 左項+右項（または左項-右項/マイナス）を計算する
     *
     * @param  context    <code>Expr</code>の評価が可能な第１引数
     * @param  surpport   エレメント検索の代行クラス
     * @return 計算結果
     * @exception SAXException エレメントが無い場合
     */
    public XData eval(XData context, XPathSurpport surpport)
        throws SAXException {
        // The left operand is evaluated first in every case. The right one is evaluated only for
        // the binary operators, and unary minus ignores r_expr. For example, 7 - 2.5 gives 4.5.
        XData obj1 = l_expr.eval(context, surpport);
        double num1 = obj1.doubleValue();

        switch (op) {
        case OP_PLUS:    // 加算
            XData obj2 = r_expr.eval(context, surpport);
            double num2 = obj2.doubleValue();
            return new XDouble(num1 + num2);
        case OP_MINUS:    // 減算
            obj2 = r_expr.eval(context, surpport);
            num2 = obj2.doubleValue();
            return new XDouble(num1 - num2);
        case OP_NEG:    // 単項マイナス
            return new XDouble(-num1);
        }

        // An unrecognized operator code yields 0.0 rather than an error.
        return new XDouble(0.0);
    }

    /**
     * 加減算の評価結果を文字列で表現したものを取得する
     *
     * @return 文字列による表現
     */
    public String toString() {
        switch (op) {
        case OP_PLUS:
            return l_expr.toString() + " + " + r_expr.toString();
        case OP_MINUS:
            return l_expr.toString() + " - " + r_expr.toString();
        case OP_NEG:
            // Unary minus renders only the left operand, with a leading space, as in " - x".
            return " - " + l_expr.toString();
        }

        return "";
    }
}
