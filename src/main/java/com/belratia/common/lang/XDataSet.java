/*
 * Abstract base for one-dimensional collections of XData values: the element count lives in count,
 * and the per-index accessors are left to subclasses. Whole-set operations such as sum, average,
 * join, the typed array extractors, the broadcast setValue overloads, equals, dump and castToType
 * are built by looping from 0 to size() and calling the index-taking methods. registObject
 * declares the script methods sum, average, sort, join and reverse with ObjectManager, binding
 * each one to the single invoke method with a numeric id string. invoke then parses that id back
 * and switches on it to reach the matching method. getChildren and the inner DataSetViewer expose
 * each element, by index, to an XDataViewer tree.
 */
package com.belratia.common.lang;

import java.io.IOException;
import java.util.Date;

//*************************************************
// XDataSet
//*************************************************
public abstract class XDataSet extends XData {

	
	
	//*************************************************
	//registObject
	//*************************************************
	public static void registObject(){
		
		// The class literal is the registration key, so once isRegisted reports it, further calls
		// return before another declaration is created.
		final Class cls = XDataSet.class;
		
		//already regist check
		if (ObjectManager.isRegisted(cls)) {
			return;
		}

		//object declaration
		final ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "Data[]");


//method ids dispatched by invoke
//*************************************************
final int ID_sum = 9;
final int ID_average = 10;
// Each overload of a script name gets its own id, so invoke can tell sort() from sort(rise) and
// join() from join(separator) by id alone.
final int ID_sort_1 = 11;
final int ID_sort_2 = 12;
final int ID_join_1 = 14;
final int ID_join_2 = 15;
final int ID_reverse = 16;


		//method macro
		java.lang.reflect.Method md = null;

		try {
			// Every declaration below points at this one reflective invoke(String, XData[])
			// method, and the id string passed with it is what invoke later parses. If the lookup
			// throws, registObject returns after the object declaration is created but before any
			// method is added to it.
			md = cls.getMethod("invoke", new Class[] {String.class, XData[].class});
		} catch (Exception ex) {
			return;
		}
		//General Function
		od.addMethodDeclaration("sum", md, String.valueOf(ID_sum),
								XDouble.class);
		od.addMethodDeclaration("average", md, String.valueOf(ID_average),
								XDouble.class);

		od.addMethodDeclaration("sort", md, String.valueOf(ID_sort_1),
								XVoid.class);
		// This declaration differs from the one above only by the extra argument 1, and its id
		// reaches the case in invoke that reads parameters[0].
		od.addMethodDeclaration("sort", md, String.valueOf(ID_sort_2),
								XVoid.class, 1);

		od.addMethodDeclaration("join", md, String.valueOf(ID_join_1),
								XString.class);
		// As with sort, the second join declaration adds the argument 1, and its id leads to the
		// case that takes the separator from parameters[0].
		od.addMethodDeclaration("join", md, String.valueOf(ID_join_2),
								XString.class, 1);

