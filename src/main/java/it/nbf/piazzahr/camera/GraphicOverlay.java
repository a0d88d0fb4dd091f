package it.nbf.piazzahr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View laid over the camera preview, handed to the frame processor with each result.
 */
public class GraphicOverlay extends View {

    /**
     * Two-argument constructor, the one used when the view is inflated from layout XML.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
