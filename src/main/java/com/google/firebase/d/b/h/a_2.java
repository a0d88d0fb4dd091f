package com.google.firebase.d.b.h;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Two instances are equal only when the list contents, the int and the boolean all match. hashCode
 * uses the same three fields so it stays consistent with equals.
 */
public class a_2 {

    public static class a_3 {
        private List<String> a = new ArrayList<>();
        private int b = 1;
        private boolean c = false;

        /**
         * The builder's defaults are an empty list, 1 and false. The list is handed over as the
         * same object, not a copy.
         */
        public a_2 a() {
            return new a_2(a, b, c);
        }
    }

    private final List<String> a;
    private final int b;
    private final boolean c;

    private a_2(List<String> languages, int maxCandidates, boolean strictMatch) {
        // A null list is rejected here, so equals and hashCode can use the list without a null
        // check.
        Preconditions.checkNotNull(languages, "Provided hinted languages can not be null");

        this.a = languages;
        this.b = maxCandidates;
        this.c = strictMatch;
    }

    public List<String> a() {
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof a_2) {
            a_2 other = (a_2) o;
            return this.a.equals(other.a()) &&
                    this.b == other.b &&
                    this.c == other.c;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a, this.b, this.c);
    }
}
