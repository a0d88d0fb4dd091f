/*
 * Builds Firebase ML Vision image metadata from each FrameMetadata, wraps the frame buffer in a
 * FirebaseVisionImage and runs the subclass's detectInImage on it. The returned Task's listeners
 * pass the result, with the same metadata and overlay, to the subclass's onSuccess, or pass the
 * exception to its onFailure.
 */
package it.nbf.piazzahr.camera;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;

/**
 * Runs the detector on each camera frame (NV21) and hands its result, or its failure, to the
 * subclass on the main thread.
 */
public abstract class FrameProcessor<T> {

    public void process(ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        // Width, height and rotation are copied unchanged, and the format is fixed to NV21, so
        // data must hold an NV21 frame of exactly this size.
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(frameMetadata.getWidth())
                .setHeight(frameMetadata.getHeight())
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .setRotation(frameMetadata.getRotation())
                .build();
        detectInImage(FirebaseVisionImage.fromByteBuffer(data, metadata))
                .addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        // The qualified FrameProcessor.this is needed: inside the anonymous
                        // listener a bare onSuccess would call the listener's own one-argument
                        // method.
                        FrameProcessor.this.onSuccess(results, frameMetadata, graphicOverlay);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures reach the subclass only as the exception; no metadata or
                        // overlay is passed with them.
                        FrameProcessor.this.onFailure(e);
                    }
                });
    }

    public abstract void stop();

    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    protected abstract void onSuccess(T results, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
