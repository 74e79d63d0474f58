/*
 * Shows a statistics screen with two graph tabs, pedometer and weight, whose views live in one
 * layout and are swapped by visibility. onCreateView binds the buttons and views and opens on the
 * pedometer tab. onClick routes each button to its tab handler, which selects that button, shows
 * its graph, hides the other and asks the shown graph to redraw.
 */
package com.health.walking.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.health.walking.view.StatisPassometerView;
import com.health.walking.view.StatisWeightView;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

public class StatisGraphFragment extends Fragment implements View.OnClickListener {
    private Button tabWeightButton;
    private Button tabPedometerButton;

    private StatisWeightView weightView;
    private StatisPassometerView pedometerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statis_graph, container, false);

        tabWeightButton = (Button) v.findViewById(R.id.fragment_statis_graph_tab_weight_imagebutton);
        tabPedometerButton = (Button) v.findViewById(R.id.fragment_statis_graph_tab_pedometer_imagebutton);

        tabWeightButton.setOnClickListener(this);
        tabPedometerButton.setOnClickListener(this);

        pedometerView = (StatisPassometerView) v.findViewById(R.id.fragment_statis_graph_passometer_view);
        weightView = (StatisWeightView) v.findViewById(R.id.fragment_statis_graph_weight_view);

        // The pedometer tab is the default every time the view is created.
        onClickTabPassometerButton();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both graph views are invalidated on resume, including the one that is currently hidden.
        pedometerView.invalidate();
        weightView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from a tab switch is logged and dropped, leaving the buttons and views in
        // whatever state the switch had reached.
        try {
            if (v.equals(tabWeightButton)) {
                onClickTabWeightButton();
            } else if (v.equals(tabPedometerButton)) {
                onClickTabPassometerButton();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void onClickTabPassometerButton() {
        tabWeightButton.setSelected(false);
        tabPedometerButton.setSelected(true);
        // INVISIBLE, unlike GONE, keeps the hidden graph measured and laid out while it is not
        // drawn.
        weightView.setVisibility(View.INVISIBLE);
        pedometerView.setVisibility(View.VISIBLE);

        pedometerView.invalidate();
    }

    private void onClickTabWeightButton() {
        tabWeightButton.setSelected(true);
        tabPedometerButton.setSelected(false);
        weightView.setVisibility(View.VISIBLE);
        pedometerView.setVisibility(View.INVISIBLE);

        weightView.invalidate();
    }
}
