package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ML Kit barcode detector (not served): detectInImage(image) decodes the frame
 * with zxing, as it is and turned a quarter, and gives a finished task with the barcode found, or
 * an empty list when there is none. It reads only the formats of its options.
 */
public class FirebaseVisionBarcodeDetector implements Closeable {
    /** ZXing's formats by the bit of their ML Kit constant, 1 (CODE_128) to 4096 (AZTEC). */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};
    private final List<BarcodeFormat> formats = new ArrayList<>();

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        for (int i = 0; i < FORMATS.length; i++)
            if ((options.formats & 1 << i) != 0)
                formats.add(FORMATS[i]);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (!formats.isEmpty())
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        for (boolean turned : new boolean[]{false, true}) {
            if (barcodes.isEmpty()) {
                try {
                    barcodes.add(new FirebaseVisionBarcode(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(image.luminance(turned))), hints).getText()));
                } catch (ReaderException e) {
                }
            }
        }
        return Tasks.forResult(barcodes);
    }

    @Override
    public void close() throws IOException {
    }
}
