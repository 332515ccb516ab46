/*
 * Reflection helpers for JavaBeans: they resolve type names such as "int[][]" to classes, find
 * property and method descriptors through the Introspector, read and write properties, and invoke
 * methods by name. They also convert values to a target type, make shallow copies and emit
 * properties as DOM elements. Property access goes from a name to findPropertyDescriptor, then to
 * getPropertyValue or setPropertyValue, which try the descriptor's accessor, then a derived
 * get/is/set method, then a public field. setPropertyValue passes every value through castType,
 * which uses castArray for array targets. The only shared state is the primitiveTypes table,
 * filled once in the static initializer.
 */
package com.belratia.common.lang;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is utility class for java beans.
 */
public class BeanUtils {

	/**
	 * Maps each of the eight primitive keywords to its Class. It is filled once by the static
	 * block and only read afterwards, so getPrimitiveType and getClassType see the same fixed set.
	 * Names not listed, such as "void", are absent.
	 */
	static private Hashtable primitiveTypes = new Hashtable(11);

	static {
		primitiveTypes.put("byte", byte.class);
		primitiveTypes.put("char", char.class);
		primitiveTypes.put("short", short.class);
		primitiveTypes.put("int", int.class);
		primitiveTypes.put("long", long.class);
		primitiveTypes.put("float", float.class);
		primitiveTypes.put("double", double.class);
		primitiveTypes.put("boolean", boolean.class);
	}

	/**
	 * Returns null for any name not in primitiveTypes, including wrapper names like "Integer".
	 */
	static public Class getPrimitiveType(String name) {
		return (Class)primitiveTypes.get(name);
	}

	/**
	 * Counts each "[]" after the base name as one dimension and resolves the base as a primitive
	 * or through Class.forName. It then builds a throwaway array with that many dimensions only to
	 * get its class. Example: "java.lang.String[][]" has "[]" at 16, so the base is
	 * "java.lang.String"; the search from 18 finds a second pair, giving dimension 2 and
	 * String[][].class.
	 */
	static public Class getClassType(ClassLoader loader, String name) throws ClassNotFoundException {
		int dimension = 0;
		int k1 = name.indexOf("[]");
		String pname;

		if (k1 > 0) {
			pname = name.substring(0, k1);
			dimension++;
			k1 += 2;
			while ((k1 = name.indexOf("[]", k1)) > 0) {
				dimension++;
				k1 += 2;
			}
		}
		else {
			pname = name;
		}

		Class type = (Class)primitiveTypes.get(pname);
		if (type == null) {
			// With a loader the class is initialized through it; without one, Class.forName uses
			// the caller's class loader.
			if (loader != null) {
				type = Class.forName(pname, true, loader);
			}
			else {
				type = Class.forName(pname);
			}
		}

		if (dimension == 0) {
			return type;
		}
		else {
			// Every dimension length is 1; only the class of the resulting array is used.
			int[] def = new int[dimension];
			for (int i = 0; i < dimension; ++i) {
				def[i] = 1;
			}
			Object o = Array.newInstance(type, def);
			return o.getClass();
		}
	}

	/**
	 * Linear search by exact, case-sensitive name; returns the first match or null.
	 */
	static public PropertyDescriptor findPropertyDescriptor(PropertyDescriptor[] pds, String name) {
		for (int i = 0; i < pds.length; ++i) {
			if (pds[i].getName().equals(name)) {
				return pds[i];
			}
		}
		return null;
	}

