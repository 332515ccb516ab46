/*
 * Exposes a script-visible object named "Math" whose functions and constants all go through one
 * reflective entry point. registObject declares each name against the public invoke method, using
 * a decimal id string taken from the constants below. invoke parses that id back and switches to
 * the matching helper or constant. Helpers accept a scalar (dimension 0) or a one-dimensional set
 * and apply the java.lang.Math function element by element, and higher dimensions are reported
 * through XData.error. abs, max, min and round can return int, long or float results, while the
 * other functions return doubles.
 */
package com.belratia.common.lang;

public final class XMath
{
	/**
	 * Ids shared by registration and dispatch; each must stay unique, since registObject turns it
	 * into the string id and invoke switches on the parsed value.
	 */
	public static final int METHOD_ABS = 257;
	public static final int METHOD_ACOS = 258;
	public static final int METHOD_ASIN = 259;
	public static final int METHOD_ATAN = 260;
	public static final int METHOD_ATAN2 = 261;
	public static final int METHOD_CEIL = 262;
	public static final int METHOD_COS = 263;
	public static final int PROPERTY_E = 264;
	public static final int METHOD_EXP = 265;
	public static final int METHOD_FLOOR = 272;
	public static final int PROPERTY_LN10 = 273;
	public static final int PROPERTY_LN2 = 274;
	public static final int METHOD_LOG = 275;
	public static final int PROPERTY_LOG10E = 276;
	public static final int PROPERTY_LOG2E = 277;
	public static final int METHOD_MAX = 278;
	public static final int METHOD_MIN = 279;
	public static final int PROPERTY_PI = 280;
	public static final int METHOD_POW = 281;
	public static final int METHOD_RANDOM = 288;
	public static final int METHOD_ROUND = 289;
	public static final int METHOD_SIN = 290;
	public static final int METHOD_SQRT = 291;
	public static final int PROPERTY_SQRT1_2 = 292;
	public static final int PROPERTY_SQRT2 = 293;
	public static final int METHOD_TAN = 294;

