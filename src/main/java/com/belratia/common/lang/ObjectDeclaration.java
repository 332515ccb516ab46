package com.belratia.common.lang;

import com.belratia.common.io.Debug;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Declaration of the properties and methods a class exposes to scripts.<br>
 * Instances are created and registered through ObjectManager.<br>
 */

public final class ObjectDeclaration {

  /**
   * A method registered with this parameter count matches a call with any number of arguments; the
   * lookup tries it only after the exact count fails.
   */
  public final static int ANY_PRAMETERS = 10000;

  private Class cls;
  private String scriptName;
  Hashtable entries;

  /**
   * Object Declaration Instance generator.
   */
  ObjectDeclaration(Class cls) {
    // The script name defaults to the fully qualified class name.
    this(cls, cls.getName());
  }

  /**
   * Object Declaration Instance generator.
   * @param  cls
   *     declared class
   * @param  scriptName
   *     name used in scripts
   */
  ObjectDeclaration(Class cls, String  scriptName) {
    this.cls = cls;
    this.scriptName = scriptName;
    entries = new Hashtable();
  }

  /**
   * Add to Property
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id value
   * @param retType
   *     property class
   */
  public void addPropertyDeclaration(String key, Method surpportMethod, String invokeId, Class retType, boolean write) {
    addPropertyDeclaration(key, surpportMethod, invokeId, retType, write, false, false);
  }

  /**
   * Add to Property
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id value
   * @param retType
   *     property class
   */
  public void addPropertyDeclaration(String key, Method surpportMethod, String invokeId, Class retType, boolean write, boolean canIndex) {
    addPropertyDeclaration(key, surpportMethod, invokeId, retType, write, canIndex, false);
  }

  /**
   * Add to Property
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id value
   * @param retType
   *     property class
   */
  public void addPropertyDeclaration(String key, Method surpportMethod, String invokeId, Class retType, boolean write, boolean canIndex, boolean isStatic) {
    // Property key format: name, then "[]" if indexed, then "-r" or "-w", with an optional "static
    // " prefix, e.g. "static item[]-w". getObjectDeclarationEntry rebuilds the same string, so
    // both must change together. A second put with the same key replaces the first.
    String  realKey = canIndex ? key + "[]" : key;
    realKey = write ? (realKey+"-w") : (realKey+"-r");
    if (isStatic) {
      realKey = "static " + realKey;
    }
    entries.put(realKey, new ObjectDeclarationEntry(realKey, key, surpportMethod, invokeId, retType));
  }

  /**
   * Add to Property
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id value
   * @param retType
   *     property type reference
   */
  public void addPropertyDeclaration(String key, Method surpportMethod, String invokeId, TypeRefrance retType, boolean write, boolean canIndex, boolean isStatic) {
    // Same key scheme as the Class overload; the TypeRefrance is resolved later by
    // ObjectDeclarationEntry.getValueType.
    String  realKey = canIndex ? key + "[]" : key;
    realKey = write ? (realKey+"-w") : (realKey+"-r");
    if (isStatic) {
      realKey = "static " + realKey;
    }
    entries.put(realKey, new ObjectDeclarationEntry(realKey, key, surpportMethod, invokeId, retType));
  }

  /**
   * Add to Property
   * @param pd
   *     property descriptor
   */
  public void addPropertyDeclaration(PropertyDescriptor pd) {
    // Descriptor entries are never indexed or static. The read and write sides get separate keys
    // holding the same descriptor, and they have no support method, so getValue, setValue and
    // invoke return null or do nothing for them.
    String key = pd.getName();

    Method  md = pd.getReadMethod();
    if (md != null) {
      String  realKey = key+"-r";
      entries.put(realKey, new ObjectDeclarationEntry(realKey, key, pd));
    }
    md = pd.getWriteMethod();
    if (md != null) {
      String  realKey = key+"-w";
      entries.put(realKey, new ObjectDeclarationEntry(realKey, key, pd));
    }
  }

