package com.belratia.common.lang;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 *
 * A single property or method declared in an ObjectDeclaration.<br>
 */

public final class ObjectDeclarationEntry {

  /**
   * key is the encoded lookup key such as "static get(2)"; name is the bare name. isMethod,
   * isStatic, canIndex, isWriteable and getParameterCount all parse key.
   */
  String key;
  String name;
  String description;
  Method  surpportMethod;
  String invokeId;
  Object extendsDescription;
  /**
   * Holds a Class, a TypeRefrance, or null; null is reported as XData by getValueType.
   */
  Object retType;

  ObjectDeclarationEntry(String key, String name, Method  surpportMethod, String invokeId, Class retType) {
    description = null;
    this.key = key;
    this.name = name;
    this.surpportMethod = surpportMethod;
    this.invokeId = invokeId;
    this.retType = retType;
    extendsDescription = null;
  }

  ObjectDeclarationEntry(String key, String name, Method  surpportMethod, String invokeId, TypeRefrance retType) {
    description = null;
    this.key = key;
    this.name = name;
    this.surpportMethod = surpportMethod;
    this.invokeId = invokeId;
    this.retType = retType;
    extendsDescription = null;
  }

  /**
   * Descriptor entries have no support method or invokeId, and a null retType, so their value type
   * is XData.
   */
  public ObjectDeclarationEntry(String key, String name, Object  extendsDescription) {
    description = null;
    this.key = key;
    this.name = name;
    surpportMethod = null;
    invokeId = null;
    this.extendsDescription = extendsDescription;
    retType = null;
  }

  /**
   * Return value type of this entry.<br>
   *<br>
   * @return return value class
   */
  public Class getValueType() {
    if (retType instanceof Class) {
      return (Class)retType;
    } else if (retType != null) {
      // Without parameter types the TypeRefrance is resolved with an empty array.
      return ((TypeRefrance)retType).getType(new Class[0]);
    } else {
      return XData.class;
    }
  }

  /**
   * Return value type of this entry.<br>
   *<br>
   * @return return value class
   */
  public Class getValueType(Class[] params) {
    if (retType instanceof Class) {
      return (Class)retType;
    } else if (retType != null) {
      return ((TypeRefrance)retType).getType(params);
    } else {
      return XData.class;
    }
  }

  public TypeRefrance getValueTypeRefrance() {
    if (retType instanceof TypeRefrance) {
      return (TypeRefrance)retType;
    } else {
      return null;
    }
  }

  public String getName() {
    return name;
  }

  public boolean isMethod() {
    // Requires "(" after the first character, so "static get(2)" is still a method.
    return key.indexOf("(") > 0;
  }

  public String getDescription() {
    return description == null ? name : description;
  }

  public void setDescription(String desc) {
    description = desc;
  }

  /**
   * Parses the text between the first "(" and ")", e.g. "get(2)" gives 2; property keys and
   * unparsable text give 0. An any-count entry gives 10000.
   */
  public int getParameterCount() {
    int k1 = key.indexOf("(");
    int k2 = key.indexOf(")");
    if (k1 > 0 && k2 > k1) {
      try {
        return Integer.parseInt(key.substring(k1+1, k2));
      } catch (Exception ex) {
        return 0;
      }
    }
    return 0;
  }

  /**
   * Return whether this entry is static.<br>
   *<br>
   * @return true if static
   */
  public boolean isStatic() {
    return key.startsWith("static ");
  }

  /**
   * Return whether this entry can be indexed.<br>
   *<br>
   * @return true if indexable
   */
  public boolean canIndex() {
    return key.indexOf("[]") > 0;
  }

  /**
   * Return whether this entry is writeable.<br>
   *<br>
   * @return true if writeable
   */
  public boolean isWriteable() {
    // Method keys carry no "-r" or "-w" suffix, so this is false for every method entry.
    return key.indexOf("-w") > 0;
  }

  public boolean isProperty() {
    return key.indexOf("(") < 0;
  }



  /**
   * Get Entry Own Class
   * @return Class
   */
  public Class getOwnClass() {
    if (surpportMethod != null) {
      return surpportMethod.getDeclaringClass();
    } else if (extendsDescription != null) {
      if (extendsDescription instanceof PropertyDescriptor) {
        PropertyDescriptor pd = (PropertyDescriptor)extendsDescription;
        Method m = pd.getReadMethod() != null ? pd.getReadMethod() : pd.getWriteMethod();
        return m == null ? null : m.getDeclaringClass();
      } else if (extendsDescription instanceof MethodDescriptor) {
        return ((MethodDescriptor)extendsDescription).getMethod().getDeclaringClass();
      }
    }
    return null;
  }

  /**
   * Generate hash code from own key
   * @return hash code
   */
  public int hashCode() {
    // Hash and equality depend on key only, so same-keyed entries from different declarations
    // compare equal.
    return key.hashCode();
  }

  /**
   * Check to equal own key and other's<br>
   * @param anObject other object
   * @return if it's the same it with true
   */
  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    } else if (anObject == null || anObject instanceof ObjectDeclarationEntry == false) {
      return false;
    } else {
      return key.equals(((ObjectDeclarationEntry)anObject).key);
    }
  }

  /**
   * E.g. key "get(2)" with name "get" prints "get(Parameter1,Parameter2)"; an indexed property
   * prints "name[id]".
   */
  public String toString() {
    if (isMethod()) {
      int n = getParameterCount();
      StringBuffer sb = new StringBuffer(name);
      sb.append('(');
      for (int i=0; i<n; i++) {
        sb.append("Parameter");
        sb.append(i+1);
        if (i < n-1) {
          sb.append(',');
        }
      }
      sb.append(')');
      return sb.toString();
    } else if (canIndex()) {
      return name+"[id]";
    } else {
      return name;
    }
  }

}
