package com.dalrelin.paxapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.base.RootFragment;

/**
 * The OVERSEAS tab's page. A tap on that tab opens the overseas web page (or its notice) instead,
 * so this page itself stays empty.
 */
public class OverseasFragment extends RootFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
