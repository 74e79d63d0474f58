package com.health.walking.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.elrotec.android.util.LogUtil;

public class LoadingDialog {

	private static LoadingDialogCancelListener cancelListener;

	/**
	 * show() overwrites this with the context or null, so call this after show().
	 */
	public static void setLoadingDialogCancelListener(LoadingDialogCancelListener loadingDialogCancelListener) {
		cancelListener = loadingDialogCancelListener;
	}

	private static Dialog dialog = null;

	public static Dialog getDialog() {
		return dialog;
	}

	public static boolean isShow() {
		return (dialog == null) ? false : dialog.isShowing();
	}

	public static void show(Context context, boolean cancelableFlag) {
		try {
			// Only one dialog is kept; any previous one is dismissed before replacing it.
			if (dialog != null) {
				hide();
			}
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Color 0 is fully transparent, leaving only the spinner visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			ProgressBar progressBar = new ProgressBar(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.addContentView(progressBar, params);
			dialog.setCancelable(cancelableFlag);
			dialog.show();

			// The hosting context becomes the cancel listener when it implements the interface
			if (context instanceof LoadingDialogCancelListener) {
				cancelListener = (LoadingDialogCancelListener) context;
			} else {
				cancelListener = null;
			}

			// The listener is read at cancel time, so a later setter call still applies; hide()
			// dismisses without firing it. A cancel then lets go of the dialog and listener as
			// hide() does.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface canceled) {
					LogUtil.d("cancelListener = " + cancelListener);
					if (cancelListener != null) {
						cancelListener.onLoadingDialogCancel();
					}
					if (canceled == dialog) {
						hide();
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e("------------------------------------------");
			LogUtil.e(e);
			LogUtil.e("------------------------------------------");
		}
	}

	public static void hide() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Cleared even if dismiss throws, so isShow() then reports false and neither keeps
			// the screen that showed it.
			dialog = null;
			cancelListener = null;
		}
	}
}
