package com.elrotec.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Plain alert dialogs. The Context must be an Activity.
 */
public class DialogUtils {
	/**
	 * what of the message showCallbackOnlyConfirmDialog sends when its button is pressed.
	 */
	public static final int CALLBACK_CONFIRM = 10000;

	/**
	 * A message with one OK button that only closes it.
	 */
	public static void simpleDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * A titled message with one button, labelled buttonText, that only closes it.
	 */
	public static void showDialog(Context context, String title, String message, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, null);
		builder.show();
	}

	/**
	 * A message that can't be cancelled; its one OK button sends message 10000 to the handler.
	 */
	public static void showCallbackOnlyConfirmDialog(Context context, String message, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(CALLBACK_CONFIRM);
			}
		});
		builder.show();
	}
}