  /**
   * Add to Method to pool
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id value
   * @param retType
   *     return value type
   */
  public void addMethodDeclaration(String key, Method surpportMethod, String invokeId, Class retType) {
    addMethodDeclaration(key, surpportMethod, invokeId, retType, 0, false);
  }

  /**
   * Add to Method to pool
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param retType
   *     return value type
   */
  public void addMethodDeclaration(String key, Method surpportMethod, String invokeId, Class retType, int parameterCount) {
    addMethodDeclaration(key, surpportMethod, invokeId, retType, parameterCount, false);
  }

  /**
   * Add to Method to pool
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id string
   * @param retType
   *     return value type
   * @param parameterCount
   *     parameter count
   */
  public void addMethodDeclaration(String key, Method surpportMethod, String invokeId, Class retType, int parameterCount, boolean isStatic) {
    // Method key is "name(n)", e.g. "get(2)", so the same name with different argument counts
    // gives separate entries. Pass ANY_PRAMETERS as the count to accept any argument count.
    String  realKey = key + "(" + parameterCount + ")";
    if (isStatic) {
      realKey = "static " + realKey;
    }
    entries.put(realKey, new ObjectDeclarationEntry(realKey, key, surpportMethod, invokeId, retType));
  }

  /**
   * Add to Method to pool
   * @param key
   *     key value
   * @param surpportMethod
   *     support method
   * @param invokeId
   *     id string
   * @param retType
   *     return value type
   * @param parameterCount
   *     parameter count
   */
  public void addMethodDeclaration(String key, Method surpportMethod, String invokeId, TypeRefrance retType, int parameterCount, boolean isStatic) {
    String  realKey = key + "(" + parameterCount + ")";
    if (isStatic) {
      realKey = "static " + realKey;
    }
    entries.put(realKey, new ObjectDeclarationEntry(realKey, key, surpportMethod, invokeId, retType));
  }

  /**
   * Add to Method to pool
   * @param method
   *     method descriptor
   */
  public void addMethodDeclaration(MethodDescriptor method) {
    String key = method.getName();
    int n = method.getParameterDescriptors().length;
    String  realKey = key + "(" + n + ")";
    entries.put(realKey, new ObjectDeclarationEntry(realKey, key, method));
  }

  // Looks the key up in this declaration, then in the superclass declarations, finally in XData's.
  private static ObjectDeclarationEntry findDeclarationEntry(ObjectDeclaration od, String key) {
    ObjectDeclarationEntry entry = (ObjectDeclarationEntry)od.entries.get(key);
    if (entry != null) {
      return entry;
    }
    Class supercls = od.cls.getSuperclass();
    if (supercls == null) {
      od = ObjectManager.getObjectDeclaration(XData.class);
      if (od != null) {
        return (ObjectDeclarationEntry)od.entries.get(key);
      }
      return null;
    }
    od = ObjectManager.getObjectDeclaration(supercls);
    if (od != null) {
      return findDeclarationEntry(od, key);
    }
    return null;
  }

  /**
   * Get ObjectDeclarationEntry of a property
   * @return ObjectDeclarationEntry
   */
  public ObjectDeclarationEntry getObjectDeclarationEntry(String key, boolean write, boolean canIndex, boolean isStatic) {
    // A non-static lookup also accepts a static entry, so instance references reach static
    // members; a static lookup never falls back to instance entries.
    String  realKey = canIndex ? key + "[]" : key;
    realKey = write ? (realKey+"-w") : (realKey+"-r");
    ObjectDeclarationEntry entry = null;
    if (isStatic) {
      realKey = "static " + realKey;
      entry = findDeclarationEntry(this, realKey);
    } else {
      entry = findDeclarationEntry(this, realKey);
      if (entry == null) {
        entry = findDeclarationEntry(this, "static " + realKey);
      }
    }
    return entry;
  }

