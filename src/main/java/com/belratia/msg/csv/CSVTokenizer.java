package com.belratia.msg.csv;

import java.util.NoSuchElementException;

/**
 * A tokenizer class for CSV format<br>.
 * You can parse a string "aaa,bbb,cc,dd", to tokens "aaa", "bbb", "cc", "dd".<br>
 * Another example, "aaa,\"b,b,b\",cc,\"dd\"", to tokens "aaa", "b,b,b", "cc", "dd".<br>
 */

public class CSVTokenizer {
/** 
 *Default splitter is SPACE
 */
	public static String SPACE = " \t";
/** the string to be tokenized */
	String m_source;
	int m_pos;
/** the maximum length of the string to be tokenized */
	int m_max;
/** the quoting character string */
	char[] quote;
/** the delimiting character string */
	char[] split;

/** creates a CSVTokenizer with default settings */
	public CSVTokenizer(String line){
		this(line, "\"'", ",");
	}

/** 
 * creates a CSVTokenizer with settings
 * @param line a string to be parsed
 * @param quote a string that contains quote characters
 * @param split a string that contains delimiter characters
 */
	public CSVTokenizer(String line, String quote, String split){
		// The line is trimmed first, so every position below indexes the trimmed string. A null
		// line throws NullPointerException.
		m_source = line.trim();
		m_pos = 0;
		m_max = m_source.length();
		if (null == quote)
			this.quote = new char[0];
		else
			this.quote = quote.toCharArray();
		// A null or blank delimiter string falls back to space and tab, so the tokenizer always
		// has at least one delimiter.
		if (null == split)
			this.split = SPACE.toCharArray();
		else if (split.trim().length() == 0)
			this.split = SPACE.toCharArray();
		else
			this.split = split.toCharArray();
	}

/** 
 * test if c is quote character
 * @param c a character to test.
 * @return true if c is quote character
 */
	private boolean isQuote(char c) {
		if (null == quote) return false;	
		for (int i = 0; i < quote.length; i++)
			if (quote[i] == c) return true;
		return false;
	}

/**
 *  test if c is splitter character
 * @param c a character to test.
 * @return true if c is splitter character
 */
	private boolean isSplit(char c) {
		if (null == split) return false;	
		for (int i = 0; i < split.length; i++)
			if (split[i] == c) return true;
		return false;
	}

/**
 * returns the index of the next delimiter outside quotes, starting at ind.
 * A run of space delimiters is treated as one delimiter.
 */
	private int nextComma(int ind) {
		boolean inquote = false;
		boolean quoted = false;
		int st = ind;
		char quote = '"';

		if (ind >= m_max) return m_max;
		boolean ire = false;
		if (m_source.charAt(ind) == '"') ire = true;

		while (ind < m_max) {
			char ch = m_source.charAt(ind);
			if (inquote) {
				// Inside quotes, only the character that opened the quote closes it. A doubled
				// quote closes and then reopens, so the text stays quoted.
				if (quote == ch)
					inquote = false;
			} else {
				if (isSplit(ch)) {
					// Space or tab delimiters swallow the whole run and return the last blank's
					// index. "a   b" therefore gives two tokens, not four.
					if (SPACE.indexOf(ch) >= 0) {
						while (ind < m_max-1 && SPACE.indexOf(m_source.charAt(ind+1)) >= 0) ind++;
					}
					break;
				} else if (isQuote(ch) && (quoted || m_source.substring(st, ind).trim().length() == 0)) {
					quote = ch;
					inquote = true;
					quoted = true;
				}
			}
			ind++;
		}
		return ind;
	}

/** counts the tokens. */
	public int countTokens() {
		if (m_source.length() == 0) return 0;

		int i = 0;
		int ret = 1;
		// Each delimiter found before the end adds one token. For "a,b", nextComma(0)=1 gives 2
		// tokens, then nextComma(2)=3 ends the loop. A trailing "," still counts an empty last
		// token.
		while ((i = nextComma(i)) < m_max){
			i++;
			ret++;
		}
		return ret;
	}

/** test if there are more tokens available in this tokenizer's string.
 * @return true if there are more tokens available
 */
	public boolean hasMoreTokens() {
		// This uses <= so the token after the last delimiter is still returned. For "a,b" (m_max
		// 3), m_pos is 2 after "a" and 4 after "b".
		return m_pos <= m_max;
	}

/** 
 * returns the next token from this string tokenizer.
 * @return the next token from this string tokenizer.
 * @throws NoSuchElementException if there are no more tokens in this tokenizer’s string 
 */
	public String nextToken() {
		int st;
		if (m_pos > m_max) throw new NoSuchElementException(toString()+"#nextToken");

		st = m_pos;
		m_pos = nextComma(m_pos);
		String s = m_source.substring(st, m_pos).trim();

		m_pos++;

		// A token shorter than 2 characters cannot have both an opening and a closing quote.
		if (s.length() < 2) return s;
		char ch = s.charAt(0);
		// A double quote always encloses, even when it is missing from the quote list.
		if ((isQuote(ch) && s.charAt(s.length()-1) == ch)
			|| (!isQuote(ch) && ch=='"' && s.charAt(s.length()-1) == '"')) {
			s = s.substring(1,s.length()-1);
			StringBuffer sb = new StringBuffer();
			boolean hasAltQuote = false;
			for (int i = 0; i < quote.length; i++)
				if (quote[i] == '"' || quote[i] == '\'') hasAltQuote = true;
			String quo = String.valueOf(ch);
			String d_quo = quo + quo;
			// When the quote list holds neither '"' nor '\'', a doubled double quote is the escape
			// that gets collapsed.
			if (!hasAltQuote) {
				quo = "\"";
				d_quo = quo + quo;
			}
			while ((st = s.indexOf(d_quo)) >= 0) {
				String t = s.substring(0, st) + quo;
				sb.append(t);
				// When the escape ends the remaining text, nothing is left to scan.
				if (s.length()-1 <= st+1) {
					s = "";
					break;
				}
				s = s.substring(st+2);
			}
			sb.append(s);
			s = sb.toString();
		}
		return s;
	}

/** returns a string which gives information about this tokenizer. */
	public String toString() {
		return "CSVTokenizer(\"" + m_source + "\")";
	}

