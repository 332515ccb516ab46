/*
 * A Writer that appends every string it gets to the end of a Swing Document, each as a separate
 * task on the event dispatch thread. Those tasks run in the order they were queued, so text
 * appears in write order even when written from other threads. Nothing is buffered here, so flush
 * and close have nothing to do.
 */
package com.belratia.common.io;

import java.io.Writer;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/*********************************************************************
 *
 * DocumentWriter
 * java.io.Writerから文字列をDocumentに出力します
 */
public class DocumentWriter extends Writer
{
    Document doc;

    /**
     * コンストラクタ
     */
    public DocumentWriter( Document doc )
    {
        this.doc = doc;
    }

    /**
     * データをDocumentに書き込みます
     */
    public void write( char[] buf, int off, int len )
    {
        // The chars are copied into a String now because the caller may reuse buf before the
        // queued task runs.
        final String str = new String( buf, off, len );
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                try {
                    int n = doc.getLength();
                    doc.insertString( n, str, null );
                } catch ( Exception e ) {
                }
            }
        } );
    }

    /**
     * データをDocumentに書き込みます
     */
    public void write( final String str )
    {
        // A String cannot change, so str can be handed to the task without copying.
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                try {
                    int n = doc.getLength();
                    doc.insertString( n, str, null );
                } catch ( Exception e ) {
                }
            }
        } );
    }

    /**
     * 何もしません
     */
    public void flush()
    {
    }

    /**
     * 何もしません
     */
    public void close()
    {
    }
}
