package com.callavia.android.fragments;

import androidx.fragment.app.Fragment;

/** The base of the app's tab screens. */
public class BaseFragment extends Fragment {
}
