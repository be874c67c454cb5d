package com.dalrelin.paxapp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrelin.paxapp.activity.BaseActivity;

/**
 * Base of the home page fragments. onCreateView builds the page through one set of hooks, in this
 * order: initVariables, createContentView, initData, initViews, loadData, initListener. initData
 * runs before the views are looked up (the pages set their city and cached position there),
 * loadData fills the views, and initListener comes last (HomeFragment registers its receivers on
 * the activity that its loadData stores). The loading indicator is the host activity's dialog.
 */
public abstract class RootFragment extends Fragment {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVariables(savedInstanceState);
        contentView = createContentView(inflater, container, savedInstanceState);
        initData(savedInstanceState);
        initViews(savedInstanceState);
        loadData();
        initListener();
        return contentView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initVariables(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void loadData() {
    }

    protected void initListener() {
    }

    /** Finds a view in the page built by createContentView. */
    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    protected void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }
}
