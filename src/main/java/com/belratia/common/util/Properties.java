package com.belratia.common.util;

import java.util.Vector;

import com.belratia.map.MappingProcessor;

/**
 * An ordered list of name/value properties, as a message declaration, a schema declaration or
 * the parameters of a map file hold them. Entries keep the order in which they were appended;
 * names are compared with their case. A value may be null (written "null" in a map file).
 */
public class Properties {

	/** the entries, in order */
	protected Vector<Property> list = new Vector<Property>();

	/**
	 * Builds an empty list.
	 */
	public Properties() {
	}

	/**
	 * Appends an entry at the end, even when the name is already there.
	 *
	 * @param name property name
	 * @param value property value, may be null
	 */
	public void append(String name, String value) {
		list.addElement(new Property(name, value));
	}

	/**
	 * Appends an entry at the end, even when its name is already there.
	 *
	 * @param property the entry
	 */
	public void append(Property property) {
		list.addElement(property);
	}

	/**
	 * Sets the value of the first entry with this name, keeping its place; appends a new entry
	 * when there is none.
	 *
	 * @param name property name
	 * @param value new value, may be null
	 */
	public void repleace(String name, String value) {
		Property p = find(name);
		if (p == null) {
			append(name, value);
		} else {
			p.value = value;
		}
	}

	/**
	 * @param name property name
	 * @return the value of the first entry with this name, or null when there is none or its
	 *         value is null
	 */
	public String getValue(String name) {
		return getValue(name, null);
	}

	/**
	 * @param name property name
	 * @param defaultValue returned when there is no such entry or its value is null
	 * @return the value of the first entry with this name, or defaultValue
	 */
	public String getValue(String name, String defaultValue) {
		Property p = find(name);
		if (p == null || p.value == null) {
			return defaultValue;
		}
		return p.value;
	}

	/**
	 * @param index position in the list
	 * @return the value of the entry at index, may be null
	 */
	public String getValue(int index) {
		return list.elementAt(index).value;
	}

	/**
	 * @param index position in the list
	 * @return the name of the entry at index
	 */
	public String getName(int index) {
		return list.elementAt(index).name;
	}

	/**
	 * @return the number of entries
	 */
	public int getSize() {
		return list.size();
	}

	/**
	 * @param name property name
	 * @return true when an entry has this name, whatever its value
	 */
	public boolean contain(String name) {
		return find(name) != null;
	}

	/**
	 * Removes every entry.
	 */
	public void removeAll() {
		list.removeAllElements();
	}

	/**
	 * @return a new list with copies of the entries, so edits to either list leave the other alone
	 */
	public Properties cloneProperties() {
		Properties ps = new Properties();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			Property p = list.elementAt(i);
			ps.append(p.name, p.value);
		}
		return ps;
	}

	/**
	 * The entries as "name=value" joined by the separator, values as they are.
	 *
	 * @param separator text put between entries
	 * @return the text
	 */
	public String toString(String separator) {
		return toString(separator, false, null);
	}

	/**
	 * The entries as "name=value" joined by the separator.
	 *
	 * @param separator text put between entries
	 * @param special true to write values in map file form ({@link #makeSpecialChar})
	 * @return the text
	 */
	public String toString(String separator, boolean special) {
		return toString(separator, special, null);
	}

	/**
	 * The entries as "name=value" joined by the separator. A null value is written "null".
	 *
	 * @param separator text put between entries
	 * @param special true to write values in map file form ({@link #makeSpecialChar})
	 * @param hidden name whose non-null value is shown as asterisks (e.g. a password), or null
	 * @return the text
	 */
	public String toString(String separator, boolean special, String hidden) {
		StringBuffer sb = new StringBuffer();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			Property p = list.elementAt(i);
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(p.name);
			sb.append('=');
			String value = p.value;
			if (value == null) {
				sb.append("null");
			} else if (hidden != null && hidden.equals(p.name)) {
				for (int k = 0; k < value.length(); k++) {
					sb.append('*');
				}
			} else if (special) {
				sb.append(makeSpecialChar(value));
			} else {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(",");
	}

	private Property find(String name) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			Property p = list.elementAt(i);
			if (p.name == null ? name == null : p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	/* -------- special characters ------- */

	/**
	 * Turns the references "&amp;#NN;" and "&amp;#xHH;" back into their characters, as the map
	 * file parser does ({@link MappingProcessor#parseSpecialChar}).
	 *
	 * @param str text, may be null
	 * @return the decoded text
	 */
	public static String parseSpecialChar(String str) {
		return MappingProcessor.parseSpecialChar(str);
	}

	/**
	 * Writes the characters a map file line cannot hold as decimal references, the inverse of
	 * {@link #parseSpecialChar} ({@link MappingProcessor#makeSpecialChar}).
	 *
	 * @param str text, may be null
	 * @return the encoded text
	 */
	public static String makeSpecialChar(String str) {
		return MappingProcessor.makeSpecialChar(str);
	}
}
