// Stand-in for Fragmentation (me.yokeyword.fragmentation): the stack of an activity. Fragments
// are added to one container; starting one hides the one below and puts it on the back stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class SupportActivityDelegate {
    private final FragmentActivity activity;
    private final ISupportActivity support;
    private int containerId;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new IllegalArgumentException("must be a FragmentActivity");
        }
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    private FragmentManager manager() {
        return activity.getSupportFragmentManager();
    }

    /** The stack lives in the activity's FragmentManager, so nothing is set up here. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Puts the first fragment of the stack into the container (not on the back stack). */
    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        manager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Shows toFragment above the top fragment; back returns to the one below. */
    public void start(ISupportFragment toFragment) {
        ISupportFragment top = getTopFragment();
        if (top != null) {
            top.getSupportDelegate().start(toFragment);
        } else {
            String tag = toFragment.getClass().getName();
            manager().beginTransaction()
                    .add(containerId, (Fragment) toFragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) manager().findFragmentByTag(fragmentClass.getName());
    }

    /** The visible fragment added last, or null. */
    public ISupportFragment getTopFragment() {
        List<Fragment> fragments = manager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) {
                return (ISupportFragment) f;
            }
        }
        return null;
    }

    public void pop() {
        manager().popBackStack();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(manager(), targetFragmentClass, includeTargetFragment);
    }

    /**
     * Pops every fragment above the target (and the target too when inclusive). A target that is
     * the root, so not on the back stack, leaves only the root.
     */
    static void popTo(FragmentManager manager, Class<?> target, boolean inclusive) {
        String name = target.getName();
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(name, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                return;
            }
        }
        if (manager.findFragmentByTag(name) != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Back goes to the top fragment first, then pops the stack, then leaves the activity. */
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) return;
        support.onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        if (manager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }
}
