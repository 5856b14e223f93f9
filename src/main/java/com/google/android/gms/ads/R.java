package com.google.android.gms.ads;

public final class R {

    /**
     * Compile-time constants: code using them copies the values in, so changing one means
     * rebuilding that code.
     */
    public static final class string {
        public static final int s1 = 2131492934;
        public static final int s2 = 2131492935;
        public static final int s3 = 2131492936;
        public static final int s4 = 2131492937;
        public static final int s5 = 2131492938;
        public static final int s6 = 2131492939;
        public static final int s7 = 2131492940;
    }
}
