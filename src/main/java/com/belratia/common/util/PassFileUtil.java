package com.belratia.common.util;

import com.belratia.common.log.AppMessage;

import jp.co.argo21.nts.commons.passfile.PassFile;
import jp.co.argo21.nts.commons.passfile.PassFileIOException;
import jp.co.argo21.nts.commons.passfile.PassFileIllegalException;

/**
 * Where this program's values stand in the pass file, and the check of the pass file that every
 * start makes.
 */
public class PassFileUtil {

	/**
	 * Begin and end index of a value in the pass file.
	 */
	public static class Index {

		private int beginIndex = 0;
		private int endIndex = 0;

		/**
		 * Constructor.
		 * @param beginIndex the first index.
		 * @param endIndex the index after the last.
		 */
		Index(int beginIndex, int endIndex) {
			this.beginIndex = beginIndex;
			this.endIndex = endIndex;
		}

		/**
		 * The first index.
		 */
		public int getBeginIndex() {
			return beginIndex;
		}

		/**
		 * The index after the last.
		 */
		public int getEndIndex() {
			return endIndex;
		}
	}

	/**
	 * The version number in the pass file. The layout of the pass file is the maker's and is not
	 * known here, so no place is given.
	 */
	public static final Index VERSION_NO = new Index(0, 0);

	/**
	 * The key of the serial number in the pass file. The key is the maker's and is not held in
	 * this code.
	 */
	public static final String DECODE_KEY = null;

	/**
	 * No instance.
	 */
	private PassFileUtil() {
	}

	/**
	 * Tells whether the pass file is one for this product. The product identifier it must carry is
	 * the maker's and is not held in this code, so no pass file is taken.
	 * @return false.
	 */
	public static boolean isBizTran() {
		return false;
	}

	/**
	 * Reads the pass file and checks it.
	 * @return PASSFILE_NOT_FOUND when the pass file cannot be read, PASSFILE_CONTENT_ILLEGAL when
	 *         it is wrong or not for this product, else null.
	 */
	public static AppMessage readCheck() {
		try {
			PassFile.getInstance();
			if (!isBizTran()) {
				return AppMessage.PASSFILE_CONTENT_ILLEGAL;
			}
		} catch (PassFileIOException e) {
			return AppMessage.PASSFILE_NOT_FOUND;
		} catch (PassFileIllegalException e) {
			return AppMessage.PASSFILE_CONTENT_ILLEGAL;
		}
		return null;
	}
}
