/*
 * Handles the end of a card flip: when the rotation finishes, it makes the front, back and layout
 * views clickable again, undoing what FlipStartListener disabled.
 */
package it.nbf.applibrary;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlipEndListener implements Animation.AnimationListener {
	ImageView frontView;
	ImageView backView;
	private ImageView toggleView;
	RelativeLayout layout;
	private boolean showFront;

	public FlipEndListener(boolean showFront, ImageView front, ImageView back, ImageView toggle, RelativeLayout layout) {
		this.showFront = showFront;
		this.toggleView = toggle;
		this.frontView = front;
		this.backView = back;
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.frontView.setClickable(true);
		this.backView.setClickable(true);
		this.layout.setClickable(true);
		// The toggle becomes clickable only while the front image is hidden, that is, while the
		// layout is showing.
		if (this.frontView.getVisibility() != View.VISIBLE) {
			this.toggleView.setClickable(true);
		} else {
			this.toggleView.setClickable(false);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
