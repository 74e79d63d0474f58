package com.health.walking.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.walking.App;
import com.health.walking.view.PedometerView;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

/**
 * Tab 1: the pedometer screen, all of it drawn by PedometerView.
 */
public class PassometerFragment extends BaseTabChildFragment {
	private PedometerView pedometerView;

	/**
	 * True from onCreateView until the first onResume, whose fresh view already builds its graph.
	 */
	private boolean isNewView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_passometer, container, false);
		pedometerView = (PedometerView) v.findViewById(R.id.fragment_passometer_pedometer_view);
		isNewView = true;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from another screen (quick menu, settings popups), the graph is rebuilt so
		// changed units, mode and stored data show, and today's figures and buttons follow the
		// service (Reset all stops it).
		try {
			if (isNewView) {
				isNewView = false;
			} else {
				pedometerView.viewReplace();
				setPassometerTextView();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Called by HomeFragmentActivity on each step broadcast: refreshes today's steps, calories,
	 * distance, speed and time from the service.
	 */
	public void setPassometerTextView() {
		try {
			pedometerView.setPassometerTextView(App.isPassometerOn);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
}
