package it.nbf.piazzahr.camera;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;

/**
 * Runs the detector on each camera frame (NV21) and hands its result, or its failure, to the
 * subclass on the main thread.
 */
public abstract class FrameProcessor<T> {

    public void process(ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        detectInImage(com.google.firebase.d.b.c.a_2.a(data, frameMetadata.getWidth(), frameMetadata.getHeight()))
                .addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        FrameProcessor.this.onSuccess(results, frameMetadata, graphicOverlay);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        FrameProcessor.this.onFailure(e);
                    }
                });
    }

    public abstract void stop();

    protected abstract Task<T> detectInImage(com.google.firebase.d.b.c.a_2 image);

    protected abstract void onSuccess(T results, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