	/**
	 * Registers once per class, so a second call returns at the isRegisted check. If the
	 * reflective lookup of invoke fails, the method returns with the declaration created but no
	 * members added.
	 */
	public static void registObject() {
		Class cls = XMath.class;
		if (ObjectManager.isRegisted(cls)) return;
		ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "Math");
		java.lang.reflect.Method md = null;
		try {
			// Every method and property below is bound to this same Method, and only the id string
			// tells them apart at call time.
			md = cls.getMethod("invoke", new Class[] {String.class, XData[].class});
		} catch (Exception e) { return; }
		TypeRefrance typed = new TypeRefrance(XDouble.class);
		// The count after the type matches how many entries invoke reads from the parameter array
		// for that id: 1 here, 2 for atan2, max, min and pow, and 0 for random.
		od.addMethodDeclaration("abs", md, String.valueOf(METHOD_ABS), typed, 1, true);
		od.addMethodDeclaration("acos", md, String.valueOf(METHOD_ACOS), typed, 1, true);
		od.addMethodDeclaration("asin", md, String.valueOf(METHOD_ASIN), typed, 1, true);
		od.addMethodDeclaration("atan", md, String.valueOf(METHOD_ATAN), typed, 1, true);
		od.addMethodDeclaration("atan2", md, String.valueOf(METHOD_ATAN2), typed, 2, true);
		od.addMethodDeclaration("ceil", md, String.valueOf(METHOD_CEIL), typed, 1, true);
		od.addMethodDeclaration("cos", md, String.valueOf(METHOD_COS), typed, 1, true);
		// Constants are declared as properties rather than methods but use the same invoke and id
		// scheme; invoke reads no parameters for them.
		od.addPropertyDeclaration("E", md, String.valueOf(PROPERTY_E), XDouble.class, false, false, true);
		od.addMethodDeclaration("exp", md, String.valueOf(METHOD_EXP), typed, 1, true);
		od.addMethodDeclaration("floor", md, String.valueOf(METHOD_FLOOR), typed, 1, true);
		od.addPropertyDeclaration("LN10", md, String.valueOf(PROPERTY_LN10), XDouble.class, false, false, true);
		od.addPropertyDeclaration("LN2", md, String.valueOf(PROPERTY_LN2), XDouble.class, false, false, true);
		od.addMethodDeclaration("log", md, String.valueOf(METHOD_LOG), typed, 1, true);
		od.addPropertyDeclaration("LOG10E", md, String.valueOf(PROPERTY_LOG10E), XDouble.class, false, false, true);
		od.addPropertyDeclaration("LOG2E", md, String.valueOf(PROPERTY_LOG2E), XDouble.class, false, false, true);
		od.addMethodDeclaration("max", md, String.valueOf(METHOD_MAX), typed, 2, true);
		od.addMethodDeclaration("min", md, String.valueOf(METHOD_MIN), typed, 2, true);
		od.addPropertyDeclaration("PI", md, String.valueOf(PROPERTY_PI), XDouble.class, false, false, true);
		od.addMethodDeclaration("pow", md, String.valueOf(METHOD_POW), typed, 2, true);
		od.addMethodDeclaration("random", md, String.valueOf(METHOD_RANDOM), typed, 0, true);
		od.addMethodDeclaration("round", md, String.valueOf(METHOD_ROUND), typed, 1, true);
		od.addMethodDeclaration("sin", md, String.valueOf(METHOD_SIN), typed, 1, true);
		od.addMethodDeclaration("sqrt", md, String.valueOf(METHOD_SQRT), typed, 1, true);
		od.addPropertyDeclaration("SQRT1_2", md, String.valueOf(PROPERTY_SQRT1_2), XDouble.class, false, false, true);
		od.addPropertyDeclaration("SQRT2", md, String.valueOf(PROPERTY_SQRT2), XDouble.class, false, false, true);
		od.addMethodDeclaration("tan", md, String.valueOf(METHOD_TAN), typed, 1, true);
	}

	/**
	 * Dispatches by id. The parameter array is indexed without a length check, so it must hold at
	 * least as many entries as the declared count; for example id "261" reads parameters[0] and
	 * parameters[1].
	 */
	public XData invoke(String id, XData[] parameters) throws XDataException, NoSuchMethodException {
		int idd = -1;
		try {
			// An id that is not a number leaves idd at -1, which no case matches, so it ends in
			// NoSuchMethodException like any unknown number.
			idd = Integer.parseInt(id);
		} catch (Exception e) {}

		switch(idd) {
		case METHOD_ABS : return abs(parameters[0]);
		case METHOD_ACOS : return acos(parameters[0]);
		case METHOD_ASIN : return asin(parameters[0]);
		case METHOD_ATAN : return atan(parameters[0]);
		case METHOD_ATAN2 : return atan2(parameters[0], parameters[1]);
		case METHOD_CEIL : return ceil(parameters[0]);
		case METHOD_COS : return cos(parameters[0]);
		case PROPERTY_E : return new XDouble(java.lang.Math.E);
		case METHOD_EXP : return exp(parameters[0]);
		case METHOD_FLOOR : return floor(parameters[0]);
		// Derived constants are recomputed on each call: LN10 is log(10) ≈ 2.302585, and LOG10E
		// below is its reciprocal ≈ 0.434294.
		case PROPERTY_LN10 : return new XDouble(java.lang.Math.log(10));
		case PROPERTY_LN2 : return new XDouble(java.lang.Math.log(2));
		case METHOD_LOG : return log(parameters[0]);
		case PROPERTY_LOG10E : return new XDouble(1/java.lang.Math.log(10));
		case PROPERTY_LOG2E : return new XDouble(1/java.lang.Math.log(2));
		case METHOD_MAX : return max(parameters[0], parameters[1]);
		case METHOD_MIN : return min(parameters[0], parameters[1]);
		case PROPERTY_PI : return new XDouble(java.lang.Math.PI);
		case METHOD_POW : return pow(parameters[0], parameters[1]);
		// Each call draws a fresh value in [0, 1) from java.lang.Math.random.
		case METHOD_RANDOM : return new XDouble(java.lang.Math.random());
		case METHOD_ROUND : return round(parameters[0]);
		case METHOD_SIN : return sin(parameters[0]);
		case METHOD_SQRT : return sqrt(parameters[0]);
		// sqrt(2)/2 ≈ 0.707107, which equals 1/sqrt(2).
		case PROPERTY_SQRT1_2 : return new XDouble(java.lang.Math.sqrt(2)/2);
		case PROPERTY_SQRT2 : return new XDouble(java.lang.Math.sqrt(2));
		case METHOD_TAN : return tan(parameters[0]);
		default : throw new NoSuchMethodException();
		}
	}

	/**
	 * Keeps the input's numeric type: int, long and float scalars or sets come back as the same
	 * type, and any other type comes back as double. For example, -3 as an int gives XInteger 3.
	 * As with java.lang.Math.abs, Integer.MIN_VALUE and Long.MIN_VALUE stay negative.
	 */
	private XData abs(XData data) throws XDataException {
		int dim = data.getDimension();
		int type = data.getPrimitiveType();
		if (dim == 0) {
			switch(type) {
			case XData.XDATA_INT : return new XInteger(java.lang.Math.abs(data.intValue()));
			case XData.XDATA_LONG : return new XLong(java.lang.Math.abs(data.longValue()));
			case XData.XDATA_FLOAT : return new XFloat(java.lang.Math.abs(data.floatValue()));
			default : return new XDouble(java.lang.Math.abs(data.doubleValue()));
			}
		} else if (dim == 1) {
			int n = data.size();
			if (type == XData.XDATA_INT) {
				int[] res = new int[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.abs(data.intValue(i));
				return new XIntegerSet(res);
			} else if (type == XData.XDATA_LONG) {
				long[] res = new long[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.abs(data.longValue(i));
				return new XLongSet(res);
			} else if (type == XData.XDATA_FLOAT) {
				float[] res = new float[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.abs(data.floatValue(i));
				return new XFloatSet(res);
			} else {
				double[] res = new double[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.abs(data.doubleValue(i));
				return new XDoubleSet(res);
			}
		} else XData.error("FIRST_OVER_DIM1", "Math.abs");
		return null;
	}

	/**
	 * Yields doubles, and inputs outside [-1, 1] give NaN, as java.lang.Math.acos does.
	 */
	private XData acos(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.acos(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.acos(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.acos");
		return null;
	}

	private XData asin(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.asin(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.asin(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.asin");
		return null;
	}

	private XData atan(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.atan(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.atan(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.atan");
		return null;
	}

	/**
	 * The larger of the two dimensions decides between the scalar and the set path, so one set
	 * argument makes the result a set.
	 */
	private XData atan2(XData data1, XData data2) throws XDataException {
		int dim1 = data1.getDimension();
		int dim2 = data2.getDimension();
		int dim = dim1>dim2 ? dim1 : dim2;
		if (dim == 0) {
			return new XDouble(java.lang.Math.atan2(data1.doubleValue(), data2.doubleValue()));
		} else if (dim == 1) {
			int n1 = data1.size();
			int n2 = data2.size();
			// The loop runs to the longer size and reads both arguments at every index, so sizes 3
			// and 5 give 5 results.
			int n = n1>n2 ? n1 : n2;
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.atan2(data1.doubleValue(i), data2.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.atan2");
		return null;
	}

	/**
	 * Returns a double even for integer input; for example, ceil(2.1) gives 3.0.
	 */
	private XData ceil(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.ceil(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.ceil(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.ceil");
		return null;
	}

	private XData cos(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.cos(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.cos(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.cos");
		return null;
	}

	private XData exp(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.exp(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.exp(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.exp");
		return null;
	}

	/**
	 * Returns a double; for example, floor(-2.5) gives -3.0.
	 */
	private XData floor(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.floor(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.floor(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.floor");
		return null;
	}

	/**
	 * Natural logarithm: 0 gives negative infinity and negative input gives NaN.
	 */
	private XData log(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.log(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.log(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.log");
		return null;
	}

	/**
	 * The larger dimension and the larger of the two primitive type codes choose the path. The
	 * result therefore takes whichever type constant is greater, and both arguments are read
	 * through that type's accessor.
	 */
	private XData max(XData data1, XData data2) throws XDataException {
		int dim1 = data1.getDimension();
		int dim2 = data2.getDimension();
		int dim = dim1>dim2 ? dim1 : dim2;
		int type1 = data1.getPrimitiveType();
		int type2 = data2.getPrimitiveType();
		int type = type1>type2 ? type1 : type2;
		if (dim == 0) {
			switch(type) {
			case XData.XDATA_INT : return new XInteger(java.lang.Math.max(data1.intValue(), data2.intValue()));
			case XData.XDATA_LONG : return new XLong(java.lang.Math.max(data1.longValue(), data2.longValue()));
			case XData.XDATA_FLOAT : return new XFloat(java.lang.Math.max(data1.floatValue(), data2.floatValue()));
			default : return new XDouble(java.lang.Math.max(data1.doubleValue(), data2.doubleValue()));
			}
		} else if (dim == 1) {
			int n1 = data1.size();
			int n2 = data2.size();
			// As in atan2, the result length is the longer of the two sizes.
			int n = n1>n2 ? n1 : n2;
			if (type == XData.XDATA_INT) {
				int[] res = new int[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.max(data1.intValue(i), data2.intValue(i));
				return new XIntegerSet(res);
			} else if (type == XData.XDATA_LONG) {
				long[] res = new long[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.max(data1.longValue(i), data2.longValue(i));
				return new XLongSet(res);
			} else if (type == XData.XDATA_FLOAT) {
				float[] res = new float[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.max(data1.floatValue(i), data2.floatValue(i));
				return new XFloatSet(res);
			} else {
				double[] res = new double[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.max(data1.doubleValue(i), data2.doubleValue(i));
				return new XDoubleSet(res);
			}
		} else XData.error("FIRST_OVER_DIM1", "Math.max");
		return null;
	}

	/**
	 * Mirrors max, with the same choice of dimension, type code and result length.
	 */
	private XData min(XData data1, XData data2) throws XDataException {
		int dim1 = data1.getDimension();
		int dim2 = data2.getDimension();
		int dim = dim1>dim2 ? dim1 : dim2;
		int type1 = data1.getPrimitiveType();
		int type2 = data2.getPrimitiveType();
		int type = type1>type2 ? type1 : type2;
		if (dim == 0) {
			switch(type) {
			case XData.XDATA_INT : return new XInteger(java.lang.Math.min(data1.intValue(), data2.intValue()));
			case XData.XDATA_LONG : return new XLong(java.lang.Math.min(data1.longValue(), data2.longValue()));
			case XData.XDATA_FLOAT : return new XFloat(java.lang.Math.min(data1.floatValue(), data2.floatValue()));
			default : return new XDouble(java.lang.Math.min(data1.doubleValue(), data2.doubleValue()));
			}
		} else if (dim == 1) {
			int n1 = data1.size();
			int n2 = data2.size();
			int n = n1>n2 ? n1 : n2;
			if (type == XData.XDATA_INT) {
				int[] res = new int[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.min(data1.intValue(i), data2.intValue(i));
				return new XIntegerSet(res);
			} else if (type == XData.XDATA_LONG) {
				long[] res = new long[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.min(data1.longValue(i), data2.longValue(i));
				return new XLongSet(res);
			} else if (type == XData.XDATA_FLOAT) {
				float[] res = new float[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.min(data1.floatValue(i), data2.floatValue(i));
				return new XFloatSet(res);
			} else {
				double[] res = new double[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.min(data1.doubleValue(i), data2.doubleValue(i));
				return new XDoubleSet(res);
			}
		} else XData.error("FIRST_OVER_DIM1", "Math.min");
		return null;
	}

	/**
	 * Computes in double, so pow(2, 10) gives 1024.0 rather than an integer.
	 */
	private XData pow(XData data1, XData data2) throws XDataException {
		int dim1 = data1.getDimension();
		int dim2 = data2.getDimension();
		int dim = dim1>dim2 ? dim1 : dim2;
		if (dim == 0) {
			return new XDouble(java.lang.Math.pow(data1.doubleValue(), data2.doubleValue()));
		} else if (dim == 1) {
			int n1 = data1.size();
			int n2 = data2.size();
			int n = n1>n2 ? n1 : n2;
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.pow(data1.doubleValue(i), data2.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.pow");
		return null;
	}

	/**
	 * Codes 1 and 3 round the float value into an int; code 2 keeps the long value as it is; any
	 * other code rounds the double into a long.
	 */
	private XData round(XData data) throws XDataException {
		int dim = data.getDimension();
		int type = data.getPrimitiveType();
		if (dim == 0) {
			// Long values are already whole, so they are copied unchanged.
			if (type == XData.XDATA_LONG) {
				return new XLong(data.longValue());
			} else if (type <= XData.XDATA_FLOAT) {
				return new XInteger(java.lang.Math.round(data.floatValue()));
			} else {
				return new XLong(java.lang.Math.round(data.doubleValue()));
			}
		} else if (dim == 1) {
			// The set path makes the same three-way choice for each element.
			int n = data.size();
			if (type == XData.XDATA_LONG) {
				long[] res = new long[n];
				for (int i=0; i<n; i++)
					res[i] = data.longValue(i);
				return new XLongSet(res);
			} else if (type <= XData.XDATA_FLOAT) {
				int[] res = new int[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.round(data.floatValue(i));
				return new XIntegerSet(res);
			} else {
				long[] res = new long[n];
				for (int i=0; i<n; i++)
					res[i] = java.lang.Math.round(data.doubleValue(i));
				return new XLongSet(res);
			}
		} else XData.error("FIRST_OVER_DIM1", "Math.round");
		return null;
	}

	private XData sin(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.sin(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.sin(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.sin");
		return null;
	}

	/**
	 * Negative input gives NaN, as java.lang.Math.sqrt does.
	 */
	private XData sqrt(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.sqrt(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.sqrt(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.sqrt");
		return null;
	}

	/**
	 * Input is in radians, as for sin and cos.
	 */
	private XData tan(XData data) throws XDataException {
		int dim = data.getDimension();
		if (dim == 0) {
			return new XDouble(java.lang.Math.tan(data.doubleValue()));
		} else if (dim == 1) {
			int n = data.size();
			double[] res = new double[n];
			for (int i=0; i<n; i++)
				res[i] = java.lang.Math.tan(data.doubleValue(i));
			return new XDoubleSet(res);
		} else XData.error("FIRST_OVER_DIM1", "Math.tan");
		return null;
	}

	/**
	 * Matches the name passed to createObjectDeclaration in registObject.
	 */
	public String getTypeName() {
		return "Math";
	}
}
