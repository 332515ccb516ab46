package com.belratia.common.io;

/*********************************************************************
 * <p>
 * BufferedInputStreamのリスナーです。
 */
public interface BufferedStreamListener 
{
    /**
     * input/outputストリームでbufferedされた内容を通知します。
     * @param strm BufferdStream Object				
     * @param b buffered byte array
     * @param off buffered offset
     * @param len buffered size
     */	
	public void passed( Object strm, byte[] b, int off, int len );

}
