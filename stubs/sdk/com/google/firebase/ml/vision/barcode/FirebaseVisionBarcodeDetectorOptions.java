package com.google.firebase.ml.vision.barcode;

/**
 * Stand-in for the ML Kit barcode detector options (not served): the Builder with
 * setBarcodeFormats(format, moreFormats) and build(). The formats are ML Kit's bits,
 * joined as ML Kit joins them; 0 is every format.
 */
public class FirebaseVisionBarcodeDetectorOptions {
    final int formats;

    FirebaseVisionBarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats)
                formats |= f;
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
