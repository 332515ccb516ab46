/*
 * Evaluates a property access such as orient.name or orient.name[index], for reading or for
 * writing. check and getDataType resolve the property from the declared type of orient, falling
 * back to XData, through that type's ObjectDeclaration. getData and setData instead resolve it
 * against the live object. Objects that implement CanAccessAsBean go through BeanUtils, and other
 * objects go through their ObjectDeclaration. A property that neither path finds ends in the
 * INVALID_METHOD error. The resolved value type is cached in datatype: check sets it, and
 * getDataType fills it only while it is empty.
 */
package com.belratia.common.lang;

import com.belratia.common.io.Debug;

/**
 * Operand that reads or writes a named property of another operand.
 */
public final class Property implements Operand
{

    /**
     * The operand that owns the property; its getData result is the object that is read or
     * written.
     */
    Operand orient;
    String  name;
    /**
     * Optional index operand; null selects the plain property form, non-null selects the indexed
     * form in every declaration lookup.
     */
    Operand index;
    /**
     * Decides whether declaration lookups ask for a writable entry, and whether check reports
     * CANT_WRITE_PROPERTY or CANT_READ_PROPERTY.
     */
    boolean writeAble = false;
    boolean isStatic;

    /**
     * Value type of the property, cached by check or getDataType; it stays null until one of them
     * resolves an entry.
     */
    Class datatype = null;

