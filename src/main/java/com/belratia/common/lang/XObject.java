/*
 * Wraps a single Java object as an XData value so it can be read as a boolean, number, string,
 * date or DOM node, and browsed as a data viewer. Each typed getter takes the object directly when
 * it already has that type, then unwraps a nested XData, and otherwise falls back to the XData
 * base conversion. Setters replace the held object and box primitives. The viewer methods either
 * delegate to a held XDataViewer or build one view per declared field by reflection.
 */
package com.belratia.common.lang;

import java.lang.reflect.Field;
import java.util.Date;

import org.w3c.dom.Node;

public class XObject extends XData {
	/**
	 * The wrapped value; null means empty, and it may be any object, including another XData or
	 * this instance itself.
	 */
	protected Object	m_obj;

	@Override
	public int getType() {
		return XDATA_OBJECT;
	}
	
	@Override
	public String getTypeName() {
		return "Object";
	}
	
	@Override
	public boolean isEmpty() {
		return m_obj == null;
	}
	
	@Override
	public boolean booleanValue() throws XDataException {
		if (m_obj instanceof Boolean) {
			return (Boolean) m_obj;
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).booleanValue();
		} else {
			return super.booleanValue();
		}
	}
	
	@Override
	public int intValue() throws XDataException {
		if (m_obj instanceof Number) {
			return ((Number) m_obj).intValue();
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).intValue();
		} else {
			return super.intValue();
		}
	}
	
	@Override
	public long longValue() throws XDataException {
		if (m_obj instanceof Number) {
			return ((Number) m_obj).longValue();
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).longValue();
		} else {
			return super.longValue();
		}
	}
	
	@Override
	public float floatValue() throws XDataException {
		if (m_obj instanceof Number) {
			return ((Number) m_obj).floatValue();
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).floatValue();
		} else {
			return super.floatValue();
		}
	}
	
	@Override
	public double doubleValue() throws XDataException {
		if (m_obj instanceof Number) {
			return ((Number) m_obj).doubleValue();
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).doubleValue();
		} else {
			return super.doubleValue();
		}
	}
	
	@Override
	public String stringValue() {
		// When the object holds itself, String.valueOf would call toString, which would return
		// here without end, so the base conversion is used instead.
		if (m_obj == this)
			return super.stringValue();
		else
			return String.valueOf(m_obj);
	}
	
	@Override
	public Object objectValue() {
		return m_obj;
	}
	
	@Override
	public Date dateValue() throws XDataException {
		if (m_obj instanceof Date) {
			return (Date) m_obj;
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).dateValue();
		} else {
			return super.dateValue();
		}
	}
	
	@Override
	public Node nodeValue() throws XDataException {
		if (m_obj instanceof Node) {
			return (Node) m_obj;
		} else if (m_obj instanceof XData) {
			return ((XData) m_obj).nodeValue();
		} else {
			return super.nodeValue();
		}
	}
	
	@Override
	public void setValue(int value) throws XDataException {
		m_obj = new Integer(value);
	}
	
	@Override
	public void setValue(long value) throws XDataException {
		m_obj = new Long(value);
	}
	
	@Override
	public void setValue(float value) throws XDataException {
		m_obj = new Float(value);
	}
	
	@Override
	public void setValue(double value) throws XDataException {
		m_obj = new Double(value);
	}
	
	@Override
	public void setValue(String value) throws XDataException {
		m_obj = value;
	}
	
	@Override
	public void setValue(boolean value) throws XDataException {
		m_obj = new Boolean(value);
	}
	
	@Override
	public void setValue(Date value) throws XDataException {
		m_obj = value;
	}
	
	@Override
	public void setValue(Node value) throws XDataException {
		m_obj = value;
	}
	
	@Override
	public void setValue(Object value) throws XDataException {
		m_obj = value;
	}
	
	@Override
	public void setValue(XData value) throws XDataException {
		// Stores the other value's unwrapped object rather than its XData wrapper, so the getters
		// see the raw value.
		m_obj = value.objectValue();
	}
	
	public XObject() {
		
	}
	
	public XObject(Object obj) {
		m_obj = obj;
	}
	
	@Override
	public String toString() {
		// Same self-reference guard as stringValue, because String.valueOf(this) would call this
		// method again.
		if (m_obj == this)
			return super.stringValue();
		else
			return String.valueOf(m_obj);
	}
	
	@Override
	public XDataSet extendDataSet(int length) {
		Object[]	result = new Object[length];
		for(int i = 0; i < length; i++) {
			result[i] = m_obj;
		}
		return new XObjectSet(result);
	}
	
	@Override
	public boolean hasChildenDataViewer() {
		if (m_obj instanceof XDataViewer) {
			return ((XDataViewer) m_obj).hasChildenDataViewer();
		} else {
			// A plain non-null object counts as having children because getChildren exposes its
			// fields.
			return m_obj != null;
		}
	}
	
	@Override
	public XDataViewer[] getChildren() {
		if (m_obj instanceof XDataViewer) {
			return ((XDataViewer) m_obj).getChildren();
		} else if (m_obj != null) {
			// Lists only fields declared by the runtime class itself, not inherited ones; each
			// becomes a viewer of type name, field name and String.valueOf of the field's value.
			Class<?>	cls = m_obj.getClass();
			Field[]		fds = cls.getDeclaredFields();
			XDataViewer[]	vs = new XDataViewer[fds.length];
			for(int i = 0; i < fds.length; i++) {
				Field fd = fds[i];
				try {
					vs[i] = new BaseDataViewer(getTypeName(fd.getType())
							, fd.getName(), String.valueOf(fd.get(m_obj)));
				} catch (Exception e) {
					vs[i] = new BaseDataViewer(getTypeName(fd.getType())
							, fd.getName(), null);
				}
			}
			return vs;
		} else {
			return null;
		}
	}
	
	@Override
	public String getEvalType() {
		if (m_obj instanceof XDataViewer) {
			return ((XDataViewer) m_obj).getEvalType();
		} else if (m_obj != null) {
			return getTypeName(m_obj.getClass());
		} else {
			return null;
		}
	}
	
	@Override
	public String getEvalName() {
		if (m_obj instanceof XDataViewer) {
			return ((XDataViewer) m_obj).getEvalName();
		} else  {
			// An object that is not a viewer has no name of its own, so an empty string is
			// returned.
			return "";
		}
	}
	
	@Override
	public Object getEvalValue() {
		if (m_obj instanceof XDataViewer) {
			return ((XDataViewer) m_obj).getEvalValue();
		} else  {
			return "";	
		}
	}
	
    public static String getTypeName(Class type) {
    	// Class.getName gives array types in descriptor form, such as "[[I" for int[][]; this loop
    	// counts the dimensions and appends one "[]" per level, so the result is "int[][]".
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
				return sb.toString();
			} catch (Throwable e) {
				/*FALLTHRU*/
			}
		}
		// Non-array types, and any array whose walk fails, use the plain class name.
		return type.getName();
	}

}
