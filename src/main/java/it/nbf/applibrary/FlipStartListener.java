/*
 * Handles the first half of a flip. It disables clicks on all four views while that animation
 * runs. When the animation ends, it posts a FlipRunnable to frontView, so the view swap and second
 * rotation run on the UI thread after this callback returns.
 */
package it.nbf.applibrary;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class FlipStartListener implements Animation.AnimationListener {
	ImageView frontView;
	ImageView backView;
	private ImageView toggleView;
	RelativeLayout layout;
	private boolean showFront;

	public FlipStartListener(boolean showFront, ImageView front, ImageView back, ImageView toggle, RelativeLayout layout) {
		this.showFront = showFront;
		this.toggleView = toggle;
		this.frontView = front;
		this.backView = back;
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		frontView.post(new FlipRunnable(showFront, frontView, backView, toggleView, layout));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.frontView.setClickable(false);
		this.backView.setClickable(false);
		this.layout.setClickable(false);
		this.toggleView.setClickable(false);
	}
}
