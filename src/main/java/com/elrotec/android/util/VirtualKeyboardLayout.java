/*
 * A LinearLayout inflates the given layout into itself and tells the hosting Context, if it
 * implements the listener, when the soft keyboard opens or closes. onSizeChanged records the first
 * height as the full height. onMeasure then compares each later height spec against it and fires
 * only on transitions.
 */
package com.elrotec.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class VirtualKeyboardLayout extends LinearLayout  {

	private static final String TAG = "[VirtualKeyboardLayout]";

	public static interface VirtualKeyboardListener {
		public void onVirtualKeyboardEvent(boolean show);
	}
	/**
	 * This stays null if the Context doesn't implement the interface, and then no events are sent.
	 */
	private VirtualKeyboardListener listener;
	private int baseHeight;
	private boolean isVirtualKeyboardShow;

	public VirtualKeyboardLayout(Context context, int layout) throws Exception {
		super(context);
		init(context, layout);
	}

	private void init(Context context, int layout) throws Exception {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layout, this);
		if (context instanceof VirtualKeyboardListener) {
			listener = (VirtualKeyboardListener) context;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the very first sizing sets baseHeight; later size changes leave it fixed.
		if (baseHeight == 0 && oldh == 0) {
			baseHeight = h;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With baseHeight 1800, a spec of 1000 reports show=true, and a return to 1800 reports
		// false; isVirtualKeyboardShow makes each change fire once.
		if (listener != null && baseHeight != 0) {
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			if (baseHeight <= height && isVirtualKeyboardShow) {
				listener.onVirtualKeyboardEvent(false);
				isVirtualKeyboardShow = false;
			} else if (baseHeight > height && !isVirtualKeyboardShow) {
				listener.onVirtualKeyboardEvent(true);
				isVirtualKeyboardShow = true;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