	/**
	* helper to enquote a string
	*/
	public static String enquote(String item) {
		// Only '"' and ',' trigger quoting. For example, a"b becomes "a""b", while a'b is returned
		// unchanged.
		if (0 > item.indexOf('"') && 0 > item.indexOf(','))
			return item;

		StringBuffer sb = new StringBuffer(item.length() + 10);
		sb.append('"');
		for (int ind = 0; ind < item.length(); ind++) {
			char ch = item.charAt(ind);
			if ('"' == ch)
				sb.append("\"\"");
			else
				sb.append(ch);
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * helper to remove the enclosing quotes of a string
	 */
	public static String removeQuote(String item, char[] quote){
		
		// The quotes are removed only when the same quote character both opens and closes the
		// item. Inner doubled quotes are kept as they are.
		if (null != quote && item.length() >= 2) {
			int n = item.length() - 1;
			for (int i = 0; i < quote.length; i++) {
				if ((quote[i] == item.charAt(0)) && (quote[i] == item.charAt(n))) {
					return item.substring(1,n);
				}
			}
		}
		return item;
	}

	public static String removeQuote(String item){
		char[] q = { '"', '\''};
		return removeQuote(item, q);
	}

	/**
	 * test method.
	 */
	public static void main(String[] args) {

		String[] sp = { ",", " " };
		String[] ss = {
			" \"sdf \"\"dsfg\"\",dsfh\"  ,BB  , 'CC,    DD,EE' , ggg,    \"     sdf dsfg,dsfh\"",
			"AA     BB   ' CC,  \"\"DD\"\", EE'  ggg    \"sdf \"\"dsfg\"\",dsfh\""
		};
		
		for(int i = 0; i < ss.length; i++) {
			CSVTokenizer ct = new CSVTokenizer(ss[i], "\"'", sp[i]);
			System.out.print(ct.countTokens());
			while(ct.hasMoreTokens()){
				System.out.print("|");
				System.out.print(ct.nextToken());
			}
			System.out.println();
		}
	}
}
