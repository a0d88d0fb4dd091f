package com.google.firebase.ml.vision.text;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Two instances are equal only when the list contents, the int and the boolean all match. hashCode
 * uses the same three fields so it stays consistent with equals.
 */
public class FirebaseVisionCloudTextRecognizerOptions {

    public static class Builder {
        private List<String> hintedLanguages = new ArrayList<>();
        private int modelType = 1;
        private boolean enforceCertFingerprintMatch = false;

        /**
         * The builder's defaults are an empty list, 1 and false. The list is handed over as the
         * same object, not a copy.
         */
        public FirebaseVisionCloudTextRecognizerOptions build() {
            return new FirebaseVisionCloudTextRecognizerOptions(hintedLanguages, modelType, enforceCertFingerprintMatch);
        }
    }

    private final List<String> hintedLanguages;
    private final int modelType;
    private final boolean enforceCertFingerprintMatch;

    private FirebaseVisionCloudTextRecognizerOptions(List<String> hintedLanguages, int modelType, boolean enforceCertFingerprintMatch) {
        // A null list is rejected here, so equals and hashCode can use the list without a null
        // check.
        Preconditions.checkNotNull(hintedLanguages, "Provided hinted languages can not be null");

        this.hintedLanguages = hintedLanguages;
        this.modelType = modelType;
        this.enforceCertFingerprintMatch = enforceCertFingerprintMatch;
    }

    public List<String> getHintedLanguages() {
        return hintedLanguages;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof FirebaseVisionCloudTextRecognizerOptions) {
            FirebaseVisionCloudTextRecognizerOptions other = (FirebaseVisionCloudTextRecognizerOptions) o;
            return this.hintedLanguages.equals(other.getHintedLanguages()) &&
                    this.modelType == other.modelType &&
                    this.enforceCertFingerprintMatch == other.enforceCertFingerprintMatch;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.hintedLanguages, this.modelType, this.enforceCertFingerprintMatch);
    }
}
