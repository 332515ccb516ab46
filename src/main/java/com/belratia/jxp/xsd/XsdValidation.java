/*
 * Supplies the per-element checkers and the error reporting used to validate a DOM document
 * against a parsed schema declaration. Each checker receives consume for every child tag, text for
 * character content and done when the element ends. The base checker accepts everything, the empty
 * checker rejects any child or text, the mixed checker accepts #PCDATA and declared child names,
 * and the children checker counts the occurrences of each sub-element tag. Each reported problem
 * goes through error, which looks up a catalog message and hands it to the configured ErrorHandler
 * as a warning.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.io.Debug;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is the base class for XSD validation for DOM
 */
public class XsdValidation
{

   // validators
    private final ElementValidator ANY = new ElementValidator();

    /**
     * Shared checker for elements that may contain neither child elements nor text.
     */
    private final ElementValidator EMPTY = new EmptyValidator();

    private Hashtable ids;

    private Hashtable validators = new Hashtable();

    ErrorHandler errorHandler = null;

    XSDDecl xsd;

    Document doc;

    /**
     * Constructs a <b>XsdValidation</b> from specified xsd document
     * Errors are reported to a default error handler.
     */
    public XsdValidation( XSDDecl xsd, Document doc )
    {
        this( xsd, doc, null );
    }

    /**
     * Constructs a <b>XsdValidation</b> from specified xsd document
     * report to an error handler
     */
    public XsdValidation( XSDDecl xsd, Document doc, ErrorHandler errorHandler )
    {
        this.xsd = xsd;
        this.doc = doc;
        ids = new Hashtable();

        // A null handler is replaced by the default one, as setErrorHandler also does, so error
        // has a handler to call.
        if ( errorHandler == null )
        {
            this.errorHandler = new DefaultErrorHandler();
        }
        else


        this.errorHandler = errorHandler;
    }

    public void setErrorHandler( ErrorHandler errorHandler )
    {
        if ( errorHandler != null )
        {
            this.errorHandler = errorHandler;
        }
        else
            this.errorHandler = new DefaultErrorHandler();
    }

    // reports a catalog message as a warning to the error handler
    public void error( String messageId, Object[] parameters ) throws SAXException
    {
        // Problems are sent as warnings, not errors, so whether validation stops depends on the
        // handler's warning method; the default handler only prints. The exception carries no
        // locator, so no line or column is reported.
        String s = XSDDocument.msgCatalog.getMessage( messageId, parameters );

        SAXParseException x = new SAXParseException( s, null );
        errorHandler.warning( x );
    }

    /**
     * Prints the message for every severity and does not throw itself, so reporting through it
     * does not interrupt validation.
     */
    static class DefaultErrorHandler implements ErrorHandler
    {

        public void warning( SAXParseException exception )
                throws SAXException
        {
            Debug.println( exception.getMessage() );
        }

        public void error( SAXParseException exception )
                throws SAXException
        {
            Debug.println( exception.getMessage() );
        }

        public void fatalError( SAXParseException exception )
                throws SAXException
        {
            Debug.println( exception.getMessage() );
        }
    }

    /**
     * Base checker with empty callbacks; used as it is, it accepts any content.
     */
    class ElementValidator
    {
        public void consume( String tag ) throws SAXException
        {}

        public void text( String tag ) throws SAXException
        {}

        /**
         * Called when the element is finished
         */
        public void done() throws SAXException
        {}
    }

    class EmptyValidator extends ElementValidator
    {
        public void consume( String tag ) throws SAXException
        {
            error( "UNDEF_ELEMENT", new Object[]
                   {tag} );
        }

        public void text( String tag ) throws SAXException
        {
            error( "UNDEF_TEXT", new Object[]
                   {tag} );
        }
    }

    class MixedValidator extends ElementValidator
    {
        private XsdElementDecl element;
        MixedValidator( XsdElementDecl element )
        {
            super();
            this.element = element;
        }

        public void consume( String tag ) throws SAXException
        {
            // Character data is always allowed in mixed content; only element tags are checked
            // against the declared child names, and a missing name list rejects every tag.
            if ( tag.equals( "#PCDATA" ) )
                return;

            Vector v = element.getChildNames();
            if ( v == null || !v.contains( tag ) )
                error( "UNDEF_ELEMENT", new Object[]
                       {tag} );
        }
    }

    class ChildrenValidator extends ElementValidator
    {
        private XsdElementDecl element;

        private Hashtable savtags = new Hashtable( 5 );

        ChildrenValidator( XsdElementDecl element )
        {
            super();
            this.element = element;
        }

        public void consume( String tag ) throws SAXException
        {

            // 	sub-element occurrence
            	int num = ((XsdElementDeclNode) element).getOccurrenceSubElement( tag  );
            // report once the count seen so far reaches the allowed occurrence
            int num1 = 0;
            // Tags not yet seen start at a count of zero. The allowed occurrence comes from the
            // element declaration, which must be an XsdElementDeclNode for the cast above to
            // succeed.
            Integer Inum = (Integer) savtags.get( tag );
            if ( Inum != null ) num1 = Inum.intValue();
            // Example: with an allowed occurrence of 1 for tag b, the first b finds 0 and passes,
            // the second finds 1 and is reported, and a third finds 2 and is not reported again
            // because the test is equality.
            if ( num1 == num )
            {
                error( "UNDEF_SBELEMENT", new Object[]
                       {element.getNodeName(), tag} );
            }

            num1++;
            savtags.put( tag, new Integer( num1 ) );
        }

        public void text( String tag ) throws SAXException
        {
            error( "UNDEF_TEXT", new Object[]
                   {element.getNodeName()} );
        }

        /**
         * Clears the counted sub-elements
         */
        public void done() throws SAXException
        {
            // Resetting the counts lets the same checker start fresh for the next element.
            savtags.clear();
        }
    }

}
