package com.google.firebase.d.b.a;

/**
 * Stand-in for the ML Kit detected barcode (not served), under the name the app calls:
 * a() gives the decoded value.
 */
public class a_2 {
    private final String rawValue;

    a_2(String rawValue) {
        this.rawValue = rawValue;
    }

    public String a() {
        return rawValue;
    }
}
