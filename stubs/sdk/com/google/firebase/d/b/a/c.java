package com.google.firebase.d.b.a;

/**
 * Stand-in for the ML Kit barcode detector options (not served), under the names the app calls:
 * the builder a_2 with a(format, moreFormats) and a() to build. The formats are ML Kit's bits,
 * joined as ML Kit joins them; 0 is every format.
 */
public class c {
    final int formats;

    c(int formats) {
        this.formats = formats;
    }

    public static class a_2 {
        private int formats;

        public a_2 a(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats)
                formats |= f;
            return this;
        }

        public c a() {
            return new c(formats);
        }
    }
}
