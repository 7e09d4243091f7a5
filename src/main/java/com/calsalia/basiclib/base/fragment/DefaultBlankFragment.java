/*
 * A fragment whose view is a new, empty FrameLayout, with no layout, state or arguments.
 */
package com.calsalia.basiclib.base.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Empty page shown in a home tab whose module is not present.
 */
public class DefaultBlankFragment extends Fragment {

    public static DefaultBlankFragment newInstance() {
        return new DefaultBlankFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built from the inflater's context so it takes the host's theme; the container is not
        // used, and the fragment manager attaches the returned view.
        return new FrameLayout(inflater.getContext());
    }
}
