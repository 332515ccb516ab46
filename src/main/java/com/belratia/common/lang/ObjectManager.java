/*
 * Keeps one shared, static registry that maps each Class to its ObjectDeclaration. Declarations
 * are created here and looked up by exact class, or by walking up the superclass chain when asked
 * to. getObjectDeclarationEntries merges the entries of a class and its registered ancestors into
 * one view. registBasicDataObject has each built-in data type register itself.
 */
package com.belratia.common.lang;

import com.belratia.msg.csv.CsvMsg;
import com.belratia.msg.rdb.RdbMsg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is class be the collection of object declaration, etc...<br>
 */

public final class ObjectManager {

  /**
   * Keyed by Class and valued by ObjectDeclaration; isRegisted and getRegistedClasses read it
   * directly.
   */
  private static Hashtable objectRegistor = new Hashtable();
  private static boolean enabled = true;

  /**
   * Get ObjectDeclaration Instance
   * @return ObjectDeclaration
   */
  public static ObjectDeclaration getObjectDeclaration(Class cls) {
    return getObjectDeclaration(cls, false);
  }

  /**
   * Get ObjectDeclaration Instance
   * @return ObjectDeclaration
   */
  public static ObjectDeclaration getObjectDeclaration(Class cls, boolean toSuper) {
    ObjectDeclaration res = (ObjectDeclaration)objectRegistor.get(cls);
    // With toSuper, a miss climbs to the superclass and retries; the climb stops at the top of the
    // hierarchy and returns null.
    if (res == null && toSuper) {
      cls = cls.getSuperclass();
      if (cls != null) {
        return getObjectDeclaration(cls, true);
      }
    }
    return res;
  }

  /**
   * ObjectDeclaration collection generation
   */
  public static ObjectDeclaration createObjectDeclaration(Class cls, String scriptName) {
    return createObjectDeclaration(cls, scriptName, 101);
  }

  /**
   * ObjectDeclaration collection generation
   */
  public static ObjectDeclaration createObjectDeclaration(Class cls, String scriptName, int initialCapacity) {
    // An existing declaration is returned unchanged, so a second call cannot replace it or rename
    // its scriptName.
    ObjectDeclaration res = (ObjectDeclaration)objectRegistor.get(cls);
    if (res == null && enabled) {
      res = new ObjectDeclaration(cls, scriptName);
      objectRegistor.put(cls, res);
    }
    return res;
  }

  /**
   * Check whether the class is registered
   * @return boolean
   */
  public static boolean isRegisted(Class cls) {
    return objectRegistor.containsKey(cls);
  }

  /**
   * Get the registered object declarations
   * @return object declaration enumeration
   */
  public static Enumeration getRegistedClasses() {
    return objectRegistor.elements();
  }

  public static Enumeration getObjectDeclarationEntries(Class cls) {
    Hashtable tab = new Hashtable();
    while (cls != null) {
      ObjectDeclaration od = getObjectDeclaration(cls, true);
      if (od == null) {
        break;
      }
      Enumeration en = od.getAllEntries();
      while (en.hasMoreElements()) {
        ObjectDeclarationEntry entry = (ObjectDeclarationEntry) en.nextElement();
        // The nearest declaration is read first and the first entry stored under a key wins, so a
        // subclass entry hides an ancestor entry with the same key, such as "name-r".
        if (!tab.containsKey(entry.key)) {
          tab.put(entry.key, entry);          
        }
      }
      // The walk continues from the superclass of the declaration actually found, which may
      // already be an ancestor, so an unregistered class is never visited twice.
      cls = od.getOwnClass().getSuperclass();
    }
    return tab.elements();
  }

  public static void registBasicDataObject() {
    XData.registObject();
    XString.registObject();
    XDate.registObject();
    XNode.registObject();
    XMath.registObject();
    XBytes.registObject();
    XDataSet.registObject();
    XStringSet.registObject();
    XDateSet.registObject();
    XNodeSet.registObject();
    CsvMsg.registObject();
    RdbMsg.registObject();
  }

}
