package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's screens that live inside an activity.
 */
public class BaseFragment extends Fragment {
}
