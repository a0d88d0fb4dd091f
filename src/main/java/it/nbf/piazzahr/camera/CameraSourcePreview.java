/*
 * Shows camera frames on a single SurfaceView child and starts the given CameraSource on that
 * surface's holder only when a start request and a live surface both exist. start() records the
 * request and tries at once; if the surface is not created yet, SurfaceCallback.surfaceCreated
 * makes the same check later, so either order of the two events ends in one start. stop()
 * withdraws a pending request and stops the source.
 */
package it.nbf.piazzahr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a surface filling the view; the camera starts once start() was asked
 * and the surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private final SurfaceView surfaceView;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        // Clearing the request here means a surface created after stop() does not start the
        // camera.
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // Cleared before starting, so one request starts the camera once; a later
            // surfaceCreated does nothing, even when cameraSource.start throws.
            startRequested = false;
            cameraSource.start(surfaceView.getHolder());
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // surfaceCreated cannot throw IOException, so a failure on this path is only
                // logged; a start made from start() passes it to the caller instead.
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Coordinates are relative to this view, so each child fills it exactly: with left 10
            // and right 730 the surface gets width 720.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
