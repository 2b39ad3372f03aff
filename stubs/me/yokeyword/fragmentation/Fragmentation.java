// Stand-in for Fragmentation (me.yokeyword.fragmentation): the settings installed at the start.
// The stand-in has no debug stack view, so they only record what was asked for.
package me.yokeyword.fragmentation;

public class Fragmentation {
    /** No stack view for debugging. */
    public static final int NONE = 0;

    private final boolean debug;
    private final int mode;

    Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        mode = builder.mode;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private int mode = NONE;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Fragmentation install() {
            return new Fragmentation(this);
        }
    }
}
