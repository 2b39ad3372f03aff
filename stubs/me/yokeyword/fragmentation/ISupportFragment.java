// Stand-in for Fragmentation (me.yokeyword.fragmentation): a fragment of a Fragmentation stack.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    SupportFragmentDelegate getSupportDelegate();

    /** The fragment has become the visible top of its stack. */
    void onSupportVisible();

    /** The fragment is no longer the visible top of its stack. */
    void onSupportInvisible();

    /** Back was pressed while this fragment was on top; true when it handled it. */
    boolean onBackPressedSupport();
}
