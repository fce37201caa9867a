/*
 * Base for the app's fragments. Each subclass supplies a layout id; onCreateView inflates it, and
 * onViewCreated then runs initViews followed by initData, so views exist before any data loading
 * starts. Subclasses that return true from isEventBusEnabled are registered with the default
 * EventBus in onCreate and unregistered in onDestroy.
 */
package com.rallarix.robotrs20.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    /**
     * getClass is virtual, so this holds the simple name of the runtime subclass, not of
     * BaseFragment.
     */
    protected String className = getClass().getSimpleName();

    protected abstract int getLayoutId();

    protected <T extends View> T findView(View view, int id) { return view.findViewById(id); }

    protected void initViews(View view) { }

    protected void initData() { }

    /**
     * True when the fragment has no activity or its activity is finishing; the asynchronous
     * callbacks in the subclasses check it before they touch the UI.
     */
    protected boolean isActivityGone() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        return false;
    }

    /**
     * Read in both onCreate and onDestroy, so it must return the same value for the fragment's
     * whole lifetime, or register and unregister will not pair up.
     */
    protected boolean isEventBusEnabled() { return false; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initData();
    }
}
