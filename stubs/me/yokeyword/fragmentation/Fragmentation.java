// Stand-in for Fragmentation (me.yokeyword.fragmentation): the global settings installed at start.
package me.yokeyword.fragmentation;

public class Fragmentation {
    /** No stack view for debugging. */
    public static final int NONE = 0;
    public static final int SHAKE = 1;
    public static final int BUBBLE = 2;

    private static volatile Fragmentation instance;

    private final boolean debug;
    private final int mode;

    Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        mode = builder.mode;
    }

    public static Fragmentation getDefault() {
        if (instance == null) {
            synchronized (Fragmentation.class) {
                if (instance == null) instance = new Fragmentation(new FragmentationBuilder());
            }
        }
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getMode() {
        return mode;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private int mode = BUBBLE;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                instance = new Fragmentation(this);
                return instance;
            }
        }
    }
}
