/*
 * Normalizes a phone string to a leading-zero mobile form.
 */
package com.elrotec.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PhoneNumberUtil {
	public static String getCleanPhoneNumber(String pNumberStr) {
		String newNumberStr = pNumberStr;
		try {
			// This finds the first run of a 1 followed by eight or nine digits: "+821012345678"
			// gives "01012345678", while dashed input doesn't match and is returned unchanged.
			Pattern p = Pattern.compile("^.*?([1]{1}[0-9]{8,9}).*?$");
			Matcher m = p.matcher(newNumberStr);
			if (m.find()) {
				newNumberStr = "0" + m.group(1);
			}
		} catch (PatternSyntaxException ex) {
			System.out.println(ex.toString());
			newNumberStr = pNumberStr;
		}
		return newNumberStr;
	}
}
