package com.belratia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The id of this process, and names made unique from it for temporary folders.
 */
public class ProcessIdGetter {

	private static int counter = 0;

	/**
	 * No instance.
	 */
	private ProcessIdGetter() {
	}

	/**
	 * The id of this process.
	 * @return the process id.
	 */
	public static long getProcessId() {
		return ProcessHandle.current().pid();
	}

	/**
	 * A name unique in this process and among processes: the process id, the time to the
	 * millisecond and a counter, e.g. "1234_20240131123456789_1".
	 * @return the name.
	 */
	public static synchronized String getProcessIdWithDateWithCounter() {
		counter++;
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return getProcessId() + "_" + date + "_" + counter;
	}
}