    /**
     * Bean objects are checked through BeanUtils' property descriptor, and other objects through
     * their ObjectDeclaration. The readable entry is tried before the writable one, so a
     * write-only property also counts. Static entries are never searched here.
     */
    public static boolean contain(Object obj, String name, boolean canindex)
    {
        if (obj instanceof CanAccessAsBean) {
            return BeanUtils.findPropertyDescriptor(obj.getClass(), name, true)
                        != null;
        } else {
            ObjectDeclaration od = ObjectManager.getObjectDeclaration(obj.getClass(), true);
            if (od != null) {
                if (od.getObjectDeclarationEntry(name, false, canindex, false) != null) {
                    return true;
                }
                if (od.getObjectDeclarationEntry(name, true, canindex, false) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public Property(Operand orient, String name)
    {
        this(orient, name, null, false, false);
    }

    public Property(Operand orient, String name, Operand index)
    {
        this(orient, name, index, false, false);
    }

    public Property(
        Operand orient,
        String name,
        Operand index,
        boolean isStatic,
        boolean write)
    {
        this.orient = orient;
        this.name = name;
        this.index = index;
        this.isStatic = isStatic;
        this.writeAble = write;
    }

    public int getType()
    {
        return PROPERTY;
    }

    public void check() throws XDataException
    {
        String errorKey =
            writeAble ? "CANT_WRITE_PROPERTY" : "CANT_READ_PROPERTY";
        // Uses the declared type rather than a live value, so check can run before any evaluation;
        // an untyped orient is treated as XData.
        Class type = orient.getDataType();
        if (type == null) {
            type = XData.class;
        }
        ObjectDeclaration od =
            ObjectManager.getObjectDeclaration(type, true);
        if (od == null) {
            XData.error(errorKey, name, true);
        }

        ObjectDeclarationEntry entry = 
            od.getObjectDeclarationEntry(name, writeAble, index != null, isStatic);
        if (entry == null) {
            XData.error(errorKey, name, true);
        }
        datatype = entry.getValueType();
    }

    public XData getData() throws XDataException
    {
        Object obj1 = orient.getData();
        if (obj1 == null) {
            XData.error("CANT_READ_PROPERTY", name, true);
        }
        // An XObject wrapper is unwrapped so the property is looked up on the wrapped Java object.
        if (obj1 instanceof XObject) {
            obj1 = ((XObject) obj1).objectValue();
        }

        XData obj2 = null;
        // The index is evaluated after orient, so any side effects of orient happen first.
        if (index != null) {
            obj2 = index.getData();
            if (obj2 == null) {
                XData.error("INVAILD_PROPERTY_INDEX", name, true);
                return null;
            }
        }

        if (obj1 instanceof CanAccessAsBean) {
            try {
                // Beans receive the index as a plain Java object, whereas the ObjectDeclaration
                // path below is handed the XData itself.
                Object objIndex = 
                    obj2 != null ? obj2.objectValue() : null;
                Object obj = BeanUtils.getPropertyValue(
                        obj1,
                        name,
                        objIndex);
                return XData.convertToXData(obj);
            }
            catch (NoSuchFieldException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (Exception e) {
                // Failures other than a missing or inaccessible field are logged and yield null.
                // The missing and inaccessible cases instead fall through to INVALID_METHOD at the
                // end.
                Debug.println(e);
                return null;
            }
        } else {
            ObjectDeclaration od = 
                ObjectManager.getObjectDeclaration(obj1.getClass(), true);
            if (od != null) {
                try {
                	return od.getValue(name, obj1, obj2, isStatic);
                }
                catch (java.lang.NoSuchFieldException e) {
                }
                catch (XDataException e) {
                    // XDataException from the declaration passes through unchanged, while
                    // IllegalArgumentException is reported as CANT_READ_PROPERTY.
                    throw e;
                }
                catch (IllegalArgumentException e) {
                    XData.error("CANT_READ_PROPERTY", name, true);
                }
                catch (Exception e) {
                    Debug.println(e);
                    return null;
                }
            }
        }
        // Reached when neither path found the property, or when the object's class has no
        // ObjectDeclaration.
        XData.error("INVALID_METHOD", name, true);
        return null;
    }

    public void setData(XData data) throws XDataException
    {
        Object obj1 = orient.getData();
        if (obj1 == null) {
            XData.error("CANT_WRITE_PROPERTY", name, true);
        }
        if (obj1 instanceof XObject) {
            obj1 = ((XObject) obj1).objectValue();
        }

        XData obj2 = null;
        if (index != null) {
            obj2 = index.getData();
            if (obj2 == null) {
                XData.error("INVAILD_PROPERTY_INDEX", name, true);
                return;
            }
        }

        if (obj1 instanceof CanAccessAsBean) {
            try {
                Object objIndex = 
                    obj2 != null ? obj2.objectValue() : null;
                // The new value is unwrapped to a Java object for beans; the declaration path
                // below receives the XData directly.
                BeanUtils.setPropertyValue(
                    obj1,
                    name,
                    objIndex,
                    data.objectValue());
                return;
            }
            catch (NoSuchFieldException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (Exception e) {
                Debug.println(e);
                return;
            }
        } else {
            ObjectDeclaration od = 
                ObjectManager.getObjectDeclaration(obj1.getClass(), true);
            if (od != null) {
                try {
                    od.setValue(name, obj1, obj2, data, isStatic);
                    return;
                }
                catch (java.lang.NoSuchFieldException e) {
                }
                catch (XDataException e) {
                    // Same split as in getData: XDataException passes through, and
                    // IllegalArgumentException becomes CANT_WRITE_PROPERTY.
                    throw e;
                }
                catch (IllegalArgumentException e) {
                    XData.error("CANT_WRITE_PROPERTY", name, true);
                }
                catch (Exception e) {
                    Debug.println(e);
                    return;
                }
            }
        }
        XData.error("INVALID_METHOD", name, true);
    }

    @Override
	public Class getDataType()
    {
        // Resolves the type the same way as check, but a failed lookup yields XData.class instead
        // of an error. The result is therefore never null.
        if (datatype == null) {
            Class type = orient.getDataType();
            if (type == null) {
                type = XData.class;
            }
            ObjectDeclaration od =
                ObjectManager.getObjectDeclaration(type, true);
            if (od != null) {
                ObjectDeclarationEntry entry = 
                    od.getObjectDeclarationEntry(name, writeAble, index != null, isStatic);
                if (entry != null) {
                    datatype = entry.getValueType();
                }
            }
            if (datatype == null) {
                datatype = XData.class;
            }
        }
        return datatype;
    }

    /**
     * Ignored, because the type comes only from the property declaration.
     */
    @Override
	public void setDataType(Class datatype)
    {
    }

    public String getReference()
    {
        // Builds a dotted path: an orient reference obj with name size gives obj.size. The index
        // is not included.
        return orient.getReference() + "." + name;
    }

    public void setReference(String refer)
    {
    }

    public String getEncoding()
    {
        return null;
    }

}
