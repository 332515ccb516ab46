package com.belratia.common.io;

import java.io.IOException;
import java.io.Writer;

/**
 * タグ終端 '>' 直後のLFを指定の改行コードに置換する
 */
public class ReplaceLFWriter extends Writer {
	/** 仕様通りのクラスに処理を任せる */
	private Writer writer = null;
	/** タグの終端 <~> */
	private boolean isTagEnd = false;
	/** 改行コード */
	private String eol = "";
	
	public ReplaceLFWriter(Writer writer, String eol) {
		if(writer == null)
			throw new IllegalArgumentException("ReplaceLFWriter : Writer is NULL.");
		
		this.writer = writer;
		this.eol = eol;
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
		writer.close();
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
		writer.flush();
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] arg0, int arg1, int arg2) throws IOException {
		// Copies only the given range so replaceLF sees just those chars.
		char[] replaceChar = new char[arg2];
		System.arraycopy(arg0,arg1,replaceChar,0,arg2);
		char[] writeChar = replaceLF(replaceChar);
		writer.write(writeChar,0,writeChar.length);
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#write(char[])
	 */
	public void write(char[] arg0) throws IOException {
		char[] writeChar = replaceLF(arg0);
		writer.write(writeChar);
	}
	/* (非 Javadoc)
	 * @see java.io.Writer#write(java.lang.String, int, int)
	 */
	public void write(String arg0, int arg1, int arg2) throws IOException {
		String subString = arg0.substring(arg1,arg1+arg2);
		if(subString != null){
			char[] writeChar = replaceLF(subString.toCharArray());
			writer.write(new String(writeChar));
		}
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#write(java.lang.String)
	 */
	public void write(String arg0) throws IOException {
		char[] writeChar = replaceLF(arg0.toCharArray());
		writer.write(new String(writeChar));
	}

	/* (非 Javadoc)
	 * @see java.io.Writer#write(int)
	 */
	public void write(int arg0) throws IOException {
		// Passes the single char through replaceLF so isTagEnd and LF replacement stay consistent.
		char[] writeChar = replaceLF(new char[]{(char)arg0});
		writer.write(writeChar,0,writeChar.length);
	}

	private char[] replaceLF(char[] baseCahrs){
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<baseCahrs.length ; i++){
			// Only an LF directly after '>' is replaced; e.g. "<a>\n\n" becomes "<a>" + eol +
			// "\n".
			if(baseCahrs[i] == '\n' && isTagEnd) {
				sb.append(eol);
			}else{
				sb.append(baseCahrs[i]);
			}
			// isTagEnd carries across calls, so a '>' at the end of one write and an LF at the
			// start of the next still match.
			if(baseCahrs[i] == '>'){
				isTagEnd = true;
			}else{
				isTagEnd = false;
			}
		}
		String writeString = sb.toString();
		
		if(writeString != null){
			return writeString.toCharArray();
		}else{
			return new char[0];	
		}
	}
	
}
