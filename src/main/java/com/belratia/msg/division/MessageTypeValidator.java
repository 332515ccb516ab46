/*
 * Accepts only the exact, case-sensitive values XML, FIX_FLAT, FIX_TAG and CSV; anything else,
 * null included, raises a PropertyParseException naming the value.
 */
package com.belratia.msg.division;

import jp.co.argo21.nts.commons.properties.PropertyParseException;
import jp.co.argo21.nts.commons.properties.Validatable;

/**
 * ECFメッセージタイプ値チェッククラス。
 *
 */
public class MessageTypeValidator implements Validatable {

	public void validate(String target) throws PropertyParseException {
		if (!"XML".equals(target) && !"FIX_FLAT".equals(target)
		&& !"FIX_TAG".equals(target) && !"CSV".equals(target)) {
			throw new PropertyParseException(
				"target is \"" + target + "\"");
		}
	}
}
