/*
 * Parses a condition such as id1=='A' || id2=='B' into valiableList, which holds one RecordIdExpr
 * per ID reference in source order, and into logic, a string of ID numbers and operator
 * characters. It then evaluates the condition against a record's ID values. parseConditions must
 * run before evalute; each term takes its value from index number−1 of the array passed in.
 */
package com.belratia.msg.fix;

import com.belratia.common.io.XReader;
import com.belratia.msg.MessageException;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Logical Expression コンパイルのクラス
 */

public final class RecordCondition
{
    /**
     * Only ID1 to ID3 are accepted; any other number is reported as INVALID_ID_NUMBER.
     */
    private int		ID_MAX = 3;
    int			count = 0;
    private String	logic;
    /**
     * Terms in the order they appear in the source; set to null when parsing fails.
     */
    public LinkedList valiableList = new LinkedList();


    /**
     * Logical ID Expression 構文のパース
     *
     * @param	conditions	A String to parse : ID1 ID2コード文法で記述された論理条件式
     */
    public void parseConditions(String conditions) throws MessageException
    {
	XReader _in = null;
	_in= XReader.createReader (conditions.toCharArray(), null);

	// Builds logic, for example "1&2|3" from id1=='A' && id2=='B' || id3=='C'.
	StringBuffer sb = new StringBuffer("");
	while(!_in.isEOF())
	{
	    // Get Valiable Names
	    if (!_in.peekIgnoreCase("ID"))
	    {
		sb = null;
		MessageException.error("NEED_ID_LITE",new Object[]{"ID",conditions},null);
	    }
	    int num = _in.peekCharNumber();
	    RecordIdExpr rd;
	    if (num <= ID_MAX && num >= 1)
	    {
		rd = new RecordIdExpr(num);
		sb.append(String.valueOf(num));
		
		valiableList.add(rd);
	    }
	    else
	    {
		rd = null;
		sb = null;
		valiableList = null;
		MessageException.error("INVALID_ID_NUMBER",new Object[]{String.valueOf(num),conditions},null);
	    }

	    while (_in.peekWhitespace()) {}

	    // Get '=' or Exit
	    if (_in.peek("="))
	    {
		_in.peek("=");
	    }
	    else
	    {
		sb = null;
		valiableList = null;
		MessageException.error("NEED_ID_LITE",new Object[]{"=",conditions},null);
	    }

	    while (_in.peekWhitespace()) {}

	    // Get a String Value
	    String value = _in.peekQuotedString();
	    if (value != null)
	    {
		rd.setValue(value);
		count++;
	    }
	    else
	    {
		sb = null;
		valiableList = null;
		MessageException.error("NEED_ID_LITE",new Object[]{"'",conditions},null);
	    }
	    while (_in.peekWhitespace()) {}

	    // Get && || or exit
	    if (_in.isEOF()) {break;}
	    if (_in.peek("&"))
	    {
		_in.peek("&");
		sb.append("&");
	    }
	    else if (_in.peek("|"))
	    {
		_in.peek("|");
		sb.append("|");
	    }
	    else
	    {
		sb = null;
		valiableList = null;
		MessageException.error("INVALID_ID_LOGIC",new Object[]{"&&","||",conditions},_in);
	    }
	    while (_in.peekWhitespace()) {}

	    // '&&' or '||' の後に式がなければエラー
	    if (_in.isEOF())
	    {
		sb = null;
		valiableList = null;
		MessageException.error("INVALID_ID_END",new Object[]{"&&","||",conditions},_in);
	    }
	}
	logic = sb.toString();

	return;
    }

    /**
     * One term returns its own result. Two terms are combined with AND if logic contains '&',
     * otherwise with OR if it contains '|'. Three or more go to logicalsEvaluete. For example,
     * {"A","1","3"} with id1=='A' tests "A".
     */
    public boolean evalute(String[] rec_values)
    {
	int num = 0;
	String value = "";
	boolean bool = false;

	if (valiableList != null)
	{
	    int count = valiableList.size();
	    
	    RecordIdExpr rd = (RecordIdExpr) valiableList.getFirst();
	    num = rd.getNumber();
	    value = rec_values[num-1];
	    bool = rd.evaluate(value);

	    if (count == 1) {return bool;}
	    else if (count == 2)
	    {
		rd = (RecordIdExpr) valiableList.get(1);
		num = rd.getNumber();
		value = rec_values[num-1];
		boolean _bool = rd.evaluate(value);
		if (logic.indexOf('&') != -1) {return (bool && _bool);}
		else if (logic.indexOf('|') != -1) {return (bool || _bool);}
	    }
	    else
	    {
		return logicalsEvaluete(rec_values);
	    }
	}
	valiableList = null;
	return bool;
    }

    /**
     * Splits logic on '|' into groups and each group on '&', and takes terms by a running index
     * because each token matches one term. A group is true when it has no F, and the result is
     * true when any group is true, so AND binds tighter than OR. For example, "1&2|3" with T, F, T
     * gives "TF"→F and "T"→T, so the result is true.
     */
    private boolean logicalsEvaluete(String[] rec_values)
    {
	int num = 0;
	String value = "";
	boolean _bool = false;
	StringBuffer boolAnd = new StringBuffer("");
	StringBuffer boolOr = new StringBuffer("");
	
	StringTokenizer stOr = new StringTokenizer(logic, "|");
	String token;
	int index = 0;
	while (stOr.hasMoreTokens())
	{
	    token = stOr.nextToken();
	    boolAnd.setLength(0);

	    StringTokenizer stAnd = new StringTokenizer(token, "&");
	    while (stAnd.hasMoreTokens())
	    {
		token = stAnd.nextToken();

		RecordIdExpr rd = (RecordIdExpr) valiableList.get(index);
		num = rd.getNumber();
		value = rec_values[num-1];
		_bool = rd.evaluate(value);

		if (_bool)
		{
		    boolAnd.append('T');
		}
		else
		{
		    boolAnd.append('F');
		}
		index++;
	    }
	    // '&' is over and result check
	    if (boolAnd.toString().indexOf('F') == -1)
	    {
		boolOr.append('T');
	    }
	    else
	    {
		boolOr.append('F');
	    }
	}
	// '|' is over and result check
	if (boolOr.toString().indexOf("T") != -1)
	{
	    _bool = true;
	}
	else
	{
	    _bool = false;
	}
	return _bool;
    }

    /**
     * Only builds sample records and conditions; nothing is parsed or evaluated.
     */
    public static void main(String args[])
    {
	String st[][] =	{
			{"A","1","3"},
			{"C","3",null},
			{"B","2","55"}
			};
	String con[] =	{
			"id1 =='A' || iD1=='B' || id1=='C'",
			"id1 =='A' || iD1=='B' || id1=='C'",
			"id1 =='A' || iD1=='B' || id1=='C'"
			};
    }
}
