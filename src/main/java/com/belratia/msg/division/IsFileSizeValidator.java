/*
 * Accepts a size written as a number with an optional k or m suffix in either case, and leaves the
 * digit check itself to IsDigitValidator.
 */
package com.belratia.msg.division;

import jp.co.argo21.nts.commons.properties.IsDigitValidator;
import jp.co.argo21.nts.commons.properties.PropertyParseException;
import jp.co.argo21.nts.commons.properties.Validatable;

/**
 * 分割ファイルサイズ値チェッククラス。
 *
 */
public class IsFileSizeValidator implements Validatable {

	public void validate(String target) throws PropertyParseException {
		String targetStr = target.toLowerCase();
		if (targetStr.endsWith("k") || targetStr.endsWith("m")) {
			// Only one suffix character is dropped, so "10M" is checked as "10".
			targetStr = targetStr.substring(0, targetStr.length() -1);
		}
		Validatable digitChecker = new IsDigitValidator();
		digitChecker.validate(targetStr);
	}
}