	/**
	 * Returns null both when no property matches and when introspection throws, so callers cannot
	 * tell the two apart. With enSuper set, a miss repeats the search on each superclass until one
	 * matches or the chain ends.
	 */
	static public PropertyDescriptor findPropertyDescriptor(Class beanClass, String name, boolean enSuper) {
		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			PropertyDescriptor pd =
				findPropertyDescriptor(info.getPropertyDescriptors(), name);
			if (pd != null) {
				return pd;
			}
			else {
				if (enSuper == false || beanClass.getSuperclass() == null) {
					return null;
				}
				return findPropertyDescriptor(beanClass.getSuperclass(), name, enSuper);
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Matches on name and parameter count only. Parameter types are not compared, so among
	 * overloads with the same count the first descriptor in array order wins.
	 */
	static public MethodDescriptor findMethodDescriptor(MethodDescriptor[] mds, String name, int paramCount) {
		for (int i = 0; i < mds.length; ++i) {
			MethodDescriptor md = mds[i];
			if (md.getName().equals(name)) {
				if (md.getMethod().getParameterTypes().length == paramCount) {
					return md;
				}
			}
		}
		return null;
	}

	/**
	 * Same pattern as the property search: any exception yields null, and enSuper walks up the
	 * superclass chain on a miss.
	 */
	static public MethodDescriptor findMethodDescriptor(Class beanClass, String name, int paramCount, boolean enSuper) {
		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			MethodDescriptor md =
				findMethodDescriptor(info.getMethodDescriptors(), name, paramCount);
			if (md != null) {
				return md;
			}
			else {
				if (enSuper == false) {
					return null;
				}
				Class scls = beanClass.getSuperclass();
				if (scls == null) {
					return null;
				}
				return findMethodDescriptor(scls, name, paramCount, enSuper);
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Throws NoSuchFieldException without a message when neither the class nor its superclasses
	 * expose a property of that name.
	 */
	static public void setPropertyValue(Object bean, String name, Object index, Object value) throws IllegalAccessException, NoSuchFieldException
	{
		PropertyDescriptor pd = findPropertyDescriptor(bean.getClass(), name, true);
		if (pd != null) {
			setPropertyValue(bean, pd, index, value);
			return;
		}
		else {
			throw new NoSuchFieldException();
		}
	}

	static public void setPropertyValue(Object bean, PropertyDescriptor pd, Object value)
		throws IllegalAccessException, NoSuchFieldException, IllegalArgumentException
	{
		setPropertyValue(bean, pd, null, value);
	}

	/**
	 * The value is converted with castType before any setter lookup, so a failed conversion throws
	 * IllegalArgumentException even when no setter exists.
	 */
	static public void setPropertyValue(Object bean, PropertyDescriptor pd, Object index, Object value)
		throws IllegalAccessException, NoSuchFieldException, IllegalArgumentException
	{
		Method m = pd.getWriteMethod();
		Class typeClass = pd.getPropertyType();
		Object newValue = castType(typeClass, value);
		// Without a descriptor write method, a setter name is derived by capitalizing the first
		// letter, e.g. "count" gives "setCount". With an index, the lookup takes the index's
		// runtime class as the first parameter type. A failed lookup leaves m null.
		if (m == null) {
			String s = pd.getName();
			s = s.substring(0, 1).toUpperCase() + s.substring(1);
			try {
				if (index != null) {
					m = bean.getClass().getMethod("set" + s, index.getClass(), pd.getPropertyType());
				}
				else {
					m = bean.getClass().getMethod("set" + s, pd.getPropertyType());
				}
			}
			catch (Exception e) {
			}
		}
		// The public field is tried when no setter is found; an exception thrown by the setter is
		// reported as IllegalArgumentException. getField throws NoSuchFieldException if there is
		// no such field.
		if (m != null) {
			try {
				// The index is passed only when the setter takes two parameters; otherwise a
				// supplied index is ignored.
				if (index != null && m.getParameterTypes().length == 2) {
					m.invoke(bean, new Object[] { index, newValue });
				}
				else {
					m.invoke(bean, new Object[] { newValue });
				}
				return;
			}
			catch (InvocationTargetException e) {
				throw new IllegalArgumentException(String.valueOf(e.getTargetException()), e.getTargetException());
			}
		}
		// Only public fields are found here; an IllegalAccessException from set propagates to the
		// caller.
		Field f = bean.getClass().getField(pd.getName());
		f.set(bean, newValue);
	}

	/**
	 * Throws NoSuchFieldException naming the class and property when no descriptor is found.
	 */
	static public Object getPropertyValue(Object bean, String name, Object index) throws IllegalAccessException, NoSuchFieldException
	{
		PropertyDescriptor pd = findPropertyDescriptor(bean.getClass(), name, true);
		if (pd != null) {
			return getPropertyValue(bean, pd, index);
		}
		else {
			throw new NoSuchFieldException("no such field : " + bean.getClass().getName() + "." + name + "[]");
		}
	}

	static public Object getPropertyValue(Object bean, PropertyDescriptor pd)
		throws IllegalAccessException, NoSuchFieldException
	{
		return getPropertyValue(bean, pd, null);
	}

	static public Object getPropertyValue(Object bean, PropertyDescriptor pd, Object index)
		throws IllegalAccessException, NoSuchFieldException
	{
		Method m = pd.getReadMethod();
		// Derives an accessor when the descriptor has none: first "get" plus the capitalized name,
		// taking the index's runtime class as its only parameter when an index is given. Then,
		// only for a primitive boolean property, it tries "is" plus the name. For a boolean
		// "active" that is getActive() and then isActive().
		if (m == null) {
			String s = pd.getName();
			s = s.substring(0, 1).toUpperCase() + s.substring(1);
			try {
				if (index != null) {
					m = bean.getClass().getMethod("get" + s, index.getClass());
				}
				else {
					m = bean.getClass().getMethod("get" + s, new Class[] {});
				}
			}
			catch (Exception e) {
			}
			try {
				if (m == null
					&& pd.getPropertyType() == Boolean.TYPE)
				{
					m = bean.getClass().getMethod("is" + s, new Class[] {});
				}
			}
			catch (Exception e) {
			}
		}
		if (m != null) {
			try {
				// The index is passed only to a one-parameter getter; otherwise a supplied index
				// is dropped.
				if (index != null && m.getParameterTypes().length == 1) {
					return m.invoke(bean, new Object[] { index });
				}
				else {
					return m.invoke(bean, new Object[] {});
				}
			}
			catch (Exception e) {
				// An exception from the getter is printed, and control falls through to the public
				// field lookup instead of propagating.
				System.out.println(e);
			}
		}
		Field f = bean.getClass().getField(pd.getName());
		return f.get(bean);
	}

	static public Object invoke(
		Object bean, MethodDescriptor md, Object[] parameters)
		throws InvocationTargetException, IllegalAccessException
	{
		Method m = md.getMethod();
		return m.invoke(bean, parameters);
	}

	/**
	 * parameters must not be null, because its length selects the descriptor; pass an empty array
	 * for no arguments.
	 */
	static public Object invoke(
		Object bean, String name, Object[] parameters)
		throws InvocationTargetException, IllegalAccessException, NoSuchMethodException
	{
		MethodDescriptor md =
			findMethodDescriptor(bean.getClass(), name, parameters.length, true);
		if (md != null) {
			return invoke(bean, md, parameters);
		}

		StringBuffer sb = new StringBuffer("no such method : ");
		methodToString(bean.getClass(), name, parameters, sb);
		throw new NoSuchMethodException(sb.toString());
	}

	/**
	 * Appends a signature such as "a.b.Foo.bar(String,Integer)" using each argument's short
	 * runtime type name, so every element of parameters must be non-null.
	 */
	static public void methodToString(Class bean, String name, Object[] parameters, StringBuffer sb) {
		sb.append(bean.getName());
		sb.append('.');
		sb.append(name);
		sb.append('(');
		for (int i = 0; i < parameters.length; ++i) {
			sb.append(getTypeName(parameters[i].getClass()));
			if (i < parameters.length-1) {
				sb.append(',');
			}
		}
		sb.append(')');
	}

	/**
	 * Returns true if from is assignable to type, or to any interface or superclass reached by
	 * searching upward from type.
	 */
	static public boolean canCastFrom(Class type, Class from) {
		if (type.isAssignableFrom(from)) {
			return true;
		}
		Class[] inters = type.getInterfaces();
		for (int i = 0; i < inters.length; ++i) {
			if (canCastFrom(inters[i], from)) {
				return true;
			}
		}
		type = type.getSuperclass();
		if (type == null) {
			return false;
		}
		else {
			return canCastFrom(type, from);
		}
	}

	/**
	 * A null value is returned unchanged whatever the target type; a value that already fits is
	 * returned as it is.
	 */
	static public Object castType(Class type, Object value) {
		if (value != null) {
			if (type.isInstance(value)) {
				return value;
			}

			Class type1 = value.getClass();
			if (type.isAssignableFrom(type1)) {
				return value;
			}

			if (type.isArray()) {
				return castArray(type, value);
			}

			// A primitive target is made by passing the value's string form to the wrapper's
			// String constructor, e.g. "42" gives Integer 42 while "4x" throws
			// NumberFormatException. A char takes the first character, or the zero char for an
			// empty string. A boolean is true only for the text "true" in any case.
			if (type.isPrimitive()) {
				if (type == Integer.TYPE) {
					if (value instanceof Integer) return value;
					else return new Integer(String.valueOf(value));
				}
				else if (type == Byte.TYPE) {
					if (value instanceof Byte) return value;
					else return new Byte(String.valueOf(value));
				}
				else if (type == Long.TYPE) {
					if (value instanceof Long) return value;
					else return new Long(String.valueOf(value));
				}
				else if (type == Float.TYPE) {
					if (value instanceof Float) return value;
					else return new Float(String.valueOf(value));
				}
				else if (type == Double.TYPE) {
					if (value instanceof Double) return value;
					else return new Double(String.valueOf(value));
				}
				else if (type == Short.TYPE) {
					if (value instanceof Short) return value;
					else return new Short(String.valueOf(value));
				}
				else if (type == Character.TYPE) {
					if (value instanceof Character) return value;
					else {
						String s = String.valueOf(value);
						if (s.length() > 0) {
							return new Character(s.charAt(0));
						}
						else {
							return new Character((char)0);
						}
					}
				}
				else if (type == Boolean.TYPE) {
					if (value instanceof Boolean) return value;
					else return new Boolean(String.valueOf(value));
				}
			}
			else {
				// A non-primitive target that a String can be assigned to receives the value's
				// string form.
				if (type.isAssignableFrom(String.class)) {
					return String.valueOf(value);
				}
			}

			// The message uses short type names, e.g. "can't cast Long to Date".
			throw new IllegalArgumentException(
				"can't cast " + getTypeName(value.getClass()) + " to " + getTypeName(type));
		}
		else {
			return value;
		}
	}

	/**
	 * For a primitive type the source is cast to the matching primitive array. A primitive type
	 * not listed raises IllegalArgumentException naming the source class.
	 */
	static public Object castArray(Class type, Object src) {
		if (type.isPrimitive()) {
			if (type == Integer.TYPE) {
				return (int[])src;
			}
			else if (type == Byte.TYPE) {
				return (byte[])src;
			}
			else if (type == Long.TYPE) {
				return (long[])src;
			}
			else if (type == Float.TYPE) {
				return (float[])src;
			}
			else if (type == Double.TYPE) {
				return (double[])src;
			}
			else if (type == Short.TYPE) {
				return (short[])src;
			}
			else if (type == Character.TYPE) {
				return (char[])src;
			}
			else if (type == Boolean.TYPE) {
				return (boolean[])src;
			}
			else throw new IllegalArgumentException(src.getClass().getName());
		}
		else {
			// A target that can hold a String[] gets one. A String[] source is returned as is; any
			// other Object[] is copied element by element through String.valueOf, so a null
			// element becomes the text "null".
			if (type.isAssignableFrom(String[].class)) {
				if (src instanceof String[]) {
					return (String[])src;
				}
				else {
					Object[] obj = (Object[])src;
					String[] res = new String[obj.length];
					for (int i = 0; i < obj.length; ++i) {
						res[i] = String.valueOf(obj[i]);
					}
					return res;
				}
			}
			else {
				return (Object[])src;
			}
		}
	}

	/**
	 * Builds the component class name plus one "[]" per array level, then keeps only the part
	 * after the last dot. Example: String[][] gives "java.lang.String[][]" and then "String[][]";
	 * int[] gives "int[]".
	 */
	static public String getTypeName(Class type) {
		String name;

		if (type.isArray()) {
			try {
				Class cl = type;
				int dimensions = 0;
				while (cl.isArray()) {
					dimensions++;
					cl = cl.getComponentType();
				}
				StringBuffer sb = new StringBuffer();
				sb.append(cl.getName());
				for (int i = 0; i < dimensions; i++) {
					sb.append("[]");
				}
				name = sb.toString();
			}
			catch (Throwable e) {
				name = "";
			}
		}
		else {
			name = type.getName();
		}
		int k = name.lastIndexOf(".");
		if (k > 0) {
			return name.substring(k+1);
		}
		else {
			return name;
		}
	}

	/**
	 * Shallow copy: needs an accessible no-argument constructor and copies only properties with
	 * both a read and a write method, handing the same value references to the copy. A property
	 * whose getter or setter throws is skipped silently. If introspection fails, the fresh,
	 * uncopied instance is returned.
	 */
	static public Object cloneBean(Object bean) throws IllegalAccessException, InstantiationException {
		Class cls = bean.getClass();
		Object new_obj = cls.newInstance();
		BeanInfo info = null;
		try {
			info = Introspector.getBeanInfo(bean.getClass());
		}
		catch (Exception e) {
			// no beaninfo
			return new_obj;
		}

		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for (int i = 0; i < pds.length; ++i) {
			Method mdr = pds[i].getReadMethod();
			Method mdw = pds[i].getWriteMethod();
			if (mdr != null && mdw != null) {
				try {
					Object value = mdr.invoke(bean);
					mdw.invoke(new_obj, new Object[] { value });
				}
				catch (Exception e) {
				}
			}
		}

		return new_obj;
	}

	static public Object readXMLBean(Writer out)
	throws ClassNotFoundException, IntrospectionException, java.io.IOException {
		return null;
	}

	/**
	 * Creates a new DOM document with a root Bean element carrying the bean's class name. If the
	 * parser factory fails, the exception is printed and the method returns.
	 */
	static public void writeXMLBean(Object bean, Writer out)
	throws IntrospectionException, java.io.IOException {
		Document doc = null;

		try {
			javax.xml.parsers.DocumentBuilderFactory dbf =
				javax.xml.parsers.DocumentBuilderFactory.newInstance();
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		}
		catch (Exception e) {
			System.out.println(e);
			return;
		}

		org.w3c.dom.Element root = doc.createElement("Bean");
		doc.appendChild(root);
		root.setAttribute("class", bean.getClass().getName());
	}

	/**
	 * Adds one Param child with a name attribute to root for each property whose value is
	 * non-null. A scalar gets a Value attribute holding String.valueOf; an array gets one Item
	 * child per element through createArrayNode, e.g. int[] {1, 2} gives Items with Value "1" and
	 * "2". An exception on one property is printed and the loop moves on.
	 */
	static public void saveBeanPropertyToDom(Object bean, Document doc, Element root)
	throws IntrospectionException, java.io.IOException {
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] pds = info.getPropertyDescriptors();

		for (int i = 0; i < pds.length; ++i) {
			try {
				Class type = pds[i].getPropertyType();
				Object value = BeanUtils.getPropertyValue(bean, pds[i], null);
				if (value != null) {
					org.w3c.dom.Element param = doc.createElement("Param");
					root.appendChild(param);
					param.setAttribute("name", pds[i].getName());
					if (!type.isArray()) {
						String s = String.valueOf(value);
						param.setAttribute("Value", s);
					}
					else {
						// Array.get boxes primitive elements, so primitive and object arrays are
						// handled alike.
						Object[] items = new Object[Array.getLength(value)];
						for (int j = 0; j < items.length; ++j) {
							items[j] = Array.get(value, j);
						}
						createArrayNode(doc, param, items);
					}
				}
			}
			catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Each element, including null, becomes an Item whose Value is its String.valueOf text.
	 */
	static private void createArrayNode(Document doc, org.w3c.dom.Element node, Object[] values) {
		for (int i = 0; i < values.length; ++i) {
			Object value = values[i];
			org.w3c.dom.Element item = doc.createElement("Item");
			node.appendChild(item);
			String s = String.valueOf(value);
			item.setAttribute("Value", s);
		}
	}

}
