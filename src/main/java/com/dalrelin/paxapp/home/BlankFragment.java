/*
 * Supplies a fragment whose entire content is the fragment_blank layout, inflated with
 * attachToRoot false so that the caller attaches it.
 */
package com.dalrelin.paxapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.base.RootFragment;

public class BlankFragment extends RootFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
