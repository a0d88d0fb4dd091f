package com.google.firebase.d.b.a;

/**
 * Stand-in for the ML Kit barcode detector options (not served), under the names the app calls:
 * the builder a_2 with a(format, moreFormats) and a() to build. The detector stand-in reads every
 * format.
 */
public class c {

    public static class a_2 {
        public a_2 a(int format, int... moreFormats) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
