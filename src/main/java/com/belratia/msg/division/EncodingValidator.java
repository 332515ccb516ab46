/*
 * Validates a configured encoding value: null is accepted, and any other value is rejected with a
 * PropertyParseException quoting it when MIME2Java.convert returns null for it.
 */
package com.belratia.msg.division;

import com.belratia.common.io.MIME2Java;

import jp.co.argo21.nts.commons.properties.PropertyParseException;
import jp.co.argo21.nts.commons.properties.Validatable;

/**
 * エンコーディング形式値チェッククラス。
 *
 */
public class EncodingValidator implements Validatable {

	public void validate(String target) throws PropertyParseException {
		if (target != null && MIME2Java.convert(target) == null) {
			throw new PropertyParseException(
			"target is \"" + target + "\"");
		}
	}
}
