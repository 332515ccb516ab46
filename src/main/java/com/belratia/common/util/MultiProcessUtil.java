package com.belratia.common.util;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * The lock that keeps processes from writing one output file at the same time. The lock is held
 * on a lock file beside the output file (its name followed by ".lock"); a second process waits
 * until the first releases it.
 */
public class MultiProcessUtil {

	private static final String LOCK_EXT = ".lock";

	private static File lockFile = null;
	private static RandomAccessFile lockRaf = null;
	private static FileLock lock = null;

	/**
	 * No instance.
	 */
	private MultiProcessUtil() {
	}

	/**
	 * Tells whether a map file writes XML: its output message is of type XML or XSD.
	 * @param mapFilePath the map file.
	 * @return true when the output is XML.
	 */
	public static boolean isOutputTypeXML(String mapFilePath) {
		String type = BizTranUtil.getMapIOMessageType(mapFilePath)[1];
		return "XML".equals(type) || "XSD".equals(type);
	}

	/**
	 * Takes the lock of an output file, waiting while another process holds it.
	 * @param outputFile the output file.
	 * @throws BizTranException EXCLUSIVE_EXCEPTION when the lock cannot be taken.
	 */
	public static synchronized void lockOutputFile(String outputFile) throws BizTranException {
		releaseOutputFile();
		File file = new File(outputFile + LOCK_EXT);
		try {
			while (true) {
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				FileLock fl = null;
				try {
					fl = raf.getChannel().lock();
				} catch (IOException e) {
					raf.close();
					throw e;
				} catch (OverlappingFileLockException e) {
					raf.close();
					throw new IOException(e.toString());
				}
				if (file.exists()) {
					lockFile = file;
					lockRaf = raf;
					lock = fl;
					return;
				}
				// The holder before deleted the file while this process waited: lock it anew.
				fl.release();
				raf.close();
			}
		} catch (IOException e) {
			throw new BizTranException(AppMessage.EXCLUSIVE_EXCEPTION, e.getMessage());
		}
	}

	/**
	 * Releases the lock taken by lockOutputFile and deletes its lock file. Nothing happens when no
	 * lock is held.
	 */
	public static synchronized void releaseOutputFile() {
		if (lock == null) {
			return;
		}
		try {
			lockFile.delete();
			lock.release();
			lockRaf.close();
		} catch (IOException e) {
			// the lock goes with the file anyway
		} finally {
			lockFile = null;
			lockRaf = null;
			lock = null;
		}
	}
}