  /**
   * Get ObjectDeclarationEntry of a method
   * @param params parameter count
   * @return ObjectDeclarationEntry
   */
  public ObjectDeclarationEntry getObjectDeclarationEntry(String key, int params, boolean isStatic) {
    String  realKey = key + "(" + params + ")";
    ObjectDeclarationEntry entry = null;
    if (isStatic) {
      realKey = "static " + realKey;
      entry = findDeclarationEntry(this, realKey);
    } else {
      entry = findDeclarationEntry(this, realKey);
      if (entry == null) {
        entry = findDeclarationEntry(this, "static " + realKey);
      }
    }
    // The any-count fallback reads only this declaration's own table, not superclasses or XData,
    // e.g. "format(3)" missing, then "format(10000)".
    if (entry == null) {
      realKey = key + "(" + ANY_PRAMETERS + ")";
      if (isStatic) {
        realKey = "static " + realKey;
        entry = (ObjectDeclarationEntry)entries.get(realKey);
      } else {
        entry = (ObjectDeclarationEntry)entries.get(realKey);
        if (entry == null) {
          entry = (ObjectDeclarationEntry)entries.get("static " + realKey);
        }
      }
    }
    return entry;
  }

  /**
   * Call method
   * @param key
   *     key value
   * @param ref
   *     reference
   * @param Paramters
   *     parameters
   * @return return value
   * @exception XDataException
   *     XScript error
   * @exception IllegalArgumentException
   *     can not use argument
   * @exception NoSuchMethodException
   *     not found method
   */
  public XData invoke(String key, Object ref, XData[] Paramters, boolean isStatic)
      throws XDataException, IllegalArgumentException, NoSuchMethodException {
    // Paramters must not be null; its length selects the entry.
    ObjectDeclarationEntry entry = getObjectDeclarationEntry(key, Paramters.length, isStatic);
    if (entry == null) {
      throw new NoSuchMethodException();
    }
    Method surpportMethod = entry.surpportMethod;
    if (surpportMethod != null) {
      try {
        Object  ret;
        // With an invokeId the support method is called as (String id, XData[] params), otherwise
        // as (XData[] params). The array is wrapped here because Method.invoke would otherwise
        // spread its elements as separate arguments.
        if (entry.invokeId != null) {
          ret = surpportMethod.invoke(ref, entry.invokeId, Paramters);
        } else {
          ret = surpportMethod.invoke(ref, new Object[] { Paramters });
        }
        // Any result that is not XData, null included, goes through XData.convertToXData.
        if (ret instanceof XData) {
          return (XData) ret;
        } else {
          return XData.convertToXData(ret);
        }
      } catch (InvocationTargetException ex) {
        // XDataException and NoSuchMethodException pass through unchanged; every other target
        // exception becomes a bare NoSuchMethodException, and only the unexpected ones are printed
        // through Debug.
        Throwable exx = ex.getTargetException();
        if (exx instanceof XDataException) {
          throw (XDataException) exx;
        } else if (exx instanceof NoSuchMethodException) {
          throw (NoSuchMethodException) exx;
        } else if (exx instanceof NoSuchFieldException) {
          throw new NoSuchMethodException();
        }
        Debug.println(exx);
        throw new NoSuchMethodException();
      } catch (IllegalAccessException exx) {
        throw new NoSuchMethodException();
      }
    }
    // Reached only for descriptor entries, which carry no support method.
    return null;
  }

