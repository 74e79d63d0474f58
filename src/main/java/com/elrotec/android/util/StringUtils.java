package com.elrotec.android.util;

import java.text.DecimalFormat;

public class StringUtils {
	/**
	 * 1585 -> 1,585
	 */
	public static String getDecimalFormat(int j) {
		long value = Long.valueOf(j);
		DecimalFormat df = new DecimalFormat("###,###");
		return df.format(value);
	}

	/**
	 * it returns defValue if str is not integer.
	 */
	public static int parseInt(String str, int defValue) {
		int value = defValue;
		try {
			if (str != null) {
				value = Integer.parseInt(str);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * 문자열 길이를 검사하여
	 * 지정된 길이를 초과할 경우 문자열을 자른다.<br/>
	 * 기본 문자열 길이 계산은 1글자에 2byte로 산정하고,
	 * 한글이 아닌 영문/숫자/특수문자는 1byte로 계산한다.
	 * @param src 원본 문자열
	 * @param len 얻고자하는 문자열의 길이
	 * @param tail 문자열 뒷부분 설정(예 : ...)
	 * @return 잘린 문자열
	 */
	public static String truncateNicely(String src, int len, String tail) {
		if(src == null) return null;
		int srcLen = realLength(src);
		// Input shorter than len comes back without tail; input of exactly len is truncated.
		if(srcLen < len) return src;
		tail = tail == null ? "" : tail;
		int tailLen = realLength(tail);
		if(tailLen > len) return "";

		int realLen = 0;
		int i = 0;
		// First pass weights chars 1 or 2; the loop below then backs off until the real byte
		// length fits len minus the tail.
		while (i < len - tailLen && realLen < len - tailLen && i < src.length()){
			char a = src.charAt(i);
			if ((a & 0xFF00) == 0){
				realLen += 1;
			} else {
				realLen += 2;
			}
			i++;
		}
		while(realLength(src.substring(0, i)) > len - tailLen){
			i--;
		}
		return src.substring(0, i) + tail;
	}

	/**
	 * 멀티바이트 문자열 길이를 산정하여 길이를 반환한다.<br/>
	 * 기본 문자열 길이 계산은 1글자에 2byte로 산정하고,
	 * 한글이 아닌 영문/숫자/특수문자는 1byte로 계산한다.
	 * @param str 계산할 문자열
	 * @return 실제 길이값(byte)
	 */
	private static int realLength(String str) {
		// A character from U+0100 up (Hangul among them) counts 2, any other 1, as in
		// truncateNicely's first loop, whatever the platform's default charset.
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += (str.charAt(i) & 0xFF00) == 0 ? 1 : 2;
		}
		return length;
	}

	public static String makeHttpUrl(String url) {
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * Parts are base-60 from the right: "1:02:03" gives 3000 + 120000 + 3600000 = 3723000. A
	 * non-numeric part throws NumberFormatException.
	 */
	public static long getTimeMillis(String v) {
		String[] parts = v.split(":");
		long result = 0;
		int len = parts.length-1;
		for (int i=len;i>-1;i--) {
			result += Integer.parseInt(parts[i]) * (Math.pow(60, len-i)==0?1:Math.pow(60, len-i)) * 1000;
		}
		return result;
	}

	/**
	 * 3723000 gives "01:02:03"; under an hour the hour is omitted, so 62000 gives "01:02".
	 */
	public static String getTimeFormatString(long time_mills) {
		long sec = time_mills / 1000;
		long min = sec / 60;
		int second = (int)(sec % 60);
		int minute = (int)(min % 60);
		int hour = (int)(min / 60);

		String timeFormatStr = hour == 0 ? "" : String.format("%02d:", hour);
		timeFormatStr += String.format("%02d:", minute);
		timeFormatStr += String.format("%02d",  second); 
		return timeFormatStr;
	}

	public static String getClearSpecialCharacter(String str) {
		try {
			// Keeps Hangul syllables U+AC00 to U+D7A3, ASCII letters and digits and whitespace;
			// everything else becomes a space before trimming.
			String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
			str = str.replaceAll(match, " ").trim();
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return str;
	}

	public static String getClearFloatDotZero(float pFloat) {
		try {
			String result = String.format("%.1f", pFloat);
			// 2.0 gives "2", 2.5 stays "2.5".
			return result.replaceAll("[.]0", "");
		} catch (Throwable t) {
			LogUtil.e(t);
			return Float.toString(pFloat);
		}
	}
	
	public static String getClearFloat(float pFloat) {
		try {
			// Rounds half up: 2.5 gives "3".
			return String.format("%.0f", pFloat);
		} catch (Throwable t) {
			LogUtil.e(t);
			return String.valueOf(pFloat);
		}
	}

}
