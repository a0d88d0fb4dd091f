/*
 * Opens the first camera that matches the requested facing, picks the supported preview size
 * closest to the requested one and turns the preview to the screen rotation. Each frame goes to
 * the current frame processor together with size and rotation metadata that stay fixed for that
 * start. The state, including the processor swap that the preview callback reads, is synchronized
 * on the instance, so start, stop, setFrameProcessor and release can run on different threads.
 * start does nothing while a camera is open, and stop releases it, so a later start reopens it
 * with the current facing.
 */
package it.nbf.piazzahr.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The camera (android.hardware.Camera) facing the chosen way: its preview goes to the given
 * surface and each preview frame (NV21) to the frame processor.
 */
public class CameraSource {
    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private final int requestedWidth;
    private final int requestedHeight;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    /**
     * The preview callback reads this under the same lock; replacing it stops the previous
     * processor.
     */
    private FrameProcessor<?> frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this(activity, graphicOverlay, 0, 0);
    }

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay, int requestedWidth, int requestedHeight) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
    }

    /**
     * 0 the back camera, 1 the front one; it takes effect at the next start.
     */
    public synchronized void setFacing(int facing) {
        this.facing = facing;
    }

    public synchronized void setFrameProcessor(FrameProcessor<?> processor) {
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
        frameProcessor = processor;
    }

    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        // Already started: a second call neither reopens nor reconfigures the camera.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // The loop ends at the first camera whose facing matches.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }

        Camera.Parameters parameters = camera.getParameters();
        // The smallest summed width and height difference wins: for 1280x720, 1920x1080 scores
        // 1000 and 1280x960 scores 240, so 1280x960 is set; with no requested size the camera's
        // default is kept.
        if (requestedWidth > 0 && requestedHeight > 0 && parameters.getSupportedPreviewSizes() != null) {
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                        < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // The frames keep the sensor's orientation; the preview is turned to match the screen.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int angle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: sensor 270 with the screen at 90 gives angle 0; the display value is
            // mirrored as (360 - angle) % 360.
            angle = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - angle) % 360);
        } else {
            // Back camera: sensor 90 with the screen at 0 gives angle 90.
            angle = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(angle);
        }

        // The size is read back after setParameters, so the metadata matches the size the camera
        // actually uses.
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        final FrameMetadata frameMetadata = new FrameMetadata(previewSize.width, previewSize.height, angle / 90, info.facing);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                FrameProcessor<?> processor;
                // Only the field read is locked, so a slow processor does not block the other
                // synchronized methods.
                synchronized (CameraSource.this) {
                    processor = frameProcessor;
                }
                if (processor != null && data != null) {
                    processor.process(ByteBuffer.wrap(data), frameMetadata, graphicOverlay);
                }
            }
        });
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is cleared first, so no frame arrives while the preview stops and the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
            }
            camera.release();
            camera = null;
        }
    }

    public void release() {
        synchronized (this) {
            // Unlike stop, this also stops and drops the processor, so after a later start no
            // frames are forwarded until setFrameProcessor is called again.
            stop();
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }
}
