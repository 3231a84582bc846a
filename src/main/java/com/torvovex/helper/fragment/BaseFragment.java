package com.torvovex.helper.fragment;

import android.support.v4.app.Fragment;

/**
 * The support-library base of the app's top-level tab fragments.
 */
public class BaseFragment extends Fragment {
}
