package it.nbf.applibrary;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image page for a ViewPager, filled later by an image loader. With shrink the picture keeps its
 * proportions inside the page; without it the picture fills the page.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, boolean shrink) {
		super(context);
		setScaleType(shrink ? ScaleType.FIT_CENTER : ScaleType.FIT_XY);
	}
}
