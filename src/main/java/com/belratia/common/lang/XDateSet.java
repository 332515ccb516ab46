/*
 * Holds a growable array of java.util.Date values for the XData scripting layer. m_val is the
 * backing array and the inherited count is the number of live elements, so slots from count up are
 * spare capacity. registObject declares script method names that all point at the one reflective
 * invoke method, each tagged with a numeric id string. invoke parses that id and switches to an
 * element-wise Date operation. Getters and setters pair element i of this set with element i of
 * the first argument, while the add methods apply one scalar amount to every element through
 * dataAdd and return a new set.
 */
package com.belratia.common.lang;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Node;

/**
 * This class is a XData of java.util.Date[].
 */
public final class XDateSet extends XDataSet {

    /**
     * Declares this class to ObjectManager under the script type name "Date[]" one time only; the
     * isRegisted check makes any later call return at once.
     */
    public static void registObject() {
        final Class cls = XDateSet.class;
        if ( ObjectManager.isRegisted( cls ) ) {
            return;
        }
        final ObjectDeclaration od = ObjectManager.createObjectDeclaration(
                cls, "Date[]" );
        java.lang.reflect.Method md = null;
        // Every declaration below shares this one Method object, and the id string passed with
        // each declaration is what invoke later parses to choose the operation. If the lookup
        // throws, no method declarations are added.
        try {
            md = cls.getMethod( "invoke",
                    new Class[] { String.class, XData[].class } );
        }
        catch ( Exception e ) {
            return;
        }

        od.addMethodDeclaration( "equals", md,
                String.valueOf( XDate.METHOD_EQUALS ), XBoolean.class, 1 );

        od.addMethodDeclaration( "compareTo", md,
                String.valueOf( XDate.METHOD_COMPARETO ), XIntegerSet.class, 1 );

        // There are two toString entries with different ids: TOSTRING0 uses Date.toString on each
        // element, and TOSTRING1 formats every element with a SimpleDateFormat pattern taken from
        // the argument.
        od.addMethodDeclaration( "toString", md,
                String.valueOf( XDate.METHOD_TOSTRING0 ), XStringSet.class );

        od.addMethodDeclaration( "toString", md,
                String.valueOf( XDate.METHOD_TOSTRING1 ), XStringSet.class, 1 );

        od.addMethodDeclaration( "getDate", md,
                String.valueOf( XDate.METHOD_GETDATE ), XIntegerSet.class );

        od.addMethodDeclaration( "getDay", md,
                String.valueOf( XDate.METHOD_GETDAY ), XIntegerSet.class, 0 );

        od.addMethodDeclaration( "getHours", md,
                String.valueOf( XDate.METHOD_GETHOURS ), XIntegerSet.class );

        od.addMethodDeclaration( "getMinutes", md,
                String.valueOf( XDate.METHOD_GETMINUTES ), XIntegerSet.class, 0 );

        od.addMethodDeclaration( "getMonth", md,
                String.valueOf( XDate.METHOD_GETMONTH ), XIntegerSet.class );

        od.addMethodDeclaration( "getSeconds", md,
                String.valueOf( XDate.METHOD_GETSECONDS ), XIntegerSet.class, 0 );

        od.addMethodDeclaration( "getTime", md,
                String.valueOf( XDate.METHOD_GETTIME ), XLongSet.class, 0 );

        od.addMethodDeclaration( "getTimezoneOffset", md,
                String.valueOf( XDate.METHOD_GETTIMEZONEOFFSET ), XIntegerSet.class, 0 );

        od.addMethodDeclaration( "getYear", md,
                String.valueOf( XDate.METHOD_GETYEAR ), XIntegerSet.class, 0 );

        od.addMethodDeclaration( "setDate", md,
                String.valueOf( XDate.METHOD_SETDATE ), XVoid.class, 1 );

        od.addMethodDeclaration( "setHours", md,
                String.valueOf( XDate.METHOD_SETHOURS ), XVoid.class, 1 );

        od.addMethodDeclaration( "setMinutes", md,
                String.valueOf( XDate.METHOD_SETMINUTES ), XVoid.class, 1 );

        od.addMethodDeclaration( "setMonth", md,
                String.valueOf( XDate.METHOD_SETMONTH ), XVoid.class, 1 );

        od.addMethodDeclaration( "setSeconds", md,
                String.valueOf( XDate.METHOD_SETSECONDS ), XVoid.class, 1 );

        od.addMethodDeclaration( "setTime", md,
                String.valueOf( XDate.METHOD_SETTIME ), XVoid.class, 1 );

        od.addMethodDeclaration( "setYear", md,
                String.valueOf( XDate.METHOD_SETYEAR ), XVoid.class, 1 );

        od.addMethodDeclaration( "toGMTString", md,
                String.valueOf( XDate.METHOD_TOGMTSTRING ), XStringSet.class, 0 );

        od.addMethodDeclaration( "toLocalString", md,
                String.valueOf( XDate.METHOD_TOLOCALSTRING ), XStringSet.class, 0 );

        // working methods
        od.addMethodDeclaration( "addYear", md,
                String.valueOf( XDate.METHOD_ADDYEAR ), cls, 1 );

        // The add entries declare this class as their return type because invoke answers them with
        // a new XDateSet built by dataAdd, rather than by changing this set.
        od.addMethodDeclaration( "addMonth", md,
                String.valueOf( XDate.METHOD_ADDMONTH ), cls, 1 );

        od.addMethodDeclaration( "addDay", md,
                String.valueOf( XDate.METHOD_ADDDAY ), cls, 1 );

        od.addMethodDeclaration( "addHours", md,
                String.valueOf( XDate.METHOD_ADDHOURS ), cls, 1 );

        od.addMethodDeclaration( "addMinutes", md,
                String.valueOf( XDate.METHOD_ADDMINUTS ), cls, 1 );

        od.addMethodDeclaration( "addSeconds", md,
                String.valueOf( XDate.METHOD_ADDSECOND ), cls, 1 );
    }

