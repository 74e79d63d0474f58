package com.elrotec.android.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Logcat helpers. Each line is tagged with the calling class and starts with the calling method
 * and line number, so call sites pass only the message.
 */
public class LogUtil {

	public static void v(String msg) {
		log(Log.VERBOSE, msg, null);
	}

	/**
	 * Takes any object (a String, an AjaxStatus, ...) and logs its toString().
	 */
	public static void d(Object msg) {
		log(Log.DEBUG, String.valueOf(msg), null);
	}

	/**
	 * Logs only where it was called from.
	 */
	public static void d() {
		log(Log.DEBUG, "here", null);
	}

	public static void i(String msg) {
		log(Log.INFO, msg, null);
	}

	public static void e(String msg) {
		log(Log.ERROR, msg, null);
	}

	/**
	 * Logs the throwable with its stack trace.
	 */
	public static void e(Throwable t) {
		log(Log.ERROR, String.valueOf(t), t);
	}

	/**
	 * For a catch block that drops its exception: logs where it happened.
	 */
	public static void e() {
		log(Log.ERROR, "exception caught", null);
	}

	/**
	 * Logs the action, data and every extra of the intent; null is logged as such.
	 */
	public static void intent(Intent intent) {
		StringBuilder sb = new StringBuilder();
		if (intent == null) {
			sb.append("intent = null");
		} else {
			sb.append("intent = ").append(intent);
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					sb.append("\n  extra ").append(key).append(" = ").append(extras.get(key));
				}
			}
		}
		log(Log.DEBUG, sb.toString(), null);
	}

	/**
	 * Must be called straight from the public methods above: the caller is found two frames up.
	 */
	private static void log(int priority, String msg, Throwable t) {
		String tag = "LogUtil";
		String where = "";
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length > 2) {
			StackTraceElement caller = stack[2];
			String className = caller.getClassName();
			tag = className.substring(className.lastIndexOf('.') + 1);
			where = "[" + caller.getMethodName() + "():" + caller.getLineNumber() + "] ";
		}
		String text = where + msg;
		if (t != null) {
			text += "\n" + Log.getStackTraceString(t);
		}
		Log.println(priority, tag, text);
	}
}
