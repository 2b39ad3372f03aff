// Stand-in for Fragmentation (me.yokeyword.fragmentation): a fragment's side of the stack, and
// the visible/invisible callbacks of the top fragment.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportFragmentDelegate {
    private final ISupportFragment support;
    private final Fragment fragment;
    private boolean visible;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new IllegalArgumentException("must be a Fragment");
        }
        this.support = support;
        this.fragment = (Fragment) support;
    }

    private FragmentManager manager() {
        return fragment.requireFragmentManager();
    }

    /** The fragment finds its manager and container when it starts another, so nothing is kept here. */
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** Hides this fragment and shows toFragment in the same container, on the back stack. */
    public void start(ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        manager().beginTransaction()
                .hide(fragment)
                .add(fragment.getId(), (Fragment) toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void pop() {
        manager().popBackStack();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        SupportActivityDelegate.popTo(manager(), targetFragmentClass, includeTargetFragment);
    }

    public void onResume() {
        if (!fragment.isHidden()) dispatch(true);
    }

    public void onPause() {
        dispatch(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment.isResumed()) dispatch(!hidden);
    }

    private void dispatch(boolean nowVisible) {
        if (visible == nowVisible) return;
        visible = nowVisible;
        if (nowVisible) support.onSupportVisible();
        else support.onSupportInvisible();
    }
}