    /**
     * Each branch loops over the first count elements only, so spare capacity in m_val is never
     * read.
     */
    @Override
    public XData invoke( String id, XData[] parameters ) throws XDataException {

        // A non-numeric id leaves methodId at -1 and is dispatched with that value; any id that
        // matches no case goes to XDataSet.invoke.
        int methodId = -1;
        try {
            methodId = Integer.parseInt( id );
        }
        catch ( Exception e ) {
            // not a numeric id
        }

        try {
            return switch ( methodId ) {

                case XDate.METHOD_EQUALS -> {
                    // Stops at the first element that differs and yields false. An XDateSet
                    // argument shorter than this set returns null from dateValue past its count,
                    // and Date.equals(null) is false. An empty set yields true because the loop
                    // never runs.
                    for ( int i = 0; i < count; i++ ) {
                        if ( !m_val[i].equals( parameters[0].dateValue( i ) ) ) {
                            yield new XBoolean( false );
                        }
                    }
                    yield new XBoolean( true );
                }

                case XDate.METHOD_COMPARETO -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Each entry is negative, zero or positive as Date.compareTo orders
                        // element i against the argument's element i. A null argument element
                        // throws NullPointerException, which the generic catch hands to
                        // XData.error.
                        result_I[i] = m_val[i].compareTo( parameters[0]
                            .dateValue( i ) );
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_TOSTRING0 -> {
                    final String[] result_S = new String[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_S[i] = m_val[i].toString();
                    }
                    yield new XStringSet( result_S );
                }

                case XDate.METHOD_TOSTRING1 -> {
                    final String[] result_S = new String[count];
                    // One formatter is built per call from the argument's scalar string and reused
                    // for every element. An invalid pattern throws IllegalArgumentException, which
                    // reaches the generic catch. FieldPosition(0) is only required by this format
                    // overload, and its result is ignored.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat(
                            parameters[0].stringValue() );
                    for ( int i = 0; i < count; i++ ) {
                        final StringBuffer toAppendTo = new StringBuffer();
                        dateFormat.format( m_val[i], toAppendTo, new FieldPosition( 0 ) );
                        result_S[i] = toAppendTo.toString();
                    }
                    yield new XStringSet( result_S );
                }

                case XDate.METHOD_GETDATE -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_I[i] = m_val[i].getDate();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETDAY -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Date.getDay gives the weekday with Sunday as 0, and this value is passed
                        // through unchanged, unlike month and year.
                        result_I[i] = m_val[i].getDay();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETHOURS -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_I[i] = m_val[i].getHours();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETMINUTES -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_I[i] = m_val[i].getMinutes();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETMONTH -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Date.getMonth counts from 0, so adding 1 gives script code months 1 to
                        // 12; a stored month of 0 comes out as 1. METHOD_SETMONTH subtracts the
                        // same 1.
                        result_I[i] = m_val[i].getMonth() + 1;
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETSECONDS -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_I[i] = m_val[i].getSeconds();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETTIME -> {
                    final long[] result_L = new long[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_L[i] = m_val[i].getTime();
                    }
                    yield new XLongSet( result_L );
                }

                case XDate.METHOD_GETTIMEZONEOFFSET -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Gives the minutes to add to local time to reach UTC, as
                        // Date.getTimezoneOffset defines them, for example -60 for a zone one hour
                        // ahead of UTC.
                        result_I[i] = m_val[i].getTimezoneOffset();
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_GETYEAR -> {
                    final int[] result_I = new int[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Date.getYear counts from 1900, so adding 1900 returns the full year;
                        // METHOD_SETYEAR undoes this.
                        result_I[i] = m_val[i].getYear() + 1900;
                    }
                    yield new XIntegerSet( result_I );
                }

                case XDate.METHOD_SETDATE -> {
                    for ( int i = 0; i < count; i++ ) {
                        // The setters change the stored Date objects in place, so a caller holding
                        // the array from dateValues or objectValue sees the change. Date's lenient
                        // setters roll an out-of-range value into the next field: setDate(32) in a
                        // 31-day month moves to day 1 of the following month.
                        m_val[i].setDate( parameters[0].intValue( i ) );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETHOURS -> {
                    for ( int i = 0; i < count; i++ ) {
                        m_val[i].setHours( parameters[0].intValue( i ) );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETMINUTES -> {
                    for ( int i = 0; i < count; i++ ) {
                        m_val[i].setMinutes( parameters[0].intValue( i ) );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETMONTH -> {
                    for ( int i = 0; i < count; i++ ) {
                        // months are 1-based here, 0-based in java.util.Date
                        final int month = parameters[0].intValue( i );
                        m_val[i].setMonth( month - 1 );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETSECONDS -> {
                    for ( int i = 0; i < count; i++ ) {
                        m_val[i].setSeconds( parameters[0].intValue( i ) );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETTIME -> {
                    for ( int i = 0; i < count; i++ ) {
                        // Takes milliseconds since the epoch from the argument's long value at
                        // each index.
                        m_val[i].setTime( parameters[0].longValue( i ) );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_SETYEAR -> {
                    for ( int i = 0; i < count; i++ ) {
                        final int year = parameters[0].intValue( i );
                        // Years below 1900 are passed to XData.error with INVAILD_YEAR before the
                        // store, since Date.setYear takes the offset from 1900.
                        if ( year < 1900 ) {
                            XData.error( "INVAILD_YEAR", new Object[0] );
                        }
                        m_val[i].setYear( year - 1900 );
                    }
                    yield XData.XVOID;
                }

                case XDate.METHOD_TOGMTSTRING -> {
                    final String[] result_S = new String[count];
                    for ( int i = 0; i < count; i++ ) {
                        // Formats each element in GMT whatever the default time zone is, while
                        // METHOD_TOLOCALSTRING uses the default locale and zone.
                        result_S[i] = m_val[i].toGMTString();
                    }
                    yield new XStringSet( result_S );
                }

                case XDate.METHOD_TOLOCALSTRING -> {
                    final String[] result_S = new String[count];
                    for ( int i = 0; i < count; i++ ) {
                        result_S[i] = m_val[i].toLocaleString();
                    }
                    yield new XStringSet( result_S );
                }

                // ---(Working Methods)---
                case XDate.METHOD_ADDYEAR -> { // ADD_YEAR
                    // The amount is the argument's scalar intValue and is applied to every
                    // element. dateValues may return m_val itself, but dataAdd only reads it and
                    // fills a new array, so this set keeps its values.
                    final Date[] date = dataAdd( dateValues(), Calendar.YEAR,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }

                case XDate.METHOD_ADDMONTH -> { // ADD_MONTH
                    final Date[] date = dataAdd( dateValues(), Calendar.MONTH,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }

                case XDate.METHOD_ADDDAY -> { // ADD_DAY
                    final Date[] date = dataAdd( dateValues(), Calendar.DAY_OF_MONTH,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }

                case XDate.METHOD_ADDHOURS -> { // ADD_HOURS
                    final Date[] date = dataAdd( dateValues(), Calendar.HOUR_OF_DAY,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }

                case XDate.METHOD_ADDMINUTS -> { // ADD_MINUTES
                    final Date[] date = dataAdd( dateValues(), Calendar.MINUTE,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }

                case XDate.METHOD_ADDSECOND -> { // ADD_SECONDS
                    final Date[] date = dataAdd( dateValues(), Calendar.SECOND,
                            parameters[0].intValue() );
                    yield new XDateSet( date );
                }
                default -> super.invoke( id, parameters );
            };

        }
        catch ( final XDataException e ) {
            // XDataException is rethrown unchanged. Only other exceptions, such as
            // NullPointerException or an ArrayIndexOutOfBoundsException from an empty parameters
            // array, reach XData.error.
            throw e;
        }
        catch ( final Exception e ) {
            XData.error( e, true );
        }
        // Reached only when XData.error returns instead of throwing.
        return XData.XNULL;
    }

    /**
     * Backing array whose length is the capacity; only the first count entries are live. Elements
     * may be null, for example after setValue with empty text.
     */
    Date[] m_val = null;

    @Override
    public boolean isEmpty() {
        // Reports empty when the first element is null even if count is larger.
        return m_val == null || count == 0 || m_val[0] == null;
    }

    @Override
    public void sort( boolean rise ) throws XDataException {
        if ( rise ) {
            // Sorts only the live range by Date's natural order, and a null element throws
            // NullPointerException. The descending case sorts once with the reverse comparator
            // rather than sorting and then reversing.
            Arrays.sort( m_val, 0, count );
        }
        else {
            Arrays.sort( m_val, 0, count, Collections.reverseOrder() );
        }
    }

    @Override
    public void reverse() throws XDataException {
        // Swaps from both ends toward the middle; for count 0 or 1 the loop does not run.
        for ( int i = 0, j = count - 1; i < j; i++, j-- ) {
            final Date tmp = m_val[i];
            m_val[i] = m_val[j];
            m_val[j] = tmp;
        }
    }

    /**
     * Allocates capacity only and leaves count as it is; append fills from count.
     */
    public XDateSet( int capacity ) {
        m_val = new Date[capacity];
    }

    /**
     * Adopts the given array as the backing store without copying, so later changes through either
     * reference are shared; count becomes its full length.
     */
    public XDateSet( Date[] val ) {
        m_val = val;
        count = val.length;
    }

    @Override
    public int getType() {
        return XDATA_DATE_SET;
    }

    @Override
    public String getTypeName() {
        return "Date[]";
    }

    /**
     * Dates have no boolean or numeric form in this set, so these index reads return false or 0
     * for every index.
     */
    @Override
    public boolean booleanValue( int index ) throws XDataException {
        return false;
    }

    @Override
    public double doubleValue( int index ) throws XDataException {
        return 0;
    }

    @Override
    public float floatValue( int index ) throws XDataException {
        return 0;
    }

    @Override
    public Date dateValue( int index ) throws XDataException {
        // Past the live count this returns null rather than throwing; a negative index still
        // throws from the array access.
        return count <= index ? null : m_val[index];
    }

    @Override
    public String stringValue( int index ) {
        if ( count > index ) {
            // Formats with the default locale's date-time style; a null element or an index past
            // count gives the empty string.
            return m_val[index] != null ? DateFormat.getDateTimeInstance()
                .format( m_val[index] ) : "";
        }
        return "";
    }

    @Override
    public int intValue( int index ) throws XDataException {
        return 0;
    }

    @Override
    public long longValue( int index ) throws XDataException {
        return 0;
    }

    @Override
    public Object objectValue() {
        // Trims the backing array to count first, so the returned array holds exactly the live
        // elements; it is the set's own array, not a copy.
        if ( m_val.length != count ) {
            m_val = Arrays.copyOf( m_val, count );
        }
        return m_val;
    }

    @Override
    public Object objectValue( int index ) {
        return count <= index ? null : m_val[index];
    }

    @Override
    public void setValue( int index, String value ) throws XDataException {
        // Null or empty text stores a null element. Other text goes through the Date(String)
        // parser, and a parse failure is reported as VALUE_CANT_TO_TYPE.
        if ( value == null || value.length() == 0 ) {
            setValue( index, ( Date ) null );
            return;
        }
        try {
            setValue( index, new Date( value ) );
        }
        catch ( final Exception e ) {
            XData.error( "VALUE_CANT_TO_TYPE", new Object[] { value, "Date" } );
        }
    }

    @Override
    public void setValue( int index, Node value ) throws XDataException {
        setValue( index, XNode.getStringFromNode( value ) );
    }

    @Override
    public void setValue( int index, Object value ) throws XDataException {
        // Stores the object through its toString text, so that text must parse as a date string; a
        // null value throws NullPointerException.
        setValue( index, value.toString() );
    }

    @Override
    public void setValue( int index, XData value ) throws XDataException {
        // Copies the argument's element at the same index, so setting index 3 reads
        // value.dateValue(3).
        setValue( index, value.dateValue( index ) );
    }

    @Override
    public void setValue( int index, Date val ) {
        // Writing past the end grows the array and moves count to index + 1, and skipped slots
        // stay null. With count 2, setValue(5, d) leaves count 6 and slots 2 to 4 null.
        if ( index >= count ) {
            expendsCapacity( index + 1 );
            count = index + 1;
        }
        m_val[index] = val;
    }

    @Override
    public Date[] dateValues() throws XDataException {
        // Returns the backing array itself when it holds exactly count elements, otherwise a
        // trimmed copy, so callers get either one.
        if ( m_val.length == count ) {
            return m_val;
        }
        final Date[] result = new Date[count];
        System.arraycopy( m_val, 0, result, 0, count );
        return result;
    }

    public void append( Date val ) {
        // Grows only when every slot is used; the post-increment stores at the old count and then
        // advances it.
        if ( count >= m_val.length ) {
            expendsCapacity( count + 1 );
        }
        m_val[count++] = val;
    }

    /**
     * Follows the same growth and count rule as setValue(int, Date).
     */
    public void set( int index, Date val ) {
        if ( index >= count ) {
            expendsCapacity( index + 1 );
            count = index + 1;
        }
        m_val[index] = val;
    }

    @Override
    public synchronized void expendsCapacity( int minCapacity ) {
        final int oldCapacity = m_val.length;
        if ( minCapacity > oldCapacity ) {
            final Date[] oldData = m_val;
            // Grows by BASESIZE slots, or straight to minCapacity when that is larger. An append
            // therefore adds BASESIZE spare slots, while a write far past the end allocates just
            // index + 1. Only the live count elements are copied into the new array.
            int newCapacity = oldCapacity + BASESIZE;
            if ( newCapacity < minCapacity ) {
                newCapacity = minCapacity;
            }
            m_val = new Date[newCapacity];
            System.arraycopy( oldData, 0, m_val, 0, count );
        }
    }

    @Override
    public boolean equals( XData obj ) throws XDataException {
        // An empty set never equals anything, and a Node argument runs the comparison itself.
        if ( count <= 0 ) {
            return false;
        }
        if ( obj.isNode() ) {
            return obj.equals( this );
        }
        // Sets of different sizes are not equal.
        if ( obj instanceof XDataSet && obj.size() != count ) {
            return false;
        }
        for ( int i = 0; i < count; i++ ) {
            // Element i matches when the argument's string at i equals Date.toString of the stored
            // date.
            if ( !obj.stringValue( i ).equals( m_val[i].toString() ) ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public XDataSet extendDataSet( int length ) {
        final Date[] result = new Date[length];
        int size;
        if ( count > 0 ) {
            // Repeats the live elements cyclically until length slots are filled; each pass copies
            // a full run or the remaining tail. Elements a, b, c with length 7 give a b c a b c a.
            // An empty set gives length null slots.
            for ( int k = 0; k < length; k += size ) {
                size = length - k < count ? length - k : count;
                System.arraycopy( m_val, 0, result, k, size );
            }
        }
        return new XDateSet( result );
    }

    /**
     * Uses one GregorianCalendar in the default time zone and locale, reset from each date before
     * Calendar.add. add carries into higher fields and clamps the day, so adding 1 month to day 31
     * lands on the last day of a 30-day month. A null element throws NullPointerException.
     */
    static public Date[] dataAdd( final Date[] date, final int field,
                                  final int val ) throws XDataException {
        final Date[] res = new Date[date.length];
        final GregorianCalendar cal = new GregorianCalendar();
        for ( int i = 0; i < date.length; i++ ) {
            cal.setTime( date[i] );
            cal.add( field, val );
            res[i] = cal.getTime();
        }
        return res;
    }

}
