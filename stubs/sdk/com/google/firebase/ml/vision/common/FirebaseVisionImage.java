package com.google.firebase.ml.vision.common;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

/**
 * Stand-in for the ML Kit vision image (not served): a camera frame in NV21, whose first
 * width x height bytes (the metadata's size) are the luminance the detector stand-in reads.
 */
public class FirebaseVisionImage {
    private final byte[] data;
    private final int width, height;

    private FirebaseVisionImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return new FirebaseVisionImage(data, metadata.getWidth(), metadata.getHeight());
    }

    /**
     * The luminance of the frame, or of the frame turned a quarter clockwise.
     */
    public LuminanceSource luminance(boolean turned) {
        if (!turned)
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
        return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
    }
}
