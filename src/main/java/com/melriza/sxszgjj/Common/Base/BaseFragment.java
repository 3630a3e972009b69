/*
 * Template for screen fragments. onCreateView inflates the subclass's layout without attaching it,
 * passes the view to findView, then calls initParams, so initParams can rely on the views that
 * findView looked up.
 */
package com.melriza.sxszgjj.Common.Base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main screen's tabs: inflates getLayout, then findView on it, then initParams.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayout();

    protected abstract void findView(View view);

    protected abstract void initParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment manager, and the container only supplies
        // layout params.
        View view = inflater.inflate(getLayout(), container, false);
        findView(view);
        initParams();
        return view;
    }

    public void showMsgDialog(Activity activity, String msg) {
        // Only a BaseActivity can show the dialog, so for any other activity, or null, the message
        // is dropped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showMsgDialog(activity, msg);
        }
    }
}
