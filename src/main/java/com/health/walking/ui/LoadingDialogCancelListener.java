/*
 * Callback LoadingDialog runs when its progress dialog is cancelled, not when hide() dismisses it.
 */
package com.health.walking.ui;

public interface LoadingDialogCancelListener {
	public void onLoadingDialogCancel();

}