		od.addMethodDeclaration("reverse", md, String.valueOf(ID_reverse),
								XVoid.class);
	}




	//field
	public static int BASESIZE = 16;

	//utility function
	//*************************************************
	//expectCapacity
	//*************************************************
	public static int expectCapacity( int oldCapacity , int minCapacity ){
		// Doubles the old capacity with a one-bit left shift but never returns less than
		// minCapacity. For example, old 16 with min 20 gives 32, and old 16 with min 50 gives 50.
		// An old capacity of 0 yields minCapacity. From 2^30 upward the shift wraps to zero or a
		// negative number, which is below any positive minCapacity, so minCapacity is returned.
		int newCapacity = ( oldCapacity << 1 );
		return( ( newCapacity < minCapacity ) ? minCapacity : newCapacity );
		}
	
	//default field
	//*************************************************
	protected int count = 0;
	


	//method
	//constractor
	//*************************************************
	//XDataSet
	//*************************************************
	public XDataSet(){
		
		}
	
	
	//size
	//*************************************************
	//size
	//*************************************************
	public int size(){
		// count is the number of elements in use, and every whole-set loop in this class runs from
		// 0 up to it. Subclasses must therefore keep it equal to the number of readable elements.
		return(count);
		}
	
	//expendsCapacity
	//*************************************************
	//expendsCapacity
	//*************************************************
	public abstract void expendsCapacity(int capacity);
	
	//isEmpty
	//*************************************************
	//isEmpty
	//*************************************************
	public boolean isEmpty(){
		return( size() == 0 );
		}
	
	//invoke
	//*************************************************
	//invoke
	//*************************************************
	public XData invoke(String id, XData[] parameters)
			throws XDataException, NoSuchMethodException {

		int idd = -1;
		try {
			// A null or non-numeric id makes parseInt throw, which leaves idd at -1. That is none
			// of the ids declared in registObject, so such a call goes to super.invoke.
			idd = Integer.parseInt(id);
		} catch (Exception ex) {
		}
		// The METHOD_ case labels must stay equal to the ID_ constants in registObject. Any other id
		// falls through to the superclass.
		switch (idd) {

		//General Function
		case METHOD_SUM : //sum
			return( sum() );
		case METHOD_AVERAGE : //average
			XData value = average();
			// For primitive types 1 and 2 the average is returned cast to type 4, as average()
			// itself does.
			final int type = getPrimitiveType();
			//int or long type
			if( type == XDATA_INT || type == XDATA_LONG ){
				return value.castToType(XDATA_DOUBLE);
				}
			return( value );
			
		case METHOD_SORT : //sort()
			// The no-argument form passes true as rise, while sort(rise) takes its flag from the
			// first parameter's booleanValue.
			sort(true);
			return( XData.XVOID );
		case METHOD_SORT1 : //sort(rise)
			sort(parameters[0].booleanValue());
			return( XData.XVOID );

		case METHOD_JOIN : //join()
			// join() defaults the separator to a comma, so elements whose string values are a, b
			// and c give "a,b,c".
			return( join(",") );
		case METHOD_JOIN1 : //join(separator)
			return( join(parameters[0].stringValue()) );
			
		case METHOD_REVERSE : //reverse
			reverse();
			return( XData.XVOID );
		}
		// Ids not matched above are handed on unchanged, as the original string, to the
		// superclass.
		return( super.invoke( id , parameters ) );
		}
	

	//average
	//*********************************************
	//average
	//*********************************************
	public XData average() throws XDataException{

		// The XData returned by sum() also serves as average's result holder, and it receives the
		// quotient below.
		final XData value = sum();

		final int n = size();
		// With no elements the zero sum is returned as it is, so there is no division by zero.
		if (n == 0)
			return (value);

		// Example: an int set of 1, 2 and 4 sums to XLong 7, and 7.0 / 3 is about 2.333. Because
		// the type is int, the result returned is a new XDouble carrying d.
		final double d = (value.doubleValue() / n);
		// The division is done in double and stored back into the object returned by sum(). For
		// int or long types a double object is returned instead.
		value.setValue(d);

		int type = getPrimitiveType();
		//int or long type
		if (type == XDATA_INT || type == XDATA_LONG) {
			return new XDouble(d);
		}
		return( value );

	}

	
	//sort
	//*************************************************
	//sort
	//*************************************************
	public void sort( boolean rise ) throws XDataException{
		}
	
	//reverse
	//*************************************************
	//reverse
	//*************************************************
	public abstract void reverse() throws XDataException;
	
	//sum
	//*************************************************
	//sum
	//*************************************************
	public XData sum() throws XDataException{
		int n = size();
		double value = 0;
		for( int i = 0 ; i < n ; i++ ){
			// Every element is accumulated as a double, whatever the element type, so int and long
			// totals are exact only while the running sum stays within the 53-bit double mantissa.
			value += doubleValue( i );
			}
		int type = getPrimitiveType();
		//int or long type
		if( type == XDATA_INT || type == XDATA_LONG ){
			// For int or long sets the double total is cast back to long, so 3 and 4 give XLong 7,
			// while a float set of 0.5 and 0.25 gives XDouble 0.75.
			return( new XLong((long)value) );
			}
		return( new XDouble( value ) );
		}
	
	//join
	//*************************************************
	//join
	//*************************************************
	public XData join(String separator) throws XDataException {
		int n = size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			// The separator goes only between elements, so an empty set yields an empty XString
			// and a single element yields just its own string.
			if (i > 0)
				sb.append(separator);
			sb.append(stringValue(i));
		}
		return (new XString(sb.toString()));
	}
	
	
	//objectValues
	//*************************************************
	//objectValues
	//*************************************************
	public Object[] objectValues() throws XDataException {
		// Each typed extractor allocates an array of exactly count slots and fills it through the
		// matching index accessor. A conversion failure from that accessor propagates as
		// XDataException partway through the loop.
		final Object[] result = new Object[count];
		for (int i = 0; i < count; i++) {
			result[i] = objectValue(i);
		}
		return (result);
	}

	//intValues
	//*************************************************
	//intValues
	//*************************************************
	public int[] intValues() throws XDataException {
		final int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = intValue(i);
		}
		return (result);
	}

	//longValues
	//*************************************************
	//longValues
	//*************************************************
	public long[] longValues() throws XDataException {
		final long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = longValue(i);
		}
		return (result);
	}

	//floatValues
	//*************************************************
	//floatValues
	//*************************************************
	public float[] floatValues() throws XDataException {
		final float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = floatValue(i);
		}
		return (result);
	}

	//doubleValues
	//*************************************************
	//doubleValues
	//*************************************************
	public double[] doubleValues() throws XDataException {
		final double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			result[i] = doubleValue(i);
		}
		return (result);
	}

	//booleanValues
	//*************************************************
	//booleanValues
	//*************************************************
	public boolean[] booleanValues() throws XDataException {
		final boolean[] result = new boolean[count];
		for (int i = 0; i < count; i++) {
			result[i] = booleanValue(i);
		}
		return (result);
	}

	//stringValues
	//*************************************************
	//stringValues
	//*************************************************
	public String[] stringValues() throws XDataException {
		final String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = stringValue(i);
		}
		return (result);
	}

	//dateValues
	//*************************************************
	//dateValues
	//*************************************************
	public Date[] dateValues() throws XDataException {
		final Date[] result = new Date[count];
		for (int i = 0; i < count; i++) {
			// Unless dateValue(int) is overridden, each element here goes through the CANT_TO_DATE
			// error path defined below.
			result[i] = dateValue(i);
		}
		return (result);
	}


	//interface
	//*************************************************
	//booleanValue
	//*************************************************
	public boolean booleanValue() throws XDataException {
		// The no-index accessors treat the set as its first element, and they pass index 0 to the
		// subclass accessor without checking count.
		return (booleanValue(0));
	}
	public abstract boolean booleanValue(int index) throws XDataException;

	//intValue
	//*************************************************
	//intValue
	//*************************************************
	public int intValue() throws XDataException {
		return (intValue(0));
	}
	public abstract int intValue(int index) throws XDataException;

	//longValue
	//*************************************************
	//longValue
	//*************************************************
	public long longValue() throws XDataException {
		return (longValue(0));
	}
	public abstract long longValue(int index) throws XDataException;

	//floatValue
	//*************************************************
	//floatValue
	//*************************************************
	public float floatValue() throws XDataException {
		return (floatValue(0));
	}
	public abstract float floatValue(int index) throws XDataException;

	//doubleValue
	//*************************************************
	//doubleValue
	//*************************************************
	public double doubleValue() throws XDataException {
		return (doubleValue(0));
	}
	public abstract double doubleValue(int index) throws XDataException;

	//stringValue
	//*************************************************
	//stringValue
	//*************************************************
	public String stringValue() {
		return (stringValue(0));
	}
	public abstract String stringValue(int index);

	//dateValue
	//*************************************************
	//dateValue
	//*************************************************
	public Date dateValue() throws XDataException {
		return (dateValue(0));
	}
	public Date dateValue(int index) throws XDataException {
		// Dates are not convertible by default. error receives the type name for the CANT_TO_DATE
		// message, and null is returned if error comes back normally.
		error("CANT_TO_DATE", new Object[] {getTypeName()});
		return (null);
	}

	//nodeValue
	//*************************************************
	//nodeValue
	//*************************************************
	public org.w3c.dom.Node nodeValue() throws XDataException {
		return nodeValue(0);
	}
	public org.w3c.dom.Node nodeValue(int index) throws XDataException {
		// Nodes follow the same default as dates: the CANT_TO_NODE error, then null if error
		// returns.
		error("CANT_TO_NODE", new Object[] { getTypeName() });
		return null;
	}

	//objectValue
	//*************************************************
	//objectValue
	//*************************************************
	public Object objectValue() {
		return (objectValue(0));
	}
	public abstract Object objectValue(int index);

	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int value) throws XDataException {
		// Each broadcast setter assigns the same value to every index from 0 to size() - 1,
		// through the index-taking overload with the same parameter type. An empty set is left as
		// it is.
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(long value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(float value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(double value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(String value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(boolean value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(Date value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(org.w3c.dom.Node value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(Object value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			setValue(i, value);
		}
	}
	
	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(XData value) throws XDataException {
		int n = size();
		for (int i = 0; i < n; i++) {
			// The same value reference is handed to every index, so whether each element gets its
			// own copy depends on setValue(int, XData).
			setValue(i, value);
		}
	}
	

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, int value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, long value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, float value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, double value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, String value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, boolean value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, Date value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, org.w3c.dom.Node value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, Object value) throws XDataException {
		}

	//setValue
	//*************************************************
	//setValue
	//*************************************************
	public void setValue(int index, XData value) throws XDataException {
		}

	
	//castToType
	//*************************************************
	//castToType
	//*************************************************
	public XData castToType(int t) throws XDataException {
		XData result;
		// castToType builds a new set of the requested type from one of the extractor arrays,
		// leaving this set unchanged. For example, an int set cast to XDATA_DOUBLE becomes an
		// XDoubleSet of doubleValues().
		switch (t) {
		case XDATA_INT: //int
			result = new XIntegerSet(intValues());
			break;
		case XDATA_LONG: //long
			result = new XLongSet(longValues());
			break;
		case XDATA_FLOAT: //float
			result = new XFloatSet(floatValues());
			break;
		case XDATA_DOUBLE: //double
			result = new XDoubleSet(doubleValues());
			break;
		case XDATA_BOOLEAN: //boolean
			result = new XBooleanSet(booleanValues());
			break;
		case XDATA_STRING: //string
			result = new XStringSet(stringValues());
			break;
		case XDATA_DATE: //date
			result = new XDateSet(dateValues());
			break;
		case XDATA_OBJECT: //object
			result = new XObjectSet(objectValues());
			break;
		case XDATA_NODE: //nodeset
			// Unlike the other cases, the node case builds its result from nodeset() rather than
			// from a per-index extractor.
			result = new XNodeSet(nodeset());
			break;
			
		default:
			// An unknown type code goes to error with the type name and the code as text, and null
			// is returned if error returns.
			error("CANT_TO_TYPE", new Object[] { getTypeName(),
					Integer.toString(t) });
			result = null;
		}
		return (result);
	}
	
	//isArray
	//*************************************************
	//isArray
	//*************************************************
	public boolean isArray() {
		return (true);
	}
	
	//getDimension
	//*************************************************
	//getDimension
	//*************************************************
	public int getDimension() {
		// Sets always report a dimension of 1, and dump checks this value before writing.
		return (1);
	}
	
	//equals
	//*************************************************
	//equals
	//*************************************************
	public boolean equals(XData other) throws XDataException {
		// The count check comes first, so an empty set is never equal to anything, not even
		// another empty set.
		if (count <= 0)
			return (false);
		if (other.isNode()) {
			// For a node on the other side, the comparison is delegated to it by swapping the
			// operands.
			return (other.equals(this));
		}

		// Compares by double value, index by index. Sets of different sizes are not equal.
		if (other instanceof XDataSet && ((XDataSet) other).size() != count)
			return (false);
		for (int i = 0; i < count; i++) {
			// Elements are compared as doubles, so an int set of 1 and 2 equals a double set of
			// 1.0 and 2.0. When other is not a set, no length check is made and each index i is
			// passed to other.doubleValue(i).
			if (doubleValue(i) != other.doubleValue(i))
				return (false);
		}
		return (true);
	}
	
	//dump
	//*************************************************
	//dump
	//*************************************************
	public void dump(java.io.Writer out)
		throws IOException {
		if (getDimension() >= 2) {
			// A dimension of 2 or more raises IOException before anything is written to out.
			throw new IOException("2次元以上の配列はダンプできません。");
		}
		
		// last is -1 for an empty set, so both loops are skipped and the output is just {}.
		final int last = size() - 1;
		out.write('{');
		// String sets wrap each element in double quotes, so a and b give {"a","b"}, while a
		// numeric set of 1 and 2 gives {1,2}.
		if( isString() ){
			for (int i = 0; i <= last; i++) {
				out.write('"');
				out.write(stringValue(i));
				out.write('"');
				if (i < last)
					out.write(',');
				}
		}else{
			for (int i = 0; i <= last; i++) {
				out.write(stringValue(i));
				if (i < last)
					out.write(',');
				}
			}
		out.write('}');
		}
	
	//hasChildenDataViewer
	//*************************************************
	//hasChildenDataViewer
	//*************************************************
	public boolean hasChildenDataViewer(){
		return( true );
		}
	
	//getChildren
	//*************************************************
	//getChildren
	//*************************************************
	public XDataViewer[] getChildren(){
		final int n = size();
		XDataViewer[] res = new XDataViewer[n];
		for( int i = 0 ; i < n ; i++ ){
			// Each viewer holds only its index and reads the enclosing set when asked, so it shows
			// the element's current string value rather than a snapshot taken here.
			res[i] = new DataSetViewer(i);
			}		
		return( res );
		}
	
	//getEvalValue
	//*************************************************
	//getEvalValue
	//*************************************************
	public Object getEvalValue(){
		// The set itself shows an empty value, and its elements appear as entries through
		// getChildren.
		return( "" );
		}
	
	//inner class
	//*************************************************
	//DataSetViewer
	//*************************************************
	private class DataSetViewer implements XDataViewer{
		int index;
		DataSetViewer( int index ){
			this.index = index;
			}
		/**
		 * Viewers for single elements are leaves: no children, no name, the set's primitive type
		 * name as their type, and stringValue(index) as their value.
		 */
		public boolean hasChildenDataViewer(){return(false);}
		public XDataViewer[] getChildren(){return(null);}
		public String getEvalType(){
			return( getPrimitiveTypeName() );
			}
		public String getEvalName(){
			return( null );
			}
		public Object getEvalValue(){
			return( stringValue(index) );
			}
		}

}
