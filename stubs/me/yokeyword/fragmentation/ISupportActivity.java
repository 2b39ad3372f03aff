// Stand-in for Fragmentation (me.yokeyword.fragmentation): an activity that hosts a fragment stack.
package me.yokeyword.fragmentation;

public interface ISupportActivity {

    SupportActivityDelegate getSupportDelegate();

    /** Back reached the activity: no fragment on top handled it. */
    void onBackPressedSupport();
}
