package com.google.firebase.d.b;

import com.google.firebase.d.b.a.b;
import com.google.firebase.d.b.a.c;

/**
 * Stand-in for the ML Kit vision entry point (not served), under the name the app calls:
 * a() gives the instance, b(options) a barcode detector for the options' formats.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public b b(c options) {
        return new b(options);
    }
}
