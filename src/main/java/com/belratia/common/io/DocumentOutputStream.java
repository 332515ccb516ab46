/*
 * Collects written bytes in the inherited ByteArrayOutputStream. On flush, it appends them as text
 * to the end of a Swing Document on the event dispatch thread, then clears them.
 */
package com.belratia.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/*********************************************************************
 *
 * DocumentOutputStream
 * java.io.OutputStreamからDocumentに文字列を出力します
 */
public class DocumentOutputStream extends ByteArrayOutputStream
{
    Document doc;

    /**
     * コンストラクタ
     */
    public DocumentOutputStream( Document doc )
    {
        this.doc = doc;
    }

    /**
     * データをDocumentに書き込みます
     *
     * @exception	IOException	I/Oエラーが発生した場合にスローされます
     */
    public void flush() throws IOException
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                try {
                    // Locking the stream, the same monitor that ByteArrayOutputStream's writes
                    // use, keeps new bytes out between toString and reset, so none are lost or
                    // inserted twice. Bytes written after flush but before this task runs are
                    // included. The text is decoded with the default charset.
                    synchronized ( DocumentOutputStream.this ) {
                        int n = doc.getLength();
                        doc.insertString( n, DocumentOutputStream.this.toString(), null );
                        reset();
                    }
                } catch ( Exception e ) {
                }
            }
        } );
    }
}
