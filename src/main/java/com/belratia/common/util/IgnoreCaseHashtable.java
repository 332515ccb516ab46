/*
 * A Hashtable whose String keys match without regard to case. Keys are stored upper-cased, and
 * each value is wrapped in a two-element array that holds the key as last put and the value.
 * Lookup, removal and both enumerations unwrap that array, so callers see plain values and their
 * own key spelling.
 */
package com.belratia.common.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * IgnoreCaseHashtable クラス
 */
public class IgnoreCaseHashtable extends	Hashtable {

	/**
	 * IgnoreCaseHashtable のコンストラクタを構築します。
	 */
	public IgnoreCaseHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * IgnoreCaseHashtable のコンストラクタを構築します。
	 */
	public IgnoreCaseHashtable(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * IgnoreCaseHashtable のコンストラクタを構築します。
	 */
	public IgnoreCaseHashtable() {
		super();
	}

	// 以下、Hashtable 中のメソッド上書き

	public Enumeration keys() {
		// Enumerates the stored arrays rather than super.keys(), because only the arrays carry the
		// caller's own key spelling.
		return (Enumeration) (new MyEnumeration(super.elements(), true));
	}

	public Enumeration elements() {
		return (Enumeration) (new MyEnumeration(super.elements(), false));
	}

	public boolean contains(Object obj) {
		Enumeration en = super.elements();
		while (en.hasMoreElements()) {
			Object o[] = (Object[]) en.nextElement();
			// Compares against the unwrapped value, not against the stored array.
			if (obj.equals(o[1])) return true;
		}
		return false;
    }

    public boolean containsKey(Object key) {
		if (key instanceof String)
			return super.containsKey(((String) key).toUpperCase());

		return super.containsKey(key);
    }

    public Object get(Object key) {
		if (key instanceof String)
			key = ((String) key).toUpperCase();

		Object value = super.get(key);
		if (value == null) return null;

		return ((Object[]) value)[1];
    }

	public Object put(Object key, Object value) {
		// Hashtable に null は登録できない
		if (value == null) return null;

		// 大文字化したキーで登録し、元のキーは値と一緒に保持する
		if (key instanceof String) {
			Object upperKey = ((String) key).toUpperCase();
			// Putting "abc" and then "ABC" replaces a single entry: the previous value is returned
			// unwrapped, and the stored original key becomes "ABC".
			value = super.put(upperKey, new Object[] { key, value });
		} else
			value = super.put(key, new Object[] { key, value });

		if (value == null)
			return null;

		return ((Object[]) value)[1];
    }

	public Object remove(Object key) {
		Object value;
		if (key instanceof String)
			value = super.remove(((String)key).toUpperCase());
		else
			value = super.remove(key);

		if (value == null) return null;

		return ((Object[]) value)[1];
    }

	static class MyEnumeration implements Enumeration {
		private Enumeration en;
		private boolean isKey;

		MyEnumeration(Enumeration en, boolean isKey) {
			this.en = en;
			this.isKey = isKey;
		}

		public boolean hasMoreElements() {
			return en.hasMoreElements();
		}

		public Object nextElement() {
			Object value[] = (Object[]) en.nextElement();

			if (isKey)
				return value[0];
			return value[1];
		}
	}

}