  /**
   * Get property value
   * @param key
   *     key value
   * @param ref
   *     reference
   * @param index
   *     index value
   * @return return value
   * @exception XDataException
   *     XScript error
   * @exception IllegalArgumentException
   *     can not use argument
   * @exception NoSuchFieldException
   *     not found property
   */
  public XData getValue(String key, Object ref, XData index, boolean isStatic)
      throws XDataException, IllegalArgumentException, NoSuchFieldException {
    // A non-null index selects the "[]" key; the getter then receives the index as its only
    // argument, otherwise an empty array.
    ObjectDeclarationEntry entry = getObjectDeclarationEntry(key, false, index != null, isStatic);
    if (entry == null) {
      throw new NoSuchFieldException();
    }
    Method surpportMethod = entry.surpportMethod;
    if (surpportMethod != null) {
      if (surpportMethod == null) {
        throw new NoSuchFieldException();
      }
      try {
        Object[]  Paramters;
        if (index == null) {
          Paramters = new XData[0];
        } else {
          Paramters = new XData[] { index };
        }
        Object  ret;
        if (entry.invokeId != null) {
          ret = surpportMethod.invoke(ref, entry.invokeId, Paramters);
        } else {
          ret = surpportMethod.invoke(ref, new Object[] { Paramters });
        }
        if (ret instanceof XData) {
          return (XData) ret;
        } else {
          return XData.convertToXData(ret);
        }
      } catch (InvocationTargetException ex) {
        // Same mapping as invoke with the roles swapped: NoSuchMethodException from the target
        // becomes NoSuchFieldException.
        Throwable exx = ex.getTargetException();
        if (exx instanceof XDataException) {
          throw (XDataException) exx;
        } else if (exx instanceof NoSuchFieldException) {
          throw (NoSuchFieldException) exx;
        } else if (exx instanceof NoSuchMethodException) {
          throw new NoSuchFieldException();
        }
        Debug.println(exx);
        throw new NoSuchFieldException();
      } catch (IllegalAccessException exx) {
        throw new NoSuchFieldException();
      }
    }
    return null;
  }

  /**
   * Set property value
   * @param key
   *     key value
   * @param ref
   *     reference
   * @param index
   *     index value
   * @param data
   *     property value
   * @exception XDataException
   *     XScript error
   * @exception IllegalArgumentException
   *     can not use argument
   * @exception NoSuchFieldException
   *     not found property
   */
  public void setValue(String key, Object ref, XData index, XData data, boolean isStatic)
      throws XDataException, IllegalArgumentException, NoSuchFieldException {
    // A non-null index selects the indexed write key "name[]-w".
    ObjectDeclarationEntry entry = getObjectDeclarationEntry(key, true, index != null, isStatic);
    if (entry == null) {
      throw new NoSuchFieldException();
    }
    Method surpportMethod = entry.surpportMethod;
    if (surpportMethod != null) {
      if (surpportMethod == null) {
        throw new NoSuchFieldException();
      }
      try {
        Object[]  Paramters;
        if (index == null) {
          // The new value is always the last element: [data], or [index, data] for an indexed
          // property.
          Paramters = new XData[] { data };
        } else {
          Paramters = new XData[] { index, data };
        }
        if (entry.invokeId != null) {
          surpportMethod.invoke(ref, entry.invokeId, Paramters);
        } else {
          surpportMethod.invoke(ref, new Object[] { Paramters });
        }
        // The setter's return value is ignored.
        return;
      } catch (InvocationTargetException ex) {
        Throwable exx = ex.getTargetException();
        if (exx instanceof XDataException) {
          throw (XDataException) exx;
        } else if (exx instanceof NoSuchFieldException) {
          throw (NoSuchFieldException) exx;
        } else if (exx instanceof NoSuchMethodException) {
          throw new NoSuchFieldException();
        }
        Debug.println(exx);
        throw new NoSuchFieldException();
      } catch (IllegalAccessException exx) {
        throw new NoSuchFieldException();
      }
    }
  }

  /**
   * Return the declared class.<br>
   *<br>
   * @return declared class
   */
  public Class getOwnClass() {
    return cls;
  }

  /**
   * Return entry elements.<br>
   *<br>
   * @return elements
   */
  public Enumeration getAllEntries() {
    // Live enumeration over the table; order is unspecified.
    return entries.elements();
  }

  /**
   * Generate hash code from own class
   * @return hash code
   */
  public int hashCode() {
    // Hash and equality depend on the class only; scriptName and entries are ignored.
    return cls.hashCode();
  }

  /**
   * Check to equal own class and other's<br>
   * @param anObject other object
   * @return if it's the same it with true
   */
  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    } else if (anObject == null || anObject instanceof ObjectDeclaration == false) {
      return false;
    } else {
      return cls == ((ObjectDeclaration) anObject).cls;
    }
  }

}
