/*
 * Second half of a flip, posted by FlipStartListener. It swaps which of the front image and the
 * layout is visible and gives the newly shown view focus. It then rotates that view in from -90 to
 * 0 degrees about the X axis over 500 ms, and FlipEndListener restores clickability at the end.
 */
package it.nbf.applibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class FlipRunnable implements Runnable {
	Rotate3dAnimation rotation;
	ImageView frontView;
	ImageView backView;
	ImageView toggleView;
	RelativeLayout layout;
	private boolean showFront;

	public FlipRunnable(boolean showFront, ImageView front, ImageView back, ImageView toggle, RelativeLayout layout) {
		this.showFront = showFront;
		this.frontView = front;
		this.backView = back;
		this.toggleView = toggle;
		this.layout = layout;
	}

	@Override
	public void run() {
		// The pivot comes from frontView's size in both branches, even when the layout is the view
		// being animated.
		final float centerX = frontView.getWidth() / 2.0f;
		final float centerY = frontView.getHeight() / 2.0f;

		if (this.showFront) {
			frontView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.requestFocus();
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY);
		} else {
			layout.setVisibility(View.GONE);
			frontView.setVisibility(View.VISIBLE);
			frontView.requestFocus();
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY);
		}
		rotation.setDuration(500);
		// Keeps the final 0-degree transform after the animation ends, so the view does not snap
		// back.
		rotation.setFillAfter(true);
		rotation.setAnimationListener(new FlipEndListener(this.showFront, frontView, backView, toggleView, layout));
		if (this.showFront) {
			layout.startAnimation(rotation);
		} else {
			frontView.startAnimation(rotation);
		}
	}
}
