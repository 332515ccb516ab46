package com.belratia.common.util;

/**
 * One name/value entry of a {@link Properties} list. The value may be null.
 */
public class Property {

	/** name of the entry */
	String name;

	/** value of the entry, or null */
	String value;

	/**
	 * Builds an entry.
	 *
	 * @param name name of the entry
	 * @param value value of the entry, may be null
	 */
	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
