package com.google.firebase.d.b.a;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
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
 * Stand-in for the ML Kit barcode detector (not served), under the names the app calls: a(image)
 * decodes the frame with zxing, as it is and turned a quarter, and gives a finished task with the
 * barcode found, or an empty list when there is none.
 */
public class b implements Closeable {

    public Task<List<a_2>> a(com.google.firebase.d.b.c.a_2 image) {
        List<a_2> barcodes = new ArrayList<>();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        for (boolean turned : new boolean[]{false, true}) {
            if (barcodes.isEmpty()) {
                try {
                    barcodes.add(new a_2(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(image.luminance(turned))), hints).getText()));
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
