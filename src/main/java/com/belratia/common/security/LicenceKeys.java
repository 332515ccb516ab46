package com.belratia.common.security;

import java.io.File;
import java.util.Properties;

/**
 * The licence keys of a user. No key file is accepted here: the editor then runs in its
 * evaluation mode, and the mapping API refuses.
 */
public class LicenceKeys {

	/**
	 * The keys once loaded; stays null, as no key file is accepted.
	 */
	public static Properties ps = null;

	/**
	 * No instance.
	 */
	private LicenceKeys() {
	}

	/**
	 * Loads the keys of a key file.
	 * @param file the key file.
	 * @return null: no key file is accepted.
	 */
	public static Properties loadKeys(File file) {
		return null;
	}
}
