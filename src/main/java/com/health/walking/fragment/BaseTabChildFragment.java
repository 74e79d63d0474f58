package com.health.walking.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that HomeFragmentActivity's tab host shows as its tabs' content.
 */
public class BaseTabChildFragment extends Fragment {
}
